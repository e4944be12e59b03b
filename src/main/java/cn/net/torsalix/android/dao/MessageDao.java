/*
 * Storage for SpecMes messages: table creation, adding a whole list in one call, reading them all
 * back, and deleting by a Long id parameter named memberId.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.SpecMes;

import java.util.List;

/**
 * 消息Dao接口
 */
public interface MessageDao {
	public void createTable() throws DBException;

	public void addMsg(List<SpecMes> channels) throws DBException;
	
	public List<SpecMes> getMsg() throws DBException;

	public void deleteById(Long memberId) throws DBException;
}
