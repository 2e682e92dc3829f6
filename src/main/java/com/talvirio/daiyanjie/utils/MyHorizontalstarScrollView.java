/*
 * Adds no behaviour to MyHorizontalScrollView, so filling and taps work exactly as they do there.
 */
package com.talvirio.daiyanjie.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The hot-stars strip: one item view per star from the adapter, side by side in a row.
 */
public class MyHorizontalstarScrollView extends MyHorizontalScrollView {

	public MyHorizontalstarScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
