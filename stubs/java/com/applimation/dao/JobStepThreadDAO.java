// Stand-in for the host's job step thread DAO (com.applimation.dao.JobStepThreadDAO, bean "jobStepThreadDAO"): the
// threads a job step splits its work into (AM_JOB_STEP_THREADS), kept so that a resumed job step reruns only the threads
// that did not complete. Status: N new, R running, C completed, E error.
package com.applimation.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

import com.applimation.domain.impl.JobStepThreadBean;
import com.applimation.jdbc.AMJdbcTemplate;

public class JobStepThreadDAO {

	private static final Log logger = LogFactory.getLog(JobStepThreadDAO.class);

	public static final String STATUS_NEW = "N";

	public static final String STATUS_COMPLETED = "C";

	private AMJdbcTemplate amJdbcTemplate;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/** The threads of the job step that have not completed, in the order they were made. */
	public List<JobStepThreadBean> getExistingIncompleteJobStepThreads(Integer jobStepId) {
		return amJdbcTemplate.query("SELECT JOB_STEP_THREAD_ID, JOB_STEP_ID, THREAD_NAME, THREAD_STATUS, PARENT_THREAD_IDS"
				+ " FROM AM_JOB_STEP_THREADS WHERE JOB_STEP_ID = ? AND NVL(THREAD_STATUS, 'N') <> ?"
				+ " ORDER BY JOB_STEP_THREAD_ID", new Object[] { jobStepId, STATUS_COMPLETED },
				new RowMapper<JobStepThreadBean>() {
					public JobStepThreadBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						JobStepThreadBean thread = new JobStepThreadBean();
						thread.setJobStepThreadId(rs.getInt("JOB_STEP_THREAD_ID"));
						thread.setJobStepId(rs.getInt("JOB_STEP_ID"));
						thread.setThreadName(rs.getString("THREAD_NAME"));
						thread.setThreadStatus(rs.getString("THREAD_STATUS"));
						thread.setParentThreadIds(parseIds(rs.getString("PARENT_THREAD_IDS")));
						return thread;
					}
				});
	}

	public boolean hasAnyCompletedThreads(Integer jobStepId) {
		return amJdbcTemplate.queryForInt("SELECT COUNT(*) FROM AM_JOB_STEP_THREADS WHERE JOB_STEP_ID = ? AND THREAD_STATUS = ?",
				new Object[] { jobStepId, STATUS_COMPLETED }) > 0;
	}

	/** Records a new thread of the job step (status new); returns its id. */
	public int insertNewJobStepThreadDetails(final Integer jobStepId, final String threadName, final int[] parentThreadIds) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		amJdbcTemplate.update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement ps = con.prepareStatement("INSERT INTO AM_JOB_STEP_THREADS (JOB_STEP_ID, THREAD_NAME,"
						+ " THREAD_STATUS, PARENT_THREAD_IDS, LAST_UPDATE_DATE) VALUES (?, ?, ?, ?, ?)",
						new String[] { "JOB_STEP_THREAD_ID" });
				ps.setInt(1, jobStepId.intValue());
				ps.setString(2, threadName);
				ps.setString(3, STATUS_NEW);
				ps.setString(4, formatIds(parentThreadIds));
				ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
				return ps;
			}
		}, keyHolder);
		int id = keyHolder.getKey().intValue();
		logger.debug("Job step " + jobStepId + " thread " + id + " " + threadName);
		return id;
	}

	public void updateJobStepThreadStatus(int jobStepThreadId, String status) {
		amJdbcTemplate.update("UPDATE AM_JOB_STEP_THREADS SET THREAD_STATUS = ?, LAST_UPDATE_DATE = ? WHERE JOB_STEP_THREAD_ID = ?",
				new Object[] { status, new Timestamp(System.currentTimeMillis()), jobStepThreadId });
	}

	private static String formatIds(int[] ids) {
		if (ids == null || ids.length == 0) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (int id : ids) {
			if (text.length() > 0) {
				text.append(',');
			}
			text.append(id);
		}
		return text.toString();
	}

	private static int[] parseIds(String text) {
		if (text == null || text.trim().length() == 0) {
			return new int[0];
		}
		String[] parts = text.split(",");
		int[] ids = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ids[i] = Integer.parseInt(parts[i].trim());
		}
		return ids;
	}
}
