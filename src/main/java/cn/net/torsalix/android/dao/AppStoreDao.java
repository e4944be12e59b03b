/*
 * Persistence operations for AppStore records: creating and dropping the table, insert, update,
 * listing all rows, lookup and deletion by a string keyword, and deletion by a Long id, each
 * reporting failure as DBException.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.AppStore;

import java.util.List;

/**
 * 应用商店接口
 */
public interface AppStoreDao {

	public void createTable() throws DBException;

	public void insert(AppStore appStore) throws DBException;

	public List<AppStore> getList() throws DBException;

	public AppStore getObject(String keyWord) throws DBException;

	public void update(AppStore appStore) throws DBException;

	public void deteteByKeyWord(String keyWord) throws DBException;

	public void delete(Long id) throws DBException;

	public void deleteTable() throws DBException;
}
