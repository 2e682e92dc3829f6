/*
 * Shows a paged feed of fan posts in a pull-to-refresh XListView and lets a logged-in user share,
 * favorite, unfavorite or praise each post. onCreate and the list listeners start worker threads
 * (StarThread for page 1, an inline Runnable for later pages, and one thread class per row action)
 * that each post JSON to the app URL and hand the raw reply to the Handler hd through a numeric
 * message code. hd runs on the UI thread: it parses the reply and updates goodList, the paging
 * fields page, maxPage and maxtime, the adapter and the list's refresh and load-more states.
 * MyAdapter reads goodList directly, so every change to that list is followed by
 * notifyDataSetChanged or a new adapter.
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
import android.widget.AdapterView;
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
import com.talvirio.daiyanjie.model.ShareInfo;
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

public class NewShopShareActivity extends BaseActivity1 implements
		OnClickListener {

	/**
	 * Total page count, taken from "page_total" in the last list reply; load-more stays enabled
	 * only while page is below it.
	 */
	private int maxPage = 0;

	/**
	 * Number of the last page requested; reset to 1 on first-page loads, raised before each
	 * load-more request and lowered again when that request fails.
	 */
	private int page = 1;

	/**
	 * "max_time" from the last first-page reply, sent back as "timestamp" with every load-more
	 * request; the first-page request itself always sends an empty timestamp.
	 */
	String maxtime = "";
	
	XListView listView;
	
	private ShareLayout sc;
	
	MyAdapter adapter;
	
	ImageDownloader mDownloader1;
	
	LinearLayout ll_toleft;
	
	/**
	 * Posts currently shown, as StarListInfo objects; index i in this list is row i + 1 in
	 * listView, and row actions carry this index back to hd as msg.arg1.
	 */
	private List<Object> goodList;
	
	/**
	 * Holds one freshly parsed page before it is appended to goodList by message code 2.
	 */
	private List<Object> ziList;
	
	private DisplayImageOptions options;
	
	int width = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_new_shopshare);
		ll_toleft = (LinearLayout) findViewById(R.id.ll_toleft);
		listView = (XListView) findViewById(R.id.listView);
		
		width = getWindowManager().getDefaultDisplay().getWidth();
		
		goodList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();
		
		ll_toleft.setOnClickListener(this);
		
		// With a network the progress dialog stays up until hd gets code 4 or 5 from StarThread;
		// without one an empty adapter is set so the list has something to draw, and load-more is
		// switched off.
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(this, "正在下载数据中...");
			new StarThread().start();
		} else {
			adapter = new MyAdapter( this);
			listView.setAdapter(adapter);
			Toast.makeText(this, "您的网络连接错误，请检查更新！",
					Toast.LENGTH_SHORT).show();
			listView.setPullLoadEnable(false);
		}
		// A pull-down refresh restarts from page 1 through StarThread; with no network, code 6
		// only ends the refresh animation and leaves the current rows in place.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (getNetConnection()) {
					page = 1;
					new StarThread().start();
				}else {
					hd.sendEmptyMessage(6);
				}

			}

			@Override
			public void onLoadMore() {
				// A new page request starts only when getProgressState() returns true.
				if (listView.getProgressState()) {

					new Thread(new Runnable() {
						public void run() {
							if (getNetConnection()) {
								try {
									// page is raised before the request so hd's code 2 can compare
									// the new page with maxPage; codes 2 (on error) and 13 lower
									// it again, so a failed request for page 3 leaves page at 2
									// and the next pull asks for page 3 again.
									page++;
									JSONObject json = new JSONObject();
									json.put("page", page);
									json.put("page_size", "10");
									json.put("timestamp", maxtime);
									HasSdk.setPublic("fans_post_list", json, NewShopShareActivity.this);
									String jsonData = HttpConBase
											.getJsonByPost(getResources().getString(
													R.string.appurl), json.toString(),
													"utf-8");
									// The reply goes through hd because list views and the adapter
									// may only be touched on the UI thread.
									Message msg = Message.obtain();
									msg.what = 2;
									msg.obj = jsonData;
									hd.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									hd.sendEmptyMessage(13);
								}
							} else {
								// Code 12 only stops the load-more footer; page needs no rollback
								// here because it is raised only inside the network branch.
								hd.sendEmptyMessage(12);
							}
						};
					}).start();
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The code treats row 0 and row goodList.size() + 1 as non-post rows, so a tap on
				// row p opens the post at goodList index p - 1; for example, with 10 posts, rows 1
				// to 10 open posts and row 11 does nothing.
				if (arg2 != goodList.size() + 1) {
					if (arg2 > 0) {
						StarListInfo mGoodsInfo = (StarListInfo) goodList.get(arg2 - 1);
						Intent intent = new Intent(NewShopShareActivity.this,TieziDetailsActivity.class);
						intent.putExtra("id", mGoodsInfo.getId());
	                    startActivity(intent);
	                    overridePendingTransition(R.anim.to_right, R.anim.to_left); 
					}
				}
			}
		});
		
	}

	/**
	 * Message codes: 4 and 5 are page-1 reply and failure, 2 is a later page, 6, 12 and 13 are
	 * refresh or load-more failures, 24 and 23 unfavorite, 25 and 26 favorite, 27 and 28 praise.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Page-1 reply: page_total and max_time are read before error_code is checked, so a
			// reply missing either one falls into the catch branch with the same outcome as a
			// server error.
			if (msg.what == 4) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					// 获得总页数
					maxPage = Integer.parseInt(j.getString("page_total"));
					maxtime = j.getString("max_time");
					// Only error_code "0000" counts as success; any other code shows an error
					// toast and leaves an empty list.
					if (error_code.equals("0000")) {
						page = 1;
						String goods = j.getString("fanspost");
						goodList.clear();
						// A "fanspost" value of "[]" or "null" leaves goodList empty, so the list
						// is shown blank rather than parsed.
						if (goods.equals("[]") || goods.equals("null")) {

						} else {
							try {
								goodList = ParseJsonCommon.parseJsonData(goods, StarListInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// A new adapter is set instead of notifying the old one, which also
						// returns the list to its top.
						adapter = new MyAdapter(NewShopShareActivity.this);
						listView.setAdapter(adapter);
						listView.setBackgroundColor(getResources().getColor(R.color.white));
						// Example: page_total 1 means everything fits on page 1, so pull-up
						// loading is disabled; page_total 3 enables it.
						if (maxPage > 1) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					} else {
						
						adapter = new MyAdapter(NewShopShareActivity.this);
						listView.setAdapter(adapter);
						listView.setPullLoadEnable(false);
						page = 1;
						Toast.makeText(NewShopShareActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					adapter = new MyAdapter(NewShopShareActivity.this);
					listView.setAdapter(adapter);
					listView.setPullLoadEnable(false);
					page = 1;
					Toast.makeText(NewShopShareActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
					listView.stopRefresh();
					listView.setRefreshTime(new Date().toLocaleString());
				} finally {
					// The progress dialog from onCreate is closed here whatever the outcome.
					CustomProgressDialog.stopProgressDialog();
				}
			}
			// StarThread threw before a reply arrived: show an empty list and close the dialog.
			if (msg.what == 5) {
				adapter = new MyAdapter( NewShopShareActivity.this);
				listView.setAdapter(adapter);
				listView.setPullLoadEnable(false);
				listView.stopRefresh();
				page = 1;
				CustomProgressDialog.stopProgressDialog();
			}
			// Later-page reply: its rows are appended to goodList rather than replacing it, and
			// maxPage is refreshed from this reply.
			if (msg.what == 2) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					// 获得总页数
					maxPage = Integer.parseInt(j.getString("page_total"));
					if (error_code.equals("0000")) {
						// Example: with maxPage 3, after page 3 arrives page >= maxPage, so the
						// footer stops offering more.
						if (page >= maxPage) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}

						String goods = j.getString("fanspost");
						ziList.clear();
						try {
							ziList = ParseJsonCommon.parseJsonData(goods, StarListInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// If parsing threw, ziList is still the empty list cleared above, so
						// nothing is appended but the loading states are still cleared.
						goodList.addAll(ziList);
						adapter.notifyDataSetChanged();
						listView.stopRefresh();
						listView.stopLoadMore();
					} else {
						Toast.makeText(NewShopShareActivity.this, "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						// The page > 1 guard keeps page from dropping below 1.
						if (page > 1) {
							page--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(NewShopShareActivity.this, "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					if (page > 1) {
						page--;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
			if (msg.what == 6) {
				Toast.makeText(NewShopShareActivity.this, "您的网络不给力，请检查更新!",
						Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
			}
			if (msg.what == 12) {
				listView.stopLoadMore();
			}
			if (msg.what == 13) {
				Toast.makeText(NewShopShareActivity.this, "数据返回错误!",
						Toast.LENGTH_SHORT).show();
				if (page > 1) {
					page--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			if (msg.what == 23) {
				Toast.makeText(NewShopShareActivity.this, "取消收藏失败!",
						Toast.LENGTH_SHORT).show();
			}
			// Unfavorite reply: arg1 is the goodList index of the tapped row; status "1" clears
			// the flag and lowers fav_num by one, status "0" shows a failure, and any other status
			// changes nothing.
			if (msg.what == 24) {//delete
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					int position = msg.arg1;
					if (error_code.equals("0000")) {
						String status = j.getString("status");
						if (status.equals("0")) {
							Toast.makeText(NewShopShareActivity.this, "取消收藏失败!",
									Toast.LENGTH_SHORT).show();
						} else if (status.equals("1")) {
							Toast.makeText(NewShopShareActivity.this, "取消收藏成功!",
									Toast.LENGTH_SHORT).show();
							// The row is edited in place and stored back at the same index, and
							// the favorite icon and count are redrawn by notifyDataSetChanged.
							StarListInfo info = (StarListInfo) goodList.get(position);
			            	info.setIs_favorite("0");
			            	info.setFav_num((Integer.parseInt(info.getFav_num()) - 1) + "");
			            	goodList.set(position, info);
			            	adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(NewShopShareActivity.this, "取消收藏失败!",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(NewShopShareActivity.this, "取消收藏失败!",
							Toast.LENGTH_SHORT).show();
				}  finally {
					CustomProgressDialog.stopProgressDialog();
				}
			}
			// Favorite reply: any status other than "0" counts as success, setting is_favorite to
			// "1" and raising fav_num by one.
			if (msg.what == 25) {//add
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					int position = msg.arg1;
					if (error_code.equals("0000")) {
						String status = j.getString("status");
						if (status.equals("0")) {
							Toast.makeText(NewShopShareActivity.this, "收藏失败!",
									Toast.LENGTH_SHORT).show();
						} else {
							StarListInfo info = (StarListInfo) goodList.get(position);
			            	info.setIs_favorite("1");
			            	info.setFav_num((Integer.parseInt(info.getFav_num()) + 1) + "");
			            	goodList.set(position, info);
			            	adapter.notifyDataSetChanged();
							Toast.makeText(NewShopShareActivity.this, "收藏成功!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(NewShopShareActivity.this, "收藏失败!",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(NewShopShareActivity.this, "收藏失败!",
							Toast.LENGTH_SHORT).show();
				}
			}
			if (msg.what == 26) {
				Toast.makeText(NewShopShareActivity.this, "收藏失败!",
						Toast.LENGTH_SHORT).show();
			}
			
			// Praise reply: status "1" raises praise_num by one, "0" is a failure, and any other
			// status is reported as already praised.
			if (msg.what == 27) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					int position = msg.arg1;
					if (error_code.equals("0000")) {
						String status = j.getString("status");
						if (status.equals("0")) {
							Toast.makeText(NewShopShareActivity.this, "点赞失败!",
									Toast.LENGTH_SHORT).show();
						} else if (status.equals("1")) {
							StarListInfo info = (StarListInfo) goodList.get(position);
			            	info.setPraise_num((Integer.parseInt(info.getPraise_num()) + 1) + "");
			            	goodList.set(position, info);
			            	adapter.notifyDataSetChanged();
							Toast.makeText(NewShopShareActivity.this, "点赞成功!",
									Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(NewShopShareActivity.this, "您已经点过赞!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// On a non-"0000" code the server's own "error_msg" text is shown.
						Toast.makeText(NewShopShareActivity.this, j.getString("error_msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(NewShopShareActivity.this, "点赞失败!",
							Toast.LENGTH_SHORT).show();
				}
			}
			
			if (msg.what == 28) {
				Toast.makeText(NewShopShareActivity.this, "点赞失败!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back button in the layout is handled here; it leaves with the same animation as
		// the hardware back key.
		switch (v.getId()) {
		case R.id.ll_toleft:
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
		// Analytics page start and resume are paired with the end and pause calls in onPause.
		MobclickAgent.onPageStart("NewShopShareActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NewShopShareActivity");
		MobclickAgent.onPause(this);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled (repeat count 0), so the exit animation is applied
        // once; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Shared loader instance used by every row for avatar images.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * View references for one row, stored as that row view's tag so a recycled view can be
	 * rebound.
	 */
	class GoodHodler {
		CircularImage fensi_image;//粉丝头像
		TextView fensi_name;//粉丝名称
		ImageView iv_first_image;//发贴一张图片
		TextView tv_content;//发帖内容
		TextView tv_bianji;//编辑推荐
		ImageView iv_tiezi_shouchang;//编辑推荐后面的收藏
		LinearLayout ll_share;//分享
		TextView tv_share_number;//分享个数
		LinearLayout ll_zan;//点赞
		TextView tv_zan_number;//点赞个数
		LinearLayout ll_shoucang;//收藏
		TextView tv_sc_number;//收藏个数
		LinearLayout ll_jianju;//间距
		LinearLayout ll_bianji;//编辑推荐
		
		LinearLayout ll_fabu_name;//发布者
	}

	/**
	 * Reads goodList directly on every call, so the count and rows always reflect whatever list
	 * object the field holds at that moment.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public MyAdapter( Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			// Rebuilds the activity-wide avatar display options each time an adapter is created:
			// placeholder avatar while loading, for an empty URI and on failure, with memory and
			// disk caching.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_touxiang) // 在ImageView加载过程中显示图片
			.showImageForEmptyUri(R.drawable.img_touxiang) // image连接地址为空时
			.showImageOnFail(R.drawable.img_touxiang) // image加载失败
			.cacheInMemory() // 打开内存缓存
			.cacheOnDisc() // 打开硬盘缓存（存储到sdcard中）
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build(); // 创建配置过得DisplayImageOption对象
		}

		@Override
		public int getCount() {
			return goodList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return goodList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as its id.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Created on the first bind and then reused by all rows.
			if(mDownloader1==null){
		        mDownloader1 = new ImageDownloader();
			}
			View view = null;
			final GoodHodler holder;
			final StarListInfo info = (StarListInfo) goodList.get(position);
			// A recycled view is reused only if it carries a holder; otherwise a fresh row is
			// inflated and given a new holder.
			if (convertView == null || convertView.getTag() == null) {
				holder = new GoodHodler();
				view = inflater.inflate(R.layout.layout_star_info_item2, null);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (GoodHodler) view.getTag();
			}
				
			// Child views are looked up again on every bind, even when the holder came from a
			// recycled row.
			holder.fensi_image = (CircularImage) view.findViewById(R.id.fensi_image);
			holder.fensi_name = (TextView) view.findViewById(R.id.fensi_name);
			holder.iv_first_image = (ImageView) view.findViewById(R.id.iv_first_image);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.tv_bianji = (TextView) view.findViewById(R.id.tv_bianji);
			holder.iv_tiezi_shouchang = (ImageView) view.findViewById(R.id.iv_tiezi_shouchang);
			holder.ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
			holder.tv_share_number = (TextView) view.findViewById(R.id.tv_share_number);
			holder.ll_zan = (LinearLayout) view.findViewById(R.id.ll_zan);
			holder.tv_zan_number = (TextView) view.findViewById(R.id.tv_zan_number);
			holder.ll_shoucang = (LinearLayout) view.findViewById(R.id.ll_shouchang);
			holder.tv_sc_number = (TextView) view.findViewById(R.id.tv_sc_number);
			holder.ll_jianju = (LinearLayout) view.findViewById(R.id.ll_jianju);
			holder.ll_bianji = (LinearLayout) view.findViewById(R.id.ll_bianji);
			holder.ll_fabu_name = (LinearLayout) view.findViewById(R.id.ll_fabu_name);
			
			// The spacer below a post is hidden only for the last post, so the list does not end
			// with a gap.
			if(position==goodList.size()-1){
				holder.ll_jianju.setVisibility(View.GONE);
			}else{
				holder.ll_jianju.setVisibility(View.VISIBLE);
			}
			
			// An empty brand or the literal text "null" hides the recommendation block.
			if(info.getBrand().equals("") || info.getBrand().equals("null")){
				holder.ll_bianji.setVisibility(View.GONE);
			}else{
				holder.ll_bianji.setVisibility(View.VISIBLE);
			}
			
			if(info.getIs_favorite().equals("1")){
				holder.iv_tiezi_shouchang.setImageResource(R.drawable.star_shouchang);
			}else{
				holder.iv_tiezi_shouchang.setImageResource(R.drawable.star);
			}
			
			// Each image view is tagged with its URL and reset to a placeholder, so the load
			// callbacks can find the view still showing that URL; a recycled view rebound to
			// another post no longer matches the old URL.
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
			
			holder.ll_fabu_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewShopShareActivity.this,OthersShopshareActivity.class);
					intent.putExtra("title", info.getMember_name());
					intent.putExtra("userid", info.getMember_id());
					intent.putExtra("touxiang", info.getAvatar());
                    startActivity(intent);
                    overridePendingTransition(R.anim.to_right, R.anim.to_left); 
				}
			});

			// The display call already receives the target view; the listener also sets the bitmap
			// itself on whichever view in the list still carries the URL as its tag.
			imageLoader.displayImage(info.getAvatar(), holder.fensi_image, options, new ImageLoadingListener() {          
	            @Override  
	            public void onLoadingStarted(String imageUri, View view) {  

	            }  
	            @Override  
	            public void onLoadingFailed(String imageUri, View view,  
	                    FailReason failReason) {  

	            }  
	            @Override  
	            public void onLoadingComplete(String imageUri, View view,  
	                    Bitmap loadedImage) {  
	                // The tag is cleared after the bitmap is set, so later lookups for the same
	                // URL no longer match this view.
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
			// Post images go through ImageDownloader rather than the avatar loader; its success
			// callback uses the same tag lookup as the avatar path.
			mDownloader1.imageDownload(info.getPic(), holder.iv_first_image, "/yiqi/dyj", NewShopShareActivity.this, new OnImageDownload() {
				@Override
				public void onDownloadSucc(Bitmap bitmap, String c_url,ImageView mimageView) {
					ImageView imageView = (ImageView) listView.findViewWithTag(c_url);  
	                if (imageView != null) {  
	                    imageView.setImageBitmap(bitmap);
	                    imageView.setTag("");
	                }  
				}
			});
			
			holder.ll_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sharing requires a login; otherwise LoginActivity opens with type
					// "fragment2in".
					if (isLogin()) {
						ShareInfo shareinfo = new ShareInfo();
				    	shareinfo.setShare_desc(info.getShare_desc());
				    	shareinfo.setShare_image(info.getShare_image());
				    	shareinfo.setShare_title(info.getShare_title());
				    	shareinfo.setShare_url(info.getShare_url());
				    	// These static fields on MainActivity are filled before ShareLayout is
				    	// created and shown.
				    	MainActivity.info = shareinfo;
				    	MainActivity.sharelocal = 1;
				    	MainActivity.source = "fans";
				    	MainActivity.source_id = info.getId();
				    	
						sc = new ShareLayout(NewShopShareActivity.this);
			    		sc.show();
					} else {
						Intent it = new Intent(NewShopShareActivity.this,LoginActivity.class);
						it.putExtra("type", "fragment2in");
				    	startActivity(it);
				    	overridePendingTransition(R.anim.to_right, R.anim.to_left); 
					}
				}
			});
			holder.ll_shoucang.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The current is_favorite value picks the request: "1" sends an unfavorite,
					// anything else a favorite, both carrying the row's goodList index so hd
					// updates that row.
					if(isLogin()){
						if(info.getIs_favorite().equals("1")){
							if (getNetConnection()) {
								new deletescThread(info.getId(), position).start();
							} else {
								sendHandlerMessage("请检查您的网络是否已连接!");
							}
						}else{
							if (getNetConnection()) {
								System.out.println("info.getId()sc========"+info.getId());
								new addscThread(info.getId(), position).start();
							} else {
								sendHandlerMessage("请检查您的网络是否已连接!");
							}
						}
					}else{
						Intent it = new Intent(NewShopShareActivity.this,LoginActivity.class);
						it.putExtra("type", "fragment2in");
						startActivity(it);
						overridePendingTransition(R.anim.to_right, R.anim.to_left); 
					}
				}
			});
			
			holder.ll_zan.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Praise always sends an add request; a repeat praise is settled by the status
					// in the reply (code 27).
					if(isLogin()){
						if (getNetConnection()) {
							new addzanThread(info.getId(), position).start();
						} else {
							sendHandlerMessage("请检查您的网络是否已连接!");
						}
					}else{
						Intent it = new Intent(NewShopShareActivity.this,LoginActivity.class);
						it.putExtra("type", "fragment2in");
						startActivity(it);
						overridePendingTransition(R.anim.to_right, R.anim.to_left); 
					}
				}
			});
			
			return view;
		}
	}
	
	/**
	 * 发贴
	 * 
	 */
	private class StarThread extends Thread {
		/**
		 * Always asks for page 1 with an empty timestamp; the reply goes to hd as code 4, and any
		 * exception before that is sent as code 5.
		 */
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("page", "1");
				json.put("page_size", "10");
				json.put("timestamp", "");
				HasSdk.setPublic("fans_post_list", json, NewShopShareActivity.this);
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				System.out.println("json.toString()==========" + json.toString());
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
	 * 收藏
	 * 
	 */
	private class addscThread extends Thread {
		/**
		 * Post id sent in the request and the goodList index passed back to hd as arg1.
		 */
		String id;
		int position;
		public addscThread(String id,int position) {
			this.id = id;
			this.position = position;
		}
		/**
		 * Sends the "add_favorite" action with the post id under "goods_ids" and type "1"; the
		 * reply is delivered as code 25, or code 26 if anything throws.
		 */
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("goods_ids", id);
				json.put("type", "1");
				HasSdk.setPublic("add_favorite", json, NewShopShareActivity.this);
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 25;
				msg.obj = jsonData;
				msg.arg1 = position;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(26);
			}
		}
	}
	
	/**
	 * 取消收藏
	 * 
	 */
	private class deletescThread extends Thread {
		/**
		 * Post id to unfavorite and the goodList index of its row.
		 */
		String id;
		int position;
		public deletescThread(String id,int position) {
			this.id = id;
			this.position = position;
		}
		/**
		 * Same request shape as addscThread but with the "del_favorite" action; the reply is code
		 * 24, failure code 23.
		 */
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("goods_ids", id);
				json.put("type", "1");
				HasSdk.setPublic("del_favorite", json, NewShopShareActivity.this);
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 24;
				msg.obj = jsonData;
				msg.arg1 = position;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(23);
			}
		}
	}
	
	/**
	 * 点赞
	 * 
	 */
	private class addzanThread extends Thread {
		/**
		 * Post id to praise and the goodList index of its row.
		 */
		String id;
		int position;
		public addzanThread(String id,int position) {
			this.id = id;
			this.position = position;
		}
		/**
		 * Sends the "add_praise" action with the post id under "id"; the reply is code 27, failure
		 * code 28.
		 */
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("id", id);
				HasSdk.setPublic("add_praise", json, NewShopShareActivity.this);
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
}
