// Stand-in for the sign-in and sharing service's entry point (cn.sharesdk.framework.ShareSDK):
// hands out one platform object per platform name, kept for the whole process.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/** Nothing to set up here. */
	public static void initSDK(Context context) {
	}

	/** The platform of that name; the same object every time, so its sign-in is kept. */
	public static synchronized Platform getPlatform(String name) {
		Platform plat = platforms.get(name);
		if (plat == null) {
			plat = new Platform(name);
			platforms.put(name, plat);
		}
		return plat;
	}
}
