// Stand-in for the host's step of a definition (com.applimation.domain.impl.ProgramDefinitionStepsBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class ProgramDefinitionStepsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int defnId;
	private int defnStepSeq;
	private String defnStepName;
	private String programName;
	private int processStepId;
	private String preProcessCmd;
	private String postProcessCmd;
	private String skipFlag;
	private String pauseFlag;
	private String notifyFlag;
	private String rowcountReportFlag;

	public int getDefnId() {
		return defnId;
	}

	public void setDefnId(int defnId) {
		this.defnId = defnId;
	}

	public int getDefnStepSeq() {
		return defnStepSeq;
	}

	public void setDefnStepSeq(int defnStepSeq) {
		this.defnStepSeq = defnStepSeq;
	}

	public String getDefnStepName() {
		return defnStepName;
	}

	public void setDefnStepName(String defnStepName) {
		this.defnStepName = defnStepName;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public int getProcessStepId() {
		return processStepId;
	}

	public void setProcessStepId(int processStepId) {
		this.processStepId = processStepId;
	}

	public String getPreProcessCmd() {
		return preProcessCmd;
	}

	public void setPreProcessCmd(String preProcessCmd) {
		this.preProcessCmd = preProcessCmd;
	}

	public String getPostProcessCmd() {
		return postProcessCmd;
	}

	public void setPostProcessCmd(String postProcessCmd) {
		this.postProcessCmd = postProcessCmd;
	}

	public String getSkipFlag() {
		return skipFlag;
	}

	public void setSkipFlag(String skipFlag) {
		this.skipFlag = skipFlag;
	}

	public String getPauseFlag() {
		return pauseFlag;
	}

	public void setPauseFlag(String pauseFlag) {
		this.pauseFlag = pauseFlag;
	}

	public String getNotifyFlag() {
		return notifyFlag;
	}

	public void setNotifyFlag(String notifyFlag) {
		this.notifyFlag = notifyFlag;
	}

	public String getRowcountReportFlag() {
		return rowcountReportFlag;
	}

	public void setRowcountReportFlag(String rowcountReportFlag) {
		this.rowcountReportFlag = rowcountReportFlag;
	}
}
