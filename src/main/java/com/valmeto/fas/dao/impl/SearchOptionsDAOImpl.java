/*
 * Reads and writes per-entity search options, meaning which columns of which tables are
 * displayable, searchable and sortable, along with their prompts and formats. Every query is a
 * named statement run through amJdbcTemplate against homePlatformId. getSearchOptions is the core
 * read: ColumnBeanMapper turns rows into ColumnBean objects, which are grouped by table name.
 * getEntity, getEntitySearchOptions and the table-level lookups build on that map and fall back to
 * column metadata queries when nothing is stored. Role-dependent extra columns come from
 * getSearchOptionsForUser. insertSearchOptions replaces an entity's stored options by deleting
 * them and then inserting one row per column.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.SandConnection;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.SearchOptionsDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.EntityBean;
import com.valmeto.fas.domain.RoleBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.TransSearchCriteria;
import com.valmeto.fas.util.FASUtil;
import com.valmeto.fas.util.SandColumnBeanConstructor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class SearchOptionsDAOImpl implements SearchOptionsDAO {
	private AMJdbcTemplate amJdbcTemplate;
	/**
	 * Platform id passed with every named query and with most AMBeanFactory lookups; it stays 0
	 * until setHomePlatformId is called.
	 */
	private int homePlatformId;
	

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

/**
 * With useRepColumn, entity-table and reference-table options are read by two queries and
 * concatenated; otherwise only the meta-columns query runs. The result is keyed by each bean's
 * table name, and an entity with no rows at all yields an empty map.
 */
@Override
@SuppressWarnings("unchecked")
public Map<String, List<ColumnBean>> getSearchOptions(long entityId, boolean useRepColumn) {
		
	Map<String, List<ColumnBean>>  retreivedMap = new HashMap<String, List<ColumnBean>>();
 	List<ColumnBean> columnList = null;
 	
 	if(useRepColumn) {
 		columnList = amJdbcTemplate.query("FASA#SearchOptions#Retreive#Map", homePlatformId, new Object[]{entityId}, new ColumnBeanMapper());
 		List<ColumnBean> columnList2 = amJdbcTemplate.query("FASA#SearchOptionsRef#Retreive#Map", homePlatformId, new Object[]{entityId}, new ColumnBeanMapper());
 		// Reference-table rows are appended after the entity-table rows, so within a table's list
 		// the first query's rows come first.
 		columnList.addAll(columnList2);
 	}
 	else {
 		columnList = amJdbcTemplate.query("FASA#SearchOptions#Retreive#Map#MetaColumns", homePlatformId, new Object[]{entityId}, new ColumnBeanMapper());
 	}
 	
 	// Refresh from Metadata if no search options were found.
 	if(columnList == null || columnList.size() == 0) {
 		// When useRepColumn is false this is the same query already run above, so it changes the
 		// result only when both stored-option queries came back empty.
 		columnList = amJdbcTemplate.query("FASA#SearchOptions#Retreive#Map#MetaColumns", homePlatformId, new Object[]{entityId}, new ColumnBeanMapper());
 	}
 	
 	// Groups beans by table name and keeps query order inside each group; for example, rows
 	// ORDERS.ID, LINES.QTY, ORDERS.AMT give {ORDERS=[ID, AMT], LINES=[QTY]}.
 	for (ColumnBean columnBean : columnList) {
		if (retreivedMap.containsKey(columnBean.getTableName())) {				
		   List<ColumnBean>  list = retreivedMap.get(columnBean.getTableName());		   
		   list.add(columnBean);
		   retreivedMap.put(columnBean.getTableName(), list );
		}else {			
		   List<ColumnBean>  list = new ArrayList<ColumnBean>();
		   list.add(columnBean);
		   retreivedMap.put(columnBean.getTableName(), list );
		}
	}
		
	return retreivedMap;
		
	}

/**
 * Resolves the table's name from its metadata id and delegates to the overload that takes the
 * name, which it needs for the map lookup and for user columns.
 */
@Override
public List<ColumnBean> getSearchOptionsForTable(int repId, int entityId, int userId, long tableId, boolean includeMetaColumns, boolean useSearchOptions) {
	String tableName = amJdbcTemplate.queryForObject("FASA#GET#TableName#EntityId#MetaTableId", homePlatformId, 
			new Object[]{tableId}, String.class );
	List<ColumnBean> columnBeanList = getSearchOptionsForTable(repId, entityId, userId, tableId, tableName, includeMetaColumns, useSearchOptions);
	return columnBeanList;
	}

/**
 * Source order: stored options for tableName when useSearchOptions is set, then column metadata
 * for tableId, then the entity-table column query. Role-based columns are appended last when
 * includeMetaColumns is set.
 */
public List<ColumnBean> getSearchOptionsForTable(int repId, int entityId, int userId, long tableId, String tableName, boolean includeMetaColumns, boolean useSearchOptions) {
 	List<ColumnBean> columnBeanList = null;
	
 	if(useSearchOptions) {
 		// Always passes true so options stored for reference tables are found as well.
 		Map<String, List<ColumnBean>>  map = getSearchOptions(entityId, true);
 		if (map.containsKey(tableName)) {
 			columnBeanList = map.get(tableName);
 		}
 	} 
	
	// Null here means useSearchOptions was false or no stored option names this table; a list
	// taken from the map always holds at least one bean.
	if (columnBeanList == null) {
		columnBeanList = amJdbcTemplate.query("FASA#GET#ColumnBean",  homePlatformId, 
					new Object[]{tableId}, 
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							ColumnBean columnBean = new ColumnBean();
							columnBean.setColumnName(rs.getString("META_COLUMN_NAME"));
							columnBean.setDisplayName(FASUtil.formatColumnName(rs.getString("META_COLUMN_NAME")));
							// The type is trimmed and upper-cased, so " varchar " becomes
							// "VARCHAR"; the second fallback mapper below only upper-cases it.
							columnBean.setColumnType(rs.getString("DATA_TYPE").trim().toUpperCase());
							columnBean.setTableName(rs.getString("META_TABLE_NAME"));
							columnBean.setPrecision(rs.getInt("COLUMN_PRECISION"));
							columnBean.setLength(rs.getInt("COLUMN_LENGTH"));
							// Columns taken from metadata default to displayable and searchable,
							// and sort is left at ColumnBean's default.
							columnBean.setDisplay(true);
							columnBean.setSearch(true);
							return columnBean;
						}
						
					});
				if (columnBeanList.size() != 0) {
					for (ColumnBean columnBean : columnBeanList) {
						// Only the first APP_ENTITY_TABLE_ID column is dropped. The break leaves
						// the loop right after the removal, so the iterator never advances past
						// the change to the list.
						if (columnBean.getColumnName().equals("APP_ENTITY_TABLE_ID")) {						
							columnBeanList.remove(columnBean);	
							break;
						}
					}
				} else {
					// tableId is bound twice because the statement has two placeholders for it.
					columnBeanList = amJdbcTemplate.query("FAS#ENTITY_TABLE_COLUMNS",  homePlatformId, 
							new Object[]{tableId, tableId}, 
							new RowMapper() {
								public Object mapRow(ResultSet rs, int rowNum)
										throws SQLException {
									ColumnBean columnBean = new ColumnBean();
									columnBean.setColumnName(rs.getString("META_COLUMN_NAME"));
									columnBean.setDisplayName(FASUtil.formatColumnName(rs.getString("META_COLUMN_NAME")));
									columnBean.setColumnType(rs.getString("DATA_TYPE").toUpperCase());
									columnBean.setTableName(rs.getString("META_TABLE_NAME"));
									columnBean.setPrecision(rs.getInt("COLUMN_PRECISION"));
									columnBean.setLength(rs.getInt("COLUMN_LENGTH"));
									columnBean.setDisplay(true);
									columnBean.setSearch(true);
									return columnBean;
								}
								
							});
				}
	}
		
	
	// Adds the role-based columns from getSearchOptionsForUser unless the list already holds an
	// equal bean, with equality decided by ColumnBean.equals.
	if (includeMetaColumns) {
		List<ColumnBean> userColumnBeanList = getSearchOptionsForUser(repId, userId, tableName);
		for (ColumnBean columnBean : userColumnBeanList) {
			if (!columnBeanList.contains(columnBean)) {
				columnBeanList.add(columnBean);
			}
		}
	}
				
	return columnBeanList;
	}

@Override
public Map<String, List<ColumnBean>> getEntitySearchOptions(int repId, int entityId, int userId) throws Exception {
	// Repository details supply the platform used to look up the FASConnection and are also handed
	// to each SandColumnBeanConstructor below; a lookup exception is printed and execution
	// continues.
	DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", homePlatformId);
	DataRepositoryDefBean repositoryBean = null;
	try{
		  // to retrieve data repository details
	     repositoryBean = repDAO.getRepositoryDetails(repId);											
	}catch (Exception e){
		e.printStackTrace();
	}
	 
	FASConnection fasConnection = (FASConnection) AMBeanFactory.get("FASConnection", repositoryBean.getPlatformId());
	boolean includeMetaColumns = true;
	
	if (fasConnection instanceof SandConnection ) {
		}

	Map<String, List<ColumnBean>>  tableColumnBeanMap = null ; 
	tableColumnBeanMap = getSearchOptions(entityId, true);
	
	List<ColumnBean> columnBeanList = null;
	ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory
	.get("ILMMetadataDAO");
	// The driving table bean is used only in the fallback below, when the entity has no stored
	// options.
	TableBean entityDrivingTableBean = ilmMetadataDAO.getEntityDrivingTableBean(repId, entityId, userId, includeMetaColumns, true);
	
	//update schema name and column beans of each table
	if(!(tableColumnBeanMap.isEmpty())){
		
		// Each table's list is replaced by the one that getUpdatedColumnBean returns for a
		// TableBean carrying the table's name and schema. Putting to an existing key does not
		// change the map's structure, so the keySet iteration is not disturbed.
		for (String tableName : tableColumnBeanMap.keySet()) {
			TableBean tBean = new TableBean();
			tBean.setName(tableName);
			
			String fasSchema = ilmMetadataDAO.getSchemaName(repId, entityId, tableName);
			tBean.setFasSchema(fasSchema);
						
			SandColumnBeanConstructor sandcolBean =new SandColumnBeanConstructor(repositoryBean,homePlatformId );
			columnBeanList = sandcolBean.getUpdatedColumnBean(tableColumnBeanMap.get(tableName),tBean);
			
			tableColumnBeanMap.put(tableName, columnBeanList);
		}		   	   
	} 
	
		
	
	if (tableColumnBeanMap.isEmpty()) {
		
		// Falls back to the driving table alone, read with stored options enabled, and stores it
		// under the driving table's name.
		columnBeanList = getSearchOptionsForTable(repId, entityId, userId, entityDrivingTableBean.getId(), includeMetaColumns, true);
				
		
		SandColumnBeanConstructor sandcolBean =new SandColumnBeanConstructor(repositoryBean,homePlatformId );
		columnBeanList = sandcolBean.getUpdatedColumnBean(columnBeanList, entityDrivingTableBean);
		
		tableColumnBeanMap.put(entityDrivingTableBean.getName(), columnBeanList);
	}
	return tableColumnBeanMap;
}

	/**
	 * For each of the user's roles, adds column beans predefined by the repository's
	 * FASConnection, tagged with tableName. Role names must match exactly, and a user with no
	 * matching role gets an empty list. Roles add up: RETENTION_ADMINISTRATOR plus SEARCH_USER
	 * gives four beans, with the hold column added twice.
	 */
	@Override
	public List<ColumnBean> getSearchOptionsForUser(int repId, int userId, String tableName) {	
		List<ColumnBean> columnBeanList = new ArrayList<ColumnBean>();		
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", homePlatformId);
		DataRepositoryDefBean repositoryBean = null;
		try{
			  // to retrieve data repository details
		     repositoryBean = repDAO.getRepositoryDetails(repId);											
		}catch (Exception e){
			e.printStackTrace();
		}
		 
		FASConnection fasConnection = (FASConnection) AMBeanFactory.get("FASConnection", repositoryBean.getPlatformId());
		
		SecurityDAOImpl securityDAOImpl = (SecurityDAOImpl) AMBeanFactory.get("securityDAO");
		List<RoleBean> roleBeanList = securityDAOImpl.getUserRoles(userId);
		ColumnBean columnBean = null;
		for (RoleBean roleBean : roleBeanList) {
			// Retention administrators get three displayed columns: retention expiration date,
			// effective retention policy and hold.
			if (roleBean.getRoleName().equals("RETENTION_ADMINISTRATOR")) {
				columnBean = fasConnection.getRetentionExpirationDateColumnBean();
				columnBean.setTableName(tableName);
				columnBean.setDisplay(true);
				columnBeanList.add(columnBean);				
				columnBean = fasConnection.getEffectiveRetentionPolicyColumnBean();
				columnBean.setTableName(tableName);
				columnBean.setDisplay(true);
				columnBeanList.add(columnBean);
				columnBean = fasConnection.getHoldColumnBean();				
				columnBean.setTableName(tableName);
				columnBean.setDisplay(true);
				columnBeanList.add(columnBean);								
			} else if (roleBean.getRoleName().equals("Legal_Hold_User") || roleBean.getRoleName().equals("SEARCH_USER")) {
				columnBean = fasConnection.getHoldColumnBean();				
				columnBean.setTableName(tableName);
				columnBean.setDisplay(true);
				columnBeanList.add(columnBean);				
			} else if (roleBean.getRoleName().equals("Tag_Viewer") || roleBean.getRoleName().equals("Tag_Administrator")) {
				columnBean = fasConnection.getTag1ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);
				columnBean = fasConnection.getTag2ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);
				columnBean = fasConnection.getTag3ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);
				columnBean = fasConnection.getTag4ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);
				columnBean = fasConnection.getTag5ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);
				columnBean = fasConnection.getTag6ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);
				columnBean = fasConnection.getTag7ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);
				columnBean = fasConnection.getTag8ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);
				columnBean = fasConnection.getTag9ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);				
			}
		}		
		return columnBeanList;
	}
	
	/**
	 * Filters the full table result down to the named columns. The list's order is kept and names
	 * must match exactly, so a requested name with no column is silently absent.
	 */
	@Override
	public List<ColumnBean> getSearchOptionsForTable(int repId, int entityId, int userId, long tableId, List<String> columnNames, boolean includeMetaColumns, boolean useSearchOptions) {
		List<ColumnBean> columnBeanList = getSearchOptionsForTable(repId, entityId, userId, tableId, includeMetaColumns, useSearchOptions);
		List<ColumnBean> returnList = new ArrayList<ColumnBean>();
		for (ColumnBean cBean : columnBeanList) {
			if (columnNames.contains(cBean.getColumnName())) {
				returnList.add(cBean);
			}
		}
		
		return returnList;
	}
	
	@Override
	public void insertSearchOptions(List<TableBean> tableBean,long entity_Id)
	{
		// Removes every stored option for the entity first so the inserts below replace them; if
		// the delete fails, the exception is printed and the inserts still run.
		try {
			
			//delete search options for an entity
			deleteEntity(entity_Id);
		
		} catch (Exception e) {
			
			e.printStackTrace();
		}
			List<ColumnBean> columnBean;
		
		for(TableBean  tBean : tableBean)
		{
			
			// Exactly one of the two table ids is nonzero: a reference table with id 42 is stored
			// as entity table 0 and reference table 42, and any other table the other way round.
			long entity_Table_Id = tBean.getId();
			long entity_Reg_Tab_Id =0;
			if(tBean.isReferenceTable())
			{
				entity_Reg_Tab_Id =tBean.getId();
				entity_Table_Id = 0;
			}
			
			columnBean=tBean.getColumnList();
			
			for(ColumnBean cBean : columnBean)
			{
				long meta_Column_Id = cBean.getId();
				String prompt = cBean.getDisplayName();
				
				String dataFormat = cBean.getDataFormat();
				
				// Booleans are stored as "Y"/"N", the same encoding ColumnBeanMapper reads back.
				String isDisplay;
				if (cBean.isDisplay())
				{
					isDisplay="Y";
				}
				else{
					isDisplay="N";
				}
				
				String isSearch;
				if (cBean.isSearch())
				{
					isSearch="Y";
				}
				else{
					isSearch="N";
				}
				
				String isSort;
				if (cBean.isSort())
				{
					isSort="Y";
				}
				else{
					isSort="N";
				}
				String dataConversion;
				dataConversion=cBean.getDataConversion();
			    			    	
			    // The parameter order must match the named insert statement: entity, entity table,
			    // column id, display, search, sort, prompt, format, conversion, reference table.
			    amJdbcTemplate.update("FASA#Insert#SearchOptions", homePlatformId, new Object[]{entity_Id, entity_Table_Id, meta_Column_Id,
			    		isDisplay, isSearch, isSort, prompt,dataFormat, dataConversion, entity_Reg_Tab_Id});

			  
				
			}
			
			
			
		}
		
	}	

	/**
	 * True when at least one search-option id exists for this entity table id and column id.
	 */
	public boolean IsTableAndColumnExists(long entity_Table_Id, ColumnBean columnBean)
	{
		List<Integer> list = (List<Integer>) amJdbcTemplate.query("FASA#GET#SearchOptionId", homePlatformId, 
				new Object[]{entity_Table_Id,columnBean.getId()}, 
				new RowMapper() {
					public Object mapRow(ResultSet resultSet, int rowNum)
							throws SQLException {
						return resultSet.getInt(1);
					}
					
				});
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}	
		  				
		
	}
	
	/**
	 * Compares trimmed names case-sensitively against every driving table of the entity; the query
	 * is run anew on each call.
	 */
	public boolean isDrivingTable(long entityId, String tableName)
	{
		List<String> drivingTable=(List<String>) amJdbcTemplate.query("FASA#GET#DrivingTable", homePlatformId, 
				new Object[]{entityId}, 
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						
						
							return rs.getString("META_TABLE_NAME");
						
						
							
					}
					
				});
		for(String s : drivingTable)
		{
			if(s.trim().equals(tableName.trim()))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Writes the column's flags, prompt and format for one entity table; the parameter order must
	 * match the named update statement.
	 */
	private void updateSearchOptions(long entity_Table_Id, ColumnBean columnBean, long entity_Id)
	{
		String isDisplay, isSearch, isSort;
		
		
		String prompt = columnBean.getDisplayName();
		
		String dataFormat = columnBean.getDataFormat();
		
		if (columnBean.isDisplay())
		{
			isDisplay="Y";
		}
		else{
			isDisplay="N";
		}
		
		if (columnBean.isSearch())
		{
			isSearch="Y";
		}
		else{
			isSearch="N";
		}
		
		
		if (columnBean.isSort())
		{
			isSort="Y";
		}
		else{
			isSort="N";
		}
		
		amJdbcTemplate.update("FASA#Updating#SearchOptions", homePlatformId, new Object[]{isDisplay,isSearch,isSort,prompt,dataFormat, entity_Id, entity_Table_Id, columnBean.getId()});
		
		
	}

/**
 * Maps a stored search-option row. The display name is formatted from PROMPT rather than from the
 * column name, the type is kept as stored, and each flag is true only for exactly "Y".
 */
private static final class ColumnBeanMapper implements RowMapper {
	public Object mapRow(ResultSet rs, int rowNum)
			throws SQLException {
		
		ColumnBean columnBean = new ColumnBean();
		columnBean.setColumnName(rs.getString("META_COLUMN_NAME"));
		columnBean.setColumnType(rs.getString("DATA_TYPE"));
		columnBean.setDataFormat(rs.getString("DATA_FORMAT"));
		columnBean.setTableName(rs.getString("META_TABLE_NAME"));
		columnBean.setDisplayName(FASUtil.formatColumnName(rs.getString("PROMPT")));
		columnBean.setId(rs.getLong("META_COLUMN_ID"));
		columnBean.setPrecision(rs.getInt("COLUMN_PRECISION"));
		columnBean.setLength(rs.getInt("COLUMN_LENGTH"));
		if (rs.getString("DISPLAYABLE").equals("Y")){
			
			columnBean.setDisplay(true);
		}
		else{
			columnBean.setDisplay(false);
		}
		if (rs.getString("SORTABLE").equals("Y")){
			
			columnBean.setSort(true);
		}
		else{
			columnBean.setSort(false);
		}
		if (rs.getString("SEARCHABLE").equals("Y")){
			
			columnBean.setSearch(true);
		}
		else{
			columnBean.setSearch(false);
		}
		columnBean.setDataConversion(rs.getString("DATA_CONVERTION_FOR_DISPLAY"));
		return columnBean;
	}
	
}

/**
 * Returns null when the entity has no search options. Otherwise it takes the first entity row and
 * attaches one TableBean per table, each flagged as driving or not, in the map's iteration order
 * rather than the query's.
 */
@Override
public EntityBean getEntity(long entityId, boolean useRepColumn) {
	Map<String, List<ColumnBean>> map = getSearchOptions(entityId, useRepColumn);
	
	
	if(map.size() > 0 ) {
		List<EntityBean> entityBeanList = amJdbcTemplate.query("FASA#SearchOptions#Retreive#Entity", homePlatformId, new Object[]{entityId}, new EntityBeanMapper());
		EntityBean entityBean = entityBeanList.get(0);
		
		TransSearchCriteria tSearchCriteria = new TransSearchCriteria();
		List<TableBean> tableBeansList = new ArrayList<TableBean>();
		
		for(Iterator<String> iter = map.keySet().iterator();iter.hasNext();) {
			TableBean tBean = new TableBean(); 
			String tableName = iter.next();
			
			if(isDrivingTable(entityId,tableName)){
				tBean.setDrivingTable(true);
				
			}
			else {
				tBean.setDrivingTable(false);
				
			}
			
			tBean.setName(tableName);			
			tBean.setColumnList(map.get(tableName));
			tableBeansList.add(tBean);
		}
		tSearchCriteria.setTableBeans(tableBeansList);
		entityBean.setTransactionCriteria(tSearchCriteria);
		return entityBean;
	} else {
		return null;
	}
	
	
}

/**
 * Parses the id columns from strings, so a non-numeric value raises NumberFormatException.
 * Descriptive pairs are joined with one space, so "A" and "B" become "A B". pfv and pfName receive
 * the same text.
 */
private static final class EntityBeanMapper implements RowMapper {
	public Object mapRow(ResultSet rs, int rowNum)
			throws SQLException {
		EntityBean entityBean = new EntityBean();
		entityBean.setEntityId(Long.parseLong(rs.getString("ENTITY_ID")));
		entityBean.setEntityName(rs.getString("ENTITY_NAME"));
		entityBean.setApplicationId(Long.parseLong(rs.getString("META_APPLICATION_ID")));
		entityBean.setMetaApp(rs.getString("META_APPLICATION_NAME") +  " " + rs.getString("META_APPLICATION_DESC") );
		entityBean.setPfvId(Long.parseLong(rs.getString("PRODUCT_FAMILY_VERSION_ID")));
		entityBean.setPfv(rs.getString("PRODUCT_FAMILY_DESC") +  " " + rs.getString("PRODUCT_FAMILY_VERSION_NAME") );
		entityBean.setPfName(rs.getString("PRODUCT_FAMILY_DESC") +  " " + rs.getString("PRODUCT_FAMILY_VERSION_NAME") );
		
		return entityBean;
	}
}

@Override
public List<EntityBean> getEntities(String pfvId, String metaApp) {
	List<EntityBean> entityBeanList = new ArrayList<EntityBean>();
	entityBeanList = amJdbcTemplate.query("FASA#Retreive#Entity#PfvID#MetaApp", homePlatformId, 
			new Object[]{Long.parseLong(pfvId),Long.parseLong(metaApp)}, new EntityBeanMapper());
	return entityBeanList;
}

@Override
public List<EntityBean> getEntities(String pfvId) {
	List<EntityBean> entityBeanList = new ArrayList<EntityBean>();
	entityBeanList = amJdbcTemplate.query("FASA#Retreive#Entity#PfvID", homePlatformId, 
			new Object[]{Long.parseLong(pfvId)},new EntityBeanMapper() );
	return entityBeanList;
}

@Override
public void deleteEntity(long entityId, long entity_Table_Id) throws Exception {
	amJdbcTemplate.update("FASA#Delete#SearchOptions#EntityId#EntityTableId", homePlatformId, 
			new Object[]{entityId,entity_Table_Id});
}

/**
 * Removes every stored option of the entity; insertSearchOptions calls this before inserting.
 */
public void deleteEntity(long entityId) throws Exception {
	amJdbcTemplate.update("FASA#Delete#SearchOptions#EntityId", homePlatformId, 
			new Object[]{entityId});
}
}
