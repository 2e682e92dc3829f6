/*
 * Gets the member id through the activity's getValue when the activity implements that interface.
 * Otherwise it reads the "daiyanjie" preferences file directly, where a missing key gives "".
 */
package com.talvirio.daiyanjie.utils;

import android.app.Activity;
import android.content.Context;

import com.talvirio.daiyanjie.getValue;

/**
 * Reads the signed-in member's id (preference userid, "" when nobody is signed in).
 */
public class JudgeSex {

	private Activity activity;

	public JudgeSex(Activity activity) {
		this.activity = activity;
	}

	public String judgeUserId() {
		if (activity instanceof getValue) {
			return ((getValue) activity).getPreference("userid");
		}
		return activity.getSharedPreferences("daiyanjie", Context.MODE_PRIVATE).getString("userid", "");
	}
}
