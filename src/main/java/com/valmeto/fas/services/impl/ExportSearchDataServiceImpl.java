/*
 * Runs a search-result export job step. It loads a stored SearchCriteriaBean by key and builds
 * Properties for the ExportEngine, with separators and quoting only for CSV plus the export
 * directory for every type. The engine then writes its output into that directory. A report row is
 * recorded next, the directory is zipped (through zipXML for XML, otherwise through zip with type,
 * user, entity and delimiters), the zip is stored against the job step, and the directory is
 * deleted.
 */
package com.valmeto.fas.services.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.constants.InformiaArchiveConstants;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.Service;
import com.valmeto.fas.dao.ReportsDAO;
import com.valmeto.fas.dao.impl.ILMMetadataDAOImpl;
import com.valmeto.fas.export.ExportEngine;
import com.valmeto.fas.export.util.ExportServiceUtil;
import com.valmeto.fas.search.SearchCriteriaBean;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportSearchDataServiceImpl implements Service,
InformiaArchiveConstants {
	private final static Log logger = LogFactory
	.getLog(ExportSearchDataServiceImpl.class);

	public static String PARAM_REPOSITORY_ID = "REPOSITORY_ID";

	public static String PARAM_ENTITY_ID = "ENTITY_ID";

	public static String PARAM_EXPORT_TYPE = "EXPORT_TYPE";

	public static String PARAM_AM_USER_ID = "AM_USER_ID";

	public static String PARAM_COLUMN_DELIMITER = "COLUMN_DELIMITER";

	public static String PARAM_ROW_DELIMITER = "ROW_DELIMITER";

	public static String PARAM_SEARCH_CRITERIA_BEAN = "SEARCH_CRITERIA_BEAN";
	
	public static String PARAM_IS_PUT_VALUE_IN_QUOTES = "IS_PUT_VALUE_IN_QUOTES";
	public static String PARAM_EXPORT_DIRECTORY_PATH = "EXPORT_DIRECTORY_PATH";
	

	/**
	 * Replaced by a bean factory lookup at the start of every execute, so a value given through
	 * the setter does not survive into the export.
	 */
	private ILMMetadataDAOImpl ilmMetaDataDAO;

	public ILMMetadataDAOImpl getIlmMetaDataDAO() {
		return ilmMetaDataDAO;
	}

	public void setIlmMetaDataDAO(ILMMetadataDAOImpl ilmMetaDataDAO) {
		this.ilmMetaDataDAO = ilmMetaDataDAO;
	}

	public void execute(Integer jobId, Integer jobStepId,
			Map<String, Object> args) throws Exception {	
		
		logger
				.debug("--------------------------------ENTERING FILE ARCHIVE EXPORT SERVICE----------------------------------------");

        /* 
         *Export all the records
         */
        ExportEngine searchData = (ExportEngine) AMBeanFactory.get("exportEngine");
		ilmMetaDataDAO = (ILMMetadataDAOImpl) AMBeanFactory
		.get("ILMMetadataDAO");
		ExportServiceUtil util = new ExportServiceUtil();
		Properties exportProps = new Properties();
		String colDelimiter = null;
		String rowDelimiter = null;
		String isPutValueInQuotesChecked = null;		
		String entityId = (String) args.get(PARAM_ENTITY_ID);
		String exportType = (String) args.get(PARAM_EXPORT_TYPE);			
		// "Delimited Text" in any case is normalized to "CSV", so it takes the CSV branch below
		// and the non-XML zip branch later.
		if(exportType.equalsIgnoreCase("Delimited Text".trim()))
			exportType = "CSV";
		// Properties rejects null values with NullPointerException, so a CSV export needs
		// COLUMN_DELIMITER, ROW_DELIMITER and IS_PUT_VALUE_IN_QUOTES all present in args.
		if (exportType.equalsIgnoreCase("CSV")) {
			//Extract column and row delimiters
			colDelimiter = (String) args.get(PARAM_COLUMN_DELIMITER);
			rowDelimiter = (String) args.get(PARAM_ROW_DELIMITER);
			isPutValueInQuotesChecked = (String)args.get(PARAM_IS_PUT_VALUE_IN_QUOTES);
			exportProps.setProperty("EXPORT_COLUMN_SEPARATOR",
					colDelimiter);
			exportProps.setProperty("EXPORT_ROW_SEPARATOR", rowDelimiter);	
			exportProps.setProperty("SURROUND_DATA_WITH_QUOTES", isPutValueInQuotesChecked);
			
		}
		String userId = (String) args.get(PARAM_AM_USER_ID);
		String repID = (String)args.get(PARAM_REPOSITORY_ID);
		String export_path =(String) args.get(PARAM_EXPORT_DIRECTORY_PATH);
		//Setting the export path for the export engine
		exportProps.put(PARAM_EXPORT_DIRECTORY_PATH,export_path);
		String key = (String)args.get(PARAM_SEARCH_CRITERIA_BEAN); 
		// SEARCH_CRITERIA_BEAN carries a numeric key rather than the bean itself, and the bean is
		// rebuilt from its stored blob.
		SearchCriteriaBean searchCriteriaBean = ilmMetaDataDAO.getSearchCriteriaBeanFromBlob(Integer.parseInt(key));
		File exportFileLocation = new File(export_path);
		 // The catch prints the stack trace and rethrows, so on failure no report row, zip or
		 // cleanup happens and the caller receives the original exception.
		 try
		{
          searchData.export(Integer.parseInt(entityId), Integer.parseInt(repID), searchCriteriaBean,export_path, Integer.parseInt(userId),
                  exportType, exportProps);

		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		String reportName = insertExportReportInfo(jobStepId);
		String zipFileName=null;
		// XML output is zipped by directory alone. Other types also pass user, entity and
		// delimiters, and the delimiters are null for any type other than CSV.
		if (exportType.equalsIgnoreCase("XML")) {
			zipFileName = util.zipXML(export_path);
	      } else {
		      zipFileName = util.zip(exportType,
		    		  	userId, entityId, export_path,
						colDelimiter, rowDelimiter);
	      }
		//Storing the zip for the job step
		util.storingZip(zipFileName,jobStepId, reportName);
		
		//Delete the export directory
		util.deleteDir(exportFileLocation);

		logger
				.debug("-----------------------EXITING EXPORT SEARCH DATA SERVICE--------------------------------------------");

	}

	/**
	 * Inserts a report row named "EXPORT ALL RECORDS OF FAS" for the job step, logs success to the
	 * engine log for that step, and returns the name for storingZip.
	 */
	private String insertExportReportInfo(Integer jobStepId) {
	    String reportName = "EXPORT ALL RECORDS OF FAS";		
		ReportsDAO reportsDAO = null;
		reportsDAO = (ReportsDAO) AMBeanFactory.get("fasRetentionReportsDAO");
		reportsDAO.insertJobStepReport(jobStepId, reportName);
		AMEngineLogAdvice amEngineLogAdvice = (AMEngineLogAdvice) AMBeanFactory
				.get("amEngineLogAdvice");
		amEngineLogAdvice.message(jobStepId,
				"Succesfully Inserted Into Reports Table ");
		return reportName;
	}

	public void setAMHome(DbDataRepositoryBean homeBean) {

	}

}
