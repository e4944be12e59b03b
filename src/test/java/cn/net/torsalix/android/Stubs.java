/*
 * Prepares every test the same way: external storage mounted, Wi-Fi connected with an address,
 * native graphics warmed up, the app's static fields put back as a new process would have them,
 * and the web server started. before and after let JUnit run start and stop around each test.
 * newProcess snapshots the listed classes' fields on its first call and restores from that
 * snapshot on every call.
 */
package cn.net.torsalix.android;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import cn.net.torsalix.android.activity.ConfirmSinaWeiboActivity;
import cn.net.torsalix.android.activity.ConsultingActivity;
import cn.net.torsalix.android.activity.FileBrowse;
import cn.net.torsalix.android.activity.HotspotList;
import cn.net.torsalix.android.activity.Leziyou;
import cn.net.torsalix.android.activity.LeziyouMap;
import cn.net.torsalix.android.activity.MainTabActivity;
import cn.net.torsalix.android.activity.NoteGroup;
import cn.net.torsalix.android.activity.OffHotspotList;
import cn.net.torsalix.android.adapter.WeiboAdapter;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.application.LZYApplication;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.CustomItemizedOverlay;
import cn.net.torsalix.android.common.DBOperater;
import cn.net.torsalix.android.common.MediaManager;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.service.NetworkReceiver;
import cn.net.torsalix.android.service.PlayerService;
import cn.net.torsalix.android.view.CityInfoView;
import cn.net.torsalix.android.view.FavView;
import cn.net.torsalix.android.view.ImageBrowseActivity;
import cn.net.torsalix.android.view.ScenicAreaView;

/**
 * Starts the stand-in servers of stubs/ for a test or the start, each time from their seed, mounts
 * the emulated storage where the app keeps its database and files, and gives each test a fresh app
 * process's state: the app keeps it in static fields, which outlive a test in the same JVM. A test
 * class uses it as a rule ({@code @Rule public final Stubs stubs = new Stubs();}), or calls
 * start() and stop() itself.
 */
public class Stubs extends ExternalResource {

	/** The app's classes that keep state in static fields: the DAOs, settings, caches and view singletons */
	private static final Class<?>[] STATE = { DaoFactory.class, AppConfig.class, AppCache.class, DBOperater.class,
			AppMethod.class, MediaManager.class, CustomItemizedOverlay.class, FavView.class, CityInfoView.class,
			ScenicAreaView.class, ImageBrowseActivity.class, Leziyou.class, MainTabActivity.class, NoteGroup.class,
			LeziyouMap.class, HotspotList.class, OffHotspotList.class, FileBrowse.class, ConfirmSinaWeiboActivity.class,
			ConsultingActivity.class, WeiboAdapter.class, ExitApplication.class, LZYApplication.class,
			NetworkReceiver.class, PlayerService.class };

	/** Their fields' values as their classes set them, taken at the first start, before the app runs */
	private static Map<Field, Object> born;

	@Override
	protected void before() throws Exception {
		start();
	}

	@Override
	protected void after() {
		stop();
	}

	public static void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the device is online: its Wi-Fi has joined a network and has an address
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// The address is set through a hidden method called by reflection; the loopback address is
		// enough to give the connection an address.
		ReflectionHelpers.callInstanceMethod(wifi, "setInetAddress",
				ClassParameter.from(InetAddress.class, InetAddress.getLoopbackAddress()));
		Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(wifi);
		// native graphics loads its buffer classes once, here on the main thread: the app's image
		// threads would race to load them
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		newProcess();
		server.WebServer.start();
	}

	public static void stop() {
		server.WebServer.stop();
	}

	/**
	 * What a new process starts with: the static fields as their classes set them, their lists and
	 * maps emptied. Else the DAOs and settings still hold the last test's database file, and the
	 * caches its city, member and pages.
	 */
	public static void newProcess() throws Exception {
		// born is static, so only the first call in the JVM takes the snapshot; later calls only
		// restore.
		boolean first = born == null;
		if (first) {
			born = new HashMap<Field, Object>();
		}
		for (Class<?> c : STATE) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Final fields are skipped, since reflection cannot set static finals; only
				// changeable statics are reset.
				if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
					f.setAccessible(true);
					if (first) {
						// The snapshot keeps the objects themselves, not copies.
						born.put(f, f.get(null));
					}
					Object value = born.get(f);
					// So a list or map made by the class initializer and since filled by the app
					// is the same object here and gets emptied. A field the app pointed at a new
					// collection gets the original, emptied one back, and a field that started
					// null goes back to null.
					if (value instanceof Collection) {
						((Collection<?>) value).clear();
					} else if (value instanceof Map) {
						((Map<?, ?>) value).clear();
					}
					f.set(null, value);
				}
			}
		}
	}
}
