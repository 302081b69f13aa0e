/*
 * Builds retention reports from an archive repository and the home database. The main collection
 * path is insertReportData. It walks each retention policy of a repository, then the entities the
 * user may see, then each entity table. It counts expired records and records on legal hold per
 * table and writes per-policy entity rows. It then derives totals per entity and table with
 * insertTotalEntityData. The generate methods turn report templates into PDF bytes through
 * ReportsManager. The retention-modification path is insertCalculatedRetentionData, which returns
 * a parameter map that generateRetentionCalculationReport renders. Collaborating DAOs come from
 * AMBeanFactory on each call, while templates, mail texts and the JDBC template are injected
 * through setters.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.archive.domain.impl.EntityBean;
import com.applimation.archive.domain.impl.EntityTableBean;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.JobDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.JobBean;
import com.applimation.domain.impl.ProductFamilyDetailsBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.EmailService;
import com.applimation.util.DateUtil;
import com.applimation.web.reports.ReportsManager;
import com.valmeto.fas.bean.RetentionEntityBean;
import com.valmeto.fas.bean.RetentionPolicyBean;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.connection.FASStatement;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.CandidateGenerationDAO;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.RetentionDAO;
import com.valmeto.fas.dao.RetentionMetadataDAO;
import com.valmeto.fas.dao.RetentionReportDAO;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.retention.RetentionEngine;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.search.SearchEngine;
import com.valmeto.fas.util.QueryConstructUtil;

import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;

/**
 * DAO implementation for Retention Management Reports
 */
public class RetentionReportsDAOImpl implements RetentionReportDAO, FASConstants {
	/**
	 * Shared by all instances; used for progress and failure messages around the report data
	 * queries.
	 */
	private static final Log logger = LogFactory.getLog(RetentionReportsDAOImpl.class);

	public HashMap<String, String> reportParamMap = new HashMap<String, String>();
	/**
	 * Runs every named home-database statement; its data source also supplies the main connection
	 * handed to each report render.
	 */
	private AMJdbcTemplate amJdbcTemplate;
	/**
	 * Renders a compiled report template with a parameter map and a connection into PDF bytes.
	 */
	private ReportsManager reportsManager;
	// default platform id
	private int homePlatformId = 1;
	
	/**
	 * Template file name for the expiry detail report, joined to the reports directory under the
	 * web context path.
	 */
	private String retentionExpiryDetailReport;
	/**
	 * Template file name for the expiry summary report, resolved the same way as the detail
	 * template.
	 */
	private String retentionExpirySummaryReport;
	
	/**
	 * Template chosen by insertCalculatedRetentionData when the entity passes the
	 * candidate-generation check.
	 */
	private String retentionModificationReport;
	/**
	 * Template chosen by insertCalculatedRetentionData when the entity fails the
	 * candidate-generation check.
	 */
	private String retentionModificationReportForUnrelated;
	
	/**
	 * Sender address passed unchanged to the email service by notify.
	 */
	private String notifyEmailFrom;
	/**
	 * Whitespace-separated subject template; tokens containing @ are placeholders that
	 * generateEmailText replaces.
	 */
	private String notifyEmailSubject;
	/**
	 * Whitespace-separated body template; tokens containing @ are placeholders that
	 * generateEmailText replaces.
	 */
	private String notifyEmailBody;
	
	private EmailService emailService;
	
	
	/**
	 * Renders the expiry detail PDF for a job. Repository name and archive name come from the home
	 * metadata for targetRepId. The connection to the archive repository is opened through the
	 * factory of the repository's own platform and passed as the detailRepConn parameter, so the
	 * template can query the archive while its main data comes from the home database. jobStepId
	 * is not read here.
	 */
	public byte[] generateDetailReport(Integer jobId, Integer jobStepId, int targetRepId) throws Exception {
		logger.debug(" In generateDetailReport Start ");
		// The delimiter is the last character of mainPath, so the path must end with a separator.
		// For example, "/opt/web/" gives "/" and a report path of "/opt/web/reports/".
		String strContextPath = AMBeanFactory.mainPath;
		// identify whether the os is windows or unix for path delimiters
		String strDelimiter = strContextPath.substring(strContextPath.length() - 1, strContextPath.length());

		String amLogo = strContextPath + "images" + strDelimiter + "applimation_head.gif";
		String reportPath = strContextPath + "reports" + strDelimiter;

		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", getHomePlatformId());
		DataRepositoryDefBean targetRepositoryDefBean = dataRepositoryDAO.getRepositoryDetails(targetRepId);
		String archiveStore = targetRepositoryDefBean.getRepositoryName();
		// The SM_ARCHIVE_NAME attribute of the repository is shown in the report as the archive
		// area.
		RepositoryAttributeBean attribute = dataRepositoryDAO.getRepositoryAttributeValue("SM_ARCHIVE_NAME", targetRepId);
		String archiveArea = attribute.getAttributeValue();

		Connection connection = null;
		byte[] pdf = null;
		try {
			// The factory is chosen by the repository's platform, not the home platform, because
			// the connection goes to the archive side.
			FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", 
		    		dataRepositoryDAO.getPlatformIdOfRepository(targetRepId));
			// The empty column list and null table give a connection that is not tied to a
			// particular driving table.
			connection = connectionFactory.getConnection(targetRepositoryDefBean, true, new ArrayList<>(), null);
			
			HashMap<String, Object> reportParamMap = new HashMap<String, Object>();
			reportParamMap.put("webContextPath", strContextPath);
			reportParamMap.put("pathDelimiter", strDelimiter);
			reportParamMap.put("amLogo", amLogo);
			reportParamMap.put("reportPath", reportPath);

			reportParamMap.put("jobId", jobId);
			reportParamMap.put("archiveStore", archiveStore);
			reportParamMap.put("archiveArea", archiveArea);
			
			reportParamMap.put("detailRepConn", connection);
			String fileName = reportPath + this.retentionExpiryDetailReport;
			// The home connection from the data source is the report's main data source; the
			// archive connection travels only inside the map.
			pdf = this.getReportsManager().generateReport(fileName, reportParamMap, amJdbcTemplate.getDataSource().getConnection());
		} finally {
			// Only the archive connection opened here is closed, and it is closed even if
			// rendering throws.
			if(connection != null && !connection.isClosed()) {
				connection.close();
			}
		}
		return pdf;
	}

	/**
	 * Same flow as generateDetailReport, but renders the summary template; both pass the archive
	 * connection as detailRepConn.
	 */
	public byte[] generateSummaryReport(Integer jobId, Integer jobStepId, int targetRepId) throws Exception {
		logger.debug(" In generate Summary Report Start ");
		String strContextPath = AMBeanFactory.mainPath;
		// identify whether the os is windows or unix for path delimiters
		String strDelimiter = strContextPath.substring(strContextPath.length() - 1, strContextPath.length());

		String amLogo = strContextPath + "images" + strDelimiter + "applimation_head.gif";
		String reportPath = strContextPath + "reports" + strDelimiter;
		
		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", getHomePlatformId());
		DataRepositoryDefBean targetRepositoryDefBean = dataRepositoryDAO.getRepositoryDetails(targetRepId);
		String archiveStore = targetRepositoryDefBean.getRepositoryName();
		RepositoryAttributeBean attribute = dataRepositoryDAO.getRepositoryAttributeValue("SM_ARCHIVE_NAME", targetRepId);
		String archiveArea = attribute.getAttributeValue();

		Connection connection = null;
		byte[] pdf = null;
		try {
			FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", 
		    		dataRepositoryDAO.getPlatformIdOfRepository(targetRepId));
			connection = connectionFactory.getConnection(targetRepositoryDefBean, true, new ArrayList<>(), null);
			
			HashMap<String, Object> reportParamMap = new HashMap<String, Object>();
			reportParamMap.put("webContextPath", strContextPath);
			reportParamMap.put("pathDelimiter", strDelimiter);
			reportParamMap.put("amLogo", amLogo);
			reportParamMap.put("reportPath", reportPath);

			reportParamMap.put("jobId", jobId);
			reportParamMap.put("archiveStore", archiveStore);
			reportParamMap.put("archiveArea", archiveArea);
			
			reportParamMap.put("detailRepConn", connection);
			String fileName = reportPath + this.retentionExpirySummaryReport;
			// The summary template receives the same parameter names as the detail template, so
			// templates can share sub-reports.
			pdf = this.getReportsManager().generateReport(fileName, reportParamMap, amJdbcTemplate.getDataSource().getConnection());
		} finally {
			if(connection != null && !connection.isClosed()) {
				connection.close();
			}
		}
		return pdf;
	}

	public void insertEntityReport(Integer jobId, Integer jobStepId, int repId, boolean isDetailRep) throws Exception {

	}

	public void insertPolicyReport(Integer jobId, Integer jobStepId, int repId, boolean isDetailRep) throws Exception {

	}	

	
	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public ReportsManager getReportsManager() {
		return reportsManager;
	}

	public void setReportsManager(ReportsManager reportsManager) {
		this.reportsManager = reportsManager;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public String getRetentionExpiryDetailReport() {
		return retentionExpiryDetailReport;
	}

	public void setRetentionExpiryDetailReport(String retentionExpiryDetailReport) {
		this.retentionExpiryDetailReport = retentionExpiryDetailReport;
	}

	public String getRetentionExpirySummaryReport() {
		return retentionExpirySummaryReport;
	}
	
	public void setRetentionExpirySummaryReport(String retentionExpirySummaryReport) {
		this.retentionExpirySummaryReport = retentionExpirySummaryReport;
	}
	
	public String getRetentionModificationReport() {
		return retentionModificationReport;
	}

	public void setRetentionModificationReport(String retentionModificationReport) {
		this.retentionModificationReport = retentionModificationReport;
	}
	
	public String getRetentionModificationReportForUnrelated() {
		return retentionModificationReportForUnrelated;
	}
	
	public void setRetentionModificationReportForUnrelated(String retentionModificationReportForUnrelated) {
		this.retentionModificationReportForUnrelated = retentionModificationReportForUnrelated;
	}
	
	public String getNotifyEmailFrom() {
		return notifyEmailFrom;
	}

	public void setNotifyEmailFrom(String notifyEmailFrom) {
		this.notifyEmailFrom = notifyEmailFrom;
	}

	public String getNotifyEmailSubject() {
		return notifyEmailSubject;
	}
	
	public void setNotifyEmailSubject(String notifyEmailSubject) {
		this.notifyEmailSubject = notifyEmailSubject;
	}
	
	public String getNotifyEmailBody() {
		return notifyEmailBody;
	}

	public void setNotifyEmailBody(String notifyEmailBody) {
		this.notifyEmailBody = notifyEmailBody;
	}

	/**
	 * Keeps one report entry per job step and report type. Existing entries of that type are
	 * deleted first, then a fresh entry is written with the current time, so calling it again
	 * replaces the timestamp instead of adding a row.
	 */
	public void insertJobStepReport(Integer jobStepId, String reportType) {
		// remove all the jobsteps with specified reporttype from database
		this.getAmJdbcTemplate().update("AM#REPORT#DELETE", this.getHomePlatformId(), new Object[] { new Integer(jobStepId), reportType });

		// insert the report entry for the jobstep with the current time
		this.getAmJdbcTemplate().update("AM#REPORT#INSERT", this.getHomePlatformId(), new Object[] { jobStepId, reportType, Calendar.getInstance().getTime() });
	}

	public EmailService getEmailService() {
		return emailService;
	}

	public void setEmailService(EmailService emailService) {
		this.emailService = emailService;
	}
	
	/**
	 * Stores the PDF report in the home database
	 */
	public void storePDFToHomeDB(final Integer jobStepId, final String reportName, final byte[] pdf) {
		// The default LOB handler sets the bytes directly on the prepared statement.
		LobHandler lobHandler = new DefaultLobHandler();
		String stmt = amJdbcTemplate.getStatement("ARCHIVE#RETENTION_SUMMARY_REPORT#INSERT", this.getHomePlatformId());
		this.getAmJdbcTemplate().execute(stmt, new AbstractLobCreatingPreparedStatementCallback(lobHandler) {
			protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException, DataAccessException {
				lobCreator.setBlobAsBytes(ps, 1, pdf);
				ps.setInt(2, jobStepId);
				ps.setString(3, reportName);
			}
		});
		
	}
	
	
	/**
	 * NOTIFY THE USER THROUGH EMAIL
	 */
	public void notify(String to, int jobId, int jobStepId, HashMap<String, byte[]> reports) throws Exception {
		// Emails the given reports as attachments. The step name passed to the template is fixed
		// text, the job id is turned into a string, a null job name becomes empty, and the owner
		// name is the second entry of the step's user details. The mail host is looked up in the
		// home database, so a missing configuration throws before any mail is sent.
		JobDAO jobDAO= (JobDAO)AMBeanFactory.get("jobDao");
		JobBean jobBean = jobDAO.getJob(jobId);
		String [] userDetails = jobDAO.getUserDetailsForStep(jobStepId);
		String jobName=jobBean.getName();
		// The array returned by generateEmailText holds the subject at index 0 and the body at
		// index 1.
		String [] email = generateEmailText(" Generate Candidate Report for Delete Expired Records ", jobId+"",jobName==null? "": jobName, userDetails[1]);
		String host=getMailServer();
		String subject=email[0];
		String body=email[1];
		String from=this.notifyEmailFrom;

	    emailService.notifyWithAttachment(host, subject, body, from, to, null, reports);
		
	}
	
	public String[] generateEmailText(String istrStepName, String istrScheduleJobId, String istrJobName, String istrJobOwnerName)
	{
		String lstrEmailBody = "";
		String lstrEmailSubject = ""; 
		// The event text is always Completed, whatever the caller did.
		String istrNotifyEvent = "Completed";
		
		// A null body template makes the StringTokenizer constructor throw a NullPointerException.
		StringTokenizer st = new StringTokenizer(this.getNotifyEmailBody());
		
		while(st.hasMoreElements())
		{
			String temp = (String)st.nextElement();
			if( (temp.indexOf("@")) != -1)
			{
				// These checks are independent ifs, so a token naming two placeholders emits both
				// values in this fixed order.
				if((temp.indexOf("istrNotifyEvent")) != -1)
				{
					lstrEmailBody = lstrEmailBody+istrNotifyEvent+" ";
				}
				if((temp.indexOf("istrScheduleJobId")) != -1)
				{
					lstrEmailBody = lstrEmailBody+istrScheduleJobId+" ";
				}
				if((temp.indexOf("istrJobName")) != -1)
				{
					lstrEmailBody = lstrEmailBody+istrJobName+" ";
				}
				if((temp.indexOf("istrJobOwnerName")) != -1)
				{
					lstrEmailBody = lstrEmailBody+istrJobOwnerName+" ";
				}
				if((temp.indexOf("istrStepName")) != -1)
				{
					lstrEmailBody = lstrEmailBody+istrStepName+" ";
				}										
			}
			else
			{
				lstrEmailBody = lstrEmailBody + temp + " ";
			}
		}
		
		// The subject supports only the event and step-name placeholders; any other @ token in the
		// subject is dropped.
		st = new StringTokenizer(this.getNotifyEmailSubject());
		while(st.hasMoreElements())
		{
			String temp = (String)st.nextElement();
			if( (temp.indexOf("@")) != -1)
			{
				if((temp.indexOf("istrNotifyEvent")) != -1)
				{
					lstrEmailSubject = lstrEmailSubject+istrNotifyEvent+" ";
				}
				if((temp.indexOf("istrStepName")) != -1)
				{
					lstrEmailSubject = lstrEmailSubject+istrStepName+" ";
				}
										
			}
			else
			{
				lstrEmailSubject = lstrEmailSubject + temp + " ";
			}
		}
		
		String[] lobjEmailText = new String[2];
		lobjEmailText[0] = lstrEmailSubject;
		lobjEmailText[1] = lstrEmailBody;
		
		return lobjEmailText;
	}
	
	/**
	 * Reads the mail host from the home database. An empty result is turned into a checked
	 * Exception with a readable message, so callers see a configuration problem rather than a
	 * Spring exception.
	 */
	public String getMailServer() throws Exception
	{
		String mailServer = "";

		try
		{
			// The empty string's class is used only as the required String result type for
			// queryForObject.
			mailServer = (String)amJdbcTemplate.queryForObject("AM#HomeMailServer#Select",homePlatformId,"".getClass());
			return mailServer;

		}
		catch(EmptyResultDataAccessException eme)
		{
			throw new Exception("Missing mail server configuration.");
		}
	}

	public void generateEntityRecordsReport(int repId, int entityId, String entityName, int userId,
			String legalHoldName, OutputStream outStream) throws Exception {
		
	}

	/**
	 * Collects the expired and legal hold record counts per policy and entity and stores them for the summary and detail reports
	 */
	public void insertReportData(final Integer jobId, Integer jobStepId, int repId, boolean isDetailRep,
			Integer entityId) throws Exception {
		logger.debug("Entered in insertReportData Method");
		JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao");
		String[] userDetails = jobDAO.getUserDetailsForStep(jobStepId);
		// The fourth entry of the step's user details is parsed as the numeric user id; a
		// non-numeric value throws NumberFormatException.
		int userId = Integer.parseInt(userDetails[3]);
		//Get the Entities which user has access
		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
		// The returned map is keyed by entity id as a string; the entity loop below tests
		// membership with that key.
		HashMap<String, String> userEntities = ilmMetadataDAO.getArchivedEntities(userId, repId);
		// With no accessible entity, one step-log line is written and nothing else is stored,
		// including no total rows.
		if(userEntities==null || userEntities.size()==0){
			logger.debug("User does not have acess to any entity. ");
			jobDAO.insertJobStepLog(jobStepId, "User does not have acess to any entity.");
			return;
		}
		
		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		RepositoryAttributeBean repositoryAttributeBean = dataRepositoryDAO.getRepositoryAttributeValue("SM_ARCHIVE_NAME", repId);
		DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(repId);	
		String areaName = repositoryAttributeBean.getAttributeValue();
		
		logger.debug("Entered in insertReportData areaName = "+areaName);
				
		RetentionEngine retentionEngine =  (RetentionEngine) AMBeanFactory.get("retentionEngine");
		
		List<RetentionPolicyBean> retentionPolicyBeanList = getPolicies(String.valueOf(repId));
		String policyDetailsText=null;
		int policyNo=0;
		for(RetentionPolicyBean retentionPolicyBean : retentionPolicyBeanList) {
			int totalExpiredCount=0;
			int totalLegalHoldCount=0;
			
			// Policies with a meta column or an expression get their text without a start date.
			// All others get the literal __-___-____ marker, which the next step strips out again.
			if((retentionPolicyBean.getMetaColumnName()!=null && retentionPolicyBean.getMetaColumnName().trim().length()>0)
					|| (retentionPolicyBean.getExpression()!=null && retentionPolicyBean.getExpression().trim().length()>0)){
				policyDetailsText = retentionEngine.getPolicyDetailsTagText(retentionPolicyBean,null);
			}else{
				policyDetailsText = retentionEngine.getPolicyDetailsTagText(retentionPolicyBean,"__-___-____");
			}
			// The display text is kept in the policy's sourceRepName field, which insertPolicyData
			// later stores. With the marker it is cut out; otherwise " since " becomes " after ".
			if(policyDetailsText.contains(" Since __-___-____")){
				retentionPolicyBean.setSourceRepName(policyDetailsText.replace(" Since __-___-____"," "));
			}else{
				retentionPolicyBean.setSourceRepName(policyDetailsText.replace(" since ", " after "));
			}
			
			// The number goes up for every policy, even one that ends up with no rows, so stored
			// numbers follow the order from getPolicies.
			policyNo++;
			logger.debug("Entered in insertReportData processing policy  = "+policyDetailsText.replace("'||'", "'")+"::policyNo="+policyNo);
			List<RetentionEntityBean> entityBeanList = getPolicyEntities(String.valueOf(repId), retentionPolicyBean.getPolicyName(),
					retentionPolicyBean.getRetentionPeriod(), retentionPolicyBean.getRetentionScheduleType(),
					retentionPolicyBean.getMetaTableName(), retentionPolicyBean.getMetaColumnName());
			
			logger.debug("entityBeanList size="+entityBeanList.size());
			boolean isLogInserted=false;
			int totalRecords=0;
			// The retention DAO is chosen by the repository's platform, because the counts run
			// against the archive data.
			RetentionDAO retentionDAO = (RetentionDAO) AMBeanFactory.get("retentionDAO", repositoryBean.getPlatformId());
			
			for(RetentionEntityBean retentionEntityBean : entityBeanList) {
				
				// Entities the user cannot access are skipped silently in the step log and appear
				// only in the debug log.
				if(!userEntities.containsKey(retentionEntityBean.getEntityID()+"")){
					logger.debug("User don't have access to the entity "+retentionEntityBean.getEntityName());
					continue;
				}
				
				if(entityId!=null && retentionEntityBean.getEntityID()!=entityId.intValue()){
					continue;
				}
				
				// The policy heading is logged once, and only when at least one entity passes both
				// filters.
				if(!isLogInserted){					
					jobDAO.insertJobStepLog(jobStepId, "Collecting data for the policy : "+policyDetailsText.replace("'||'", "'"));
					isLogInserted=true;
				}	
								
				logger.debug("******************Entered in insertReportData processing entity  = "+retentionEntityBean.getEntityName());
				// When the entity row carried a job id, it is included in the step log and later
				// narrows the count queries.
				if(retentionEntityBean.getSourceRepName()!=null){
					jobDAO.insertJobStepLog(jobStepId, "Collecting data for the entity : "+retentionEntityBean.getEntityName()+
							" :: for the job id :: "+retentionEntityBean.getSourceRepName());
				}else{
					jobDAO.insertJobStepLog(jobStepId, "Collecting data for the entity : "+retentionEntityBean.getEntityName());
				}
				List<TableBean> entityTableBeanList = ilmMetadataDAO.getEntityTableBeans(
						repId, 
						retentionEntityBean.getEntityID(),
						userId, false, true);
				
				String schemaName="";
				String legalHoldGroupNames="";
				// The group names are reset for each table, so names never carry over from the
				// previous table.
				for(TableBean tableBean : entityTableBeanList) {
					legalHoldGroupNames="";
					schemaName=ilmMetadataDAO.getSchemaName(repId, retentionEntityBean.getEntityID(), tableBean.getName());
					
					
					// These clean-ups change policyDetailsText itself, so later tables, entities
					// and policy-log lines see the stripped text. The sourceRepName set above kept
					// the earlier form.
					if(policyDetailsText.contains("'||'")){
						policyDetailsText=policyDetailsText.replace("'||'", "");
					}
					
					if(policyDetailsText.contains("\n")){
						policyDetailsText = policyDetailsText.replaceAll("\n", " ");
					}
					
					if(policyDetailsText.contains("\r")){
						policyDetailsText = policyDetailsText.replaceAll("\r", " ");
					}
					int expiredCount=retentionDAO.getExpiredRecordsCount(tableBean.getName(),schemaName,repId,policyDetailsText,retentionEntityBean.getSourceRepName());
					int legalHoldCount=retentionDAO.getExpiredLegalHoldRecordsCount(tableBean.getName(),schemaName,repId,policyDetailsText,retentionEntityBean.getSourceRepName());
					
					// Tables with neither expired nor legal-hold records produce no row and skip
					// the total-count and group-name queries.
					if(expiredCount>0 || legalHoldCount>0){
						jobDAO.insertJobStepLog(jobStepId, "Expired records count for the table "+tableBean.getName()+" = "+expiredCount+
								" :: on legal hold count = "+legalHoldCount);
						
						totalRecords=getTotalRecordsCount(tableBean, repId);
						legalHoldGroupNames=getExpiredLegalHoldRecordLegalHoldGroupNames(tableBean.getName(),schemaName,repId,policyDetailsText,retentionEntityBean.getSourceRepName());
						insertEntityData(retentionEntityBean.getEntityID(),retentionEntityBean.getEntityName(),jobId,policyNo,expiredCount,legalHoldCount,
								schemaName,tableBean.getName(),totalRecords,legalHoldGroupNames.length()==0?" ":legalHoldGroupNames);
						// These totals accumulate over every entity of the current policy, not
						// just one entity.
						totalExpiredCount=totalExpiredCount+expiredCount;
						totalLegalHoldCount=totalLegalHoldCount+legalHoldCount;
					}
				}
				// This uses the policy-wide running total. Once any earlier entity of the policy
				// had expired records, this message is not written for later entities.
				if(totalExpiredCount==0 && retentionEntityBean.getSourceRepName()!=null){
					jobDAO.insertJobStepLog(jobStepId, "Job ID "+retentionEntityBean.getSourceRepName()+
							" has no expired records for the entity "+retentionEntityBean.getEntityName());
				}
					
			}
			
			logger.debug("totalExpiredCount="+totalExpiredCount+"::totalLegalHoldCount="+totalLegalHoldCount);
			// A policy whose entities had no expired or legal-hold records gets no policy row,
			// though its number was still used.
			if(totalLegalHoldCount>0 || totalExpiredCount>0){
				insertPolicyData(retentionPolicyBean,jobId,policyNo,totalExpiredCount,totalLegalHoldCount);
			}
		}
		
		// Runs once after all policies, turning the per-policy rows of this job into per-table
		// totals.
		insertTotalEntityData(jobId);

	}
	
	/**
	 * Counts all rows of one archive table. The count SQL is built for the repository's platform,
	 * run on a new repository connection, and the first column of the first row is parsed as an
	 * int. Failures while closing are printed and not rethrown, so a close error does not hide the
	 * count.
	 */
	public int getTotalRecordsCount(TableBean tableBean, int repId) throws Exception{
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(repId);
		FASConnectionFactory connectionFactory=(FASConnectionFactory)AMBeanFactory.get("FASConnectionFactory",
				repDAO.getPlatformIdOfRepository(repId));
		
		QueryConstructUtil queryConstructUtil = (QueryConstructUtil) AMBeanFactory.get("queryConstructUtil",repositoryBean.getPlatformId());
		String query = queryConstructUtil.getCountQuery(tableBean);
		
		Connection connection = null;
		Statement statement=null;
		ResultSet resultSet=null;
		int totalRecordsCount = 0;
		
		try {
			connection = connectionFactory.getConnection(repositoryBean, true, new ArrayList<>(), null);			
			statement = (FASStatement) connection.createStatement();
			resultSet=statement.executeQuery(query);
			// The count query is expected to return exactly one row; next() is called without
			// checking its result.
			resultSet.next();
			// The value is read as text and parsed, so the driver's numeric type for the count
			// does not matter.
			totalRecordsCount = Integer.parseInt(resultSet.getString(1));
		}catch(Exception e){
			throw e;
		}finally {	
			try {
				if(resultSet!=null && !resultSet.isClosed()){
					resultSet.close();
				}
				if(statement!=null && !statement.isClosed()){
					statement.close();
				}
				if(connection!=null && !connection.isClosed()){
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
		return totalRecordsCount;
	}
	
	/**
	 * Returns the distinct legal hold group names of a table's expired records as one
	 * comma-separated string. Each row's first column may hold several names joined by colons;
	 * they are split and put into a set. For example, rows "A:B" and "B" give "A, B" or "B, A",
	 * because set order is not fixed. No matching rows give an empty string.
	 */
	public String getExpiredLegalHoldRecordLegalHoldGroupNames(String tableName, String schemaName,int repId,String policyDetailsText,String jobId) throws Exception{
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(repId);
		FASConnectionFactory connectionFactory=(FASConnectionFactory)AMBeanFactory.get("FASConnectionFactory",
				repDAO.getPlatformIdOfRepository(repId));
		
		QueryConstructUtil queryConstructUtil = (QueryConstructUtil) AMBeanFactory.get("queryConstructUtil",repositoryBean.getPlatformId());
		// The jobId argument is the entity row's job id text from getPolicyEntities, passed on to
		// narrow the query.
		String query = queryConstructUtil.getExpiredLegalHoldRecordsQuery(tableName, schemaName, policyDetailsText,jobId);
		
		Connection connection = null;
		Statement statement=null;
		ResultSet resultSet=null;

		StringBuffer legalHoldGroupNames =new StringBuffer();
		HashSet<String> legalHoldGroupNameSet=new HashSet<String>();
		try {
			connection = connectionFactory.getConnection(repositoryBean, true, new ArrayList<>(), null);			
			statement = (FASStatement) connection.createStatement();
			resultSet=statement.executeQuery(query);
			while(resultSet.next()){
				if(resultSet.getString(1).contains(":")){
					for(String legalHoldGroupName : resultSet.getString(1).split(":")){
						legalHoldGroupNameSet.add(legalHoldGroupName);
					}
				}else{
					legalHoldGroupNameSet.add(resultSet.getString(1));
				}
				
			}
			
			for(String legalHoldGroupName : legalHoldGroupNameSet){
				legalHoldGroupNames.append(legalHoldGroupName+", ");
			}
			
			// The last ", " is cut off to leave a clean list; the length check avoids this on an
			// empty result.
			if(legalHoldGroupNames.length()>0){
				legalHoldGroupNames=new StringBuffer(legalHoldGroupNames.toString().substring(0,legalHoldGroupNames.lastIndexOf(", ")));
			}
			
		}catch(Exception e){
			throw e;
		}finally {	
			try {
				if(resultSet!=null && !resultSet.isClosed()){
					resultSet.close();
				}
				if(statement!=null && !statement.isClosed()){
					statement.close();
				}
				if(connection!=null && !connection.isClosed()){
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
		return legalHoldGroupNames.toString();
	}
	
	/**
	 * Loads the retention policies for a repository from the home database. The id is bound twice,
	 * first as an int and then as the original string, to match the statement's two placeholders.
	 * A null or blank description becomes a single space.
	 */
	private List<RetentionPolicyBean> getPolicies(String repId){
		List<RetentionPolicyBean> retentionPolicyBeanList = amJdbcTemplate.query("ARCHIVE#GET#ERR#POLICY_LIST", homePlatformId, new Object[] {Integer.parseInt(repId),repId},new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				RetentionPolicyBean retentionPolicyBean = new RetentionPolicyBean();
				retentionPolicyBean.setPolicyName(rs.getString("POLICY_NAME"));
				retentionPolicyBean.setRetentionPeriod(rs.getString("RETENTION_SCHEDULE"));
				retentionPolicyBean.setRetentionScheduleType(rs.getString("RETENTION_SCHEDULE_TYPE"));
				retentionPolicyBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
				retentionPolicyBean.setMetaColumnName(rs.getString("META_COLUMN_NAME"));
				retentionPolicyBean.setExpression(rs.getString("EXPRESSION"));
				if(rs.getString("POLICY_DESCRIPTION")!=null && rs.getString("POLICY_DESCRIPTION").trim().length()>0){
					retentionPolicyBean.setPolicyDescription(rs.getString("POLICY_DESCRIPTION"));
				}else{
					retentionPolicyBean.setPolicyDescription(" ");
				}
				
				return retentionPolicyBean;
			}});

		return retentionPolicyBeanList;
	}
	
	/**
	 * Loads the entities governed by one policy. A null table or column name becomes a single
	 * space before binding. The six values are repeated three times in the same order, so the
	 * named statement's eighteen placeholders must follow that order. The JOB_ID column is kept in
	 * the entity's sourceRepName and the driving table name in its metaTableName.
	 */
	private List<RetentionEntityBean> getPolicyEntities(String repId, String policyName, String retentionSchedule, String scheduleType, String TableName, String ColumnName){
		Object[] args=null;
		List<RetentionEntityBean> entityBeanList =  null;
		String tabName = null;
		String colName = null;
		if(TableName == null) {
			tabName = " ";
		} else {
			tabName = TableName;
		}
		if(ColumnName == null) {
			colName = " ";
		} else {
			colName = ColumnName;
		}
		
		args = new Object[]{
				repId, policyName, retentionSchedule, scheduleType, tabName, colName,
				repId, policyName, retentionSchedule, scheduleType, tabName, colName,
				repId, policyName, retentionSchedule, scheduleType, tabName, colName};
		
		entityBeanList = (ArrayList<RetentionEntityBean>) amJdbcTemplate.query(
				"ARCHIVE#GET#ERR#ENTITY_LIST", 
				homePlatformId,
				args,
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						RetentionEntityBean entityBean = new RetentionEntityBean();
						entityBean.setEntityID(rs.getInt("ENTITYID"));
						entityBean.setEntityName(rs.getString("ENTITYNAME"));
						entityBean.setSourceRepName(rs.getString("JOB_ID"));
						entityBean.setMetaTableName(rs.getString("DRIVINGTABLENAME"));
						return entityBean;
					}});
		return entityBeanList;
	}
	
	
	/**
	 * insert record in XA_ER_ENTITY_REPORT
	 */
	private void insertEntityData(int entityId,String entityName,Integer jobId,int policyNo,int expiredCount,int legalHoldCount,String schemaName,String tableName,int totalRecords,String legalHoldGroupNames)throws Exception {
		try{
			int count = amJdbcTemplate.update("ARCHIVE#ERR#ENTITY#INSERT", homePlatformId,
					new Object[]{jobId,policyNo,entityId,entityName,expiredCount,legalHoldCount,schemaName+"."+tableName,totalRecords,legalHoldGroupNames});
			logger.debug("in insertEntityData Method:"+count);
	   	}catch(Exception e){
	   		logger.error("Exception occured in insertEntityData method:"+e.getMessage());
	   		throw e;
	   	}
	}
	
	/**
	 * Reads every entity row stored for the job and sums it per entity and table. This includes
	 * rows left from earlier runs that deleteReportData has not removed. Each total is written
	 * back as a new row with policy number -1. Expired and legal-hold counts are added, non-blank
	 * group names are joined with commas, and the first row's total record count is kept.
	 */
	private void insertTotalEntityData(Integer jobId)throws Exception {
		try{
			List<Object> entityBeanList = (ArrayList<Object>) amJdbcTemplate.query(
					"select * from XA_ER_ENTITY_REPORT where job_id="+jobId,
					new Object[] {},
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							Object [] entityData = new Object[]{
									rs.getInt("JOB_ID"),
									rs.getInt("POLICY_NO"),
									rs.getInt("ENTITY_ID"),
									rs.getString("ENTITY_NAME"),
									rs.getInt("EXPIRED_COUNT"),
									rs.getInt("LEGALHOLD_COUNT"),
									rs.getString("TABLE_NAME"),
									rs.getInt("TOTAL_RECORDS_COUNT"),
									rs.getString("LEGALHOLD_GROUP_NAMES")};
							return entityData;
						}});
			
			Map<String,Object[]> entityDataMap= new HashMap<String,Object[]>();
			Object [] entityDataArray=null;
			
			for (Object o : entityBeanList) {
				Object[] objectArray=(Object[]) o;
				// The key is the entity id followed by the schema-qualified table name; entity 7
				// with HR.EMP gives "7HR.EMP".
				if(entityDataMap.containsKey(((Integer)objectArray[2]).toString()+ (String)objectArray[6])){
					entityDataArray=entityDataMap.get(((Integer)objectArray[2]).toString()+ (String)objectArray[6]);
					entityDataArray[4]=((Integer)entityDataArray[4])+((Integer)objectArray[4]);
					entityDataArray[5]=((Integer)entityDataArray[5])+((Integer)objectArray[5]);
					
					// Blank or single-space group lists are ignored, so a blank first value is
					// replaced by the next real list instead of gaining a leading comma.
					if(!((String)objectArray[8]).equals("") && !((String)objectArray[8]).equals(" ")){
						if(!((String)entityDataArray[8]).equals("") && !((String)entityDataArray[8]).equals(" ")){
							entityDataArray[8]=(String)entityDataArray[8]+","+(String)objectArray[8];
						}else{
							entityDataArray[8]=(String)objectArray[8];
						}
					}
					
					entityDataArray=entityDataMap.put(((Integer)objectArray[2]).toString()+ (String)objectArray[6], entityDataArray);
				}else{
					// The first row for a key is stored as it is and its array then accumulates
					// later rows in place.
					entityDataArray=entityDataMap.put(((Integer)objectArray[2]).toString()+ (String)objectArray[6], objectArray);
				}
			}	
			
			
			for (Map.Entry<String, Object[]> entityDataMapEntry : entityDataMap.entrySet()) {
				entityDataArray=entityDataMapEntry.getValue();
				// The stored schema.table value is split at its first dot; for example, HR.EMP
				// becomes schema HR and table EMP.
				insertEntityData(
						(Integer)entityDataArray[2],
						(String) entityDataArray[3],
						(Integer)entityDataArray[0],
						-1,
						(Integer)entityDataArray[4],
						(Integer)entityDataArray[5],
						((String) entityDataArray[6]).substring(0,((String) entityDataArray[6]).indexOf(".")),
						((String) entityDataArray[6]).substring(((String) entityDataArray[6]).indexOf(".")+1, ((String) entityDataArray[6]).length()),
						(Integer)entityDataArray[7],
						(String)entityDataArray[8]);
			}
	   	}catch(Exception e){
	   		logger.error("Exception occured in insertEntityData method:"+e.getMessage());
	   		throw e;
	   	}
	}
	
	/**
	 * insert policy record for the job
	 */
	private void insertPolicyData(RetentionPolicyBean policyBean,Integer jobId,int policyNo,int expiredCount,int legalHoldCount)throws Exception {
		try{
			int count = amJdbcTemplate.update("ARCHIVE#ERR#POLICY#INSERT", homePlatformId,
					new Object[]{jobId,policyNo,policyBean.getSourceRepName().replace("'||'","'"),expiredCount,legalHoldCount,policyBean.getPolicyDescription()});
			
			logger.debug("in insertPolicyData Method:"+count);
	   	}catch(Exception e){
	   		logger.error("Exception occured in insertPolicyData method:"+e.getMessage());
	   		throw e;
	   	}
	}
	
	/**
	 * delete the entity and policy report records of the job
	 */
	public void deleteReportData(Integer jobId) throws Exception {
		logger.debug("Entered in deleteReportData Method");
		try{
			int count = amJdbcTemplate.update("ARCHIVE#ERR#ENTITY#DELETE", homePlatformId,
					new Object[]{jobId});
			logger.debug("in deleteReportData Method entiry records : "+count);
			
			count = amJdbcTemplate.update("ARCHIVE#ERR#POLICY#DELETE", homePlatformId,
					new Object[]{jobId});
			logger.debug("in deleteReportData Method policy records : "+count);
			
	   	}catch(Exception e){
	   		logger.error("Exception occured in deleteReportData method:"+e.getMessage());
	   		throw e;
	   	}
	}
	/**
	 * Deletes the rows that insertRetentionData stored for the job; the number of deleted rows is
	 * only logged.
	 */
	public void deleteCalculatedRetentionData(int jobId) throws Exception
	{
		try {
			int count=0;
			count = amJdbcTemplate.update("ARCHIVE#RETENTION#DATA#DELETE", homePlatformId, new Object[] { jobId });
			logger.debug(" Rows Deleted "+count);
		} catch (Exception e) {
			logger.debug("Exception in deleteRetentionData Method::" + e);
			throw e;
		}
	}
	/**
	 * Renders the retention-modification PDF from a map that insertCalculatedRetentionData usually
	 * prepares. The standard path, logo and repository keys are added to the caller's map, which
	 * is changed in place. The template name comes from the map's fileName key, so that key must
	 * be set. jobId and jobStepId are not read here.
	 */
	public byte[] generateRetentionCalculationReport(
			Integer jobId,
			Integer jobStepId,
			int repId,
			HashMap<String, Object> reportParamMap) throws Exception {
		logger.debug(" In generateSummaryReport Start ");
		
		String strContextPath = AMBeanFactory.mainPath;
		// identify whether the os is windows or unix for path delimiters
		String strDelimiter = strContextPath.substring(strContextPath.length() - 1, strContextPath.length());

		String amLogo = strContextPath + "images" + strDelimiter + "applimation_head.gif";
		String reportPath = strContextPath + "reports" + strDelimiter;
		
		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		RepositoryAttributeBean attribute = dataRepositoryDAO.getRepositoryAttributeValue("SM_ARCHIVE_NAME", repId);
		String archiveArea = attribute.getAttributeValue();
		DataRepositoryDefBean dataRepositoryDefBeanObj=dataRepositoryDAO.getRepositoryDetails(repId);
		String archiveStore = dataRepositoryDefBeanObj.getRepositoryName();
		
		reportParamMap.put("webContextPath", strContextPath);
		reportParamMap.put("pathDelimiter", strDelimiter);
		reportParamMap.put("amLogo", amLogo);
		reportParamMap.put("reportPath", reportPath);
		reportParamMap.put("archiveStore", archiveStore);
		reportParamMap.put("archiveArea", archiveArea);
	    
		// A missing fileName key turns into the text "null" at the end of the path.
		String fileName = reportPath + reportParamMap.get("fileName");
		logger.debug(" In generateSummaryReport before calling getReportsManager().generateReport ");
		byte [] pdf = this.getReportsManager().generateReport(
				fileName, 
				reportParamMap, 
				amJdbcTemplate.getDataSource().getConnection());
		logger.debug(" In generateSummaryReport after calling getReportsManager().generateReport ");
		return pdf;
	}
	
	/**
	 * Prepares data and parameters for the retention-modification report. Request values come from
	 * args, and any missing key leaves its default of 0 or null. The new policy text is built from
	 * the stored policy and the optional relative date. An entity that fails the
	 * candidate-generation check gets parameters for the unrelated-entity template. For other
	 * entities, rows matching the saved search criteria are copied into the retention data table,
	 * and the related template is chosen.
	 */
	public HashMap<String,Object> insertCalculatedRetentionData(Integer jobId, Integer jobStepId,Map<String, Object> args) throws Exception {
		logger.debug("Started exceting insertCalculatedRetentionDate method ");
		HashMap<String, Object> reportParams = new HashMap<String, Object>();
		SearchCriteriaBean searchCriteriaBean = null;
		String rules = "";
		String searchCriteriaKey = null;
		String criteria = null;
		int retentionPolicyId = 0;
		int repId = 0;
		String policyRelativeDate = null;
		Date policyRelativeDate_ = null;
		String oldretentionPolicyText = null;
		
		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
		RetentionEngine retentionEngine = (RetentionEngine) AMBeanFactory.get("retentionEngine");
			
		// fetching the arguments from the original request
		logger.debug("Service Param Values");

		if(args.get("TARGET_REP_ID") != null ) {
			// The repository id is trimmed before parsing; USER_ID below is parsed without
			// trimming, so it must have no surrounding spaces.
			repId = Integer.parseInt(args.get("TARGET_REP_ID").toString().trim());
 	 	   logger.debug("TARGET_REP_ID : " + repId );
 	    }
		
		int entityId = 0;
		if(args.get("ENTITY_ID") != null ) {
			entityId = Integer.parseInt(args.get("ENTITY_ID").toString().trim());
		}
		logger.debug("ENTITY_ID : " + entityId );


		int userId = 0;
		if(args.get("USER_ID") != null ) {
			userId = Integer.parseInt(args.get("USER_ID").toString());
		}
		logger.debug("USER_ID : " + userId );

		if(args.get("POLICY_RELATIVE_DATE") != null ) {
			policyRelativeDate = args.get("POLICY_RELATIVE_DATE").toString();
			// The date must follow the dd-MMM-yyyy pattern with an abbreviated month name, or
			// parse throws ParseException.
			policyRelativeDate_ = new SimpleDateFormat("dd-MMM-yyyy").parse(policyRelativeDate);
			logger.debug("POLICY_RELATIVE_DATE : " + policyRelativeDate_ );
		}

		if(args.get("RETENTION_POLICY_ID") != null ) {
			retentionPolicyId = Integer.parseInt(args.get("RETENTION_POLICY_ID").toString());
			logger.debug("RETENTION_POLICY_ID : " + retentionPolicyId );
		}		
		
		if(args.get("EXISTING_RETENTION_POLICY") != null ) {
			oldretentionPolicyText = args.get("EXISTING_RETENTION_POLICY").toString();
			logger.debug("EXISTING_RETENTION_POLICY : " + retentionPolicyId );
		}
		
		if(args.get("SEARCH_CRITERIA_BEAN") != null ) {
			searchCriteriaKey = args.get("SEARCH_CRITERIA_BEAN").toString();
			// The argument is a numeric key; the search criteria bean is loaded from a stored BLOB
			// with that key.
			searchCriteriaBean = ilmMetadataDAO.getSearchCriteriaBeanFromBlob(Integer.parseInt(searchCriteriaKey));
			logger.debug("SEARCH_CRITERIA_BEAN : " +searchCriteriaBean.toString());
		}

		//getting new Retention policy from metadata
		RetentionMetadataDAO retentionMetaDataDAO = (RetentionMetadataDAO) AMBeanFactory.get("retentionMetaDataDAO");
		RetentionPolicyBean retentionPolicyBeanNew = retentionMetaDataDAO.getRetentionBean(retentionPolicyId);

		//build retention policy text
		String policyText = null;
		if(policyRelativeDate_ != null){
			// The date is reformatted with the full month name before being passed in as the
			// policy's start text; with no date, null is passed.
			SimpleDateFormat dateFormat  = new SimpleDateFormat("dd-MMMM-yyyy");
			policyText = dateFormat.format(policyRelativeDate_).toString();
		}
		policyText = retentionEngine.getPolicyDetailsTagText(retentionPolicyBeanNew,policyText);

		//get the platform and related product details
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", homePlatformId);
		DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(repId);
		List<ProductFamilyDetailsBean> productFamilyDetailsBeans = repDAO.getProductFamilyDetails(repositoryBean.getProductId(), repositoryBean.getRepTypeId());

		//is valid entity
		CandidateGenerationDAO candGenDao = (CandidateGenerationDAO) AMBeanFactory.get("candidateGenerationDAO");
		TableBean drivingTableBean = ilmMetadataDAO.getEntityDrivingTableBean(repId, entityId, userId, false, true);
		List<TableBean> entityTableBeansList = ilmMetadataDAO.getEntityTableBeans(repId, entityId, userId, false, true);
		ILMMetadataDAO iLMMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
		List<EntityTableBean> entityBeanList = ilmMetadataDAO.getEntityTables(entityId);

		Date newRetentionDate = null;
		if(policyRelativeDate_ != null){
			// A retention date exists only when a relative date was given; otherwise null goes
			// into the query builder.
			newRetentionDate = calculateRetentionDate(policyRelativeDate_, retentionPolicyId, retentionPolicyBeanNew);
		}
		// Entities that fail this check skip the archive query entirely and get only descriptive
		// parameters.
		if(!candGenDao.isValidEntity(repId, entityId, userId)){

			for(ProductFamilyDetailsBean productFamilyDetailsBean : productFamilyDetailsBeans) {
				// The application name comes from the product family whose version id equals the
				// repository's; without a match the key is not set.
				if(productFamilyDetailsBean.getProductFamilyVersionId() == repositoryBean.getPfvId()) {
					reportParams.put("applicationName", productFamilyDetailsBean.getProductFamilyName());
					break;
				}
			}
			reportParams.put("jobId", jobId);
			reportParams.put("newPolicy", policyText);
			reportParams.put("oldPolicy", oldretentionPolicyText);
			reportParams.put("retentionPeriod", retentionPolicyBeanNew.getRetentionPeriod());
			reportParams.put("destRepository", repositoryBean.getRepositoryName());
			// On this path entityTables holds the list of table beans, whereas the other path
			// stores a comma-joined string under the same key.
			reportParams.put("entityTables", entityBeanList);
			reportParams.put("startDate", policyRelativeDate_);
			reportParams.put("fileName", retentionModificationReportForUnrelated);
			reportParams.put("entityId", entityId);
			return reportParams;	
		}else{

			//list of pk from metadata
			List<String> primaryKeyColumns = iLMMetadataDAO.getTablePrimaryKeyConstraints(drivingTableBean);

			String selectQuery=null;
			// Without a search criteria bean no query is built, and no rows are copied to the
			// retention data table.
			if(searchCriteriaBean != null){
				QueryConstructUtil queryConstructUtil = (QueryConstructUtil) AMBeanFactory.get("queryConstructUtil",repositoryBean.getPlatformId());
				Map<String, Integer> ids = new HashMap<String, Integer>();
				ids.put("userId", userId);
				// The builder also receives reportParams, so it can add its own report parameters
				// to the map returned here.
				selectQuery = queryConstructUtil.buildRetentionModifyReportQuery(drivingTableBean,searchCriteriaBean, entityTableBeansList,retentionPolicyBeanNew, newRetentionDate, primaryKeyColumns, reportParams,ids);
				
				logger.info("--Select Statement--"+selectQuery);
			}
			logger.debug( "Query--" + selectQuery);


			String entityTables = "";
			// Joins table names with commas and no spaces; for tables A and B this gives "A,B".
			for(EntityTableBean entityTableBean : entityBeanList) {
				if(entityTables.length()>0)
					entityTables = entityTables + "," + entityTableBean.getName();
				else
					entityTables = entityTables + entityTableBean.getName();
			}

			if(searchCriteriaBean != null && searchCriteriaBean.getCriteriaList()!=null)
				criteria = searchCriteriaBean.getCriteriaList().toString();
			// strip the list brackets
			if (criteria != null) {
				// Strips the list's opening bracket and its final character from its text form, so
				// "[x, y]" becomes "x, y".
				if (criteria.indexOf("[") == 0) {
					criteria = criteria.substring(1);
				}
				if (criteria.lastIndexOf("]") != -1) {
					criteria = criteria.substring(0, criteria.length() - 1);
				}
			}

			// Only one rule is produced. The report text says Rules1, while stored rows are tagged
			// Rule1.
			int ruleNo=1;
			rules = rules + "Rules" + ruleNo + ":" + policyText + "\n";
			if(selectQuery != null)
				getDataFromArchiveAndPersist(jobId,"Rule"+ruleNo,selectQuery,repositoryBean,drivingTableBean);

			// jobId and cjobId, and Rules and cRules, carry the same values under two names each.
			reportParams.put("jobId", jobId);
			reportParams.put("cjobId", jobId);
			reportParams.put("searchCriteria", criteria);
			reportParams.put("newPolicy", policyText);
			reportParams.put("oldPolicy", oldretentionPolicyText);
			reportParams.put("Rules", rules);
			reportParams.put("cRules", rules);
			reportParams.put("entityName", getEntityName(entityId));
			reportParams.put("entityTables", entityTables);
			reportParams.put("fileName", retentionModificationReport);
		}
		logger.debug("********Retention Management******** End of execute");
		return reportParams;
	}
	
	/**
	 * Adds the policy's period to the start date in years, months or days according to the
	 * schedule type Y, M or D, in any letter case. Another type returns null. A period that is not
	 * numeric throws NumberFormatException. Calendar rules apply, so adding one month to a month's
	 * 31st lands on the next month's last day.
	 */
	private Date calculateRetentionDate(Date startDate, int entityPolicyId, RetentionPolicyBean retentionPolicyBean) {
		Date newRetentionDate = null;

		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);

		int retentionPeriod = Integer.parseInt(retentionPolicyBean.getRetentionPeriod());
		String retentionType = retentionPolicyBean.getRetentionScheduleType();

		if (retentionType.equalsIgnoreCase("Y")) {
			cal.add(Calendar.YEAR, retentionPeriod);
			newRetentionDate = cal.getTime();
		} else if (retentionType.equalsIgnoreCase("M")) {
			cal.add(Calendar.MONTH, retentionPeriod);
			newRetentionDate = cal.getTime();
		} else if (retentionType.equalsIgnoreCase("D")) {
			cal.add(Calendar.DAY_OF_YEAR, retentionPeriod);
			newRetentionDate = cal.getTime();
		}
		return newRetentionDate;
	}
	
	/**
	 * Runs the built query on the archive through the search engine and stores each result row
	 * under the given rule. Every column value is read as text and cut to its first 100 characters
	 * before insertRetentionData pads or trims the row to eight values. The statement and
	 * connection are closed in finally.
	 */
	private void  getDataFromArchiveAndPersist(int jobId,String rule,String query,DataRepositoryDefBean repositoryBean,TableBean drivingTableBean) throws Exception {
		Connection connection=null;
		ResultSet rs=null;
		FASStatement statement=null;
		try {
			FASConnectionFactory connectionFactory=(FASConnectionFactory)AMBeanFactory.get("FASConnectionFactory",repositoryBean.getPlatformId());
			// Unlike the report connections, this one is opened with the driving table and its
			// columns, which the search engine query uses.
			connection=connectionFactory.getConnection(repositoryBean, true, drivingTableBean.getColumnList(), drivingTableBean);
			statement = (FASStatement) connection.createStatement();
			SearchEngine searchEngine=(SearchEngine)AMBeanFactory.get("fasSearchEngine");
			
			rs=searchEngine.getSearchResults(repositoryBean, drivingTableBean,query, connection, statement);
			List<String> data=new ArrayList<String>();
			ResultSetMetaData rsmd=rs.getMetaData();
			int columnCount=rsmd.getColumnCount();
			while(rs.next()){
				for(int columnNo=1;columnNo<=columnCount;columnNo++){
					String d = rs.getString(columnNo);
					if (d != null && d.length() > 100) {
						d = d.substring(0, 100);
					}	
					// Inserting at columnNo-1 into the list, which is cleared after each row,
					// appends the values in column order.
					data.add(columnNo-1, d);
				}
				
				if(data.size()>0){
					insertRetentionData(jobId,rule,data);
				}
				data.clear();	
			}
		} catch (Exception e) {
			logger.debug("Exception in getdata method::" + e);
			throw e;
		}finally{
			if(statement!=null && !statement.isClosed())
				statement.close();
			if(connection!=null && !connection.isClosed())
				connection.close();
		}		
	}
	
	/**
	 * Stores one result row as exactly eight text values plus the current timestamp. Short rows
	 * are padded with empty strings. Only the first eight values are bound, so any further columns
	 * are not stored.
	 */
	private void insertRetentionData(int jobId,String rule, List<String> data) throws Exception {
		
		try {			
			int count=0;
			Timestamp currentDate = DateUtil.getCurrentDate();
			if(data.size()<8){
				for(int i=data.size();i<8;i++){
					data.add(i, "");
				}
			}
	
			count = amJdbcTemplate.update("ARCHIVE#RETENTION#DATA#INSERT", homePlatformId,
							new Object[] {jobId,rule,data.get(0),data.get(1),data.get(2),data.get(3),data.get(4),data.get(5),data.get(6),data.get(7),currentDate});
			logger.debug("status of insertion in insertRetentionData method :: "+count);
		} catch (Exception e) {
			logger.debug("Exception in insertRetentionData Method::" + e);
			throw e;
		}		
	}
	
	/**
	 * Looks up the entity's name in the archive metadata on the home platform; a null id gives a
	 * null name without a lookup.
	 */
	private String getEntityName(Integer entityId) {
		ArchiveMetadataDAO archMetaDAO = (ArchiveMetadataDAO) AMBeanFactory
				.get("archiveMetadataDAO", homePlatformId);
		EntityBean entityDetails = null;

		String entityName = null;
		
		if (entityId != null) {
			entityDetails = archMetaDAO.getEntityDetails(entityId);

			entityName = entityDetails.getEntityName();
		}
		return entityName;
	}


}
