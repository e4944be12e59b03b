/*
 * Storage contract for Channel records. It covers table creation, single and batch insert, update,
 * delete by id and a combined save-or-update, plus queries by a city id and member id pair or by
 * an object type, with DBException on failure.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.Channel;

import java.util.List;

/**
 * 专辑Dao接口
 */
public interface ChannelDao {
	public void createTable() throws DBException;
	
	public void insertChannel(Channel channel) throws DBException;
	
	public void updateChannel(Channel channel) throws DBException;
	
	public void deleteById(Long id) throws DBException;
	
	public void saveOrUpdate(Channel channel) throws DBException;
	
	public List<Channel> getChannelList(Long city_id,Long member_id) throws DBException;
	
	public void batchInsertChannels(List<Channel> channels) throws DBException ;
	
	public Channel getChannelByCondition(Long objType) throws DBException;
}
