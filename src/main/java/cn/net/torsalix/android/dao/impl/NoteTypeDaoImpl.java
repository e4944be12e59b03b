/*
 * Stores note types in the SM_T_NOTE_TYPE table through the database helper from BaseDaoImpl,
 * building every statement as SQL text. Writes embed values directly, and text goes through quote
 * so that single quotes are doubled. Lookups bind their filter values as ? arguments and copy each
 * cursor row into a NoteType. The table has no key, so a type is identified by its ID and CITY_ID
 * pair. The update method and both batch loaders match on that pair, and the loaders delete any
 * stored row with the pair before inserting it, so reloading a list replaces rows instead of
 * adding copies.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;

import cn.net.torsalix.android.common.BatchSqlBean;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.NoteTypeDao;
import cn.net.torsalix.android.domain.NoteType;

import java.util.ArrayList;
import java.util.List;

public class NoteTypeDaoImpl extends BaseDaoImpl implements NoteTypeDao{

	@Override
	public void createTable() throws DBException {
		// The table declares no primary key or unique constraint, so nothing in the schema stops
		// two rows from sharing an ID; keeping rows unique depends on writers deleting before they
		// insert, as the batch loaders do.
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE SM_T_NOTE_TYPE(ID INTEGER,");
		buffer.append("CITY_ID INTEGER,");
		buffer.append("NAME TEXT,");
		buffer.append("IMG TEXT,");
		buffer.append("TAGS TEXT,");
		buffer.append("DISPLAY_TYPE INTEGER,");
		buffer.append("ORDER_ID INTEGER,");
		buffer.append("HOTSPOTTYPEID INTEGER");
		buffer.append(")");
		this.getDBOperater().execQuery(buffer.toString());
	}
	
	@Override
	public void delete(Long id) throws DBException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("DELETE FROM SM_T_NOTE_TYPE WHERE ");
		// Removes every row with this ID in every city; a null id is appended as the text null,
		// and ID = NULL matches no row.
		buffer.append("ID = ").append(id);
		this.getDBOperater().execQuery(buffer.toString());
	}

	@Override
	public void deleteByCityId(Long cityId) throws DBException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("DELETE FROM SM_T_NOTE_TYPE WHERE ");
		// Removes every row of one city, whatever its ID.
		buffer.append("CITY_ID = ").append(cityId);
		this.getDBOperater().execQuery(buffer.toString());
	}

	@Override
	public void deleteTable() throws DBException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("DROP TABLE SM_T_NOTE_TYPE");
		this.getDBOperater().execQuery(buffer.toString());
	}

	@Override
	public List<NoteType> getList(NoteType noteType) throws DBException {
		List<NoteType> list = null;
		String[] args = null;
		StringBuffer buffer = new StringBuffer();
		// WHERE 1=1 lets each optional filter be appended with AND without checking whether it is
		// the first condition.
		buffer.append("SELECT ID,CITY_ID,NAME,IMG, DISPLAY_TYPE,ORDER_ID,TAGS,HOTSPOTTYPEID FROM SM_T_NOTE_TYPE WHERE 1=1 ");
		// A null template applies no filter and leaves args null, so every row is returned; a
		// template with both fields null gives an empty args array and the same result.
		if(noteType != null) {
			List<String> argList = new ArrayList<String>();
			if(noteType.getCityId() != null) {
				buffer.append("AND CITY_ID=?");
				argList.add(noteType.getCityId().toString());
			}
			if(noteType.getId() != null) {
				buffer.append("AND ID=?");
				argList.add(noteType.getId().toString());
			}
			
			args = argList.toArray(new String[argList.size()]);
		}
		// Rows come back in ascending ORDER_ID.
		buffer.append(" ORDER BY ORDER_ID");
		Cursor cursor = this.getDBOperater().openQuery(buffer.toString(), args);
		// When no row matches, list stays null, so callers get null rather than an empty list.
		if(cursor.getCount() > 0) {
			list = new ArrayList<NoteType>();
			// Each pass copies the current row and then advances; the loop ends once moveToNext
			// steps past the last row.
			while(!cursor.isAfterLast()){
				NoteType obj = new NoteType();
				obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				obj.setCityId(cursor.getLong(cursor.getColumnIndex("CITY_ID")));
				obj.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				obj.setImg(cursor.getString(cursor.getColumnIndex("IMG")));
				obj.setDisplayType(cursor.getInt(cursor.getColumnIndex("DISPLAY_TYPE")));
				obj.setTags(cursor.getString(cursor.getColumnIndex("TAGS")));
				obj.setHotspotTypeId(cursor.getInt(cursor.getColumnIndex("HOTSPOTTYPEID")));
				list.add(obj);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public NoteType getObject(NoteType noteType) throws DBException {
		NoteType obj = null;
		String[] args = null;
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT ID,CITY_ID,NAME,IMG,DISPLAY_TYPE,ORDER_ID,TAGS,HOTSPOTTYPEID FROM SM_T_NOTE_TYPE WHERE 1=1 ");
		if(noteType != null) {
			List<String> argList = new ArrayList<String>();
			if(noteType.getCityId() != null) {
				buffer.append("AND CITY_ID=?");
				argList.add(noteType.getCityId().toString());
			}
			if(noteType.getId() != null) {
				buffer.append("AND ID=?");
				argList.add(noteType.getId().toString());
			}
			
			args = argList.toArray(new String[argList.size()]);
		}
		// Unlike getList there is no ORDER BY, so when several rows match, the query does not fix
		// which one is read.
		Cursor cursor = this.getDBOperater().openQuery(buffer.toString(), args);
		// Only the current row is read and any further matches are ignored; null is returned when
		// nothing matches.
		if(cursor.getCount() > 0) {
			obj = new NoteType();
			obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			obj.setCityId(cursor.getLong(cursor.getColumnIndex("CITY_ID")));
			obj.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			obj.setImg(cursor.getString(cursor.getColumnIndex("IMG")));
			obj.setDisplayType(cursor.getInt(cursor.getColumnIndex("DISPLAY_TYPE")));
			obj.setTags(cursor.getString(cursor.getColumnIndex("TAGS")));
			obj.setHotspotTypeId(cursor.getInt(cursor.getColumnIndex("HOTSPOTTYPEID")));
		}
		cursor.close();
		return obj;
	}

	@Override
	public NoteType getObject(Long id) throws DBException {
		NoteType obj = null;
		// id must be non-null, because toString is called on it before any query runs.
		String[] args = {id.toString()};
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT  ID,CITY_ID,NAME,IMG,DISPLAY_TYPE,ORDER_ID,TAGS,HOTSPOTTYPEID ");
		buffer.append("FROM SM_T_NOTE_TYPE WHERE ID=? ");
		Cursor cursor = this.getDBOperater().openQuery(buffer.toString(), args);
		if(cursor.getCount() > 0) {
			obj = new NoteType();
			obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			obj.setCityId(cursor.getLong(cursor.getColumnIndex("CITY_ID")));
			obj.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			obj.setImg(cursor.getString(cursor.getColumnIndex("IMG")));
			obj.setTags(cursor.getString(cursor.getColumnIndex("TAGS")));
			obj.setDisplayType(cursor.getInt(cursor.getColumnIndex("DISPLAY_TYPE")));
			obj.setHotspotTypeId(cursor.getInt(cursor.getColumnIndex("HOTSPOTTYPEID")));
		}
		cursor.close();
		return obj;
	}

	@Override
	public boolean isExistNoteType(Long id) throws DBException {
		boolean isExist = false;
		String[] args = {id.toString()};
		StringBuffer buffer = new StringBuffer();
		buffer.append("SELECT  ID,CITY_ID,NAME,IMG,DISPLAY_TYPE,ORDER_ID,HOTSPOTTYPEID ");
		buffer.append("FROM SM_T_NOTE_TYPE WHERE ID=? ");
		Cursor cursor = this.getDBOperater().openQuery(buffer.toString(), args);
		// Only the row count is used; the selected columns are never read.
		if(cursor.getCount() > 0) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	@Override
	public void insert(NoteType noteType) throws DBException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("INSERT INTO SM_T_NOTE_TYPE(ID,CITY_ID,NAME,IMG,DISPLAY_TYPE,ORDER_ID,TAGS,HOTSPOTTYPEID) VALUES(");
		// Numbers are appended as they are; a null Long becomes the text null, which SQL reads as
		// NULL.
		buffer.append(noteType.getId()).append(",");
		buffer.append(noteType.getCityId()).append(",");
		buffer.append(quote(noteType.getName())).append(",");
		buffer.append(quote(noteType.getImg())).append(",");
		buffer.append(noteType.getDisplayType()).append(",");
		buffer.append(noteType.getOrderId()).append(",");
		buffer.append(quote(noteType.getTags())).append(",").append(noteType.getHotspotTypeId()).append(")");
		this.getDBOperater().execQuery(buffer.toString());
	}

	@Override
	public void update(NoteType noteType) throws DBException {
		StringBuffer buffer = new StringBuffer();
		// Only CITY_ID, NAME, IMG, TAGS, HOTSPOTTYPEID and DISPLAY_TYPE are set, so ORDER_ID keeps
		// its stored value.
		buffer.append("UPDATE SM_T_NOTE_TYPE SET ");
		buffer.append("CITY_ID=").append(noteType.getCityId()).append(",");
		buffer.append("NAME=").append(quote(noteType.getName())).append(",");
		buffer.append("IMG=").append(quote(noteType.getImg())).append(",");
		buffer.append("TAGS=").append(quote(noteType.getTags())).append(",");
		buffer.append("HOTSPOTTYPEID=").append(noteType.getHotspotTypeId()).append(",");
		buffer.append("DISPLAY_TYPE=").append(noteType.getDisplayType()).append("  WHERE ");
		// The row is matched on both ID and CITY_ID, and CITY_ID is set to the same value it
		// filters by, so update never moves a type to another city; when nothing matches, no row
		// changes.
		buffer.append("ID = ").append(noteType.getId()).append(" AND CITY_ID=").append(noteType.getCityId());
		this.getDBOperater().execQuery(buffer.toString());
	}

	@Override
	public void addNoteTypes(List<NoteType> noteTypes) throws DBException {
		// A null or empty list runs no statement.
		if(noteTypes!= null && noteTypes.size() > 0) {
			List<String> sqlList = new ArrayList<String>();
			for(NoteType noteType : noteTypes) {
				StringBuffer sbDelete = new StringBuffer();
				sbDelete.append("DELETE FROM SM_T_NOTE_TYPE WHERE ");
				// Each type contributes a DELETE for its ID and CITY_ID pair followed by its
				// INSERT, so the pair acts as a key and a reload overwrites the old row. The
				// statements keep list order, so a type listed twice ends as one row, because the
				// second delete removes the first insert.
				sbDelete.append("ID = ").append(noteType.getId()).append(" AND CITY_ID=").append(noteType.getCityId());
				
				StringBuffer sbInsert = new StringBuffer();
				sbInsert.append("INSERT INTO SM_T_NOTE_TYPE(ID,CITY_ID,NAME,IMG,DISPLAY_TYPE,ORDER_ID,TAGS,HOTSPOTTYPEID) VALUES(");
				sbInsert.append(noteType.getId()).append(",");
				sbInsert.append(noteType.getCityId()).append(",");
				sbInsert.append(quote(noteType.getName())).append(",");
				sbInsert.append(quote(noteType.getImg())).append(",");
				sbInsert.append(noteType.getDisplayType()).append(",");
				sbInsert.append(noteType.getOrderId()).append(",");
				sbInsert.append(quote(noteType.getTags())).append(",");
				sbInsert.append(noteType.getHotspotTypeId());
				sbInsert.append(")");
				
				// The delete must come before the insert in the list; the other order would remove
				// the row just written.
				sqlList.add(sbDelete.toString());
				sqlList.add(sbInsert.toString());
			}
			this.getDBOperater().batchExecQuery(sqlList);
		}
	}

	@Override
	public void addNoteTypesWithArgs(List<NoteType> noteTypes)
			throws DBException {
		if(noteTypes!= null && noteTypes.size() > 0) {
			List<String> sqlList = new ArrayList<String>();
			List<BatchSqlBean> batchSqlList = new ArrayList<BatchSqlBean>();
			// One placeholder statement is shared by every row; values are bound rather than
			// embedded, so quote is not needed here.
			String sql = "INSERT INTO SM_T_NOTE_TYPE(ID,CITY_ID,NAME,IMG,DISPLAY_TYPE,ORDER_ID,TAGS,HOTSPOTTYPEID) VALUES(?,?,?,?,?,?,?,?)";
			for(NoteType noteType : noteTypes) {
				StringBuffer sbDelete = new StringBuffer();
				sbDelete.append("DELETE FROM SM_T_NOTE_TYPE WHERE ");
				sbDelete.append("ID = ").append(noteType.getId()).append(" AND CITY_ID=").append(noteType.getCityId());
				sqlList.add(sbDelete.toString());
				
				Object[] params = new Object[]{noteType.getId(), noteType.getCityId(), noteType.getName(), 
						noteType.getImg(), noteType.getDisplayType(), noteType.getOrderId(), noteType.getTags(), noteType.getHotspotTypeId()};
				batchSqlList.add(new BatchSqlBean(sql, params));
			}
			// All the deletes run before any insert, and swapping these two calls would delete the
			// rows just inserted. Because the deletes are grouped, a type listed twice in
			// noteTypes ends as two rows, unlike in addNoteTypes.
			this.getDBOperater().batchExecQuery(sqlList);
			this.getDBOperater().batchExecQueryWithArgs(batchSqlList);
		}
	}

	// Doubles single quotes so the value can be embedded in a SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	// Gives a quoted, escaped SQL string literal, or NULL when the value is null
	private static String quote(String value) {
		// Example: It's becomes 'It''s', and null becomes the bare keyword NULL, so the column
		// stores SQL NULL and not the text null.
		return value == null ? "NULL" : "'" + escape(value) + "'";
	}

}
