/*
 * Wraps a single LinearLayout, which is horizontal by default. initDatas fills it with one fresh
 * adapter view per item, and each view gets a click listener that reports its position. The
 * listener is read at tap time, so it may be set before or after initDatas.
 */
package com.talvirio.daiyanjie.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The hot-goods strip: one item view per goods from the adapter, side by side in a row. A tap on an
 * item reports its index in the adapter's list. The stars strip and a post's praise strip are the
 * same view under their own names.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface OnItemClickListener1 {
		void onClick(View view, int pos);
	}

	private LinearLayout mContainer;
	private OnItemClickListener1 mOnClickListener;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContainer = new LinearLayout(context);
		addView(mContainer);
	}

	public void setOnItemClickListener(OnItemClickListener1 mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	/** Replaces the items with one view per element of the adapter's list. */
	public void initDatas(BaseAdapter mAdapter) {
		mContainer.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int pos = i;
			// Passing null as convertView makes the adapter build a new view for every item.
			// Nothing is recycled, so all items stay in memory at once.
			View view = mAdapter.getView(i, null, mContainer);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnClickListener != null) {
						mOnClickListener.onClick(v, pos);
					}
				}
			});
			mContainer.addView(view);
		}
	}
}
