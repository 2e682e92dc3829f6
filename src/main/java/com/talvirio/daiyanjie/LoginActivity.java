/*
 * Logs the user in through QQ, WeChat or Weibo authorization. A tap calls ShareLayout.authorize
 * with this activity as the listener. onComplete packs the platform's user id, name, token and
 * avatar into JSON and posts message 3 to hd. hd sends a "user_login" request on a worker thread,
 * which answers with 4, 5 or 6. Message 6 saves the profile to preferences and routes by the
 * intent's "type". The inherited isline flag blocks a second authorization while one is pending,
 * and every callback clears it.
 */
package com.talvirio.daiyanjie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity1 implements OnClickListener,
		PlatformActionListener {
	private ImageView back_btn;
	private ImageView qq, weixin, sina;
	/**
	 * Read from the "type" extra. "wode", "star" and "jifen" get their own routing; any other
	 * value just finishes back to the caller.
	 */
	private String type = "";
	ShareLayout sc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_login);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		qq = (ImageView) findViewById(R.id.qq);
		weixin = (ImageView) findViewById(R.id.weixin);
		sina = (ImageView) findViewById(R.id.sina);

		// One ShareLayout instance serves all three platforms and the authorize calls.
		sc = new ShareLayout(this);

		qq.setOnClickListener(this);
		weixin.setOnClickListener(this);
		sina.setOnClickListener(this);
		// 得到登录入口判断内容
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "wode" entrance goes back to MainActivity with the gofragment1 flag instead
				// of just closing.
				if (type.equals("wode")) {
					Intent it = new Intent(LoginActivity.this,
							MainActivity.class);
					finish();
					savePreferences("gofragment1", "2");
					startActivity(it);
					overridePendingTransition(R.anim.to_right, R.anim.to_left);
				} else {
					finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_of_right);
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (type.equals("wode")) {
				Intent it = new Intent(LoginActivity.this, MainActivity.class);
				finish();
				savePreferences("gofragment1", "2");
				startActivity(it);
				overridePendingTransition(R.anim.to_right, R.anim.to_left);
			} else {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_of_right);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qq:
			// Only the first tap starts an authorization until onComplete, onCancel or onError
			// resets isline. The loading dialog is shown on every tap.
			if (isline == false) {
				isline = true;
				sc.authorize(QQ.NAME, LoginActivity.this);
			}
			showLoding();
			break;
		case R.id.weixin:
			if (isline == false) {
				isline = true;
				sc.authorize(Wechat.NAME, LoginActivity.this);
			}
			showLoding();
			break;
		case R.id.sina:
			if (isline == false) {
				isline = true;
				sc.authorize(SinaWeibo.NAME, LoginActivity.this);
			}
			showLoding();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		isline = false;
		pd.dismiss();
	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		isline = false;
		// The id, name, token and avatar all come from the platform's stored account data after
		// authorization.
		String openid = platform.getDb().getUserId();
		String nickname = "";
		// An empty stored user name gets a fixed placeholder nickname instead.
		if ("".equals(platform.getDb().getUserName())) {
			nickname = "我是谁？";
		} else {
			nickname = platform.getDb().getUserName();
		}
		String token = platform.getDb().getToken();
		String av = platform.getDb().getUserIcon();
		JSONObject json = new JSONObject();
		try {
			// The platform name maps to the server's usertype. Weibo, QQ and WeChat get their own
			// codes, and any other platform falls through to "taobao".
			json.put(
					"usertype",
					platform.getName().equals(SinaWeibo.NAME) ? "weibo"
							: (platform.getName().equals(QQ.NAME) ? "qq"
									: (platform.getName().equals(Wechat.NAME) ? "weixin"
											: "taobao")));
			json.put("openid", openid);
			json.put("nickname", nickname);
			json.put("opentoken", token);
			json.put("avatar", av);
			System.out.println("av=================" + av);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The JSON is handed to hd, and the login request starts from its case 3.
		Message msg = Message.obtain();
		msg.what = 3;
		msg.obj = json;
		hd.sendMessage(msg);
	}

	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if (isline) {
					showLoding();
				}
				final JSONObject json = (JSONObject) msg.obj;

				// The login request runs off the main thread and reports back as 6 with the
				// response body, 5 on any exception, or 4 when offline.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (getNetConnection()) {
							try {
								HasSdk.setPublic("user_login", json,
										LoginActivity.this);
								String jsonData = HttpConBase
										.getJsonByPost(getResources()
												.getString(R.string.appurl),
												json.toString(), "utf-8");
								Message msg = Message.obtain();
								msg.what = 6;
								msg.obj = jsonData;
								hd.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								hd.sendEmptyMessage(5);
							}
						} else {
							hd.sendEmptyMessage(4);
						}
					}
				}).start();
				break;
			case 4:
				pd.dismiss();
				sendHandlerMessage("您的网络不给力，请检查网络!");
				break;
			case 5:
				pd.dismiss();
				Toast.makeText(LoginActivity.this, "服务器错误!",
						Toast.LENGTH_SHORT).show();
				break;
			// pd is dismissed first in every reply branch. A status of "0" shows the server's msg.
			// Any other status saves ten profile fields plus godownloadstar, then routes.
			case 6:
				pd.dismiss();
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					String error_code = j.getString("error_code");
					if (error_code.equals("0000")) {
						if (j.getString("status").equals("0")) {
							sendHandlerMessage(j.getString("msg"));
						} else {
							String tmp = j.getString("member_id");
							savePreferences("userid", tmp);
							tmp = j.getString("sn");
							savePreferences("sn", tmp);
							tmp = j.getString("usertype");
							savePreferences("usertype", tmp);
							tmp = j.getString("openid");
							savePreferences("openid", tmp);
							tmp = j.getString("nickname");
							savePreferences("nickname", tmp);
							tmp = j.getString("avatar");
							savePreferences("avatar", tmp);
							tmp = j.getString("credit");
							savePreferences("credit", tmp);
							tmp = j.getString("mobile");
							savePreferences("mobile", tmp);
							tmp = j.getString("created");
							savePreferences("created", tmp);
							tmp = j.getString("ip");
							savePreferences("ip", tmp);
							sendHandlerMessage("登录成功!");
							savePreferences("godownloadstar", "2");
							// "star" opens MainActivity with gofragment2, "wode" opens it with
							// gofragment4, and "jifen" opens JifenMainActivity. Other types open
							// nothing, and the finish below returns to the caller.
							if (type.equals("star")) {
								Intent it = new Intent(LoginActivity.this,
										MainActivity.class);
								savePreferences("gofragment2", "2");
								startActivity(it);
								overridePendingTransition(R.anim.to_right,
										R.anim.to_left);
							} else if (type.equals("wode")) {
								Intent it = new Intent(LoginActivity.this,
										MainActivity.class);
								savePreferences("gofragment4", "2");
								startActivity(it);
								overridePendingTransition(R.anim.to_right,
										R.anim.to_left);
							} else if (type.equals("jifen")) {
								Intent it = new Intent(LoginActivity.this,
										JifenMainActivity.class);
								startActivity(it);
								overridePendingTransition(R.anim.to_right,
										R.anim.to_left);
							}
							LoginActivity.this.finish();
							overridePendingTransition(R.anim.to_right,
									R.anim.to_left);
						}
					} else {
						sendHandlerMessage(j.getString("error_msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Posted by onError, so the failure text is shown from the handler.
			case 7:
				sendHandlerMessage("授权失败，请重试！");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		pd.dismiss();
		isline = false;
		hd.sendEmptyMessage(7);
	}
}
