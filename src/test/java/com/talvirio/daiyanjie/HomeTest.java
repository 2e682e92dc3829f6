/*
 * Exercises MainActivity from a launcher start. launch builds it from the package's launch intent
 * and waits for the home list's 14 rows; most tests then read rows, tap views and check the intent
 * each tap started. The static helpers are reused elsewhere: LoginTest calls icon. Tests cover tab
 * switching and icons, the back-key dialog, the gofragment preferences read on resume, recreation,
 * the network type, paging of the flash-sale and hot-goods lists, and the goods WebActivity's
 * height check, favourites and share dialog.
 */
package com.talvirio.daiyanjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.MyViewPage2;

import java.net.ProxySelector;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The app's start: MainActivity's tabs, the home tab, the hot-goods list and the goods page. */
public class HomeTest extends AppTest {

	/**
	 * Read from the app's own string resource, so every URL built here matches the address the app
	 * itself calls.
	 */
	static final String API = RuntimeEnvironment.getApplication().getString(R.string.appurl);

	/** The web page the stand-in serves for ref, e.g. "goods/1". */
	static String page(String ref) {
		// String.replace changes every "/api" in the base to "/page/" plus ref. For ref "goods/1",
		// a base ending in /api ends in /page/goods/1, the form the url extra of the app's intents
		// is compared against.
		return API.replace("/api", "/page/" + ref);
	}

	/** MainActivity as the launcher starts it, once the home tab has loaded. */
	static ActivityController<MainActivity> launch() throws Exception {
		// Asking the package manager for the launch intent checks the manifest's launcher entry as
		// well as the activity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup runs create, start and resume and makes the activity visible before the wait
		// begins.
		final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
		// header, banner, hot goods, 10 flash-sale goods, footer
		waitFor("the home tab", () -> list(c.get()).getCount() == 14);
		return c;
	}

	static XListView list(MainActivity main) {
		return (XListView) main.f1.getView().findViewById(R.id.listView);
	}

	/** The hot-goods strip's items. */
	static ViewGroup strip(XListView lv) {
		// Row 2 holds a horizontal scroll view whose one child is the container of goods views;
		// returning that container lets tests count and tap the goods.
		return (ViewGroup) ((ViewGroup) row(lv, 2).findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
	}

	static int icon(ImageView v) {
		// Compares the resource id the drawable was created from, so tests check which icon a tab
		// button holds without comparing images.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static boolean shown(Fragment f) {
		// A fragment counts as shown only when it is both added and not hidden; one never added
		// counts as not shown.
		return f.isAdded() && !f.isHidden();
	}

	@Test
	public void startFillsTheHomeTabFromTheBackend() throws Exception {
		MainActivity main = launch().get();
		XListView lv = list(main);
		assertEquals(R.drawable.fragment1_select, icon((ImageView) main.findViewById(R.id.button1)));
		// The home data gives three banners and eleven goods views in the strip.
		assertEquals("banners", 3, ((MyViewPage2) row(lv, 1).findViewById(R.id.vp)).getAdapter().getCount());
		assertEquals(11, strip(lv).getChildCount());
		assertEquals("滋润保湿口红", text(strip(lv).getChildAt(0), R.id.tv_name));
		assertEquals("哑光口红套装", text(row(lv, 3), R.id.item3_tv_title));
		// The latest dialog is the loading dialog opened at start; it must be closed once the list
		// has loaded.
		assertFalse("the loading dialog closed", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void tab4AsksForLoginWhenSignedOut() throws Exception {
		MainActivity main = launch().get();
		tap(main.findViewById(R.id.button2));
		assertTrue(shown(main.f2));
		assertFalse(shown(main.f1));
		assertEquals(R.drawable.fragment2_select, icon((ImageView) main.findViewById(R.id.button2)));
		// Signed out, tab 4 does not switch: it starts LoginActivity with type "wode", type stays
		// 2 and button4 keeps its unselected icon.
		tap(main.findViewById(R.id.button4));
		Intent login = next(main);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("wode", login.getStringExtra("type"));
		assertEquals("tab 2 stays", 2, MainActivity.type);
		assertEquals(R.drawable.fragment4_unselect, icon((ImageView) main.findViewById(R.id.button4)));
	}

	@Test
	public void backAsksWhetherToLeave() throws Exception {
		MainActivity main = launch().get();
		// Calling onKeyDown with the back key runs the activity's own handler, which asks before
		// finishing.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出代言街客户端?", shadowOf(ask).getMessage().toString());
		// The negative button leaves the activity running; the positive one on a second ask
		// finishes it.
		tap(ask.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());
	}

	@Test
	public void goFragmentPreferencesJumpOnceToTheirTab() throws Exception {
		signIn("1", "5f2c8e1a9b3d4c07");
		ActivityController<MainActivity> c = launch();
		MainActivity main = c.get();
		// tabs[i] and pages[i] pair each gofragment key with the fragment it should show.
		int[] tabs = { 2, 4, 1 };
		Fragment[] pages = { main.f2, main.f4, main.f1 };
		for (int i = 0; i < tabs.length; i++) {
			// Each pass sets the key to "2" and cycles pause and resume. On resume the activity
			// switches to that tab and writes "1" back, which the last assertion reads.
			main.savePreferences("gofragment" + tabs[i], "2");
			// Tab 4 would ask for sign-in when signed out; signIn before launch lets the jump to
			// it happen.
			c.pause().resume();
			assertEquals(tabs[i], MainActivity.type);
			assertTrue(shown(pages[i]));
			assertEquals("1", main.getPreference("gofragment" + tabs[i]));
		}
		// With every key now "1", a resume after choosing tab 3 must leave type at 3.
		tap(main.findViewById(R.id.button3));
		c.pause().resume();
		assertEquals("no second jump", 3, MainActivity.type);
		assertTrue(shown(main.f3));
	}

	@Test
	public void recreatedMainShowsItsFirstPageAlone() throws Exception {
		ActivityController<MainActivity> c = launch();
		tap(c.get().findViewById(R.id.button3));
		// Tab 3 was chosen before recreating, yet the new activity must show only the home page,
		// with type 1.
		c.recreate();
		MainActivity main = c.get();
		ViewGroup box = (ViewGroup) main.findViewById(R.id.fragment_container);
		// Counts the visible children of the fragment container; exactly one may be visible.
		int visible = 0;
		for (int i = 0; i < box.getChildCount(); i++) {
			visible += box.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals("pages shown", 1, visible);
		assertTrue(shown(main.f1));
		assertEquals(1, MainActivity.type);
	}

	@Test
	public void networkTypeIsTheActiveOne() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// An active mobile LTE network must read "4G"; with no active network the result is the
		// empty string.
		cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		assertEquals("4G", MainActivity.hasNetConnection(app));
		cm.setActiveNetworkInfo(null);
		assertEquals("no network", "", MainActivity.hasNetConnection(app));
	}

	@Test
	public void bannerAndHotGoodsStripOpenTheirPages() throws Exception {
		MainActivity main = launch().get();
		XListView lv = list(main);
		View pager = row(lv, 1).findViewById(R.id.vp);
		// A down and an up at the same point form a tap, so the pager's own touch handling decides
		// that the banner was clicked.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
		Intent banner = next(main);
		assertEquals(WebActivity.class.getName(), banner.getComponent().getClassName());
		// The banner opens WebActivity with type "2". The second strip item opens type "1",
		// carrying goodid "2" and is_favorite "0".
		assertEquals(page("goods/1"), banner.getStringExtra("url"));
		assertEquals("2", banner.getStringExtra("type"));

		tap(strip(lv).getChildAt(1));
		Intent goods = next(main);
		assertEquals(WebActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(page("goods/2"), goods.getStringExtra("url"));
		assertEquals("1", goods.getStringExtra("type"));
		assertEquals("2", goods.getStringExtra("goodid"));
		assertEquals("0", goods.getStringExtra("is_favorite"));
	}

	@Test
	public void flashSaleFirstPageLoadMoreAndRefresh() throws Exception {
		MainActivity main = launch().get();
		final XListView lv = list(main);
		loadMore(lv);
		// The second flash-sale page brings the count from 14 to 16; row 14 is its first goods.
		waitFor("the second page", () -> lv.getCount() == 16 && !lv.getProgressState());
		assertEquals("润唇膏", text(row(lv, 14), R.id.item3_tv_title));
		// Row 15 is the footer; its content being GONE shows that no third page is offered.
		assertEquals("no third page", View.GONE, row(lv, 15).findViewById(R.id.xlistview_footer_content).getVisibility());
		lv.performItemClick(row(lv, 14), 14, 14);
		// Clicking the page-two goods row opens goods 23.
		assertEquals("23", next(main).getStringExtra("goodid"));
		// the banner and hot-goods rows open nothing
		lv.performItemClick(row(lv, 1), 1, 1);
		lv.performItemClick(row(lv, 2), 2, 2);
		assertNull(next(main));

		refresh(lv);
		// The progress state is already true when refresh returns, before the answer arrives.
		assertTrue(lv.getProgressState());
		waitFor("the first page again", () -> lv.getCount() == 14 && !lv.getProgressState());
		// After the refresh the footer is back at row 13 and visible again.
		assertEquals(View.VISIBLE, row(lv, 13).findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void homeEntriesOpenHotGoodsSearchAndLoginForPoints() throws Exception {
		MainActivity main = launch().get();
		// Row 2 carries the hot-goods and points entries. The search entry ll_toleft sits in the
		// fragment's own view, outside the list.
		View header = row(list(main), 2);
		tap(header.findViewById(R.id.ll_hotgoods));
		assertEquals(HotGoodsListActivity.class.getName(), next(main).getComponent().getClassName());
		tap(main.f1.getView().findViewById(R.id.ll_toleft));
		Intent search = next(main);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("0", search.getStringExtra("type"));
		tap(header.findViewById(R.id.ll_share_pic));
		Intent login = next(main);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Signed out, the points entry asks for sign-in with type "jifen".
		assertEquals("jifen", login.getStringExtra("type"));
	}

	/** HotGoodsListActivity as the home tab's "more" opens it. */
	static HotGoodsListActivity hotGoods() throws Exception {
		MainActivity main = launch().get();
		tap(row(list(main), 2).findViewById(R.id.ll_hotgoods));
		// Building from the intent MainActivity started gives the list screen the same extras the
		// app passed.
		return Robolectric.buildActivity(HotGoodsListActivity.class, next(main)).setup().get();
	}

	@Test
	public void hotGoodsListLoadsMoreRefreshesAndOpensTheGoodsPage() throws Exception {
		final HotGoodsListActivity hot = hotGoods();
		final XListView lv = (XListView) hot.findViewById(R.id.listView);
		waitFor("the first page", () -> lv.getAdapter() != null && lv.getCount() == 12);
		// The loading dialog from the first load must be closed once the first page is in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		loadMore(lv);
		// The second hot-goods page adds a single row, 12 to 13.
		waitFor("the second page", () -> lv.getCount() == 13 && !lv.getProgressState());
		refresh(lv);
		waitFor("the first page again", () -> lv.getCount() == 12 && !lv.getProgressState());
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent goods = next(hot);
		assertEquals(WebActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("1", goods.getStringExtra("goodid"));
		assertEquals(page("goods/1"), goods.getStringExtra("url"));
	}

	@Test
	public void hotGoodsListFailedFirstLoadClosesTheDialog() throws Exception {
		// The default ProxySelector is saved and restored in finally, so the unreachable backend
		// set below does not carry over into later tests in the same process.
		ProxySelector old = ProxySelector.getDefault();
		try {
			MainActivity main = launch().get();
			tap(row(list(main), 2).findViewById(R.id.ll_hotgoods));
			// The intent is taken while the backend still answers, so the home tab has already
			// loaded.
			Intent more = next(main);
			// from here on the backend cannot be reached
			backendUnreachable();
			Robolectric.buildActivity(HotGoodsListActivity.class, more).setup();
			// The dialog is taken straight after setup, while the first load is still pending; the
			// error toast must close it.
			final Dialog loading = ShadowDialog.getLatestDialog();
			waitFor("the failure", () -> "服务器错误!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse("the loading dialog closed", loading.isShowing());
		} finally {
			ProxySelector.setDefault(old);
		}
	}

	@Test
	public void hotGoodsListFailedLoadMoreStopsAndRetriesTheSamePage() throws Exception {
		final HotGoodsListActivity hot = hotGoods();
		final XListView lv = (XListView) hot.findViewById(R.id.listView);
		waitFor("the first page", () -> lv.getAdapter() != null && lv.getCount() == 12);
		// After a failed load more, the next one still brings page two: 12 to 13 rows.
		failedLoadMore(lv);
		loadMore(lv);
		waitFor("the second page", () -> lv.getCount() == 13 && !lv.getProgressState());
	}

	@Test
	public void goodsPageHeightCheckEndsWithTheScreen() throws Exception {
		MainActivity main = launch().get();
		tap(strip(list(main)).getChildAt(0));
		ActivityController<WebActivity> c = Robolectric.buildActivity(WebActivity.class, next(main)).setup();
		WebView wv = (WebView) c.get().findViewById(R.id.webviewContent);
		// Calling onPageFinished directly makes the activity queue message 0 on hd. Destroying the
		// activity must remove that message, so no height check runs against a closed screen.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, page("goods/1"));
		assertTrue(c.get().hd.hasMessages(0));
		c.pause().stop().destroy();
		assertFalse(c.get().hd.hasMessages(0));
	}

	@Test
	public void goodsPageLoadsFavouritesOnAndOffAndShares() throws Exception {
		// Member 2 is signed in, so the favourite and share buttons act instead of asking for
		// sign-in.
		signIn("2", "a71e03c4d92b6f58");
		MainActivity main = launch().get();
		tap(strip(list(main)).getChildAt(0));
		final WebActivity web = Robolectric.buildActivity(WebActivity.class, next(main)).setup().get();
		assertEquals(page("goods/1"), shadowOf((WebView) web.findViewById(R.id.webviewContent)).getLastLoadedUrl());
		final View heart = web.findViewById(R.id.iv_sc);
		// notice_love marks goods that are not a favourite and love marks a favourite. Each toggle
		// is also checked against the backend's list.
		assertEquals(R.drawable.notice_love, background(heart));

		tap(web.findViewById(R.id.ll_sc));
		waitFor("the favourite", () -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.love, background(heart));
		assertTrue(favourites("2").contains("\"goods_id\":\"1\""));

		tap(web.findViewById(R.id.ll_sc));
		waitFor("the removal", () -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.notice_love, background(heart));
		assertFalse(favourites("2").contains("\"goods_id\":\"1\""));

		tap(web.findViewById(R.id.ll_share));
		// With a member signed in, share opens a dialog holding a WEIXIN view rather than starting
		// LoginActivity.
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		assertNotNull(share.findViewById(R.id.WEIXIN));
	}

	/** The member's favourite goods, as the backend lists them. */
	static String favourites(String member) throws Exception {
		// Sends favorite_list with type "0" and page_size "50", enough for one page to hold every
		// entry. It returns the raw answer text, which callers search for a goods_id.
		return HttpConBase.getJsonByPost(API, new JSONObject().put("method", "favorite_list").put("member_id", member)
				.put("type", "0").put("page", "1").put("page_size", "50").put("timestamp", "").toString(), "utf-8");
	}
}
