package com.valmeto.fas.search;

import com.valmeto.fas.constants.FASConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds an ordered list of Criteria that toString joins into one parenthesised condition string.
 * The list is created by the first addCriteria call, so getCriteriaList returns null until
 * something has been added.
 */
public class SearchCriteriaBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Static copy of FASConstants.NUMBER_TYPES, shared by every instance. Criteria.toString looks
	 * up the upper-cased column type here, so an entry only matches if it is stored in upper case.
	 */
	private static List<String> numberTypes = new ArrayList<String>();

	static {
		for (String type : FASConstants.NUMBER_TYPES) {
			numberTypes.add(type);
		}
	}

	private List<Criteria> criteriaList;

	public List<Criteria> getCriteriaList() {
		return criteriaList;
	}

	/**
	 * Appends at the end. A NullPointerException from add means the list does not exist yet, so
	 * the catch creates it and adds the same criterion once more.
	 */
	public void addCriteria(String tableName, String columnName,
			String columnType, String operator, Object value,
			String leftParanthesis, String rightParanthesis,
			String caseInsensitive, String condition) {
		try {
			criteriaList.add(new Criteria(tableName, columnName, columnType,
					operator, value, leftParanthesis, rightParanthesis,
					caseInsensitive, condition));
		} catch (NullPointerException e) {
			criteriaList = new ArrayList<Criteria>();
			criteriaList.add(new Criteria(tableName, columnName, columnType,
					operator, value, leftParanthesis, rightParanthesis,
					caseInsensitive, condition));
		}
	}

	/**
	 * Six-argument form: the parentheses and caseInsensitive stay null, so toString writes no
	 * bracket text for this criterion.
	 */
	public void addCriteria(String tableName, String columnName,
			String columnType, String operator, Object value, String condition) {
		try {
			criteriaList.add(new Criteria(tableName, columnName, columnType,
					operator, value, condition));
		} catch (NullPointerException e) {
			criteriaList = new ArrayList<Criteria>();
			criteriaList.add(new Criteria(tableName, columnName, columnType,
					operator, value, condition));
		}

	}

	/**
	 * Inserts at index. On the first call the list is new and empty, so only index 0 is accepted;
	 * any other index makes ArrayList.add throw IndexOutOfBoundsException.
	 */
	public void addCriteria(int index, String tableName, String columnName,
			String columnType, String operator, Object value,
			String leftParanthesis, String rightParanthesis,
			String caseInsensitive, String condition) {
		try {
			criteriaList.add(index, new Criteria(tableName, columnName,
					columnType, operator, value, leftParanthesis,
					rightParanthesis, caseInsensitive, condition));
		} catch (NullPointerException e) {
			criteriaList = new ArrayList<Criteria>();
			criteriaList.add(index, new Criteria(tableName, columnName,
					columnType, operator, value, leftParanthesis,
					rightParanthesis, caseInsensitive, condition));
		}
	}

	public void addCriteria(int index, String tableName, String columnName,
			String columnType, String operator, Object value, String condition) {
		try {
			criteriaList.add(index, new Criteria(tableName, columnName,
					columnType, operator, value, condition));
		} catch (NullPointerException e) {
			criteriaList = new ArrayList<Criteria>();
			criteriaList.add(index, new Criteria(tableName, columnName,
					columnType, operator, value, condition));
		}
	}

	/**
	 * Each criterion is followed by its own condition, except the last, so the last condition is
	 * never written. For example, "T.A = 1" with condition AND followed by "T.B = 'x'" gives " (
	 * T.A = 1  AND T.B = 'x'  ) ". A null or empty list gives "", and null entries are skipped.
	 */
	@Override
	public String toString() {
		StringBuffer searchCriteria = new StringBuffer();
		if (criteriaList == null) {
			return searchCriteria.toString();
		}
		Iterator<Criteria> criteriaIterator = criteriaList.iterator();
		if (criteriaIterator.hasNext()) {
			searchCriteria.append(" ( ");
			while (criteriaIterator.hasNext()) {
				Criteria criteria = criteriaIterator.next();
				if (criteria != null) {
					searchCriteria.append(criteria.toString());
					if (criteriaIterator.hasNext()) {
						searchCriteria.append(" " + criteria.getCondition()
								+ " ");
					}
				}
			}
			searchCriteria.append(" ) ");
		}
		return searchCriteria.toString();
	}

	/**
	 * One comparison. Neither remove nor caseInsensitive is read by toString.
	 */
	public static class Criteria implements Serializable {
		private String tableName;
		private String columnName;
		private String columnType;
		private String operator;
		private Object value;
		private boolean remove = false;

		private String leftParanthesis;
		private String rightParanthesis;
		private String caseInsensitive;

		private String condition;

		public Criteria(String tableName, String columnName, String columnType,
				String operator, Object value, String leftParanthesis,
				String rightParanthesis, String caseInsensitive, String condition) {
			super();
			this.tableName = tableName;
			this.columnName = columnName;
			this.columnType = columnType;
			this.operator = operator;
			this.value = value;
			this.leftParanthesis = leftParanthesis;
			this.rightParanthesis = rightParanthesis;
			this.caseInsensitive = caseInsensitive;
			this.condition = condition;
		}

		public Criteria(String tableName, String columnName, String columnType,
				String operator, Object value, String condition) {
			super();
			this.tableName = tableName;
			this.columnName = columnName;
			this.columnType = columnType;
			this.operator = operator;
			this.value = value;
			this.condition = condition;

		}

		public String getCondition() {
			return condition;
		}

		/**
		 * @return the tableName, with "x005C" turned back into a backslash
		 */
		public String getTableName() {
			// Only this getter and getColumnName decode "x005C". toString uses the raw fields, so
			// the rendered text keeps the encoded form.
			return tableName.replace("x005C", "\\");
		}

		public boolean getRemove() {
			return remove;
		}

		public void setRemove(boolean remove) {
			this.remove = remove;
		}

		@Override
		public String toString() {
			StringBuffer criteria = new StringBuffer();
			if (leftParanthesis != null) {
				criteria.append(leftParanthesis + " ");
			}
			// A null or empty-string value writes only column and operator, for an operator that
			// takes no operand.
			if (value != null && !value.equals("")) {
				// Numeric column types are written unquoted, as in "T.AMT > 5". Other types are
				// written in single quotes, as in "T.NAME = 'x'". The operator must be non-null on
				// this path, or equals throws.
				if (columnType != null
						&& numberTypes.contains(columnType.toUpperCase())) {
					// IN and NOT IN only wrap the value in parentheses and add no quotes, so the
					// value must already be a comma-separated list formatted for its type. The
					// match is case-sensitive, so "in" takes the plain branch.
					if (operator.equals("IN") || operator.equals("NOT IN")) {
						criteria.append(tableName + "." + columnName + " "
								+ operator + " (" + value + ") ");
					} else {
						criteria.append(tableName + "." + columnName + " "
								+ operator + " " + value + " ");
					}
				} else {
					if (operator.equals("IN") || operator.equals("NOT IN")) {
						criteria.append(tableName + "." + columnName + " "
								+ operator + " (" + value + ") ");
					} else {
						criteria.append(tableName + "." + columnName + " "
								+ operator + " '" + value + "' ");
					}
				}
			} else {
				criteria.append(tableName + "." + columnName + " " + operator
						+ " ");
			}
			if (rightParanthesis != null) {
				criteria.append(rightParanthesis + " ");
			}
			return criteria.toString();
		}

		/**
		 * @return the columnName, with "x005C" turned back into a backslash
		 */
		public String getColumnName() {
			return columnName.replace("x005C", "\\");
		}

		/**
		 * @param columnName
		 *            the columnName to set
		 */
		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		/**
		 * @return the columnType
		 */
		public String getColumnType() {
			return columnType;
		}

		/**
		 * @param columnType
		 *            the columnType to set
		 */
		public void setColumnType(String columnType) {
			this.columnType = columnType;
		}

		/**
		 * @return the operator
		 */
		public String getOperator() {
			return operator;
		}

		/**
		 * @param operator
		 *            the operator to set
		 */
		public void setOperator(String operator) {
			this.operator = operator;
		}

		/**
		 * @return the value
		 */
		public Object getValue() {
			return value;
		}

		/**
		 * @param value
		 *            the value to set
		 */
		public void setValue(Object value) {
			this.value = value;
		}

		/**
		 * @return the leftParanthesis
		 */
		public String getLeftParanthesis() {
			return leftParanthesis;
		}

		/**
		 * @param leftParanthesis
		 *            the leftParanthesis to set
		 */
		public void setLeftParanthesis(String leftParanthesis) {
			this.leftParanthesis = leftParanthesis;
		}

		/**
		 * @return the rightParanthesis
		 */
		public String getRightParanthesis() {
			return rightParanthesis;
		}

		/**
		 * @param rightParanthesis
		 *            the rightParanthesis to set
		 */
		public void setRightParanthesis(String rightParanthesis) {
			this.rightParanthesis = rightParanthesis;
		}

		/**
		 * @param tableName
		 *            the tableName to set
		 */
		public void setTableName(String tableName) {
			this.tableName = tableName;
		}

		/**
		 * @param condition
		 *            the condition to set
		 */
		public void setCondition(String condition) {
			this.condition = condition;
		}

		/**
		 * @return the caseInsensitive
		 */
		public String getCaseInsensitive() {
			return caseInsensitive;
		}

		/**
		 * @param caseInsensitive
		 *            the caseInsensitive to set
		 */
		public void setCaseInsensitive(String caseInsensitive) {
			this.caseInsensitive = caseInsensitive;
		}

	}
}
