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
import com.talvirio.daiyanjie.model.HotStarInfo;
import com.talvirio.daiyanjie.utils.MyHorizontalstarScrollView;

import java.util.List;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

/**
 * Item views of the hot-stars strip: the star picture and name.
 */
public class HorizontalScrollViewstarAdapter extends BaseAdapter {
	private Context context;
	private List<Object> starList;
	ImageDownloader mDownloader;
	Activity activity;
	MyHorizontalstarScrollView mhsrcollview;

	public HorizontalScrollViewstarAdapter(Context context, List<Object> starList,
			MyHorizontalstarScrollView mhsrcollview, Activity activity) {
		this.context = context;
		this.starList = starList;
		this.mhsrcollview = mhsrcollview;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return starList.size();
	}

	@Override
	public Object getItem(int position) {
		return starList.get(position);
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
		View view = View.inflate(context, R.layout.layout_fragment2_star_item, null);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		HotStarInfo info = (HotStarInfo) starList.get(position);

		// The picture is tagged with its URL; the download callback finds it in the strip by that tag.
		iv_image.setTag(info.getStar_image());
		iv_image.setImageResource(R.drawable.img_touxiang);
		mDownloader.imageDownload(info.getStar_image(), iv_image, "/yiqi/dyj", activity,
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
		tv_name.setText(info.getStar_name());
		return view;
	}
}
