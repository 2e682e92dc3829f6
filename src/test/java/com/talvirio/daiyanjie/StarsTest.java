/*
 * Tests the stars tab (Fragment2) and the A–Z star list against the backend's seed. Follows and
 * unfollows made in the A–Z list must show on the tab's my-stars grid and in the backend's
 * custom_star answer. The grid always ends with an add tile, so a member following n stars gives n
 * + 1 items. Other tests cover a follow answer that arrives after the list changed, the tab's
 * background loops ending when the screen is destroyed offline, and loading my stars after signing
 * in from the add tile.
 */
package com.talvirio.daiyanjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvirio.daiyanjie.model.CustomInfo;
import com.talvirio.daiyanjie.startype.SortGroupMemberAdapter;
import com.talvirio.daiyanjie.utils.HttpConBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Stars tab (Fragment2) and the star A–Z list (StarTypeActivity), from the app's start. */
public class StarsTest extends AppTest {

	/**
	 * MainActivity starts without an intent, and button2 switches to the stars tab.
	 */
	static MainActivity starsTab() {
		MainActivity main = start(MainActivity.class, null);
		tap(main.findViewById(R.id.button2));
		return main;
	}

	/** The stars tab's own view (the home tab has views of the same ids). */
	static View tab(MainActivity main) {
		// The parent of sv_out is the container that later lookups search in, so that views
		// sharing ids with the home tab are not picked up.
		return (View) main.findViewById(R.id.sv_out).getParent();
	}

	private static void opens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void starsTabShowsBannerHotStarsAndMyStars() throws Exception {
		signIn("1", SN1);
		MainActivity main = starsTab();
		final GridView grid = (GridView) tab(main).findViewById(R.id.mygridview);
		final ViewGroup strip = (ViewGroup) ((ViewGroup) tab(main).findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
		final ViewPager pager = (ViewPager) tab(main).findViewById(R.id.vp);
		// The grid, the hot-star strip and the banner pager load from separate requests, so the
		// test waits for all three.
		waitFor("the stars tab", () -> grid.getAdapter().getCount() == 4 && strip.getChildCount() == 6
				&& pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		// A DOWN and an UP at the same point make a tap on the current banner page, which opens
		// its article in WebActivity.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
		Intent banner = next(main);
		opens(WebActivity.class, banner);
		assertTrue(banner.getStringExtra("url").endsWith("/page/article/2"));
		assertEquals("白晓鹿", ((TextView) strip.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

		tap(strip.getChildAt(1));
		Intent star = next(main);
		opens(StarPersonTieListActivity.class, star);
		assertEquals("2", star.getStringExtra("userid"));
		// Member 1 follows three stars, so positions 0 to 2 are stars and position 3 is the add
		// tile. Item clicks need no view here.
		grid.performItemClick(null, 2, 2);
		assertEquals("3", next(main).getStringExtra("userid"));
		grid.performItemClick(null, 3, 3); // the add tile
		opens(StarTypeActivity.class, next(main));
		tap(tab(main).findViewById(R.id.ll_morestar));
		opens(StarTypeActivity.class, next(main));
		tap(tab(main).findViewById(R.id.ll_more_xianshi));
		opens(NewShopShareActivity.class, next(main));
	}

	@Test
	public void followInTheAZListShowsInMyStars() throws Exception {
		signIn("3", SN3);
		MainActivity main = starsTab();
		final GridView grid = (GridView) tab(main).findViewById(R.id.mygridview);
		// Member 3 follows no star, so the only item is the add tile.
		waitFor("my stars", () -> grid.getCount() == 1);
		grid.performItemClick(null, 0, 0); // the add tile
		final ListView az = azList(next(main));
		// Row 0 is the letter header A, and row 2 is star 3, shown not followed.
		assertEquals("A", ((TextView) row(az, 0).findViewById(R.id.catalog)).getText().toString());
		assertEquals("陈思远", ((TextView) row(az, 2).findViewById(R.id.title)).getText().toString());
		assertEquals("粉丝:3235人", ((TextView) row(az, 2).findViewById(R.id.tv_fensi)).getText().toString());
		assertEquals(R.drawable.notice_love, heart(row(az, 2)));

		tap(row(az, 2).findViewById(R.id.rl_love));
		PostsTest.toast("添加成功!");
		assertEquals(R.drawable.love, heart(row(az, 2)));
		// After the follow, the grid holds star 3 plus the add tile.
		waitFor("my stars to follow", () -> grid.getCount() == 2);
		assertEquals("3", ((CustomInfo) grid.getItemAtPosition(0)).getStar_id());
		// custom_star lists only the stars the member follows, so the name appearing proves the
		// backend stored the follow.
		assertTrue(ask("custom_star", "3").contains("\"star_name\":\"陈思远\""));
	}

	@Test
	public void unfollowInTheAZListLeavesMyStars() throws Exception {
		signIn("1", SN1);
		MainActivity main = starsTab();
		final GridView grid = (GridView) tab(main).findViewById(R.id.mygridview);
		waitFor("my stars", () -> grid.getCount() == 4);
		tap(tab(main).findViewById(R.id.ll_morestar));
		final ListView az = azList(next(main));
		// Row 0 is a star member 1 follows, so its heart is given.
		assertEquals(R.drawable.love, heart(row(az, 0)));

		tap(row(az, 0).findViewById(R.id.rl_love));
		PostsTest.toast("删除成功!");
		assertEquals(R.drawable.notice_love, heart(row(az, 0)));
		waitFor("my stars to follow", () -> grid.getCount() == 3);
		// Unfollowing the first followed star leaves star 2 first and three items in all.
		assertEquals("2", ((CustomInfo) grid.getItemAtPosition(0)).getStar_id());
		assertFalse(ask("custom_star", "1").contains("安雨桐"));
	}

	/** A follow or unfollow whose answer comes after the list changed marks the star where it now is. */
	@Test
	public void followAndUnfollowMarkTheStarAfterTheListChanged() throws Exception {
		signIn("3", SN3);
		MainActivity main = starsTab();
		final GridView grid = (GridView) tab(main).findViewById(R.id.mygridview);
		waitFor("my stars", () -> grid.getCount() == 1);
		grid.performItemClick(null, 0, 0);
		ListView az = azList(next(main));
		SortGroupMemberAdapter adapter = (SortGroupMemberAdapter) az.getAdapter();
		// The follow request is still out when the list changes below.
		row(az, 2).findViewById(R.id.rl_love).performClick(); // 陈思远, star 3
		// Dropping the first row moves star 3 from position 2 to 1, so the answer must mark
		// position 1, not 2.
		adapter.updateListView(stars(adapter, 1)); // the first row goes while the request is out
		PostsTest.toast("添加成功!");
		marked(adapter, 1, "1");
		// Star 3 is now at row 1. After the second shift it sits at 0, where the unfollow must
		// clear its mark.
		row(az, 1).findViewById(R.id.rl_love).performClick();
		adapter.updateListView(stars(adapter, 1));
		PostsTest.toast("删除成功!");
		marked(adapter, 0, "0");
	}

	/**
	 * Copies the adapter's items from position from to the end; from 1 drops the first row.
	 */
	private static List<CustomInfo> stars(SortGroupMemberAdapter adapter, int from) {
		List<CustomInfo> list = new ArrayList<CustomInfo>();
		for (int k = from; k < adapter.getCount(); k++) {
			list.add((CustomInfo) adapter.getItem(k));
		}
		return list;
	}

	/** Star 3 is at p with the heart given, and no star is in the list twice. */
	private static void marked(SortGroupMemberAdapter adapter, int p, String favourite) {
		Set<String> ids = new HashSet<String>();
		for (CustomInfo star : stars(adapter, 0)) {
			ids.add(star.getStar_id());
		}
		// If the set is smaller than the count, some star id appears twice in the list.
		assertEquals(adapter.getCount(), ids.size());
		assertEquals("3", ((CustomInfo) adapter.getItem(p)).getStar_id());
		assertEquals(favourite, ((CustomInfo) adapter.getItem(p)).getIs_favorite());
	}

	/** Offline, the stars tab's banner and hot-star loops end when the screen closes, without a crash. */
	@Test
	public void starsTabLoopsEndWhenTheScreenClosesOffline() throws Exception {
		final List<Throwable> died = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Any uncaught exception on any thread is collected instead of ending the run. The old
		// handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		try {
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network makes the device look offline to the app.
			shadowOf(cm).setActiveNetworkInfo(null);
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			tap(c.get().findViewById(R.id.button2));
			// The screen is taken through the whole teardown so its loops can see it has closed.
			c.pause().stop().destroy();
			// Passes once no live thread's class name ends in Fragment2$BannerThread or
			// Fragment2$HotStarThread.
			waitFor("the loops to end", () -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> t.getClass().getName().matches(".*Fragment2\\$(Banner|HotStar)Thread")));
			assertTrue(died.toString(), died.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	/** Signed out, the grid is the add tile alone; after signing in there, it fills on return. */
	@Test
	public void myStarsLoadAfterSigningInFromTheAddTile() throws Exception {
		if (ImageLoader.getInstance().isInited()) {
			// ImageLoader is process-wide, so an earlier test may have set it up. Destroying it
			// makes this test start as a new process would.
			ImageLoader.getInstance().destroy(); // as in a new process: no screen has set it up yet
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		tap(main.findViewById(R.id.button2));
		final GridView grid = (GridView) tab(main).findViewById(R.id.mygridview);
		assertEquals(1, grid.getCount());
		grid.performItemClick(null, 0, 0);
		Intent login = next(main);
		opens(LoginActivity.class, login);
		// The "fragment2" type tells sign-in where it was opened from.
		assertEquals("fragment2", login.getStringExtra("type"));

		final LoginActivity in = start(LoginActivity.class, login);
		tap(in.findViewById(R.id.qq));
		waitFor("the sign-in", () -> in.isFinishing());
		// Pausing and resuming the screen stands for returning from sign-in, after which the grid
		// must reload the member's four items.
		c.pause().resume();
		waitFor("my stars", () -> grid.getCount() == 4);
	}

	private ListView azList(Intent intent) throws Exception {
		opens(StarTypeActivity.class, intent);
		final ListView az = (ListView) start(StarTypeActivity.class, intent).findViewById(R.id.country_lvcountry);
		// 8 rows are the loaded A–Z list; an adapter alone may still be empty.
		waitFor("the A-Z list", () -> az.getAdapter() != null && az.getAdapter().getCount() == 8);
		return az;
	}

	private static int heart(View row) {
		// Reads the resource id the row's heart drawable was built from, through Robolectric's
		// shadow, so love and notice_love can be told apart.
		return shadowOf(((ImageView) row.findViewById(R.id.iv_love)).getDrawable()).getCreatedFromResId();
	}

	/** The backend's answer to a method, asked as the member. */
	static String ask(String method, String memberId, String... more) throws Exception {
		JSONObject json = new JSONObject().put("method", method).put("member_id", memberId);
		for (int i = 0; i < more.length; i += 2) {
			json.put(more[i], more[i + 1]);
		}
		return HttpConBase.getJsonByPost(RuntimeEnvironment.getApplication().getString(R.string.appurl),
				json.toString(), "utf-8");
	}
}
