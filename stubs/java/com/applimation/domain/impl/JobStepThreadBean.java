// Stand-in for the host's job step thread (com.applimation.domain.impl.JobStepThreadBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class JobStepThreadBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int jobStepThreadId;
	private int jobStepId;
	private String threadName;
	private String threadStatus;
	private int[] parentThreadIds = new int[0];

	public int getJobStepThreadId() {
		return jobStepThreadId;
	}

	public void setJobStepThreadId(int jobStepThreadId) {
		this.jobStepThreadId = jobStepThreadId;
	}

	public int getJobStepId() {
		return jobStepId;
	}

	public void setJobStepId(int jobStepId) {
		this.jobStepId = jobStepId;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getThreadStatus() {
		return threadStatus;
	}

	public void setThreadStatus(String threadStatus) {
		this.threadStatus = threadStatus;
	}

	public int[] getParentThreadIds() {
		return parentThreadIds;
	}

	public void setParentThreadIds(int[] parentThreadIds) {
		this.parentThreadIds = parentThreadIds;
	}
}
