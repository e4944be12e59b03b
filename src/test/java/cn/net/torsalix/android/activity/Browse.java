/*
 * Shared helpers for the screen tests, built on Robolectric. The setup methods put the app into a
 * known state: a finished first run, a chosen city, a logged-in member, a GPS fix. The waiting
 * methods drive the main looper while app threads do their work. They poll a condition until it
 * holds or a deadline passes. The read helpers pull text out of views, list rows, the last toast
 * and the last WebView URL. call stands in for page scripts by invoking the Java object registered
 * on a WebView.
 */
package cn.net.torsalix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Start;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.City;

/**
 * 界面测试共用的准备和小工具：首次运行，像 SelectCity 那样选定城市，会员登录后的状态（同 UserRegister），
 * GPS 定位，等后台线程，读屏幕上的文字，替网页调用界面挂在 WebView 上的 Java 对象。
 */
class Browse {

	/**
	 * Counts GPS fixes across the test JVM, so each simulated fix can be dated later than the last
	 * one.
	 */
	private static long fixes;

	/** 首次运行：Leziyou 建库、写默认设置，停在协议页 */
	static void firstStart() throws Exception {
		Robolectric.buildActivity(Leziyou.class).setup();
		// settle returns the next screen that the startup flow launched; after a first run that
		// screen must be the agreement.
		assertEquals(RegisterActivity.class.getName(), Start.settle().getComponent().getClassName());
	}

	/** 首次运行后像 SelectCity 那样选定城市 */
	static void chooseCity(String name) throws Exception {
		firstStart();
		for (City city : AppCache.getCityList()) {
			if (name.equals(city.getName())) {
				// The same three writes that a city choice makes: the stored id, the cached city
				// and the changed-city flag.
				AppConfig.getInstance().setStore("CURRENT_CITY_ID", city.getId().toString());
				AppCache.setCity(city);
				AppCache.setChangleCity(true);
				return;
			}
		}
		// No seeded city has that name, so the test fails and the message names the missing city.
		throw new AssertionError(name);
	}

	/** 种子数据里的会员 1001 登录后的状态（同 Leziyou.validateMember 读到 MEMBER_ID 时） */
	static void login() {
		AppConfig.getInstance().setStore("MEMBER_ID", "1001");
		AppCache.setLogin(true);
	}

	/** GPS 定位到一点；每次比上一次晚一分钟，不受更新间隔的限制 */
	static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// The elapsed time moves forward one more minute per call: the first fix is 60 s ahead of
		// now, the second 120 s, and so on. A listener with a minimum time between updates still
		// receives every fix.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + ++fixes * 60000000000L);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		// Idling the main looper delivers the location to listeners before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent intent(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/**
	 * The cast is unchecked, so the caller picks T; a wrong type fails with a ClassCastException
	 * at the caller's assignment.
	 */
	static <T extends Activity> T open(Intent intent) throws Exception {
		return (T) Start.open(intent);
	}

	/** 主页点一个频道打开的频道列表（同 NoteTypeActivity 交来的 id、名称和显示方式），等它列出 n 行 */
	static ChannelListActivity channels(long id, String title, int n) throws Exception {
		Intent intent = intent(ChannelListActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("SHOWTYPE", 1);
		ChannelListActivity list = open(intent);
		rows((ListView) list.findViewById(R.id.listview_id), n);
		return list;
	}

	/** 运行主线程的消息，让应用的线程工作，直到条件给出 true 或别的非空值（最多十五秒），返回这个值 */
	static <T> T until(Callable<T> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Queued main-thread work runs before each check, so results posted by background
			// threads reach the views.
			shadowOf(Looper.getMainLooper()).idle();
			T value = done.call();
			// FALSE and null both mean not yet. A Boolean condition and a lookup that returns the
			// awaited object can share this loop, e.g. next() returns null until an Intent
			// appears.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			// The short sleep leaves the app's own threads time to post more work.
			Thread.sleep(20);
		}
	}

	/** 一条一条地运行主线程的消息，直到网页载入过含 part 的地址（javascript: 调用一个接一个，只有最近的一个留得下来） */
	static void loads(Activity a, String part) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!page(a).contains(part)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时：" + part);
			}
			// An empty queue means the page is waiting on a background thread, so sleep. Otherwise
			// run one task and recheck, so that a later javascript: load cannot replace the
			// awaited URL first.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	/** 等后台线程启动下一个界面，它应是 screen */
	static Intent started(Class<? extends Activity> screen) throws Exception {
		// next() yields null while nothing has started, so until keeps polling.
		Intent next = until(() -> next());
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** 等到列表有 n 行 */
	static void rows(final ListView list, final int n) throws Exception {
		// The adapter can still be null before the screen sets it. The count must equal n exactly,
		// so a list that grows past n times out.
		until(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	/** 列表的第 i 行 */
	static View row(ListView list, int i) {
		// Builds a fresh row view from the adapter, with no view to recycle, instead of reading
		// one already on screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** 列表第 i 行里某个文字的内容 */
	static String row(ListView list, int i, int id) {
		return text(row(list, i), id);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webView_id);
	}

	/** WebView 最近载入的地址（javascript: 调用也算），还没有时为空串 */
	static String page(Activity a) {
		String url = shadowOf(web(a)).getLastLoadedUrl();
		return url == null ? "" : url;
	}

	/** 页面里的脚本调用界面挂在 WebView 上的 Java 对象（Robolectric 不运行页面脚本），再让主线程处理它转来的事 */
	static void call(Activity a, String bridge, String method, String... args) throws Exception {
		Object object = shadowOf(web(a)).getJavascriptInterface(bridge);
		for (Method m : object.getClass().getMethods()) {
			// Matches on name and argument count only; the first overload found wins, and every
			// argument is passed as a String.
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				// The registered object's class may not be public, and then reflective invoke
				// needs access turned on.
				m.setAccessible(true);
				m.invoke(object, (Object[]) args);
				// Bridge methods often post their work to the main thread, so the looper is
				// drained before returning.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(bridge + "." + method);
	}

	/** 下一个被启动的界面 */
	static Intent next() {
		// Robolectric takes the intent off its queue, so each started screen is returned only
		// once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
