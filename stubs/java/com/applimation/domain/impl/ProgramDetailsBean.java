// Stand-in for the host's program of a process step (com.applimation.domain.impl.ProgramDetailsBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class ProgramDetailsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int programId;
	private String programName;
	private String programDesc;
	private int processStepId;
	private int processStepSequence;

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProgramDesc() {
		return programDesc;
	}

	public void setProgramDesc(String programDesc) {
		this.programDesc = programDesc;
	}

	public int getProcessStepId() {
		return processStepId;
	}

	public void setProcessStepId(int processStepId) {
		this.processStepId = processStepId;
	}

	public int getProcessStepSequence() {
		return processStepSequence;
	}

	public void setProcessStepSequence(int processStepSequence) {
		this.processStepSequence = processStepSequence;
	}
}
