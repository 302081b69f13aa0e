/*
 * Holds one column's name, type, length and precision as strings behind plain getters and setters,
 * with nothing checked or converted; unset fields read as null.
 */
package com.valmeto.fas.bean;

import java.io.Serializable;

/**
 * A column of an archived table, as listed by the catalog.
 */
public class ColumnDetailsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String metaColumnName;
	private String dataType;
	/**
	 * Length and precision are text, not numbers; a caller that computes with them must parse them
	 * and cope with null or non-numeric values.
	 */
	private String dataLength;
	private String dataPrecision;

	public String getMetaColumnName() {
		return metaColumnName;
	}

	public void setMetaColumnName(String metaColumnName) {
		this.metaColumnName = metaColumnName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataLength() {
		return dataLength;
	}

	public void setDataLength(String dataLength) {
		this.dataLength = dataLength;
	}

	public String getDataPrecision() {
		return dataPrecision;
	}

	public void setDataPrecision(String dataPrecision) {
		this.dataPrecision = dataPrecision;
	}
}
