/*
 * Writes one message as newline-terminated JSON on the socket of the ClientThread registered under
 * its sendId, then posts SEND_MSG_SUC. Any failure is only printed and nothing is posted.
 */
package cn.net.torsalix.android.socket;

import cn.net.torsalix.android.activity.ConsultingActivity;
import android.os.Handler;
import android.os.Message;

import java.io.OutputStream;
import java.net.Socket;

/**
 * 发送socket线程
 */
public class SendTextMsgThread extends Thread {

	private Msg msg;
	private Handler handler;

	public SendTextMsgThread(Msg msg, Handler handler) {
		this.msg = msg;
		this.handler = handler;
	}

	public void run() {
		doService();
	}

	private void doService() {

		try {
			// With no thread registered under sendId the lookup returns null, so this line throws
			// and lands in the catch.
			Socket socket=ManagerClientThread.getCilentThread(msg.getSendId()).getSocket();
			OutputStream os=socket.getOutputStream();
			os.write(msg.toJSONString().getBytes());
			os.flush();
			// SEND_MSG_SUC is posted only after the write and flush succeed.
			Message message = handler.obtainMessage();
			message.what = ConsultingActivity.SEND_MSG_SUC;
			message.obj = msg;
			handler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
