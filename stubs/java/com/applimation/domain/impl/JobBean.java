// Stand-in for the host's job (com.applimation.domain.impl.JobBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JobBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int jobId;
	private String name;
	private int definitionId;
	private int scheduleId;
	private String statusCode;
	private java.sql.Date startDate;
	private String startDateString;
	private List<JobStepsBean> steps = new ArrayList<JobStepsBean>();

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDefinitionId() {
		return definitionId;
	}

	public void setDefinitionId(int definitionId) {
		this.definitionId = definitionId;
	}

	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}

	public void setStartDate(java.sql.Date startDate) {
		this.startDate = startDate;
	}

	public String getStartDateString() {
		return startDateString;
	}

	public void setStartDateString(String startDateString) {
		this.startDateString = startDateString;
	}

	public List<JobStepsBean> getSteps() {
		return steps;
	}

	public void setSteps(List<JobStepsBean> steps) {
		this.steps = steps;
	}
}
