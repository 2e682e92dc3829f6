/*
 * Settings screen that wires five rows to actions: clearing the image cache under external
 * storage, opening a chat URI for feedback, a placeholder message, an update check, and logout to
 * LoginActivity. The update check runs VersionThread off the main thread, which posts the server
 * reply to ChongmingHandler. That handler compares the reply's version with the installed version
 * read in onCreate and, when it is newer, stores versionUrl and shows showUpdataDialog. Confirming
 * that dialog runs downLoadApk, whose worker thread downloads from versionUrl, installs only if
 * hasSameSignature passes, and reports failures through handler. The back key and the back button
 * both finish with the same slide animation.
 */
package com.talvirio.daiyanjie;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.utils.AndroidUtils;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.DownFile;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;
import com.talvirio.daiyanjie.utils.IsPhone;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity1 implements View.OnClickListener {
	private ImageView back_btn;
	private LinearLayout ll_huanchun;
	private LinearLayout ll_yijian;
	private LinearLayout ll_aboutus;
	private LinearLayout ll_version;
	private TextView tv_exit;

	/**
	 * Download address taken from the update reply in ChongmingHandler; it is assigned before
	 * showUpdataDialog is called, so it is set by the time the dialog's button can start
	 * downLoadApk.
	 */
	private String versionUrl;

	/**
	 * Installed version name, read once in onCreate and used as the left side of compare.
	 */
	public String version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting one after content is
		// set makes Android throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_setting);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		ll_huanchun = (LinearLayout) findViewById(R.id.ll_huanchun);
		ll_yijian = (LinearLayout) findViewById(R.id.ll_yijian);
		ll_aboutus = (LinearLayout) findViewById(R.id.ll_aboutus);
		ll_version = (LinearLayout) findViewById(R.id.ll_version);
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		ll_huanchun.setOnClickListener(this);
		ll_yijian.setOnClickListener(this);
		ll_aboutus.setOnClickListener(this);
		ll_version.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		
		version = IsPhone.getAppVersionName(this);
		back_btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first back-key event finishes; auto-repeat events (repeat count above zero) and
		// every other key go to the default handling, so holding back does not call finish
		// repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_huanchun:// 清除代言街缓存
			showClearCacheDialog();
			break;
		case R.id.ll_yijian:// 意见反馈
			// If no installed app handles this URI scheme, startActivity throws
			// ActivityNotFoundException, which lands in the catch and shows the install prompt
			// instead of crashing.
			try{
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(this, "请先安装手机QQ!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_aboutus:// 关于我们
			sendHandlerMessage("该模块正在紧张开发中...敬请期待!");

			break;
		case R.id.ll_version:// 手机版本更新下载

			// The progress dialog opened here is closed by ChongmingHandler, in its finally block
			// for message 5 or directly for message 6, so both VersionThread outcomes end it.
			if (getNetConnection()) {
				CustomProgressDialog.createDialog(SettingActivity.this, "正在检查版本中...");
				new VersionThread().start();
			} else {
				sendHandlerMessage("请检查网络是否更新!");
			}
			break;
		case R.id.tv_exit:// 退出登录
			// 清空用户ID
			savePreferences("userid", "");
			finish();
			savePreferences("godownloadstar", "1");
			Intent it = new Intent(SettingActivity.this,LoginActivity.class);
			it.putExtra("type", "wode");
			startActivity(it);
			overridePendingTransition(R.anim.to_right, R.anim.to_left);
			break;
		}
	}

	/**
	 * Created as a field, so it is bound to the main thread that builds the activity and runs its
	 * callbacks there, where it may touch dialogs. Message 5 carries the raw reply string; nothing
	 * is shown unless error_code is 0000, and a missing key or unparsable text throws into the
	 * catch, yet the finally still closes the progress dialog.
	 */
	private Handler ChongmingHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 5) {
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					if (json.getString("error_code").equals("0000")) {
						String newversion = json.getString("version");
						// An empty version in the reply counts as already up to date.
						if(newversion != null && !newversion.equals("")){
							// Version names are compared part by part ("1.10" is above "1.9");
							// a part that is not a number is caught below, and nothing appears.
							if(compare(version, newversion)){
								versionUrl = json.getString("url");
								// force and description are read only when an update is found; if
								// either key is missing, getString throws and no dialog appears.
								String force = json.getString("force");
								String description = json.getString("description");
								showUpdataDialog(newversion,force,description);
							}else{
								sendHandlerMessage("当前已是最新版本!");
							}
						}else{
							sendHandlerMessage("当前已是最新版本!");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if (msg.what == 6) {
				CustomProgressDialog.stopProgressDialog();
			}
		};
	};

	// 获取最新版本连接获取失败则不查看更新
	private class VersionThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				// HasSdk.setPublicfragment receives the name app_version and the JSON to fill
				// before it is posted; the reply goes to ChongmingHandler as message 5, and any
				// exception from the request sends message 6 instead.
				HasSdk.setPublicfragment("app_version", json, SettingActivity.this);
				String jsonData = HttpConBase.getJsonByPost(getResources().getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = jsonData;
				ChongmingHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				ChongmingHandler.sendEmptyMessage(6);
			}
		}
	}
	
	public void showUpdataDialog(String newVersion, String force, String description) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the back key and outside taps do not close it; when force is anything
		// but 0, the download button is the only way out.
		builder.setCancelable(false);
		builder.setTitle("发现新版本V" + newVersion);
		builder.setMessage(description);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downLoadApk();
			}
		});
		if (force.equals("0")) {// 0 可以取消，否则必须更新
			builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		builder.show();
	}

	 private void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					// A null file, or one whose package or signatures differ from this app, fails
					// hasSameSignature and becomes an IOException, so it takes the same path as a
					// failed download: the dialog is dismissed and message 0 goes to handler.
					File file = DownFile.getFileFromServer(versionUrl, pd);
					if (!hasSameSignature(file))
						throw new IOException();
					sleep(2000);
					installApk(file);// 安装APK
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	// 下载失败
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message posted here, whatever its what value, shows the download failure
			// toast; in this class only downLoadApk posts to it.
			Toast.makeText(SettingActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * @category 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause under the same page name, so analytics
		// time each visit to this screen.
		MobclickAgent.onPageStart("SettingActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SettingActivity");
		MobclickAgent.onPause(this);
	}
	
	private boolean hasSameSignature(File file) {
		// Returns true only when the file parses as an archive, declares this app's package name,
		// carries at least one signature, and its signature array equals the installed one element
		// by element in order. An archive for another package, or one signed with a different key,
		// gives false.
		if (file == null)
			return false;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The package-archive MIME type routes this file URI to the system installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * @category 比较版本
	 * @return a 小于 b 时返回 true，否则返回 false
	 */
	public boolean compare(String a, String b) {
		// Splits on literal dots and pads the shorter side with 0, so "1.2" against "1.2.0" ends
		// equal and gives false, while "1.2" against "1.2.1" reaches i=2 with m=0, n=1 and returns
		// true.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int m = i < x.length ? Integer.parseInt(x[i]) : 0;
			int n = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (m != n)
				return m < n;
		}
		return false;
	}
	
	/*------------------------------------------清空代言接缓存的图片-----------------------------------------*/
	public void showClearCacheDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("是否删除代言街图片缓存?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CustomProgressDialog.createDialog(SettingActivity.this, "清除图片缓存中...");
				// The cache folder is deleted, then recreated at the same path with an empty
				// .nomedia file; an IOException while creating it is only logged, and the success
				// message still follows.
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/yiqi/dyj");
				AndroidUtils.delete(dir);
				try {
					File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/yiqi/dyj");
					if (!cacheDir.exists())
						cacheDir.mkdirs();
					File nomediaFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/yiqi/dyj", ".nomedia");
					if (!nomediaFile.exists())
						nomediaFile.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				sendHandlerMessage("删除成功!");
				CustomProgressDialog.stopProgressDialog();
			}
		});
		builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}
	
}
