/*
 * Tests the me tab of a signed-in member and the screens it opens. meTab signs member 1 in, opens
 * tab 4 and waits for the list and the nickname preference. follow taps a view and builds the
 * screen its intent names. post sends a raw JSON request to the backend, to set data up before a
 * test and read it back after. Tests check the profile header, two pages of the member's posts,
 * the header's entries, favourite goods and posts (paging, praise, opening and removing two at
 * once) and the address list with one address added.
 */
package com.talvirio.daiyanjie;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.talvirio.daiyanjie.utils.HttpConBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The me tab (Fragment4) of a signed-in member, its favourites and its addresses, from the app's start. */
public class MeTest extends AppTest {

	/** The me tab of member 1, its list loaded; the list's row 1 is the profile header. */
	static ListView meTab() throws Exception {
		signIn("1", SN1);
		MainActivity main = start(MainActivity.class, null);
		tap(main.findViewById(R.id.button4));
		final ListView lv = (ListView) main.f4.getView().findViewById(R.id.listView);
		// Waiting for the nickname preference as well as the rows makes sure the profile values
		// exist before the header is read.
		waitFor("the me tab", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2
				&& main.getPreference("nickname").length() > 0);
		return lv;
	}

	/** Taps the view and builds the screen it started. */
	static <T extends Activity> ActivityController<T> follow(Activity from, View view, Class<T> screen) {
		tap(view);
		Intent it = next(from);
		assertEquals(screen.getName(), it.getComponent().getClassName());
		// Building from the started intent passes the extras the caller set to the new screen.
		return Robolectric.buildActivity(screen, it).setup();
	}

	static Activity host(ListView lv) {
		// The list's context is the activity that inflated it, here MainActivity.
		return (Activity) lv.getContext();
	}

	static JSONObject post(String json) throws Exception {
		// Posts to the app's own address in utf-8 and parses the answer as a JSON object; an
		// answer that is not a JSON object makes the test throw.
		return new JSONObject(HttpConBase.getJsonByPost(RuntimeEnvironment.getApplication()
				.getString(R.string.appurl), json, "utf-8"));
	}

	@Test
	public void meTabShowsProfileMyPostsAndEntries() throws Exception {
		// Six new posts take member 1 to 11, more than one page of ten.
		for (int i = 0; i < 6; i++) { // member 1 then has 11 posts: two pages
			post("{\"method\":\"add_fans_post\",\"member_id\":\"1\",\"star_id\":\"1\",\"desc\":\"新帖" + i
					+ "\",\"pic\":\"iVBORw0K\"}");
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("daiyanjie", 0).edit()
				.putString("credit", "1").commit(); // stale until user_info
		final ListView lv = meTab();
		waitFor("user_info", () -> text(lv.getAdapter().getView(1, null, lv), R.id.tv_jifen).equals("500"));
		View header = lv.getAdapter().getView(1, null, lv);
		assertEquals("小鹿的粉丝", text(header, R.id.tv_name));
		// Header row, profile row, 5 rows of two posts each and the footer: 8 rows.
		assertEquals(1 + 1 + 5 + 1, lv.getAdapter().getCount()); // 10 posts, two a row

		loadMore(lv);
		waitFor("page 2", () -> lv.getAdapter().getCount() == 1 + 1 + 6 + 1);
		// Page two brings the 11th post alone in a sixth post row, so its second half is INVISIBLE
		// and keeps the row's layout.
		View last = lv.getAdapter().getView(7, null, lv); // the oldest post and the hidden padding
		assertEquals("卫衣很暖和", text(last, R.id.tv_title));
		assertEquals(View.INVISIBLE, last.findViewById(R.id.ll_second).getVisibility());
		Activity main = host(lv);
		tap(last.findViewById(R.id.ll_first));
		// The oldest post, opened from its first half, has id 13.
		assertEquals("13", next(main).getStringExtra("id"));

		// entries[i] opens screens[i]; two different entries both open JifenShopActivity.
		int[] entries = { R.id.ll_tosetting, R.id.ll_alljifen, R.id.ll_toduihuan, R.id.ll_shouchang,
				R.id.ll_dingdan, R.id.ll_address };
		Class<?>[] screens = { SettingActivity.class, JifenShopActivity.class, JifenShopActivity.class,
				ShouchanActivity.class, DuihuanListActivity.class, AddressGuanliActivity.class };
		for (int i = 0; i < entries.length; i++) {
			tap(header.findViewById(entries[i]));
			assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
		}
	}

	@Test
	public void favouriteGoodsLoadMoreOpenAndRemove() throws Exception {
		// Together with member 1's existing favourites, ten goods fill page 1 and goods 12 and 1
		// fall on page 2. The list adds two rows around the items, so 10 goods give 12 rows.
		post("{\"method\":\"add_favorite\",\"member_id\":\"1\",\"type\":\"0\",\"goods_ids\":\"2,3,4,5,6,7,8,9,10,11\"}");
		ListView me = meTab();
		ShouchanActivity sc = follow(host(me), me.getAdapter().getView(1, null, me).findViewById(R.id.ll_shouchang),
				ShouchanActivity.class).get();
		final ListView lv = (ListView) sc.findViewById(R.id.listView);
		waitFor("favourite goods", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10 + 2);

		loadMore(lv); // favorite_list page 2: goods 12 and 1
		waitFor("page 2", () -> lv.getAdapter().getCount() == 12 + 2);
		assertEquals("滋润保湿口红", text(lv.getAdapter().getView(12, null, lv), R.id.item3_tv_title));

		// Row 12 is goods 1, so the click opens goodid "1".
		lv.performItemClick(lv.getAdapter().getView(12, null, lv), 12, 12);
		Intent web = next(sc);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("1", web.getStringExtra("goodid"));

		// two rows removed, both answers in before the screen handles the first
		View first = lv.getAdapter().getView(1, null, lv), second = lv.getAdapter().getView(2, null, lv);
		String third = text(lv.getAdapter().getView(3, null, lv), R.id.item3_tv_title);
		first.findViewById(R.id.iv_sc).performClick();
		Thread.sleep(500);
		second.findViewById(R.id.iv_sc).performClick();
		Thread.sleep(500);
		waitFor("removed", () -> lv.getAdapter().getCount() == 10 + 2);
		// If each answer removes its own row, the row that was third moves up to position 1 and
		// the backend keeps 10 of the 12 favourites.
		assertEquals(third, text(lv.getAdapter().getView(1, null, lv), R.id.item3_tv_title));
		assertEquals("取消收藏成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(10, post("{\"method\":\"favorite_list\",\"member_id\":\"1\",\"type\":\"0\",\"page_size\":\"20\"}")
				.getJSONArray("favorites").length());
	}

	@Test
	public void favouritePostsPraiseOpenAndRemove() throws Exception {
		ShouchanActivity sc = favouritePosts();
		final ListView posts = postsList(sc);
		View row = posts.getAdapter().getView(1, null, posts);
		assertEquals("新买的面膜补水效果很好", text(row, R.id.tv_content));
		// The expected count is the shown number plus one, so the test does not depend on the
		// starting value.
		final String praised = String.valueOf(Integer.parseInt(text(row, R.id.tv_zan_number)) + 1);

		tap(row.findViewById(R.id.ll_zan));
		waitFor("praised", () -> text(posts.getAdapter().getView(1, null, posts), R.id.tv_zan_number).equals(praised));
		assertEquals("点赞成功!", ShadowToast.getTextOfLatestToast());
		// Post 2 was already praised by member 1, so its tap only toasts and the count stays.
		View praisedBefore = posts.getAdapter().getView(2, null, posts); // post 2, praised by member 1
		String count = text(praisedBefore, R.id.tv_zan_number);
		tap(praisedBefore.findViewById(R.id.ll_zan));
		waitFor("the answer", () -> "您已经点过赞!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(count, text(posts.getAdapter().getView(2, null, posts), R.id.tv_zan_number));

		// Row 1 holds post 4, so its details open with id "4".
		posts.performItemClick(row, 1, 1);
		Intent detail = next(sc);
		assertEquals(TieziDetailsActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("id"));

		tap(row.findViewById(R.id.ll_shouchang));
		// Removing post 4 leaves one favourite post plus the two extra rows.
		waitFor("removed", () -> posts.getAdapter().getCount() == 1 + 2);
		assertEquals("取消收藏成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("机场同款T恤，穿上就是好心情", text(posts.getAdapter().getView(1, null, posts), R.id.tv_content));
	}

	@Test
	public void twoFavouritePostsRemovedAtOnce() throws Exception {
		ShouchanActivity sc = favouritePosts();
		final ListView posts = postsList(sc);
		View first = row(posts, 1), second = row(posts, 2);
		// both answers are in before the screen handles the first
		first.findViewById(R.id.ll_shouchang).performClick();
		Thread.sleep(500);
		second.findViewById(R.id.ll_shouchang).performClick();
		Thread.sleep(500);
		// Both favourite posts are removed, leaving only the two extra rows.
		waitFor("both removed", () -> posts.getAdapter().getCount() == 0 + 2);
		assertEquals("取消收藏成功!", ShadowToast.getTextOfLatestToast());
	}

	/** The favourites screen on its posts tab, with member 1's two favourite posts loaded. */
	static ShouchanActivity favouritePosts() throws Exception {
		// Adds post 4 as a favourite of type "1"; with the one already there, member 1 has two.
		post("{\"method\":\"add_favorite\",\"member_id\":\"1\",\"type\":\"1\",\"goods_ids\":\"4\"}");
		ListView me = meTab();
		ShouchanActivity sc = follow(host(me), me.getAdapter().getView(1, null, me).findViewById(R.id.ll_shouchang),
				ShouchanActivity.class).get();
		// tv_sharegood switches the screen to its posts tab, whose list then loads.
		tap(sc.findViewById(R.id.tv_sharegood));
		final ListView posts = postsList(sc);
		waitFor("favourite posts", () -> posts.getAdapter() != null && posts.getAdapter().getCount() == 2 + 2);
		return sc;
	}

	/** The posts tab's list: the second XListView in the screen. */
	static ListView postsList(ShouchanActivity sc) {
		ViewGroup box = (ViewGroup) sc.findViewById(R.id.fragment_container);
		// Takes the container's last child, so it finds the posts page only while that page is
		// added after the goods page.
		return (ListView) box.getChildAt(box.getChildCount() - 1).findViewById(R.id.listView);
	}

	@Test
	public void addressListAndAddOne() throws Exception {
		ListView me = meTab();
		ActivityController<AddressGuanliActivity> c = follow(host(me),
				me.getAdapter().getView(1, null, me).findViewById(R.id.ll_address), AddressGuanliActivity.class);
		final ListView lv = (ListView) c.get().findViewById(R.id.listView);
		// Member 1 starts with one address.
		waitFor("addresses", () -> lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("张小鹿", text(row, R.id.tv_name));
		assertEquals("13800000001", text(row, R.id.tv_phone));
		assertEquals("北京市 北京市 朝阳区建国路88号1单元101", text(row, R.id.tv_address));

		final F4NewAddressActivity1 add = follow(c.get(), c.get().findViewById(R.id.ll_newaddress),
				F4NewAddressActivity1.class).get();
		((EditText) add.findViewById(R.id.et_shouhuoren)).setText("李四");
		((EditText) add.findViewById(R.id.et_phone)).setText("13900000002");
		((EditText) add.findViewById(R.id.et_bigarea)).setText("上海市 浦东新区");
		((EditText) add.findViewById(R.id.et_detailsarea)).setText("世纪大道1号");
		tap(add.findViewById(R.id.bt_sure));
		// A successful save finishes the form. The pause and resume after it make the address list
		// load again, now with the new address at position 1.
		waitFor("the new address saved", add::isFinishing);
		c.pause().resume();
		waitFor("the list again", () -> lv.getAdapter().getCount() == 2);
		assertEquals("李四", text(lv.getAdapter().getView(1, null, lv), R.id.tv_name));
	}
}
