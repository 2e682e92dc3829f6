/*
 * Changes only the four hooks of HorizontalScrollViewAdapter; the views, downloads and tag
 * handling are the base's. Items must be HotStarInfo, or the casts in image and name throw.
 */
package com.talvirio.daiyanjie.adapter;

import android.app.Activity;
import android.content.Context;

import com.talvirio.daiyanjie.R;
import com.talvirio.daiyanjie.model.HotStarInfo;
import com.talvirio.daiyanjie.utils.MyHorizontalstarScrollView;

import java.util.List;

/**
 * Item views of the hot-stars strip: the star picture and name.
 */
public class HorizontalScrollViewstarAdapter extends HorizontalScrollViewAdapter {

	public HorizontalScrollViewstarAdapter(Context context, List<Object> starList,
			MyHorizontalstarScrollView mhsrcollview, Activity activity) {
		super(context, starList, mhsrcollview, activity);
	}

	@Override
	protected int itemLayout() {
		return R.layout.layout_fragment2_star_item;
	}

	@Override
	protected int placeholder() {
		// The avatar placeholder shows until the star picture arrives, and stays if it never does.
		return R.drawable.img_touxiang;
	}

	@Override
	protected String image(Object info) {
		return ((HotStarInfo) info).getStar_image();
	}

	@Override
	protected String name(Object info) {
		return ((HotStarInfo) info).getStar_name();
	}
}
