/*
 * Shows a paged list of hot goods fetched by HTTP POST, with pull-to-refresh and load-more. Worker
 * threads (HotgoodsThread for the first load, and the refresh and load-more runnables) build a
 * JSON request with page, page_size 10 and timestamp, post it to appurl and pass the reply string
 * to the handler hd. hd runs on the main thread and updates the shared state goodList, page,
 * maxPage and maxtime, then refreshes the list view. MyAdapter reads goodList directly. Tapping a
 * row opens WebActivity and stores the item's share data in static fields on MainActivity.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.XListView.IXListViewListener;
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

public class HotGoodsListActivity extends BaseActivity1 {

	private ImageView back_btn;
	private XListView listView;
	private MyAdapter adapter;
	private LinearLayout ll_empty;
	private List<Object> goodList;
	private List<Object> ziList;
	/**
	 * Taken from the max_time field of each page-1 reply and sent as the timestamp of later
	 * load-more requests; page-1 requests always send an empty timestamp.
	 */
	private String maxtime="";
	/**
	 * page_total from the latest reply; load-more stays enabled only while page is below it.
	 */
	private int  maxPage=0;
	/**
	 * Last page requested. It is written on worker threads and in hd, and starts at 1.
	 */
	private int page=1;
	/**
	 * Created lazily by the first getView call and shared by all rows.
	 */
	ImageDownloader mDownloader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.layout_hotgoods_list);
		back_btn=(ImageView)findViewById(R.id.back_btn);
		listView=(XListView)findViewById(R.id.listView);
		ll_empty=(LinearLayout)findViewById(R.id.ll_empty);
		goodList=new ArrayList<Object>();
		ziList=new ArrayList<Object>();
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HotGoodsListActivity.this.finish();
				HotGoodsListActivity.this.overridePendingTransition(R.anim.in_from_left,R.anim.out_of_right);
			}
		});
		
		// With a network connection the adapter is only created once a page-1 reply succeeds in
		// hd. Without one, an empty adapter is set at once and load-more is turned off.
		if(getNetConnection())
		{
			CustomProgressDialog.createDialog(HotGoodsListActivity.this, "正在下载数据中...");
			new HotgoodsThread().start();
		}else{
			adapter=new MyAdapter(HotGoodsListActivity.this);
			listView.setAdapter(adapter);
			Toast.makeText(HotGoodsListActivity.this, "您的网络连接错误，请检查更新！",Toast.LENGTH_SHORT).show(); 
			listView.setPullLoadEnable(false);
		}
		
		listView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				new Thread(new Runnable() {	
					@Override
					public void run() {
							if(getNetConnection())
							{
								try{
									// Reset here before the request as well; a page-1 reply
									// handled in hd sets it to 1 again.
									page=1;
									JSONObject json=new JSONObject();
									json.put("page","1");
									json.put("page_size","10");
									json.put("timestamp","");
									HasSdk.setPublic("more_hot_goods", json, HotGoodsListActivity.this);
									String jsonData=HttpConBase.getJsonByPost(getResources().getString(R.string.appurl), json.toString(), "utf-8");
									Message msg=Message.obtain();
				                    msg.what=4;
				                    msg.obj=jsonData;
				                    hd.sendMessage(msg);	
								}catch(Exception e){
									e.printStackTrace();
									hd.sendEmptyMessage(5);
								}
							}else{
								hd.sendEmptyMessage(6);
							}
					}
				}).start();
			}			
			@Override
			public void onLoadMore() {
				// A load-more request only starts when listView.getProgressState() returns true.
				if(listView.getProgressState()){
				new Thread(new Runnable() {	
					@Override
					public void run() {
								if(getNetConnection())
								{
									try{
										// Raised on the worker thread before the request. A reply
										// of 2 with an error code, or message 5, undoes this in the handler.
										page++;
										JSONObject json=new JSONObject();
										json.put("page",""+page);
										json.put("page_size","10");
										// Sends the max_time from the last page-1 reply.
										json.put("timestamp",maxtime);
										HasSdk.setPublic("more_hot_goods", json, HotGoodsListActivity.this);
										String jsonData=HttpConBase.getJsonByPost(getResources().getString(R.string.appurl), json.toString(), "utf-8");
										Message msg=Message.obtain();
					                    msg.what=2;
					                    msg.obj=jsonData;
					                    hd.sendMessage(msg);			
									}catch(Exception e){
										e.printStackTrace();
										hd.sendEmptyMessage(5);
									}
					
								}else{
										// The network check fails before page++ runs, so message 3
										// only has to stop the footer.
										hd.sendEmptyMessage(3);
								}
						}
				}).start();}
				
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position 0 is the list header, goodList.size() + 1 the footer
				if (position == goodList.size() + 1) {
					return;
				} else if (position > 0) {
						// Skips the header row. For example, position 1 maps to goodList index 0,
						// and with 10 goods position 10 maps to index 9.
						int truePosition=position-1;
						HcInfo xsInfo=(HcInfo)goodList.get(truePosition);
						Intent intent = new Intent(HotGoodsListActivity.this, WebActivity.class);
						intent.putExtra("url", xsInfo.getClick_url());
						intent.putExtra("type", "1");
						intent.putExtra("is_favorite", xsInfo.getIs_favorite());
						intent.putExtra("goodid", xsInfo.getGoods_id());
						intent.putExtra("isgood", true);	

						 // The share data reaches WebActivity through static fields on
						 // MainActivity, so they must be set before startActivity.
						 ShareInfo info=new ShareInfo();
				         info.setShare_desc(xsInfo.getShare_desc());
				         info.setShare_image(xsInfo.getShare_image());
				         info.setShare_title(xsInfo.getShare_title());
				         info.setShare_url(xsInfo.getShare_url());
				         MainActivity.info=info;	
				         MainActivity.sharelocal=1;
				         MainActivity.source="goods";
				         MainActivity.source_id=xsInfo.getGoods_id();
						startActivity(intent);
				}
			}

		});
		
	}
	
	/**
	 * Sends the same page-1 request as onRefresh but skips the network check, because onCreate
	 * checks first. Its reply arrives as message 4, and a failure as 5.
	 */
	private class HotgoodsThread extends Thread{

		@Override
		public void run() {
			super.run();
			try{
				JSONObject json=new JSONObject();
				json.put("page","1");
				json.put("page_size","10");
				json.put("timestamp","");
				HasSdk.setPublic("more_hot_goods", json, HotGoodsListActivity.this);
				String jsonData=HttpConBase.getJsonByPost(getResources().getString(R.string.appurl), json.toString(), "utf-8");
				Message msg=Message.obtain();
                msg.what=4;
                msg.obj=jsonData;
                hd.sendMessage(msg);			
			}catch(Exception e){
				e.printStackTrace();
				hd.sendEmptyMessage(5);
			}
		
		}
		
	}
	
	/**
	 * Backed by goodList, so after the list changes hd must call notifyDataSetChanged or set a new
	 * adapter.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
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
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			
			if(mDownloader == null){
				mDownloader = new ImageDownloader();
			}
			View view = null;
			JifenHodler jifenHodler = null;
			// A convertView is reused only if it carries a holder tag. The views are looked up
			// again below on every call, including for recycled rows.
			if (convertView != null && convertView.getTag() != null) {
				view = convertView;
				jifenHodler = (JifenHodler) convertView.getTag();
			} else {
				view = View.inflate(HotGoodsListActivity.this,R.layout.layout_fragment1_more_item, null);
				jifenHodler = new JifenHodler();
				view.setTag(jifenHodler);
			}
			jifenHodler.item3_iv_imageview = (ImageView) view.findViewById(R.id.item3_iv_image);
			jifenHodler.item3_tv_title = (TextView) view.findViewById(R.id.item3_tv_title);
			jifenHodler.item3_tv_content = (TextView) view.findViewById(R.id.item3_tv_content);
			jifenHodler.tv_keyword= (TextView) view.findViewById(R.id.tv_keyword);
			jifenHodler.item3_tv_price= (TextView) view.findViewById(R.id.item3_tv_price);
			jifenHodler.item3_tv_oprice= (TextView) view.findViewById(R.id.item3_tv_oprice);
			jifenHodler.item3_tv_sellnumber= (TextView) view.findViewById(R.id.item3_tv_sellnumber);
			// Draws the original price with a strike-through.
			jifenHodler.item3_tv_oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
			HcInfo goodsInfo=(HcInfo)goodList.get(position);
			// Tagging the image view with its URL lets the download callback find it later. If the
			// row has been recycled for another URL, findViewWithTag returns null and the bitmap
			// is dropped rather than shown in the wrong row.
			jifenHodler.item3_iv_imageview.setTag(goodsInfo.getGoods_image());
			jifenHodler.item3_iv_imageview.setImageResource(R.drawable.backgroud_picture1);
			  mDownloader.imageDownload(goodsInfo.getGoods_image(), jifenHodler.item3_iv_imageview, "/yiqi/dyj", HotGoodsListActivity.this,
				        new OnImageDownload() {
				          @Override
				          public void onDownloadSucc(Bitmap bitmap ,String c_url,ImageView mimageView) {
				            ImageView view = (ImageView) listView.findViewWithTag(c_url);
				            if (view != null) {
				              view.setImageBitmap(bitmap);
				              // Clears the tag after the bitmap is set, so a later callback for
				              // the same URL no longer matches this view.
				              view.setTag("");
				            }	        
				          }
				        });
			jifenHodler.item3_tv_content.setText(goodsInfo.getGoods_desc());
			jifenHodler.tv_keyword.setText(goodsInfo.getKeyword());
			jifenHodler.item3_tv_price.setText("￥"+goodsInfo.getGoods_discount_price());
			jifenHodler.item3_tv_oprice.setText("￥"+goodsInfo.getGoods_ori_price());
			jifenHodler.item3_tv_title.setText(goodsInfo.getGoods_title());
			jifenHodler.item3_tv_sellnumber.setText("已售"+goodsInfo.getSold_quantity()+"件");		
			return view;
		}
	
	}
	
	class JifenHodler {
		ImageView item3_iv_imageview;		
		TextView item3_tv_title;	
		TextView item3_tv_content;	
		TextView tv_keyword;
		TextView item3_tv_price;
		TextView item3_tv_oprice;
		TextView item3_tv_sellnumber;
	}
	/**
	 * Message codes are 2 for a load-more reply, 3 for load-more without network, 4 for a page-1
	 * reply, 5 for a failed request (page 1 or load-more) and 6 for a refresh without network.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code=j.getString("error_code");
					// page_total is parsed before error_code is checked, so a reply without it
					// goes straight to the catch block.
					maxPage=Integer.parseInt(j.getString("page_total"));
					if (error_code.equals("0000"))
					{
						// For example, after loading page 3 with page_total 3, load-more is turned
						// off.
						if(page>=maxPage)
						{
							listView.setPullLoadEnable(false);
						}else{
							listView.setPullLoadEnable(true);
						}
						 String goods=j.getString("goods");	
						// If parsing throws, ziList is still the cleared list, so nothing is
						// appended.
						ziList.clear();
						try{
							ziList=ParseJsonCommon.parseJsonData(goods, HcInfo.class);
						}catch(Exception e){
							e.printStackTrace();
						}
						goodList.addAll(ziList);
						adapter.notifyDataSetChanged();
						listView.stopRefresh();
						listView.stopLoadMore();
					} else {
						Toast.makeText(HotGoodsListActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
						// Undoes the page++ done before the failed load-more, so retrying asks for
						// the same page.
						if(page>1)
						{
							page--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(HotGoodsListActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
					if(page>1)
					{
						page--;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				} 
			}
			if(msg.what==3){
				listView.stopLoadMore();
			}

			if(msg.what==4){
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code=j.getString("error_code");
					maxPage=Integer.parseInt(j.getString("page_total"));
					// max_time is read with getString, so a reply that lacks it fails as a whole
					// through the catch block.
					maxtime=j.getString("max_time");
					if (error_code.equals("0000"))
					{
						page=1;
						String goods=j.getString("goods");
						// If parsing throws, goodList stays empty and the empty view is shown.
						goodList.clear();
						try{
							goodList=ParseJsonCommon.parseJsonData(goods, HcInfo.class);
						}catch(Exception e){
							e.printStackTrace();
						}
						// A new adapter is built for every successful page-1 reply instead of
						// notifying the old one.
						adapter=new MyAdapter(HotGoodsListActivity.this);
						if(goodList.size()>0)
						{
							ll_empty.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}else{
							ll_empty.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						listView.setBackgroundColor(getResources().getColor(R.color.white));
						listView.setAdapter(adapter);
						// For example, page_total 1 disables load-more and page_total 2 enables
						// it.
						if(maxPage>1){
							listView.setPullLoadEnable(true);
						}else{
							listView.setPullLoadEnable(false);
						}
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					} else {
						// Failed page-1 replies switch the list to the gg background; success sets
						// it back to white.
						listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gg));
						page=1;
						Toast.makeText(HotGoodsListActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
						listView.stopRefresh();				
						listView.setRefreshTime(new Date().toLocaleString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gg));
					page=1;
					Toast.makeText(HotGoodsListActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
					listView.stopRefresh();					
					listView.setRefreshTime(new Date().toLocaleString());
				}finally{
					// Closes the progress dialog opened in onCreate, whatever the outcome.
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if(msg.what==5){
					CustomProgressDialog.stopProgressDialog();
					Toast.makeText(HotGoodsListActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
					// A failed page-1 request leaves page at 1. A failed load-more rolls back its
					// increment.
					if(page>1)
					{
						page--;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
			}
			if(msg.what==6){
				Toast.makeText(HotGoodsListActivity.this, "您的网络不给力，请检查更新!", Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
			}
		};
	};
	@Override
	public void onResume() 
	{
		super.onResume();
		// Page start and end are paired across onResume and onPause.
		MobclickAgent.onPageStart("HotGoodsListActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		MobclickAgent.onPageEnd("HotGoodsListActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back-key event, with the same slide-out animation as the back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
			this.overridePendingTransition(R.anim.in_from_left,R.anim.out_of_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
