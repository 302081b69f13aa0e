/*
 * Builds SQL text for archived tables. It produces entity select and delete statements that join
 * related tables through referential constraints and apply search criteria, plus retention, legal
 * hold, tagging, expiry and browse queries. buildSelectQuery is the main path: when an ids map is
 * given, applyStartFilters rewrites the criteria and stores the table's key constraints and their
 * counts in instance fields. Then buildSelectClause and buildCriteria write the SELECT, FROM and
 * WHERE, and applyEndFilters appends the key columns from those stored fields. buildCriteria picks
 * the tables to join with getCriteriaTableSet and a depth-first search in getJoinTableSet, and
 * buildJoinTableWhereClause turns the constraints among them into predicates. The stored
 * constraints and counters are used up by applyEndFilters, so one instance builds one query at a
 * time, with the start filters before the end filters.
 */
package com.valmeto.fas.util;

import com.applimation.factory.AMBeanFactory;
import com.applimation.util.DateUtil;
import com.applimation.util.StringUtil;
import com.valmeto.fas.bean.RetentionPolicyBean;
import com.valmeto.fas.connection.RainConnection;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.ConstraintBean.ConstraintColumn;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;
import com.valmeto.fas.search.SearchCriteriaBean.Criteria;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Overrides the query hooks of QueryConstructUtil and adds retention, legal hold, tagging and
 * expiry helpers; appendSecuritySql and getAliasTablesColumns, called near the end, come from the
 * parent class.
 */
public class RainQueryConstructUtil extends QueryConstructUtil{
private static final Log logger = LogFactory.getLog(SandQueryConstructUtil.class);
	
	/**
	 * Key constraints of the table last handled by applyStartFilters, fetched from ILMMetadataDAO;
	 * applyEndFilters appends one select column for each entry. It stays null until the start
	 * filters have run, and while it is null the end filters return the query unchanged.
	 */
	List<ConstraintBean> pkfkcolumnNames=null;
	/**
	 * Counts of unique (U), primary (P) and referential (R) constraints in pkfkcolumnNames.
	 * applyStartFilters sets them and applyEndFilters counts each down while numbering the aliases
	 * it appends, so they hold meaningful values only between those two calls.
	 */
	int uniqueKeyCount=0;
	int primaryKeyCount =0;
	int referenceKeyCount=0;
	/**
	 * Column holding bracketed retention policy tags; the retention queries below match it with
	 * LIKE '%[policy]%'.
	 */
	public static final String POLICY_METAFIELD = "npa_metafield10";
	/**
	 * Column holding bracketed legal hold case names, matched the same way as the policy tags.
	 */
	public static final String LEGALHOLD_METAFIELD = "npa_legal_hold";


	/**
	 * Builds the select for one table in stages that share instance state. The optional start
	 * filters rewrite the criteria and record key constraints, buildSelectClause and buildCriteria
	 * produce the statement, and the optional end filters append the key columns. Passing ids
	 * switches both filter stages on together.
	 */
	@Override
	public String buildSelectQuery(TableBean table, TableBean drivingTable, List<TableBean> entityTableList,
			SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn, boolean includeJoinWithJobId, boolean isRestoreFlow, boolean isRefTable,Map<String ,Integer > ids) {
		logger.info("in buildSelectQuery :: " + table.getName());
		// The counters are zeroed first so that numbering left over from an earlier query on this
		// instance cannot leak into the aliases appended at the end.
		referenceKeyCount=0;
		primaryKeyCount =0;
		uniqueKeyCount=0;
		// applyStartFilters unboxes entityId, userId and repId from ids, so a given map must hold
		// all three keys or a NullPointerException follows; a null ids gives a plain join query
		// with no key columns.
		if(ids!=null) {
			applyStartFilters(table,drivingTable,entityTableList,searchCriteria,includeUniqueRecordColumn,includeJoinWithJobId,isRestoreFlow,isRefTable,ids);

		}
		List<Criteria> cListFinal = searchCriteria.getCriteriaList();
		// Gives AND to each criterion whose condition is null and which is followed by a non-null
		// one. buildWhereClause prints the earlier kept criterion's condition before the next, so
		// criteria A and B with A's condition null come out as A AND B. The last criterion's
		// condition is never printed, so it is left alone.
		for(int index = 0;index < searchCriteria.getCriteriaList().size();index++) {
			Criteria criteria = cListFinal.get(index);
			if(index+1 < searchCriteria.getCriteriaList().size() && cListFinal.get(index+1) != null)
				if(null == criteria.getCondition()) {
					criteria.setCondition("AND");
				}
		}
		// The select clause starts the buffer, and buildCriteria appends FROM, WHERE and the join
		// predicates to that same buffer.
		StringBuffer selectQuery = new StringBuffer(buildSelectClause(table.getColumnList(), table.getUniqueRecordColumnBean(), includeUniqueRecordColumn, isRestoreFlow));
		String queryis=buildCriteria(selectQuery, table, drivingTable, entityTableList, searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId);
		String query="";
		// applyEndFilters splits at " FROM " and extends the part before it, so it runs on the
		// finished statement, not on the select clause alone.
		if(ids!=null) {
			query=applyEndFilters(queryis);
		}else {
			query=queryis;
		}
		return query;
	}

	/**
	 * Builds one select per entity table, keyed by that TableBean; each call passes null ids and
	 * isRefTable false, so no filter stage runs here. The HashMap does not keep the order of
	 * entityTableList.
	 */
	@Override
	public Map<TableBean, String> buildSelectQueryForEntity(TableBean drivingTable, List<TableBean> entityTableList,
			SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn, boolean includeJoinWithJobId, boolean isRestoreFlow, Map<String ,Integer > ids) {
		Map<TableBean, String> entityTableQueryMap = new HashMap<TableBean, String>();
		for(TableBean table : entityTableList) {
			entityTableQueryMap.put(table, buildSelectQuery(table, drivingTable, entityTableList, searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId, isRestoreFlow, false, null));
		}
		return entityTableQueryMap;
	}

	/**
	 * Lists each table as schema.name with its bare name as alias, separated by commas, so the
	 * tables form a cross product that the join predicates narrow. The order follows the set's
	 * iteration. For ORDERS and LINES in schema S this gives " FROM S.ORDERS ORDERS  ,  S.LINES
	 * LINES " in either order.
	 */
	private String buildFromClause(Set<TableBean> tableSet) {
		StringBuffer fromClause = new StringBuffer(" FROM ");
		for(Iterator<TableBean> tableIerator = tableSet.iterator();tableIerator.hasNext();) {
			TableBean table = tableIerator.next();
			fromClause.append(table.getFasSchema() + "."+table.getName() + " " + table.getName() + " ");
			if(tableIerator.hasNext()) {
				fromClause.append(" , ");
			}
		}
		return fromClause.toString();
	}

	/**
	 * Writes each column as table.column, both quoted by StringUtil, with the column name as
	 * alias. DISTINCT is added when includeUniqueRecordColumn is set, and the unique record column
	 * then follows the last column, aliased by its display name. Because that addition sits inside
	 * the loop, an empty column list yields only the SELECT keyword.
	 */
	private String buildSelectClause(List<ColumnBean> columnList, ColumnBean uniqueRecordColumnName, boolean includeUniqueRecordColumn ,boolean isRestoreFlow) {
		StringBuffer selectClause=new StringBuffer();
		selectClause.append(" SELECT ");
		if(includeUniqueRecordColumn) {
			selectClause.append(" DISTINCT ");
		}
		for(Iterator<ColumnBean> columnIterator = columnList.iterator();columnIterator.hasNext();) {
			ColumnBean column = columnIterator.next();
			// Outside the restore flow an exotic column is not read itself: the unique record
			// column is selected in its place under the exotic column's name, so the result keeps
			// the same column names. uniqueRecordColumnName must then be non-null.
			if(column.isExotic() && !isRestoreFlow) {
				selectClause.append(StringUtil.surroundWithQuotes(column.getTableName()) + "." + StringUtil.surroundWithQuotes(uniqueRecordColumnName.getColumnName()) +" "+ StringUtil.surroundWithQuotes(column.getColumnName())+" ");
			}
			else {
				selectClause.append(StringUtil.surroundWithQuotes(column.getTableName()) + "." + StringUtil.surroundWithQuotes(column.getColumnName())+" "+ StringUtil.surroundWithQuotes(column.getColumnName())+" ");
			}
			if(columnIterator.hasNext())
				selectClause.append(" , ");
			else {

				// The appended unique record column is qualified with the table name of the last
				// column in the list.
				if(includeUniqueRecordColumn)
					selectClause.append(" , " + StringUtil.surroundWithQuotes(column.getTableName()) + "." + StringUtil.surroundWithQuotes(uniqueRecordColumnName.getColumnName()) +" "+ StringUtil.surroundWithQuotes(uniqueRecordColumnName.getDisplayName()));
			}
		}
		return selectClause.toString();
	}

	/**
	 * A table is a child when one of its referential constraints names the given table as
	 * referenced table, compared case-insensitively. A table that references itself counts as its
	 * own child. Only tables in entityTableList are considered.
	 */
	public Set<TableBean> getChildTableSet(TableBean tableBean, List<TableBean> entityTableList) {
		Set<TableBean> childTableSet = new HashSet<TableBean>();
		for(TableBean entityTable : entityTableList) {
			for(ConstraintBean constraint : entityTable.getConstraintList()) {
				if(ConstraintBean.TYPE.REFERENTIAL.equalsIgnoreCase(constraint.getType()) && constraint.getRefTable().equalsIgnoreCase(tableBean.getName())) {
					childTableSet.add(entityTable);
				}
			}
		}
		return childTableSet;
	}

	/**
	 * Walks the other way: for each referential constraint of the table, it adds the first entity
	 * table whose name matches the referenced table. Referenced tables outside entityTableList are
	 * dropped.
	 */
	private Set<TableBean> getParentTableSet(TableBean tableBean, List<TableBean> entityTableList) {
		Set<TableBean> parentTableSet = new HashSet<TableBean>();
		for(ConstraintBean constraint : tableBean.getConstraintList()) {
			if(ConstraintBean.TYPE.REFERENTIAL.equalsIgnoreCase(constraint.getType())) {
				for(TableBean entityTable : entityTableList) {
					if(entityTable.getName().equalsIgnoreCase(constraint.getRefTable())) {
						parentTableSet.add(entityTable);
						break;
					}
				}
			}
		}
		return parentTableSet;
	}

	/**
	 * Collects the entity tables named by the criteria, including criteria flagged for removal.
	 * Criteria naming no entity table add nothing, and an empty result means the criteria need no
	 * joins.
	 */
	private Set<TableBean> getCriteriaTableSet(SearchCriteriaBean searchCriteria, List<TableBean> entityTableList) {
		Set<TableBean> criteriaTableSet = new HashSet<TableBean>();
		for(Criteria criteria : searchCriteria.getCriteriaList()) {
			for(TableBean tableBean : entityTableList) {
				if(tableBean.getName().equalsIgnoreCase(criteria.getTableName())) {
					criteriaTableSet.add(tableBean);
					break;
				}
			}
		}
		return criteriaTableSet;
	}

	/**
	 * Depth-first search from currentTable to criteriaTable, trying children first and parents
	 * only when no child path exists. It returns the tables on the path found, including
	 * criteriaTable but not the start, or an empty set when the target is unreachable. For driving
	 * table A, child B referencing A and C referencing B, a search for C from A visits B, finds C
	 * among B's children and returns {B, C}. The first path found is kept, which need not be the
	 * shortest.
	 */
	private Set<TableBean> getJoinTableSet(TableBean criteriaTable, TableBean currentTable, List<TableBean> entityTableList, Set<TableBean> traversedTableList) {
		Set<TableBean> joinTableSet = new HashSet<TableBean>();
		boolean isCriteriaTableReached = false;
		Set<TableBean> serachTableSet = null;
		// One visited set is shared by every branch of a search, which stops cycles between
		// mutually referencing tables. As a result, a table visited on a failed branch is not
		// tried again from another branch.
		traversedTableList.add(currentTable);
		if(!currentTable.equals(criteriaTable)) {
			serachTableSet = getChildTableSet(currentTable, entityTableList);
			for(TableBean searchTable : serachTableSet) {
				if(searchTable.equals(criteriaTable)) {
					joinTableSet.add(searchTable);
					isCriteriaTableReached = true;
					break;
				}
				if(! traversedTableList.contains(searchTable)) {
					Set<TableBean> childJoinTableSet = getJoinTableSet(criteriaTable, searchTable, entityTableList, traversedTableList);
					if(childJoinTableSet.size() > 0) {
						joinTableSet.add(searchTable);
						joinTableSet.addAll(childJoinTableSet);
						isCriteriaTableReached = true;
						break;
					}
				}
			}
		}else {
			// A search whose start is the target returns just that table, so a criterion on the
			// queried table itself adds only that table.
			joinTableSet.add(currentTable);
			isCriteriaTableReached = true;
		}
		// Parent links are searched only when no path was found through children, so a child path
		// wins even when a parent link is shorter.
		if(!isCriteriaTableReached) {
			serachTableSet = getParentTableSet(currentTable, entityTableList);
			for(TableBean searchTable : serachTableSet) {
				if(searchTable.equals(criteriaTable)) {
					joinTableSet.add(searchTable);
					isCriteriaTableReached = true;
					break;
				}
				if(! traversedTableList.contains(searchTable)) {
					Set<TableBean> childJoinTableSet = getJoinTableSet(criteriaTable, searchTable, entityTableList, traversedTableList);
					if(childJoinTableSet.size() > 0) {
						joinTableSet.add(searchTable);
						joinTableSet.addAll(childJoinTableSet);
						isCriteriaTableReached = true;
						break;
					}
				}
			}
		}
		return joinTableSet;
	}

	/**
	 * Maps each table in the join set to those of its referential constraints whose referenced
	 * table is also in the set; tables without such constraints map to an empty list. For {A, B,
	 * C}, where B references A and C references B, the map is A to [], B to [B->A] and C to
	 * [C->B].
	 */
	private Map<TableBean, List<ConstraintBean>> getJoinTableConstraintMap(Set<TableBean> joinTableSet){
		Map<TableBean, List<ConstraintBean>> tableContraintMap = new HashMap<TableBean, List<ConstraintBean>>();
		for(TableBean tableBean : joinTableSet) {
			List<ConstraintBean> tableConstraintList = new ArrayList<ConstraintBean>();
			List<ConstraintBean> constraintList = tableBean.getConstraintList();
			for(ConstraintBean constraintBean : constraintList) {
				if(ConstraintBean.TYPE.REFERENTIAL.equalsIgnoreCase(constraintBean.getType())) {
					for(TableBean joinTable : joinTableSet) {
						if(constraintBean.getRefTable().equalsIgnoreCase(joinTable.getName())) {
							tableConstraintList.add(constraintBean);
							break;
						}
					}
				}
			}
			tableContraintMap.put(tableBean, tableConstraintList);
		}
		return tableContraintMap;
	}

	/**
	 * The outer for loop and the inner while share one iterator, so the inner loop drains every
	 * criterion in the first pass and the whole list sits in one pair of parentheses. An empty
	 * list leaves just " WHERE ". Each kept criterion adds its left parenthesis, its predicate and
	 * its right parenthesis.
	 */
	private String buildWhereClause(SearchCriteriaBean searchCriteriaBean, List<TableBean> entityTableList) {
		StringBuffer searchCriteria=new StringBuffer();
		searchCriteria.append(" WHERE ");
		for(Iterator<Criteria> criteriaIterator = searchCriteriaBean.getCriteriaList().iterator();criteriaIterator.hasNext();) {
			searchCriteria.append(" ( ");
			Criteria oldCriteria=null;
			while(criteriaIterator.hasNext()) {
				Criteria criteria = criteriaIterator.next();
				// Criteria flagged by applyStartFilters are skipped. oldCriteria is not updated
				// for them, so the condition printed before the next kept criterion comes from the
				// last kept one.
				if(criteria.getRemove())
					continue;
				if(oldCriteria != null)
					searchCriteria.append(" " + oldCriteria.getCondition() + " ");
				if(criteria != null) {
					oldCriteria=criteria;
					if(criteria.getLeftParanthesis()!=null) {
						searchCriteria.append(criteria.getLeftParanthesis() + " ");
					}
				// Values are written as given, without quoting or escaping, so string and date
				// values must already carry their quotes, as applyStartFilters adds them. A null
				// or empty value takes the last branch, which writes column and operator only, the
				// form unary operators such as IS NULL need.
				if(criteria.getValue() != null && !criteria.getValue().equals("")) {
					// Number types take the value as a raw literal; IN and NOT IN put parentheses
					// around it, so value 1,2 with IN gives IN (1,2).
					if(criteria.getColumnType()!=null && ColumnBean.getNumberFormatColumnTypeList().contains(criteria.getColumnType().toUpperCase())) {
						if(criteria.getOperator().equals("IN") || criteria.getOperator().equals("NOT IN"))
							searchCriteria.append(StringUtil.surroundWithQuotes(criteria.getTableName()) + "." +StringUtil.surroundWithQuotes(criteria.getColumnName()) + " " + criteria.getOperator() + " (" + criteria.getValue() + ") ");
						else
							searchCriteria.append(StringUtil.surroundWithQuotes(criteria.getTableName()) + "."  +StringUtil.surroundWithQuotes(criteria.getColumnName()) + " " + criteria.getOperator() + " " + criteria.getValue() + " ");
					} else if(criteria.getColumnType() != null && ColumnBean.getDateFormatColumnTypeList().contains(criteria.getColumnType().toUpperCase())) {
						// For date types the format comes from DateUtil, and any failure to read
						// it becomes a RuntimeException that stops the build. IN, NOT IN and the
						// remaining operators compare the column rendered by TO_CHAR as text. The
						// operators >, >=, < and <= convert the value with TO_DATE instead, so
						// they compare dates rather than strings.
						String defaultSearchDateFormat = "";
						try {
							defaultSearchDateFormat = DateUtil.getDefaultSearchDateFormat();
						}
						catch(Exception e) {
							throw new RuntimeException("An error occurred while getting default search format ", e);
						}
						if(criteria.getOperator().equals("IN") || criteria.getOperator().equals("NOT IN"))
							searchCriteria.append("TO_CHAR" +"(" + StringUtil.surroundWithQuotes(criteria.getTableName()) + "."+StringUtil.surroundWithQuotes(criteria.getColumnName()) + ", '" +  defaultSearchDateFormat + "') " + criteria.getOperator() + " (" + criteria.getValue() + ") ");
						else if(criteria.getOperator().equals(">") || criteria.getOperator().equals(">=") || criteria.getOperator().equals("<") || criteria.getOperator().equals("<="))
							searchCriteria.append(StringUtil.surroundWithQuotes(criteria.getTableName()) + "."+StringUtil.surroundWithQuotes(criteria.getColumnName()) + " " + criteria.getOperator() + " TO_DATE(" + criteria.getValue() + ", '" +  defaultSearchDateFormat + "') ");
						else
							searchCriteria.append("TO_CHAR" +"(" + StringUtil.surroundWithQuotes(criteria.getTableName()) + "."+StringUtil.surroundWithQuotes(criteria.getColumnName()) + ", '" +  defaultSearchDateFormat + "') " + criteria.getOperator() + " " + criteria.getValue() + " ");
					} else {
						// Other types compare directly. When getCaseInsensitive is the text true,
						// in any case, both the column and the value are wrapped in UPPER.
						if(criteria.getOperator().equals("IN") || criteria.getOperator().equals("NOT IN")) {
							if(criteria.getCaseInsensitive() != null && criteria.getCaseInsensitive().equalsIgnoreCase("true")) {
								searchCriteria.append("UPPER" + "(" + StringUtil.surroundWithQuotes(criteria.getTableName()) + "." +StringUtil.surroundWithQuotes(criteria.getColumnName()) + ") " + criteria.getOperator() + " (" + "UPPER" + "(" + criteria.getValue() + ")) ");
							} else {
								searchCriteria.append(StringUtil.surroundWithQuotes(criteria.getTableName()) + "." +StringUtil.surroundWithQuotes(criteria.getColumnName()) + " " + criteria.getOperator() + " (" + criteria.getValue() + ") ");
							}
						} else {
							if(criteria.getCaseInsensitive() != null && criteria.getCaseInsensitive().equalsIgnoreCase("true")) {
								searchCriteria.append("UPPER" + "(" + StringUtil.surroundWithQuotes(criteria.getTableName()) + "." +StringUtil.surroundWithQuotes(criteria.getColumnName()) + ") " + criteria.getOperator() + " " + "UPPER" + "(" + criteria.getValue() + ") ");
							} else {
								searchCriteria.append(StringUtil.surroundWithQuotes(criteria.getTableName()) + "." +StringUtil.surroundWithQuotes(criteria.getColumnName()) + " " + criteria.getOperator() + " " + criteria.getValue() + " ");
							}
						}
					}
				} else {
					searchCriteria.append(StringUtil.surroundWithQuotes(criteria.getTableName()) + "." +StringUtil.surroundWithQuotes(criteria.getColumnName()) + " " + criteria.getOperator() + " ");
				}
				if(criteria.getRightParanthesis()!=null) {
					searchCriteria.append(criteria.getRightParanthesis() + " ");
				}
			}
			}
			// Closes the group opened at the top of the loop.
			searchCriteria.append(" ) ");
		}
		return searchCriteria.toString();
	}

	/**
	 * Builds the join predicates as nested groups. Column pairs inside a constraint are joined by
	 * AND, constraints of one table by OR, and table groups by AND, all inside one outer pair of
	 * parentheses. For B with one constraint to A pairing A_ID with ID, the result has the shape (
	 * ( ( B.A_ID = A.ID ) ) ), with names quoted by StringUtil.
	 */
	private String buildJoinTableWhereClause(Map<TableBean, List<ConstraintBean>> joinTableConstraintMap, boolean includeJoinWithJobId) {
		StringBuffer whereClause = new StringBuffer();
		Iterator<Entry<TableBean, List<ConstraintBean>>> joinTableConstraintMapIterator = joinTableConstraintMap.entrySet().iterator();
		StringBuffer tableWhereClause = null;
		// The opening parenthesis exists only for a non-empty map. It leaves whereClause three
		// characters long, which is why the later check uses a length above 3 to tell whether a
		// table group was already written.
		if(joinTableConstraintMap.entrySet().size() > 0 ) {
			whereClause.append(" ( ");
		}
		while(joinTableConstraintMapIterator.hasNext()) {
			tableWhereClause = new StringBuffer();
			Map.Entry<TableBean, List<ConstraintBean>> entry = joinTableConstraintMapIterator.next();
			TableBean tableBean = entry.getKey();
			List<ConstraintBean> constraintList = entry.getValue();
			Iterator<ConstraintBean> constraintIterator = constraintList.iterator();
			StringBuffer constraintWhereClause = null;
			while(constraintIterator.hasNext()) {
				constraintWhereClause = new StringBuffer();
				ConstraintBean constraintBean = constraintIterator.next();
				Iterator <Entry<ConstraintColumn, ConstraintColumn>> refColumnIterator = constraintBean.getRefColumnMap().entrySet().iterator();
				StringBuffer constColumnWhereClause = null;
				while(refColumnIterator.hasNext()) {
					constColumnWhereClause = new StringBuffer();
					Entry<ConstraintColumn, ConstraintColumn> refColumnEntry = refColumnIterator.next();
					ConstraintColumn refConstraintColumn = refColumnEntry.getValue();
					// When both columns share a type, plain equality is used; a constant on the
					// referenced side is written on its own, without a table prefix.
					if(refConstraintColumn.getColumnType().equalsIgnoreCase(refColumnEntry.getKey().getColumnType())) {
						constColumnWhereClause.append(
								StringUtil.surroundWithQuotes(tableBean.getName()) + "." + 
										StringUtil.surroundWithQuotes( refColumnEntry.getKey().toString())
								);
						constColumnWhereClause.append(" = ");
						if(refConstraintColumn.isConstant()) {
							constColumnWhereClause.append(
									StringUtil.surroundWithQuotes(refColumnEntry.getValue().toString())
									);
						}else {
							constColumnWhereClause.append(
									StringUtil.surroundWithQuotes(constraintBean.getRefTable()) + "." +
											StringUtil.surroundWithQuotes(refColumnEntry.getValue().toString())
									);
						}
					}else {
						// When the types differ, each side is prefixed with '' || so the database
						// compares both as strings. A constant key column is written as a
						// single-quoted literal.
						if(refColumnEntry.getKey().isConstant()) {
							constColumnWhereClause.append(" '' || " + "'" + refColumnEntry.getKey().toString() + "'");
						}else {
							constColumnWhereClause.append(" '' || " +
									StringUtil.surroundWithQuotes(tableBean.getName())+ "." +StringUtil.surroundWithQuotes( refColumnEntry.getKey().toString()));
						}
						constColumnWhereClause.append(" =  '' || ");
						if(refConstraintColumn.isConstant()) {
							constColumnWhereClause.append(StringUtil.surroundWithQuotes( refColumnEntry.getValue().toString()));
						}else {
							constColumnWhereClause.append(
									StringUtil.surroundWithQuotes(constraintBean.getRefTable()) + "." + StringUtil.surroundWithQuotes(refColumnEntry.getValue().toString())
									);
						}
					}
					// Several column pairs of one constraint are joined by AND.
					if(constColumnWhereClause != null && constColumnWhereClause.length() > 0) {
						if(constraintWhereClause.length() > 0) {
							constraintWhereClause.append(" AND ");
						}
						constraintWhereClause.append(constColumnWhereClause);
					}
				}

				// With includeJoinWithJobId, each constraint also requires the job id columns of
				// the child and the referenced table to be equal, so rows only match within one
				// job.
				if(includeJoinWithJobId) {
					constraintWhereClause.append(" AND " + StringUtil.surroundWithQuotes(tableBean.getName()) + "." +  "APPLIMATION_JOB_ID" + " ");
					constraintWhereClause.append(" = ");
					constraintWhereClause.append(StringUtil.surroundWithQuotes(constraintBean.getRefTable()) + "." + "APPLIMATION_JOB_ID" + " ");
				}
				// Each constraint forms its own parenthesized group, and the groups of one table
				// are joined by OR, so a row matches when any one of its constraints holds.
				if(constraintWhereClause != null && constraintWhereClause.length() > 0) {
					if(tableWhereClause != null && tableWhereClause.length() > 0 ) {
						tableWhereClause.append(" OR ");
					}
					tableWhereClause.append(" ( ");
					tableWhereClause.append(constraintWhereClause);
					tableWhereClause.append(" ) ");
				}
			}
			if(tableWhereClause != null && tableWhereClause.length() > 0) {
				// Table groups after the first are joined by AND.
				if(whereClause.length() > 3 ) {
					whereClause.append(" AND ");
				}
				whereClause.append(" ( ");
				whereClause.append(tableWhereClause);
				whereClause.append(" ) ");
			}
		}
		if(joinTableConstraintMap.entrySet().size() > 0 ) {
			whereClause.append(" ) ");
		}
		return whereClause.toString();
	}

	/**
	 * The join set holds the queried table plus, for each criteria table, the path getJoinTableSet
	 * finds from the queried table. FROM lists these tables and WHERE holds the criteria; when
	 * more than one table is involved, the join predicates follow after AND. addDrivingTable
	 * becomes true when any criteria table differs from the queried table.
	 */
	@Override
	protected String buildCriteria(StringBuffer query, TableBean table, TableBean drivingTable, List<TableBean> entityTableList, SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn, boolean includeJoinWithJobId) {
		Set<TableBean> joinTableSet = new HashSet<TableBean>();
		Set<TableBean> criteriaTableSet=getCriteriaTableSet(searchCriteria, entityTableList);
		logger.info(criteriaTableSet.size());
		boolean addDrivingTable=false;
		for(TableBean tb:criteriaTableSet){
			if(! tb.getName().equalsIgnoreCase(table.getName())){
				addDrivingTable=true;
			}
		}
		// The driving table is added too only when the queried table has the driving table's name
		// and some criterion targets another table.
		if(table.getName().equals(drivingTable.getName()) && addDrivingTable){
			joinTableSet.add(table);
			joinTableSet.add(drivingTable);
		}else{
			joinTableSet.add(table);
		}
		for(TableBean criteriaTable:criteriaTableSet) {
			joinTableSet.addAll(getJoinTableSet(criteriaTable, table, entityTableList, new HashSet<TableBean>()));
		}
		query.append(buildFromClause(joinTableSet));
		query.append(buildWhereClause(searchCriteria, entityTableList));

		// A single table needs no join predicates. With no criteria the criteria table set is
		// empty, so the set holds only the queried table and no AND follows the bare WHERE.
		if(joinTableSet.size() > 1 ) {
			query.append(" AND ");
			Map<TableBean, List<ConstraintBean>> joinTableConstraintMap = getJoinTableConstraintMap(joinTableSet);
			query.append(buildJoinTableWhereClause(joinTableConstraintMap, includeJoinWithJobId));
		}
		return query.toString();
	}

	/**
	 * One delete statement per entity table, keyed by that table.
	 */
	@Override
	public Map<TableBean, String> buildDeleteStmtForEntity(TableBean drivingTable, List<TableBean> entityTableList,SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn ,boolean includeJoinWithJobId) {
		Map<TableBean, String> entityTableQueryMap = new HashMap<TableBean, String>();
		for(TableBean table : entityTableList) {
			entityTableQueryMap.put(table, buildDeleteStmt(table, drivingTable, entityTableList, searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId));
		}
		return entityTableQueryMap;
	}

	/**
	 * Deletes the rows of the table whose unique record column is in a subquery whose FROM and
	 * WHERE come from buildCriteria, so the criteria and joins pick the rows. The table name comes
	 * from the first column bean, so an empty column list throws IndexOutOfBoundsException. The
	 * closing parenthesis is added after buildCriteria returns.
	 */
	private String buildDeleteStmt(TableBean table, TableBean drivingTable, List<TableBean> entityTableList, SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn, boolean includeJoinWithJobId) {
		StringBuffer deleteStmt = new StringBuffer();
		String tableName = table.getColumnList().get(0).getTableName(); 
		deleteStmt.append(" DELETE " + " FROM " + table.getFasSchema() +"."+ tableName + " " +StringUtil.surroundWithQuotes(tableName) + " WHERE ");
		deleteStmt.append(StringUtil.surroundWithQuotes(tableName) + "." +StringUtil.surroundWithQuotes(table.getUniqueRecordColumnBean().getColumnName())+" ");
		deleteStmt.append(" IN (");
		deleteStmt.append(" SELECT ");
		if(includeUniqueRecordColumn)
			deleteStmt.append(" DISTINCT ");
		deleteStmt.append(StringUtil.surroundWithQuotes(tableName) + "." +StringUtil.surroundWithQuotes(table.getUniqueRecordColumnBean().getColumnName())+" "+ StringUtil.surroundWithQuotes(table.getUniqueRecordColumnBean().getDisplayName())+" ");
		return buildCriteria(deleteStmt, table, drivingTable, entityTableList, searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId) + ")";
	}

	/**
	 * This method builds the select query for the given table. The query is used to
	 * get primary key values for the table which have entity to provide legal hold
	 * 
	 * @param tableBean
	 * @param parentTableBean
	 * @param legalHoldCaseName
	 * @return String
	 */
	@Override
	public String buildSelectQueryForLegalHold(TableBean tableBean,
			TableBean parentTableBean, String legalHoldCaseName) {
		// Joins child to parent through each child constraint that references the parent, every
		// column pair followed by AND so the legal hold test closes the chain. When no constraint
		// matches, parent and child form a cross product filtered only by the hold. Names here are
		// not quoted.
		List<ConstraintBean> constraints = tableBean.getConstraintList();
		StringBuffer selectQuery = new StringBuffer();
		selectQuery.append(" SELECT  ");
		selectQuery.append(tableBean.getName());
		selectQuery.append(".npa_unique_record_index  FROM  ");
		selectQuery.append(parentTableBean.getFasSchema());
		selectQuery.append(".");
		selectQuery.append(parentTableBean.getName());
		selectQuery.append(" , ");
		selectQuery.append(tableBean.getFasSchema());
		selectQuery.append(".");
		selectQuery.append(tableBean.getName());
		selectQuery.append("  WHERE  ");
		// String.valueOf turns a null referenced table into the text null, so such constraints are
		// skipped instead of throwing.
		for (ConstraintBean constraintBean : constraints) {
			if (!String.valueOf(constraintBean.getRefTable())
					.equalsIgnoreCase(parentTableBean.getName())) {
				continue;
			}
			Map<ConstraintColumn, ConstraintColumn> refMap = constraintBean
					.getRefColumnMap();
			Iterator<Entry<ConstraintColumn, ConstraintColumn>> entries = refMap
					.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<ConstraintColumn, ConstraintColumn> entry = entries
						.next();
				// child_table.column = parent_table.column AND
				selectQuery.append(tableBean.getName());
				selectQuery.append(".");
				selectQuery.append(entry.getKey());
				selectQuery.append("  =  ");
				selectQuery.append(constraintBean.getRefTable());
				selectQuery.append(".");
				selectQuery.append(entry.getValue());
				selectQuery.append("  AND  ");
			}
		}
		selectQuery.append(parentTableBean.getName());
		selectQuery.append(".");
		selectQuery.append("npa_LEGAL_HOLD");
		selectQuery.append("  LIKE  ");
		selectQuery.append("'%[");
		// Single quotes in the case name are doubled so the name stays inside the string literal;
		// case ABC gives LIKE '%[ABC]%'.
		selectQuery.append(legalHoldCaseName.replace("'", "''"));
		selectQuery.append("]%'");
		return selectQuery.toString();
	}


	/**
	 * This method builds the select query for the given table. The query is used to
	 * get unique record index values of the records which are not under the given legal hold
	 * 
	 * @param schemaName
	 * @param tableName
	 * @param whereClause
	 * @param legalhold
	 * @return String
	 */

	public String constructSqlQueryForLHBcp(String schemaName, String tableName,
			String whereClause, String legalhold) {
		// The caller's whereClause is inserted as is and must start with its own WHERE; without
		// one, the method writes WHERE itself. Records qualify when their legal hold text lacks
		// the bracketed case name or is null.
		String searchColumns = StringUtil.surroundWithQuotes(tableName)+ "." +StringUtil.surroundWithQuotes("npa_unique_record_index");
		StringBuffer query = new StringBuffer(" SELECT  ");
		query.append(searchColumns);
		query.append("  FROM  "+StringUtil.surroundWithQuotes(schemaName) +"."+StringUtil.surroundWithQuotes(tableName) + " "+ StringUtil.surroundWithQuotes(tableName) +"");
		if (whereClause != null) {
			query.append(" ");
			query.append(whereClause);
			query.append(" AND  npa_"+ "LEGAL_HOLD"+" "+"NOT  LIKE  '%[" + legalhold
					+ "]" + "%" + "'" + " ");
			query.append(" " + "OR" + " " + " " + "npa" + "_" + "LEGAL_HOLD" + " "
					+ "IS" + " " + "NULL");
		} else {
			query.append("  WHERE  npa_"+ "LEGAL_HOLD"+" NOT  LIKE  '%[" + legalhold + "]"
					+ "%" + "'" + " ");
			query.append(" " + "OR" + " " + " " + "npa" + "_" + "LEGAL_HOLD" + " "
					+ "IS" + " " + "NULL");
		}
		logger.debug("SQL query for LH BCP file is ------> " +
				query.toString());
		return query.toString().trim();
	}

	/**
	 * This method builds the select query for the table, which is going to be set
	 * for retention
	 * 
	 * @param schemaName
	 * @param tableName
	 * @param newRetentionDate
	 * @param conflictResolve
	 * @return String
	 */
	public String sqlQueryForRetentionForUnRelatedTables(String schemaName,
			String tableName, Date newRetentionDate, boolean conflictResolve) {
		// Selects every row's unique record index with the new retention date as a constant second
		// column. No WHERE is written, which lets the overload below append one. SimpleDateFormat
		// formats the date in the JVM's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String retentionDate = formatter.format(newRetentionDate);

		StringBuffer query= new StringBuffer();
		query.append(" SELECT  ");
		query.append(StringUtil.surroundWithQuotes(tableName));
		query.append(".");
		query.append(StringUtil.surroundWithQuotes("npa_unique_record_index"));
		query.append(" , ");
		query.append("'");
		query.append(retentionDate);
		query.append("'");
		query.append(" ");
		query.append(" FROM ");
		query.append(" ");
		query.append(StringUtil.surroundWithQuotes(schemaName) + "."
				+ StringUtil.surroundWithQuotes(tableName));
		query.append(" " + StringUtil.surroundWithQuotes(tableName));
		logger.debug("---------query for expiry date-----------------------");
		logger.debug(query);
		return query.toString().trim();
	}


	/**
	 * This method builds the select query for the given table. The query is used to
	 * get primary key values for the table which has entity to provide retention
	 * 
	 * @param schemaName
	 * @param tableBean
	 * @param newRetentionDate
	 * @param conflictResolve
	 * @param parentTableBean
	 * @param policyText
	 * @return String
	 */
	public String sqlQueryForRetentionForEnityTables(String schemaName,
			TableBean tableBean, Date newRetentionDate, boolean conflictResolve,
			TableBean parentTableBean, String policyText) {
		// Works like the legal hold query, but selects the new retention date as a constant beside
		// the child record index. The parent is filtered on its policy tag column with LIKE
		// '%[policyText]%'.
		List<ConstraintBean> constraints = tableBean.getConstraintList();
		StringBuffer selectQuery = new StringBuffer();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String retentionDate = formatter.format(newRetentionDate);

		selectQuery.append(" SELECT  ");
		selectQuery.append(StringUtil.surroundWithQuotes(tableBean.getName()));
		selectQuery.append(".");
		selectQuery.append(StringUtil
				.surroundWithQuotes("npa_unique_record_index"));
		selectQuery.append(" , ");
		selectQuery.append("'");
		selectQuery.append(retentionDate);
		selectQuery.append("'");
		selectQuery.append(" ");
		selectQuery.append(" FROM ");
		selectQuery.append(" ");
		selectQuery.append(StringUtil.surroundWithQuotes(parentTableBean
				.getFasSchema())
				+ "."
				+ StringUtil.surroundWithQuotes(parentTableBean.getName()));
		selectQuery.append(" , ");
		selectQuery
		.append(StringUtil.surroundWithQuotes(tableBean.getFasSchema())
				+ "."
				+ StringUtil.surroundWithQuotes(tableBean.getName()));
		selectQuery.append(" WHERE ");
		for (ConstraintBean constraintBean : constraints) {
			if (!String.valueOf(constraintBean.getRefTable())
					.equalsIgnoreCase(parentTableBean.getName())) {
				continue;
			}
			Map<ConstraintColumn, ConstraintColumn> refMap = constraintBean
					.getRefColumnMap();
			Iterator<Entry<ConstraintColumn, ConstraintColumn>> entries = refMap
					.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<ConstraintColumn, ConstraintColumn> entry = entries
						.next();
				// child_table.column = parent_table.column AND
				selectQuery.append(tableBean.getName());
				selectQuery.append(".");
				selectQuery.append(entry.getKey());
				selectQuery.append(" = ");
				selectQuery.append(constraintBean.getRefTable());
				selectQuery.append(".");
				selectQuery.append(entry.getValue());
				selectQuery.append(" AND ");
			}

		}
		selectQuery.append(parentTableBean.getName());
		selectQuery.append(".");
		selectQuery.append("npa_metafield10");
		selectQuery.append("  LIKE  ");
		selectQuery.append("'%[");
		selectQuery.append(policyText);
		selectQuery.append("]%'");
		return selectQuery.toString();
	}
	/**
	 * This method builds the select query for the given table. The query is used to
	 * select retention date for entity enabled tables.
	 * 
	 * @param schemaName
	 * @param tableBean
	 * @param newRetentionDate
	 * @param conflictResolve
	 * @param searchCriteria
	 * @return String
	 */
	public String sqlQueryForRetentionForEnityTables(String schemaName,
			TableBean tableBean, Date newRetentionDate, boolean conflictResolve, SearchCriteriaBean searchCriteria) {
		// Starts from the unrelated-table query, which ends without WHERE, and appends a WHERE
		// that limits the unique record index to the literal list on the next line.
		StringBuffer selectQuery = new StringBuffer(sqlQueryForRetentionForUnRelatedTables(schemaName,tableBean.getName(), newRetentionDate, conflictResolve));
		selectQuery.append(" WHERE ");
		selectQuery.append(StringUtil.surroundWithQuotes("npa_unique_record_index"));
		selectQuery.append(" IN  ( ");
		selectQuery.append("'30-20120613074631-000113_40-20120613074630-000001_0000000000000004996','30-20120613074631-000113_40-20120613074630-000001_0000000000000004995')");
		return selectQuery.toString();
	}

	/**
	 * This method builds the select query for the given table. The query is used to
	 * get primary key values for the table with updated retention tag
	 * 
	 * @param schemaName
	 * @param tableName
	 * @param policyString
	 * @return String
	 */
	public String constructSqlforUpdateRetentionMetafield(String schemaName,
			String tableName, String policyString) {
		// Pairs each record index of the table with the bracketed tag as a constant, so policy P
		// gives '[P]'. No filter is applied, so every row is returned.
		StringBuffer query = new StringBuffer(" SELECT ");
		query.append(" npa_unique_record_index");
		query.append(" , ");
		query.append("'[" +policyString+ "]" +"'");
		query.append(" ");
		query.append(" FROM ");
		query.append(schemaName);
		query.append(".");
		query.append(tableName);
		return query.toString().trim();
	}


	/**
	 * This method builds the select query for the given table. The query is used to
	 * get primary key values for the table with updated retention tag for entity
	 * enabled table
	 * 
	 * @param schemaName
	 * @param tableBean
	 * @param policyText
	 * @param parentTableBean
	 * @return String
	 */

	public String constructSqlforUpdateRetentionMetafield(String schemaName,
			TableBean tableBean, String policyText, TableBean parentTableBean) {
		// Uses the same join as the entity retention query, but the constant second column is the
		// bracketed policyText, so each row found carries the tag to be stored.
		List<ConstraintBean> constraints = tableBean.getConstraintList();
		StringBuffer selectQuery = new StringBuffer();

		selectQuery.append(" SELECT  ");
		selectQuery.append(StringUtil.surroundWithQuotes(tableBean.getName()));
		selectQuery.append(".");
		selectQuery.append(StringUtil
				.surroundWithQuotes("npa_unique_record_index"));
		selectQuery.append(" , ");
		selectQuery.append("'["+policyText+"]'");
		selectQuery.append(" ");
		selectQuery.append(" FROM ");
		selectQuery.append(" ");
		selectQuery.append(StringUtil.surroundWithQuotes(parentTableBean
				.getFasSchema())
				+ "."
				+ StringUtil.surroundWithQuotes(parentTableBean.getName()));
		selectQuery.append(" , ");
		selectQuery
		.append(StringUtil.surroundWithQuotes(tableBean.getFasSchema())
				+ "."
				+ StringUtil.surroundWithQuotes(tableBean.getName()));
		selectQuery.append(" WHERE ");
		for (ConstraintBean constraintBean : constraints) {
			if (!String.valueOf(constraintBean.getRefTable())
					.equalsIgnoreCase(parentTableBean.getName())) {
				continue;
			}
			Map<ConstraintColumn, ConstraintColumn> refMap = constraintBean
					.getRefColumnMap();
			Iterator<Entry<ConstraintColumn, ConstraintColumn>> entries = refMap
					.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<ConstraintColumn, ConstraintColumn> entry = entries
						.next();
				// child_table.column = parent_table.column AND
				selectQuery.append(tableBean.getName());
				selectQuery.append(".");
				selectQuery.append(entry.getKey());
				selectQuery.append(" = ");
				selectQuery.append(constraintBean.getRefTable());
				selectQuery.append(".");
				selectQuery.append(entry.getValue());
				selectQuery.append(" AND ");
			}
		}
		selectQuery.append(parentTableBean.getName());
		selectQuery.append(".");
		selectQuery.append(" ");
		selectQuery.append("npa_metafield10");
		selectQuery.append(" ");
		selectQuery.append(" LIKE ");
		selectQuery.append(" ");
		selectQuery.append("'%[");
		selectQuery.append(policyText);
		selectQuery.append("]%'");
		return selectQuery.toString();

	}


	/**
	 * This method builds the select query for the given table. The query is used to
	 * get primary key values for the table which have entity to provide legal hold
	 * 
	 * @param tableBean
	 * @param parentTableBean
	 * @param CaseName
	 * @return String
	 */

	public String constructSqlQueryForEntityLHBcp(TableBean tableBean,
			TableBean parentTableBean, String CaseName) {
		// Delegates to buildSelectQueryForLegalHold with the same arguments.
		return buildSelectQueryForLegalHold(tableBean,parentTableBean,CaseName);
	}


	@Override
	public String buildSelectQueryForLegalHold(String schemaName, TableBean tableBean, TableBean parentTableBean,
			String legalHoldCaseName, String comments, String parentSchemaName) {
		return null;
	}

	/**
	 * Selects the driving table's record index with a new expiry text. Three modes are tried in
	 * order: an expression policy and a metadata column policy, both only without a new date, then
	 * an explicit new date; when none applies, only the record index is selected. Tables are
	 * joined as in buildCriteria. The first two modes also join the path to the metadata table and
	 * group by record index, because they use MAX.
	 */
	@Override
	public String buildSelectQueryForRetentionTopTable(TableBean drivingTable,SearchCriteriaBean searchCriteriaBean,List<TableBean> entityTableList, RetentionPolicyBean retentionPolicyBean,Date newRetentionDate) {

		StringBuffer topTableQuery = new StringBuffer();
		StringBuffer selectClause = new StringBuffer();
		StringBuffer fromClause = new StringBuffer();
		StringBuffer whereClause = new StringBuffer();

		boolean isColumnBasedRetention = false;
		boolean isExprBasedRetention = false;
		boolean isDateBasedRetention = false;
		selectClause.append(" SELECT ");
		selectClause.append(" "+ StringUtil.surroundWithQuotes(drivingTable.getName()) +"."+StringUtil.surroundWithQuotes("npa_unique_record_index"));
		int retentionPeriod_=0;
		// Without an explicit date, the policy period is read as months; schedule type Y means
		// years, so a period of 3 becomes 36. A non-numeric period makes parseInt throw
		// NumberFormatException.
		if(newRetentionDate == null) {
			String retentionPeriod = retentionPolicyBean.getRetentionPeriod();
			if(retentionPolicyBean.getRetentionScheduleType().equalsIgnoreCase("Y")) {
				retentionPeriod_ = Integer.parseInt(retentionPeriod.trim())*12;
			} else {
				retentionPeriod_ = Integer.parseInt(retentionPeriod.trim());	
			}
		}
		// Expression mode takes the maximum of the expression, shifts it by the period with
		// ADD_MONTHS, renders it as year-month-day text and appends the fixed time suffix. The
		// expression is inserted unquoted after the metadata table name, which falls back to the
		// driving table when null.
		if(retentionPolicyBean.getExpression()!=null && retentionPolicyBean.getExpression().length()>0 && newRetentionDate == null) { //Expression Based Retention
			isExprBasedRetention = true;
			selectClause.append(" , ");
			selectClause.append(" "+"TO_CHAR"+" (  "+"ADD_MONTHS"+" (  "+"MAX"+" (  "+StringUtil.surroundWithQuotes(retentionPolicyBean.getMetaTableName()!=null ? retentionPolicyBean.getMetaTableName() : drivingTable.getName())+"."+retentionPolicyBean.getExpression()+"  )  "+" , ").append(retentionPeriod_).append("  )  "+" , " +"'"+"yyyy-MM-dd"+"'").append("  )  "+"||" +"' "+ "23:59:59.000"+"'");
		}  else if (retentionPolicyBean.getMetaColumnName()!=null && retentionPolicyBean.getMetaColumnName().length()>0 && newRetentionDate == null) { 
			// Column mode runs the same computation over the metadata column, converted with
			// TO_DATE, with table and column names quoted.
			isColumnBasedRetention = true;
			selectClause.append(" , ");
			selectClause.append(" "+"TO_CHAR"+" (  "+"ADD_MONTHS"+" (  "+"MAX"+" (  "+"TO_DATE"+" (  "+StringUtil.surroundWithQuotes(retentionPolicyBean.getMetaTableName())+"."+StringUtil.surroundWithQuotes(retentionPolicyBean.getMetaColumnName())+"  )  "+"  )  "+" , ").append(retentionPeriod_).append("  )  "+" , " +"'"+"yyyy-MM-dd"+"'").append("  )  "+"||"+"' "+ "23:59:59.000" +"'");
		} else if (newRetentionDate != null) {
			// In date mode, a period that is set and not -1 turns the new date into a literal with
			// the fixed time suffix; a -1 or null period takes the other branch.
			isDateBasedRetention = true;
			String retentionDate = null;
			if(retentionPolicyBean.getRetentionPeriod()!=null && !retentionPolicyBean.getRetentionPeriod().equalsIgnoreCase("-1")) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				retentionDate = formatter.format(newRetentionDate);
				retentionDate = retentionDate+ " "+"23:59:59.000";
				selectClause.append(" , ");
				selectClause.append("'").append(retentionDate).append("'");
			} else {
				selectClause.append(" , ");
				selectClause.append(" "+"TO_CHAR"+" ( ");
				selectClause.append(retentionDate).append(" , ").append("'"+"yyyy-MM-dd"+"'").append(" ) ");
			}
			selectClause.append(" ");
		}
		Set<TableBean> searchCriteriaTabSet = getCriteriaTableSet(searchCriteriaBean, entityTableList);
		Set<TableBean> joinTabSet = new HashSet<TableBean>();
		joinTabSet.add(drivingTable);
		for(TableBean searchCriteriaTable : searchCriteriaTabSet) {
			joinTabSet.addAll(getJoinTableSet(searchCriteriaTable, drivingTable, entityTableList, new HashSet<TableBean>()));
		}
		// The metadata table is found by name among the entity tables, and its path from the
		// driving table is added so that MAX can reach its rows.
		if(isColumnBasedRetention || isExprBasedRetention) {
			TableBean retentionCriteriaTable = null;
			for(TableBean entityTable : entityTableList) {
				if(entityTable.getName().equalsIgnoreCase(retentionPolicyBean.getMetaTableName())) {
					retentionCriteriaTable = entityTable;
					break;
				}
			}
			joinTabSet.addAll(getJoinTableSet(retentionCriteriaTable, drivingTable, entityTableList, new HashSet<TableBean>()));
		}
		fromClause.append(" FROM ");
		// FROM is built the same way as in buildFromClause.
		for(Iterator<TableBean> joinTabIterator = joinTabSet.iterator();joinTabIterator.hasNext();) {
			TableBean table = joinTabIterator.next();
			fromClause.append(table.getFasSchema() + "."+table.getName() + " " + table.getName() + " ");
			if(joinTabIterator.hasNext()) {
				fromClause.append(" , ");
			}
		}
		whereClause.append(buildWhereClause(searchCriteriaBean, entityTableList));
		whereClause.append(" ");
		// Join predicates here never include the job id condition.
		if(joinTabSet.size()>1) {
			whereClause.append(" AND ");
			whereClause.append(buildJoinTableWhereClause(getJoinTableConstraintMap(joinTabSet), false));
			whereClause.append(" ");
		}
		// MAX is an aggregate, so grouping by the driving record index yields one row per driving
		// record, carrying the maximum over its joined metadata rows.
		if(isColumnBasedRetention || isExprBasedRetention) {
			whereClause.append("GROUP BY").append(" ").append(StringUtil.surroundWithQuotes(drivingTable.getName())).append(".").append(StringUtil.surroundWithQuotes("npa_unique_record_index"));
		}
		topTableQuery.append(selectClause);
		topTableQuery.append(" ");
		topTableQuery.append(fromClause);
		topTableQuery.append(" ");
		topTableQuery.append(whereClause);
		logger.info("Top Table query :" + topTableQuery);
		logger.debug("Top Table query :" + topTableQuery);
		return topTableQuery.toString();
	}

	/**
	 * Selects each child record index with the parent's expiry date, joined through the child
	 * constraints that reference the parent. Only parents tagged with the bracketed policyText are
	 * included, so each child row is returned with its parent's expiry.
	 */
	@Override
	public String buildSelectQueryForRetention(String schemaName,
			TableBean tableBean, TableBean parentTableBean, String policyText) {
		List<ConstraintBean> constraints = tableBean.getConstraintList();
		StringBuffer selectQuery = new StringBuffer();

		selectQuery.append(" SELECT ");
		selectQuery.append(" ");
		selectQuery.append(StringUtil.surroundWithQuotes(tableBean.getName()));
		selectQuery.append(".");
		selectQuery.append(StringUtil.surroundWithQuotes("npa_unique_record_index"));
		selectQuery.append(" ");
		selectQuery.append(" , ");
		selectQuery.append(StringUtil.surroundWithQuotes(parentTableBean.getName()));
		selectQuery.append(".");
		selectQuery.append(StringUtil.surroundWithQuotes("npa_expiry_date"));
		selectQuery.append(" ");
		selectQuery.append(" FROM ");
		selectQuery.append(StringUtil.surroundWithQuotes(parentTableBean
				.getFasSchema()) + "." + StringUtil.surroundWithQuotes(parentTableBean.getName()));
		selectQuery.append(" , ");
		selectQuery.append(StringUtil.surroundWithQuotes(tableBean.getFasSchema())
				+ "." + StringUtil.surroundWithQuotes(tableBean.getName()));
		selectQuery.append(" ");
		selectQuery.append(" WHERE ");
		selectQuery.append(" ");
		for (ConstraintBean constraintBean : constraints) {
			if (!String.valueOf(constraintBean.getRefTable())
					.equalsIgnoreCase(parentTableBean.getName())) {
				continue;
			}
			Map<ConstraintColumn, ConstraintColumn> refMap = constraintBean
					.getRefColumnMap();
			Iterator<Entry<ConstraintColumn, ConstraintColumn>> entries = refMap
					.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<ConstraintColumn, ConstraintColumn> entry = entries
						.next();
				// child_table.column = parent_table.column AND
				selectQuery.append(StringUtil.surroundWithQuotes(tableBean.getName()));
				selectQuery.append(".");
				selectQuery.append(entry.getKey());
				selectQuery.append("  =  ");
				selectQuery.append(StringUtil.surroundWithQuotes(constraintBean.getRefTable()));
				selectQuery.append(".");
				selectQuery.append(entry.getValue());
				selectQuery.append(" ");
				selectQuery.append(" AND ");
				selectQuery.append(" ");
			}

		}
		selectQuery.append(StringUtil.surroundWithQuotes(parentTableBean.getName()));
		selectQuery.append(".");
		selectQuery.append("npa_metafield10");
		selectQuery.append(" ");
		selectQuery.append(" LIKE ");
		selectQuery.append(" ");
		selectQuery.append("'%[");
		selectQuery.append(policyText);
		selectQuery.append("]%'");
		return selectQuery.toString();
	}

	/**
	 * Builds the same joined query as the retention top table, without the expiry column: each
	 * matching driving record index is returned with the bracketed policyText as a constant.
	 */
	public String constructSqlforUpdateRetentionMetafield(TableBean drivingTable,SearchCriteriaBean searchCriteriaBean,List<TableBean> entityTableList, RetentionPolicyBean retentionPolicyBean, String policyText){

		StringBuffer topTableQuery = new StringBuffer();
		StringBuffer finalQuery = new StringBuffer();
		StringBuffer fromClause = new StringBuffer();
		StringBuffer whereClause = new StringBuffer();
		Set<TableBean> criteriaTabSet = getCriteriaTableSet(searchCriteriaBean, entityTableList);
		Set<TableBean> joinTabSet = new HashSet<TableBean>();
		joinTabSet.add(drivingTable);
		for(TableBean criteriaTable : criteriaTabSet) {
			joinTabSet.addAll(getJoinTableSet(criteriaTable, drivingTable, entityTableList, new HashSet<TableBean>()));
		}
		fromClause.append(" FROM ");
		for(Iterator<TableBean> joinTabIterator = joinTabSet.iterator();joinTabIterator.hasNext();) {
			TableBean table = joinTabIterator.next();
			fromClause.append(table.getFasSchema() + "."+table.getName() + " " + table.getName() + " ");
			if(joinTabIterator.hasNext()) {
				fromClause.append(" , ");
			}
		}
		whereClause.append(buildWhereClause(searchCriteriaBean, entityTableList));
		if(joinTabSet.size()>1) {
			whereClause.append(" AND ");
			whereClause.append(buildJoinTableWhereClause(getJoinTableConstraintMap(joinTabSet), false));
		}
		topTableQuery.append(" SELECT " + StringUtil.surroundWithQuotes(drivingTable.getName()) + "." + StringUtil.surroundWithQuotes("npa_unique_record_index") + " , '[" + policyText + "]' ");
		topTableQuery.append(fromClause);
		topTableQuery.append(" ");
		topTableQuery.append(whereClause);
		return topTableQuery.toString();
	}

	/**
	 * This method builds the query to add tag to varchar metafield or number data type metafield
	 * 
	 * @param schemaName
	 * @param tableName
	 * @param finalTagValue
	 * @param searchCriteriaBean
	 * @return String
	 */
	public String getQueryForAddingTagForDateOrNumber(String schemaName,String tableName, String finalTagValue,SearchCriteriaBean searchCriteriaBean) {

		// Only the first criterion is used, through its toString, as the whole WHERE body. A null
		// bean gives no WHERE, and a bean with an empty list throws IndexOutOfBoundsException. The
		// tag value is written in single quotes as a constant column.
		String whereClause = searchCriteriaBean == null ? null : searchCriteriaBean.getCriteriaList().get(0).toString();
		StringBuffer query = new StringBuffer();
		query.append(" SELECT ");
		query.append(" ");
		query.append(StringUtil.surroundWithQuotes(tableName)+".");
		query.append("npa_unique_record_index");
		query.append(" , ");
		query.append("'"+finalTagValue+"'");
		query.append(" ");
		query.append(" FROM  ");
		query.append(StringUtil.surroundWithQuotes((schemaName)));
		query.append(".");
		query.append(StringUtil.surroundWithQuotes(tableName));
		query.append(" ");
		query.append(StringUtil.surroundWithQuotes(tableName));
		query.append(" ");
		if(whereClause!=null){
		query.append(" WHERE  ");
		query.append(whereClause);}
		return query.toString().trim();
	}

	/**
	 * This method builds the query to get the existing value of a varchar metafield 
	 * 
	 * @param schemaName
	 * @param tableName
	 * @param varcharColumn
	 * @param searchCriteriaBean
	 * @return String
	 */
	public String getQueryToGetexistingVarcharMetafieldValue(String schemaName,
			String tableName, String varcharColumn,SearchCriteriaBean searchCriteriaBean) {

		// Returns each record index with the current value of the named column, whose name gets
		// the npa_ prefix; the WHERE comes from the first criterion, as in the tag-adding query.
		String whereClause=null;
		if(searchCriteriaBean!=null){
			whereClause=searchCriteriaBean.getCriteriaList().get(0)
					.toString();}
		StringBuffer query = new StringBuffer();
		query.append(" SELECT  ");
		query.append(StringUtil.surroundWithQuotes(tableName) + ".");
		query.append("npa_unique_record_index");
		query.append(" , ");
		query.append(StringUtil.surroundWithQuotes(tableName) + ".");
		query.append(StringUtil.surroundWithQuotes("npa_" + varcharColumn));
		query.append("  FROM  ");
		query.append(StringUtil.surroundWithQuotes(schemaName));
		query.append(".");
		query.append(StringUtil.surroundWithQuotes(tableName));
		if(whereClause!=null){
			query.append(" ");
			query.append(" WHERE  ");
			query.append(whereClause);}
		return query.toString().trim();

	}

	/**
	 * This method builds the query to remove tag from number data type metafield 
	 * 
	 * @param schemaName
	 * @param tableName
	 * @param tagName
	 * @param finalTagValue
	 * @param searchCriteriaBean
	 * @param isExpirySql
	 * @return String
	 */
	public String getQueryForRemovingTagForDateOrNumber(String schemaName,String tableName, String tagName,String finalTagValue,SearchCriteriaBean searchCriteriaBean,boolean isExpirySql) {

		// With isExpirySql, the query also requires the expiry date to be in the past. The test is
		// joined by AND when a criterion supplied a WHERE; otherwise it starts the WHERE itself.
		String whereClause=null;
		if(searchCriteriaBean!=null){
			whereClause=searchCriteriaBean.getCriteriaList().get(0).toString();
		}
		StringBuffer query = new StringBuffer();
		query.append(" SELECT ");
		query.append(" ");
		query.append(StringUtil.surroundWithQuotes(tableName)+".");
		query.append("npa_unique_record_index");
		query.append(" , ");
		query.append("'"+finalTagValue+"'"); 
		query.append(" ");
		query.append(" FROM  ");
		query.append(StringUtil.surroundWithQuotes((schemaName)));
		query.append(".");
		query.append(StringUtil.surroundWithQuotes(tableName));
		query.append(" ");
		query.append(StringUtil.surroundWithQuotes(tableName));
		if(whereClause!=null){
			query.append(" ");
			query.append(" WHERE  ");
			query.append(whereClause);}
		if(isExpirySql){
			query.append(" ");
			query.append(whereClause!=null ? " AND  " : " WHERE  ");
			query.append("npa_expiry_date < current_timestamp"); 
		}
		return query.toString().trim();
	}

	/**
	 * This method builds the query to remove tag from varchar metafield 
	 * 
	 * @param schemaName
	 * @param tableName
	 * @param tagName
	 * @param metafieldColumn
	 * @param searchCriteriaBean
	 * @param isExpirySql
	 * @return String
	 */
	public String getQueryForRemovingVarcharTag(String schemaName,
			String tableName, String tagName, String metafieldColumn,SearchCriteriaBean searchCriteriaBean,boolean isExpirySql) {

		// Same shape as the date or number removal query, but the second column is the stored
		// column value rather than a constant, so the caller receives the current text.
		String whereClause=null;
		if(searchCriteriaBean!=null){
			whereClause=searchCriteriaBean.getCriteriaList().get(0).toString();

		}
		StringBuffer query= new StringBuffer();
		query.append(" SELECT ");
		query.append(" ");
		query.append(StringUtil.surroundWithQuotes(tableName)+".");
		query.append("npa_unique_record_index");
		query.append(" , ");
		query.append("npa_" +metafieldColumn);
		query.append(" ");
		query.append(" FROM  ");
		query.append(StringUtil.surroundWithQuotes((schemaName)));
		query.append(".");
		query.append(StringUtil.surroundWithQuotes(tableName));
		query.append(" ");
		query.append(StringUtil.surroundWithQuotes(tableName));
		if(whereClause!=null){
			query.append(" ");
			query.append(" WHERE  ");
			query.append(whereClause);}
		if(isExpirySql){
			query.append(" ");
			query.append(whereClause!=null ? " AND  " : " WHERE  ");
			query.append("npa_expiry_date < current_timestamp"); 
		}
		return query.toString().trim();

	}

	/**
	 * This method builds the query to get record count for certain metafield 
	 * 
	 * @param schemaName
	 * @param tableName
	 * @param metafieldColumn
	 * @return String
	 */

	public String constructSqlQueryToGetRecordCount(String schemaName,String tableName, String metafieldColumn) {
		// Counts rows whose npa_-prefixed metafield column is not null; schema and table names are
		// not quoted.
		StringBuffer query = new StringBuffer();
		query.append(" SELECT  ");
		query.append("COUNT(*) ");
		query.append(" FROM ");
		query.append(schemaName+"."+tableName);
		query.append(" ");
		query.append(" WHERE ");
		query.append(" ");
		query.append("npa_"+metafieldColumn);
		query.append(" IS NOT NULL");
		return query.toString().trim();
	}


	/**
	 * This method builds the query to get count of varchar metafield having some values. 
	 * 
	 * @param schemaName
	 * @param tableName
	 * @param tagName
	 * @param metafieldColumn
	 * @return String
	 */
	public String constructQueryToGetVarcharCount(String schemaName,
			String tableName, String tagName, String metafieldColumn) {

		// Counts rows whose metafield text contains $tag=. The trims reduce the pieces to $, the
		// trimmed tag and =, so tag A gives LIKE '%$A=%'.
		StringBuffer query = new StringBuffer();
		query.append(" SELECT  ");
		query.append("COUNT(*) ");
		query.append(" FROM ");
		query.append(schemaName+"."+tableName);
		query.append(" ");
		query.append(" WHERE ");
		query.append(" ");
		query.append("npa_"+metafieldColumn);
		query.append("  LIKE  " + "'%" + "$".trim() + tagName.trim() + " = ".trim() + "%" + "'");
		return query.toString().trim();

	}

	public String constructQueryForUpdateTag(String schemaName,
			String tableName, String updatedTagValue,SearchCriteriaBean searchCriteriaBean ) {
		// Same shape as the tag-adding query: the updated value is a constant column and the WHERE
		// comes from the first criterion only.
		String whereClause=searchCriteriaBean==null?null:searchCriteriaBean.getCriteriaList().get(0).toString();
		StringBuffer query = new StringBuffer();
		query.append(" SELECT ");
		query.append(" ");
		query.append(StringUtil.surroundWithQuotes(tableName)+".");
		query.append("npa_unique_record_index");
		query.append(" , ");
		query.append("'"+updatedTagValue+"'");
		query.append(" ");
		query.append(" FROM  ");
		query.append(StringUtil.surroundWithQuotes(schemaName));
		query.append(".");
		query.append(StringUtil.surroundWithQuotes(tableName));
		query.append(" ");
		query.append(StringUtil.surroundWithQuotes(tableName));
		query.append(" ");
		if(whereClause!=null){
		query.append(" WHERE  ");
		query.append(whereClause);}
		return query.toString().trim();

	}

	/**
	 * Returns the record indexes whose expiry date is in the past, without checking legal hold or
	 * policy.
	 */
	public String constructQueryToGetExpiryRecords(String schemaName,
			String table) {
		StringBuffer query= new StringBuffer();
		query.append(" SELECT  "+ "npa_unique_record_index"+"  FROM  ");
		query.append(StringUtil.surroundWithQuotes(schemaName) + ".");
		query.append(StringUtil.surroundWithQuotes(table));
		query.append("  WHERE  npa_expiry_date < current_timestamp");
		return query.toString().trim();

	}


	/**
	 * Counts expired records that have no legal hold. With a job id, rows must have no policy tag
	 * and belong to that job, with the id written unquoted. Otherwise the policy tag must match
	 * '[policyDetailsText]' with no % wildcards, so the whole value is compared.
	 */
	public String getExpiryRecordsCountQuery(String table, String schemaName,
			String policyDetailsText, String jobId) {
		StringBuffer query = new StringBuffer();
		query.append(" SELECT  COUNT(*)  FROM  ");
		query.append(StringUtil.surroundWithQuotes(schemaName) + ".");
		query.append(StringUtil.surroundWithQuotes(table));
		query.append("  WHERE  npa_expiry_date < current_timestamp AND npa_LEGAL_HOLD IS NULL  AND ");
		query.append("npa_metafield10 ");
		if (jobId != null) {
			query.append("IS NULL AND APPLIMATION_JOB_ID  = " + jobId);
		} else {
			query.append(" LIKE  '[" + policyDetailsText + "]" + "'");
		}
		return query.toString().trim();
	}


	/**
	 * Uses the same filter as getExpiryRecordsCountQuery, except that the legal hold must be set,
	 * so it counts expired records kept by a hold.
	 */
	public String getExpiredLegalHoldRecordsCountQuery(String table,
			String schemaName, String policyDetailsText, String jobId) {
		StringBuffer query = new StringBuffer();
		query.append(" SELECT  COUNT(*)  FROM  ");
		query.append(StringUtil.surroundWithQuotes(schemaName) + ".");
		query.append(StringUtil.surroundWithQuotes(table));
		query.append("  WHERE  npa_expiry_date < current_timestamp AND npa_LEGAL_HOLD IS NOT NULL  AND ");
		query.append("npa_metafield10 ");
		if (jobId != null) {
			query.append("IS NULL AND APPLIMATION_JOB_ID  = " + jobId);
		} else {
			query.append(" LIKE  '[" + policyDetailsText + "]" + "'");
		}
		return query.toString().trim();
	}

	/**
	 * Returns the legal hold values of the records that getExpiredLegalHoldRecordsCountQuery
	 * counts.
	 */
	@Override
	public String getExpiredLegalHoldRecordsQuery(String table,
			String schemaName, String policyDetailsText, String jobId) {
		StringBuffer query = new StringBuffer();
		query.append(" SELECT  npa_LEGAL_HOLD  FROM  ");
		query.append(StringUtil.surroundWithQuotes(schemaName) + ".");
		query.append(StringUtil.surroundWithQuotes(table));
		query.append("  WHERE  npa_expiry_date < current_timestamp AND npa_LEGAL_HOLD IS NOT NULL  AND ");
		query.append("npa_metafield10 ");
		if (jobId != null) {
			query.append("IS NULL AND APPLIMATION_JOB_ID  = " + jobId);
		} else {
			query.append(" LIKE  '[" + policyDetailsText + "]" + "'");
		}
		return query.toString().trim();
	}

	/**
	 * Counts expired records without a legal hold per policy tag value; schema and table names are
	 * wrapped in double quotes directly.
	 */
	public String getQueryToGetExpiredRecordCountForAuditing(String schemaName,
			String tableName) {
		StringBuffer query = new StringBuffer();
		query.append(" SELECT  "); 
		query.append("npa_metafield10");
		query.append(" , "); 
		query.append("count(*)"); 
		query.append("  FROM  "+"\"" +schemaName+"\"" + "." + "\"" +tableName+"\""); 
		query.append(" WHERE  "); 
		query.append("npa_legal_hold IS NULL "); 
		query.append(" AND "); 
		query.append("npa_expiry_date < current_timestamp");
		query.append(" GROUP BY ");
		query.append("npa_metafield10");
		return query.toString().trim();
	}



	@Override
	public String buildSelectQueryForRetentionTopTable(TableBean drivingTable, SearchCriteriaBean searchCriteriaBean, List<TableBean> entityTableList, RetentionPolicyBean retentionPolicyBean,Date newRetentionDate, List<String> primaryKeyColumns) {
		return null;
	}

	/**
	 * Turns the retention top-table query into a report query. The select part keeps the new
	 * expiry without its time suffix and adds the current expiry as year-month-day text, then the
	 * display columns, then the original FROM and WHERE. reportParams receives the column
	 * headings.
	 */
	@Override
	public String buildRetentionModifyReportQuery(TableBean drivingTable,SearchCriteriaBean searchCriteriaBean, List<TableBean> entityTableList, RetentionPolicyBean retentionPolicyBean,Date newRetentionDate,
			List<String> primaryKeyColumns, HashMap<String, Object> reportParams,Map<String, Integer> ids) throws Exception {

		String topTableSelectQuery = null;
		StringBuffer reportQuery = new StringBuffer();

		topTableSelectQuery = buildSelectQueryForRetentionTopTable(drivingTable,  searchCriteriaBean, entityTableList, retentionPolicyBean, newRetentionDate);
		// The split happens at the first " FROM ", so the select part, including any policy
		// expression, must not contain that text itself.
		String fromClause = topTableSelectQuery.substring(topTableSelectQuery.indexOf(" FROM "));
		String selectClause = topTableSelectQuery.substring(0,topTableSelectQuery.indexOf(" FROM "));

		boolean isColumnBasedRetention = false;
		boolean isExprBasedRetention = false;
		boolean isDateBasedRetention = false;

		// The mode is decided with the same tests as in the top-table query, so the GROUP BY
		// handling below matches the text that query produced.
		if(retentionPolicyBean.getExpression()!=null && retentionPolicyBean.getExpression().length()>0 && newRetentionDate == null) { //Expression Based Retention
			isExprBasedRetention = true;
		}  else if (retentionPolicyBean.getMetaColumnName()!=null && retentionPolicyBean.getMetaColumnName().length()>0 && newRetentionDate == null) { 
			isColumnBasedRetention = true;
		} 


		List<ColumnBean> columnBeans  = drivingTable.getColumnList();
		List<String> columnNames =new ArrayList<String>();
		List<String> displayNames =new ArrayList<String>();

		// COL1NAME and COL2NAME hold the new and old expiry, and COL3NAME onward the display names
		// of displayable driving columns. Slots up to COL7NAME without a column get an empty
		// heading. With two display columns, COL3NAME and COL4NAME are set and COL5NAME to
		// COL7NAME are empty; more than five display columns run past COL7NAME.
		reportParams.put("COL1NAME","New Expiration Date");
		reportParams.put("COL2NAME","Old Expiration Date");

		for(ColumnBean columnBean : columnBeans)
		{
			if(columnBean.isDisplay())
			{
				displayNames.add(columnBean.getDisplayName());
				columnNames.add(columnBean.getColumnName());
			}
		}
		for (int i=1; i<=displayNames.size(); i++) {
			reportParams.put("COL"+(i+2)+"NAME", displayNames.get(i-1));
		}
		if (displayNames.size()+2 <= 7) {
			for (int i=displayNames.size()+3; i<=7; i++) {
				reportParams.put("COL"+(i)+"NAME","");
			}
		}

		String displayColumns = getAliasTablesColumns(drivingTable);

		// The aggregate modes lose the concatenated time suffix here. The || form is then gone, so
		// the else branch below runs and strips the bare time from a date-mode literal, leaving
		// the date and a space inside the quotes.
		selectClause = selectClause.replace("||' 23:59:59.000'", ""); //Remove the trailing fixed time

		if (selectClause.indexOf("||' 23:59:59.000'") != -1) {
			selectClause = selectClause.replace("||' 23:59:59.000'", "");	 //Remove the trailing fixed string time '||' ' HH:MM:SS.000'
		} else {
			selectClause = selectClause.replace("23:59:59.000", "");
		}


		// The old expiry is the driving table's expiry date column rendered as year-month-day; the
		// display columns come from getAliasTablesColumns.
		reportQuery.append(selectClause.trim());
		reportQuery.append(" , ");
		reportQuery.append(" ");
		reportQuery.append("TO_CHAR");
		reportQuery.append(" ( ");
		reportQuery.append("\"");
		reportQuery.append(drivingTable.getName());
		reportQuery.append("\"");
		reportQuery.append(".");
		reportQuery.append("npa_expiry_date");
		reportQuery.append(" , ");
		reportQuery.append("'");
		reportQuery.append("yyyy-MM-dd");
		reportQuery.append("'");
		reportQuery.append(" ) ");

		if (displayColumns != null && !displayColumns.isEmpty()) {
			reportQuery.append(" , ");
			reportQuery.append(displayColumns.trim());
		}
		reportQuery.append(" ");
		reportQuery.append(fromClause.trim());

		// In the aggregate modes the copied WHERE part ends with the GROUP BY list, so the
		// constant 3 and the display columns are appended to that list, because non-aggregate
		// selected columns must be grouped.
		if(isColumnBasedRetention || isExprBasedRetention) {
			reportQuery.append(" , ");
			reportQuery.append(3);

			if (displayColumns != null && !displayColumns.isEmpty()) {
				reportQuery.append(" , ");
				reportQuery.append(displayColumns.trim());
			}
		}
		return reportQuery.toString();
	}

	@Override
	public String buildSelectQueryForRetention(String schemaName,TableBean tableBean, TableBean parentTableBean, String policyText,List<String> primaryKeyColumns, List<String> childKeyColumns,RetentionPolicyBean retentionPolicyBean) {
		return null;
	}

	/**
	 * Prepares the search criteria before the query is built:
	 * 1) A column name prefixed with a number, like '3657_header_id_1', loses the number prefix.
	 * 2) Criteria columns of a parent table are mapped to the referencing columns of the current table.
	 * 3) The column type of each criteria is set from the table's column beans and literal values are quoted.
	 */
	public void applyStartFilters(TableBean tableBean, TableBean drivingTableBean,List<TableBean> entityTableList, SearchCriteriaBean searchCriteriaBean,boolean includeUniqueRecordColumn, boolean includeJoinWithJobId, boolean isRestoreFlow,boolean refTable,Map<String ,Integer > ids  ){
		// Runs only when buildSelectQuery receives ids; entityId selects the constraint metadata.
		// The map must hold entityId, userId and repId, or unboxing throws NullPointerException.
		// The DAO is looked up from the bean factory on each call.
		int userId =ids.get("userId");
		int entityId=ids.get("entityId");
		int repId=ids.get("repId");
		List<String> RefColumns = new ArrayList<String>();
		ILMMetadataDAO ilmMetadataDAO =null;
		ilmMetadataDAO=(ILMMetadataDAO)AMBeanFactory.get("ILMMetadataDAO");		
		if(searchCriteriaBean!=null) {
			List<Criteria> cl = searchCriteriaBean.getCriteriaList();
			String parentTable="";
			if(cl!=null) {
				
				// parentTable is the criterion's table name before any rewrite; it is used below
				// to find the column mapping between that table and the current one.
				for(Criteria c:cl) {
					parentTable=c.getTableName();
					logger.info("search criteria bean value "+ c.getTableName()+"."+c.getColumnName()+" && coltype : "+c.getColumnType()+" , ");
					filterCriteriaList(c);

					// Constraints are fetched again for each criterion and the counters zeroed
					// first, so afterwards they describe the current table's keys once, not summed
					// over the criteria. With no criteria nothing is fetched, and pkfkcolumnNames
					// keeps its earlier value.
					pkfkcolumnNames=ilmMetadataDAO.getPkFkConstraintsforaTable(entityId,tableBean);
					referenceKeyCount=0; uniqueKeyCount=0; primaryKeyCount=0;
					for(ConstraintBean constrBean:pkfkcolumnNames){
						if(constrBean.getType().equalsIgnoreCase("R")){
							referenceKeyCount++;
						}
						else if(constrBean.getType().equalsIgnoreCase("U")){
							uniqueKeyCount++;
						}	
						else if(constrBean.getType().equalsIgnoreCase("P")){
							primaryKeyCount++;
						}
					}
					// For example, '3657_header_id_1' splits into 3657, header, id and 1, and the
					// segments after the first are rejoined as 'header_id_1'.
					String colname = c.getColumnName();
					Pattern p = Pattern.compile("^(\\d+_.*)");
					Matcher m = p.matcher(colname);
					if(m.matches()) {
						String[] colnameSplit = colname.split("_");
						colname="";
						for(int i=1;i<colnameSplit.length;i++) {
							if("".equals(colnameSplit[i])) {
								colname+="_";
							}
							colname+=colnameSplit[i];
							if(i!=colnameSplit.length-1) {
								colname+="_";
							}
						}
						c.setColumnName(colname);
					}
					// The mapping is the first result from the DAO. For reference tables it is
					// looked up from the driving table to this table. Otherwise it is looked up
					// between this table and the criterion's table, except for the driving table
					// itself.
					Map<String,String> concatlist= null;
					 if(refTable) {
						TableBean parenttb=null;
						for(TableBean tb:entityTableList) {
							if(tb.getName().equalsIgnoreCase(parentTable)) {
								parenttb=tb;
								break;
							}
						}
						logger.info("parenttb : "+tableBean.getName()+" id "+drivingTableBean.getId());
						concatlist= (Map<String, String>) ilmMetadataDAO.getRefColumnMapForChildAndParent(drivingTableBean, tableBean.getName()).get(0);
					}
					else {
						if(!tableBean.getName().equalsIgnoreCase(drivingTableBean.getName()))
							concatlist= (Map<String, String>) ilmMetadataDAO.getRefColumnMapForChildAndParent(tableBean,parentTable).get(0);
					}
					if(concatlist!=null && concatlist.size()>0){
						
						Set<String> keys=concatlist.keySet();
						String[] tabCols=null;
						String[] refTabCols=null;
						// Only a mapping with a single key is used. The key and value hold column
						// lists separated by "@##@" or "#"; one of the two must be present, or the
						// arrays stay null and the loop below throws. The roles flip with
						// refTable: refTabCols holds the names criteria use and tabCols the
						// matching names in this table.
						if(keys.size()==1) {
							for(String key : keys) {
							}
							for(String key : keys) {								
								if(refTable) {
									if(concatlist.get(key).contains("@##@")) { refTabCols=concatlist.get(key).split("@##@");}else if(concatlist.get(key).contains("#")) {refTabCols=concatlist.get(key).split("#");}
									if(key.contains("@##@")) {tabCols=key.split("@##@");}else if(key.contains("#")) {tabCols=key.split("#");}
								}
								else {
									if(key.contains("@##@")) {refTabCols=key.split("@##@");}else if(key.contains("#")) {refTabCols=key.split("#");}
									if(concatlist.get(key).contains("@##@")) { tabCols=concatlist.get(key).split("@##@");}else if(concatlist.get(key).contains("#")) {tabCols=concatlist.get(key).split("#");}
								}
								// Only even positions are compared. A match renames the criterion
								// to the entry at the same position of tabCols and records the new
								// name in RefColumns, so the later pass keeps that criterion.
								for(int indx=0;indx<tabCols.length;indx+=2) {
									if(c.getColumnName().trim().equalsIgnoreCase(refTabCols[indx].trim())) {
										logger.info("colname matched...");
										c.setColumnName(tabCols[indx]);
										RefColumns.add(c.getColumnName());
									}
								}
							}
						}
					}
					// The criterion moves onto the current table for reference tables and for
					// every non-driving table, so its predicate addresses this table's own columns
					// after the rename.
					if(refTable) {
						c.setTableName(tableBean.getName());
					}
					if(!tableBean.getName().equalsIgnoreCase(drivingTableBean.getName())) {
						c.setTableName(tableBean.getName());
					}
				}
			}
			//Update Column Types
			logger.info(RefColumns);
			// The second pass changes only criteria typed findit or findit---removeforsand, which
			// must have a non-null column type here. Null-operator and metafield criteria are
			// skipped and keep their settings.
			List<Criteria> cListFinal = searchCriteriaBean.getCriteriaList();	
			for(Criteria cFinal : cListFinal) {
				if(cFinal.getColumnType().equalsIgnoreCase("findit") || cFinal.getColumnType().equalsIgnoreCase("findit---removeforsand")) {
					boolean removeforsand=cFinal.getColumnType().contains("---removeforsand");
					if(cFinal.getOperator().contains("NULL") || cFinal.getColumnName().contains("npa_metafield")) {
						continue;
					}
					
					
					// A plain findit criterion that is neither the unique record index nor a
					// renamed reference column is marked for removal, so buildWhereClause leaves
					// it out; its type is still resolved below.
					if(cFinal.getColumnType().equalsIgnoreCase("findit") && !cFinal.getColumnName().equalsIgnoreCase("npa_unique_record_index") && !RefColumns.contains(cFinal.getColumnName()) ) {
						cFinal.setRemove(true);
					}
					String tbName = cFinal.getTableName();
					boolean typeApplied=false;
					List<ColumnBean> cbforT=null;
					// For a reference table, the criterion's columns are looked up in the table
					// itself; otherwise in the entity table of that name. Column names in double
					// quotes are compared without their quotes.
					if(refTable && tableBean.getName().equalsIgnoreCase(tbName)) {
						cbforT  = tableBean.getColumnList();
					}else {
						for (Iterator<TableBean> tableIterator = entityTableList.iterator();tableIterator.hasNext();) {
							TableBean tb = tableIterator.next();
							if(tb.getName().equalsIgnoreCase(tbName)) {
								 cbforT  = tb.getColumnList();
								break;	
							}
						}
					}
					
					if(cbforT!=null)
					for (Iterator<ColumnBean> columnIterator = cbforT.iterator();columnIterator.hasNext();) {
						ColumnBean cb = columnIterator.next();
						String colName=  cFinal.getColumnName();
						if(colName.startsWith("\"") && colName.endsWith("\"")) {colName= colName.substring(1,colName.length()-1);}
						if(cb.getColumnName().equalsIgnoreCase(colName)) {
							// VARCHAR2 columns become VARCHAR and their value is quoted, with an
							// empty value becoming ''. Other matches take the column's own type,
							// and criteria with no matching column default to VARCHAR.
							if(cb.getColumnType().equalsIgnoreCase("VARCHAR2")) {
								cFinal.setColumnType("VARCHAR");
								if("".equalsIgnoreCase((String)cFinal.getValue())) {
									cFinal.setValue("''");
								}else {
									if(!((String)cFinal.getValue()).startsWith("'")) { cFinal.setValue("'"+cFinal.getValue());}
									if(!((String)cFinal.getValue()).endsWith("'")) { cFinal.setValue(cFinal.getValue()+"'");}
								}
								
							}else {
								cFinal.setColumnType(cb.getColumnType());
							}
							typeApplied=true;
							break;
						}
					} 
					if(!typeApplied) {
						cFinal.setColumnType("VARCHAR");
					}
					
					// The removeforsand marker overrides the resolved type.
					if(removeforsand) {cFinal.setColumnType("removeforsand");}
					if(!cFinal.getRemove()) {logger.info("criteria Tab Name: "+tbName +" ,Col Name: "+cFinal.getColumnName()+" ,Type: "+cFinal.getColumnType()+" remove : "+cFinal.getRemove()+" value : "+cFinal.getValue()  );}
					// Date and character types get quotes only when the value has neither a
					// leading nor a trailing one, so abc becomes 'abc'; the type then becomes
					// VARCHAR.
					if("DATE".equalsIgnoreCase(cFinal.getColumnType()) || "VARCHAR".equalsIgnoreCase(cFinal.getColumnType()) || "VARCHAR2".equalsIgnoreCase(cFinal.getColumnType()) || "NVARCHAR2".equalsIgnoreCase(cFinal.getColumnType())|| "NVARCHAR".equalsIgnoreCase(cFinal.getColumnType())) {
						if(!cFinal.getValue().toString().startsWith("'") && !cFinal.getValue().toString().endsWith("'")) {
							if(!cFinal.getValue().toString().startsWith("'")) { cFinal.setValue("'"+cFinal.getValue().toString());}
							if(!cFinal.getValue().toString().endsWith("'")) { cFinal.setValue(cFinal.getValue().toString()+"'");}
						}
						cFinal.setColumnType("VARCHAR");
					}
				}
			}
		}
	}
	
	/** Appends the key constraint columns of the table to the select list. */
	
	public String applyEndFilters(String selectQuery){
		//Wrap Queries to return CONTRAINT ID's
		String[] selectQuerySplit=selectQuery.split(" FROM ");
		// The query is split at every " FROM ", only the first part, the select list, is extended,
		// and the parts are rejoined with " FROM ". Nothing changes when the query has no " FROM "
		// or pkfkcolumnNames is null.
		boolean usenewq=false;
		String newSelectQuery="";
		if(selectQuerySplit.length>=2) {
			if(pkfkcolumnNames!=null){
				usenewq=true;
				for(ConstraintBean pkfk:pkfkcolumnNames) {												
					// Only the first column of each constraint is used. Each alias combines a type
					// prefix, the current counter for that type and the column name, and the
					// counter then drops, so two referential constraints are numbered 2 then 1. A
					// type letter other than R, P or U is used as the alias unchanged.
					String name = pkfk.getConstraintColumnList().get(0).getColumnName();
					ConstraintColumn ccol = pkfk.getConstraintColumnList().get(0);
					String type = pkfk.getType();
					if(type.equalsIgnoreCase("R")) {
						type= "INFA_RK_"+referenceKeyCount+"_"+name;
						referenceKeyCount--;
					}
					else if(type.equalsIgnoreCase("P")) {
						type= "INFA_PK_"+primaryKeyCount+"_"+name;
						primaryKeyCount--;
					}																							
					else if(type.equalsIgnoreCase("U")) {
						type= "INFA_UK_"+uniqueKeyCount+"_"+name;
						uniqueKeyCount--;

					}
					// A constant column is selected as a single-quoted literal under its alias;
					// other columns are selected by double-quoted name, without a table prefix.
					if(ccol.isConstant()) {
						selectQuerySplit[0]=selectQuerySplit[0]+" , '"+name+"' \""+type+"\"";
					}else {
						selectQuerySplit[0]=selectQuerySplit[0]+" , \""+name+"\" \""+type+"\" ";
					}																						
				}
				for(int indx=1;indx<=selectQuerySplit.length;indx++) {
					String selectQ = selectQuerySplit[indx-1];
					newSelectQuery+=selectQ;
					if(indx<selectQuerySplit.length)newSelectQuery+=" FROM ";
				}
			}
		}
		selectQuery= usenewq ?  newSelectQuery : selectQuery;
		return selectQuery;
	}


	/** Strips the table qualifier and parentheses from a criteria column name like Table.Column **/
	
	private void filterCriteriaList(Criteria criteria) {
		// For example, "HDR.(AMT)" splits at the dot, keeps "(AMT)" and drops the parentheses,
		// giving "AMT"; names without a dot are left as they are.
		String tableName = criteria.getTableName();
			String columnname = criteria.getColumnName();			
			String colname="";
		if(columnname.contains(".")){
			String[] colnameArray=null;
			colnameArray = columnname.split("\\.");
			criteria.setColumnName(colnameArray[colnameArray.length-1]);
			colname = criteria.getColumnName();
			if(colname.contains(")")||colname.contains("(")){
				colname=colname.replace(")", "");
				colname=colname.replace("(", "");
			}
			criteria.setColumnName(colname);
		}
	}

	
	

	@Override
	public ArrayList<String> getExpiredRecordColumnNames(String SchemaName, TableBean drivingTableBean, String jobId,String policyText){
		// Returns a list whose first element is the query and whose other elements are column
		// headings. The query selects the hold, effective policy and expiration date columns named
		// by RainConnection as col1 to col3, with nulls in the first two shown as a space. Up to
		// four date or number columns of the driving table follow as col4 to col7, and empty
		// columns pad the rest up to col7.
		RainConnection rainConnection = new RainConnection();
		String selColString =" nvl("+rainConnection.getHoldColumnBean().getColumnName()+",' ') col1, nvl("+rainConnection.getEffectiveRetentionPolicyColumnBean().getColumnName()+",' ') col2 , to_char("+rainConnection.getRetentionExpirationDateColumnBean().getColumnName()+",'"+"dd-MMM-yyyy"+"') col3, ";
		ArrayList<String> colNames = new ArrayList<String>();
		colNames.add("LEGAL HOLD GROUP");
		colNames.add("RETENTION POLICY");
		colNames.add("EXPIRY DATE");
		List<ColumnBean> columnBeanList=  drivingTableBean.getColumnList();
		if(columnBeanList.size()>0){
			int i=3;
			for(ColumnBean columnBean:drivingTableBean.getColumnList()){
				// Only date and number columns are shown, rendered as text; other types are
				// skipped without taking a slot, and the loop stops once col7 is filled.
				if(ColumnBean.getDateFormatColumnTypeList().contains(columnBean.getColumnType().toUpperCase())){
					i++;
					selColString += " to_char("+columnBean.getColumnName()+",'"+"dd-MMM-yyyy"+"') col"+i;
					colNames.add(columnBean.getColumnName());
					selColString += " , ";
				}else if(ColumnBean.getNumberFormatColumnTypeList().contains(columnBean.getColumnType().toUpperCase())){
					i++;
					selColString += " to_char("+columnBean.getColumnName()+") col"+i;
					colNames.add(columnBean.getColumnName());
					selColString += " , ";
				}
				if(i ==7) {
					break;
				}
			}
			// Cuts the trailing comma left after the last appended column.
			selColString = selColString.substring(0, selColString.lastIndexOf(","));
			// With one date column, col4 holds it and col5 to col7 are empty literals with blank
			// headings, so the list holds the query plus seven headings.
			if(i < 7) {
				for(;i<7;i++) {
					selColString += " , ";
					selColString += " '' col"+(i+1);
					colNames.add(" ");
				}
			}
		}
		logger.debug(" In getExprdRecsSelectQry selColString from Display Elements ::"+ selColString);
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT ").append(selColString).append(" FROM ").append(StringUtil.surroundWithQuotes(SchemaName)).append(".").append(StringUtil.surroundWithQuotes(drivingTableBean.getName()));			
		sb.append(" WHERE ").append(rainConnection.getRetentionExpirationDateColumnBean().getColumnName()).append(" < current_timestamp").append(" AND ").append(rainConnection.getEffectiveRetentionPolicyColumnBean().getColumnName()).append(" ");
		// With a job id, rows must lack a policy tag and belong to that job, with the id written
		// unquoted; otherwise the policy column must equal the bracketed policyText.
		if(jobId != null) {
			sb.append(" IS NULL AND ").append(drivingTableBean.getName()).append(".APPLIMATION_JOB_ID = ").append(jobId);
		}else{
			sb.append(" LIKE '");
			sb.append("[" + policyText+"]");
			sb.append("'");
		}		
		colNames.add(0, sb.toString());		
		logger.debug(" In getExprdRecsSelectQry colNames.size ::"+ colNames.size() +" :: colNames = "+ colNames);
		return colNames;
	}

	@Override
	public Map<TableBean, String> buildSelectQueryForEntity(
			TableBean drivingTable, List<TableBean> entityTableList,
			SearchCriteriaBean searchCriteria,
			boolean includeUniqueRecordColumn, boolean includeJoinWithJobId,
			boolean isRestoreFlow, Map<String, Integer> ids,Map<String, List<TableBean>> childToParent, boolean exportAll,int homePlatformId, List<TableBean> refTableList) {
		// Unless exporting everything, every criterion on the unique record index is merged into
		// one IN criterion and all other criteria are dropped. The last such criterion is reused
		// and changed in place, so the caller's list sees the new column, operator and value. At
		// least one such criterion must exist, or cold stays null and a NullPointerException
		// follows.
		SearchCriteriaBean duplicateSC = new SearchCriteriaBean();
		List<Criteria> cnewList = new ArrayList<Criteria>();
		Criteria cold = null;
		String uvalues = "";
		if(!exportAll) {
			// Collapse all unique record index criteria into a single IN criteria
			boolean first = true;
			List<Criteria> clist = searchCriteria.getCriteriaList();
			for(Criteria c : clist) {
				if(!c.getColumnName().equalsIgnoreCase("UNIQUE_RECORD_INDEX") && !c.getColumnName().equalsIgnoreCase("npa_unique_record_index")) {
					continue;
				}
				if(first) {
					first = false;
				} else {
					uvalues += " , ";
				}
				// Values with no quote at either end are wrapped in single quotes, so values a and
				// 'b' give ( 'a' , 'b' ).
				if(!c.getValue().toString().endsWith("'") && !c.getValue().toString().startsWith("'")) {
					uvalues += "'" + c.getValue() + "'";
				} else {
					uvalues += c.getValue();
				}
				cold = c;
			}
			cold.setColumnName("npa_unique_record_index");
			cold.setOperator(" IN ");
			cold.setValue("( " + uvalues + " )");
			cnewList.add(cold);
			duplicateSC.addCriteria(cold.getTableName(), cold.getColumnName(), cold.getColumnType(), cold.getOperator(), cold.getValue(), cold.getLeftParanthesis(), cold.getRightParanthesis(), cold.getCaseInsensitive(), cold.getCondition());
			// The new bean carries only the merged criterion. Both paths end in the per-table
			// builder, which passes null ids on, so no filter stage runs.
			return buildSelectQueryForEntity(drivingTable, entityTableList, duplicateSC, includeUniqueRecordColumn, includeJoinWithJobId, isRestoreFlow, ids);
		}
		return buildSelectQueryForEntity(drivingTable, entityTableList, searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId, isRestoreFlow, ids);
	}

	@Override
	public Map<TableBean, String> buildSelectQueryForEntityReferenceTables(
			TableBean drivingTable, List<TableBean> entityTableList,
			List<TableBean> listOfRefTables, SearchCriteriaBean searchCriteria,
			boolean includeUniqueRecordColumn, boolean includeJoinWithJobId,
			boolean isRestoreFlow, Map<String, Integer> ids,
			Map<String, List<TableBean>> childToParent, boolean exportAll, int homePlatformId) {
		return null;
	}

	@Override
	public Map<TableBean, String> buildSelectQueryForEntity(
			TableBean drivingTable, List<TableBean> entityTableList,
			SearchCriteriaBean searchCriteria,
			boolean includeUniqueRecordColumn, boolean includeJoinWithJobId,
			boolean isRestoreFlow, Map<String, List<TableBean>> childToParent,
			boolean exportAll, int homePlatformId,
			List<TableBean> refTableList, boolean isMaskingRequired,
			Map<String, Integer> ids) {


		// Forwards to the eleven-argument overload above.
		return this.buildSelectQueryForEntity(drivingTable, entityTableList, searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId, isRestoreFlow, ids, childToParent, exportAll, homePlatformId, refTableList);
	}

	@Override
	public Map<TableBean, String> buildSelectQueryForEntityReferenceTables(
			TableBean drivingTable, List<TableBean> entityTableList,
			List<TableBean> listOfRefTables, SearchCriteriaBean searchCriteria,
			boolean includeUniqueRecordColumn, boolean includeJoinWithJobId,
			boolean isRestoreFlow, Map<String, List<TableBean>> childToParent,
			boolean exportAll, int homePlatformId, boolean isMaskingRequired,
			Map<String, Integer> ids) {
		return this.buildSelectQueryForEntityReferenceTables(drivingTable, entityTableList, listOfRefTables, searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId, isRestoreFlow, ids, childToParent, exportAll, homePlatformId);
	}

	@Override
	public String buildSelectQuery(TableBean table, TableBean drivingTable,
			List<TableBean> entityTableList, SearchCriteriaBean searchCriteria,
			boolean includeUniqueRecordColumn, boolean includeJoinWithJobId,
			boolean isRestoreFlow, boolean isRefTable,
			boolean isMaskingRequired, Map<String, Integer> ids) {
		// Forwards to the main buildSelectQuery with the same arguments.
		return this.buildSelectQuery(table, drivingTable, entityTableList, searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId, isRestoreFlow, isRefTable, ids);
	}

	@Override
	public StringBuffer generateSelectQueryForBrowseData(String entityId,
			String schemaName, String tableId, String tableName,
			List<ColumnBean> columnsList, String whereClause,
			String orderByClause, String noOfRows, Integer repId, String userId,
			String uniqueIndexColumnName, Map<String, Integer> ids) throws Exception {
		// Builds the browse query with each column selected under its own double-quoted name. An
		// exotic column with a unique index name uses the expression from getExoticExpression. A
		// name of the form LHCases(...) is written as a raw expression rather than a quoted name.
		StringBuffer selectSql = new StringBuffer("");
		StringBuffer securitySql = new StringBuffer();
		int count = 0;
		selectSql.append(" SELECT ");
		for (ColumnBean columnBean: columnsList) {
			if (count > 0) {
				selectSql.append(",");
			}

			if(columnBean.isExotic() && uniqueIndexColumnName!=null){
				selectSql.append(columnBean.getExoticExpression(uniqueIndexColumnName)+" "+StringUtil.surroundWith(columnBean.getColumnName(), "\""));
			}else{
				if(columnBean.getColumnName()!=null && columnBean.getColumnName().startsWith("LHCases(") && columnBean.getColumnName().endsWith(")"))
				{
					selectSql.append(columnBean.getColumnName().trim());
				}else
				{
					selectSql.append(StringUtil.surroundWith(columnBean.getColumnName().trim(),"\""));
				}
				selectSql.append(" ");
				selectSql.append(StringUtil.surroundWith(columnBean.getColumnName().trim(),"\""));
			}
			count++;
		}

		selectSql.append(" FROM ");
		// With a schema, the table is qualified and aliased by its own name; otherwise the bare
		// quoted name is used.
		if(null!= schemaName && !schemaName.isEmpty() && schemaName.length()>0){
			selectSql.append(StringUtil.surroundWith(schemaName,"\"")+"."+StringUtil.surroundWith(tableName, "\"")+"  "+StringUtil.surroundWith(tableName, "\"") +" ");
		}else{
			selectSql.append(StringUtil.surroundWith(tableName,"\""));
		}

		if(whereClause!=null && !whereClause.isEmpty() && whereClause.length()>0){
			selectSql.append(" WHERE ").append(whereClause);
		}
		// Without an entity id, the security condition from appendSecuritySql is added. When the
		// caller gave no WHERE, WHERE 1=1 gives that condition a clause to follow.
		if(entityId == null) {
			appendSecuritySql(userId, tableName, tableId, securitySql);
			if(whereClause!=null && !whereClause.isEmpty() && whereClause.length()>0){
				selectSql.append(securitySql);
			}else{
				selectSql.append(" WHERE 1=1 "+securitySql);
			}
		}
		
		// The ORDER BY text is inserted as given.
		if(orderByClause!=null && !orderByClause.isEmpty() && orderByClause.length()>0){
			selectSql.append(" ORDER BY ").append(orderByClause);
		}
		logger.info("SQL Query from data browse ---> " + selectSql);
		return selectSql;
	}
}
