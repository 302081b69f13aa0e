// Stand-in for the host engine's job step log (com.applimation.aop.AMEngineLogAdvice): writes a job step's log lines.
package com.applimation.aop;

import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class AMEngineLogAdvice {

	private static final Log logger = LogFactory.getLog(AMEngineLogAdvice.class);

	private JdbcTemplate amJdbcTemplate;

	public void setAmJdbcTemplate(JdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public void message(int jobStepId, String text) {
		logger.info("[job step " + jobStepId + "] " + text);
		amJdbcTemplate.update("INSERT INTO AM_JOB_STEP_LOG (JOB_STEP_ID, LOG_TIME, MESSAGE) VALUES (?, ?, ?)",
				new Object[] { jobStepId, new Timestamp(System.currentTimeMillis()), text });
	}
}
