/*
 * Runs a metadata export job step. It reads its string arguments from the map and looks up the
 * repository so it can pick a platform-specific ExportMetaDataEngine. The engine writes an XML
 * description of the entity to the given XML path and then derives a SQL DDL file from that XML.
 * Both files are zipped into a timestamped archive beside the XML file, a report row is recorded
 * for the job step, the zip is stored against it, and the XML file's parent directory is deleted.
 * Each step depends on the one before: createDDL reads the XML, zipping needs both files, and
 * storingZip needs the report name.
 */
package com.valmeto.fas.services.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.constants.InformiaArchiveConstants;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.Service;
import com.applimation.util.ZipUtil;
import com.valmeto.fas.dao.ReportsDAO;
import com.valmeto.fas.export.ExportMetaDataEngine;
import com.valmeto.fas.export.util.ExportServiceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportMetaDataServiceImpl implements Service, InformiaArchiveConstants {
    private final static Log logger = LogFactory
            .getLog(ExportMetaDataServiceImpl.class);

    /**
     * Keys into the args map of execute. Every value is read as a String, and ENTITY_ID,
     * REPOSITORY_ID and AM_USER_ID go through Integer.parseInt, so a missing or non-numeric value
     * throws before any file is written.
     */
    public static String PARAM_ENTITY_ID = "ENTITY_ID";

    public static String PARAM_REPOSITORY_ID = "REPOSITORY_ID";
    
    public static String PARAM_AM_USER_ID = "AM_USER_ID";
    
    
    public static String PARAM_XML_FILE = "XML_FILE";
    
    public static String PARAM_SQL_FILE = "SQL_FILE";    
    
    public static String PARAM_JOB_ID = "JOB_ID";
    

	public ExportMetaDataServiceImpl() {
	}

	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args)
			throws Exception {
		

		//Get all the parameters
		int entityId= Integer.parseInt((String) args.get(PARAM_ENTITY_ID));
		int repId= Integer.parseInt((String) args.get(PARAM_REPOSITORY_ID));
		int job_Id = 0;
		if((String) args.get(PARAM_JOB_ID)!= null && ((String) args.get(PARAM_JOB_ID)).length() > 0){
			job_Id = Integer.parseInt((String) args.get(PARAM_JOB_ID));
		}else{
			logger.debug("job id is null in export data service!");
		}
		int amUserId= Integer.parseInt((String) args.get(PARAM_AM_USER_ID));
		String xmlFile = (String) args.get(PARAM_XML_FILE);
		String sqlFile = (String) args.get(PARAM_SQL_FILE);
		Set<Integer> jobIdSet = new HashSet<Integer>();

		//create engine object
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(repId);
		// The engine bean is chosen by the repository's platform id, so repositories on different
		// platforms get different export implementations.
		ExportMetaDataEngine exportMetaDataEngine = (ExportMetaDataEngine) AMBeanFactory.get("exportMetaData",repositoryBean.getPlatformId());
		
		// check if job id is passed as argument
		if (((String) args.get(PARAM_JOB_ID)!=null) && ((String) args.get(PARAM_JOB_ID)).length() != 0){
			jobIdSet.add(job_Id);
		}else{
			logger.debug("Job id is null in export metadata!");
		}
		
		// creating xml
		FileOutputStream fos = new FileOutputStream(xmlFile);
		// jobIdSet holds either no ids or the single JOB_ID value.
		exportMetaDataEngine.exportMetData(entityId, fos,jobIdSet,repId);

		// creating sql
		exportMetaDataEngine.createDDL(xmlFile, sqlFile);
		
		//Read both the files and zip them
		FileInputStream[] inputList = new FileInputStream[2];
		// The two arrays are parallel, with index 0 for the XML file and index 1 for the SQL file.
		// Names are base names only, so the zip entries carry no directory path.
		String[] name = new String[2];

        inputList[0] = new FileInputStream(xmlFile);
		name[0] = new File(xmlFile).getName();
		inputList[1] = new FileInputStream(sqlFile);
		name[1] = new File(sqlFile).getName();
		logger.debug("xml file in export metadata service is -----------> "+name[0].toUpperCase());
		logger.debug("sql file in export metadata service is -----------> "+name[1].toUpperCase());
		ZipUtil zipUtil = new ZipUtil();
		
		logger.debug("parent directory of xml files is : "+new File(xmlFile).getParent());
		// The zip is written into the XML file's directory. For example, an xmlFile of
		// /tmp/exp/meta.xml at 1700000000000 ms gives /tmp/exp/MetaData_1700000000000.zip.
		String zipFileName = new File(xmlFile).getParent() +File.separatorChar+"MetaData_" + System.currentTimeMillis() + ".zip";
		logger.debug("zip file name is : "+zipFileName);
		FileOutputStream zipStream = new FileOutputStream(zipFileName);
		zipUtil.zip(inputList, name, zipStream);
		   
		ExportServiceUtil util = new ExportServiceUtil();
		// The report row must exist first, because its name is passed to storingZip to attach the
		// zip to the job step.
		String reportName = insertExportReportInfo(jobStepId);
		util.storingZip(zipFileName,jobStepId,reportName);		
		// Removes the directory that holds the XML and SQL files and the zip, so it has to run
		// after storingZip.
		util.deleteDir(new File(new File(xmlFile).getParent()));
		logger.debug("-----------------------EXITING EXPORT META DATA SERVICE--------------------------------------------");		
	}

	public void setAMHome(DbDataRepositoryBean homeBean) {

	}
	/**
	 * Inserts a report row named "METADATA EXPORT" for the job step, writes a success message to
	 * the engine log for that step, and returns the name for storingZip.
	 */
	private String insertExportReportInfo(Integer jobStepId) 
	{	String reportName = "METADATA EXPORT";
		ReportsDAO reportsDAO = null;
		reportsDAO = (ReportsDAO) AMBeanFactory.get("fasRetentionReportsDAO");
		reportsDAO.insertJobStepReport(jobStepId, reportName);
		AMEngineLogAdvice amEngineLogAdvice = (AMEngineLogAdvice) AMBeanFactory
		.get("amEngineLogAdvice");
		amEngineLogAdvice.message(jobStepId,
	"Succesfully Inserted Into Reports Table ");
		logger.debug("Succesfully Inserted Into Reports Table ");		
		return reportName;
	}
}
