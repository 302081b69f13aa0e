/*
 * Runs a retention modification report job. Work happens only when the IS_REPORT_REQUIRED argument
 * is "Yes" in any case. It then resolves the entity tables for the target repository and refuses
 * to continue if another retention job blocks them. RetentionReportDAO stages calculated retention
 * rows, renders a PDF from them, registers the report and stores it in the home database, then
 * removes the staged rows. Any failure also removes the staged rows and is rethrown as a wrapped
 * exception, with "Connection refused" turned into a service-unavailable message.
 */
package com.valmeto.fas.services.impl;

import com.applimation.archive.services.impl.ArchiveServiceImpl;
import com.applimation.dao.JobDAO;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.RetentionReportDAO;
import com.valmeto.fas.dao.impl.ILMMetadataDAOImpl;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.retention.RetentionEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenerateCalculatedRetentionReportServiceImpl extends ArchiveServiceImpl implements FASConstants {

	
	private DbDataRepositoryBean homeBean;

	
	/**
	 * Key in the job arguments; any value other than "Yes", compared case-insensitively, or no
	 * value at all, makes execute only log.
	 */
	public static final String PARAM_NAME_IS_REPORT_REQUIRED = "IS_REPORT_REQUIRED";
	private static final Log logger = LogFactory.getLog(GenerateCalculatedRetentionReportServiceImpl.class);

	
	@Override
	public void execute(Integer jobId, Integer jobStepId,
			Map<String, Object> args) throws Exception {
		RetentionReportDAO reportsDAO = null;;
		HashMap<String,byte[]> reports=null;
		try{
		JobDAO jobDAO = (JobDAO) (com.applimation.factory.AMBeanFactory.get("jobDao"));
		reportsDAO = (RetentionReportDAO) AMBeanFactory.get("retentionReportsDAO");
		
		String isReportRequired =(String) args.get(PARAM_NAME_IS_REPORT_REQUIRED);
		RetentionEngine retentionEngine = (RetentionEngine) AMBeanFactory.get("retentionEngine");
		ILMMetadataDAOImpl ilmMetadataDAO = (ILMMetadataDAOImpl) AMBeanFactory.get("ILMMetadataDAO");
		
		logger.debug("********Retention Management******** Start of execute");
		logger.debug("********Retention Management******** start of insertCalculatedRetentionDate");

		if(isReportRequired!=null && isReportRequired.equalsIgnoreCase("Yes")){
			
			// TARGET_REP_ID and ENTITY_ID are trimmed before parsing but USER_ID is not; a missing
			// or non-numeric value throws and goes through the catch below.
			int repId = Integer.parseInt(args.get("TARGET_REP_ID").toString().trim());
			int entityId = Integer.parseInt(args.get("ENTITY_ID").toString().trim());
			int userId = Integer.parseInt(args.get("USER_ID").toString());
			List<TableBean> tableBeans = ilmMetadataDAO.getEntityTableBeans(repId, entityId,userId, false, false);
			
			// A positive check throws here, before any data is staged; the catch still runs the
			// delete of staged data for this job id.
			if(retentionEngine.isRetentionJobRunningForGivenTables(tableBeans, repId, userId,jobId)){
				throw new Exception("Another retention modification job is currently running or in error status on the same entity or tables. You must complete or terminate the other job before you resume this job.");
			}
			
			jobDAO.insertJobStepLog(jobStepId, "Generating Report Data.");
			// The returned parameter map drives the PDF generation in the next DAO call.
			HashMap<String,Object> reportParamsMap = reportsDAO.insertCalculatedRetentionData(jobId, jobStepId, args);
			logger.debug("********Retention Management******** end of insertCalculatedRetentionDate");
			jobDAO.insertJobStepLog(jobStepId, "Generating Retention Calculation Report.");
			logger.debug("********Retention Management******** start of generateRetentionCalculationReport Method");
			byte[] pdf = reportsDAO.generateRetentionCalculationReport(jobId, jobStepId, Integer.parseInt(args.get("TARGET_REP_ID").toString()), reportParamsMap);
			 reports = new HashMap<String,byte[]>();
			reports.put("Retention Modification Report.pdf", pdf);
			jobDAO.insertJobStepLog(jobStepId, "Generated Retention Calculation Report.");
			logger.debug("********Retention Management******** end of generateRetentionCalculationReport Method ");
			// Registers the report under this step, then stores the PDF bytes under the same name.
			reportsDAO.insertJobStepReport(jobStepId,"Retention Modification Report");
			reportsDAO.storePDFToHomeDB(jobStepId,"Retention Modification Report", pdf);
			jobDAO.insertJobStepLog(jobStepId, "Saved Retention Calculation Report.");
			logger.debug("********Retention Management********   deleteCalculatedRetentionData method ");
				// Staged rows are only needed to build the report, so they are removed once the
				// PDF is stored.
				reportsDAO.deleteCalculatedRetentionData(jobId);
			}
		logger.debug("********Retention Management******** end of execution");
		
		}catch(Throwable e){
			reportsDAO.deleteCalculatedRetentionData(jobId);
			e.printStackTrace();
			// A message containing "Connection refused" gets a fixed message about the File
			// Archive Service; every other failure keeps its cause.
			if(e.getMessage() != null && e.getMessage().contains("Connection refused")){
				logger.debug("********Retention Management******** Error :: ");
				throw new Exception("The File Archive Service is not available.  Restart the service and ensure it is running.");
				
			}
			logger.debug("********Retention Management******** Error :: "+e.getMessage());
			throw new Exception(e);
		}
	}
}
