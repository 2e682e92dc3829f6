/*
 * Shows the user's favorited goods as a paged, pull-to-refresh list and lets rows open in a web
 * page. initData checks connectivity, shows a progress dialog and starts scThread, which posts a
 * page-1 "favorite_list" request and hands the raw reply to the handler hd as message 2.
 * Pull-to-refresh reruns scThread, and load-more posts the next page and replies as message 14.
 * deletescThread posts a "del_favorite" request and replies as 24, or 23 on failure. hd runs on
 * the main thread and owns the list and view updates, but page is also written from the worker
 * threads.
 */
package com.talvirio.daiyanjie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvirio.daiyanjie.MainActivity;
import com.talvirio.daiyanjie.R;
import com.talvirio.daiyanjie.WebActivity;
import com.talvirio.daiyanjie.XListView;
import com.talvirio.daiyanjie.adapter.ScGoodsAdapter;
import com.talvirio.daiyanjie.base.BaseFragment;
import com.talvirio.daiyanjie.model.ScGoodsInfo;
import com.talvirio.daiyanjie.model.ShareInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.JudgeSex;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ScGoodsFragment extends BaseFragment {
	XListView listView;
	ScGoodsAdapter adapter;
	JudgeSex judgesex;
	ImageView ll_empty;
	String userid = "";
	/**
	 * Set from page_total on each page-1 reply; load-more compares page against it to decide
	 * whether more pages can be pulled.
	 */
	private int maxPage = 0;
	private int page = 1;
	private List<Object> goodList;
	private List<Object> ziList;
	/**
	 * Holds max_time from the latest page-1 reply; every load-more request sends it as its
	 * timestamp.
	 */
	private String maxtime ="";

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_scgood, null);
		listView = (XListView) view.findViewById(R.id.listView);
		ll_empty = (ImageView) view.findViewById(R.id.ll_empty);
		return view;
	}

	@Override
	public void initListener() {
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (listView.getProgressState()) {
					// The connectivity check runs off the main thread. page is reset to 1 before
					// scThread starts, so a later load-more continues from page 2.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (getNetConnection()) {
								try {
									page = 1;
									new scThread().start();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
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
									// page is advanced before the request. Messages 13 and 14 step
									// it back on failure, e.g. 2 becomes 3, then returns to 2 if
									// the request fails. With no network, message 12 is sent and
									// page is left unchanged.
									page = page + 1;
									JSONObject json = new JSONObject();
									userid = judgesex.judgeUserId();
									json.put("member_id", userid);
									json.put("page",page + "");
									json.put("page_size", "10");
		        					json.put("timestamp", maxtime);
									json.put("type", "0");
									HasSdk.setPublicfragment("favorite_list", json , getActivity());
									String jsonData = HttpConBase
											.getJsonByPost(getResources()
													.getString(R.string.appurl),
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
				// Position 0 and position goodList.size()+1 are not rows and are ignored. Position
				// n maps to goodList index n-1: with 3 items, position 1 opens item 0 and position
				// 4 does nothing.
				if (arg2 == goodList.size() + 1) {

				} else {
					if (arg2 > 0) {
						ScGoodsInfo xsInfo = (ScGoodsInfo) goodList.get(arg2 - 1);
						Intent intent = new Intent(getActivity(),
								WebActivity.class);
						intent.putExtra("url", xsInfo.getDetails_url());
						intent.putExtra("type", "1");
						intent.putExtra("is_favorite", "1");
						intent.putExtra("goodid", xsInfo.getGoods_id());
						intent.putExtra("isgood", true);
						ShareInfo info = new ShareInfo();
						info.setShare_desc(xsInfo.getShare_desc());
						info.setShare_image(xsInfo.getShare_image());
						info.setShare_title(xsInfo.getShare_title());
						info.setShare_url(xsInfo.getShare_url());
						
						// Share data goes through static fields on MainActivity rather than the
						// intent, so it must be set before startActivity.
						MainActivity.info = info;
						MainActivity.sharelocal = 1;
						MainActivity.source = "goods";
						MainActivity.source_id = xsInfo.getGoods_id();

						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.to_right, R.anim.to_left);
					}
				}
			}
		});

	}

	@Override
	public void initData() {
		judgesex = new JudgeSex(getActivity());
		goodList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();
		userid = judgesex.judgeUserId();
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(getActivity(), "正在加载数据，请稍后...");
			new scThread().start();
		} else {
			Toast.makeText(getActivity(), "请检查您的网络是否已连接!", Toast.LENGTH_SHORT).show();
			adapter = new ScGoodsAdapter(getActivity(), goodList,
					getActivity(), listView, hd, userid);
			listView.setAdapter(adapter);
			listView.setPullLoadEnable(false);
		}
	}

	@Override
	public void processClick(View v) {

	}

	/**
	 * 获取网络连接状态
	 */
	public boolean getNetConnection() {
		if (isConnectInternet()) {
			return true;
		}
		return false;
	}

	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) getActivity()
				.getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, so the null check is
		// what reports "not connected".
		if (networkInfo != null) { // 注意，这个判断一定要的哦，要不会报错误的哦
			return networkInfo.isAvailable();
		}
		return false;
	}

	private class scThread extends Thread {
		/**
		 * The user id is read when the thread is created, on the caller's thread, not when run
		 * executes.
		 */
		public scThread() {
			userid = judgesex.judgeUserId();
		}
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("member_id", userid);
				// Page 1 with an empty timestamp is always requested, so every refresh replaces
				// the list instead of extending it.
				json.put("page", "1");
				json.put("page_size", "10");
				json.put("timestamp", "");
				json.put("type", "0");
				HasSdk.setPublicfragment("favorite_list", json, getActivity());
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
	
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            // Message codes: 2 is the page-1 reply, 3 a page-1 failure, 11 a refresh with no
            // network, 12 a load-more with no network, 13 a load-more failure, 14 the load-more
            // reply, 23 and 24 the delete failure and reply, 25 a network notice.
            if (msg.what == 2) {
                try {
                    JSONObject j = new JSONObject((String) msg.obj);
                    if (j.getString("error_code").equals("0000")) {
                    	maxPage = Integer.parseInt(j.getString("page_total"));
						maxtime = j.getString("max_time");
    					page = 1;
                        String goods = j.getString("favorites");
                        goodList.clear();
                        // A "[]" or "null" favorites value, or a parse failure, leaves goodList
                        // cleared, so the empty image is shown instead of the list.
                        if (!goods.equals("[]")&&!goods.equals("null")) {
							try {
								goodList = ParseJsonCommon.parseJsonData(goods, ScGoodsInfo.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
                        }
                        if (goodList.size() > 0) {
							listView.setVisibility(View.VISIBLE);
							ll_empty.setVisibility(View.GONE);
						} else {
							listView.setVisibility(View.GONE);
							ll_empty.setVisibility(View.VISIBLE);
						}
                        listView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                        // A new adapter is built each time because goodList may have been replaced
                        // by the list the parser returned.
                        adapter = new ScGoodsAdapter(getActivity(), goodList,
								getActivity(), listView, hd, userid);
						listView.setAdapter(adapter);
						// For example, page_total "1" disables load-more and "3" enables it.
						if(maxPage>1 ){
							listView.setPullLoadEnable(true);
						}else{
							listView.setPullLoadEnable(false);
						}
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					} else {
						// Any error_code other than "0000" keeps the old rows, shows the drawable
						// background and resets page to 1.
						CustomProgressDialog.stopProgressDialog();
						listView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.gg));
						page = 1;
						Toast.makeText(getActivity(), "数据返回错误!", Toast.LENGTH_SHORT)
								.show();
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					}
                } catch (Exception e) {
    				e.printStackTrace();
    				CustomProgressDialog.stopProgressDialog();
    				listView.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.gg));
    				page = 1;
    				Toast.makeText(getActivity(), "数据返回错误!", Toast.LENGTH_SHORT)
    						.show();
    				listView.stopRefresh();
    				listView.setRefreshTime(new Date().toLocaleString());
				} finally {
					// Runs on every path, so the dialog from initData is dismissed whether parsing
					// succeeded or threw.
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if (msg.what == 3) {
				listView.stopRefresh();
				page = 1;
				CustomProgressDialog.stopProgressDialog();
			}
			if (msg.what == 11) {
				Toast.makeText(getActivity(), "请检查您的网络是否已连接!",
						Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
			}
			if (msg.what == 12) {
				listView.stopLoadMore();
			}
			
			if (msg.what == 13) {
				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(getActivity(), "数据返回错误!", Toast.LENGTH_SHORT)
						.show();
				if (page > 1) {
					page = page - 1;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			if (msg.what == 14) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					if (j.getString("error_code").equals("0000")) {
						// page was already advanced, so reaching maxPage turns load-more off. With
						// maxPage 3, loading page 3 disables it, while page 2 keeps it on.
						if (page >= maxPage) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						String good = j.getString("favorites");
						ziList.clear();
						try {
							// If parsing throws, ziList stays the cleared list and nothing is
							// appended.
							ziList = ParseJsonCommon.parseJsonData(good, ScGoodsInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// New rows are added after the existing ones. The list is never rebuilt
						// here, so earlier pages stay in place.
						goodList.addAll(ziList);
						adapter.notifyDataSetChanged();
						listView.stopRefresh();
						listView.stopLoadMore();
					} else {
						Toast.makeText(getActivity(), "数据返回错误!", Toast.LENGTH_SHORT)
								.show();
						if (page > 1) {
							page = page - 1;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "数据返回错误!", Toast.LENGTH_SHORT)
							.show();
					if (page > 1) {
						page = page - 1;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				} finally {
					CustomProgressDialog.stopProgressDialog();
				}
			}
			
			if (msg.what == 23) {
				Toast.makeText(getActivity(), "取消收藏失败!", Toast.LENGTH_SHORT)
						.show();
				CustomProgressDialog.stopProgressDialog();
			}
			
			if (msg.what == 24) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					// The reply carries the id removed, not the row index: rows may have moved since.
					String id = msg.getData().getString("id");
					// A "0000" error_code alone is not success; status "1" is what confirms the
					// removal, and status "0" reports failure.
					if (error_code.equals("0000")) {
						String status = j.getString("status");
						if (status.equals("0")) {
							Toast.makeText(getActivity(), "取消收藏失败!", Toast.LENGTH_SHORT)
									.show();
						} else if (status.equals("1")) {
							Toast.makeText(getActivity(), "取消收藏成功!",	Toast.LENGTH_SHORT).show();
							System.out.println("删除掉list的id===="+id);
							// The row with that id is removed, only when status is "1".
							for (int i = goodList.size() - 1; i >= 0; i--) {
								// Walking from the end keeps indices not yet visited valid after a
								// remove, and every row whose goods id matches is dropped,
								// duplicates included.
								if (id.equals(((ScGoodsInfo) goodList.get(i)).getGoods_id())) {
									goodList.remove(i);
								}
							}
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getActivity(), "取消收藏失败!", Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "取消收藏失败!", Toast.LENGTH_SHORT)
							.show();
				} finally {
					// The dialog is dismissed whatever the outcome, even if the reply fails to
					// parse.
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if (msg.what == 25) {
				Toast.makeText(getActivity(), "请检查您的网络是否已连接!",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Carries the goods id and a type string into a removal request. The id is also put in the
	 * reply message's data bundle, so message 24 can find the rows to drop without depending on
	 * row positions.
	 */
	private class deletescThread extends Thread{
		String id;
		String type;
		public deletescThread(String id,String typ){
			this.id = id;
			this.type = typ;
		}
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("goods_ids", id);
				json.put("type", type);
				// Uses HasSdk.setPublic, whereas the list requests use setPublicfragment.
				HasSdk.setPublic("del_favorite", json, getActivity());
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 24;//获取数据成功
				msg.obj = jsonData;
				// Message.getData creates the bundle when the message has none, so putString can
				// be called on it directly.
				msg.getData().putString("id", id);
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(23);//失败
			}
		}
	}
}
