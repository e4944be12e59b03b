/*
 * Storage contract for TravelSpot records plus Spot_r_hotspot rows linking spots to hotspots.
 * Spots support insert, update, a combined save-or-update, listing, list insert and lookup by an
 * org id. Relations have their own create method, single insert and list insert, and
 * getSpotHotspotList returns the Hotspot objects for one spot id.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.Spot_r_hotspot;
import cn.net.torsalix.android.domain.TravelSpot;

import java.util.List;

public interface TravelSpotDao {
	public void createTable() throws DBException;
	
	public void insert(TravelSpot spot) throws DBException;
	
	public void SaveOrUpdateTravelSpot(TravelSpot spot) throws DBException;
	
	public void updata(TravelSpot spot) throws DBException;
	
	public List<TravelSpot> getSpotList() throws DBException;
	
	public void addTravelSpotList(List<TravelSpot> travelSpots) throws DBException;

	public List<Hotspot> getSpotHotspotList(Long spotId) throws DBException;
	
    public void createRelationTable() throws DBException;
	
	public void insertRalation(Spot_r_hotspot relation) throws DBException;
	
	public void addRation(List<Spot_r_hotspot> relations) throws DBException;
	
	public TravelSpot getTravelSpotInfor(Long orgId) throws DBException;
}
