/*
 * Serializable holder pairing a meta table's name with its id, both kept as strings and set or
 * read only through plain accessors.
 */
package com.valmeto.fas.bean;

import java.io.Serializable;

public class TableDetailsBean implements Serializable {

	private String metaTableName;
	private String metaTableId;

	public String getMetaTableName() {
		return metaTableName;
	}

	public void setMetaTableName(String metaTableName) {
		this.metaTableName = metaTableName;
	}

	public String getMetaTableId() {
		return metaTableId;
	}

	public void setMetaTableId(String metaTableId) {
		this.metaTableId = metaTableId;
	}

}
