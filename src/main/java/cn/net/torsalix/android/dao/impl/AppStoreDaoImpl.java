/*
 * Keeps string key/value settings in the SQLite table SM_T_APP_STORE, where SQLite assigns each
 * row's ID. Every method builds its SQL text and hands it to the DBOperater from BaseDaoImpl.
 * Writes go through execQuery. Reads go through openQuery, whose Cursor is copied into AppStore
 * objects and closed before the method returns. createTable must run before the other methods, and
 * deleteTable drops the table again.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.AppStoreDao;
import cn.net.torsalix.android.domain.AppStore;

import java.util.ArrayList;
import java.util.List;

public class AppStoreDaoImpl extends BaseDaoImpl implements
		AppStoreDao {
	public void createTable() throws DBException {
		StringBuffer sbCreateTF = new StringBuffer();
		// There is no IF NOT EXISTS clause, so running this while the table already exists makes
		// SQLite reject the statement.
		sbCreateTF.append("CREATE TABLE SM_T_APP_STORE(");
		sbCreateTF.append("ID INTEGER PRIMARY KEY,");
		sbCreateTF.append("STORE_KEY TEXT,");
		sbCreateTF.append("STORE_VALUE TEXT");
		sbCreateTF.append(")");
		getDBOperater().execQuery(sbCreateTF.toString());
	}

	/**
	 * excute SqL about insert AppStore
	 * 
	 * @param appStore
	 */
	public void insert(AppStore appStore) throws DBException {
		StringBuffer sbInsert = new StringBuffer();
		// ID is left out so SQLite assigns it. No check for an existing key is made, so a second
		// insert with the same key adds a second row.
		sbInsert.append("INSERT INTO SM_T_APP_STORE(STORE_KEY,STORE_VALUE) VALUES(?,?)");
		getDBOperater().execQuery(sbInsert.toString(),
				new String[] { appStore.getKey(), appStore.getValue() });
	}

	/**
	 * excute SqL about Update AppStore
	 * 
	 * @param appStore
	 */
	public void update(AppStore appStore) throws DBException {
		StringBuffer sbUpdate = new StringBuffer();
		sbUpdate.append("UPDATE SM_T_APP_STORE SET ");
		sbUpdate.append("STORE_VALUE=?");
		// Rows are matched by key, not ID: a key with no row updates nothing, and a key held by
		// several rows updates all of them.
		sbUpdate.append(" WHERE STORE_KEY = ?");
		// Logs only the statement with its placeholders, not the bound value and key.
		Log.d("sqlsqlsql", sbUpdate.toString());
		// Argument order follows the placeholders: the value for STORE_VALUE first, then the key
		// for STORE_KEY.
		getDBOperater().execQuery(sbUpdate.toString(),
				new String[] { appStore.getValue(), appStore.getKey() });
	}

	/**
	 * excute SqL about Delete AppStore
	 * 
	 * @param appStoreId
	 */
	public void delete(Long appStoreId) throws DBException {
		StringBuffer sbDelete = new StringBuffer();
		sbDelete.append("DELETE FROM SM_T_APP_STORE WHERE ");
		sbDelete.append("ID = ").append(appStoreId);
		getDBOperater().execQuery(sbDelete.toString());
	}

	/**
	 * excute SqL about select all AppStore
	 * 
	 * @return List<AppStore>
	 */
	public List<AppStore> getList() throws DBException {
		// Stays null when the table is empty, so callers get null rather than an empty list.
		List<AppStore> list = null;

		StringBuffer sbSqlForSelect = new StringBuffer();
		sbSqlForSelect.append("SELECT ID,STORE_KEY,STORE_VALUE");
		sbSqlForSelect.append(" FROM SM_T_APP_STORE ");
		Cursor cursor = getDBOperater().openQuery(sbSqlForSelect.toString(),
				null);
		if (cursor.getCount() > 0) {
			list = new ArrayList<AppStore>();
			while (!cursor.isAfterLast()) {
				AppStore obj = new AppStore();
				obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				obj.setKey(cursor.getString(cursor.getColumnIndex("STORE_KEY")));
				obj.setValue(cursor.getString(cursor
						.getColumnIndex("STORE_VALUE")));
				list.add(obj);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * 根据关键词查詢，返回 AppStore对象
	 * 
	 * @param keyWord
	 * @return AppStore
	 */
	public AppStore getObject(String keyWord) throws DBException {
		AppStore store = null;
		String[] objs = new String[] {keyWord};
		
		StringBuffer sbSqlForSelect = new StringBuffer();
		sbSqlForSelect.append("SELECT ID,STORE_KEY,STORE_VALUE");
		sbSqlForSelect.append(" FROM SM_T_APP_STORE WHERE STORE_KEY=? ");
		Cursor cursor = getDBOperater().openQuery(sbSqlForSelect.toString(),
				objs);
		// Only the row the cursor is on is read, so further rows with the same key are ignored. No
		// match returns null.
		if (cursor.getCount() > 0) {
			store = new AppStore();
			store.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			store.setKey(cursor.getString(cursor.getColumnIndex("STORE_KEY")));
			store.setValue(cursor.getString(cursor.getColumnIndex("STORE_VALUE")));
		}
		cursor.close();
		return store;
	}

	/**
	 * 删除表
	 * 
	 * @throws DBException
	 */
	public void deleteTable() throws DBException {
		StringBuffer sbDelete = new StringBuffer();
		sbDelete.append("DROP TABLE SM_T_APP_STORE");
		getDBOperater().execQuery(sbDelete.toString());
	}
	/**
	 * 根据关键字删除配置
	 * @param keyWord
	 */
	public void deteteByKeyWord(String keyWord) throws DBException {
		StringBuffer sbDelete = new StringBuffer();
		sbDelete.append("DELETE FROM SM_T_APP_STORE WHERE ");
		sbDelete.append("STORE_KEY = ?");
		// Removes every row holding this key, unlike delete, which removes one row by ID.
		getDBOperater().execQuery(sbDelete.toString(), new String[] { keyWord });
	}
}
