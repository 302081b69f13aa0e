// Stand-in for the host's scheduling command (com.applimation.command.SchedulerCommand): collects the jobs of a
// schedule (definitions, or processes turned into definitions), its recurrence and notification, and stores the
// schedule through SchedulerDAO; RunDefinition runs a stored definition.
package com.applimation.command;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.applimation.dao.SchedulerDAO;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.ProcessStepBean;
import com.applimation.domain.impl.ProgramDefinitionParamsBean;
import com.applimation.domain.impl.ProgramDefinitionStepsBean;
import com.applimation.domain.impl.ProgramDetailsBean;
import com.applimation.domain.impl.ProgramParamBean;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.SchedulerBean;
import com.applimation.types.SchedulerNotificationType;
import com.applimation.types.SchedulerRepeatType;
import com.applimation.types.SchedulerType;

public class SchedulerCommand {

	private static final Log logger = LogFactory.getLog(SchedulerCommand.class);

	/** The value of a selected week day (setOnSunday(TRUE) ...). */
	protected static final String TRUE = "Y";

	/** Schedule job type of a stored definition. */
	public static final String TYPE_DEFINITION = "D";

	/** Schedule job type of a process (a stand-alone program) that has no definition yet. */
	public static final String TYPE_PROCESS = "P";

	protected SchedulerBean schedulerBean = new SchedulerBean();

	protected SchedulerDAO schedulerDAO;

	private List<ScheduleJobBean> jobList = new ArrayList<ScheduleJobBean>();

	private int applimationUserId;

	private String email;

	private SchedulerNotificationType notificationType = SchedulerNotificationType.NONE;

	private SchedulerRepeatType schedulerRepeatType = SchedulerRepeatType.NONE;

	private String onSunday;

	private String onMonday;

	private String onTuesday;

	private String onWednesday;

	private String onThursday;

	private String onFriday;

	private String onSaturday;

	public void setSchedulerDAO(SchedulerDAO schedulerDAO) {
		this.schedulerDAO = schedulerDAO;
	}

	public SchedulerDAO getSchedulerDAO() {
		return schedulerDAO;
	}

	public SchedulerBean getSchedulerBean() {
		return schedulerBean;
	}

	public List<ScheduleJobBean> getJobList() {
		return jobList;
	}

	public void setJobList(List<ScheduleJobBean> jobList) {
		this.jobList = jobList;
	}

	/**
	 * Adds a job to the schedule. A process job (type "P") without parameters gets the parameters of its process's
	 * programs, for the caller to fill in.
	 */
	public void addScheduleBean(ScheduleJobBean job) {
		if (TYPE_PROCESS.equals(job.getType()) && (job.getParams() == null || job.getParams().isEmpty()) && schedulerDAO != null) {
			List<ProgramParamBean> params = new ArrayList<ProgramParamBean>();
			for (ProgramDetailsBean program : schedulerDAO.getProgramDetails(job.getDefId())) {
				params.addAll(schedulerDAO.getProgramParamDetails(program.getProgramId()));
			}
			job.setParams(params);
		}
		if (jobList == null) {
			jobList = new ArrayList<ScheduleJobBean>();
		}
		jobList.add(job);
	}

	/**
	 * Turns a process job (its defId holds the process id) into a definition of its own: stores the definition, its
	 * parameter values and its steps, then points the job at the new definition.
	 */
	public void createDefinitionForStandAloneProgram(ScheduleJobBean job, int userId) {
		int processId = job.getDefId();
		DefinitionBean definition = new DefinitionBean();
		definition.setProcessId(processId);
		definition.setName(job.getDefName());
		definition.setDescription(job.getDefDescription());
		definition.setUserId(userId);
		int defnId = schedulerDAO.createDefinition(definition, userId);

		if (job.getParams() != null) {
			for (ProgramParamBean param : job.getParams()) {
				ProgramDefinitionParamsBean value = new ProgramDefinitionParamsBean();
				value.setDefnId(defnId);
				value.setPgmDefnParamId(param.getProgramParamId());
				value.setPgmDefnParamValue(param.getParamValue());
				value.setPgmDefnParamDisplay(param.getParamDisplayValue() != null ? param.getParamDisplayValue() : param.getParamValue());
				schedulerDAO.createProgramDefinitionParams(value, userId);
			}
		}

		List<ProgramDefinitionStepsBean> steps = new ArrayList<ProgramDefinitionStepsBean>();
		if (job.getProcessStepBean() != null && !job.getProcessStepBean().isEmpty()) {
			for (ProcessStepBean processStep : job.getProcessStepBean()) {
				ProgramDefinitionStepsBean step = newStep(defnId, processStep.getProcessStepId(), processStep.getProgramName(),
						sequence(processStep.getStepSequence(), steps.size() + 1));
				step.setDefnStepName(processStep.getProgramDesc() != null ? processStep.getProgramDesc() : processStep.getProgramName());
				step.setPreProcessCmd(processStep.getPreProcessCMD());
				step.setPostProcessCmd(processStep.getPostprocessCMD());
				step.setSkipFlag(processStep.getSkipFlag() ? "Y" : "N");
				step.setPauseFlag(processStep.getPauseFlag() ? "Y" : "N");
				step.setNotifyFlag(processStep.getNotifyFlag() ? "Y" : "N");
				step.setRowcountReportFlag(processStep.getRowCountReportFlag() ? "Y" : "N");
				steps.add(step);
			}
		} else {
			for (ProgramDetailsBean program : schedulerDAO.getProgramDetails(processId)) {
				steps.add(newStep(defnId, program.getProcessStepId(), program.getProgramName(), program.getProcessStepSequence()));
			}
		}
		for (ProgramDefinitionStepsBean step : steps) {
			schedulerDAO.createDefinitionSteps(step, userId);
		}

		job.setDefId(defnId);
		job.setType(TYPE_DEFINITION);
		job.setDatedDefnId(defnId + "," + System.currentTimeMillis());
		logger.debug("Definition " + defnId + " created for process " + processId);
	}

	private static ProgramDefinitionStepsBean newStep(int defnId, int processStepId, String programName, int sequence) {
		ProgramDefinitionStepsBean step = new ProgramDefinitionStepsBean();
		step.setDefnId(defnId);
		step.setProcessStepId(processStepId);
		step.setProgramName(programName);
		step.setDefnStepName(programName);
		step.setDefnStepSeq(sequence);
		step.setSkipFlag("N");
		step.setPauseFlag("N");
		step.setNotifyFlag("N");
		step.setRowcountReportFlag("N");
		return step;
	}

	private static int sequence(String stepSequence, int fallback) {
		try {
			return Integer.parseInt(stepSequence.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	/**
	 * Stores the schedule of the jobs in the job list, with the notification and recurrence set on this command.
	 *
	 * @return the schedule id
	 */
	public int createSchedule() throws Exception {
		if (jobList == null || jobList.isEmpty()) {
			throw new Exception("The schedule has no jobs.");
		}
		schedulerBean.setDefinitionIDs(jobList);
		schedulerBean.setSchedulerNotificationType(notificationType);
		schedulerBean.setScheduleNotificationFlag(notificationType.getValue());
		schedulerBean.setScheduleNotificationEmail(email == null ? "" : email);
		schedulerBean.setScheduleRepeatType(schedulerRepeatType);
		if (schedulerRepeatType == SchedulerRepeatType.NONE) {
			schedulerBean.setScheduleRepeatFlag(false);
			schedulerBean.setScheduleOccurrenceFlag(false);
			if (schedulerBean.getScheduleDate() == null) {
				schedulerBean.setScheduleDate(Calendar.getInstance().getTime());
				schedulerBean.setScheduleTypeFlag(SchedulerType.START_IMMEDIATE);
			}
		} else {
			schedulerBean.setScheduleRepeatFlag(true);
			if (schedulerRepeatType == SchedulerRepeatType.WEEK && schedulerBean.getScheduleRepeatValue() == null) {
				schedulerBean.setScheduleRepeatValue(getWeeklyRepeatExpression());
			}
		}
		if (schedulerBean.getScheduleTypeFlag() == null) {
			schedulerBean.setScheduleTypeFlag(SchedulerType.START_ON_SPECIFIED);
		}
		if (schedulerBean.getPriority() == 0) {
			schedulerBean.setPriority(1);
		}
		if (schedulerBean.getScheduleTimezone() == null) {
			schedulerBean.setScheduleTimezone(TimeZone.getDefault());
		}
		int scheduleId = schedulerDAO.createSchedule(schedulerBean, applimationUserId);
		logger.info("Schedule " + scheduleId + " created for " + jobList.size() + " job(s)");
		return scheduleId;
	}

	/** The selected week days, as the repeat value of a weekly schedule: e.g. "MON,THU". */
	public String getWeeklyRepeatExpression() {
		String[] names = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
		String[] selected = { onSunday, onMonday, onTuesday, onWednesday, onThursday, onFriday, onSaturday };
		StringBuilder expression = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			if (TRUE.equals(selected[i])) {
				expression.append(expression.length() > 0 ? "," : "").append(names[i]);
			}
		}
		return expression.toString();
	}

	public int getApplimationUserId() {
		return applimationUserId;
	}

	public void setApplimationUserId(int applimationUserId) {
		this.applimationUserId = applimationUserId;
	}

	/** The address the schedule's notifications go to. */
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public SchedulerNotificationType getNotificationType() {
		return notificationType;
	}

	public void setSchedulerNotificationType(SchedulerNotificationType notificationType) {
		this.notificationType = notificationType == null ? SchedulerNotificationType.NONE : notificationType;
	}

	public SchedulerRepeatType getSchedulerRepeatType() {
		return schedulerRepeatType;
	}

	public void setSchedulerRepeatType(SchedulerRepeatType schedulerRepeatType) {
		this.schedulerRepeatType = schedulerRepeatType == null ? SchedulerRepeatType.NONE : schedulerRepeatType;
	}

	public void setOnSunday(String onSunday) {
		this.onSunday = onSunday;
	}

	public void setOnMonday(String onMonday) {
		this.onMonday = onMonday;
	}

	public void setOnTuesday(String onTuesday) {
		this.onTuesday = onTuesday;
	}

	public void setOnWednesday(String onWednesday) {
		this.onWednesday = onWednesday;
	}

	public void setOnThursday(String onThursday) {
		this.onThursday = onThursday;
	}

	public void setOnFriday(String onFriday) {
		this.onFriday = onFriday;
	}

	public void setOnSaturday(String onSaturday) {
		this.onSaturday = onSaturday;
	}
}
