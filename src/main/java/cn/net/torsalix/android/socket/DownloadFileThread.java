/*
 * Downloads the file attached to a received message into a folder chosen by contentType under the
 * chat directory, and for images (contentType "1") also writes a thumbnail beside it. Each target
 * path is checked to lie inside that folder before anything is written. The local paths are stored
 * back on the same Msg object that is then posted.
 */
package cn.net.torsalix.android.socket;

import cn.net.torsalix.android.activity.ConsultingActivity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.Contant;
import cn.net.torsalix.android.common.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 下载图片的线程
 */
public class DownloadFileThread extends Thread{

	private Msg msg;
	private Handler handler;
	private Context context;
	
	public DownloadFileThread(Msg msg,Handler handler,Context context){
		super("下载服务端发送的图片线程");
		this.msg=msg;
		this.handler=handler;
		this.context = context;
	}
	
	@Override
	public void run() {
		//下载文件到对应类型的文件夹
	
		try{
			String	subDirPath=Contant.getDownLoadDir(msg.getContentType());
			String downDirPath=Contant.getChatDir()+subDirPath;
			// Plain concatenation: if downDirPath lacks a trailing separator, fullPath falls
			// beside the folder rather than in it, and isInsideDir then rejects it.
			String fullPath=downDirPath+msg.getFileName(); //获取全路径
			Log.e("保存的目录", fullPath);
			File file=new File(downDirPath);
			if(!isInsideDir(file, fullPath)){
				Log.e("下载 文件", "不成功!");
				return;
			}
			//目录不存在则创建
			if(!file.exists()){
				file.mkdirs();
			}
			if(FileUtil.download(context.getResources().getString(R.string.im_web_root)+subDirPath+msg.getFilePath(), fullPath, msg.getFileLength())){
				msg.setSavePath(fullPath);
				//生成图片缩略图
				if(msg.getContentType().equals("1")){
					
					// The extension is removed from the name and added back after "_s", e.g.
					// fileName "a.jpg" with fileExt ".jpg" gives "a_s.jpg".
					String miniFullPath=downDirPath+msg.getFileName().replace(msg.getFileExt(),"")+"_s"+msg.getFileExt();
					// If the thumbnail path falls outside the folder, no thumbnail is made and
					// thumSavePath stays unset, but the message is still posted.
					if(isInsideDir(file, miniFullPath)){
						FileUtil.createMini(fullPath, miniFullPath);
						msg.setThumSavePath(miniFullPath);
					}
				}
				// RECEIVE_FILE_SUC is posted only after a successful download. Failures and exceptions are only
				// logged.
				Message message=handler.obtainMessage();
				message.what=ConsultingActivity.RECEIVE_FILE_SUC;
				message.obj=msg;
				handler.sendMessage(message);
			}
			else{
				Log.e("下载 文件", "不成功!");
			}
		}
		catch (Exception e) {
			Log.e("下载 文件", "出错了");
			e.printStackTrace();
		}
	}
	
	private static boolean isInsideDir(File dir, String path) throws IOException {
		// Canonical paths resolve "." and ".." segments and symbolic links; the added separator
		// keeps a sibling such as "/chat/img2/x" from matching the base "/chat/img".
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return new File(path).getCanonicalPath().startsWith(base);
	}
	
}
