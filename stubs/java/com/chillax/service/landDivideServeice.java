// Stand-in for the background service MainActivity starts (com.chillax.service.landDivideServeice): a
// plain Service that does nothing.
package com.chillax.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class landDivideServeice extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
