/*
 * Shows a paged list of point-earning events under a profile row, and opens an event's detail
 * screen when its row is tapped. Network work runs on background threads: the first load,
 * pull-to-refresh, load-more and the user-info fetch each post a JSON response to the Handler `hd`
 * under their own `what` code. The Handler then rebuilds or extends `goodList`, swaps or notifies
 * the adapter, and resets the list's pull states. `page`, `maxPage` and `maxtime` are shared
 * between the threads and the Handler, so that load-more requests continue from the last refresh.
 */
package com.talvirio.daiyanjie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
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

import com.doublefi123.diary.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.model.HuodongInfo;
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

public class JifenMainActivity extends BaseActivity1 {
	private ImageView back_btn;
	private XListView listView;
	/**
	 * Parsed event rows, which are `HuodongInfo` objects. Adapter position p shows `goodList.get(p
	 * - 1)`, because position 0 is the profile row.
	 */
	private List<Object> goodList;
	/**
	 * Holds only the page parsed by the latest load-more before it is appended to `goodList`.
	 */
	private List<Object> ziList;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader
			.getInstance();
	ImageDownloader mDownloader;
/**
 * The `max_time` value from the latest page-1 response, sent back as `timestamp` on every
 * load-more request.
 */
private String maxtime="";
	/**
	 * The `page_total` from the latest response; load-more is disabled once `page` reaches it.
	 */
	private int maxPage = 0;
	private int page = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_jifenman);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		listView = (XListView) findViewById(R.id.listView);
		goodList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				JifenMainActivity.this.overridePendingTransition(
						R.anim.in_from_left, R.anim.out_of_right);
			}
		});
		// Without a connection no request is made; an empty adapter still shows the profile row,
		// and load-more stays off.
		if (this.getNetConnection()) {
			CustomProgressDialog.createDialog(this, "正在更新数据...");
			new StarThread().start();
		} else {
			Toast.makeText(this, "请检查您的网络是否已连接!",
					Toast.LENGTH_SHORT).show();
			adapter = new MyAdapter(this);
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(false);
		}

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (listView.getProgressState() == true) {
					// Runs off the UI thread, as load-more does: Android refuses network calls there.
					new Thread(new Runnable() {
						@Override
						public void run() {
					if (getNetConnection()) {
						try {
							// Resetting before the request makes a later load-more ask for page 2
							// again, whatever was loaded before.
							page = 1;
							JSONObject json = new JSONObject();
							json.put("page", "1");
							json.put("page_size", "10");
							json.put("timestamp", "");
							HasSdk.setPublic("event_list", json,
									JifenMainActivity.this);
							String jsonData = HttpConBase.getJsonByPost(
									getResources().getString(R.string.appurl),
									json.toString(), "utf-8");
							Message msg = Message.obtain();
							msg.what = 4;
							msg.obj = jsonData;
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
			}

			@Override
			public void onLoadMore() {
				if (listView.getProgressState() == true) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (getNetConnection()) {
								try {
										// Incremented before the request and only when connected,
										// so the Handler's 13 and error branches step it back and
										// the no-network code 12 needs no undo.
										page++;
										JSONObject json = new JSONObject();
										json.put("page", page);
										json.put("page_size", "10");
										json.put("timestamp", maxtime);
										HasSdk.setPublic("event_list", json,
												JifenMainActivity.this);
										String jsonData = HttpConBase
												.getJsonByPost(getResources()
														.getString(
																R.string.appurl),
														json.toString(),
														"utf-8");
										Message msg = Message.obtain();
										msg.what = 2;
										msg.obj = jsonData;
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Taps do nothing unless the user is logged in.
				if(isLogin()){
					// position 0 is the list header, size + 2 the footer
					if((arg2 != goodList.size()+2)&&(arg2 > 0)){
						
					}else{
						return;
					}
				// position 1 is the profile row
				if(arg2==1){
					System.out.println("这是积分广场一个IT么");
				}else{
					// List positions are shifted by two (the list header and the profile row); for
					// example, tapping position 5 opens `goodList.get(3)`.
					HuodongInfo mhInfo = (HuodongInfo)goodList.get(arg2 - 2);
						Intent intent = new Intent(JifenMainActivity.this,
								JifenhuodongDetailsActivity.class);
						intent.putExtra("id", mhInfo.getId());
						intent.putExtra("url", mhInfo.getUrl());
						intent.putExtra("liulan", mhInfo.getClick_credit());
						intent.putExtra("fenxiangjifen", mhInfo.getShare_credit());
						intent.putExtra("alljifen", mhInfo.getTotal_credit());
						intent.putExtra("shengjifen", mhInfo.getLeft_credit());
						startActivity(intent);
						JifenMainActivity.this.overridePendingTransition(
								R.anim.to_right, R.anim.to_left);
					
					
				}
				
				}
			}
		});

	}

	/**
	 * Takes epoch milliseconds. Entries from today show only the time, and all others show only
	 * the date, both in the device's locale. A value exactly at midnight gives a difference of 0
	 * and so gets the date format.
	 */
	public static String changeData(long date, Context context) {
		long firstsecondOfToday;
		String s;
		Time time = new Time();
		time.setToNow();
		time.hour = 0;
		time.minute = 0;
		time.second = 0;
		firstsecondOfToday = time.toMillis(false);
		// Example: midnight is M, so M + 9.5 h gives a time such as 9:30, while M − 1 h
		// (yesterday) gives a date.
		if (date - firstsecondOfToday > 0
				&& date - firstsecondOfToday < DateUtils.DAY_IN_MILLIS) {
			s = DateFormat.getTimeFormat(context).format(date);
		} else {
			s = DateFormat.getDateFormat(context).format(date);

		}
		return s;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("JifenMainActivity");
		MobclickAgent.onResume(this);
		// Refreshes the stored profile fields every time the screen comes back, so the profile row
		// shows current credit.
		if (isLogin() && getNetConnection()) {
			new infoThread().start();

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("JifenMainActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Message codes: 4 is a page-1 response, 5 a page-1 failure, 6 no network on refresh, 2 a
	 * load-more response, 12 no network on load-more, 13 a load-more failure and 14 a user-info
	 * response.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				JSONObject j;
				String error_code;
				try {

					j = new JSONObject((String) msg.obj);
					error_code = j.getString("error_code");
					// `page_total` and `max_time` are read before `error_code` is checked, so a
					// response without them goes to the catch branch even when the error code is
					// set.
					maxPage = Integer.parseInt(j.getString("page_total"));
					maxtime = j.getString("max_time");
					if (error_code.equals("0000")) {
						page = 1;
						String goods = j.getString("events");
						goodList.clear();
						if (goods.equals("[]") || goods.equals("null")) {

						} else {
							try {
								// If parsing throws, `goodList` stays empty after the clear above,
								// and only the profile row shows.
								goodList = ParseJsonCommon.parseJsonData(goods,
										HuodongInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						adapter = new MyAdapter(JifenMainActivity.this);
						listView.setBackgroundColor(getResources().getColor(
								R.color.white));
						listView.setAdapter(adapter);
						// Load-more is offered only when there is more than one page.
						if (maxPage > 1) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					} else {
						adapter = new MyAdapter(JifenMainActivity.this);
						listView.setAdapter(adapter);
						listView.setPullLoadEnable(false);
						page = 1;
						Toast.makeText(JifenMainActivity.this, "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					adapter = new MyAdapter(JifenMainActivity.this);
					listView.setAdapter(adapter);
					listView.setPullLoadEnable(false);
					page = 1;
					Toast.makeText(JifenMainActivity.this, "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					listView.stopRefresh();
					listView.setRefreshTime(new Date().toLocaleString());
				} finally {
					// Runs on success and on every failure, so the spinner started in `onCreate`
					// is always dismissed.
					CustomProgressDialog.stopProgressDialog();
				}
			}
			// A failed page-1 request leaves an empty list with only the profile row, and resets
			// paging.
			if (msg.what == 5) {
				adapter = new MyAdapter(JifenMainActivity.this);
				listView.setAdapter(adapter);
				listView.setPullLoadEnable(false);
				listView.stopRefresh();
				page = 1;
				CustomProgressDialog.stopProgressDialog();
			}
			// The list already shown is kept; only the refresh indicator is stopped.
			if (msg.what == 6) {
				Toast.makeText(JifenMainActivity.this, "您的网络不给力，请检查更新!",
						Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
			}
			// The adapter used here is the one set by the page-1 branch, which is the only path
			// that enables load-more.
			if (msg.what == 2) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);

					String error_code = j.getString("error_code");
					maxPage = Integer.parseInt(j.getString("page_total"));
					if (error_code.equals("0000")) {
						// Example: with `maxPage` 3, the load that brings `page` to 3 turns
						// load-more off.
						if (page >= maxPage) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						String goods = j.getString("events");
						ziList.clear();
						try {
							ziList = ParseJsonCommon.parseJsonData(goods,
									HuodongInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// If parsing failed, `ziList` is the emptied old list, so nothing is
						// appended.
						goodList.addAll(ziList);
						adapter.notifyDataSetChanged();
						CustomProgressDialog.stopProgressDialog();
						listView.stopRefresh();
						listView.stopLoadMore();
					} else {
						CustomProgressDialog.stopProgressDialog();
						Toast.makeText(JifenMainActivity.this, "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						// Steps back the page number that the load-more thread incremented, so the
						// next load-more retries the same page.
						if (page > 1) {
							page--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomProgressDialog.stopProgressDialog();
					Toast.makeText(JifenMainActivity.this, "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					if (page > 1) {
						page--;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
			// `page` was never incremented on this path, so only the footer needs resetting.
			if (msg.what == 12) {
				listView.stopLoadMore();
			}
			if (msg.what == 13) {
				Toast.makeText(JifenMainActivity.this, "数据返回错误!",
						Toast.LENGTH_SHORT).show();
				if (page > 1) {
					page--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			// Only a `0000` response with a nonzero `status` updates the stored profile; every
			// other response is ignored without a message.
			if (msg.what == 14) {
				JSONObject j;
				try {
					j = new JSONObject((String) msg.obj);
					if (j.getString("error_code").equals("0000")) {
						if (!j.getString("status").equals("0")) {
							String tmp = j.getString("member_id");
							savePreferences("userid", tmp);
							tmp = j.getString("sn");
							savePreferences("sn", tmp);
							tmp = j.getString("usertype");
							savePreferences("usertype", tmp);
							tmp = j.getString("openid");
							savePreferences("openid", tmp);
							tmp = j.getString("nickname");
							savePreferences("nickname", tmp);
							tmp = j.getString("avatar");
							savePreferences("avatar", tmp);
							tmp = j.getString("credit");
							savePreferences("credit", tmp);
							tmp = j.getString("mobile");
							savePreferences("mobile", tmp);
							tmp = j.getString("created");
							savePreferences("created", tmp);
							tmp = j.getString("ip");
							savePreferences("ip", tmp);
							// Redrawing makes `getView` reread the saved preferences for the
							// profile row.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Makes the hardware back key behave like `back_btn`; repeats from a held key fall through
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			JifenMainActivity.this.overridePendingTransition(
					R.anim.in_from_left, R.anim.out_of_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private MyAdapter adapter;

	/**
	 * Each instance reinitialises the shared `ImageLoader` and replaces the activity's `options`;
	 * a new instance is created on every page-1 result.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(Context c) {
			context = c;
			inflater = LayoutInflater.from(c);
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					c).build();
			ImageLoader.getInstance().init(config);
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.backgroud_picture1)
					.showImageForEmptyUri(R.drawable.backgroud_picture1)
					.showImageOnFail(R.drawable.backgroud_picture1)
					.cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		@Override
		public int getCount() {
			// The extra row is the profile row at position 0.
			return goodList.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return goodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			// The profile row is inflated fresh each time and never given a tag, so the tag check
			// below never reuses it as an event row.
			if(position==0){
				LayoutInflater inflater = LayoutInflater
						.from(context);
				view = inflater.inflate(
						R.layout.layout_jifenman_item,
						null);
				CircularImage iv_img = (CircularImage) view.findViewById(R.id.iv_img);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				TextView tv_cride = (TextView) view.findViewById(R.id.tv_cride);
				tv_name.setText(getPreference("nickname"));
				tv_cride.setText(getPreference("credit"));
				imageLoader.displayImage(getPreference("avatar"), iv_img,
						options);
			}else{
			// A recycled view with no tag is the profile row, so a new event row must be inflated
			// in its place.
			if (convertView == null || convertView.getTag() == null) {
				view = inflater.inflate(R.layout.layout_myjifenzhuan_item,
						null);
				JifenHodler holder = new JifenHodler();
				view.setTag(holder);
			} else {
				view = convertView;
			}
			JifenHodler holder = (JifenHodler) view.getTag();
			holder.good_img = (ImageView) view.findViewById(R.id.good_img);
			holder.tv_alljifen = (TextView) view.findViewById(R.id.tv_alljifen);
			holder.tv_shengjifen = (TextView) view.findViewById(R.id.tv_shengjifen);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_share_num  = (TextView) view.findViewById(R.id.tv_share_num);
			// The offset matches the profile row at position 0.
			HuodongInfo jifen = (HuodongInfo) goodList.get(position-1);	
			holder.tv_alljifen.setText(jifen.getTotal_credit());
			holder.tv_shengjifen.setText(jifen.getLeft_credit());
			holder.tv_content.setText(jifen.getTitle());
			holder.tv_share_num.setText(jifen.getShare_num()+"人已转发");
			// `created` is epoch seconds and is converted to the milliseconds that `changeData`
			// expects.
			holder.tv_time.setText(changeData(Long.parseLong(jifen.getCreated())*1000, context));
			holder.iv_going = (ImageView) view.findViewById(R.id.iv_going);
			holder.iv_gone = (ImageView) view.findViewById(R.id.iv_gone);
			// A remaining credit above zero marks the event as ongoing; zero or less marks it as
			// ended. A non-numeric value throws here.
			if(Integer.parseInt(jifen.getLeft_credit())>0){
				holder.iv_going.setVisibility(View.VISIBLE);
				holder.iv_gone.setVisibility(View.GONE);
			}else{
				holder.iv_gone.setVisibility(View.VISIBLE);
				holder.iv_going.setVisibility(View.GONE);
			}
			// The URL tag identifies which row is waiting for this image. The placeholder set next
			// stops a recycled row from showing its previous image.
			holder.good_img.setTag(jifen.getImage());
			holder.good_img.setImageResource(R.drawable.backgroud_picture1);
			mDownloader.imageDownload(jifen.getImage(), holder.good_img,
					"/yiqi/dyj", JifenMainActivity.this, new OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url,
								ImageView mimageView) {
							// The image is looked up by URL tag rather than through `mimageView`,
							// so a row recycled for another URL is not overwritten; clearing the
							// tag afterwards stops a later lookup from matching it again.
							ImageView imageView = (ImageView) listView
									.findViewWithTag(c_url);
							if (imageView != null) {
								imageView.setImageBitmap(bitmap);
								imageView.setTag("");
							}
						}
					});
			}
			return view;
		}
	}

	/**
	 * Holds one event row's views; `getView` looks them up again on every call.
	 */
	class JifenHodler {
		ImageView good_img;
		TextView tv_alljifen;
		TextView tv_shengjifen;
		TextView tv_content;
		TextView tv_time;
		TextView tv_share_num;
		ImageView iv_going;
		ImageView iv_gone;
	}

	/**
	 * Performs the first page-1 load, with the same request as pull-to-refresh. It reports through
	 * code 4 on a response or code 5 on any exception, and the Handler then closes the progress
	 * dialog.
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
				HasSdk.setPublic("event_list", json, JifenMainActivity.this);
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");

				Message msg = Message.obtain();
				msg.what = 4;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (final Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(5);
			}
		};
	};

	/**
	 * Requests the current user's profile under `user_info` and posts the response as code 14.
	 */
	private class infoThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("type", "select");
				HasSdk.setPublicfragment("user_info", json,
						JifenMainActivity.this);
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");

				Message msg = Message.obtain();
				msg.what = 14;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (final Exception e) {
				e.printStackTrace();
		}
	}
	};
}
