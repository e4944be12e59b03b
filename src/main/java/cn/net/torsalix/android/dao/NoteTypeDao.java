/*
 * Storage for NoteType records: table creation and removal, insert, update, deletion by id or by
 * city id, lookup, a filtered list, an existence check and two batch-insert forms.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.NoteType;

import java.util.List;

/**
 * 笔记类型Dao接口
 */
public interface NoteTypeDao {
	public void createTable() throws DBException;

	public void insert(NoteType notetype) throws DBException;

	public void delete(Long id) throws DBException;
	
	public void deleteByCityId(Long cityId) throws DBException;
	
	public void update(NoteType notetype) throws DBException;
	
	/**
	 * One of two getObject overloads: this one looks up by Long id, the other matches on the
	 * fields of a NoteType argument.
	 */
	public NoteType getObject(Long id) throws DBException;
	
	public NoteType getObject(NoteType note) throws DBException;
	
	public List<NoteType> getList(NoteType note) throws DBException;

	public void addNoteTypes(List<NoteType> notetypeList) throws DBException;

	public void addNoteTypesWithArgs(List<NoteType> notetypeList)
			throws DBException;
	
	 public void deleteTable() throws DBException;
	 
	 boolean isExistNoteType(Long id) throws DBException;

}
