/*
 * Declares only a constructor; items, taps and reported positions come unchanged from
 * MyHorizontalScrollView.
 */
package com.talvirio.daiyanjie.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The strip of members who praised a post: one item view per member, side by side in a row.
 */
public class MyHorizontaltieziScrollView extends MyHorizontalScrollView {

	public MyHorizontaltieziScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
