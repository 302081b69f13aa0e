/*
 * Creates a single, immediate, non-repeating schedule for a job on behalf of a set user.
 * scheduleJobs resets the job list, records the user id and hands the first job to the superclass.
 * createSchedule then fills the schedule bean with fixed settings and stores it through the
 * scheduler DAO.
 */
package com.valmeto.fas.audit;

import com.applimation.command.SchedulerCommand;
import com.applimation.dao.SchedulerDAO;
import com.applimation.domain.impl.ScheduleJobBean;
import com.applimation.domain.impl.UserLoginBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.types.SchedulerNotificationType;
import com.applimation.types.SchedulerRepeatType;
import com.applimation.types.SchedulerType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditRetentionScheduler extends SchedulerCommand {
	private static final Log log = LogFactory.getLog(AuditRetentionScheduler.class);
	private static boolean isDebug = log.isDebugEnabled();
	private UserLoginBean user;

	public AuditRetentionScheduler() {
		SchedulerDAO schedulerDAO = (SchedulerDAO) AMBeanFactory.get("schedulerDAO");
		super.setSchedulerDAO(schedulerDAO);
	}

	public UserLoginBean getUser() {
		return user;
	}

	public void setUser(UserLoginBean user) {
		this.user = user;
	}

	/**
	 * Returns -1 when the list is null or empty, when no user was set, or when createSchedule
	 * throws; the exception is only logged. Only the first job in the list is passed on, and any
	 * others are ignored.
	 */
	public int scheduleJobs(List<ScheduleJobBean> schdlJobs) {
		if (isDebug) {
			log.debug("|--->scheduleJobs " + schdlJobs);
		}
		int scheduleId = -1;
		if (schdlJobs != null && schdlJobs.size() > 0 && user != null) {
			List<ScheduleJobBean> schdlJobs1 = new ArrayList<ScheduleJobBean>();
			super.setJobList(schdlJobs1);
			setApplimationUserId(user.getUserID());
			super.addScheduleBean(schdlJobs.get(0));
			try {
				scheduleId = createSchedule();
			}
			catch (Exception e) {
				log.info("Failed to create a schedule for audit archival!");
				if (isDebug) {
					e.printStackTrace();
				}
			}
		}
		return scheduleId;
	}

	/**
	 * Does its work only when both the schedule bean and the DAO are present, and otherwise
	 * returns -1. The bean is set to start now in the default time zone, at priority 1, with no
	 * email, notification or repetition. It reads the user's id directly, so setUser must have
	 * been called, as scheduleJobs ensures.
	 */
	@Override
	public int createSchedule() throws Exception {
		if (isDebug) {
			log.debug("|--->createSchedule() , schedulerBean :" + schedulerBean);
		}
		int scheduleId = -1;
		if (this.schedulerBean != null && this.schedulerDAO != null) {
			this.schedulerBean.setDefinitionIDs(super.getJobList());
			if (isDebug) {
				log.debug("mail none ");
			}
			this.schedulerBean.setScheduleNotificationEmail("");
			if (isDebug) {
				log.debug("notification type none");
			}
			this.schedulerBean.setScheduleNotificationFlag(SchedulerNotificationType.NONE.getValue());
			this.schedulerBean.setScheduleRepeatType(SchedulerRepeatType.NONE);
			this.schedulerBean.setScheduleRepeatFlag(false);
			this.schedulerBean.setScheduleOccurrenceFlag(false);
			this.schedulerBean.setScheduleDate(Calendar.getInstance().getTime());
			this.schedulerBean.setScheduleTypeFlag(SchedulerType.START_IMMEDIATE);
			this.schedulerBean.setPriority(1);
			this.schedulerBean.setScheduleTimezone(TimeZone.getDefault());
			this.schedulerBean.setScheduleOccurrenceValue("");
			if (isDebug) {
				log.debug("Date of schedule" + this.schedulerBean.getScheduleDate());
			}
			scheduleId = super.schedulerDAO.createSchedule(this.schedulerBean, this.user.getUserID());
		}
		if (isDebug) {
			log.debug("<---createSchedule()");
		}
		return scheduleId;
	}
}
