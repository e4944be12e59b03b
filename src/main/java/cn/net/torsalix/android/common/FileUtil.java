/*
 * Static helpers that download remote files to local storage, build local paths under an app
 * folder, and do basic file work. Every download variant opens a URLConnection, creates the parent
 * folders and target file, copies the stream in fixed-size blocks, and deletes the partial file
 * before rethrowing an IOException. The variants differ in how progress is reported (ProgressBar,
 * Handler messages) and whether a flag in AppCache or an item status can stop the loop early. The
 * resuming variants compare the local length with the remote Content-Length, request the rest with
 * a Range header, and write through RandomAccessFile from that offset. Path helpers put everything
 * under the external storage root when it is mounted, otherwise under
 * LeziyouConstant.OWN_DATAPATH, followed by appFolder.
 */
package cn.net.torsalix.android.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.net.torsalix.android.activity.CityDownloadActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileUtil {
	/**
	 * Relative folder name that getAppRootPath and getAduioPath append to the storage root.
	 */
	private static final String appFolder = PathManager.appFolder;//目录相对路径
	/**
	 * Returns true only when the saved file's byte count, as a decimal string, equals fileLength
	 * with surrounding whitespace trimmed; e.g. 2048 bytes written and fileLength " 2048 " gives
	 * true, and a non-numeric fileLength never matches.
	 */
	public static boolean download(String downloadUrl,String localFilePath,String fileLength) throws IOException {
		boolean result=false;
		final int bufferSize=512;
		final File file = new File(localFilePath);
		try {
			final URL url = new URL(downloadUrl);
			final URLConnection conn = url.openConnection();
			// open input
			conn.setDoInput(true);
			conn.connect();
			final InputStream iStream = conn.getInputStream();
			
			if(iStream == null)	{
				throw new RuntimeException("stream is null");
			}
			
			long size=0;
			
			// Parent folders are created so FileOutputStream can open the path; localFilePath must
			// therefore name a parent directory, since getParentFile() is null for a bare file
			// name.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			if (!file.exists()) {
				file.createNewFile();
			}
			
			// Opening the stream truncates any existing file, so a repeated download replaces the
			// old content rather than appending to it.
			final FileOutputStream oStream = new FileOutputStream(file);
			final byte[] buffer = new byte[bufferSize];
			
			while(true) {
				final int bufferLength = iStream.read(buffer);
				// read returns -1 at end of stream; a return of 0 also ends the copy here.
				if(bufferLength <= 0) {
					break;
				}
				oStream.write(buffer, 0, bufferLength);
				size+=bufferLength;
			}
			oStream.close();
			iStream.close();
		}
		catch(IOException ex)
		{
			// On an I/O failure the partially written file is removed so no half-written file
			// stays at the path, then the same exception propagates to the caller.
			if( file.exists() )
			{
				file.delete();
			}
			throw ex;
		}
		// Reached only when the copy finished without an IOException, so the length check always
		// sees a complete transfer.
		result=Long.toString(file.length()).equals(fileLength.trim());
		return result;
	}
	//下载方法
	public static void download(String downloadUrl,String localFilePath) throws IOException {
		// Same transfer as the four-argument overload but with no length check; success is
		// signalled only by returning without an exception.
		final int bufferSize=512;
		final File file = new File(localFilePath);
		try {
			final URL url = new URL(downloadUrl);
			final URLConnection conn = url.openConnection();
			// open input
			conn.setDoInput(true);
			conn.connect();
			final InputStream iStream = conn.getInputStream();
			
			if(iStream == null)	{
				throw new RuntimeException("stream is null");
			}
			
			long size=0;
			
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			if (!file.exists()) {
				file.createNewFile();
			}
			
			final FileOutputStream oStream = new FileOutputStream(file);
			final byte[] buffer = new byte[bufferSize];
			
			while(true) {
				final int bufferLength = iStream.read(buffer);
				if(bufferLength <= 0) {
					break;
				}
				oStream.write(buffer, 0, bufferLength);
				size+=bufferLength;
			}
			oStream.close();
			iStream.close();
		}
		catch(IOException ex)
		{
			if( file.exists() ) {
				file.delete();
			}
			throw ex;
		}
	}
	/**
	 * Cache download that does nothing when a file already exists at localFilePath, so an existing
	 * cached copy is never refreshed by this method.
	 */
	public static void downloadForCache(String downloadUrl,String localFilePath) throws IOException {
		Log.w("web", ""+downloadUrl);
		URL url = new URL(downloadUrl);
		File file = new File(localFilePath);
		Log.w("local", localFilePath+file.exists());
		Log.w("web", ""+downloadUrl);
		if(!file.exists()){
			// Data goes first to localFilePath plus ".temp" and takes the final name only after
			// the whole stream is copied, so the final path never holds a partial download.
			File tempfile = new File(localFilePath+".temp");
			try {
				final URLConnection conn = url.openConnection();
				// open input
				conn.setDoInput(true);
				conn.connect();
				final InputStream iStream = conn.getInputStream();
				if(iStream == null)	{
					throw new RuntimeException("stream is null");
				}
				if (!tempfile.getParentFile().exists()) {
					tempfile.getParentFile().mkdirs();
				}
				if (!tempfile.exists()) {
					tempfile.createNewFile();
				}
				final FileOutputStream oStream = new FileOutputStream(tempfile);
				final byte[] buffer = new byte[1024];

				while(true) {
					final int bufferLength = iStream.read(buffer);
					if(bufferLength <= 0) {
						break;
					}
					oStream.write(buffer, 0, bufferLength);
				}
				oStream.close();
				iStream.close();
				File refile = new File(localFilePath);
				// The rename result is only logged; if it returns false the data stays under the
				// .temp name and the next call downloads again because the final file still does
				// not exist.
				if(tempfile.renameTo(refile)){
				Log.w("reName", "true");
				};
			}
			catch(IOException ex)
			{
				// Only the temp file is deleted on failure; the final path was never written.
				if( tempfile.exists() ) {
					tempfile.delete();
				}
				throw ex;
			}	
		}
	}
	
	//下载方法 带有进度条
	public static void download(String downloadUrl,String localFilePath,ProgressBar progressPB) throws IOException {
		// Progress bar variant: the bar's maximum is the server's Content-Length and its progress
		// is set to the running byte total after every 1024-byte block.
		final int bufferSize=1024;
		URL url = new URL(downloadUrl);
		final File file = new File(localFilePath);
		try {
			final URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			final InputStream iStream = conn.getInputStream();
			// getContentLength returns -1 when the server sends no length header.
			final int totalSize = conn.getContentLength();
			if(iStream == null)	{
				throw new RuntimeException("stream is null");
			}
			
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			if (!file.exists()) {
				file.createNewFile();
			}
			
			final FileOutputStream oStream = new FileOutputStream(file);
			final byte[] buffer = new byte[bufferSize];
			int downloadedSize=0;
			progressPB.setMax(totalSize);
			progressPB.setProgress(0);
			Log.w("totalSize", ""+totalSize);
			while(true) {
				
				final int bufferLength = iStream.read(buffer);
				if(bufferLength <= 0) {
					break;
				}
				oStream.write(buffer, 0, bufferLength);
				downloadedSize+=bufferLength;
				progressPB.setProgress(downloadedSize);
				Log.w("download", downloadedSize+"----");
			}
			oStream.close();
			iStream.close();
		}
		catch(IOException ex)
		{
			if( file.exists() ) {
				file.delete();
			}
			throw ex;
		}
	}
	//下载方法 在设置下进行重载
	public static void download4setting(String downloadUrl,String localFilePath,Handler sessionHandle) throws IOException {
		// Sends progress to sessionHandle with what set to 277 and stops early when AppCache holds
		// a non-null "isStopD" entry; an early stop keeps the partial file and returns normally
		// without an exception.
		final int bufferSize=1024;
		URL url = new URL(downloadUrl);
		final File file = new File(localFilePath);
		try {
			final URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			final InputStream iStream = conn.getInputStream();
			final int totalSize = conn.getContentLength();
			if(iStream == null)	{
				throw new RuntimeException("stream is null");
			}
			
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			if (!file.exists()) {
				file.createNewFile();
			}
			
			final FileOutputStream oStream = new FileOutputStream(file);
			final byte[] buffer = new byte[bufferSize];
			int downloadedSize=0;
			Message message;
			int i=0;
			Log.w("totalSize", ""+totalSize);
			while(true) {
				final int bufferLength = iStream.read(buffer);
				// The stop flag is checked before each write, so a stop takes effect within one
				// 1024-byte block.
				if(bufferLength <= 0||AppCache.get("isStopD")!=null) {
					break;
				}
				oStream.write(buffer, 0, bufferLength);
				downloadedSize+=bufferLength;
				i++;
				// A message goes out on every 10th block, about every 10240 bytes, which limits
				// the number of messages posted to the handler.
				if(i%10==0){
					message=sessionHandle.obtainMessage();
					message.what=277;
					Bundle b =new Bundle();
					// Integer percentage rounded down plus one: with downloadedSize 10240 and
					// totalSize 40960, 10240*100/40960 = 25, sent as 26.
					int temp=(downloadedSize*100/totalSize)+1;
					Log.w("temp", temp+"");
					// Receivers read the percentage from the message Bundle under the key "i".
					b.putInt("i", temp);
					message.setData(b);
					sessionHandle.sendMessage(message);
				}
			}
			oStream.close();
			iStream.close();
		}
		catch(IOException ex)
		{
			if( file.exists() ) {
				file.delete();
			}
			throw ex;
		}
	}
	//下载方法 通过Handler发送进度
	public static void download(String downloadUrl,String localFilePath,Handler sessionHandle,int msg_what) throws IOException {
		// Like download4setting, but the caller chooses message.what and a finally block closes
		// both streams on every exit path.
		final int bufferSize=1024;
		URL url = new URL(downloadUrl);
		final File file = new File(localFilePath);
		// Declared outside the try so the finally block can close whichever streams were actually
		// opened.
		InputStream iStream=null;
		FileOutputStream oStream=null;
		try {
			final URLConnection conn = url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			iStream = conn.getInputStream();
			final int totalSize = conn.getContentLength();
			if(iStream == null)	{
				throw new RuntimeException("stream is null");
			}
			
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
			if (!file.exists()) {
				file.createNewFile();
			}
			
			oStream = new FileOutputStream(file);
			final byte[] buffer = new byte[bufferSize];
			int downloadedSize=0;
			Message message;
			int i=0;
			while(true) {
				
				final int bufferLength = iStream.read(buffer);
				if(bufferLength <= 0||AppCache.get("isStopD")!=null) {
					break;
				}
				oStream.write(buffer, 0, bufferLength);
				downloadedSize+=bufferLength;
				i++;
				if(i%10==0){
					message=sessionHandle.obtainMessage();
					message.what=msg_what;
					Bundle b =new Bundle();
					// Same percentage formula as download4setting: integer percent rounded down,
					// then one added.
					int temp=(downloadedSize*100/totalSize)+1;
					b.putInt("i", temp);
					message.setData(b);
					sessionHandle.sendMessage(message);
				}
			}
		}
		catch(IOException ex)
		{
			if( file.exists() ) {
				file.delete();
			}
			throw ex;
		}finally{
			// Runs after the catch has deleted the file on an IOException, and also after the
			// early break on the stop flag, which leaves the partial file in place.
			if(oStream!=null){
				oStream.close();
			}
			if(iStream!=null){
				iStream.close();
			}
		}
	}
	//得到项目的根路径
	public static String getAppRootPath() {
		// Uses the external storage root only when its state is MEDIA_MOUNTED; the returned path
		// always ends with a separator, so callers append names directly, as writeMessage does.
		String sdCardStatus=Environment.getExternalStorageState();
		String path="";
		if(sdCardStatus.equals(Environment.MEDIA_MOUNTED)){
			//判断SDcard是否存在
			path=Environment.getExternalStorageDirectory().getPath();
		}else{//若不存在，使用程序自身的数据目录
			path=LeziyouConstant.OWN_DATAPATH;
		}
		return path+File.separator+appFolder+File.separator;
	}

	//得到图片URL 对应的本地路径
	public static String getImgLocalPath(String imgUrl) {
		String filePath = null;
		// Returns null for an empty URL as judged by AppMethod.isEmpty, so callers must handle a
		// null path.
		if(AppMethod.isEmpty(imgUrl)) {
			return filePath;
		}
		else {
			filePath = getAppRootPath();
			filePath += "img" + File.separator;
			// The local name is the URL text after the last slash, placed in an img folder under
			// the root; e.g. "pics/2/b.png" maps to root + "img/b.png", and a URL with no slash
			// returns the img folder path itself.
			return imgUrl != null && imgUrl.lastIndexOf("/") > -1 ? (filePath + imgUrl.substring(imgUrl.lastIndexOf("/") + 1)) : filePath;
		}
	}

	/**
	 * Same storage choice as getAppRootPath but joined with "/" and ending in an audio folder with
	 * a trailing slash, so a file name can be appended directly.
	 */
	public static String getAduioPath() {
		String sdCardStatus=Environment.getExternalStorageState();
		String path="";
		if(sdCardStatus.equals(Environment.MEDIA_MOUNTED)){//判断SDcard是否存在
			path=Environment.getExternalStorageDirectory().getPath()+"/"+appFolder+"/audio/";
		}else{//若不存在，使用程序自身的数据目录
			path=LeziyouConstant.OWN_DATAPATH+"/"+appFolder+"/audio/";
		}
		Log.w("audioPath:", path);
		return path;
	}
	
	public static String getAudioPath(String mp3Url) {
		String filePath = getAduioPath();
		// A null URL or one with no slash leaves the bare audio folder path as the result.
		if(mp3Url != null && mp3Url.lastIndexOf("/") > -1)
			filePath += mp3Url.substring(mp3Url.lastIndexOf("/") + 1);
		Log.w("audioPath", filePath);
		return filePath;
	}
	//安装APK
	
	public static void installApk(String apkfile,Activity activity){
		// Opens the file with the package-archive MIME type through an ACTION_VIEW intent;
		// FLAG_ACTIVITY_NEW_TASK is added to the intent before it is started.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = null;
		//设置intent的data和type属性
		String end=apkfile.substring(apkfile.lastIndexOf(".")+1,apkfile.length()).toLowerCase();
		// The extension is the lower-cased text after the last dot; with no dot, lastIndexOf gives
		// -1 and the whole name is compared, so "x.APK" and a bare "apk" both match, while
		// anything else only shows a toast.
		if(end.equals("apk")){
			type="application/vnd.android.package-archive";
		}
		if(type!=null){
			intent.setDataAndType(Uri.fromFile(new File(apkfile)),type);
			activity.startActivity(intent);
		}else{
			Toast.makeText(activity, "未找到更新文件", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 向根目录下的文件追加内容
	 * @param path 文件名
	 * @param message 文件内容
	 */
	public static void writeMessage(String path,String message){
		// path is joined to getAppRootPath without adding a separator because the root already
		// ends with one; any exception, such as a missing parent folder in createNewFile, is
		// swallowed and nothing is written.
		try{
			String sdCardStatus="";
			sdCardStatus=getAppRootPath();
			File file =new File(sdCardStatus+path);
			 if (!file.exists()) {
	                file.createNewFile();
	            }
			 // The true flag makes FileWriter append; no newline is added, so consecutive messages
			 // run together.
			 FileWriter fw =new FileWriter(file,true);
			 fw.write(message);
			 fw.close();
		}catch(Exception e){
			
		}
	}

	/**
	 * Lines are joined with no separator because readLine drops line endings, so a file holding
	 * "a", a newline and "b" reads as "ab"; bytes are decoded with the platform default charset.
	 */
	public static String read(String filePath) throws Exception {
			StringBuffer strContent = new StringBuffer();
			File fPath = new File(filePath);
			if( !fPath.exists() ) {
				// A missing file is reported by throwing; read errors after opening are only
				// printed, and the text read so far is returned.
				throw new Exception("读取文件:文件不存在!file:" + filePath);
			}
			
			FileInputStream inputStream = null;
			InputStreamReader isReader = null;
			BufferedReader bufferReader = null;
			// read file
			try {
				inputStream = new FileInputStream(fPath);
				
				isReader = new InputStreamReader(inputStream);
				bufferReader = new BufferedReader(isReader);

				// read data
				String line = null;
				while ((line = bufferReader.readLine()) != null) {
					strContent.append(line);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				if( bufferReader != null ) {
					bufferReader.close();					
				}
				if( isReader != null ) {
					isReader.close();					
				}
				if( inputStream != null ) {
					inputStream.close();					
				}
			}
			
			return strContent.toString();
		
	}
	/**
	 * 复制文件或文件夹到目标文件夹下
	 * @param resFile File 原文件或文件夹
	 * @param objFolderFile File 目标文件夹
	 */
	public static void copy(File resFile, File objFolderFile) throws IOException {
		// A missing source does nothing. A file is copied into objFolderFile under its own name,
		// overwriting any existing copy; a folder is recreated inside objFolderFile and its
		// children copied into it recursively, e.g. folder "a" holding "x.txt" copied to "out"
		// yields out/a/x.txt.
		if(resFile.exists()){ //文件存在时
			if(!objFolderFile.exists()){ //目标文件夹不存在时
				objFolderFile.mkdirs();
			}
			
			if(resFile.isFile()){ //当前为文件
				File objFile = new File(objFolderFile.getPath()+File.separator+resFile.getName());
				InputStream ins = new FileInputStream(resFile);
				FileOutputStream outs = new FileOutputStream(objFile);
				// A 512 KB buffer; each pass writes only the bytes actually read, so the final
				// short block is not padded.
				byte[] buffer = new byte[1024*512];
				int length;
				while ((length = ins.read(buffer)) != -1)	{
					//只写入本次读到的字节数
					outs.write(buffer, 0, length);
				}
				ins.close();
				outs.flush();
				outs.close();
			}else{ //当前为文件夹
				String objFolder = objFolderFile.getPath()+File.separator+resFile.getName();
				File _objFolderFile = new File(objFolder);
				_objFolderFile.mkdirs();
				
				for(File sf : resFile.listFiles()){
					copy(sf, new File(objFolder));
				}
			}
		}
	}
	  /**
	      * 加载本地图片
	      * @param url
	      * @return
	      */ 
	    public static Bitmap getLoacalBitmap(String url) {   
	         try {   
	              // Returns null when the file cannot be opened; decodeStream also yields null
	              // when the data is not a decodable image.
	              FileInputStream fis = new FileInputStream(url); 
	              return BitmapFactory.decodeStream(fis);   
	         } catch (FileNotFoundException e) {   
	              e.printStackTrace();   
	              return null;   
	         }   
	    }
	    
	    /**
	     * 删除某个文件夹下的所有文件夹和文件
	     * @param file
	     */
	    public static void deleteFile(File file) {   
	        // Deletes depth-first: children go before their folder because File.delete fails on a
	        // non-empty folder; a missing path only prints a message.
	        if(file.exists()){//判断文件是否存在   
	            if(file.isFile()){//判断是否是文件   
	                file.delete();//删除文件   
	            }else if(file.isDirectory()){//否则如果它是一个目录   
	                File[] files = file.listFiles();//声明目录下所有的文件 files[];   
	                for(int i = 0;i < files.length;i++){//遍历目录下所有的文件   
	                    deleteFile(files[i]);//把每个文件用这个方法进行迭代   
	                }   
	            }   
	            // Runs for plain files as well, where the file is already gone and this second
	            // delete has no effect.
	            file.delete();//删除文件夹   
	        }else{   
	            System.out.println("所删除的文件不存在！"+'\n');   
	        }   
	    }
		/** 得到远程文件大小**/
	    public static  int getRemoteFileSize(String Url) {
	    	// Returns 0 when opening the connection throws, otherwise the Content-Length value,
	    	// which is -1 when the server sends none.
	    	int fileSize = 0;
	    	try {
				HttpURLConnection con  = (HttpURLConnection) new URL(Url).openConnection();
				fileSize = con.getContentLength();
				con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return fileSize;
	    }
		//断点下载
	    public static void down4Con(String Url,String path,ProgressBar progressPB) throws Exception{
	    	// Resumes only when the local file is non-empty and shorter than the remote size; e.g.
	    	// local 3000 bytes and remote 10000 send "bytes=3000-", seek to 3000, and start the
	    	// bar at 3000.
	    	Log.w("Url", Url);
	    	Long nPos = 0L;
	    	RandomAccessFile oSavedFile = null;
	    	long localSize = 0L;
	    	File file = new File(path);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			if(!file.exists()){
				file.createNewFile();
			}else{
				localSize=file.length();
			}		
			int totalSize = getRemoteFileSize(Url);
			// When the local file is empty, or at least as long as the remote file, nPos stays 0
			// and the whole file is requested and written from the start.
			if((localSize<totalSize)&&(localSize!=0)){
				Log.w("downLoad", "文件續傳");
				//设置POS 为当前文件末尾
				nPos = localSize;
			}
			URL url=new URL(Url);
			HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "NetFox");
			//此处追加 断点续传主要代码
			String szProperty ="bytes="+nPos+"-";
			// HTTP header names are case-insensitive, so "RANGE" is sent as the standard Range
			// header asking for bytes from nPos to the end.
			httpConnection.setRequestProperty("RANGE",szProperty);
			InputStream input = httpConnection.getInputStream();
			// Mode "rw" opens the existing file without truncating it, so bytes before nPos are
			// kept and the seek below appends after them.
			oSavedFile = new RandomAccessFile(path,"rw");
			Log.w("totalsize", ""+totalSize);
			progressPB.setMax(totalSize);
			progressPB.setProgress((int)localSize);
			oSavedFile.seek(nPos);
			byte[] b = new byte[1024];
			int downloadedBytes=(int)localSize;
			int i=0;
			while(true) {
				int nRead = input.read(b,0,1024);
				if(nRead<=0){
					break;
				}
				oSavedFile.write(b,0,nRead);
				downloadedBytes += nRead;
				i++;
				progressPB.setProgress(downloadedBytes);
			}
			input.close();
			oSavedFile.close();
	    }
	    //断点下载
	    public static void downloadForCityContinueOrPause(String Url,CityDownloadActivity.CityListItem citem,Handler sessionHandle) throws Exception{
	    	// Resume logic of down4Con applied to a city list item: the file is citem.packPath and
	    	// progress goes to the item's own progress bar. The loop continues only while
	    	// citem.getStatus() is 2. Every 20th block, about 20480 bytes, it updates the bar and
	    	// sends a message with what 264 and citem as obj. Exceptions are caught here and
	    	// reported through the item status, not rethrown.
	    	Log.w("Url", Url);
	    	Long nPos = 0L;
	    	RandomAccessFile oSavedFile = null;
	    	InputStream input = null;
	    	long localSize = 0L;
	    	try{
	    		File file = new File(citem.packPath);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				if(!file.exists()){
					file.createNewFile();
				}else{
					localSize=file.length();
				}		
				int totalSize = getRemoteFileSize(Url);//远程文件大小
				if((localSize<totalSize)&&(localSize!=0)){
					Log.w("downLoad", "文件續傳");
					//设置POS 为当前文件末尾
					nPos = localSize;
				}
				URL url=new URL(Url);
				HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
				httpConnection.setRequestProperty("User-Agent", "NetFox");
				String szProperty ="bytes="+nPos+"-";
				httpConnection.setRequestProperty("RANGE",szProperty);
				input = httpConnection.getInputStream();
				oSavedFile = new RandomAccessFile(citem.packPath,"rw");
				Log.w("totalsize", ""+totalSize);
				citem.viewHolder.progressBar.setMax(totalSize);
				citem.viewHolder.progressBar.setProgress((int)localSize);
				oSavedFile.seek(nPos);
				byte[] b = new byte[1024];
				int downloadedBytes=(int)localSize;
				int i=0;
				while(true) {
					int nRead = input.read(b,0,1024);
					// Status is checked before each write, so another thread changing it stops the
					// copy within one block; the bytes already written stay, and the next call
					// resumes from the file's length.
					if(nRead<=0||citem.getStatus()!=2){
						break;
					}
					oSavedFile.write(b,0,nRead);
					downloadedBytes += nRead;
					i++;
					if(i%20==0){
						citem.viewHolder.progressBar.setProgress(downloadedBytes);
						sessionHandle.sendMessage(sessionHandle.obtainMessage(264, citem));
					}
				}
				// After the loop ends, status 3 is left as is and any other value becomes 6.
				if(citem.getStatus()!=3){
					citem.setStatus(6);
				}
	    	}catch(Exception e){
	    		// Any failure, including a network or file error, sets status 7 before the streams
	    		// are closed.
	    		citem.setStatus(7);
	    		e.printStackTrace();
	    	}finally{
	    		try{
	    			if(input!=null){
	    				input.close();
	    			}
	    			if(oSavedFile!=null){
	    				oSavedFile.close();
	    			}
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    	}
	    }
	    public static String getExt(String fileName) {
	    	// Returns the extension including the dot, case preserved, from the trimmed name; e.g.
	    	// "photo.JPG " gives ".JPG", while null, blank or dotless names give "".
	    	return fileName == null || fileName.trim().equals("")||fileName.lastIndexOf(".")==-1 ? "" : fileName.trim().substring(fileName.trim().lastIndexOf("."), fileName.trim().length());
	    }
	    
		    /**
		     * The image is first decoded in full through BitmapDrawable only to read its width,
		     * then decoded again with inSampleSize and saved as JPEG at quality 80 to newPath;
		     * errors are logged, not thrown.
		     */
		    public static void createMini(String resPath,String newPath)
			{
				try
				{
					Bitmap loadBitmap=null;
					int screenwidth=480;
					int temp=1;
					BitmapDrawable daDrawable = new BitmapDrawable(new FileInputStream(new File(resPath)));
					
					// Widths above 480 px use width/380 with integer division as the sample size,
					// e.g. 1900 gives 5 and 500 gives 1; narrower images keep 1, and the decoder
					// may round the value down to a power of two.
					if(daDrawable.getBitmap().getWidth()>screenwidth)
					{
						temp=380;
						temp=daDrawable.getBitmap().getWidth()/temp;
					}
					android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
					opts.inSampleSize = temp;//按宽度计算的缩小倍数
					opts.inJustDecodeBounds = false;
					loadBitmap = BitmapFactory.decodeFile(resPath, opts);


					BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(new File(newPath)));
					loadBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
					bos.close();
					Log.e("thumb", newPath);
				}
				catch (Exception e)
				{
					Log.e("生成缩略图","出错了");
					e.printStackTrace();
				}

			}
		    /**
		     * Builds an id from the 14-digit local time yyyyMMddHHmmss followed by sLen random
		     * characters from a 36-character alphabet, so sLen 4 gives an 18-character id.
		     */
		    public static String ConfirmId(int sLen){
		    	 SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		    	  Calendar now = Calendar.getInstance();
		    	  String datetime = fmt.format(now.getTime());
		    	  String charAarry = "1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		    	  int vLen = charAarry.length();
		    	  StringBuffer temp = new StringBuffer();
		    	  temp.append(datetime);
		    	  int index;
		    	  for(int i=0; i < sLen; i++){
		    	   // Math.random()*37 yields 0 to 36; 36 is clamped to 35, the last character, so
		    	   // substring stays within the alphabet.
		    	   index=(int)(Math.random()*37.0);
		    	   if(index > (vLen-1)) index = vLen -1;
		    	   temp.append(charAarry.substring(index,index+1));
			    	  }
		    	  return temp.toString();
		    	 }
	}
