/*
 * Hosts a four-tab main screen in which four image buttons switch among four fragments in one
 * container, showing one and hiding the one shown before it. onCreate sets up the static
 * preference store, push and analytics, and starts a service, then shows page 0. Each tap, and
 * each flag that onResume finds, goes through radioTypeChange. The first visit to a page adds it
 * through replaceFrame; later visits only show it and hide the previous page. The static type (tab
 * 1 to 4), lastFragment (index 0 to 3) and the button icons are kept in step by every caller.
 * Preferences back the login check, and the back key asks before finishing.
 */
package com.talvirio.daiyanjie;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.chillax.service.landDivideServeice;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.model.ShareInfo;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.IsPhone;

import java.util.ArrayList;
import java.util.List;

/**
 * 主容器类
 * 
 * */
public class MainActivity extends FragmentActivity implements getValue{
	/**
	 * Tab icons; each click handler and onResume swaps their selected and unselected drawables
	 * itself.
	 */
	ImageView button1,button2,button3,button4;
	private final int countFragment = 4 ;// Fragment 总个数
	/**
	 * Holds one slot per page, null until the page is first shown; replaceFrame fills a slot
	 * lazily.
	 */
	List<Fragment> contetFragmentList = new ArrayList<Fragment>() ;// 总列表
	/**
	 * -1 means no page has been shown yet, which makes showFragment and hidFragment skip their
	 * work on the first switch.
	 */
	private int lastFragment = -1 ;// 最后一次使用的Fragment 编号
	/**
	 * Tab number 1 to 4, one more than the fragment index passed to radioTypeChange; onResume
	 * reads it to know which icon to unselect.
	 */
	public static int type = 1;
	Fragment f1,f2,f3,f4;
	FragmentManager manager;
	public static String client_id;
	/**
	 * Static, so it is created by the first instance and reused by later ones; savePreferences and
	 * getPreference need onCreate to have run.
	 */
	public static SharedPreferences sharedPreferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored: onCreate always builds the four pages anew and shows
		// the first, so restored ones would lie under it.
		super.onCreate(null);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		//友盟
		MobclickAgent.updateOnlineConfig(this);
		
		// SDK初始化，第三方程序启动时，都要进行SDK初始化工作
		PushManager.getInstance().initialize(this.getApplicationContext());
		
		// Opened only once per process, because the field is static and outlives this activity.
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("daiyanjie",
					Context.MODE_PRIVATE);
		}

		// Runs on every onCreate, so a recreated activity starts the service again.
		Intent addres = new Intent(MainActivity.this,landDivideServeice.class);
		startService(addres);
		manager = getSupportFragmentManager();
		client_id = IsPhone.getIeme(MainActivity.this);
		f1 = Fragment1.newInstance();
		f2 = Fragment2.newInstance();
		f3 = Fragment3.newInstance();
		f4 = Fragment4.newInstance();
		
		//传入参数
		HasSdk.init(this, this);
		
		
		// Fragment 较少时候这么用 大家可以发散下思维 比如工厂模式获取
		button1 = (ImageView) findViewById(R.id.button1);
		button2 = (ImageView) findViewById(R.id.button2);
		button3 = (ImageView) findViewById(R.id.button3);
		button4 = (ImageView) findViewById(R.id.button4);
		button1.setOnClickListener(new ButtonClickListener());
		button2.setOnClickListener(new ButtonClickListener());
		button3.setOnClickListener(new ButtonClickListener());
		button4.setOnClickListener(new ButtonClickListener());
			
		// The four null slots let replaceFrame use get and set by index; without them, set(index)
		// would throw on an empty list.
		for (int i = 0;i < countFragment;i++){
			// 初始化 可以发散下思维 比如工厂模式
			contetFragmentList.add(i,null);
		}
		// Resets the static tab, which may still hold a value from an earlier instance, so that it
		// matches page 0.
		type = 1;
		radioTypeChange(0);
	}
	
	// Button 点击监听器
	class ButtonClickListener implements View.OnClickListener{

		FragmentTransaction transaction;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1:
				button1.setImageDrawable(getResources().getDrawable(R.drawable.fragment1_select));
				button2.setImageDrawable(getResources().getDrawable(R.drawable.fragment2_unselect));
				button3.setImageDrawable(getResources().getDrawable(R.drawable.fragment3_unselect));
				button4.setImageDrawable(getResources().getDrawable(R.drawable.fragment4_unselect));
				type = 1;
				radioTypeChange(0);
				break;
			case R.id.button2:
				System.out.println("type======2"+type);
				button2.setImageDrawable(getResources().getDrawable(R.drawable.fragment2_select));
				button1.setImageDrawable(getResources().getDrawable(R.drawable.fragment1_unselect));
				button3.setImageDrawable(getResources().getDrawable(R.drawable.fragment3_unselect));
				button4.setImageDrawable(getResources().getDrawable(R.drawable.fragment4_unselect));
				type = 2;
				radioTypeChange(1);
				break;
			case R.id.button3:
				System.out.println("type======3"+type);
				button3.setImageDrawable(getResources().getDrawable(R.drawable.fragment3_select));
				button2.setImageDrawable(getResources().getDrawable(R.drawable.fragment2_unselect));
				button1.setImageDrawable(getResources().getDrawable(R.drawable.fragment1_unselect));
				button4.setImageDrawable(getResources().getDrawable(R.drawable.fragment4_unselect));
				type = 3;
				
				radioTypeChange(2);
				break;
			case R.id.button4:
				System.out.println("type======4"+type);
				// When no one is logged in, page 4 is not shown; the login screen opens with type
				// "wode" and the tab, icons and type stay unchanged.
				if (isLogin()) {
					button4.setImageDrawable(getResources().getDrawable(R.drawable.fragment4_select));
					button2.setImageDrawable(getResources().getDrawable(R.drawable.fragment2_unselect));
					button1.setImageDrawable(getResources().getDrawable(R.drawable.fragment1_unselect));
					button3.setImageDrawable(getResources().getDrawable(R.drawable.fragment3_unselect));
					type = 4;
					radioTypeChange(3);
				} else {
					Intent it = new Intent(MainActivity.this, LoginActivity.class);
					it.putExtra("type", "wode");
					startActivity(it);
					overridePendingTransition(R.anim.to_right, R.anim.to_left);
				}
				break;
			}
		}
	}
	
	
	
	/**
	 * 
	 * @param _typeIndex
	 * 更换页面
	 */
	private void radioTypeChange(int _typeIndex){// 这个思维大家散发下
		// An index outside 0..3 falls back to page 0; asking for the page already shown does
		// nothing.
		if (_typeIndex >= countFragment || _typeIndex < 0){
			_typeIndex = 0 ;// 默认首页
		}
		if (_typeIndex != lastFragment){
			replaceFrame(_typeIndex);// 替换页面
			lastFragment = _typeIndex ;
		}
	}
	
	/**
	 * 检测网络连接类型:  
	 * WIFI
	 * 2G
	 * 3G
	 * 4G
	 * 无网络时为 ""
	 * */
	public static String hasNetConnection(Context context){
	        // The checks run in order: Wi-Fi, then no mobile connection as "", then the mobile
	        // subtype: GPRS, EDGE, CDMA, 1xRTT and IDEN as "2G", LTE as "4G", the others as "3G".
	        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        final android.net.NetworkInfo mWifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        NetworkInfo info = connMgr.getActiveNetworkInfo();
	       	// This local shadows the static field type, so the selected tab is not changed here.
	       	// -1 (no network) until an active network says otherwise; 0 is TYPE_MOBILE.
	       	int type = -1;
	        int subType = 0;
	        if (info != null) {
	            type = info.getType();
	            subType = info.getSubtype();
	        }
	       // Wi-Fi is checked before the active network, so Wi-Fi that is still connecting returns
	       // "WIFI" even while mobile data is active.
	       if (mWifiInfo != null && mWifiInfo.isConnectedOrConnecting()){
	            return "WIFI";
	        }
	        else if (type != ConnectivityManager.TYPE_MOBILE){
	            return "";
	        }
	        else if (subType == TelephonyManager.NETWORK_TYPE_GPRS
	                || subType == TelephonyManager.NETWORK_TYPE_EDGE
	                || subType == TelephonyManager.NETWORK_TYPE_CDMA
	                || subType == TelephonyManager.NETWORK_TYPE_1xRTT
	                || subType == TelephonyManager.NETWORK_TYPE_IDEN){
	        	return "2G";
	        }
	        else if (subType == TelephonyManager.NETWORK_TYPE_LTE){
	            return "4G";
	        }
	        else{
	            return "3G";
	        }
		}
	
	/**
	 * 更换Frame
	 * @param _index
	 */
	private void replaceFrame(int _index){
		// Example: the first call with 0 adds f1, and showing and hiding are skipped because
		// lastFragment is -1. A later switch to 1 adds f2, shows it, and hides page 0.
		FragmentManager fManager = getSupportFragmentManager() ;
		FragmentTransaction fTransaction = fManager
				.beginTransaction();
		
		// 判断该Fragment 是否已经添加 没有添加就add
		if (contetFragmentList.get(_index) == null){
			contetFragmentList.set(_index,getInstance(_index));
			fTransaction.add(R.id.fragment_container, contetFragmentList.get(_index));
		}
		// Runs before lastFragment is updated, so hidFragment still gets the index of the page
		// that is leaving.
		showFragment(_index,fTransaction);
		hidFragment(lastFragment,fTransaction);
		// commitAllowingStateLoss does not throw when the state has already been saved; the change
		// may then be lost when the activity is restored.
		fTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * 显示Fragment
	 * @param _index Fragment 编号
	 * @param _fTransaction fragment事物
	 */
	private void showFragment(int _index,FragmentTransaction _fTransaction){
		// A page that was just added is visible already, so show is only needed once some page has
		// been shown before.
		if (lastFragment != -1 && _index < countFragment && _index >= 0){
			_fTransaction.show(contetFragmentList.get(_index));// 显示
		}
	}
	
	/**
	 * 隐藏Fragment
	 * @param _index 编号
	 * @param _fTransaction fragment事物
	 */
	private void hidFragment(int _index,FragmentTransaction _fTransaction){
		if (lastFragment  != -1 && _index < countFragment && _index >= 0){
			_fTransaction.hide(contetFragmentList.get(_index));// 隐藏
		}
	}
	
	/**
	 * 存用户信息
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean savePreferences(String key, String value) {

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
	/**
	 * 取用户信息
	 * 
	 * @param key
	 * @return
	 */
	@Override
	public String getPreference(String key) {
		// A missing key gives "", so callers can call equals on the result without a null check.
		return sharedPreferences.getString(key, "");
	}

	/**
	 * Index 0..3 maps to f1..f4; any other index returns null.
	 */
	private Fragment getInstance(int _index){// 按照编号获取
		Fragment fragmentTemp = null;
		switch (_index){
		case 0:
			fragmentTemp = f1;
			break;
		case 1:
			fragmentTemp = f2;
			break;
		case 2:
			fragmentTemp = f3;
			break;
		case 3:
			fragmentTemp = f4;
			break;
		}
		return fragmentTemp;
	}
	
	/**
	 * 是否登录
	 * */
	public boolean isLogin() {
		// Logged in means a non-empty "userid" is stored.
		String uid = getPreference("userid");
		if (uid != null && uid.length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static String source = "";
	public static String source_id = "";
	public static ShareInfo info;
	public static int sharelocal = 0;
	
	 /**
	  * Rounds to the nearest pixel. For example, with density 1.5, 10dp gives 10*1.5+0.5 = 15.5,
	  * and the cast makes it 15.
	  */
	 public static int dip2px(Context context, float dipValue) {
	        float scale = context.getResources().getDisplayMetrics().density;
	        return (int) (dipValue * scale + 0.5f);
	    }
	

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// A "2" flag switches to that tab once and is then set back to "1". The blocks run in the
		// order 2, 4, 1, so if several flags are set, tab 1 wins.
		if (getPreference("gofragment2").equals("2")) {
			button2.setImageDrawable(getResources().getDrawable(R.drawable.fragment2_select));
			// Only the icon of the current tab is unselected, because only that one can show as
			// selected.
			if(type == 1){
			button1.setImageDrawable(getResources().getDrawable(R.drawable.fragment1_unselect));
			}else if(type == 3){
			button3.setImageDrawable(getResources().getDrawable(R.drawable.fragment3_unselect));
			}else if(type == 4){
			button4.setImageDrawable(getResources().getDrawable(R.drawable.fragment4_unselect));
			}
			type = 2;
			radioTypeChange(1);
			
			savePreferences("gofragment2","1");
		}
		
		if (getPreference("gofragment4").equals("2")) {
			button4.setImageDrawable(getResources().getDrawable(R.drawable.fragment4_select));
			if(type == 2){
			button2.setImageDrawable(getResources().getDrawable(R.drawable.fragment2_unselect));
			}else if(type == 1){
			button1.setImageDrawable(getResources().getDrawable(R.drawable.fragment1_unselect));
			}else if(type == 3){
			button3.setImageDrawable(getResources().getDrawable(R.drawable.fragment3_unselect));
			}
			type = 4;
			radioTypeChange(3);
			
			savePreferences("gofragment4","1");
		}
		if (getPreference("gofragment1").equals("2")) {
			button1.setImageDrawable(getResources().getDrawable(R.drawable.fragment1_select));
			if(type == 2){
				button2.setImageDrawable(getResources().getDrawable(R.drawable.fragment2_unselect));
				}else if(type == 3){
				button3.setImageDrawable(getResources().getDrawable(R.drawable.fragment3_unselect));
				}else if(type == 4){
				button4.setImageDrawable(getResources().getDrawable(R.drawable.fragment4_unselect));
				}
			type = 1;
			radioTypeChange(0);
			
			savePreferences("gofragment1","1");
			
		}
		
	}

/**
 * 退出窗口
 */

public void showExitDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("温馨提示");
	builder.setMessage("是否退出代言街客户端?");
	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			MainActivity.this.finish();
		}
	});
	builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	});
	// Confirming dismisses the dialog and finishes the activity; "返回" only cancels the dialog.
	builder.show();
}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still held by the static helper when the activity goes away.
		CustomProgressDialog.stopProgressDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is consumed here, to show the exit dialog; repeats of a held key go
		// to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
