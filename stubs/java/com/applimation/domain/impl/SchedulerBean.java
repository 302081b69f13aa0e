// Stand-in for the host's schedule (com.applimation.domain.impl.SchedulerBean): a plain data bean that SchedulerCommand fills and SchedulerDAO.createSchedule stores. definitionIDs holds the ScheduleJobBeans to run.
package com.applimation.domain.impl;

import com.applimation.types.SchedulerNotificationType;
import com.applimation.types.SchedulerRepeatType;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SchedulerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int scheduleId;
	private List definitionIDs;
	private int priority;
	private Date scheduleDate;
	private TimeZone scheduleTimezone;
	private String scheduleTypeFlag;
	private boolean scheduleRepeatFlag;
	private SchedulerRepeatType scheduleRepeatType;
	private String scheduleRepeatValue;
	private boolean scheduleOccurrenceFlag;
	private String scheduleOccurrenceType;
	private String scheduleOccurrenceValue;
	private String scheduleNotificationFlag;
	private String scheduleNotificationEmail;
	private SchedulerNotificationType schedulerNotificationType;

	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public List getDefinitionIDs() {
		return definitionIDs;
	}

	public void setDefinitionIDs(List definitionIDs) {
		this.definitionIDs = definitionIDs;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Date getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(Date scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	public TimeZone getScheduleTimezone() {
		return scheduleTimezone;
	}

	public void setScheduleTimezone(TimeZone scheduleTimezone) {
		this.scheduleTimezone = scheduleTimezone;
	}

	public String getScheduleTypeFlag() {
		return scheduleTypeFlag;
	}

	public void setScheduleTypeFlag(String scheduleTypeFlag) {
		this.scheduleTypeFlag = scheduleTypeFlag;
	}

	public boolean getScheduleRepeatFlag() {
		return scheduleRepeatFlag;
	}

	public void setScheduleRepeatFlag(boolean scheduleRepeatFlag) {
		this.scheduleRepeatFlag = scheduleRepeatFlag;
	}

	public SchedulerRepeatType getScheduleRepeatType() {
		return scheduleRepeatType;
	}

	public void setScheduleRepeatType(SchedulerRepeatType scheduleRepeatType) {
		this.scheduleRepeatType = scheduleRepeatType;
	}

	public String getScheduleRepeatValue() {
		return scheduleRepeatValue;
	}

	public void setScheduleRepeatValue(String scheduleRepeatValue) {
		this.scheduleRepeatValue = scheduleRepeatValue;
	}

	public boolean getScheduleOccurrenceFlag() {
		return scheduleOccurrenceFlag;
	}

	public void setScheduleOccurrenceFlag(boolean scheduleOccurrenceFlag) {
		this.scheduleOccurrenceFlag = scheduleOccurrenceFlag;
	}

	public String getScheduleOccurrenceType() {
		return scheduleOccurrenceType;
	}

	public void setScheduleOccurrenceType(String scheduleOccurrenceType) {
		this.scheduleOccurrenceType = scheduleOccurrenceType;
	}

	public String getScheduleOccurrenceValue() {
		return scheduleOccurrenceValue;
	}

	public void setScheduleOccurrenceValue(String scheduleOccurrenceValue) {
		this.scheduleOccurrenceValue = scheduleOccurrenceValue;
	}

	public String getScheduleNotificationFlag() {
		return scheduleNotificationFlag;
	}

	public void setScheduleNotificationFlag(String scheduleNotificationFlag) {
		this.scheduleNotificationFlag = scheduleNotificationFlag;
	}

	public String getScheduleNotificationEmail() {
		return scheduleNotificationEmail;
	}

	public void setScheduleNotificationEmail(String scheduleNotificationEmail) {
		this.scheduleNotificationEmail = scheduleNotificationEmail;
	}

	public SchedulerNotificationType getSchedulerNotificationType() {
		return schedulerNotificationType;
	}

	public void setSchedulerNotificationType(SchedulerNotificationType schedulerNotificationType) {
		this.schedulerNotificationType = schedulerNotificationType;
	}
}
