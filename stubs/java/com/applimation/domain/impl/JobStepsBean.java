// Stand-in for the host's job step (com.applimation.domain.impl.JobStepsBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class JobStepsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int jobStepId;
	private int jobId;
	private int stepSequence;
	private String statusCode;
	private ProgramDetailsBean program;

	public int getJobStepId() {
		return jobStepId;
	}

	public void setJobStepId(int jobStepId) {
		this.jobStepId = jobStepId;
	}

	public int getJobId() {
		return jobId;
	}

	public void setJobId(int jobId) {
		this.jobId = jobId;
	}

	public int getStepSequence() {
		return stepSequence;
	}

	public void setStepSequence(int stepSequence) {
		this.stepSequence = stepSequence;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public ProgramDetailsBean getProgram() {
		return program;
	}

	public void setProgram(ProgramDetailsBean program) {
		this.program = program;
	}
}
