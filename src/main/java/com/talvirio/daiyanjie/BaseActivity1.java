/*
 * Base Activity that its subclasses extend for shared helpers. The first onCreate in the process
 * creates the static "daiyanjie" SharedPreferences, sets MainActivity.client_id from the device id
 * and initializes HasSdk. After that, every activity only builds its own ProgressDialog. The
 * helpers cover typed preference reads and writes, login state from "userid", toasts posted
 * through handler1 from any thread, a network check, and recursive file removal.
 */
package com.talvirio.daiyanjie;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.widget.Toast;

import com.talvirio.daiyanjie.utils.HasSdk;

import java.io.File;

public class BaseActivity1 extends Activity implements getValue{
	
	public boolean  isline=false;
	
	//消息提示
	ProgressDialog pd;
	/**
	 * Static, so all subclasses share it. It stays null until some activity's onCreate has run, so
	 * the preference helpers must not be called before then.
	 */
	public static SharedPreferences sharedPreferences;//用户信息保存
	
	
	/**
	 * Width in pixels of the default display.
	 */
	public int getFenbianlv1(){
		Display mDisplay = this.getWindowManager().getDefaultDisplay(); 
		return mDisplay.getWidth();
	}
	
	/**
	 * Logged in means "userid" is non-empty and not "0". A missing key reads as "", so it counts
	 * as logged out.
	 */
	public boolean isLogin(){
		
		String uid=getPreference("userid");
		
		return uid != null && uid.length() > 0 && !uid.equals("0");
		
		
	}
	
	
	/**
	 * 显示Toast
	 */
	public final static int SHOW_TOAST = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs only while the static store is still null, which means once per process.
		if (sharedPreferences == null) {
			
			sharedPreferences = getSharedPreferences("daiyanjie", MODE_PRIVATE);
			
			MainActivity.client_id= getIeme();
			
			HasSdk.init(this, this);

		}

		pd = new ProgressDialog(this);
		
		
	}

	/**
	 * Created during construction on the main thread, so toasts queued through sendHandlerMessage
	 * from background threads show on the UI thread.
	 */
	public Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TOAST:
				String toastMsg = msg.getData().getString("show_toast");
				Toast.makeText(getApplicationContext(), toastMsg,
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	
	/**
	 * Uses the telephony device id, or ANDROID_ID when that is null, empty or "Unknown", or when
	 * reading the device id throws.
	 */
	public String getIeme() {
		
		String s = "";
		try {
			TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			s = TelephonyMgr.getDeviceId();
			String m_szAndroidID = Settings.Secure
					.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			if (s == null || s.equals("") || s.equals("Unknown")) {
				s = m_szAndroidID;
			}

		} catch (Exception e) {
			e.printStackTrace();
			s = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return s;
	}
	
	
	/**
	 * 显示获取页面数据
	 */
	public void showLoding(){
		
		// Any dialog already showing is dismissed first, so the second check always passes and the
		// dialog is shown again with the loading message.
		if(pd.isShowing()){
			pd.dismiss();
		}
		
		if (!pd.isShowing()) {
			pd.setMessage("正在加载,请稍后...");
			pd.show();
		}
	}
	
	
	public void showPD(String msg){
		
		if(pd.isShowing()){
			pd.dismiss();
		}
		pd.setMessage(msg);
		pd.show();
		
	}
	
	public void openDialog(){};
	
	public void  closeDialog(){};
	
	/**
	 * commit writes synchronously and returns whether the write succeeded.
	 */
	public boolean savePreferences(String key, int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	
	public int getPreferenceInt(String key){
		
		  return sharedPreferences.getInt(key, 0);
	}
	
		//用户信息
	@Override
	public String getPreference(String key){
		
		return sharedPreferences.getString(key, "");
	}
	
	
	public Boolean getPreferenceBoolean(String key){
		
		  return sharedPreferences.getBoolean(key, false);
	}
	
	public boolean savePreferences(String key, String value){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		return editor.commit();
	}
	
	public boolean savePreferences(String key, Boolean value){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}
	
	
	/**
	 * Stores an empty string instead of removing the key, so getPreference still returns "".
	 */
	public void clearPwdPreference(){
		savePreferences("loginpwd", "");
	}
	
	
	
	public void clearPreference(){
		
		// Removes every key, including "userid", so isLogin returns false afterwards.
		sharedPreferences.edit().clear().commit();
	}
	
	public void sendHandlerMessage(String str){
		Message messages = handler1.obtainMessage();
		Bundle bl = new Bundle();
		bl.putString("show_toast", str);
		messages.setData(bl);
		messages.what = SHOW_TOAST;
		handler1.sendMessage(messages);
	}
	
	
	public boolean getNetConnection() {
		return isConnectInternet();
	}
	
	/**
	 * 检测是否连接互联网
	 * 
	 * @return boolean
	 */
	public boolean isConnectInternet() {
		// Returns true only when an active network exists and reports itself available. No active
		// network gives false.
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}
	
	//删除文件夹中所有文件
	public void delAllFile(String path) {
		   File file = new File(path);
		   if (!file.exists())
		    return;
		   if (!file.isDirectory())
		    return;
		   String[] tempList = file.list();
		   File temp = null;
		   for (int i = 0; i < tempList.length; i++) {
		    // Avoids a doubled separator when the path already ends with one.
		    if (path.endsWith(File.separator)) {
		     temp = new File(path + tempList[i]);
		    } else {
		     temp = new File(path + File.separator + tempList[i]);
		    }
		    if (temp.isFile()) {
		     temp.delete();
		    }
		    if (temp.isDirectory()) {
		    delAllFile(path+"/"+tempList[i]);//先删除文件夹里面的文件
		  
		    }
		   }
		  }

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
