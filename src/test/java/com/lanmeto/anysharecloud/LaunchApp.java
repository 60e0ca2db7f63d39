/*
 * Drives the app from its launcher intent to whatever screen it settles on, for a person to look
 * at rather than to assert on. The status bar is switched on before the first activity is built,
 * so that window gets status-bar insets. The loop advances the main looper in 100 ms steps and
 * lets the guide through. Each time a screen starts another, it follows the new one. Finally it
 * lays out the last screen at 480×800, prints its visible view tree and draws it into a PNG file.
 */
package com.lanmeto.anysharecloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import com.lanmeto.anysharecloud.function.guide.GuideActivity;

import stubserver.CloudServer;

/**
 * Starts the app for a person: runs the launcher activity under Robolectric against the
 * replacement server, lets the splash end, follows the screens it opens (through the guide of a
 * first start), then prints the view tree
 * of the screen reached and saves it as target/screen.png. Its name matches no surefire default,
 * so `mvn test` skips it; run it with: mvn -B test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	@Test
	public void launch() throws Exception {
		// Touches the replacement server before any screen starts; the returned instance is not
		// kept.
		CloudServer.get();
		statusBar();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity a = start(launch);
		// the splash waits for its picture and a one-second animation, then opens the next screen
		for (int i = 0; i < 100; i++) {
			// Each round moves the looper clock on by 100 ms and runs the work that has fallen
			// due. A hundred rounds give the splash ten seconds of looper time.
			Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// tv_guide stays hidden until the last page is reached, so this branch turns the pager
			// only while the guide is still short of its end.
			if (a instanceof GuideActivity && a.findViewById(R.id.tv_guide).getVisibility() != View.VISIBLE) {
				// the first start shows the guide: turn to its last page and take its button
				android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) a.findViewById(R.id.view_pager);
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				a.findViewById(R.id.tv_guide).performClick();
			}
			// getNextStartedActivity removes the intent it returns, so each started screen is
			// followed exactly once. The loop then polls the new activity.
			Intent next = Shadows.shadowOf(a).getNextStartedActivity();
			if (next != null)
				a = start(next);
			// idleFor only moves the looper's clock. The real sleep gives work on other threads
			// wall-clock time to progress.
			Thread.sleep(20);
		}
		// Measuring and laying out at an exact 480×800 fixes the size that both the printed bounds
		// and the bitmap use.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("=== " + a.getClass().getName());
		dump(a.findViewById(android.R.id.content), "");
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The system property screen.png can redirect the output; the default path is relative to
		// the working directory.
		File out = new File(System.getProperty("screen.png", "target/screen.png"));
		try (FileOutputStream f = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("=== screenshot: " + out.getAbsolutePath());
	}

	/**
	 * A phone's window manager hands each window the status bar's height as window insets; Robolectric's own
	 * (package-private) system UI does that too, once its status bar is switched on.
	 */
	private static void statusBar() throws Exception {
		// SystemUi is not public, so the class and its members are looked up by name and made
		// accessible. The call then chains systemUiForDefaultDisplay() into
		// setStatusBarBehavior(STANDARD_STATUS_BAR).
		Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
		Method forDisplay = ui.getMethod("systemUiForDefaultDisplay");
		Method set = ui.getMethod("setStatusBarBehavior", Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior"));
		Field standard = ui.getField("STANDARD_STATUS_BAR");
		AccessibleObject.setAccessible(new AccessibleObject[] { forDisplay, set, standard }, true);
		set.invoke(forDisplay.invoke(null), standard.get(null));
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws Exception {
		// The intent must carry an explicit component whose class is on the test classpath,
		// because the class is loaded by that name.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs the activity through create, start, resume and visible, so the returned
		// screen is showing.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void dump(View v, String indent) {
		// A view that is hidden or gone is skipped together with everything under it.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Views without an id print no name.
		String id = v.getId() == View.NO_ID ? "" : " #" + safeName(v);
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text
				+ " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Each level of nesting adds two spaces of indent.
			for (int i = 0; i < g.getChildCount(); i++)
				dump(g.getChildAt(i), indent + "  ");
		}
	}

	private static String safeName(View v) {
		try {
			// getResourceEntryName throws for an id with no resource entry, such as one made at
			// run time; the hex id is printed then.
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return Integer.toHexString(v.getId());
		}
	}
}
