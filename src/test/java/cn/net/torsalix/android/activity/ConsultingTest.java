/*
 * Runs the consulting chat screen against the stub HTTP server and a stub chat server, started
 * before each test, with a signed-in member stored in AppConfig. The test plays the
 * customer-service side. Each Agent opens a socket, logs in with one JSON line, then reads or
 * writes newline-separated JSON messages; files go through the HTTP upload endpoint. Replies
 * arrive on other threads, so the screen is polled with until, which pumps the main looper. Every
 * Agent adds itself to agents so that tearDown can close its socket before the servers stop.
 */
package cn.net.torsalix.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.io.ByteStreams;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.net.torsalix.android.R;
import cn.net.torsalix.android.Start;
import cn.net.torsalix.android.Stubs;
import cn.net.torsalix.android.common.Contant;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.common.FormFile;
import cn.net.torsalix.android.common.SocketHttpRequester;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.socket.Msg;

/**
 * 在线咨询（ConsultingActivity，由清单启动）：会员登录聊天替身 stubs/chat/ChatServer，分到一位客服，
 * 文字、图片、语音、文件往来，看聊天记录，结束会话。客服一方由测试扮演，按替身的协议登录。
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultingTest {

	/**
	 * Filled by the Agent constructor so that tearDown can close every socket, including those of
	 * agents a test drops.
	 */
	private final List<Agent> agents = new ArrayList<Agent>();
	/**
	 * Set by open(). The text, rows and rowSays helpers read from whichever screen was opened
	 * last.
	 */
	private ConsultingActivity screen;

	@Before
	public void setUp() throws Exception {
		Stubs.start();
		// Both servers have to be listening before any Agent connects or the screen logs in.
		chat.ChatServer.start();
		// Robolectric 的 MediaPlayer 要先知道声音文件才能播放新消息提示音
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		// The start screen runs once and settles, so the tables it builds exist before the
		// consulting screen opens.
		Robolectric.buildActivity(Leziyou.class).setup();
		Start.settle();
		// 已登录的会员，同 UserRegister 的登录
		AppConfig.getInstance().setStore("MEMBER_ID", "1001");
		AppConfig.getInstance().setStore("MEMBER_NAME", "13800000001");
	}

	@After
	public void tearDown() throws Exception {
		// Agent sockets close before the chat server stops, so the server sees each agent leave
		// first.
		for (Agent a : agents) {
			a.socket.close();
		}
		chat.ChatServer.stop();
		Stubs.stop();
	}

	/** 文字、图片、语音、文件往来，聊天记录里都有，最后结束会话 */
	@Test
	public void chatWithAnAgent() throws Exception {
		// The agent logs in before the screen opens, so the member's login finds an agent to be
		// assigned to.
		Agent agent = new Agent("9001", "客服小王");
		open();
		assertEquals("状态：服务正常", text(R.id.StatusText));
		assertEquals("聊天记录", text(R.id.Login));

		((EditText) screen.findViewById(R.id.sendMsg)).setText("想问一下西湖的路线");
		screen.findViewById(R.id.sendId).performClick();
		// The server forwards the member's text to the agent, with the member id as sendId.
		JSONObject got = agent.read();
		assertEquals("想问一下西湖的路线", got.getString("content"));
		assertEquals("1001", got.getString("sendId"));
		until(rowSays("想问一下西湖的路线"));
		assertEquals("", text(R.id.sendMsg));

		// 几条紧接着到达，每条都显示
		agent.say("您好", "请从断桥开始走", "沿白堤到孤山", "再到岳庙");
		until(rowSays("再到岳庙"));
		until(rows(6));

		// 选一张图发出，客服收到后下载到同样的内容
		byte[] photo = Files.readAllBytes(new File("res/drawable/send.png").toPath());
		File picked = new File(FileUtil.getAppRootPath(), "DCIM/xihu.png");
		picked.getParentFile().mkdirs();
		Files.write(picked.toPath(), photo);
		Robolectric.buildContentProvider(Gallery.class).create("gallery").get().file = picked;
		screen.findViewById(R.id.sendImg).performClick();
		// The pick goes through startActivityForResult, and the result is fed back by hand with
		// the provider's URI.
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
		got = agent.read();
		assertEquals("1", got.getString("contentType"));
		// The agent fetches the upload from the stub HTTP server by the filePath in the message,
		// and the bytes must match the original.
		assertArrayEquals(photo, ByteStreams.toByteArray(new URL("http://127.0.0.1:9002/im/imphotos/" + got.getString("filePath")).openStream()));
		until(rows(7));

		// 按住说话：测试代替麦克风写下录音文件
		String before = recordName();
		View audio = screen.findViewById(R.id.sendAudio);
		audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (String name : new String[] { before, recordName() }) {
			Files.write(new File(FileUtil.getAppRootPath() + "/record/" + name).toPath(), "#!AMR\n".getBytes("ISO-8859-1"));
		}
		// Releasing the button sends the recording as a voice message, which has contentType 2.
		audio.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		got = agent.read();
		assertEquals("2", got.getString("contentType"));
		until(rows(8));

		// 客服发来图片、语音和文件，下载到本机的聊天目录
		agent.upload("1", "duanqiao.png", photo);
		agent.upload("2", "reply.amr", "#!AMR\n".getBytes("ISO-8859-1"));
		agent.upload("3", "guide.pdf", "%PDF-1.4".getBytes("ISO-8859-1"));
		// The file message shows as text giving its size of 8 bytes, the length of %PDF-1.4. The
		// 11 rows are the date row plus ten messages.
		until(rowSays("收到一个文件,大小：8,<a>查看</a>"));
		until(rows(11));
		// Received images and voices are saved under the chat directory, the image byte for byte.
		assertArrayEquals(photo, Files.readAllBytes(new File(Contant.getChatDir() + "imphotos/duanqiao.png").toPath()));
		assertTrue(new File(Contant.getChatDir() + "imaudios/reply.amr").isFile());

		// 聊天记录：除了开头的日期行，收发的都在
		screen.findViewById(R.id.Login).performClick();
		Activity history = Start.open(shadowOf(screen).getNextStartedActivity());
		ListView list = (ListView) history.findViewById(R.id.msgHistorylistView);
		// The history holds the ten messages without the date row at the top of the chat list.
		assertEquals(10, list.getAdapter().getCount());
		int images = 0, voices = 0;
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			lines.add(((TextView) row.findViewById(R.id.msgHistoryHeader)).getText() + ": "
					+ ((TextView) row.findViewById(R.id.msgHistoryContent)).getText());
			// Counts the rows whose image or play button is shown. The sent and received images
			// make 2, and the two voices make 2.
			images += row.findViewById(R.id.msgHistoryImg).getVisibility() == View.VISIBLE ? 1 : 0;
			voices += row.findViewById(R.id.msgHistoryBtn).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(2, images);
		assertEquals(2, voices);
		assertTrue(lines.toString(), lines.contains("13800000001: 想问一下西湖的路线"));
		assertTrue(lines.toString(), lines.contains("客服小王: 请从断桥开始走"));
		// The member's recording lasted under a second, hence 0''. The agent's 3'' comes from the
		// recordLength field that upload sends.
		assertTrue(lines.toString(), lines.contains("13800000001: 0''"));
		assertTrue(lines.toString(), lines.contains("客服小王: 3''"));

		// Ending the session shows a toast, opens the personal centre and resets the login button
		// to 登录.
		screen.findViewById(R.id.endSend).performClick();
		until(toast("会话已结束!"));
		assertEquals(PersonalCenter.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("登录", text(R.id.Login));
	}

	/** 未登录的会员不连接；没有客服在线时服务繁忙，客服上线后重新登录就好 */
	@Test
	public void loginNeedsAMemberAndAnAgent() throws Exception {
		// Without a member id, the screen only shows a toast and never connects, so the status
		// stays empty.
		AppConfig.getInstance().setStore("MEMBER_ID", null);
		open();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(R.id.StatusText));

		AppConfig.getInstance().setStore("MEMBER_ID", "1001");
		// No agent is logged in yet, so login reports busy, offers a retry and leaves sending
		// disabled.
		screen.findViewById(R.id.Login).performClick();
		assertEquals("状态：服务繁忙", text(R.id.StatusText));
		assertEquals("重新登录", text(R.id.Login));
		assertFalse(screen.findViewById(R.id.sendId).isClickable());

		// An agent coming online lets the retry succeed and enables sending.
		new Agent("9001", "客服小王");
		screen.findViewById(R.id.Login).performClick();
		assertEquals("状态：服务正常", text(R.id.StatusText));
		assertTrue(screen.findViewById(R.id.sendId).isClickable());
	}

	/** 客服下线：会员被转给另一位客服，消息改发给他；最后一位也下线时咨询结束 */
	@Test
	public void agentLeavingTransfersThenEnds() throws Exception {
		Agent first = new Agent("9001", "客服小王");
		Agent second = new Agent("9002", "客服小李");
		open();
		// Dropping the first agent's socket makes the server move the member to the remaining
		// agent. The chat then shows a transfer row, and later messages go to that agent.
		first.socket.close();
		until(rowSays("被转接到客服人员:客服小李"));
		((EditText) screen.findViewById(R.id.sendMsg)).setText("还在吗");
		screen.findViewById(R.id.sendId).performClick();
		assertEquals("还在吗", second.read().getString("content"));

		// When the last agent leaves, the consultation ends and the screen shows as disconnected.
		second.socket.close();
		until(toast("咨询已结束!"));
		assertEquals("状态：断开", text(R.id.StatusText));
		assertEquals("登录", text(R.id.Login));
	}

	private void open() {
		screen = Robolectric.buildActivity(ConsultingActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Built as a Callable so until can re-check the row count after each pass of the main looper.
	 */
	private Callable<Boolean> rows(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount() == n;
			}
		};
	}

	/** 聊天列表中有一行显示这段文字 */
	private Callable<Boolean> rowSays(final String content) {
		// Renders every row through the adapter and checks both the content and the date views,
		// but only those that are visible. A text in a hidden view does not count.
		return new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) screen.findViewById(R.id.listView);
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					View row = list.getAdapter().getView(i, null, list);
					for (int id : new int[] { R.id.msgContent, R.id.msgDate }) {
						TextView t = (TextView) row.findViewById(id);
						if (t.getVisibility() == View.VISIBLE && content.equals(t.getText().toString())) {
							return true;
						}
					}
				}
				return false;
			}
		};
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** ConsultingActivity 给录音取的文件名（按秒） */
	private static String recordName() {
		// The format has one-second resolution, so two calls within the same second give the same
		// name.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".amr";
	}

	/** 运行主线程的消息，直到条件成立（最多10秒） */
	private static void until(Callable<Boolean> done) throws Exception {
		// Each pass first fails the test once ten seconds have passed, then runs pending
		// main-thread work. It then sleeps 20 ms so that socket threads can deliver.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** 客服：按替身的约定登录（"agent":true），收发消息 */
	private class Agent {
		final Socket socket;
		final BufferedReader in;
		final String id;
		final String name;

		Agent(String id, String name) throws Exception {
			this.id = id;
			this.name = name;
			// Port 9001 is the chat server and 9002 its HTTP side. The 10-second read timeout
			// makes a missing message fail the test instead of hanging it.
			socket = new Socket("127.0.0.1", 9001);
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// The login line carries the agent flag, and the server must answer with pass set to
			// 1.
			send(new JSONObject().fluentPut("mid", id).fluentPut("sname", name).fluentPut("agent", true));
			assertEquals("1", read().getString("pass"));
			agents.add(this);
		}

		void send(JSONObject js) throws Exception {
			socket.getOutputStream().write((js.toJSONString() + "\n").getBytes("UTF-8"));
			socket.getOutputStream().flush();
		}

		JSONObject read() throws Exception {
			String line;
			// Skips any line that does not start with {, so only JSON lines are returned.
			do {
				line = in.readLine();
			} while (line != null && !line.startsWith("{"));
			return JSON.parseObject(line);
		}

		JSONObject message(String contentType) {
			// Every agent message is addressed to member 1001 with msgType 1, stamped with the
			// current time; the callers add contentType-specific fields.
			return new JSONObject().fluentPut("receiveId", "1001").fluentPut("msgType", "1")
					.fluentPut("contentType", contentType).fluentPut("sendDate", Msg.getNowDate());
		}

		/** 几条消息一次写出 */
		void say(String... texts) throws Exception {
			StringBuilder lines = new StringBuilder();
			for (String text : texts) {
				lines.append(message("0").fluentPut("content", text).toJSONString()).append('\n');
			}
			// All lines go out in a single write, so they reach the screen as one burst.
			socket.getOutputStream().write(lines.toString().getBytes("UTF-8"));
		}

		/** 经 im_web_root_upload 发文件，同应用的 UploadFileThread */
		void upload(String contentType, String fileName, byte[] data) throws Exception {
			// The data goes through a temporary file because FormFile takes a File. The message
			// JSON travels as the msgJsonStr form field, with the file under uf.
			File file = File.createTempFile("agent", fileName);
			Files.write(file.toPath(), data);
			JSONObject js = message(contentType).fluentPut("sendId", id).fluentPut("sendName", name)
					.fluentPut("fileName", fileName).fluentPut("fileExt", FileUtil.getExt(fileName)).fluentPut("recordLength", "3");
			Map<String, String> params = new HashMap<String, String>();
			params.put("msgJsonStr", js.toJSONString());
			assertTrue(SocketHttpRequester.post("http://127.0.0.1:9002/im/upload", params, new FormFile(fileName, file, "uf", "")));
		}
	}

	/** 相册：按旧版媒体库的列顺序回答一张图片（_id, _data, _size, _display_name, title） */
	public static class Gallery extends ContentProvider {
		File file;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "_size", "_display_name", "title" });
			// Every query returns the same single row for the assigned file; the title column also
			// gets the full path.
			c.addRow(new Object[] { 1, file.getPath(), file.length(), file.getName(), file.getPath() });
			return c;
		}

		public String getType(Uri uri) {
			// Always reports PNG, whatever URI is asked for.
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
