// Stand-in for the host's reference table of an entity (com.applimation.archive.domain.impl.EntityRefTableBean): a plain data bean.
package com.applimation.archive.domain.impl;

import java.io.Serializable;

public class EntityRefTableBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int entityId;
	private String name;
	private String schema;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getEntityId() {
		return entityId;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}
}
