package cn.net.torsalix.android.socket;

import cn.net.torsalix.android.activity.ConsultingActivity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.net.torsalix.android.common.CommonFunction;

import java.io.InputStream;
import java.net.Socket;

/**
 * 客户端接收的线程
 */
public class ClientThread extends Thread{

	private Socket socket;
	private boolean is_running=false;
	private boolean is_login=true;
	private Context context;
	private Handler handler;
	private ListenerSocket listenerSocket;
	
	/**
	 * Socket and handler are assigned before the listener starts. Its first probe reads
	 * getSocket(), and a null socket makes it close down and post LOGIN_FAIL at once.
	 */
	public ClientThread(Socket socket,Handler handler,Context context){
		this.setSocket(socket);
		this.handler=handler;
		is_running=true;
		setIs_login(true);
		this.context = context;
		//开启检测socket的连接状态
		listenerSocket = new ListenerSocket(this, handler);
		listenerSocket.start();
	}

	@Override
	public void run() {
		
		// The loop ends when stopThread() clears the flag (the listener does this on a failed
		// probe), or through the break and return paths below.
		while (is_running) {
			if (socket!=null&&!socket.isClosed()) {//===============================        线程循环        ====================start
				try {
					InputStream is = socket.getInputStream();
					String json=CommonFunction.InputStreamToString(is);
					Log.e("接收到的内容:",json);
					// These literal strings are matched before any JSON parsing, because
					// Msg(String) cannot parse them.
					if ("continue".equals(json)) { //继续接收数据
						Log.e("未检测到内容:",json);
						continue;
					}
					if ("break".equals(json)) {
						Log.e("socket已经关闭",json);
						listenerSocket.stopThread(); //停止检测服务器状态的线程
						break;
					}
					// Here the socket is closed and LOGIN_FAIL is posted from finally, so the handler is
					// told even if close() throws.
					if("connectionTimedOut".equals(json)||"connectionResetByPeer".equals(json)){ //当前网络波动
						listenerSocket.stopThread(); //停止检测服务器状态的线程
						try {
							if(socket!=null&&!socket.isClosed()){
								socket.close();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}finally{
							Message message=handler.obtainMessage();
							message.what=ConsultingActivity.LOGIN_FAIL;
							handler.sendMessage(message);
						}
						return;
						
					}
					Msg msg=new Msg(json);
					//根据状态码处理
					if(msg.getPass()!=null){
						if(msg.getPass().equals("5")){ //转接
							Message message=handler.obtainMessage();
							message.obj=msg;
							message.what=ConsultingActivity.RE_ASIGN_SUC;
							handler.sendMessage(message);
							Log.e("转接name",msg.getReceiveName()+msg.getReceiveName());
							Log.e("转接id",msg.getReceiveId()+msg.getReceiveId());
							continue;
						}
						else if(msg.getPass().equals("4")){ //当前用户已经离线
							listenerSocket.stopThread(); //停止检测服务器状态的线程
							try {
								if(socket!=null&&!socket.isClosed()){
									socket.close();
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}finally{
								Message message=handler.obtainMessage();
								message.what=ConsultingActivity.CHAT_SEV_END;
								handler.sendMessage(message);
							}
							return ;
						}
					}
					
					//处理聊天消息类型			
					if(msg.getMsgType().equals("1")){ //聊天消息
						 
						// The message is marked as received. File messages are posted later as RECEIVE_FILE_SUC
						// by DownloadFileThread. Plain text gets contentType "0" and is posted as
						// RECEIVE_MSG_SUC at once.
						msg.setSendType("2"); 
						if(msg.isCotainFile()){
							
							Log.e("是否有文件:","有文件传入:"+msg.getId());
							new DownloadFileThread(msg,handler,context).start();
						}else{
							Log.e("是否有文件:","无文件传入");
							msg.setContentType("0");
							Message message=handler.obtainMessage();
							message.obj=msg;
							message.what=ConsultingActivity.RECEIVE_MSG_SUC;
							handler.sendMessage(message);
							
						}
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(e.getMessage());
					// If close() itself throws, the loop continues instead of breaking.
					try {
						socket.close();
					} catch (Exception e1) {
						
						e1.printStackTrace();
						continue;
					}
					break;
				}} //===============================        线程循环        ====================end
		
		} 
		
	}
	public void setSocket(Socket socket) {
		this.socket = socket;
	}

	public Socket getSocket() {
		return socket;
	}

	public void setIs_login(boolean is_login) {
		this.is_login = is_login;
	}

	
	/**
	 * This only clears the flag. A read already in progress is not interrupted, so the stop takes
	 * effect at the next loop check.
	 */
	public void stopThread(){
		is_running=false;
	}
	
}
