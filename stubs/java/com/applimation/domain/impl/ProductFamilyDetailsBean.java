// Stand-in for the host's product family version (com.applimation.domain.impl.ProductFamilyDetailsBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class ProductFamilyDetailsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int productFamilyId;
	private String productFamilyName;
	private int productFamilyVersionId;
	private String productFamilyVersion;

	public int getProductFamilyId() {
		return productFamilyId;
	}

	public void setProductFamilyId(int productFamilyId) {
		this.productFamilyId = productFamilyId;
	}

	public String getProductFamilyName() {
		return productFamilyName;
	}

	public void setProductFamilyName(String productFamilyName) {
		this.productFamilyName = productFamilyName;
	}

	public int getProductFamilyVersionId() {
		return productFamilyVersionId;
	}

	public void setProductFamilyVersionId(int productFamilyVersionId) {
		this.productFamilyVersionId = productFamilyVersionId;
	}

	public String getProductFamilyVersion() {
		return productFamilyVersion;
	}

	public void setProductFamilyVersion(String productFamilyVersion) {
		this.productFamilyVersion = productFamilyVersion;
	}
}
