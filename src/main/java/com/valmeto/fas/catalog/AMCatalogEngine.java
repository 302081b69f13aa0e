/*
 * Declares the contract for catalog lookups, each returning a list of beans and most taking the
 * caller's Properties. The lookups descend repository, entity, cycle, table, column:
 * getCycleDetails takes repository and entity ids, getTableDetails adds a cycle id, and
 * getColumnDetails takes a table id instead.
 */
package com.valmeto.fas.catalog;

import com.applimation.domain.impl.RepositoryAttributeBean;
import com.valmeto.fas.bean.ApplicationAttrDataBean;
import com.valmeto.fas.bean.ColumnDetailsBean;
import com.valmeto.fas.bean.CycleDetailsBean;
import com.valmeto.fas.bean.DefnDetailsBean;
import com.valmeto.fas.bean.EntityDetailsBean;
import com.valmeto.fas.bean.RepositoryDetailsBean;
import com.valmeto.fas.bean.RetrAttributeBean;
import com.valmeto.fas.bean.TableDetailsBean;

import java.util.List;
import java.util.Properties;

/**
 * Purpose: This engine will handle all catalog-related activities
 */

@SuppressWarnings("serial")
public interface AMCatalogEngine {
	public static final String BEAN_NAME = "catalogEngine";
	
	
	/**
	 * Unlike the other lookups, this one identifies the application by an int rather than a String
	 * id.
	 */
	public List<ApplicationAttrDataBean> retrieveArchiveAreas(Properties properties, int appId);
	
	//API
	public List<RepositoryDetailsBean> getRepoDetails(String userId, Properties properties);
	public List<EntityDetailsBean> getEntityDetails(String repId, String userId, Properties properties);
	public List<CycleDetailsBean> getCycleDetails(String repId, String entityId, String userId, Properties properties); 
	public List<TableDetailsBean> getTableDetails(String repId, String entityId, String cycleId, Properties properties);
	public List<ColumnDetailsBean> getColumnDetails(String repId, String entityId, String tableId, Properties properties);
	public List<RetrAttributeBean> getDefinitionValues(String repId, String userId, Properties properties);
	/**
	 * The last argument is a free-form String, so allowed values are not checked at compile time.
	 */
	public List<RepositoryAttributeBean> getRepAttributes(String repId, String userId, Properties properties,String loadingOrRetirement);
	public List<DefnDetailsBean> getDefnList(String repId, String userId, Properties properties, String defnType);
	public List<RetrAttributeBean> getDefnAttributes(String repId, String userId, Properties properties, String defnId);
	
	// End API
	
	
	
	
	public static final String RETIREMENT_ID = "RETIREMENT_ID";
	public static final String APPLIMATION_CATALOG_JOB_ID = "APPLIMATION_CATALOG_JOB_ID";
	/**
	 * The value is the attribute name itself, not the constant's name.
	 */
	public static final String ATTRIBUTE_NAME = "RETIREMENT_DATE";
	public static final Integer ZERO = 0;

}
