/*
 * Lists the request parameters the adapter knows. Each constant holds the key the parameter is
 * read under and whether it is required. For example, USER_NAME is read as username and is
 * required, while LH_DESC is read as LHDesc and is optional.
 */
package com.valmeto.fas.exterro.enums;

public enum RequestParamEnum {

	PARAM_NAME("paramName", true), PARAM_VALUE("paramValues", true), USER_NAME("username", true), LH_NAME("LHName",
			true), LH_DESC("LHDesc", false), COMMENT("comment", false), FROM_DATE("fromDate",
					false), TO_DATE("toDate", false);
	private String paramName;
	private boolean required;

	private RequestParamEnum(String paramName, boolean required) {
		this.paramName = paramName;
		this.required = required;
	}

	public boolean isRequired() {
		return required;
	}

	public String getParamName() {
		return paramName;
	}
}
