/*
 * Stores channel records in the SQLite table SM_T_CHANNEL, using the channel's own ID as the row
 * ID rather than one SQLite assigns. Reads keep only rows with ISVALID=1 and ISPUB=1, build
 * Channel objects straight from the Cursor, and return null instead of an empty result. Writes
 * replace a row by deleting its ID and inserting it afresh. saveOrUpdate does this for one
 * channel, and batchInsertChannels does it for a list by queuing all deletes and then all
 * parameterised inserts. updateChannel alone changes columns in place.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;

import cn.net.torsalix.android.common.BatchSqlBean;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.ChannelDao;
import cn.net.torsalix.android.domain.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目查询插入更新接口实现类
 */
public class ChannelDaoImpl extends BaseDaoImpl implements ChannelDao {

	/**
	 * 新建表
	 * 
	 * @throws DBException
	 */
	public void createTable() throws DBException {
		StringBuffer sbCreateTF = new StringBuffer();
		// The INSERTs below name all thirty columns, each with its own argument array in the same
		// order, so a new column has to be added here, in both inserts and in both arrays.
		sbCreateTF.append("CREATE TABLE SM_T_CHANNEL(");
		sbCreateTF.append("ID INTEGER PRIMARY KEY,");
		sbCreateTF.append("NAME TEXT,");
		sbCreateTF.append("ENGNAME TEXT,");
		sbCreateTF.append("CHANNELCODES TEXT,");
		sbCreateTF.append("CLIENTICON TEXT,");
		sbCreateTF.append("CLIENTSELICON TEXT,");
		sbCreateTF.append("CHANNEL_TYPE INTEGER,");
		sbCreateTF.append("CONTENT TEXT,");
		sbCreateTF.append("ENG_CONTENT TEXT,");
		sbCreateTF.append("IMG_COUNT INTEGER,");
		sbCreateTF.append("PARENTID INTEGER,");
		sbCreateTF.append("ORDER_ID INTEGER,");
		sbCreateTF.append("SYSDATE TEXT,");
		sbCreateTF.append("TITLETAG TEXT,");
		sbCreateTF.append("ISDOWNLOAD INTEGER,");
		sbCreateTF.append("CHILDCOUNT INTEGER,");
		sbCreateTF.append("TYPE INTEGER,");
		sbCreateTF.append("ABSTRUCT TEXT,");
		sbCreateTF.append("AUDIOPATH TEXT,");
		sbCreateTF.append("LATITUDE TEXT,");
		sbCreateTF.append("LONGITUDE TEXT,");
		sbCreateTF.append("LATITUDEOFFSET TEXT,");
		sbCreateTF.append("LONGITUDEOFFSET TEXT,");
		sbCreateTF.append("SHOWTYPE INTEGER,");
		sbCreateTF.append("OBJID INTEGER,");
		sbCreateTF.append("CITYID INTEGER,");
		sbCreateTF.append("CITYNAME TEXT,");
		sbCreateTF.append("ISPUB INTEGER,");
		sbCreateTF.append("ISVALID INTEGER,");
		sbCreateTF.append("ISRECOME INTEGER");
		sbCreateTF.append(")");

		getDBOperater().execQuery(sbCreateTF.toString());
	}

	/**
	 * 根据栏目id删除栏目记录
	 * 
	 * @param channelId
	 * @throws DBException
	 */
	public void deleteById(Long channelId) throws DBException {
		StringBuffer sb = new StringBuffer();
		sb.append("DELETE FROM SM_T_CHANNEL WHERE ID=?");

		// Removes the row whatever its ISVALID or ISPUB flags, unlike the reads.
		getDBOperater().execQuery(sb.toString(),
				new String[] { String.valueOf(channelId) });
	}

	/**
	 * 根据栏目id获取栏目
	 * 
	 * @param channelId
	 * @return
	 * @throws DBException
	 */
	public Channel getChannelByCondition(Long channelId) throws DBException {
		StringBuffer sb = new StringBuffer();
		// Only a valid, published row is returned. A stored channel that is unpublished or invalid
		// yields null, just like a missing one.
		sb.append("SELECT * FROM SM_T_CHANNEL WHERE ID=? AND ISVALID=1 AND ISPUB=1");

		Cursor cursor = getDBOperater().openQuery(sb.toString(),
				new String[] { String.valueOf(channelId) });
		Channel channel = null;
		if (cursor != null && cursor.getCount() > 0) {
			channel = new Channel(cursor);
		}
		cursor.close();
		return channel;
	}

	/**
	 * 根据父节点ID、城市ID，获取栏目列表
	 * 
	 * @param parentId
	 * @param cityId
	 * @return
	 * @throws DBException
	 */
	public List<Channel> getChannelList(Long parentId, Long cityId)
			throws DBException {
		List<Channel> cList = null;
		// Both IDs are bound as strings through concatenation, e.g. parentId 3 and cityId 10
		// become "3" and "10".
		String[] objects = {parentId+"",cityId+""};
		
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM SM_T_CHANNEL WHERE PARENTID=? AND CITYID=? ");
		sb.append(" AND ISVALID=1 AND ISPUB=1");

		Cursor cursor = getDBOperater().openQuery(sb.toString(), objects);
		// With no matching rows cList stays null, so callers must handle null, not an empty list.
		if (cursor != null && cursor.getCount() > 0) {
			cList = new ArrayList<Channel>();
			while (!cursor.isAfterLast()) {
				Channel channel = new Channel(cursor);
				cList.add(channel);
				// Rows come back in whatever order SQLite returns them, as the query has no ORDER
				// BY on ORDER_ID.
				cursor.moveToNext();
			}
		}
		cursor.close();

		return cList;
	}

	/**
	 * 插入一条栏目记录
	 * 
	 * @param ch
	 * @throws DBException
	 */
	public void insertChannel(Channel ch) throws DBException {
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO SM_T_CHANNEL(ID,NAME,ENGNAME,CHANNELCODES,CLIENTICON,CLIENTSELICON,");
		sb.append("CHANNEL_TYPE,CONTENT,ENG_CONTENT,IMG_COUNT,PARENTID,ORDER_ID,SYSDATE,");
		sb.append("ISDOWNLOAD,TYPE,CHILDCOUNT,ABSTRUCT,AUDIOPATH,LATITUDE,LONGITUDE,");
		sb.append("LATITUDEOFFSET,LONGITUDEOFFSET,SHOWTYPE,OBJID,CITYID,CITYNAME,TITLETAG,");
		sb.append("ISRECOME,ISVALID,ISPUB)");
		sb.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		// Numeric fields become strings through concatenation. ISVALID and ISPUB are fixed to "1",
		// so a row inserted here passes the read filters whatever the channel's own flags say.
		String str[] = new String[] { ch.getId()+"", ch.getChannelName(), ch.getEngName(),ch.getChannelCode(),
				ch.getClientIcon(),ch.getClientSelIcon(),ch.getChannelType()+"",
				ch.getContent(),ch.getEngContent(),ch.getImgCount()+"",ch.getParentId()+"",ch.getOrderId()+"",
				ch.getSycDate(),ch.getIsDownload()+"",ch.getType()+"",ch.getChildCount()+"",
				ch.getAbstruct(),ch.getAudioPath(),ch.getLatitude()+"",ch.getLongitude()+"",
				ch.getLatitudeOffset()+"",ch.getLongitudeOffset()+"",ch.getShowType()+"",
				ch.getObjId()+"",ch.getCityId()+"",ch.getCityName(),ch.getTitleTag(),
				ch.getIsRecommend()+"","1","1"};
		getDBOperater().execQuery(sb.toString(), str);
	}

	/**
	 * 插入或更新栏目表中栏目信息。
	 * @throws DBException 
	 */
	public void saveOrUpdate(Channel channel) throws DBException {
		// Deleting first keeps the INSERT from colliding with the existing primary key. The new
		// row replaces every column, including CONTENT and ISDOWNLOAD set earlier by
		// updateChannel.
		deleteById(channel.getId());
		insertChannel(channel);
	}

	/**
	 * 更新栏目的内容信息
	 * @param channel
	 * @throws DBException
	 */
	public void updateChannel(Channel channel) throws DBException {
		StringBuffer sb = new StringBuffer();
		// Only the content columns change, and ISDOWNLOAD is set to 1 on every call. If no row has
		// this ID, nothing is updated.
		sb.append("UPDATE SM_T_CHANNEL SET CONTENT=?,ENG_CONTENT=?,ISDOWNLOAD=1");
		sb.append(" WHERE ID=? ");
		String str[] = new String[]{channel.getContent(),channel.getEngContent(),
				channel.getId()+""};
		getDBOperater().execQuery(sb.toString(), str);
	}

	/**
	 * 批量数据库添加或更新
	 */
	public void batchInsertChannels(List<Channel> list) throws DBException {
		// A null or empty list issues no statements.
		if (list != null && list.size() > 0) {
			List<String> sqlList = new ArrayList<String>();
			List<BatchSqlBean> bList = new ArrayList<BatchSqlBean>();
			String sql = "INSERT INTO SM_T_CHANNEL(ID,NAME,ENGNAME," +
					"CHANNELCODES," + "CLIENTICON,CLIENTSELICON," +
					"CHANNEL_TYPE,CONTENT,ENG_CONTENT," +
					"IMG_COUNT,PARENTID,ORDER_ID,SYSDATE," +
					"ISDOWNLOAD,TYPE,CHILDCOUNT," +
					"ABSTRUCT,AUDIOPATH,LATITUDE," +
					"LONGITUDE,LATITUDEOFFSET,LONGITUDEOFFSET," +
					"SHOWTYPE,OBJID,CITYID," +
					"CITYNAME,TITLETAG,ISRECOME,ISVALID,ISPUB)" +
					" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			Channel ch = null;
			for (int i = 0,size=list.size(); i < size; i++) {
				// 添加sql操作到队列
				ch=list.get(i);
				StringBuffer sbDetele = new StringBuffer();
				// Deletes go in as plain SQL with the ID appended, e.g. ID 42 gives DELETE FROM
				// SM_T_CHANNEL WHERE ID =42.
				sbDetele.append("DELETE FROM SM_T_CHANNEL WHERE ID =").append(ch.getId());
				sqlList.add(sbDetele.toString());
				// 添加参数sql操作到队列
				Object[] params = new Object[] { ch.getId(), ch.getChannelName(), ch.getEngName(),
						ch.getChannelCode(), ch.getClientIcon(), ch.getClientSelIcon(),
						ch.getChannelType(), ch.getContent(), ch.getEngContent(),
						ch.getImgCount(), ch.getParentId(), ch.getOrderId(), 
						ch.getSycDate(),ch.getIsDownload(), ch.getType(), 
						ch.getChildCount(), ch.getAbstruct(), ch.getAudioPath(), 
						ch.getLatitude(),ch.getLongitude(), ch.getLatitudeOffset(),
						ch.getLongitudeOffset(), ch.getShowType(), ch.getObjId(),
						ch.getCityId(),ch.getCityName(),ch.getTitleTag(), ch.getIsRecommend(), ch.getIsValid(), ch.getIsPub() };
				// Parameters are passed as objects in column order. Here ISVALID and ISPUB come
				// from the channel rather than being forced to 1 as in insertChannel.
				bList.add(new BatchSqlBean(sql, params));
			}
			// All deletes run before any insert, so every listed ID is cleared first. A list
			// holding the same ID twice still sends two inserts for that ID.
			getDBOperater().batchExecQuery(sqlList);
			getDBOperater().batchExecQueryWithArgs(bList);
		}
	}
}
