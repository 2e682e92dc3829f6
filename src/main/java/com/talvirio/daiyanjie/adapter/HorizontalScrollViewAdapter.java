/*
 * Builds each strip item by inflating itemLayout, setting the placeholder and name and starting a
 * picture download. The four protected hooks are the only per-strip parts. The base versions cast
 * every item to HcInfo, so a list with other items needs a subclass.
 */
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
import com.talvirio.daiyanjie.model.HcInfo;
import com.talvirio.daiyanjie.utils.MyHorizontalScrollView;

import java.util.List;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

/**
 * Item views of the hot-goods strip: the goods picture and title. The stars strip and a post's
 * praise strip take the same views through the subclasses, each with its own layout and item.
 */
public class HorizontalScrollViewAdapter extends BaseAdapter {
	private Context context;
	private List<Object> goodList;
	ImageDownloader mDownloader;
	Activity activity;
	MyHorizontalScrollView mhsrcollview;

	public HorizontalScrollViewAdapter(Context context, List<Object> goodList,
			MyHorizontalScrollView mhsrcollview, Activity activity) {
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
		// One downloader per adapter, made on first use and kept for every later item.
		if (null == mDownloader) {
			mDownloader = new ImageDownloader();
		}
		// A new view on every call; convertView is not reused.
		View view = View.inflate(context, itemLayout(), null);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		Object info = goodList.get(position);

		// The picture is tagged with its URL; the download callback finds it in the strip by that tag.
		iv_image.setTag(image(info));
		iv_image.setImageResource(placeholder());
		// The placeholder set just before stays if the download never succeeds.
		mDownloader.imageDownload(image(info), iv_image, "/yiqi/dyj", activity,
				new OnImageDownload() {

					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url, ImageView mimageView) {
						// Looks the view up in the strip by URL rather than using mimageView. It
						// then clears the tag, so a second download of the same URL reaches the
						// next view still carrying it.
						ImageView imageView = (ImageView) mhsrcollview.findViewWithTag(c_url);
						if (imageView != null) {
							imageView.setImageBitmap(bitmap);
							imageView.setTag("");
						}
					}
				});
		tv_name.setText(name(info));
		return view;
	}

	protected int itemLayout() {
		return R.layout.layout_fragment1_item2_item;
	}

	protected int placeholder() {
		return R.drawable.backgroud_picture1;
	}

	protected String image(Object info) {
		return ((HcInfo) info).getGoods_image();
	}

	protected String name(Object info) {
		return ((HcInfo) info).getGoods_title();
	}
}
