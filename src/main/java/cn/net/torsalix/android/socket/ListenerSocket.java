/*
 * Watches the socket of one ClientThread from a separate thread, sending one byte of urgent data
 * every five seconds as a liveness probe. When the socket is null or closed, or the probe throws,
 * it stops the receiving loop, closes the socket and posts LOGIN_FAIL, then ends.
 */
package cn.net.torsalix.android.socket;

import cn.net.torsalix.android.activity.ConsultingActivity;
import android.os.Handler;
import android.os.Message;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 监听socket
 */
public class ListenerSocket extends Thread {
	
	private ClientThread ct;
	private Handler handler;
	private boolean is_running = false;

	
	public ListenerSocket(ClientThread ct,Handler handler){
		this.ct = ct;
		this.handler = handler;
		is_running = true;
	}
	
	public void run(){
		System.out.println("开始监听：");
		while (isIs_running()) {
			
			try {
				Socket socket = ct.getSocket();
				if (socket!=null && !socket.isClosed()) {
					
					//发送紧急数据检测连接是否正常
					socket.sendUrgentData(0xFF);
					System.out.println("监听socket, status is ok. date:"+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					
					
					// stopThread only clears the flag, so a running listener may take up to this
					// sleep to exit.
					sleep(5000L);
					
				} else {
					
					doService();
					
					// The loop stops after doService(), so each listener posts LOGIN_FAIL at most once.
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				
				doService();
				
				break;
			}
			
		}
		
	}
	
	/**
	 * 连接断开：停止接收线程，关闭socket并通知界面
	 */
	private void doService() {
		System.out.println("手机掉线了");
		
		try{
			ct.stopThread();
			// A null socket throws here; the exception is caught and LOGIN_FAIL is still posted
			// from finally.
			ct.getSocket().close();
		}catch (Exception e1) {
			e1.printStackTrace();
		}finally{
			Message message = handler.obtainMessage();
			message.what = ConsultingActivity.LOGIN_FAIL;
			handler.sendMessage(message);
			
		}
	
	}

	
	public void stopThread(){
		is_running = false;
	}
	
	public boolean isIs_running() {
		return is_running;
	}
}
