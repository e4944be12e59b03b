/*
 * Storage contract for FavChannel records tied to a member and a channel: table creation and
 * removal, single and batch insert, update, several delete forms, lookup by keyword, and a
 * favourite check.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.Channel;
import cn.net.torsalix.android.domain.FavChannel;

import java.util.List;

/**
 * 收藏专辑Dao接口
 */
public interface FavChannelDao {
	public void createTable() throws DBException;

	public void insert(FavChannel favChannel) throws DBException;
	
	public void batchInsertInto(List<FavChannel> favChannel) throws DBException;

	public void update(FavChannel favChannel) throws DBException;

	public void delete(Long memberId ,Long channelId) throws DBException;

	public void noRealDelete(FavChannel favChannel) throws DBException;

	/**
	 * Returns Channel objects rather than FavChannel, for the member id given.
	 */
	public List<Channel> getList(Long memberId) throws DBException;

	public FavChannel getObject(String keyWord) throws DBException;

	public void deteteByKeyWord(String keyWord) throws DBException;

	public void deleteByMmeberIdAndChannel(Long mmeberId, Long channelId)throws DBException;
	
	/**
	 * Takes both ids as String while the delete methods take Long, so callers must pass them in
	 * string form here.
	 */
	public Boolean isFavChannel(String mmeberId, String channelId)throws DBException;

	public void deleteTable() throws DBException;
}
