/*
 * Stores travel lines in the SQLite table SM_T_TRAVEL_LINE and links them to hotspots through
 * SM_R_TRAVELLINE_HOTSPOT, sending all SQL through the helper returned by getDBOperater. Writes
 * replace rows rather than merge them: the single and batch inserts first delete any row with the
 * same ID, then insert with IS_DOWNLOAD set to 0, while update sets IS_DOWNLOAD to 1. Reads open a
 * cursor, build domain objects from the current row through the TravelLine or Hotspot cursor
 * constructors, and close the cursor before returning. The two create methods must run before any
 * read or write on their tables, and getHotspotListList also joins SM_T_HOTSPOT, which this class
 * does not create.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import cn.net.torsalix.android.common.BatchSqlBean;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.TravelLineDao;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.TravelLine;
import cn.net.torsalix.android.domain.TravelLine_r_hotspot;

import java.util.ArrayList;
import java.util.List;

/**
 * [文件描述：旅游路线DAOImpl]
 */
public class TravelLineDaoImpl extends BaseDaoImpl implements TravelLineDao {

    /**
     * IS_DOWNLOAD holds the 0 written by insert or the 1 written by update; this is a plain CREATE
     * TABLE, so SQLite rejects a second call while the table exists.
     */
    @Override
    public void createTable() throws DBException {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE SM_T_TRAVEL_LINE(ID INTEGER PRIMARY KEY,");
        sql.append("LINE_NAME TEXT,");
        sql.append("ENG_NAME TEXT,");
        sql.append("TRAVEL_SERVICE TEXT,");
        sql.append("SIGNUP_TEL TEXT,");
        sql.append("LINE_DES TEXT,");
        sql.append("ENG_DES TEXT,");
        sql.append("INTRO TEXT,");
        sql.append("IMG_COUNT INTEGER,");
        sql.append("IS_PUBLISH TEXT,");
        sql.append("SYC_DATE TEXT,");
        sql.append("DAYS INTEGER,");
        sql.append("IS_DOWNLOAD INTEGER");
        sql.append(")");
        getDBOperater().execQuery(sql.toString());
    }

    @Override
    public void delete(Long Id) throws DBException {
        StringBuffer sql = new StringBuffer();
        // The ID is bound as its decimal text, so 42 becomes "42", and the INTEGER affinity of the
        // ID column lets SQLite compare it as the number 42.
        String[] args = {String.valueOf(Id)};
        sql.append("DELETE FROM SM_T_TRAVEL_LINE WHERE ID = ?");
        getDBOperater().execQuery(sql.toString(), args);
    }

    @Override
    public void deleteTable() throws DBException {
        StringBuffer sql = new StringBuffer();
        sql.append("DROP TABLE SM_T_TRAVEL_LINE");
        getDBOperater().execQuery(sql.toString());

    }

    @Override
    public List<TravelLine> getList() throws DBException {
        // Returns an empty list, not null, when the table has no rows; each row becomes one
        // TravelLine built from the cursor's current position.
        List<TravelLine> list = new ArrayList<TravelLine>();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM SM_T_TRAVEL_LINE");
        Cursor cursor = getDBOperater().openQuery(sql.toString(), null);
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                TravelLine travelLine = new TravelLine(cursor);
                list.add(travelLine);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    @Override
    public TravelLine getObject(Long Id) throws DBException {
        // Stays null when no row matches the ID; otherwise the cursor's row is turned into the
        // result and its ID is logged.
        TravelLine line = null;
        String[] args = {String.valueOf(Id)};
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT * FROM SM_T_TRAVEL_LINE WHERE ID = ? ");
        Cursor cursor = getDBOperater().openQuery(sql.toString(), args);
        if (cursor.getCount() > 0) {
            line = new TravelLine(cursor);
            Log.w("isnotnull", "-----------" + line.getId());
        } else {
            Log.w("null", "-----------");
        }
        cursor.close();
        return line;
    }


    @Override
    public void insert(TravelLine travelLine) throws DBException {
        StringBuffer sql = new StringBuffer();
        // Values follow the column order of the INSERT below, where IS_DOWNLOAD comes before DAYS,
        // so the literal 0 fills IS_DOWNLOAD and the day count goes last.
        String s[] = {String.valueOf(travelLine.getId()), travelLine.getLineName(), travelLine.getEngName(), travelLine.getTravelService(),
                travelLine.getSignupTel(), travelLine.getLineDes(), travelLine.getEngDes(), travelLine.getIntro(),
                String.valueOf(travelLine.getImgCount()), travelLine.getIsPublish(), travelLine.getSycDate(), String.valueOf(0), travelLine.getDays() + ""};
        // Removing the old row first makes insert act as a replace; without it, a second insert of
        // the same ID would collide with the primary key.
        delete(travelLine.getId());
        sql.append("INSERT INTO SM_T_TRAVEL_LINE(ID,LINE_NAME,ENG_NAME,TRAVEL_SERVICE,SIGNUP_TEL,LINE_DES,ENG_DES,INTRO,IMG_COUNT,IS_PUBLISH,SYC_DATE,IS_DOWNLOAD,DAYS) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)");
        getDBOperater().execQuery(sql.toString(), s);
    }

    @Override
    public void update(TravelLine travelLine) throws DBException {
        StringBuffer sql = new StringBuffer();
        // The ID comes last because it binds the WHERE placeholder; DAYS is not in the SET list,
        // so update keeps the stored day count.
        String[] s = {travelLine.getLineName(), travelLine.getEngName(), travelLine.getTravelService(),
                travelLine.getSignupTel(), travelLine.getLineDes(), travelLine.getEngDes(), travelLine.getIntro(),
                String.valueOf(travelLine.getImgCount()), travelLine.getIsPublish(), travelLine.getSycDate(), String.valueOf(travelLine.getId())};
        // Marks the line as downloaded by setting IS_DOWNLOAD to 1, the counterpart of the 0
        // written on insert.
        sql.append("UPDATE SM_T_TRAVEL_LINE SET LINE_NAME=?,ENG_NAME=?,TRAVEL_SERVICE=?,SIGNUP_TEL=?,LINE_DES=?,ENG_DES=?,INTRO=?,IMG_COUNT=?,IS_PUBLISH=?,SYC_DATE=? " +
                ",IS_DOWNLOAD=1 WHERE ID=?");
        getDBOperater().execQuery(sql.toString(), s);
    }

    @Override
    public void addTravelLineList(List<TravelLine> list) throws DBException {
        // A null or empty list does nothing.
        if (list != null && list.size() > 0) {
            List<String> sqlList = new ArrayList<String>();
            List<BatchSqlBean> batchSqlList = new ArrayList<BatchSqlBean>();
            String sql = "INSERT INTO SM_T_TRAVEL_LINE(ID,LINE_NAME,ENG_NAME,TRAVEL_SERVICE,SIGNUP_TEL,LINE_DES,ENG_DES,INTRO,IMG_COUNT,IS_PUBLISH,SYC_DATE,IS_DOWNLOAD,DAYS) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            for (TravelLine travelLine : list) {
                // The delete embeds the ID as an SQL literal, so each line yields one plain
                // statement in sqlList and one bound insert in batchSqlList.
                StringBuffer sbDelete = new StringBuffer();
                sbDelete.append("DELETE FROM SM_T_TRAVEL_LINE WHERE ");
                sbDelete.append("ID = ").append(travelLine.getId());
                sqlList.add(sbDelete.toString());
                Object[] params = {travelLine.getId(), travelLine.getLineName(), travelLine.getEngName(), travelLine.getTravelService(),
                        travelLine.getSignupTel(), travelLine.getLineDes(), travelLine.getEngDes(), travelLine.getIntro(),
                        travelLine.getImgCount(), travelLine.getIsPublish(), travelLine.getSycDate(), 0, travelLine.getDays()};
                batchSqlList.add(new BatchSqlBean(sql, params));
            }
            // All deletes run before any insert, so old rows for the listed IDs are gone before
            // the new ones are written.
            getDBOperater().batchExecQuery(sqlList);
            getDBOperater().batchExecQueryWithArgs(batchSqlList);
        }
    }

    @Override
    public void addTravelLineRationHotspot(List<TravelLine_r_hotspot> lrList) throws DBException {

        if (lrList != null && !lrList.isEmpty()) {
            List<String> sqlList = new ArrayList<String>();
            List<BatchSqlBean> bathList = new ArrayList<BatchSqlBean>();
            String url = "INSERT INTO SM_R_TRAVELLINE_HOTSPOT(ID,TRAVELLINEID,HOTSPOTID,DAYTIME,PLAYNOTE,PLAYTIME) values(?,?,?,?,?,?)";
            for (TravelLine_r_hotspot spot_r_hotspot : lrList) {
                StringBuffer sb = new StringBuffer();
                // Entries with a null ID skip the delete, and inserting null into the INTEGER
                // PRIMARY KEY lets SQLite assign a new row ID.
                if (spot_r_hotspot.getId() != null) {
                    sb.append("DELETE FROM SM_R_TRAVELLINE_HOTSPOT WHERE ID=");
                    sb.append(spot_r_hotspot.getId());
                    sqlList.add(sb.toString());

                }
                Object[] objects = {spot_r_hotspot.getId(), spot_r_hotspot.getTravelId(),
                        spot_r_hotspot.getHotspotId(), spot_r_hotspot.getDayTime(),
                        spot_r_hotspot.getPlayNote(), spot_r_hotspot.getPlayTime()};
                bathList.add(new BatchSqlBean(url, objects));
            }
            // As in addTravelLineList, the whole delete batch runs before the insert batch.
            getDBOperater().batchExecQuery(sqlList);
            getDBOperater().batchExecQueryWithArgs(bathList);
        }
    }


    @Override
    public List<List<Hotspot>> getHotspotListList(Long TravelLineId) throws DBException {

        // Groups the line's hotspots by day: rows arrive sorted by DAYTIME, and a new inner list
        // opens whenever the day number rises above the last one seen. Because prej starts at 0,
        // rows with DAYTIME 1, 1, 2 give [[], [a, b], [c]], since the empty starting list is added
        // when day 1 opens; rows with DAYTIME 0 stay in that first list, and no rows gives [[]].
        List<List<Hotspot>> hListList = new ArrayList<List<Hotspot>>();
        List<Hotspot> hList = new ArrayList<Hotspot>();
        String sql = "SELECT H.*,R.DAYTIME,R.PLAYNOTE,R.PLAYTIME FROM SM_R_TRAVELLINE_HOTSPOT R,SM_T_HOTSPOT H " +
                "WHERE R.HOTSPOTID=H.ID AND R.TRAVELLINEID=?  ORDER BY R.DAYTIME";
        Cursor cursor = getDBOperater().openQuery(sql, new String[]{TravelLineId + ""});
        int prej = 0;
        for (int i = 0; i < cursor.getCount(); i++) {
            // Hotspot reads the SM_T_HOTSPOT columns from the current row; the relation's note and
            // time are copied on separately.
            Hotspot hotspot = new Hotspot(cursor);
            hotspot.setPlayNote(cursor.getString(cursor.getColumnIndex("PLAYNOTE")));
            hotspot.setPlayTime(cursor.getString(cursor.getColumnIndex("PLAYTIME")));
            int j = cursor.getInt(cursor.getColumnIndex("DAYTIME"));
            Log.w("jj", "天" + j);
            Log.w("playTime", hotspot.getPlayTime() + "--");
            Log.w("playNote", hotspot.getPlayNote() + "--");
            // a new day starts a new group of hotspots
            if (j > prej) {
                hListList.add(hList);
                hList = new ArrayList<Hotspot>();
                hList.add(hotspot);
                prej = j;
            } else {
                hList.add(hotspot);
            }
            cursor.moveToNext();
        }
        // Adds the last open group, which the loop itself never appends.
        hListList.add(hList);
        cursor.close();
        return hListList;
    }

    @Override
    public void createTravelLineRationHotspot() throws DBException {

        // DAYTIME is an integer day number that getHotspotListList uses for ordering and grouping;
        // PLAYNOTE and PLAYTIME are free text.
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE SM_R_TRAVELLINE_HOTSPOT(ID INTEGER PRIMARY KEY,");
        sql.append("TRAVELLINEID INTEGER,");
        sql.append("HOTSPOTID INTEGER,");
        sql.append("DAYTIME INTEGER,");
        sql.append("PLAYNOTE TEXT,");
        sql.append("PLAYTIME TEXT");
        sql.append(")");
        getDBOperater().execQuery(sql.toString());
    }
}
