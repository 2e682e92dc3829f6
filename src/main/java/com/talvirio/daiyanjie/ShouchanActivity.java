/*
 * Switches between two favourites tabs inside one container. Each fragment is created and added on
 * first use and afterwards only shown or hidden, so a tab keeps its loaded view when the user
 * returns to it. lastFragment remembers the visible tab so that a repeated tap does nothing. The
 * preferences opened in onCreate back getPreference.
 */
package com.talvirio.daiyanjie;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvirio.daiyanjie.fragment.GoodsShareFragment;
import com.talvirio.daiyanjie.fragment.ScGoodsFragment;

/****************************
 * 我的收藏：商品、帖子两个标签
 ***********************************/
public class ShouchanActivity extends FragmentActivity implements getValue {
	private ImageView back_btn;
	private TextView tv_good, tv_sharegood;
	// 商品收藏、帖子收藏, 第一次显示时才add
	Fragment f1, f2;
	// 当前显示的标签, -1 为还没有
	private int lastFragment = -1;
	public SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_shouchang);
		sharedPreferences = getSharedPreferences("daiyanjie", Context.MODE_PRIVATE);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		tv_good = (TextView) findViewById(R.id.tv_good);
		tv_sharegood = (TextView) findViewById(R.id.tv_sharegood);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			}
		});
		tv_good.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(0);
			}
		});
		tv_sharegood.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeTab(1);
			}
		});
		// lastFragment is still -1 here, so this first call always builds and adds the goods
		// fragment.
		changeTab(0);
	}

	/**
	 * 切换标签: 0 商品, 1 帖子
	 */
	private void changeTab(int index) {
		if (index == lastFragment) {
			return;
		}
		FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
		if (index == 0) {
			if (f1 == null) {
				f1 = new ScGoodsFragment();
				fTransaction.add(R.id.fragment_container, f1);
			} else {
				fTransaction.show(f1);
			}
			// Hides the other tab only if it was ever created. E.g. start on 0 and tap 1: f2 is
			// added and f1 hidden; then tap 0: f1 is shown again and f2 hidden.
			if (f2 != null) {
				fTransaction.hide(f2);
			}
		} else {
			if (f2 == null) {
				f2 = new GoodsShareFragment();
				fTransaction.add(R.id.fragment_container, f2);
			} else {
				fTransaction.show(f2);
			}
			if (f1 != null) {
				fTransaction.hide(f1);
			}
		}
		// Unlike commit, this does not throw when called after the activity state has been saved;
		// the change may then be lost on restore.
		fTransaction.commitAllowingStateLoss();
		lastFragment = index;
		tv_good.setTextColor(getResources().getColor(
				index == 0 ? R.color.me_tab_select : R.color.me_tab_unselect));
		tv_sharegood.setTextColor(getResources().getColor(
				index == 1 ? R.color.me_tab_select : R.color.me_tab_unselect));
	}

	@Override
	public String getPreference(String key) {
		// A missing key reads as an empty string, never null.
		return sharedPreferences.getString(key, "");
	}
}
