/*
 * Robolectric tests that drive the points features through their screens: events and share credit,
 * the points shop, exchanges with a new or a chosen address, and the exchange records. Each test
 * signs in a member, starts from MainActivity and follows every tap by passing next(...) on to the
 * following screen, so the screens run in the order a user would open them. Screens that must be
 * paused and resumed to reload are built with Robolectric.buildActivity(...).setup() so the test
 * keeps their controller. The counts asserted on the XListView adapters include a header row and a
 * footer row around the data rows.
 */
package com.talvirio.daiyanjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Points: events and share credit, the points shop, exchange with an address, exchange records. */
public class PointsTest extends AppTest {

	@Test
	public void eventsRefreshLoadMoreAndShareCredit() throws Exception {
		signIn("1", "5f2c8e1a9b3d4c07");
		MainActivity app = start(MainActivity.class, null);
		tap(homeRow(app).findViewById(R.id.ll_share_pic));
		// Built through a controller rather than start() because the credit is only seen raised
		// after c.pause().resume() further down.
		ActivityController<JifenMainActivity> c = Robolectric.buildActivity(JifenMainActivity.class, next(app)).setup();
		final XListView lv = (XListView) c.get().findViewById(R.id.listView);
		// header, profile row, 10 events, footer
		waitFor("the events", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 13);
		// Row 1 is the profile row and reads the signed-in member's credit, 500 here. The share
		// below adds 10, so the same field must read 510 later.
		waitFor("the profile row", () -> text(row(lv, 1), R.id.tv_cride).equals("500"));
		assertEquals("小鹿的粉丝", text(row(lv, 1), R.id.tv_name));
		assertEquals("分享新歌得积分", text(row(lv, 2), R.id.tv_content));
		// event 4 has no credit left: the finished mark
		assertEquals(View.VISIBLE, row(lv, 5).findViewById(R.id.iv_gone).getVisibility());
		// A finished event shows iv_gone and hides iv_going. Both are checked, so a row that
		// showed both marks would fail.
		assertEquals(View.GONE, row(lv, 5).findViewById(R.id.iv_going).getVisibility());

		loadMore(lv);
		// Page 2 holds a single event: 13 adapter rows grow to 14. The progress state must also be
		// off, so the load-more has fully ended.
		waitFor("event 11", () -> lv.getAdapter().getCount() == 14 && !lv.getProgressState());

		// Position 2 is the first event, after the header at 0 and the profile row at 1.
		lv.performItemClick(row(lv, 2), 2, 2);
		Intent open = next(c.get());
		assertEquals(JifenhuodongDetailsActivity.class.getName(), open.getComponent().getClassName());
		final JifenhuodongDetailsActivity event = start(JifenhuodongDetailsActivity.class, open);
		assertEquals("转发积分    10", text(event.getWindow().getDecorView(), R.id.tv_zhuanfa));
		assertEquals("总悬赏积分    1500(剩余1400)", text(event.getWindow().getDecorView(), R.id.tv_all));
		// Sharing before share_url is filled would share nothing, so the test waits for the detail
		// page's own request to finish first.
		waitFor("the share texts", () -> !event.share_url.isEmpty());
		tap(event.findViewById(R.id.iv_share));
		final Dialog share = ShadowDialog.getLatestDialog();
		tap(share.findViewById(R.id.WEIXIN));
		// The dialog's body view may not exist until the credit answer arrives, so it is checked
		// for null before its text is read.
		waitFor("the points for the share", () -> share.findViewById(R.id.body) != null
				&& text(share.getWindow().getDecorView(), R.id.body).equals("恭喜您成功分享,获得10个积分"));

		// The events screen re-reads the member's credit on resume, which is why the raised 510 is
		// only awaited after this.
		c.pause().resume();
		waitFor("the credit raised", () -> text(row(lv, 1), R.id.tv_cride).equals("510"));
		// the refresh: the first page again, with the event's credit as it is now
		refresh(lv);
		waitFor("the refreshed first page", () -> lv.getAdapter().getCount() == 13 && !lv.getProgressState());
		// The event's remaining credit fell by the 10 just earned: 1400 on the detail page becomes
		// 1390 in the refreshed row.
		assertEquals("1390", text(row(lv, 2), R.id.tv_shengjifen));
	}

	@Test
	public void shopListLoadMoreAndOffline() throws Exception {
		JifenShopActivity shop = shop("1", "5f2c8e1a9b3d4c07").get();
		final XListView lv = (XListView) shop.findViewById(R.id.listView);
		// 10 goods, two a row
		assertEquals(1 + 5 + 1, lv.getAdapter().getCount());
		assertEquals("明星签名照", text(row(lv, 1), R.id.tv_title));
		assertEquals("演唱会VIP门票", text(row(lv, 1), R.id.tv_title1));
		assertEquals("99999", text(row(lv, 1), R.id.tv_number1));

		// offline, load-more only stops: no error, the page stays where it was
		ConnectivityManager cm = (ConnectivityManager) shop.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored after the offline load-more.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		loadMore(lv);
		waitFor("the load-more to stop", () -> !lv.getProgressState());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Offline, the load-more must end quietly, so no toast may have been shown at all.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		// a failed request: page 2 is asked again next time
		failedLoadMore(lv);

		loadMore(lv);
		// Page 2 adds one row of two goods, 7 rows becoming 8. That row comes at position 6 only
		// if neither the offline try nor the failed request advanced the page number.
		waitFor("page 2", () -> lv.getAdapter().getCount() == 1 + 6 + 1);
		assertEquals("抱枕", text(row(lv, 6), R.id.tv_title));
		assertEquals("周边礼盒", text(row(lv, 6), R.id.tv_title1));
	}

	@Test
	public void exchangeRefusedForStockAndCredit() throws Exception {
		JifenShopActivity shop = shop("2", "a71e03c4d92b6f58").get();
		XListView lv = (XListView) shop.findViewById(R.id.listView);
		// 明星签名照: none in stock
		tap(row(lv, 1).findViewById(R.id.ll_first));
		WebActivity1 item = start(WebActivity1.class, next(shop));
		tap(item.findViewById(R.id.bt_duihuan));
		assertEquals("库存不足!", ShadowToast.getTextOfLatestToast());
		// 演唱会VIP门票: 99999 points against 80
		tap(row(lv, 1).findViewById(R.id.ll_second));
		item = start(WebActivity1.class, next(shop));
		tap(item.findViewById(R.id.bt_duihuan));
		assertEquals("您的积分余额不够!", ShadowToast.getTextOfLatestToast());
		// Neither refusal may open the order page, so no intent is left started from the item
		// page.
		assertEquals(null, next(item));
	}

	@Test
	public void exchangeWithNewAddress() throws Exception {
		JifenShopActivity shop = shop("3", "c0b9f4e27a1d8356").get();
		// 应援灯牌, 150 points
		ActivityController<JifenDingdanActivity> c = order(shop, 3, R.id.ll_second);
		final JifenDingdanActivity order = c.get();
		tap(order.findViewById(R.id.bt_login));
		// Exchanging without a delivery address is refused, and only the toast shows it.
		waitFor("the refusal", () -> "请选择收货地址".equals(ShadowToast.getTextOfLatestToast()));

		tap(order.findViewById(R.id.rl_addaddress));
		add(next(order), "李雷", "13900000003", "上海市 上海市 徐汇区", "漕溪北路1号");
		// The order page picks up the saved address only on resume, hence the pause and resume
		// before the name is awaited.
		c.pause().resume();
		waitFor("the new address", () -> text(order.getWindow().getDecorView(), R.id.tv_name).equals("李雷"));
		assertEquals("上海市 上海市 徐汇区漕溪北路1号", text(order.getWindow().getDecorView(), R.id.tv_address));

		// a finger taps twice before the answer: one order
		touch(order.findViewById(R.id.bt_login));
		touch(order.findViewById(R.id.bt_login));
		waitFor("the exchange", () -> order.isFinishing());
		// The sleep and the wait that ends at once let any answer to a second order land before
		// the credit and stock are read.
		Thread.sleep(300);
		waitFor("any second answer", () -> true);
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// Member 3's credit after one 150-point exchange. A second order would have lowered it
		// again.
		assertEquals("1850", order.getPreference("credit"));
		// WebActivity1.storage is a static field, so it still holds the stock that the last item
		// page was given.
		assertEquals("19", WebActivity1.storage);
	}

	@Test
	public void exchangeWithChosenAddressThenRecords() throws Exception {
		ActivityController<JifenShopActivity> s = shop("1", "5f2c8e1a9b3d4c07");
		// 应援手幅, 30 points
		ActivityController<JifenDingdanActivity> c = order(s.get(), 2, R.id.ll_first);
		final JifenDingdanActivity order = c.get();
		// Member 1 already has an address, which the order page fills in without any choice.
		waitFor("the default address", () -> text(order.getWindow().getDecorView(), R.id.tv_name).equals("张小鹿"));

		tap(order.findViewById(R.id.rl_address));
		ActivityController<AddressGuanliActivity1> a = Robolectric.buildActivity(AddressGuanliActivity1.class,
				next(order)).setup();
		final ListView list = (ListView) a.get().findViewById(R.id.listView);
		// The list must show the one existing address before a new one is added, or the count of 2
		// awaited later could be reached too early.
		waitFor("the addresses", () -> list.getCount() == 1);
		tap(a.get().findViewById(R.id.ll_newaddress));
		add(next(a.get()), "韩梅梅", "13900000001", "北京市 北京市 海淀区", "中关村大街1号");
		a.pause().resume();
		waitFor("both addresses", () -> list.getCount() == 2);
		assertEquals("韩梅梅", text(list.getAdapter().getView(1, null, list), R.id.tv_name));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Choosing an address closes the list at once. The order page sees the choice only after
		// its own resume below.
		assertTrue(a.get().isFinishing());
		c.pause().resume();
		waitFor("the chosen address", () -> text(order.getWindow().getDecorView(), R.id.tv_name).equals("韩梅梅"));

		tap(order.findViewById(R.id.bt_login));
		waitFor("the exchange", () -> order.isFinishing());
		// The shop reloads the member's credit on resume, so the lowered value is awaited only
		// after this.
		s.pause().resume();
		waitFor("the lowered credit", () -> text(s.get().getWindow().getDecorView(), R.id.tv_jifen).equals("470"));

		tap(s.get().findViewById(R.id.ll_duihuanrecord));
		DuihuanListActivity records = start(DuihuanListActivity.class, next(s.get()));
		final XListView lv = (XListView) records.findViewById(R.id.listView);
		// Two records between header and footer: the order just made and one member 1 already had.
		waitFor("the records", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 + 2 + 1);
		assertEquals("应援手幅", text(row(lv, 1), R.id.tv_title));
		// The newest order comes first and has not been shipped yet. The older one, with order
		// number 100001, comes second.
		assertEquals("待发货", text(row(lv, 1), R.id.tv_state));
		assertEquals("100001", text(row(lv, 2), R.id.tv_dingdan));
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent again = next(records);
		assertEquals(WebActivity1.class.getName(), again.getComponent().getClassName());
		// Tapping a record opens the item page again for that record's goods id.
		assertEquals("3", again.getStringExtra("goodid"));
	}

	@Test
	public void recordsLoadMoreFailsThenLoads() throws Exception {
		// Ten more orders on top of member 1's one earlier order make 11, one more than a page
		// holds.
		for (int i = 0; i < 10; i++) { // member 1 then has 11 orders: two pages
			MeTest.post("{\"method\":\"points_payment_order\",\"member_id\":\"1\",\"address_id\":\"1\",\"pgoods_id\":\"8\",\"num\":\"1\"}");
		}
		JifenShopActivity shop = shop("1", "5f2c8e1a9b3d4c07").get();
		tap(shop.findViewById(R.id.ll_duihuanrecord));
		final XListView lv = (XListView) start(DuihuanListActivity.class, next(shop)).findViewById(R.id.listView);
		// The first page holds 10 records, so 12 rows with header and footer.
		waitFor("the records", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1 + 10 + 1);
		failedLoadMore(lv);
		loadMore(lv);
		// After the failed try, the next load-more still fetches page 2, adding the 11th and
		// oldest record.
		waitFor("page 2", () -> lv.getAdapter().getCount() == 1 + 11 + 1);
		// Row 11 is the last record, the member's oldest order, 100001.
		assertEquals("100001", text(row(lv, 11), R.id.tv_dingdan));
	}

	@Test
	public void itemPageStopsItsScrollCheckWhenClosed() throws Exception {
		JifenShopActivity shop = shop("1", "5f2c8e1a9b3d4c07").get();
		tap(row((XListView) shop.findViewById(R.id.listView), 1).findViewById(R.id.ll_first));
		ActivityController<WebActivity1> c = Robolectric.buildActivity(WebActivity1.class, next(shop)).setup();
		WebView web = (WebView) c.get().findViewById(R.id.webviewContent);
		// a page no taller than the view: the check posts itself again
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one second of main-looper time, message 0 is still queued on c.get().hd, so the
		// check keeps putting itself back on the queue.
		assertTrue(c.get().hd.hasMessages(0));
		c.pause().stop().destroy();
		// After pause, stop and destroy, message 0 must be gone, or the check would outlive the
		// page.
		assertFalse(c.get().hd.hasMessages(0));
	}

	/** From the start: the me tab's points entry, then the shop with its first page and credit. */
	private static ActivityController<JifenShopActivity> shop(String member, String sn) throws Exception {
		signIn(member, sn);
		MainActivity app = start(MainActivity.class, null);
		// button4 selects the me tab. Its list gives the points entry in row 1.
		tap(app.findViewById(R.id.button4));
		final XListView me = (XListView) app.f4.getView().findViewById(R.id.listView);
		waitFor("the me tab", () -> me.getAdapter() != null);
		tap(row(me, 1).findViewById(R.id.ll_alljifen));
		final ActivityController<JifenShopActivity> c = Robolectric.buildActivity(JifenShopActivity.class, next(app))
				.setup();
		final XListView lv = (XListView) c.get().findViewById(R.id.listView);
		// More than 2 rows means at least one row of goods beyond header and footer. The credit
		// text must also be filled, since tests read it straight after.
		waitFor("the points goods", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2
				&& !text(c.get().getWindow().getDecorView(), R.id.tv_jifen).isEmpty());
		return c;
	}

	/** The item in the shop's row and cell, its exchange button, the confirm dialog: the order page. */
	private static ActivityController<JifenDingdanActivity> order(JifenShopActivity shop, int row, int cell)
			throws Exception {
		XListView lv = (XListView) shop.findViewById(R.id.listView);
		tap(row(lv, row).findViewById(cell));
		WebActivity1 item = start(WebActivity1.class, next(shop));
		// On an item with stock and enough credit, the exchange button opens a confirm dialog, and
		// bt_sure in it starts the order page.
		tap(item.findViewById(R.id.bt_duihuan));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure));
		// Returned as a controller so callers can pause and resume the order page to make it
		// reload its address.
		return Robolectric.buildActivity(JifenDingdanActivity.class, next(item)).setup();
	}

	/** A finger's tap, down and up: a disabled view takes it and does nothing. */
	private static void touch(View v) {
		// Down and up share the same down time and lie 50 ms apart. Both go to the view directly,
		// so a view already disabled by the first tap ignores the second.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the click queued by the up event before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The new-address form: filled in and saved, it closes. */
	private static void add(Intent form, String... fields) throws Exception {
		final F4NewAddressActivity1 add = start(F4NewAddressActivity1.class, form);
		// The fields are read in this order: receiver, phone, region, street. Fewer than four
		// fields throw an index error.
		int[] ids = { R.id.et_shouhuoren, R.id.et_phone, R.id.et_bigarea, R.id.et_detailsarea };
		for (int i = 0; i < ids.length; i++) {
			((EditText) add.findViewById(ids[i])).setText(fields[i]);
		}
		tap(add.findViewById(R.id.bt_sure));
		// The form closes itself only once the address is saved, so its finishing marks the save.
		waitFor("the address saved", () -> add.isFinishing());
	}
}
