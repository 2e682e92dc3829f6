/*
 * Shows a screen of three server-fed sections: an auto-advancing banner carousel, a horizontal
 * list of hot stars, and a grid of followed stars to which an "添加" entry is appended. onCreateView
 * starts background threads that post JSON to the appurl string resource and hand each response to
 * the hd handler as a Message. The message's what code names the section and outcome (0/1 banner,
 * 2/3 followed stars, 4/5 hot stars), and hd parses the data and rebuilds the views on the main
 * thread. A Timer task picks the next banner index and posts it to a second handler; the rotation
 * is started in onResume or onHiddenChanged and stopped in onPause. Login state, and a one-shot
 * reload request for the followed stars, are read from the "daiyanjie" shared preferences.
 */
package com.talvirio.daiyanjie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.adapter.HorizontalScrollViewstarAdapter;
import com.talvirio.daiyanjie.model.BannerInfo;
import com.talvirio.daiyanjie.model.CustomInfo;
import com.talvirio.daiyanjie.model.HotStarInfo;
import com.talvirio.daiyanjie.model.ShareInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.JudgeSex;
import com.talvirio.daiyanjie.utils.MyGridView;
import com.talvirio.daiyanjie.utils.MyHorizontalstarScrollView;
import com.talvirio.daiyanjie.utils.MyViewPage2;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

public class Fragment2 extends Fragment {
	public Fragment2() {
		super();
	}

	/**
	 * Static, so it is shared by every instance. The banner adapter, timer task and touch listener
	 * read this field at call time, so when hd replaces the reference they use the new list
	 * straight away.
	 */
	public static List<Object> bannerList;
	/**
	 * Static list backing the followed-star grid. MyAdapter and the grid click handler index it by
	 * position, so its order is the grid order.
	 */
	public static List<Object> customstarList;
	// 广告栏定时器
	private Timer bannerTimer;
	/**
	 * The task currently scheduled on bannerTimer, kept so bannerStartPlay and bannerStopPlay can
	 * cancel it.
	 */
	private BannerTimerTask bannerTimerTask;
	// 适配器
	private ViewPagerAdapter bannerAdapter;
	private MyViewPage2 myViewpage;
	JudgeSex judgesex;
	private ViewGroup group;
	private LinearLayout ll_star, ll_stargoods, ll_toleft;
	private MyHorizontalstarScrollView mhsrcollview;
	MyGridView mygridview;
	private LinearLayout ll_morestar;
	private FrameLayout layout;
	/**
	 * Number of banners loaded. It stays 0 until a banner response yields items, so the resume,
	 * hide and pause hooks leave the timer alone while there is nothing to rotate.
	 */
	private int bannernumber = 0;
	private int pageCount;
	/**
	 * Set from connectivity checks in the loader threads and in onHiddenChanged. The loader loops
	 * send requests only while it is true.
	 */
	private boolean isgetNet = false;
	/**
	 * While this is 1, BannerThread keeps looping; a banner response or failure sets it to 2. It
	 * is written by both the loader thread and the main-thread handler.
	 */
	private volatile int isfirst = 1;
	/**
	 * Stays 1 until BannerThread finds no network and closes the progress dialog; it is then 2, so
	 * the dialog is closed at most once on that path.
	 */
	private int closecustom = 1;
	/**
	 * While this is 1, HotStarThread keeps looping; it is set to 2 once a non-empty response is
	 * posted.
	 */
	private int strafirst = 1;
	String userid = "";
	HorizontalScrollViewstarAdapter adapter;
	MyAdapter ctadapter;
	private List<Object> starList;
	private List<Object> zistarList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options1;
	private int width = 0;
	public SharedPreferences sharedPreferences;
	/**
	 * 1 means the followed-star download has not been started; 2 means it has (at creation when
	 * logged in, or after a "godownloadstar" request). At 2, onResume and onHiddenChanged do not
	 * start it again.
	 */
	public int startfirst_thread = 1;
	private ScrollView sv_out;

	private LinearLayout ll_more_xianshi;

	public static Fragment2 newInstance() {
		return new Fragment2();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated here and every list and loop flag is reset, so a recreated view
		// starts with empty data and a new Timer.
		View view = inflater.inflate(R.layout.layout_star, null);
		sharedPreferences = this.getActivity().getSharedPreferences(
				"daiyanjie", Context.MODE_PRIVATE);
		bannerList = new ArrayList<Object>();
		layout = (FrameLayout) view.findViewById(R.id.fl_viewpager);
		ll_morestar = (LinearLayout) view.findViewById(R.id.ll_morestar);
		// 头条
		myViewpage = (MyViewPage2) view.findViewById(R.id.vp);
		group = (ViewGroup) view.findViewById(R.id.iv_image);
		bannerTimer = new Timer();
		bannernumber = 0;
		sv_out = (ScrollView) view.findViewById(R.id.sv_out);
		// 热门明星
		ll_star = (LinearLayout) view.findViewById(R.id.ll_star);
		// 热门好货
		ll_stargoods = (LinearLayout) view.findViewById(R.id.ll_stargoods);
		// 热门明星横向滑动
		mhsrcollview = (MyHorizontalstarScrollView) view
				.findViewById(R.id.id_horizontalScrollView);
		// 顶部搜索
		ll_toleft = (LinearLayout) view.findViewById(R.id.ll_toleft);
		starList = new ArrayList<Object>();
		zistarList = new ArrayList<Object>();
		customstarList = new ArrayList<Object>();
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		mygridview = (MyGridView) view.findViewById(R.id.mygridview);
		judgesex = new JudgeSex(getActivity());
		ll_more_xianshi = (LinearLayout) view.findViewById(R.id.ll_more_xianshi);
		// Options for the followed-star grid images: the same placeholder drawable shows while
		// loading, for an empty URI and on failure. Images are cached in memory and on disk as
		// RGB_565.
		options1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.backgroud_picture)
				.showImageForEmptyUri(R.drawable.backgroud_picture)
				.showImageOnFail(R.drawable.backgroud_picture).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Only a warning; the banner and hot-star threads start anyway and keep looping until they
		// get a response.
		if (!getNetConnection()) {
			Toast.makeText(getActivity(), "请检查您的网络是否已连接", Toast.LENGTH_SHORT)
					.show();
		}
		// The dialog stays up until a handler branch stops it, or until BannerThread closes it
		// once when it finds no network.
		CustomProgressDialog.createDialog(getActivity(), "正在下载数据中...");
		new BannerThread().start();
		new HotStarThread().start();
		// imageLoader初始化 (我的关注的图片)
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getActivity()).build());
		ctadapter = new MyAdapter(getActivity());
		mygridview.setAdapter(ctadapter);
		// When logged in, the followed stars are fetched now and the fetch is marked as started.
		// Otherwise the grid shows only the "添加" entry with a fixed add-picture image, and a new
		// adapter is set so the grid picks up that single item.
		if (isLogin()) {
			startfirst_thread = 2;
			new CustomStarThread().start();
          
		} else {
			CustomInfo info = new CustomInfo();
			info.setStar_id("");
			info.setStar_name("添加");
			info.setStar_image("http://www.app.example/data/upload/shop/store/add_pic.png");
			info.setStar_image_small("");
			info.setFans_num("");
			info.setCreated("");
			info.setIs_favorite("");
			customstarList.add(info);
			ll_more_xianshi.setVisibility(View.VISIBLE);
			ctadapter = new MyAdapter(getActivity());
			mygridview.setAdapter(ctadapter);
			startfirst_thread = 1;
		}
		
		ll_more_xianshi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewShopShareActivity.class);
				startActivity(intent);
				//添加过渡动画
				getActivity().overridePendingTransition(R.anim.to_right, R.anim.to_left);
			}
		});
		// 横向滑动热门明星点击事件
		mhsrcollview
				.setOnItemClickListener(new MyHorizontalstarScrollView.OnItemClickListener1() {

					@Override
					public void onClick(View view, int pos) {
						// pos indexes starList, which hd filled from the hot-star response and
						// passed in the same order to the scroll view adapter.
						HotStarInfo info = (HotStarInfo) starList.get(pos);
						Intent intent = new Intent(getActivity(),
								StarPersonTieListActivity.class);
						intent.putExtra("userid", info.getStar_id());
						startActivity(intent);
						// 跳转过渡的动画
						getActivity().overridePendingTransition(
								R.anim.to_right, R.anim.to_left);
					}
				});
		// 我的关注点击事件
		mygridview.setFocusable(false);
		// The grid is made non-focusable and the banner pager takes focus instead, so focus does
		// not start on the grid.
		myViewpage.requestFocus();
		mygridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without login, every cell, including "添加", opens LoginActivity with type
				// "fragment2". With login, the entry named "添加" opens StarTypeActivity, and any
				// other entry opens that star's post list by star_id.
				CustomInfo info = (CustomInfo) customstarList.get(position);
				if (isLogin()) {
					if (info.getStar_name().equals("添加")) {
						Intent intent = new Intent(getActivity(),
								StarTypeActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.to_right,
								R.anim.to_left);
						System.out.println("跳转到添加明星的位置");
					} else { // 明星对应的个人贴子的界面
						Intent intent = new Intent(getActivity(),
								StarPersonTieListActivity.class);
						intent.putExtra("userid", info.getStar_id());
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.to_right,
								R.anim.to_left);

					}
				} else {
					Intent it = new Intent(getActivity(), LoginActivity.class);
					it.putExtra("type", "fragment2");
					startActivity(it);
					getActivity().overridePendingTransition(R.anim.to_right,
							R.anim.to_left);

				}
			}
		});
		// 热门明星跳转到添加明星界面
		ll_morestar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same login gate as the grid, but the login screen receives type "fragment2in".
				if (isLogin()) {
					Intent intent = new Intent(getActivity(),
							StarTypeActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.to_right,
							R.anim.to_left);
				} else {
					Intent it = new Intent(getActivity(), LoginActivity.class);
					it.putExtra("type", "fragment2in");
					getActivity().startActivity(it);
					getActivity().overridePendingTransition(R.anim.to_right,
							R.anim.to_left);
				}
			}
		});
		// 跳转到搜索界面
		ll_toleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
				//添加过渡动画
				getActivity().overridePendingTransition(R.anim.to_right, R.anim.to_left);
			}
		});
		return view;
	}
	
	// 判断是否登录
	public boolean isLogin() {
		// getPreference returns "" for a missing key, so a user counts as logged in only when a
		// non-empty "userid" has been stored.
		String uid = this.getPreference("userid");
		if(uid != null && uid.length() > 0)
			return true;
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Fragment2");
		System.out.println("MainActivity.type=" + MainActivity.type);
		// Banner rotation and the pending followed-star reload run only when MainActivity.type
		// equals 2; the receiver below is registered either way.
		if (MainActivity.type == 2) {
			if (bannernumber > 0) {
				bannerStartPlay();
			}
			if (startfirst_thread == 1) {
				// A value of "2" under "godownloadstar" requests one reload. The value is reset to
				// "1" and startfirst_thread is set to 2 before any thread starts, so each request
				// is consumed once. The download runs only when the grid holds at most one item,
				// for example the lone "添加" entry after a logged-out start.
				String needdown = this.getPreference("godownloadstar");
				if (needdown.equals("2")) {
					startfirst_thread = 2;
					savePreferences("godownloadstar", "1");
					if (customstarList.size() <= 1) {
						if (getNetConnection()) {
							new CustomStarThread().start();
							
						} else {
							Toast.makeText(getActivity(), "请检查您的网络是否已连接!",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
		// The receiver only redraws the grid from customstarList when a broadcast with this action
		// string arrives; it does not reload any data.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("有新的消息出现!");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// 接收到广播后的处理
			if (ctadapter != null) {
				ctadapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 视图销毁时停止广告栏定时器,onCreateView会新建一个
		bannerTimer.cancel();
		// With the field null, bannerStartPlay skips scheduling, since a cancelled Timer throws
		// IllegalStateException when given a new task.
		bannerTimer = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registerReceiver call made in onResume.
		getActivity().unregisterReceiver(broadcastReceiver);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// isgetNet is refreshed on every show or hide, so a loader loop that is still running sees
		// the current connection state.
		if (this.getNetConnection()) {
			isgetNet = true;
		} else {
			isgetNet = false;
		}
		if (!hidden) {
			if (bannernumber > 0) {
				bannerStartPlay();
			}
		}
		// Unlike in onResume, this check runs whether the fragment is being shown or hidden, and
		// it does not look at MainActivity.type.
		if (startfirst_thread == 1) {
			String needdown = this.getPreference("godownloadstar");
			if (needdown.equals("2")) {
				savePreferences("godownloadstar", "1");
				startfirst_thread = 2;
				if (customstarList.size() <= 1) {
					if (getNetConnection()) {
						new CustomStarThread().start();
						
					} else {
						Toast.makeText(getActivity(), "请检查您的网络是否已连接!",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Fragment2");
		// bannerStopPlay only cancels the task; the Timer stays alive for the next
		// bannerStartPlay.
		if (bannernumber > 0) {
			bannerStopPlay();
		}
	}

	public void bannerStopPlay() {
		if (bannerTimerTask != null) {
			bannerTimerTask.cancel();
		}
	}

	/**
	 * Any existing task is cancelled first so only one rotation runs at a time. A cancelled
	 * TimerTask cannot be scheduled again, so a fresh one is built each time. The first page
	 * switch comes 5000 ms after the call and then repeats every 5000 ms.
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

	/**
	 * 线程广告栏
	 */
	private class BannerThread extends Thread {
		@Override
		public void run() {
			super.run();
			
			// Repeats until a non-empty banner response or an exception sets isfirst to 2, or until
			// the fragment is detached. While offline, the progress dialog is closed only once,
			// tracked by closecustom.
			while (isfirst == 1 && getActivity() != null) {
				if (getNetConnection()) {
					isgetNet = true;
				} else {
					if (closecustom == 1) {
						CustomProgressDialog.stopProgressDialog();
						closecustom = 2;
					}
				}
				if (isgetNet) {
					try {
						// The request body carries position "STARBanner". It is passed to
						// HasSdk.setPublicfragment with "app_banner" before being posted as text.
						JSONObject json = new JSONObject();
						json.put("position", "STARBanner");
						HasSdk.setPublicfragment("app_banner", json, getActivity());
						String jsonData = HttpConBase.getJsonByPostbanner(
								getResources().getString(R.string.appurl),
								json.toString(), "utf-8");
						// Only a non-empty response ends the loop and reaches hd as message 0. An
						// empty one leaves isfirst at 1, so the request is sent again.
						if (!jsonData.equals("") && jsonData != null) {
							Message msg = Message.obtain();
							isfirst = 2;
							msg.what = 0;
							msg.obj = jsonData;
							hd.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// An exception also ends the loop; message 1 lets hd close the dialog.
						isfirst = 2;
						hd.sendEmptyMessage(1);
					}
				}
			}
		}
	}

	/**
	 * 判断网络是否有网
	 */

	public boolean getNetConnection() {
		return isConnectInternet();
	}

	/**
	 * Called from both the main thread and the loader threads. It returns true only when the
	 * fragment is attached and an active network reports itself available, so a detached fragment
	 * reads as offline.
	 */
	public boolean isConnectInternet() {
		Context context = getActivity();
		// 界面已关闭(脱离Activity)时按无网络处理
		if (context == null) {
			return false;
		}
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) { // 注意，这个判断一定要的哦，要不然会出错
			return networkInfo.isAvailable();
		}
		return false;
	}

	// 广告的适配器
	class ViewPagerAdapter extends PagerAdapter {

		private Context context; // 上下文
		private LayoutInflater inflater; // 布局装载器对象
		private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

		private FinalBitmap fb;
		protected ImageLoader imageLoader = ImageLoader.getInstance();

		/**
		 * Re-initialises the shared ImageLoader with this context. It also builds banner options
		 * that use backgroud_picture2 for the stub, empty URI and failure cases, cached in memory
		 * and on disk.
		 */
		public ViewPagerAdapter(Context context) {

			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 初始化imagLoader
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context).build();
			ImageLoader.getInstance().init(config);

			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.backgroud_picture2)
					.showImageForEmptyUri(R.drawable.backgroud_picture2)
					.showImageOnFail(R.drawable.backgroud_picture2)
					.cacheInMemory().cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565).build();

		}

		@Override
		// 获取图片的总个数
		public int getCount() {
			// Reads the static bannerList on each call, so the count follows whichever list hd
			// last stored.
			return bannerList.size();
		}

		@Override
		// 判断对象是否相同
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key object, so an identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		// 销毁预加载以外的view对象
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		// 创建一个view
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is freshly inflated with no view reuse; destroyItem removes the view when
			// the pager drops that page.
			View layout = inflater.inflate(R.layout.layout_banner_item, null);
			ImageView iv_banner_item = (ImageView) layout
					.findViewById(R.id.iv_banner_item);
			BannerInfo info = (BannerInfo) bannerList.get(position);
			imageLoader.displayImage(info.getImage(), iv_banner_item, options);
			((ViewPager) container).addView(layout, 0);
			return layout;
		}

	}

	/**
	 * Runs on the main thread, where the pager may be changed. Here msg.what is the target page
	 * index chosen by BannerTimerTask, not a message type.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			myViewpage.setCurrentItem(msg.what);

			super.handleMessage(msg);
		};
	};

	/**
	 * Runs on the Timer's background thread, so it only computes the next index and posts it to
	 * handler. The index wraps from the last page back to 0: with 3 banners, 0 goes to 1, 1 to 2
	 * and 2 to 0. Nothing is posted when there are zero or one banners.
	 */
	class BannerTimerTask extends TimerTask {

		@Override
		public void run() {
			Message msg = new Message();
			if (bannerList.size() > 1) {
				if (myViewpage != null) {
					int currentIndex = myViewpage.getCurrentItem();
					if (currentIndex == bannerList.size() - 1) {
						msg.what = 0;
					} else {
						msg.what = currentIndex + 1;
					}

					handler.sendMessage(msg);
				}
			}
		}

	};
	/**
	 * Dispatches loader results by what: 0 banner data, 1 banner failure, 2 followed-star data, 3
	 * followed-star failure, 4 hot-star data, 5 hot-star failure. Each of the six branches stops
	 * the progress dialog.
	 */
	private Handler hd = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 广告栏
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					// The carousel is shown only when error_code is "0000" and banners is neither
					// "" nor "[]". Any other code, an empty list or a parse exception hides the
					// banner frame.
					if (j.getString("error_code").equals("0000")) {
						String banners = j.getString("banners");
						if (!banners.equals("") && banners != null
								&& !banners.equals("[]")) {
							// The old list is cleared, then the field is replaced with the parsed
							// list. The adapter and listeners pick up the new reference because
							// they read the field.
							bannerList.clear();
							bannerList = ParseJsonCommon.parseJsonData(banners,
									BannerInfo.class);
							if (bannerList.size() > 0) {
								layout.setVisibility(View.VISIBLE);
								bannerAdapter = new ViewPagerAdapter(
										getActivity());
								
								// 设置头条图片的大小
								DisplayMetrics dm = new DisplayMetrics();
								getActivity().getWindowManager()
										.getDefaultDisplay().getMetrics(dm);
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout
										.getLayoutParams();
								// The height keeps a 310:720 ratio to the screen width; a 1080 px
								// wide screen gives 1080 / 720 × 310 = 465 px.
								params.height = (int) (dm.widthPixels / 720.000 * 310);
								layout.setLayoutParams(params);
								
								pageCount = bannerList.size();
								// The indicator dots are shown only when there are two or more
								// banners.
								if (bannerList.size() > 1) {
									group.setVisibility(View.VISIBLE);
								} else {
									group.setVisibility(View.GONE);
								}

								// One 15×15 dot is made per banner, each with a 10 px left margin,
								// and added to group. Dot 0 starts with page_indicator_unfocused
								// and the rest with page_indicator_focused, matching page 0 being
								// current.
								final ImageView imageViews[] = new ImageView[pageCount];
								for (int i = 0; i < pageCount; i++) {
									LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.WRAP_CONTENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
									margin.setMargins(10, 0, 0, 0);
									ImageView imageView = new ImageView(
											getActivity());
									imageView
											.setLayoutParams(new ViewGroup.LayoutParams(
													15, 15));
									imageViews[i] = imageView;
									if (i == 0) {
										imageViews[i]
												.setBackgroundResource(R.drawable.page_indicator_unfocused);
									} else {
										imageViews[i]
												.setBackgroundResource(R.drawable.page_indicator_focused);
									}

									group.addView(imageViews[i], margin);
								}
								myViewpage.setAdapter(bannerAdapter);
								// bannernumber is set before bannerStartPlay so the lifecycle
								// hooks can later restart and stop the rotation.
								bannernumber = bannerList.size();
								bannerStartPlay();
								// 图片监听事件
								myViewpage.setOnSingleTouchListener(new MyViewPage2.OnSingleTouchListener() {
									@Override
									public void onSingleTouch(Float x) {
										// A tap reads the banner at the current page. It stores
										// share details in MainActivity's static fields (info,
										// sharelocal 1, source "banner", source_id) before
										// WebActivity starts with the banner URL.
										BannerInfo info = (BannerInfo) bannerList
												.get(myViewpage
														.getCurrentItem());

										Intent intent = new Intent(
												getActivity(),
												WebActivity.class);
										intent.putExtra("url", info.getUrl());
										intent.putExtra("type", "2");
										intent.putExtra("isgood", true);
										ShareInfo shareInfo = new ShareInfo();
										shareInfo.setShare_desc(info.getTitle());
										shareInfo.setShare_image(info
												.getImage());
										shareInfo.setShare_title(info
												.getTitle());
										shareInfo.setShare_url(info
												.getShare_url());
										MainActivity.info = shareInfo;
										MainActivity.sharelocal = 1;
										MainActivity.source = "banner";
										MainActivity.source_id = info
												.getId();
										startActivity(intent);
										getActivity().overridePendingTransition(R.anim.to_right,R.anim.to_left);
									}
								});
								myViewpage
										.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

											@Override
											public void onPageScrollStateChanged(
													int arg0) {
											}

											@Override
											public void onPageScrolled(
													int arg0, float arg1,
													int arg2) {
											}

											@Override
											public void onPageSelected(
													int position) {
												// The selected page's dot gets
												// page_indicator_unfocused and every other dot gets
												// page_indicator_focused. For example, with 3 dots
												// and position 2, dots 0 and 1 become focused and
												// dot 2 unfocused.
												for (int i = 0; i < imageViews.length; i++) {
													imageViews[position]
															.setBackgroundResource(R.drawable.page_indicator_unfocused);
													if (position != i) {
														imageViews[i]
																.setBackgroundResource(R.drawable.page_indicator_focused);
													}
												}
											}
										});
							} else {
								layout.setVisibility(View.GONE);
							}
						} else {
							layout.setVisibility(View.GONE);
						}
					} else {
						layout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					layout.setVisibility(View.GONE);
				} finally {
					CustomProgressDialog.stopProgressDialog();
				}

			}
			// On failure (the loop has already ended) the banner area is hidden when the device is
			// online. When offline, the visibility is left unchanged.
			if (msg.what == 1) {
				isfirst = 2;
				CustomProgressDialog.stopProgressDialog();
				if (getNetConnection()) {
					layout.setVisibility(View.GONE);
				}
			}
			if (msg.what == 2) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					if (j.getString("error_code").equals("0000")) {
						String goods = j.getString("goods");
						// On success, the followed stars are cleared before goods is parsed, so a
						// "[]" value or a parse exception leaves the list empty. Either way the
						// "添加" entry is appended last: 3 parsed stars give 4 cells, with "添加" at
						// position 3.
						customstarList.clear();
						if (!goods.equals("[]") && goods != null) {
							try {
								customstarList = ParseJsonCommon.parseJsonData(goods, CustomInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						CustomInfo info = new CustomInfo();
						info.setStar_id("");
						info.setStar_name("添加");
						info.setStar_image("http://www.app.example/data/upload/shop/store/add_pic.png");
						info.setStar_image_small("");
						info.setFans_num("");
						info.setCreated("");
						info.setIs_favorite("");
						customstarList.add(info);
						ll_more_xianshi.setVisibility(View.VISIBLE);
						// Setting a new adapter makes the grid rebuild every cell from the list
						// now held in customstarList.
						ctadapter = new MyAdapter(getActivity());
						mygridview.setAdapter(ctadapter);
					} else {
						// A code other than "0000" leaves the list as it was and hides
						// ll_more_xianshi.
						ll_more_xianshi.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ll_more_xianshi.setVisibility(View.GONE);
				}finally {
					CustomProgressDialog.stopProgressDialog();
				}
			}
			// This is CustomStarThread's exception case; the grid keeps its current items.
			if (msg.what == 3) {
				ll_more_xianshi.setVisibility(View.GONE);
				CustomProgressDialog.stopProgressDialog();
			}
			// 热门明星
			if (msg.what == 4) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					// Same shape as the banner branch: error_code "0000" with at least one parsed
					// star shows ll_star and gives the horizontal scroll view a new adapter.
					// Otherwise the section is hidden.
					if (j.getString("error_code").equals("0000")) {
						String goods = j.getString("star");
						starList.clear();
						starList = ParseJsonCommon.parseJsonData(goods,
								HotStarInfo.class);
						if (starList.size() > 0) {
							ll_star.setVisibility(View.VISIBLE);
							adapter = new HorizontalScrollViewstarAdapter(getActivity(), starList, mhsrcollview,
									getActivity());
							mhsrcollview.initDatas(adapter);
						} else {
							ll_star.setVisibility(View.GONE);
						}
					} else {
						ll_star.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ll_star.setVisibility(View.GONE);
				}finally {
					CustomProgressDialog.stopProgressDialog();
				}

			}
			// Posted on each HotStarThread exception. Because that loop retries, this message can
			// arrive more than once and may later be followed by a message 4.
			if (msg.what == 5) {
				CustomProgressDialog.stopProgressDialog();
				ll_star.setVisibility(View.GONE);
			}
		};
	};

	/**
	 * 线程我的关注
	 */
	private class CustomStarThread extends Thread {
		/**
		 * The constructor runs on the thread that creates the object, so userid is read from
		 * JudgeSex before start() and then shared through the outer field.
		 */
		public CustomStarThread() {
			userid = judgesex.judgeUserId();
		}

		@Override
		public void run() {
			super.run();
			// There is only one attempt: the response, even an empty one, goes to hd as message 2,
			// and an exception posts message 3.
			try {
				JSONObject json = new JSONObject();
				json.put("member_id", userid);
				HasSdk.setPublicfragment("custom_star", json, getActivity());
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
	 * 线程热门明星
	 */
	private class HotStarThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Repeats until a non-empty hot-star response sets strafirst to 2. An exception posts
			// message 5 but leaves strafirst at 1, so the request is tried again. The loop also ends
			// when the fragment is detached.
			while (strafirst == 1 && getActivity() != null) {
				if (getNetConnection()) {
					isgetNet = true;
				}
				if (isgetNet) {
					try {
						// The body is an empty object handed to HasSdk.setPublicfragment with
						// "hot_star" before it is posted.
						JSONObject json = new JSONObject();
						HasSdk.setPublicfragment("hot_star", json, getActivity());
						String jsonData = HttpConBase.getJsonByPost(
								getResources().getString(R.string.appurl),
								json.toString(), "utf-8");
						if (!jsonData.equals("") && jsonData != null) {
							Message msg = Message.obtain();
							strafirst = 2;
							msg.what = 4;
							msg.obj = jsonData;
							hd.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						hd.sendEmptyMessage(5);
					}
				}
			}
		}
	}
	/**
	 * 图片适配器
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
			// Backed by the static customstarList, which is read on each call.
			return customstarList.size();
		}

		@Override
		public Object getItem(int position) {
			return customstarList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			DetailsHolder holder = null;

			// A view is reused only if it carries a DetailsHolder tag; otherwise a new grid_item
			// is inflated.
			if (convertView == null || convertView.getTag() == null) {
				view = inflater.inflate(R.layout.grid_item, null);
				holder = new DetailsHolder();
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (DetailsHolder) convertView.getTag();
			}

			// 取得控件
			holder.iv_gridview_item = (ImageView) view
					.findViewById(R.id.iv_gridview_item);
			// 添加明星
			CustomInfo info = (CustomInfo) customstarList.get(position);
			// The placeholder is set first so a reused cell does not show the previous star's
			// image while the new one loads.
			holder.iv_gridview_item.setImageResource(R.drawable.backgroud_picture);
			// The URL becomes the view's tag so onLoadingComplete can use findViewWithTag to find
			// a cell still bound to that URL. A recycled cell that now carries another URL is
			// skipped.
			holder.iv_gridview_item.setTag(info.getStar_image());
			imageLoader.displayImage(info.getStar_image(),
					holder.iv_gridview_item, options1,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ImageView iv = (ImageView) mygridview
									.findViewWithTag(imageUri);
							if (iv != null) {
								iv.setImageBitmap(loadedImage);

								// Clearing the tag means a later lookup for the same URL finds
								// another cell still waiting on it, not this one.
								iv.setTag("");
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
			return view;
		}
	}

	/**
	 * Holds the cell's ImageView; getView still looks it up again on each call.
	 */
	class DetailsHolder {
		ImageView iv_gridview_item;
	}

	/**
	 * commit writes synchronously and returns whether the write succeeded.
	 */
	public boolean savePreferences(String key, int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		return editor.commit();
	}



	public int getPreferenceInt(String key) {
		return sharedPreferences.getInt(key, 0);
	}

	/**
	 * A missing key reads as "", so the equals checks in onResume and onHiddenChanged never
	 * receive null from here.
	 */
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

}
