// Stand-in for the host's job step parameter (com.applimation.domain.impl.JobStepParamsBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class JobStepParamsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private int jobStepId;
	private int programParamId;
	private String name;
	private String value;
	private String dataType;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public int getJobStepId() {
		return jobStepId;
	}

	public void setJobStepId(int jobStepId) {
		this.jobStepId = jobStepId;
	}

	public int getProgramParamId() {
		return programParamId;
	}

	public void setProgramParamId(int programParamId) {
		this.programParamId = programParamId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setId(int id) {
		this.id = Integer.valueOf(id);
	}
}
