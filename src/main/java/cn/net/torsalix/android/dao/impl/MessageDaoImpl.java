/*
 * Keeps messages in the table SM_T_MSG. addMsg replaces rows by ID, getMsg reads all rows
 * newest-first as SpecMes objects, and deleteById removes one row. createTable must run first, and
 * addMsg's positional insert depends on the column order it defines.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import cn.net.torsalix.android.common.BatchSqlBean;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.MessageDao;
import cn.net.torsalix.android.domain.SpecMes;

import java.util.ArrayList;
import java.util.List;

public class MessageDaoImpl extends BaseDaoImpl implements MessageDao {

	@Override
	public void addMsg(List<SpecMes> list) throws DBException {
		if(list != null && !list.isEmpty()){
			List<String> sqlList = new ArrayList<String>();
			List<BatchSqlBean> batchSqlList = new ArrayList<BatchSqlBean>();
			// The INSERT names no columns, so the five parameters must follow the table's column
			// order from createTable: ID, TITLE, UPDATEDATE, ISREAD, CONTENT.
			String sql = "INSERT INTO SM_T_MSG VALUES(?,?,?,?,?)";
			for(SpecMes specMes : list){
				StringBuffer deletebBuffer = new StringBuffer();
				deletebBuffer.append("DELETE FROM SM_T_MSG WHERE ID=").append(specMes.getId());
				sqlList.add(deletebBuffer.toString());
				Object[] param = new Object[] { specMes.getId(), specMes.getTitle(), specMes.getUpdate_date(),specMes.getIsRead(),specMes.getContent() };
				batchSqlList.add(new BatchSqlBean(sql, param));
			}
			// All the deletes run first as one batch, then all the inserts, so an ID that appears
			// twice in the list ends up as two rows.
			getDBOperater().batchExecQuery(sqlList);
			getDBOperater().batchExecQueryWithArgs(batchSqlList);
		}
	}

	@Override
	public void createTable() throws DBException {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE SM_T_MSG (ID INTEGER,");
		sb.append("TITLE TEXT,");
		sb.append("UPDATEDATE TEXT,");
		sb.append("ISREAD INTEGER,");
		sb.append("CONTENT TEXT)");
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public List<SpecMes> getMsg() throws DBException {
		StringBuffer sb = new StringBuffer();
		List<SpecMes> sList = new ArrayList<SpecMes>();
		// UPDATEDATE is TEXT, so rows are sorted by string comparison; newest-first holds only
		// when dates are stored in a zero-padded, year-first format.
		sb.append("SELECT * FROM SM_T_MSG ORDER BY UPDATEDATE DESC");
		Cursor cursor = getDBOperater().openQuery(sb.toString(), null);
		Log.w("cu", cursor.getCount()+"----");
		// When there are no rows, the method returns an empty list rather than null.
		if(cursor != null && cursor.getCount()>0){
			while (!cursor.isAfterLast()) {
				SpecMes specMes = new SpecMes();
				specMes.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				specMes.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
				specMes.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
				specMes.setUpdate_date(cursor.getString(cursor.getColumnIndex("UPDATEDATE")));
				specMes.setIsRead(cursor.getInt(cursor.getColumnIndex("ISREAD")));
				sList.add(specMes);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return sList;
	}

	@Override
	public void deleteById(Long id) throws DBException {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM SM_T_MSG WHERE ID=").append(id);
		getDBOperater().execQuery(sb.toString());
	}
}
