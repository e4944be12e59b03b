/*
 * Chat message model built either from a JSON string read off the socket or from a database cursor
 * row, and serialized back to JSON text for sending. All values are kept as strings, and codes are
 * compared as text, such as msgType "1" or contentType "1", "2" and "3". The receive loop reads
 * pass and msgType to route a message, and the file threads use fileName, fileExt, filePath and
 * fileLength to build paths and then fill savePath and thumSavePath.
 */
package cn.net.torsalix.android.socket;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息对象
 */
public class Msg {
	
	private String sendId;
	private String sendName;
	private String sendIcon;
	public String receiveId;
	public String receiveName;
	public String receiveIcon;
	/**
	 * Read from JSON key "chatRoomId" and column "ROOM_ID"; getChatRoomId and getRoomId both
	 * return it.
	 */
	public String roomId;
	
	private String msgType;
	private String content;
	private boolean cotainFile;
	private String id;
	private String  fileName;
	private String fileLength;
	private String fileExt;
	private String sendDate;
	private String sendType;
	private String contentType;
	private String updateDate;
	private String createDate;
	private String sid;
	private String recordLength;
	private String filePath;
	private String savePath;//保存在本机的路径
	private String thumSavePath;//保存缩略图在本机的路径
	/**
	 * 状态码
	 */
	private String pass;
	
	public Msg(){}
	
	public Msg(String json){
		// Text that is not a JSON object makes parsing throw; the receive loop catches that and
		// closes its socket.
		JSONObject js=JSON.parseObject(json);
		this.id=js.getString("id");
		this.roomId=js.getString("chatRoomId");
		this.msgType=js.getString("msgType");
		this.content=js.getString("content");
		// getBooleanValue gives false when the key is absent, so such a message counts as having
		// no attachment.
		this.cotainFile=js.getBooleanValue("cotainFile");
		this.fileName=js.getString("fileName");
		this.fileLength =js.getString("fileLength");
		this.fileExt=js.getString("fileExt");
		this.recordLength=js.getString("recordLength");
		this.sendDate=js.getString("sendDate");
		this.contentType=js.getString("contentType");
		this.filePath=js.getString("filePath");
		this.pass = js.getString("pass");
		this.sendType=js.getString("sendType");
		// Participant fields are filled only for sendType "1" or "2"; any other value or a missing
		// key leaves sendId, sendName, receiveId and receiveName null. Icons are never read from
		// JSON.
		if(sendType !=null){
			if(sendType.equals("1")){ //自己发送到服务端 ，自己是发送者
				this.sendId=js.getString("sendId");
				this.sendName=js.getString("sendName");
				this.receiveId=js.getString("receiveId");
				this.receiveName=js.getString("receiveName");
			}
			// For a received message the two sides are swapped: JSON with sendId "A" and receiveId
			// "B" yields a Msg whose sendId is "B" and receiveId is "A", with the names swapped
			// the same way.
			if(sendType.equals("2")){ //接收服务端的信息，自己是接收者
				this.sendId=js.getString("receiveId");
				this.sendName=js.getString("receiveName");
				this.receiveId=js.getString("sendId");
				this.receiveName=js.getString("sendName");
			}
		}
		

	}
	
	public Msg(Cursor cursor){
		// All reads share one try; if any of them throws, the exception is logged and every field
		// after it keeps its default, null or false for cotainFile.
		try{
		this.id=cursor.getString(cursor.getColumnIndex("ID"));
		this.sendId=cursor.getString(cursor.getColumnIndex("SEND_ID"));
		this.sendName=cursor.getString(cursor.getColumnIndex("SEND_NAME"));
		this.sendIcon=cursor.getString(cursor.getColumnIndex("SEND_ICON"));
		this.receiveId=cursor.getString(cursor.getColumnIndex("RECEIVED_ID"));
		this.receiveName=cursor.getString(cursor.getColumnIndex("RECEIVED_NAME"));
		this.receiveIcon=cursor.getString(cursor.getColumnIndex("RECEIVED_ICON"));
		this.sendDate=cursor.getString(cursor.getColumnIndex("SEND_DATE"));
		this.sendType=cursor.getString(cursor.getColumnIndex("SEND_TYPE"));
		this.content=cursor.getString(cursor.getColumnIndex("CONTENT"));
		this.contentType=cursor.getString(cursor.getColumnIndex("CONTENT_TYPE"));
		this.roomId=cursor.getString(cursor.getColumnIndex("ROOM_ID"));
		this.msgType=cursor.getString(cursor.getColumnIndex("MSG_TYPE"));
		String cotain=cursor.getString(cursor.getColumnIndex("COTAIN_FILE"));
		// Only the text "true", ignoring surrounding whitespace, counts as having a file; null or
		// any other value gives false.
		if(cotain!=null&&cotain.trim().equals("true")){
			this.cotainFile=true;
		}
		else{
			this.cotainFile=false;
		}
		this.fileName=cursor.getString(cursor.getColumnIndex("FILE_NAME"));
		this.fileLength =cursor.getString(cursor.getColumnIndex("FILE_LENGTH"));
		this.fileExt=cursor.getString(cursor.getColumnIndex("FILE_EXT"));
		this.updateDate=cursor.getString(cursor.getColumnIndex("UPDATE_DATE"));
		this.createDate=cursor.getString(cursor.getColumnIndex("CREATE_DATE"));
		this.sid=cursor.getString(cursor.getColumnIndex("SID"));
		this.recordLength=cursor.getString(cursor.getColumnIndex("RECORD_LENGTH"));
		this.filePath=cursor.getString(cursor.getColumnIndex("FILE_PATH"));
		this.savePath=cursor.getString(cursor.getColumnIndex("SAVE_PATH"));
		this.thumSavePath=cursor.getString(cursor.getColumnIndex("THUM_SAVE_PATH"));
		}catch(Exception e){
			Log.e("Msg(Cursor)", e.getMessage());
		}
	}
	
	
	
	public String getReceiveId() {
		return receiveId;
	}
	public void setReceiveId(String receiveId) {
		this.receiveId = receiveId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSendId() {
		return sendId;
	}
	public void setSendId(String sendId) {
		this.sendId = sendId;
	}
	public String getChatRoomId() {
		return roomId;
	}
	public void setChatRoomId(String chatRoomId) {
		this.roomId = chatRoomId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void setCotainFile(boolean cotainFile) {
		this.cotainFile = cotainFile;
	}
	public boolean isCotainFile() {
		return cotainFile;
	}
	
	public String toJSONString(){
		// Appends a newline after the JSON text, so each message written to the socket ends with
		// one.
		return JSON.toJSONString(this)+"\n";
	}
	
	public byte[] toJSONStringBytes(){
		// String.getBytes() with no argument uses the platform default charset.
		return toJSONString().getBytes();
	}

	public void setFileLength(String fileLength) {
		this.fileLength = fileLength;
	}

	public String getFileLength() {
		return fileLength;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getFileExt() {
		return fileExt;
	}

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getSendDate() {
		return sendDate;
	}
	
	public static String getNowDate(){
		// Current local time as year-month-day hour:minute:second on a 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		String nowDate = sdf.format(new Date()); 
		return nowDate;
	}

	public void setSendType(String sendType) {
		// The receive loop sets "2" on each incoming chat message after parsing, marking it as
		// received.
		this.sendType = sendType;
	}

	public String getSendType() {
		return sendType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentType() {
		return contentType;
	}

	public String getSendIcon() {
		return sendIcon;
	}

	public void setSendIcon(String sendIcon) {
		this.sendIcon = sendIcon;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getReceiveIcon() {
		return receiveIcon;
	}

	public void setReceiveIcon(String receiveIcon) {
		this.receiveIcon = receiveIcon;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setRecordLength(String recordLength) {
		this.recordLength = recordLength;
	}

	public String getRecordLength() {
		return recordLength;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setSavePath(String savePath) {
		// DownloadFileThread fills this after a successful download; UploadFileThread opens the
		// file found at this path.
		this.savePath = savePath;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setPass(String pass) {
		// The receive loop posts RE_ASIGN_SUC for "5" and closes the socket with CHAT_SEV_END for
		// "4"; other values fall through to msgType handling.
		this.pass = pass;
	}

	public String getPass() {
		return pass;
	}

	public void setThumSavePath(String thumSavePath) {
		this.thumSavePath = thumSavePath;
	}

	public String getThumSavePath() {
		return thumSavePath;
	}
	
	
}
