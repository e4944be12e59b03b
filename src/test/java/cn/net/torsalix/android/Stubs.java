package cn.net.torsalix.android;

import java.nio.ByteBuffer;

import org.robolectric.shadows.ShadowEnvironment;

import android.graphics.Bitmap;
import android.os.Environment;

/**
 * Starts the stand-in servers of stubs/ for a test or the start, each time from their seed, and
 * mounts the emulated storage where the app keeps its database and files.
 */
public class Stubs {

	public static void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// native graphics loads its buffer classes once, here on the main thread: the app's image
		// threads would race to load them
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		server.WebServer.start();
	}

	public static void stop() {
		server.WebServer.stop();
	}
}
