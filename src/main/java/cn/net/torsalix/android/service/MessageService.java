/*
 * Android service that polls the server for push messages on a background thread, stores them
 * through the message DAO, and raises a notification for each one. Every onStartCommand replaces
 * the running poller with a new thread, and the poller uses the Notification fields that the
 * latest start set up.
 */
package cn.net.torsalix.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.activity.Mess;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.SpecMes;
import cn.net.torsalix.android.webapi.SpecMesDataApi;

import java.util.List;

/**
 * 推送服务类
 * 
 */
public class MessageService extends Service {

	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificatioManager = null;
	private int i = 0, total;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		messageNotification = new Notification();
		// 定义Notification的各种属性
		messageNotification.icon = R.drawable.icon; // 通知图标
		messageNotification.tickerText = "乐自游消息";
		messageNotification.defaults = Notification.DEFAULT_SOUND; // 向通知添加声音
		messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Stopping the previous poller first keeps one thread polling. interrupt cuts its sleep
		// short, run catches the exception, and the loop then sees isRunning false and ends.
		if (messageThread != null) {
			messageThread.isRunning = false;
			messageThread.interrupt();
		}
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The fetched list is returned even when saving it to the database fails.
	 */
	public List<SpecMes> getServerMessage() {
		SpecMesDataApi specMesDataApi = new SpecMesDataApi();
		List<SpecMes> sList = specMesDataApi.receiveMsg();
		try {
			DaoFactory.getMessageDao().addMsg(sList);
		} catch (DBException e) {
			e.printStackTrace();
		}
		return sList;
	}

	@Override
	public void onDestroy() {
		// Only clears the flag, so the thread ends after its current sleep finishes.
		messageThread.isRunning = false;
		super.onDestroy();
	}

	class MessageThread extends Thread {

		public boolean isRunning = true;

		@Override
		public void run() {
			// Each pass waits ten minutes, polls, then waits the stored PUSH_SERVICE_TIME in
			// minutes (10 if unset), so with the default a pass takes about twenty minutes. A
			// non-numeric stored time makes Long.valueOf throw; the catch swallows it and the next
			// pass starts at once.
			while (isRunning) {
				try {
					// 每隔十分钟获取一次推送信息
					sleep(10 * 60 * 1000);
					List<SpecMes> sList;
					sList = getServerMessage();
					if (sList != null && !sList.isEmpty()) {
						for (int i = 0; i < sList.size(); i++) {
							String str = sList.get(i).getTitle() + "-"
									+ sList.get(i).getContent();
							// All notifications share one id, so each replaces the last. The first
							// message shows plain, and later ones add their position; for example,
							// the third ends with "   3条".
							if (i > 0) {
								str = str + "   " + (i + 1) + "条";
							}
							Intent intent = new Intent(MessageService.this,
									Mess.class);
							messagePendingIntent = PendingIntent.getActivity(
									MessageService.this, 0, intent, 0);
							messageNotification.setLatestEventInfo(
									MessageService.this, "新消息", str,
									messagePendingIntent);
							messageNotificatioManager.notify(
									LeziyouConstant.MESSAGE_NOTICE,
									messageNotification);
						}
					}
					// 推送 时间
					String time = null;
					try {
						time = AppConfig.getInstance().getStoreValue(
								"PUSH_SERVICE_TIME");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (time == null) {
						time = "10";
					}
					long timel = Long.valueOf(time);
					// 每隔n分钟获取一次后台服务器消息
					Thread.sleep(60 * timel * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
