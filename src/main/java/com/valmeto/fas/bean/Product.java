/*
 * Holds a repository's product id with its family and family version, each as an int id, the two
 * also with a string name, behind plain getters and setters.
 */
package com.valmeto.fas.bean;

import java.io.Serializable;

/**
 * The product, product family and product family version of a repository.
 */
public class Product implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The int ids start at 0 when never set, so 0 cannot be told apart from an unset id; the names
	 * start as null.
	 */
	private int id;
	private int familyId;
	private String familyName;
	private int familyVersionId;
	private String familyVersionName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getFamilyId() {
		return familyId;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public int getFamilyVersionId() {
		return familyVersionId;
	}

	public void setFamilyVersionId(int familyVersionId) {
		this.familyVersionId = familyVersionId;
	}

	public String getFamilyVersionName() {
		return familyVersionName;
	}

	public void setFamilyVersionName(String familyVersionName) {
		this.familyVersionName = familyVersionName;
	}
}
