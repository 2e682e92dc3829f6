/*
 * Fills list rows for favourited goods from ScGoodsInfo items and loads each row's image in the
 * background. Tapping a row's favourite icon checks the connection, then starts deletescThread.
 * That thread posts a del_favorite request off the main thread and reports back through the
 * Handler given to the constructor. The adapter never adds to or removes from goodList, so rows
 * change only when the caller edits the list it passed in.
 */
package com.talvirio.daiyanjie.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirio.daiyanjie.R;
import com.talvirio.daiyanjie.XListView;
import com.talvirio.daiyanjie.model.ScGoodsInfo;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

/**
 * Lists favourited goods. Removing a favourite reports back through hd: 24 with the response and
 * the goods id in its data, 23 on any failure, 25 when offline.
 */
public class ScGoodsAdapter extends BaseAdapter {
	private Context context;

	private List<Object> goodList;
	private LayoutInflater inflater;
	/**
	 * Created on the first getView call, then shared by every later row.
	 */
	ImageDownloader mDownloader;
	Activity activity;
	XListView listView;
	Handler hd;
	String userid;

	public ScGoodsAdapter(Context context, List<Object> goodList,
			Activity activity, XListView listView, Handler hd, String userid) {
		this.context = context;
		this.hd = hd;
		this.userid = userid;
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		if ((null != goodList) && (!goodList.equals(""))) {
			this.goodList = goodList;
		} else {
			this.goodList = new ArrayList<Object>();
		}
		inflater = LayoutInflater.from(context);
		this.activity = activity;
		this.listView = listView;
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
		// Ids are positions, so they shift when items before them are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == mDownloader) {
			mDownloader = new ImageDownloader();
		}

		View view = null;
		JifenHodler holder = null;

		// A convertView is reused only when it carries a holder tag; the child lookups below still
		// run for every row.
		if ((convertView == null) || (convertView.getTag() == null)) {

			view = View.inflate(activity, R.layout.layout_scgood_item, null);
			holder = new JifenHodler();
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (JifenHodler) view.getTag();

		}
		holder.item3_iv_imageview = (ImageView) view
				.findViewById(R.id.item3_iv_image);
		holder.iv_sc = (ImageView) view.findViewById(R.id.iv_sc);
		holder.item3_tv_title = (TextView) view.findViewById(R.id.item3_tv_title);
		holder.item3_tv_price = (TextView) view.findViewById(R.id.item3_tv_price);
		holder.item3_tv_oprice = (TextView) view
				.findViewById(R.id.item3_tv_oprice);
		holder.tv_keyword = (TextView) view.findViewById(R.id.tv_keyword);
		holder.item3_tv_sellnumber = (TextView) view
				.findViewById(R.id.item3_tv_sellnumber);
		// setFlags replaces the paint's flags with strike-through plus anti-aliasing, so the
		// original price shows crossed out.
		holder.item3_tv_oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		final ScGoodsInfo goodsInfo = (ScGoodsInfo) goodList.get(position);

		// The placeholder shows first. Tagging the view with its image URL lets the download
		// callback find it later with findViewWithTag.
		holder.item3_iv_imageview.setTag(goodsInfo.getImage());
		holder.item3_iv_imageview
				.setImageResource(R.drawable.backgroud_picture1);
		holder.iv_sc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getNetConnection()) {
					// The delete runs off the main thread, and only the goods id is sent.
					new deletescThread(goodsInfo.getGoods_id(), position).start();
				} else {
					hd.sendEmptyMessage(25);
				}
			}
		});

		mDownloader.imageDownload(goodsInfo.getImage(),
				holder.item3_iv_imageview, "/yiqi/dyj", activity,
				new OnImageDownload() {

					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url,
							ImageView mimageView) {
						// The view is looked up again through the list instead of using
						// mimageView. If the row was recycled for another item its tag has
						// changed, so the bitmap is not applied to it.
						ImageView imageView = (ImageView) listView
								.findViewWithTag(c_url);
						if (imageView != null) {
							imageView.setImageBitmap(bitmap);
							// After the bitmap is set the tag is cleared, so later lookups for
							// this URL no longer match this view.
							imageView.setTag("");
						}
					}
				});
		holder.item3_tv_price.setText("￥" + goodsInfo.getGoods_price());
		holder.item3_tv_oprice.setText("￥" + goodsInfo.getGoods_marketprice());
		holder.item3_tv_title.setText(goodsInfo.getTitle());
		holder.tv_keyword.setText(goodsInfo.getKeyword());
		holder.item3_tv_sellnumber
				.setText("已售" + goodsInfo.getSold_quantity() + "件");

		return view;
	}

	class JifenHodler {
		ImageView item3_iv_imageview, iv_sc;
		TextView item3_tv_title, item3_tv_price, tv_keyword, item3_tv_oprice,
				item3_tv_sellnumber;

	}

	public boolean getNetConnection() {
		return isConnectInternet();
	}

	public boolean isConnectInternet() {
		ConnectivityManager conManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) { // 注意，这个判断一定要的哦，要不然会出错
			return networkInfo.isAvailable();
		}
		return false;
	}



	private class deletescThread extends Thread {

		String id;
		int position;

		public deletescThread(String id, int position) {
			this.id = id;
			this.position = position;
		}

		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				// goods_ids carries the single id, and type is fixed to "0".
				json.put("goods_ids", id);
				json.put("type", "0");
				json.put("member_id", userid);
				HasSdk.setPublicfragment("del_favorite", json, activity);

				// Posts the JSON text to the appurl string resource and blocks this thread until
				// the reply arrives.
				String jsonData = HttpConBase.getJsonByPost(activity.getResources().getString(R.string.appurl),
						json.toString(), "utf-8");

				Message msg = Message.obtain();
				msg.what = 24;
				msg.obj = jsonData;
				// getData creates the message's Bundle on first use, so the id travels with the
				// response.
				msg.getData().putString("id", id);
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from building, posting or sending ends here, and only code 23 is
				// reported, with no detail.
				hd.sendEmptyMessage(23);
			}
		}

	}
}
