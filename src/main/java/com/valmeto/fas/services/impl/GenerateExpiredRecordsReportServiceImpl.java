/*
 * Builds retention expiry PDF reports for an archive store and optionally emails them. SUMMARY or
 * DETAIL first stages report data, then builds, registers and stores a summary PDF; DETAIL also
 * adds a detail PDF. NONE only logs. The email goes out only when a non-blank address was given
 * and a report was built. Staged data for the job is deleted in finally whether the run succeeds
 * or fails, and errors are logged and rethrown.
 */
package com.valmeto.fas.services.impl;

import com.applimation.dao.JobDAO;
import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.services.Service;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.RetentionReportDAO;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service to send Notification Reports according to Report Type
 */
public class GenerateExpiredRecordsReportServiceImpl implements FASConstants, Service {

	/**
	 * Set by setAMHome; execute does not read it.
	 */
	private DbDataRepositoryBean homeBean;

	private static final String REP_ID_PARAM_NAME 						= "ARCHIVE_STORE";
	private static final String REPORT_TYPE_PARAM_NAME 					= "REPORT_TYPE";

	/**
	 * Key of the optional recipient address in args.
	 */
	private static final String EAMIL_ID_PARAM_NAME 					= "EAMIL_ID";

	/**
	 * Report types are compared case-sensitively; an unrecognised value builds no report and sends
	 * no email.
	 */
	private static final String REPORT_TYPE_NONE						= "NONE";
	private static final String REPORT_TYPE_DETAIL						= "DETAIL";
	private static final String REPORT_TYPE_SUMMARY						= "SUMMARY";
	private static final String MAILSERVER								= "MAIL_SERVER";


	/**
	 * Default constructor
	 */
	public GenerateExpiredRecordsReportServiceImpl() {

	}

	/**
	 * Executes the Expired Records Report Generation
	 */
	@SuppressWarnings("unchecked")
	public void execute(Integer jobId, Integer jobStepId,
			Map<String, Object> args) throws Exception {

		//Initialize all the service level objects
		RetentionReportDAO reportsDAO = null;

		try
		{
			logger.debug("********GenerateExpiredRecordsReportServiceImpl******** Start of execute");
			// The repository id is read from TARGET_REP_ID; a missing entry throws, and the
			// finally block still runs.
			int repId = Integer.parseInt(args.get("TARGET_REP_ID").toString());
			logger.debug("repId = " + repId);
			String reportType = args.get(REPORT_TYPE_PARAM_NAME).toString();
			logger.debug("reportType = " + reportType);
			String emailId = null;

			//Getting the email ID is optional
			if(args.get(EAMIL_ID_PARAM_NAME) != null){
				emailId = args.get(EAMIL_ID_PARAM_NAME).toString();
			}

			//Get the service level objects
			reportsDAO = (RetentionReportDAO)AMBeanFactory.get("retentionReportsDAO");

			Integer entityId = null;

			// ENTITY_ID is optional and trimmed before parsing; when absent, null is passed on to
			// insertReportData.
			if(args.get("ENTITY_ID") != null){
				entityId = Integer.parseInt(args.get("ENTITY_ID").toString().trim());
			}

			JobDAO jobDAO = (JobDAO)AMBeanFactory.get("jobDao");
			HashMap<String, byte[] > reports = null;

			// DETAIL enters this block too, so a detail run always yields a summary and creates
			// the reports map used at the detail step.
			if((REPORT_TYPE_SUMMARY.equals(reportType)) || (REPORT_TYPE_DETAIL.equals(reportType))){


				logger.debug("********Inserting Report Data Start**********");
				jobDAO.insertJobStepLog(jobStepId, "Generating Report Data.");

				// The boolean tells insertReportData whether detail-level data is needed.
				reportsDAO.insertReportData(jobId, jobStepId, repId, REPORT_TYPE_DETAIL.equals(reportType), entityId);

				logger.debug("********Inserting Report Data End**********");

				logger.debug("********Generating Summary Report.**********");
				jobDAO.insertJobStepLog(jobStepId, "Generating Summary Report.");

				byte[] pdf = reportsDAO.generateSummaryReport(jobId, jobStepId, repId);
				reports = new HashMap<String, byte[]>();
				// Map keys become attachment file names, hence the .pdf suffix.
				reports.put("Retention Expiry Summary Report" + ".pdf", pdf);

				logger.debug("********Generated Summary Report.**********");
				jobDAO.insertJobStepLog(jobStepId, "Generated Summary Report.");

				// Registers the report for the job step, then saves the PDF bytes under the same
				// name.
				reportsDAO.insertJobStepReport(jobStepId, "Retention Expiry Summary Report");

				reportsDAO.storePDFToHomeDB(jobStepId, "Retention Expiry Summary Report", pdf);

				logger.debug("********Saved Summary Report.**********");
				jobDAO.insertJobStepLog(jobStepId, "Saved Summary Report.");

			}

			if(REPORT_TYPE_DETAIL.equals(reportType)){

				logger.debug("********Generating Detail Report.**********");
				jobDAO.insertJobStepLog(jobStepId, "Generating Detail Report.");

				byte[] pdf = reportsDAO.generateDetailReport(jobId, jobStepId, repId);

				reports.put("Retention Expiry Detail Report" + ".pdf", pdf);

				logger.debug("********Generated Detail Report.**********");
				jobDAO.insertJobStepLog(jobStepId, "Generated Detail Report.");

				reportsDAO.insertJobStepReport(jobStepId, "Retention Expiry Detail Report");

				reportsDAO.storePDFToHomeDB(jobStepId, "Retention Expiry Detail Report", pdf);

				logger.debug("********Saved Detail Report.**********");
				jobDAO.insertJobStepLog(jobStepId, "Saved Detail Report.");



			}



			if(REPORT_TYPE_NONE.equals(reportType)){
				logger.debug("********No Reports Generated.**********");
			}

			//If an e-mail id is supplied, then send the report to that email id
			if((emailId != null) && (emailId.trim().length() != 0) && (reports != null)){
				reportsDAO.notify(emailId, jobId, jobStepId, reports);

				logger.debug("********Emailed Report(s).**********");
				jobDAO.insertJobStepLog(jobStepId, "Emailed Report(s).");
			}

			logger.debug("********GenerateExpiredRecordsReportServiceImpl******** End of execute");
		}catch(Exception e){
			logger.debug("********GenerateExpiredRecordsReportServiceImpl******** Error :: " + e.getMessage());
			e.printStackTrace();
			// Logged at debug level and rethrown so the job step fails.
			throw e;
		}finally{
			logger.debug("********Deleting Report Data Start**********");
			//Delete the report data
			if(reportsDAO != null){
				// Staged rows are deleted by job id only, on both success and failure.
				reportsDAO.deleteReportData(jobId);
			}
			logger.debug("********Deleting Report Data End**********");
		}
	}

	/* (non-Javadoc)
	 * @see com.applimation.services.Service#setAMHome(com.applimation.domain.impl.DbDataRepositoryBean)
	 */
	public void setAMHome(DbDataRepositoryBean homeBean) {
		this.homeBean = homeBean;
	}

	/**
	 * One logger per instance, named after the runtime class.
	 */
	protected transient Log logger = LogFactory.getLog(getClass());
}
