// Stand-in for the host's program parameter (com.applimation.domain.impl.ProgramParamBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class ProgramParamBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int programParamId;
	private int programId;
	private String paramName;
	private String paramDataType;
	private String paramValue;
	private String paramDisplayValue;

	public int getProgramParamId() {
		return programParamId;
	}

	public void setProgramParamId(int programParamId) {
		this.programParamId = programParamId;
	}

	public int getProgramId() {
		return programId;
	}

	public void setProgramId(int programId) {
		this.programId = programId;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamDataType() {
		return paramDataType;
	}

	public void setParamDataType(String paramDataType) {
		this.paramDataType = paramDataType;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public String getParamDisplayValue() {
		return paramDisplayValue;
	}

	public void setParamDisplayValue(String paramDisplayValue) {
		this.paramDisplayValue = paramDisplayValue;
	}
}
