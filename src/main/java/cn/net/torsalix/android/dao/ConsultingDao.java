/*
 * Stores socket Msg objects: table creation and removal, insert, delete by id, and listing either
 * every message or those matching a string key, with DBException on failure.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.socket.Msg;

import java.util.List;

public interface ConsultingDao {

	public void createTable() throws DBException;

	public void insert(Msg msg) throws DBException;

	public void delete(Long id) throws DBException;

	public List<Msg> getAllList() throws DBException;

	public List<Msg> getList(String key) throws DBException;

	public void deleteTable() throws DBException;

}
