/*
 * Makes a grid measure to its full content height instead of scrolling by itself.
 */
package com.talvirio.daiyanjie.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, so the ScrollView around it does the scrolling.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不设上限, 显示全部行
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The size is Integer.MAX_VALUE >> 2, that is 536870911, because a measure spec keeps its
		// mode in the top two bits. With AT_MOST, the grid takes its whole content height.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
