/*
 * Changes only the four hooks of HorizontalScrollViewAdapter, so views and downloads work as in
 * the base. Every item must be a TiedetailsInfo, or the casts in image and name throw
 * ClassCastException.
 */
package com.talvirio.daiyanjie.adapter;

import android.app.Activity;
import android.content.Context;

import com.talvirio.daiyanjie.R;
import com.talvirio.daiyanjie.model.TiedetailsInfo;
import com.talvirio.daiyanjie.utils.MyHorizontaltieziScrollView;

import java.util.List;

/**
 * Item views of a post's praise strip: the avatar and name of each member who praised it.
 */
public class HorizontaltieziAdapter extends HorizontalScrollViewAdapter {

	public HorizontaltieziAdapter(Context context, List<Object> praiseList,
			MyHorizontaltieziScrollView mhsrcollview, Activity activity) {
		super(context, praiseList, mhsrcollview, activity);
	}

	@Override
	protected int itemLayout() {
		return R.layout.layout_tiezi_image;
	}

	@Override
	protected int placeholder() {
		return R.drawable.img_touxiang;
	}

	@Override
	protected String image(Object info) {
		// Each item stands for one praising member, so the member's avatar is the picture.
		return ((TiedetailsInfo) info).getAvatar();
	}

	@Override
	protected String name(Object info) {
		return ((TiedetailsInfo) info).getMember_name();
	}
}
