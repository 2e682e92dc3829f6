/*
 * Shows a paged list of evaluations for the id passed in the "tid" extra, loaded from the app
 * server ten at a time. PinlunThread posts a request for page 1 and hands the raw reply to the
 * main-thread handler hd as message 44, or sends 45 if the request throws. Load-more runs an
 * inline thread that raises page and sends message 2 for the handler to append. The handler owns
 * goodList, maxPage and maxtime. The first-page reply must arrive before load-more, because each
 * later request sends back the max_time value that this reply stores.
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

import com.doublefi123.diary.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.model.PinglunInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.IsPhone;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AllPinglunActivity extends BaseActivity1 implements View.OnClickListener{
	LinearLayout ll_toleft;
	/**
	 * Total page count from the last reply's "page_total". It decides whether the list offers
	 * load-more.
	 */
	private int maxPage=0;
	/**
	 * Page last requested. Load-more raises it before sending, and failure paths lower it again so
	 * a retry asks for the same page.
	 */
	private int page=1;
	
	XListView listView;
	MyAdapter adapter;
	/**
	 * Rows the adapter shows. A first-page reply replaces or clears it, and a later page appends
	 * to it.
	 */
	private List<Object> goodList;
	/**
	 * Holds one parsed later page before it is appended to goodList.
	 */
	private List<Object> ziList;
	
	/**
	 * The "max_time" value from the first-page reply, sent as "timestamp" on each later page
	 * request.
	 */
	String maxtime="";
	String tid="";
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_all_pinlun);
		
		ll_toleft=(LinearLayout) findViewById(R.id.ll_toleft);
		listView=(XListView) findViewById(R.id.listView);
		goodList=new ArrayList<Object>();
		ziList = new ArrayList<Object>();
		ll_toleft.setOnClickListener(this);
		
		Intent intent=getIntent();
		tid=intent.getStringExtra("tid");
		
		// Without a network, an empty adapter is set and load-more is turned off, so the list
		// still shows a blank page instead of having no adapter.
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(this, "正在下载数据中...");
			new PinlunThread().start();
		} else {
			adapter=new MyAdapter(AllPinglunActivity.this);
			listView.setAdapter(adapter);
			Toast.makeText(AllPinglunActivity.this, "您的网络连接错误，请检查更新！", Toast.LENGTH_SHORT).show();
			listView.setPullLoadEnable(false);
		}
		
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (getNetConnection()) {
					// PinlunThread always sends page "1". Resetting page here keeps load-more
					// counting from that page.
					page=1;
					new PinlunThread().start();
				} else {
					hd.sendEmptyMessage(6);
				}
			}
			@Override
			public void onLoadMore() {
				// A request only starts when getProgressState() returns true.
				if (listView.getProgressState()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (getNetConnection()) {	
								try {
									// Raised before sending. Messages 2 and 13 undo it on failure.
									// When there is no network, the else branch sends 12 without
									// touching page.
									page=page+1;
									JSONObject json = new JSONObject();
									json.put("fans_id", tid);
									json.put("page", page);
									json.put("page_size", "10");
									json.put("timestamp", maxtime);
									HasSdk.setPublic("fans_evaluate_list", json, AllPinglunActivity.this);
									String jsondata = HttpConBase.getJsonByPost(getResources()
												.getString(R.string.appurl), json.toString(),"utf-8");
									Message msg=Message.obtain();
									msg.what=2;
									msg.obj=jsondata;
									hd.sendMessage(msg);	
								} catch (Exception e) {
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
	
	class GoodHodler {
		CircularImage iv_pinlun1;
		TextView tv_pinlun_content1,tv_pinlun_time1,tv_pinlun_name1;
	}
	
	
	/**
	 * Binds PinglunInfo rows from goodList. The constructor also builds the outer options field
	 * used by imageLoader, with a default avatar shown while loading, for an empty URI and on
	 * failure.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		
		public MyAdapter(Context context) {
			this.context=context;
			inflater=LayoutInflater.from(context);
			/** 获取本地图片  为imageLoder做准备**/
			options=new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.img_touxiang)
					.showImageForEmptyUri(R.drawable.img_touxiang)
					.showImageOnFail(R.drawable.img_touxiang)
					.cacheInMemory()
					.cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565)//设置最低配置
					.build();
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
			GoodHodler holder = null;
			// A recycled row is reused only if it carries a holder tag. The views are still looked
			// up again on every call.
			if (convertView != null && convertView.getTag() != null) {
				holder = (GoodHodler) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.layout_pinglun_item, null);
				holder = new GoodHodler();
				convertView.setTag(holder);
			}
			
			holder.iv_pinlun1=(CircularImage) convertView.findViewById(R.id.iv_pinlun1);
			holder.tv_pinlun_name1=(TextView) convertView.findViewById(R.id.tv_pinlun_name1);
			holder.tv_pinlun_time1=(TextView) convertView.findViewById(R.id.tv_pinlun_time1);
			holder.tv_pinlun_content1=(TextView) convertView.findViewById(R.id.tv_pinlun_content1);
			
			
			PinglunInfo info = (PinglunInfo) goodList.get(position);
			holder.tv_pinlun_name1.setText(info.getMember_name());
			// The avatar URL is stored as the image view's tag, so the load callback can find the
			// view that still wants this image.
			holder.iv_pinlun1.setTag(info.getAvatar());
			// A placeholder is set first, so a recycled row does not keep showing the previous
			// person's avatar while loading.
			holder.iv_pinlun1.setImageResource(R.drawable.backgroud_picture1);
			holder.tv_pinlun_content1.setText(info.getFans_content());
			try {
				// "created" is taken as seconds and multiplied to milliseconds, so "1500000000"
				// becomes 1500000000000. If the value is not numeric, the time view keeps the text
				// it already had.
				holder.tv_pinlun_time1.setText(IsPhone.changData(Long.parseLong(info.getCreated())*1000));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			imageLoader.displayImage(info.getAvatar(), holder.iv_pinlun1,options, new ImageLoadingListener() {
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
					// The bitmap goes only to a view whose tag still equals this URI. A row
					// recycled for another entry has a different tag and is skipped. Clearing the
					// tag afterwards stops a second match.
					ImageView iv = (ImageView) listView.findViewWithTag(imageUri);  //找到拥有这个Tag的imageView
					if (iv != null) {
						iv.setImageBitmap(loadedImage);
						iv.setTag("");
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			
			return convertView;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_toleft:   //返回
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			break;

		default:
			break;
		}
	}
	
	private Handler hd = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Handles a first-page reply. page_total and max_time are read before error_code is
			// checked. If either is missing, the catch path runs and shows an empty list.
			if (msg.what==44) {
				try {
					    JSONObject j = new JSONObject((String)msg.obj);
						String error_code = j.getString("error_code");
						maxPage=Integer.parseInt(j.getString("page_total")) ;
						maxtime=j.getString("max_time");
						if (error_code.equals("0000")) {
							page=1;
							String goods = j.getString("evaluate");
							goodList.clear();
							// An empty array or a literal "null" leaves goodList cleared, so an
							// empty list is shown.
							if (goods.equals("[]")||goods.equals("null")) {
								
							} else {
								try {
									// Replaces goodList with the parsed list. If parsing throws,
									// goodList stays cleared.
									goodList=ParseJsonCommon.parseJsonData(goods,PinglunInfo.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// A new adapter is set instead of calling notify, because goodList may
							// now be a different list object.
							adapter = new MyAdapter(AllPinglunActivity.this);
							listView.setAdapter(adapter);
							listView.setBackgroundColor(getResources().getColor(R.color.white));
							
							// Example: page_total "1" turns load-more off, while "3" turns it on.
							if (maxPage>1) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
							listView.stopRefresh();
							listView.setRefreshTime(new Date().toLocaleString());
						} else {
							adapter = new MyAdapter(AllPinglunActivity.this);
							listView.setAdapter(adapter);
							listView.setPullLoadEnable(false);
							page=1;
							Toast.makeText(AllPinglunActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
							listView.stopRefresh();
							listView.setRefreshTime(new Date().toLocaleString());
						}
				} catch (Exception e) {
					e.printStackTrace();
					adapter = new MyAdapter(AllPinglunActivity.this);
					listView.setAdapter(adapter);
					listView.setPullLoadEnable(false);
					page=1;
					Toast.makeText(AllPinglunActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
					listView.stopRefresh();
					listView.setRefreshTime(new Date().toLocaleString());
				}finally{
					CustomProgressDialog.stopProgressDialog();
				}
			}
			// The first-page request threw, so an empty list is shown with load-more off.
			if (msg.what==45) {
				adapter=new MyAdapter(AllPinglunActivity.this);
				listView.setAdapter(adapter);
				listView.setPullLoadEnable(false);
				listView.stopRefresh();
				page=1;
				CustomProgressDialog.stopProgressDialog();
			}
			
			// Handles a later page. Example: with maxPage 3, the reply for page 3 turns load-more
			// off.
			if (msg.what==2) {
				try {
						JSONObject j = new JSONObject((String)msg.obj);
						String error_code = j.getString("error_code");
						maxPage=Integer.parseInt(j.getString("page_total")) ;
						if (error_code.equals("0000")) {
							if (page>=maxPage) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							String goods = j.getString("evaluate");
							ziList.clear();
							try {
								// If parsing throws, ziList stays cleared and nothing is appended,
								// but the list still refreshes.
								ziList=ParseJsonCommon.parseJsonData(goods,PinglunInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							goodList.addAll(ziList);
							adapter.notifyDataSetChanged();
							listView.stopRefresh();
							listView.stopLoadMore();
						} else {
							Toast.makeText(AllPinglunActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
							// Rolls back the increment made before the request, so the next
							// load-more asks for the same page again.
							if(page>1) page--;
							listView.stopRefresh();
							listView.stopLoadMore();
						}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AllPinglunActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
						if(page>1) page--;
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
			
			// No network during load-more. The footer only stops, since page was not raised on
			// this path.
			if (msg.what==12) {
				listView.stopLoadMore();
			}
			// The load-more request threw, so page is rolled back as on a server error.
			if (msg.what==13) {
				Toast.makeText(AllPinglunActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
				if(page>1) page--;
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			
			// Refresh pulled without a network. Only the header is stopped, and the current rows
			// stay.
			if (msg.what==6) {
				Toast.makeText(AllPinglunActivity.this, "您的网络不给力，请检查更新!", Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
			}
		}
	};
	
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();//图片缓存 imageLoder
	
	
	private class PinlunThread extends Thread{
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("fans_id", tid);
				json.put("page", "1");
				json.put("page_size", "10");
				json.put("timestamp", "");
				HasSdk.setPublic("fans_evaluate_list", json, AllPinglunActivity.this);
				String jsondata = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(),"utf-8");
				Message msg = Message.obtain();
				msg.what = 44;
				msg.obj = jsondata;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(45);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page start here pairs with page end in onPause under the same name.
		MobclickAgent.onPageStart( "AllPinglunActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AllPinglunActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, not repeats from a held key. It leaves with the
		// same slide animation as the back button.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }
	
}
