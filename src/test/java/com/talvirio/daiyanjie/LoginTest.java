/*
 * Covers LoginActivity as reached from each screen that sends a signed-out user to it. login
 * checks the requested intent's type extra and starts the sign-in screen; signInWith taps a
 * provider button and waits until the screen finishes with the success toast. comeBack replays how
 * the running singleTask MainActivity receives the intent the sign-in screen sends. The type extra
 * decides what follows a sign-in: "wode" brings MainActivity back on tab 4, "jifen" opens
 * JifenMainActivity, and "fragment3" only closes. What sign-in stores is read back through prefs.
 */
package com.talvirio.daiyanjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;

/** Sign-in with QQ, WeChat or Weibo, where each entry returns to, a refusal, back, and the screens that ask. */
public class LoginTest extends AppTest {

	private static SharedPreferences prefs() {
		// Same file name the app uses, with mode 0 (private); reading it directly shows exactly
		// what sign-in stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("daiyanjie", 0);
	}

	/** The sign-in screen the activity just asked for, checked to be one with that type. */
	private static LoginActivity login(Activity from, String type) {
		Intent it = next(from);
		assertEquals(LoginActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(type, it.getStringExtra("type"));
		return start(LoginActivity.class, it);
	}

	private static void signInWith(final LoginActivity login, int button) throws Exception {
		tap(login.findViewById(button));
		// A successful sign-in ends with finish, so the wait ends there and the toast is checked
		// afterwards.
		waitFor("the sign-in", () -> login.isFinishing());
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The host's part for MainActivity, singleTask in the manifest: the screen asked for
	 * MainActivity, so the one already running gets the intent and comes back to the front.
	 */
	private static void comeBack(ActivityController<MainActivity> main, Activity from) throws Exception {
		ActivityInfo declared = from.getPackageManager().getActivityInfo(new ComponentName(from, MainActivity.class), 0);
		// The replay below depends on this launch mode: with singleTask the running instance
		// receives the intent through onNewIntent instead of a new instance being built.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, declared.launchMode);
		Intent it = next(from);
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		// Callers pause and stop the controller while the sign-in screen is on top, so restart and
		// resume after newIntent follow the lifecycle of an activity coming back from the
		// background.
		main.newIntent(it).restart().resume();
	}

	/** Only the given tab's icon is selected. */
	private static void onlySelected(MainActivity main, int tab) {
		// The three arrays are indexed by tab number minus one.
		int[] buttons = { R.id.button1, R.id.button2, R.id.button3, R.id.button4 };
		int[] on = { R.drawable.fragment1_select, R.drawable.fragment2_select, R.drawable.fragment3_select,
				R.drawable.fragment4_select };
		int[] off = { R.drawable.fragment1_unselect, R.drawable.fragment2_unselect, R.drawable.fragment3_unselect,
				R.drawable.fragment4_unselect };
		for (int i = 0; i < 4; i++) {
			assertEquals("tab " + (i + 1), i + 1 == tab ? on[i] : off[i],
					HomeTest.icon((ImageView) main.findViewById(buttons[i])));
		}
		assertEquals(tab, MainActivity.type);
	}

	@Test
	public void qqFromTheMeTabOpensTheMeTabAndSigningOutGoesHomeOnTheSameMain() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// Choosing tab 2 first makes the later checks show that the sign-in leads to tab 4 and not
		// back to the tab in use before.
		tap(main.findViewById(R.id.button2));
		tap(main.findViewById(R.id.button4));
		LoginActivity login = login(main, "wode");
		// MainActivity goes to the background while the sign-in screen runs, which comeBack's
		// restart requires.
		c.pause().stop();
		signInWith(login, R.id.qq);
		SharedPreferences p = prefs();
		assertEquals("1", p.getString("userid", ""));
		assertEquals("5f2c8e1a9b3d4c07", p.getString("sn", ""));
		assertEquals("qq", p.getString("usertype", ""));
		assertEquals("qq-user-1", p.getString("openid", ""));
		assertEquals("小鹿的粉丝", p.getString("nickname", ""));
		assertEquals("500", p.getString("credit", ""));
		// Avatar and creation time vary, so they are only checked to be filled.
		assertFalse(p.getString("avatar", "").isEmpty());
		assertFalse(p.getString("created", "").isEmpty());

		comeBack(c, login);
		onlySelected(main, 4);
		assertTrue(main.f4.isVisible());

		final ListView me = (ListView) main.f4.getView().findViewById(R.id.listView);
		waitFor("the me tab", () -> me.getAdapter() != null && me.getAdapter().getCount() > 2);
		tap(me.getAdapter().getView(1, null, me).findViewById(R.id.ll_tosetting));
		c.pause().stop();
		SettingActivity settings = start(SettingActivity.class, next(main));
		// Signing out from the settings screen leads to a sign-in screen of type "wode".
		tap(settings.findViewById(R.id.tv_exit));
		login = login(settings, "wode");
		// Backing out of that screen finishes it without signing in; MainActivity then returns on
		// the home tab, with gofragment1 set to "1".
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
		comeBack(c, login);
		onlySelected(main, 1);
		assertTrue(main.f1.isVisible());
		assertEquals("1", prefs().getString("gofragment1", ""));
	}

	@Test
	public void wechatFromThePointsEntryOpensTheEvents() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		tap(homeRow(main).findViewById(R.id.ll_share_pic));
		LoginActivity login = login(main, "jifen");
		signInWith(login, R.id.weixin);
		assertEquals("2", prefs().getString("userid", ""));
		assertEquals("weixin", prefs().getString("usertype", ""));
		// A sign-in asked for by the points entry continues to JifenMainActivity.
		assertEquals(JifenMainActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void weiboFromAnArticleJustClosesAndThePraiseThenWorks() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		tap(main.findViewById(R.id.button3));
		final XListView lv = (XListView) main.f3.getView().findViewById(R.id.listView);
		waitFor("the articles", () -> lv.getCount() == 12);
		View thumb = lv.getAdapter().getView(2, null, lv).findViewById(R.id.iv_zanshu);
		tap(thumb);
		// Signed out, the thumb asks for sign-in with type "fragment3". After that sign-in nothing
		// else starts, and the same thumb then praises: 16 to 17.
		LoginActivity login = login(main, "fragment3");
		signInWith(login, R.id.sina);
		assertEquals("3", prefs().getString("userid", ""));
		assertNull(next(login));

		tap(thumb);
		waitFor("the praise", () -> ((TextView) lv.getAdapter().getView(2, null, lv)
				.findViewById(R.id.tv_zanshu)).getText().toString().equals("17"));
	}

	@Test
	public void aRefusedSignInShowsTheServersMessageAndStays() throws Exception {
		// Marking member 1 inactive makes the backend refuse the QQ sign-in. Its message is
		// toasted, nothing is stored, and the screen neither finishes nor starts another.
		Backend.setActive("1", false);
		MainActivity main = start(MainActivity.class, null);
		tap(main.findViewById(R.id.button4));
		final LoginActivity login = login(main, "wode");
		tap(login.findViewById(R.id.qq));
		waitFor("the refusal", () -> "该账号已被停用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", prefs().getString("userid", ""));
		assertFalse(login.isFinishing());
		assertNull(next(login));
	}

	@Test
	public void backFromElsewhereJustCloses() throws Exception {
		// For type "share", back_btn only closes the screen and starts nothing.
		Intent share = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", "share");
		LoginActivity login = start(LoginActivity.class, share);
		tap(login.findViewById(R.id.back_btn));
		assertTrue(login.isFinishing());
		assertNull(next(login));
	}

	@Test
	public void theGoodsAndArticleScreensAskForSignIn() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		// Taps the first goods in the home tab's hot-goods strip.
		tap(((ViewGroup) ((ViewGroup) homeRow(main).findViewById(R.id.id_horizontalScrollView)).getChildAt(0)).getChildAt(0));
		WebActivity goods = start(WebActivity.class, next(main));
		tap(goods.findViewById(R.id.ll_sc));
		// Signed out, the goods page's favourite button asks with type "sc" and its share button
		// with type "share".
		login(goods, "sc");
		tap(goods.findViewById(R.id.ll_share));
		login(goods, "share");

		tap(main.findViewById(R.id.button3));
		final XListView lv = (XListView) main.f3.getView().findViewById(R.id.listView);
		waitFor("the articles", () -> lv.getCount() == 12);
		// Signed out, the list thumb and the article page's praise both ask with type "fragment3".
		tap(lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_zanshu));
		login(main, "fragment3");
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		WebActivity article = start(WebActivity.class, next(main));
		tap(article.findViewById(R.id.ll_zan));
		login(article, "fragment3");
	}

	@Test
	public void thePostScreensAskForSignIn() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		tap(main.findViewById(R.id.button2));
		View stars = main.f2.getView();
		final ViewGroup strip = (ViewGroup) ((ViewGroup) stars.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
		// The hot-stars strip is filled asynchronously; six items mark it loaded.
		waitFor("the hot stars", () -> strip.getChildCount() == 6);
		tap(strip.getChildAt(0));
		StarPersonTieListActivity star = start(StarPersonTieListActivity.class, next(main));
		final ListView lv = (ListView) star.findViewById(R.id.listView);
		waitFor("the star page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 3);
		tap(lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_photo));
		// Every post screen reached from a star asks for sign-in with type "fragment2in": the star
		// page, a post's details, another member's posts and the fans' posts list.
		login(star, "fragment2in");

		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		final TieziDetailsActivity post = start(TieziDetailsActivity.class, next(star));
		waitFor("the post", () -> ((TextView) post.findViewById(R.id.fensi_name)).getText().length() > 0);
		tap(post.findViewById(R.id.ll_tozan));
		login(post, "fragment2in");

		tap(lv.getAdapter().getView(3, null, lv).findViewById(R.id.ll_fabu_name));
		OthersShopshareActivity others = start(OthersShopshareActivity.class, next(star));
		final ListView theirs = (ListView) others.findViewById(R.id.listView);
		waitFor("their posts", () -> theirs.getAdapter() != null && theirs.getAdapter().getCount() > 2);
		tap(theirs.getAdapter().getView(2, null, theirs).findViewById(R.id.rl_fisrt_zan));
		login(others, "fragment2in");

		tap(stars.findViewById(R.id.ll_more_xianshi));
		NewShopShareActivity fans = start(NewShopShareActivity.class, next(main));
		final ListView all = (ListView) fans.findViewById(R.id.listView);
		waitFor("the fans' posts", () -> all.getAdapter() != null && all.getAdapter().getCount() == 12);
		tap(all.getAdapter().getView(1, null, all).findViewById(R.id.ll_zan));
		login(fans, "fragment2in");
	}
}
