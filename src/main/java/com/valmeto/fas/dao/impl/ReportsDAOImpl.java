/*
 * Saves and maintains report records in the home database through AMJdbcTemplate named statements,
 * using homePlatformId as the platform for each one. A job-step report marker is written as a
 * delete statement followed by an insert stamped with the current time. A ZIP report is stored as
 * a BLOB, but only after deleteMoreThanTwoDayOld has run UPDATE#REPORT#DATA on each report dated
 * at least two whole days earlier. The file names, email settings and services are plain fields
 * set through setters.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.archive.constants.InformiaArchiveConstants;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.services.EmailService;
import com.applimation.util.DateUtil;
import com.applimation.web.reports.ReportsManager;
import com.valmeto.fas.dao.ReportsDAO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.AbstractLobCreatingPreparedStatementCallback;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobCreator;
import org.springframework.jdbc.support.lob.LobHandler;

public class ReportsDAOImpl implements ReportsDAO ,InformiaArchiveConstants{

	private static final Log logger = LogFactory.getLog(ReportsDAOImpl.class);
	private AMJdbcTemplate amJdbcTemplate;
	private ReportsManager reportsManager;
	public String expiredRecordSummaryReportFileName;
	public String expiredRecordDetailReportFileName;
	public String retentionCalculationReportFileName;
	public String viewEntityReportFileName ;        
	public static String DATE_FORMAT_FOR_DATA ="DD-MON-YYYY HH:MI:SS.f";
	public static final String EXPRESSION_COMMA ="COMMA";
	private static final String DEST_REP_PARAM_NAME = "DEST_REP_ID";
	private static final String ENTITY_ID_PARAM_NAME = "ENTITY_ID";
	private static final String WHERE_CLAUSE_PARAM_NAME = "WHERE_CLAUSE";
	private static final String COMMENTS_PARAM_NAME = "COMMENTS";
	private static final String USER_ID_PARAM_NAME = "USER_ID";
	private static final String NEW_RETENTION_POLICY = "NEW_RETENTION_POLICY";
	private static final String NEW_ENTITY_POLICY_LIST = "NEW_ENTITY_POLICY_LIST";
	private static final String NEW_RETENTION_POLICY_TEXT = "EXISTING_RETENTION_POLICY";
	private static final String RETENTION_TYPE = "RETENTION_TYPE";
	private static final String OVERWRITE_EXISTING_VALUE = "OVERWRITE_EXISTING_VALUE";

	private  String notifyEmailFrom;

	private  String notifyEmailSubject;

	private  String notifyEmailBody;

	private EmailService emailService;

	

	public String getViewEntityReportFileName() {
		return viewEntityReportFileName;
	}

	public void setViewEntityReportFileName(
			String viewEntityReportFileName) {
		this.viewEntityReportFileName = viewEntityReportFileName;
	}

	public String getExpiredRecordDetailReportFileName() {
		return expiredRecordDetailReportFileName;
	}

	public void setExpiredRecordDetailReportFileName(
			String expiredRecordDetailReportFileName) {
		this.expiredRecordDetailReportFileName = expiredRecordDetailReportFileName;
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

	public EmailService getEmailService() {
		return emailService;
	}

	public void setEmailService(EmailService emailService) {
		this.emailService = emailService;
	}



	public String getExpiredRecordSummaryReportFileName() {
		return expiredRecordSummaryReportFileName;
	}

	public void setExpiredRecordSummaryReportFileName(
			String expiredRecordSummaryReportFileName) {
		this.expiredRecordSummaryReportFileName = expiredRecordSummaryReportFileName;
	}

	public String getRetentionCalculationReportFileName() {
		return retentionCalculationReportFileName;
	}

	public void setRetentionCalculationReportFileName(
			String retentionCalculationReportFileName) {
		this.retentionCalculationReportFileName = retentionCalculationReportFileName;
	}

	public void setReportsManager(ReportsManager reportsManager)  {
    	this.reportsManager =reportsManager;
    }

    public ReportsManager getReportsManager()  {
    	return reportsManager;
    }

    public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/**
	 * Defaults to 1. Every named statement in this class is resolved against this platform id.
	 */
	private int homePlatformId = 1;

	public void insertJobStepReport(Integer jobStepId, String reportType) {
		// Runs the delete statement with the same job step id and report type first, then the
		// insert with the current time.
		getAmJdbcTemplate().update("AM#REPORT#DELETE", getHomePlatformId(), new Object[]{jobStepId.intValue(), reportType});
		getAmJdbcTemplate().update("AM#REPORT#INSERT", getHomePlatformId(), new Object[] { jobStepId, reportType,Calendar.getInstance().getTime() });

	}


	public void storeZIPToHomeDB(final Integer jobStepId, final String reportName, final byte[] zip){
		// Old-report cleanup runs on every store, before the new BLOB is inserted.
		this.deleteMoreThanTwoDayOld();
		LobHandler lobHandler = new DefaultLobHandler(); // reusable object
		// The statement text is fetched first so the LOB callback can bind it. The binding order
		// is BLOB at 1, job step id at 2, report name at 3, and it must match the placeholders of
		// ARCHIVE#RETENTION_SUMMARY_REPORT#INSERT.
		String stmt = amJdbcTemplate.getStatement("ARCHIVE#RETENTION_SUMMARY_REPORT#INSERT", getHomePlatformId());
		getAmJdbcTemplate().execute(stmt,
				new AbstractLobCreatingPreparedStatementCallback(lobHandler) {
					protected void setValues(PreparedStatement ps, LobCreator lobCreator) throws SQLException, DataAccessException {

						lobCreator.setBlobAsBytes(ps, 1,zip);
						ps.setInt(2, jobStepId);
						ps.setString(3,reportName);
					}
				});
	}

	/**
	 *
	 * @param lastModified timestamp of the old date
	 * @param currentTimeStamp current date timestamp
	 * @return true if the old date is 2 or more days old
	 */
	public boolean isMoreThanTwoDayOld(Timestamp lastModified, Timestamp currentTimeStamp){
		long diff_milli = currentTimeStamp.getTime() - lastModified.getTime();
		// Integer division drops partial days. A 47-hour gap gives 1 and returns false, while 48
		// hours gives 2 and returns true. A lastModified later than the current time gives a day
		// count of 0 or less, which returns false.
		long days = diff_milli / (1000 * 60 * 60 * 24);
		if(days>=2){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * this method is used to delete all the reports which are 2 or more days old
	 */
	public void deleteMoreThanTwoDayOld(){
		List<Map<String,Timestamp>> reportList = null;

		// Each row becomes a one-entry map from the report id, read as a string, to its
		// REPORT_DATE.
		reportList = amJdbcTemplate.query("REPORT_DATA#LIST", getHomePlatformId(),
				new RowMapper(){
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

						Map<String,Timestamp> map = new HashMap<String,Timestamp>();
						map.put(rs.getString("JOB_STEP_REPORT_ID"), rs.getTimestamp("REPORT_DATE"));
						return map;
					}
				});

		List<Integer> deletedList = new ArrayList<Integer>();
		for (Map m : reportList) {
			Timestamp lastModified = null;
		    Set<String> s = m.keySet();

		    for(String key : s) {
		    	lastModified = (Timestamp)m.get(key);
		    	// The current date is fetched again for each entry and compared against that row's
		    	// date.
		    	if(isMoreThanTwoDayOld(lastModified, DateUtil.getCurrentDate())){
		    		// The string id is parsed back to an int, so an id that is not numeric throws
		    		// NumberFormatException.
		    		deletedList.add(new Integer(Integer.parseInt(key)));
		    	}
		    }
		}

		// Ids are all collected first, and then UPDATE#REPORT#DATA runs once for each of them.
		for (int reportId : deletedList) {
			amJdbcTemplate.update("UPDATE#REPORT#DATA", getHomePlatformId(), new Object[] { reportId });
		}
	}

}
