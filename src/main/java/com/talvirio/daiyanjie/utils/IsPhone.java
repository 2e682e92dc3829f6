/*
 * Static helpers that share no state. Each wraps one platform call, and the ones that can fail
 * turn the expected failure into a fallback value, so callers need no try block for it.
 */
package com.talvirio.daiyanjie.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small phone helpers: device id, app version, time text and picture encoding.
 */
public class IsPhone {

	/**
	 * The telephony device id, or ANDROID_ID when that is null, empty or "Unknown", or when
	 * reading the device id throws; as BaseActivity1.getIeme.
	 */
	public static String getIeme(Context context) {
		String s = "";
		try {
			TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw SecurityException when the phone-state permission is missing;
			// the catch below then falls back to ANDROID_ID.
			s = TelephonyMgr.getDeviceId();
			String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (s == null || s.equals("") || s.equals("Unknown")) {
				s = m_szAndroidID;
			}
		} catch (Exception e) {
			e.printStackTrace();
			s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return s;
	}

	//应用的versionName
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	//毫秒时间转为显示的文字
	public static String changData(long time) {
		// SimpleDateFormat uses the device's default time zone, so the same time shows as
		// different text in other zones. For example, 0 ms reads 1970-01-01 00:00 only under UTC.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * The picture file as Base64 text; "" when it cannot be read.
	 */
	public static String getsend(String path) {
		try {
			FileInputStream in = new FileInputStream(new File(path));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// NO_WRAP keeps the Base64 text on one line, so it can sit inside a JSON string
			// without line breaks.
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
