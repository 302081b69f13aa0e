// Stand-in for the host's job DAO (com.applimation.dao.JobDAO, bean "jobDao"): reads the jobs (AM_JOBS), their steps
// (AM_JOB_STEPS) and step params (AM_JOB_STEP_PARAMS), and writes the job step log (AM_JOB_STEP_LOG) and param values, on
// the repository database through the amJdbcTemplate.
package com.applimation.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

import com.applimation.domain.impl.JobBean;
import com.applimation.domain.impl.JobStepParamsBean;
import com.applimation.domain.impl.JobStepsBean;
import com.applimation.domain.impl.ProgramDetailsBean;
import com.applimation.jdbc.AMJdbcTemplate;

public class JobDAO {

	private static final Log logger = LogFactory.getLog(JobDAO.class);

	/** Job step params that name the user a job step runs for, when its job has none. */
	private static final String[] USER_ID_PARAMS = { "AM_USER_ID", "USER_ID" };

	/** Length of AM_JOB_STEP_LOG.MESSAGE. */
	private static final int MAX_MESSAGE_LENGTH = 4000;

	private AMJdbcTemplate amJdbcTemplate;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/** The job with its steps, in step order. */
	public JobBean getJob(int jobId) {
		JobBean job = getJobDetails(jobId);
		job.setSteps(getJobSteps(jobId));
		return job;
	}

	/** The job without its steps. */
	public JobBean getJobDetails(int jobId) {
		List<JobBean> jobs = amJdbcTemplate.query("SELECT JOB_ID, JOB_NAME, DEFN_ID, SCHEDULE_ID, STATUS_CODE, START_DATE"
				+ " FROM AM_JOBS WHERE JOB_ID = ?", new Object[] { jobId }, new RowMapper<JobBean>() {
			public JobBean mapRow(ResultSet rs, int rowNum) throws SQLException {
				JobBean job = new JobBean();
				job.setJobId(rs.getInt("JOB_ID"));
				job.setName(rs.getString("JOB_NAME"));
				job.setDefinitionId(rs.getInt("DEFN_ID"));
				job.setScheduleId(rs.getInt("SCHEDULE_ID"));
				job.setStatusCode(rs.getString("STATUS_CODE"));
				Timestamp start = rs.getTimestamp("START_DATE");
				if (start != null) {
					job.setStartDate(new java.sql.Date(start.getTime()));
					job.setStartDateString(start.toString());
				}
				return job;
			}
		});
		if (jobs.isEmpty()) {
			throw new IllegalArgumentException("No job with id " + jobId);
		}
		return jobs.get(0);
	}

	public List<JobStepParamsBean> getJobStepParams(int jobStepId) {
		return amJdbcTemplate.query("SELECT JOB_STEP_PARAM_ID, JOB_STEP_ID, PROGRAM_PARAM_ID, PARAM_NAME, PARAM_VALUE,"
				+ " PARAM_DATA_TYPE FROM AM_JOB_STEP_PARAMS WHERE JOB_STEP_ID = ? ORDER BY JOB_STEP_PARAM_ID",
				new Object[] { jobStepId }, new RowMapper<JobStepParamsBean>() {
					public JobStepParamsBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						JobStepParamsBean param = new JobStepParamsBean();
						param.setId(rs.getInt("JOB_STEP_PARAM_ID"));
						param.setJobStepId(rs.getInt("JOB_STEP_ID"));
						param.setProgramParamId(rs.getInt("PROGRAM_PARAM_ID"));
						param.setName(rs.getString("PARAM_NAME"));
						param.setValue(rs.getString("PARAM_VALUE"));
						param.setDataType(rs.getString("PARAM_DATA_TYPE"));
						return param;
					}
				});
	}

	/** The steps of the job in step order; each step's program is the program it runs (or the step's name). */
	public List<JobStepsBean> getJobSteps(int jobId) {
		return amJdbcTemplate.query("SELECT S.JOB_STEP_ID, S.JOB_ID, S.STEP_SEQUENCE, S.STATUS_CODE, S.PROGRAM_ID,"
				+ " NVL(P.PROGRAM_NAME, S.STEP_NAME) PROGRAM_NAME, P.PROGRAM_DESC"
				+ " FROM AM_JOB_STEPS S LEFT JOIN AM_PROGRAMS P ON P.PROGRAM_ID = S.PROGRAM_ID"
				+ " WHERE S.JOB_ID = ? ORDER BY NVL(S.STEP_SEQUENCE, 0), S.JOB_STEP_ID",
				new Object[] { jobId }, new RowMapper<JobStepsBean>() {
					public JobStepsBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						JobStepsBean step = new JobStepsBean();
						step.setJobStepId(rs.getInt("JOB_STEP_ID"));
						step.setJobId(rs.getInt("JOB_ID"));
						step.setStepSequence(rs.getInt("STEP_SEQUENCE"));
						step.setStatusCode(rs.getString("STATUS_CODE"));
						ProgramDetailsBean program = new ProgramDetailsBean();
						program.setProgramId(rs.getInt("PROGRAM_ID"));
						program.setProgramName(rs.getString("PROGRAM_NAME"));
						program.setProgramDesc(rs.getString("PROGRAM_DESC"));
						step.setProgram(program);
						return step;
					}
				});
	}

	/** The schedule the job was run for, 0 if none. */
	public int getScheduleId(int jobId) {
		return amJdbcTemplate.queryForInt("SELECT NVL(MAX(SCHEDULE_ID), 0) FROM AM_JOBS WHERE JOB_ID = ?", new Object[] { jobId });
	}

	/**
	 * The user a job step runs for: { user name, full name, e-mail address, user id }. The user is the job's user, else
	 * the one an AM_USER_ID or USER_ID param of the step names.
	 */
	public String[] getUserDetailsForStep(Integer jobStepId) {
		Integer userId = amJdbcTemplate.queryForObject("SELECT MAX(J.USER_ID) FROM AM_JOB_STEPS S JOIN AM_JOBS J"
				+ " ON J.JOB_ID = S.JOB_ID WHERE S.JOB_STEP_ID = ?", new Object[] { jobStepId }, Integer.class);
		for (int i = 0; userId == null && i < USER_ID_PARAMS.length; i++) {
			String value = amJdbcTemplate.queryForObject("SELECT MAX(PARAM_VALUE) FROM AM_JOB_STEP_PARAMS"
					+ " WHERE JOB_STEP_ID = ? AND PARAM_NAME = ?", new Object[] { jobStepId, USER_ID_PARAMS[i] }, String.class);
			if (value != null && value.trim().length() > 0) {
				userId = Integer.valueOf(value.trim());
			}
		}
		if (userId == null) {
			throw new IllegalStateException("No user is known for job step " + jobStepId);
		}
		List<String[]> users = amJdbcTemplate.query("SELECT USER_NAME, FULL_NAME, EMAIL_ADDRESS, USER_ID FROM AM_USERS"
				+ " WHERE USER_ID = ?", new Object[] { userId }, new RowMapper<String[]>() {
			public String[] mapRow(ResultSet rs, int rowNum) throws SQLException {
				return new String[] { rs.getString("USER_NAME"), rs.getString("FULL_NAME"), rs.getString("EMAIL_ADDRESS"),
						rs.getString("USER_ID") };
			}
		});
		if (users.isEmpty()) {
			throw new IllegalStateException("Job step " + jobStepId + " runs for user " + userId + ", who does not exist");
		}
		return users.get(0);
	}

	public void insertJobStepLog(Integer jobStepId, String message) {
		logger.info("Job step " + jobStepId + ": " + message);
		if (message != null && message.length() > MAX_MESSAGE_LENGTH) {
			message = message.substring(0, MAX_MESSAGE_LENGTH);
		}
		amJdbcTemplate.update("INSERT INTO AM_JOB_STEP_LOG (JOB_STEP_ID, LOG_TIME, MESSAGE) VALUES (?, ?, ?)",
				new Object[] { jobStepId, new Timestamp(System.currentTimeMillis()), message });
	}

	public void updateJobStepParamValue(Integer jobStepParamId, String value) {
		amJdbcTemplate.update("UPDATE AM_JOB_STEP_PARAMS SET PARAM_VALUE = ? WHERE JOB_STEP_PARAM_ID = ?",
				new Object[] { value, jobStepParamId });
	}
}
