/*
 * Exports the rows of one table, chosen by a stored query, into files of the requested type, then
 * zips them and keeps the zip as a job step report. The table comes from the user's full table
 * list when no entity is given, or is looked up within the entity otherwise. Before the export,
 * each column's display flag is set from the requested column list. Then, in order, the export
 * runs, the zip is built, a report row is inserted, the zip is stored and the export directory is
 * deleted.
 */
package com.valmeto.fas.services.impl;

import com.applimation.archive.constants.InformiaArchiveConstants;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.Service;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.impl.ReportsDAOImpl;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.export.ExportEngine;
import com.valmeto.fas.export.util.ExportServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportBrowseDataServiceImpl implements Service,InformiaArchiveConstants {

	private static final Log logger = LogFactory.getLog(ExportBrowseDataServiceImpl.class);
	
	public static String PARAM_REPOSITORY_ID = "REPOSITORY_ID";
	public static String PARAM_TABLE_ID="TABLE_ID";
	public static String PARAM_ENTITY_ID="ENTITY_ID";
	public static String PARAM_TABLE_NAME = "TABLE_NAME";
	public static String PARAM_SCHEMA_NAME="SCHEMA_NAME";
	public static String PARAM_WHERE_CLAUSE="WHERE_CLAUSE";
	public static String PARAM_MAX_ROW_COUNT="MAX_ROW_COUNT";
	public static String PARAM_ORDERBY_CLAUSE="ORDERBY_CLAUSE";
	public static String PARAM_EXPORT_TYPE="EXPORT_TYPE";
	public static String PARAM_DISPLAY_COLUMNS="DISPLAY_COLUMNS";
	
	public static String PARAM_AM_USER_ID = "AM_USER_ID";
	public static String PARAM_COLUMN_LIST = "COLUMN_LIST";
	public static String PARAM_REP_ID="REPOSITORY_ID";
	public static String PARAM_EXPORT_PATH="EXPORT_DIRECTORY_PATH";
	public static String DEFAULT_DISPLAY_COLUMN_SEPARATOR = "~@# ";
	public static String PARAM_QUERY="QUERY";
	

	/**
	 * Replaced in execute by the registered ILMMetadataDAO bean, so a value given through setDao
	 * is overwritten.
	 */
	private ILMMetadataDAO dao;

	public ILMMetadataDAO getDao() {
		return dao;
	}


	public void setDao(ILMMetadataDAO dao) {
		this.dao = dao;
	}


	@Override
	public void execute(Integer jobId, Integer jobStepId,Map<String, Object> args) throws Exception {
		
		logger.debug("-----------------------ENTERING EXPORT BROWSE DATA SERVICE--------------------------------------------");
			
		ExportEngine browseData=(ExportEngine) AMBeanFactory.get("exportEngine");
		dao=(ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
		ExportServiceUtil util=new ExportServiceUtil();
		int amUserId = 0;
		int repId = 0;
		int tableId = 0;
		int entityId = 0;
		
		// A missing user id or repository id leaves 0 and is only logged.
		if (args.get(PARAM_AM_USER_ID) != null) {
			amUserId = Integer.parseInt((String) args.get(PARAM_AM_USER_ID));
		} else {
			logger.debug("User id is null!!");
		}
		if (args.get(PARAM_REP_ID) != null) {
			repId = Integer.parseInt((String) args.get(PARAM_REP_ID));
		} else {
			logger.debug("Rep id is null !!");
		}
		String exportType = (String) args.get(PARAM_EXPORT_TYPE);
		String exportDirectoryPath = (String) args.get(PARAM_EXPORT_PATH);
		String key = (String) args.get(PARAM_QUERY);
		// MAX_ROW_COUNT must be present and numeric; it reaches the export engine only through
		// props.
		int rowCount = Integer.parseInt((String) args.get(PARAM_MAX_ROW_COUNT));
		Properties props = new Properties();
		props.setProperty("MAX_ROW_COUNT", Integer.toString(rowCount));
		if(args.get(PARAM_TABLE_ID)!=null){
			tableId = Integer.parseInt((String) args.get(PARAM_TABLE_ID));
		}
		else
		{
			logger.debug("Table Id is null!!");
		}
		String entity_id = (String) args.get(PARAM_ENTITY_ID);
		// A missing or empty entity id sets 0, which selects the table from the full list below.
		if((entity_id!=null) && !entity_id.equals("")){
			logger.debug((String) args.get(PARAM_ENTITY_ID));
			logger.debug("Entity id is not null!!");
			entityId = Integer.parseInt((String) args.get(PARAM_ENTITY_ID));
		}else{
			logger.debug("Entity Id is null");
			entityId = 0;
		}
		String concatColumnList = (String) args.get(PARAM_COLUMN_LIST);
		TableBean table = null;
		String selectQuery;
		// QUERY holds an integer key to the stored select text, not the SQL itself.
		selectQuery=dao.getStringFromBlob(Integer.parseInt(key));
		if (entityId == 0) {
			List<TableBean> tableBeanList = dao.getEntityTableBeans(repId, amUserId,false,true);
			// The loop does not stop at the first match, so the last bean with the id wins; if
			// none matches, table stays null and reading its column list fails.
			for(TableBean bean : tableBeanList ){
				if(bean.getId()==tableId){
					table = bean;
				}
			}
		}
		else {
			table=dao.getEntityTableBean(repId,entityId,tableId,amUserId,true,false);
		}
			List<String> displayColumns = getDisplayableColumn(concatColumnList);
			for (ColumnBean cb : table.getColumnList()) {
				logger.debug(cb.getColumnName());
				// A column is shown only when it is listed and not exotic; both other cases clear
				// the flag, so earlier flags never carry over.
				if (displayColumns.contains(cb.getColumnName().toString().toLowerCase())) {
					if(!cb.isExotic()){
						logger.debug(cb.getColumnName() + "  is displayable");
						cb.setDisplay(true);
					}else{
						cb.setDisplay(false);
					}
				} else {
					cb.setDisplay(false);
				}
			}
		File exportFileLocation = new File(exportDirectoryPath);
		// The directory is deleted only after the zip has been built from it and stored.
		browseData.export(table, selectQuery, exportType, exportDirectoryPath, repId, amUserId, props);
		
		String zipFileName = util.zip(exportType, Integer.toString(amUserId),
				Integer.toString(entityId), exportDirectoryPath);
		ReportsDAOImpl reportsDAO = null;
		reportsDAO = (ReportsDAOImpl) AMBeanFactory.get("fasRetentionReportsDAO");
		reportsDAO.insertJobStepReport(jobStepId,"BROWSE DATA EXPORT");
		util.storingZip(zipFileName, jobStepId,"BROWSE DATA EXPORT");
		util.deleteDir(exportFileLocation);
	
		logger.debug("-----------------------EXITING EXPORT BROWSE DATA SERVICE--------------------------------------------");
	}
	
	@Override
	public void setAMHome(com.applimation.domain.impl.DbDataRepositoryBean homeBean) {
	}

	/**
	 * Splits on "@##@", turns quotes into spaces and trims and lowercases each entry: ' "Name"
	 * @##@ AGE' gives ["name", "age"]. The column list must not be null.
	 */
	private List<String> getDisplayableColumn(String columnList) {

		List<String> displayColumns = new ArrayList<String>();

		String[] columns = columnList.split("@##@");
		for (String s : columns) {
			s = s.trim();
			logger.debug(s.trim());
			s = s.replace("\"", " ");
			displayColumns.add(s.trim().toLowerCase());
			logger.debug("In Browse Service-------------------------> "+ s.trim());
		}
		return displayColumns;
	}

}
