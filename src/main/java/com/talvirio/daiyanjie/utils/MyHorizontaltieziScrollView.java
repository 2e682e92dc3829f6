package com.talvirio.daiyanjie.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.talvirio.daiyanjie.adapter.HorizontaltieziAdapter;

/**
 * The strip of members who praised a post: one item view per member from the adapter, side by side
 * in a row.
 */
public class MyHorizontaltieziScrollView extends HorizontalScrollView {

	private LinearLayout mContainer;

	public MyHorizontaltieziScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		addView(mContainer);
	}

	/** Replaces the items with one view per element of the adapter's list. */
	public void initDatas(HorizontaltieziAdapter mAdapter) {
		mContainer.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mContainer.addView(mAdapter.getView(i, null, mContainer));
		}
	}
}
