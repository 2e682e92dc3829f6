/*
 * Robolectric tests of the star pages and fans' posts: following a star, sending a post with
 * cropped pictures, favouriting and praising posts, post detail with its comments, all comments,
 * and another member's posts shown two per row. Each test signs in a member with a fixed serial,
 * reaches a screen from the stars tab of StarsTest or opens TieziDetailsActivity directly, then
 * checks rows and toasts. The helpers at the bottom open a star page or a post, type into
 * InputActivity, and await toasts. toast() clears the toast after matching it, so the same text
 * can be awaited again later. Drawables are compared by the resource id they were created from,
 * since that is all that tells one icon from another.
 */
package com.talvirio.daiyanjie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.daiyanjie.model.StarListInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Star page, posting, fans' posts, post detail, comments and another member's posts. */
public class PostsTest extends AppTest {

	@Test
	public void starPageShowsPostsFollowFavouritePraiseShareAndAuthor() throws Exception {
		signIn("1", SN1);
		MainActivity main = StarsTest.starsTab();
		// The grid lists the stars the member follows. Its count shows the unfollow and follow
		// below reaching the server.
		final GridView grid = (GridView) StarsTest.tab(main).findViewById(R.id.mygridview);
		final StarPersonTieListActivity page = starPage(main, 0);
		final ListView lv = (ListView) page.findViewById(R.id.listView);
		// Row 1 is the star's own head row. The posts start at row 2.
		View head = row(lv, 1);
		assertEquals("安雨桐", text(head, R.id.tv_star));
		// A red heart means member 1 already follows this star, so the first tap unfollows it and
		// the grid drops to 3.
		assertEquals(R.drawable.circle_heart_red, picture(head, R.id.iv_shouchang));
		tap(head.findViewById(R.id.iv_shouchang));
		toast("删除成功!");
		assertEquals(R.drawable.circle_heart, picture(row(lv, 1), R.id.iv_shouchang));
		waitFor("my stars to follow", () -> grid.getCount() == 3);
		tap(row(lv, 1).findViewById(R.id.iv_shouchang));
		toast("收藏成功!");
		assertEquals(R.drawable.circle_heart_red, picture(row(lv, 1), R.id.iv_shouchang));
		waitFor("my stars to follow again", () -> grid.getCount() == 4);

		View post = row(lv, 2);
		assertEquals("小鹿的粉丝", text(post, R.id.fensi_name));
		assertEquals("同款口红入手，颜色超级显白", text(post, R.id.tv_content));
		// Post 1 starts with 4 favourites and 8 praises. Each tap raises one count by 1, to 5 and
		// 9.
		assertEquals("4", text(post, R.id.tv_sc_number));
		tap(post.findViewById(R.id.ll_shouchang));
		toast("收藏成功!");
		assertEquals("5", text(row(lv, 2), R.id.tv_sc_number));
		assertEquals(R.drawable.star_shouchang, picture(row(lv, 2), R.id.iv_tiezi_shouchang));
		tap(post.findViewById(R.id.ll_zan));
		toast("点赞成功!");
		assertEquals("9", text(row(lv, 2), R.id.tv_zan_number));
		tap(post.findViewById(R.id.ll_share));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// Row 3's author name opens that member's posts, passing member 2's id and name.
		tap(row(lv, 3).findViewById(R.id.ll_fabu_name));
		Intent author = next(page);
		assertEquals(OthersShopshareActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("2", author.getStringExtra("userid"));
		assertEquals("追星少女", author.getStringExtra("title"));
		lv.performItemClick(row(lv, 2), 2, 2);
		// Row 2 is post 1, whose id goes to the detail screen.
		assertEquals("1", next(page).getStringExtra("id"));

		loadMore(lv);
		// 14 rows after the load-more means the star page pages its posts like the other lists.
		waitFor("the second page", () -> lv.getAdapter().getCount() == 14);
	}

	@Test
	public void sendAPostFromTheStarPageAndFindItThere() throws Exception {
		signIn("3", SN3);
		final StarPersonTieListActivity page = starPage(StarsTest.starsTab(), 1);
		final ListView lv = (ListView) page.findViewById(R.id.listView);
		// Header, the star's row, one post and the footer: 4.
		assertEquals(4, lv.getAdapter().getCount()); // one post of 白晓鹿

		// the camera icon's sheet: the gallery, then the crop writes pic.png
		tap(row(lv, 1).findViewById(R.id.iv_photo));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.photo));
		// The test writes pic.png itself, because the crop screen never runs here and the send
		// screen reads the crop's output from that file.
		File png = new File("/mnt/sdcard/yiqi/dyj1/pic.png");
		png.getParentFile().mkdirs();
		Files.write(png.toPath(), Files.readAllBytes(new File("src/main/res/drawable/tjimg.png").toPath()));
		// Kept to check later that the stored picture matches these bytes exactly.
		byte[] sent = Files.readAllBytes(png.toPath());
		IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
		// Answering the gallery pick with the file's URI makes the page start the crop next.
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop answers with no data, so whatever is shown comes from pic.png alone.
		shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, null);
		Intent compose = next(page);
		assertEquals("2", compose.getStringExtra("id"));
		final SendActivity send = start(SendActivity.class, compose);
		// The cropped picture fills slot 1 on the send screen as a bitmap.
		assertTrue(((ImageView) send.findViewById(R.id.iv_pic)).getDrawable() instanceof BitmapDrawable);
		// a second picture in slot 2, which brings slot 3 in
		assertEquals(View.INVISIBLE, send.findViewById(R.id.iv_pic3).getVisibility());
		tap(send.findViewById(R.id.iv_pic2));
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.photo));
		pick = shadowOf(send).getNextStartedActivityForResult();
		shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		crop = shadowOf(send).getNextStartedActivityForResult();
		// Slot 2's crop output is pic2.png, written before the crop result arrives, like pic.png
		// for slot 1.
		Files.write(new File(png.getParentFile(), "pic2.png").toPath(), sent);
		shadowOf(send).receiveResult(crop.intent, Activity.RESULT_OK, null);
		assertTrue(((ImageView) send.findViewById(R.id.iv_pic2)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, send.findViewById(R.id.iv_pic3).getVisibility());

		tap(send.findViewById(R.id.ll_finish));
		// Sending with no text is refused: the text field must be filled before the post goes out.
		toast("购买心得不能为空!");
		input(send, R.id.et_xinde, "白晓鹿同款帽子，很百搭");
		input(send, R.id.tv_tosaystar, "等你的新歌");
		input(send, R.id.tv_pinpai, "代言街帽子");
		assertEquals("代言街帽子", text(send.getWindow().getDecorView(), R.id.tv_pinpai));
		tap(send.findViewById(R.id.ll_finish));
		toast("发送成功!");
		// A successful send closes the send screen.
		assertTrue(send.isFinishing());

		refresh(lv);
		// The refreshed star page has one more post than its starting 4 rows.
		waitFor("the new post", () -> lv.getAdapter().getCount() == 5);
		View post = row(lv, 2);
		assertEquals("白晓鹿同款帽子，很百搭", text(post, R.id.tv_content));
		assertEquals("代言街帽子", text(post, R.id.tv_bianji));
		// The post's picture URL is opened and compared byte for byte with what was cropped, so
		// the upload was not altered on the way.
		try (InputStream in = new URL(((StarListInfo) lv.getItemAtPosition(2)).getPic()).openStream()) {
			assertArrayEquals(sent, in.readAllBytes());
		}
		lv.performItemClick(post, 2, 2);
		View v = detail(next(page).getStringExtra("id")).getWindow().getDecorView();
		assertEquals("TA想对白晓鹿说", text(v, R.id.tv_tosay));
		assertEquals("等你的新歌", text(v, R.id.tv_tosay_content));
		// Two pictures were sent, so the second image view shows and the third stays hidden.
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_first_image2).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.iv_first_image3).getVisibility());
	}

	/** A crop the user cancels opens no send screen, and brings in no next slot on the send screen. */
	@Test
	public void cancellingTheCropOpensNothingAndLeavesTheSlot() throws Exception {
		signIn("3", SN3);
		StarPersonTieListActivity page = starPage(StarsTest.starsTab(), 1);
		tap(row((ListView) page.findViewById(R.id.listView), 1).findViewById(R.id.iv_photo));
		cancelCrop(page);
		// A cancelled crop starts no send screen from the star page.
		assertNull(next(page));

		SendActivity send = start(SendActivity.class, new Intent().putExtra("id", "2"));
		tap(send.findViewById(R.id.iv_pic2));
		cancelCrop(send);
		// With the crop cancelled, slot 2 stays empty, so slot 3 stays hidden.
		assertEquals(View.INVISIBLE, send.findViewById(R.id.iv_pic3).getVisibility());
	}

	/** From the open picture dialog: the gallery row, a picked picture, then the crop cancelled. */
	private static void cancelCrop(Activity a) {
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.photo));
		// next(a) gives back the request intent each result answers: first the gallery pick, then
		// the crop the pick starts.
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		shadowOf(a).receiveResult(next(a), Activity.RESULT_CANCELED, null);
	}

	@Test
	public void fansPostsListFavouritePraiseShareAndOpen() throws Exception {
		signIn("1", SN1);
		MainActivity main = StarsTest.starsTab();
		tap(StarsTest.tab(main).findViewById(R.id.ll_more_xianshi));
		final NewShopShareActivity list = start(NewShopShareActivity.class, next(main));
		final ListView lv = (ListView) list.findViewById(R.id.listView);
		// The fans' posts list shows 12 rows on its first page.
		waitFor("the fans' posts", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		View post = row(lv, 2); // post 2, a favourite of member 1
		assertEquals("机场同款T恤，穿上就是好心情", text(post, R.id.tv_content));
		// Post 2 is one of member 1's favourites, so tapping the favourite cell removes it.
		assertEquals(R.drawable.star_shouchang, picture(post, R.id.iv_tiezi_shouchang));
		tap(post.findViewById(R.id.ll_shouchang));
		toast("取消收藏成功!");
		assertEquals(R.drawable.star, picture(row(lv, 2), R.id.iv_tiezi_shouchang));
		tap(post.findViewById(R.id.ll_zan));
		// Member 1 has already praised post 2, so the praise is refused. Post 1 in row 1 still
		// takes one, going from 8 to 9.
		toast("您已经点过赞!");
		tap(row(lv, 1).findViewById(R.id.ll_zan));
		toast("点赞成功!");
		assertEquals("9", text(row(lv, 1), R.id.tv_zan_number));
		tap(post.findViewById(R.id.ll_share));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		lv.performItemClick(row(lv, 2), 2, 2);
		// Row 2 opens post 2's detail.
		assertEquals("2", next(list).getStringExtra("id"));
	}

	@Test
	public void postDetailShowsThePostAndItsExchangeButton() throws Exception {
		signIn("3", SN3);
		MainActivity main = StarsTest.starsTab();
		tap(StarsTest.tab(main).findViewById(R.id.ll_more_xianshi));
		final NewShopShareActivity list = start(NewShopShareActivity.class, next(main));
		final ListView lv = (ListView) list.findViewById(R.id.listView);
		waitFor("the fans' posts", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		lv.performItemClick(row(lv, 1), 1, 1);
		final TieziDetailsActivity detail = detail(next(list));
		View v = detail.getWindow().getDecorView();
		assertEquals("小鹿的粉丝", text(v, R.id.fensi_name));
		assertEquals("同款口红入手，颜色超级显白", text(v, R.id.tv_content));
		// tv_bianji shows the brand given with the post.
		assertEquals("代言街口红", text(v, R.id.tv_bianji));
		assertEquals("TA想对安雨桐说", text(v, R.id.tv_tosay));
		assertEquals("新歌太好听了，加油！", text(v, R.id.tv_tosay_content));
		// Post 1 has three pictures: the third image view shows and the fourth is hidden.
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_first_image3).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.iv_first_image4).getVisibility());
		assertEquals("8", text(v, R.id.tv_number));
		// The praisers strip holds one child per member who praised post 1. The strip's first
		// child is the row holding them.
		ViewGroup praisers = (ViewGroup) ((ViewGroup) v.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
		assertEquals(2, praisers.getChildCount());
		// Comments load after the post itself, so the test waits for their block to show.
		waitFor("the comments", () -> v.findViewById(R.id.ll_allpinlun).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_pinlun2).getVisibility());
		assertEquals("好看！", text(v, R.id.tv_pinlun_content1));
		assertEquals("同款已下单", text(v, R.id.tv_pinlun_content2));

		tap(v.findViewById(R.id.bt_duihuan));
		Intent web = next(detail);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("4", web.getStringExtra("type"));
		// The exchange button opens a web page of type 4 for the goods tied to post 1.
		assertTrue(web.getStringExtra("url").endsWith("/page/goods/1"));
		tap(v.findViewById(R.id.ll_share));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Post 3 has no goods tied to it, so it shows no exchange button.
		assertEquals(View.GONE, detail("3").findViewById(R.id.bt_duihuan).getVisibility());
	}

	@Test
	public void commentAPostAndLeaveOneEmpty() throws Exception {
		signIn("3", SN3);
		TieziDetailsActivity detail = detail("2");
		View v = detail.getWindow().getDecorView();
		waitFor("the comment", () -> v.findViewById(R.id.ll_allpinlun).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, v.findViewById(R.id.ll_pinlun2).getVisibility());
		EditText box = (EditText) v.findViewById(R.id.et_title_pinlun);
		// Text of spaces only is refused, just like empty text.
		box.setText("   ");
		tap(v.findViewById(R.id.ll_send));
		toast("请输入评价内容!");
		box.setText("颜色很正");
		tap(v.findViewById(R.id.ll_send));
		toast("发表成功，等待审核!");
		// A comment that was sent clears its box.
		assertEquals("", box.getText().toString());

		View again = detail("2").getWindow().getDecorView();
		waitFor("the comments", () -> again.findViewById(R.id.ll_allpinlun).getVisibility() == View.VISIBLE);
		// Re-opened, post 2 now shows two comments, with the new one first.
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_pinlun2).getVisibility());
		assertEquals("颜色很正", text(again, R.id.tv_pinlun_content1));
		assertEquals("风一样的男子", text(again, R.id.tv_pinlun_name1));
	}

	@Test
	public void praiseAPostTwice() throws Exception {
		signIn("1", SN1);
		View v = detail("1").getWindow().getDecorView();
		tap(v.findViewById(R.id.ll_tozan));
		toast("点赞成功!");
		tap(v.findViewById(R.id.ll_tozan));
		toast("您已经点过赞!");
	}

	@Test
	public void favouriteAPostOffAndOn() throws Exception {
		signIn("1", SN1);
		View v = detail("2").getWindow().getDecorView();
		// Post detail shows the favourite state on the icon's background, not its image. That is
		// why background() is used here.
		assertEquals(R.drawable.love, background(v, R.id.iv_tiezi_shouchang));
		tap(v.findViewById(R.id.ll_shouchang));
		toast("取消收藏成功!");
		assertEquals(R.drawable.notice_love, background(v, R.id.iv_tiezi_shouchang));
		tap(v.findViewById(R.id.ll_shouchang));
		toast("收藏成功!");
		assertEquals(R.drawable.love, background(v, R.id.iv_tiezi_shouchang));
		// The server's favourite list for member 1 must hold post 2 again after it was turned off
		// and on.
		assertTrue(StarsTest.ask("favorite_list", "1", "type", "1").contains("\"goods_id\":\"2\""));
	}

	@Test
	public void allCommentsRefreshAndLoadMore() throws Exception {
		// No sign-in is done, since reading comments needs none.
		TieziDetailsActivity detail = detail("1");
		tap(detail.findViewById(R.id.ll_morepinglun));
		Intent it = next(detail);
		// The all-comments screen gets the post id under the key "tid".
		assertEquals("1", it.getStringExtra("tid"));
		final ListView lv = (ListView) start(AllPinglunActivity.class, it).findViewById(R.id.listView);
		waitFor("the comments", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		assertEquals("好看！", text(row(lv, 1), R.id.tv_pinlun_content1));
		assertEquals("追星少女", text(row(lv, 1), R.id.tv_pinlun_name1));
		loadMore(lv);
		waitFor("the second page", () -> lv.getAdapter().getCount() == 14);
		refresh(lv);
		// Refreshing drops the second page and returns to the 12 rows of the first.
		waitFor("the first page again", () -> lv.getAdapter().getCount() == 12);
	}

	@Test
	public void anotherMembersPostsTwoPerRowAndPraise() throws Exception {
		signIn("1", SN1);
		StarPersonTieListActivity page = starPage(StarsTest.starsTab(), 0);
		ListView star = (ListView) page.findViewById(R.id.listView);
		tap(row(star, 3).findViewById(R.id.ll_fabu_name));
		final OthersShopshareActivity others = start(OthersShopshareActivity.class, next(page));
		final ListView lv = (ListView) others.findViewById(R.id.listView);
		// member 2 has five posts: the header row, then three rows of two, the last half empty
		waitFor("the member's posts", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 6);
		assertEquals("追星少女", text(row(lv, 1), R.id.tv_name));
		View first = row(lv, 2);
		assertEquals("机场同款T恤，穿上就是好心情", text(first, R.id.tv_title));
		assertEquals("同款运动鞋，跑步很轻便", text(first, R.id.tv_title1));
		// The fifth post sits alone in row 4, so the right cell of that row is hidden but still
		// takes up its space.
		assertEquals(View.INVISIBLE, row(lv, 4).findViewById(R.id.ll_second).getVisibility());
		tap(first.findViewById(R.id.rl_fisrt_zan));
		// Member 1 already praised member 2's first post, so only the second post takes a praise.
		toast("您已经点过赞!");
		tap(first.findViewById(R.id.rl_second_zan));
		toast("点赞成功!");
		tap(first.findViewById(R.id.ll_second));
		// The right cell of the first row opens post 5.
		assertEquals("5", next(others).getStringExtra("id"));
	}

	// ------------------------------------------------------------------ helpers

	/** The star page of the hot star at index i of the stars tab's strip. */
	private static StarPersonTieListActivity starPage(MainActivity main, int i) throws Exception {
		final ViewGroup strip = (ViewGroup) ((ViewGroup) StarsTest.tab(main).findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
		// The strip is filled by a request, so its 6 hot stars are awaited before child i is
		// tapped.
		waitFor("the hot stars", () -> strip.getChildCount() == 6);
		tap(strip.getChildAt(i));
		StarPersonTieListActivity page = start(StarPersonTieListActivity.class, next(main));
		final ListView lv = (ListView) page.findViewById(R.id.listView);
		// More than 2 rows means the star's rows have loaded beyond any header and footer.
		waitFor("the star page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		return page;
	}

	private static TieziDetailsActivity detail(String id) throws Exception {
		return detail(new Intent(RuntimeEnvironment.getApplication(), TieziDetailsActivity.class).putExtra("id", id));
	}

	private static TieziDetailsActivity detail(Intent it) throws Exception {
		final TieziDetailsActivity detail = start(TieziDetailsActivity.class, it);
		// The poster's name shows once the post has loaded. Callers read the post's fields only
		// after this.
		waitFor("the post", () -> ((TextView) detail.findViewById(R.id.fensi_name)).getText().length() > 0);
		return detail;
	}

	/** Types into the InputActivity the view opens and hands its answer back. */
	private static void input(SendActivity send, int id, String words) {
		tap(send.findViewById(id));
		Intent it = next(send);
		InputActivity in = start(InputActivity.class, it);
		((EditText) in.findViewById(R.id.et_xinde)).setText(words);
		tap(in.findViewById(R.id.ll_finish));
		// The InputActivity's result is handed back to the send screen by hand, using the same
		// intent that started it as the request.
		shadowOf(send).receiveResult(it, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
	}

	static void toast(final String text) throws Exception {
		waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toast keeps a later toast() with the same text from matching this one
		// again.
		ShadowToast.reset();
	}

	private static int picture(View v, int id) {
		// Gives the resource id the view's image drawable was made from, so icons can be compared
		// by id.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int background(View v, int id) {
		// Gives the resource id the view's background was made from, for views whose state is
		// shown by background.
		return shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
