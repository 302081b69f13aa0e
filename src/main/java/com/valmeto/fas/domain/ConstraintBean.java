package com.valmeto.fas.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A constraint of an archived table (primary key, unique or referential) as kept in the repository
 * metadata, with its columns in position order.
 * 
 * The column list is never null and is filled by the DAOs one metadata row at a time. A referential
 * constraint refers to the constraint it references (refConstraint); getRefColumnMap() pairs the
 * columns of both by position. Two beans are equal when they have the same id and name, so that the
 * rows of one constraint are gathered into one bean.
 */
public class ConstraintBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Constraint types as stored in the repository metadata.
	 */
	public static final class TYPE {
		public static final String REFERENTIAL = "R";

		private TYPE() {
		}
	}

	/**
	 * A column of a constraint. A constant column holds a literal value instead of a column name.
	 */
	public static class ConstraintColumn implements Serializable {
		private static final long serialVersionUID = 1L;
		private String columnName;
		private String columnType;
		private boolean constant;

		public ConstraintColumn(String columnName, String columnType, boolean constant) {
			this.columnName = columnName;
			this.columnType = columnType;
			this.constant = constant;
		}

		public String getColumnName() {
			return columnName;
		}

		public String getColumnType() {
			return columnType;
		}

		public boolean isConstant() {
			return constant;
		}

		/**
		 * @return the column name (or the constant's value), as written into the queries
		 */
		@Override
		public String toString() {
			return columnName;
		}
	}

	private long id;
	private String name;
	private String type;
	private String refSchema;
	private String refTable;
	private String checkCondition;
	private ConstraintBean refConstraint;
	private List<ConstraintColumn> constraintColumnList = new ArrayList<ConstraintColumn>();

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRefSchema() {
		return refSchema;
	}

	public void setRefSchema(String refSchema) {
		this.refSchema = refSchema;
	}

	public String getRefTable() {
		return refTable;
	}

	public void setRefTable(String refTable) {
		this.refTable = refTable;
	}

	public String getCheckCondition() {
		return checkCondition;
	}

	public void setCheckCondition(String checkCondition) {
		this.checkCondition = checkCondition;
	}

	/**
	 * @return the constraint referenced by this (referential) constraint
	 */
	public ConstraintBean getRefConstraint() {
		return refConstraint;
	}

	public void setRefConstraint(ConstraintBean refConstraint) {
		this.refConstraint = refConstraint;
	}

	/**
	 * @return the columns of the constraint in position order; callers add to this list
	 */
	public List<ConstraintColumn> getConstraintColumnList() {
		return constraintColumnList;
	}

	/**
	 * Pairs each column of this constraint with the column at the same position in the referenced
	 * constraint, in position order (child column -> parent column). Empty when there is no
	 * referenced constraint.
	 */
	public Map<ConstraintColumn, ConstraintColumn> getRefColumnMap() {
		Map<ConstraintColumn, ConstraintColumn> refColumnMap = new LinkedHashMap<ConstraintColumn, ConstraintColumn>();
		if (refConstraint != null) {
			List<ConstraintColumn> refColumnList = refConstraint.getConstraintColumnList();
			int count = Math.min(constraintColumnList.size(), refColumnList.size());
			for (int i = 0; i < count; i++) {
				refColumnMap.put(constraintColumnList.get(i), refColumnList.get(i));
			}
		}
		return refColumnMap;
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
		ConstraintBean other = (ConstraintBean) obj;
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
