package com.valmeto.fas.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of an entity as archived: its names in the repository metadata and in the archive store,
 * its place in the entity, its columns and its constraints.
 * 
 * The column and constraint lists are never null: callers iterate over them directly. Two beans are
 * equal when they have the same id and name, so that a table read twice from the metadata is one
 * element of a set or one key of a map.
 */
public class TableBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private String metaSchema;
	private String fasSchema;
	private String tableType;
	private boolean drivingTable;
	private boolean referenceTable;
	private boolean havingChildren;
	private boolean havingReferenceTables;
	private ColumnBean uniqueRecordColumnBean;
	private List<ColumnBean> columnList = new ArrayList<ColumnBean>();
	private List<ConstraintBean> constraintList = new ArrayList<ConstraintBean>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the schema of the table in the repository metadata (the source schema)
	 */
	public String getMetaSchema() {
		return metaSchema;
	}

	public void setMetaSchema(String metaSchema) {
		this.metaSchema = metaSchema;
	}

	/**
	 * @return the schema of the table in the archive store
	 */
	public String getFasSchema() {
		return fasSchema;
	}

	public void setFasSchema(String fasSchema) {
		this.fasSchema = fasSchema;
	}

	public String getTableType() {
		return tableType;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	public boolean isDrivingTable() {
		return drivingTable;
	}

	public void setDrivingTable(boolean drivingTable) {
		this.drivingTable = drivingTable;
	}

	public boolean isReferenceTable() {
		return referenceTable;
	}

	public void setReferenceTable(boolean referenceTable) {
		this.referenceTable = referenceTable;
	}

	public boolean isHavingChildren() {
		return havingChildren;
	}

	public void setHavingChildren(boolean havingChildren) {
		this.havingChildren = havingChildren;
	}

	public boolean isHavingReferenceTables() {
		return havingReferenceTables;
	}

	public void setHavingReferenceTables(boolean havingReferenceTables) {
		this.havingReferenceTables = havingReferenceTables;
	}

	/**
	 * @return the archive store's column that identifies a record of the table
	 */
	public ColumnBean getUniqueRecordColumnBean() {
		return uniqueRecordColumnBean;
	}

	public void setUniqueRecordColumnBean(ColumnBean uniqueRecordColumnBean) {
		this.uniqueRecordColumnBean = uniqueRecordColumnBean;
	}

	public List<ColumnBean> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<ColumnBean> columnList) {
		this.columnList = columnList == null ? new ArrayList<ColumnBean>() : columnList;
	}

	public List<ConstraintBean> getConstraintList() {
		return constraintList;
	}

	public void setConstraintList(List<ConstraintBean> constraintList) {
		this.constraintList = constraintList == null ? new ArrayList<ConstraintBean>() : constraintList;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (id ^ (id >>> 32));
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TableBean other = (TableBean) obj;
		if (id != other.id)
			return false;
		if (name == null) {
			return other.name == null;
		}
		return name.equals(other.name);
	}

	@Override
	public String toString() {
		return name;
	}
}
