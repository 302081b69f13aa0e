// Stand-in for the host's scheduler DAO (com.applimation.dao.SchedulerDAO, bean "schedulerDAO"): programs and the
// programs of a process (AM_PROGRAMS, AM_PROGRAM_PARAMS, AM_PROCESS_STEPS), definitions with their steps and parameter
// values (AM_DEFN, AM_DEFN_STEPS, AM_DEFN_PARAMS) and schedules (AM_SCHEDULES, AM_SCHEDULE_JOBS), on the repository
// database through the amJdbcTemplate. Schedules are only stored here: no scheduler fires them.
package com.applimation.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.ProgramDefinitionParamsBean;
import com.applimation.domain.impl.ProgramDefinitionStepsBean;
import com.applimation.domain.impl.ProgramDetailsBean;
import com.applimation.domain.impl.ProgramParamBean;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.SchedulerBean;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.types.SchedulerRepeatType;

public class SchedulerDAO {

	private static final Log logger = LogFactory.getLog(SchedulerDAO.class);

	private AMJdbcTemplate amJdbcTemplate;

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/** Creates the definition; returns its id. */
	public int createDefinition(final DefinitionBean definition, final int userId) {
		int defnId = insert("INSERT INTO AM_DEFN (DEFN_NAME, DEFN_DESC, PROCESS_ID, SRC_REP_ID, DEST_REP_ID, CREATED_BY,"
				+ " CREATION_DATE) VALUES (?, ?, ?, ?, ?, ?, ?)", "DEFN_ID", new Object[] { definition.getName(),
				definition.getDescription(), definition.getProcessId(), definition.getSourceRepositoryId(),
				definition.getDestinationRepositoryId(), userId, now() });
		definition.setId(defnId);
		logger.info("Created definition " + defnId + " " + definition.getName());
		return defnId;
	}

	public void createDefinitionSteps(ProgramDefinitionStepsBean step, int userId) {
		amJdbcTemplate.update("INSERT INTO AM_DEFN_STEPS (DEFN_ID, PROCESS_STEP_ID, DEFN_STEP_SEQ, DEFN_STEP_NAME, PROGRAM_NAME,"
				+ " PRE_PROCESS_CMD, POST_PROCESS_CMD, SKIP_FLAG, PAUSE_FLAG, NOTIFY_FLAG, ROWCOUNT_REPORT_FLAG, CREATED_BY,"
				+ " CREATION_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { step.getDefnId(),
				step.getProcessStepId(), step.getDefnStepSeq(), step.getDefnStepName(), step.getProgramName(),
				step.getPreProcessCmd(), step.getPostProcessCmd(), step.getSkipFlag(), step.getPauseFlag(),
				step.getNotifyFlag(), step.getRowcountReportFlag(), userId, now() }, new int[] { Types.INTEGER,
				Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
				Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.TIMESTAMP });
	}

	public void createProgramDefinitionParams(ProgramDefinitionParamsBean param, int userId) {
		amJdbcTemplate.update("INSERT INTO AM_DEFN_PARAMS (DEFN_ID, PROGRAM_PARAM_ID, PARAM_VALUE, PARAM_DISPLAY_VALUE, CREATED_BY,"
				+ " CREATION_DATE) VALUES (?, ?, ?, ?, ?, ?)", new Object[] { param.getDefnId(), param.getPgmDefnParamId(),
				param.getPgmDefnParamValue(), param.getPgmDefnParamDisplay(), userId, now() }, new int[] { Types.INTEGER,
				Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.TIMESTAMP });
	}

	/** The programs the process runs, in step order. */
	public List<ProgramDetailsBean> getProgramDetails(int processId) {
		return amJdbcTemplate.query("SELECT P.PROGRAM_ID, P.PROGRAM_NAME, P.PROGRAM_DESC, PS.PROCESS_STEP_ID, PS.STEP_SEQUENCE"
				+ " FROM AM_PROCESS_STEPS PS JOIN AM_PROGRAMS P ON P.PROGRAM_ID = PS.PROGRAM_ID WHERE PS.PROCESS_ID = ?"
				+ " ORDER BY PS.STEP_SEQUENCE, PS.PROCESS_STEP_ID", new Object[] { processId },
				new RowMapper<ProgramDetailsBean>() {
					public ProgramDetailsBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						ProgramDetailsBean program = new ProgramDetailsBean();
						program.setProgramId(rs.getInt("PROGRAM_ID"));
						program.setProgramName(rs.getString("PROGRAM_NAME"));
						program.setProgramDesc(rs.getString("PROGRAM_DESC"));
						program.setProcessStepId(rs.getInt("PROCESS_STEP_ID"));
						program.setProcessStepSequence(rs.getInt("STEP_SEQUENCE"));
						return program;
					}
				});
	}

	/** The parameters of the program, in order. */
	public List<ProgramParamBean> getProgramParamDetails(int programId) {
		return amJdbcTemplate.query("SELECT PROGRAM_PARAM_ID, PROGRAM_ID, PARAM_NAME, PARAM_DATA_TYPE FROM AM_PROGRAM_PARAMS"
				+ " WHERE PROGRAM_ID = ? ORDER BY NVL(PARAM_SEQ, 0), PROGRAM_PARAM_ID", new Object[] { programId },
				new RowMapper<ProgramParamBean>() {
					public ProgramParamBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						ProgramParamBean param = new ProgramParamBean();
						param.setProgramParamId(rs.getInt("PROGRAM_PARAM_ID"));
						param.setProgramId(rs.getInt("PROGRAM_ID"));
						param.setParamName(rs.getString("PARAM_NAME"));
						param.setParamDataType(rs.getString("PARAM_DATA_TYPE"));
						return param;
					}
				});
	}

	/**
	 * Stores the schedule and the definitions it runs; returns its id. The definitions are the schedule's
	 * definitionIDs: ScheduleJobBeans, or definition ids (numbers, or text starting with the id).
	 */
	public int createSchedule(SchedulerBean schedule, int userId) {
		int scheduleId = insert("INSERT INTO AM_SCHEDULES (SCHEDULE_DATE, SCHEDULE_TIMEZONE, SCHEDULE_TYPE_FLAG, REPEAT_FLAG,"
				+ " REPEAT_TYPE, REPEAT_VALUE, OCCURRENCE_FLAG, OCCURRENCE_TYPE, OCCURRENCE_VALUE, NOTIFICATION_FLAG,"
				+ " NOTIFICATION_EMAIL, PRIORITY, CREATED_BY, CREATION_DATE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				"SCHEDULE_ID", new Object[] {
						schedule.getScheduleDate() == null ? now() : new Timestamp(schedule.getScheduleDate().getTime()),
						schedule.getScheduleTimezone() == null ? null : schedule.getScheduleTimezone().getID(),
						schedule.getScheduleTypeFlag(), flag(schedule.getScheduleRepeatFlag()),
						schedule.getScheduleRepeatType() == null ? null : schedule.getScheduleRepeatType().getValue(),
						schedule.getScheduleRepeatValue(), flag(schedule.getScheduleOccurrenceFlag()),
						schedule.getScheduleOccurrenceType(), schedule.getScheduleOccurrenceValue(),
						schedule.getScheduleNotificationFlag(), schedule.getScheduleNotificationEmail(),
						schedule.getPriority(), userId, now() });
		schedule.setScheduleId(scheduleId);
		int order = 0;
		if (schedule.getDefinitionIDs() != null) {
			for (Object job : schedule.getDefinitionIDs()) {
				order++;
				int defnId;
				String jobName = null;
				if (job instanceof ScheduleJobBean) {
					ScheduleJobBean jobBean = (ScheduleJobBean) job;
					defnId = jobBean.getDefId();
					jobName = jobBean.getDefName();
					if (jobBean.getSelectedOrder() > 0) {
						order = jobBean.getSelectedOrder();
					}
				} else if (job instanceof Number) {
					defnId = ((Number) job).intValue();
				} else {
					defnId = Integer.parseInt(String.valueOf(job).trim().split("\\D")[0]);
				}
				amJdbcTemplate.update("INSERT INTO AM_SCHEDULE_JOBS (SCHEDULE_ID, DEFN_ID, JOB_ORDER, JOB_NAME) VALUES (?, ?, ?, ?)",
						new Object[] { scheduleId, defnId, order, jobName }, new int[] { Types.INTEGER, Types.INTEGER,
								Types.INTEGER, Types.VARCHAR });
			}
		}
		logger.info("Created schedule " + scheduleId + " of " + order + " definition(s)");
		return scheduleId;
	}

	/**
	 * When the schedule fires next: null when it will not fire any more (no such schedule, or a schedule without
	 * repetition whose job has run). A repeating schedule fires at its first repetition from now on: every n days
	 * (DAY), on the n-th given week day of a month (MONTHLY_WEEK_OF_MONTH, "week#day#months"), or, for a weekly
	 * expression, at the earliest on the next day at the schedule's time.
	 */
	public Date getNextFireTime(int scheduleId) {
		List<Map<String, Object>> schedules = amJdbcTemplate.queryForList("SELECT SCHEDULE_DATE, REPEAT_FLAG, REPEAT_TYPE,"
				+ " REPEAT_VALUE FROM AM_SCHEDULES WHERE SCHEDULE_ID = ?", new Object[] { scheduleId });
		if (schedules.isEmpty()) {
			return null;
		}
		Map<String, Object> schedule = schedules.get(0);
		Date start = (Date) schedule.get("SCHEDULE_DATE");
		if (!"Y".equals(schedule.get("REPEAT_FLAG"))) {
			int runs = amJdbcTemplate.queryForInt("SELECT COUNT(*) FROM AM_JOBS WHERE SCHEDULE_ID = ?", new Object[] { scheduleId })
					+ amJdbcTemplate.queryForInt("SELECT COUNT(*) FROM AM_SCHEDULE_JOBS WHERE SCHEDULE_ID = ? AND JOB_ID IS NOT NULL",
							new Object[] { scheduleId });
			return runs > 0 ? null : new Date(start.getTime());
		}
		String repeatType = (String) schedule.get("REPEAT_TYPE");
		String repeatValue = (String) schedule.get("REPEAT_VALUE");
		Calendar next = Calendar.getInstance();
		next.setTime(start);
		long now = System.currentTimeMillis();
		if (SchedulerRepeatType.MONTHLY_WEEK_OF_MONTH.getValue().equals(repeatType) && repeatValue != null) {
			String[] parts = repeatValue.split("#");
			int weekOfMonth = Integer.parseInt(parts[0].trim());
			int dayOfWeek = Integer.parseInt(parts[1].trim());
			int everyMonths = parts.length > 2 ? Math.max(1, Integer.parseInt(parts[2].trim())) : 1;
			Calendar month = (Calendar) next.clone();
			while (true) {
				Calendar candidate = (Calendar) month.clone();
				candidate.set(Calendar.DAY_OF_MONTH, 1);
				candidate.set(Calendar.DAY_OF_WEEK, dayOfWeek);
				candidate.set(Calendar.DAY_OF_WEEK_IN_MONTH, weekOfMonth);
				if (candidate.getTimeInMillis() >= Math.max(now, start.getTime())) {
					return candidate.getTime();
				}
				month.add(Calendar.MONTH, everyMonths);
			}
		}
		int stepDays = 1;
		if (SchedulerRepeatType.DAY.getValue().equals(repeatType) && repeatValue != null && repeatValue.trim().matches("\\d+")) {
			stepDays = Math.max(1, Integer.parseInt(repeatValue.trim()));
		}
		while (next.getTimeInMillis() < now) {
			next.add(Calendar.DAY_OF_MONTH, stepDays);
		}
		return next.getTime();
	}

	/** Runs the insert and returns the generated id of the column. */
	private int insert(final String sql, final String idColumn, final Object[] args) {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		amJdbcTemplate.update(new PreparedStatementCreator() {
			public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
				PreparedStatement ps = con.prepareStatement(sql, new String[] { idColumn });
				for (int i = 0; i < args.length; i++) {
					if (args[i] == null) {
						ps.setNull(i + 1, Types.VARCHAR);
					} else {
						ps.setObject(i + 1, args[i]);
					}
				}
				return ps;
			}
		}, keyHolder);
		return keyHolder.getKey().intValue();
	}

	private static String flag(boolean value) {
		return value ? "Y" : "N";
	}

	private static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}
}
