// Stand-in for the host's AM home repository bean (com.applimation.domain.impl.DbDataRepositoryBean): the repository
// database the job engine runs on, handed to each job service.
package com.applimation.domain.impl;

public class DbDataRepositoryBean {

	private int repId;

	private int platformId;

	public int getRepId() {
		return repId;
	}

	public void setRepId(int repId) {
		this.repId = repId;
	}

	public int getPlatformId() {
		return platformId;
	}

	public void setPlatformId(int platformId) {
		this.platformId = platformId;
	}
}
