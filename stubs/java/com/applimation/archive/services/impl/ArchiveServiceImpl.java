// Stand-in for the host archive engine's base job service (com.applimation.archive.services.impl.ArchiveServiceImpl):
// keeps the AM home the job runs on and fails the job step when one of its threads did not complete.
package com.applimation.archive.services.impl;

import java.util.Map;

import com.applimation.domain.impl.DbDataRepositoryBean;
import com.applimation.services.Service;

public abstract class ArchiveServiceImpl implements Service {

	private DbDataRepositoryBean amHome;

	private int homePlatformId = Integer.getInteger("amhome.platformId", 1).intValue();

	public abstract void execute(Integer jobId, Integer jobStepId, Map<String, Object> params) throws Exception;

	public void setAMHome(DbDataRepositoryBean amHome) {
		this.amHome = amHome;
		if (amHome != null && amHome.getPlatformId() > 0) {
			this.homePlatformId = amHome.getPlatformId();
		}
	}

	public DbDataRepositoryBean getAMHome() {
		return amHome;
	}

	/** Platform id of the AM home repository (the database the job engine runs on). */
	public int getHomePlatformId() {
		return homePlatformId;
	}

	/** Fails the job step: called when a thread of the step ended without completing. */
	protected void throwErrorForThread() throws Exception {
		throw new Exception("One or more threads of the job step did not complete. See the job step log for the errors.");
	}
}
