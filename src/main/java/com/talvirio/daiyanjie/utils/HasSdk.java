/*
 * Keeps the getValue from init and the app version in static fields, so init must run before the
 * first setPublic. setPublic then adds the shared request fields to the caller's JSON object. The
 * member fields are read from the preferences on every call, so a sign-in or sign-out takes effect
 * from the next request.
 */
package com.talvirio.daiyanjie.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.talvirio.daiyanjie.getValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the common fields of every request: the method name, the app's version and channel, and
 * the signed-in member (preferences userid and sn, read through the getValue given to init).
 * A key the caller already put is kept.
 */
public class HasSdk {

	private static getValue value;
	private static String version = "";
	private static final String CHANNEL = "android";

	/**
	 * May be called again; the last getValue is used.
	 */
	public static void init(Activity activity, getValue get) {
		value = get;
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void setPublic(String method, JSONObject json, Activity activity) throws JSONException {
		put(json, "method", method);
		put(json, "version", version);
		put(json, "channel", CHANNEL);
		put(json, "member_id", value.getPreference("userid"));
		put(json, "sn", value.getPreference("sn"));
	}

	//fragment中调用，同setPublic
	public static void setPublicfragment(String method, JSONObject json, Activity activity) throws JSONException {
		setPublic(method, json, activity);
	}

	/**
	 * This adds a key only when it is absent. A caller that sets its own member_id before
	 * setPublic therefore keeps that value.
	 */
	private static void put(JSONObject json, String key, String v) throws JSONException {
		if (!json.has(key)) {
			json.put(key, v);
		}
	}
}
