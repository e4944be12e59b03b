/*
 * Keeps per-item access counts in COL_T_CONTENTCOUNT, one row for each OBJID and TYPE pair.
 * savaOrUpdate is the counting entry point: it looks the pair up with getObject, then either
 * raises the stored COUNT by one or calls insert. insert starts a new row at 1 and tags it with
 * the TOKENID held in AppCache. getList and getObject turn rows back into ContentCount objects,
 * treating an AUDIO_TIME of null, "null" or "" as absent.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;

import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.ContentCountDao;
import cn.net.torsalix.android.domain.ContentCount;

import java.util.ArrayList;
import java.util.List;

/**
 * 访问统计
 */
public class ContentCountDaoImpl extends BaseDaoImpl implements ContentCountDao {

	@Override
	public void createTable() throws DBException {
		StringBuffer sb= new StringBuffer();
		// AUTOINCREMENT gives each new row a fresh ID, which getObject reads back so savaOrUpdate
		// can update by ID.
		sb.append("CREATE TABLE COL_T_CONTENTCOUNT(ID INTEGER PRIMARY KEY  AUTOINCREMENT, ");
		sb.append("OBJID INTEGER,");//内容
		sb.append("TYPE INTEGER,");//频道
		sb.append("COUNT INTEGER,");//数目
		sb.append("AUDIO_TIME TEXT,");
		sb.append("TOKENID TEXT)");
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public void delete(ContentCount contentCount) throws DBException {
		StringBuffer sb=new StringBuffer();
		// The 1=1 seed lets every filter start with AND. Only non-null fields add a condition, so
		// a ContentCount whose ID, OBJID and TYPE are all null deletes every row.
		sb.append("DELETE FROM COL_T_CONTENTCOUNT WHERE 1=1");
		if(null!=contentCount.getId()){sb.append(" AND ID = ").append(contentCount.getId());}
		if (null!=contentCount.getObjId()) {sb.append(" AND OBJID =").append(contentCount.getObjId());} 
		if(null!=contentCount.getType()){sb.append(" AND TYPE =").append(contentCount.getType());}
		getDBOperater().execQuery(sb.toString());
	}

	@Override
	public void deleteTable() throws DBException {
	}

	@Override
	public List<ContentCount> getList() throws DBException {
		List<ContentCount> cList=new ArrayList<ContentCount>();
		ContentCount temp=null;
		StringBuffer sb=new StringBuffer();
		sb.append("SELECT * FROM COL_T_CONTENTCOUNT  ");
		Cursor cursor=getDBOperater().openQuery(sb.toString(), null);
		if (cursor.getCount()>0) {
			while (!cursor.isAfterLast()) {
				temp=new ContentCount();
				// Unlike getObject, this does not copy ID, so items from this list cannot drive an
				// update by ID.
				temp.setObjId(cursor.getLong(cursor.getColumnIndex("OBJID")));
				temp.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
				temp.setCount(cursor.getLong(cursor.getColumnIndex("COUNT")));
				String audio_time = cursor.getString(cursor.getColumnIndex("AUDIO_TIME"));
				// The string "null" is checked because insert writes getAudio_time()+"", which
				// turns a null audio time into that text.
				if (null!=audio_time&&!audio_time.equals("null")&&!audio_time.equals("")) {
					temp.setAudio_time(audio_time);
				}
				temp.setTokenId(cursor.getString(cursor.getColumnIndex("TOKENID")));
				cList.add(temp);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return cList;
	}

	@Override
	public ContentCount getObject(ContentCount contentCount) throws DBException {
		StringBuffer sb=new StringBuffer();
		ContentCount result=null;
		// Concatenation turns a null OBJID or TYPE into "null", which matches no stored integer,
		// so the result is null.
		String[] args={contentCount.getObjId()+"",contentCount.getType()+""};
		sb.append("SELECT * FROM COL_T_CONTENTCOUNT WHERE OBJID = ? AND TYPE =? ");
		Cursor cursor=getDBOperater().openQuery(sb.toString(), args);
		// Only the row the cursor is on is read; if several rows share the pair, the others are
		// ignored.
		if (cursor.getCount()>0) {
			result=new ContentCount();
			result.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			result.setObjId(cursor.getLong(cursor.getColumnIndex("OBJID")));
			result.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
			result.setCount(cursor.getLong(cursor.getColumnIndex("COUNT")));
			String audio_time=cursor.getString(cursor.getColumnIndex("AUDIO_TIME"));
			result.setTokenId(cursor.getString(cursor.getColumnIndex("TOKENID")));
			if(null!=audio_time&&!audio_time.equals("null")&&!audio_time.equals("")){
				result.setAudio_time(cursor.getString(cursor.getColumnIndex("AUDIO_TIME")));
			}
		}
		cursor.close();
		return result;
	}

	@Override
	public void insert(ContentCount contentCount) throws DBException {
		StringBuffer sb =new StringBuffer();
		sb.append("INSERT INTO COL_T_CONTENTCOUNT(OBJID,TYPE,COUNT,AUDIO_TIME,TOKENID)") .append("  VALUES(?,?,?,?,?)");
		List<String> sList =new ArrayList<String>();
		sList.add(contentCount.getObjId()+"");
		sList.add(contentCount.getType()+"");
		// A new row always starts at COUNT 1, whatever count the object carries.
		sList.add("1");
		sList.add(contentCount.getAudio_time()+"");
		
		// TOKENID comes from the app-wide cache, not from the object; the cast fails if something
		// other than a String is stored under that key.
		sList.add((String) AppCache.get("TOKENID"));
		String[] ss = sList.toArray(new String[sList.size()]);
		getDBOperater().execQuery(sb.toString(),ss);
	}

	@Override
	public void update(ContentCount contentCount) throws DBException {
		StringBuffer sb =new StringBuffer();
		ContentCount count=getObject(contentCount);
		if (null!=count) {contentCount.setCount(count.getCount()+1);}
		sb.append("UPDATE COL_T_CONTENTCOUNT SET COUNT = ").append(contentCount.getCount());
		if (null!=contentCount.getAudio_time()){
			sb.append( " AND AUDIO_TIME = ").append(contentCount.getAudio_time());
		}
	}

	@Override
	public void savaOrUpdate(ContentCount contentCount) throws DBException {
		StringBuffer sb =new StringBuffer();
		ContentCount count=getObject(contentCount);
		if (null!=count) {
			// Example: a stored COUNT of 4 gives 5, which is written into the passed object as
			// well as the table.
			contentCount.setCount(count.getCount()+1);
			List<Object> args=new ArrayList<Object>();
			sb.append("UPDATE COL_T_CONTENTCOUNT SET COUNT = ").append(contentCount.getCount());
			// Audio time is bound as a parameter and set only when present, so a missing value
			// leaves the stored one unchanged.
			if (null!=contentCount.getAudio_time()&&!contentCount.getAudio_time().equals("null")){
				sb.append( ", AUDIO_TIME = ?");
				args.add(contentCount.getAudio_time());
			}
			// The update targets the found row by its ID, so only that row changes.
			sb.append(" WHERE ID = "+count.getId());
			getDBOperater().execQuery(sb.toString(), args.toArray());
		}else{
			insert(contentCount);
		}
	}
}
