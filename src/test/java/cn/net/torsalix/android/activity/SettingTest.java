/*
 * Drives the settings list of SettingActivity, reached through MainTabActivity's fifth tab. It
 * checks that the list's choices outlive a restart, that the push switch stops and restarts
 * MessageService, that clearing weibo links empties three stored tokens, and how the update check
 * answers. Each test begins with Stubs.start(), one settled Leziyou run and open(). The helpers
 * find rows only by their title text and read the list field, which every open() or restart()
 * replaces.
 */
package cn.net.torsalix.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Start;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.conf.AppConfig;

/**
 * 系统设置：主页的第五个标签（SettingActivity）。首次运行的默认值来自 Leziyou（AppConfig.setPram）。
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private ListView list;

	@Before
	public void setUp() throws Exception {
		Stubs.start();
		Robolectric.buildActivity(Leziyou.class).setup();
		Start.settle();
		open();
	}

	@After
	public void tearDown() {
		Stubs.stop();
	}

	/** 勾选项和三个选择在重新启动后都还在 */
	@Test
	public void choicesAreKeptAfterRestart() throws Exception {
		assertFalse(checkbox("震动提示").isChecked());
		checkbox("震动提示").performClick();
		checkbox("GPS省电模式").performClick();
		// choose() returns the item that was checked when its dialog opened, so 2 is this row's
		// first-run item and 3 is the new pick; the next two rows open on 0 and take 1.
		assertEquals(2, choose("首页换图", 3));
		assertEquals(0, choose("行进模式选择", 1));
		assertEquals(0, choose("推送频率", 1));

		restart();
		assertTrue(checkbox("震动提示").isChecked());
		assertTrue(checkbox("GPS省电模式").isChecked());
		// This box is never clicked here, so being checked shows it is on from the first run.
		assertTrue(checkbox("软件更新提示").isChecked());
		// Item 3 of 首页换图, picked before the restart, is stored as "30", and item 4, picked next,
		// is stored as an empty string. The stored value is a string set per item, not the index.
		assertEquals("30", AppConfig.getInstance().getChange_img_time());
		// Returning 3 shows the dialog reopens on the pick saved before restart(); the 1s below
		// show the same for the other two rows.
		assertEquals(3, choose("首页换图", 4));
		assertEquals("", AppConfig.getInstance().getChange_img_time());
		assertEquals(1, choose("行进模式选择", 0));
		// After item 0 is picked, MODE_ADVANCE holds "1"; picking item 2 of 推送频率 sets
		// PUSH_SERVICE_TIME to "30".
		assertEquals("1", AppConfig.getInstance().getStoreValue("MODE_ADVANCE"));
		assertEquals(1, choose("推送频率", 2));
		assertEquals("30", AppConfig.getInstance().getStoreValue("PUSH_SERVICE_TIME"));
	}

	/** 关掉推送：频率一行消失、服务停止；再打开：频率回到开关下面、服务启动 */
	@Test
	public void pushSwitchStopsAndStartsTheService() throws Exception {
		// push is taken before the restart and reused afterwards at push + 1, which assumes the
		// rows above the switch stay where they are.
		int push = position("推送服务开关");
		assertEquals("推送频率", title(push + 1));
		checkbox("推送服务开关").performClick();
		// Turning push off removes the frequency row from the adapter, so the next row moves up to
		// push + 1, and after the restart position() gives -1.
		assertEquals("当前位置音频自动播放", title(push + 1));
		assertEquals("cn.net.torsalix.android.service.MessageService",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
		restart();
		assertFalse(checkbox("推送服务开关").isChecked());
		assertEquals(-1, position("推送频率"));

		checkbox("推送服务开关").performClick();
		assertEquals("推送频率", title(push + 1));
		assertEquals("1", AppConfig.getInstance().getStoreValue("AUTO_PUSH_SERVICE"));
		assertEquals("cn.net.torsalix.android.service.MessageService",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
	}

	/** 清空微博关联：各微博的令牌都被清掉，重新启动后也没有 */
	@Test
	public void clearingWeiboLinks() throws Exception {
		AppConfig.getInstance().setStore("ACCESSTAKEN", "sina-token");
		AppConfig.getInstance().setStore("QACCESSTAKEN", "qq-token");
		AppConfig.getInstance().setStore("EACCESSTOKEN", "163-token");
		tap("清空微博关联");
		assertEquals("已清除", ShadowToast.getTextOfLatestToast());
		// Checking after restart() shows the tokens are gone from the store the new process reads,
		// not only from memory.
		restart();
		assertNull(AppConfig.getInstance().getStoreValue("ACCESSTAKEN"));
		assertNull(AppConfig.getInstance().getStoreValue("QACCESSTAKEN"));
		assertNull(AppConfig.getInstance().getStoreValue("EACCESSTOKEN"));
	}

	/** 检查更新：与服务器同版本时无更新；旧版本时提示新版本，下载的包通不过签名校验 */
	@Test
	public void checkingForAnUpdate() throws Exception {
		tap("检查现有更新");
		// until() runs the main looper between checks, so a toast posted after tap() returns still
		// arrives; here the installed version equals the server's.
		until(toast("无更新"));

		// With the installed versionName lowered to "0.9.0", the server's 1.0.0 counts as newer
		// and the check offers it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("cn.net.torsalix.android").versionName = "0.9.0";
		tap("检查现有更新");
		until(new Callable<Boolean>() {
			public Boolean call() {
				// open() reset ShadowAlertDialog, so the latest dialog stays null until the offer
				// appears.
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("发现乐自游新版本1.0.0"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(toast("更新包校验失败"));
	}

	/** 主页的第五个标签 */
	private void open() {
		// Drops dialogs from earlier screens, so getLatestAlertDialog() in choose() and in the
		// update test only sees dialogs shown after this point.
		ShadowAlertDialog.reset();
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		MainTabActivity.gotoTab(4);
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// SettingActivity is built from the intent the current tab spec carries, so it gets the
		// extras the tab gives it.
		Intent intent = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		list = (ListView) setting.findViewById(R.id.setting_list);
	}

	/** 重新启动：新进程里的设置从数据库重新读出，再打开设置 */
	private void restart() throws Exception {
		Stubs.newProcess();
		open();
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String title(int position) {
		return ((TextView) row(position).findViewById(R.id.item_systemset_title)).getText().toString();
	}

	/**
	 * Returns the first row whose title matches, or -1 when none does; the push test uses -1 to
	 * prove a row has gone.
	 */
	private int position(String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(title(i))) {
				return i;
			}
		}
		return -1;
	}

	private CheckBox checkbox(String title) {
		CheckBox box = (CheckBox) row(position(title)).findViewById(R.id.item_systemset_checkbox);
		// Fails on rows whose checkbox is hidden, so a title without a usable checkbox cannot be
		// clicked unnoticed.
		assertEquals(View.VISIBLE, box.getVisibility());
		return box;
	}

	private void tap(String title) {
		int i = position(title);
		list.performItemClick(row(i), i, i);
	}

	/** 点开一行的选择对话框，选第which项；返回对话框打开时选中的一项 */
	private int choose(String title, int which) {
		tap(title);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// This is read before the click, so the result is the item the dialog opened with, not the
		// new pick.
		int checked = dialog.getListView().getCheckedItemPosition();
		shadowOf(dialog).clickOnItem(which);
		assertFalse(dialog.isShowing());
		return checked;
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** 运行主线程的消息，直到条件成立（最多10秒） */
	private static void until(Callable<Boolean> done) throws Exception {
		// The condition is checked before the deadline, so a condition that is already true
		// returns without running the looper; otherwise it has ten seconds from the call.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs pending main-thread messages, then sleeps 20 ms so that other threads can post
			// their results.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
