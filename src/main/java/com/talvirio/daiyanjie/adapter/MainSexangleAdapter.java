/*
 * Shows a list of keyword strings, one inflated item per keyword, with getItem returning the
 * keyword itself.
 */
package com.talvirio.daiyanjie.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvirio.daiyanjie.R;

import java.util.List;

/**
 * The keyword chips of the search screen, one text view per keyword. The third constructor
 * argument is taken as callers pass it and not used.
 */
public class MainSexangleAdapter extends BaseAdapter {
	private Activity activity;
	private List<String> keyStringList;

	public MainSexangleAdapter(Activity activity, List<String> keyStringList, String type) {
		this.activity = activity;
		this.keyStringList = keyStringList;
	}

	@Override
	public int getCount() {
		// Reads the list passed in on every call, so changes the caller makes to it show after
		// notifyDataSetChanged.
		return keyStringList.size();
	}

	@Override
	public Object getItem(int position) {
		return keyStringList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view on every call; convertView is ignored, so nothing stale can carry over.
		View view = View.inflate(activity, R.layout.adapter_sexangle_item_style, null);
		TextView adapter_text = (TextView) view.findViewById(R.id.adapter_text);
		adapter_text.setText(keyStringList.get(position));
		return view;
	}
}
