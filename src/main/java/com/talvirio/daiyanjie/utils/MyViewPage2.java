/*
 * Watches touches after the pager has handled them. A down stores its point; an up within the
 * touch slop of that point, while the adapter has at least one page, calls the listener with the
 * up's x. Swiping is unchanged, because the result of super.dispatchTouchEvent is returned as it
 * is.
 */
package com.talvirio.daiyanjie.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager that reports a tap (down and up without moving past the touch slop) on its current
 * page, with the x of the tap.
 */
public class MyViewPage2 extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch(Float x);
	}

	private OnSingleTouchListener onSingleTouchListener;
	private float downX, downY;

	public MyViewPage2(Context context) {
		super(context);
	}

	public MyViewPage2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 没有滑动才算点击
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Both axes must stay under the slop. For example, with a slop of 16 px, a finger that
			// moved 20 px sideways counts as a swipe and reports nothing.
			if (onSingleTouchListener != null && getAdapter() != null && getAdapter().getCount() > 0
					&& Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop) {
				onSingleTouchListener.onSingleTouch(ev.getX());
			}
			break;
		}
		return handled;
	}
}
