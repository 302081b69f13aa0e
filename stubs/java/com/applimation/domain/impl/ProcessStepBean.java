// Stand-in for the host's archive process step (com.applimation.domain.impl.ProcessStepBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class ProcessStepBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int processStepId;
	private int processId;
	private int programId;
	private String programName;
	private String programDesc;
	private String stepSequence;
	private String preProcessCMD;
	private String postprocessCMD;
	private boolean skipFlag;
	private boolean pauseFlag;
	private boolean notifyFlag;
	private boolean rowCountReportFlag;
	private boolean pauseAllowedFlag;
	private boolean notifyAllowedFlag;
	private boolean rowCountReportAllowedFlag;

	public int getProcessStepId() {
		return processStepId;
	}

	public void setProcessStepId(int processStepId) {
		this.processStepId = processStepId;
	}

	public int getProcessId() {
		return processId;
	}

	public void setProcessId(int processId) {
		this.processId = processId;
	}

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

	public String getStepSequence() {
		return stepSequence;
	}

	public void setStepSequence(String stepSequence) {
		this.stepSequence = stepSequence;
	}

	public String getPreProcessCMD() {
		return preProcessCMD;
	}

	public void setPreProcessCMD(String preProcessCMD) {
		this.preProcessCMD = preProcessCMD;
	}

	public String getPostprocessCMD() {
		return postprocessCMD;
	}

	public void setPostprocessCMD(String postprocessCMD) {
		this.postprocessCMD = postprocessCMD;
	}

	public boolean getSkipFlag() {
		return skipFlag;
	}

	public void setSkipFlag(boolean skipFlag) {
		this.skipFlag = skipFlag;
	}

	public boolean getPauseFlag() {
		return pauseFlag;
	}

	public void setPauseFlag(boolean pauseFlag) {
		this.pauseFlag = pauseFlag;
	}

	public boolean getNotifyFlag() {
		return notifyFlag;
	}

	public void setNotifyFlag(boolean notifyFlag) {
		this.notifyFlag = notifyFlag;
	}

	public boolean getRowCountReportFlag() {
		return rowCountReportFlag;
	}

	public void setRowCountReportFlag(boolean rowCountReportFlag) {
		this.rowCountReportFlag = rowCountReportFlag;
	}

	public boolean getPauseAllowedFlag() {
		return pauseAllowedFlag;
	}

	public void setPauseAllowedFlag(boolean pauseAllowedFlag) {
		this.pauseAllowedFlag = pauseAllowedFlag;
	}

	public boolean getNotifyAllowedFlag() {
		return notifyAllowedFlag;
	}

	public void setNotifyAllowedFlag(boolean notifyAllowedFlag) {
		this.notifyAllowedFlag = notifyAllowedFlag;
	}

	public boolean getRowCountReportAllowedFlag() {
		return rowCountReportAllowedFlag;
	}

	public void setRowCountReportAllowedFlag(boolean rowCountReportAllowedFlag) {
		this.rowCountReportAllowedFlag = rowCountReportAllowedFlag;
	}
}
