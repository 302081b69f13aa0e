// Stand-in for the host's repository attribute (com.applimation.domain.impl.RepositoryAttributeBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class RepositoryAttributeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int attributeId;
	private int repMapId;
	private int repositoryId;
	private String attributeName;
	private String attributeValue;
	private String attributePrompt;
	private String attributeDisplayElement;

	public int getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(int attributeId) {
		this.attributeId = attributeId;
	}

	public int getRepMapId() {
		return repMapId;
	}

	public void setRepMapId(int repMapId) {
		this.repMapId = repMapId;
	}

	public int getRepositoryId() {
		return repositoryId;
	}

	public void setRepositoryId(int repositoryId) {
		this.repositoryId = repositoryId;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}

	public String getAttributePrompt() {
		return attributePrompt;
	}

	public void setAttributePrompt(String attributePrompt) {
		this.attributePrompt = attributePrompt;
	}

	public String getAttributeDisplayElement() {
		return attributeDisplayElement;
	}

	public void setAttributeDisplayElement(String attributeDisplayElement) {
		this.attributeDisplayElement = attributeDisplayElement;
	}
}
