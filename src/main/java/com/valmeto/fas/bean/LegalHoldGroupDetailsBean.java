/*
 * Holds one archive folder's entity and repository ids, its entity name and a per-user access flag
 * as plain mutable state, with no checks; until set, the boxed ids and the names are null and the
 * flag is false.
 */
package com.valmeto.fas.bean;

public class LegalHoldGroupDetailsBean {

	private String archiveFolderName;
	private Integer entityId;
	/**
	 * Has package access, so classes in this package can set it directly as well as through
	 * setEntityAccesibleToUser.
	 */
	boolean entityAccesibleToUser;
	private Integer repId;
	private String entityName;

	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}

	public Integer getRepId() {
		return repId;
	}

	public void setRepId(Integer repId) {
		this.repId = repId;
	}

	public String getArchiveFolderName() {
		return archiveFolderName;
	}

	public void setArchiveFolderName(String archiveFolderName) {
		this.archiveFolderName = archiveFolderName;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public boolean isEntityAccesibleToUser() {
		return entityAccesibleToUser;
	}

	public void setEntityAccesibleToUser(boolean entityAccesibleToUser) {
		this.entityAccesibleToUser = entityAccesibleToUser;
	}

}
