/*
 * Stores notes in the SM_T_NOTE_HISTROY table and reads them back as Note objects, using the SQL
 * helper that getDBOperater returns. createTable must run before the other methods, and
 * deleteTable removes the table together with its rows. Numeric fields are written straight into
 * the SQL text, while title, content and city name are bound as string arguments. The three
 * readers copy each row into a new Note, looking up every column by name.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.HistroyNoteDao;
import cn.net.torsalix.android.domain.Note;

import java.util.ArrayList;
import java.util.List;

public class HistroyNoteDaoImpl extends BaseDaoImpl implements HistroyNoteDao {

	public void createTable() throws DBException {
		StringBuffer sb = new StringBuffer();
		// ID is declared INTEGER PRIMARY KEY, so SQLite rejects a second row with the same id.
		sb.append("CREATE TABLE SM_T_NOTE_HISTROY(ID INTEGER PRIMARY KEY,");
		sb.append("NOTE_TYPE_ID INTEGER,");
		sb.append("CITY_ID INTEGER,");
		sb.append("TITLE TEXT,");
		sb.append("CONTENT LONGTEXT,");
		sb.append("CITY_NAME TEXT");
		sb.append(")");
		this.getDBOperater().execQuery(sb.toString());
	}

	public void insert(Note note) throws DBException {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO SM_T_NOTE_HISTROY(ID,NOTE_TYPE_ID,CITY_ID,TITLE,CONTENT,CITY_NAME) VALUES(");
		// A null Long is appended as the literal null, so a note without an id gets a rowid chosen
		// by SQLite.
		sb.append(note.getId()).append(",");
		sb.append(note.getNoteTypeId()).append(",");
		sb.append(note.getCityId()).append(",");
		// The three placeholders take the args below in column order: title, content, city name.
		sb.append("?,?,?)");
		// text values are bound as arguments
		String[] args = { note.getTitle(), note.getContent(), note.getCityName() };
		this.getDBOperater().execQuery(sb.toString(), args);
	}

	public void update(Note note) throws DBException {
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE SM_T_NOTE_HISTROY SET ");
		sb.append("NOTE_TYPE_ID=").append(note.getNoteTypeId()).append(",");
		sb.append("CITY_ID=").append(note.getCityId()).append(",");
		sb.append("CITY_NAME=?,");
		sb.append("TITLE=?,");
		sb.append("CONTENT=? WHERE ");
		sb.append("ID = ").append(note.getId());
		// text values are bound as arguments
		String[] args = { note.getCityName(), note.getTitle(), note.getContent() };
		this.getDBOperater().execQuery(sb.toString(), args);
	}

	public void delete(Long id) throws DBException {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM SM_T_NOTE_HISTROY WHERE ");
		// A null id appends "ID = null", which matches no row, so nothing is deleted.
		sb.append("ID = ").append(id);
		this.getDBOperater().execQuery(sb.toString());
	}

	/**
	 * A null note, or a note with neither cityId nor noteTypeId set, selects every row. When no
	 * row matches, the result is null rather than an empty list.
	 */
	public List<Note> getList(Note note) throws DBException {
		Note obj = null;
		List<Note> list = null;
		List<String> argList = null;
		String[] args = new String[0];
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ID,NOTE_TYPE_ID,CITY_ID,TITLE,CONTENT,CITY_NAME FROM SM_T_NOTE_HISTROY");
		// "1=1" lets each optional filter below begin with AND, whether or not another filter came
		// before it.
		sb.append(" WHERE 1=1 ");
		if (note != null) {
			argList = new ArrayList<String>();
			if (note.getCityId() != null) {
				sb.append("AND CITY_ID=?");
				argList.add(note.getCityId().toString());
			}
			if (note.getNoteTypeId() != null) {
				sb.append("AND NOTE_TYPE_ID=?");
				argList.add(note.getNoteTypeId().toString());
			}
			// The args follow the filters in the order they were appended. For example, cityId 5
			// and noteTypeId 2 give {"5","2"} for CITY_ID then NOTE_TYPE_ID.
			args = argList.toArray(new String[argList.size()]);
		}
		Cursor cursor = this.getDBOperater().openQuery(sb.toString(), args);
		if (cursor.getCount() > 0) {
			list = new ArrayList<Note>();
			while (!cursor.isAfterLast()) {
				obj = new Note();
				obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				obj.setNoteTypeId(cursor.getLong(cursor.getColumnIndex("NOTE_TYPE_ID")));
				obj.setCityId(cursor.getLong(cursor.getColumnIndex("CITY_ID")));
				obj.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
				obj.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
				obj.setCityName(cursor.getString(cursor.getColumnIndex("CITY_NAME")));
				list.add(obj);
				cursor.moveToNext();
			}
		}
		// The cursor is closed on both paths, including when no row was found.
		cursor.close();
		return list;
	}

	/**
	 * id must not be null, because its toString() builds the only argument. Returns null when no
	 * row has this id.
	 */
	public Note getObject(Long id) throws DBException {
		Note obj = null;
		String[] args = { id.toString() };
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ID,NOTE_TYPE_ID,CITY_ID,TITLE,CONTENT,CITY_NAME FROM SM_T_NOTE_HISTROY");
		sb.append(" WHERE ID=? ");
		Cursor cursor = this.getDBOperater().openQuery(sb.toString(), args);
		// Only the cursor's current row is read, which is enough because ID is the primary key.
		if (cursor.getCount() > 0) {
			obj = new Note();
			obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			obj.setNoteTypeId(cursor.getLong(cursor.getColumnIndex("NOTE_TYPE_ID")));
			obj.setCityId(cursor.getLong(cursor.getColumnIndex("CITY_ID")));
			obj.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
			obj.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
			obj.setCityName(cursor.getString(cursor.getColumnIndex("CITY_NAME")));
		}
		cursor.close();
		return obj;
	}

	public void deleteTable() throws DBException {
		StringBuffer sb = new StringBuffer();
		sb.append("DROP TABLE SM_T_NOTE_HISTROY");
		this.getDBOperater().execQuery(sb.toString());
	}

	/**
	 * Returns null, not an empty list, when the table has no rows.
	 */
	public List<Note> getBrowseNotes() throws DBException {
		Note obj = null;
		List<Note> list = null;
		// Every row of the history table is a browsed note, so none is filtered out.
		String[] args = new String[0];
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ID,NOTE_TYPE_ID,CITY_ID,TITLE,CONTENT,CITY_NAME FROM SM_T_NOTE_HISTROY");
		sb.append(" WHERE 1=1 ");

		Cursor cursor = this.getDBOperater().openQuery(sb.toString(), args);
		if (cursor.getCount() > 0) {
			list = new ArrayList<Note>();
			while (!cursor.isAfterLast()) {
				obj = new Note();
				obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				obj.setNoteTypeId(cursor.getLong(cursor.getColumnIndex("NOTE_TYPE_ID")));
				obj.setCityId(cursor.getLong(cursor.getColumnIndex("CITY_ID")));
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

}
