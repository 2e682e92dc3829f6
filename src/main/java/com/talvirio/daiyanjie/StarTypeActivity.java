/*
 * Loads all stars once in onCreate and shows them grouped by initial. StarThread posts the
 * all_star request off the main thread and hands the raw reply to hd as code 4, or code 5 on any
 * exception. hd parses the star array into CustomInfo items and gives each a sort letter from
 * getSortLetters. It then sorts them and builds a new SortGroupMemberAdapter on the list.
 */
package com.talvirio.daiyanjie;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talvirio.daiyanjie.model.CustomInfo;
import com.talvirio.daiyanjie.startype.SortGroupMemberAdapter;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.json.JSONObject;

/**
 * 全部明星:按拼音首字母分组的明星列表(all_star),心形按钮关注/取消关注由SortGroupMemberAdapter完成。
 */
public class StarTypeActivity extends BaseActivity1 implements View.OnClickListener {
	LinearLayout ll_toleft;
	ListView listView;
	SortGroupMemberAdapter adapter;
	private List<CustomInfo> starList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_friends);
		ll_toleft = (LinearLayout) findViewById(R.id.ll_toleft);
		listView = (ListView) findViewById(R.id.country_lvcountry);
		// Created before the thread starts, since hd clears and refills this same list on every
		// reply.
		starList = new ArrayList<CustomInfo>();
		ll_toleft.setOnClickListener(this);

		if (getNetConnection()) {
			CustomProgressDialog.createDialog(this, "正在下载数据中...");
			new StarThread().start();
		} else {
			Toast.makeText(this, "您的网络连接错误，请检查更新！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_toleft:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			break;
		default:
			break;
		}
	}

	/**
	 * 4 全部明星的返回数据, 5 请求失败
	 */
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					if (j.getString("error_code").equals("0000")) {
						// Read as text so that an empty array or a null value can be spotted
						// before parsing; either one leaves the list empty.
						String star = j.getString("star");
						starList.clear();
						if (!star.equals("[]") && !star.equals("null")) {
							List<Object> list = ParseJsonCommon.parseJsonData(star, CustomInfo.class);
							for (int i = 0; i < list.size(); i++) {
								CustomInfo info = (CustomInfo) list.get(i);
								// Sort letters must be set before sorting, because the comparator
								// below reads only them.
								info.setSortLetters(getSortLetters(info.getStar_name()));
								starList.add(info);
							}
							// 按首字母排序,"#"排在最后
							Collections.sort(starList, new Comparator<CustomInfo>() {
								@Override
								public int compare(CustomInfo o1, CustomInfo o2) {
									String s1 = o1.getSortLetters();
									String s2 = o2.getSortLetters();
									// Equal letters return 0, so stars with the same initial keep
									// the server's order, since Collections.sort is stable. E.g.
									// letters B, #, A sort to A, B, #.
									if (s1.equals(s2)) {
										return 0;
									} else if (s1.equals("#")) {
										return 1;
									} else if (s2.equals("#")) {
										return -1;
									}
									return s1.compareTo(s2);
								}
							});
						}
						// Built even when the list is empty, so a successful reply with no stars
						// shows an empty list.
						adapter = new SortGroupMemberAdapter(StarTypeActivity.this, starList, StarTypeActivity.this, listView);
						listView.setAdapter(adapter);
					} else {
						Toast.makeText(StarTypeActivity.this, j.getString("error_msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(StarTypeActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
				} finally {
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if (msg.what == 5) {
				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(StarTypeActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 明星名字拼音的首字母(大写),不是字母的用#代替
	 */
	private String getSortLetters(String name) {
		// Uses only the first character of the trimmed name. pinyin4j returns null for a character
		// with no Chinese reading, and pinyin then stays the name itself. E.g. a name starting
		// with 王 gives the reading wang2 and so W, one starting with "abc" gives A, and one
		// starting with "1" gives #. For a character with several readings only the first is used.
		String pinyin = name.trim();
		String[] py = PinyinHelper.toHanyuPinyinStringArray(pinyin.charAt(0));
		if (py != null && py.length > 0) {
			pinyin = py[0];
		}
		String sortString = pinyin.substring(0, 1).toUpperCase();
		if (sortString.matches("[A-Z]")) {
			return sortString;
		} else {
			return "#";
		}
	}

	/**
	 * 线程全部明星
	 */
	private class StarThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				HasSdk.setPublic("all_star", json, StarTypeActivity.this);
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 4;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(5);
			}
		}
	}
}
