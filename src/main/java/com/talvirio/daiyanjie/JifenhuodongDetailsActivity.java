/*
 * Shows the details of one points event. It fills three score labels and loads a page URL in a
 * WebView, with the cookies set again first; the score values, event id and URL all come from the
 * launching intent. When online, getShare posts an "event_detail" request on a worker thread, and
 * hd fills the share fields on the main thread. The share button uses those fields only once
 * share_url holds a value, and sends logged-out users to LoginActivity. The back button and the
 * back key both finish the screen and write the same three preference flags.
 */
package com.talvirio.daiyanjie;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.model.ShareInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;

import org.json.JSONObject;

public class JifenhuodongDetailsActivity extends BaseActivity1 implements
		OnClickListener {
	private ImageView back_btn;
	private TextView tv_liulan;
	private TextView tv_zhuanfa;
	private TextView tv_all;
	private WebView mWebView;
	ImageView iv_share;
	ProgressDialog pd;
	private ShareLayout sc;
	private CookieManager cookieManager;
	private ProgressBar progressBar1;
	/**
	 * These values are shown in the labels as received, so a missing extra appears as the text
	 * "null" through string concatenation.
	 */
	private String liulan;
	private String fenxjifen;
	private String zongjifen;
	private String sjfen;
	/**
	 * This is replaced by the "id" extra in onCreate, which becomes both the request's eventid and
	 * MainActivity.source_id.
	 */
	private String id = "";
	private String url;
	/**
	 * The four share fields stay "" until hd reads them from a reply whose error_code is "0000".
	 * The share button treats "" or "null" as not loaded yet.
	 */
	String share_title = "";
	String share_desc = "";
	String share_image = "";
	String share_url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_huodongjfd);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		tv_liulan = (TextView) findViewById(R.id.tv_liulan);
		tv_zhuanfa = (TextView) findViewById(R.id.tv_zhuanfa);
		tv_all = (TextView) findViewById(R.id.tv_all);
		iv_share=(ImageView) findViewById(R.id.iv_share);
		mWebView = (WebView) findViewById(R.id.wb_jfhuodong);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		Intent intent = getIntent();
		liulan = intent.getStringExtra("liulan");
		fenxjifen = intent.getStringExtra("fenxiangjifen");
		zongjifen = intent.getStringExtra("alljifen");
		sjfen = intent.getStringExtra("shengjifen");
		id = intent.getStringExtra("id");
		url=intent.getStringExtra("url");

		tv_liulan.setText("浏览积分    " + liulan);
		tv_zhuanfa.setText("转发积分    "+fenxjifen);
		tv_all.setText("总悬赏积分    " + zongjifen+"(剩余"+sjfen+")");

		// pd serves only showLoding; the loading dialog during the fetch is the
		// CustomProgressDialog.
		pd = new ProgressDialog(this);
		// When offline, getShare is skipped, so the share fields stay empty and a later share tap
		// reports that the data is not ready. The WebView setup below runs in both cases.
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(JifenhuodongDetailsActivity.this, "正在下载数据中...");
			getShare();

		} else {
			savePreferences("networknot", "2");
			sendHandlerMessage("请检查您的网络设置是否已连接!");
		}
		
		// initSetting runs first so the client and JavaScript settings are in place before
		// initData calls loadUrl.
		initSetting();
		initData();
		//二级子页使用的分享跳转图标和代码
		iv_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isLogin()){
					// org.json's getString returns "null" for a JSON null, which is why that text
					// is rejected along with "".
					if(share_url.equals("")||share_url.equals("null")){
						sendHandlerMessage("数据没有更新好，请重新进入!");
					}else{
						ShareInfo shareinfo=new ShareInfo();
						shareinfo.setShare_desc(share_desc);
						shareinfo.setShare_image(share_image);
						shareinfo.setShare_title(share_title);
						shareinfo.setShare_url(share_url);
						// The share data reaches ShareLayout through static fields on
						// MainActivity, so they must be set before sc is built and shown.
						MainActivity.info=shareinfo;
						MainActivity.sharelocal=5;
						MainActivity.source="fans";
						MainActivity.source_id= id;
						sc=new ShareLayout(JifenhuodongDetailsActivity.this);
				        sc.show();
					}
				}else{
					// LoginActivity has no routing branch for "share": after a successful login it
					// only finishes and returns here.
					Intent intent = new Intent(JifenhuodongDetailsActivity.this, LoginActivity.class);
					intent.putExtra("type", "share");
					startActivity(intent);
					overridePendingTransition(R.anim.to_right, R.anim.to_left);
				}
			}
		});
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				savePreferences("fenxiangok", "1");
				savePreferences("networknot", "1");
				savePreferences("hdd", "2");
				overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			}
		});
		
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event counts (repeat count 0), so a held key does not finish the
		// screen again. The preference writes match the back button's.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			savePreferences("hdd", "2");
			savePreferences("fenxiangok", "1");
			savePreferences("networknot", "1");
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_of_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The cookie string stored for url is read and written back, then synced, before the page
	 * loads. This keeps the WebView request carrying the same session cookies.
	 */
	public void initData() {
		CookieSyncManager.createInstance(JifenhuodongDetailsActivity.this);
		cookieManager = CookieManager.getInstance();
		String cookieValue = cookieManager.getCookie(url);
		cookieManager.setCookie(url, cookieValue);
		CookieSyncManager.getInstance().sync();
		mWebView.loadUrl(url);
	}

	/**
	 * The network call runs off the main thread. Results go to hd as what 10 with the response
	 * body, 11 on any exception, or 12 if the connection dropped before the thread ran.
	 */
	public void getShare() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				if (getNetConnection()) {

					JSONObject p = new JSONObject();
					try {
						p.put("eventid", id);
						HasSdk.setPublic("event_detail", p, JifenhuodongDetailsActivity.this);
						String jsonData = HttpConBase.getJsonByPost(getResources().getString(R.string.appurl), p.toString(), "utf-8");
						Message msg = Message.obtain();
						msg.what = 10;
						msg.obj = jsonData;
						hd.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						hd.sendEmptyMessage(11);
					}
				} else {
					hd.sendEmptyMessage(12);
				}
			}
		}).start();
	}

	public void initSetting() {
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		BrowserClient mBorwserClient = new BrowserClient();
		mWebView.setWebViewClient(mBorwserClient);
		WebSettings mWebSetting = mWebView.getSettings();
		mWebSetting.setSavePassword(false);
		mWebSetting.setSaveFormData(false);
		mWebSetting.setSupportZoom(true);
		mWebSetting.setJavaScriptEnabled(true);
		mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSetting.setBuiltInZoomControls(false);
		mWebSetting.setUseWideViewPort(true);
		mWebSetting.setDomStorageEnabled(true);
	}

	/**
	 * hd is created while the activity is built, so handleMessage runs on the main thread. Only
	 * what 10 is parsed; a parse failure or another error_code leaves the share fields unchanged.
	 */
	private Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 10) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					if (j.getString("error_code").equals("0000")) {
						share_title=j.getString("share_title");
						share_desc=j.getString("share_desc");
						share_image=j.getString("share_image");
						share_url=j.getString("share_url");
						System.out.println("share_title==="+share_title);
						System.out.println("share_title==="+share_desc);
						System.out.println("share_title==="+share_image);
						System.out.println("share_title==="+share_url);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This runs for every message, including 11 and 12, so the loading dialog closes on
			// success, failure and offline alike.
			CustomProgressDialog.stopProgressDialog();
		};

	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("JifenhuodongDetailsActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("JifenhuodongDetailsActivity");
		MobclickAgent.onPause(this);
	}
	
	/**
	 * No view registers this activity as its listener; both buttons use anonymous listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void showLoding() {
		// The isShowing check keeps repeated calls from showing the dialog twice.
		if (!pd.isShowing()) {
			pd.setMessage("正在加载,请稍后...");
			pd.show();
		}
	}

	/**
	 * The client only toggles progressBar1 around each page load and shows a toast when a load
	 * fails.
	 */
	private class BrowserClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar1.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The bar is set to INVISIBLE rather than GONE, so it keeps its layout space.
			progressBar1.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(JifenhuodongDetailsActivity.this, "网络加载出错~",
					Toast.LENGTH_SHORT).show();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
