/*
 * Storage contract for Note records: table creation and removal, insert, batch insert, description
 * update, deletion by note id or by city id, lookup and existence check by id, and a list query
 * filtered by a Note.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.Note;

import java.util.List;

/**
 * 笔记Dao接口
 */
public interface NoteDao {
	public void createTable() throws DBException;
	
	public void insert(Note note) throws DBException;

	public void delete(Long id) throws DBException;
	
	public void deleteByCityId(Long cityId) throws DBException;

	/**
	 * Unlike the other methods, getList and getObject declare plain Exception, so callers must
	 * catch more than DBException.
	 */
	public List<Note> getList(Note note) throws Exception;

	
	public void updateDes(Note note) throws DBException;

	public Note getObject(Long id) throws Exception;

	public void addNotesWithArgs(List<Note> noteList) throws DBException;
	
	 public void deleteTable() throws DBException;
	 
	 public boolean isExistNote(Long id) throws DBException;
}
