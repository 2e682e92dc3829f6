package com.talvirio.daiyanjie.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirio.daiyanjie.R;
import com.talvirio.daiyanjie.model.TiedetailsInfo;
import com.talvirio.daiyanjie.utils.MyHorizontaltieziScrollView;

import java.util.List;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

/**
 * Item views of a post's praise strip: the avatar and name of each member who praised it.
 */
public class HorizontaltieziAdapter extends BaseAdapter {
	private Context context;
	private List<Object> goodList;
	ImageDownloader mDownloader;
	Activity activity;
	MyHorizontaltieziScrollView mhsrcollview;

	public HorizontaltieziAdapter(Context context, List<Object> goodList,
			MyHorizontaltieziScrollView mhsrcollview, Activity activity) {
		this.context = context;
		this.goodList = goodList;
		this.mhsrcollview = mhsrcollview;
		this.activity = activity;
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
		if (null == mDownloader) {
			mDownloader = new ImageDownloader();
		}
		View view = View.inflate(context, R.layout.layout_tiezi_image, null);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		TiedetailsInfo info = (TiedetailsInfo) goodList.get(position);

		// The avatar is tagged with its URL; the download callback finds it in the strip by that tag.
		iv_image.setTag(info.getAvatar());
		iv_image.setImageResource(R.drawable.img_touxiang);
		mDownloader.imageDownload(info.getAvatar(), iv_image, "/yiqi/dyj", activity,
				new OnImageDownload() {

					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
						ImageView imageView = (ImageView) mhsrcollview.findViewWithTag(c_url);
						if (imageView != null) {
							imageView.setImageBitmap(bitmap);
							imageView.setTag("");
						}
					}
				});
		tv_name.setText(info.getMember_name());
		return view;
	}
}
