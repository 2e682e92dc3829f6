/*
 * Shows the hot search keywords and opens search results. The "type" extra picks the kind: "0"
 * searches goods and any other value searches posts. It also chooses between SearchDetailsActivity
 * and SearchDetailsTieziActivity, which both get the keyword under "type". When a network is
 * present, a progress dialog opens and KeyThread posts a request carrying type in the background.
 * hd then parses the reply on the main thread, fills keyStringList, binds the adapter and closes
 * the dialog. Entering text or tapping a keyword starts the same search.
 */
package com.talvirio.daiyanjie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.vg.list.CustomListView;
import com.custom.vg.list.OnItemClickListener;
import com.custom.vg.list.OnItemLongClickListener;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.adapter.MainSexangleAdapter;
import com.talvirio.daiyanjie.model.KeywordsInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 搜索页面
 * */
public class SearchActivity extends BaseActivity1 {
	private ImageView back_btn;
	private LinearLayout ll_tiaozhuan,ll_search;
	private EditText et_title_sousuo;
	/**
	 * Overwritten in onCreate from the intent; type.equals below needs the caller to supply the
	 * extra.
	 */
	private String type = "0";
	private TextView tv_everone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_search);
		back_btn = (ImageView) findViewById(R.id.back_btn);

		Intent intent = getIntent();
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		type = intent.getStringExtra("type");

		tv_everone = (TextView) findViewById(R.id.tv_everone); 
		if (type.equals("0")) {
			tv_everone.setText("大家都在搜的商品 ");
		}else {
			tv_everone.setText("大家都在搜的帖子 ");
		}
		
		keywordList = new ArrayList<Object>();
		keyStringList = new ArrayList<String>();

		keylv = (CustomListView) findViewById(R.id.clv);

		ll_tiaozhuan = (LinearLayout) findViewById(R.id.ll_tiaozhuan);
		et_title_sousuo = (EditText) findViewById(R.id.et_title_sousuo);
		
		ll_tiaozhuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text that is empty after trimming shows a prompt instead of searching.
				if ((!et_title_sousuo.getText().toString().trim().equals("")) && et_title_sousuo.getText().toString().trim() != null) {
					if (type.equals("0")) {
						
						Intent intent = new Intent(SearchActivity.this,SearchDetailsActivity.class);
						intent.putExtra("type", et_title_sousuo.getText().toString().trim());
						startActivity(intent);
						overridePendingTransition(R.anim.to_right, R.anim.to_left);
					}else {
						Intent intent = new Intent(SearchActivity.this,SearchDetailsTieziActivity.class);
						intent.putExtra("type", et_title_sousuo.getText().toString().trim());
						startActivity(intent);
						overridePendingTransition(R.anim.to_right, R.anim.to_left);
					}
					
				
				}else {
					sendHandlerMessage("请输入搜索关键词!");
				}
				
				
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_of_right);
			}
		});
		
		// With no network, no request is sent and the keyword section keeps its layout default.
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(SearchActivity.this,"正在加载数据中...");
			new KeyThread().start();
		} else {
			sendHandlerMessage("请检查您的网络是否已连接");
		}

	}

	private MainSexangleAdapter adapter;
	private CustomListView keylv;
	private List<Object> keywordList;
	private List<String> keyStringList;

	/**
	 * Network access runs off the main thread; the reply reaches hd as message 4, since views may
	 * only be updated on the main thread.
	 */
	class KeyThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("type", type);
				// Called on the request object before it is serialized, so anything it adds goes
				// into the posted body.
				HasSdk.setPublic("hot_keywords", json, SearchActivity.this);
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 4;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created during construction on the main thread, so it handles messages on the main looper.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					// Only the code "0000" updates the list; any other code leaves the views as
					// they were.
					if (j.getString("error_code").equals("0000")) {
						String keywords = j.getString("keywords");
						keywordList.clear();
						System.out.println("keywords===" + keywords);
						try {
							// If parsing throws, keywordList stays the list just cleared, so the
							// section is hidden.
							keywordList = ParseJsonCommon.parseJsonData(
									keywords, KeywordsInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						keyStringList.clear();
						// The section is shown only when at least one keyword came back, and each
						// KeywordsInfo gives its keyword text in order.
						if (keywordList.size() > 0) {
							ll_search.setVisibility(View.VISIBLE);
							for (int i = 0; i < keywordList.size(); i++) {
								KeywordsInfo info = (KeywordsInfo) keywordList.get(i);
								keyStringList.add(info.getKeywords());
							}
						}else {
							ll_search.setVisibility(View.GONE);
						}

						// The adapter and listeners are rebuilt on every reply, over the refilled
						// keyStringList.
						adapter = new MainSexangleAdapter(SearchActivity.this,
								keyStringList,"11");
						keylv.setDividerHeight(10);
						keylv.setDividerWidth(10);
						

						keylv.setAdapter(adapter);
						keylv.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								if (type.equals("0")) {
									Intent intent = new Intent(
											SearchActivity.this,
											SearchDetailsActivity.class);
									// arg2 is the tapped position, which indexes keyStringList in
									// the same order as the adapter.
									intent.putExtra("type",
											keyStringList.get(arg2));
									startActivity(intent);
									overridePendingTransition(R.anim.to_right,
											R.anim.to_left);
								}else {
									Intent intent = new Intent(
											SearchActivity.this,
											SearchDetailsTieziActivity.class);
									intent.putExtra("type",
											keyStringList.get(arg2));
									startActivity(intent);
									overridePendingTransition(R.anim.to_right,
											R.anim.to_left);
								}
								

							}
						});
						keylv
								.setOnItemLongClickListener(new OnItemLongClickListener() {
									@Override
									public boolean onItemLongClick(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {
										// Returning true consumes the long click, so nothing else
										// handles it.
										return true;
									}

								});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs whether the reply parsed or not, so the dialog opened in onCreate
					// closes once a message arrives.
					CustomProgressDialog.stopProgressDialog();
				}

			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd are paired around onResume and onPause, so the time spent on
		// this screen is counted.
		MobclickAgent.onPageStart("SearchActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Same exit as back_btn, with the reverse slide animation.
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
