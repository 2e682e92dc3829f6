/*
 * Drives the articles tab of MainActivity. Each test starts the activity, switches to the third
 * tab through tab3 and waits for twelve rows. It then reads rows built straight from the adapter.
 * The first two tests check paging: load more takes the list from 12 to 17 rows, a failed load
 * still leaves the next one on page two, and refresh returns to 12. The third signs member 1 in
 * and praises from the list and from the article's WebActivity. A repeated praise only toasts, and
 * a refresh shows the page's new count in the list.
 */
package com.talvirio.daiyanjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The articles tab: list, refresh, load more, praise; the article page with its praise. */
public class ArticlesTest extends AppTest {

	/**
	 * The tab must be tapped before f3's view is read. The wait for 12 rows covers the
	 * asynchronous first page, and every row index used below counts on that size.
	 */
	private XListView tab3(MainActivity main) throws Exception {
		tap(main.findViewById(R.id.button3));
		final XListView lv = (XListView) main.f3.getView().findViewById(R.id.listView);
		waitFor("the articles", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		return lv;
	}

	/**
	 * Row 1 is built from the large layout, so its title sits in tv_title; every other row uses
	 * item3_tv_title. Building a fresh row from the adapter works without any layout pass.
	 */
	private static String title(XListView lv, int p) {
		View row = lv.getAdapter().getView(p, null, lv);
		TextView t = (TextView) row.findViewById(p == 1 ? R.id.tv_title : R.id.item3_tv_title);
		return t.getText().toString();
	}

	/**
	 * Builds a fresh row each call, so polling it inside waitFor sees the adapter's current data.
	 */
	private static TextView count(XListView lv, int p) {
		return (TextView) lv.getAdapter().getView(p, null, lv).findViewById(R.id.tv_zanshu);
	}

	@Test
	public void listLoadMoreGivesPageTwoAndRefreshStartsOver() throws Exception {
		final XListView lv = tab3(start(MainActivity.class, null));
		ListAdapter a = lv.getAdapter();
		// row 0 is the large picture row, the others the small rows
		assertNotNull(a.getView(1, null, lv).findViewById(R.id.iv_banner_item));
		assertNull(a.getView(2, null, lv).findViewById(R.id.iv_banner_item));
		assertEquals("代言街新人指南", title(lv, 1));
		assertEquals("夏季防晒小知识", title(lv, 10));

		loadMore(lv);
		// Page two adds five rows, 12 to 17, and getProgressState turning false marks that no
		// third page follows.
		waitFor("the second page", () -> lv.getAdapter().getCount() == 17);
		assertEquals("口红色号怎么选", title(lv, 11));
		assertEquals("年度明星人气榜", title(lv, 15));
		assertFalse("page 2 of 2 is the last", lv.getProgressState());

		refresh(lv);
		// Waiting for the progress state as well as the count makes sure the refresh has fully
		// ended before the title is read.
		waitFor("the first page again", () -> lv.getAdapter().getCount() == 12 && !lv.getProgressState());
		assertEquals("代言街新人指南", title(lv, 1));
	}

	@Test
	public void failedLoadMoreStopsAndTheNextAsksForPageTwo() throws Exception {
		final XListView lv = tab3(start(MainActivity.class, null));
		// The failed attempt must not move the page on: the next load more still brings page two,
		// again 12 to 17.
		failedLoadMore(lv);
		loadMore(lv);
		waitFor("the second page", () -> lv.getAdapter().getCount() == 17);
		assertEquals("口红色号怎么选", title(lv, 11));
	}

	@Test
	public void praiseInTheListAndOnTheArticlePage() throws Exception {
		signIn("1", "5f2c8e1a9b3d4c07");
		final MainActivity main = start(MainActivity.class, null);
		final XListView lv = tab3(main);
		// Row 2 starts at 16. The first tap raises it to 17; the second tap on the same thumb only
		// gives the toast, and the count stays 17.
		assertEquals("16", count(lv, 2).getText().toString());
		View thumb = lv.getAdapter().getView(2, null, lv).findViewById(R.id.iv_zanshu);
		tap(thumb);
		waitFor("the praise", () -> count(lv, 2).getText().toString().equals("17"));
		tap(thumb);
		waitFor("already praised", () -> "您已经赞过该新闻!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("17", count(lv, 2).getText().toString());

		// the page of article 3
		lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
		// next returns the intent the item click started; the article page expects type "3".
		Intent it = next(main);
		assertEquals(WebActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("3", it.getStringExtra("type"));
		WebActivity page = Robolectric.buildActivity(WebActivity.class, it).setup().get();
		assertEquals("白晓鹿机场穿搭解析", ((TextView) page.findViewById(R.id.appTitle_txt)).getText().toString());
		assertEquals("19", ((TextView) page.findViewById(R.id.tv_number)).getText().toString());
		// Clearing earlier toasts lets shownToastCount prove that two taps give exactly one toast:
		// the first praise shows none, the second reports it was already given.
		ShadowToast.reset();
		tap(page.findViewById(R.id.ll_zan));
		tap(page.findViewById(R.id.ll_zan));
		waitFor("already praised on the page", () -> "您已经赞过该新闻!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, ShadowToast.shownToastCount());

		// The page showed 19 before its praise, so after a list refresh row 3 must read 20.
		refresh(lv);
		waitFor("the new count in the list", () -> count(lv, 3).getText().toString().equals("20"));
	}
}
