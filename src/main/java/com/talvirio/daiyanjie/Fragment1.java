/*
 * Drives a home-screen list made of an optional auto-scrolling banner, a hot-goods strip and a
 * paged list of goods, all fetched as JSON by background threads that post results by message code
 * to the main-thread Handler hd. When online, BannerThread and HotgoodsThread start together. The
 * banner reply (0 or 1) then starts StarThread for page 1 of goods (2 or 3), and the hot-goods
 * reply (4 or 5) races it; bannerfinish and hotgoodsfinish decide which of the two replies builds
 * MyAdapter. Pull-to-refresh reruns the banner-then-goods chain, and load-more fetches further
 * pages (14, or 12 and 13 on failure) that are appended to goodList. The preference
 * dyjjudugbanner, "2" when banners exist, decides everywhere whether row 0 is the banner, which
 * shifts every row and click position by one.
 */
package com.talvirio.daiyanjie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.adapter.HorizontalScrollViewAdapter;
import com.talvirio.daiyanjie.model.BannerInfo;
import com.talvirio.daiyanjie.model.HcInfo;
import com.talvirio.daiyanjie.model.ShareInfo;
import com.talvirio.daiyanjie.model.XianshiGoodInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.JudgeSex;
import com.talvirio.daiyanjie.utils.MyHorizontalScrollView;
import com.talvirio.daiyanjie.utils.MyViewPage2;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

/**
 * Screen state lives in instance fields shared by the main thread, the request threads and the
 * banner Timer thread; network replies change the UI only inside hd, on the main thread.
 */
public class Fragment1 extends Fragment {

	private LinearLayout ll_serach, ll_toShare, ll_empty, ll_hotgoods;
	private XListView listView;
	/**
	 * Static, so the list is shared beyond this instance; onCreateView replaces it with an empty
	 * list, and each successful banner reply empties the old list object before pointing this
	 * field at the newly parsed one.
	 */
	public static List<Object> bannerList;
	/**
	 * goodList holds every goods row loaded so far, ziList only the latest load-more page before
	 * it is appended, and hotList feeds the horizontal hot-goods strip.
	 */
	private List<Object> goodList, ziList, hotList;
	private MyViewPage2 mViewPager;
	public SharedPreferences sharedPreferences;
	MyAdapter adapter;

	/**
	 * Number of banners when the banner row was last built; it sizes the indicator-dot array.
	 */
	private int pageCount;
	private ViewGroup group;
	private ImageView ll_share_pic;
	private ViewPagerAdapter bannerAdapter;

	// 设备信息
	private String pinpai, xinhao, xitonghao;
	private Timer bannerTimer;
	private BannerTimerTask bannerTimerTask;
	/**
	 * Set to 1 once page 1 of goods is applied; a hot-goods reply builds the adapter only when it
	 * reads 1, and both flags go back to 0 after the adapter is built.
	 */
	public int bannerfinish;
	/**
	 * 1 when hot goods were parsed and 2 when that request failed; a later page-1 reply builds the
	 * adapter on either value.
	 */
	public int hotgoodsfinish;
	/**
	 * 2 marks a pull-to-refresh in progress, so the next page-1 reply rebuilds the adapter without
	 * waiting for hot goods; 1 otherwise.
	 */
	public int listviefrash;// 下拉刷新

	/**
	 * Created on the first getView call and reused for every goods image.
	 */
	ImageDownloader mDownloader;

	JudgeSex judgesex;
	/**
	 * Written by the thread constructors and by load-more just before each request, and read when
	 * the JSON body is built.
	 */
	String userid = "";

	public static Fragment1 newInstance() {
		return new Fragment1();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.fragment1, null);
		// Every preference this class reads or writes lives in the private file "daiyanjie".
		sharedPreferences = getActivity().getSharedPreferences("daiyanjie",
				Activity.MODE_PRIVATE);
		pinpai = Build.BRAND;
		xinhao = Build.MODEL;
		xitonghao = Build.VERSION.RELEASE;

		judgesex = new JudgeSex(getActivity());

		bannerfinish = 0;
		hotgoodsfinish = 0;
		listviefrash = 1;
		ll_serach = (LinearLayout) view.findViewById(R.id.ll_toleft);
		ll_toShare = (LinearLayout) view.findViewById(R.id.ll_toShare);
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);

		listView = (XListView) view.findViewById(R.id.listView);

		bannerList = new ArrayList<Object>();
		goodList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();
		hotList = new ArrayList<Object>();
		// jiuyici "1" lets the first banner row that is built start autoplay once, after which
		// getView sets it to "2". dyjjudugbanner starts at "1" (no banner row) until a banner
		// reply says otherwise.
		savePreferences("jiuyici", "1");
		savePreferences("dyjjudugbanner", "1");
		// One Timer per view, cancelled in onDestroyView; bannerStartPlay only schedules tasks on
		// it.
		bannerTimer = new Timer();
		// Creates the folder that is also passed to the goods image downloader, plus a .nomedia
		// file that keeps media scanners from indexing its images; createNewFile just returns
		// false when the file already exists.
		try {
			File file = new File(
					Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/yiqi/dyj");
			if (!file.exists()) {
				file.mkdirs();
			}
			File newfile = new File(
					Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/yiqi/dyj", ".nomedia");
			newfile.createNewFile();

		} catch (IOException e) {
			e.printStackTrace();
		}

		// Device values are saved only when the key reads "", which getPreference returns for a
		// missing key, so the first values stored are kept. pinpai stores brand and model joined
		// with no separator.
		if (getPreference("pinpai").equals("")
				|| getPreference("pinpai") == null) {
			savePreferences("pinpai", pinpai + xinhao);
		}
		if (getPreference("xitonghao").equals("")
				|| getPreference("xitonghao") == null) {
			savePreferences("xitonghao", xitonghao);
		}
		if (getPreference("fenbianlv").equals("")
				|| getPreference("fenbianlv") == null) {
			savePreferences("fenbianlv", getFenbianlv());
		}

		// Online, the progress dialog stays up until a goods or hot-goods reply closes it.
		// Offline, an adapter is built at once over the empty lists, so only the header row shows,
		// load-more is off and the gg drawable fills the background.
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(getActivity(), "正在下载数据中...");
			new BannerThread().start();
			new HotgoodsThread().start();
		} else {
			adapter = new MyAdapter(getActivity());
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(false);
			// If the fragment is not attached yet, message 60 sets the background instead, posted
			// from a thread after 800 ms.
			if (isAdded()) {
				listView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.gg));
			} else {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(800);
							hd.sendEmptyMessage(60);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				new Thread(runnable).start();
			}
		}

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Both listeners do nothing unless getProgressState returns true.
				if (listView.getProgressState()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (getNetConnection()) {
								try {
									// Refresh goes back to page 1 and reruns the banner request,
									// whose reply chains into a fresh page-1 request; listviefrash
									// = 2 makes that reply rebuild the adapter.
									page = 1;
									new BannerThread().start();
									listviefrash = 2;
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// Message 11 shows a toast and stops the refresh spinner.
								hd.sendEmptyMessage(11);
							}
						}
					}).start();
				}

			}

			@Override
			public void onLoadMore() {

				if (listView.getProgressState()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (getNetConnection()) {
								try {
									// page is raised before the request, and messages 13 and 14
									// lower it again on failure, so a failed load-more retries the
									// same page. Example: with page 1 loaded, the first load-more
									// asks for page 2.
									page++;
									JSONObject json = new JSONObject();
									userid = judgesex.judgeUserId();
									json.put("member_id", userid);
									json.put("page", page + "");
									json.put("page_size", "10");
									// maxtime is the max_time returned with page 1, so later pages
									// are all requested with that value until a refresh fetches
									// page 1 again.
									json.put("timestamp", maxtime);
									HasSdk.setPublicfragment("panic_goods",
											json, getActivity());
									String jsonData = HttpConBase
											.getJsonByPost(
													getResources().getString(
															R.string.appurl),
													json.toString(), "utf-8");
									Message msg = Message.obtain();
									msg.what = 14;
									msg.obj = jsonData;
									hd.sendMessage(msg);
								} catch (Exception e) {
									e.printStackTrace();
									hd.sendEmptyMessage(13);
								}
							} else {
								// Message 12 only stops the load-more footer; page was not raised
								// on this path.
								hd.sendEmptyMessage(12);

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
				// The flag is read at click time, so it has to match the layout the current
				// adapter was built with.
				if (getPreference("dyjjudugbanner").equals("2")) {
					// Click positions here run one above adapter rows, so with a banner the first
					// good is at 3 and maps to goodList index 0. Position goodList.size() + 3 is
					// past the last good and is ignored, as is anything below 3 (header, banner
					// and hot-goods rows).
					if (position == goodList.size() + 3||position<3) {
						return;
					}
					XianshiGoodInfo xsInfo = (XianshiGoodInfo) goodList
							.get(position - 3);
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url", xsInfo.getClick_url());
					intent.putExtra("type", "1");
					intent.putExtra("is_favorite", xsInfo.getIs_favorite());
					intent.putExtra("goodid", xsInfo.getGoods_id());
					intent.putExtra("isgood", true);
					ShareInfo info=new ShareInfo();
					info.setShare_desc(xsInfo.getShare_desc());
					info.setShare_image(xsInfo.getShare_image());
					info.setShare_title(xsInfo.getShare_title());
					info.setShare_url(xsInfo.getShare_url());
					// Share details for the opened page go through MainActivity's static fields,
					// which are set before startActivity; source is "goods" and source_id is the
					// goods id.
					MainActivity.info=info;
					MainActivity.sharelocal=1;
					MainActivity.source="goods";
					MainActivity.source_id=xsInfo.getGoods_id();
					
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.to_right,
							R.anim.to_left);
				} else {
					// Without a banner row the goods start one row earlier: position 2 is goodList
					// index 0, and goodList.size() + 2 lies past the last good.
					if (position == goodList.size() + 2||position<2) {
						return;
					}
					Toast.makeText(getActivity(), position - 2 + "", Toast.LENGTH_SHORT).show();
					XianshiGoodInfo xsInfo = (XianshiGoodInfo) goodList
							.get(position - 2);
					Intent intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url", xsInfo.getClick_url());
					intent.putExtra("type", "1");
					intent.putExtra("is_favorite", xsInfo.getIs_favorite());
					intent.putExtra("goodid", xsInfo.getGoods_id());
					intent.putExtra("isgood", true);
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
					getActivity().overridePendingTransition(R.anim.to_right,
							R.anim.to_left);
				}
			}
		});

		ll_serach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("type", "0");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.to_right,
						R.anim.to_left);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Fragment1");
		// Autoplay resumes only when MainActivity.type is 1 and a banner row has been built, which
		// sets dyjpanduantiaodong to "1".
		if (MainActivity.type == 1) {
			if (getPreference("dyjpanduantiaodong").equals("1")) {
				bannerStartPlay();
			}
		}
	}

	// 切换进入
	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		// When the fragment is shown again, autoplay restarts if a banner row exists; hiding it
		// does not stop autoplay, but onPause does.
		if (!hidden) {
			if (getPreference("dyjpanduantiaodong").equals("1")) {
				bannerStartPlay();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fragment1");
		if (getPreference("dyjpanduantiaodong").equals("1")) {
			bannerStopPlay();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The Timer made with this view ends with it; onCreateView makes a new one.
		bannerTimer.cancel();
	}

	/**
	 * Cancels only the current task; the Timer stays alive so bannerStartPlay can schedule a new
	 * task on it.
	 */
	public void bannerStopPlay() {
		if (bannerTimerTask != null) {
			bannerTimerTask.cancel();
		}
	}

	/**
	 * Logged in means the userid preference is non-empty.
	 */
	public boolean isLogin() {
		String uid = getPreference("userid");
		return uid != null && uid.length() > 0;
	}

	/**
	 * A cancelled TimerTask cannot be scheduled again, so each start cancels the old task and
	 * schedules a new one that first runs after 5 s and then every 5 s.
	 */
	public void bannerStartPlay() {
		if (bannerTimer != null) {
			if (bannerTimerTask != null) {
				bannerTimerTask.cancel();
			}
			bannerTimerTask = new BannerTimerTask();
			bannerTimer.schedule(bannerTimerTask, 5000, 5000);
		}
	}

	public boolean getNetConnection() {
		return isConnectInternet();
	}

	@SuppressWarnings("deprecation")
	public boolean isConnectInternet() {
		// Returns true when an active network exists and reports itself available, false when
		// there is none; getActivity() is used directly, so the fragment must be attached.
		ConnectivityManager conManager = (ConnectivityManager) this
				.getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * commit() writes synchronously and returns whether the write succeeded; every preference
	 * write in this class goes through these two overloads.
	 */
	public boolean savePreferences(String key, int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		return editor.commit();

	}

	/**
	 * Missing keys read as 0, "" and false in these three getters.
	 */
	public int getPreferenceInt(String key) {
		return sharedPreferences.getInt(key, 0);
	}

	public String getPreference(String key) {
		return sharedPreferences.getString(key, "");
	}

	public Boolean getPreferenceBoolean(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	public boolean savePreferences(String key, String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/*
	 * 获取分变率
	 */
	public String getFenbianlv() {
		// Width and height of the default display in pixels, joined by "*", e.g. "1080*1920".
		Display mDisplay = this.getActivity().getWindowManager()
				.getDefaultDisplay();
		int W = mDisplay.getWidth();
		int H = mDisplay.getHeight();
		return W + "*" + H;
	}

	/**
	 * Asks for the banners of position APPBanner and posts the raw reply as message 0, or message
	 * 1 on any exception.
	 */
	private class BannerThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("position", "APPBanner");
				// Each request names its API ("app_banner", "hot_goods", "panic_goods") through
				// HasSdk.setPublicfragment on the JSON object, then posts that object to the
				// appurl string resource as UTF-8.
				HasSdk.setPublicfragment("app_banner", json, getActivity());
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Posts the hot-goods reply as message 4, or message 5 on any exception.
	 */
	private class HotgoodsThread extends Thread {
		public HotgoodsThread() {
			// The user id is read when the thread is built, on the caller's thread, into the
			// shared userid field that run() then sends.
			userid = judgesex.judgeUserId();
		}

		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("member_id", userid);
				HasSdk.setPublicfragment("hot_goods", json, getActivity());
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
	 * Posts the first goods page as message 2, or message 3 on any exception.
	 */
	private class StarThread extends Thread {
		public StarThread() {
			userid = judgesex.judgeUserId();
		}

		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("member_id", userid);
				json.put("page", "1");
				json.put("page_size", "10");
				// Page 1 is sent with an empty timestamp; the reply's max_time becomes maxtime for
				// later pages.
				json.put("timestamp", "");
				HasSdk.setPublicfragment("panic_goods", json, getActivity());
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Runs on the main thread and turns a BannerTimerTask message into a pager move; here msg.what
	 * carries the target page index, not a message type.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mViewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	/**
	 * Paging state: maxPage is page_total from the last reply, page is the last page requested,
	 * and maxtime is the max_time from page 1.
	 */
	private int maxPage = 0;
	private int page = 1;
	private String maxtime = "";

	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment is gone (rotation, leaving) is dropped.
			if (!isAdded()) {
				return;
			}

			if (msg.what == 0) {
				try {
					String obj = (String) msg.obj;
					JSONObject j = new JSONObject(obj);
					// A reply with error_code "0000" and a non-empty banner array sets
					// dyjjudugbanner to "2", and anything else sets "1"; this happens before any
					// adapter is built, since MyAdapter reads the flag for every count, row and
					// click.
					if (j.getString("error_code").equals("0000")) {
						String banners = j.getString("banners");
						if (banners.equals("") || banners == null
								|| banners.equals("[]")) {
							savePreferences("dyjjudugbanner", "1");
						} else {
							bannerList.clear();
							bannerList = ParseJsonCommon.parseJsonData(banners,
									BannerInfo.class);
							if (bannerList.size() > 0) {
								savePreferences("dyjjudugbanner", "2");
							} else {
								savePreferences("dyjjudugbanner", "1");
							}
						}
					} else {
						savePreferences("dyjjudugbanner", "1");
					}
					// Banners only decide the row layout; while a connection remains, StarThread
					// always fetches goods next.
					if (getNetConnection()) {
						new StarThread().start();
					} else {
						// Offline after the banner reply: the dialog is closed here and the
						// adapter is built without goods.
						CustomProgressDialog.stopProgressDialog();
						bannerfinish=2;
						adapter = new MyAdapter(getActivity());
						listView.setAdapter(adapter);
						listView.setPullLoadEnable(false);
						if (isAdded()) {
							listView.setBackgroundDrawable(getActivity()
									.getResources().getDrawable(R.drawable.gg));
						} else {
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(800);
										hd.sendEmptyMessage(60);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							};
							new Thread(runnable).start();

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					savePreferences("dyjjudugbanner", "1");
					if (getNetConnection()) {
						new StarThread().start();
					}

				}
			}

			// The banner request failed: the flag keeps its current value and the chain goes on to
			// the goods request, or falls back to the gg background when offline.
			if (msg.what == 1) {

				if (getNetConnection()) {
					new StarThread().start();
				} else {
					bannerfinish = 2;
					if (isAdded()) {
						listView.setBackgroundDrawable(getActivity()
								.getResources().getDrawable(R.drawable.gg));
					} else {
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(800);
									hd.sendEmptyMessage(60);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
						new Thread(runnable).start();

					}

				}
			}
			if (msg.what == 2) {
				try {
					String obj = (String) msg.obj;
					JSONObject j = new JSONObject(obj);
					if (j.getString("error_code").equals("0000")) {
						// Example: page_total "3" sets maxPage to 3 and turns load-more on below,
						// while "1" turns it off.
						maxPage = Integer.parseInt(j.getString("page_total"));
						maxtime = j.getString("max_time");
						page = 1;
						String goods = j.getString("goods");
						goodList.clear();
						// An empty array leaves goodList empty, and so does a parse failure, which
						// is swallowed because the list was cleared first.
						if (!goods.equals("[]") && goods != null) {
							try {
								goodList = ParseJsonCommon.parseJsonData(goods,
										XianshiGoodInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (goodList.size() > 0) {
							XianshiGoodInfo info = (XianshiGoodInfo) goodList.get(0);
							// The created value of the first good is saved as fisttime.
							savePreferences("fisttime", info.getCreated());
							listView.setVisibility(View.VISIBLE);
							ll_empty.setVisibility(View.GONE);
						}else {
							listView.setVisibility(View.GONE);
							ll_empty.setVisibility(View.VISIBLE);
						}
						listView.setBackgroundColor(getActivity()
								.getResources().getColor(R.color.white));
						// Whichever of this reply and the hot-goods reply arrives second builds
						// the adapter: here that happens only if hot goods already finished with 1
						// or 2, after which both flags return to 0.
						bannerfinish = 1;
						if ((hotgoodsfinish == 2) || (hotgoodsfinish == 1)) {
							adapter = new MyAdapter(getActivity());
							listView.setAdapter(adapter);
							hotgoodsfinish = 0;
							bannerfinish = 0;
							CustomProgressDialog.stopProgressDialog();
						}
						// A pull-to-refresh rebuilds the adapter whatever the hot-goods flag says,
						// keeping hotList from the earlier load.
						if (listviefrash == 2) {
							adapter = new MyAdapter(getActivity());
							listviefrash = 1;
							listView.setAdapter(adapter);
							CustomProgressDialog.stopProgressDialog();
						}
						if (maxPage > 1) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					} else {
						// Error reply: the dialog is closed, page reset, both flags end at 0 and
						// the refresh stops; the current adapter is left in place.
						bannerfinish = 2;
						CustomProgressDialog.stopProgressDialog();
						listView.setBackgroundDrawable(getActivity()
								.getResources().getDrawable(R.drawable.gg));
						hotgoodsfinish = 0;
						bannerfinish = 0;
						page = 1;
						Toast.makeText(getActivity(),
								"数据返回错误!", Toast.LENGTH_SHORT).show();
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					}

				} catch (Exception e) {
					e.printStackTrace();
					bannerfinish = 2;
					CustomProgressDialog.stopProgressDialog();
					listView.setBackgroundDrawable(getActivity().getResources()
							.getDrawable(R.drawable.gg));
					page = 1;
					hotgoodsfinish = 0;
					bannerfinish = 0;
					Toast.makeText(getActivity(), "数据返回错误!", Toast.LENGTH_SHORT).show();
					listView.stopRefresh();
					listView.setRefreshTime(new Date().toLocaleString());
				}
			}
			// StarThread failed: the same reset as an error reply, but without the toast or the
			// background change.
			if (msg.what == 3) {
				bannerfinish = 2;
				listView.stopRefresh();
				page = 1;
				hotgoodsfinish = 0;
				bannerfinish = 0;
				CustomProgressDialog.stopProgressDialog();
			}
			// dyjjudughotgoods records "2" for a non-empty list and "1" otherwise. If page 1 of
			// goods is already applied (bannerfinish 1), this reply builds the adapter; otherwise
			// hotgoodsfinish is left for the goods reply to see.
			if (msg.what == 4) {
				try {
					String obj = (String) msg.obj;
					JSONObject j = new JSONObject(obj);
					if (j.getString("error_code").equals("0000")) {
						String goods = j.getString("goods");
						System.out.println("goods===========" + goods);
						hotList.clear();
						hotList = ParseJsonCommon.parseJsonData(goods,
								HcInfo.class);
						if (hotList.size() > 0) {
							savePreferences("dyjjudughotgoods", "2");
						} else {
							savePreferences("dyjjudughotgoods", "1");
						}
						hotgoodsfinish = 1;
						if (bannerfinish == 1) {
							CustomProgressDialog.stopProgressDialog();
							adapter = new MyAdapter(getActivity());
							listView.setAdapter(adapter);
							hotgoodsfinish = 0;
							bannerfinish = 0;

						}

					} else {
						// An error reply uses 2, which the goods reply treats the same as success
						// when it decides whether to build the adapter.
						hotgoodsfinish = 2;
						savePreferences("dyjjudughotgoods", "1");
						if (bannerfinish == 1) {
							CustomProgressDialog.stopProgressDialog();
							adapter = new MyAdapter(getActivity());
							listView.setAdapter(adapter);
							hotgoodsfinish = 0;
							bannerfinish = 0;

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					hotgoodsfinish = 2;
					savePreferences("dyjjudughotgoods", "1");
					if (bannerfinish == 1) {
						CustomProgressDialog.stopProgressDialog();
						adapter = new MyAdapter(getActivity());
						listView.setAdapter(adapter);
						hotgoodsfinish = 0;
						bannerfinish = 0;

					}

				}

			}

			if (msg.what == 11) {
				Toast.makeText(getActivity(), "请检查您的网络是否已连接!", Toast.LENGTH_SHORT).show();
				listviefrash = 1;
				listView.stopRefresh();
			}
			// The hot-goods request failed; this is handled like an error reply, and the adapter
			// is built only while attached.
			if (msg.what == 5) {

				hotgoodsfinish = 2;
				savePreferences("dyjjudughotgoods", "1");
				if (bannerfinish == 1) {
					CustomProgressDialog.stopProgressDialog();
					if (isAdded()) {
						adapter = new MyAdapter(getActivity());
						listView.setAdapter(adapter);
					}

					hotgoodsfinish = 0;
					bannerfinish = 0;

				}

			}
			// Load-more reply. maxPage is read before the error code is checked, so a reply
			// without page_total goes to the catch block. Example: page 2 with maxPage 3 keeps
			// load-more on, and page 3 turns it off.
			if (msg.what == 14) {

				try {

					String obj = (String) msg.obj;
					JSONObject j = new JSONObject(obj);
					String error_code = j.getString("error_code");
					maxPage = Integer.parseInt(j.getString("page_total"));
					if (error_code.equals("0000")) {
						if (page >= maxPage) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						String goods = j.getString("goods");

						// A parse failure leaves ziList empty, so nothing is appended but the
						// footer still stops.
						ziList.clear();
						try {
							ziList = ParseJsonCommon.parseJsonData(goods,
									XianshiGoodInfo.class);
						} catch (Exception e) {

							e.printStackTrace();
						}
						// Rows are appended to the very list the adapter reads, so
						// notifyDataSetChanged is enough.
						goodList.addAll(ziList);
						adapter.notifyDataSetChanged();
						CustomProgressDialog.stopProgressDialog();
						listView.stopRefresh();
						listView.stopLoadMore();
					} else {
						CustomProgressDialog.stopProgressDialog();
						Toast.makeText(getActivity(), "数据返回错误!", Toast.LENGTH_SHORT).show();
						// Undoes the page++ from onLoadMore so the next attempt asks for the same
						// page; page never drops below 1.
						if (page > 1) {
							page = page - 1;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomProgressDialog.stopProgressDialog();
					Toast.makeText(getActivity(), "数据返回错误!", Toast.LENGTH_SHORT).show();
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
				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(getActivity(), "数据返回错误!", Toast.LENGTH_SHORT).show();
				if (page > 1) {
					page = page - 1;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}

			// Sets the background later for the case where the fragment was not yet attached; it
			// is still skipped if the fragment is not attached.
			if (msg.what == 60) {
				if (isAdded()) {
					listView.setBackgroundDrawable(getActivity().getResources()
							.getDrawable(R.drawable.gg));
				}

			}
		}
	};

	/**
	 * Runs on the Timer thread and only posts a page index to handler, because the pager must be
	 * changed on the main thread. Example: with 3 banners and page 2 shown it posts 0, wrapping to
	 * the first; with one banner, or no pager, nothing is posted.
	 */
	class BannerTimerTask extends TimerTask {

		public void run() {
			Message msg = new Message();
			if (bannerList.size() > 1 && mViewPager != null) {
				int currentIndex = mViewPager.getCurrentItem();
				if (currentIndex == bannerList.size() - 1) {
					msg.what = 0;
				} else {
					msg.what = currentIndex + 1;
				}
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Rows are laid out as follows: with banners, row 0 is the banner pager, row 1 the hot-goods
	 * header and rows 2 onward the goods; without banners, row 0 is the hot-goods header and rows
	 * 1 onward the goods.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Example: 10 goods give 12 rows with a banner and 11 rows without one.
			if (getPreference("dyjjudugbanner").equals("2")) {
				return goodList.size() + 2;
			} else {
				return goodList.size() + 1;
			}
		}

		@Override
		public Object getItem(int position) {
			if (getPreference("dyjjudugbanner").equals("2")) {
				if (position == 0) {
					return goodList.get(position - 1);
				} else {
					return goodList.get(position - 2);
				}
			} else {
				return goodList.get(position - 1);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View mviewhodler = null;
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			// Header rows are inflated fresh on every call and never reuse convertView, so each
			// bind rebuilds the pager, its adapter and the dots.
			if (position == 0) {
				if (getPreference("dyjjudugbanner").equals("2")) {
					mviewhodler = View.inflate(getActivity(),
							R.layout.layout_banner1, null);
					mViewPager = (MyViewPage2) mviewhodler
							.findViewById(R.id.vp);
					bannerAdapter = new ViewPagerAdapter(getActivity());
					// Records that a banner row exists; onResume, onHiddenChanged and onPause
					// check this before touching autoplay.
					savePreferences("dyjpanduantiaodong", "1");
					if (getPreference("jiuyici").equals("1")) {
						bannerStartPlay();
						savePreferences("jiuyici", "2");
					}

					FrameLayout layout = (FrameLayout) mviewhodler
							.findViewById(R.id.fl_viewpager);
					group = (ViewGroup) mviewhodler.findViewById(R.id.iv_image);
					DisplayMetrics dm = new DisplayMetrics();
					((Activity) context).getWindowManager().getDefaultDisplay()
							.getMetrics(dm);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
							.getLayoutParams();
					// Keeps a 720:310 shape at full screen width. Example: a screen 1080 px wide
					// gives 1080 / 720 * 310 = 465 px of height.
					params.height = (int) (((double) dm.widthPixels / 720) * 310);
					layout.setLayoutParams(params);
					pageCount = bannerList.size();
					// Dots are shown only when there is more than one banner.
					if (bannerList.size() > 1) {
						group.setVisibility(View.VISIBLE);
					} else {
						group.setVisibility(View.GONE);
					}
					final ImageView[] imageViews = new ImageView[pageCount];

					for (int i = 0; i < pageCount; i++) {
						LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						margin.setMargins(10, 0, 0, 0);
						ImageView imageView = new ImageView(context);
						imageView
								.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
						imageViews[i] = imageView;
						// The first page's dot gets page_indicator_unfocused and every other dot
						// page_indicator_focused; onPageSelected keeps that pairing for whichever
						// page is current.
						if (i == 0) {
							imageViews[i]
									.setBackgroundResource(R.drawable.page_indicator_unfocused);
						} else {
							imageViews[i]
									.setBackgroundResource(R.drawable.page_indicator_focused);
						}
						group.addView(imageViews[i], margin);

					}

					mViewPager.setAdapter(bannerAdapter);

					mViewPager
							.setOnSingleTouchListener(new MyViewPage2.OnSingleTouchListener() {
								@Override
								public void onSingleTouch(Float x) {
									// 这里处理点击事件
									// The tapped banner is the pager's current page, which is also
									// its bannerList index because the pager has one page per
									// banner.
									BannerInfo info = (BannerInfo) bannerList.get(mViewPager
											.getCurrentItem());
									Intent intent = new Intent(getActivity(),
											WebActivity.class);
									intent.putExtra("url", info.getUrl());
									intent.putExtra("type", "2");
									intent.putExtra("isgood", true);
									ShareInfo shareInfo=new ShareInfo();
									shareInfo.setShare_desc(info.getTitle());
									shareInfo.setShare_image(info.getImage());
									shareInfo.setShare_title(info.getTitle());
									shareInfo.setShare_url(info.getShare_url());
									MainActivity.info=shareInfo;
									MainActivity.sharelocal=1;
									MainActivity.source="banner";
									MainActivity.source_id=info.getId();
									startActivity(intent);
									getActivity().overridePendingTransition(
											R.anim.to_right, R.anim.to_left);
								}
							});

					mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int arg0) {
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public void onPageSelected(int arg0) {
							// On each pass the selected page's dot is set to
							// page_indicator_unfocused and every other dot to
							// page_indicator_focused.
							for (int i = 0; i < imageViews.length; i++) {
								imageViews[arg0]
										.setBackgroundResource(R.drawable.page_indicator_unfocused);
								if (arg0 != i) {
									imageViews[i]
											.setBackgroundResource(R.drawable.page_indicator_focused);
								}
							}
						}
					});
				} else {
					// Without banners, row 0 is the hot-goods header; only this version binds
					// ll_more_xianshi and hides it, along with the share picture, when there are
					// no goods.
					mviewhodler = View.inflate(getActivity(),
							R.layout.layout_fragment1_itme2, null);
					ll_share_pic = (ImageView) mviewhodler
							.findViewById(R.id.ll_share_pic);
					ll_more_xianshi = (LinearLayout) mviewhodler
							.findViewById(R.id.ll_more_xianshi);
					ll_hsrcollview = (LinearLayout) mviewhodler
							.findViewById(R.id.ll_hsrcollview);
					ll_hotgoods = (LinearLayout) mviewhodler
							.findViewById(R.id.ll_hotgoods);
					mhsrcollview = (MyHorizontalScrollView) mviewhodler
							.findViewById(R.id.id_horizontalScrollView);
					if (goodList.size() == 0) {
						ll_share_pic.setVisibility(View.GONE);
						ll_more_xianshi.setVisibility(View.GONE);
					} else {
						ll_share_pic.setVisibility(View.VISIBLE);
						ll_more_xianshi.setVisibility(View.VISIBLE);
					}
					if (hotList.size() <= 0) {
						ll_hsrcollview.setVisibility(View.GONE);
					} else {
						ll_hsrcollview.setVisibility(View.VISIBLE);
						mAdapter = new HorizontalScrollViewAdapter(getActivity(),
								hotList, mhsrcollview, getActivity());
						mhsrcollview.initDatas(mAdapter);
					}
					// A user who is not logged in goes to LoginActivity with type "jifen" instead
					// of JifenMainActivity.
					ll_share_pic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isLogin()) {
								Intent it = new Intent(getActivity(),
										JifenMainActivity.class);
								startActivity(it);
								getActivity().overridePendingTransition(
										R.anim.to_right, R.anim.to_left);
							} else {
								Intent it = new Intent(getActivity(),
										LoginActivity.class);
								it.putExtra("type", "jifen");
								startActivity(it);
								getActivity().overridePendingTransition(
										R.anim.to_right, R.anim.to_left);
							}
						}
					});
					ll_hotgoods.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									HotGoodsListActivity.class);
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.to_right, R.anim.to_left);
						}
					});

					mhsrcollview
							.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener1() {
								@Override
								public void onClick(View view, int pos) {
									// pos indexes hotList, the same list that was handed to the
									// strip's adapter.
									HcInfo info = (HcInfo) hotList.get(pos);
									Intent intent = new Intent(getActivity(),
											WebActivity.class);
									intent.putExtra("url", info.getClick_url());
									intent.putExtra("type", "1");
									intent.putExtra("is_favorite",
											info.getIs_favorite());
									intent.putExtra("goodid", info.getGoods_id());
									intent.putExtra("isgood", true);
									ShareInfo shareInfo=new ShareInfo();
									shareInfo.setShare_desc(info.getShare_desc());
									shareInfo.setShare_image(info.getShare_image());
									shareInfo.setShare_title(info.getShare_title());
									shareInfo.setShare_url(info.getShare_url());
									MainActivity.info=shareInfo;
									MainActivity.sharelocal=1;
									MainActivity.source="goods";
									MainActivity.source_id=info.getGoods_id();
									startActivity(intent);
									getActivity().overridePendingTransition(
											R.anim.to_right, R.anim.to_left);
								}
							});
				}
			}
			// With banners, row 1 is the same hot-goods header, without the ll_more_xianshi
			// binding or the empty-goods check.
			if (position == 1) {
				if (getPreference("dyjjudugbanner").equals("2")) {
						mviewhodler = View.inflate(getActivity(),
								R.layout.layout_fragment1_itme2, null);
						ll_share_pic = (ImageView) mviewhodler
								.findViewById(R.id.ll_share_pic);
						ll_hsrcollview = (LinearLayout) mviewhodler
								.findViewById(R.id.ll_hsrcollview);
						ll_hotgoods = (LinearLayout) mviewhodler
								.findViewById(R.id.ll_hotgoods);
						mhsrcollview = (MyHorizontalScrollView) mviewhodler
								.findViewById(R.id.id_horizontalScrollView);

						if (hotList.size() <= 0) {
							ll_hsrcollview.setVisibility(View.GONE);
						} else {
							ll_hsrcollview.setVisibility(View.VISIBLE);
							mAdapter = new HorizontalScrollViewAdapter(
									getActivity(), hotList, mhsrcollview,
									getActivity());
							mhsrcollview.initDatas(mAdapter);
						}
						ll_share_pic.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isLogin()) {
									Intent it = new Intent(getActivity(),
											JifenMainActivity.class);
									startActivity(it);
									getActivity().overridePendingTransition(
											R.anim.to_right, R.anim.to_left);
								} else {
									Intent it = new Intent(getActivity(),
											LoginActivity.class);
									it.putExtra("type", "jifen");
									startActivity(it);
									getActivity().overridePendingTransition(
											R.anim.to_right, R.anim.to_left);
								}
							}
						});

						ll_hotgoods.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										HotGoodsListActivity.class);
								startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.to_right, R.anim.to_left);
							}
						});

						mhsrcollview
								.setOnItemClickListener(new MyHorizontalScrollView.OnItemClickListener1() {
									@Override
									public void onClick(View view, int pos) {
										HcInfo info = (HcInfo) hotList
												.get(pos);
										Intent intent = new Intent(
												getActivity(),
												WebActivity.class);
										intent.putExtra("url",
												info.getClick_url());
										intent.putExtra("type", "1");
										intent.putExtra("is_favorite",
												info.getIs_favorite());
										intent.putExtra("goodid",
												info.getGoods_id());
										intent.putExtra("isgood", true);
										ShareInfo shareInfo=new ShareInfo();
										shareInfo.setShare_desc(info.getShare_desc());
										shareInfo.setShare_image(info.getShare_image());
										shareInfo.setShare_title(info.getShare_title());
										shareInfo.setShare_url(info.getShare_url());
										MainActivity.info=shareInfo;
										MainActivity.sharelocal=1;
										MainActivity.source="goods";
										MainActivity.source_id=info.getGoods_id();
										startActivity(intent);
										getActivity()
												.overridePendingTransition(
														R.anim.to_right,
														R.anim.to_left);
									}
								});
				}
			}
			if (getPreference("dyjjudugbanner").equals("2")) {
				if (position >= 2) {
					JifenHodler holder;
					// Only views tagged with a JifenHodler are reused; the header rows get no tag
					// here, so they are never recycled as goods rows.
					if (convertView != null && convertView.getTag() != null) {
						mviewhodler = convertView;
						holder = (JifenHodler) convertView.getTag();
					} else {
						mviewhodler = View.inflate(getActivity(),
								R.layout.layout_fragment1_item3, null);
						holder = new JifenHodler();
						mviewhodler.setTag(holder);
					}
					// Views are looked up again on every bind, even when the holder is reused.
					holder.item3_iv_imageview = (ImageView) mviewhodler
							.findViewById(R.id.item3_iv_image);
					holder.item3_tv_title = (TextView) mviewhodler
							.findViewById(R.id.item3_tv_title);
					holder.item3_tv_price = (TextView) mviewhodler
							.findViewById(R.id.item3_tv_price);
					holder.tv_keyword = (TextView) mviewhodler
							.findViewById(R.id.tv_keyword);
					holder.item3_tv_oprice = (TextView) mviewhodler
							.findViewById(R.id.item3_tv_oprice);
					holder.item3_tv_sellnumber = (TextView) mviewhodler
							.findViewById(R.id.item3_tv_sellnumber);
					// Strike-through marks the original price; the anti-alias flag is passed as
					// well because setFlags replaces the paint's existing flags.
					holder.item3_tv_oprice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);
					XianshiGoodInfo goodsInfo = (XianshiGoodInfo) goodList
							.get(position - 2);
					// The ImageView is tagged with its URL and shows a placeholder. When the
					// download finishes, the callback finds the view by that URL, so a row
					// recycled for another good in the meantime is not overwritten; the tag is
					// then cleared to "".
					holder.item3_iv_imageview.setTag(goodsInfo.getGoods_image());
					holder.item3_iv_imageview
							.setImageResource(R.drawable.backgroud_picture1);
					mDownloader.imageDownload(goodsInfo.getGoods_image(),
							holder.item3_iv_imageview, "/yiqi/dyj", getActivity(),
							new OnImageDownload() {
								@Override
								public void onDownloadSucc(Bitmap bitmap,
										String c_url, ImageView mimageView) {
									ImageView image = (ImageView) listView
											.findViewWithTag(c_url);
									if (image != null) {
										image.setImageBitmap(bitmap);
										image.setTag("");
									}
								}
							});
					holder.tv_keyword.setText(goodsInfo.getKeyword());
					// Prices and the sold count are shown as received, with the currency sign and
					// the sold wording added around them.
					holder.item3_tv_price.setText("￥"
							+ goodsInfo.getGoods_discount_price());
					holder.item3_tv_oprice.setText("￥"
							+ goodsInfo.getGoods_ori_price());

					holder.item3_tv_title.setText(goodsInfo.getGoods_title());
					holder.item3_tv_sellnumber.setText("已售"
							+ goodsInfo.getSold_quantity() + "件");
				}
			} else {
				if (position >= 1) {
					JifenHodler holder;
					if (convertView != null && convertView.getTag() != null) {
						mviewhodler = convertView;
						holder = (JifenHodler) convertView.getTag();
					} else {
						mviewhodler = View.inflate(getActivity(),
								R.layout.layout_fragment1_item3, null);
						holder = new JifenHodler();
						mviewhodler.setTag(holder);
					}
					holder.item3_iv_imageview = (ImageView) mviewhodler
							.findViewById(R.id.item3_iv_image);
					holder.item3_tv_title = (TextView) mviewhodler
							.findViewById(R.id.item3_tv_title);
					holder.item3_tv_price = (TextView) mviewhodler
							.findViewById(R.id.item3_tv_price);
					holder.tv_keyword = (TextView) mviewhodler
							.findViewById(R.id.tv_keyword);
					holder.item3_tv_oprice = (TextView) mviewhodler
							.findViewById(R.id.item3_tv_oprice);
					holder.item3_tv_sellnumber = (TextView) mviewhodler
							.findViewById(R.id.item3_tv_sellnumber);

					holder.item3_tv_oprice.getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG
									| Paint.ANTI_ALIAS_FLAG);
					// Without a banner row the goods start at row 1, so the index is position - 1.
					XianshiGoodInfo goodsInfo = (XianshiGoodInfo) goodList
							.get(position - 1);
					holder.item3_iv_imageview.setTag(goodsInfo.getGoods_image());
					holder.item3_iv_imageview
							.setImageResource(R.drawable.backgroud_picture1);
					mDownloader.imageDownload(goodsInfo.getGoods_image(),
							holder.item3_iv_imageview, "/yiqi/dyj", getActivity(),
							new OnImageDownload() {

								@Override
								public void onDownloadSucc(Bitmap bitmap,
										String c_url, ImageView mimageView) {
									ImageView image = (ImageView) listView
											.findViewWithTag(c_url);
									if (image != null) {
										image.setImageBitmap(bitmap);
										image.setTag("");
									}

								}
							});

					holder.item3_tv_price.setText("￥"
							+ goodsInfo.getGoods_discount_price());
					holder.tv_keyword.setText(goodsInfo.getKeyword());// 商品关键词
					holder.item3_tv_oprice.setText("￥"
							+ goodsInfo.getGoods_ori_price());

					holder.item3_tv_title.setText(goodsInfo.getGoods_title());
					holder.item3_tv_sellnumber.setText("已售"
							+ goodsInfo.getSold_quantity() + "件");
				}
			}
			return mviewhodler;
		}
	}

	/**
	 * Holds the views of a goods row; it is set as the row's tag so a recycled view can be told
	 * apart from a header view.
	 */
	class JifenHodler {
		ImageView item3_iv_imageview;
		TextView item3_tv_title, item3_tv_price, item3_tv_oprice,
				item3_tv_sellnumber, tv_keyword;

	}

	/**
	 * One page per banner; getCount reads the static bannerList each time, so it reflects
	 * whichever list that field holds when the pager asks.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private Context context;
		private LayoutInflater inflater;
		private FinalBitmap fb;
		private DisplayImageOptions options;

		@SuppressWarnings("deprecation")
		public ViewPagerAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 创建默认的ImageLoader配置参数
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					context).build();

			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(configuration);

			// The stub, empty-URI and failure images are all backgroud_picture2; images are cached
			// in memory and on disk and decoded as RGB_565, at two bytes per pixel.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.backgroud_picture2)
							.showImageForEmptyUri(R.drawable.backgroud_picture2)
					.showImageOnFail(R.drawable.backgroud_picture2)
					.cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();

		}

		@Override
		public int getCount() {
			return bannerList.size();

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout = inflater.inflate(R.layout.layout_banner_item, null);
			ImageView imageView = (ImageView) layout
					.findViewById(R.id.iv_banner_item);
			BannerInfo info = (BannerInfo) bannerList.get(position);
			imageLoader.displayImage(info.getImage(), imageView, options);
			((ViewPager) container).addView(layout, 0);
			return layout;
		}

	}

	/**
	 * The strip adapter, the strip and the header containers are bound by the most recent header
	 * row; each rebuild of that row overwrites them.
	 */
	private HorizontalScrollViewAdapter mAdapter;
	private MyHorizontalScrollView mhsrcollview;
	private LinearLayout ll_hsrcollview, ll_more_xianshi;
}
