// Stand-in for the host's archive process (com.applimation.domain.impl.ProcessBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class ProcessBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int processId;
	private String processName;
	private String processDesc;

	public int getProcessId() {
		return processId;
	}

	public void setProcessId(int processId) {
		this.processId = processId;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getProcessDesc() {
		return processDesc;
	}

	public void setProcessDesc(String processDesc) {
		this.processDesc = processDesc;
	}
}
