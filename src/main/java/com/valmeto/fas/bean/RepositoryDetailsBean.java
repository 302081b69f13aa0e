/*
 * Holds a repository's id, name and description and its product family version id and name, all as
 * Strings with getters and setters and no logic.
 */
package com.valmeto.fas.bean;

import java.io.Serializable;

/**
 * Marked Serializable, so all five String fields are written when an instance is serialized; any
 * field added later must also be serializable or transient.
 */
public class RepositoryDetailsBean implements Serializable {
	private String repID;
	private String repName;
	private String repDesc;
	private String productFamilyversion;
	private String productFamilyversionName;

	public String getRepID() {
		return repID;
	}

	public void setRepID(String repID) {
		this.repID = repID;
	}

	public String getRepName() {
		return repName;
	}

	public void setRepName(String repName) {
		this.repName = repName;
	}

	public String getRepDesc() {
		return repDesc;
	}

	public void setRepDesc(String repDesc) {
		this.repDesc = repDesc;
	}

	public String getProductFamilyversion() {
		return productFamilyversion;
	}

	public void setProductFamilyversion(String productFamilyversion) {
		this.productFamilyversion = productFamilyversion;
	}
	
	public String getProductFamilyversionName() {
		return productFamilyversionName;
	}

	public void setProductFamilyversionName(String productFamilyversionName) {
		this.productFamilyversionName = productFamilyversionName;
	}
}
