/*
 * Storage for UpdateConnect records in which every row operation takes an UpdateConnect: insert,
 * select, update, delete and a combined save-or-update, plus table creation, with DBException on
 * failure.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.UpdateConnect;

/**
 * 更新版本Dao接口
 */
public interface UpdateConnectDao {
	public void createTable() throws DBException;

	public void insertTable(UpdateConnect connect) throws DBException;

	public UpdateConnect selectTable(UpdateConnect connect) throws DBException;

	public void updateTable(UpdateConnect connect) throws DBException;
	
	public void deleteByObj(UpdateConnect connect) throws DBException;
	
	public void saveOrUpdate(UpdateConnect connect) throws DBException;
}
