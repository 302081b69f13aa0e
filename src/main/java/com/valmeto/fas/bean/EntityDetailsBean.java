/*
 * Holds an archived entity's id, name, description, application name, table name and source
 * repository id, all as strings behind plain getters and setters; nothing is validated and unset
 * fields read as null.
 */
package com.valmeto.fas.bean;

import java.io.Serializable;

/**
 * An archived entity, as listed by the catalog.
 */
public class EntityDetailsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Ids are strings here, so code that needs a numeric id must convert it, and a leading zero or
	 * blank is kept exactly as given.
	 */
	private String entityID;
	private String entityName;
	private String entityDesc;
	private String metaApplicationName;
	private String metaTableName;
	private String srcRepID;

	public String getEntityID() {
		return entityID;
	}

	public void setEntityID(String entityID) {
		this.entityID = entityID;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityDesc() {
		return entityDesc;
	}

	public void setEntityDesc(String entityDesc) {
		this.entityDesc = entityDesc;
	}

	public String getMetaApplicationName() {
		return metaApplicationName;
	}

	public void setMetaApplicationName(String metaApplicationName) {
		this.metaApplicationName = metaApplicationName;
	}

	public String getMetaTableName() {
		return metaTableName;
	}

	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}

	public String getSrcRepID() {
		return srcRepID;
	}

	public void setSrcRepID(String srcRepID) {
		this.srcRepID = srcRepID;
	}
}
