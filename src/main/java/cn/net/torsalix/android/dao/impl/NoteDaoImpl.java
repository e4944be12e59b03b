/*
 * Stores and reads note rows in the SM_T_NOTE table through the database operator that BaseDaoImpl
 * provides, and every method builds its SQL as text before handing it to that operator.
 * createTable and deleteTable create and drop the table, and the other methods assume it already
 * exists. Rows are written one at a time by insert, which uses only the fields that are set, or as
 * a batch replace by addNotesWithArgs; updateDes rewrites two columns of an existing row. getList,
 * getObject and isExistNote read rows back, and the first two map cursor columns onto Note setters
 * by column name.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import cn.net.torsalix.android.common.BatchSqlBean;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.NoteDao;
import cn.net.torsalix.android.domain.Note;

import java.util.ArrayList;
import java.util.List;

public class NoteDaoImpl extends BaseDaoImpl implements NoteDao {
	@Override
	public void createTable() throws DBException {
		// There is no IF NOT EXISTS, so calling this while the table already exists makes the
		// database reject the statement.
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE SM_T_NOTE(");
		sb.append("ID INTEGER PRIMARY KEY,");
		sb.append("NOTE_TYPE_ID INTEGER,");
		sb.append("CITY_ID INTEGER,");
		sb.append("TITLE TEXT,");
		sb.append("CONTENT LONGTEXT,");
		sb.append("CITY_NAME TEXT,");
		sb.append("IS_MOREIMG INTEGER,");
		sb.append("HOTSPOT_ID INTEGER,");
		sb.append("HOTSPOT_NAME TEXT,");
		sb.append("IS_DOWNLOAD INTEGER,");
		sb.append("UPDATE_DATE TEXT,");
		sb.append("IMG_COUNT INTEGER,");
		sb.append("NOTICE TEXT,");
		sb.append("LINK_TO_CITY INTEGER,");
		sb.append("SMAIMG TEXT,");
		sb.append("INTRO TEXT,");
		sb.append("RECOME INTEGER,");
		sb.append("ORDERID INTEGER,");
		sb.append("BUSINESSSTART TEXT,");
		sb.append("BUSINESSEND TEXT,");
		sb.append("REFPRICE TEXT,");
		sb.append("PREPRICE TEXT");
		sb.append(")");
		this.getDBOperater().execQuery(sb.toString());
	}

	@Override
	public void insert(Note obj) throws DBException {
		StringBuffer sb = new StringBuffer();
		List<String> argStrings = new ArrayList<String>();
		sb.append("INSERT INTO SM_T_NOTE(");
		sb.append("ID");
		// ID is always the first column, so obj and its id must be non-null or toString throws a
		// NullPointerException before any SQL runs.
		argStrings.add(obj.getId().toString());
		// Each non-null field adds its column name and its value at the same time, so names and
		// values stay in step; null fields are left out and the column stays NULL, as createTable
		// gives no defaults. For example, id 7 with title "A" and everything else null gives
		// "INSERT INTO SM_T_NOTE(ID,TITLE) values(?,?)" with args {"7","A"}.
		if (obj.getNoteTypeId() != null) {
			sb.append(",NOTE_TYPE_ID");
			argStrings.add(obj.getNoteTypeId().toString());
		}
		if (obj.getCityId() != null) {
			sb.append(",CITY_ID");
			argStrings.add(obj.getCityId().toString());
		}
		if (obj.getCityName() != null) {
			sb.append(",CITY_NAME");
			argStrings.add(obj.getCityName());
		}
		if (obj.getTitle() != null) {
			sb.append(",TITLE");
			argStrings.add(obj.getTitle());
		}
		if (obj.getContent() != null) {
			sb.append(",CONTENT");
			argStrings.add(obj.getContent());
		}
		if (obj.getIsMoreImg() != null) {
			sb.append(",IS_MOREIMG");
			argStrings.add(obj.getIsMoreImg().toString());
		}
		if (obj.getHotspotId() != null) {
			sb.append(",HOTSPOT_ID");
			argStrings.add(obj.getHotspotId().toString());
		}
		if (obj.getHotspotName() != null) {
			sb.append(",HOTSPOT_NAME");
			argStrings.add(obj.getHotspotName());
		}
		if (obj.getIsDownload() != null) {
			sb.append(",IS_DOWNLOAD");
			argStrings.add(obj.getIsDownload().toString());
		}
		if (obj.getUpdateDate() != null) {
			sb.append(",UPDATE_DATE");
			argStrings.add(obj.getUpdateDate());
		}
		if (obj.getImgCount() != null) {
			sb.append(",IMG_COUNT");
			argStrings.add(obj.getImgCount().toString());
		}
		if (obj.getNotice() != null) {
			sb.append(",NOTICE");
			argStrings.add(obj.getNotice());
		}
		if (obj.getLinkToCity() != null) {
			sb.append(",LINK_TO_CITY");
			argStrings.add(obj.getLinkToCity().toString());
		}
		if (obj.getSmaImg() != null) {
			sb.append(",SMAIMG");
			argStrings.add(obj.getSmaImg());
		}
		if (obj.getIntro() != null) {
			sb.append(",INTRO");
			argStrings.add(obj.getIntro());
		}
		if (obj.getRecome() != null) {
			sb.append(",RECOME");
			argStrings.add(obj.getRecome().toString());
		}
		if (obj.getOrderId() != null) {
			sb.append(",ORDERID");
			argStrings.add(obj.getOrderId().toString());
		}
		if (obj.getBusinessStart() != null) {
			sb.append(",BUSINESSSTART");
			argStrings.add(obj.getBusinessStart());
		}
		if (obj.getBusinessEnd() != null) {
			sb.append(",BUSINESSEND");
			argStrings.add(obj.getBusinessEnd());
		}
		if (obj.getRefPrice() != null) {
			sb.append(",REFPRICE");
			argStrings.add(obj.getRefPrice());
		}
		if (obj.getPrePrice() != null) {
			sb.append(",PREPRICE");
			argStrings.add(obj.getPrePrice());
		}
		sb.append(")");
		sb.append(" values(");
		// Writes one placeholder per collected value and copies the values into the array in the
		// same order; only the first placeholder has no leading comma.
		int i = 0;
		String[] strings = new String[argStrings.size()];
		for (String string : argStrings) {
			if (i == 0) {
				sb.append("?");
			} else {
				sb.append(",?");
			}
			strings[i] = string;
			i = i + 1;
		}
		sb.append(")");
		// Every value goes in as a String, with numbers converted by toString above, so the column
		// types declared in createTable decide how they are stored.
		this.getDBOperater().execQuery(sb.toString(), strings);
	}

	@Override
	public void updateDes(Note obj) throws DBException {
		StringBuffer sb = new StringBuffer();
		// Only CONTENT and IS_DOWNLOAD change, and only on the row whose ID matches; if no row has
		// that ID, nothing is written and no error is raised here.
		sb.append("UPDATE SM_T_NOTE SET CONTENT=?,IS_DOWNLOAD=? WHERE ID=?");
		Object[] args = { obj.getContent(), obj.getIsDownload(), obj.getId() };
		this.getDBOperater().execQuery(sb.toString(), args);
	}

	@Override
	public void delete(Long noteId) throws DBException {

		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM SM_T_NOTE WHERE ");
		// The id is put straight into the SQL text, and a null noteId becomes "ID = null", which
		// matches no row in SQL, so nothing is deleted.
		sb.append("ID = ").append(noteId);
		// Logs each delete request at warning level, tagged with the method name.
		Log.w("deleteNoteById", "noteId=" + noteId);
		this.getDBOperater().execQuery(sb.toString());
	}

	@Override
	public void deleteByCityId(Long cityId) throws DBException {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM SM_T_NOTE WHERE ");
		// Removes every note of one city in a single statement; as in delete, a null cityId
		// matches no rows.
		sb.append("CITY_ID = ").append(cityId);
		this.getDBOperater().execQuery(sb.toString());
	}

	@Override
	public List<Note> getList(Note obj) throws Exception {
		// Stays null when no row matches, so callers get null rather than an empty list and must
		// check for it.
		List<Note> list = null;
		String[] args = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM SM_T_NOTE");
		// "1=1" lets each optional filter be added with a leading AND, whether or not an earlier
		// filter was added; cityId 3 alone gives "... WHERE 1=1 AND CITY_ID=?" with args {"3"}.
		sb.append(" WHERE 1=1 ");
		// A null obj leaves args null and returns every row; a non-null obj with both filters
		// unset also returns every row, with an empty args array.
		if (obj != null) {
			List<String> argList = new ArrayList<String>();
			if (obj.getCityId() != null) {
				sb.append("AND CITY_ID=?");
				argList.add(obj.getCityId().toString());
			}
			if (obj.getNoteTypeId() != null) {
				sb.append("AND NOTE_TYPE_ID=?");
				argList.add(obj.getNoteTypeId().toString());
			}

			args = argList.toArray(new String[argList.size()]);
		}

		Cursor cursor = this.getDBOperater().openQuery(sb.toString(), args);
		if (cursor.getCount() > 0) {
			list = new ArrayList<Note>();
			// The loop reads the current row before the first moveToNext, so it depends on
			// openQuery returning a cursor that already sits on the first row.
			while (!cursor.isAfterLast()) {
				Note noteTemp = new Note();
				// Numeric and most text columns are copied whatever they hold, while the update
				// date and the business and price fields below are copied only when they hold a
				// value.
				noteTemp.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				noteTemp.setNoteTypeId(cursor.getLong(cursor
						.getColumnIndex("NOTE_TYPE_ID")));
				noteTemp.setCityId(cursor.getLong(cursor
						.getColumnIndex("CITY_ID")));
				noteTemp.setTitle(cursor.getString(cursor
						.getColumnIndex("TITLE")));
				noteTemp.setContent(cursor.getString(cursor
						.getColumnIndex("CONTENT")));
				noteTemp.setCityName(cursor.getString(cursor
						.getColumnIndex("CITY_NAME")));
				noteTemp.setIsMoreImg(cursor.getInt(cursor
						.getColumnIndex("IS_MOREIMG")));
				noteTemp.setHotspotId(cursor.getLong(cursor
						.getColumnIndex("HOTSPOT_ID")));
				noteTemp.setHotspotName(cursor.getString(cursor
						.getColumnIndex("HOTSPOT_NAME")));
				noteTemp.setIsDownload(cursor.getInt(cursor
						.getColumnIndex("IS_DOWNLOAD")));
				noteTemp.setImgCount(cursor.getInt(cursor
						.getColumnIndex("IMG_COUNT")));
				noteTemp.setNotice(cursor.getString(cursor
						.getColumnIndex("NOTICE")));
				noteTemp.setLinkToCity(cursor.getInt(cursor
						.getColumnIndex("LINK_TO_CITY")));
				noteTemp.setSmaImg(cursor.getString(cursor
						.getColumnIndex("SMAIMG")));
				noteTemp.setOrderId(cursor.getInt(cursor
						.getColumnIndex("ORDERID")));
				noteTemp.setIntro(cursor.getString(cursor
						.getColumnIndex("INTRO")));
				noteTemp.setRecome(cursor.getInt(cursor
						.getColumnIndex("RECOME")));
				String strUpdateDate = cursor.getString(cursor
						.getColumnIndex("UPDATE_DATE"));
				// A null or empty date is skipped, so the Note keeps whatever update date it was
				// built with.
				if (strUpdateDate != null && strUpdateDate.length() > 0) {
					noteTemp.setUpdateDate(strUpdateDate);
				}
				// Here only null is skipped, so a stored empty string comes back as "" from
				// getList, while getObject leaves the field untouched for an empty string.
				if (cursor.getString(cursor.getColumnIndex("BUSINESSSTART")) != null) {
					noteTemp.setBusinessStart(cursor.getString(cursor
							.getColumnIndex("BUSINESSSTART")));
				}
				if (cursor.getString(cursor.getColumnIndex("BUSINESSEND")) != null) {
					noteTemp.setBusinessEnd(cursor.getString(cursor
							.getColumnIndex("BUSINESSEND")));
				}
				if (cursor.getString(cursor.getColumnIndex("REFPRICE")) != null) {
					noteTemp.setRefPrice(cursor.getString(cursor
							.getColumnIndex("REFPRICE")));
				}
				if (cursor.getString(cursor.getColumnIndex("PREPRICE")) != null) {
					noteTemp.setPrePrice(cursor.getString(cursor
							.getColumnIndex("PREPRICE")));
				}
				list.add(noteTemp);
				cursor.moveToNext();
			}
		}
		// The cursor is closed on both the empty and non-empty paths before the list or null is
		// returned.
		cursor.close();
		return list;
	}

	@Override
	public Note getObject(Long id) throws Exception {
		Note obj = null;
		// A null id throws a NullPointerException here, before any query runs.
		String[] args = { id.toString() };
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ID,NOTE_TYPE_ID,CITY_ID,TITLE,CONTENT,CITY_NAME,");
		sb.append("IS_MOREIMG,HOTSPOT_ID,HOTSPOT_NAME,IS_DOWNLOAD,UPDATE_DATE,");
		sb.append("IMG_COUNT,NOTICE,LINK_TO_CITY,SMAIMG,INTRO,RECOME,ORDERID,");
		sb.append("BUSINESSSTART,BUSINESSEND,REFPRICE,PREPRICE");
		sb.append(" FROM SM_T_NOTE WHERE ID=? ");

		Cursor cursor = this.getDBOperater().openQuery(sb.toString(), args);
		// ID is the primary key, so at most one row matches, and the fields are read from the
		// cursor's current position without any move.
		if (cursor.getCount() > 0) {
			obj = new Note();
			obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			obj.setNoteTypeId(cursor.getLong(cursor
					.getColumnIndex("NOTE_TYPE_ID")));
			obj.setCityId(cursor.getLong(cursor.getColumnIndex("CITY_ID")));
			obj.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
			obj.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
			obj.setCityName(cursor.getString(cursor.getColumnIndex("CITY_NAME")));
			obj.setIsMoreImg(cursor.getInt(cursor.getColumnIndex("IS_MOREIMG")));
			obj.setHotspotId(cursor.getLong(cursor
					.getColumnIndex("HOTSPOT_ID")));
			obj.setHotspotName(cursor.getString(cursor
					.getColumnIndex("HOTSPOT_NAME")));
			obj.setIsDownload(cursor.getInt(cursor
					.getColumnIndex("IS_DOWNLOAD")));
			obj.setImgCount(cursor.getInt(cursor.getColumnIndex("IMG_COUNT")));
			obj.setNotice(cursor.getString(cursor.getColumnIndex("NOTICE")));
			obj.setLinkToCity(cursor.getInt(cursor
					.getColumnIndex("LINK_TO_CITY")));
			obj.setOrderId(cursor.getInt(cursor.getColumnIndex("ORDERID")));
			obj.setSmaImg(cursor.getString(cursor.getColumnIndex("SMAIMG")));
			obj.setIntro(cursor.getString(cursor.getColumnIndex("INTRO")));
			obj.setRecome(cursor.getInt(cursor.getColumnIndex("RECOME")));

			// Each of these four fields is set only when the column holds a non-empty string,
			// which is stricter than the null-only check in getList.
			if (cursor.getString(cursor.getColumnIndex("BUSINESSSTART")) != null
					&& !cursor.getString(cursor.getColumnIndex("BUSINESSSTART"))
							.equals("")) {
				obj.setBusinessStart(cursor.getString(cursor
						.getColumnIndex("BUSINESSSTART")));
			}
			if (cursor.getString(cursor.getColumnIndex("BUSINESSEND")) != null
					&& !cursor.getString(cursor.getColumnIndex("BUSINESSEND"))
							.equals("")) {
				obj.setBusinessEnd(cursor.getString(cursor
						.getColumnIndex("BUSINESSEND")));
			}
			if (cursor.getString(cursor.getColumnIndex("REFPRICE")) != null
					&& !cursor.getString(cursor.getColumnIndex("REFPRICE"))
							.equals("")) {
				obj.setRefPrice(cursor.getString(cursor
						.getColumnIndex("REFPRICE")));
			}
			if (cursor.getString(cursor.getColumnIndex("PREPRICE")) != null
					&& !cursor.getString(cursor.getColumnIndex("PREPRICE"))
							.equals("")) {
				obj.setPrePrice(cursor.getString(cursor
						.getColumnIndex("PREPRICE")));
			}

			String strUpdateDate = cursor.getString(cursor
					.getColumnIndex("UPDATE_DATE"));
			if (strUpdateDate != null && strUpdateDate.length() > 0) {
				obj.setUpdateDate(strUpdateDate);
			}
		}
		// Returns null when no row has this ID.
		cursor.close();
		return obj;
	}

	@Override
	public void deleteTable() throws DBException {
		StringBuffer sb = new StringBuffer();
		// There is no IF EXISTS, so dropping a table that is not there makes the database reject
		// the statement.
		sb.append("DROP TABLE SM_T_NOTE");
		this.getDBOperater().execQuery(sb.toString());
	}

	@Override
	public boolean isExistNote(Long id) throws DBException {
		// Only the row count is used to decide the result; the selected columns are never read.
		boolean returnFlag = false;
		String[] args = { id.toString() };
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ID,NOTE_TYPE_ID,CITY_ID,TITLE,CONTENT,CITY_NAME,");
		sb.append("IS_MOREIMG,HOTSPOT_ID,HOTSPOT_NAME,IS_DOWNLOAD,UPDATE_DATE,");
		sb.append("IMG_COUNT,NOTICE,LINK_TO_CITY,RECOME,ORDERID");
		sb.append(" FROM SM_T_NOTE WHERE ID=? ");
		Cursor cursor = this.getDBOperater().openQuery(sb.toString(), args);
		if (cursor.getCount() > 0) {
			cursor.close();
			returnFlag = true;
		} else {
			cursor.close();
			returnFlag = false;
		}
		return returnFlag;
	}

	@Override
	public void addNotesWithArgs(List<Note> notes) throws DBException {
		// A null or empty list does nothing and issues no SQL.
		if (notes != null && notes.size() > 0) {
			List<String> sqlList = new ArrayList<String>();
			List<BatchSqlBean> batchSqlList = new ArrayList<BatchSqlBean>();
			// One statement text is shared by every note, and each params array must list the Note
			// values in exactly the same order as the column list; unlike insert, null fields are
			// passed as nulls instead of being left out.
			String sql = "INSERT INTO SM_T_NOTE(ID,NOTE_TYPE_ID,CITY_ID,TITLE,CONTENT,CITY_NAME,"
					+ "IS_MOREIMG,HOTSPOT_ID,HOTSPOT_NAME,IS_DOWNLOAD,UPDATE_DATE,IMG_COUNT,"
					+ "NOTICE,LINK_TO_CITY,SMAIMG,INTRO,RECOME,ORDERID,BUSINESSSTART,BUSINESSEND,REFPRICE,PREPRICE) VALUES"
					+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
			// Each note adds a delete by its ID and an insert, so a note that is already stored is
			// replaced rather than colliding on the ID primary key. If two notes in the list share
			// an ID, both deletes run first and the second insert then conflicts on the key.
			for (Note note : notes) {
				StringBuffer sbDelete = new StringBuffer();
				sbDelete.append("DELETE FROM SM_T_NOTE WHERE ");
				// The ID is concatenated into the text, so a null id gives "ID = null", which
				// deletes nothing, and its insert then runs with a null key.
				sbDelete.append("ID = ").append(note.getId());
				sqlList.add(sbDelete.toString());
				Object[] params = { note.getId(), note.getNoteTypeId(),
						note.getCityId(), note.getTitle(), note.getContent(),
						note.getCityName(), note.getIsMoreImg(),
						note.getHotspotId(), note.getHotspotName(),
						note.getIsDownload(), note.getUpdateDate(),
						note.getImgCount(), note.getNotice(),
						note.getLinkToCity(), note.getSmaImg(),
						note.getIntro(), note.getRecome(), note.getOrderId(),
						note.getBusinessStart(), note.getBusinessEnd(),
						note.getRefPrice(), note.getPrePrice() };
				BatchSqlBean bean = new BatchSqlBean(sql, params);
				batchSqlList.add(bean);
			}
			// All deletes must run before any insert; if this order were reversed, the deletes
			// would remove the rows that were just inserted.
			this.getDBOperater().batchExecQuery(sqlList);
			this.getDBOperater().batchExecQueryWithArgs(batchSqlList);
		}
	}

}
