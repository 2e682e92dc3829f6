/*
 * Shows an order confirmation screen for redeeming goods with points. The goods details come in as
 * Intent extras, then a background thread fetches a delivery address and a second thread submits
 * the order. Both threads post the raw JSON reply to ChongmingHandler. Codes 0 and 1 carry the
 * address lookup's reply or failure, and codes 2 and 3 carry the order's, so every view change
 * runs on the main thread. The address reply writes address_id and the submit button reads it.
 * onResume reloads the address when a preference flag says another screen picked one.
 */
package com.talvirio.daiyanjie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;

import org.json.JSONObject;

public class JifenDingdanActivity extends BaseActivity1 implements View.OnClickListener{
	
	private RelativeLayout rl_addaddress,rl_address;
	private ImageView back_btn,iv_picture;
	private TextView tv_name,tv_phone,tv_address,tv_title,tv_content,tv_jifen_number;
	private Button bt_tijiao;
	String goodid="";
	/**
	 * Filled from the launching Intent, where a missing extra gives null instead of these ""
	 * defaults. maxJifen is shown, sent as pgoods_allpoints and subtracted from the saved credit.
	 */
	String maxJifen="",image="",name="",storage="",content="";
	/**
	 * Written only by an address reply whose error_code is "0000" and status is "1", and read when
	 * the order is submitted.
	 */
	String address_id="";
	private DisplayImageOptions options1;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dingdan_queren);
		Intent intent = getIntent();
		maxJifen=intent.getStringExtra("maxJifen");
		image=intent.getStringExtra("image");
		name=intent.getStringExtra("name");
		storage=intent.getStringExtra("storage");
		content=intent.getStringExtra("content");
		goodid=intent.getStringExtra("goodid");
		back_btn=(ImageView)findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		rl_addaddress=(RelativeLayout)findViewById(R.id.rl_addaddress);
		rl_address=(RelativeLayout)findViewById(R.id.rl_address);
		iv_picture =(ImageView)findViewById(R.id.iv_picture);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_phone=(TextView)findViewById(R.id.tv_phone);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(name);
		tv_content=(TextView)findViewById(R.id.tv_content);
		tv_content.setText(content);
		tv_jifen_number=(TextView)findViewById(R.id.tv_jifen_number);
		// For example, a maxJifen of "500" shows "500积分", and a missing extra shows "null积分".
		tv_jifen_number.setText(maxJifen + "积分");
		bt_tijiao=(Button)findViewById(R.id.bt_login);
		
		rl_address.setOnClickListener(this);
		rl_addaddress.setOnClickListener(this);
		bt_tijiao.setOnClickListener(this);
		
		options1 = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.backgroud_picture1) //设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.backgroud_picture1) //设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.backgroud_picture1)  //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory() //设置下载的图片是否缓存在内存中
		.cacheOnDisc() //设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		
		
		// The image loads asynchronously, and options1 shows the placeholder drawable while
		// loading, for an empty URI or on failure.
		imageLoader.displayImage(image, iv_picture, options1);
		if(getNetConnection()){
			// 开启一个线程来加载界面数据
			CustomProgressDialog.createDialog(JifenDingdanActivity.this,"正在加载数据...");
			// An empty address_id asks for an address without naming one, and the reply decides
			// whether an address row or the add-address row is shown.
			new AddressThread("").start();
		}else{
			sendHandlerMessage("请检查您的网络是否已连接!");
		}

	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.back_btn:
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_of_right);
			break;
		case R.id.rl_addaddress:
			Intent inadtent=new Intent(this,F4NewAddressActivity1.class);
			startActivity(inadtent);
			overridePendingTransition(R.anim.to_right,R.anim.to_left);
			break;
		case R.id.rl_address:
			// Nothing is read back here directly; a choice made there is picked up by onResume
			// through the chooseaddressitem and chooseaddressid preferences.
			Intent intent=new Intent(this,AddressGuanliActivity1.class);
			startActivity(intent);
			break;
		case R.id.bt_login:
			if(getNetConnection()){
				// address_id stays "" until an address reply with status "1" sets it, so
				// submitting before that sends an empty id. The button stays off until the reply
				// is handled, so one tap places one order.
				bt_tijiao.setEnabled(false);
				new DuihuanThread(address_id).start();
			}else{
				sendHandlerMessage("请检查您的网络是否已连接!");
			}
			break;
		}
	}
	
	/*************************地址管理*******************************/
	public class AddressThread extends Thread {
		String addressid = "";
		public AddressThread(String addressid) {
			this.addressid = addressid;
		}
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("address_id",addressid);
				// HasSdk.setPublic gets the request object, tagged with the method name
				// "address_info", before it is serialized, so anything it adds is part of the
				// posted body.
				HasSdk.setPublic("address_info", json, JifenDingdanActivity.this);
				// This post blocks, which is why it runs on this thread and not on the main
				// thread.
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = jsonData;
				ChongmingHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception here, whether from the network or from building the JSON, becomes
				// code 1 with no payload.
				ChongmingHandler.sendEmptyMessage(1);
			}
		}
	}
	
	/**
	 * Made in a field initializer while the activity is built on the main thread, so the
	 * no-argument Handler binds to the main Looper and worker threads can touch views through it.
	 */
	private Handler ChongmingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					// The address is shown only when both checks pass; any status other than "1"
					// swaps in the add-address row instead.
					if (j.getString("error_code").equals("0000")) {
						if (j.getString("status").equals("1")) {
							rl_address.setVisibility(View.VISIBLE);
							rl_addaddress.setVisibility(View.GONE);
							String true_name=j.getString("true_name");
							String area_info=j.getString("area_info");
							String address=j.getString("address");
							address_id=j.getString("address_id");
							tv_address.setText(area_info+address);
							tv_name.setText(true_name);
							tv_phone.setText(j.getString("mobile"));
						} else {
							rl_address.setVisibility(View.GONE);
							rl_addaddress.setVisibility(View.VISIBLE);
						}
					} else {
						sendHandlerMessage("默认地址提取错误!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendHandlerMessage("默认地址提取错误!");
				} finally {
					// The loading dialog is dismissed on every path of code 0, even when parsing
					// throws.
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if (msg.what == 1) {
				sendHandlerMessage("默认地址提取错误!");
				CustomProgressDialog.stopProgressDialog();
			}
			if(msg.what==2){
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					if (j.getString("error_code").equals("0000")) {
						if (j.getString("status").equals("1")) {
							sendHandlerMessage("兑换成功");
							try {
								// On success the shared WebActivity1.storage drops by one and
								// maxJifen is subtracted from the saved credit, so "1200" minus
								// "500" saves "700". Parse failures are caught so the screen still
								// closes.
								WebActivity1.storage=(Integer.parseInt(WebActivity1.storage)-1)+"";
								savePreferences("credit", (Integer.parseInt(getPreference("credit"))-Integer.parseInt(maxJifen))+""); 
							} catch (Exception e) {
								e.printStackTrace();
							}
							finish();
							overridePendingTransition(R.anim.in_from_left,R.anim.out_of_right);
						} else {
							sendHandlerMessage(j.getString("msg"));
						}
					} else {
						sendHandlerMessage(j.getString("error_msg"));
					}
				} catch (Exception e) {
					// A reply that is not valid JSON or lacks a key is only logged, with no
					// message shown, and finally still dismisses the dialog and re-enables the
					// button.
					e.printStackTrace();
				} finally {
					CustomProgressDialog.stopProgressDialog();
					bt_tijiao.setEnabled(true);
				}
			}
			// Code 3 means the order thread threw before getting a reply, so the button is
			// re-enabled for a retry.
			if (msg.what == 3) {
				sendHandlerMessage("兑换失败");
				CustomProgressDialog.stopProgressDialog();
				bt_tijiao.setEnabled(true);
			}
		};
	};
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("JifenDingdanActivity");
		MobclickAgent.onResume(this);
		// The value "2" marks an address chosen elsewhere; it is reset to "1" before loading so
		// that a later resume does not reload it again.
		if(getPreference("chooseaddressitem").equals("2")){
			savePreferences("chooseaddressitem","1");
			if(getNetConnection()){
				// 开启一个线程来加载界面数据
				CustomProgressDialog.createDialog(JifenDingdanActivity.this,"正在加载数据...");
				new AddressThread(getPreference("chooseaddressid")).start();
			}else{
				sendHandlerMessage("请检查您的网络是否已连接!");
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// 保持跟onResume成对出现，用来判断页面的时间
		MobclickAgent.onPageEnd("JifenDingdanActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, not auto-repeats, and it leaves with the same
		// animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_of_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*************************兑换*******************************/
	public class DuihuanThread extends Thread {
		String addressid="";
		public DuihuanThread(String addressid) {
			this.addressid = addressid;
		}
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				// The order always asks for one unit at maxJifen points with an empty message; the
				// address id is the one captured when the button was tapped.
				json.put("address_id", addressid);
				json.put("pgoods_id", goodid);
				json.put("num", "1");
				json.put("pgoods_allpoints", maxJifen);
				json.put("order_message", "");
				HasSdk.setPublic("points_payment_order", json, JifenDingdanActivity.this);
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj=jsonData;
				ChongmingHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				ChongmingHandler.sendEmptyMessage(3);
			}
		}
	}


}
