package com.talvirio.daiyanjie;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.Backend;

/**
 * What every screen test shares: the backend stand-in on the port of the string appurl, the app's
 * static state back to a fresh start, and a wait that runs the main looper while the screens'
 * worker threads talk to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final String SN1 = "5f2c8e1a9b3d4c07";
	static final String SN3 = "c0b9f4e27a1d8356";

	@Before
	public void freshStart() {
		Backend.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.appurl)).getPort());
		Backend.reset();
		// These static fields outlive an activity within one JVM. Without this reset, a test would
		// inherit the preferences or tab state left by the test before it.
		MainActivity.sharedPreferences = null;
		BaseActivity1.sharedPreferences = null;
		MainActivity.type = 1;
		MainActivity.sharelocal = 0;
		// Robolectric's CookieManager throws on setCookie(url, null), which the web screens do while
		// no cookie is stored yet (a device's does not): keep one cookie for the backend's host.
		CookieManager.getInstance().setCookie(RuntimeEnvironment.getApplication().getString(R.string.appurl), "s=1");
		// a finger off the screen: else a list keeps a selection, scrolls its zero-height header away and a pull never refreshes
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/**
	 * Lets the screens' worker threads end and runs what they post, before the next test resets the
	 * static state that their handlers use.
	 */
	@After
	public void workersDone() throws Exception {
		// Threads started with a plain new Thread() get default names of the form Thread-N.
		// Waiting until none is left keeps a late result from landing after the next test's reset.
		waitFor("the screens' worker threads", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("Thread-")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Each round idles the looper before checking, so results posted by workers are handled
		// first. The 20 ms sleep gives the worker threads time to run.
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
		// commit writes synchronously, so the next screen started reads the signed-in member at
		// once.
		RuntimeEnvironment.getApplication().getSharedPreferences("daiyanjie", 0).edit()
				.putString("userid", memberId).putString("sn", sn).commit();
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(screen)
				: Robolectric.buildActivity(screen, intent);
		// setup runs create, start, post-create, resume and visible, so the screen's first load
		// has already begun when this returns.
		return c.setup().get();
	}

	/** The next screen the activity asked to start, or null. */
	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static void tap(View view) {
		// performClick runs the listener directly; idling afterwards handles anything the listener
		// posted.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view of list position p (in an XListView 0 is the header). */
	public static View row(ListView lv, int p) {
		// Builds a fresh view through the adapter without laying out the list, so rows that are
		// off screen can be read too.
		return lv.getAdapter().getView(p, null, lv);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A drag down from the top and let go: the first move brings the list to its top, the second pulls the header. */
	public static void refresh(ListView lv) {
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 600, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** Taps the footer of an XListView whose load-more is on. */
	public static void loadMore(ListView lv) {
		// The footer is the adapter's last position, after the header and the data rows.
		row(lv, lv.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** A load-more while the backend cannot be reached, until its footer stops. */
	public static void failedLoadMore(final XListView lv) throws Exception {
		// The current selector is saved first, so the finally block restores it even when the wait
		// times out.
		ProxySelector direct = ProxySelector.getDefault();
		backendUnreachable();
		try {
			loadMore(lv);
			waitFor("the failed load-more to stop", () -> !lv.getProgressState());
		} finally {
			ProxySelector.setDefault(direct);
		}
	}

	/** The home tab's row 2 (hot goods and the entries), once the tab has loaded. */
	public static View homeRow(MainActivity main) throws Exception {
		final XListView lv = (XListView) main.f1.getView().findViewById(R.id.listView);
		waitFor("the home tab", () -> lv.getCount() == 14);
		return row(lv, 2);
	}

	/**
	 * From here on every connection goes through a proxy on a closed port: the backend cannot be
	 * reached. The caller puts the old ProxySelector back.
	 */
	public static void backendUnreachable() throws IOException {
		final int dead;
		// Binding port 0 gets a free port from the system. Closing the socket leaves nothing
		// listening there, so every connection to the proxy is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI gets the same proxy, so the app's requests and downloads all fail to
				// connect.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", dead)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}
}
