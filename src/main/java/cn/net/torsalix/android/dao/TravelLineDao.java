/*
 * Storage for TravelLine records and for TravelLine_r_hotspot rows relating lines to hotspots,
 * each with its own table-creation method. Lines support insert, update, delete, lookup by id,
 * full listing and list insert, while relations are added as a list.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.TravelLine;
import cn.net.torsalix.android.domain.TravelLine_r_hotspot;

import java.util.List;

public interface TravelLineDao {
	public void createTable() throws DBException;
	
	public void insert(TravelLine traveline) throws DBException;

	public void delete(Long id) throws DBException;
	
	public void update(TravelLine traveline) throws DBException;
	
	public List<TravelLine> getList() throws DBException;
	
	public void addTravelLineList(List<TravelLine> travelLineList) throws DBException;
	
	public void createTravelLineRationHotspot() throws DBException;
	
	public void addTravelLineRationHotspot(List<TravelLine_r_hotspot> ralationList) throws DBException;
	
	public  TravelLine getObject(Long id) throws DBException;
	
	/**
	 * Result is nested, a list of Hotspot lists, for the single Long id given.
	 */
	public  List<List<Hotspot>> getHotspotListList(Long id) throws DBException;
	
	 public void deleteTable() throws DBException;
}
