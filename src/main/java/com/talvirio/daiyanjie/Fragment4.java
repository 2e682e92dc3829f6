/*
 * Shows the member's own page: a header row with the stored nickname, credit and avatar and
 * shortcuts to other screens, then the member's posts laid out two per row. Worker threads post
 * JSON requests for the first page, for later pages and for the member's info, and hand each raw
 * reply to the handler hd as a message whose what code names the case. The handler is bound to the
 * thread that builds the fragment. Apart from their set-up in onCreateView and the field
 * initializer, goodList and padState change only in the handler. getCount and getView read both to
 * map rows to pairs of entries. Member info is saved to SharedPreferences and the header row reads
 * it back from there on each redraw.
 */
package com.talvirio.daiyanjie;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.doublefi123.diary.widget.CircularImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.model.FansInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.JudgeSex;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

/****************************
 * 个人
 ***********************************/
public class Fragment4 extends Fragment implements OnClickListener {
	/**
	 * Padding state of goodList: 0 before any list has been padded, 1 when the last entry is a
	 * padded copy of the first, 2 when the count was already even. The load-more branch and
	 * getView both read it.
	 */
	int padState = 0;
	/**
	 * Member id sent with every request. The StarThread and infoThread constructors set it from
	 * judgesex on the creating thread, so it is filled before either run starts.
	 */
	String userid = "";
	public SharedPreferences sharedPreferences;
	private XListView listView;
	/**
	 * Posts in display order, two per grid row. After each load it holds an even count or none,
	 * because of the padding step.
	 */
	private List<Object> goodList;
	MyAdapter adapter;
	/**
	 * Scratch list for the posts of one load-more page before they are appended to goodList.
	 */
	private List<Object> ziList;
	/**
	 * Total page count from the server's page_total. It decides whether loading more stays
	 * enabled.
	 */
	private int maxPage = 0;
	/**
	 * Last page requested. It is raised before each load-more request and lowered again on
	 * failure, never below 1. It goes back to 1 whenever the first page is handled.
	 */
	private int page = 1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Replaced by each MyAdapter constructor and used to load the header avatar.
	 */
	private DisplayImageOptions options;
	JudgeSex judgesex;
	/**
	 * 设置头像线程加载
	 * */
	ImageDownloader mDownloader, mDownloader1;
	String member_id,member_name;
	/**
	 * max_time from the first-page reply, sent back unchanged as the timestamp of every load-more
	 * request. It is empty until that reply arrives.
	 */
	String maxtime="";
	public static Fragment4 newInstance() {
		return new Fragment4();
	}

	public Fragment4() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment4, null);
		listView = (XListView) view.findViewById(R.id.listView);
		// Only loading more at the bottom is offered here, so the refresh gesture is turned off.
		listView.setPullRefreshEnable(false);
		
		goodList = new ArrayList<Object>();
		
		ziList = new ArrayList<Object>();
		
		// Holds the member profile that isLogin and the header row read.
		sharedPreferences = getActivity().getSharedPreferences("daiyanjie", Context.MODE_PRIVATE);
		judgesex = new JudgeSex(getActivity());
		// Online, the first page loads in StarThread and its reply (code 4 or 5) builds the
		// adapter. Offline, an adapter over the empty list shows just the header row and loading
		// more is disabled.
		if (getNetConnection()) {
			// The dialog opened here is closed by code 4's finally block or by code 5.
			CustomProgressDialog.createDialog(getActivity(), "正在更新数据...");
			new StarThread().start();
		} else {
			Toast.makeText(getActivity(), "请检查您的网络是否已连接!", Toast.LENGTH_SHORT).show();
			adapter = new MyAdapter(getActivity());
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(false);
		}
		
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				if (listView.getProgressState()) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// This check runs on the worker thread. When offline, page is left as it
						// is and code 12 only ends the load-more spinner.
						if (getNetConnection()) {

							try {
								// page is raised before the request, so an error reply in code 2
								// or code 13 lowers it again. For example, after the first page a
								// pull asks for page 2; if that fails, page returns to 1 and the
								// next pull asks for 2 again.
								page = page + 1;
								JSONObject json = new JSONObject();
								json.put("to_member_id", userid);
								json.put("member_id", userid);
								json.put("page", page);
								json.put("page_size", "10");
								json.put("timestamp", maxtime);
								HasSdk.setPublicfragment("member_post_list", json, getActivity());
								String jsonData = HttpConBase
										.getJsonByPost(getResources()
												.getString(R.string.appurl), json
												.toString(), "utf-8");
								 // The reply string goes to hd as code 2. Any exception while
								 // building or sending the request becomes code 13 instead.
								 Message msg = Message.obtain();
								 msg.what = 2;
								 msg.obj = jsonData;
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
		return view;
	}
	
	/**
	 * Codes: 4 and 5 are the first-page reply and first-page failure, 2 is a later page, 12 is
	 * load more while offline, 13 is a load-more failure and 14 is member info. The checks are
	 * separate ifs, but a message carries one code, so only one branch runs.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			
			if (msg.what == 4) {
				JSONObject j;
				try {
					String obj =(String) msg.obj;
					j = new JSONObject(obj);
					// page_total, member_id, member_name and max_time are read before error_code
					// is checked. A reply missing any of them therefore throws and ends in the
					// catch block, with the error toast and a fresh adapter.
					String error_code = j.getString("error_code");
					maxPage = Integer.parseInt(j
							.getString("page_total"));
					member_id=j.getString("member_id");
					member_name=j.getString("member_name");
					maxtime=j.getString("max_time");
					if (error_code.equals("0000")) {
						// A fresh first page resets paging, so the next pull asks for page 2.
						page = 1;
						String goods = j.getString("fanspost");
						System.out.println("goods===="+goods);
						// The list is cleared first. An empty "[]", a literal "null" or a parse
						// failure therefore all leave it empty, and only the header row shows.
						goodList.clear();
						if (goods.equals("[]")) {

						} else {
							if (goods.equals("null")) {

							}else {
								try {
									goodList = ParseJsonCommon.parseJsonData(
											goods, FansInfo.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						
						}
							// 设置Adapter
							adapter = new MyAdapter(getActivity());
							
							// An empty list skips padding and leaves padState as it was.
							if (goodList.size() > 0) {
								FansInfo fansInfo = (FansInfo) goodList.get(0);
								// An odd count is padded with a copy of the first post so that
								// every row has two entries. padState = 1 marks that the last row's
								// second cell is that copy. For example, 5 posts become 6 and row
								// 3 holds posts 4 and 5.
								if (goodList.size() % 2 == 1) {
									goodList.add(fansInfo);
									padState = 1;
								} else {
									padState = 2;
								}

							}

							listView.setBackgroundColor(getActivity().getResources().getColor(
									R.color.dyjbackground));
							listView.setAdapter(adapter);
							CustomProgressDialog.stopProgressDialog();
							if (maxPage > 1) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
							listView.stopRefresh();
							listView.setRefreshTime(new Date().toLocaleString());

					} else {
						// Any reply code other than 0000 resets paging and disables loading more.
						// The finally block below also closes the progress dialog.
						adapter = new MyAdapter(getActivity());
						listView.setAdapter(adapter);
						listView.setPullLoadEnable(false);
						page = 1;
						Toast.makeText(getActivity(), "数据返回错误!",
								Toast.LENGTH_SHORT).show();
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());

					}

				} catch (Exception e) {
					e.printStackTrace();
					adapter = new MyAdapter(getActivity());
					listView.setAdapter(adapter);
					listView.setPullLoadEnable(false);
					page = 1;
					Toast.makeText(getActivity(), "数据返回错误!",
							Toast.LENGTH_SHORT).show();
					listView.stopRefresh();
					listView.setRefreshTime(new Date().toLocaleString());

				} finally {
					// The dialog is closed on every path through code 4, including exceptions.
					CustomProgressDialog.stopProgressDialog();
				}

			}
			if (msg.what == 5) {
				// Code 5 means StarThread's request threw. A fresh adapter is set with loading
				// more disabled, and no toast is shown.
				adapter = new MyAdapter(getActivity());
				listView.setAdapter(adapter);
				listView.setPullLoadEnable(false);
				listView.stopRefresh();
				page = 1;
				CustomProgressDialog.stopProgressDialog();
			}

			 if (msg.what == 2) {
			 JSONObject j;
			 try {
			 String obj =(String) msg.obj;
			 j = new JSONObject(obj);
			 String error_code = j.getString("error_code");
			 // Only error_code and page_total are read here, so maxtime keeps the value from the
			 // first page.
			 maxPage = Integer.parseInt(j
			 .getString("page_total"));
			
			 if (error_code.equals("0000")) {
			
			
			 // page already holds the page just fetched: with page 3 and maxPage 3, loading more
			 // is turned off.
			 if (page >= maxPage) {
			 listView.setPullLoadEnable(false);
			 } else {
			 listView.setPullLoadEnable(true);
			 }
			
			
			 String goods = j.getString("fanspost");
			
			 // ziList is cleared before parsing. A parse failure therefore appends nothing, and
			 // after the re-padding the list ends as it was.
			 ziList.clear();
			
			 try {
			 ziList = ParseJsonCommon.parseJsonData(
			 goods, FansInfo.class);
			 } catch (Exception e) {
			 e.printStackTrace();
			 }
			
			 // The earlier padding copy goes first, so it does not stay mid-list.
			 if (padState == 1) {
			 goodList.remove(goodList.size() - 1);
			 }
			 goodList.addAll(ziList);
			
			 // The padding rule is applied again after appending a page, so the row count and the
			 // padState flag stay in step with the new size.
			 if (goodList.size() > 0) {
			 FansInfo fansInfo = (FansInfo) goodList.get(0);
			 if (goodList.size() % 2 == 1) {
			 goodList.add(fansInfo);
			 padState = 1;
			 } else {
			 padState = 2;
			 }
			
			 }
			
			 // The existing adapter is kept and getCount is recomputed from the new size. Example:
			 // 6 entries with padState 1 and a page of 3 posts: the copy is dropped (5), 3 are
			 // appended (8), no padding is needed, padState becomes 2 and there are 8/2+1 = 5
			 // rows.
			 adapter.notifyDataSetChanged();
			 CustomProgressDialog.stopProgressDialog();
			 listView.stopRefresh();
			 listView.stopLoadMore();
			
			 } else {
			 CustomProgressDialog.stopProgressDialog();
			 Toast.makeText(getActivity(), "数据返回错误!",
			 Toast.LENGTH_SHORT).show();
			 // On an error reply the page raised in onLoadMore is given back, so the same page is
			 // asked for again.
			 if (page > 1) {
			 page--;
			 }
			 listView.stopRefresh();
			 listView.stopLoadMore();
			
			 }
			
			 } catch (Exception e) {
			 e.printStackTrace();
			 CustomProgressDialog.stopProgressDialog();
			 Toast.makeText(getActivity(), "数据返回错误!",
			 Toast.LENGTH_SHORT).show();
			 if (page > 1) {
			 page--;
			 }
			 listView.stopRefresh();
			 listView.stopLoadMore();
			
			 }
			 }
			 // Offline during load more: page was not raised, so only the spinner is stopped.
			 if (msg.what == 12) {
			 listView.stopLoadMore();
			 }
			 // Building or sending the load-more request threw, so page is lowered just as for an
			 // error reply.
			 if (msg.what == 13) {
			 Toast.makeText(getActivity(), "数据返回错误!",
			 Toast.LENGTH_SHORT).show();
			 if (page > 1) {
			 page--;
			 }
			 listView.stopRefresh();
			 listView.stopLoadMore();
			
			 }
			// Nothing is saved unless the reply is 0000 and status is not "0". Each key is saved
			// as soon as it is read, so a missing later key throws a JSONException after the
			// earlier ones were already written.
			if (msg.what == 14) {
				String avatar;
				try {
					String obj =(String) msg.obj;
					JSONObject j = new JSONObject(obj);
					String error_code = j.getString("error_code");
					if (error_code.equals("0000")) {
						// status 是否激活(0、否，1、是)

						String status = j.getString("status");
						if (status.equals("0")) {

						} else {
							// This local shadows the member_id field, which keeps the value set by
							// code 4.
							String member_id = j.getString("member_id");
							savePreferences("userid", member_id);
							String sn = j.getString("sn");
							savePreferences("sn", sn);
							String usertype = j.getString("usertype");
							savePreferences("usertype", usertype);
							String openid = j.getString("openid");
							savePreferences("openid", openid);
							String nickname = j.getString("nickname");
							savePreferences("nickname", nickname);
							avatar = j.getString("avatar");
							
							savePreferences("avatar", avatar);
							String credit=j.getString("credit");
							savePreferences("credit",credit);
							String mobile = j.getString("mobile");
							savePreferences("mobile", mobile);
							String created = j.getString("created");
							savePreferences("created", created);
							String ip = j.getString("ip");
							savePreferences("ip", ip);
							
							// Redraws the list so that the header row, which reads nickname,
							// credit and avatar from preferences in getView, shows the new values.
							// adapter stays null until onCreateView's offline branch or a code 4
							// or 5 message creates one.
							if (adapter!=null) {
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

	/**
	 * 刷新当前页数据
	 */
	private class StarThread extends Thread {

		/**
		 * The constructor runs on the thread that creates the object, so userid is set before run
		 * begins.
		 */
		public StarThread() {
			userid = judgesex.judgeUserId();
		}

		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("to_member_id", userid);
				json.put("member_id", userid);
				// Always the first page with an empty timestamp, unlike load more, which sends
				// page and maxtime.
				json.put("page", "1");
				json.put("page_size", "10");
				json.put("timestamp", "");
				HasSdk.setPublicfragment("member_post_list", json, getActivity());
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				// Success sends the raw reply as code 4. Any exception, including a failed
				// request, sends code 5.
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
	 * Views of one two-cell grid row. A view tagged with one counts as reusable for grid rows.
	 */
	class GoodHodler {
		LinearLayout ll_first, ll_second;
		ImageView iv_gridview_item;
		TextView tv_title;
		TextView tv_number;
		ImageView iv_gridview_item1;
		TextView tv_title1;
		TextView tv_number1;
	}

	/**
	 * Row 0 is the member header, and each later row p shows goodList entries 2(p-1) and 2(p-1)+1.
	 * Each construction re-initializes the ImageLoader singleton with a default configuration and
	 * replaces the fragment's options.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
			ImageLoader.getInstance().init(config);
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.backgroud_picture1)
					.showImageForEmptyUri(R.drawable.backgroud_picture1)
					.showImageOnFail(R.drawable.backgroud_picture1).cacheInMemory()
					.cacheOnDisc()
							.bitmapConfig(Bitmap.Config.RGB_565).build();

		}

		@Override
		public int getCount() {
			// One header row plus one row per pair. Padding keeps the count even, so 6 entries
			// give 6/2+1 = 4 rows and an empty list gives 1.
			return goodList.size() % 2 == 0 ? goodList.size() / 2 + 1
					: goodList.size() / 2 + 2;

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			GoodHodler holder;
			// Each downloader is created once on first use and shared by all rows, one for each
			// cell column.
			if (mDownloader == null) {
				mDownloader = new ImageDownloader();
			}
			if (mDownloader1 == null) {
				mDownloader1 = new ImageDownloader();
			}
			View view;
			// The header is inflated anew on every call, ignoring convertView, and gets no tag.
			// The tag check below therefore never reuses a header view as a grid row.
			if (position == 0) {
				view = View.inflate(context, R.layout.f4_first_item1, null);
				CircularImage iv_img=(CircularImage) view.findViewById(R.id.iv_img);
				TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
				TextView tv_jifen=(TextView) view.findViewById(R.id.tv_jifen);
				// These values come from preferences, so they show what code 14 last saved. A
				// missing key shows an empty string.
				tv_name.setText(getPreference("nickname"));
				tv_jifen.setText(getPreference("credit"));
				imageLoader.displayImage(getPreference("avatar"),iv_img, options);
				LinearLayout ll_tosetting=(LinearLayout) view.findViewById(R.id.ll_tosetting);
				LinearLayout ll_alljifen=(LinearLayout) view.findViewById(R.id.ll_alljifen);
				LinearLayout ll_toduihuan=(LinearLayout) view.findViewById(R.id.ll_toduihuan);
				LinearLayout ll_address=(LinearLayout) view.findViewById(R.id.ll_address);
				LinearLayout ll_dingdan=(LinearLayout) view.findViewById(R.id.ll_dingdan);
				LinearLayout ll_shouchang=(LinearLayout)view.findViewById(R.id.ll_shouchang);
				
				// This and ll_toduihuan open the same screen.
				ll_alljifen.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(getActivity(),
								JifenShopActivity.class);
						startActivity(it);
						getActivity().overridePendingTransition(R.anim.to_right,
								R.anim.to_left);
					}
				});
				ll_toduihuan.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(getActivity(),
								JifenShopActivity.class);
						startActivity(it);
						getActivity().overridePendingTransition(R.anim.to_right,
								R.anim.to_left);
					}
				});
				ll_shouchang.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(getActivity(),
								ShouchanActivity.class);
						startActivity(it);
						getActivity().overridePendingTransition(R.anim.to_right,
								R.anim.to_left);
					}
				});
				ll_dingdan.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(getActivity(),
								DuihuanListActivity.class);
						startActivity(it);
						getActivity().overridePendingTransition(R.anim.to_right,
								R.anim.to_left);
					}
				});
				ll_address.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent it = new Intent(getActivity(),
								AddressGuanliActivity.class);
						startActivity(it);
						getActivity().overridePendingTransition(R.anim.to_right,
								R.anim.to_left);
					}
				});
				
				///点击设置，跳转此界面
				ll_tosetting.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), SettingActivity.class);
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.to_right,
								R.anim.to_left);
					}
				});
				
				} else {
					// Views without a GoodHodler tag, such as a recycled header, are inflated
					// fresh.
					if (convertView == null || convertView.getTag() == null) {
						view = inflater.inflate(R.layout.layout_gridview_item, null);
						holder = new GoodHodler();
						view.setTag(holder);
					} else {
						view = convertView;
						holder = (GoodHodler) convertView.getTag();
					}
					// Child views are looked up again on every call, even for a recycled row, so
					// the holder is refilled each time.
					holder.ll_first = (LinearLayout) view
							.findViewById(R.id.ll_first);
					holder.ll_second = (LinearLayout) view
							.findViewById(R.id.ll_second);
					holder.iv_gridview_item = (ImageView) view
							.findViewById(R.id.iv_gridview_item);
					holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
					holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
					holder.iv_gridview_item1 = (ImageView) view
							.findViewById(R.id.iv_gridview_item1);
					holder.tv_title1 = (TextView) view.findViewById(R.id.tv_title1);
					holder.tv_number1 = (TextView) view.findViewById(R.id.tv_number1);
					// Row p maps to entries 2(p-1) and 2(p-1)+1; for example, row 3 holds entries
					// 4 and 5. The string tags record those indexes on the two cells.
					holder.ll_first.setTag((position - 1) * 2 + "");
					holder.ll_second.setTag((position - 1) * 2 + 1 + "");
					final FansInfo info = (FansInfo) goodList
							.get((position - 1) * 2);
					final FansInfo info1 = (FansInfo) goodList
							.get((position - 1) * 2 + 1);
					holder.tv_title.setText(info.getDesc());
					holder.tv_title1.setText(info1.getDesc());
					holder.tv_number.setText(info.getFav_num());
					holder.tv_number1.setText(info1.getFav_num());
					// Each image view is tagged with its URL and reset to the placeholder. A
					// recycled cell therefore does not keep an earlier post's picture while the
					// new one loads.
					holder.iv_gridview_item1.setTag(info1.getPic());
					holder.iv_gridview_item.setTag(info.getPic());
					holder.iv_gridview_item
					.setImageResource(R.drawable.backgroud_picture);
					holder.iv_gridview_item1
					.setImageResource(R.drawable.backgroud_picture);
					// With padding (padState == 1), the last row is position size / 2. For example, 6
					// entries put it at row 3, and its second cell shows the padded copy, so it is
					// hidden. The cell is set visible again otherwise because rows are recycled.
					if (padState==1) {
						//只有一个
						if (position==goodList.size()/2) {
							//隐藏
							holder.ll_second.setVisibility(View.INVISIBLE);
						}else{
							holder.ll_second.setVisibility(View.VISIBLE);
						}
						
					}else if(padState==2){
						holder.ll_second.setVisibility(View.VISIBLE);
					}
					
					// Each listener captures the entries bound in this call, so a tap opens the
					// details of the post the cell currently shows.
					holder.ll_first.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									TieziDetailsActivity.class);
							intent.putExtra("id", info.getId());
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.to_right, R.anim.to_left);
						}
					});
					
					holder.ll_second.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									TieziDetailsActivity.class);
							intent.putExtra("id", info1.getId());
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.to_right, R.anim.to_left);
						}
					});
					// The callback ignores the view it is passed and looks up whichever view in
					// the list now carries c_url as its tag. A cell that has been rebound to
					// another URL no longer matches and keeps its own image. After the bitmap is
					// set, the tag is cleared so that view stops matching that URL.
					mDownloader.imageDownload(info.getPic(),
							holder.iv_gridview_item, "/yiqi/dyj",
							getActivity(), new OnImageDownload() {

								@Override
								public void onDownloadSucc(Bitmap bitmap,
										String c_url, ImageView mimageView) {
									ImageView mimageView1 = (ImageView) listView
											.findViewWithTag(c_url);
									if (mimageView1 != null) {
										mimageView1.setImageBitmap(bitmap);
										mimageView1.setTag("");
									}
								}
							});
					mDownloader1.imageDownload(info1.getPic(),
							holder.iv_gridview_item1, "/yiqi/dyj", getActivity(),
							new OnImageDownload() {
								@Override
								public void onDownloadSucc(Bitmap bitmap,
										String c_url, ImageView mimageView) {
									ImageView mimageView1 = (ImageView) listView
											.findViewWithTag(c_url);
									if (mimageView1 != null) {
										mimageView1.setImageBitmap(bitmap);
										mimageView1.setTag("");
									}
								}
							});
				
				}
			
			return view;
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume for Umeng page statistics.
		MobclickAgent.onPageEnd("Fragment4");
	}

	@Override
	public void onResume() {
		super.onResume();
		/**
		 * 友盟统计
		 */
		MobclickAgent.onPageStart("Fragment4"); // 统计页面
		// Member info is reloaded here only when MainActivity.type is 4. onHiddenChanged covers
		// the fragment being shown again through a show/hide transaction, which does not call
		// onResume.
		if (MainActivity.type==4) {
			if (isLogin() && getNetConnection()) {
				/**
				 * 刷新"个人"头像
				 */
				new infoThread().start();
				
			
			}
		}
		
		
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		//当tab=4时，不隐藏了，则是执行此句
		if (!hidden && isLogin() && getNetConnection()) {
			/**
			 * 刷新"个人"头像
			 */
			new infoThread().start();
			
		}
	}

	/**
	 * Logged in means a non-empty stored userid. A missing key reads as an empty string and so
	 * counts as logged out.
	 */
	public boolean isLogin() {
		String uid = getPreference("userid");
		if (uid != null && uid.length() > 0) {
			return true;
		}
		return false;
	}
	/**
	 * Fetches the member's info. Success sends code 14; a failure is only printed, so the header
	 * keeps its stored values.
	 */
	private class infoThread extends Thread {

		public infoThread() {
			userid = judgesex.judgeUserId();
		}

		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("member_id", userid);
				json.put("type", "select");
				HasSdk.setPublicfragment("user_info", json, getActivity());
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 14;
				msg.obj = jsonData;
				hd.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}
	public boolean savePreferences(String key, int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	// 取得int类型的存储
	public int getPreferenceInt(String key) {
		// A missing key reads as 0.
		return sharedPreferences.getInt(key, 0);
	}

	// 取得String类型的存储
	public String getPreference(String key) {
		// A missing key reads as an empty string, which isLogin and the header row rely on.
		return sharedPreferences.getString(key, "");
	}

	public Boolean getPreferenceBoolean(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	// 保存String类型
	public boolean savePreferences(String key, String value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes before returning and reports whether the write succeeded. Code 14 saves
		// each profile field this way, one commit per key.
		return editor.commit();
	}

	public boolean getNetConnection() {
		return isConnectInternet();
	}

	// -------- 用来判断是否联网--------------------------------------------
	public boolean isConnectInternet() {

		// getActivity is used, so this needs the fragment to be attached. It is also called from
		// the load-more worker thread.
		ConnectivityManager conManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// No active network counts as offline. Otherwise the network's isAvailable decides.
		if (networkInfo != null) {

			return networkInfo.isAvailable();
		}
		return false;
	}
	
}
