// Stand-in for the host's platform (com.applimation.domain.impl.PlatformBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class PlatformBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String platformName;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
