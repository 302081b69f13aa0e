package com.valmeto.fas.domain;

import com.valmeto.fas.bean.AppRetrRoleBean;

import java.sql.Date;

/**
 * A role granted to a user: the role (id, name, type and description, as in AppRetrRoleBean) with
 * its enabled flag and the dates it is active.
 */
public class RoleBean extends AppRetrRoleBean {
	private String enabeledFlag;
	private Date startDateActive;
	private Date endDateActive;

	public String getEnabeledFlag() {
		return enabeledFlag;
	}

	public void setEnabeledFlag(String enabeledFlag) {
		this.enabeledFlag = enabeledFlag;
	}

	public Date getStartDateActive() {
		return startDateActive;
	}

	public void setStartDateActive(Date startDateActive) {
		this.startDateActive = startDateActive;
	}

	public Date getEndDateActive() {
		return endDateActive;
	}

	public void setEndDateActive(Date endDateActive) {
		this.endDateActive = endDateActive;
	}
}
