/*
 * Keeps hotspot types in SM_T_HOTSPOTTYPE, a table without a key constraint, so the code itself
 * decides how many rows share an id. insertHotspotType adds a row unconditionally, while
 * addHotspotTypes replaces rows by id using two batches. The readers look up columns by name and
 * copy them into HotspotType objects.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;

import cn.net.torsalix.android.common.BatchSqlBean;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.HotspotTypeDao;
import cn.net.torsalix.android.domain.HotspotType;

import java.util.ArrayList;
import java.util.List;

public class HotspotTypeDaoImpl extends BaseDaoImpl implements HotspotTypeDao {

	public void createTable() throws DBException {
		
		StringBuffer sb = new StringBuffer();
		// ID has no PRIMARY KEY or UNIQUE constraint, so duplicate ids are stored as separate
		// rows.
		sb.append("CREATE TABLE SM_T_HOTSPOTTYPE(ID INTEGER,");
		sb.append("NAME TEXT,");
		sb.append("PARENTID INTEGER,");
		sb.append("ORDERID INTEGER,");
		sb.append("TAGS TEXT)");
		
		this.getDBOperater().execQuery(sb.toString());
	}

	public void insertHotspotType(HotspotType hotspotType) throws DBException {
		
		StringBuffer sb = new StringBuffer();

		
		// The values follow the table's column order: ID, NAME, PARENTID, ORDERID, TAGS.
		sb.append("INSERT INTO SM_T_HOTSPOTTYPE VALUES(?,?,?,?,?)");

		
		String[] strings = new String[5];
		// The id, parentId and orderId must be non-null, because calling toString() on null throws
		// a NullPointerException.
		strings[0] = hotspotType.getId().toString();
		strings[1] = hotspotType.getName();
		strings[2] = hotspotType.getParentId().toString();
		strings[3] = hotspotType.getOrderId().toString();
		strings[4] = hotspotType.getTags();
		
		this.getDBOperater().execQuery(sb.toString(),strings);
	}

	public HotspotType selectHotspotType(Long id) throws DBException {
		
		HotspotType hotspotType = null;
		
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM SM_T_HOTSPOTTYPE WHERE ID =").append(id);
		Cursor cursor = this.getDBOperater().openQuery(sb.toString(), null);
		// If several rows share the id, only the cursor's current row is mapped. Returns null when
		// nothing matches.
		if (cursor.getCount() > 0) {
			hotspotType = new HotspotType();
			hotspotType.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			hotspotType.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			hotspotType.setOrderId(cursor.getLong(cursor.getColumnIndex("ORDERID")));
			hotspotType.setParentId(cursor.getLong(cursor.getColumnIndex("PARENTID")));
			hotspotType.setTags(cursor.getString(cursor.getColumnIndex("TAGS")));
		}
		cursor.close();
		return hotspotType;
	}

	/**
	 * Unlike the single-row lookup, this returns an empty list, not null, when the table has no
	 * rows.
	 */
	public List<HotspotType> selectHotspotTypes(HotspotType type) throws DBException {
		
		List<HotspotType> tytList = new ArrayList<HotspotType>();
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("SELECT * FROM SM_T_HOTSPOTTYPE");
		Cursor cursor = this.getDBOperater().openQuery(sb.toString(), null);
		if (cursor.getCount() > 0) {
			while (!cursor.isAfterLast()) {
				HotspotType hotspotType = new HotspotType();
				hotspotType.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				hotspotType.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				hotspotType.setOrderId(cursor.getLong(cursor.getColumnIndex("ORDERID")));
				hotspotType.setParentId(cursor.getLong(cursor.getColumnIndex("PARENTID")));
				hotspotType.setTags(cursor.getString(cursor.getColumnIndex("TAGS")));
				tytList.add(hotspotType);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return tytList;
	}

	public void updateHotspotType(HotspotType type) throws DBException {
	}

	public void addHotspotTypes(List<HotspotType> hotspotTypeList) throws DBException {
		
		
		List<String> sqlDelList = new ArrayList<String>();
		List<BatchSqlBean> bList = new ArrayList<BatchSqlBean>();
		String sql = "INSERT INTO SM_T_HOTSPOTTYPE VALUES(?,?,?,?,?)";
		// Each type contributes one DELETE by id and one parameterised INSERT. The params keep
		// their Object types rather than being converted to strings.
		for (HotspotType hotspotType : hotspotTypeList) {
			StringBuffer sbDelete = new StringBuffer();
			sbDelete.append("DELETE FROM SM_T_HOTSPOTTYPE WHERE ID =");
			sbDelete.append(hotspotType.getId());
			sqlDelList.add(sbDelete.toString());
			
			Object[] params = new Object[5];
			params[0] = hotspotType.getId();
			params[1] = hotspotType.getName();
			params[2] = hotspotType.getParentId();
			params[3] = hotspotType.getOrderId();
			params[4] = hotspotType.getTags();
			bList.add(new BatchSqlBean(sql,params));
		}
		// All deletes run before any insert. If the input holds id 3 twice, both deletes run first
		// and then both inserts, leaving two rows with id 3.
		this.getDBOperater().batchExecQuery(sqlDelList);
		this.getDBOperater().batchExecQueryWithArgs(bList);
	}
}
