/*
 * Reuses the parent's layout, loading and adapter unchanged and only adds a tap handler to the
 * list; super.onCreate must run first because it is what finds listView.
 */
package com.talvirio.daiyanjie;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * 选择收货地址: the address list of AddressGuanliActivity; a tap hands the chosen address to
 * JifenDingdanActivity (its onResume reads chooseaddressitem "2" and chooseaddressid) and closes.
 */
public class AddressGuanliActivity1 extends AddressGuanliActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				savePreferences("chooseaddressitem", "2");
				// The tapped position indexes addressList directly, because the list has no header
				// rows and the adapter draws the same array.
				savePreferences("chooseaddressid", addressList.optJSONObject(position).optString("address_id"));
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			}
		});
	}
}
