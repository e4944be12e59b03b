/*
 * Storage contract for PersonalNote records: table creation and removal, insert, update, delete
 * and lookup by id, a list filtered by a PersonalNote, and two list-based sync operations.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.PersonalNote;

import java.util.List;

/**
 * 笔记Dao接口
 */
public interface PersonalNoteDao {
	public void createTable() throws DBException;
	
	public void insert(PersonalNote note) throws DBException;

	public void delete(Long id) throws DBException;
	
	public void update(PersonalNote note) throws DBException;
	
	public PersonalNote getObject(Long id) throws DBException;
	
	public List<PersonalNote> getList(PersonalNote note) throws DBException;
	
	 public void deleteTable() throws DBException;
	 
	 /**
	  * syncNotes and syncNotesUpdate each take a whole list of PersonalNote objects in one call
	  * rather than one note at a time.
	  */
	 public void syncNotes(List<PersonalNote> personalNotes) throws DBException;
	 
	 public void syncNotesUpdate(List<PersonalNote> personalNotes) throws DBException;
	 
	 
}
