package com.valmeto.fas.bean;

import java.io.Serializable;

/**
 * A parameter of the entity of a retention job, with its value.
 */
public class RetentionEntityParamBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String paramID;
	private String paramValue;

	public String getParamID() {
		return paramID;
	}

	public void setParamID(String paramID) {
		this.paramID = paramID;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
}
