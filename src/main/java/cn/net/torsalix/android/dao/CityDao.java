/*
 * Storage operations for City records: table setup and removal, save, update, delete by id, lookup
 * and existence check by id, a list filtered by a City argument, a history list, and a call that
 * changes a city's look time by id.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.City;

import java.util.List;

public interface CityDao {
	public void createTable() throws DBException;

	public void save(City city) throws DBException;

	public List<City> getList(City city) throws DBException;

	public City getObject(Long id) throws DBException;

	public void updateCity(City city) throws DBException;

	public void changeCityLookTime(Long id) throws DBException;

	public List<City> getHistroyList() throws DBException;

	public void delete(Long id) throws DBException;

	public void deleteTable() throws DBException;
	
	/**
	 * Returns a boxed Boolean, so a caller that unboxes it relies on the implementation never
	 * returning null.
	 */
	Boolean isExistCity(Long id) throws DBException;
}
