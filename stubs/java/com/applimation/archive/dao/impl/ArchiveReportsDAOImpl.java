// Stand-in for the host's archive reports DAO (com.applimation.archive.dao.impl.ArchiveReportsDAOImpl, bean
// "archiveReportsDAO"): job step reports (AM_JOB_STEP_REPORTS, the report file kept in REPORT_DATA) and their row
// counts per table (AM_JOB_STEP_ROW_COUNTS) in the repository database.
package com.applimation.archive.dao.impl;

import java.sql.Timestamp;
import java.sql.Types;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.jdbc.support.lob.LobHandler;

import com.applimation.jdbc.AMJdbcTemplate;

public class ArchiveReportsDAOImpl {

	private static final Log logger = LogFactory.getLog(ArchiveReportsDAOImpl.class);

	private AMJdbcTemplate amJdbcTemplate;

	private int homePlatformId = 1;

	private final LobHandler lobHandler = new DefaultLobHandler();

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

	/** Makes the report of the job step anew (an earlier report of the same name is dropped). */
	public void insertJobStepReport(Integer jobId, Integer jobStepId, String reportName) {
		amJdbcTemplate.update("DELETE FROM AM_JOB_STEP_ROW_COUNTS WHERE JOB_STEP_REPORT_ID IN"
				+ " (SELECT JOB_STEP_REPORT_ID FROM AM_JOB_STEP_REPORTS WHERE JOB_STEP_ID = ? AND REPORT_NAME = ?)",
				new Object[] { jobStepId, reportName });
		amJdbcTemplate.update("DELETE FROM AM_JOB_STEP_REPORTS WHERE JOB_STEP_ID = ? AND REPORT_NAME = ?",
				new Object[] { jobStepId, reportName });
		amJdbcTemplate.update("INSERT INTO AM_JOB_STEP_REPORTS (JOB_ID, JOB_STEP_ID, REPORT_NAME, REPORT_DATE) VALUES (?, ?, ?, ?)",
				new Object[] { jobId, jobStepId, reportName, new Timestamp(System.currentTimeMillis()) });
	}

	/** Keeps the file (e.g. a PDF) as the content of the job step's report of that name, making the report if needed. */
	public void storeFileToHomeDB(Integer jobStepId, String reportName, byte[] content) {
		int updated = amJdbcTemplate.update("UPDATE AM_JOB_STEP_REPORTS SET REPORT_DATA = ? WHERE JOB_STEP_ID = ? AND REPORT_NAME = ?",
				new Object[] { new SqlLobValue(content, lobHandler), jobStepId, reportName },
				new int[] { Types.BLOB, Types.INTEGER, Types.VARCHAR });
		if (updated == 0) {
			amJdbcTemplate.update("INSERT INTO AM_JOB_STEP_REPORTS (JOB_ID, JOB_STEP_ID, REPORT_NAME, REPORT_DATE, REPORT_DATA)"
					+ " VALUES ((SELECT MAX(JOB_ID) FROM AM_JOB_STEPS WHERE JOB_STEP_ID = ?), ?, ?, ?, ?)",
					new Object[] { jobStepId, jobStepId, reportName, new Timestamp(System.currentTimeMillis()),
							new SqlLobValue(content, lobHandler) },
					new int[] { Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.TIMESTAMP,
							Types.BLOB });
		}
		logger.debug("Stored " + (content == null ? 0 : content.length) + " bytes as report " + reportName + " of job step "
				+ jobStepId);
	}

	/**
	 * Records a table's row count in a row count report: the count before the step ({@code preStep}) or after it.
	 */
	public void updateRowCount(boolean preStep, int jobStepReportId, int metaTableId, long rowCount) {
		String column = preStep ? "PRE_STEP_ROW_COUNT" : "POST_STEP_ROW_COUNT";
		int updated = amJdbcTemplate.update("UPDATE AM_JOB_STEP_ROW_COUNTS SET " + column
				+ " = ? WHERE JOB_STEP_REPORT_ID = ? AND META_TABLE_ID = ?", new Object[] { rowCount, jobStepReportId, metaTableId });
		if (updated == 0) {
			amJdbcTemplate.update("INSERT INTO AM_JOB_STEP_ROW_COUNTS (JOB_STEP_REPORT_ID, META_TABLE_ID, " + column
					+ ") VALUES (?, ?, ?)", new Object[] { jobStepReportId, metaTableId, rowCount });
		}
	}

	/**
	 * Records a table's row counts for a candidate generation report: the rows the candidates select, all the rows of
	 * the table, and the segment the counts belong to (0 = none).
	 */
	public void insertGCRowcountReportData(int jobStepReportId, Integer metaTableId, long candidateRowCount,
			long totalRowCount, int segmentId) {
		amJdbcTemplate.update("DELETE FROM AM_JOB_STEP_ROW_COUNTS WHERE JOB_STEP_REPORT_ID = ? AND META_TABLE_ID = ? AND SEGMENT_ID = ?",
				new Object[] { jobStepReportId, metaTableId, segmentId });
		amJdbcTemplate.update("INSERT INTO AM_JOB_STEP_ROW_COUNTS (JOB_STEP_REPORT_ID, META_TABLE_ID, SEGMENT_ID, CANDIDATE_ROW_COUNT,"
				+ " TOTAL_ROW_COUNT) VALUES (?, ?, ?, ?, ?)",
				new Object[] { jobStepReportId, metaTableId, segmentId, candidateRowCount, totalRowCount });
	}
}
