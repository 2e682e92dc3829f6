/*
 * Shows a paged list of posts that match a search keyword, fetched by POST requests with the
 * action "search_fans", and lets the user favorite, like or share each post. Worker threads build
 * a JSON request, post it and pass the raw reply to the Handler hd under a message code. hd parses
 * on the main thread and updates goodList, the paging fields and the adapter. Codes 4 and 5
 * replace the first page, codes 2, 12 and 13 append or roll back a further page, and codes 33 to
 * 38 patch one row's counters using the row index carried in arg1.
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
import com.talvirio.daiyanjie.model.ShareInfo;
import com.talvirio.daiyanjie.model.StarListInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

/**
 * The list rows read goodList through MyAdapter, and every network result reaches the UI only
 * through hd.
 */
public class SearchDetailsTieziActivity extends BaseActivity1 {


	private ImageView back_btn;
	private TextView appTitle_txt;
	/**
	 * The search term sent with every list request and also shown as the title; it comes from the
	 * intent extra "type".
	 */
	private String keywords="";
	private XListView listView;
	MyAdapter adapter;
	/**
	 * Backs the adapter and holds StarListInfo items; a first-page load replaces it and each
	 * load-more appends to it.
	 */
	private List<Object> goodList;
	/**
	 * Scratch list for the single page parsed by a load-more reply, before it is appended to
	 * goodList.
	 */
	private List<Object> ziList;
	/**
	 * page_total from the latest list reply; it decides whether pull-to-load-more stays enabled.
	 */
	private int maxPage = 0;
	/**
	 * The page currently shown; load-more raises it before sending, and a failed load-more lowers
	 * it again.
	 */
	private int page = 1;
	/**
	 * max_time from the first-page reply, sent as "timestamp" on each load-more request.
	 */
	private String maxtime = "";
	int width = 0;
	/**
	 * Placeholder shown in place of the list when the first page has no posts.
	 */
	private ImageView iv_bg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_search_details_tiezi);
		back_btn=(ImageView)findViewById(R.id.back_btn);
		keywords=this.getIntent().getStringExtra("type");
		appTitle_txt=(TextView)findViewById(R.id.appTitle_txt);
		appTitle_txt.setText(keywords);
		iv_bg=(ImageView)findViewById(R.id.iv_bg);
		listView = (XListView) this.findViewById(R.id.listView);
		goodList =  new ArrayList<Object>();
		ziList =  new ArrayList<Object>();
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		// Only with a connection is the progress dialog shown and StarThread started; hd dismisses
		// the dialog on code 4 or 5.
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(this, "正在下载数据中...");
			 StarThread bt = new StarThread();
			 bt.start();
		} else {
			// Offline start: an adapter is still attached so the list has one, and load-more is
			// turned off because there is nothing to page.
			adapter = new MyAdapter(SearchDetailsTieziActivity.this);
			listView.setAdapter(adapter);
			Toast.makeText(SearchDetailsTieziActivity.this,
					"您的网络连接错误，请检查更新！", Toast.LENGTH_SHORT).show();
			listView.setPullLoadEnable(false);
		}
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			}
		});
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh resets page to 1 before reloading, because StarThread always asks for
				// page "1" and does not read this field.
				if (getNetConnection()) {
					page = 1;
					 StarThread bt = new StarThread();
					 bt.start();
				} else {
					hd.sendEmptyMessage(6);
				}
			}

			@Override
			public void onLoadMore() {
				// A load-more request is sent only when listView.getProgressState() returns true.
				if (listView.getProgressState()) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (getNetConnection()) {
								try {
									// page rises on the worker thread before the request. On a
									// failed reply (code 2 with an error, or code 13) hd lowers it
									// again, so from page 1 a failed request for page 2 leaves
									// page at 1 and the next pull asks for page 2 again.
									page = page + 1;
									JSONObject json = new JSONObject();
									json.put("page", page);
									json.put("page_size", "10");
									json.put("timestamp", maxtime);
									json.put("keywords", keywords);
									// The action name and the request object go to
									// HasSdk.setPublic before the object is serialised and posted.
									HasSdk.setPublic("search_fans",json,SearchDetailsTieziActivity.this);	
									String url = getResources().getString(R.string.appurl);
									String jsonData = HttpConBase.getJsonByPost(url, json.toString(), "utf-8");
									Message msg = Message.obtain();
									msg.what = 2;
									msg.obj = jsonData;
									hd.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									hd.sendEmptyMessage(13);
								}
							} else {
								// With no network, code 12 only stops the footer spinner; page has
								// not been raised yet on this path.
								hd.sendEmptyMessage(12);
							}
						}
					}).start();
				}
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// List positions are offset by one from goodList. Position 0 and position
				// goodList.size()+1 are ignored, and position n opens item n-1, so with 10 items
				// positions 1 to 10 open items 0 to 9.
				if (arg2 == goodList.size() + 1 || arg2 <= 0) {
				} else {
					StarListInfo mGoodsInfo = (StarListInfo) goodList.get(arg2 - 1);
					Intent intent = new Intent(SearchDetailsTieziActivity.this,TieziDetailsActivity.class);
					intent.putExtra("id",mGoodsInfo.getId());
					startActivity(intent);
					 overridePendingTransition(R.anim.to_right, R.anim.to_left);
				}

			}
		});
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in the MyAdapter constructor and read by getView, so it stays null until the first
	 * adapter exists.
	 */
	private DisplayImageOptions options;
	/**
	 * Loads the first page: a reply goes to hd as code 4, and any exception while building or
	 * posting goes as code 5.
	 */
	private class StarThread extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				// Page and timestamp are fixed here ("1" and empty), unlike load-more, which sends
				// the current page and maxtime.
				json.put("page", "1");
				json.put("page_size", "10");
				json.put("timestamp", "");
				json.put("keywords", keywords);
				HasSdk.setPublic("search_fans",json,SearchDetailsTieziActivity.this);	
				String url = getResources().getString(R.string.appurl);
				String jsonData = HttpConBase.getJsonByPost(url, json.toString(), "utf-8");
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
	 * Created with the activity, it runs every list, favorite and like update on the main thread,
	 * dispatching on msg.what.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 显示
			if (msg.what == 4) {
				// Code 4, first page: page_total and max_time are read before error_code is
				// checked, so a reply missing either field goes to the catch branch.
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					System.out.println("j================="+j.getString("error_msg"));
					String error_code = j.getString("error_code");
					maxPage = Integer.parseInt(j.getString("page_total"));
					maxtime = j.getString("max_time");
					if (error_code.equals("0000")) {
						page=1;
						String goods = j.getString("fanspost");
						goodList.clear();
						// The literal strings "[]" and "null" mean no posts. If parsing throws,
						// goodList stays the list cleared just above, so the screen shows the
						// empty state.
						if (!goods.equals("[]") && !goods.equals("null")) {
							try {
								goodList = ParseJsonCommon.parseJsonData(
										goods, StarListInfo.class);

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// With no posts, the placeholder image replaces the list.
						if (goodList.size() > 0) {
							iv_bg.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} else {
							iv_bg.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							listView.setBackgroundColor(getResources()
									 					.getColor(R.color.white));
													}
						// A fresh adapter is attached instead of notifying the old one, so the
						// list is rebuilt from the new goodList.
						adapter = new MyAdapter(SearchDetailsTieziActivity.this);
						listView.setAdapter(adapter);
						// Load-more is enabled only when there is a second page: with page_total 3
						// it is on, with 1 it is off.
						if(maxPage>1){
							listView.setPullLoadEnable(true);
						}else{
							listView.setPullLoadEnable(false);
						}
						listView.stopRefresh();
						listView.setRefreshTime(new java.util.Date()
								.toLocaleString());
					} else {
						// On a server error code, the adapter is rebound over goodList, which this
						// branch leaves unchanged, and further paging is turned off.
						adapter = new MyAdapter(
								SearchDetailsTieziActivity.this);
						listView.setAdapter(adapter);
						listView.setPullLoadEnable(false);
						page=1;
						Toast.makeText(SearchDetailsTieziActivity.this, "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						listView.stopRefresh();
						listView.setRefreshTime(new java.util.Date()
								.toLocaleString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					adapter = new MyAdapter(SearchDetailsTieziActivity.this);
					listView.setAdapter(adapter);
					listView.setPullLoadEnable(false);
					page=1;
					Toast.makeText(SearchDetailsTieziActivity.this, "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					listView.stopRefresh();
					listView.setRefreshTime(new java.util.Date().toLocaleString());
				} finally {
					// Runs for every outcome of code 4, so the dialog opened in onCreate is
					// dismissed even when parsing fails.
					CustomProgressDialog.stopProgressDialog();
				}
			}
			// Code 5, first page could not be fetched: the current goodList is rebound, paging is
			// turned off and page returns to 1.
			if (msg.what == 5) {
				adapter = new MyAdapter(SearchDetailsTieziActivity.this);
				listView.setAdapter(adapter);
				listView.setPullLoadEnable(false);
				listView.stopRefresh();
				page = 1;
				CustomProgressDialog.stopProgressDialog();
			}
			// 加载更多
			if(msg.what == 2){
				// Code 2, a further page: its posts are appended to the existing rows, not
				// replacing them.
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					maxPage = Integer.parseInt(j.getString("page_total"));
					if (error_code.equals("0000")) {
						// Compares the page just loaded with page_total; for example, page 2 of 2
						// turns load-more off and page 2 of 5 keeps it on.
						if (page >= maxPage) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						String good = j.getString("fanspost");
						// ziList is replaced by the parse result. If parsing throws, the cleared
						// ziList is appended, so no rows are added.
						ziList.clear();
						try {
							ziList = ParseJsonCommon.parseJsonData(good,
									StarListInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Appends to the same list object the adapter reads, which is why
						// notifying the adapter is enough here.
						goodList.addAll(ziList);
						adapter.notifyDataSetChanged();
						listView.stopRefresh();
						listView.stopLoadMore();
					} else {
						Toast.makeText(SearchDetailsTieziActivity.this, "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						// Rolls page back so the next pull requests the same page again; page
						// never drops below 1.
						if (page > 1) {
							page = page - 1;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SearchDetailsTieziActivity.this, "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					if (page > 1) {
						page = page - 1;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
			// 没网
			if (msg.what == 6) {
				// Code 6, refresh attempted without a network: the refresh header stops and the
				// rows stay as they are.
				Toast.makeText(SearchDetailsTieziActivity.this, "您的网络不给力，请检查更新!",
						Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
			}
			// Code 12, load-more attempted without a network: only the footer stops.
			if (msg.what == 12) {
				listView.stopLoadMore();
			}
			// Code 13, the load-more request threw; page is rolled back as for a failed reply.
			if (msg.what == 13) {
				Toast.makeText(SearchDetailsTieziActivity.this, "数据返回错误!", Toast.LENGTH_SHORT)
						.show();
				if (page > 1) {
					page = page - 1;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			// Code 33, the unfavorite request itself threw.
			if (msg.what == 33) {
				Toast.makeText(SearchDetailsTieziActivity.this, "取消收藏失败!",
						Toast.LENGTH_SHORT).show();
			}
			// 取消收藏
			if (msg.what == 34) {
				// Code 34, unfavorite reply: arg1 is the goodList index captured when the row was
				// tapped. Status "1" sets is_favorite to "0" and lowers fav_num, for example "5"
				// to "4"; status "0" or a server error only shows a message.
				try {
			        JSONObject j = new JSONObject((String)msg.obj);
					String error_code = j.getString("error_code");
					int position = msg.arg1;
					if (error_code.equals("0000")) {
						String status = j.getString("status");
						if (status.equals("0")) {
							Toast.makeText(SearchDetailsTieziActivity.this,
									"取消收藏失败!",
									Toast.LENGTH_SHORT).show();
						} else if (status.equals("1")) {
							Toast.makeText(SearchDetailsTieziActivity.this,
									"取消收藏成功!",
									Toast.LENGTH_SHORT).show();
							StarListInfo mGoodsInfo = (StarListInfo) goodList
									.get(position);
							mGoodsInfo.setIs_favorite("0");
							mGoodsInfo.setFav_num((Integer.parseInt(mGoodsInfo.getFav_num())-1)+"");
							goodList.set(position, mGoodsInfo);
							adapter.notifyDataSetChanged();

						}
					} else {
						Toast.makeText(SearchDetailsTieziActivity.this,
								"取消收藏失败!", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SearchDetailsTieziActivity.this,
							"取消收藏失败!", Toast.LENGTH_SHORT)
							.show();

				} finally {
					CustomProgressDialog.stopProgressDialog();
				}
			}
			// 收藏
			if (msg.what == 35) {
				// Code 35, favorite reply: any status other than "0" counts as success, sets
				// is_favorite to "1" and raises fav_num, for example "4" to "5".
				try {
			        JSONObject j = new JSONObject((String)msg.obj);
					String error_code = j.getString("error_code");
					int position = msg.arg1;
					if (error_code.equals("0000")) {
						String status = j.getString("status");
						if (status.equals("0")) {
							Toast.makeText(SearchDetailsTieziActivity.this,
									"收藏失败!", Toast.LENGTH_SHORT)
									.show();
						}  else {
							StarListInfo mGoodsInfo = (StarListInfo) goodList
									.get(position);
							mGoodsInfo.setIs_favorite("1");
							mGoodsInfo.setFav_num((Integer.parseInt(mGoodsInfo.getFav_num())+1)+"");
							goodList.set(position, mGoodsInfo);
							adapter.notifyDataSetChanged();
							Toast.makeText(SearchDetailsTieziActivity.this,
									"收藏成功!", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(SearchDetailsTieziActivity.this,
								"收藏失败!", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SearchDetailsTieziActivity.this,
							"收藏失败!", Toast.LENGTH_SHORT)
							.show();

				}
			}
			// Code 36, the favorite request itself threw.
			if (msg.what == 36) {
				Toast.makeText(SearchDetailsTieziActivity.this, "收藏失败!",
						Toast.LENGTH_SHORT).show();
			}
			// 点赞
			if (msg.what == 37) {
				// Code 37, like reply: status "1" raises praise_num by one, status "0" is a
				// failure, and any other status means the post was already liked. A server error
				// shows the server's error_msg.
				try {
					JSONObject j = new JSONObject((String)msg.obj);
					String error_code = j.getString("error_code");
					int position = msg.arg1;
					if (error_code.equals("0000")) {
						String status = j.getString("status");
						if (status.equals("0")) {
							Toast.makeText(SearchDetailsTieziActivity.this,
									"点赞失败!",
									Toast.LENGTH_SHORT).show();
						} else if (status.equals("1")) {
							StarListInfo mGoodsInfo = (StarListInfo) goodList
									.get(position);
							mGoodsInfo.setPraise_num((Integer
									.parseInt(mGoodsInfo.getPraise_num()) + 1)
									+ "");
							goodList.set(position, mGoodsInfo);
							adapter.notifyDataSetChanged();
							Toast.makeText(SearchDetailsTieziActivity.this,
									"点赞成功!",
									Toast.LENGTH_SHORT).show();


						} else {
							Toast.makeText(SearchDetailsTieziActivity.this,
									"您已经点过赞!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(SearchDetailsTieziActivity.this,
								j.getString("error_msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SearchDetailsTieziActivity.this,
							"点赞失败!", Toast.LENGTH_SHORT)
							.show();

				}
			}
			// 点赞失败
			if (msg.what == 38) {
				Toast.makeText(SearchDetailsTieziActivity.this, "点赞失败!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Umeng page and session tracking; this must stay paired with the calls in onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchDetailsTieziActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchDetailsTieziActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	/**
	 * Binds each StarListInfo in goodList to one row, with click handlers for the author, share,
	 * favorite and like.
	 */
	public class MyAdapter extends BaseAdapter {
		// 得到Context
		private Context context;
		private LayoutInflater inflater;

		// 得到inflater

		@SuppressWarnings("deprecation")
		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			// Each new adapter rebuilds the shared options: the default avatar is shown while
			// loading, for an empty URI and on failure, with memory and disk caching and RGB_565
			// bitmaps.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_touxiang )
					.showImageForEmptyUri(R.drawable.img_touxiang)
					.showImageOnFail(R.drawable.img_touxiang )
					.cacheInMemory()
					.cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			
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

		public View getView(final int position, View convertView, ViewGroup parent) {
			GoodHodler holder;
			// The downloader is created lazily on the first row and then shared by all rows.
			if(mDownloader1== null){
			    mDownloader1 = new ImageDownloader();
			    }
			// A recycled view is reused only when it carries a holder tag; otherwise a new row is
			// inflated.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.layout_star_info_item2, null);
				holder = new GoodHodler();
				convertView.setTag(holder);
			} else {
				holder = (GoodHodler) convertView.getTag();
			}
			holder.ll_fabu_name=(LinearLayout)convertView.findViewById(R.id.ll_fabu_name);
			holder.fensi_image=(CircularImage)convertView.findViewById(R.id.fensi_image);
			holder.fensi_name=(TextView)convertView.findViewById(R.id. fensi_name);
			holder.iv_first_image=(ImageView)convertView.findViewById(R.id. iv_first_image);
			holder.tv_content=(TextView)convertView.findViewById(R.id. tv_content);
			holder.tv_bianji=(TextView)convertView.findViewById(R.id. tv_bianji);
			holder.iv_tiezi_shouchang=(ImageView)convertView.findViewById(R.id. iv_tiezi_shouchang);
			holder.ll_share=(LinearLayout)convertView.findViewById(R.id. ll_share);
			holder.tv_share_number=(TextView)convertView.findViewById(R.id.tv_share_number);
			holder.ll_zan=(LinearLayout)convertView.findViewById(R.id.ll_zan);
			holder.tv_zan_number=(TextView)convertView.findViewById(R.id.tv_zan_number);
			holder.ll_shoucang=(LinearLayout)convertView.findViewById(R.id.ll_shouchang);
			holder.tv_sc_number=(TextView)convertView.findViewById(R.id.tv_sc_number);
			holder.ll_jianju=(LinearLayout)convertView.findViewById(R.id.ll_jianju);
			holder.ll_bianji=(LinearLayout)convertView.findViewById(R.id.ll_bianji);
			// The spacer under a row is hidden only for the last item.
			if (position == goodList.size()-1) {
				holder.ll_jianju.setVisibility(View.GONE);
			}else{
				holder.ll_jianju.setVisibility(View.VISIBLE);
			}
			final StarListInfo info=(StarListInfo) goodList.get(position);
			// The brand row is hidden when the brand is empty or the literal string "null".
			if(info.getBrand().equals("")||info.getBrand().equals("null")){
				holder.ll_bianji.setVisibility(View.GONE);
			}else{
				holder.ll_bianji.setVisibility(View.VISIBLE);
			}
			if (info.getIs_favorite().equals("1")) {
				holder.iv_tiezi_shouchang.setImageResource(R.drawable.star_shouchang);
			} else {
				holder.iv_tiezi_shouchang.setImageResource(R.drawable.star);
			}
			// Each image view is tagged with its URL before loading. The callbacks look the view
			// up by that tag, so a recycled row now showing another post never receives the old
			// bitmap, and they clear the tag to "" once the bitmap is set.
			holder.fensi_image.setTag(info.getAvatar());
			holder.fensi_image.setImageResource(R.drawable.img_touxiang);
			holder.fensi_name.setText(info.getMember_name());
			holder.iv_first_image.setTag(info.getPic());
			holder.iv_first_image.setImageResource(R.drawable.backgroud_picture1);
			holder.tv_content.setText(info.getDesc());
			holder.tv_bianji.setText(info.getBrand());
			holder.tv_share_number.setText(info.getShare_num());
			holder.tv_zan_number.setText(info.getPraise_num());
			holder.tv_sc_number.setText(info.getFav_num());
			// A tap on the author area opens that member's page with name, id and avatar as
			// extras.
			holder.ll_fabu_name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(SearchDetailsTieziActivity.this,OthersShopshareActivity.class);
					intent.putExtra("title", info.getMember_name());
					intent.putExtra("userid", info.getMember_id());
					intent.putExtra("touxiang", info.getAvatar());
					startActivity(intent);
					overridePendingTransition(R.anim.to_right, R.anim.to_left);
				}
			});
			
			imageLoader.displayImage(info.getAvatar(), holder.fensi_image, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					ImageView imageView = (ImageView) listView.findViewWithTag(imageUri);

					if (imageView != null) {
						imageView.setImageBitmap(loadedImage);
						imageView.setTag("");
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			
			 // Loads the post image through ImageDownloader with the directory string "/yiqi/dyj".
			 // onDownloadSucc uses the same tag lookup as the avatar callback.
			 mDownloader1.imageDownload(info.getPic(),
						holder.iv_first_image, "/yiqi/dyj",SearchDetailsTieziActivity.this,new OnImageDownload() {
					
					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url,
							ImageView mimageView) {
						ImageView imageView = (ImageView) listView.findViewWithTag(c_url);

						if (imageView != null) {
							imageView.setImageBitmap(bitmap);
							imageView.setTag("");
						}
					}
				});
			holder.ll_share.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ShareInfo shareinfo = new ShareInfo();
					shareinfo.setShare_desc(info.getShare_desc());
					shareinfo.setShare_image(info.getShare_image());
					shareinfo.setShare_title(info.getShare_title());
					shareinfo.setShare_url(info.getShare_url());
					// The share data and source fields are written to MainActivity's static fields
					// before the ShareLayout is created and shown.
					MainActivity.info = shareinfo;
					MainActivity.sharelocal = 1;
					MainActivity.source = "fans";
					MainActivity.source_id = info.getId();
					sc = new ShareLayout(SearchDetailsTieziActivity.this);
					sc.show();
				}
			});
			holder.ll_shoucang.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// is_favorite "1" sends an unfavorite and anything else sends a favorite. Both
					// carry the row position so hd can update that row.
					if (info.getIs_favorite().equals("1")) {
						if (getNetConnection()) {
							new deletescThread(info.getId(), position).start();
						} else {
							// Without a network, no request is sent and the text goes to
							// sendHandlerMessage instead.
							sendHandlerMessage("请检查您的网络是否已连接!");
						}
					} else {
						if (getNetConnection()) {
							new addscThread(info.getId(), position).start();
						} else {
							sendHandlerMessage("请检查您的网络是否已连接!");
						}

					}
				}
			});
			holder.ll_zan.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (getNetConnection()) {
						new addzanThread(info.getId(), position).start();
					} else {
						sendHandlerMessage("请检查您的网络是否已连接!");
					}
				}
			});
			return convertView;
		}
	}
	/**
	 * The share panel last opened from a row; a new one is created on each share tap.
	 */
	private ShareLayout sc;
	ImageDownloader mDownloader1;
	/**
	 * Posts add_praise for one post id. The reply goes to hd as code 37 with arg1 set to the row
	 * position, and an exception sends code 38.
	 */
	private class addzanThread extends Thread {
		String id;
		int position;

		public addzanThread(String id, int position) {
			this.id = id;
			this.position = position;
		}

		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("id", id);
				HasSdk.setPublic("add_praise", json, SearchDetailsTieziActivity.this);
				String jsonData = HttpConBase.getJsonByPost(
						getResources().getString(R.string.appurl),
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
	 * Posts add_favorite with goods_ids and type "1". The reply goes to hd as code 35 with the row
	 * position in arg1, and an exception sends code 36.
	 */
	private class addscThread extends Thread {
		String id;
		int position;

		public addscThread(String id, int position) {
			this.id = id;
			this.position = position;
		}
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("goods_ids", id);
				json.put("type", "1");
				HasSdk.setPublic("add_favorite", json, SearchDetailsTieziActivity.this);
				String jsonData = HttpConBase.getJsonByPost(getResources().getString(R.string.appurl), json.toString(), "utf-8");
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
	 * Posts del_favorite with the same fields as addscThread. The reply goes to hd as code 34 with
	 * the row position in arg1, and an exception sends code 33.
	 */
	private class deletescThread extends Thread {
		String id;
		int position;

		public deletescThread(String id, int position) {
			this.id = id;
			this.position = position;
		}

		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("goods_ids", id);
				json.put("type", "1");
				HasSdk.setPublic("del_favorite", json, SearchDetailsTieziActivity.this);
				String jsonData = HttpConBase.getJsonByPost(
						getResources().getString(R.string.appurl),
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
	 * Holds a row's views and is stored as the row's tag, so getView can tell a recycled row from
	 * a new one.
	 */
	class GoodHodler {
		CircularImage fensi_image;
		TextView fensi_name;
		ImageView iv_first_image;
		TextView tv_content;
		ImageView iv_tiezi_shouchang;
		TextView tv_bianji;
		TextView tv_sc_number;
		TextView tv_share_number;
		TextView tv_zan_number;
		LinearLayout ll_zan;
		LinearLayout ll_shoucang;
		LinearLayout ll_share;
		LinearLayout ll_fabu_name;
		LinearLayout ll_jianju;
		LinearLayout ll_bianji;
	}
}
