// Stand-in for the host's table of an entity (com.applimation.archive.domain.impl.EntityTableBean): a plain data bean.
package com.applimation.archive.domain.impl;

import java.io.Serializable;

public class EntityTableBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int entityId;
	private Integer metaTableId;
	private String name;
	private String schema;
	private String desc;
	private String insertStmt;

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

	public Integer getMetaTableId() {
		return metaTableId;
	}

	public void setMetaTableId(Integer metaTableId) {
		this.metaTableId = metaTableId;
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getInsertStmt() {
		return insertStmt;
	}

	public void setInsertStmt(String insertStmt) {
		this.insertStmt = insertStmt;
	}

	public void setMetaTableId(int metaTableId) {
		this.metaTableId = Integer.valueOf(metaTableId);
	}
}
