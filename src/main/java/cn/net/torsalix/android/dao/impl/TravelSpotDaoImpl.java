/*
 * Keeps travel spots in the SQLite table SM_R_TRAVELSPOT and their links to hotspots in
 * SM_R_TRAVELSPOT_HOTSPOT, using the SQL helper from getDBOperater. Saving works by
 * delete-then-insert: addTravelSpotList and SaveOrUpdateTravelSpot remove rows with the same ID,
 * and addRation removes rows with the same spot and hotspot pair, before inserting. Reads build
 * TravelSpot or Hotspot objects from cursor rows and close the cursor afterwards. createTable and
 * createRelationTable must have run before the matching reads and writes, and getSpotHotspotList
 * also joins SM_T_HOTSPOT, which this class does not create.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;

import cn.net.torsalix.android.common.BatchSqlBean;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.TravelSpotDao;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.Spot_r_hotspot;
import cn.net.torsalix.android.domain.TravelSpot;

import java.util.ArrayList;
import java.util.List;

public class TravelSpotDaoImpl extends BaseDaoImpl implements TravelSpotDao {

    @Override
    public void createTable() throws DBException {

        // ISDOWNLOAD and SPOTAUDIO exist in this table but are not among the columns the insert
        // statements below write.
        StringBuffer sb = new StringBuffer();
        sb.append("CREATE TABLE SM_R_TRAVELSPOT(ID INTEGER PRIMARY KEY,");
        sb.append("NAME TEXT,");
        sb.append("INTRO TEXT,");
        sb.append("AUDIOPATH TEXT,");
        sb.append("ISDOWNLOAD INTEGER,");
        sb.append("SYCDATE TEXT,");
        sb.append("THUMNIMG TEXT,");
        sb.append("LATITUDE TEXT,");
        sb.append("LONGITUDE TEXT,");
        sb.append("LATITUDEOFFSET TEXT,");
        sb.append("LONGITUDEOFFSET TEXT,");
        sb.append("MAPLEVEL TEXT,");
        sb.append("SPOTAUDIO TEXT,");
        sb.append("CITYID INTEGER,");
        sb.append("CITYNAME TEXT,");
        sb.append("LEVEL INTEGER");
        sb.append(")");
        getDBOperater().execQuery(sb.toString());
    }

    @Override
    public List<TravelSpot> getSpotList() throws DBException {

        // An empty table gives an empty list; each row becomes one TravelSpot.
        List<TravelSpot> trList = new ArrayList<TravelSpot>();
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM SM_R_TRAVELSPOT");
        Cursor cursor = getDBOperater().openQuery(sb.toString(), null);
        if (cursor != null && cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                TravelSpot travelSpot = new TravelSpot(cursor);
                trList.add(travelSpot);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return trList;
    }

    @Override
    public void insert(TravelSpot trSpot) throws DBException {

    }

    @Override
    public void updata(TravelSpot trSpot) throws DBException {

    }

    @Override
    public void addTravelSpotList(List<TravelSpot> trList) throws DBException {
        if (trList != null && trList.size() > 0) {
            List<String> sqlList = new ArrayList<String>();
            List<BatchSqlBean> bathList = new ArrayList<BatchSqlBean>();
            // The statement names fourteen columns and puts getSpotAudio into AUDIOPATH, so
            // ISDOWNLOAD and SPOTAUDIO are left null in new rows.
            String sql = "INSERT INTO SM_R_TRAVELSPOT(ID,NAME,INTRO,SYCDATE,AUDIOPATH,THUMNIMG,LATITUDE,LONGITUDE,LATITUDEOFFSET,LONGITUDEOFFSET,MAPLEVEL,CITYID,CITYNAME,LEVEL) " +
                    "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
            for (TravelSpot travelSpot : trList) {
                // The ID is concatenated as a literal; the deletes run as one batch before the
                // inserts, so each listed ID ends up with only its new row.
                sqlList.add("DELETE FROM SM_R_TRAVELSPOT WHERE  ID= " + travelSpot.getId());
                Object[] params = {travelSpot.getId(), travelSpot.getSpotName(), travelSpot.getSpotIntro(),
                        travelSpot.getSycDate(), travelSpot.getSpotAudio(), travelSpot.getThumnImg(),
                        travelSpot.getLatitude(), travelSpot.getLongitude(), travelSpot.getLatitudeOffset(),
                        travelSpot.getLongitudeOffset(), travelSpot.getMapLevel(),
                        travelSpot.getCityId(), travelSpot.getCityName(), travelSpot.getLevel()};
                bathList.add(new BatchSqlBean(sql, params));
            }
            getDBOperater().batchExecQuery(sqlList);
            getDBOperater().batchExecQueryWithArgs(bathList);
        }
    }

    @Override
    public TravelSpot getTravelSpotInfor(Long spotId) throws DBException {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM SM_R_TRAVELSPOT WHERE ID=?");
        Cursor cursor = getDBOperater().openQuery(sb.toString(), new String[]{String.valueOf(spotId)});
        // Stays null when no row has the ID; otherwise the spot is built from the cursor's row.
        TravelSpot travelSpot = null;
        if (cursor != null && cursor.getCount() > 0) {
            travelSpot = new TravelSpot(cursor);
        }
        cursor.close();
        return travelSpot;
    }

    @Override
    public void SaveOrUpdateTravelSpot(TravelSpot travelSpot) throws DBException {
        // A null argument is ignored.
        if (travelSpot != null) {
            StringBuilder sb = new StringBuilder();
            Object[] params = {travelSpot.getId(), travelSpot.getSpotName(), travelSpot.getSpotIntro(),
                    travelSpot.getSycDate(), travelSpot.getSpotAudio(), travelSpot.getThumnImg(),
                    travelSpot.getLatitude(), travelSpot.getLongitude(), travelSpot.getLatitudeOffset(),
                    travelSpot.getLongitudeOffset(), travelSpot.getMapLevel(),
                    travelSpot.getCityId(), travelSpot.getCityName(), travelSpot.getLevel()};
            sb.append("INSERT INTO SM_R_TRAVELSPOT(ID,NAME,INTRO,SYCDATE,AUDIOPATH,THUMNIMG,LATITUDE,LONGITUDE,LATITUDEOFFSET,LONGITUDEOFFSET,MAPLEVEL,CITYID,CITYNAME,LEVEL)" +
                    " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // The delete runs first so that the insert replaces the row instead of colliding on
            // the primary key.
            getDBOperater().execQuery("DELETE FROM SM_R_TRAVELSPOT WHERE ID= " + travelSpot.getId());
            getDBOperater().execQuery(sb.toString(), params);
        }
    }

    @Override
    public void addRation(List<Spot_r_hotspot> list) throws DBException {
        if (list != null && !list.isEmpty()) {
            List<String> sqlList = new ArrayList<String>();
            List<BatchSqlBean> bathList = new ArrayList<BatchSqlBean>();
            String url = "INSERT INTO SM_R_TRAVELSPOT_HOTSPOT(ID,TRAVELSPOTID,HOTSPOTID) values(?,?,?)";
            for (Spot_r_hotspot spot_r_hotspot : list) {
                StringBuffer sb = new StringBuffer();
                // Rows are matched by the spot and hotspot pair rather than by ID, so each pair
                // keeps a single link even when the incoming ID differs.
                sb.append("DELETE FROM SM_R_TRAVELSPOT_HOTSPOT WHERE TRAVELSPOTID=");
                sb.append(spot_r_hotspot.getTravelSpotId());
                sb.append(" AND HOTSPOTID=").append(spot_r_hotspot.getHotspotId());
                sqlList.add(sb.toString());
                Object[] objects = {spot_r_hotspot.getId(), spot_r_hotspot.getTravelSpotId(),
                        spot_r_hotspot.getHotspotId()};
                bathList.add(new BatchSqlBean(url, objects));
            }
            getDBOperater().batchExecQuery(sqlList);
            getDBOperater().batchExecQueryWithArgs(bathList);
        }
    }

    @Override
    public void createRelationTable() throws DBException {

        StringBuffer sb = new StringBuffer();
        // AUTOINCREMENT lets links inserted with a null ID receive a fresh key.
        sb.append("CREATE TABLE SM_R_TRAVELSPOT_HOTSPOT(ID INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("TRAVELSPOTID INTEGER,");
        sb.append("HOTSPOTID INTEGER");
        sb.append(")");
        getDBOperater().execQuery(sb.toString());
    }

    @Override
    public void insertRalation(Spot_r_hotspot spot_r_hotspot) throws DBException {
    }

    /**
     * 通过旅游景点的Id去查找对应关系表里对应的热点如果有的话，就返回当前热点的列表
     */
    @Override
    public List<Hotspot> getSpotHotspotList(Long travelSpotId)
            throws DBException {
        // Joins the relation rows for the given spot to their hotspots, and GROUP BY H.ID folds
        // duplicate links so each hotspot appears once; the list is created only when the cursor
        // is non-null.
        List<Hotspot> hotspotList = null;
        String sql = "SELECT H.* FROM SM_T_HOTSPOT H,SM_R_TRAVELSPOT_HOTSPOT R WHERE H.ID=R.HOTSPOTID AND TRAVELSPOTID=? GROUP BY H.ID";
        Cursor cursor = getDBOperater().openQuery(sql,
                new String[]{String.valueOf(travelSpotId)});
        if (cursor != null) {
            hotspotList = new ArrayList<Hotspot>();
            while (!cursor.isAfterLast()) {
                Hotspot hotspot = new Hotspot(cursor);
                hotspotList.add(hotspot);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return hotspotList;
    }

}
