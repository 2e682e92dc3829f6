/*
 * Shows one star's page: a header row with the star's name, avatar and follow heart, then a
 * pull-to-refresh, load-more list of posts that can be opened, favorited, liked and shared. Worker
 * threads post JSON to the app URL and hand the raw reply to the handler hd under a numeric
 * message code. hd runs on the main thread and updates the shared state: page, maxPage, maxtime,
 * goodList, is_favorite_star and the adapter. The header's photo button opens a bottom dialog that
 * leads from camera or gallery to a 720x720 crop written to imageUri, and then to SendActivity.
 */
package com.talvirio.daiyanjie;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.XListView.IXListViewListener;
import com.talvirio.daiyanjie.model.CustomInfo;
import com.talvirio.daiyanjie.model.ShareInfo;
import com.talvirio.daiyanjie.model.StarListInfo;
import com.talvirio.daiyanjie.utils.AndroidUtils;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

/**
 * getNetConnection, isLogin, sendHandlerMessage and getPreference are not defined here, so they
 * are inherited through BaseActivity1.
 */
public class StarPersonTieListActivity extends BaseActivity1 {
	XListView listView;
	MyAdapter adapter;
	ImageDownloader mDownloader;
	ImageDownloader mDownloader1;

	/**
	 * Read from the "userid" extra and sent as star_id in the list, follow and unfollow requests.
	 */
	String starid = "";// 圈子的ID。
	/**
	 * Taken from page_total in every list reply and compared with page to decide whether load-more
	 * stays enabled.
	 */
	private int maxPage = 0;
	/**
	 * Page numbering starts at 1. onLoadMore increments it before sending its request, and the
	 * failure paths (2's else and catch, 13) step it back so the same page is asked for again.
	 */
	private int page = 1;// 当前页
	/**
	 * Filled only from the first-page reply and sent back as timestamp on every load-more request;
	 * the first-page request itself sends an empty timestamp.
	 */
	String maxtime = "";// 商品的最大时间戳
	String starname = "";// 明星名字
	String starpicture = "";// 明星的图片
	/**
	 * "1" selects the red heart in the header row and makes the header heart send an unfollow;
	 * messages 24 and 26 flip it and redraw the list.
	 */
	String is_favorite_star = "0";// 是否收藏
	/**
	 * Backs rows 1..n of the adapter, where adapter position p shows goodList[p - 1]. Message 4
	 * replaces it and message 2 appends to it.
	 */
	private List<Object> goodList;
	/**
	 * Holds only the latest load-more page until it is appended to goodList.
	 */
	private List<Object> ziList;
	int width = 0;
	Dialog dialog;

	private File tempFile;
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/* 头像名称 */
	private static final String PHOTO_FILE_NAME = "pic.jpg";
	/**
	 * File URI of dyj1/pic.png. crop() tells the crop activity to write there, and the crop result
	 * is acted on only while it is non-null.
	 */
	Uri imageUri;
	private DisplayImageOptions options;
	private ShareLayout sc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_star_info);
		listView = (XListView) findViewById(R.id.listView);
		starid = this.getIntent().getStringExtra("userid");
		goodList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();

		// The dyj1 folder is passed to AndroidUtils.delete and then recreated with a .nomedia
		// marker, so the media scanner does not index the images stored in it.
		File file2 = new File("/mnt/sdcard/yiqi/dyj1");
		AndroidUtils.delete(file2);
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/yiqi/dyj1");
			if (!file.exists()) {
				file.mkdirs();
			}
			File newfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/yiqi/dyj1", ".nomedia");
			newfile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// This pic.png becomes imageUri, the fixed output target for every crop.
		File f = new File("/mnt/sdcard/yiqi/dyj1/pic.png");

		try {
			imageUri = Uri.fromFile(f);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		WindowManager wm = this.getWindowManager();

		width = wm.getDefaultDisplay().getWidth();

		// When online, the first page loads behind a progress dialog that handler codes 4 and 5
		// close. When offline, an adapter over the empty goodList shows only the header row, and
		// load-more is turned off.
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(this, "正在下载数据中...");
			StarThread st = new StarThread();
			st.start();
		} else {
			adapter = new MyAdapter(this);
			listView.setAdapter(adapter);
			Toast.makeText(StarPersonTieListActivity.this, "您的网络连接错误，请检查更新！",
					Toast.LENGTH_SHORT).show();
			listView.setPullLoadEnable(false);
		}

		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh resets page to 1. StarThread always asks for page "1", so this keeps
				// later load-more numbering in step. When offline, code 6 only stops the refresh
				// spinner.
				if (getNetConnection()) {
					page = 1;
					StarThread st = new StarThread();
					st.start();
				} else {
					hd.sendEmptyMessage(6);
				}

			}

			@Override
			public void onLoadMore() {
				// Runs only when listView.getProgressState() returns true. The page counter is
				// bumped on the worker thread. Example: page 1 becomes 2 and page 2 is requested;
				// if the request throws, code 13 sets it back to 1.
				if (listView.getProgressState()) {
					new Thread(new Runnable() {
						public void run() {
							if (getNetConnection()) {
								try {
									page = page + 1;
									JSONObject json = new JSONObject();
									json.put("star_id", starid);
									json.put("page", page);
									json.put("page_size", "10");
									json.put("timestamp", maxtime);
									HasSdk.setPublic("star_info", json,
											StarPersonTieListActivity.this);
									String path = getResources().getString(
											R.string.appurl);

									String jsonData = HttpConBase
											.getJsonByPost(path,
													json.toString(), "utf-8");
									Message msg = Message.obtain();
									msg.what = 2;
									msg.obj = jsonData;

									hd.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									hd.sendEmptyMessage(13);

								}

							} else {
								// page was not incremented on this branch, so code 12 only stops
								// the load-more spinner.
								hd.sendEmptyMessage(12);
							}

						}
					}).start();
				}

			}
		});
		// List positions run one ahead of adapter positions: 1 is the star header, and 2 and up
		// map to goodList[arg2 - 2]. With 3 posts, positions 2, 3 and 4 open posts 0, 1 and 2,
		// while positions 0 and 5 (goodList.size() + 2) do nothing.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == goodList.size() + 2) {

				} else {
					if (arg2 > 0) {
						if (arg2 == 1) {

							System.out.println("这是积分广场一个IT么");
						} else {
							StarListInfo mGoodsInfo = (StarListInfo) goodList
									.get(arg2 - 2);
							Intent intent = new Intent(
									StarPersonTieListActivity.this,
									TieziDetailsActivity.class);
							intent.putExtra("id", mGoodsInfo.getId());
							startActivity(intent);
							overridePendingTransition(R.anim.to_right,
									R.anim.to_left);
						}

					}

				}
			}
		});

	}

	/**
	 * Shared loader used for the header avatar and for each post author's avatar.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * One header row plus one row per post. The constructor also rebuilds the outer options field,
	 * and each handler result builds a new adapter, so options is rebuilt each time.
	 */
	@SuppressWarnings("deprecation")
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_touxiang)
					.showImageForEmptyUri(R.drawable.img_touxiang)
					.showImageOnFail(R.drawable.img_touxiang).cacheInMemory()
					.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}

		@Override
		public int getCount() {
			// The extra row is the star header. For example, 10 posts give 11 rows.
			return goodList.size() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			// Position 0 returns a boxed 0 instead of a post, because the header row has no list
			// entry.
			return arg0 == 0 ? 0 : (goodList.get(arg0 - 1));
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// Both downloaders are created on the first getView call and then kept for the life of
			// the activity.
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			if (mDownloader1 == null) {
				mDownloader1 = new ImageDownloader();
			}
			View view;
			// The header is inflated fresh on each call and given no tag. Post rows therefore
			// reuse a convertView only if it carries a GoodHodler tag, so a recycled header is
			// never filled in as a post.
			if (position == 0) {
				view = View.inflate(context, R.layout.layout_star_info_item,
						null);
				ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
				ImageView iv_photo = (ImageView) view
						.findViewById(R.id.iv_photo);
				CircularImage iv_touxiang = (CircularImage) view
						.findViewById(R.id.iv_touxiang);
				ImageView iv_shouchang = (ImageView) view
						.findViewById(R.id.iv_shouchang);
				TextView tv_star = (TextView) view.findViewById(R.id.tv_star);
				// The heart image depends only on is_favorite_star, so notifyDataSetChanged after
				// a follow change is enough to repaint it.
				if (is_favorite_star.equals("1")) {
					iv_shouchang.setImageResource(R.drawable.circle_heart_red);
				} else {
					iv_shouchang.setImageResource(R.drawable.circle_heart);
				}

				iv_back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.in_from_left,
								R.anim.out_of_right);

					}
				});
				tv_star.setText(starname);

				imageLoader.displayImage(starpicture, iv_touxiang, options);

				iv_photo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Logged-out users are sent to LoginActivity with type "fragment2in"
						// instead of seeing the photo dialog.
						if (isLogin()) {
							showPhotoDialog();
						} else {
							Intent it = new Intent(
									StarPersonTieListActivity.this,
									LoginActivity.class);
							it.putExtra("type", "fragment2in");
							startActivity(it);
							overridePendingTransition(R.anim.to_right,
									R.anim.to_left);
						}
					}
				});

				iv_shouchang.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (isLogin()) {
							// Toggles the follow state. The current value "1" sends deleteThread
							// (reply codes 26 or 27); any other value sends addThread (reply codes
							// 24 or 25).
							if (is_favorite_star.equals("1")) {

								if (getNetConnection()) {
									deleteThread dt = new deleteThread();
									dt.start();
								} else {
									sendHandlerMessage("请查看您的网络是否已连接!");
								}

							} else {
								if (getNetConnection()) {
									addThread at = new addThread();
									at.start();
								} else {
									sendHandlerMessage("请查看您的网络是否已连接!");
								}

							}

						} else {
							Intent it = new Intent(
									StarPersonTieListActivity.this,
									LoginActivity.class);
							it.putExtra("type", "fragment2in");
							startActivity(it);
							overridePendingTransition(R.anim.to_right,
									R.anim.to_left);
						}

					}
				});

			} else {
				GoodHodler holder;
				// Views are looked up again below even when a holder is reused, so each field
				// points into the current view.
				if (convertView != null && convertView.getTag() != null) {
					view = convertView;
					holder = (GoodHodler) convertView.getTag();

				} else {
					view = inflater.inflate(
							R.layout.layout_star_info_item2, null);
					holder = new GoodHodler();
					view.setTag(holder);
				}
				holder.fensi_image = (CircularImage) view
						.findViewById(R.id.fensi_image);
				holder.fensi_name = (TextView) view
						.findViewById(R.id.fensi_name);
				holder.iv_first_image = (ImageView) view
						.findViewById(R.id.iv_first_image);
				holder.tv_content = (TextView) view
						.findViewById(R.id.tv_content);
				holder.tv_bianji = (TextView) view.findViewById(R.id.tv_bianji);
				holder.ll_fabu_name = (LinearLayout) view
						.findViewById(R.id.ll_fabu_name);

				holder.ll_share = (LinearLayout) view
						.findViewById(R.id.ll_share);

				holder.tv_share_number = (TextView) view
						.findViewById(R.id.tv_share_number);
				holder.ll_zan = (LinearLayout) view.findViewById(R.id.ll_zan);
				holder.tv_zan_number = (TextView) view
						.findViewById(R.id.tv_zan_number);
				holder.ll_shoucang = (LinearLayout) view
						.findViewById(R.id.ll_shouchang);
				holder.tv_sc_number = (TextView) view
						.findViewById(R.id.tv_sc_number);
				holder.ll_jianju = (LinearLayout) view
						.findViewById(R.id.ll_jianju);
				holder.ll_bianji = (LinearLayout) view
						.findViewById(R.id.ll_bianji);
				holder.iv_tiezi_shouchang = (ImageView) view
						.findViewById(R.id.iv_tiezi_shouchang);

				// Hides the spacer under the last post. Because position p maps to goodList[p -
				// 1], position goodList.size() is the last post. With 3 posts, the spacer is
				// hidden only at position 3.
				if (position == goodList.size()) {
					holder.ll_jianju.setVisibility(View.GONE);
				} else {
					holder.ll_jianju.setVisibility(View.VISIBLE);
				}

				final StarListInfo info = (StarListInfo) goodList
						.get(position - 1);

				// The brand row is hidden both for an empty brand and for the literal text "null".
				if (info.getBrand().equals("") || info.getBrand().equals("null")) {
					holder.ll_bianji.setVisibility(View.GONE);
				} else {
					holder.ll_bianji.setVisibility(View.VISIBLE);
				}
				if (info.getIs_favorite().equals("1")) {
					holder.iv_tiezi_shouchang
							.setImageResource(R.drawable.star_shouchang);

				} else {
					holder.iv_tiezi_shouchang.setImageResource(R.drawable.star);
				}

				// The image URL is stored as the view's tag, and a placeholder is shown first, so
				// a recycled row never shows the previous post's picture while the new one loads.
				holder.fensi_image.setTag(info.getAvatar());
				holder.fensi_image.setImageResource(R.drawable.img_touxiang);
				holder.fensi_name.setText(info.getMember_name());
				holder.iv_first_image.setTag(info.getPic());
				holder.iv_first_image
						.setImageResource(R.drawable.backgroud_picture1);
				holder.tv_content.setText(info.getDesc());
				holder.tv_bianji.setText(info.getBrand());
				holder.tv_share_number.setText(info.getShare_num());
				holder.tv_zan_number.setText(info.getPraise_num());
				holder.tv_sc_number.setText(info.getFav_num());
				holder.ll_fabu_name.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								StarPersonTieListActivity.this,
								OthersShopshareActivity.class);
						intent.putExtra("title", info.getMember_name());
						intent.putExtra("userid", info.getMember_id());
						intent.putExtra("touxiang", info.getAvatar());
						startActivity(intent);
						overridePendingTransition(R.anim.to_right,
								R.anim.to_left);
					}
				});

				imageLoader.displayImage(info.getAvatar(), holder.fensi_image,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
							}

							// The loaded bitmap goes to whichever view in the list still carries
							// this URL as its tag, not to arg1. If the row was recycled to another
							// post, no view matches and the bitmap is dropped. Clearing the tag
							// afterwards stops a later lookup from matching this view again.
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								ImageView imageView = (ImageView) listView
										.findViewWithTag(imageUri);
								if (imageView != null) {
									imageView.setImageBitmap(loadedImage);
									imageView.setTag("");
								}
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});

				// The post's first picture loads through mDownloader1 into the "/yiqi/dyj" folder.
				// It uses the same tag lookup as the avatar, so it lands only on a view still
				// tagged with c_url.
				mDownloader1.imageDownload(info.getPic(),
						holder.iv_first_image, "/yiqi/dyj",
						StarPersonTieListActivity.this, new OnImageDownload() {

							@Override
							public void onDownloadSucc(Bitmap d, String c_url,
									ImageView mimageView) {
								ImageView imageView = (ImageView) listView
										.findViewWithTag(c_url);
								if (imageView != null) {
									imageView.setImageBitmap(d);
									imageView.setTag("");
								}

							}
						});
				// The post's share fields and its id are put into static fields on MainActivity
				// before the ShareLayout is created and shown. These fields are shared across the
				// app, so the last share tapped overwrites them.
				holder.ll_share.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isLogin()) {
							ShareInfo shareinfo = new ShareInfo();
							shareinfo.setShare_desc(info.getShare_desc());
							shareinfo.setShare_image(info.getShare_image());
							shareinfo.setShare_title(info.getShare_title());
							shareinfo.setShare_url(info.getShare_url());
							MainActivity.info = shareinfo;
							MainActivity.sharelocal = 1;
							MainActivity.source = "fans";
							MainActivity.source_id = info.getId();
							sc = new ShareLayout(StarPersonTieListActivity.this);
							sc.show();
						} else {
							Intent it = new Intent(
									StarPersonTieListActivity.this,
									LoginActivity.class);
							it.putExtra("type", "fragment2in");
							startActivity(it);
							overridePendingTransition(R.anim.to_right,
									R.anim.to_left);
						}
					}
				});
				// Passes position - 1, the goodList index, so handlers 34 and 35 can update that
				// post's favorite flag and count in place.
				holder.ll_shoucang.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isLogin()) {
							if (info.getIs_favorite().equals("1")) {
								if (getNetConnection()) {
									deletescThread dst = new deletescThread(
											info.getId(), position - 1);
									dst.start();
								} else {
									sendHandlerMessage("请检查您的网络是否已连接!");
								}

							} else {
								if (getNetConnection()) {
									addscThread ast = new addscThread(
											info.getId(), position - 1);
									ast.start();
								} else {
									sendHandlerMessage("请检查您的网络是否已连接!");
								}

							}
						} else {
							Intent it = new Intent(
									StarPersonTieListActivity.this,
									LoginActivity.class);
							it.putExtra("type", "fragment2in");
							startActivity(it);
							overridePendingTransition(R.anim.to_right,
									R.anim.to_left);
						}
					}
				});
				// Liking has no undo here. Each tap sends addzanThread, and handler 37 tells a new
				// like apart from a repeat by the reply's status.
				holder.ll_zan.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isLogin()) {
							if (getNetConnection()) {
								addzanThread azt = new addzanThread(
										info.getId(), position - 1);
								azt.start();
							} else {
								sendHandlerMessage("请检查您的网络是否已连接!");
							}

						} else {
							Intent it = new Intent(
									StarPersonTieListActivity.this,
									LoginActivity.class);
							it.putExtra("type", "fragment2in");
							startActivity(it);
							overridePendingTransition(R.anim.to_right,
									R.anim.to_left);
						}
					}
				});

			}

			return view;

		}

	}

	/**
	 * 请求圈子帖子信息的线程。
	 */
	private class StarThread extends Thread {
		/**
		 * Always requests page "1" with page_size "10" and an empty timestamp. HasSdk.setPublic
		 * receives the method name "star_info" and the body before it is posted. The reply goes to
		 * hd as code 4, and any exception sends code 5.
		 */
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("star_id", starid);
				json.put("page", "1");

				json.put("page_size", "10");
				json.put("timestamp", "");
				HasSdk.setPublic("star_info", json,
						StarPersonTieListActivity.this);
				String path = getResources().getString(R.string.appurl);

				String jsonData = HttpConBase.getJsonByPost(path,
						json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 4;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(5);

			}
		}
	}

	/**
	 * Created with the activity, so handleMessage runs on the main thread, where the adapter and
	 * goodList are changed safely from the UI's point of view. Codes come in pairs: 4/5 first
	 * page; 2, 13 and 12 load-more; 6 offline refresh; 24/25 follow; 26/27 unfollow; 34/33
	 * unfavorite a post; 35/36 favorite a post; 37/38 like.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// page_total, max_time and the star fields are read before error_code is checked. A
			// reply missing any of them, or with a non-numeric page_total, falls into the catch
			// and shows the error toast.
			if (msg.what == 4) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					maxPage = Integer.parseInt(j.getString("page_total"));
					maxtime = j.getString("max_time");
					starname = j.getString("star_name");
					starpicture = j.getString("star_image");
					is_favorite_star = j.getString("is_favorite_star");
					if (error_code.equals("0000")) {
						page = 1;
						String goods = j.getString("fanspost");

						goodList.clear();
						// An empty "[]" or "null" post list leaves goodList cleared, so the new
						// adapter shows only the header.
						if (goods.equals("[]") || goods.equals("null")) {

						} else {
							try {
								// goodList is replaced, not filled. If parsing throws, it stays as
								// the cleared list.
								goodList = ParseJsonCommon.parseJsonData(goods,
										StarListInfo.class);
							} catch (Exception e) {

								e.printStackTrace();
							}

						}
						adapter = new MyAdapter(StarPersonTieListActivity.this);
						listView.setAdapter(adapter);
						listView.setBackgroundColor(getResources().getColor(
								R.color.white));

						// Load-more is enabled only when more than one page exists. For example,
						// page_total "1" disables it.
						if (maxPage > 1) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());

					} else {
						adapter = new MyAdapter(StarPersonTieListActivity.this);
						listView.setAdapter(adapter);
						listView.setPullLoadEnable(false);
						page = 1;
						Toast.makeText(StarPersonTieListActivity.this,
								"数据返回错误!", Toast.LENGTH_SHORT).show();
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					adapter = new MyAdapter(StarPersonTieListActivity.this);
					listView.setAdapter(adapter);
					listView.setPullLoadEnable(false);
					page = 1;
					Toast.makeText(StarPersonTieListActivity.this, "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					listView.stopRefresh();
					listView.setRefreshTime(new Date().toLocaleString());
				} finally {
					// Runs on every outcome of code 4, so the progress dialog opened in onCreate
					// always closes.
					CustomProgressDialog.stopProgressDialog();
				}

			}

			if (msg.what == 5) {
				adapter = new MyAdapter(StarPersonTieListActivity.this);
				listView.setAdapter(adapter);
				listView.setPullLoadEnable(false);
				listView.stopRefresh();
				page = 1;
				CustomProgressDialog.stopProgressDialog();
			}
			// Load-more reply. For example, page 3 with page_total 3 disables further loading. If
			// parsing throws, ziList stays cleared and nothing is appended, but the current page
			// count is kept.
			if (msg.what == 2) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					maxPage = Integer.parseInt(j.getString("page_total"));
					if (error_code.equals("0000")) {
						if (page >= maxPage) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						String goods = j.getString("fanspost");
						ziList.clear();
						try {
							ziList = ParseJsonCommon.parseJsonData(goods,
									StarListInfo.class);
						} catch (Exception e) {

							e.printStackTrace();
						}
						goodList.addAll(ziList);
						adapter.notifyDataSetChanged();
						listView.stopRefresh();
						listView.stopLoadMore();
					} else {

						Toast.makeText(StarPersonTieListActivity.this,
								"数据返回错误!", Toast.LENGTH_SHORT).show();
						// Stepping back means the next pull asks for the same page again. For
						// example, a failed page 2 returns page to 1, and the next pull requests 2
						// again.
						if (page > 1) {
							page = page - 1;
						}
						listView.stopRefresh();
						listView.stopLoadMore();

					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(StarPersonTieListActivity.this, "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					if (page > 1) {
						page = page - 1;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}

			if (msg.what == 6) {
				Toast.makeText(StarPersonTieListActivity.this, "您的网络不给力，请检查更新!",
						Toast.LENGTH_SHORT).show();
				listView.stopRefresh();

			}
			if (msg.what == 12) {
				listView.stopLoadMore();

			}
			if (msg.what == 13) {
				Toast.makeText(StarPersonTieListActivity.this, "数据返回错误!",
						Toast.LENGTH_SHORT).show();
				if (page > 1) {
					page = page - 1;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}

			// Follow reply. Only error_code "0000" with status "1" counts as success; other
			// statuses show the server's msg, and other error codes show error_msg.
			if (msg.what == 24) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					if (j.getString("error_code").equals("0000")) {
						if (j.getString("status").equals("1")) {
							Toast.makeText(StarPersonTieListActivity.this,
									"收藏成功!", Toast.LENGTH_SHORT).show();
							is_favorite_star = "1";
							adapter.notifyDataSetChanged();
							CustomInfo info = new CustomInfo();
							info.setIs_favorite("1");
							info.setStar_id(starid);
							info.setStar_name(starname);
							info.setStar_image(starpicture);
							info.setStar_image_small(starpicture);
							info.setFans_num("");
							info.setCreated("");
							// The new entry goes in at size() - 1, just before the list's final
							// element. On an empty list that index is -1, add throws, and the
							// catch shows the failure toast.
							Fragment2.customstarList.add(
									Fragment2.customstarList.size() - 1, info);
							sendBroadcast(new Intent("有新的消息出现!"));
						} else {
							Toast.makeText(StarPersonTieListActivity.this,
									j.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(StarPersonTieListActivity.this,
								j.getString("error_msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(StarPersonTieListActivity.this, "收藏失败!",
							Toast.LENGTH_SHORT).show();
				} finally {
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if (msg.what == 25) {
				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(StarPersonTieListActivity.this, "收藏失败!",
						Toast.LENGTH_SHORT).show();
			}
			// Unfollow reply. On success, only the first Fragment2 entry with this star id is
			// removed, and the broadcast is sent only when one was found.
			if (msg.what == 26) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					if (j.getString("error_code").equals("0000")) {
						if (j.getString("status").equals("1")) {
							Toast.makeText(StarPersonTieListActivity.this,
									"删除成功!", Toast.LENGTH_SHORT).show();

							is_favorite_star = "0";
							adapter.notifyDataSetChanged();
							for (int i = 0; i < Fragment2.customstarList.size(); i++) {
								CustomInfo infof2 = (CustomInfo) Fragment2.customstarList
										.get(i);
								if (infof2.getStar_id().equals(starid)) {
									Fragment2.customstarList.remove(i);
									sendBroadcast(new Intent("有新的消息出现!"));
									break;
								}
							}

						} else {
							Toast.makeText(StarPersonTieListActivity.this,
									j.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(StarPersonTieListActivity.this,
								j.getString("error_msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(StarPersonTieListActivity.this, "取消收藏失败!",
							Toast.LENGTH_SHORT).show();
				} finally {
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if (msg.what == 27) {
				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(StarPersonTieListActivity.this, "取消收藏失败!",
						Toast.LENGTH_SHORT).show();
			}
			if (msg.what == 33) {
				Toast.makeText(StarPersonTieListActivity.this, "取消收藏失败!",
						Toast.LENGTH_SHORT).show();
			}

			// 帖子取消收藏。
			if (msg.what == 34) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					// arg1 carries the goodList index that deletescThread received from the row.
					int position = msg.arg1;
					if (error_code.equals("0000")) {
						String status = j.getString("status");
						if (status.equals("0")) {
							Toast.makeText(StarPersonTieListActivity.this,
									"取消收藏失败!", Toast.LENGTH_SHORT).show();
						} else if (status.equals("1")) {
							Toast.makeText(StarPersonTieListActivity.this,
									"取消收藏成功!", Toast.LENGTH_SHORT).show();
							StarListInfo info = (StarListInfo) goodList
									.get(position);
							info.setIs_favorite("0");
							// fav_num is kept as a string and goes through int arithmetic. For
							// example, "5" becomes "4". A non-numeric value throws and shows the
							// failure toast.
							info.setFav_num(Integer.parseInt(info.getFav_num())
									- 1 + "");
							goodList.set(position, info);
							adapter.notifyDataSetChanged();
						}
					} else {

						Toast.makeText(StarPersonTieListActivity.this,
								"取消收藏失败!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {

					e.printStackTrace();
					Toast.makeText(StarPersonTieListActivity.this, "取消收藏失败!",
							Toast.LENGTH_SHORT).show();
				} finally {
					CustomProgressDialog.stopProgressDialog();
				}

			}
			// Any status other than "0" is treated as a successful favorite. For example, fav_num
			// "0" becomes "1" and the row shows the filled star.
			if (msg.what == 35) {

				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					int position = msg.arg1;
					if (error_code.equals("0000")) {
						if (j.getString("status").equals("0")) {
							Toast.makeText(StarPersonTieListActivity.this,
									"收藏失败!", Toast.LENGTH_SHORT).show();
						} else {
							StarListInfo info = (StarListInfo) goodList
									.get(position);
							info.setIs_favorite("1");
							info.setFav_num(Integer.parseInt(info.getFav_num())
									+ 1 + "");
							goodList.set(position, info);
							adapter.notifyDataSetChanged();
							Toast.makeText(StarPersonTieListActivity.this,
									"收藏成功!", Toast.LENGTH_SHORT).show();
						}
					} else {

						Toast.makeText(StarPersonTieListActivity.this,
								"收藏失败!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(StarPersonTieListActivity.this, "收藏失败!",
							Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.what == 36) {
				Toast.makeText(StarPersonTieListActivity.this, "收藏失败!",
						Toast.LENGTH_SHORT).show();
			}
			// Status "1" adds one to praise_num (for example "7" becomes "8"). Any other status
			// except "0" is reported as already liked.
			if (msg.what == 37) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					int position = msg.arg1;
					if (error_code.equals("0000")) {
						String status = j.getString("status");
						if (status.equals("0")) {
							Toast.makeText(StarPersonTieListActivity.this,
									"点赞失败!", Toast.LENGTH_SHORT).show();
						} else if (status.equals("1")) {
							StarListInfo info = (StarListInfo) goodList
									.get(position);
							info.setPraise_num(Integer.parseInt(info
									.getPraise_num())
									+ 1 + "");
							goodList.set(position, info);
							adapter.notifyDataSetChanged();
							Toast.makeText(StarPersonTieListActivity.this,
									"点赞成功!", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(StarPersonTieListActivity.this,
									"您已经点过赞!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(StarPersonTieListActivity.this,
								j.getString("error_msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(StarPersonTieListActivity.this, "点赞失败!",
							Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.what == 38) {
				Toast.makeText(StarPersonTieListActivity.this, "点赞失败!",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * View holder stored as the tag of each post row, so getView can tell post rows from the
	 * untagged header row.
	 */
	class GoodHodler {
		CircularImage fensi_image;
		TextView fensi_name;
		ImageView iv_first_image;
		TextView tv_content;
		TextView tv_bianji;
		LinearLayout ll_fabu_name;
		LinearLayout ll_share;
		TextView tv_share_number;
		LinearLayout ll_zan;
		TextView tv_zan_number;
		LinearLayout ll_shoucang;
		TextView tv_sc_number;
		LinearLayout ll_jianju;
		LinearLayout ll_bianji;
		ImageView iv_tiezi_shouchang;
	}

	/**
	 * Builds a new dialog on each call and keeps it in the dialog field, so camera() and gallery()
	 * can dismiss it. It is shown full width, anchored to the bottom, with the mystyle animation.
	 */
	public void showPhotoDialog() {
		dialog = new Dialog(StarPersonTieListActivity.this,
				R.style.FullHeightDialog);
		if (!dialog.isShowing()) {

			View view = LayoutInflater.from(this).inflate(
					R.layout.layout_touxiangdialog, null);
			dialog.setContentView(view);
			LinearLayout ll_xiangce = (LinearLayout) view
					.findViewById(R.id.xiangce);
			LinearLayout ll_paizhao = (LinearLayout) view
					.findViewById(R.id.photo);

			LinearLayout ll_cancel = (LinearLayout) view
					.findViewById(R.id.cancel);

			// The view with id xiangce calls camera(), and the view with id photo calls gallery().
			ll_xiangce.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					camera();

				}
			});
			ll_paizhao.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gallery();

				}
			});
			ll_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			/* 获取Window的LayoutParams */
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			lp.width = display.getWidth(); // 设置宽度
			dialog.getWindow().setAttributes(lp);

			Window window = dialog.getWindow();
			// 设置显示动画
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle);
			dialog.show();
		}
	}

	/**
	 * 拍照获取图片
	 */
	public void camera() {
		// When storage is mounted, the camera app is asked to write pic.jpg at the external
		// storage root, which onActivityResult reads back. Otherwise no output extra is set.
		// dialog must already exist because it is dismissed here.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (hasSdcard()) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
		dialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			if (data != null) {// 使用sd中的图片
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			if (resultCode == RESULT_CANCELED) {
				return;
			}
			// Camera results are read from the same pic.jpg path set in camera(), not from the
			// returned Intent.
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(StarPersonTieListActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			try {
				// After a finished crop, SendActivity gets the star's picture URL, id and name.
				if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK) {
					if (imageUri != null) {
						Intent intent = new Intent(
								StarPersonTieListActivity.this,
								SendActivity.class);
						intent.putExtra("url", starpicture);
						intent.putExtra("id", starid);
						intent.putExtra("starname", starname);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Asks for a square 1:1 crop scaled to 720x720 and saved as PNG at imageUri. With return-data
	 * false, the image is written to that file instead of returned in the result Intent.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 720);
		intent.putExtra("outputY", 720);

		intent.putExtra("output", imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Returns null when MediaStore throws for any reason, so callers must check the result.
	 */
	public static Bitmap getBitmapFromUri(Uri uri, Context mContext) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(
					mContext.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/** 从相册中取图片 */
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
		dialog.dismiss();
	}

	/**
	 * 判断sdcard是否已挂载
	 */
	private boolean hasSdcard() {
		// Only the MEDIA_MOUNTED state counts; read-only or removed storage returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			return true;
		}
		return false;
	}

	/**
	 * Writes into dyj1 under the name userid preference + bitName + ".png". For example, userid
	 * "42" with bitName "a" gives 42a.png. A failed createNewFile only posts a message and carries
	 * on, while a stream that cannot open returns without writing.
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) {
		File f1 = new File("/mnt/sdcard/yiqi/dyj1");
		if (!f1.exists()) {
			f1.mkdirs();
		}
		String local_file = f1.getAbsolutePath() + "/"
				+ getPreference("userid") + bitName + ".png";
		File f = new File(local_file);
		try {

			f.createNewFile();
		} catch (IOException e) {
			sendHandlerMessage("保存剪切图片时候出错");
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		// The quality value 100 has no effect for PNG, which is lossless.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the analytics page and session timing that onPause ends, so the two must stay paired.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("StarPersonTieListActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("StarPersonTieListActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * 个人圈子帖子列表的添加收藏。
	 * 
	 */
	public class addThread extends Thread {
		/**
		 * Follows the star with method "add_custom_star". The reply goes to hd as code 24, and any
		 * exception sends 25.
		 */
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("star_id", starid);
				HasSdk.setPublic("add_custom_star", json,
						StarPersonTieListActivity.this);
				String path = getResources().getString(R.string.appurl);

				String jsonData = HttpConBase.getJsonByPost(path,
						json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 24;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(25);

			}
		}
	}

	/**
	 * 个人圈子帖子列表的删除收藏。
	 * 
	 */
	public class deleteThread extends Thread {
		/**
		 * Unfollows the star with method "del_custom_star". The reply goes to hd as code 26, and
		 * any exception sends 27.
		 */
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("star_id", starid);
				HasSdk.setPublic("del_custom_star", json,
						StarPersonTieListActivity.this);
				String path = getResources().getString(R.string.appurl);

				String jsonData = HttpConBase.getJsonByPost(path,
						json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 26;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(27);

			}
		}
	}

	/**
	 * 收藏的线程。
	 */
	private class addscThread extends Thread {
		String id;
		int position;

		/**
		 * Keeps the post id and its goodList index. The index comes back unchanged in msg.arg1, so
		 * handler 35 updates the right entry.
		 */
		public addscThread(String id, int position) {
			this.id = id;
			this.position = position;

		}

		/**
		 * Sends the post id under goods_ids with type "1" to "add_favorite". The reply is code 35,
		 * and an exception sends 36.
		 */
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("goods_ids", id);
				json.put("type", "1");
				HasSdk.setPublic("add_favorite", json,
						StarPersonTieListActivity.this);
				String path = getResources().getString(R.string.appurl);

				String jsonData = HttpConBase.getJsonByPost(path,
						json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 35;
				msg.obj = jsonData;
				msg.arg1 = position;
				hd.sendMessage(msg);
			} catch (Exception e) {

				e.printStackTrace();
				hd.sendEmptyMessage(36);

			}
		}
	}

	/**
	 * 取消收藏的线程。
	 */
	private class deletescThread extends Thread {
		String id;
		int position;

		/**
		 * Same id and index pairing as addscThread; the index returns to handler 34 in arg1.
		 */
		public deletescThread(String id, int position) {
			this.id = id;
			this.position = position;
		}

		/**
		 * Sends goods_ids and type "1" to "del_favorite". The reply is code 34, and an exception
		 * sends 33.
		 */
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("goods_ids", id);
				json.put("type", "1");
				HasSdk.setPublic("del_favorite", json,
						StarPersonTieListActivity.this);
				String path = getResources().getString(R.string.appurl);

				String jsonData = HttpConBase.getJsonByPost(path,
						json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 34;
				msg.obj = jsonData;
				msg.arg1 = position;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(33);

			}
		}
	}

	/**
	 * 添加点赞的线程。
	 */
	private class addzanThread extends Thread {
		String id;
		int position;

		public addzanThread(String id, int position) {
			this.id = id;
			this.position = position;

		}

		/**
		 * The post id goes under the key "id" for "add_praise". The reply is code 37, carrying the
		 * index in arg1, and an exception sends 38.
		 */
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("id", id);
				HasSdk.setPublic("add_praise", json,
						StarPersonTieListActivity.this);
				String path = getResources().getString(R.string.appurl);

				String jsonData = HttpConBase.getJsonByPost(path,
						json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 37;
				msg.obj = jsonData;
				msg.arg1 = position;
				hd.sendMessage(msg);
			} catch (Exception e) {

				e.printStackTrace();
				hd.sendEmptyMessage(38);

			}
		}
	}

	/**
	 * Only the first back press (repeat count 0) finishes with the slide-out animation, the same
	 * one the header's back button uses. Auto-repeats and other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_of_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
