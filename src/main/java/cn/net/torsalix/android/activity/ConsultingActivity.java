/*
 * Runs the online consulting chat screen. On start it builds the views and adds a timestamp entry,
 * then logs in to the chat server over a socket on the calling thread. On success the same socket
 * is handed to a ClientThread registered with ManagerClientThread, and the send controls are
 * enabled. Text, recorded audio and picked images are packed into Msg objects and handed to sender
 * threads together with the handler. The handler reacts to codes posted back, and refreshApdate
 * adds each resulting message to the list and stores it through the DAO. The static RECEIVE_ID and
 * RECEIVE_NAME hold the current agent: login and reassignment set them, and each outgoing message
 * reads them.
 */
package cn.net.torsalix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.ChatListViewAdater;
import cn.net.torsalix.android.common.CommonFunction;
import cn.net.torsalix.android.common.Contant;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.service.RecordService;
import cn.net.torsalix.android.socket.ClientThread;
import cn.net.torsalix.android.socket.ManagerClientThread;
import cn.net.torsalix.android.socket.Msg;
import cn.net.torsalix.android.socket.SendTextMsgThread;
import cn.net.torsalix.android.socket.UploadFileThread;
import cn.net.torsalix.android.socket.Use;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 在线咨询
 * 
 */
public class ConsultingActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * The login button has two roles. A tag of "1" means logged in, and a click then opens
	 * history. A null tag makes a click retry the login.
	 */
	private Button loginBt;
	private ListView listView;
	/**
	 * Shared with the adapter. Only refreshApdate appends to it, and each append is followed by
	 * notifyDataSetChanged.
	 */
	private List<Msg> msgList = new ArrayList<Msg>();
	private ChatListViewAdater adater;
	private EditText sendEt;
	private Button sendBt;
	private Button endSendBtn;
	private EditText receiveId;
	private Button sendFileBt;
	private Button audioBtn;
	/**
	 * Holds the recording's file details from ACTION_DOWN until ACTION_UP. sendRecord then reads
	 * them and clears the field.
	 */
	private Msg tMsg;
	private RecordService rs;
	private TextView statusText;
	/**
	 * Static, so the value is shared by all instances. loginChat and the RE_ASIGN_SUC branch write
	 * it.
	 */
	public static String RECEIVE_ID = "";
	public static String RECEIVE_NAME = "";
	/**
	 * Values for Message.what that the handler switches on. They are posted by ending() and by the
	 * socket threads that receive the handler.
	 */
	public static final int LOGIN_FAIL = 0X110;
	public static final int RECEIVE_MSG_SUC = 0X111;
	public static final int RECEIVE_FILE_SUC = 0X112;
	public static final int SEND_MSG_SUC = 0X113;
	public static final int SEND_IMG_SUC = 0X114;
	public static final int SEND_RECORD_SUC = 0X115;
	public static final int SEND_FILE_SUC = 0X116;
	public static final int END_SEND_SUC = 0X117;
	public static final int RE_ASIGN_SUC = 0X118;
	public static final int CHAT_SEV_END = 0X119;
	private ImageView recWait;
	private Button imgBtn;
	/**
	 * These defaults only last until checkStatus replaces them with the stored member name and id.
	 */
	private String sname = "sample_user";
	private String cid = "1";

	private MediaPlayer mp;

	/**
	 * Never assigned, so the request code is the int default 0 in both choseImg and
	 * onActivityResult.
	 */
	private static int SELECT_PICTURE;

	/**
	 * Created with no Looper during construction, so it runs on the main thread. Each branch may
	 * set message2, and the shared refreshApdate call at the end shows and saves it when it is
	 * non-null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Msg message2 = null;
			switch (msg.what) {
			case LOGIN_FAIL:
				// Returns the screen to the logged-out state: a null tag makes the next login
				// click call checkStatus. ending(2) only drops the ManagerClientThread entry and
				// does not close the socket.
				setClickable(false);
				loginBt.setClickable(true);
				loginBt.setTag(null);
				loginBt.setText("登录");
				ending(2);
				Toast.makeText(ConsultingActivity.this, "当前网络不稳定,已与服务器断开连接!",
						Toast.LENGTH_LONG).show();
				statusText.setText("状态：断开");
				break;
			case RECEIVE_MSG_SUC:
				message2 = (Msg) msg.obj;
				playMsgAudio();
				break;
			// 请求转接客服成功后
			case RE_ASIGN_SUC:
				message2 = (Msg) msg.obj;
				// The notice is added as a system entry through initData. message2 is then nulled
				// so the reassignment Msg itself is not also added.
				initData("被转接到客服人员:" + message2.getReceiveName());

				RECEIVE_ID = message2.getReceiveId();
				RECEIVE_NAME = message2.getReceiveName();
				message2 = null;
				playMsgAudio();
				break;
			case SEND_MSG_SUC:
				message2 = (Msg) msg.obj;
				sendEt.setText("");
				break;
			case RECEIVE_FILE_SUC:
				message2 = (Msg) msg.obj;
				playMsgAudio();
				break;
			case SEND_RECORD_SUC:
				// 发送录音成功
				message2 = (Msg) msg.obj;
				break;
			case SEND_IMG_SUC:
				// 发送图片成功
				message2 = (Msg) msg.obj;
				break;
			case END_SEND_SUC:
				setClickable(false);
				loginBt.setClickable(true);
				loginBt.setTag(null);
				loginBt.setText("登录");
				Toast.makeText(ConsultingActivity.this, "会话已结束!",
						Toast.LENGTH_LONG).show();
				// After the session ends, the personal center screen is opened.
				back();
				break;
			case CHAT_SEV_END:
				setClickable(false);
				loginBt.setClickable(true);
				loginBt.setTag(null);
				loginBt.setText("登录");
				Toast.makeText(ConsultingActivity.this, "咨询已结束!",
						Toast.LENGTH_LONG).show();
				statusText.setText("状态：断开");
				break;
			default:
				break;
			}
			// For codes that leave message2 null this does nothing, so LOGIN_FAIL and the end
			// codes add no list entry.
			refreshApdate(message2);

		}

	};

	/**
	 * The player is created lazily here, but initData also creates a new one on each call.
	 */
	private void playMsgAudio() {
		if (mp == null)
			mp = MediaPlayer.create(ConsultingActivity.this, R.raw.msg);
		mp.start();
	}

	private void back() {
		Intent intent = new Intent();
		intent.setClass(ConsultingActivity.this, PersonalCenter.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: initComponents must create the adapter before initData adds to it, and
		// checkStatus needs loginBt and statusText.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consulting);
		initComponents();
		initData(null);
		checkStatus();
	}

	private void initComponents() {
		loginBt = (Button) findViewById(R.id.Login);
		loginBt.setOnClickListener(this);
		sendEt = (EditText) findViewById(R.id.sendMsg);
		sendBt = (Button) findViewById(R.id.sendId);
		sendBt.setOnClickListener(this);
		endSendBtn = (Button) findViewById(R.id.endSend);
		endSendBtn.setOnClickListener(this);
		receiveId = (EditText) findViewById(R.id.receiveId);
		sendFileBt = (Button) findViewById(R.id.sendFile);
		sendFileBt.setOnClickListener(this);
		audioBtn = (Button) findViewById(R.id.sendAudio);
		audioBtn.setOnTouchListener(this);
		statusText = (TextView) findViewById(R.id.StatusText);
		imgBtn = (Button) findViewById(R.id.sendImg);
		imgBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		adater = new ChatListViewAdater(this, msgList);
		listView.setAdapter(adater);
		recWait = (ImageView) findViewById(R.id.recWait);
		recWait.setImageResource(R.drawable.voice);
		// Controls stay disabled until checkStatus gets a successful login.
		this.setClickable(false);
	}

	/**
	 * An OnTouchListener still fires on a view that is not clickable, so onTouch checks the audio
	 * button's tag ("1" enabled, "2" disabled) instead.
	 */
	private void setClickable(boolean b) {
		sendBt.setClickable(b);
		audioBtn.setClickable(b);
		audioBtn.setTag(b ? "1" : "2");
		imgBtn.setClickable(b);
		endSendBtn.setClickable(b);
	}

	/**
	 * Adds a system entry (sendType "0") holding str, or the current date when str is null.
	 * Because it goes through refreshApdate, the entry is also saved to the database.
	 */
	private void initData(String str) {
		Msg msg = new Msg();
		msg.setSendType("0");
		msg.setSendName(sname);
		msg.setSendId(cid);
		if (str != null) {
			msg.setContent(str);
		} else
			msg.setContent(Msg.getNowDate());
		refreshApdate(msg);
		mp = MediaPlayer.create(this, R.raw.msg);
	}

	/**
	 * 按钮监听事件
	 */
	@Override
	public void onClick(View v) {
		// The sendFile button is registered but matches no case here, so its clicks do nothing.
		switch (v.getId()) {
		// 登录、显示聊天历史
		case R.id.Login:
			if (loginBt.getTag() != null && loginBt.getTag().equals("1")) {
				showHistory();
			} else
				checkStatus();
			break;
		// 结束、取消会话
		case R.id.endSend:
			ending(1);
			break;
		// 发送
		case R.id.sendId:
			sendTextMsg();
			break;
		// 发图片

		case R.id.sendImg:

			choseImg();
			break;
		default:
			break;
		}
	}

	/**
	 * 结束 参数为1时是主动放弃结束，否则为服务结束
	 * 
	 * @param from
	 */
	private void ending(final int from) {
		try {
			new Thread() {
				public void run() {
					try {
						ClientThread cth = ManagerClientThread
								.getCilentThread(cid);
						if (cth != null) {
							if (from == 1) {
								cth.setIs_login(false);
								cth.stopThread();
								try {
									Socket sk = cth.getSocket();
									if (sk != null && !sk.isClosed())
										sk.close();

								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									Message msg = handler.obtainMessage();
									msg.what = END_SEND_SUC;
									handler.sendMessage(msg);
								}
							}
							ManagerClientThread.remove(cid);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		} catch (Exception e1) {
			Log.e("结束咨询", "出错了!");
		}
	}

	/**
	 * 查看历史
	 * 
	 */
	private void showHistory() {
		Intent intent = new Intent(this, ConsultingHistorActivity.class);
		intent.putExtra("cid", cid);
		startActivity(intent);
	}

	/**
	 * Blank input, including whitespace only, just shows a toast. Otherwise the Msg is marked as a
	 * user text (msgType "1", sendType "1", contentType "0") and given to SendTextMsgThread. The
	 * handler's SEND_MSG_SUC branch clears the field and records the message.
	 */
	private void sendTextMsg() {
		try {
			String sendMsg = sendEt.getText().toString();
			if (sendMsg != null && !sendMsg.trim().equals("")) {
				Msg msg = new Msg();
				msg.setSendId(cid);
				msg.setSendName(sname);

				msg.setReceiveId(RECEIVE_ID);
				msg.setReceiveName(RECEIVE_NAME);
				msg.setChatRoomId("0");
				msg.setSendDate(Msg.getNowDate());
				msg.setContent(sendMsg);
				msg.setMsgType("1");
				msg.setSendType("1");
				msg.setContentType("0");
				String sendstr = msg.toJSONString();
				Log.e("sendstr", sendstr);
				new SendTextMsgThread(msg, handler).start();

			} else {

				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			Log.e("ConsultingActivity.sendMsg", e.getMessage());
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			try {
				String status = v.getTag().toString();
				if (!status.equals("2")) {
					// 生成文件存放路径
					String ext = ".amr";
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					String filename = sdf.format(new Date());
					String saveDir = FileUtil.getAppRootPath() + "/record/";
					String savePath = saveDir + filename + ext;

					File f = new File(saveDir);
					if (!f.exists()) {
						f.mkdirs();
					}
					tMsg = new Msg();
					tMsg.setFileExt(ext);
					tMsg.setSavePath(savePath);
					tMsg.setFileName(filename + ext);
					tMsg.setContentType("2");

					rs = new RecordService();
					rs.start(savePath);
					recWait.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				Log.e("record", "声音录制出错了!" + e.getMessage());

			}
			break;
		case MotionEvent.ACTION_UP:
			try {

				rs.stop();
				Log.e("录音时长", rs.getRecLen() + "");
				recWait.setVisibility(View.GONE);
				sendRecord();
			} catch (Exception e) {
				Log.e("record", "声音录制结束出错了!" + e.getMessage());

			}
			break;
		default:
			break;
		}
		// 表示当前控件不处理这个事件的响应，所以会继续触发这个控件的点击事件
		return false;
	}

	/**
	 * Copies the file details saved in tMsg, adds the recorder's length and contentType "2", and
	 * passes the message to UploadFileThread. Clearing tMsg means each send needs a new recording.
	 */
	private void sendRecord() {
		try {
			Msg message = new Msg();
			// 文件扩展名
			message.setFileExt(this.tMsg.getFileExt());
			// 文件存放路径
			message.setSavePath(this.tMsg.getSavePath());
			// 文件名称
			message.setFileName(this.tMsg.getFileName());
			message.setContentType(this.tMsg.getContentType());
			message.setSendDate(Msg.getNowDate());
			message.setSendId(cid);
			message.setSendName(sname);

			message.setReceiveId(RECEIVE_ID);
			message.setReceiveName(RECEIVE_NAME);
			message.setChatRoomId("0");
			message.setRecordLength(rs.getRecLen() + "");
			message.setMsgType("1");

			message.setFileLength(message.getFileLength());
			message.setCotainFile(true);
			message.setSendType("1");
			message.setContentType("2");
			Log.e("message.toJSONString()", message.toJSONString());
			new UploadFileThread(message, handler, this).start();
			tMsg = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PICTURE) {
				try {
					Uri selectedImageUri2 = data.getData();
					Cursor cursor = this.getContentResolver().query(
							selectedImageUri2, null, null, null, null);
					// 移动光标记录
					cursor.moveToFirst();

					// The picked file is copied into the chat directory and renamed to a
					// 20-character id plus its extension. A thumbnail is then written next to it
					// with "_s" before the extension, so the id X with extension E gives X plus E
					// and X_s plus E. If the copy does not exist under its original name, nothing
					// is sent.
					String filePath = cursor.getString(1);
					String fileSize = cursor.getString(2);
					String fileName = cursor.getString(3);
					String fileOldPath = cursor.getString(4);
					// 生成文件存放路径
					String ext = FileUtil.getExt(fileName);
					String saveDir = Contant.getDownLoadDir("1"); // 接收目录
					// 全文件存放路径
					String fullSaveDir = Contant.getChatDir() + saveDir;

					String uuid = FileUtil.ConfirmId(20);
					// 文件存放新路径
					String savePath = fullSaveDir + uuid + ext;

					// 源文件
					File sourceFile = new File(filePath);
					// 源文件复制到新路径
					FileUtil.copy(sourceFile, new File(fullSaveDir));
					// 复制到新路径的文件
					File file2 = new File(fullSaveDir + sourceFile.getName());
					// 更换文件存放新路径
					File newPath = new File(savePath);
					if (file2.exists()) {
						// 重命名文件信息
						file2.renameTo(newPath);
						// 生成缩略图
						String miniPath = fullSaveDir + uuid + "_s" + ext;
						FileUtil.createMini(savePath, miniPath);

						final Msg msg = new Msg();
						// 文件扩展名
						msg.setFileExt(ext);
						// 文件大小
						msg.setFileLength(fileSize);
						// 文件存放路径
						msg.setSavePath(savePath);
						// 文件名称
						msg.setFileName(fileName);
						msg.setContentType("1");// 发送图片内容
						msg.setSendDate(Msg.getNowDate());
						msg.setSendId(cid);
						msg.setSendName(sname);
						msg.setReceiveId(RECEIVE_ID);
						msg.setReceiveName(RECEIVE_NAME);
						msg.setChatRoomId("0");
						msg.setContent("");
						msg.setMsgType("1");
						msg.setCotainFile(true);
						msg.setSendType("1");
						msg.setThumSavePath(miniPath);
						Log.e("message.toJSONString()", msg.toJSONString());
						new UploadFileThread(msg, handler, this).start();

					}
				} catch (Exception e) {
					Log.e("sendImg", "发图失败!" + e.getMessage());
				}

			}
		}

	}

	/**
	 * A null message is ignored. A database failure is only logged, and the message still stays in
	 * the visible list.
	 */
	private void refreshApdate(Msg message) {
		if (message != null) {
			this.msgList.add(message);
			this.adater.notifyDataSetChanged();
			try {
				DaoFactory.getConsultingDao().insert(message);
				Log.e("保存记录", "已保存!");
			} catch (DBException e) {
				Log.e("保存记录", "保存出错了:" + e);
			} catch (Exception e2) {
				Log.e("保存记录2", "保存出错了:" + e2);
			}

		}
	}

	/**
	 * Opens a chooser for any image type. The result comes back to onActivityResult under the
	 * SELECT_PICTURE request code.
	 */
	private void choseImg() {

		String saveDir = FileUtil.getAppRootPath() + "/upload_img/";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String filename = sdf.format(new Date());
		String savePath = saveDir + filename + ".JPEG";

		File f = new File(saveDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				SELECT_PICTURE);
	}

	/**
	 * 检测网络状态，如果未登录就登录
	 */
	private void checkStatus() {
		cid = AppConfig.getInstance().getStoreValue("MEMBER_ID");
		sname = AppConfig.getInstance().getStoreValue("MEMBER_NAME");
		if (cid == null || cid.trim().equals("")) {
			Log.e("未登录！！！", "未登录！....");
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		Use use = new Use();
		use.setMid(cid);
		use.setSname(sname);
		int isLogin = loginChat(use, handler);
		Log.e("登录结果：", isLogin + "");
		loginBt.setBackgroundColor(Color.WHITE);
		loginBt.setTextColor(Color.BLACK);
		switch (isLogin) {
		case 0:

			loginBt.setClickable(true);

			Toast.makeText(this, "登陆失败", Toast.LENGTH_LONG).show();
			statusText.setText("状态：登陆失败");
			break;
		case 1:
			// The tag "1" makes the next click on this button open history instead of logging in
			// again.
			loginBt.setTag("1");
			loginBt.setText("聊天记录");

			loginBt.setClickable(true);

			Toast.makeText(this, "登陆成功", Toast.LENGTH_LONG).show();
			this.setClickable(true);
			statusText.setText("状态：服务正常");
			break;
		case 2:
			loginBt.setText("重新登录");
			loginBt.setClickable(true);

			Toast.makeText(this, "服务繁忙", Toast.LENGTH_LONG).show();
			statusText.setText("状态：服务繁忙");
			break;
		default:
			break;
		}
	}

	/**
	 * 登陆
	 * 
	 * @param u
	 * @param handler
	 */
	public int loginChat(Use u, Handler handler) {
		int isLogin = 0;
		try {
			URL url = new URL(getResources().getString(R.string.im_web_root));
			int port = Integer.parseInt(getResources().getString(R.string.im_port));
			Socket s = new Socket(InetAddress.getByName(url.getHost()), port);
			s.setTcpNoDelay(true);
			s.setSendBufferSize(1024 * 1024);
			s.setReceiveBufferSize(1024 * 1024);
			s.setOOBInline(false);

			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			out.write(u.toJSONStringBytes());
			out.flush();
			String ms = CommonFunction.InputStreamToString(in);
			Log.e("登录后返回的内容", ms);
			Msg ms2 = new Msg(ms);
			if (ms2.getPass().equals("1")) {
				if (ms2.getReceiveId() != null
						&& !ms2.getReceiveId().trim().equals("")) {
					synchronized (ms2) {
						RECEIVE_ID = ms2.getReceiveId().trim();
						RECEIVE_NAME = ms2.getReceiveName().trim();
						Log.e("RECEIVE_ID", RECEIVE_ID);
						Log.e("RECEIVE_NAME", RECEIVE_NAME);
					}
					isLogin = 1;
					System.out.println("登陆成功");
					ClientThread ct = new ClientThread(s, handler, this);
					ManagerClientThread
							.addManagerClientThread(ms2.getSendId(), ct);
					ct.start();
				} else {
					Log.e("logstatus", "无空闲客服!");
					isLogin = 2;
				}
			} else {
				isLogin = 0;
				System.out.println("登陆失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isLogin;
	}

	@Override
	public void onBackPressed() {
		ending(1);
		super.onBackPressed();
	}
}
