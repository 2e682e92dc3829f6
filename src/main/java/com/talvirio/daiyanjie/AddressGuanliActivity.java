/*
 * Shows the address_list reply as a list and loads it again whenever the screen comes back into
 * view. onResume opens the progress dialog and starts AddressThread. AddressThread posts the
 * request off the main thread and hands the raw reply to hd as code 4, or code 5 on any exception.
 * hd runs on the main thread, swaps addressList for the reply's address array and tells MyAdapter
 * to redraw from it; it closes the dialog on both codes. listView and addressList are
 * package-visible because AddressGuanliActivity1 reads them.
 */
package com.talvirio.daiyanjie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvirio.daiyanjie.utils.CustomProgressDialog;
import com.talvirio.daiyanjie.utils.HasSdk;
import com.talvirio.daiyanjie.utils.HttpConBase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地址管理: the member's addresses (address_list), and the entry that adds one through
 * F4NewAddressActivity1. The list is read again on every resume, so an address just added shows.
 */
public class AddressGuanliActivity extends BaseActivity1 {
	private ImageView back_btn;
	private LinearLayout ll_newaddress;
	ListView listView;
	/**
	 * Starts empty, so the adapter reports zero rows until the first reply arrives.
	 */
	JSONArray addressList = new JSONArray();
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.f4_dizhiguanli);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		ll_newaddress = (LinearLayout) findViewById(R.id.ll_newaddress);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			}
		});
		ll_newaddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AddressGuanliActivity.this, F4NewAddressActivity1.class));
				overridePendingTransition(R.anim.to_right, R.anim.to_left);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without a connection neither the dialog nor the thread is started, so the list keeps
		// whatever it last showed.
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(this, "正在加载数据...");
			new AddressThread().start();
		} else {
			sendHandlerMessage("请检查您的网络是否已连接!");
		}
	}

	/*************************地址列表*******************************/
	private class AddressThread extends Thread {
		public void run() {
			super.run();
			try {
				JSONObject json = new JSONObject();
				// The request body is empty apart from whatever HasSdk.setPublic puts in it for
				// the address_list action.
				HasSdk.setPublic("address_list", json, AddressGuanliActivity.this);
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
	 * Codes: 4 the address_list reply, 5 the request failed.
	 */
	private Handler hd = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				try {
					// A reply that is not JSON, or that lacks error_code, throws here and ends in
					// the generic error message below.
					JSONObject j = new JSONObject((String) msg.obj);
					if (j.getString("error_code").equals("0000")) {
						// The whole array is replaced rather than appended to, so loading again on
						// each resume never duplicates rows.
						addressList = j.getJSONArray("address");
						adapter.notifyDataSetChanged();
					} else {
						sendHandlerMessage(j.getString("error_msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendHandlerMessage("数据返回错误!");
				} finally {
					// Runs on success, on a server error and on a parse failure alike, so the
					// dialog never stays open after code 4.
					CustomProgressDialog.stopProgressDialog();
				}
			}
			if (msg.what == 5) {
				sendHandlerMessage("数据返回错误!");
				CustomProgressDialog.stopProgressDialog();
			}
		}
	};

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return addressList.length();
		}

		@Override
		public Object getItem(int position) {
			return addressList.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a scrolled-off row when the list offers one and inflates a new row only
			// otherwise.
			View view = convertView;
			if (view == null) {
				view = View.inflate(AddressGuanliActivity.this, R.layout.f4_dizhiguanli_item, null);
			}
			// Every text is set on each call, so a recycled row never keeps the previous address;
			// optString gives an empty string for a missing key. The full address joins area_info
			// and address with no separator, e.g. area_info "A区" and address "1号" show as "A区1号".
			JSONObject info = addressList.optJSONObject(position);
			((TextView) view.findViewById(R.id.tv_name)).setText(info.optString("true_name"));
			((TextView) view.findViewById(R.id.tv_phone)).setText(info.optString("mobile"));
			((TextView) view.findViewById(R.id.tv_address)).setText(info.optString("area_info") + info.optString("address"));
			return view;
		}
	}
}
