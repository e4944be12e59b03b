/*
 * Keeps a member's favourite channels in SM_T_FAV_CHANNEL, with ISVALID marking live rows and
 * ISSYS carried alongside. insert adds single rows and always marks them valid, while
 * batchInsertInto replaces member/channel pairs in two batches. Removal is either a hard DELETE
 * (by ID or FAVID, by member and channel, or by ID as keyword) or noRealDelete, which only
 * rewrites the flags. getList, getObject and isFavChannel see only rows with ISVALID 1. getList
 * joins SM_T_CHANNEL, so it returns channel details rather than the favourite rows.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.BatchSqlBean;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.FavChannelDao;
import cn.net.torsalix.android.domain.Channel;
import cn.net.torsalix.android.domain.FavChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道收藏信息表
 *
 */
public class FavChannelDaoImpl extends BaseDaoImpl implements FavChannelDao {

	@Override
	public void createTable() throws DBException {
		StringBuffer sb=new StringBuffer();
		sb.append("CREATE TABLE SM_T_FAV_CHANNEL(ID INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("CHANNELID INTEGER,");
		sb.append("CHANNELNAME TEXT,");
		sb.append("MEMBERID INTEGER,");
		sb.append("ISSYS INTEGER,");
		sb.append("ISVALID INTEGER,");
		sb.append("FAVID INTEGER");
		sb.append(")");
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public void insert(FavChannel f) throws DBException {
		StringBuffer sb=new StringBuffer();
		sb.append("INSERT INTO SM_T_FAV_CHANNEL(CHANNELID,CHANNELNAME,MEMBERID,ISSYS,ISVALID,FAVID) VALUES(?,?,?,?,?,?)");
		
		// ISVALID is fixed to 1, so the object's own isValid value is ignored; FAVID takes the
		// value of getFavSerId.
		Object[] objects={f.getChannelId(),f.getChannelName(),f.getMemberId(),f.getIsSys(),1,f.getFavSerId()};
		getDBOperater().execQuery(sb.toString(), objects);
	}

	@Override
	public void update(FavChannel favChannel) throws DBException {
		// Update is a delete followed by an insert, so the row comes back with a new AUTOINCREMENT
		// ID rather than the old one.
		delete(favChannel.getId(),favChannel.getFavSerId());
		this.insert(favChannel);
	}

	@Override
	public void delete(Long id,Long favId) throws DBException {
		StringBuffer sb=new StringBuffer();
		sb.append("DELETE FROM SM_T_FAV_CHANNEL WHERE ");
		sb.append("ID = ").append(id);
		// With OR, a row is removed if either value matches. A null argument is appended as the
		// text null, and ID = null matches nothing.
		sb.append(" OR FAVID=").append(favId);
		getDBOperater().execQuery(sb.toString());
	}
	
	@Override
	public void deleteByMmeberIdAndChannel(Long memberId, Long channelId) throws DBException{
		StringBuffer sb=new StringBuffer();
		sb.append("DELETE FROM SM_T_FAV_CHANNEL WHERE ");
		// Both ids must match; unlike noRealDelete, this removes the row rather than flagging it.
		sb.append("MEMBERID = ").append(memberId);
		sb.append(" AND CHANNELID=").append(channelId);
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public List<Channel> getList(Long memberId) throws DBException {
		ArrayList<Channel> list =null;
		StringBuffer sb=new StringBuffer();
		// GROUP BY C.ID keeps a single channel row when the member has several favourite rows for
		// it. When nothing matches, the method returns null rather than an empty list, so callers
		// must check for null.
		sb.append("SELECT C.* FROM SM_T_FAV_CHANNEL F,SM_T_CHANNEL C WHERE F.MEMBERID=? AND C.ID=F.CHANNELID AND F.ISVALID=1 GROUP BY C.ID ");
		String[] ss= new String[]{String.valueOf(memberId)};
		Cursor cursor=getDBOperater().openQuery(sb.toString(), ss);
		if (cursor.getCount()>0) {
			list =new ArrayList<Channel>();
			while (!cursor.isAfterLast()) {
				Channel obj =new Channel(cursor);
				list.add(obj);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public FavChannel getObject(String key) throws DBException {
		FavChannel obj=null;
		String[] args={key};
		StringBuffer sb=new StringBuffer();
		// A row marked invalid by noRealDelete is not found here, and the result is null.
		sb.append("SELECT ID,CHANNELID,CHANNELNAME,MEMBERID,ISSYS,ISVALID,FAVID FROM SM_T_FAV_CHANNEL WHERE ISVALID=1 AND ID=?");
		Cursor cursor=getDBOperater().openQuery(sb.toString(), args);
		if (cursor.getCount()>0) {
			obj=new FavChannel(cursor);
		}
		cursor.close();
		return obj;
	}

	@Override
	public void deleteTable() throws DBException {
		StringBuffer sb=new StringBuffer();
		sb.append("DROP TABLE SM_T_FAV_CHANNEL");
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public void deteteByKeyWord(String keyword) throws DBException {
		StringBuffer sb=new StringBuffer();
		sb.append("DELETE FROM SM_T_FAV_CHANNEL WHERE ");
		// The key word is the row's ID, as in getObject.
		sb.append("ID = ?");
		getDBOperater().execQuery(sb.toString(), new String[]{keyword});
	}

	@Override
	public void noRealDelete(FavChannel favChannel) throws DBException {
		StringBuffer sb=new StringBuffer();
		// Because of OR, this flags every row of that member and also every row of that channel
		// belonging to any member.
		sb.append("UPDATE SM_T_FAV_CHANNEL SET ISSYS=?,ISVALID=?  WHERE MEMBERID=? OR CHANNELID=? ");
		Object[] objects={favChannel.getIsSys(),favChannel.getIsValid(),favChannel.getMemberId(),favChannel.getChannelId()};
		getDBOperater().execQuery(sb.toString(),objects);
	}

	@Override
	public void batchInsertInto(List<FavChannel> faList) throws DBException {
		if (null!=faList&&!faList.isEmpty()) {
			List<String> sqlList=new ArrayList<String>();
			List<BatchSqlBean> bathList=new ArrayList<BatchSqlBean>();
			// This insert leaves CHANNELNAME and FAVID unset, so rows added by the batch hold
			// nulls there.
			String sql="INSERT INTO SM_T_FAV_CHANNEL(MEMBERID,CHANNELID,ISSYS,ISVALID) VALUES(?,?,?,?)";
			for (FavChannel favChannel : faList) {
				StringBuffer sb=new StringBuffer();
				sb.append("DELETE FROM SM_T_FAV_CHANNEL WHERE MEMBERID=");
				sb.append(favChannel.getMemberId());
				sb.append(" AND CHANNELID=").append(favChannel.getChannelId());
				// Clearing each pair before inserting keeps one row per pair. The deletes for the
				// whole list run before any insert, so a pair listed twice ends up with two rows.
				sqlList.add(sb.toString());
				
				Object[] objects={favChannel.getMemberId(),favChannel.getChannelId(),favChannel.getIsSys(),favChannel.getIsValid()};
				bathList.add(new BatchSqlBean(sql,objects));
			}
			getDBOperater().batchExecQuery(sqlList);
			getDBOperater().batchExecQueryWithArgs(bathList);
		}
		
	}

	@Override
	public Boolean isFavChannel(String memberId, String channelId)
			throws DBException {
		Log.w("channelId", channelId);
		if (AppMethod.isEmpty(memberId)) {
			// An empty member id is looked up as member 0.
			memberId="0";
			Log.w("memberId", memberId);
		}
		Boolean b=false;
		String sql="SELECT ID FROM SM_T_FAV_CHANNEL WHERE MEMBERID=? AND CHANNELID=? AND ISVALID=1";
		Cursor cursor=getDBOperater().openQuery(sql, new String []{memberId,channelId});
		Log.w("count", cursor.getCount()+"---");
		// True when a live row (ISVALID 1) exists for the pair, as getList shows it. The cursor is
		// closed on both branches.
		if (cursor.getCount()>0) {
			cursor.close();
			b=true;
			Log.w("retun", "true");
		}else{
			cursor.close();
			b=false;
			Log.w("retun", "false");
		}
		return b;
	}

}
