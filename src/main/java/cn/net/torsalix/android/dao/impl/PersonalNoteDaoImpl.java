/*
 * Stores personal notes in MB_T_PERSONAL_NOTE, keyed by an integer ID, through the database helper
 * from BaseDaoImpl. Single inserts and updates embed values in SQL text and wrap strings with
 * literal so that quotes are doubled. Reads bind their filter as ? arguments and copy each cursor
 * row into a PersonalNote. The two sync methods replace the whole table with a given list by first
 * deleting every row and then inserting each note.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;

import cn.net.torsalix.android.common.BatchSqlBean;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.PersonalNoteDao;
import cn.net.torsalix.android.domain.PersonalNote;

import java.util.ArrayList;
import java.util.List;

public class PersonalNoteDaoImpl extends BaseDaoImpl implements PersonalNoteDao{

	@Override
	public void createTable() throws DBException {
		StringBuffer buffer = new StringBuffer();
		// ID is the primary key, so inserting an ID that is already stored fails instead of
		// replacing the row; update and the sync methods are the paths that overwrite.
		buffer.append("CREATE TABLE MB_T_PERSONAL_NOTE(ID INTEGER PRIMARY KEY,");
		buffer.append("TITLE TEXT,");
		buffer.append("CONTENT LONGTEXT,");
		buffer.append("CITY_NAME TEXT");
		buffer.append(")");
		this.getDBOperater().execQuery(buffer.toString());
	}

	@Override
	public void insert(PersonalNote personalNote) throws DBException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("INSERT INTO MB_T_PERSONAL_NOTE(ID,TITLE,CONTENT,CITY_NAME) VALUES(");
		buffer.append(personalNote.getId()).append(",");
		buffer.append(literal(personalNote.getTitle())).append(",");
		buffer.append(literal(personalNote.getContent())).append(",");
		buffer.append(literal(personalNote.getCityName())).append(")");
		this.getDBOperater().execQuery(buffer.toString());
	}

	@Override
	public void update(PersonalNote personalNote) throws DBException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("UPDATE MB_T_PERSONAL_NOTE SET ");
		buffer.append("CITY_NAME=").append(literal(personalNote.getCityName())).append(",");
		buffer.append("TITLE=").append(literal(personalNote.getTitle())).append(",");
		buffer.append("CONTENT=").append(literal(personalNote.getContent())).append(" WHERE ");
		// Every text column is overwritten, and a null field stores NULL rather than keeping the
		// old value; a null id matches no row.
		buffer.append("ID = ").append(personalNote.getId());
		this.getDBOperater().execQuery(buffer.toString());
	}

	@Override
	public void delete(Long id) throws DBException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("DELETE FROM MB_T_PERSONAL_NOTE WHERE ");
		buffer.append("ID = ").append(id);
		this.getDBOperater().execQuery(buffer.toString());
	}

	@Override
	public List<PersonalNote> getList(PersonalNote personalNote) throws DBException {
		List<PersonalNote> list = null;
		String[] args = null;
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT ID,TITLE,CONTENT,CITY_NAME ");
		buffer.append("FROM MB_T_PERSONAL_NOTE WHERE 1=1 ");
		// Only CITY_NAME filters, so a null template or a null city name returns every note. There
		// is no ORDER BY, so the query does not fix the row order.
		if(personalNote != null) {
			List<String> argList = new ArrayList<String>();
			if(personalNote.getCityName() != null) {
				buffer.append("AND CITY_NAME=?");
				argList.add(personalNote.getCityName());
			}
			
			args = argList.toArray(new String[argList.size()]);
		}
		Cursor cursor = this.getDBOperater().openQuery(buffer.toString(), args);
		// When nothing matches, list stays null instead of becoming an empty list.
		if(cursor.getCount() > 0) {
			list = new ArrayList<PersonalNote>();
			while(!cursor.isAfterLast()){
				PersonalNote obj = new PersonalNote();
				obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				obj.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
				obj.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
				obj.setCityName(cursor.getString(cursor.getColumnIndex("CITY_NAME")));
				list.add(obj);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public PersonalNote getObject(Long id) throws DBException {
		PersonalNote obj = null;
		// id must be non-null, because toString is called on it before the query runs.
		String[] args = {id.toString()};
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT ID,TITLE,CONTENT,CITY_NAME ");
		buffer.append("FROM MB_T_PERSONAL_NOTE WHERE ID=? ");
		Cursor cursor = this.getDBOperater().openQuery(buffer.toString(), args);
		if(cursor.getCount() > 0) {
			obj = new PersonalNote();
			obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			obj.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
			obj.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
			obj.setCityName(cursor.getString(cursor.getColumnIndex("CITY_NAME")));
		}
		cursor.close();
		return obj;
	}

	@Override
	public void deleteTable() throws DBException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("DROP TABLE MB_T_PERSONAL_NOTE");
		this.getDBOperater().execQuery(buffer.toString());
	}

	@Override
	public void syncNotes(List<PersonalNote> notes) throws DBException {
		// A null or empty list leaves the table untouched rather than emptying it.
		if(notes != null && notes.size() > 0) {
			List<String> sqlList = new ArrayList<String>();
			//删除全部所有数据
			sqlList.add("DELETE FROM MB_T_PERSONAL_NOTE");
			// The DELETE is the first statement in the batch, so the stored notes end as exactly
			// this list; two notes with the same ID conflict on the primary key.
			for(PersonalNote note : notes) {
				StringBuffer sbInsert = new StringBuffer();
				sbInsert.append("INSERT INTO MB_T_PERSONAL_NOTE(ID,TITLE,CONTENT,CITY_NAME) VALUES(");
				sbInsert.append(note.getId()).append(",");
				sbInsert.append(literal(note.getTitle())).append(",");
				sbInsert.append(literal(note.getContent())).append(",");
				sbInsert.append(literal(note.getCityName())).append(")");
				sqlList.add(sbInsert.toString());
			}
			this.getDBOperater().batchExecQuery(sqlList);
		}
	}

	@Override
	public void syncNotesUpdate(List<PersonalNote> notes) throws DBException {
		if(notes != null && notes.size() > 0) {
			List<String> sqlList = new ArrayList<String>();
			//删除全部所有数据
			sqlList.add("DELETE FROM MB_T_PERSONAL_NOTE");
			
			List<BatchSqlBean> batchSqlList = new ArrayList<BatchSqlBean>();
			for(PersonalNote pNote : notes) {
				// The same placeholder statement is rebuilt for each note; values are bound, so no
				// quoting is done here.
				StringBuffer sbInsert = new StringBuffer();
				sbInsert.append("INSERT INTO MB_T_PERSONAL_NOTE(ID,TITLE,CONTENT,CITY_NAME) VALUES(?,?,?,?)");
					
				Object[] params = new Object[]{pNote.getId(), pNote.getTitle(), pNote.getContent(), pNote.getCityName()};
				batchSqlList.add(new BatchSqlBean(sbInsert.toString(), params));
			}
			// The delete-all batch must run before the inserts, because the reverse order would
			// leave the table empty.
			this.getDBOperater().batchExecQuery(sqlList);
			this.getDBOperater().batchExecQueryWithArgs(batchSqlList);
		}
	}

	// Doubles single quotes so the value can be embedded in a SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// Renders the value as a quoted SQL string literal, or as NULL when it is null
	private static String literal(String value) {
		// Example: a title Day's end becomes 'Day''s end', and a null title becomes bare NULL.
		return value == null ? "NULL" : "'" + escape(value) + "'";
	}

}
