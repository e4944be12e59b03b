/*
 * A minimal store for HistoryCity entries: creating the table, inserting one entry and listing all
 * of them, with DBException on failure.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.HistoryCity;

import java.util.List;

public interface HistoryCityDao {

	public void createTable() throws DBException;

	public void insert(HistoryCity historyCity) throws DBException;

	public List<HistoryCity> getList() throws DBException;

}
