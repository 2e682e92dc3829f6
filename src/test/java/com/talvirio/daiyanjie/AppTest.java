package com.talvirio.daiyanjie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Backend;

/**
 * What every screen test shares: the backend stand-in on the port of the string appurl, the app's
 * static state back to a fresh start, and a wait that runs the main looper while the screens'
 * worker threads talk to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void freshStart() {
		Backend.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.appurl)).getPort());
		Backend.reset();
		MainActivity.sharedPreferences = null;
		BaseActivity1.sharedPreferences = null;
		MainActivity.type = 1;
		MainActivity.sharelocal = 0;
		// Robolectric's CookieManager throws on setCookie(url, null), which the web screens do while
		// no cookie is stored yet (a device's does not): keep one cookie for the backend's host.
		CookieManager.getInstance().setCookie(RuntimeEnvironment.getApplication().getString(R.string.appurl), "s=1");
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Signs a member of the seed in, as LoginActivity leaves it in the preferences. */
	public static void signIn(String memberId, String sn) {
		RuntimeEnvironment.getApplication().getSharedPreferences("daiyanjie", 0).edit()
				.putString("userid", memberId).putString("sn", sn).commit();
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(screen)
				: Robolectric.buildActivity(screen, intent);
		return c.setup().get();
	}

	/** The next screen the activity asked to start, or null. */
	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
