/*
 * Shows a share picker dialog, shares MainActivity.info to one of five ShareSDK platforms, then
 * reports the share to the app server. Each picker button calls shareWeb, which fills
 * Platform.ShareParams through the per-platform helpers and shares with this object as listener,
 * or first runs authorize and retries from that listener's onComplete. The share's onComplete
 * starts a background thread that posts a report and hands the reply to the hd handler, which
 * updates the picker dialog dg or shows a toast. The loading dialog pd and the isline and
 * isdissmis flags are shared by these paths.
 */
package com.talvirio.daiyanjie;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.talvirio.daiyanjie.model.ShareInfo;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;

import java.util.HashMap;

import org.json.JSONObject;

public class ShareLayout implements PlatformActionListener {

	public static ImageView img;

	private static String title = null;
	private static String desc = null;
	private static String url = null;
	private static String imgurl = null;
	@SuppressWarnings("unused")
	boolean isshow = false;
	Activity context;
	Dialog dg;
	/**
	 * Set by the dialog's dismiss listener and never cleared in this class; once it is true,
	 * onComplete reports no further shares.
	 */
	public boolean isdissmis = false;
	/**
	 * Loading dialog for the share flow: shown by showLoding, dismissed by onError, onCancel and
	 * the hd handler.
	 */
	ProgressDialog pd;
	getValue get;

public ShareLayout(Activity activity){
	// The activity itself must implement getValue; otherwise this cast throws ClassCastException.
	this(activity,(getValue)activity);
}	
	
public ShareLayout(Activity activity, getValue get){

	context = activity;
	this.get = get;

	dg = new Dialog(activity, R.style.FullHeightDialog);

		// Dismissing the picker, whether by its close button, dismiss() or the finish layout, sets
		// isdissmis so later share completions are not reported.
		dg.setOnDismissListener(new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			isdissmis = true;
		}
	});
	pd = new ProgressDialog(activity);
	pd.setCanceledOnTouchOutside(false);
}

	public boolean authorize(String name, PlatformActionListener pl) {
		
		// The stored account is removed before showUser, so each call goes through the platform's
		// login again instead of reusing an earlier authorization; the result reaches pl, not this
		// class, and the method returns true in every case.
		ShareSDK.initSDK(context);
		Platform plat = ShareSDK.getPlatform(name);
		plat.getDb().removeAccount();
		plat.setPlatformActionListener(pl);
		plat.showUser(null);
		return true;
	}

	public void showLoding() {

		// The isShowing check matters because shareWeb runs twice after an authorization, and the
		// second call must not show the dialog again.
		if (!pd.isShowing()) {
			pd.setMessage("正在加载,请稍后...");
			pd.show();
		}
	}

	public void ShareWeibo(Platform.ShareParams sp, String msg, String url, String icon) {
		sp.setImageUrl(icon);
		// The text joins message and link with CRLF; shareWeb already passes title and description
		// joined the same way, so Weibo text ends up as title, description and URL on three lines.
		sp.setText(msg + "\r\n" + url);
	}

	private void ShareWechat(Platform.ShareParams sp, String title, String msg,
			String url, String icon) {
		// The web-page type makes the link itself the shared item; the QQ and QZone helpers
		// instead attach the link to the title with setTitleUrl.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setUrl(url);
		sp.setImageUrl(icon);
		sp.setText(msg);
	}

	private void ShareQZone(Platform.ShareParams sp, String title, String msg,
			String url, String icon) {
		sp.setTitle(title);
		sp.setTitleUrl(url);
		sp.setImageUrl(icon);
		sp.setText(msg);
	}

	private void ShareQQ(Platform.ShareParams sp, String title, String msg, String url,
			String icon) {

		sp.setTitle(title);
		sp.setTitleUrl(url);
		sp.setImageUrl(icon);
		sp.setText(msg);
	}

	public void shareWeb(String name, final ShareInfo good) {

		ShareSDK.initSDK(context);
		Platform plat = ShareSDK.getPlatform(name);

		showLoding();

		// Wechat and WechatMoments skip the isValid check and share at once; any other platform
		// without a valid authorization goes through authorize, whose onComplete calls shareWeb
		// again with the same ShareInfo so the share then runs.
		if (plat.isValid()
				|| name.equals(Wechat.NAME) || name.equals(WechatMoments.NAME)) {// 已授权或微信平台，直接分享

			String title = good.getShare_title();
			String msg = good.getShare_desc();
			String url = good.getShare_url();
			String icon = good.getShare_image();

			Platform.ShareParams sp = new Platform.ShareParams();

			if (name.equals(SinaWeibo.NAME)) {

				ShareWeibo(sp, title + "\r\n" + msg, url, icon);

			} else if (name.equals(QQ.NAME)) {
				ShareQQ(sp, title, msg, url, icon);

			} else if (name.equals(QZone.NAME)) {
				ShareQZone(sp, title, msg, url, icon);

			} else if (name.equals(Wechat.NAME)
					|| name.equals(WechatMoments.NAME)) {
				ShareWechat(sp, title, msg, url, icon);

			}

			// This object receives the share result, so the onComplete, onError and onCancel
			// methods of this class handle only sharing; authorization results go to the anonymous
			// listener below.
			plat.setPlatformActionListener(this);
			plat.share(sp);

		} else {// 重新授权

			authorize(name, new PlatformActionListener() {

				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					pd.dismiss();
				}

				@Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					shareWeb(arg0.getName(), good);
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
					pd.dismiss();
				}
			});
		}
	}

	public void show() {

		// The share layout is inflated afresh on each show because hd may have replaced the dialog
		// content with the finish layout; the dialog is sized to 300 by 350 dp.
		if (!dg.isShowing()) {
			View v = LayoutInflater.from(context).inflate(R.layout.share, null);
			dg.setContentView(v, new ViewGroup.LayoutParams(MainActivity.dip2px(context,
					300), MainActivity.dip2px(context, 350)));
			v.findViewById(R.id.close).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dg.dismiss();
						}
					});
			v.findViewById(R.id.WEIXIN).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each button reads MainActivity.info at click time, not when the
							// dialog was built.
							shareWeb(Wechat.NAME,MainActivity.info);
						}
					});

			v.findViewById(R.id.WEIXINPENGYOU).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							shareWeb(WechatMoments.NAME,MainActivity.info);

						}
					});

			v.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					shareWeb(QQ.NAME,MainActivity.info);
				}
			});

			v.findViewById(R.id.QQZONE).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							shareWeb(QZone.NAME,MainActivity.info);
						}
					});

			v.findViewById(R.id.weibo).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareWeb(SinaWeibo.NAME,MainActivity.info);

				}
			});

			dg.show();
		}
	}

	public void dismiss() {
		dg.dismiss();
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Clearing isline lets the next completed share be reported.
		isline = false;
		pd.dismiss();

	}

	/**
	 * Set while a report is in flight, so a second onComplete before it finishes is ignored; each
	 * worker path, onError and onCancel clear it.
	 */
	boolean isline = false;

	public boolean getNetConnection() {
		return isConnectInternet();
	}

	public boolean isConnectInternet() {

		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		if (networkInfo != null) {

			return networkInfo.isAvailable();
		}

		return false;
	}

	@Override
	public void onComplete(final Platform platform, int arg1,
			HashMap<String, Object> arg2) {

		// The server call depends on MainActivity.sharelocal. The value 5 posts event_share with
		// the event id and replies through message 0; any other value posts user_share with source
		// and source id and replies through message 7. No network sends 4 and any exception sends
		// 5, and both only close the loading dialog.
		if (!isline && !isdissmis) {
			isline = true;

			if (MainActivity.sharelocal == 5) {

				new Thread(new Runnable() {

					@Override
					public void run() {
						if (getNetConnection()) {

							try {
								JSONObject json = new JSONObject();

								HasSdk.setPublic("event_share", json, context);
								json.put("eventid", MainActivity.source_id);
								String type;

								// Platform names map to report types; any name other than the four
								// checked becomes qzone.
								if (platform.getName().equals(SinaWeibo.NAME)) {
									type = "weibo";
								} else if (platform.getName().equals(QQ.NAME)) {
									type = "qq";

								} else if (platform.getName().equals(
										Wechat.NAME)) {
									type = "weixin";
								} else if (platform.getName().equals(
										WechatMoments.NAME)) {
									type = "pengyou";

								} else {
									type = "qzone";
								}

								json.put("type", type);

								String jsonData = HttpConBase.getJsonByPost(
										context.getResources().getString(
												R.string.appurl),
										json.toString(), "utf-8");

								Message msg = Message.obtain();
								msg.what = 0;
								System.out.println("分享成功!");
								msg.obj = jsonData;
								// isline is cleared before the message is sent, so a new share can
								// be reported while hd still handles this reply.
								isline = false;
								hd.sendMessage(msg);
							} catch (Exception e) {
								isline = false;
								e.printStackTrace();
								hd.sendEmptyMessage(5);
							}

						} else {
							isline = false;
							hd.sendEmptyMessage(4);
						}

					}

				}).start();

			} else {

				new Thread(new Runnable() {

					@Override
					public void run() {
						if (getNetConnection()) {

							try {
								JSONObject json = new JSONObject();

								HasSdk.setPublic("user_share", json, context);
								json.put("source", MainActivity.source);
								json.put("source_id", MainActivity.source_id);
								String type;

								if (platform.getName().equals(SinaWeibo.NAME)) {
									type = "weibo";
								} else if (platform.getName().equals(QQ.NAME)) {
									type = "qq";

								} else if (platform.getName().equals(
										Wechat.NAME)) {
									type = "weixin";
								} else if (platform.getName().equals(
										WechatMoments.NAME)) {
									type = "pengyou";

								} else {
									type = "qzone";
								}

								json.put("type", type);

								String jsonData = HttpConBase.getJsonByPost(
										context.getResources().getString(
												R.string.appurl),
										json.toString(), "utf-8");

								Message msg = Message.obtain();
								msg.what = 7;
								msg.obj = jsonData;
								isline = false;
								System.out.println("分享成功!");
								hd.sendMessage(msg);
							} catch (Exception e) {
								isline = false;
								e.printStackTrace();
								hd.sendEmptyMessage(5);
							}

						} else {
							isline = false;
							hd.sendEmptyMessage(4);
						}

					}

				}).start();
			}
		}
	}

	private Handler hd = new Handler() {
		// Created as a field with Handler(), it runs on the Looper of the thread that constructs
		// this object, which therefore needs one.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:

				// The loading dialog closes before parsing, so it goes away even if the reply
				// fails to parse.
				pd.dismiss();

				try {
					JSONObject json = new JSONObject((String) msg.obj);
					System.out.println("json==========" + json.toString());
					Log.d("分享", json.toString());
					// With error_code 0000, a status other than 1 gives just a toast. Status 1
					// swaps the picker for the finish layout: it shows only a title when credit is
					// 0, otherwise only the body, so credit 3 puts 3 points into the body text.
					// Other codes toast error_msg.
					if (json.getString("error_code").equals("0000")) {
						if (!json.getString("status").equals("1"))
							Toast.makeText(context, "分享成功!", Toast.LENGTH_SHORT)
									.show();
						else {
							String cr = json.getString("credit");
							String title = null;
							String message = null;
							if (cr.equals("0"))
								title = "分享成功";
							else
								message = "恭喜您成功分享,获得" + cr + "个积分";

							dg.setContentView(R.layout.sharefinish);
							if (title != null) {
								((TextView) dg.findViewById(R.id.title))
										.setText(title);
								dg.findViewById(R.id.body).setVisibility(
										View.INVISIBLE);
							} else
								((TextView) dg.findViewById(R.id.body))
										.setText(message);

							dg.findViewById(R.id.close).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {

											dg.dismiss();
										}
									});
						}

					}

					else {
						Toast.makeText(context,
								json.getString("error_msg"),
								Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case 4: {
				pd.dismiss();

			}
				break;
			case 5: {
				pd.dismiss();
			}

				break;
			// Message 7 closes both dialogs and toasts success without reading the reply.
			case 7:
				pd.dismiss();
				dg.dismiss();
				Toast.makeText(context, "分享成功!", Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		isline = false;
		pd.dismiss();

	}
}
