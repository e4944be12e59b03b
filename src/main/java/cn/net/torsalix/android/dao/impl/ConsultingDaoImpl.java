/*
 * Stores chat-style messages (Msg) in the MB_T_CONSULTING table through the shared operator from
 * BaseDaoImpl. createTable must run before insert or either query, and deleteTable drops the table
 * with all its rows. insert binds every column from the Msg getters and stamps CREATE_DATE with
 * the current time. getAllList and getList build each returned Msg directly from a cursor row.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.ConsultingDao;
import cn.net.torsalix.android.socket.Msg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 资讯消息
 * @Package cn.net.torsalix.android.dao.impl 
 * @Title: ConsultingDaoImpl 
 */
public class ConsultingDaoImpl extends BaseDaoImpl implements ConsultingDao {

	@Override
	public void createTable() throws DBException {
		StringBuffer sb=new StringBuffer();
		// ID is declared INTEGER PRIMARY KEY, so SQLite fills it with the row id when insert
		// leaves it out.
		sb.append("CREATE TABLE MB_T_CONSULTING(ID INTEGER PRIMARY KEY, ");
		sb.append("SEND_ID INTEGER, ");//发送消息ID
		sb.append("SEND_NAME TEXT, ");//发送消息人
		sb.append("SEND_ICON TEXT, ");//发送人图像
		sb.append("RECEIVED_ID INTEGER, ");//接收消息ID
		sb.append("RECEIVED_NAME TEXT, ");
		sb.append("RECEIVED_ICON TEXT, ");
		sb.append("SEND_DATE TEXT, ");
		sb.append("SEND_TYPE INTEGER, ");//区别
		sb.append("CONTENT TEXT, ");
		sb.append("CONTENT_TYPE INTEGER, ");//IM消息类型
		sb.append("ROOM_ID INTEGER, ");
		sb.append("MSG_TYPE INTEGER, ");
		sb.append("COTAIN_FILE TEXT, ");//是否有文件
		sb.append("FILE_NAME TEXT, ");
		sb.append("FILE_LENGTH TEXT, ");
		sb.append("FILE_EXT TEXT, ");
		sb.append("FILE_PATH TEXT, ");
		sb.append("CREATE_DATE TEXT, ");
		sb.append("UPDATE_DATE TEXT, ");
		sb.append("SAVE_PATH TEXT, ");
		sb.append("SID INTEGER, ");
		sb.append("THUM_SAVE_PATH TEXT, ");
		sb.append("RECORD_LENGTH TEXT");
		sb.append(")");
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public void delete(Long id) throws DBException {
		StringBuffer sb=new StringBuffer();
		// id is turned into text for binding, so a null id becomes the string "null", which
		// matches no integer ID and deletes nothing.
		String[] args={String.valueOf(id)};
		sb.append("DELETE FROM MB_T_CONSULTING WHERE ID=?");
		getDBOperater().execQuery(sb.toString(),args);
	}

	@Override
	public void deleteTable() throws DBException {
		StringBuffer sb=new StringBuffer();
		sb.append("DROP TABLE MB_T_CONSULTING");
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public List<Msg> getAllList() throws DBException {
		List<Msg> list=new ArrayList<Msg>();
		Msg m=null;
		StringBuffer sb=new StringBuffer();
		sb.append("SELECT * FROM MB_T_CONSULTING ");
		Cursor cursor=getDBOperater().openQuery(sb.toString(), null);
		// The loop reads the current row before moving, so it relies on openQuery returning a
		// cursor already on its first row; the count check skips the loop when the table is empty.
		if (cursor.getCount()>0) {
			while (!cursor.isAfterLast()) {
				m=new Msg(cursor);
				list.add(m);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public List<Msg> getList(String cid) throws DBException {
		List<Msg> list=new ArrayList<Msg>();
		StringBuffer sb=new StringBuffer();
		// Only rows whose SEND_ID equals cid and whose SEND_TYPE is not 0 come back. SEND_DATE is
		// TEXT, so DESC sorts by string comparison, which matches time order only for fixed-width
		// formats like the one getCreateDate writes.
		sb.append("SELECT * FROM MB_T_CONSULTING WHERE SEND_ID=? AND SEND_TYPE!=0 ORDER BY SEND_DATE DESC");
		String args[]={cid};
		Log.w("ff", cid);
		Cursor cursor=getDBOperater().openQuery(sb.toString(), args);
		if (cursor.getCount()>0) {
			while (!cursor.isAfterLast()) {
				list.add(new Msg(cursor));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public void insert(Msg m) throws DBException {
		// The column list and the parms array must stay in the same order, 23 entries each;
		// FILE_PATH, SAVE_PATH and THUM_SAVE_PATH come last here although the table declares them
		// earlier.
		String sql="INSERT INTO MB_T_CONSULTING(SEND_ID,SEND_NAME,SEND_ICON,RECEIVED_ID,RECEIVED_NAME,RECEIVED_ICON,SEND_DATE,SEND_TYPE,CONTENT,CONTENT_TYPE,ROOM_ID,MSG_TYPE,COTAIN_FILE,FILE_NAME,FILE_LENGTH,FILE_EXT,CREATE_DATE,UPDATE_DATE,SID,RECORD_LENGTH,FILE_PATH,SAVE_PATH,THUM_SAVE_PATH)VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		// COTAIN_FILE is stored as the text "true" or "false", and CREATE_DATE comes from the
		// local clock rather than from the message.
		String[] parms={m.getSendId(),m.getSendName(),m.getSendIcon(),
				m.getReceiveId(),m.getReceiveName(),m.getReceiveIcon(),
				m.getSendDate(),m.getSendType(),m.getContent(),
				m.getContentType(),m.getRoomId(),m.getMsgType(),
				Boolean.toString(m.isCotainFile()),m.getFileName(),m.getFileLength(),
				m.getFileExt(),getCreateDate(),m.getUpdateDate(),m.getSid(),m.getRecordLength(),m.getFilePath(),m.getSavePath(),m.getThumSavePath()};
		getDBOperater().execQuery(sql, parms);
	}
	private String getCreateDate() {
		// The pattern yields zero-padded 24-hour text, 19 characters long, in the default time
		// zone; a new formatter is made on each call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
