/*
 * Shows search results for the keyword passed in the "type" extra as a pull-to-refresh list of
 * goods. Worker threads POST a JSON body to the app URL and hand the raw response to the handler
 * hd with a message code. The handler parses the response on the main thread, updates goodList,
 * page, maxPage and maxtime, and drives the list's refresh and load-more states. The first load
 * and every refresh fetch page 1 and replace the list, while load more fetches the next page and
 * appends it. Tapping a goods row publishes its share data through static fields on MainActivity
 * and opens WebActivity.
 */
package com.talvirio.daiyanjie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.model.HcInfo;
import com.talvirio.daiyanjie.model.ShareInfo;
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

public class SearchDetailsActivity extends BaseActivity1 {

	private ImageView back_btn;

	private ImageView iv_bg;
	private XListView listView;
	private TextView appTitle_txt;
	/**
	 * Rows shown by MyAdapter, which reads this field directly; message 4 replaces the list object
	 * and message 2 appends to it.
	 */
	private List<Object> goodList;
	private MyAdapter adapter;
	/**
	 * Holds only the goods parsed from the latest load-more response before they are appended to
	 * goodList.
	 */
	private List<Object> ziList;

	/**
	 * Search text from the "type" intent extra; it is shown as the title and sent as "keywords" in
	 * each request.
	 */
	private String keywords = "";

	/**
	 * Total page count from the last response's page_total; load more is turned off once page
	 * reaches it.
	 */
	private int maxPage = 0;
	/**
	 * Last page requested; load more raises it before sending, and the handler lowers it again on
	 * failure, never below 1.
	 */
	private int page = 1;
	/**
	 * max_time from the last page-1 response, sent as the timestamp of each load-more request;
	 * page-1 requests send an empty timestamp.
	 */
	private String maxtime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_search_details);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		keywords = getIntent().getStringExtra("type");
		appTitle_txt = (TextView) findViewById(R.id.appTitle_txt);
		appTitle_txt.setText(keywords);
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		listView = (XListView) findViewById(R.id.listView);
		goodList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_of_right);
			}
		});
		// Without a network an empty adapter is attached at once and load more is turned off; with
		// a network the adapter is only created when a successful page-1 response arrives in
		// message 4.
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(this, "正在下载数据中...");
			new StarThread().start();
		} else {
			adapter = new MyAdapter(this);
			listView.setAdapter(adapter);
			Toast.makeText(this, "您的网络连接错误，请检查更新！", Toast.LENGTH_SHORT)
					.show();
			listView.setPullLoadEnable(false);
		}

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Resets page to 1 on the worker thread and requests page 1 with an empty
				// timestamp; the result goes to message 4, an exception to 5, and a missing
				// network to 6.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (getNetConnection()) {
							try {
								page = 1;
								JSONObject json = new JSONObject();
								json.put("page", "1");
								json.put("page_size", "10");
								json.put("timestamp", "");
								json.put("keywords", keywords);
								HasSdk.setPublic("search", json,
										SearchDetailsActivity.this);
								String jsonData = HttpConBase.getJsonByPost(
										getResources().getString(
												R.string.appurl),
										json.toString(), "utf-8");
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
				// The request is only made while getProgressState() returns true; otherwise the
				// call does nothing.
				if (listView.getProgressState()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (getNetConnection()) {
								try {
									// page is raised before the request is sent. Handler message 2
									// keeps it on success and rolls it back on an error code or
									// bad data; message 5 rolls it back when the request fails.
									page++;
									JSONObject json = new JSONObject();
									json.put("page", page + "");
									json.put("page_size", "10");
									// Sends the max_time saved from the last page-1 response
									// rather than an empty timestamp.
									json.put("timestamp", maxtime);
									json.put("keywords", keywords);
									HasSdk.setPublic("search", json,
											SearchDetailsActivity.this);
									String jsonData = HttpConBase
											.getJsonByPost(getResources()
													.getString(R.string.appurl),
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 and position goodList.size() + 1 are not goods rows, so position p
				// maps to goodList index p - 1; with 10 goods, positions 1 to 10 open items 0 to 9
				// and position 11 is ignored.
				if (position != (goodList.size() + 1) && position > 0) {
					HcInfo mGoodsInfo = (HcInfo) goodList.get(position - 1);
					Intent intent = new Intent(SearchDetailsActivity.this,
							WebActivity.class);
					intent.putExtra("url", mGoodsInfo.getClick_url());
					intent.putExtra("type", "1");
					intent.putExtra("is_favorite",
							mGoodsInfo.getIs_favorite());
					intent.putExtra("goodid", mGoodsInfo.getGoods_id());
					intent.putExtra("isgood", true);
					//分享数据Info
					ShareInfo info = new ShareInfo();
					info.setShare_desc(mGoodsInfo.getShare_desc());
					info.setShare_image(mGoodsInfo.getShare_image());
					info.setShare_title(mGoodsInfo.getShare_title());
					info.setShare_url(mGoodsInfo.getShare_url());
					// Share data and its source go through static fields on MainActivity, not
					// intent extras, and each tap overwrites the previous item's values.
					MainActivity.info = info;
					MainActivity.sharelocal = 1;
					MainActivity.source = "goods";
					MainActivity.source_id = mGoodsInfo.getGoods_id();
					startActivity(intent);
					overridePendingTransition(R.anim.to_right, R.anim.to_left);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchDetailsActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchDetailsActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first back event (repeat count 0) finishes, using the same slide animation as
		// back_btn; repeated back events and other keys go to super.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_of_right);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Row view cache stored as the convertView tag; getView looks up its fields again on every
	 * call, so it mainly marks a row as already inflated.
	 */
	class JifenHodler {
		ImageView item3_iv_imageview;// 图片
		TextView item3_tv_title, item3_tv_content, item3_tv_price,
				item3_tv_sellnumber, item3_tv_oprice, tv_keyword;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 获取Layout布局信息的对象

		/**
		 * 获取Context
		 * 
		 * @param context
		 *            上下文
		 */
		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		private Context context;

		@Override
		public int getCount() {
			// Reads the activity's goodList field on each call, so it reflects whichever list
			// object is stored there now.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (mDownloader == null)
				mDownloader = new ImageDownloader();

			JifenHodler holder = null;
			// A recycled row is reused only if it carries a tag; otherwise a new row is inflated
			// and tagged.
			if (convertView != null && convertView.getTag() != null) {
				holder = (JifenHodler) convertView.getTag();
			} else {
				convertView = View.inflate(SearchDetailsActivity.this,
						R.layout.layout_fragment1_more_item, null);
				holder = new JifenHodler();
				convertView.setTag(holder);
			}
			holder.item3_iv_imageview = (ImageView) convertView
					.findViewById(R.id.item3_iv_image);
			holder.item3_tv_title = (TextView) convertView
					.findViewById(R.id.item3_tv_title);
			holder.item3_tv_content = (TextView) convertView
					.findViewById(R.id.item3_tv_content);
			holder.item3_tv_price = (TextView) convertView
					.findViewById(R.id.item3_tv_price);
			holder.tv_keyword = (TextView) convertView
					.findViewById(R.id.tv_keyword);
			holder.item3_tv_oprice = (TextView) convertView
					.findViewById(R.id.item3_tv_oprice);
			holder.item3_tv_sellnumber = (TextView) convertView
					.findViewById(R.id.item3_tv_sellnumber);
			holder.item3_tv_oprice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 中划线 并且加清晰
			HcInfo goodsInfo = (HcInfo) goodList.get(position);
			// The image view is tagged with its URL and shown a placeholder. The download callback
			// finds the view by that tag in listView, so a row recycled for another item meanwhile
			// no longer matches and keeps its new image. The tag is cleared once the bitmap is
			// set.
			holder.item3_iv_imageview.setTag(goodsInfo.getGoods_image());
			holder.item3_iv_imageview
					.setImageResource(R.drawable.backgroud_picture1);
			mDownloader.imageDownload(goodsInfo.getGoods_image(),
					holder.item3_iv_imageview, "/yiqi/dyj",
					SearchDetailsActivity.this, new OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap bitmap,
								String c_url, ImageView mimageView) {
							ImageView imageView = (ImageView) listView
									.findViewWithTag(c_url);
							if (imageView != null) {
								imageView.setImageBitmap(bitmap);
								imageView.setTag("");
							}
						}
					});
			holder.item3_tv_content.setText(goodsInfo.getGoods_desc());
			// Both prices get a yuan sign prefix, and the sold count reads as 已售<n>件.
			holder.item3_tv_price.setText("￥"
					+ goodsInfo.getGoods_discount_price());
			holder.tv_keyword.setText(goodsInfo.getKeyword());
			holder.item3_tv_oprice
					.setText("￥" + goodsInfo.getGoods_ori_price());
			holder.item3_tv_title.setText(goodsInfo.getGoods_title());
			holder.item3_tv_sellnumber.setText("已售"
					+ goodsInfo.getSold_quantity() + "件");
			return convertView;
		}

	}

	/**
	 * Message codes: 2 is a load-more result, 3 is load more with no network, 4 is a first-load or
	 * refresh result, 5 is a failed first load, refresh or load more, and 6 is a refresh with no network.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					// page_total is read before error_code is checked, so maxPage updates even on
					// an error code; a missing field or non-numeric value falls into the catch
					// below.
					maxPage = Integer.parseInt(j.getString("page_total"));
					if (error_code.equals("0000")) {
						// With page_total 3, loading page 3 gives 3 >= 3 and turns load more off,
						// while page 2 leaves it on.
						if (page >= maxPage) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						String goods = j.getString("goods");
						// If parsing fails, ziList stays the cleared empty list, so nothing is
						// appended but the loading indicators still stop.
						ziList.clear();
						try {
							ziList = ParseJsonCommon.parseJsonData(goods,
									HcInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						goodList.addAll(ziList);
						adapter.notifyDataSetChanged();
						listView.stopRefresh();
						listView.stopLoadMore();
					} else {
						Toast.makeText(SearchDetailsActivity.this, "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						// Undoes the page++ from onLoadMore so the next load more asks for the
						// same page again.
						if (page > 1) {
							page--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SearchDetailsActivity.this, "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					if (page > 1) {
						page--;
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
					// max_time is read before error_code, so a response without it is treated as a
					// failure by the catch.
					maxtime = j.getString("max_time");
					if (error_code.equals("0000")) {
						page = 1;
						String goods = j.getString("goods");
						goodList.clear();
						try {
							// goodList becomes a new list object; a parse failure leaves the
							// cleared empty list, which shows iv_bg instead of the list.
							goodList = ParseJsonCommon.parseJsonData(goods,
									HcInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						adapter = new MyAdapter(SearchDetailsActivity.this);
						if (goodList.size() > 0) {
							iv_bg.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} else {
							iv_bg.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						listView.setBackgroundColor(getResources().getColor(
								R.color.white));
						listView.setAdapter(adapter);
						// Load more is enabled only when there is more than one page.
						if (maxPage > 1) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					} else {
						// On an error code the list gets the gg background and page returns to 1,
						// but goodList and the adapter are left unchanged.
						listView.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.gg));
						page = 1;
						Toast.makeText(SearchDetailsActivity.this, "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					listView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.gg));
					page = 1;
					Toast.makeText(SearchDetailsActivity.this, "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					listView.stopRefresh();
					listView.setRefreshTime(new Date().toLocaleString());
				} finally {
					// Runs for refreshes as well as the first load, although only the first load
					// opened the dialog.
					CustomProgressDialog.stopProgressDialog();
				}
			}
			// Shared by all three request kinds; a failed first load or refresh already has page
			// 1, so only a failed load more changes page.
			if (msg.what == 5) {
				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(SearchDetailsActivity.this, "服务器错误!",
						Toast.LENGTH_SHORT).show();
				if (page > 1) {
					page--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			// A refresh without network only stops the refresh indicator and leaves the current
			// list in place.
			if (msg.what == 6) {
				Toast.makeText(SearchDetailsActivity.this, "您的网络不给力，请检查更新!",
						Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
			}
		};
	};

	/**
	 * Makes the initial page-1 request started from onCreate. Unlike onRefresh it does not reset
	 * page, which is still 1 at that point, and it has no no-network branch because onCreate
	 * checks the connection first.
	 */
	private class StarThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("keywords", keywords);
				json.put("page", "1");
				json.put("page_size", "10");
				json.put("timestamp", "");
				// The JSON goes through HasSdk.setPublic with "search" before it is serialized, as
				// in the refresh and load-more requests.
				HasSdk.setPublic("search", json, SearchDetailsActivity.this);
				String jsonData = HttpConBase.getJsonByPost(
						getResources().getString(R.string.appurl),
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
	 * Shared by every row of MyAdapter; it stays null until the first getView call creates it.
	 */
	ImageDownloader mDownloader;
}
