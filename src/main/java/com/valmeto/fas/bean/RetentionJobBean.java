package com.valmeto.fas.bean;

import java.io.Serializable;

/**
 * A job that archived the data of an entity under a retention policy.
 */
public class RetentionJobBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int jobID;
	private String jobName;
	private String destRepID;

	public int getJobID() {
		return jobID;
	}

	public void setJobID(int jobID) {
		this.jobID = jobID;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getDestRepID() {
		return destRepID;
	}

	public void setDestRepID(String destRepID) {
		this.destRepID = destRepID;
	}
}
