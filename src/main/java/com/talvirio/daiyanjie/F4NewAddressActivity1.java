/*
 * Collects a new address from four text fields and posts it as add_address. The confirm button
 * copies the fields into strings on the main thread, opens the progress dialog and starts
 * AddThread. AddThread builds the request, posts it and passes the raw reply to hd as code 4, or
 * code 5 on any exception. hd closes the dialog in every case and closes the screen only when the
 * reply reports success.
 */
package com.talvirio.daiyanjie;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;

import org.json.JSONObject;

/**
 * 新增收货地址: adds the address (add_address) and hands it back the way AddressGuanliActivity1
 * does (chooseaddressitem "2", chooseaddressid), then closes.
 */
public class F4NewAddressActivity1 extends BaseActivity1 {
	private ImageView back_btn;
	private EditText et_shouhuoren, et_phone, et_bigarea, et_detailsarea;
	private Button bt_sure;
	/**
	 * Filled from the text fields just before AddThread starts, so the thread reads plain strings
	 * and never touches a view; each starts as an empty string.
	 */
	String true_name = "", mobile = "", area_info = "", address = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.f4_xiugaidizhi);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		et_shouhuoren = (EditText) findViewById(R.id.et_shouhuoren);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_bigarea = (EditText) findViewById(R.id.et_bigarea);
		et_detailsarea = (EditText) findViewById(R.id.et_detailsarea);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getNetConnection()) {
					// Input is only trimmed, not checked: an empty field is sent as an empty
					// string and the server reply decides what happens.
					true_name = et_shouhuoren.getText().toString().trim();
					mobile = et_phone.getText().toString().trim();
					area_info = et_bigarea.getText().toString().trim();
					address = et_detailsarea.getText().toString().trim();
					CustomProgressDialog.createDialog(F4NewAddressActivity1.this, "正在提交数据...");
					new AddThread().start();
				} else {
					sendHandlerMessage("请检查您的网络是否已连接!");
				}
			}
		});
	}

	/*************************新增地址*******************************/
	private class AddThread extends Thread {
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				json.put("true_name", true_name);
				json.put("mobile", mobile);
				json.put("area_info", area_info);
				json.put("address", address);
				HasSdk.setPublic("add_address", json, F4NewAddressActivity1.this);
				String jsonData = HttpConBase.getJsonByPost(getResources()
						.getString(R.string.appurl), json.toString(), "utf-8");
				Message msg = Message.obtain();
				msg.what = 4;
				msg.obj = jsonData;
				hd.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				hd.sendEmptyMessage(5);
			}
		}
	}

	/**
	 * Codes: 4 the add_address reply, 5 the request failed.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					// Success needs two checks, error_code "0000" and then status "1". A reply
					// with error_code "0000" and status "0" shows its msg and leaves the form open
					// for another try.
					if (j.getString("error_code").equals("0000")) {
						if (j.getString("status").equals("1")) {
							savePreferences("chooseaddressitem", "2");
							// The address_id comes from the reply, since this screen never holds
							// an id of its own for the new address.
							savePreferences("chooseaddressid", j.getString("address_id"));
							finish();
							overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
						} else {
							sendHandlerMessage(j.getString("msg"));
						}
					} else {
						sendHandlerMessage(j.getString("error_msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendHandlerMessage("保存失败!");
				} finally {
					// Also runs when finish has just been called, so the dialog is closed before
					// the screen goes.
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if (msg.what == 5) {
				sendHandlerMessage("保存失败!");
				CustomProgressDialog.stopProgressDialog();
			}
		}
	};
}
