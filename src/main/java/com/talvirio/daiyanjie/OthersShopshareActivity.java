/*
 * Shows another member's posts as a two-column list under a header row with their name and avatar,
 * with pull-to-refresh, load-more paging and a like button on each post. onCreate reads the member
 * id, title and avatar from the Intent and starts StarThread for page 1. The list listener runs
 * StarThread again on refresh, or a background thread for the next page on load-more. Worker
 * threads only post the raw response string to the handler hd, which parses it on the main thread,
 * rebuilds or extends goodList and updates MyAdapter. goodList, page, maxPage, maxtime and
 * padState are shared between the handler, the threads and MyAdapter, which reads list items in
 * pairs.
 */
package com.talvirio.daiyanjie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.model.FansInfo;
import com.talvirio.daiyanjie.model.StarListInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

public class OthersShopshareActivity extends BaseActivity1 implements
		OnClickListener {
	/**
	 * Member whose posts are requested, sent as to_member_id by both the first-page and the
	 * load-more requests.
	 */
	private String userid = "";
	private ImageView back_btn;
	private TextView appTitle_txt;
	private String title;
	XListView listView;
	MyAdapter adapter;
	/**
	 * Posts shown in the grid, read two per row by MyAdapter; after every successful load its size
	 * is kept even when non-empty.
	 */
	private List<Object> goodList;
	/**
	 * Holds the parsed posts of the latest load-more page before they are appended to goodList.
	 */
	private List<Object> ziList;
	ImageDownloader mDownloader; // 图片异步下载类
	ImageDownloader mDownloader1; // 图片异步下载类
	String touxiang = "";
	int padState = 0;// 是否显示双数个的第二个

	/**
	 * Page count taken from the server's page_total; decides whether load-more stays enabled.
	 */
	private int maxPage = 0;
	/**
	 * Page last requested; raised by the load-more thread before it sends the request, and lowered
	 * again by the handler when that request fails, but never below 1.
	 */
	private int page = 1;
	/**
	 * Taken from max_time in the first-page response and sent back as timestamp with every later
	 * load-more request.
	 */
	String maxtime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_others_shopshare);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		listView = (XListView) findViewById(R.id.listView);
		goodList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		userid = intent.getStringExtra("userid");
		touxiang = intent.getStringExtra("touxiang");

		appTitle_txt = (TextView) findViewById(R.id.appTitle_txt);
		appTitle_txt.setText(title);
		back_btn.setOnClickListener(this);
		// Without a network an empty adapter is still set so the header row shows, and load-more
		// is turned off.
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(OthersShopshareActivity.this,
					"正在更新数据...");
			new StarThread().start();
		} else {
			Toast.makeText(OthersShopshareActivity.this, "请检查您的网络是否已连接!",
					Toast.LENGTH_SHORT).show();
			adapter = new MyAdapter(OthersShopshareActivity.this);
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(false);
		}
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh always refetches from page 1; without a network, message 6 only shows a
				// toast and stops the refresh spinner.
				if (getNetConnection()) {
					page = 1;
					new StarThread().start();
				} else {
					hd.sendEmptyMessage(6);
				}
			}

			@Override
			public void onLoadMore() {
				if (listView.getProgressState()) {

					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							if (getNetConnection()) {
								try {
									// page is raised before the request so it asks for the next
									// page; messages 2 with an error code and 13 step it back so a
									// retry asks for the same page.
									page = page + 1;
									JSONObject json = new JSONObject();
									json.put("to_member_id", userid);
									json.put("page", page);
									json.put("page_size", "10");
									json.put("timestamp", maxtime);
									// Unlike StarThread, this request goes through
									// HasSdk.setPublicfragment and carries the saved maxtime
									// instead of an empty timestamp.
									HasSdk.setPublicfragment("member_post_list",
											json, OthersShopshareActivity.this);

									String jsonData = HttpConBase
											.getJsonByPost(getResources()
													.getString(R.string.appurl),
													json.toString(), "utf-8");
									// The response goes to the handler as message 2; this thread
									// never touches any view.
									Message msg = Message.obtain();
									msg.what = 2;
									msg.obj = jsonData;
									hd.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									// Message 13 covers any exception here; message 12 below
									// covers no network, which only stops the load-more footer and
									// leaves page raised by nothing.
									hd.sendEmptyMessage(13);
								}

							} else {
								hd.sendEmptyMessage(12);
							}
						}
					});
					t.start();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OthersShopshareActivity");
		MobclickAgent.onResume(OthersShopshareActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OthersShopshareActivity");
		MobclickAgent.onPause(OthersShopshareActivity.this);
	}

	/**
	 * A first press of Back (repeat count 0) closes with the same slide animation as the back
	 * button; repeats and other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Row 0 is a header with the member's name and avatar; every later row shows two posts side by
	 * side.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;// 运行上下文
		private LayoutInflater inflater;// 界面生成器

		public MyAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			// Each new adapter re-initialises the ImageLoader singleton and rebuilds options,
			// which the header avatar uses; the placeholder avatar covers loading, an empty URL
			// and failure.
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					context).build();
			ImageLoader.getInstance().init(configuration);
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_touxiang)
					.showImageForEmptyUri(R.drawable.img_touxiang)
					.showImageOnFail(R.drawable.img_touxiang).cacheInMemory()
					.cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();

		}

		@Override
		public int getCount() {
			// One header row plus one row per pair: 6 posts give 3 + 1 = 4 rows, 5 posts give 2 +
			// 2 = 4 so the unpaired post gets a row, and an empty list gives 1, the header only.
			if (goodList.size() % 2 == 0) {
				return (goodList.size() / 2) + 1;
			} else {
				return (goodList.size() / 2) + 2;
			}
		}

		@Override
		public Object getItem(int position) {
			// Indexes goodList directly by row position, not by the pair that row shows.
			return goodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Both downloaders are created on the first getView call and then kept, one for each
			// column.
			if (mDownloader == null) {
				mDownloader = new ImageDownloader(); // 图片异步下载类
			}
			if (mDownloader1 == null) {
				mDownloader1 = new ImageDownloader(); // 图片异步下载类
			}
			View view = null;
			if (position == 0) {
				view = View.inflate(context,
						R.layout.layout_othersshopshare_item, null);
				CircularImage iv_img = (CircularImage) view
						.findViewById(R.id.iv_image);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				tv_name.setText(title);
				imageLoader.displayImage(touxiang, iv_img, options);
			} else {
				GoodHodler holder = null;
				// The header view is inflated without a tag, so this check keeps it from being
				// reused as a grid row.
				if (convertView != null && convertView.getTag() != null) {
					view = convertView;
					holder = (GoodHodler) convertView.getTag();
				} else {
					view = inflater.inflate(R.layout.layout_gridview_item, null);
					holder = new GoodHodler();
					view.setTag(holder);
				}
				holder.ll_first = (LinearLayout) view
						.findViewById(R.id.ll_first);
				holder.ll_second = (LinearLayout) view
						.findViewById(R.id.ll_second);
				holder.iv_gridview_item = (ImageView) view
						.findViewById(R.id.iv_gridview_item);
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.tv_number = (TextView) view.findViewById(R.id.tv_number);

				holder.iv_gridview_item1 = (ImageView) view
						.findViewById(R.id.iv_gridview_item1);
				holder.tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
				holder.tv_number1 = (TextView) view
						.findViewById(R.id.tv_number1);
				holder.rl_second_zan = (RelativeLayout) view
						.findViewById(R.id.rl_second_zan);
				holder.rl_first_zan = (RelativeLayout) view
						.findViewById(R.id.rl_fisrt_zan);

				// Row r shows items (r-1)*2 and (r-1)*2+1; for example row 2 shows items 2 and 3.
				// The cell tags hold those indexes as strings.
				holder.ll_first.setTag((position - 1) * 2 + "");
				holder.ll_second.setTag((position - 1) * 2 + 1 + "");
				// Reading the second item depends on goodList being even-sized, which the
				// handler's padding keeps whenever the list is non-empty.
				final FansInfo info = (FansInfo) goodList
						.get((position - 1) * 2);
				final FansInfo info1 = (FansInfo) goodList
						.get((position - 1) * 2 + 1);
				holder.tv_title.setText(info.getDesc());
				holder.tv_title1.setText(info1.getDesc());
				holder.tv_number.setText(info.getFav_num());
				holder.tv_number1.setText(info1.getFav_num());

				// Each image view is tagged with its URL so the download callback can find the
				// view still waiting for that URL; the placeholder is set first so a recycled row
				// does not keep the previous post's picture.
				holder.iv_gridview_item1.setTag(info1.getPic());
				holder.iv_gridview_item.setTag(info.getPic());
				holder.iv_gridview_item.setImageResource(R.drawable.backgroud_picture);  
				holder.iv_gridview_item1.setImageResource(R.drawable.backgroud_picture);

				// padState == 1 means the list was odd and padded with a copy of its first item. The last
				// row, position size/2, then hides the padded second cell. For example, 5 posts
				// padded to 6 hide ll_second on row 3.
				if (padState == 1) {
					if (position == goodList.size() / 2) {
						holder.ll_second.setVisibility(View.INVISIBLE);
					} else {
						holder.ll_second.setVisibility(View.VISIBLE);
					}
				} else if (padState == 2) {
					holder.ll_second.setVisibility(View.VISIBLE);
				}

				// Liking needs a login; without one LoginActivity opens with type fragment2in. The
				// index passed is the goodList position, so the handler can update that entry.
				holder.rl_first_zan.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isLogin()) {
							if (getNetConnection()) {
								new addzanThread(
										info.getId(), (position - 1) * 2).start();
							} else {
								sendHandlerMessage("请检查您的网络是否已连接!");
							}
						} else {
							Intent it = new Intent(
									OthersShopshareActivity.this,
									LoginActivity.class);
							it.putExtra("type", "fragment2in");
							startActivity(it);
							overridePendingTransition(R.anim.to_right,
									R.anim.to_left);
						}
					}
				});
				holder.rl_second_zan.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isLogin()) {
							if (getNetConnection()) {
								new addzanThread(
										info1.getId(), (position - 1) * 2 + 1).start();
							} else {
								sendHandlerMessage("请检查您的网络是否已连接!");
							}
						} else {
							Intent it = new Intent(
									OthersShopshareActivity.this,
									LoginActivity.class);
							it.putExtra("type", "fragment2in");
							startActivity(it);
							overridePendingTransition(R.anim.to_right,
									R.anim.to_left);
						}
					}
				});

				// Tapping either cell opens TieziDetailsActivity with that post's id.
				holder.ll_first.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								OthersShopshareActivity.this,
								TieziDetailsActivity.class);
						intent.putExtra("id", info.getId());
						startActivity(intent);
						overridePendingTransition(R.anim.to_right,
								R.anim.to_left);

					}
				});
				holder.ll_second.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								OthersShopshareActivity.this,
								TieziDetailsActivity.class);
						intent.putExtra("id", info1.getId());
						startActivity(intent);
						overridePendingTransition(R.anim.to_right,
								R.anim.to_left);

					}
				});

				// The callback finds the target view by URL with findViewWithTag rather than using
				// the view passed in, so a row recycled to another post is not overwritten; the
				// tag is then cleared so the view is not matched again.
				mDownloader.imageDownload(info.getPic(),
						holder.iv_gridview_item, "/yiqi/dyj",
						OthersShopshareActivity.this, new OnImageDownload() {
							@Override
							public void onDownloadSucc(Bitmap bitmap,
									String c_url, ImageView mimageView) {
								ImageView imageview = (ImageView) listView
										.findViewWithTag(c_url);
								if (null != imageview) {
									imageview.setImageBitmap(bitmap);

									imageview.setTag("");
								}
							}
						});
				mDownloader1.imageDownload(info1.getPic(),
						holder.iv_gridview_item1, "/yiqi/dyj",
						OthersShopshareActivity.this, new OnImageDownload() {
							@Override
							public void onDownloadSucc(Bitmap bitmap,
									String c_url, ImageView mimageView) {
								ImageView imageview = (ImageView) listView
										.findViewWithTag(c_url);
								if (null != imageview) {
									imageview.setImageBitmap(bitmap);

									imageview.setTag("");
								}
							}
						});
			}
			return view;
		}
	}

	/**
	 * Created with the activity on the main thread, so every view update from the worker threads
	 * passes through here. Codes: 4 first page, 5 first page failed, 6 refresh without network, 2
	 * next page, 12 and 13 load-more without network or failed, 27 and 28 like result or failed.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 4) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					// page_total and max_time are read before error_code is checked, so a response
					// lacking them goes to the catch block even if error_code holds an error.
					String error_code = j.getString("error_code");
					maxPage = Integer.parseInt(j.getString("page_total"));
					maxtime = j.getString("max_time");
					if (error_code.equals("0000")) {
						page = 1;
						String goods = j.getString("fanspost");
						// goodList is cleared first, so an empty or "null" fanspost leaves only
						// the header, and a parse failure leaves the list empty.
						goodList.clear();
						if (!goods.equals("[]") && !goods.equals("null")) {
							try {
								goodList = ParseJsonCommon.parseJsonData(goods,
										FansInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						adapter = new MyAdapter(OthersShopshareActivity.this);
						if (goodList.size() > 0) {
							FansInfo info = (FansInfo) goodList.get(0);
							// Pads an odd list with a copy of its first item so every row has two
							// cells. The padState flag records whether to hide the copy.
							if (goodList.size() % 2 == 1) {
								goodList.add(info);
								padState = 1;
							} else {
								padState = 2;
							}
						}
						listView.setAdapter(adapter);
						CustomProgressDialog.stopProgressDialog();
						// Load-more is enabled only when the server reports more than one page.
						if (maxPage > 1) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					} else {
						adapter = new MyAdapter(OthersShopshareActivity.this);
						listView.setAdapter(adapter);
						listView.setPullLoadEnable(false);
						page = 1;
						Toast.makeText(OthersShopshareActivity.this, "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception while parsing ends like a server error: a fresh adapter,
					// load-more off and page back to 1.
					adapter = new MyAdapter(OthersShopshareActivity.this);
					listView.setAdapter(adapter);
					listView.setPullLoadEnable(false);
					page = 1;
					Toast.makeText(OthersShopshareActivity.this, "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					listView.stopRefresh();
					listView.setRefreshTime(new Date().toLocaleString());
				} finally {
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if (msg.what == 5) {
				// StarThread threw: goodList is kept as it was, the list is redrawn with load-more
				// off and the spinners stop.
				adapter = new MyAdapter(OthersShopshareActivity.this);
				listView.setAdapter(adapter);
				listView.setPullLoadEnable(false);
				listView.stopRefresh();
				page = 1;
				CustomProgressDialog.stopProgressDialog();
			}
			if (msg.what == 6) {
				Toast.makeText(OthersShopshareActivity.this, "您的网络不给力，请检查更新!",
						Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
			}
			if (msg.what == 2) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					maxPage = Integer.parseInt(j.getString("page_total"));
					if (error_code.equals("0000")) {
						// page was already raised by the load-more thread; once it reaches
						// maxPage, for example page 3 of 3, load-more is switched off.
						if (page >= maxPage) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						String goods = j.getString("fanspost");
						ziList.clear();
						try {
							ziList = ParseJsonCommon.parseJsonData(goods,
									FansInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 去掉上一页补齐用的第一项副本
						if (padState == 1) {
							goodList.remove(goodList.size() - 1);
						}
						// New items go after the unpadded list, which is then padded again: 5
						// posts padded to 6 plus 4 new ones gives 6 - 1 + 4 = 9, padded to 10 with
						// padState 1.
						goodList.addAll(ziList);
						if (goodList.size() > 0) {
							FansInfo info = (FansInfo) goodList.get(0);
							if (goodList.size() % 2 == 1) {
								goodList.add(info);
								padState = 1;
							} else {
								padState = 2;
							}
						}
						// goodList was extended in place here, so notifying the existing adapter
						// is enough.
						adapter.notifyDataSetChanged();
						CustomProgressDialog.stopProgressDialog();
						listView.stopRefresh();
						listView.stopLoadMore();
					} else {
						CustomProgressDialog.stopProgressDialog();
						Toast.makeText(OthersShopshareActivity.this, "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						// Undoing the increment makes the next load-more ask for the same page
						// again; page never goes below 1.
						if (page > 1) {
							page = page - 1;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomProgressDialog.stopProgressDialog();
					Toast.makeText(OthersShopshareActivity.this, "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					if (page > 1) {
						page = page - 1;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				}

			}
			if (msg.what == 12) {
				listView.stopLoadMore();

			}
			if (msg.what == 13) {
				Toast.makeText(OthersShopshareActivity.this, "数据返回错误!",
						Toast.LENGTH_SHORT).show();
				if (page > 1) {
					page = page - 1;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			if (msg.what == 27) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					// arg1 carries the goodList index that addzanThread was given.
					int position = msg.arg1;
					if (error_code.equals("0000")) {
						String status = j.getString("status");
						// Status "0" is a failure; "1" raises the entry's praise count by one
						// locally and redraws without refetching; any other status means the post
						// was already liked.
						if (status.equals("0")) {
							Toast.makeText(OthersShopshareActivity.this,
									"点赞失败!", Toast.LENGTH_SHORT).show();
						} else if (status.equals("1")) {
							StarListInfo info = (StarListInfo) goodList
									.get(position);
							String count = info.getPraise_num();
							int c = Integer.parseInt(count) + 1;
							info.setPraise_num(c + "");
							goodList.set(position, info);
							adapter.notifyDataSetChanged();
							Toast.makeText(OthersShopshareActivity.this,
									"点赞成功!", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(OthersShopshareActivity.this,
									"您已经点过赞!", Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(OthersShopshareActivity.this,
								j.getString("error_msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(OthersShopshareActivity.this, "点赞失败!",
							Toast.LENGTH_SHORT).show();
				}

			}
			if (msg.what == 28) {
				Toast.makeText(OthersShopshareActivity.this, "点赞失败!",
						Toast.LENGTH_SHORT).show();
			}

		};
	};

	/**
	 * Always requests page 1 with an empty timestamp; posts the response as message 4, or message
	 * 5 on any exception.
	 */
	private class StarThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("to_member_id", userid);
				json.put("page", "1");
				json.put("page_size", "10");
				json.put("timestamp", "");
				HasSdk.setPublic("member_post_list", json,
						OthersShopshareActivity.this);

				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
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
	 * Sends add_praise for one post id and posts the response as message 27, with the list index
	 * in arg1, or message 28 on any exception.
	 */
	private class addzanThread extends Thread {
		String id;
		int position;

		public addzanThread(String id, int position) {
			this.id = id;
			this.position = position;
		}

		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("id", id);
				HasSdk.setPublic("add_praise", json,
						OthersShopshareActivity.this);
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 27;
				msg.obj = jsonData;
				msg.arg1 = position;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(28);
			}
		}
	}

	/**
	 * Views of one two-cell row, stored as the row view's tag so a recycled row can reuse its
	 * holder.
	 */
	class GoodHodler {
		ImageView iv_gridview_item;
		LinearLayout ll_first;
		RelativeLayout rl_first_zan;

		TextView tv_title;
		TextView tv_number;

		ImageView iv_gridview_item1;
		LinearLayout ll_second;
		RelativeLayout rl_second_zan;
		TextView tv_title1;
		TextView tv_number1;
	}

	/**
	 * ImageLoader singleton used only for the header avatar; options is set in MyAdapter's
	 * constructor.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

}
