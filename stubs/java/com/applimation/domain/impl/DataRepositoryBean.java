// Stand-in for the host's repository summary (com.applimation.domain.impl.DataRepositoryBean): a plain data bean.
package com.applimation.domain.impl;

import java.io.Serializable;

public class DataRepositoryBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int repId;
	private String repName;
	private int platformId;

	public int getRepId() {
		return repId;
	}

	public void setRepId(int repId) {
		this.repId = repId;
	}

	public String getRepName() {
		return repName;
	}

	public void setRepName(String repName) {
		this.repName = repName;
	}

	public int getPlatformId() {
		return platformId;
	}

	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}
}
