/*
 * Shows a paged list of points-exchange orders loaded from the server, with pull-to-refresh and
 * pull-to-load-more. Worker threads build a JSON request with page, page_size 10 and timestamp,
 * pass it to HasSdk.setPublic under "points_order_list", POST it, and hand the raw response to the
 * handler hd with a message code. The handler parses it on the main thread and updates goodList,
 * the adapter and the XListView. page, maxPage, maxtime and goodList are shared between those
 * threads and the handler. The first load and refreshes replace the list, load-more appends to it,
 * and tapping a row opens WebActivity1 with that order's details.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.model.DingdanInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.IsPhone;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

public class DuihuanListActivity extends BaseActivity1 implements View.OnClickListener {

	private ImageView back_btn;//返回
	LinearLayout ll_empty;
	XListView listView;
	private MyAdapter adapter;//适配器
	/**
	 * goodList holds every DingdanInfo the adapter shows; ziList holds only the most recent
	 * load-more page until it is appended to goodList.
	 */
	private List<Object> goodList,ziList;//数据
	/**
	 * Overwritten from page_total on every first-page, refresh or load-more response, then
	 * compared with page to decide whether pull-to-load stays enabled.
	 */
	private int maxPage = 0;
	/**
	 * Written from worker threads (reset in onRefresh, incremented in onLoadMore) and rolled back
	 * on the main thread when a load fails.
	 */
	private int page = 1;//当前页数
	ImageDownloader mDownloader;//图片加载 工具类
	/**
	 * Filled from max_time of a first-page or refresh response and sent as "timestamp" with each
	 * load-more request; the first page and refreshes send an empty timestamp.
	 */
	private String maxtime = "";//最新的时间
	/**
	 * Created while the activity is constructed, so the no-argument Handler binds to the main
	 * looper and handleMessage can touch views.
	 */
	private Handler hd = new Handler(){

		// Message codes: 2 is a load-more result, 3 is load-more with no network, 4 is a
		// first-page or refresh result, 5 is a failed request (first page, refresh or load-more),
		// and 6 is a refresh with no network.
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					// page_total is parsed before error_code is checked, so a missing or
					// non-numeric value jumps to the outer catch, which also rolls page back.
					maxPage = Integer.parseInt(j.getString("page_total"));
					if (error_code.equals("0000")) {
						// Example: after loading page 3 with page_total "3", 3 >= 3 disables
						// load-more; with page_total "5" it stays enabled.
						if (page>= maxPage) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						String goods = j.getString("order");
						// If parsing then throws, ziList stays this cleared list, so addAll
						// appends nothing and the list is unchanged.
						ziList.clear();
						try {
							ziList = ParseJsonCommon.parseJsonData(goods,
									DingdanInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						goodList.addAll(ziList);
						adapter.notifyDataSetChanged();
						listView.stopRefresh();
						listView.stopLoadMore();
					} else {
						Toast.makeText(DuihuanListActivity.this, "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						// onLoadMore incremented page before sending, so stepping back lets the
						// next pull request the same page again; the guard keeps page at least 1.
						if (page > 1) {
							page = page - 1;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(DuihuanListActivity.this, "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					if (page > 1) {
						page = page - 1;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
			if (msg.what == 3) {
				listView.stopLoadMore();
			}
			if (msg.what == 4) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					maxPage = Integer.parseInt(j.getString("page_total"));
					// max_time is also read before the error_code check, so an error response
					// without it lands in the catch below.
					maxtime = j.getString("max_time");
					if (error_code.equals("0000")) {
						page=1;
						String goods = j.getString("order");
						goodList.clear();
						try {
							if (goodList.equals("[]")
									|| goodList.equals("null")) {
							} else {
								// Replaces goodList with a new list; if parsing throws, goodList
								// remains the cleared empty list and the empty view is shown.
								goodList = ParseJsonCommon.parseJsonData(
										goods, DingdanInfo.class);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A fresh adapter is set on every successful first page or refresh; it
						// reads the goodList field on each call, so it sees the reassigned list.
						adapter = new MyAdapter(DuihuanListActivity.this);
						if (goodList.size() > 0) {
							ll_empty.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} else {
							ll_empty.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						listView.setBackgroundColor(getResources().getColor(R.color.white));
						listView.setAdapter(adapter);
						// With only one page in total there is nothing more to load, so
						// pull-to-load is turned off.
						if (maxPage > 1) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					} else {
						listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gg));
						page = 1;
						Toast.makeText(DuihuanListActivity.this, "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gg));
					page = 1;
					Toast.makeText(DuihuanListActivity.this, "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					listView.stopRefresh();
					listView.setRefreshTime(new Date().toLocaleString());
				}finally{
					// Dismisses the progress dialog opened in onCreate whichever branch ran,
					// including after a parse exception.
					CustomProgressDialog.stopProgressDialog();
				}
			}
			// Sent by any worker thread whose request threw; for a refresh, page is already 1, so
			// only a failed load-more is rolled back here.
			if(msg.what == 5){
				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(DuihuanListActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
				if (page > 1) {
					page = page - 1;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			// Sent only by onRefresh when offline; code 3 is the load-more counterpart and only
			// stops the footer.
			if(msg.what == 6){
				Toast.makeText(DuihuanListActivity.this, "您的网络不给力，请检查更新!", Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_jifen);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		ll_empty=(LinearLayout) findViewById(R.id.ll_empty);
		listView=(XListView) findViewById(R.id.listView);
		back_btn.setOnClickListener(this);
		goodList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();
		// With a connection, a blocking progress dialog is shown until the handler dismisses it
		// after code 4 or 5.
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(this, "正在下载数据中...");
			new StarThread().start();
		} else {
			// Offline start: an empty adapter is attached and load-more is disabled, but
			// pull-to-refresh can still retry the first page.
			adapter = new MyAdapter(this);
			listView.setAdapter(adapter);
			Toast.makeText(this, "您的网络连接错误，请检查更新！", Toast.LENGTH_SHORT).show();
			listView.setPullLoadEnable(false);
		}

		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// 下拉刷新
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (getNetConnection()) {
							try {
								// Reset before the request, so a later load-more continues from
								// page 2 of the refreshed data.
								page = 1;
								JSONObject json = new JSONObject();
								json.put("page", "1");
								json.put("page_size", "10");
								json.put("timestamp", "");
								HasSdk.setPublic("points_order_list", json,
										DuihuanListActivity.this);
								String jsonData = HttpConBase.getJsonByPost(
										getResources().getString(R.string.appurl), json.toString(),
										"utf-8");
								Message msg = Message.obtain();
								msg.what = 4;
								msg.obj = jsonData;
								hd.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								hd.sendEmptyMessage(5);
							}
						} else {
							hd.sendEmptyMessage(6);
						}
					}
				}).start();

			}
			
			@Override
			public void onLoadMore() {
				// 上拉加载更多
				if (listView.getProgressState()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (getNetConnection()) {
								try {
									// Incremented before the request. Example: page 1 becomes 2
									// and page "2" is requested; on a failure code the handler
									// sets it back to 1.
									page++;
									JSONObject json = new JSONObject();
									json.put("page", page + "");
									json.put("page_size", "10");
									json.put("timestamp", maxtime);
									HasSdk.setPublic("points_order_list", json,
											DuihuanListActivity.this);
									String jsonData = HttpConBase
											.getJsonByPost(getResources().getString(R.string.appurl),
													json.toString(), "utf-8");
									Message msg = Message.obtain();
									msg.what = 2;
									msg.obj = jsonData;
									hd.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									hd.sendEmptyMessage(5);
								}
							} else {
								hd.sendEmptyMessage(3);
							}
						}
					}).start();
				}

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and position goodList.size() + 1 are skipped, and other positions map
				// to index position - 1. Example: with 10 orders, positions 1 to 10 open indices 0
				// to 9, while 0 and 11 do nothing.
				if (position != goodList.size() + 1) {
					if (position > 0) {
						DingdanInfo mGoodsInfo = (DingdanInfo) goodList
								.get(position - 1);
						Intent intent = new Intent(DuihuanListActivity.this,
								WebActivity1.class);
						intent.putExtra("url", mGoodsInfo.getUrl());
						intent.putExtra("maxJifen",
								mGoodsInfo.getPoint_goodspoints());
						intent.putExtra("image",
								mGoodsInfo.getPoint_goodsimage());
						intent.putExtra("name", mGoodsInfo.getPoint_goodsname());
						intent.putExtra("storage",
								mGoodsInfo.getPgoods_storage());
						intent.putExtra("content",
								mGoodsInfo.getPgoods_description());
						intent.putExtra("goodid",mGoodsInfo.getPoint_goodsid());
						startActivity(intent);
						overridePendingTransition(R.anim.to_right, R.anim.to_left);
					}
				}
			
			}});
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

	/**
	 * Sends the same first-page request as onRefresh but without a network check, because onCreate
	 * only starts it after its own check.
	 */
	private class StarThread extends Thread {

		@Override
		public void run() {
			super.run();

			try {
				JSONObject json = new JSONObject();
				json.put("page", "1");
				json.put("page_size", "10");
				json.put("timestamp", "");
				HasSdk.setPublic("points_order_list", json,DuihuanListActivity.this);
				String jsonData = HttpConBase.getJsonByPost(
						getResources().getString(R.string.appurl), json.toString(),
						"utf-8");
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
	 * Every method reads the activity's goodList field directly, so the adapter always reflects
	 * the list currently held in that field.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return goodList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Created lazily on the first row and then shared by all rows.
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			View view = null;
			JifenHodler holder = null;
			// A recycled view without a holder tag is treated like a missing one and a new row is
			// inflated.
			if (convertView == null || convertView.getTag() == null) {
				view = View.inflate(DuihuanListActivity.this, R.layout.layout_jifen_item,
						null);
				holder = new JifenHodler();
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (JifenHodler) convertView.getTag();
			}
			// Lookups run on every call, so recycled rows still get their child views rebound.
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_dingdan = (TextView) view.findViewById(R.id.tv_dingdan);
			holder.tv_state= (TextView) view.findViewById(R.id.tv_state);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
			DingdanInfo goodsInfo = (DingdanInfo) goodList.get(position);
			// The row's image URL becomes the view's tag; the callback looks the view up by URL,
			// so a recycled row now tagged with another URL does not receive a stale bitmap.
			holder.iv_image.setTag(goodsInfo.getPoint_goodsimage());
			holder.iv_image.setImageResource(R.drawable.backgroud_picture1);
			mDownloader.imageDownload(goodsInfo.getPoint_goodsimage(),
					holder.iv_image, "/yiqi/dyj", DuihuanListActivity.this,
					new OnImageDownload() {

						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url,
								ImageView targetView) {
							ImageView imageView = (ImageView) listView
									.findViewWithTag(c_url);
							if (imageView != null) {
								imageView.setImageBitmap(bitmap);
								// The tag is cleared once the bitmap is set, so a later callback
								// for the same URL finds no view.
								imageView.setTag("");
							}
						}
					});
			// created is treated as seconds and scaled to milliseconds, e.g. "1700000000" becomes
			// 1700000000000; a non-numeric value throws out of getView.
			holder.tv_time.setText(IsPhone.changData(Long.parseLong(goodsInfo
					.getCreated()) * 1000));
			holder.tv_title.setText(goodsInfo.getPoint_goodsname());
			holder.tv_state.setText(goodsInfo.getOrder_state_text());
			holder.tv_dingdan.setText(goodsInfo.getPoint_orderid());
			return view;
		}

	}

	class JifenHodler {
		TextView tv_time, tv_dingdan,tv_state,tv_title;
		ImageView iv_image;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DuihuanListActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DuihuanListActivity"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first key-down of the back key, so holding it does not finish the
		// activity repeatedly, and it uses the same exit animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
