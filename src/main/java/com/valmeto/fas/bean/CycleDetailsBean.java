/*
 * Holds one archive job's id, name, start date and completion date as strings behind plain getters
 * and setters, unchecked; unset fields read as null.
 */
package com.valmeto.fas.bean;

import java.io.Serializable;

/**
 * An archive cycle (archive job) of an entity, as listed by the catalog.
 */
public class CycleDetailsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String jobId;
	private String jobName;
	/**
	 * Dates are kept as text in whatever form the setter got, so comparing or ordering them needs
	 * parsing first.
	 */
	private String startDate;
	private String completionDate;

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getCompletionDate() {
		return completionDate;
	}

	public void setCompletionDate(String completionDate) {
		this.completionDate = completionDate;
	}
}
