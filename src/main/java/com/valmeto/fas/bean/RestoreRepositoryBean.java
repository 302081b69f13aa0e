/*
 * Holds a restore target's id, name, platform id and pfv behind plain getters and setters, with no
 * checks.
 */
package com.valmeto.fas.bean;

import java.io.Serializable;

/**
 * A repository that archived data can be restored to.
 */
public class RestoreRepositoryBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Unset int fields read as 0, which looks the same as a real value of 0.
	 */
	private int repId;
	private String repName;
	private int platformId;
	private int pfv;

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

	public int getPfv() {
		return pfv;
	}

	public void setPfv(int pfv) {
		this.pfv = pfv;
	}
}
