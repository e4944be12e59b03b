package cn.net.torsalix.android.activity;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Start;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.City;

/**
 * 浏览城市内容的测试共用的准备和小工具：首次运行建好的数据库上选定一座城市（同 SelectCity），
 * 会员登录后的状态（同 UserRegister），等后台线程，读屏幕上的文字。
 */
class Browse {

	/** 启动替身服务器，建库（同首次运行的 Leziyou.initDB），再像 SelectCity 那样选定城市 */
	static City chooseCity(String name) throws Exception {
		Stubs.start();
		// 每个测试像新装的应用一样用空的数据库：同一进程里 DAO 和设置还连着前一个测试的数据库文件
		for (Field f : DaoFactory.class.getDeclaredFields()) {
			f.setAccessible(true);
			f.set(null, null);
		}
		Field config = AppConfig.class.getDeclaredField("appConfig");
		config.setAccessible(true);
		config.set(null, null);
		Robolectric.buildActivity(Leziyou.class).get().initDB();
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			// initDB 报告“数据库创建成功”时找不到没有显示出来的启动页，这里不需要它
		}
		for (City city : AppCache.getCityList()) {
			if (name.equals(city.getName())) {
				AppConfig.getInstance().setStore("CURRENT_CITY_ID", city.getId().toString());
				AppCache.setCity(city);
				return city;
			}
		}
		throw new AssertionError(name);
	}

	/** 种子数据里的会员 1001 登录后的状态 */
	static void login() {
		AppConfig.getInstance().setStore("MEMBER_ID", "1001");
		AppCache.setLogin(true);
	}

	static Intent intent(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	static <T extends Activity> T open(Intent intent) throws Exception {
		return (T) Start.open(intent);
	}

	/** 运行主线程的消息，直到条件成立（最多十秒） */
	static void until(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时");
			}
			Thread.sleep(20);
		}
	}

	/** 一条一条地运行主线程的消息，直到网页载入过含 part 的地址（javascript: 调用一个接一个，只有最近的一个留得下来） */
	static void loads(Activity a, String part) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (page(a) == null || !page(a).contains(part)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("等待超时：" + part);
			}
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(10);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	/** 等后台线程启动下一个界面 */
	static Intent started() throws Exception {
		final Intent[] found = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				return (found[0] = next()) != null;
			}
		});
		return found[0];
	}

	/** 等到列表有 n 行 */
	static void rows(final ListView list, final int n) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == n;
			}
		});
	}

	/** 列表第 i 行里某个文字的内容 */
	static String row(ListView list, int i, int id) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** WebView 最近载入的地址（javascript: 调用也算） */
	static String page(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView_id)).getLastLoadedUrl();
	}

	/** 下一个被启动的界面 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
