/*
 * Follows one pushed message end to end. The test waits for Leziyou to start MessageService,
 * builds that service from the same intent and calls getServerMessage directly instead of waiting
 * for its rounds. It then opens Mess, checks the listed row and deletes it by long press,
 * confirming the removal in both the adapter and MessageDao.
 */
package cn.net.torsalix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Start;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.activity.Leziyou;
import cn.net.torsalix.android.activity.Mess;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.SpecMes;

/**
 * 推送消息：Leziyou 在推送开关打开时（首次运行的默认）启动 MessageService，服务从服务器取消息存下，
 * 通知点开的 Mess 列出存下的消息，长按删除。种子数据里服务器有一条消息（801，欢迎使用）。
 */
@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

	@Before
	public void setUp() throws Exception {
		Stubs.start();
	}

	@After
	public void tearDown() {
		Stubs.stop();
	}

	@Test
	public void serverMessageIsStoredListedAndDeleted() throws Exception {
		Robolectric.buildActivity(Leziyou.class).setup();
		Start.settle();
		Intent started = null;
		// getNextStartedService() hands out each recorded start once, so the loop polls up to 100
		// times, 50 ms apart, about five seconds in all, for the intent Leziyou records.
		for (int i = 0; i < 100 && started == null; i++) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			Thread.sleep(50);
		}
		assertNotNull("Leziyou starts the push service", started);
		// Built from the recorded intent, the service gets exactly the extras Leziyou sent;
		// startCommand passes flags 0 and start id 1.
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);

		// 服务每一轮取一次：第一次拿到服务器上的消息并存下，之后只取更新的
		List<SpecMes> fetched = service.get().getServerMessage();
		assertEquals(1, fetched.size());
		assertEquals("欢迎使用", fetched.get(0).getTitle());
		assertTrue(service.get().getServerMessage().isEmpty());
		service.destroy();

		Mess mess = Robolectric.buildActivity(Mess.class, new Intent(RuntimeEnvironment.getApplication(), Mess.class)).setup().get();
		ListView list = (ListView) mess.findViewById(R.id.listView_id);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("欢迎使用", text(row, R.id.title_tv));
		assertEquals("乐自游祝您旅途愉快。", text(row, R.id.content_tv));
		assertEquals("2024-05-01 08:00:00", text(row, R.id.send_time));

		// The listener is called directly with the row's position 0 instead of simulating a touch.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirming button sits in the negative slot, and the label check pins that, so the
		// click below means yes.
		assertEquals("确定", ask.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets any work the click posted to the main thread run before the adapter's count is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(DaoFactory.getMessageDao().getMsg().isEmpty());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
