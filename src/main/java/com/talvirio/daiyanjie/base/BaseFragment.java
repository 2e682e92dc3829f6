/*
 * Sets the order of a fragment's setup: initView runs first, so its views exist before initData
 * and initListener use them.
 */
package com.talvirio.daiyanjie.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the favourites fragments: makes the view with initView, then runs initData and
 * initListener.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs each time the view is created, so initData repeats whenever a fragment's view is
		// built again.
		View view = initView(inflater, container, savedInstanceState);
		initData();
		initListener();
		return view;
	}

	// 获得该页面的View对象
	public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	// 初始化数据
	public abstract void initData();

	// 设置监听
	public abstract void initListener();

	// 处理点击事件
	public abstract void processClick(View v);
}
