/*
 * Holds the string codes the program passes around for message kinds, content kinds, system
 * signals and login results, plus two helpers that build directory paths from them. getChatDir
 * joins the app root with a "chat" folder, and getDownLoadDir picks a cache subfolder by content
 * type code.
 */
package cn.net.torsalix.android.common;

import java.io.File;

/**
 * 程序中的一些常量
 */
public class Contant {
	//文本类消息通信
	public static final String MESSAGE_TYPE_ADVISORY="1";
	/**
	 * "2" and "3" are the codes for content and group messages, beside the advisory code "1".
	 */
	public static final String MESSAGE_TYPE_CONTENTMSG="2";
	public static final String MESSAGE_TYPE_GROUPMSG="3";
	/*消息体传递字段*/
	public static final String MSG_JSON_STR="msgJsonStr";
	//消息图形类型
	public static final String CONTENT_TYPE_IMG="1";
	//消息音频类型
	public static final String CONTENT_TYPE_AUDIO="2";
	//消息文件类型
	public static final String CONTENT_TYPE_FILE="3";
	
	//系统类消息标识
	//更新服务
	public static final String CHANGE_SERV="5";
	//主动退出聊天
	public static final String CHAT_EXIT="4";

	/**
	 * 聊天文件的目录
	 * @return
	 */
	public static String getChatDir(){
		// The result is the app root path followed by "chat" and the platform separator, so
		// callers can append a file name directly.
		StringBuilder builder=new StringBuilder(String.valueOf(FileUtil.getAppRootPath()));
		builder.append("chat").append(File.separator);
		return builder.toString();
	}
	//录音的格式
	public static final String RECORD_EXT=".amr";
	
	//音频内容类型
	public static final String AUDIO_CONTENTTYPE="audio/x-mpeg";
	
	public static final String IMAGE_CONTENTTYPE="application/octet-stream";
	
	public static final String PARAMETER_FILE_NAME = "uf";
	
	//用户登录成功
	public static final String LOG_SUC = "1";
	//用户登录失败
	public static final String LOG_FAIL = "2";
	//注销
	public static final String LOGOUT = "3";
	
	/**
	 * 通过类型断文件下载缓存目录
	 * @param cType
	 * @return
	 */
	public static String getDownLoadDir(String cType){
		// The codes "1", "2" and "3" are the values of CONTENT_TYPE_IMG, CONTENT_TYPE_AUDIO and
		// CONTENT_TYPE_FILE. Any other code returns an empty string, and a null code throws
		// NullPointerException. The folder is relative and ends in "/".
		String dirUrl = "";
		if(cType.equals("1"))
			dirUrl="imphotos/";
		if(cType.equals("2"))
			dirUrl="imaudios/";
		if(cType.equals("3"))
			dirUrl="imfiles/";
		return dirUrl;
	}
}
