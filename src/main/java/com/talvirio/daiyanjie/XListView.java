/*
 * Turns drags at the top of the list into a growing header and starts a refresh when the header is
 * released past its content height. The header is a zero-height wrapper whose child height follows
 * the drag, scaled by OFFSET_RADIO. setHeaderHeight both sizes the header and switches its arrow,
 * spinner and hint. The footer stays hidden until setPullLoadEnable(true) and starts a load on
 * tap. mPullRefreshing and mPullLoading block a second callback until stopRefresh or stopLoadMore.
 */
package com.talvirio.daiyanjie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with one header (pull down and release to refresh) and one footer (tap to load more).
 * Both are always there, so list position p is adapter row p - 1. Each callback runs with
 * getProgressState() true; stopRefresh and stopLoadMore end the state again.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 拉动距离按此比例缩小
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no drag in progress; the next event then becomes the baseline, so a move that
	 * arrives without a prior down does not jump.
	 */
	private float mLastY = -1;

	// header: its child's height is the part pulled into view
	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private View mHeaderContent;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, mHeaderView, false);
		// Height 0 keeps the header out of sight until a drag grows it; getHeaderHeight and
		// setHeaderHeight read and write this same height.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		addHeaderView(mHeaderView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		// Hidden until setPullLoadEnable(true), so by default the footer takes no space.
		mFooterContent.setVisibility(View.GONE);
		// 点击底部加载更多
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mPullLoading check drops taps made while a load is still running, so
				// onLoadMore fires only once per stopLoadMore.
				if (mEnablePullLoad && !mPullLoading) {
					mPullLoading = true;
					mFooterHintView.setVisibility(View.INVISIBLE);
					mFooterProgressBar.setVisibility(View.VISIBLE);
					if (mListViewListener != null) {
						mListViewListener.onLoadMore();
					}
				}
			}
		});
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** True while a refresh or a load started by this list has not been stopped yet. */
	public boolean getProgressState() {
		return mPullRefreshing || mPullLoading;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Calling this also clears any running load state and resets the footer to its hint, as
		// stopLoadMore does.
		mPullLoading = false;
		mFooterProgressBar.setVisibility(View.INVISIBLE);
		mFooterHintView.setVisibility(View.VISIBLE);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Collapses the header fully; when no refresh is running nothing changes, so a
			// repeated call does nothing.
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		mHeaderContainer.getLayoutParams().height = height;
		mHeaderContainer.requestLayout();
		if (mPullRefreshing) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// When idle, the hint switches to the ready text once the header is taller than its
			// content; e.g. with content 60, height 61 shows the ready hint and height 60 the
			// normal one.
			mHeaderHintView.setText(height > mHeaderContent.getLayoutParams().height
					? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部下拉时拉出头部
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// The drag is divided by 1.8, so a 90 pixel move grows the header by 50.
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				// Keeps the list pinned to its top while the header grows, so the drag does not
				// also scroll rows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// 松手: 拉过头部高度就刷新, 否则收回
			if (mEnablePullRefresh && !mPullRefreshing) {
				int contentHeight = mHeaderContent.getLayoutParams().height;
				// Past the content height the header snaps to exactly that height and stays open
				// while the refresh runs; otherwise it closes.
				if (getHeaderHeight() > contentHeight) {
					mPullRefreshing = true;
					setHeaderHeight(contentHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else if (getHeaderHeight() > 0) {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
