/*
 * Drives the search flow under Robolectric. A tab's search entry opens the hot-keyword screen, a
 * chip or typed keyword opens a results screen, and a result row leads to a goods page or to a
 * post's favourite, praise, share and author actions. Each step builds the next activity from the
 * intent the previous screen produced, through open. chips and results wait for data that arrives
 * asynchronously before anything is asserted. Expected counts, ids and texts follow the backend's
 * seed data.
 */
package com.talvirio.daiyanjie;

import static com.talvirio.daiyanjie.HomeTest.launch;
import static com.talvirio.daiyanjie.HomeTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search: hot keywords, goods search from the home tab, post search from the stars tab. */
public class SearchTest extends AppTest {

	/** The screen the intent names, built as Android would start it. */
	static Activity open(Intent intent) throws Exception {
		// Resolves the class named by the intent's component and runs the whole
		// create-start-resume lifecycle with setup(), so the screen sees the same extras it would
		// after a real start. An intent without a component fails here with a
		// NullPointerException.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * Keywords come from a request made after the screen starts, so the flow layout is empty at
	 * first. Waiting for one child is enough because the list arrives in one answer.
	 */
	static ViewGroup chips(final Activity search) throws Exception {
		final ViewGroup clv = (ViewGroup) search.findViewById(R.id.clv);
		waitFor("the hot keywords", () -> clv.getChildCount() > 0);
		return clv;
	}

	/**
	 * An adapter is set once the first answer arrives, even when it holds no rows, which lets the
	 * no-result test use this too.
	 */
	static XListView results(final Activity details) throws Exception {
		final XListView lv = (XListView) details.findViewById(R.id.listView);
		waitFor("the results", () -> lv.getAdapter() != null);
		return lv;
	}

	@Test
	public void goodsSearchFromAHotKeywordOfTheHomeTab() throws Exception {
		MainActivity main = launch().get();
		// ll_toleft inside f1's view is the home tab's search entry; the stars tab has its own in
		// f2.
		tap(main.f1.getView().findViewById(R.id.ll_toleft));
		Activity search = open(next(main));
		ViewGroup clv = chips(search);
		// The expected header keeps its trailing space, because assertEquals compares the text
		// exactly.
		assertEquals("大家都在搜的商品 ", text(search.getWindow().getDecorView(), R.id.tv_everone));
		assertEquals(6, clv.getChildCount());
		assertEquals("口红", text(clv.getChildAt(0), R.id.adapter_text));
		tap(clv.getChildAt(0));
		Intent found = next(search);
		assertEquals(SearchDetailsActivity.class.getName(), found.getComponent().getClassName());
		Activity details = open(found);
		XListView lv = results(details);
		assertEquals("口红", text(details.getWindow().getDecorView(), R.id.appTitle_txt));
		// Row 3 gives goods 23 and row 2 shows goods 12's title, so the three goods sit at rows 1
		// to 3. That leaves one extra row at each end, giving a count of 5.
		assertEquals("goods 1, 12, 23", 5, lv.getCount());
		assertEquals("哑光口红套装", text(row(lv, 2), R.id.item3_tv_title));
		lv.performItemClick(row(lv, 3), 3, 3);
		Intent goods = next(details);
		assertEquals("23", goods.getStringExtra("goodid"));
		assertEquals(page("goods/23"), goods.getStringExtra("url"));
	}

	@Test
	public void postSearchFromTheStarsTabFavouritesPraisesSharesAndOpensTheAuthor() throws Exception {
		// Signs in as member 3, because favouriting and praising below need a member and change
		// that member's state on the backend.
		signIn("3", "c0b9f4e27a1d8356");
		MainActivity main = launch().get();
		// button2 switches to the stars tab so that f2's view exists before its search entry is
		// tapped.
		tap(main.findViewById(R.id.button2));
		tap(main.f2.getView().findViewById(R.id.ll_toleft));
		Activity search = open(next(main));
		ViewGroup clv = chips(search);
		assertEquals("大家都在搜的帖子 ", text(search.getWindow().getDecorView(), R.id.tv_everone));
		assertEquals("安雨桐", text(clv.getChildAt(0), R.id.adapter_text));
		((EditText) search.findViewById(R.id.et_title_sousuo)).setText(" 面膜 ");
		tap(search.findViewById(R.id.ll_tiaozhuan));
		Intent found = next(search);
		assertEquals(SearchDetailsTieziActivity.class.getName(), found.getComponent().getClassName());
		// The field was given " 面膜 " with spaces, so the screen must trim the keyword before
		// putting it in the "type" extra.
		assertEquals("面膜", found.getStringExtra("type"));
		Activity details = open(found);
		final XListView lv = results(details);
		// One matching post plus an extra row at each end makes 3, as in the goods search above.
		assertEquals("post 4", 3, lv.getCount());
		assertEquals("新买的面膜补水效果很好", text(row(lv, 1), R.id.tv_content));

		tap(row(lv, 1).findViewById(R.id.ll_shouchang));
		waitFor("the favourite", () -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		// The row is looked up again after the toast instead of reusing the tapped view, so the
		// assertions read what the list shows after the answer.
		View post = row(lv, 1);
		// Backend's postItem reports the seed fav_num plus the number of members who favourited
		// the post. Member 3's favourite therefore turns the seed count 6 into 7, and removing it
		// gives 6 again.
		assertEquals("7", text(post, R.id.tv_sc_number));
		assertEquals(R.drawable.star_shouchang,
				shadowOf(((ImageView) post.findViewById(R.id.iv_tiezi_shouchang)).getDrawable()).getCreatedFromResId());
		tap(post.findViewById(R.id.ll_shouchang));
		waitFor("the removal", () -> "取消收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("6", text(row(lv, 1), R.id.tv_sc_number));

		tap(row(lv, 1).findViewById(R.id.ll_zan));
		waitFor("the praise", () -> "点赞成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("10", text(row(lv, 1), R.id.tv_zan_number));
		tap(row(lv, 1).findViewById(R.id.ll_zan));
		// A second praise is answered with status 2 because the member is already in the post's
		// praisers, and it gives a different toast.
		waitFor("the second praise", () -> "您已经点过赞!".equals(ShadowToast.getTextOfLatestToast()));

		tap(row(lv, 1).findViewById(R.id.ll_share));
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		assertNotNull(share.findViewById(R.id.qq));
		// Opening the share dialog records the post as the share source ("fans", id 4), which is
		// what the later share report sends.
		assertEquals("fans", MainActivity.source);
		assertEquals("4", MainActivity.source_id);

		tap(row(lv, 1).findViewById(R.id.ll_fabu_name));
		Intent author = next(details);
		assertEquals(OthersShopshareActivity.class.getName(), author.getComponent().getClassName());
		// The author's name opens that member's page with their userid and a title taken from the
		// row.
		assertEquals("1", author.getStringExtra("userid"));
		assertEquals("小鹿的粉丝", author.getStringExtra("title"));
	}

	@Test
	public void goodsSearchFailedLoadMoreStopsTheFooter() throws Exception {
		// Opens the results screen directly with a "type" extra, skipping the keyword screen.
		Activity details = open(new Intent(RuntimeEnvironment.getApplication(), SearchDetailsActivity.class)
				.putExtra("type", "口红"));
		final XListView lv = results(details);
		// no keyword of the seed finds a second page: the footer as a longer search shows it
		lv.setPullLoadEnable(true);
		failedLoadMore(lv);
		assertEquals("服务器错误!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchWithNothingTypedAsksForAKeyword() throws Exception {
		// "type" 0 makes the keyword screen a goods search.
		Activity search = open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("type", "0"));
		chips(search);
		((EditText) search.findViewById(R.id.et_title_sousuo)).setText("   ");
		tap(search.findViewById(R.id.ll_tiaozhuan));
		assertEquals("请输入搜索关键词!", ShadowToast.getTextOfLatestToast());
		// A blank keyword shows a toast and starts no screen, so next yields null.
		assertNull(next(search));
	}

	@Test
	public void searchWithNoResultShowsTheEmptyPicture() throws Exception {
		Class<?>[] screens = { SearchDetailsActivity.class, SearchDetailsTieziActivity.class };
		for (Class<?> screen : screens) {
			Activity details = open(new Intent(RuntimeEnvironment.getApplication(), screen)
					.putExtra("type", "没有这个"));
			XListView lv = results(details);
			// The screen's simple name is the assertion message, so a failure tells which of the
			// two screens broke.
			assertEquals(screen.getSimpleName(), View.VISIBLE, details.findViewById(R.id.iv_bg).getVisibility());
			assertEquals(View.GONE, lv.getVisibility());
		}
	}
}
