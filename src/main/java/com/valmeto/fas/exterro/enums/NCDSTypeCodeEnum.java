/*
 * Maps the one-letter type codes A and E to their display names, Application and Entity, which
 * getType returns.
 */
package com.valmeto.fas.exterro.enums;

public enum NCDSTypeCodeEnum {
	A("Application"), E("Entity");

	private String type;

	private NCDSTypeCodeEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

}
