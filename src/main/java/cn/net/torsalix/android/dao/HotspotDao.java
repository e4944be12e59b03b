/*
 * Storage contract for Hotspot records: table creation, single insert and batch insert through
 * addHotspotsWithArgs, lookup and deletion by hotspot id, description update, and listing or
 * deleting by city id.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.Hotspot;

import java.util.List;

/**
 * 景点Dao
 */
public interface HotspotDao {
	public void createTable() throws DBException;

	public void insertHotspot(Hotspot dto) throws DBException;

	public void deleteHotspotById(Long hotspotId) throws DBException;

	public void addHotspotsWithArgs(List<Hotspot> hotspots) throws DBException;

	public Hotspot getHotspotById(Long hotSpotId) throws DBException;

	public List<Hotspot> getHotspotListByCity(Long cityId) throws DBException;

	/**
	 * Narrows the city listing to one hotspot type id.
	 */
	public List<Hotspot> getHotspotListByCityAndType(Long cityId, Long typeId)
			throws DBException;

	public void updateHotspotDes(Hotspot dto) throws DBException;

	public void deleteHotspotByCityId(Long cityId) throws DBException;

}
