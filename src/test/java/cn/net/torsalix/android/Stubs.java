package cn.net.torsalix.android;

import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

/**
 * Starts the stand-in servers of stubs/ for a test or the start, each time from their seed, and
 * mounts the emulated storage where the app keeps its database and files.
 */
public class Stubs {

	public static void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.WebServer.start();
	}

	public static void stop() {
		server.WebServer.stop();
	}
}
