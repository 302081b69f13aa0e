/*
 * Holds a list of JobStatusBean entries and a flag for whether all tables are migrated, exposed
 * through getters and setters.
 */
package com.valmeto.fas.command;

import com.valmeto.fas.domain.JobStatusBean;

import java.util.ArrayList;
import java.util.List;

public class JobStatusCommand {

	/**
	 * Starts as an empty list, so the getter returns a non-null list unless a setter stores null.
	 */
	List<JobStatusBean> jobstatusbeanList = new ArrayList<JobStatusBean>();
	boolean allTablesMigrated;

	public JobStatusCommand() {
	}

	public List<JobStatusBean> getJobstatusbeanList() {
		return jobstatusbeanList;
	}

	public void setJobstatusbeanList(List<JobStatusBean> jobstatusbeanList) {
		this.jobstatusbeanList = jobstatusbeanList;
	}

	public boolean isAllTablesMigrated() {
		return allTablesMigrated;
	}

	public void setAllTablesMigrated(boolean allTablesMigrated) {
		this.allTablesMigrated = allTablesMigrated;
	}
}
