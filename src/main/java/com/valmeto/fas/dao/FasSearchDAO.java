/*
 * Declares the search contract over FAS entity tables, plus string keys in the '#'-separated form
 * used for its queries. Because it extends FASConstants, every implementation and any code typed
 * to this interface also sees those shared constants.
 */
package com.valmeto.fas.dao;

import com.applimation.domain.impl.DataRepositoryDefBean;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public interface FasSearchDAO extends FASConstants {

	public static final String BEAN_NAME="FasSearchDAO";
	
	/**
	 * The key text does not always follow the constant name, so code should refer to these
	 * constants rather than retype the strings.
	 */
	public static final String GET_SEARCH_OPTIONS_FOR_FAS_SEARCH = "GET#SEARCHOPTIONS#FOR#FAS#SEARCH";
	public static final String GET_DRIVING_TABLE_BEAN_FAS_SEARCH = "GET#DRIVING#TABLE#BEAN#WITH#ITS#COLUMNS";
	public static final String GET_ENTITY_TABLE_CONSTRAINTS = "FAS#ENTITY_TABLE_CONSTRAINTS";
	public static final String GET_ENTITY_TABLE_REFERENCE_CONSTRAINTS = "FAS#ENTITY_REFERENCE_TABLE_CONSTRAINTS";
	public static final String GET_ALL_TABLE_AND_COLNAMES_GIVEN_ENTITY_ID = "GET#ALLL#TABLES#AND#COLS#GIVEN#ENTITY#ID";
	public static final String GET_ENTITY_TABLES_WITH_NAME_AND_ID = "GET#ENTITY#TABLES#WITH#NAME#AND#ID";
	
	
	public abstract List<ColumnBean> getSearchOptions(int entityId);
	
	
	/**
	 * The tablesIds list and the two flags narrow or widen the result, and any failure is passed
	 * to the caller as a checked Exception.
	 */
	public abstract List<TableBean> getcolumnsFromFas(DataRepositoryDefBean dataRepositoryDevDefView, 
			String tableName, String schemaName, List<ColumnBean> arrayList, int userId, boolean includeMetaData,
			boolean includeRef, List<String> tablesIds) throws Exception;

	public abstract TableBean getEntityDrivingTableBean(int entityId, DataRepositoryDefBean dataRepositoryView, 
			List<String> tableIds, int userID, boolean includeReferences);
	
	/**
	 * Returns a plain JDBC Connection for the repository given, and may throw while opening it.
	 */
	public abstract Connection getFasConnection(DataRepositoryDefBean dataRepositoryView) throws Exception;

	/**
	 * This overload identifies the repository by its definition bean, while the one below takes
	 * only its numeric id; both filter by requestedTableIds.
	 */
	public List<TableBean> getEntityTableListIncludingReferenceTablesWithColumns(int entityId, DataRepositoryDefBean dataRepositoryView, boolean withOnlyDisplayColumns, List<String> requestedTableIds) throws Exception;


	public abstract TableBean getEntityConstraintsforTable(TableBean table, int entityId);
	
	public abstract List<TableBean> getEntityTableListIncludingReferenceTablesWithColumns(int dataRepositoryID, int entityId,
			boolean withOnlyDisplayColumns, List<String> requestedTableIds) throws Exception;
/**
 * 
 * @param dataRepositoryID
 * @param entityId
 * @param requestedSChemaNames
 * @param checkFASArchiveExporthistory
 * @return
 * @throws Exception
 */
	public abstract List<TableBean> getAllArchivedTables(int dataRepositoryID, int entityId,
			ArrayList<String> requestedSChemaNames, boolean checkFASArchiveExporthistory) throws Exception;

	/**
	 * Schema names must be passed as an ArrayList, matching getAllArchivedTables above.
	 */
	public abstract List<TableBean> getAllentityTables(
			int dataRepositoryID, int entityId,
			boolean withOnlyDisplayColumns, ArrayList<String> requestedSChemaNames) throws Exception;

	public abstract List<String> getSchemasFromFas(int dataRepositoryID) throws Exception ;

	/**
	 * Unlike most lookups here, it takes only the entity id and declares no checked exception.
	 */
	public abstract List<TableBean> getEntityTableNameAndIds(int entityID);

	
	
}
