package com.valmeto.fas.bean;

import java.util.List;

/**
 * No equals or hashCode is defined, so instances compare by identity.
 */
public class RetentionEntityBean {

	/**
	 * entityID and defnEntityId are int and read 0 until set, while destRepId is kept as a String.
	 */
	private int entityID;
	private String entityName;
	private String entityDesc;
	private int defnEntityId;
	private String sourceRepName;
	/**
	 * Null until set. The setter keeps the caller's list rather than copying it, so later changes
	 * to that list show through the getter.
	 */
	private List<RetentionJobBean> retentionJobBeanList;
	private String metaTableName;

	private String archiveFolderName;
	private String destRepId;

	/**
	 * @return the archiveFolderName
	 */
	public String getArchiveFolderName() {
		return archiveFolderName;
	}

	public void setArchiveFolderName(String archiveFolderName) {
		this.archiveFolderName = archiveFolderName;
	}

	public String getDestRepId() {
		return destRepId;
	}

	public void setDestRepId(String destRepId) {
		this.destRepId = destRepId;
	}

	public String getMetaTableName() {
		return metaTableName;
	}

	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}

	/**
	 * @return the entityID
	 */
	public int getEntityID() {
		return entityID;
	}

	/**
	 * @param entityID
	 *          the entityID to set
	 */
	public void setEntityID(int entityID) {
		this.entityID = entityID;
	}

	/**
	 * @return the entityName
	 */
	public String getEntityName() {
		return entityName;
	}

	/**
	 * @param entityName
	 *          the entityName to set
	 */
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/**
	 * @return the entityDesc
	 */
	public String getEntityDesc() {
		return entityDesc;
	}

	/**
	 * @param entityDesc
	 *          the entityDesc to set
	 */
	public void setEntityDesc(String entityDesc) {
		this.entityDesc = entityDesc;
	}

	/**
	 * @return the defnEntityId
	 */
	public int getDefnEntityId() {
		return defnEntityId;
	}

	public void setDefnEntityId(int defnEntityId) {
		this.defnEntityId = defnEntityId;
	}

	/**
	 * @return the sourceRepName
	 */
	public String getSourceRepName() {
		return sourceRepName;
	}

	/**
	 * @param sourceRepName
	 *          the sourceRepName to set
	 */
	public void setSourceRepName(String sourceRepName) {
		this.sourceRepName = sourceRepName;
	}

	/**
	 * @return the retentionJobBeanList
	 */
	public List<RetentionJobBean> getRetentionJobBeanList() {

		return retentionJobBeanList;
	}

	/**
	 * @param retentionJobBeanList
	 *          the retentionJobBeanList to set
	 */
	public void setRetentionJobBeanList(List<RetentionJobBean> retentionJobBeanList) {
		this.retentionJobBeanList = retentionJobBeanList;
	}

}
