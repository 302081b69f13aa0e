// Stand-in for the host's system profile entry (com.applimation.domain.impl.SystemProfileBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class SystemProfileBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int attrId;
	private String attrName;
	private String attrValue;

	public int getAttrId() {
		return attrId;
	}

	public void setAttrId(int attrId) {
		this.attrId = attrId;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public String getAttrValue() {
		return attrValue;
	}

	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}
}
