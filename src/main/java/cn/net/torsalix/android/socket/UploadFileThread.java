/*
 * Uploads the local file at the message's savePath, together with the message JSON as parameter
 * "msgJsonStr", to the URL in string resource im_web_root_upload. The code posted to the handler
 * on success is chosen from contentType; failures and exceptions are only logged.
 */
package cn.net.torsalix.android.socket;

import cn.net.torsalix.android.activity.ConsultingActivity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.FormFile;
import cn.net.torsalix.android.common.SocketHttpRequester;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadFileThread extends Thread{
	
	private static final String TAG = "UploadIMFileThread";
	private Msg msg;
	  
	private Context context;
	private Handler handler;
	
	public UploadFileThread(Msg msg,Handler handler,Context context){
		this.msg=msg;
		this.handler=handler;
		this.context = context;
	}
	
	public void run() {
		doService();
	}
	 
	private void doService() {
		uploadFile(new File(msg.getSavePath()), msg);
	}

	
	/**
	 * 上传文件和消息到服务器
	 * @param file 文件
	 * @param msg 消息对象
	 */
	public void uploadFile(File file, Msg msg){
		Log.i(TAG, "upload start");
		
		try{
			// contentType "1" maps to SEND_IMG_SUC with "application/octet-stream", "2" to
			// SEND_RECORD_SUC with "audio/x-mpeg", and "3" to SEND_FILE_SUC with an empty type;
			// any other value keeps what at 0. A null contentType throws and lands in the catch.
			int what = 0;
			Map<String, String> params = new HashMap<String, String>();
			params.put("msgJsonStr", msg.toJSONString());

			String fileContentType = "";
			//图片
			if(msg.getContentType().equals("1")){
				fileContentType = "application/octet-stream";
				what = ConsultingActivity.SEND_IMG_SUC;
			}
			//语音
			if(msg.getContentType().equals("2")){
				fileContentType = "audio/x-mpeg";
				what = ConsultingActivity.SEND_RECORD_SUC;
			}
			if(msg.getContentType().equals("3")){
				what = ConsultingActivity.SEND_FILE_SUC;
			}

			FormFile formfile=new FormFile(file.getName(),file,"uf",fileContentType);
			
			boolean b = SocketHttpRequester.post(context.getResources().getString(R.string.im_web_root_upload), params, formfile);
			
			if(b){
				Log.i(TAG, "upload success");
	        	Message msgMessage = handler.obtainMessage();
	        	msgMessage.what = what;
	        	msgMessage.obj = msg;
	        	handler.sendMessage(msgMessage);
			}else{
				Log.i(TAG, "upload faile");
			}
			
			
			// Logged after the post returns, whether or not it succeeded.
			Log.e("sendFile", "文件传输完成");
			
		}catch (Exception e) {
			Log.i(TAG, "upload error");
			e.printStackTrace();
		}
		
		
		Log.i(TAG, "upload end");
	}
	
}
