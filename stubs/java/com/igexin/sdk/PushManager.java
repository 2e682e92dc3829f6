// Stand-in for the push service's client (com.igexin.sdk.PushManager): initialize does nothing, so no
// pushes arrive.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	/**
	 * Empty here, while the real client starts the push service.
	 */
	public void initialize(Context context) {
	}
}
