/*
 * Backs a ListView of stars grouped by sort letter, showing a letter header only on the first row
 * of each group plus a lazily loaded thumbnail, a fan count and a favourite icon. A tap on the
 * favourite area checks connectivity, opens a progress dialog and starts addThread or
 * deleteThread. The thread posts to the app URL and passes the reply to the Handler hd, which runs
 * on the looper of the thread that built the adapter. The handler flips is_favorite on the
 * matching star, refreshes the list, updates Fragment2.customstarList and sends a broadcast.
 */
package com.talvirio.daiyanjie.startype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.talvirio.daiyanjie.Fragment2;
import com.talvirio.daiyanjie.R;
import com.talvirio.daiyanjie.model.CustomInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;

import java.util.List;

import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

public class SortGroupMemberAdapter extends BaseAdapter implements SectionIndexer{
    /**
     * getCount calls size on this list, so it must be non-null whenever the list is drawn.
     */
    private List<CustomInfo> list = null;
    private Context mContext;
    /**
     * Created lazily on the first getView call and reused for every later row.
     */
    ImageDownloader mDownloader;
    
	private Activity activity;
	private ListView listView;

	/**
	 * mContext inflates rows and shows the offline toast; activity supplies resources and
	 * connectivity and receives the other toasts and broadcasts; listView is searched by tag when
	 * a bitmap arrives.
	 */
	public SortGroupMemberAdapter(Context mContext, List<CustomInfo> list, Activity activity, ListView listView) {
		this.mContext = mContext;
		this.list = list;
		this.activity = activity;
		this.listView = listView;
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<CustomInfo> list){
		// Keeps the caller's own list object, so later edits the caller makes show up on the next
		// refresh.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the id, so a row's id changes whenever the list is reordered.
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		
		if(mDownloader==null){
			mDownloader = new ImageDownloader();
		}
		final CustomInfo mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_group_member_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.iv_image = (CircularImage)view.findViewById(R.id.iv_image);
			viewHolder.view_fenge = view.findViewById(R.id.view_fenge);
			viewHolder.tv_fensi = (TextView)view.findViewById(R.id.tv_fensi);
			viewHolder.iv_love = (ImageView)view.findViewById(R.id.iv_love);
			viewHolder.rl_love = (RelativeLayout)view.findViewById(R.id.rl_love);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// A header shows only when this row is the first one in its section; for sort letters A,
		// A, B the sections are 65, 65, 66, getPositionForSection gives 0 and 2, so rows 0 and 2
		// get a header and row 1 gets the divider.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.view_fenge.setVisibility(View.GONE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.view_fenge.setVisibility(View.VISIBLE);
		}
		viewHolder.tvTitle.setText(this.list.get(position).getStar_name());
		
		// The URL tag lets the download callback find this view later, and a recycled row gets its
		// new star's URL here, so a late bitmap for the old URL no longer matches it.
		viewHolder.iv_image.setTag(mContent.getStar_image_small());
		// The placeholder is shown until the download lands, so a reused row does not keep the
		// previous star's picture.
		viewHolder.iv_image.setImageResource(R.drawable.img_touxiang);
		viewHolder.tv_fensi.setText("粉丝:"+mContent.getFans_num()+"人");
		
		if(mContent.getIs_favorite().equals("1")){
			viewHolder.iv_love.setImageDrawable(activity.getResources().getDrawable(R.drawable.love));
		}
		else{
			viewHolder.iv_love.setImageDrawable(activity.getResources().getDrawable(R.drawable.notice_love));
		}
		mDownloader.imageDownload(mContent.getStar_image_small(), viewHolder.iv_image, "/yiqi/dyj", activity,new OnImageDownload(){
			
			@Override
			public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
				// The view is looked up by URL tag instead of using mimageView, and the tag is
				// cleared after setting, so a later lookup for the same URL no longer matches this
				// view.
				ImageView imageView = (ImageView)listView.findViewWithTag(c_url);
				if(imageView != null)
				{
					imageView.setImageBitmap(bitmap);
					imageView.setTag("");
				}
			}
		});
		
		// A fresh listener is set on every bind and captures this row's position; it rereads the
		// item when the tap happens.
		viewHolder.rl_love.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				CustomInfo content1 = list.get(position);
				// Each branch starts exactly one thread, and the dialog opened here stays up until
				// the handler stops it for success, a reply error or a failure.
				if (getNetConnection()) {					
					if(content1.getIs_favorite().equals("1")){
						CustomProgressDialog.createDialog(activity, "正在删除明星...");
						new deleteThread(content1.getStar_id(),position).start();
					}
					else{
						CustomProgressDialog.createDialog(activity, "正在添加明星...");
						new addThread(content1.getStar_id(),position).start();
					}
				} else {
					Toast.makeText(mContext, "请检查您的网络是否已连接!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}
	
	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		CircularImage iv_image;
		View view_fenge;
		TextView tv_fensi;
		ImageView iv_love;
		RelativeLayout rl_love;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position) {
		// The section is the char code of the first sort character, so "B" gives 66.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// Scans from the start so the earliest match wins, returning -1 when nothing matches; it
		// runs once per drawn row, so cost grows with list length.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	private String getAlpha(String str) {
		// For " zhang" this trims to "zhang" and returns "Z", while "3D" returns "#"; an empty or
		// all-blank string makes substring throw.
		String sortStr = str.trim().substring(0,1).toUpperCase();
		// 正则表达式，判断首字母是否是英文字母
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public Object[] getSections() {
		// Sections exist only as char codes through the two mapping methods above.
		return null;
	}
	
	private Handler hd = new Handler() {
		// Message codes: 4 is an add reply, 5 an add failure, 6 a delete reply and 7 a delete
		// failure.
		public void handleMessage(android.os.Message msg) {
			
			if(msg.what==4){
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					// A reply succeeds only when error_code is "0000" and status is "1", otherwise
					// its msg or error_msg text is toasted; any parse error or missing key lands
					// in the catch, and finally closes the dialog in every case.
					if (j.getString("error_code").equals("0000")) {
						if (j.getString("status").equals("1")) {
							Toast.makeText(activity, "添加成功!", Toast.LENGTH_SHORT).show();
							// arg1 holds the id that addThread parsed to int, so matching compares
							// its decimal text with each star_id, and a stored "007" would not
							// match 7.
							int starId = msg.arg1;
							for(int i=0;i<list.size();i++){
								CustomInfo info = list.get(i);
								if(info.getStar_id().equals(starId+"")){
									info.setIs_favorite("1");
									list.set(i, info);
									updateListView(list);
									
									// Index size()-1 keeps the current last entry at the end; on
									// an empty list it is -1, so add throws into the catch.
									Fragment2.customstarList.add(Fragment2.customstarList.size()-1, info);
									activity.sendBroadcast(new Intent("有新的消息出现!"));
									break;
								}
							}
						}
						else{
							Toast.makeText(activity, j.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
					else{
						Toast.makeText(activity, j.getString("error_msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "添加失败!", Toast.LENGTH_SHORT).show();
				} finally{
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if(msg.what==5){
				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(activity, "添加失败!", Toast.LENGTH_SHORT).show();
			}
			if(msg.what==6){
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					if (j.getString("error_code").equals("0000")) {
						if (j.getString("status").equals("1")) {
							int dstarId = msg.arg1;
							Toast.makeText(activity, "删除成功!", Toast.LENGTH_SHORT).show();
							for(int i=0;i<list.size();i++){
								CustomInfo info = list.get(i);
								if(info.getStar_id().equals(dstarId+"")){
									info.setIs_favorite("0");
									list.set(i, info);
									updateListView(list);
									
									// Only the first favourite whose id matches is removed, then
									// the search stops.
									for(int k=0;k<Fragment2.customstarList.size();k++){
										CustomInfo favInfo = (CustomInfo) Fragment2.customstarList.get(k);
										if(favInfo.getStar_id().equals(dstarId+"")){
											Fragment2.customstarList.remove(k);
											activity.sendBroadcast(new Intent("有新的消息出现!"));
											break;
										}
									}
									break;
								}
							}
						}
						else{
							Toast.makeText(activity, j.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
					else{
						Toast.makeText(activity, j.getString("error_msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "删除失败!", Toast.LENGTH_SHORT).show();
				} finally{
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if(msg.what==7){
				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(activity, "删除失败!", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 添加收藏
	 */
	public class addThread extends Thread {
		String starid;
		int position;
		/**
		 * run parses starid only after the POST, so a non-numeric id still sends the request but
		 * then reports message 5.
		 */
		public addThread(String starid,int position) {
			this.starid = starid;
			this.position = position;
		}

		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("star_id", starid);
				// HasSdk.setPublic gets the action name and the same json object before it is
				// serialized, so anything it adds ends up in the body.
				HasSdk.setPublic("add_custom_star", json, activity);
				// A blocking POST on this worker thread, sending the json text as UTF-8 to the URL
				// from string resources.
				String jsonData = HttpConBase.getJsonByPost(activity.getResources().getString(R.string.appurl),json.toString(),"utf-8");
				Message msg = Message.obtain();
				msg.what = 4;
				msg.obj = jsonData;
				msg.arg1 = Integer.parseInt(starid);
				msg.arg2 = position;
				
				// Passing the reply through hd moves the toasts and list changes back onto the
				// handler's looper.
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(5);
			}
			
		}
	}
	
	/**
	 * 删除收藏
	 */
	public class deleteThread extends Thread {
		String starid;
		int position;
		public deleteThread(String starid,int position) {
			this.starid = starid;
			this.position = position;
		}

		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("star_id", starid);
				// Same flow as addThread with the delete action, reporting through codes 6 and 7.
				HasSdk.setPublic("del_custom_star", json, activity);
				String jsonData = HttpConBase.getJsonByPost(activity.getResources().getString(R.string.appurl),json.toString(),"utf-8");
				Message msg = Message.obtain();
				msg.what = 6;
				msg.obj = jsonData;
				msg.arg1 = Integer.parseInt(starid);
				msg.arg2 = position;
				
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(7);
			}
			
		}
	}
	
	/**
	 * 判断是否有网络连接
	 * 
	 * @return
	 */
	public boolean getNetConnection() {
		return isConnectInternet();
	}

	/**
	 * 判断是否有网络连接
	 * 
	 * @return
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) activity
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which yields false;
		// otherwise the result is isAvailable.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) { // 注意，这个判断一定要的哦，要不然会出错
			return networkInfo.isAvailable();
		}
		return false;
	}
}
