/*
 * Stores image records in the database table SM_T_IMG, where each row is tied to an owning object
 * by OBJ_TYPE and OBJ_ID, through the database helper returned by getDBOperater. Reads pass their
 * filter values as ? arguments and copy each cursor row into an Img, column by column. Single-row
 * writes build literal SQL text instead, and every text field goes through escapeSql first. The
 * two bulk loaders replace rows by ID without any key constraint, by pairing a DELETE on each ID
 * with a fresh INSERT. createTable must have run before any other call, and deleteTable drops the
 * table together with all its rows.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;

import cn.net.torsalix.android.common.BatchSqlBean;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.ImgDao;
import cn.net.torsalix.android.domain.Img;

import java.util.ArrayList;
import java.util.List;

public class ImgDaoImpl extends BaseDaoImpl implements ImgDao {

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		// A null value ends the literal and concatenates NULL, so the whole expression is SQL NULL
		if (value == null) {
			return "'||NULL||'";
		}
		// For example, O'Neil becomes O''Neil, which the database reads back as O'Neil once it
		// sits between the surrounding quotes.
		return value.replace("'", "''");
	}

	@Override
	public void createTable() throws DBException {
		// The table has no primary key or uniqueness constraint on ID, so nothing in the schema
		// stops duplicate IDs; the bulk loaders delete each ID before inserting it to keep one row
		// per ID.
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE SM_T_IMG(ID INTEGER,");
		sb.append("BIG_IMG TEXT,");
		sb.append("MID_IMG TEXT,");
		sb.append("SMA_IMG TEXT,");
		sb.append("NAME TEXT,");
		sb.append("TITLE TEXT,");
		sb.append("DESCRIBE TEXT,");
		sb.append("OBJ_TYPE INTEGER,");
		sb.append("OBJ_ID INTEGER,");
		sb.append("IMG_HOTSPOT_ID INTEGER,");
		sb.append("IMG_ORDER_ID INTEGER");
		sb.append(")");
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public void delete(Long id) throws DBException {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM SM_T_IMG WHERE ");
		// The id is appended as text; a null id gives "ID = null", which matches no row because a
		// comparison with NULL is never true.
		sb.append("ID = ").append(id);
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public void deleteByObjIdAndObjType(Long objId, Integer objType) throws DBException {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM SM_T_IMG WHERE ");
		sb.append("OBJ_ID = ").append(objId);
		// Removes every image row that belongs to one owner, identified by the pair of owner ID
		// and owner type.
		sb.append(" AND OBJ_TYPE = ").append(objType);
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public void deleteTable() throws DBException {
		StringBuffer sb = new StringBuffer();
		sb.append("DROP TABLE SM_T_IMG");
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public List<Img> getList(Img img) throws DBException {
		List<Img> list = null;
		String[] args = null;
		StringBuffer sb = new StringBuffer();
		// WHERE 1=1 lets each optional filter below start with AND, whether or not an earlier
		// filter was added.
		sb.append("SELECT ID,BIG_IMG,MID_IMG,SMA_IMG, NAME,TITLE, DESCRIBE,OBJ_TYPE,OBJ_ID,IMG_HOTSPOT_ID,IMG_ORDER_ID FROM SM_T_IMG WHERE 1=1 ");
		// A null img leaves args null and selects every row. Null fields are skipped: objType=2
		// with objId and id null adds only " AND OBJ_TYPE=?" with args {"2"}.
		if (img != null) {
			List<String> argList = new ArrayList<String>();
			if (img.getObjType() != null) {
				sb.append(" AND OBJ_TYPE=?");
				argList.add(img.getObjType().toString());
			}
			if (img.getObjId() != null) {
				sb.append(" AND OBJ_ID=?");
				argList.add(img.getObjId().toString());
			}
			if (img.getId() != null) {
				sb.append(" AND ID=?");
				argList.add(img.getId().toString());
			}
			// The array keeps the order in which the filters were added, so each value lines up
			// with its ? placeholder.
			args = new String[argList.size()];
			args = argList.toArray(args);
		}
		Cursor cursor = getDBOperater().openQuery(sb.toString(), args);
		// When no row matches, list stays null, so callers get null rather than an empty list.
		if (cursor.getCount() > 0) {
			list = new ArrayList<Img>();
			while (!cursor.isAfterLast()) {
				Img obj = new Img();
				obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				obj.setBigImg(cursor.getString(cursor.getColumnIndex("BIG_IMG")));
				obj.setMidImg(cursor.getString(cursor.getColumnIndex("MID_IMG")));
				obj.setSmaImg(cursor.getString(cursor.getColumnIndex("SMA_IMG")));
				obj.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				obj.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
				obj.setDescribe(cursor.getString(cursor.getColumnIndex("DESCRIBE")));
				obj.setObjType(cursor.getInt(cursor.getColumnIndex("OBJ_TYPE")));
				obj.setObjId(cursor.getLong(cursor.getColumnIndex("OBJ_ID")));
				obj.setImg_hotspotId(cursor.getLong(cursor.getColumnIndex("IMG_HOTSPOT_ID")));
				obj.setImgOrderId(cursor.getInt(cursor.getColumnIndex("IMG_ORDER_ID")));
				list.add(obj);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public Img getObject(Img img) throws DBException {
		Img result = null;
		String[] args = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ID,BIG_IMG,MID_IMG,SMA_IMG, NAME,TITLE, DESCRIBE,OBJ_TYPE,OBJ_ID,IMG_HOTSPOT_ID,IMG_ORDER_ID FROM SM_T_IMG WHERE 1=1 ");
		if (img != null) {
			List<String> argList = new ArrayList<String>();
			if (img.getObjType() != null) {
				sb.append("AND OBJ_TYPE=?");
				argList.add(img.getObjType().toString());
			}
			if (img.getId() != null) {
				sb.append("AND ID=?");
				argList.add(img.getId().toString());
			}
			args = new String[argList.size()];
			args = argList.toArray(args);
		}
		Cursor cursor = getDBOperater().openQuery(sb.toString(), args);
		if (cursor.getCount() > 0) {
			result = new Img();
			result.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			result.setBigImg(cursor.getString(cursor.getColumnIndex("BIG_IMG")));
			result.setMidImg(cursor.getString(cursor.getColumnIndex("MID_IMG")));
			result.setSmaImg(cursor.getString(cursor.getColumnIndex("SMA_IMG")));
			result.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			result.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
			result.setDescribe(cursor.getString(cursor.getColumnIndex("DESCRIBE")));
			result.setImg_hotspotId(cursor.getLong(cursor.getColumnIndex("IMG_HOTSPOT_ID")));
			result.setObjType(cursor.getInt(cursor.getColumnIndex("OBJ_TYPE")));
			result.setObjId(cursor.getLong(cursor.getColumnIndex("OBJ_ID")));
			result.setImgOrderId(cursor.getInt(cursor.getColumnIndex("IMG_ORDER_ID")));
		}
		cursor.close();
		return result;
	}

	@Override
	public Img getObject(Long id) throws DBException {
		Img obj = null;
		// id.toString() throws a NullPointerException for a null id before any query runs.
		String[] args = { id.toString() };
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ID,BIG_IMG,MID_IMG,SMA_IMG, NAME,TITLE, DESCRIBE,OBJ_TYPE,OBJ_ID,IMG_HOTSPOT_ID,IMG_ORDER_ID FROM SM_T_IMG WHERE ID=? ");
		Cursor cursor = getDBOperater().openQuery(sb.toString(), args);
		if (cursor.getCount() > 0) {
			obj = new Img();
			obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			obj.setBigImg(cursor.getString(cursor.getColumnIndex("BIG_IMG")));
			obj.setMidImg(cursor.getString(cursor.getColumnIndex("MID_IMG")));
			obj.setSmaImg(cursor.getString(cursor.getColumnIndex("SMA_IMG")));
			obj.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			obj.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
			obj.setDescribe(cursor.getString(cursor.getColumnIndex("DESCRIBE")));
			obj.setObjType(cursor.getInt(cursor.getColumnIndex("OBJ_TYPE")));
			obj.setImg_hotspotId(cursor.getLong(cursor.getColumnIndex("IMG_HOTSPOT_ID")));
			obj.setObjId(cursor.getLong(cursor.getColumnIndex("OBJ_ID")));
			obj.setImgOrderId(cursor.getInt(cursor.getColumnIndex("IMG_ORDER_ID")));
		}
		cursor.close();
		return obj;
	}

	@Override
	public boolean isExistImg(Long id) throws DBException {
		String[] args = { id.toString() };
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ID,BIG_IMG,MID_IMG,SMA_IMG, NAME,TITLE, DESCRIBE,OBJ_TYPE,OBJ_ID,IMG_HOTSPOT_ID,IMG_ORDER_ID FROM SM_T_IMG WHERE ID=? ");
		Cursor cursor = getDBOperater().openQuery(sb.toString(), args);
		// The result is true only when at least one row has this ID; the selected columns are
		// never read.
		boolean b = true;
		if (cursor.getCount() > 0) {
			b = true;
		} else {
			b = false;
		}
		cursor.close();
		return b;
	}

	@Override
	public void insert(Img img) throws DBException {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO SM_T_IMG(ID,BIG_IMG,MID_IMG,SMA_IMG, NAME,TITLE, DESCRIBE,OBJ_TYPE,OBJ_ID,IMG_HOTSPOT_ID,IMG_ORDER_ID) VALUES(");
		// Numeric fields are appended unquoted, so a null Integer or Long becomes the word null,
		// which SQL reads as NULL. Text fields sit inside quotes around their escaped values.
		sb.append(img.getId()).append(",'");
		sb.append(escapeSql(img.getBigImg())).append("','");
		sb.append(escapeSql(img.getMidImg())).append("','");
		sb.append(escapeSql(img.getSmaImg())).append("','");
		sb.append(escapeSql(img.getName())).append("','");
		sb.append(escapeSql(img.getTitle())).append("','");
		sb.append(escapeSql(img.getDescribe())).append("',");
		sb.append(img.getObjType()).append(",");
		sb.append(img.getObjId()).append(",");
		sb.append(img.getImg_hotspotId()).append(",");
		sb.append(img.getImgOrderId()).append(")");
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public void update(Img img) throws DBException {
		StringBuffer sb = new StringBuffer();
		// Only the text columns and the two owner columns are rewritten; IMG_HOTSPOT_ID and
		// IMG_ORDER_ID keep their stored values.
		sb.append("UPDATE SM_T_IMG SET ");
		sb.append("BIG_IMG='").append(escapeSql(img.getBigImg())).append("',");
		sb.append("MID_IMG='").append(escapeSql(img.getMidImg())).append("',");
		sb.append("SMA_IMG='").append(escapeSql(img.getSmaImg())).append("',");
		sb.append("NAME='").append(escapeSql(img.getName())).append("',");
		sb.append("TITLE='").append(escapeSql(img.getTitle())).append("',");
		sb.append("DESCRIBE='").append(escapeSql(img.getDescribe())).append("',");
		sb.append("OBJ_ID=").append(img.getObjId()).append(",");
		sb.append("OBJ_TYPE=").append(img.getObjType()).append(" WHERE ");
		sb.append("ID = ").append(img.getId());
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public void addImgs(List<Img> imgs) throws DBException {
		// A null or empty list does nothing and makes no batch call.
		if (imgs != null && imgs.size() > 0) {
			List<String> sqlList = new ArrayList<String>();
			for (Img img : imgs) {
				StringBuffer sbDelete = new StringBuffer();
				sbDelete.append("DELETE FROM SM_T_IMG WHERE ");
				sbDelete.append("ID = ").append(img.getId());
				StringBuffer sbInsert = new StringBuffer();
				// This column list puts IMG_HOTSPOT_ID before OBJ_ID, and the values appended
				// below follow that same order.
				sbInsert.append("INSERT INTO SM_T_IMG(ID,BIG_IMG,MID_IMG,SMA_IMG, NAME,TITLE, DESCRIBE,OBJ_TYPE,IMG_HOTSPOT_ID,OBJ_ID) VALUES(");
				sbInsert.append(img.getId()).append(",'");
				sbInsert.append(escapeSql(img.getBigImg())).append("','");
				sbInsert.append(escapeSql(img.getMidImg())).append("','");
				sbInsert.append(escapeSql(img.getSmaImg())).append("','");
				sbInsert.append(escapeSql(img.getName())).append("','");
				sbInsert.append(escapeSql(img.getTitle())).append("','");
				sbInsert.append(escapeSql(img.getDescribe())).append("',");
				sbInsert.append(img.getObjType()).append(",");
				sbInsert.append(img.getImg_hotspotId()).append(",");
				sbInsert.append(img.getObjId()).append(")");
				// Each DELETE is queued just before its INSERT, so an ID's old row is removed
				// first, and a later entry with the same ID replaces an earlier one. All
				// statements go to batchExecQuery in a single call.
				sqlList.add(sbDelete.toString());
				sqlList.add(sbInsert.toString());
			}
			getDBOperater().batchExecQuery(sqlList);
		}
	}

	@Override
	public void addImgsWithArgs(List<Img> imgs) throws DBException {
		if (imgs != null && imgs.size() > 0) {
			List<String> sqlList = new ArrayList<String>();
			List<BatchSqlBean> batchSqlList = new ArrayList<BatchSqlBean>();
			// The parameter array below must follow this column order, with OBJ_ID ninth and
			// IMG_HOTSPOT_ID tenth.
			String sql = "INSERT INTO SM_T_IMG(ID,BIG_IMG,MID_IMG,SMA_IMG," + "NAME,TITLE,DESCRIBE,OBJ_TYPE,OBJ_ID,IMG_HOTSPOT_ID)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?);";
			for (Img img : imgs) {
				StringBuffer sbDelete = new StringBuffer();
				sbDelete.append("DELETE FROM SM_T_IMG WHERE ");
				sbDelete.append("ID = ").append(img.getId());
				sqlList.add(sbDelete.toString());
				Object[] param = new Object[] { img.getId(), img.getBigImg(), img.getMidImg(), img.getSmaImg(), img.getName(), img.getTitle(),
						img.getDescribe(), img.getObjType(), img.getObjId(), img.getImg_hotspotId() };
				batchSqlList.add(new BatchSqlBean(sql, param));
			}
			// Every DELETE runs before any INSERT, so if the list holds the same ID twice, both
			// inserted rows remain.
			getDBOperater().batchExecQuery(sqlList);
			getDBOperater().batchExecQueryWithArgs(batchSqlList);
		}
	}
}
