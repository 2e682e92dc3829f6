/*
 * Shows a points-shop goods list two items per row, loading it page by page and showing the user's
 * cached points balance. Worker threads (StarThread, the pull-to-refresh and load-more listeners,
 * infoThread) build a JSON request, POST it to the app URL and pass the raw reply to the handler
 * hd by message code. hd parses the reply on the main thread and updates the shared state that
 * MyAdapter reads: goodList, padState, page, maxPage and maxtime. onResume refetches user info so
 * the credit text and the stored user preferences follow the server.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.model.JifenShopInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

public class JifenShopActivity extends BaseActivity1 implements View.OnClickListener {
private ImageView back_btn;
LinearLayout ll_empty;
XListView listView;
/**
 * goodList holds every loaded item plus, when the count is odd, one padding copy of its first
 * item; ziList holds only the most recent load-more page before it is appended.
 */
private List<Object> goodList,ziList;
ImageDownloader mDownloader;
ImageDownloader mDownloader1;
   MyAdapter adapter;
   /**
    * Stays 0 until the first non-empty page arrives; after that it is 1 when goodList ends with a
    * padding copy and 2 when every entry is real.
    */
   int padState=0;
   private TextView tv_jifen;
   private LinearLayout ll_duihuanrecord;
	
	/**
	 * maxPage comes from the server's page_total; page is the last page requested and is rolled
	 * back when a load-more fails; maxtime is the max_time of the last first-page reply and is
	 * sent with every later page.
	 */
	private int maxPage = 0;
	private int page = 1;
	String maxtime="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_jifenshop);
		back_btn=(ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		ll_duihuanrecord = (LinearLayout) findViewById(R.id.ll_duihuanrecord);
		// Shows the stored credit at once; the value is replaced when the user-info reply in hd
		// (code 14) succeeds.
		tv_jifen.setText(getPreference("credit"));
		ll_duihuanrecord.setOnClickListener(this);
		
		goodList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();
		ll_empty=(LinearLayout) findViewById(R.id.ll_empty);
		listView=(XListView) findViewById(R.id.listView);
		// Without a network the list gets an empty adapter and loading more is switched off, so
		// the screen stays blank until a refresh succeeds.
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(JifenShopActivity.this,
					"正在更新数据...");
			new StarThread().start();
		} else {
			Toast.makeText(JifenShopActivity.this, "请检查您的网络是否已连接!", Toast.LENGTH_SHORT).show();
			adapter = new MyAdapter(JifenShopActivity.this);
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(false);
		}
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (getNetConnection()) {
							JSONObject json;
							try {
								// The page counter is reset on the worker thread before sending,
								// so a load-more that starts after this continues from page 2.
								page=1;
								json = new JSONObject();
							    json.put("page", "1");
								json.put("page_size", "10");
								// An empty timestamp asks for the newest data; the max_time in the
								// reply becomes maxtime for later pages.
								json.put("timestamp", "");
								// The action name and the body are handed to HasSdk.setPublic
								// before the body is serialized, and each request in this class
								// follows this order.
								HasSdk.setPublic("points_goods_list",json,JifenShopActivity.this);
								String jsonData=HttpConBase.getJsonByPost(getResources().getString(R.string.appurl),json.toString(), "utf-8");
								Message msg=Message.obtain();
								msg.what=4;
								msg.obj=jsonData;
								hd.sendMessage(msg);
							} catch (final Exception e) {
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
				// A load-more starts only when listView.getProgressState() returns true.
				if (listView.getProgressState()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (getNetConnection()) {
								JSONObject json;
								try {
									// The counter is raised before the request; codes 13 and 2, on
									// failure, lower it again but never below 1. For example, a
									// failed request for page 3 sets page back to 2, so the next
									// attempt asks for page 3 again.
									page += 1;
									json = new JSONObject();
								    json.put("page",page+"");
									json.put("page_size", "10");
									json.put("timestamp", maxtime);
									HasSdk.setPublic("points_goods_list",json,JifenShopActivity.this);
									String jsonData=HttpConBase.getJsonByPost(getResources().getString(R.string.appurl),json.toString(), "utf-8");
									Message msg=Message.obtain();
									msg.what=2;
									msg.obj=jsonData;
									hd.sendMessage(msg);
								} catch (final Exception e) {
									e.printStackTrace();
									hd.sendEmptyMessage(13);
								}
							} else {
								hd.sendEmptyMessage(12);

							}
						}
					}).start();

				}
			}
		});

	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("JifenShopActivity"); // 手动统计页面
		MobclickAgent.onResume(this);
	    if (getNetConnection()) {
			new infoThread().start();
		}
	}
	
	/**
	 * Message codes: 4 is a first-page or refresh result, 5 a failed first-page request, 6 no
	 * network on refresh, 2 a load-more result, 12 no network on load-more, 13 a failed load-more
	 * request, 14 the user-info result.
	 */
	private Handler hd=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==4){
				try {
					JSONObject j=new JSONObject((String)msg.obj);
					String error_code=j.getString("error_code");
					// page_total and max_time are read before error_code is checked, so a reply
					// that lacks either throws into the catch below and is handled as an error.
					maxPage=Integer.parseInt(j.getString("page_total"));
					maxtime=j.getString("max_time");
					  if (error_code.equals("0000")) {
							page=1;
							// A pgoods value of "[]" or "null", or one that fails to parse, leaves
							// goodList as the cleared empty list, and the empty view is shown.
							String goods=j.getString("pgoods");
							goodList.clear();
							if (!goods.equals("[]")&&!goods.equals("null")) {
								try {
									goodList = ParseJsonCommon.parseJsonData(goods, JifenShopInfo.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Each first-page result builds a fresh adapter, while load-more only
							// notifies the existing one; both read the goodList field directly, so
							// reassigning the list here is still seen.
							adapter=new MyAdapter(JifenShopActivity.this);
							if (goodList.size()>0) {
								ll_empty.setVisibility(View.GONE);
							    listView.setVisibility(View.VISIBLE);
							    JifenShopInfo info=(JifenShopInfo) goodList.get(0);
								// An odd count is padded with a copy of the first item so that
								// getView can always read index position*2+1; padState=1 marks that the
								// last row's second cell is only padding, padState=2 that every cell is
								// real.
								if (goodList.size()%2==1) {
									goodList.add(info);
									padState=1;
								}else {
									padState=2;
								}
							    
							}else {
								ll_empty.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
							listView.setBackgroundColor(getResources().getColor(R.color.white));
							listView.setAdapter(adapter);
							CustomProgressDialog.stopProgressDialog();
							// Pull-to-load is enabled only when the server reports more than one
							// page.
							if (maxPage > 1) {
							    listView.setPullLoadEnable(true);
							} else {
							    listView.setPullLoadEnable(false);
							}
							listView.stopRefresh();
							listView.setRefreshTime(new Date().toLocaleString());
						}else{
							adapter = new MyAdapter(JifenShopActivity.this);
							listView.setAdapter(adapter);
							listView.setPullLoadEnable(false);
							page = 1;
							Toast.makeText(JifenShopActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
							listView.stopRefresh();
							listView.setRefreshTime(new Date().toLocaleString());
						}
					
				} catch (Exception e) {
					e.printStackTrace();
					adapter = new MyAdapter(JifenShopActivity.this);
					listView.setAdapter(adapter);
					listView.setPullLoadEnable(false);
					page = 1;
					Toast.makeText(JifenShopActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
					listView.stopRefresh();
					listView.setRefreshTime(new Date().toLocaleString());
				}finally{
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if (msg.what == 5) {
				adapter = new MyAdapter(JifenShopActivity.this);
				listView.setAdapter(adapter);
				listView.setPullLoadEnable(false);
				listView.stopRefresh();
				page = 1;
				CustomProgressDialog.stopProgressDialog();
			}
			if (msg.what == 6) {

				Toast.makeText(JifenShopActivity.this, "您的网络不给力，请检查更新!", Toast.LENGTH_SHORT).show();
				listView.stopRefresh();

			}
			if (msg.what == 2) {
				try {
					JSONObject j=new JSONObject((String)msg.obj);
					String error_code=j.getString("error_code");
					 maxPage = Integer.parseInt(j.getString("page_total"));
					  if (error_code.equals("0000")) {
							// page already counts the page just requested, so reaching page_total
							// stops further loads; with page 3 of 3 the footer is disabled.
							if (page>=maxPage) {
							   listView.setPullLoadEnable(false);
							}else{
								listView.setPullLoadEnable(true);
							}
							String goods=j.getString("pgoods");
							ziList.clear();
							try {
								// When parsing fails, ziList stays cleared and nothing is
								// appended, but the padding is still removed and restored below.
								ziList = ParseJsonCommon.parseJsonData(goods, JifenShopInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The earlier padding copy goes first, so it does not stay mid-list.
							if (padState==1) {
								goodList.remove(goodList.size()-1);
							}
							goodList.addAll(ziList);
							// Padding is reapplied to the merged list. For example, 5 real items
							// are stored as 6 with padState 1; a page of 4 more first drops the
							// copy to 5, grows to 9, then is padded to 10 with padState still 1.
							if (goodList.size()>0) {
								 JifenShopInfo info=(JifenShopInfo) goodList.get(0);
									if (goodList.size()%2==1) {
										goodList.add(info);
										padState=1;
									}else {
										padState=2;
									}
							}
							adapter.notifyDataSetChanged();
							CustomProgressDialog.stopProgressDialog();
							listView.stopRefresh();
							listView.stopLoadMore();
						}else{
							CustomProgressDialog.stopProgressDialog();
							Toast.makeText(JifenShopActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
							if (page > 1) {
								page -= 1;
							}
							listView.stopRefresh();
							listView.stopLoadMore();
						
						}
					
				} catch (Exception e) {
					e.printStackTrace();
					CustomProgressDialog.stopProgressDialog();
					Toast.makeText(JifenShopActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
					if (page > 1) {
						page -= 1;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				}
				
				
			}
			
			if (msg.what==12) {
				listView.stopLoadMore();
			}
			if (msg.what==13) {
				Toast.makeText(JifenShopActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
				if (page > 1) {
					page -= 1;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			// Preferences are saved only when error_code is "0000" and status is not "0". Each
			// getString throws JSONException on a missing key, which ends the block early: keys
			// saved before it stay saved, and later keys and the credit text are left unchanged.
			if(msg.what==14){
				try {
					JSONObject j=new JSONObject((String)msg.obj);
					String error_code=j.getString("error_code");
					if (error_code.equals("0000")) {
				    String status=j.getString("status");
				    if (!status.equals("0")) {
				    String tmp =j.getString("member_id");
					 savePreferences("userid", tmp);
					 
					 tmp =j.getString("sn");
					 savePreferences("sn", tmp);
					 
					 tmp =j.getString("usertype");
					 savePreferences("usertype", tmp);
					 
					 
					 tmp =j.getString("openid");
					 savePreferences("openid", tmp);
					 
					 
					 tmp =j.getString("nickname");
					 savePreferences("nickname", tmp);
					 
					 
					 tmp =j.getString("avatar");
					 savePreferences("avatar", tmp);
					
					 tmp =j.getString("credit");
					 savePreferences("credit", tmp);
				
					 tmp  = j.getString("mobile");
					 savePreferences("mobile", tmp);
					 
					 tmp =j.getString("created");
					 savePreferences("created", tmp);
					 
					 tmp=j.getString("ip");
					 savePreferences("ip", tmp);
					 	
					 tv_jifen.setText(getPreference("credit"));
					}
				  }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
	};
	
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
	// Back closes the screen with the same slide-out animation as the hardware back key in
	// onKeyDown.
	case R.id.back_btn:
		finish();
		overridePendingTransition(R.anim.in_from_left,R.anim.out_of_right);
		break;
	case R.id.ll_duihuanrecord:
		Intent intent=new Intent(JifenShopActivity.this, DuihuanListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.to_right, R.anim.to_left);
		break;
	default:
		break;
	}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("JifenShopActivity");
		MobclickAgent.onPause(this);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so holding the key does not finish the activity
		// again through repeat events.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_of_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 数据加载
	private class StarThread extends Thread {

		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
			    json.put("page", "1");
				json.put("page_size", "10");
				json.put("timestamp", "");
				HasSdk.setPublic("points_goods_list",json,JifenShopActivity.this);
				String jsonData=HttpConBase.getJsonByPost(getResources().getString(R.string.appurl),json.toString(), "utf-8");
				Message msg=Message.obtain();
				msg.what=4;
				msg.obj=jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(5);
			}
		}

	}
	//用户信息
	private class infoThread extends Thread {

		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("type", "select");
				HasSdk.setPublic("user_info",json,JifenShopActivity.this);
				String jsonData=HttpConBase.getJsonByPost(getResources().getString(R.string.appurl),json.toString(), "utf-8");
				Message msg=Message.obtain();
				msg.what=14;
				msg.obj=jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Holds the views of one row's two cells: the unsuffixed fields are the left item and the
	 * fields ending in 1 the right item.
	 */
	class GoodHodler {

		TextView tv_title, tv_number,content,tv_title1, tv_number1,content1;
		LinearLayout ll_first,ll_second;
		ImageView iv_image,iv_image1;
	}
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		@SuppressWarnings("unused")
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Rows are half the list size, rounded up; because goodList is kept at an even length,
			// this is simply size/2, for example 6 entries give 3 rows.
			return goodList.size() % 2 == 0 ? goodList.size() / 2 : goodList.size() / 2 + 1;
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
			// Both downloaders are created on the first getView call and then reused for every
			// row.
			if(mDownloader==null){
				mDownloader = new ImageDownloader();
			}
			if(mDownloader1==null){
				mDownloader1 = new ImageDownloader();
			}
			final GoodHodler holder;
			View view = null;
			if (convertView == null || convertView.getTag() == null) {
				view = View.inflate(JifenShopActivity.this, R.layout.layout_jifenshop_item, null);
				holder = new GoodHodler();
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (GoodHodler) view.getTag();
			}
			holder.ll_first = (LinearLayout) view.findViewById(R.id.ll_first);	
			holder.ll_second = (LinearLayout) view.findViewById(R.id.ll_second);
			holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
			holder.content = (TextView) view.findViewById(R.id.tv_content);
			holder.tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
			holder.tv_number1 = (TextView) view.findViewById(R.id.tv_number1);
			holder.content1 = (TextView) view.findViewById(R.id.tv_content1);
			holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
			holder.iv_image1 = (ImageView) view.findViewById(R.id.iv_image1);
			// Each cell's tag stores its goodList index as a string for the click handlers; row 2
			// gets "4" and "5".
			holder.ll_first.setTag(position * 2 + "");
			holder.ll_second.setTag(position * 2 + 1 + "");
			
			final JifenShopInfo info1 = (JifenShopInfo) goodList.get(position * 2);
			// This read of position*2+1 depends on the padding, which keeps an entry at that index
			// for the last row.
			final JifenShopInfo info2 = (JifenShopInfo) goodList.get(position * 2 + 1);
			holder.tv_title.setText(info1.getPgoods_name());
			holder.tv_title1.setText(info2.getPgoods_name());
			holder.tv_number.setText(info1.getPgoods_points());
			holder.tv_number1.setText(info2.getPgoods_points());
			holder.content.setText(info1.getPgoods_description());
			holder.content1.setText(info2.getPgoods_description());
			// Each image view is tagged with its image URL and shown with the placeholder, so a
			// recycled row does not keep the old bitmap until its download finishes.
			holder.iv_image.setTag(info1.getPgoods_image());
			holder.iv_image1.setTag(info2.getPgoods_image());
			holder.iv_image.setImageResource(R.drawable.backgroud_picture);
			holder.iv_image1.setImageResource(R.drawable.backgroud_picture);

			// With padState 1, the last row is size/2-1 (row 2 for 6 entries), and its second cell
			// is hidden. INVISIBLE keeps its space, so the first cell keeps its width. With
			// padState 0 the visibility is left as it was.
			if (padState==1) {
				if (position==goodList.size()/2-1) {
					holder.ll_second.setVisibility(View.INVISIBLE);
				}else{
					holder.ll_second.setVisibility(View.VISIBLE);
				}
			}else if (padState==2) {
				holder.ll_second.setVisibility(View.VISIBLE);
			}
			mDownloader.imageDownload(info1.getPgoods_image(), holder.iv_image, "/yiqi/dyj", JifenShopActivity.this, new OnImageDownload(){
				@Override
				public void onDownloadSucc(Bitmap bitmap,String c_url,ImageView mimageView) {
					// The bitmap goes to whichever view in the list still carries this URL as its
					// tag. If the row was recycled for another item, no view matches and the
					// bitmap is dropped. Clearing the tag afterwards stops a later lookup for the
					// same URL from matching this view.
					ImageView imageView = (ImageView) listView.findViewWithTag(c_url);
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
						imageView.setTag("");
					}
				}
			 });
			mDownloader1.imageDownload(info2.getPgoods_image(), holder.iv_image1, "/yiqi/dyj", JifenShopActivity.this, new OnImageDownload(){
				@Override
				public void onDownloadSucc(Bitmap bitmap,String c_url,ImageView mimageView) {
					ImageView imageView = (ImageView) listView.findViewWithTag(c_url);
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
						imageView.setTag("");
					}
				}
			 });
			holder.ll_first.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    System.out.println("111111111111");
				    // The item is found from the index stored in the clicked cell's tag, not from
				    // the row position, so it always matches the cell that was drawn.
				    JifenShopInfo info = (JifenShopInfo) goodList.get(Integer.parseInt((String)v.getTag()));
				    // The detail screen receives the item's link, points, image, name, storage,
				    // description and id as extras.
				    Intent intent=new Intent(JifenShopActivity.this, WebActivity1.class);
				    intent.putExtra("url", info.getUrl());//链接
				    intent.putExtra("maxJifen", info.getPgoods_points());//最大积分
					intent.putExtra("image", info.getPgoods_image());
					intent.putExtra("name", info.getPgoods_name());
					intent.putExtra("storage", info.getPgoods_storage());
					intent.putExtra("content", info.getPgoods_description());
					intent.putExtra("goodid", info.getPgoods_id());
					startActivity(intent);
					overridePendingTransition(R.anim.to_right, R.anim.to_left);
				
				}

			});
			holder.ll_second.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    System.out.println("22222222222");
					// The right cell resolves its item the same way; in a padded last row this
					// cell is invisible and does not receive clicks.
					JifenShopInfo info = (JifenShopInfo) goodList.get(Integer.parseInt((String)v.getTag()));
				    Intent intent=new Intent(JifenShopActivity.this, WebActivity1.class);
				    intent.putExtra("url", info.getUrl());//链接
				    intent.putExtra("maxJifen", info.getPgoods_points());//最大积分
					intent.putExtra("image", info.getPgoods_image());
					intent.putExtra("name", info.getPgoods_name());
					intent.putExtra("storage", info.getPgoods_storage());
					intent.putExtra("content", info.getPgoods_description());
					intent.putExtra("goodid", info.getPgoods_id());
					startActivity(intent);
					overridePendingTransition(R.anim.to_right, R.anim.to_left);
				}

			});

			return view;
		}

	}
}
