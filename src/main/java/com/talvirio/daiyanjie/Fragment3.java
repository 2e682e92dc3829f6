/*
 * Shows a server-fed, paged list of articles with pull-to-refresh, load-more and a praise button
 * on each row. Worker threads post the raw JSON reply to the Handler hd under a numeric code.
 * These threads are StarThread, the refresh and load-more runnables, and addThread. On the thread
 * that built the fragment, hd parses the reply and updates goodList, page, maxPage and maxtime,
 * then the adapter. The first load and refresh use code 4 and replace the list, load-more uses
 * code 2 and appends, praise replies use 10, and failures use 3, 5, 6 and 11. MyAdapter reads
 * goodList directly, and a tapped row hands its share data to the next screen through static
 * fields of MainActivity.
 */
package com.talvirio.daiyanjie;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.model.ShareInfo;
import com.talvirio.daiyanjie.model.TonggaoInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.JudgeSex;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

public class Fragment3 extends Fragment {

	private XListView listView;
	private MyAdapter adapter;
	/**
	 * Rows shown by MyAdapter: replaced on a code-4 reply, appended to on a code-2 reply, and
	 * edited in place when a praise succeeds.
	 */
	private List<Object> goodList;
	String userid = "";
	JudgeSex judgesex;
	/**
	 * page_total from the latest reply; compared with page to decide whether load-more stays
	 * enabled.
	 */
	private int maxPage = 0;
	// 当前页码
	private int page = 1;
	/**
	 * Holds one parsed load-more page until it is appended to goodList.
	 */
	private List<Object> ziList;
	private LinearLayout ll_empty;
	/**
	 * max_time from the latest refresh reply, sent as timestamp with every load-more request;
	 * stays empty until a code-4 reply carries it.
	 */
	private String maxtime = "";

	/**
	 * Created lazily on the first getView call and used for the images of every row except
	 * position 0.
	 */
	ImageDownloader mDownloader;
	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	public SharedPreferences sharedPreferences;
    /**
     * Index in goodList of the row whose praise button was tapped last, or -1 before any tap; the
     * code-10 handler bumps the count at this index, so two taps before their replies both land on
     * the later row.
     */
    private int zanposition=-1;
	public static Fragment3 newInstance() {
		return new Fragment3();
	}

	/**
	 * Only fetches the ImageLoader singleton; it is configured later, by init in onCreateView.
	 */
	public Fragment3() {
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Inflates the layout and sets up image loading. If a network is up, it shows a progress
	 * dialog and starts StarThread. The adapter is then first created when the code-4 reply
	 * arrives. Offline, it installs an empty adapter at once and turns load-more off. Either way
	 * it registers the row-click and refresh/load-more listeners.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment3, null);

		listView = (XListView) view.findViewById(R.id.listView);
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
		judgesex = new JudgeSex(getActivity());
		goodList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();
		sharedPreferences = getActivity().getSharedPreferences("daiyanjie",
				Context.MODE_PRIVATE);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).build();
		ImageLoader.getInstance().init(config);
		// Images still loading, with an empty URI, or failing to load all show backgroud_picture2.
		// Results are cached in memory and on disc, decoded as RGB_565 at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.backgroud_picture2)
				.showImageForEmptyUri(R.drawable.backgroud_picture2)
				.showImageOnFail(R.drawable.backgroud_picture2).cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 下载文章列表
		if (getNetConnection()) {
			// The dialog is dismissed by the code-4 handler's finally block or by code 5.
			CustomProgressDialog.createDialog(getActivity(), "正在下载数据中...");
			new StarThread().start();
		} else {
			adapter = new MyAdapter(getActivity());
			listView.setAdapter(adapter);
			Toast.makeText(getActivity(), "您的网络连接错误，请检查更新！",
					Toast.LENGTH_SHORT).show();
			listView.setPullLoadEnable(false);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions are offset by one from goodList: 0 and goodList.size()+1 are skipped,
				// so with 10 articles positions 1 to 10 map to indices 0 to 9.
				if (arg2 == goodList.size() + 1) {
					return;
				}
				if (arg2 <= 0) {
					return;
				}
				TonggaoInfo mGoodsInfo = (TonggaoInfo) goodList.get(arg2 - 1);
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", mGoodsInfo.getDetails_url()); // 跳转的url
				intent.putExtra("type", "3");
				intent.putExtra("id", mGoodsInfo.getArticle_id());
				intent.putExtra("number", mGoodsInfo.getPraise_num());
				intent.putExtra("title", mGoodsInfo.getArticle_title());
				intent.putExtra("isgood", true);
				ShareInfo shareInfo = new ShareInfo();
				shareInfo.setShare_desc(mGoodsInfo.getShare_desc());
				shareInfo.setShare_image(mGoodsInfo.getShare_image());
				shareInfo.setShare_title(mGoodsInfo.getShare_title());
				shareInfo.setShare_url(mGoodsInfo.getShare_url());
				// The share data and source are set on MainActivity's static fields before
				// startActivity, so the opened screen finds them already in place.
				MainActivity.info = shareInfo;
				MainActivity.sharelocal=1;
				MainActivity.source="event";
				MainActivity.source_id=mGoodsInfo.getArticle_id();
				startActivity(intent);
				// 跳转动画
				getActivity().overridePendingTransition(R.anim.to_right,R.anim.to_left);
			}
		});
		listView.setXListViewListener(new XListView.IXListViewListener() {
			// 刷新数据
			@Override
			public void onRefresh() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (getNetConnection()) {
							try {
								// Refresh always asks for page 1 with an empty timestamp and
								// resets page first. The reply takes the same code-4 path as the
								// first load.
								page = 1;
								userid = judgesex.judgeUserId();
								JSONObject json = new JSONObject();
								json.put("member_id", userid);
								json.put("page", "1");
								json.put("page_size", "10");
								json.put("timestamp", "");
								HasSdk.setPublic("article_list", json, getActivity());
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
						} else {
							// No network: code 6 only stops the refresh animation and leaves the
							// list as it is.
							hd.sendEmptyMessage(6);
						}
					}
				}).start();
			}

			@Override
			public void onLoadMore() {
				// Load-more starts a request only when getProgressState() returns true; otherwise
				// the call does nothing.
				if (listView.getProgressState()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (getNetConnection()) {
								try {
									// The request asks for the next page and passes the max_time
									// saved from the last refresh. Handler codes 2, 3 and 5 read page
									// to disable load-more or to step back after a failure.
									page = page + 1;
									userid = judgesex.judgeUserId();
									JSONObject json = new JSONObject();
									json.put("member_id", userid);
									json.put("page", page + "");
									json.put("page_size", "10");
									json.put("timestamp", maxtime);
									HasSdk.setPublic("article_list", json,
											getActivity());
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
		return view;
	}

	/**
	 * 即时刷新，展示消息数组
	 */
	private Handler hd = new Handler() {
		// A Handler built with no looper argument binds to the looper of the thread that
		// constructed the fragment, so replies posted from worker threads are handled there. Each
		// block below handles one code, and an unknown code falls through all of them.
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment is gone (rotation, leaving) is dropped.
			if (!isAdded()) {
				return;
			}
			// 加载更多
			if (msg.what == 2) {
				try {
					String obj = (String) msg.obj;
					JSONObject j = new JSONObject(obj);
					String error_code = j.getString("error_code");
					// page_total is read before error_code is checked, so a reply missing either
					// field throws into the catch below, which steps page back.
					maxPage = Integer.parseInt(j.getString("page_total"));
					if (error_code.equals("0000")) {
						// Example: after loading page 3 of maxPage 3, load-more is disabled; on
						// page 2 of 3 it stays on.
						if (page >= maxPage) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						String goods = j.getString("article");
						// If parsing throws, ziList keeps its cleared, empty state and nothing is
						// appended.
						ziList.clear();
						try {
							ziList = ParseJsonCommon.parseJsonData(goods,
									TonggaoInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						goodList.addAll(ziList);
						adapter.notifyDataSetChanged();
						listView.stopRefresh();
						listView.stopLoadMore();
					} else {
						Toast.makeText(getActivity(), "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						// Undoes the increment made in onLoadMore, so the next load-more asks for
						// the same page again; page never drops below 1.
						if (page > 1) {
							page = page - 1;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					if (page > 1) {
						page = page - 1;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}

			// The no-network branch of onLoadMore never increments page, so only the footer needs
			// stopping.
			if (msg.what == 3) {
				listView.stopLoadMore();
			}
			
			//刷新接口
			if (msg.what == 4) {
				try {
					String obj = (String) msg.obj;
					JSONObject j = new JSONObject(obj);
					String error_code = j.getString("error_code");
					maxPage = Integer.parseInt(j.getString("page_total"));
					// max_time is stored before error_code is checked, even when the reply reports
					// an error.
					maxtime=j.getString("max_time");
					if (error_code.equals("0000")) {
						page = 1;
						String goods = j.getString("article");
						goodList.clear();
						try {
							// If parsing throws, goodList stays cleared and the empty view is
							// shown below.
							goodList = ParseJsonCommon.parseJsonData(goods,
									TonggaoInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A new adapter is built and set on every successful refresh rather than
						// notified, which also resets the list's scroll position.
						adapter = new MyAdapter(getActivity());
						if (goodList.size() > 0) {
							ll_empty.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						} else {
							ll_empty.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						listView.setBackgroundColor(getActivity()
								.getResources().getColor(R.color.white));
						listView.setAdapter(adapter);
						// Load-more is offered only when the server reports more than one page;
						// the next request will ask for page 2.
						if (maxPage > 1) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());

					} else {
						// On an error code, the gg drawable replaces the list background and page
						// returns to 1, but the rows already shown stay.
						listView.setBackgroundDrawable(getActivity()
								.getResources().getDrawable(R.drawable.gg));
						page = 1;
						Toast.makeText(getActivity(), "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					listView.setBackgroundDrawable(getActivity().getResources()
							.getDrawable(R.drawable.gg));
					page = 1;
					Toast.makeText(getActivity(), "数据返回错误!", Toast.LENGTH_SHORT)
							.show();
					listView.stopRefresh();
					listView.setRefreshTime(new Date().toLocaleString());
				} finally {
					// Runs on success and failure alike, so the dialog opened for the first load
					// is always dismissed here.
					CustomProgressDialog.stopProgressDialog();
				}
			}
			// Sent when any fetch thread throws. Stepping back only affects load-more, because the
			// first load and refresh leave page at 1.
			if (msg.what == 5) {
				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(getActivity(), "服务器错误!", Toast.LENGTH_SHORT)
						.show();
				if (page > 1) {
					page = page - 1;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			if (msg.what == 6) {
				Toast.makeText(getActivity(), "您的网络不给力，请检查更新!", Toast.LENGTH_SHORT)
						.show();
				listView.stopRefresh();
			}
			//点赞
			if (msg.what ==10) {
				try {
					String obj = (String) msg.obj;
					JSONObject j = new JSONObject(obj);
					if (j.getString("error_code").equals("0000")) {
						String status = j.getString("status");
						if (status.equals("0")) {
							Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_SHORT).show();
						}else if(status.equals("1")){
							    TonggaoInfo goodsInfo= (TonggaoInfo) goodList.get(zanposition);
							    String s=String.valueOf((Integer.parseInt(goodsInfo.getPraise_num())+1));
							    goodsInfo.setPraise_num(s);
							    goodList.set(zanposition, goodsInfo);
								adapter.notifyDataSetChanged();
						}else if(status.equals("2")){
							Toast.makeText(getActivity(), "您已经赞过该新闻!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_SHORT).show();
				} 
			}
			// Sent when addThread throws, for example on a network or JSON error.
			if (msg.what ==11) {
				Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 数据适配器
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;// 布局装载器对象
		private Context context;

		/**
		 * The context must be an Activity, because getView casts it to one to read the display
		 * size for the first row's banner.
		 */
		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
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

		/**
		 * Position 0 gets its own layout, inflated fresh on every call, with a banner loaded
		 * through ImageLoader. Other positions reuse convertView through a JifenHodler tag.
		 * Position-0 views carry no tag, so a recycled one fails the getTag check and a fresh
		 * item2 view is inflated instead.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			JifenHodler holder = null;
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			// 第几个item
			View view;
			if (position == 0) {
				view = View.inflate(context, R.layout.f3_tonggao_item1, null);
				final ImageView iv_banner_item = (ImageView) view.findViewById(R.id.iv_banner_item);
				final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				final TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
				final TextView tv_zanshu = (TextView) view.findViewById(R.id.tv_zanshu);
				LinearLayout ll_outpicture = (LinearLayout) view.findViewById(R.id.ll_outpicture);
				ImageView iv_zanshu = (ImageView) view.findViewById(R.id.iv_zanshu);
				
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_outpicture
						.getLayoutParams();
				// Banner height scales with screen width: on a 1080-pixel-wide screen it is 1080 /
				// 720.0 * 280 = 420 pixels. The params read from ll_outpicture are then applied to
				// the image.
				params.height = (int) (dm.widthPixels / 720.0 * 280);
				iv_banner_item.setLayoutParams(params);
				final TonggaoInfo info = (TonggaoInfo) goodList.get(position);
				// created is in seconds and is turned into milliseconds; a non-numeric value
				// throws NumberFormatException from parseLong.
				tv_time.setText(changeData(
						Long.parseLong(info.getCreated()) * 1000, context));
				imageLoader.displayImage(info.getArticle_image(),
						iv_banner_item, options);
				tv_zanshu.setText(info.getPraise_num());
				tv_title.setText(info.getArticle_title());
				
			    iv_zanshu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The index is set before the login check, so a tap that leads to the
						// login screen still overwrites zanposition.
						zanposition=0;
						if (getNetConnection()) {
							if (isLogin()) {
								new addThread(info.getArticle_id()).start();
							}else{
								Intent it = new Intent(getActivity(), LoginActivity.class);
								it.putExtra("type", "fragment3");
								startActivity(it);
								// 跳转动画
								getActivity().overridePendingTransition(R.anim.to_right,R.anim.to_left);
							}
						}
					}
				});
			} else {
				// A null tag marks a view that did not come from this branch, such as the
				// position-0 layout, so it cannot be reused here.
				if (convertView == null || convertView.getTag() == null) {
					view = inflater.inflate(R.layout.f3_tonggao_item2, null);
					holder = new JifenHodler();
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (JifenHodler) view.getTag();
				}
				// The holder's views are looked up again on every call, even when the holder was
				// reused.
				holder.item3_iv_image = (ImageView) view
						.findViewById(R.id.item3_iv_image);
				holder.item3_tv_title = (TextView) view
						.findViewById(R.id.item3_tv_title);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.tv_zanshu = (TextView) view
						.findViewById(R.id.tv_zanshu);
				holder.iv_zanshu = (ImageView) view
						.findViewById(R.id.iv_zanshu);
				final TonggaoInfo info = (TonggaoInfo) goodList.get(position);
				holder.tv_time.setText(changeData(
						Long.parseLong(info.getCreated()) * 1000, context));
				holder.tv_zanshu.setText(info.getPraise_num());
				holder.item3_tv_title.setText(info.getArticle_title());
				// 为避免出现图片错乱而采取设置tag的方法
				holder.item3_iv_image.setTag(info.getArticle_image());
				holder.item3_iv_image
						.setImageResource(R.drawable.backgroud_picture1);
				// 下载图片
				mDownloader.imageDownload(info.getArticle_image(),
						holder.item3_iv_image, "/yiqi/dyj", getActivity(),
						new OnImageDownload() {
							@Override
							public void onDownloadSucc(Bitmap bitmap,
									String c_url, ImageView mimageVew) {
								ImageView imageView = (ImageView) listView
										.findViewWithTag(c_url);
								if (imageView != null) {
									imageView.setImageBitmap(bitmap);
									imageView.setTag("");
								}
							}
						});
				holder.iv_zanshu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position equals the goodList index here, because the adapter counts from
						// goodList without an offset.
						zanposition=position;
						if (isLogin()) {
							new addThread(info.getArticle_id()).start();
						}else{
							Intent it = new Intent(getActivity(), LoginActivity.class);
							it.putExtra("type", "fragment3");
							startActivity(it);
							// 跳转动画
							getActivity().overridePendingTransition(R.anim.to_right,R.anim.to_left);
						}
					}
				});
			}
			return view;
		}
	}
	@Override
	public void onResume() {
		// Paired with onPageEnd in onPause so the analytics page session spans the time the
		// fragment is resumed.
		super.onResume();
		// umeng
		MobclickAgent.onPageStart("Fragment3");
	}

	@Override
	public void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPageEnd("Fragment3");
	}

	/**
	 * Caches the row views of the item2 layout; getView reassigns all five fields on each call.
	 */
	class JifenHodler {
		ImageView item3_iv_image;
		TextView item3_tv_title;
		TextView tv_time;
		TextView tv_zanshu;
		ImageView iv_zanshu;
	}

	/**
	 * 是否登录
	 * 
	 * @return
	 */
	public boolean isLogin() {
		// getPreference returns "" for a missing key, so a user who never logged in counts as
		// logged out.
		String uid = getPreference("userid");

		return (uid == null || uid.length() <= 0) ? false : true;
	}

	/**
	 * Finds today's local midnight by zeroing the hour, minute and second of now. A timestamp
	 * strictly after midnight and within the next 24 hours is shown as a time, such as 09:30
	 * today. Anything else, including exactly midnight or yesterday 23:00, is shown as a date.
	 */
	public static String changeData(long date, Context context) {
		Time time = new Time();
		time.setToNow();
		time.hour = 0;
		time.minute = 0;
		time.second = 0;
		long firstsecondOfToday = time.toMillis(false);
		String dateStr;
		if (date - firstsecondOfToday > 0
				&& (date - firstsecondOfToday) < 24 * 3600 * 1000) {
			dateStr = DateFormat.getTimeFormat(context).format(date);
		} else {
			dateStr = DateFormat.getDateFormat(context).format(date);
		}
		return dateStr;
	}

	// 保存Preference
	public boolean savePreferences(String key, int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	// 获取preference
	public int getPreferenceInt(String key) {
		// Returns 0 when the key is absent.
		return sharedPreferences.getInt(key, 0);
	}

	// 获取preference
	public String getPreference(String key) {
		return sharedPreferences.getString(key, "");
	}

	// 获取preference
	public Boolean getPreferenceBoolean(String key) {
		// Returns false when the key is absent.
		return sharedPreferences.getBoolean(key, false);
	}

	public boolean savePreferences(String key, String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * 是否连接网络
	 * 
	 * @return
	 */
	public boolean getNetConnection() {
		// Requires the fragment to be attached, because isConnectInternet goes through
		// getActivity(); the refresh and load-more runnables call it from worker threads.
		return isConnectInternet();
	}

	/**
	 * 判断是否有网络
	 * 
	 * @return
	 */
	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE); // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo(); // 获取网络连接管理的对象
		if (networkInfo != null) {
			// No active network yields null and so false; otherwise the result is whether the
			// active network is available.
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * The first-page fetch, sent with the same fields as a refresh. The user id is read in the
	 * constructor, on the calling thread; the reply is posted as code 4, or code 5 if anything
	 * throws.
	 */
	private class StarThread extends Thread {

		public StarThread() {
			userid = judgesex.judgeUserId();
		}

		@Override
		public void run() {
			super.run();

			try {
				// 启动线程请求数据
				JSONObject json = new JSONObject();
				json.put("member_id", userid);
				json.put("page","1");
				json.put("page_size","10");
				json.put("timestamp","");
				HasSdk.setPublicfragment("article_list", json, getActivity());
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
	 * Sends a praise request for one article id. The user id is captured in the constructor, and
	 * the reply goes to code 10, or code 11 on an exception; zanposition must already point at the
	 * row.
	 */
	private class addThread extends Thread{
		String id;
		public addThread(String id) {
			userid = judgesex.judgeUserId();
			this.id=id;
		}
        @Override
        public void run() {
          super.run();
          try {
             //启动线程请求数据
             JSONObject json = new JSONObject();
             json.put("member_id", userid);
             json.put("id", id);
              HasSdk.setPublicfragment("add_article_praise", json, getActivity());
              String jsonData = HttpConBase.getJsonByPost(getResources().getString(R.string.appurl), json.toString(),"utf-8");
              Message msg = Message.obtain();
              msg.what = 10;
              msg.obj = jsonData;
              hd.sendMessage(msg);
          } catch (Exception e) {
               e.printStackTrace();
               hd.sendEmptyMessage(11);
          }
        }
  }

}
