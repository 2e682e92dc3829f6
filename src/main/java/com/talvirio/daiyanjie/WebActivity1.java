/*
 * Shows one points-shop product page in a WebView and lets the user exchange points for it. The
 * starting Intent's extras fill url1 and the product fields. onCreate wires the views, then runs
 * initView, initSetting and initData in that order, because the last two use the WebView that
 * initView finds. Page loads go through BrowserClient, whose onPageFinished posts to hd to scroll
 * tall pages down. The exchange button checks stock and the stored credit against maxJifen before
 * showSureToBuyDialog passes the product fields on to JifenDingdanActivity.
 */
package com.talvirio.daiyanjie;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class WebActivity1 extends BaseActivity1 {
	/**
	 * Static, so it is shared by every instance of this screen. Each onCreate overwrites it with
	 * its own Intent's value, and both the exchange check and the order Intent read it.
	 */
	public static String storage = "";
	private ImageView btn_back, iv_close;// 返回按钮
	private CookieManager cookieManager;
	private RelativeLayout rl_title;
	LinearLayout ll_empty;
	private TextView appTitle_txt;
	private WebView mWebView;
	private ProgressBar progressBar1;
	private Button bt_duihuan;
	private String surUrl = "";
	/**
	 * Counts the pages recorded in firsturl; onPageStarted stops recording once it reaches 1.
	 */
	private int firsturlCount = 0;
	private Dialog dialog;
	private String aboutUrl, url1;
	private String firsturl;
	String goodid = "", maxJifen = "", image = "", name = "",
			content = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_web1);
		Intent intent = getIntent();
		url1 = intent.getStringExtra("url");
		maxJifen = intent.getStringExtra("maxJifen");
		image = intent.getStringExtra("image");
		name = intent.getStringExtra("name");
		storage = intent.getStringExtra("storage");
		content = intent.getStringExtra("content");
		goodid = intent.getStringExtra("goodid");
		aboutUrl = getPreference("httpUrl");
		// ll_empty is found here, before initData runs, because initData shows or hides it on the
		// first load.
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		bt_duihuan = (Button) findViewById(R.id.bt_duihuan);
		// A null or empty stored value falls back to the fixed page address, so aboutUrl is never
		// null in the later indexOf and equals calls.
		if (aboutUrl == null || aboutUrl.equals("")) {
			aboutUrl = "http://www.shop.example/data/%E5%88%87%E7%89%87/demo/3/index.html";
		}
		iv_close=(ImageView) findViewById(R.id.close);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		appTitle_txt = (TextView) findViewById(R.id.appTitle_txt);
		appTitle_txt.setText("积分商城");
		
		iv_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			}
		});
		
		
		// Order matters: initView finds mWebView, initSetting configures it and initData loads
		// url1 into it.
		initView();
		initSetting();
		initData();
		// Tapping the empty view retries loading url1 when a connection exists; otherwise the
		// empty view stays shown.
		ll_empty.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getNetConnection()) {
					ll_empty.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					mWebView.loadUrl(url1);
				} else {
					ll_empty.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
				}
			}
		});
		btn_back = (ImageView) findViewById(R.id.back_btn);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The title bar's back button steps back through the WebView history first and
				// leaves the screen only when there is no history left. The hardware back key in
				// onKeyDown skips the history.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
				}

			}
		});
		bt_duihuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: missing stock or stock not above 0, then missing credit or
				// credit below maxJifen, each ending with a message. The dialog opens only when
				// both pass. For example, storage "3", credit "80" and maxJifen "100" pass the
				// stock check and stop at 80 < 100. All three values must be decimal integer
				// strings, or parseInt throws.
				String jifen = getPreference("credit");
				if (storage == null || storage.equals("")) {
					sendHandlerMessage("库存不足!");
				} else {
					if (Integer.parseInt(storage) <= 0) {
						sendHandlerMessage("库存不足!");
					} else {
						if (jifen == null || jifen.equals("")) {
							sendHandlerMessage("您的积分余额不够!");
						} else {
							if (Integer.parseInt(jifen) < Integer
									.parseInt(maxJifen)) {
								sendHandlerMessage("您的积分余额不够!");
							} else {
								showSureToBuyDialog();
							}
						}
					}
				}

			}
		});

	}

	/*
	 * 判断是否含有URL String
	 */
	public boolean isContainUrl(String url) {
		// indexOf matches each address anywhere in url, not only as a prefix; a null url throws
		// NullPointerException.
		return (url.indexOf("http://h5.m.taobao.com/awp/core/detail.htm") != -1
				|| url.indexOf("http://detail.m.tmall.com/item.htm") != -1 || url
					.indexOf("http://a.m.tmall.com/") != -1);
	}

	/*
	 * 初始化界面
	 */
	public void initView() {
		mWebView = (WebView) findViewById(R.id.webviewContent);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start and end calls in onResume and onPause are paired by the same page name.
		MobclickAgent.onPageStart("WebActivity1"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WebActivity1");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The scroll check re-posts itself while the page is short: it ends with the screen.
		hd.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/*
	 * WebView设置
	 */
	public void initSetting() {
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Once its own WebViewClient is set, the WebView loads links itself instead of handing
		// them to another app, and the client's callbacks drive the progress bar and the scroll
		// check.
		BrowserClient mBorwserClient = new BrowserClient();
		mWebView.setWebViewClient(mBorwserClient);
		// Downloads are not saved here; BrowserDownloadListener hands the URL to another app.
		mWebView.setDownloadListener(new BrowserDownloadListener());

		// 获取webview设置属性
		WebSettings mWebSetting = mWebView.getSettings();
		mWebSetting.setSavePassword(false);
		mWebSetting.setSaveFormData(false);
		mWebSetting.setSupportZoom(true);

		// 设置WebView支持JavaScript脚本
		mWebSetting.setJavaScriptEnabled(true);
		mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSetting.setBuiltInZoomControls(false);
		mWebSetting.setUseWideViewPort(false);

		// 设置WebView可访问Local Storage
		mWebSetting.setDomStorageEnabled(true);
	}

	private class BrowserDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download URL is opened with ACTION_VIEW by whichever app handles it. If no app
			// does, startActivity throws ActivityNotFoundException.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			overridePendingTransition(R.anim.to_right, R.anim.to_left);

		}
	}

	/*
	 * WebView数据初始化
	 */
	public void initData() {
		// 获取到cookiemanager, 同步当前URL的cookie
		CookieSyncManager.createInstance(this);
		cookieManager = CookieManager.getInstance();
		// The cookie stored for url1 is read and written back unchanged, and sync then flushes the
		// cookie store.
		String cookieValue = cookieManager.getCookie(url1);

		cookieManager.setCookie(url1, cookieValue);
		// getInstance works here only because createInstance ran first; otherwise it throws
		// IllegalStateException.
		CookieSyncManager.getInstance().sync();

		// Without a connection the WebView is hidden and ll_empty shown, and nothing loads until
		// the user taps ll_empty.
		if (getNetConnection()) {
			ll_empty.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(url1);
		} else {
			ll_empty.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
		}

	}

	private class BrowserClient extends WebViewClient {
		private static final String TAG = "BrowserClient";

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar1.setVisibility(View.VISIBLE);
			// surUrl always holds the URL of the most recently started page.
			surUrl = url;
			// Only the first started page whose URL contains a taobao or tmall detail address or
			// aboutUrl is kept in firsturl. The count keeps later matches from replacing it.
			if ((firsturlCount < 1)
					&& (url.indexOf("http://h5.m.taobao.com/awp/core/detail.htm") != -1
							|| url.indexOf("http://detail.m.tmall.com/item.htm") != -1 || url
								.indexOf(aboutUrl) != -1)) {

				firsturl = url;

				firsturlCount++;
			}

			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar1.setVisibility(View.INVISIBLE);
			// The scroll check runs 200 ms after load, with the WebView passed in msg.obj. A check
			// still running for an earlier page is dropped first.
			hd.removeCallbacksAndMessages(null);
			Message msg = Message.obtain();
			msg.obj = view;
			hd.sendMessageDelayed(msg, 200);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A load error only shows this toast; ll_empty is not shown and the WebView stays
			// visible.
			Toast.makeText(WebActivity1.this, "网络加载出错~", Toast.LENGTH_SHORT)
					.show();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	// 页面内容高度超过WebView后向下滚动一段距离
	Handler hd = new Handler() {
		// When the content is taller than the view, the page is scrolled 50 dp down, unless url1
		// is aboutUrl. Otherwise the check is re-posted every 200 ms until the content is taller
		// or the screen is destroyed.
		public void handleMessage(android.os.Message msg) {
			// msg.obj is the WebView set by onPageFinished, or one copied from such a message.
			WebView web = (WebView) msg.obj;// 取出message携带原对象

			if (web.getHeight() < web.getContentHeight()) {
				// When url1 is aboutUrl, a tall page stays at the top and the check ends without
				// re-posting.
				if (!url1.equals(aboutUrl))
					web.scrollTo(
							0,
							MainActivity.dip2px(
									WebActivity1.this.getApplicationContext(),
									50));
			} else {// 防止页面在这段时间过小，再次发送延迟消息
				Message ms = Message.obtain();
				// A fresh Message is needed because the one being handled is recycled once
				// handleMessage returns. copyFrom carries obj over, so the same WebView is checked
				// again.
				ms.copyFrom(msg);
				sendMessageDelayed(ms, 200);
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen, skipping WebView history, and returning
		// true consumes it. Repeated events from a held key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showSureToBuyDialog() {
		// Each call builds a new dialog and stores it in dialog, which both buttons dismiss.
		dialog = new Dialog(this, R.style.FullHeightDialog);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_suretobuy,
				null);
		// The content size is 285 by 240, each converted through MainActivity.dip2px.
		dialog.setContentView(v, new ViewGroup.LayoutParams(MainActivity
				.dip2px(this, 285), MainActivity.dip2px(this, 240)));
		Button bt_cancel = (Button) v.findViewById(R.id.bt_cancel);
		Button bt_sure = (Button) v.findViewById(R.id.bt_sure);

		bt_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The order screen gets the same product fields this screen received, and this
				// screen stays open beneath it.
				Intent intent = new Intent(WebActivity1.this,
						JifenDingdanActivity.class);
				intent.putExtra("maxJifen", maxJifen);
				intent.putExtra("image", image);
				intent.putExtra("name", name);
				intent.putExtra("storage", storage);
				intent.putExtra("content", content);
				intent.putExtra("goodid", goodid);
				WebActivity1.this.startActivity(intent);
			}
		});
		dialog.show();
	}

}
