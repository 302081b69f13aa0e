// Stand-in for the host's entity parameter (com.applimation.archive.domain.impl.EntityParamBean): a plain data bean.
package com.applimation.archive.domain.impl;

import java.io.Serializable;
import java.util.List;

public class EntityParamBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int entityParamId;
	private int entityId;
	private String paramName;
	private String paramDataType;
	private List entityOperators;
	private String paramValue;

	public int getEntityParamId() {
		return entityParamId;
	}

	public void setEntityParamId(int entityParamId) {
		this.entityParamId = entityParamId;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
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

	public List getEntityOperators() {
		return entityOperators;
	}

	public void setEntityOperators(List entityOperators) {
		this.entityOperators = entityOperators;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
}
