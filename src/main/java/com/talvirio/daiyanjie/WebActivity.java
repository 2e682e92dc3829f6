/*
 * Shows one URL from the launching intent in a WebView, under a title bar whose title and praise,
 * favorite and share buttons are chosen by intent extras and stored preferences. onCreate reads
 * the extras and preferences and wires the buttons. It then calls initView, initSetting and
 * initData in that order, because the last two use the mWebView that initView looks up.
 * BrowserClient shows and hides the progress bar and, when a page finishes, hands the WebView to
 * hd, which waits for the content height and then scrolls past the header. Network actions run on
 * worker threads that post the server replies to hd1 using what codes 10 to 14; hd1 shows toasts
 * and updates is_favorite and the heart icon.
 */
package com.talvirio.daiyanjie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;

import org.json.JSONObject;

public class WebActivity extends BaseActivity1{
	
	private ImageView btn_back;
	private WebView mWebView;
	private CookieManager cookieManager;
	private ProgressBar progressBar1;
	private TextView appTitle_txt;
	private ImageView iv_close;
	private RelativeLayout rl_title;
	private String aboutUrl;
	private String url1;
	private String firsturl;
	private ShareLayout sc;
	LinearLayout ll_share,ll_empty,ll_sc;
	private String surUrl = "";
	private int firsturlCount = 0;
	public static boolean isShare = false;
	ImageView iv_sc;
	String type="0",tongzhiid="",tongzhinumber="",title="";
	private TextView tv_number;
	
	private LinearLayout ll_zan;
	/**
	 * is_favorite is "1" when the goods item is already a favorite. It decides whether a tap on
	 * ll_sc sends a delete or an add request, and hd1 changes it only after a successful reply.
	 */
	String is_favorite = "",goodid="";
	/**
	 * When false, the share button is hidden and no ShareLayout is built.
	 */
	private boolean isgood = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Android requires window features to be requested before any content is set, so this call
	    // comes first.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.layout_web);
		Intent intent = getIntent();
		url1 = intent.getStringExtra("url");
		type = intent.getStringExtra("type");
		isgood = intent.getBooleanExtra("isgood", false);
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		ll_zan.setVisibility(View.GONE);
		tv_number = (TextView) findViewById(R.id.tv_number);
		ll_sc = (LinearLayout) findViewById(R.id.ll_sc);
		iv_sc = (ImageView) findViewById(R.id.iv_sc);
		ll_sc.setVisibility(View.GONE);
		 ll_share = (LinearLayout) findViewById(R.id.ll_share);
		// type picks the action buttons: "3" shows the praise button, a passed-in count and a
		// title; "1" shows the favorite heart in its current state; "4" hides both. Any other
		// value keeps both hidden, as set above.
		if(type.equals("3")){
			tongzhiid = intent.getStringExtra("id");
			tongzhinumber = intent.getStringExtra("number");
			title = intent.getStringExtra("title");
			tv_number.setText(tongzhinumber);
			ll_sc.setVisibility(View.GONE);
			ll_zan.setVisibility(View.VISIBLE);
		}else if(type.equals("1")){
			ll_zan.setVisibility(View.GONE);
			ll_sc.setVisibility(View.VISIBLE);
			is_favorite = intent.getStringExtra("is_favorite");
			goodid = intent.getStringExtra("goodid");
			if(is_favorite.equals("1")){
				iv_sc.setBackgroundDrawable(getResources().getDrawable(R.drawable.love));
			}else{
				iv_sc.setBackgroundDrawable(getResources().getDrawable(R.drawable.notice_love));
			}
		}else if(type.equals("4")){
			ll_zan.setVisibility(View.GONE);
			ll_sc.setVisibility(View.GONE);
		}
		
		
		// aboutUrl comes from the "httpUrl" preference, with a built-in default when that is
		// missing or empty. It is compared with url1 to choose the title and, in hd, to skip the
		// header scroll.
		aboutUrl = this.getPreference("httpUrl");
		ll_empty = (LinearLayout) findViewById(R.id.ll_empty);
		if(aboutUrl == null || aboutUrl.equals("")){
			aboutUrl = "http://www.demo-site.example/data/%E5%88%87%E7%89%87/demo/3/index.html";
		}
		iv_close = (ImageView) findViewById(R.id.close);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		appTitle_txt = (TextView) findViewById(R.id.appTitle_txt);
		if(type.equals("3")){
			appTitle_txt.setText(title);
		}else{
			// When url1 equals aboutUrl, preference flags set by the opening screen choose the
			// title. Each matched flag other than "xieyi" is overwritten at once, so it applies to
			// one opening only. For example, "dabao" set to "dabao" gives that title and is saved
			// as "xiaobao", so the next opening falls through to the later checks.
			if(url1.equals(aboutUrl)){
				if(this.getPreference("xieyi").equals("xieyi")){
					appTitle_txt.setText("注册协议");
				}else if(this.getPreference("dabao").equals("dabao")){
					appTitle_txt.setText("大饱眼福");
					this.savePreferences("dabao", "xiaobao");
				}else if(this.getPreference("zhuanti").equals("zhuanti")){
					appTitle_txt.setText("特卖专场");
					this.savePreferences("zhuanti", "nozhuanti");
				}else if(this.getPreference("fanxianguize").equals("fanxianguize")){
					appTitle_txt.setText("返现规则");
					this.savePreferences("fanxianguize", "22");
				}else if(this.getPreference("jifenguize").equals("jifenguize")){
					appTitle_txt.setText("积分规则");
					this.savePreferences("jifenguize", "22");
				}else if(this.getPreference("banner").equals("banner")){
					appTitle_txt.setText(this.getPreference("bannertitle"));
					this.savePreferences("banner", "banner11");
				}else if(this.getPreference("qiandao").equals("qiandao")){
					appTitle_txt.setText("签到成功");
					this.savePreferences("qiandao", "qiandao1");
				}else{
					appTitle_txt.setText("手机淘宝");
				}
			}else{
				appTitle_txt.setText("手机淘宝");
			}
			// Runs after every opening whose type is not "3", so the agreement title also holds
			// for a single opening.
			this.savePreferences("xieyi", "1");
		}
		
		// The close icon finishes the screen at once, while the back arrow first walks the page
		// history.
		iv_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			}
		});
		
		initView();
		initSetting();
		initData();
		ll_sc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Favorites need a logged-in user; otherwise LoginActivity opens with type "sc".
				// The request type sent to the server is always "0" here.
				if(isLogin()){
					if(is_favorite.equals("1")){
						if(getNetConnection()){
							new deletescThread(goodid,"0").start();
						}else {
							sendHandlerMessage("请检查您的网络是否已连接!");
						}
					}else {
						if(getNetConnection()){
							new addscThread(goodid,"0").start();
						}else {
							sendHandlerMessage("请检查您的网络是否已连接!");
						}
					}
				}else{
					Intent it = new Intent(WebActivity.this,LoginActivity.class);
					it.putExtra("type", "sc");
					startActivity(it);
					overridePendingTransition(R.anim.to_right, R.anim.to_left);
				}
				
			}
		});
		ll_empty.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty view acts as a retry button and repeats the same network check as
				// initData.
				if(getNetConnection()){
					ll_empty.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					mWebView.loadUrl(url1);
				}else{
					ll_empty.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
				}
			}
		});
		btn_back = (ImageView) findViewById(R.id.back_btn);
		// Each tap builds a new ShareLayout, so the instance made here is replaced before it is
		// shown.
		if(isgood == false){
			ll_share.setVisibility(View.GONE);
		}else{
			sc = new ShareLayout(this);
			ll_share.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isLogin()){
						sc = new ShareLayout(WebActivity.this);
						sc.show();
					}else{
						Intent intent = new Intent(WebActivity.this, LoginActivity.class);
						intent.putExtra("type", "share");
						startActivity(intent);
						overridePendingTransition(R.anim.to_right, R.anim.to_left);
					}
				}
			});
		}
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
				}
			}
		});
		// The praise button checks the network before login, the reverse of the favorite button's
		// order.
		ll_zan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getNetConnection()){
					if(isLogin()){
						new addThread(tongzhiid).start();
					}else {
						Intent it = new Intent(WebActivity.this,LoginActivity.class);
						it.putExtra("type", "fragment3");
						startActivity(it);
						overridePendingTransition(R.anim.to_right, R.anim.to_left);
					}
				}else {
					sendHandlerMessage("请查看您的网络是否已连接!");
				}
			}
		});
		
	}
	
	public boolean isContainUrl(String url) {
		if (url.indexOf("http://h5.m.taobao.com/awp/core/detail.htm") != -1
				|| url.indexOf("http://detail.m.tmall.com/item.htm") != -1
				|| url.indexOf("http://a.m.tmall.com/") != -1)
			return true;
		else 
			return false;
	}
	
	public void initView(){
		mWebView=(WebView)findViewById(R.id.webviewContent);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
	}
	
	public void onResume() {
		super.onResume();
		// Page start and end are reported in pairs, matching onPause below.
		MobclickAgent.onPageStart("WebActivity");
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WebActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The height check keeps the web view; it ends with the screen.
		hd.removeCallbacksAndMessages(null);
	}
	
	/**
	 * JavaScript, pop-up windows opened by script, and DOM storage are enabled. Saved passwords
	 * and form data are off. Zoom is supported, but the built-in zoom controls are disabled.
	 */
	public void initSetting() {
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		BrowserClient mBorwserClient = new BrowserClient();
		mWebView.setWebViewClient(mBorwserClient);
		// Downloads are not saved inside the app; BrowserDownloadListener passes the URL to a
		// viewer intent.
		mWebView.setDownloadListener(new BrowserDownloadListener());
		WebSettings mWebSetting = mWebView.getSettings();
		mWebSetting.setSavePassword(false);
		mWebSetting.setSaveFormData(false);
		mWebSetting.setSupportZoom(true);
		mWebSetting.setJavaScriptEnabled(true);
		mWebSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSetting.setBuiltInZoomControls(false);
		mWebSetting.setUseWideViewPort(false);
		mWebSetting.setDomStorageEnabled(true);
	}
	
	public void initData() {
		
		
		// createInstance must run before CookieSyncManager.getInstance below. The cookie stored
		// for url1 is read, written back for the same URL, and then synced before the page loads.
		CookieSyncManager.createInstance(this);  
        cookieManager = CookieManager.getInstance();            
        String cookieValue = cookieManager.getCookie(url1);
        cookieManager.setCookie(url1, cookieValue);     
        CookieSyncManager.getInstance().sync();

        // Without a network, the empty view is shown in place of the WebView and nothing is loaded
        // until that view is tapped.
        if(getNetConnection()){
        	ll_empty.setVisibility(View.GONE);
        	mWebView.setVisibility(View.VISIBLE);
        	mWebView.loadUrl(url1);
        }else{
        	ll_empty.setVisibility(View.VISIBLE);
        	mWebView.setVisibility(View.GONE);
        }
		
        
			
	}
	
	private class BrowserClient extends WebViewClient {
		
		private static final String TAG = "BrowserClient";
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			// The progress bar is shown here and hidden again in onPageFinished.
			progressBar1.setVisibility(View.VISIBLE);
			surUrl = url;
		    // Because of firsturlCount < 1, firsturl is recorded only once per activity. It takes the first
		    // page whose URL is a Taobao or Tmall item link or contains aboutUrl.
		    if(firsturlCount<1 && (url.indexOf("http://h5.m.taobao.com/awp/core/detail.htm")!=-1 
		    		||url.indexOf("http://detail.m.tmall.com/item.htm")!=-1 ||url.indexOf(aboutUrl)!=-1))  {
		    	//h5.m.taobao.com/awp/core/detail.htm 淘宝商品链接
		    	//detail.m.tmall.com/item.htm 天猫商品链接
		    	firsturl = url;
		    	firsturlCount++;
		    }
		    super.onPageStarted(view, url, favicon);
		}
		
		public void onPageFinished(WebView view, String url) {
			
			progressBar1.setVisibility(View.INVISIBLE);
			
			// The WebView is handed to hd after 200 ms, so the height check runs once the content
			// has had time to lay out. A check still running for an earlier page is dropped first.
			hd.removeCallbacksAndMessages(null);
			Message msg = Message.obtain();
			msg.obj = view;
			hd.sendMessageDelayed(msg, 200);
			super.onPageFinished(view, url);
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			
			// A toast appears for each load error; the WebView stays on screen and the empty view
			// is not shown.
			Toast.makeText(WebActivity.this, "网络加载出错~", Toast.LENGTH_SHORT).show();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	// Waits until the page content is taller than the view, then scrolls past its header
	Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			// obj is the WebView that onPageFinished put into the message.
			WebView web = (WebView) msg.obj;
			// Polling repeats every 200 ms until the content height exceeds the view height (or
			// the screen is destroyed). The about page then stops without scrolling.
			if(web.getHeight()<web.getContentHeight()){
				if(url1.equals(aboutUrl)){
					
				}else{
					// The page is scrolled to the vertical offset that MainActivity.dip2px returns
					// for 50, so the page header is moved out of view.
					web.scrollTo(0, MainActivity.dip2px(getApplicationContext(), 50));
				}
				
			}else {
				Message message = Message.obtain();
				// Looper recycles a message once handleMessage returns, so the WebView reference
				// is copied into a new message instead of sending msg again.
				message.copyFrom(msg);
				sendMessageDelayed(message, 200);
			}
		};
	};
	
	private class BrowserDownloadListener implements DownloadListener {
		
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			overridePendingTransition(R.anim.to_right, R.anim.to_left);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = false;
		// The hardware back key finishes the screen even when the WebView has page history, unlike
		// the on-screen back arrow. Repeated key events fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		    overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Sends a praise request for the given id. It posts what 10 with the reply body, or what 11 on
	 * any exception.
	 */
	private class addThread extends Thread {
		String id;
		public addThread(String id) {
			this.id = id ;
		}
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("id", id);
				
				// Called before json.toString(), so any change HasSdk.setPublic makes to json
				// becomes part of the request body.
				HasSdk.setPublic("add_article_praise", json, WebActivity.this);
				// The request is a blocking POST to the appurl string resource, which is why it
				// runs on this worker thread.
				String jsonData = HttpConBase.getJsonByPost(getResources().getString(R.string.appurl),json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 10;
				msg.obj = jsonData;
				hd1.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd1.sendEmptyMessage(11);
			}
		}
	}
	
	/**
	 * Created while the activity is constructed, so replies are handled on the main thread. A
	 * reply counts only when error_code is "0000"; status "0" then means failure, "1" means
	 * success and "2" means already done. A missing key throws and is shown as a failure toast.
	 */
	Handler hd1 = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 10){
				try {
					JSONObject j = new JSONObject((String)msg.obj);
					if(j.getString("error_code").equals("0000")){
						String status = j.getString("status");
						if(status.equals("0")){
							Toast.makeText(WebActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
						}else if(status.equals("1")){
							// praise accepted, nothing to show
						}else if(status.equals("2")){
							Toast.makeText(WebActivity.this, "您已经赞过该新闻!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(WebActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(WebActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
				}
			}
			// what 11 means the praise request failed before any reply was parsed.
			if(msg.what == 11){
				Toast.makeText(WebActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
			}
			
			if(msg.what==12){
				try {
					JSONObject j = new JSONObject((String)msg.obj);
					if(j.getString("error_code").equals("0000")){
						String status = j.getString("status");
						if(status.equals("0")){
							Toast.makeText(WebActivity.this, "收藏失败!", Toast.LENGTH_SHORT).show();
						}else if(status.equals("1")){
							Toast.makeText(WebActivity.this, "收藏成功!", Toast.LENGTH_SHORT).show();
							// is_favorite and the icon change only on status "1", so a later tap
							// sends a delete request.
							is_favorite = "1";
							iv_sc.setBackgroundDrawable(getResources().getDrawable(R.drawable.love));
						}else if(status.equals("2")){
							Toast.makeText(WebActivity.this, "已收藏过该商品!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(WebActivity.this, "收藏失败!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(WebActivity.this, "收藏失败!", Toast.LENGTH_SHORT).show();
				}finally {
					// The finally block ends the progress dialog on every reply path, including
					// parse errors.
					CustomProgressDialog.stopProgressDialog();
				}
			}
			// Code 13 is shared by failed add and delete requests. is_favorite is unchanged after
			// a failure, so "1" shows that a delete was the request that failed.
			if(msg.what==13){
				if(is_favorite.equals("1")){
					Toast.makeText(WebActivity.this, "取消收藏失败!", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(WebActivity.this, "收藏失败!", Toast.LENGTH_SHORT).show();
				}
				CustomProgressDialog.stopProgressDialog();
			}
			
			if(msg.what==14){
				try {
					JSONObject j = new JSONObject((String)msg.obj);
					if(j.getString("error_code").equals("0000")){
						String status = j.getString("status");
						if(status.equals("0")){
							Toast.makeText(WebActivity.this, "取消收藏失败!", Toast.LENGTH_SHORT).show();
						}else if(status.equals("1")){
							Toast.makeText(WebActivity.this, "取消收藏成功!", Toast.LENGTH_SHORT).show();
							is_favorite = "0";
							iv_sc.setBackgroundDrawable(getResources().getDrawable(R.drawable.notice_love));
						}
					}else{
						Toast.makeText(WebActivity.this, "取消收藏失败!", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(WebActivity.this, "取消收藏失败!", Toast.LENGTH_SHORT).show();
				}finally {
					CustomProgressDialog.stopProgressDialog();
				}
			}
		};
	};
	/**
	 * Sends goodid as goods_ids with the caller's type under the add_favorite action. It posts
	 * what 12 with the reply, or what 13 on any exception.
	 */
	private class addscThread extends Thread {
		String id,type;
		
		public addscThread(String id,String type) {
			this.id = id;
			this.type = type;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("goods_ids", id);
				json.put("type", type);
				
				HasSdk.setPublic("add_favorite", json, WebActivity.this);
				String jsonData = HttpConBase.getJsonByPost(getResources().getString(R.string.appurl),json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 12;
				msg.obj = jsonData;
				hd1.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd1.sendEmptyMessage(13);
			}
		}
	}
	
	
	/**
	 * Sends the same body as addscThread under the del_favorite action. It posts what 14 with the
	 * reply, or the shared failure code 13 on any exception.
	 */
	private class deletescThread extends Thread {
		String id,type;
		
		public deletescThread(String id,String type) {
			this.id = id;
			this.type = type;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("goods_ids", id);
				json.put("type", type);
				
				HasSdk.setPublic("del_favorite", json, WebActivity.this);
				String jsonData = HttpConBase.getJsonByPost(getResources().getString(R.string.appurl),json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 14;
				msg.obj = jsonData;
				hd1.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
	    		hd1.sendEmptyMessage(13);
			}
		}
	}
	
}
