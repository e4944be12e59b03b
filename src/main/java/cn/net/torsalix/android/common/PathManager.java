/*
 * Builds remote URLs and local file paths for audio, images, cached upload images and data packs.
 * Local paths go under appFolder on external storage when it is mounted, otherwise under
 * LeziyouConstant.OWN_DATAPATH. Local file names are the last path segment of the given URL.
 */
package cn.net.torsalix.android.common;

import android.os.Environment;

import java.io.File;

/**
 * 路径管理类
 */
public class PathManager {
	
	  public static final String WEBSITE = "http://www.travelguide.example/";
	  public static final String RESROOT = "http://192.168.18.80/travelguide/";
	  public static final String TESTROOT = "http://192.168.18.80/travelguide-api/api/";
	  public static final String PICROOT = WEBSITE; //图片根目录
      public static final String APIROOT = "http://api.travelguide.example/api/";//请求数据API目录
      /**
       * Prefix used for type-2 audio in getAudioPathWebsite.
       */
      public static final String SPOT_AUDIO_PATH = PICROOT + "showAudio/";
	  public static final String appFolder = ".leziyou";
	  /**
	   * Type codes accepted by getAudioPathWebsite; MediaManager passes them through as
	   * audio_type.
	   */
	  public static final int HOTSPOT_AUDIO_PATH_TYPE = 1;
	  public static final int SPOT_AUDIO_PATH_TYPE = 2;
	  /**
	   * 返回音频的网络完整路径
	   * type = 1  热点音频
	   * type = 2  景点音频
	   * 其他类型原样返回
	   * @param localPath
	   * @return
	   */
	  public static String getAudioPathWebsite(String localPath,int type){
		  // Null, empty and the literal text "null" all count as no audio. For example, type 2
		  // with "a.mp3" yields SPOT_AUDIO_PATH + "a.mp3", and type 3 returns "a.mp3" unchanged.
		  if ((localPath == null) || (localPath.equals("")) || localPath.equals("null")) return null;
		  
		  if(type == 1){
			 return PathManager.WEBSITE + localPath;
		  }else if(type == 2){
			return PathManager.SPOT_AUDIO_PATH + localPath;
		  }
		  else{
			  return localPath;
		  }
	  }
  	
	  /**
	   * 得到语音目录路径
	   * @return
	   */
	  public static String getAudioPath() {
			String sdStatus = Environment.getExternalStorageState();
			String audioDir = "";
			// External storage state is checked on every call, so the result can change if storage
			// is unmounted.
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				audioDir = Environment.getExternalStorageDirectory().getPath()+ "/" + appFolder + "/audio/";
			} else {
				audioDir = LeziyouConstant.OWN_DATAPATH + "/" + appFolder + "/audio/";
			}
		 return audioDir;
	  }
	  
	  /**
	   * 得到该语音资源的本地路径
	   * @param url
	   * @return
	   */
	  public static String getAudioPathLocal(String url){
		  String  audioUrl  = PathManager.getAudioPath();
	      // Takes the part after the last slash: "x/y/song.mp3" gives the directory plus
	      // "song.mp3". A URL with no slash, or null, returns only the directory.
	      if(url!= null && url.lastIndexOf("/") > -1){
	   		      audioUrl  = audioUrl + url.substring(url.lastIndexOf("/")+1);
	      }
		   return audioUrl;
	  }
	  
		/**
		 * 获取图片的网络完整路径
		 * @param imgURL
		 * @return
		 */
		public static String getImagePathUrl(String imgURL){
			if(AppMethod.isEmpty(imgURL)) return null;		
			String url = PathManager.PICROOT + imgURL;
			return url;
		}
		
		/**
		 * 得到应用的sdcard根路径
		 * @return
		 */
		public static String getAppRootPath(){
			String sdStatus = Environment.getExternalStorageState();
			String rootPath = "";
			if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				rootPath = Environment.getExternalStorageDirectory().getPath();
			} else {
				rootPath = LeziyouConstant.OWN_DATAPATH;
			}
			// Ends with a separator, so callers append subfolder names directly.
			rootPath = rootPath + File.separator + appFolder + File.separator;
			return rootPath;
		}
		
		/**
		 * 得到图片的本地路径
		 * @param imgURL
		 * @return
		 */
		public static String getImgLocalPath(String imgURL){
			String loaclPath = getAppRootPath();
			loaclPath = loaclPath + "img" + File.separator;
		    if(imgURL != null && imgURL.lastIndexOf("/") > -1){
		    	loaclPath = loaclPath + imgURL.substring(imgURL.lastIndexOf("/")+1);
		    }
			return loaclPath;
		}
		
		/**
		 * 得到未发送的微博本地图片缓存路径
		 * @param imgURL
		 * @return
		 */
	    public static String getWeiboImageCachePath(String imgURL){
	    	
	    	String  loaclPath = getAppRootPath();
	    	loaclPath = loaclPath + "weiboimg" + File.separator;
		    if(imgURL != null && imgURL.lastIndexOf("/") > -1){
		    	loaclPath += imgURL.substring(imgURL.lastIndexOf("/")+1);
		    }
		    // Creates only the directory, not the file, and returns the path even if mkdirs fails.
		    File f = new File(getAppRootPath() + "weiboimg" + File.separator);
		    if(!f.exists()){
		      f.mkdirs();
		    }
		   return loaclPath;
	   }
	 
	 
	   /** 
	    *   得到数据包的网络路径
	    * @param zipURL
	    * @return
	    */
	   public static String getWebPackPath(String zipURL){

	      return PathManager.WEBSITE + File.separator + "api" + File.separator + zipURL;
	   }
		
		/**
		 * 得到本地包
		 * @param imgURL
		 * @return
		 */
		public static String getLocalPackPath(String imgURL){
			// Same last-segment rule as the audio and image paths, under a "pack" subfolder.
			String loaclPath = getAppRootPath();
			loaclPath = loaclPath + "pack" + File.separator;
		    if(imgURL != null && imgURL.lastIndexOf("/") > -1){
		    	loaclPath = loaclPath + imgURL.substring(imgURL.lastIndexOf("/")+1);
		    }
			return loaclPath;
		}
	  
  
}
