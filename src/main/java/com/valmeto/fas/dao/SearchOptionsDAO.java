/*
 * Declares how entity search options are read as ColumnBean lists: per entity, per table and per
 * user. Options are inserted for a list of TableBeans, and entities are read by id or by pfvId and
 * deleted. Only getEntitySearchOptions and deleteEntity declare Exception.
 */
package com.valmeto.fas.dao;

import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.EntityBean;
import com.valmeto.fas.domain.TableBean;

import java.util.List;
import java.util.Map;

/**
 * Search options of the entities: the columns offered for search and display, per table and user.
 */
public interface SearchOptionsDAO {

	public Map<String, List<ColumnBean>> getSearchOptions(long entityId, boolean useRepColumn);

	/**
	 * The two getSearchOptionsForTable overloads differ only in the list of column names that the
	 * second one takes.
	 */
	public List<ColumnBean> getSearchOptionsForTable(int repId, int entityId, int userId, long tableId,
			boolean includeMetaColumns, boolean useSearchOptions);

	public Map<String, List<ColumnBean>> getEntitySearchOptions(int repId, int entityId, int userId) throws Exception;

	public List<ColumnBean> getSearchOptionsForUser(int repId, int userId, String tableName);

	public List<ColumnBean> getSearchOptionsForTable(int repId, int entityId, int userId, long tableId,
			List<String> columnNames, boolean includeMetaColumns, boolean useSearchOptions);

	public void insertSearchOptions(List<TableBean> tableBean, long entity_Id);

	public EntityBean getEntity(long entityId, boolean useRepColumn);

	/**
	 * getEntities is overloaded; the form with one argument takes no metaApp.
	 */
	public List<EntityBean> getEntities(String pfvId, String metaApp);

	public List<EntityBean> getEntities(String pfvId);

	public void deleteEntity(long entityId, long entity_Table_Id) throws Exception;
}
