/*
 * Walks the app from its launcher activity the way a user would see it: each screen is built, the
 * looper and the app's threads run until the screen starts another or goes quiet, its text and
 * picture are recorded, and the started intent becomes the next screen. settle decides when a
 * screen is done, show writes the output, collect walks the view tree, and page reads the text of
 * local web pages.
 */
package cn.net.torsalix.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import com.google.common.io.ByteStreams;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.webkit.WebView;
import android.widget.TextView;
import cn.net.torsalix.android.activity.Leziyou;

/**
 * The app's start, as Android would run it: the stand-in servers, then Leziyou under Robolectric.
 * It follows each activity that a screen starts and each tab's content intent, prints each
 * screen's class and visible text, saves a PNG of it under target/screens/, and ends at the first
 * screen that waits for the user. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Stubs.start();
		chat.ChatServer.start();
		Activity screen = Robolectric.buildActivity(Leziyou.class).setup().get();
		// n numbers the screens in the printout and in the PNG file names.
		for (int n = 1; screen != null; n++) {
			Intent next = settle();
			show(screen, n);
			// A tab activity that starts nothing shows the current tab's content intent, which
			// becomes the next screen.
			if (next == null && screen instanceof TabActivity) {
				TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
				next = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
				screen = null;
			}
			screen = next == null ? null : open(next);
		}
	}

	/** Builds and shows the activity that an intent names. */
	public static Activity open(Intent intent) throws Exception {
		// Only explicit intents work here: the component class is loaded by name, and asSubclass
		// throws if it is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Runs the main looper and lets the app's own threads work until a screen is started, or until
	 * nothing has happened for three seconds: then the screen waits for the user.
	 */
	public static Intent settle() throws InterruptedException {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Each batch of main-thread work pushes the quiet deadline three seconds on, but never
		// past the 60-second cap; for example, work every two seconds keeps it waiting the full 60
		// s.
		long quiet = System.currentTimeMillis() + 3000;
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < Math.min(quiet, end)) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = System.currentTimeMillis() + 3000;
			}
			Intent next = app.getNextStartedActivity();
			// getNextStartedActivity removes the intent from the queue, so implicit ones, having
			// no component, are dropped and the wait goes on.
			if (next != null && next.getComponent() != null) {
				// Runs what the start queued before the new screen is built.
				shadowOf(Looper.getMainLooper()).idle();
				return next;
			}
			// The pause gives the app's own threads time to post their results.
			Thread.sleep(50);
		}
		return null;
	}

	/** Prints a screen's class and visible text, and saves its PNG. */
	public static void show(Activity screen, int n) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("== " + n + " " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
		System.out.println(text);
		File dir = new File("target/screens");
		dir.mkdirs();
		// A root that was never laid out has no size and gets no PNG.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	/** A page's text where it is one of the app's own assets (Robolectric draws no web content), else its URL. */
	private static String page(String url) {
		String asset = "file:///android_asset/";
		if (!url.startsWith(asset)) {
			return url;
		}
		try {
			// Query and fragment are cut off, since asset names carry neither.
			InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring(asset.length()).replaceAll("[?#].*", ""));
			String html = new String(ByteStreams.toByteArray(in), "UTF-8");
			in.close();
			// Script, style and title elements go with their content, then all other tags; runs of
			// whitespace become one space.
			return url + ": " + html.replaceAll("(?s)<(script|style|title).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		} catch (Exception e) {
			return url + " (" + e + ")";
		}
	}

	private static void collect(View view, StringBuilder text) {
		// isShown also checks the ancestors, so hidden branches are skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof WebView && ((WebView) view).getUrl() != null) {
			text.append("  [web] ").append(page(((WebView) view).getUrl())).append('\n');
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
