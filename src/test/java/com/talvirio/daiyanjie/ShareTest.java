/*
 * Tests the share dialog. A share button opens it, a platform tap shares, and the app then reports
 * the share to the backend. A goods page opened from the home tab is shared to all five platforms.
 * Events opened from the points screen are shared for credit, and credit reads the member's
 * balance straight from the backend to prove the points moved.
 */
package com.talvirio.daiyanjie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvirio.daiyanjie.utils.HttpConBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

/** The share dialog: a goods to the five platforms (user_share), an event for points (event_share). */
public class ShareTest extends AppTest {

	/** Opens the share dialog with the share view and taps a platform in it; the dialog. */
	private static Dialog share(View opener, int platform) {
		// The dialog is taken as the latest one shown right after the tap, so nothing else may
		// open a dialog in between.
		tap(opener);
		Dialog dg = ShadowDialog.getLatestDialog();
		assertTrue(dg.isShowing());
		tap(dg.findViewById(platform));
		return dg;
	}

	/**
	 * Posts user_info straight to the app's appurl with HttpConBase, bypassing any screen, and
	 * reads "credit" from the answer. Backend answers credit as a string such as "90".
	 */
	private static String credit(String member) throws Exception {
		return new JSONObject(HttpConBase.getJsonByPost(RuntimeEnvironment.getApplication().getString(R.string.appurl),
				new JSONObject().put("method", "user_info").put("member_id", member).put("type", "select").toString(),
				"utf-8")).getString("credit");
	}

	@Test
	public void aGoodsSharedToEachOfTheFivePlatforms() throws Exception {
		// QQ, QZone and Weibo first sign in, then share; WeChat and Moments share at once
		for (String name : new String[] { QQ.NAME, QZone.NAME, SinaWeibo.NAME }) {
			// Removing the stored accounts makes these three platforms sign in again even if an
			// earlier test left an account behind.
			ShareSDK.getPlatform(name).getDb().removeAccount();
		}
		signIn("1", "5f2c8e1a9b3d4c07");
		MainActivity main = start(MainActivity.class, null);
		// The first child of the first home row's horizontal strip is a goods, whose tap opens its
		// web page.
		tap(((ViewGroup) ((ViewGroup) homeRow(main).findViewById(R.id.id_horizontalScrollView)).getChildAt(0)).getChildAt(0));
		WebActivity page = start(WebActivity.class, next(main));
		assertEquals("goods", MainActivity.source);
		// Opening the goods page records it as the share source (goods, id 1).
		assertEquals("1", MainActivity.source_id);
		int[] platforms = { R.id.qq, R.id.QQZONE, R.id.WEIXIN, R.id.WEIXINPENGYOU, R.id.weibo };
		// Toasts are counted from zero here, so shown equal to i + 1 means exactly one toast per
		// platform so far.
		ShadowToast.reset();
		for (int i = 0; i < platforms.length; i++) {
			final Dialog dg = share(page.findViewById(R.id.ll_share), platforms[i]);
			final int shown = i + 1;
			// the toast and the closed dialog come with user_share's answer
			waitFor("the share report " + shown, () -> !dg.isShowing() && ShadowToast.shownToastCount() == shown);
			assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void anEventSharedForPointsOnceAndOneWithNoPointsLeft() throws Exception {
		signIn("2", "a71e03c4d92b6f58");
		MainActivity main = start(MainActivity.class, null);
		tap(homeRow(main).findViewById(R.id.ll_share_pic));
		JifenMainActivity events = start(JifenMainActivity.class, next(main));
		final XListView lv = (XListView) events.findViewById(R.id.listView);
		// 13 rows are expected once the events have loaded.
		waitFor("the events", () -> lv.getCount() == 13);

		// event 1: 10 points for a share
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		final JifenhuodongDetailsActivity event = start(JifenhuodongDetailsActivity.class, next(events));
		// The share texts come from event_detail, so sharing before share_url is filled would
		// share empty texts.
		waitFor("the share texts", () -> !event.share_url.isEmpty());
		final Dialog dg = share(event.findViewById(R.id.iv_share), R.id.WEIXIN);
		assertEquals(5, MainActivity.sharelocal);
		waitFor("the points", () -> dg.findViewById(R.id.body) != null);
		assertEquals("恭喜您成功分享,获得10个积分", ((TextView) dg.findViewById(R.id.body)).getText().toString());
		// event_share moves min(share_credit, left_credit) points, here 10, into the member's
		// credit. The balance afterwards must read 90.
		assertEquals("90", credit("2"));

		// a second share of it earns nothing more
		share(event.findViewById(R.id.iv_share), R.id.qq);
		// A repeat share is answered with status 2 because the event is already in the member's
		// shared_events, so no points move and the balance stays 90.
		waitFor("the repeat", () -> "分享成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("90", credit("2"));

		// event 4 has no points left: the title alone
		lv.performItemClick(lv.getAdapter().getView(5, null, lv), 5, 5);
		final JifenhuodongDetailsActivity spent = start(JifenhuodongDetailsActivity.class, next(events));
		waitFor("the share texts", () -> !spent.share_url.isEmpty());
		final Dialog done = share(spent.findViewById(R.id.iv_share), R.id.WEIXINPENGYOU);
		waitFor("the finish", () -> done.findViewById(R.id.body) != null);
		assertEquals("分享成功", ((TextView) done.findViewById(R.id.title)).getText().toString());
		assertEquals(View.INVISIBLE, done.findViewById(R.id.body).getVisibility());
		assertEquals("90", credit("2"));
	}
}
