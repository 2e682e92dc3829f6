/*
 * Launches the app as a person would, outside the test assertions. It resolves the manifest's
 * launcher activity, runs it under Robolectric with native graphics on a 360×780 dp screen, and
 * waits for the home tab's list. It then prints every visible text depth-first and draws the
 * window into a PNG at the path given by the shot property.
 */
package com.talvirio.daiyanjie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as a person sees it (not one of the tests): the backend stand-in, then the
 * manifest's launcher under Robolectric. It waits for the home tab to load, prints the texts the
 * screen shows and writes a screenshot to the path in -Dshot (target/start.png by default).
 * Run: mvn -B test -Dtest=Start -Dshot=target/start.png
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp")
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		// The launch intent comes from the package manager, so the activity is the one the
		// manifest marks as launcher, not a fixed class.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final Activity app = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// More than 3 rows means the flash-sale answer has arrived.
		waitFor("the home tab's flash-sale list", () ->
				((ListView) app.findViewById(R.id.listView)).getCount() > 3);
		Thread.sleep(1500); // the pictures
		waitFor("the pictures", () -> true);
		View root = app.getWindow().getDecorView();
		printTexts(root);
		// The bitmap takes the decor view's laid-out size, which the qualifiers fix.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		String path = System.getProperty("shot", "target/start.png");
		try (FileOutputStream out = new FileOutputStream(path)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + path);
	}

	private static void printTexts(View v) {
		// A hidden or zero-height view is skipped with all its children, so only texts that take
		// up space on screen are printed.
		if (v.getVisibility() != View.VISIBLE || v.getHeight() == 0) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
