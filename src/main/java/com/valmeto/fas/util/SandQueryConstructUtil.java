/*
 * Builds SQL text for queries against archived tables: per-table select, export, delete and browse
 * queries driven by search criteria, plus legal hold, retention, expiry and count queries. A
 * search runs through buildSelectQuery: applyStartFilters cleans, retargets and types the
 * SearchCriteriaBean criteria in place, and buildCriteria adds FROM and WHERE. Criteria on other
 * tables become nested IN sub-selects, found by walking referential constraints through
 * getJoinTableSet, getJoinTableConstraintMap and buildJoinTableSubQuery. The entity builders call
 * buildSelectQuery once per table, each time with fresh copies of the criteria. pkfkcolumnNames
 * and the three key counters are filled while criteria are prepared and read by applyEndFilters,
 * which counts them down while naming extra key columns, so one instance should build one query at
 * a time.
 */
package com.valmeto.fas.util;

import com.applimation.factory.AMBeanFactory;
import com.applimation.util.DateUtil;
import com.applimation.util.StringUtil;
import com.valmeto.fas.bean.RetentionPolicyBean;
import com.valmeto.fas.connection.SandConnection;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.ddm.DDMAnnotation;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.loader.util.FasDataTypeMapper;
import com.valmeto.fas.search.SearchCriteriaBean.Criteria;
import com.valmeto.fas.search.SearchCriteriaBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandQueryConstructUtil extends QueryConstructUtil {
	private static final Log logger = LogFactory.getLog(SandQueryConstructUtil.class);
	/**
	 * Key constraints of type R, U or P for the table being queried, as fetched from
	 * ILMMetadataDAO. applyStartFilters and the entity builders set it; applyEndFilters reads it
	 * to add the key columns to the select list. Null means no constraints have been loaded for
	 * the current build, and applyEndFilters then adds only the job id columns.
	 */
	List<ConstraintBean> pkfkcolumnNames = null;
	/**
	 * Per-type counts of the constraints in pkfkcolumnNames (R, U and P). applyEndFilters uses
	 * each count as the number in the alias of the next key column of that type and then
	 * decrements it, so three R constraints get the numbers 3, 2 and 1 in turn.
	 */
	int uniqueKeyCount = 0;
	int primaryKeyCount = 0;
	int referenceKeyCount = 0;
	/**
	 * Optional column bean source injected through setsandCBConstructor. When it is set,
	 * applyStartFilters reads column types from it instead of matching the FAS type categories of
	 * the table's columns.
	 */
	SandColumnBeanConstructor sandCBConstructor;
	/**
	 * Written on every buildSelectQuery call from the fromSearch entry of ids; while it is true,
	 * the end filters that add job id and key columns are not applied.
	 */
	boolean fromSearch = false;
	// false by default
	boolean fromViewSearchCriteria = false;

	/**
	 * Builds one table's SELECT. It normalises the criteria, rewrites them for this table through
	 * applyStartFilters, and drops criteria typed removeforsand. It then builds the select list
	 * (the export form when ids has fromExport), then FROM and WHERE through buildCriteria, and
	 * finally the key-column end filters. Criteria objects of searchCriteria are changed in place,
	 * so callers building queries for several tables pass a fresh copy each time, as
	 * buildSelectQueryForEntity does.
	 */
	@Override
	public String buildSelectQuery(TableBean table, TableBean drivingTable,
			List<TableBean> entityTableList, SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn,
			boolean includeJoinWithJobId, boolean isRestoreFlow, boolean isRefTable, Map<String, Integer> ids)
					throws Exception {
		logger.info("--------------------------search criteria in build query------------------------");
		// Only the exact value 1 for fromSearch counts; a missing key or any other number leaves
		// the flag false. The field is written on every call, so the setting of an earlier build
		// does not carry into this one.
		if(ids != null && ids.get("fromSearch")!=null && ids.get("fromSearch")==1){
			fromSearch = true;
		}
		else{
			fromSearch = false;
		}
		if(ids != null && ids.get("ViewSearchCriteria")!=null && ids.get("ViewSearchCriteria")==1){
			fromViewSearchCriteria = true;
		}
		logger.info("search criteria is :: " + searchCriteria.toString());
		// The constraint list and counters are reset so applyStartFilters starts from a clean
		// state for this table; applyEndFilters later numbers its aliases from these counts.
		pkfkcolumnNames = null;
		referenceKeyCount = 0;
		primaryKeyCount = 0;
		uniqueKeyCount = 0;

		if (isRefTable)
			logger.info("click on reference table");
		else
			logger.info("no click on ref table");

		logger.info("table "+table.getName());
		logger.info("driving table "+drivingTable.getName());
		
		List<SearchCriteriaBean.Criteria> clist = searchCriteria.getCriteriaList();
		for (SearchCriteriaBean.Criteria cis : clist) {
			logger.info("search Criteria :: " + cis);
			logger.info("colname : " + cis.getColumnName() + " data type is " + cis.getColumnType());
			// Job id criteria are always combined with AND, whatever condition the user chose, so
			// they narrow the result instead of widening it.
			if ("0_APPLIMATION_JOB_ID".equalsIgnoreCase(cis.getColumnName())) {
				/** making the condition of 0_APPLIMATION_JOB_ID to AND */
				cis.setCondition("AND");
				logger.info("Updated APPLIMATION_JOB_ID condition to AND");
			}

			// For INT-typed criteria the quotes are stripped from the value so it is compared as a
			// number; for example '42' becomes 42. The value is cast to String here, so INT
			// criteria must carry String values.
			if ("INT".equalsIgnoreCase(cis.getColumnType())) {
				String value = (String) cis.getValue();
				value = value.replace("'", "");
				cis.setValue(value);

			}
		}

		// Start filters run only when ids is given and the call is not a view-search call. They
		// may retarget, rename, retype or mark criteria as removed, so the list is read again
		// afterwards.
		if (ids != null && !fromViewSearchCriteria) {
			applyStartFilters(table, drivingTable, entityTableList, searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId,
					isRestoreFlow, isRefTable, ids);

			clist = searchCriteria.getCriteriaList();	
		}

		SearchCriteriaBean.Criteria criteria;
		List<SearchCriteriaBean.Criteria> cListFinal = searchCriteria.getCriteriaList();
		// The size is read again on each pass because criteria are removed from the same list
		// inside the loop.
		for (int index = 0; index < searchCriteria.getCriteriaList().size(); index++) {

			criteria = cListFinal.get(index);

			// A missing condition between two consecutive criteria defaults to AND, because
			// buildWhereClause joins each pair with the earlier criterion's condition. The last
			// criterion's condition is never written, so it is left alone.
			if (((index + 1) < searchCriteria.getCriteriaList().size()) && (cListFinal.get(index + 1) != null)
					&& (criteria.getCondition() == null)) {
				criteria.setCondition("AND");
			}


			// Criteria whose type was marked removeforsand are taken out of the list. Stepping the
			// index back keeps the next element, which has shifted into this slot, from being
			// skipped.
			if (criteria.getColumnType().contains("removeforsand")) {
				cListFinal.remove(criteria);
				index--;
				continue;
			}

		}

		StringBuffer selectQuery = new StringBuffer();

		// Any fromExport entry in ids, whatever its value, selects the export column list. That
		// list reads exotic columns as plain columns and leaves out format-result columns.
		if (ids != null && ids.get("fromExport") != null) {
			logger.info("its export");
			selectQuery.append(buildSelectForExport(table.getColumnList(), table.getUniqueRecordColumnBean(),
					includeUniqueRecordColumn));
		} else {
			logger.info("not export");
			selectQuery.append(buildSelectClause(table.getColumnList(), table.getUniqueRecordColumnBean(),
					includeUniqueRecordColumn, isRestoreFlow));
			logger.info(selectQuery);
		}

		logger.info("before build criteria");
		
		// buildCriteria appends the FROM and WHERE clauses to selectQuery and returns the whole
		// text.
		String queryIs = buildCriteria(selectQuery, table, drivingTable, entityTableList, searchCriteria,
				includeUniqueRecordColumn, includeJoinWithJobId);
		String query = "";

		/** applying the filters to the query */
		if (ids != null && ids.get("fromExport") == null && !isRestoreFlow && ! fromSearch && !fromViewSearchCriteria) {
				// End filters add the job id and key columns. They apply only to a plain build
				// that was given ids and is not an export, restore, search or view-search build.
				// The repId entry is unboxed into an int, so ids must contain it on this path.
				query = applyEndFilters(queryIs,	table, ids.get("repId"));
		} else {
			/*
			 * When searching, we donot change the condition for filters, it
			 * means no filters should be applied when searching.So only the
			 * query from build crieteria is returned.
			 */
			query = queryIs;
		}
		return query;
	}

	/**
	 * Decides the direction of the join sub-select. It returns true when no table on the path from
	 * currentTable to criteriaTable is a child of currentTable, meaning the path goes up through
	 * parents. It returns false as soon as any path table refers to currentTable. An empty path
	 * also gives true.
	 */
	private boolean isSelectQueryForChildTable(TableBean criteriaTable, TableBean currentTable, List<TableBean> entityTableList){
		boolean isSelectQueryForChildTable = true;
		Set<TableBean> joinTableSet = null;
		joinTableSet = getJoinTableSet(criteriaTable, currentTable, entityTableList, new HashSet<TableBean>());
		Set<TableBean> childTableSet = getChildTableSet(currentTable,entityTableList);
		for(TableBean tableBean:joinTableSet){
			if(childTableSet.contains(tableBean)){
				isSelectQueryForChildTable = false;
				break;
			}
		}
		return isSelectQueryForChildTable;
	}
	
	/**
	 * Builds one query per entity table, starting with the driving table. For each table a fresh
	 * SearchCriteriaBean is filled with copies of the criteria whose column type is reset to
	 * findit. This is needed because buildSelectQuery and applyStartFilters change criteria in
	 * place, and each table must start from the user's original values.
	 */
	@Override
	public Map<TableBean, String> buildSelectQueryForEntity(TableBean drivingTable, List<TableBean> entityTableList,
			SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn, boolean includeJoinWithJobId,
			boolean isRestoreFlow, Map<String, Integer> ids) throws Exception {
		List<SearchCriteriaBean.Criteria> clist = searchCriteria.getCriteriaList();
		SearchCriteriaBean duplicateSC = new SearchCriteriaBean();

		for (SearchCriteriaBean.Criteria c : clist) {
			duplicateSC.addCriteria(c.getTableName(), c.getColumnName(), "findit", c.getOperator(), c.getValue(),
					c.getLeftParanthesis(), c.getRightParanthesis(), c.getCaseInsensitive(), c.getCondition());
		}

		Map<TableBean, String> entityTableQueryMap = new HashMap<TableBean, String>();
		entityTableQueryMap.put(drivingTable, buildSelectQuery(drivingTable, drivingTable, entityTableList, duplicateSC, includeUniqueRecordColumn,
				includeJoinWithJobId, isRestoreFlow, false, ids));
		// The driving table is removed from a copy, so the caller's list stays unchanged and the
		// driving table is not built twice.
		List<TableBean> childTableList = new ArrayList<TableBean>(entityTableList);
		childTableList.remove(drivingTable);
		

		for (TableBean table : childTableList) {
			 clist = searchCriteria.getCriteriaList();
			 duplicateSC = new SearchCriteriaBean();
			
			for (SearchCriteriaBean.Criteria c : clist) {
				duplicateSC.addCriteria(c.getTableName(), c.getColumnName(), "findit", c.getOperator(), c.getValue(),
						c.getLeftParanthesis(), c.getRightParanthesis(), c.getCaseInsensitive(), c.getCondition());
			}
			
			entityTableQueryMap.put(table, buildSelectQuery(table, drivingTable, entityTableList, duplicateSC,
					includeUniqueRecordColumn, includeJoinWithJobId, isRestoreFlow, false, ids));
		}

		return entityTableQueryMap;
	}

	/**
	 * Produces FROM "schema"."T" "T", aliasing the table by its own name so that column references
	 * of the form "T"."col" in the select and where parts resolve against it.
	 */
	private String buildFromClause(TableBean tableBean) {

		StringBuffer fromClause = new StringBuffer(" FROM ");
		fromClause.append(StringUtil.surroundWith(tableBean.getFasSchema(),"\"") + "." + StringUtil.surroundWith(tableBean.getName(),"\"")
				+ " " + StringUtil.surroundWith(tableBean.getName(),"\"") + " ");

		return fromClause.toString();
	}
	
	
	/**
	 * Each column is selected and aliased by its own quoted name. Exotic columns use the
	 * expression built from the unique record column name, except in the restore flow, where they
	 * are read as plain columns. Names starting with LHCases(' are expressions and are selected as
	 * written. uniqueRecordColumnName must be present whenever exotic columns occur or the row id
	 * is requested.
	 */
	private String buildSelectClause(List<ColumnBean> columnList, ColumnBean uniqueRecordColumnName,
			boolean includeUniqueRecordColumn, boolean isRestoreFlow) {

		StringBuffer selectClause = new StringBuffer();
		selectClause.append(" SELECT ");
		Iterator<ColumnBean> columnIterator = columnList.iterator();

		while (columnIterator.hasNext()) {
			ColumnBean column = columnIterator.next();
			if (column.isExotic() && !isRestoreFlow) {
				selectClause.append(column.getExoticExpression(uniqueRecordColumnName.getColumnName()) + " "
				+ StringUtil.surroundWith(column.getColumnName(),"\"") + " ");
			} else if (column.getColumnName().startsWith("LHCases('")) {
				selectClause.append(column.getColumnName() + " " + StringUtil.surroundWith(column.getColumnName(),"\"") + " ");
			} else {
				selectClause.append(StringUtil.surroundWith(column.getTableName(), "\"") + "."
						+ StringUtil.surroundWith(column.getColumnName(),"\"") + " "
				+ StringUtil.surroundWith(column.getColumnName(),"\"") + " ");
			}

			// The comma goes only between columns. The row id is appended after the last column,
			// so with columns A and B and the flag set, the list ends with B's entry followed by ,
			// urowid('"T"') aliased by the unique record column's display name.
			if (columnIterator.hasNext()) {
				selectClause.append(" , ");
			} else if (includeUniqueRecordColumn) {
				selectClause.append(
						" , "+"urowid('"+"\""+uniqueRecordColumnName.getTableName()+"\"" + "')" + " " + StringUtil.surroundWith(uniqueRecordColumnName.getDisplayName(), "\""));
			}
		}

		return selectClause.toString();
	}

	/**
	 * Returns the tables of entityTableList that have a referential constraint whose referenced
	 * table name equals tableBean's name, ignoring case. A table with several such constraints
	 * appears once because a set is used. An empty set means there is no child in the list.
	 */
	public Set<TableBean> getChildTableSet(TableBean tableBean, List<TableBean> entityTableList) {

		Set<TableBean> childTableSet = new HashSet<TableBean>();

		for (TableBean entityTable : entityTableList) {
			for (ConstraintBean constraint : entityTable.getConstraintList()) {
				if (ConstraintBean.TYPE.REFERENTIAL.equalsIgnoreCase(constraint.getType())
						&& (constraint.getRefTable().equalsIgnoreCase(tableBean.getName()))) {
					childTableSet.add(entityTable);
				}
			}
		}

		return childTableSet;
	}

	/**
	 * For each referential constraint of tableBean, adds the first table of entityTableList whose
	 * name matches the referenced table, ignoring case. Referenced tables outside the list are
	 * ignored.
	 */
	private Set<TableBean> getParentTableSet(TableBean tableBean, List<TableBean> entityTableList) {

		Set<TableBean> parentTableSet = new HashSet<TableBean>();
		for (ConstraintBean constraint : tableBean.getConstraintList()) {
			if (ConstraintBean.TYPE.REFERENTIAL.equalsIgnoreCase(constraint.getType())) {
				for (TableBean entityTable : entityTableList) {
					if (entityTable.getName().equalsIgnoreCase(constraint.getRefTable())) {
						parentTableSet.add(entityTable);
						break;
					}
				}
			}
		}
		return parentTableSet;
	}

	// Collects the tables that link currentTable to criteriaTable through referential constraints.
	private Set<TableBean> getJoinTableSet(TableBean criteriaTable, TableBean currentTable,
			List<TableBean> entityTableList, Set<TableBean> traversedTableList) {

		// Depth-first search for a chain of referential links from currentTable to criteriaTable.
		// The driving table's name, and whether criteriaTable is a reference table, set the search
		// order. Reference-table criteria try parents first. Children are tried next unless the
		// criteria table is the driving table. Parents are tried last, with children as the
		// fallback when currentTable has no parents and the criteria table is the driving table.
		String drivingTableName = null;
		boolean isCriteriaTableRef = false;
		for (TableBean entityTable : entityTableList) {
			if (entityTable.isDrivingTable())
				drivingTableName = entityTable.getName();
			if (entityTable.equals(criteriaTable))
				isCriteriaTableRef = entityTable.isReferenceTable();
		}

		Set<TableBean> joinTableSet = new HashSet<TableBean>();
		boolean isCriteriaTableReached = false;
		Set<TableBean> serachTableSet = null;
		// traversedTableList is shared by all recursive calls. A table visited on a failed branch
		// is therefore not visited again on a later branch, which also stops cycles in the
		// constraint graph.
		traversedTableList.add(currentTable);
		logger.debug("111111111 criteriaTable=" + criteriaTable + "::currentTable=" + currentTable
				+ "::traversedTableList=" + traversedTableList + "::isCriteriaTableRef=" + isCriteriaTableRef);
		// The result holds the criteria table and every intermediate table, but holds currentTable
		// itself only when it is the criteria table; callers add currentTable before building join
		// conditions.
		if (currentTable.equals(criteriaTable)) {
			joinTableSet.add(currentTable);
			isCriteriaTableReached = true;
			logger.debug("222222222222222 criteriaTable=" + criteriaTable + "::currentTable=" + currentTable
					+ "::traversedTableList=" + traversedTableList + "::isCriteriaTableRef=" + isCriteriaTableRef + "::joinTableSet=" + joinTableSet);
		}

		if (!isCriteriaTableReached && isCriteriaTableRef) {
			serachTableSet = getParentTableSet(currentTable, entityTableList);
			logger.debug("3333333333333 criteriaTable=" + criteriaTable + "::currentTable=" + currentTable
					+ "::traversedTableList=" + traversedTableList + "::isCriteriaTableRef=" + isCriteriaTableRef + "::serachTableSet=" + serachTableSet);
			// A direct parent that is the criteria table ends the search. Otherwise each unvisited
			// parent is searched recursively, and the first non-empty result wins, adding that
			// parent and its path.
			for (TableBean searchTable : serachTableSet) {
				if (searchTable.equals(criteriaTable)) {
					joinTableSet.add(searchTable);
					isCriteriaTableReached = true;

					logger.debug("444444444444444 criteriaTable=" + criteriaTable + "::currentTable=" + currentTable
							+ "::traversedTableList=" + traversedTableList + "::isCriteriaTableRef="
							+ isCriteriaTableRef + "::joinTableSet=" + joinTableSet + "::searchTable=" + searchTable);
					break;
				}
			}
			if (!isCriteriaTableReached) {
				for (TableBean searchTable : serachTableSet) {
					if (!traversedTableList.contains(searchTable)) {
						logger.debug("5555555555555 criteriaTable=" + criteriaTable + "::currentTable=" + currentTable
								+ "::traversedTableList=" + traversedTableList + "::isCriteriaTableRef="
								+ isCriteriaTableRef + "::joinTableSet=" + joinTableSet + "::searchTable=" + searchTable);
						Set<TableBean> childJoinTableSet = getJoinTableSet(criteriaTable, searchTable, entityTableList,
								traversedTableList);
						if (childJoinTableSet.size() > 0) {
							joinTableSet.add(searchTable);
							joinTableSet.addAll(childJoinTableSet);
							isCriteriaTableReached = true;
							break;
						}
					}
				}
			}
		}

		// Children are searched only when the criteria table is not the driving table, so a search
		// towards the driving table does not go downwards first.
		if (!isCriteriaTableReached && (drivingTableName == null
				|| (drivingTableName != null && !drivingTableName.equalsIgnoreCase(criteriaTable.getName())))) {
			serachTableSet = getChildTableSet(currentTable, entityTableList);
			logger.debug("6666666666666666 criteriaTable=" + criteriaTable + "::currentTable=" + currentTable
					+ "::traversedTableList=" + traversedTableList + "::isCriteriaTableRef=" + isCriteriaTableRef
					+ "::joinTableSet=" + joinTableSet + "::serachTableSet=" + serachTableSet);
			for (TableBean searchTable : serachTableSet) {
				if (searchTable.equals(criteriaTable)) {
					joinTableSet.add(searchTable);
					isCriteriaTableReached = true;
					logger.debug("777777777777777 criteriaTable=" + criteriaTable + "::currentTable=" + currentTable
							+ "::traversedTableList=" + traversedTableList + "::isCriteriaTableRef="
							+ isCriteriaTableRef + "::joinTableSet=" + joinTableSet + "::searchTable=" + searchTable);
					break;
				}
			}

			if (!isCriteriaTableReached) {
				for (TableBean searchTable : serachTableSet) {
					if (!traversedTableList.contains(searchTable)) {
						logger.debug("888888888888888888 criteriaTable=" + criteriaTable + "::currentTable="
								+ currentTable + "::traversedTableList=" + traversedTableList + "::isCriteriaTableRef="
								+ isCriteriaTableRef + "::joinTableSet=" + joinTableSet + "::searchTable=" + searchTable);
						Set<TableBean> childJoinTableSet = getJoinTableSet(criteriaTable, searchTable, entityTableList,
								traversedTableList);
						if (childJoinTableSet.size() > 0) {
							joinTableSet.add(searchTable);
							joinTableSet.addAll(childJoinTableSet);
							isCriteriaTableReached = true;
							break;
						}
					}
				}
			}
		}

		// Last attempt, through parents. If currentTable has none and the criteria table is the
		// driving table, its children are used instead. An empty set is returned when no branch
		// reaches the criteria table.
		if (!isCriteriaTableReached) {
			serachTableSet = getParentTableSet(currentTable, entityTableList);
			if ((serachTableSet == null || serachTableSet.size() == 0) && drivingTableName != null
					&& drivingTableName.equalsIgnoreCase(criteriaTable.getName())) {
				serachTableSet = getChildTableSet(currentTable, entityTableList);
			}
			logger.debug("3333333333333 criteriaTable=" + criteriaTable + "::currentTable=" + currentTable
					+ "::traversedTableList=" + traversedTableList + "::isCriteriaTableRef=" + isCriteriaTableRef + "::serachTableSet=" + serachTableSet);
			for (TableBean searchTable : serachTableSet) {
				if (searchTable.equals(criteriaTable)) {
					joinTableSet.add(searchTable);
					isCriteriaTableReached = true;

					logger.debug("444444444444444 criteriaTable=" + criteriaTable + "::currentTable=" + currentTable
							+ "::traversedTableList=" + traversedTableList + "::isCriteriaTableRef="
							+ isCriteriaTableRef + "::joinTableSet=" + joinTableSet + "::searchTable=" + searchTable);
					break;
				}
			}
			if (!isCriteriaTableReached) {
				for (TableBean searchTable : serachTableSet) {
					if (!traversedTableList.contains(searchTable)) {
						logger.debug("5555555555555 criteriaTable=" + criteriaTable + "::currentTable=" + currentTable
								+ "::traversedTableList=" + traversedTableList + "::isCriteriaTableRef="
								+ isCriteriaTableRef + "::joinTableSet=" + joinTableSet + "::searchTable=" + searchTable);
						Set<TableBean> childJoinTableSet = getJoinTableSet(criteriaTable, searchTable, entityTableList,
								traversedTableList);
						if (childJoinTableSet.size() > 0) {
							joinTableSet.add(searchTable);
							joinTableSet.addAll(childJoinTableSet);
							isCriteriaTableReached = true;
							break;
						}
					}
				}
			}

		}

		logger.debug("9999999999999999 criteriaTable=" + criteriaTable + "::currentTable=" + currentTable
				+ "::traversedTableList=" + traversedTableList + "::isCriteriaTableRef=" + isCriteriaTableRef + "::joinTableSet=" + joinTableSet);

		return joinTableSet;
	}

	/**
	 * For every table of joinTableSet, groups by constraint name its referential constraints that
	 * point at another table of the set, so each inner list holds the parts of one named
	 * constraint. Tables with no such constraint get no entry in the map at all, and
	 * buildJoinTableSubQuery therefore never visits them.
	 */
	private Map<TableBean, List<List<ConstraintBean>>> getJoinTableConstraintMap(Set<TableBean> joinTableSet) {

		Map<TableBean, List<List<ConstraintBean>>> tableContraintMap = new HashMap<TableBean, List<List<ConstraintBean>>>();

		Map<String, List<ConstraintBean>> constraintmap = null;

		List<ConstraintBean> constraintBeanList = null;

		for (TableBean tableBean : joinTableSet) {
			List<List<ConstraintBean>> tableConstraintList = new ArrayList<List<ConstraintBean>>();
			List<ConstraintBean> constraintList = tableBean.getConstraintList();

			constraintmap = new HashMap<String, List<ConstraintBean>>();

			for (ConstraintBean constraintBean : constraintList) {
				if (ConstraintBean.TYPE.REFERENTIAL.equalsIgnoreCase(constraintBean.getType())) {
					for (TableBean joinTable : joinTableSet) {
						if (constraintBean.getRefTable().equalsIgnoreCase(joinTable.getName())) {
							// Constraint beans sharing a name are appended to the same list. The
							// break stops after the first matching join table, so a constraint
							// bean is added once.
							if (constraintmap.containsKey(constraintBean.getName())) {
								constraintBeanList = constraintmap
										.get(constraintBean.getName());
								constraintBeanList.add(constraintBean);
							} else {
								constraintBeanList = new ArrayList<ConstraintBean>();
								constraintBeanList.add(constraintBean);
							}
							constraintmap.put(constraintBean.getName(), constraintBeanList);

							break;
						}
					}
				}
			}

			Iterator<Map.Entry<String, List<ConstraintBean>>> constraintmapIterator = constraintmap.entrySet().iterator();

			while (constraintmapIterator.hasNext()) {
				Map.Entry<String, List<ConstraintBean>> constraintmapEntry = constraintmapIterator.next();

				constraintBeanList = constraintmapEntry.getValue();
				tableConstraintList.add(constraintBeanList);
				tableContraintMap.put(tableBean, tableConstraintList);
			}
		}

		return tableContraintMap;
	}

	/**
	 * Produces WHERE ( c1 AND c2 ... ), rendering each criterion through the four-argument
	 * buildCriteria and joining two kept criteria with the earlier one's condition. Criteria
	 * flagged remove are skipped entirely. For example, criteria A with condition OR and then B
	 * give WHERE ( A OR B ).
	 */
	private String buildWhereClause(TableBean tableBean, SearchCriteriaBean searchCriteriaBean,
			List<TableBean> entityTableList) throws Exception {

		StringBuffer searchCriteria = new StringBuffer();
		searchCriteria.append(" WHERE ");
		Iterator<SearchCriteriaBean.Criteria> criteriaIterator = searchCriteriaBean.getCriteriaList().iterator();
		if (criteriaIterator.hasNext()) {
			searchCriteria.append(" ( ");
			SearchCriteriaBean.Criteria oldCriteria = null;
			while (criteriaIterator.hasNext()) {
				SearchCriteriaBean.Criteria criteria = criteriaIterator.next();
				if (criteria.getRemove()) {
					continue;
				}
				// oldCriteria only ever holds a criterion that was rendered, so the connector
				// written is the condition of the last criterion actually in the text.
				if (oldCriteria != null && !oldCriteria.getRemove()) {
					searchCriteria.append(" " + oldCriteria.getCondition() + " ");
				}
				if (criteria != null) {
					buildCriteria(tableBean, entityTableList, searchCriteria, criteria);
					oldCriteria = criteria;
				}
			}

			searchCriteria.append(" ) ");

		}

		return searchCriteria.toString();
	}


	/**
	 * Builds the WHERE clause of a reference table by matching its key columns
	 * against the child tables that refer to it.
	 *
	 * @return String - complete where clause
	 */
	private String buildWhereClauseForRefTables(TableBean tableBean, SearchCriteriaBean searchCriteriaBean, List<TableBean> entityTableList, List<TableBean> listOfRefTables) throws Exception {
		// Reference tables are restricted through their children. For each kept criterion and each
		// child table, the reference table's key columns must be IN a sub-select of the child's
		// matching columns, and the child's own WHERE is built recursively. A criterion therefore
		// reaches the reference table only through the child rows it selects.
		StringBuffer searchCriteria = new StringBuffer();
		searchCriteria.append(" WHERE ");
		// The FAS type map is loaded once per call and keyed by upper-cased source type, so
		// getDataType can compare the type categories of the parent and child key columns.
		ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");

		Iterator<Criteria> criteriaIterator = searchCriteriaBean.getCriteriaList().iterator();
		Criteria criteria = null;
		List<Map<String, String>> concatList = null;
		boolean first = true;
		boolean first1 = true;
		tableBean.getColumnList();
		List<FasDataTypeMapper> fasDataTypeMapperList = ilmMetadataDAO.getFASDataTypeMap("0", "0", "0");
		Map<String, String> mapOfTypes=new HashMap<String, String>();
		for (FasDataTypeMapper mapper : fasDataTypeMapperList) {
			mapOfTypes.put(mapper.getSourceDataType().toUpperCase(), mapper.getFasDataTypeCategory().toUpperCase());
		}
		if (criteriaIterator.hasNext()) {
			searchCriteria.append(" ( ");
			Criteria oldCriteria = null;
			while (criteriaIterator.hasNext()) {
				criteria = (Criteria) criteriaIterator.next();
				if (criteria.getRemove())
					continue;
				if (oldCriteria != null && !oldCriteria.getRemove()) {
					searchCriteria.append(" " + oldCriteria.getCondition() + " ");
				}
				if (criteria != null) {
					// Children are looked for among the entity tables first, and among the
					// reference tables only when none are found there. A child that is in neither
					// list is skipped.
					Set<TableBean> allChildForRefTable = getChildTableSet(tableBean, entityTableList);
					logger.info("child tables for reftable " + tableBean	+ "in entity are " + allChildForRefTable);
					if (allChildForRefTable == null	|| allChildForRefTable.size() == 0) {
						allChildForRefTable = getChildTableSet(tableBean, listOfRefTables);
						logger.info("child tables for reftable " + tableBean	+ "outside entity are " + allChildForRefTable);
					}
					for (TableBean eachChildofRef : allChildForRefTable) {
						String childTableColumns[] = null;
						String refParentTableColumns[] =null;
						if (!entityTableList.contains(eachChildofRef) && !listOfRefTables.contains(eachChildofRef)) {
							continue;
						}
						// first is shared across all criteria and children, so every child group
						// after the very first one in the whole clause is preceded by OR.
						if (first) {
							first = false;
						} else {
							searchCriteria.append(" OR ");
						}
						searchCriteria.append(" ( ");
						logger
								.info("child table extracted is " + eachChildofRef);
						// Each map returned holds one entry: its key lists the reference table's
						// columns and its value lists the child's, separated by @##@ or #. The
						// delimiter is chosen by looking at the value and is then used to split
						// both.
						concatList = (List<Map<String, String>>) ilmMetadataDAO
								.getRefColumnMapForChildAndParent(
										eachChildofRef, tableBean.getName());
						first1 = true;
						for (Map<String, String> cList : concatList) {
							if (first1) {
								first1 = false;
							} else {
								searchCriteria.append(" OR ");
							}
							Set<String> keys = cList.keySet();
							if (keys.size() == 1) {
								for (String key : keys) {
									String splitter="";
									if(cList.get(key).contains("@##@")) {
										splitter = "@##@";
									} else if(cList.get(key).contains("#")) {
										splitter = "#";
									} else {
										// A value containing neither delimiter is rejected with a
										// RuntimeException, which aborts the whole query build.
										throw new RuntimeException("The delimiter for the R_CONS_COL column is not valid.");
									}
									refParentTableColumns = key.split(splitter);
									childTableColumns = cList.get(key).split(splitter);
									// Only even positions of the split arrays are used as column
									// names, so the loop steps by 2; for instance A#x#B#y gives
									// the columns A and B. The tuple's opening parenthesis is
									// written at the first name and the closing one after the
									// last.
									for (int index = 0; index < refParentTableColumns.length; index = index + 2) {
										if (index == 0)
											searchCriteria.append(" ( ");
										if (index != 0)
											searchCriteria.append(" , ");
										String colTxt = "\"" + refParentTableColumns[index] + "\"";
										// If datatype mismatch between
										// columns of ref table and
										// child table, generate as CHAR(column)
										// for both tables.
										String parentType = getDataType(tableBean
														.getColumnList(),
												refParentTableColumns[index],
												mapOfTypes);
										String childType = getDataType(eachChildofRef
														.getColumnList(),
												childTableColumns[index],
												mapOfTypes);
										// if datatype of key columns do not
										// match, then use CHAR conversion
										// on column name.
										if (!parentType
												.equalsIgnoreCase(childType)) {
											// The key columns' mapped type categories differ, so
											// the parent column is wrapped in CHAR and both sides
											// compare as text.
											colTxt = "CHAR("
													+ refParentTableColumns[index]
													+ ")";
										}
										searchCriteria.append(" " + colTxt	+ " ");

										if (index + 2 >= refParentTableColumns.length) {
											searchCriteria.append(" ) ");
										}
									}
									searchCriteria.append(" IN  (  SELECT ");
									// The child column list uses the same positions as the parent
									// list, so the two tuples line up column by column. The CHAR
									// wrap is decided again from the same pair of types.
									for (int index = 0; index < childTableColumns.length; index = index + 2) {
										if (index != 0)
											searchCriteria.append(" , ");
										String colTxt = "\"" + childTableColumns[index] + "\"";
										// If datatype mismatch between
										// columns of ref table and
										// child table, generate as
										// CHAR(column) for
										// both tables.
										String parentType = getDataType(tableBean
														.getColumnList(),
												refParentTableColumns[index],
												mapOfTypes);
										String childType = getDataType(eachChildofRef
														.getColumnList(),
												childTableColumns[index],
												mapOfTypes);
										// if datatype of key columns
										// do not match, then use CHAR
										// conversion on column name.
										if (!parentType.equalsIgnoreCase(childType)) {
											colTxt = "CHAR(" + childTableColumns[index] + ")";
										}
										searchCriteria.append(" " + colTxt + " ");

									}
									searchCriteria.append(buildFromClause(eachChildofRef));
									// The sub-select is filtered by recursing into the matching
									// builder. Reference children restrict through their own
									// children; ordinary children use the plain criteria WHERE.
									if(eachChildofRef.isReferenceTable())
										searchCriteria.append(buildWhereClauseForRefTables(eachChildofRef, searchCriteriaBean, entityTableList, listOfRefTables));
									else
										searchCriteria.append(buildWhereClause(eachChildofRef, searchCriteriaBean, entityTableList));
									searchCriteria.append(" ) ");
								}
							}
						}
						searchCriteria.append(" ) ");
					}
					oldCriteria = criteria;
				}
			}
			searchCriteria.append(" ) ");
		}
		logger.info("Where clause for ref Table " + searchCriteria.toString());
		return searchCriteria.toString();
	}

	/**
	 * Returns the FAS type category of the named column, matched ignoring case. It returns null
	 * when the column is absent or when its upper-cased type has no mapping.
	 */
	private String getDataType(List<ColumnBean> colList,String colName,Map<String, String> mapOfTypes) {
		String finalDataType=null;
		for (ColumnBean cb : colList) {
			if(cb.getColumnName().equalsIgnoreCase(colName)){
				finalDataType = mapOfTypes.get(cb.getColumnType().toUpperCase());
				break;
			}
		}
		return finalDataType;
	}
	/**
	 * Appends the condition for one search criterion to searchCriteria.
	 */
	private void buildCriteria(TableBean tableBean, List<TableBean> entityTableList, StringBuffer searchCriteria, Criteria criteria) throws Exception {
		// Handles a criterion in one of two ways. When it belongs to tableBean, a plain predicate
		// on "T"."col" is written, shaped by the column type and operator. Otherwise a
		// parenthesised chain of IN sub-selects is written, linking tableBean to the criterion's
		// table through referential constraints. The criterion's own parentheses are written
		// around either form.
		if (criteria.getLeftParanthesis() != null) {
			searchCriteria.append(criteria.getLeftParanthesis() + " ");
		}
		logger.info("table bean " + tableBean.getName());
		if (criteria.getTableName().equals(tableBean.getName())) {
			// A urowid() criterion compares the table's row id expression directly. For IN, the
			// value is wrapped in parentheses unless it already has them, so 'a','b' becomes
			// ('a','b').
			if(criteria.getColumnName().equals("urowid()")){
				searchCriteria.append("urowid('\""+criteria.getTableName()+"\"') "+criteria.getOperator()+" ");
				String ctrValue=""+criteria.getValue();
				if (criteria.getOperator().trim().equalsIgnoreCase("IN")) {
					if (!(ctrValue.trim().startsWith("(") && ctrValue.trim().endsWith(")"))) {
						ctrValue="(" + ctrValue + ")" ;
					}
				} 
				searchCriteria.append(ctrValue);
			} else {
			if (criteria.getValue() != null && !criteria.getValue().equals("")) {
				// For Unique/objectID columns using LIKE operator, we need to
				// use CHAR conversion
				if (criteria.getColumnType() != null && ColumnBean.getNumberFormatColumnTypeList().contains(criteria.getColumnType().toUpperCase())) {
					// Numeric columns: LIKE needs text, so the column is wrapped in CHAR. For the
					// other operators quotes are removed from the value, turning '5' into 5, and
					// IN lists are put in parentheses.
					if (criteria.getOperator().equals("LIKE") || criteria.getOperator().equals("NOT LIKE")) {
						searchCriteria.append("CHAR ( "+ StringUtil.surroundWith(criteria.getTableName(),"\"")+ "."+ StringUtil.surroundWith(criteria.getColumnName(),"\"")+ " ) "+ criteria.getOperator()+ " " + criteria.getValue() + " ");
					} else {
						if (criteria.getOperator().equals("IN") || criteria.getOperator().equals("NOT IN"))
							searchCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"")
									+ "."
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "\"")
									+ " "
									+ criteria.getOperator()
									+ " ("
									+ (criteria.getValue().toString()
											.replaceAll("'", "")) + ") ");
						else

							searchCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"") + "."
								+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + criteria.getOperator()
								+ " " + (criteria.getValue().toString().replaceAll("'", "")) + " ");
					}
				} 
				else if (criteria.getColumnType() != null && ColumnBean.getDateFormatColumnTypeList().contains(criteria.getColumnType().toUpperCase())) {
					// For date columns, we must use the CHAR conversion with
					// the default or user-defined search format.
					String defaultSearchDateFormat = "";
					// Date columns use the default search date format. IN, equality and the other
					// non-range operators compare CHAR(column, format) with the value. The four
					// range operators compare DATE(column), so the value must already be a form
					// the database reads as a date.
					try{
						defaultSearchDateFormat = DateUtil.getDefaultSearchDateFormat();
					}catch(Exception e){
						throw new RuntimeException("Cannot retrieve the default search format.",e);
					}
					if(criteria.getOperator().equals("IN") || criteria.getOperator().equals("NOT IN")){ 
						searchCriteria.append("CHAR(" + StringUtil.surroundWith(criteria.getTableName(), "\"") + "."
								+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + ", '" + defaultSearchDateFormat + "') " 
								+ criteria.getOperator() + " " + "("+ criteria.getValue() + ") "); 
					} else if(criteria.getOperator().equals(">") || criteria.getOperator().equals(">=") || criteria.getOperator().equals("<") || criteria.getOperator().equals("<=")){
							searchCriteria.append("DATE(" + StringUtil.surroundWith(criteria.getTableName(), "\"") + "."
							+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + ") " 
							+ criteria.getOperator() + " " + criteria.getValue() + " "); 
					}else {
							searchCriteria.append("CHAR(" + StringUtil.surroundWith(criteria.getTableName(), "\"") + "."
									+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + ", '" + defaultSearchDateFormat + "') " 
									+ criteria.getOperator() + " " + criteria.getValue() + " "); 
						}
					
			    }
				else if (criteria.getColumnName().startsWith("(CHAR(")  && pickTable(criteria.getTableName(),entityTableList).getUniqueRecordColumnBean().getColumnName().equals(criteria.getColumnName())) { 
					// The unique record column's expression, which starts with (CHAR(, is used as
					// the left side as it stands, with the value in parentheses.
					searchCriteria.append(criteria.getColumnName() + " " + criteria.getOperator() + " ( " + criteria.getValue()+ " )");																									 
				}else if(criteria.getColumnName().startsWith("LHCases(':')") && criteria.getOperator().equals("LIKE")){
					// A LIKE on the hold-case expression becomes a HasLHCase test on the text
					// between the first two % signs. For the value '%C1%' the split gives ', C1, '
					// and C1 is used, so the value must contain at least one % before the name.
					searchCriteria.append(" HasLHCase('"+((String)criteria.getValue()).split("%")[1]+"') = 1 ");
				}
				else if (criteria.getOperator().equals("IN")
						|| criteria.getOperator().equals("NOT IN")) {
					// INFA_CONSTANT criteria compare the column name as a quoted string literal
					// instead of a table column. Case-insensitive criteria wrap the left side in
					// UPPER and upper-case the value.
					if (criteria.getCaseInsensitive() != null
							&& criteria.getCaseInsensitive().equalsIgnoreCase(
									"true")) {
						if ("INFA_CONSTANT".equalsIgnoreCase(criteria
								.getColumnType()))
							searchCriteria.append("UPPER("
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "'") + ") "
									+ criteria.getOperator() + " ("
									+ ((String) criteria.getValue())
											.toUpperCase() + ") ");
						else
							searchCriteria.append("UPPER("
									+ StringUtil.surroundWith(criteria
											.getTableName(), "\"")
									+ "."
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "\"") + ") "
									+ criteria.getOperator() + " ("
									+ ((String) criteria.getValue())
											.toUpperCase() + ") ");
					} else {
						if ("INFA_CONSTANT".equalsIgnoreCase(criteria
								.getColumnType()))
							searchCriteria.append(StringUtil.surroundWith(
									criteria.getColumnName(), "'")
									+ " "
									+ criteria.getOperator()
									+ " ("
									+ criteria.getValue() + ") ");
						else
							searchCriteria.append(StringUtil.surroundWith(
									criteria.getTableName(), "\"")
									+ "."
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "\"")
									+ " "
									+ criteria.getOperator()
									+ " ("
									+ criteria.getValue() + ") ");
					}

				} else {
					if (criteria.getCaseInsensitive() != null
							&& criteria.getCaseInsensitive().equalsIgnoreCase(
									"true")) {
						if ("INFA_CONSTANT".equalsIgnoreCase(criteria
								.getColumnType()))
							searchCriteria.append("UPPER("
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "'") + ") "
									+ criteria.getOperator() + " "
									+ ((String) criteria.getValue())
											.toUpperCase());
						else
							searchCriteria.append("UPPER("
									+ StringUtil.surroundWith(criteria
											.getTableName(), "\"")
									+ "."
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "\"") + ") "
									+ criteria.getOperator() + " "
									+ ((String) criteria.getValue())
											.toUpperCase());
					} else {
						if ("INFA_CONSTANT".equalsIgnoreCase(criteria
								.getColumnType()))
							searchCriteria.append(StringUtil.surroundWith(
									criteria.getColumnName(), "'")
									+ " "
									+ criteria.getOperator()
									+ " "
									+ criteria.getValue() + " ");
						else
							searchCriteria.append(StringUtil.surroundWith(
									criteria.getTableName(), "\"")
									+ "."
									+ StringUtil.surroundWith(criteria
											.getColumnName(), "\"")
									+ " " + criteria.getOperator() + " "
									+ criteria.getValue() + " ");
					}
				}
				
			} else {
				// With no value, only the column and operator are written, which suits operators
				// that carry their own operand, such as IS NULL.
				searchCriteria.append(StringUtil.surroundWith(criteria.getTableName(),"\"") + "." + StringUtil.surroundWith(criteria.getColumnName(),"\"") + " " + criteria.getOperator() + " ");
			}}
		} else {
			// The criterion is on another table. The join path from tableBean to that table is
			// found, and tableBean is added because getJoinTableSet leaves the start table out.
			// buildJoinTableSubQuery then turns the named constraints along the path into nested
			// IN sub-selects.
			searchCriteria.append(" ( ");
			// check if its n:m relation ship or one to many
			boolean isSelectQueryForChildTable = isSelectQueryForChildTable(pickTable(criteria.getTableName(), entityTableList), tableBean, entityTableList);
			Set<TableBean> joinTableSet = null;
			Map<TableBean, List<List<ConstraintBean>>> joinTableConstraintMap = null;
			joinTableSet = getJoinTableSet(pickTable(criteria.getTableName(), entityTableList), tableBean, entityTableList, new HashSet<TableBean>());
			logger.info("joinTableSet=" + joinTableSet+ "::isSelectQueryForChildTable="+ isSelectQueryForChildTable);
			joinTableSet.add(tableBean);
			joinTableConstraintMap = getJoinTableConstraintMap(joinTableSet);
			StringBuffer sb = new StringBuffer(buildJoinTableSubQuery(tableBean, criteria, entityTableList, joinTableConstraintMap, isSelectQueryForChildTable));
			String sbs=sb.toString();
			// Sub-select pieces are joined with OR, so a leading OR left by the builder is cut off
			// before the text is appended.
			if(sbs.trim().startsWith("OR")) {
				sbs=sb.substring(sbs.indexOf("OR")+2);
			}
			searchCriteria.append(sbs);
			searchCriteria.append(" ) ");
		}
		if (criteria.getRightParanthesis() != null) {
			searchCriteria.append(criteria.getRightParanthesis() + " ");
		}
	}

	
	/**
	 * Builds the IN conditions for one step of the join path. In parent mode
	 * (isSelectQueryForChildTable false), the current table's referenced columns must be IN a
	 * select of a child's foreign key columns. In child mode, the current table's foreign key
	 * columns must be IN a select of the parent's key columns. Each named constraint gives one
	 * condition, the conditions are joined with OR, and the method recurses until the sub-select's
	 * table is the criteria table.
	 */
	private String buildJoinTableSubQuery(TableBean table,SearchCriteriaBean.Criteria criteria,
			  List<TableBean> entityTableList,Map<TableBean,List<List<ConstraintBean>>> joinTableConstraintMap,boolean isSelectQueryForChildTable) throws Exception {
		      
			// contains sub select query to be built.
			StringBuffer constColumnWhereClause = new StringBuffer();
			Set<TableBean> joinTableSet = null;
			TableBean parentTableBean = null;
			StringBuffer constraintWhereClause = null;
			StringBuffer constraintSelectClause = null;
			ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO)AMBeanFactory.get("ILMMetadataDAO");
			List<FasDataTypeMapper> fasDataTypeMapperList = new ArrayList<FasDataTypeMapper>();
			Map<String,String > mapOfTypes = new HashMap<String,String>();
			// Type categories are looked up with the upper-cased column type. When the map is
			// empty, the raw upper-cased types are compared instead.
			fasDataTypeMapperList = ilmMetadataDAO.getFASDataTypeMap("0","0","0");
			for(FasDataTypeMapper mapper: fasDataTypeMapperList){
				mapOfTypes.put(mapper.getSourceDataType(), mapper.getFasDataTypeCategory());
			}
			// iterating as to which table the join is to performed
			for (Map.Entry<TableBean, List<List<ConstraintBean>>> tableConstraintsEntry:joinTableConstraintMap.entrySet()) {
				TableBean tableBean = tableConstraintsEntry.getKey();  // table to be joined
				List<List<ConstraintBean>> constraintList = tableConstraintsEntry.getValue(); // list of list of constraints between two join tables like car_owner.ownercode = car.ownercode , car.vin = car_owner.vin 
										
				// In child mode only the current table's own entry is used, since only its foreign
				// keys lead upwards. In parent mode every table of the path is examined, and a
				// constraint is used only when it references the current table.
				if(!isSelectQueryForChildTable ||  
						(isSelectQueryForChildTable && table.getName().equalsIgnoreCase(tableBean.getName()))) {
				for (List<ConstraintBean> constraintBeanList : constraintList) { 
					constraintWhereClause = new StringBuffer();
					constraintSelectClause = new StringBuffer();
					for (ConstraintBean constraintBean : constraintBeanList) { 
						for(Map.Entry<ConstraintBean.ConstraintColumn, ConstraintBean.ConstraintColumn> refConstraintColumnsEntry : constraintBean.getRefColumnMap().entrySet()){
						 ConstraintBean.ConstraintColumn refConstraintColumn = refConstraintColumnsEntry.getValue();		
						if(!isSelectQueryForChildTable && constraintBean.getRefTable().equalsIgnoreCase(table.getName()) ){
							// building parent table where clause
							
							String putchar="";
							String putcharend="";
							String parentType="";
							String childType="";
							if(mapOfTypes.size()>0){
							   parentType=mapOfTypes.get(refConstraintColumn.getColumnType().toUpperCase());
							   childType=mapOfTypes.get(refConstraintColumnsEntry.getKey().getColumnType().toUpperCase());
							}else{
							   parentType=refConstraintColumn.getColumnType().toUpperCase();
							   childType=refConstraintColumnsEntry.getKey().getColumnType().toUpperCase();
							}
							logger.info("childtype/parent = "+childType+"/"+parentType);
							// Differing type categories wrap both sides in CHAR so the two tuples
							// compare as text.
							if(!(parentType.equalsIgnoreCase(childType))){
								putchar="CHAR(";
								putcharend=")";
							}
							// Constant key columns are written as a quoted name joined with ||
							// instead of as a table column reference.
							if(refConstraintColumn.isConstant()){
								constraintWhereClause.append(StringUtil.surroundWith(refConstraintColumnsEntry.getValue().toString(), "\"")) ;
								constraintWhereClause.append(" || ");
							}
							else{
								constraintWhereClause.append(" "+putchar+"" + StringUtil.surroundWith(constraintBean.getRefTable(), "\"") + "." + StringUtil.surroundWith(refConstraintColumnsEntry.getValue().toString(), "\"")+""+putcharend);
								constraintWhereClause.append(" , ");
							}
							// building child table select clause
							if(refConstraintColumnsEntry.getKey().isConstant()){
								constraintSelectClause.append("'" + refConstraintColumnsEntry.getKey().toString() + "'");
								constraintSelectClause.append(" , ");
							}
							else{
								constraintSelectClause.append(" "+putchar+"" + StringUtil.surroundWith(tableBean.getName(), "\"") + "." + StringUtil.surroundWith(refConstraintColumnsEntry.getKey().toString(), "\"")+""+putcharend);
								constraintSelectClause.append(" , ");
							}
						} else {
							if(isSelectQueryForChildTable) {
								parentTableBean = pickTable(constraintBean.getRefTable(),entityTableList);								
								// building child table where clause
								
								String putchar="";
								String putcharend="";
								putchar="";
								putcharend="";
								String parentType="";
								String childType="";
								if(mapOfTypes.size()>0){
								   parentType=mapOfTypes.get(refConstraintColumn.getColumnType().toUpperCase());
								   childType=mapOfTypes.get(refConstraintColumnsEntry.getKey().getColumnType().toUpperCase());
								}else{
								   parentType=refConstraintColumn.getColumnType().toUpperCase();
								   childType=refConstraintColumnsEntry.getKey().getColumnType().toUpperCase();
								}
								logger.info("childtype/parent = "+childType+"/"+parentType);
								if(parentType==null || !(parentType.equalsIgnoreCase(childType))){
								putchar="CHAR(";
								putcharend=")";
								}
								if(refConstraintColumn.isConstant()){
									constraintWhereClause.append(StringUtil.surroundWith(refConstraintColumnsEntry.getValue().toString(), "\"")) ;
									constraintWhereClause.append(" || ");
								}
								else {
									constraintWhereClause.append(" "+putchar+"" + StringUtil.surroundWith(tableBean.getName(), "\"") + "." +StringUtil.surroundWith(refConstraintColumnsEntry.getKey().toString(), "\"")+""+putcharend);
									constraintWhereClause.append(" , ");
								}
								// building parent table select clause
								if(refConstraintColumn.isConstant()){
									constraintSelectClause.append(" '' || '" + refConstraintColumn.getColumnName() + "'");
									constraintSelectClause.append(" || ");
								} else {
									constraintSelectClause.append(" "+putchar+"" + StringUtil.surroundWith(parentTableBean.getName(), "\"") + "." + StringUtil.surroundWith(refConstraintColumn.getColumnName(), "\"")+""+putcharend);
									constraintSelectClause.append(" , ");
								}	
							}
						}						
					}
					}
					// Each part was followed by a separator. The text from the last , separator on
					// is cut off, which drops the trailing separator once both clauses have
					// content.
					if (constraintWhereClause.length() > 0
							&& constraintSelectClause.length() > 0) {
						constraintWhereClause = new StringBuffer(constraintWhereClause.toString().substring(0,constraintWhereClause.toString().lastIndexOf(" , ")));
						constraintSelectClause = new StringBuffer(constraintSelectClause.toString().substring(0,constraintSelectClause.toString().lastIndexOf(" , ")));
					}
					// Parent mode writes ( current columns ) IN ( SELECT child columns FROM child
					// WHERE ... ). If the child is the criteria table, the criterion itself is the
					// filter; otherwise the path onward from the child is found and this method
					// recurses on the child.
					if(!isSelectQueryForChildTable &&  constraintBeanList.get(0).getRefTable().equalsIgnoreCase(table.getName()) ){
						constColumnWhereClause.append(" ( ");
						constColumnWhereClause.append(constraintWhereClause);
						constColumnWhereClause.append(" ) ");
						constColumnWhereClause.append(" IN ");
						constColumnWhereClause.append(" ( ");
						constColumnWhereClause.append(" SELECT ");
						constColumnWhereClause.append(constraintSelectClause);
						constColumnWhereClause.append(buildFromClause(tableBean));
						if(tableBean.getName().equalsIgnoreCase(criteria.getTableName())) {
							constColumnWhereClause.append(" WHERE ");
							buildCriteria(tableBean, entityTableList, constColumnWhereClause, criteria);
							constColumnWhereClause.append(" ) ");
						} else {
							// if select query , where clause to be recursively build with subquery.
							constColumnWhereClause.append(" WHERE ");
							constColumnWhereClause.append(" ( ");
							joinTableSet = null;
							joinTableSet =   getJoinTableSet(pickTable(criteria.getTableName(),entityTableList),tableBean, entityTableList,new HashSet<TableBean>());
							joinTableSet.add(tableBean);
							isSelectQueryForChildTable = isSelectQueryForChildTable(pickTable(criteria.getTableName(),entityTableList),tableBean, entityTableList);
							StringBuffer sb = new StringBuffer(buildJoinTableSubQuery(tableBean,criteria, entityTableList,getJoinTableConstraintMap(joinTableSet),isSelectQueryForChildTable));
							isSelectQueryForChildTable = false;
						    String sbs = sb.toString();
						    if(sbs.trim().startsWith("OR"))
						    	sbs = sbs.substring(sbs.indexOf("OR")+2);
							constColumnWhereClause.append(sbs);
							constColumnWhereClause.append(" ) ");
							constColumnWhereClause.append(" ) ");
						}
					} else if(isSelectQueryForChildTable){		
						// Child mode: the foreign key tuple is parenthesised unless the text
						// already ends with a parenthesis or contains OR. It is then compared IN a
						// select of the parent's columns, filtered either by the criterion or by
						// recursing from the parent.
						constColumnWhereClause.append(constraintWhereClause);
						if(!(constColumnWhereClause.toString().endsWith(" ) "))&&
								!(constColumnWhereClause.toString().contains("OR"))){
						String s = " ( "+constColumnWhereClause.append(" ) ").toString();
						constColumnWhereClause = new StringBuffer(s);
						}
						constColumnWhereClause.append(" IN ");
						constColumnWhereClause.append(" ( ");
						constColumnWhereClause.append(" SELECT ");
						constColumnWhereClause.append(constraintSelectClause);
						constColumnWhereClause.append(buildFromClause(parentTableBean));
						if(parentTableBean.getName().equalsIgnoreCase(criteria.getTableName())) {
						constColumnWhereClause.append(" WHERE ");
						constColumnWhereClause.append(" ( ");
						buildCriteria(parentTableBean, entityTableList, constColumnWhereClause, criteria);
						constColumnWhereClause.append(" ) ");
						constColumnWhereClause.append(" ) ");
					} else {
						constColumnWhereClause.append(" WHERE ");
						constColumnWhereClause.append(" ( ");
						joinTableSet = null;
						joinTableSet =   getJoinTableSet(pickTable(criteria.getTableName(),entityTableList),parentTableBean, entityTableList,new HashSet<TableBean>());
						joinTableSet.add(parentTableBean);
						isSelectQueryForChildTable = isSelectQueryForChildTable(pickTable(criteria.getTableName(),entityTableList),parentTableBean, entityTableList);
						constColumnWhereClause.append(buildJoinTableSubQuery(parentTableBean,criteria, entityTableList,getJoinTableConstraintMap(joinTableSet),isSelectQueryForChildTable));
						constColumnWhereClause.append(" ) ");
						constColumnWhereClause.append(" ) ");
						isSelectQueryForChildTable = false;
					}
				}
					// Conditions for different tables and constraints are separated by OR; the
					// trailing OR is trimmed once all tables are processed.
					if (!constColumnWhereClause.toString().endsWith(" OR ") && constColumnWhereClause.toString().trim().length() > 0)
							constColumnWhereClause.append(" OR ");
				}
				
			}
			
		}
		if (constColumnWhereClause.length() > 0 && constColumnWhereClause.toString().endsWith(" OR ")) {
			constColumnWhereClause = new StringBuffer(constColumnWhereClause.toString().substring(0, constColumnWhereClause.toString().lastIndexOf(" OR ")));
		}
		return constColumnWhereClause.toString();
	}

	
	
	/**
	 * Appends FROM and the full WHERE to the given buffer and returns its whole text. Select and
	 * delete statements both use it.
	 */
	@Override
	protected String buildCriteria(StringBuffer query,TableBean table,TableBean drivingTable,List<TableBean> entityTableList,SearchCriteriaBean searchCriteria,boolean includeUniqueRecordColumn,boolean includeJoinWithJobId) throws Exception {
			query.append(buildFromClause(table));
		query.append(buildWhereClause(table, searchCriteria,entityTableList));

		return query.toString();
	}
	
	
	/**
	 * Same as buildCriteria but with the reference-table WHERE, which restricts the table through
	 * the children that refer to it.
	 */
	protected String buildCriteriaForRefTables(StringBuffer query,TableBean table,TableBean drivingTable,List<TableBean> entityTableList, List<TableBean> listOfRefTables ,SearchCriteriaBean searchCriteria,boolean includeUniqueRecordColumn,boolean includeJoinWithJobId) throws Exception {
			query.append(buildFromClause(table));
		query.append(buildWhereClauseForRefTables(table, searchCriteria,entityTableList,listOfRefTables));

		return query.toString();
	}
	
	/**
	 * One DELETE per entity table, all sharing the same criteria bean. No start filters run on
	 * this path, so the criteria are rendered as given.
	 */
	@Override
	public Map<TableBean, String> buildDeleteStmtForEntity(TableBean drivingTable,List<TableBean> entityTableList,SearchCriteriaBean searchCriteria,boolean includeUniqueRecordColumn,boolean includeJoinWithJobId) throws Exception {
		Map<TableBean, String> entityTableQueryMap = new HashMap<TableBean, String>();

		for (TableBean table : entityTableList) {
			entityTableQueryMap.put(table, buildDeleteStmt(table, drivingTable,entityTableList, searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId,false));
		}
		return entityTableQueryMap;
	}
	
	/**
	 * Yields DELETE FROM "schema"."T" "T" WHERE ..., with the same FROM and WHERE that a select
	 * for this table would get.
	 */
	private String buildDeleteStmt(TableBean table,TableBean drivingTable,List<TableBean> entityTableList,SearchCriteriaBean searchCriteria,boolean includeUniqueRecordColumn,boolean includeJoinWithJobId,boolean isSelectQueryForChildTable) throws Exception {
		StringBuffer deleteStmt = new StringBuffer();
		deleteStmt.append(" DELETE ");
		return buildCriteria(deleteStmt, table, drivingTable, entityTableList, searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId);

	}
	
	/**
	 * method id to construct a query with <schema_name> , <table_name>
	 * 
	 * @param String
	 *            schemaName , String tableName , String legalholdGroup
	 * @return String sqlquery
	 */
	
	public  String constructSqlquery(String schemaName, String tableName,
			String legalholdGroup) {

		// Yields SELECT urowid() FROM "S"."T" after trimming; the table is not aliased here.
		StringBuffer sqlquery = new StringBuffer(" SELECT  ");

		sqlquery.append("urowid()");

		sqlquery.append("  FROM  ");

		 sqlquery.append(StringUtil.surroundWith(schemaName, "\"") + "."+
		 StringUtil.surroundWith(tableName, "\""));
		sqlquery.append(" ");

		logger.debug("sql query for table " +tableName+
		  " ---> " + sqlquery);

		return sqlquery.toString().trim();

	}
	
	/**
	 * Delegates to a new instance, so the constraint list, counters and flags of this instance are
	 * left untouched.
	 */
	public  String constructSqlQueryForEntityLHDat(
			String schemaName, TableBean tableBean, TableBean parentTableBean,String caseName,String comments, String parentSchemaName) {
		
		SandQueryConstructUtil sandQueryConstructUtil = new SandQueryConstructUtil();
		return sandQueryConstructUtil.buildSelectQueryForLegalHold(schemaName, tableBean,
				parentTableBean, caseName, comments,parentSchemaName);
	}
	
	
	/**
	 * Selects the row ids of rows held under the case. The case name has its single quotes
	 * doubled, so a'b is written as a''b inside the literal.
	 */
	public  String constructSqlQueryForRemoveEntityLHDat(
			String schemaName, TableBean tableBean, String caseName, String comments) {
		StringBuffer removeQuery = new StringBuffer(constructSqlquery(schemaName, tableBean
				.getName(), caseName));
		removeQuery.append(" ");
		removeQuery.append(" WHERE  HasLHCase");
		removeQuery.append(" ( '");
		removeQuery.append(escapeLiteral(caseName));
		removeQuery.append("' )  = 1");
		return removeQuery.toString().trim();
		
	
	}	
	
	/**
	 * Builds the row id query for the driving table. With all rows selected, the full criteria
	 * WHERE is used. Otherwise only the first criterion is written as "T".column op ( value ),
	 * with the column name appended as stored and the value part left out when it is blank.
	 */
	public  String constructSqlQueryForEntityDrivingTalbeLHDat(
			String schemaName, TableBean tableBean,
			SearchCriteriaBean searchCriteriaBean, String caseName ,
			String comments , boolean isAllRowsSelected) throws Exception {

		StringBuffer query = new StringBuffer(" SELECT  ");

		query.append(new StringBuilder().append("urowid ( '").append(StringUtil.surroundWith(tableBean.getName(), "\"")).append("'").append(" ) ").toString());
		
		query.append("  FROM  ");
		query.append(StringUtil.surroundWith(schemaName, "\"")+"."+StringUtil.surroundWith(tableBean.getName(), "\""));
		query.append(" ");
		query.append(" AS ");
		
		query.append(StringUtil.surroundWith(tableBean.getName(), "\""));
		query.append(" ");
		
		if (isAllRowsSelected){
			String subQuery = buildWhereClause(tableBean, searchCriteriaBean,null);
			query.append(subQuery);
		} else {

		query.append(" WHERE ");
		query.append(" ");
		// The first criterion is read without checking the list size, so callers must pass at
		// least one criterion on this path.
		SearchCriteriaBean.Criteria criteria = (SearchCriteriaBean.Criteria) searchCriteriaBean.getCriteriaList().get(0);
		query.append(StringUtil.surroundWith(tableBean.getName(), "\"")+".");
		query.append(criteria.getColumnName());
		query.append(" ");
		query.append(criteria.getOperator());
			if (criteria != null && criteria.getValue()!= null && ! criteria.getValue().toString().trim().isEmpty() ) {
			query.append(" ( ");
			query.append(criteria.getValue().toString().trim());
			query.append(" ) ");
		
			}	
		}
		return query.toString().trim();

	}
	
	/**
	 * Selects the child's row ids together with a literal text carrying the case name and optional
	 * comments. The rows come from the parent joined to the child through their referential
	 * constraints. Only child rows whose parent holds the case (HasLHCase = 1) and which do not
	 * hold it yet (= 0) are kept.
	 */
	@Override
	public String buildSelectQueryForLegalHold(String schemaName, TableBean tableBean, TableBean parentTableBean,String legalHoldCaseName,String comments,String parentSchemaName) {
		
		Set<TableBean> joinTabSet = new HashSet<TableBean>();
		joinTabSet.add(tableBean);
		joinTabSet.add(parentTableBean);
		StringBuffer selectQuery = new StringBuffer();
		selectQuery.append(" SELECT  ");
		selectQuery.append(StringUtil.surroundWith(tableBean.getName(), "\""));
		selectQuery.append(".");
		selectQuery.append("urowid()");
		selectQuery.append(" ,  ' + ''");
		// The name sits in a quoted string inside the outer SQL literal, so quotes are doubled
		// twice. a' becomes a'''' here; the SQL literal reads it as a'' and the inner string as
		// a'.
		selectQuery.append(escapeLiteral(escapeLiteral(legalHoldCaseName)));
		selectQuery.append("''");
		if(comments!=null && (comments.trim().length()>0)){
		selectQuery.append(" ''");
		selectQuery.append(escapeLiteral(escapeLiteral(comments)));
		selectQuery.append("''");
		}
		selectQuery.append(" '");

		selectQuery.append(" FROM  ");
		selectQuery.append(StringUtil.surroundWith(parentSchemaName, "\""));
		selectQuery.append(".");
		selectQuery.append(StringUtil.surroundWith(parentTableBean.getName(), "\""));
		selectQuery.append(" ");
		selectQuery.append(StringUtil.surroundWith(parentTableBean.getName(), "\""));
		selectQuery.append(" ");
		selectQuery.append(" , ");
		selectQuery.append(" ");
		selectQuery.append(StringUtil.surroundWith(schemaName, "\""));
		selectQuery.append(".");
		selectQuery.append(StringUtil.surroundWith(tableBean.getName(), "\""));
		selectQuery.append(" ");
		selectQuery.append(StringUtil.surroundWith(tableBean.getName(), "\""));
		selectQuery.append("  WHERE  ");
		// Both tables are in the set, so the generated condition links the child's foreign key
		// columns to the parent's key columns.
		selectQuery.append(buildJoinTableWhereClause(getJoinTableConstraintListAsMap(joinTabSet)));
		selectQuery.append(" ");
		selectQuery.append(" AND ");
		selectQuery.append(" HasLHCase ( ");
		selectQuery.append(new StringBuilder().append(StringUtil.surroundWith(parentTableBean.getName(),"\"")).append(" , ").append("'").toString());
		selectQuery.append(escapeLiteral(legalHoldCaseName));
		selectQuery.append("' ) ");
		selectQuery.append("  =  1");
		selectQuery.append(" AND  ");
		selectQuery.append("HasLHCase ( ");
		selectQuery.append(new StringBuilder().append(StringUtil.surroundWith(tableBean.getName(), "\"")).append(" , ").append("'").toString());
		selectQuery.append(escapeLiteral(legalHoldCaseName));
		selectQuery.append("' ) ");
		selectQuery.append("  =  0");
		logger.debug("-----------------QUERY IN CHILD IS ----> " + selectQuery);
		return selectQuery.toString().trim();
	}
	
	
	/**
	 * method to construct a query fetching the legal hold comments of a case
	 * from <schema_name> , <table_name>
	 * 
	 * @param String
	 *            caseName , String schemaName , String tableName
	 * @return String sqlquery
	 */
	
	public  String constructFetchCommentsSQL(String caseName, String schemaName,
			String tableName) {
		
		
		// Calls LHComments for the case with ':' as second argument; distinct collapses identical
		// comment texts across the held rows.
		StringBuffer sqlquery = new StringBuffer(" SELECT  distinct ");

		sqlquery.append("LHComments");
		sqlquery.append(" ( '");
		sqlquery.append(escapeLiteral(caseName));
		sqlquery.append("'");
		sqlquery.append(" , ':'  ) ");
		sqlquery.append(" AS ");
		sqlquery.append("COMMENTS");

		sqlquery.append("  FROM  ");
		sqlquery.append(StringUtil.surroundWith(schemaName, "\"")+"."+StringUtil.surroundWith(tableName, "\""));

		sqlquery.append("  WHERE  HasLHCase");
		sqlquery.append(" ( '");
		sqlquery.append(escapeLiteral(caseName));
		sqlquery.append("' )  = 1");
		
		logger.debug("sql query for getting comments " +tableName+ " ---> " + sqlquery);

		return sqlquery.toString().trim();

	}

	@Override
	public String buildSelectQueryForLegalHold(TableBean tableBean, TableBean parentTableBean,String legalHoldCaseName) {
		

		return null;
	}

	/**
	 * Appends the first criterion, as WHERE column op ( value ), to the plain row id query. The
	 * column name is written unquoted and the value is trimmed.
	 */
	public String buildSelectQueryForRetentionTopTable(String schemaName,TableBean tableBean, SearchCriteriaBean searchCriteriaBean) {
		StringBuffer query = new StringBuffer(constructRetentionSqlquery(schemaName, tableBean.getName()));
		SearchCriteriaBean.Criteria criteria = searchCriteriaBean.getCriteriaList().get(0);
		query.append("  WHERE  ");
		query.append(criteria.getColumnName());
		query.append(" ");
		query.append(criteria.getOperator());
		query.append(" ");
		query.append(" (  ");
		query.append(criteria.getValue().toString().trim());
		query.append("  ) ");
		return query.toString().trim();
	}


	/**
	 * Yields SELECT urowid ( '"T"' ) FROM "S"."T" "T". The table is aliased by its own name so
	 * that criteria of the form "T".col apply.
	 */
	public String constructRetentionSqlquery(String schemaName,String tableName) {
		StringBuffer sqlquery = new StringBuffer(" SELECT ");
		sqlquery.append(" ");
		sqlquery.append("urowid ( ");
		sqlquery.append(new StringBuilder().append("'").append(StringUtil.surroundWith(tableName,"\"")).append("'").append(" ) ").toString());		
		sqlquery.append("  FROM  ");
		sqlquery.append(StringUtil.surroundWith(schemaName,"\"")+"."+ StringUtil.surroundWith(tableName,"\"")+" "+StringUtil.surroundWith(tableName,"\""));
			
				
		logger.debug("sql query for table "+tableName+ " ---> "+sqlquery);
		return sqlquery.toString().trim();
	}
	
	 
	/**
	 * Builds the driving table query that yields each row id with its expiry text. The join tables
	 * come from the path from the driving table to every criteria table, plus the retention meta
	 * table when the policy is column or expression based. For those policies the tables are also
	 * joined by their constraints and grouped by the driving table's npa_unique_record_index.
	 */
	@Override
	public String  buildSelectQueryForRetentionTopTable(TableBean drivingTable,SearchCriteriaBean searchCriteriaBean, List<TableBean> entityTableList, RetentionPolicyBean retentionPolicyBean,Date newRetentionDate) throws Exception{
		
		StringBuffer topTableQuery = new StringBuffer();
		
		StringBuffer selectClause = new StringBuffer();
		StringBuffer fromClause = new StringBuffer();
		StringBuffer whereClause = new StringBuffer();
		
		boolean isColumnBasedRetention = false;
		boolean isExprBasedRetention = false;
		
		
		selectClause.append(" SELECT ");
		selectClause.append(" ");
		selectClause.append(new StringBuilder().append("urowid ( '").append(drivingTable.getName()).append("'").append(" ) ").toString());
		selectClause.append(" , ");
		selectClause.append(" ");
		selectClause.append("'ilm_expiry_date");
		selectClause.append("  =  ");
		selectClause.append("''");
		// Source precedence: an expression wins over a meta column, and a meta column wins over
		// newRetentionDate. When none is set, only the empty expiry text is selected.
		if(retentionPolicyBean.getExpression() != null && retentionPolicyBean.getExpression().length() > 0){
			isExprBasedRetention = true;
			selectClause.append(" , ");
			selectClause.append(" ");
			selectClause.append("MAX");
			selectClause.append(" (  ");
			
			selectClause.append(StringUtil.surroundWith(retentionPolicyBean.getMetaTableName(), "\""));
			selectClause.append(".");
			selectClause.append(retentionPolicyBean.getExpression());
			selectClause.append("  )  ");
    	}else if(retentionPolicyBean.getMetaColumnName() != null && retentionPolicyBean.getMetaColumnName().length() > 0){
    			isColumnBasedRetention = true;
	    		selectClause.append(" , ");
				selectClause.append(" ");
				selectClause.append("MAX");
				selectClause.append(" (  ");
				selectClause.append(StringUtil.surroundWith(retentionPolicyBean.getMetaTableName(), "\""));
				selectClause.append(".");
				selectClause.append(StringUtil.surroundWith(retentionPolicyBean.getMetaColumnName(), "\""));
				selectClause.append("  )  ");
    	}else if(newRetentionDate != null){
    		// The explicit date is written in yyyy-MM-dd-HH.mm.ss.SSS form, with dots separating
    		// the time parts.
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS");
	    	String retentionDate = formatter.format(newRetentionDate);
	    	selectClause.append(retentionDate.trim()); 
    	}
		
		
		
		selectClause.append("''");
		selectClause.append("'");
		selectClause.append(" ");
		
		// Every criteria table contributes the tables on its path from the driving table, so the
		// FROM list holds all tables needed to evaluate the criteria.
		Set<TableBean> criteriaTabSet = getCriteriaTableSet(searchCriteriaBean, entityTableList);
        Set<TableBean> joinTabSet = new HashSet<TableBean>();
        for (TableBean criteriaTable : criteriaTabSet) {
            joinTabSet.addAll(getJoinTableSet(criteriaTable, drivingTable, entityTableList, new HashSet<TableBean>()));
        }
        
        // The retention meta table is found by name, ignoring case, and must be among the entity
        // tables for its path to be computed.
        if(isColumnBasedRetention || isExprBasedRetention ){
	        TableBean  retentionCriteriaTable = null;
	        for(TableBean entityTable:entityTableList)
	        {
	        	if(entityTable.getName().equalsIgnoreCase(retentionPolicyBean.getMetaTableName()))
	        	{
	        		retentionCriteriaTable = entityTable;
	        		break;
	        	}
	        	
	        }
	        
	       joinTabSet.addAll(getJoinTableSet(retentionCriteriaTable, drivingTable, entityTableList, new HashSet<TableBean>()));
        }
		
		fromClause.append(" FROM ");
		Iterator<TableBean> joinTabIterator = joinTabSet.iterator();
		while (joinTabIterator.hasNext()) {
			TableBean table = joinTabIterator.next();
			fromClause.append(StringUtil.surroundWith(table.getFasSchema(), "\"") + "." + StringUtil.surroundWith(table.getName(), "\"") + " "+StringUtil.surroundWith(table.getName(), "\"")+" ");
			if (joinTabIterator.hasNext()) {
				fromClause.append(" , ");
			}
		}
		// The WHERE is built from the driving table's point of view, where criteria on other
		// tables become IN sub-selects. Plain join conditions follow with AND only for column or
		// expression policies.
		whereClause.append(buildWhereClause(drivingTable, searchCriteriaBean, entityTableList));
        whereClause.append(" ");
        if(isColumnBasedRetention || isExprBasedRetention ){
        	whereClause.append(" AND ");
        	whereClause.append(buildJoinTableWhereClause(getJoinTableConstraintListAsMap(joinTabSet)));
        	whereClause.append(" ");
        	whereClause.append("GROUP BY");
        	whereClause.append(" ");
        	whereClause.append(StringUtil.surroundWith(drivingTable.getName(), "\""));
        	whereClause.append(".");
        	whereClause.append(StringUtil.surroundWith("npa_unique_record_index", "\""));
        	
        }
        
        topTableQuery.append(selectClause);
        topTableQuery.append(" ");
        topTableQuery.append(fromClause);
        topTableQuery.append(" ");
        topTableQuery.append(whereClause);
        logger.debug("Top Table query :"+topTableQuery);
        
        return topTableQuery.toString();
	}
	
	
	/**
	 * Selects each child row id with the text ilm_expiry_date = 'value', where the value is the
	 * parent's expiry date as CHAR. Parent and child are joined on every column pair of the
	 * child's constraints that reference the parent. Only parent rows whose ilm_metafield10
	 * contains the policy text in square brackets are kept.
	 */
	@Override
	public String  buildSelectQueryForRetention(String schemaName,TableBean  tableBean, TableBean  parentTableBean, String policyText)
	{

		List<ConstraintBean> constraints = tableBean.getConstraintList();
		
		StringBuffer selectQuery = new StringBuffer();
		
		selectQuery.append(" SELECT ");
		selectQuery.append(" ");
		selectQuery.append(new StringBuilder().append("urowid ( '").append(tableBean.getName()).append("'").append(" ) ").toString());
		selectQuery.append(" ");
		selectQuery.append(" , ");
		selectQuery.append(" ");
		selectQuery.append("'ilm_expiry_date");
		selectQuery.append("  =  ");
		// Quotes trace as follows: the literal 'ilm_expiry_date = ''' reads as ilm_expiry_date =
		// ', the CHAR value is concatenated to it, and '''' adds the closing quote, giving
		// ilm_expiry_date = 'value'.
		selectQuery.append("'''");
		selectQuery.append("||");
		selectQuery.append("CHAR");
		selectQuery.append(" ( ");
		selectQuery.append(StringUtil.surroundWith(parentTableBean.getName(),"\""));
		selectQuery.append(".");
		selectQuery.append(StringUtil.surroundWith("ilm_expiry_date","\""));
		selectQuery.append(" ) ");
		selectQuery.append("||");
		selectQuery.append("''''");
		selectQuery.append(" ");
		selectQuery.append(" FROM ");
		selectQuery.append(StringUtil.surroundWith(parentTableBean.getFasSchema(),"\""));
		selectQuery.append(".");
		selectQuery.append(StringUtil.surroundWith(parentTableBean.getName(),"\""));
		selectQuery.append(" ");
		selectQuery.append(StringUtil.surroundWith(parentTableBean.getName(),"\""));
		selectQuery.append(" , ");
		selectQuery.append(StringUtil.surroundWith(tableBean.getFasSchema(),"\""));
		selectQuery.append(".");
		selectQuery.append(StringUtil.surroundWith(tableBean.getName(),"\""));
		selectQuery.append(" ");
		selectQuery.append(StringUtil.surroundWith(tableBean.getName(),"\""));
		selectQuery.append(" ");
		selectQuery.append(" WHERE ");
		selectQuery.append(" ");
		
		// String.valueOf turns a null referenced table into the text null, so constraints without
		// a referenced table are skipped instead of failing.
		for(ConstraintBean  constraintBean :constraints)
		{
			if (!String.valueOf(constraintBean.getRefTable())
					.equalsIgnoreCase(parentTableBean.getName())) {
				continue;
			}
			Map<ConstraintBean.ConstraintColumn, ConstraintBean.ConstraintColumn> refMap = constraintBean.getRefColumnMap();
			Iterator<Map.Entry<ConstraintBean.ConstraintColumn, ConstraintBean.ConstraintColumn>> entries= refMap.entrySet().iterator();
			while(entries.hasNext())
			{
				Map.Entry<ConstraintBean.ConstraintColumn, ConstraintBean.ConstraintColumn> entry  = entries.next();
				selectQuery.append(StringUtil.surroundWith(tableBean.getName(),"\""));
				selectQuery.append(".");
				selectQuery.append(entry.getKey());
				selectQuery.append("  =  ");
				selectQuery.append(StringUtil.surroundWith(constraintBean.getRefTable(),"\""));
				selectQuery.append(".");
				selectQuery.append(entry.getValue());
				selectQuery.append(" ");
				// Every column pair ends with AND; the ilm_metafield10 condition written after the
				// loop completes the last AND.
				selectQuery.append(" AND ");
				selectQuery.append(" ");
			}
		}
		
		selectQuery.append(StringUtil.surroundWith(parentTableBean.getName(),"\""));
		selectQuery.append(".");
		selectQuery.append("ilm_metafield10");
		selectQuery.append(" ");
		selectQuery.append(" LIKE ");
		selectQuery.append(" ");
		// The policy text is wrapped in square brackets and %, so a policy named P matches any
		// value containing [P]; its quotes are doubled.
		selectQuery.append("'%[");
		selectQuery.append(escapeLiteral(policyText));
		selectQuery.append("]%'");
		
		logger.debug("Child Table query :"+selectQuery);
		return selectQuery.toString();
	}
	
	
	
    /**
     * Maps each criterion's table name to the entity table with that name, ignoring case. Names
     * not in the list are dropped, and duplicates collapse into one entry.
     */
    private Set<TableBean> getCriteriaTableSet(SearchCriteriaBean searchCriteria, List<TableBean> entityTableList) {
        Set<TableBean> criteriaTableSet = new HashSet<TableBean>();
        for (SearchCriteriaBean.Criteria criteria : searchCriteria.getCriteriaList()) {
            for (TableBean tableBean : entityTableList) {
                if (tableBean.getName().equalsIgnoreCase(criteria.getTableName())) {
                    criteriaTableSet.add(tableBean);
                    break;
                }
            }
        }
        return criteriaTableSet;
    }
    
    
    /**
     * Turns each table's constraints into join conditions. The column pairs of one constraint are
     * joined with AND, the constraints of one table with OR, and the tables with AND, all inside
     * one outer pair of parentheses. An empty map gives an empty string.
     */
    private String buildJoinTableWhereClause(Map<TableBean, List<ConstraintBean>> joinTableConstraintMap) {
        StringBuffer whereClause = new StringBuffer();
        Iterator<Map.Entry<TableBean, List<ConstraintBean>>> joinTableConstraintMapIterator = joinTableConstraintMap.entrySet().iterator();
        StringBuffer tableWhereClause = null;
        if(joinTableConstraintMap.entrySet().size() > 0)
            whereClause.append(" ( ");
        while (joinTableConstraintMapIterator.hasNext()) {
            tableWhereClause = new StringBuffer(); 
        	Map.Entry<TableBean, List<ConstraintBean>> entry = joinTableConstraintMapIterator.next();
            TableBean tableBean = entry.getKey();
            List<ConstraintBean> constraintList = entry.getValue();
            Iterator<ConstraintBean> constraintIterator = constraintList.iterator();
            StringBuffer constraintWhereClause = null;
            while(constraintIterator.hasNext()){
                constraintWhereClause = new StringBuffer();
                ConstraintBean constraintBean = constraintIterator.next();
                Iterator<Map.Entry<ConstraintBean.ConstraintColumn, ConstraintBean.ConstraintColumn>> refColumnIterator = constraintBean.getRefColumnMap().entrySet().iterator();
                StringBuffer constColumnWhereClause = null;
                while(refColumnIterator.hasNext()){
                	constColumnWhereClause = new StringBuffer();
                    Map.Entry<ConstraintBean.ConstraintColumn, ConstraintBean.ConstraintColumn> refColumnEntry = refColumnIterator.next();
                    ConstraintBean.ConstraintColumn refConstraintColumn = refColumnEntry.getValue();
                    // Equal column types compare directly. A constant parent column is written as
                    // a quoted name rather than as a table column.
                    if (refConstraintColumn.getColumnType().equalsIgnoreCase(refColumnEntry
                        .getKey().getColumnType())) {
                        constColumnWhereClause.append(StringUtil.surroundWith(tableBean.getName(),
                            "\"")+ "." + StringUtil.surroundWith(refColumnEntry.getKey().toString(), "\""));
                        constColumnWhereClause.append(" = ");
                        if (refConstraintColumn.isConstant()) {
                            constColumnWhereClause.append(StringUtil.surroundWith(refColumnEntry
                                .getValue().toString(), "\""));
                        }
                        else {
                            constColumnWhereClause
                                .append(StringUtil.surroundWith(constraintBean.getRefTable(), "\"")
                                    + "." + StringUtil.surroundWith(refColumnEntry.getValue()
                                    .toString(), "\""));
                        }
                    }
                    else {
                       // column types differ: compare numerically when either side is a number type, otherwise as text
                       boolean isDecimal = false ;
                       if (refColumnEntry.getKey().isConstant()) {
                            constColumnWhereClause.append(" '' || '" + refColumnEntry.getKey().toString()
                                +"'");
                        }
                        else {
                            // If either side is numeric, both sides are cast with
                            // DECIMAL(x,120,40), so an INTEGER column and a VARCHAR column holding
                            // 7 compare as numbers. Otherwise '' || x turns both sides into text.
                            if (ColumnBean.getNumberFormatColumnTypeList().contains(refConstraintColumn.getColumnType().toUpperCase()) || ColumnBean.getNumberFormatColumnTypeList().contains(refColumnEntry.getKey().getColumnType().toUpperCase())) {
                            constColumnWhereClause.append(" DECIMAL( "+StringUtil.surroundWith(tableBean.getName(),
                                "\"")+ "." + StringUtil.surroundWith(refColumnEntry.getKey().toString(), "\"")+",120,40)");
                             isDecimal =true;
                            }
                            else
                            {
                                constColumnWhereClause.append(" '' || " +StringUtil.surroundWith(tableBean.getName(),
                                        "\"")+ "." + StringUtil.surroundWith(refColumnEntry.getKey().toString(), "\""));
                            }
                        }
                       
                        if(isDecimal)
                            constColumnWhereClause.append(" =  ");
                        else
                            constColumnWhereClause.append(" =  '' || ");

                        if (refConstraintColumn.isConstant()) {
                            constColumnWhereClause.append(StringUtil.surroundWith(refColumnEntry
                                .getValue().toString(), "\""));
                        }
                        else {
                                if(isDecimal)
                                    constColumnWhereClause.append(" DECIMAL("+StringUtil.surroundWith(constraintBean.getRefTable(), "\"")
                                        + "." +StringUtil.surroundWith(refColumnEntry.getValue()
                                        .toString(), "\"")+",120,40)");
                                else
                                    constColumnWhereClause
                                        .append(StringUtil.surroundWith(constraintBean.getRefTable(), "\"")
                                            + "." +StringUtil.surroundWith(refColumnEntry.getValue()
                                            .toString(), "\""));
                        }
                    }
                    
                    if ((constColumnWhereClause != null && constColumnWhereClause.length() > 0)) {
                        if (constraintWhereClause.length() > 0)
                        	constraintWhereClause.append(" AND ");
                        constraintWhereClause.append(constColumnWhereClause);
                    }  
                }
                
                 if ((constraintWhereClause != null && constraintWhereClause.length() > 0)) {
                     if (tableWhereClause != null && tableWhereClause.length() > 0)
                         tableWhereClause.append(" OR ");
                     tableWhereClause.append(" ( ");
                         tableWhereClause.append(constraintWhereClause);
                     tableWhereClause.append(" ) ");
                 }
            }
            
            if ((tableWhereClause != null && tableWhereClause.length() > 0)) {
                // whereClause starts with ( and spaces, three characters in all. Anything longer
                // means an earlier table's condition is already written, so AND is needed.
                if (whereClause.length() > 3)
                	whereClause.append(" AND ");
                whereClause.append(" ( ");
                whereClause.append(tableWhereClause);
                whereClause.append(" ) ");
            } 
        }
        if(joinTableConstraintMap.entrySet().size() > 0)
        	whereClause.append(" ) ");
        return whereClause.toString();
    }
    
  
    
    
    /**
     * Lists, for each table of the set, its referential constraints whose referenced table is also
     * in the set. Unlike getJoinTableConstraintMap, every table gets an entry (possibly an empty
     * list), and constraints are not grouped by name.
     */
    private Map<TableBean, List<ConstraintBean>> getJoinTableConstraintListAsMap(Set<TableBean> joinTableSet) {
        Map<TableBean, List<ConstraintBean>> tableContraintMap = new HashMap<TableBean, List<ConstraintBean>>();
        for (TableBean tableBean : joinTableSet) {
            List<ConstraintBean> tableConstraintList = new ArrayList<ConstraintBean>();
            List<ConstraintBean> constraintList = tableBean.getConstraintList();
            for (ConstraintBean constraintBean : constraintList) {
                if (ConstraintBean.TYPE.REFERENTIAL.equalsIgnoreCase(constraintBean.getType())) {
                    for (TableBean joinTable : joinTableSet) {
                        if (constraintBean.getRefTable().equalsIgnoreCase(joinTable.getName())) {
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
     * Keeps only the part of the select list before the first comma and appends the FROM part of the query.
     */
    public String buildMetaFieldSelectQueryForRetention(String query)
    {

    	StringBuffer selectQuery = new StringBuffer();
    	// ' , '.trim() is ',', so the cut is at the first comma anywhere in the text; SELECT a , b
    	// FROM T becomes SELECT a followed by FROM T. The text must contain both a comma and '
    	// FROM ', otherwise substring throws.
    	selectQuery.append(query.substring(0, query.indexOf(" , ".trim())));
    	selectQuery.append(" ");
    	selectQuery.append(query.substring(query.indexOf(" FROM ")));
    	return selectQuery.toString();
    }

    
    
    
    /**
     * Builds a query selecting the unique row ids (urowid) of the given table, optionally filtered by
     * the search criteria and, for expiry queries, restricted to expired records that are not on legal hold.
     */
    
    public String getQueryForUniqueRowIds(String schemaName,String tableName,
    		SearchCriteriaBean  searchCriteriaBean, boolean isExpirySql,
    		TableBean drivingTableBean,boolean isAllRowsSelected) throws Exception {
	    	
	    	
	    	// With all rows selected, the full criteria WHERE is built from the driving table.
	    	// Otherwise only the first criterion is used, qualified by the quoted table name.
	    	String whereClause = null;
	    	if(searchCriteriaBean != null){
	    		if(isAllRowsSelected)
	    			whereClause = buildWhereClause(drivingTableBean, searchCriteriaBean, null);
	    		else
	    		whereClause = new StringBuilder().append(" WHERE  ")
	    		.append(StringUtil.surroundWith(tableName, "\"")).append(".")
	    		.append(searchCriteriaBean.getCriteriaList().get(0).getColumnName()).append(" ")
	    		.append(searchCriteriaBean.getCriteriaList().get(0).getOperator()).append(" ").append(" ( ")
	    		.append(searchCriteriaBean.getCriteriaList().get(0).getValue()).append(" ) ").toString();
	    	
	    	}
	    	
	    	
	    	
	    	StringBuffer query = new StringBuffer();
	    	query.append(" SELECT "); 
			query.append(" ");
	    	query.append(new StringBuilder().append("urowid ( '").append(StringUtil.surroundWith(tableName,"\"")).append("'").append(" ) ").toString());		
	    	query.append("  FROM  ");
	    	query.append(StringUtil.surroundWith(schemaName,"\""));
	    	query.append(".");
	    	query.append(StringUtil.surroundWith(tableName,"\""));
	    	query.append(" ");
	    	query.append(StringUtil.surroundWith(tableName,"\""));
	    	
	    	if(whereClause != null){
	    		query.append(" ");
	    		query.append(whereClause);
	    	}
	    	// The expiry condition is joined to the criteria with AND, or starts its own WHERE
	    	// when no criteria bean was given. It keeps rows whose expiry date is before today and
	    	// which are not on legal hold.
	    	if(isExpirySql){
	    		query.append(" ");
	    		query.append(whereClause != null ? " AND  " : " WHERE  ");
	    		query.append("DATE ( ilm_expiry_date ) ");
	    		query.append(" < TODAY()");
	    		query.append("  AND  ");
	    		query.append("NOT onLH()");
	    	}
	    	return query.toString().trim();
	    }
    
    
    
    /**
     * Return query like SELECT ilm_metafield10 , count(*) FROM "SCHEMA"."TABLE" WHERE NOT onLH() 
     * AND DATE ( ilm_expiry_date )  < TODAY() GROUP BY ilm_metafield10
     */
    
    public String getQueryToGetExpiredRecordCountForAuditing(String schemaName,String tableName) {
    	
    	StringBuffer query = new StringBuffer();
    	query.append(" SELECT  ");
    	query.append("ilm_metafield10");
    	query.append(" , ");
    	query.append("count(*)");
    	// Schema and table are inserted between double quotes as given. The per-value counts are
    	// grouped by ilm_metafield10.
    	query.append(new StringBuilder().append("  FROM  \"").append(schemaName).append("\".").append("\"").append(tableName).append("\"").toString());
    	query.append(" WHERE  ");
    	query.append("NOT onLH()").append("  AND ");
    	query.append("DATE ( ilm_expiry_date ) ");
    	query.append(" < TODAY()");
    	query.append(" GROUP BY ");
    	query.append("ilm_metafield10");
    	return query.toString().trim();	
    	
    }
   
	
	public String getQueryToGetExistingVarcharMetafieldValue(String schemaName, 
			 															String tableName, 
			 															String metafieldColumn, 
			 															SearchCriteriaBean searchCriteriaBean,
			 															boolean isExpirySql,
			 															TableBean drivingTableBean,
			 															boolean isAllRowsSelected
			 															) throws Exception{
		
		// Builds the same WHERE as getQueryForUniqueRowIds but selects the ilm_-prefixed column
		// next to the row id; a metafieldColumn of X yields the column ilm_X.
		String whereClause = null;
		
		if( searchCriteriaBean != null ){
			
			if( isAllRowsSelected ){
				
				whereClause = buildWhereClause( drivingTableBean, searchCriteriaBean, null );
				
			} else {
			
				whereClause = " WHERE " + " " + StringUtil.surroundWith(tableName, "\"") +
								"." + searchCriteriaBean.getCriteriaList().get(0).getColumnName() + " " +
								searchCriteriaBean.getCriteriaList().get(0).getOperator() + 
								" "+" ( "+searchCriteriaBean.getCriteriaList().get(0).getValue()+" ) ";
			}
		}
		
		StringBuffer query = new StringBuffer();
		query.append(" SELECT  ");
		query.append("urowid ( '" + StringUtil.surroundWith(tableName, "\"") + "'" + " ) ");
		query.append(" , ");
		query.append("ilm_");
		query.append(metafieldColumn);
		query.append("  FROM  ");
		query.append(StringUtil.surroundWith(schemaName, "\""));
		query.append(".");
		query.append(StringUtil.surroundWith(tableName, "\""));
		query.append(" ");
		query.append(StringUtil.surroundWith(tableName, "\""));

		if (whereClause != null) {
			query.append(" ");
			query.append(whereClause);
		}
		
		if( isExpirySql ){
			query.append(" ");
			query.append(whereClause != null ? " AND  " : " WHERE  ");
			query.append("DATE ( ilm_" + "expiry_date )" + " " + " < TODAY()");
			query.append("  AND " + " NOT onLH()");
		}
		
		return query.toString().trim();
	}

	/**
	 * Counts rows whose ilm_X column, where X is metafieldColumn, is not null.
	 */
	public String constructSqlQueryToGetRecordCount(String schemaName, String tableName, String metafieldColumn) {

		StringBuffer query = new StringBuffer();
		query.append(" SELECT  ");
		query.append("COUNT(*) ");
		query.append(" FROM ");
		query.append(StringUtil.surroundWith(schemaName, "\"") + "." + StringUtil.surroundWith(tableName, "\""));
		query.append(" ");
		query.append(" WHERE ");
		query.append(" ");
		query.append("ilm_" + metafieldColumn);
		query.append(" IS NOT NULL");

		return query.toString().trim();
	}

	public String constructQueryToGetVarcharCount(String schemaName, String tableName, String tagName,
			String metafieldColumn) {

		StringBuffer query = new StringBuffer();
		query.append(" SELECT  ");
		query.append("COUNT(*) ");
		query.append(" FROM ");
		query.append(StringUtil.surroundWith(schemaName, "\"") + "." + StringUtil.surroundWith(tableName, "\""));
		query.append(" ");
		query.append(" WHERE ");
		query.append(" ");
		query.append("ilm_" + metafieldColumn);
		// The pattern is built from trimmed pieces as %$ plus the tag plus =%, so tag T gives LIKE
		// '%$T=%'.
		query.append("  LIKE  " + "'%" + "$".trim()+tagName.trim()+" = ".trim() + "%" + "'");

		return query.toString().trim();
	}


	/**
	 * This method is to build the constructed query for the top table i.e.select
	 * query
	 * 
	 * @param drivingTable
	 * @param searchCriteriaBean
	 * @param entityTableList
	 * @param retentionPolicyBean
	 * @param newRetentionDate
	 * @param primaryKeyColumns
	 * @return the select query for the top table
	 */
	@Override
	public  String buildSelectQueryForRetentionTopTable(TableBean drivingTable,
			SearchCriteriaBean searchCriteriaBean, List<TableBean> entityTableList,
			RetentionPolicyBean retentionPolicyBean, Date newRetentionDate, List<String> primaryKeyColumns) throws Exception {

		// Builds the driving table's retention query over an inner select aliased by the driving
		// table's name. The inner select exposes the row id as PARENT_UROWID, the driving-table
		// criteria columns, the key columns and, for top-table policies, the retention column or
		// EXPRESSION. The outer query computes the new expiry text per PARENT_UROWID, joins the
		// other path tables by their constraints and applies the criteria.
		StringBuffer topTableQuery = new StringBuffer();
		StringBuffer selectClause = new StringBuffer();
		StringBuffer fromClause = new StringBuffer();
		StringBuffer whereClause = new StringBuffer();
		StringBuffer subQueryClause = new StringBuffer();

		boolean isColumnBasedRetention = false;
		boolean isExprBasedRetention = false;
		boolean topTableCriteria = false;

		String drivingTableColumns = getCriteriaColumnsForDrivingTable(drivingTable, searchCriteriaBean, primaryKeyColumns);

		// topTableCriteria is true when the policy's value can be read from the driving table
		// itself: either an expression with no meta table, or a meta table that is the driving
		// table. Only then does the inner select carry the retention column or EXPRESSION.
		if( ( ( retentionPolicyBean.getMetaTableName() == null  && ( retentionPolicyBean.getExpression() != null && retentionPolicyBean.getExpression().length() > 0 ) )
				|| ( drivingTable.getName().equalsIgnoreCase(retentionPolicyBean.getMetaTableName()) ) ) ){
			
			topTableCriteria = true;
		}
		
		selectClause.append(" SELECT ");
		
		selectClause.append(" ");
		selectClause.append("PARENT_UROWID");

		// INNER QUERY TO SELECT THE ROW-ID.
		subQueryClause.append(" ( ");

		subQueryClause.append(" SELECT ");

		subQueryClause.append(" ");
		subQueryClause.append("urowid()");

		subQueryClause.append(" ");
		subQueryClause.append("AS");

		subQueryClause.append(" ");
		subQueryClause.append("PARENT_UROWID");

		subQueryClause.append(" , ");

		if (!(drivingTableColumns == null) && !drivingTableColumns.equals("")) {

			subQueryClause.append(" ");
			subQueryClause.append(drivingTableColumns.trim());
		
			subQueryClause.append(" ");
			subQueryClause.append(" , ");
		}
		
		subQueryClause.append(getColumnList(primaryKeyColumns));

		boolean isColumnPresent = false;
		
		// Check if retention column is metatable column based or expression based
		if ( topTableCriteria ) {
			
			if ((retentionPolicyBean.getMetaColumnName() != null && retentionPolicyBean.getMetaColumnName().length() > 0) ) {

				if (!(drivingTableColumns == null) && !drivingTableColumns.equals("")) {

					// Pieces of drivingTableColumns look like "C" "C", so the first word is
					// compared with the quoted meta column name. A match, or the column being a
					// key column, means it is already selected and is not added a second time.
					for (String drivingTableColumn : drivingTableColumns.split(" , ")) {
						if ( drivingTableColumn.split(" ")[0].equalsIgnoreCase(StringUtil.surroundWith(retentionPolicyBean.getMetaColumnName(), "\"")) ) {
							isColumnPresent = true;
							break;
						}
					}
				}

				if (primaryKeyColumns.contains(retentionPolicyBean.getMetaColumnName())) {
					isColumnPresent = true;
				}

				if (!isColumnPresent) {
					subQueryClause.append(" , ");
					subQueryClause.append(" ");
					subQueryClause.append(StringUtil.surroundWith(retentionPolicyBean.getMetaColumnName(), "\""));
					subQueryClause.append(" ");
					subQueryClause.append(StringUtil.surroundWith(retentionPolicyBean.getMetaColumnName(), "\""));
				}
			} else {
				subQueryClause.append(" , ");
				subQueryClause.append(" ");
				subQueryClause.append(retentionPolicyBean.getExpression());
				subQueryClause.append(" ");
				subQueryClause.append("EXPRESSION");
			}
		}
		
		subQueryClause.append(" ");
		subQueryClause.append(" FROM ");
		subQueryClause.append(" ");
		subQueryClause.append(StringUtil.surroundWith(
				drivingTable.getFasSchema(), "\"") + "." + StringUtil.surroundWith(drivingTable.getName(), "\"") + " ");
		subQueryClause.append("  )  ");
		subQueryClause.append(StringUtil.surroundWith(drivingTable.getName(), "\""));
		// INNER QUERY END.

		selectClause.append(" , ");
		selectClause.append(" ");
		selectClause.append("'ilm_expiry_date");
		selectClause.append("  =  ");

		// Retention period in months, only needed when no new retention date is given
		int retentionPeriodMonths = 0;
		
		// Months to add: a schedule type of Y means the period is in years, so a period of 2 gives
		// 24 months; any other type takes the period as months. The period is parsed only when no
		// new date is given, and must then be a whole number.
		if( newRetentionDate == null ){
			String retentionPeriod = retentionPolicyBean.getRetentionPeriod();
			
			if( retentionPolicyBean.getRetentionScheduleType().equalsIgnoreCase("Y") ){
				
				retentionPeriodMonths = Integer.parseInt( retentionPeriod.trim() )* 12;
			} else { 
				
				retentionPeriodMonths = Integer.parseInt( retentionPeriod.trim() );
			}
		}
		// if the criteria is an expression
		if( retentionPolicyBean.getExpression() != null && retentionPolicyBean.getExpression().length() > 0 && newRetentionDate == null ){
			// The select yields the text ilm_expiry_date = 'yyyy-mm-dd-23.59.59.000000000000',
			// that is, the end of the day that lies the retention months after the latest value.
			// Top-table policies read the inner EXPRESSION column; other policies use the
			// expression itself.
			selectClause.append("''");
			isExprBasedRetention = true;
			selectClause.append("'");			
			selectClause.append("||");
			selectClause.append("CHAR");
			selectClause.append(" (  ");
			selectClause.append(" (  ");
			selectClause.append("MAX");
			selectClause.append(" (  ");
			
			if( topTableCriteria ){
				
				selectClause.append("EXPRESSION");
			} else {
				
				selectClause.append(retentionPolicyBean.getExpression());
			}
			selectClause.append("  )  ");
			selectClause.append(" ");
			selectClause.append("+");
			selectClause.append(" ");
			selectClause.append(retentionPeriodMonths);
			selectClause.append(" ");
			selectClause.append("MONTHS");
			selectClause.append("  )  ");

			selectClause.append(" , ");
			selectClause.append("'");
			selectClause.append("yyyy-mm-dd");
			selectClause.append("'");
			selectClause.append("  )  ");	
			selectClause.append("||");
			selectClause.append("'");
			selectClause.append("-23.59.59.000000000000");
			selectClause.append("'");
			selectClause.append("''");
		} else if ( retentionPolicyBean.getMetaColumnName() != null
				&& retentionPolicyBean.getMetaColumnName().length() > 0 && newRetentionDate == null) {
			selectClause.append("''");
			isColumnBasedRetention = true;
			selectClause.append("'");	
			selectClause.append("||");
			selectClause.append("CHAR");
			selectClause.append(" (  ");
			selectClause.append(" (  ");
			selectClause.append("MAX");
			selectClause.append(" (  ");
			selectClause.append(StringUtil.surroundWith(retentionPolicyBean.getMetaTableName(), "\""));
			selectClause.append(".");
			selectClause.append(StringUtil.surroundWith(retentionPolicyBean.getMetaColumnName(), "\""));
			selectClause.append("  )  ");
			selectClause.append("+");
			selectClause.append(" ");
			selectClause.append(retentionPeriodMonths);
			selectClause.append(" ");
			selectClause.append("MONTHS");
			selectClause.append("  )  ");
			selectClause.append(" , ");
			selectClause.append("'");
			selectClause.append("yyyy-mm-dd");
			selectClause.append("'");
			selectClause.append("  )  ");	
			selectClause.append("||");
			selectClause.append("'");
			selectClause.append("-23.59.59.000000000000");
			selectClause.append("'");
			selectClause.append("''");
		} else if( newRetentionDate != null ){
			String retentionDate = null;
				// With a new date and a non-negative period, the same text is written with that
				// date and the end-of-day suffix.
				if (retentionPolicyBean.getRetentionPeriod() != null
						&& !retentionPolicyBean.getRetentionPeriod().equals("")
						&& Integer.parseInt(retentionPolicyBean.getRetentionPeriod()) >= 0) {
					selectClause.append("''");
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					retentionDate = formatter.format(newRetentionDate);
					retentionDate = retentionDate + "-23.59.59.000000000000";
					selectClause.append(retentionDate.trim());
					selectClause.append("''");
					selectClause.append("'");
				} else {
					selectClause.append(retentionDate);
					selectClause.append("'");
				}
		}
		
		selectClause.append(" ");

		Set<TableBean> criteriaTabSet = getCriteriaTableSet(searchCriteriaBean, entityTableList);

		Set<TableBean> joinTabSet = new HashSet<TableBean>();

		// This retrieves all the tables necessary for navigating to top table.
		for (TableBean criteriaTable : criteriaTabSet) {
			Set<TableBean> jointablesforeachcriteria = getJoinTableSet(
					criteriaTable, drivingTable, entityTableList,
					new HashSet<TableBean>());
			joinTabSet.addAll(jointablesforeachcriteria);
		}
		
		if ( isColumnBasedRetention || isExprBasedRetention) {
			TableBean retentionCriteriaTable = null;
			for (TableBean entityTable : entityTableList) {
				if (entityTable.getName().equalsIgnoreCase(
						retentionPolicyBean.getMetaTableName()) ) {
					retentionCriteriaTable = entityTable;
					break;
				}
			}

			Set<TableBean> jointables = getJoinTableSet(
					retentionCriteriaTable, drivingTable, entityTableList,
					new HashSet<TableBean>());
			joinTabSet.addAll(jointables);
		}
		// The driving table is added so the set is never empty. When it is the only member, no
		// join is needed and the set is cleared, leaving just the inner select in FROM.
		joinTabSet.add(drivingTable);

		// FROM CLAUSE FOR THE SELECT QUERY.
		fromClause.append(" FROM ");
		fromClause.append(subQueryClause);

		// If only the top table is left, no join is needed.
		if ( joinTabSet.size() == 1 && joinTabSet.contains(drivingTable) ) {
			joinTabSet.clear();
		}
		
		if (joinTabSet.size() >= 1) {
			fromClause.append(" , ");			
			Iterator<TableBean> joinTabIterator = joinTabSet.iterator();
			while (joinTabIterator.hasNext()) {
				TableBean table = joinTabIterator.next();
				
				// The driving table is skipped because the inner select already appears under its
				// name. A comma left after the last listed table is removed by
				// getFromClauseForRetention.
				if( !table.isDrivingTable() ){
					fromClause.append(StringUtil.surroundWith(table.getFasSchema(), "\"")+"."
						+StringUtil.surroundWith(table.getName(), "\"")+" "+StringUtil.surroundWith(table.getName(), "\"")+" ");
					
					if( joinTabIterator.hasNext() ){
						fromClause.append(" , ");
					}
				}
			}
		}

		whereClause.append(" ");
		whereClause.append(" WHERE ");
		if (joinTabSet.size() >= 1) {
			
			whereClause.append(" ");
			whereClause.append(buildJoinTableWhereClause(getJoinTableConstraintListAsMap(joinTabSet)));
			whereClause.append(" ");
			whereClause.append(" AND ");
			whereClause.append(" ");
		}		
		// Criteria are written as plain predicates on their own tables, which the listed join
		// tables make valid, without sub-selects.
		whereClause.append(joinCriteraiForRetention(searchCriteriaBean, entityTableList));

		// Grouping by PARENT_UROWID makes MAX return one value per driving row.
		if ( isColumnBasedRetention || isExprBasedRetention) {
			whereClause.append(" ");
			whereClause.append("GROUP BY");
			whereClause.append(" ");
			whereClause.append(StringUtil.surroundWith("PARENT_UROWID", "\""));
		} 

		topTableQuery.append(selectClause);
		topTableQuery.append(" ");
		topTableQuery.append(getFromClauseForRetention(fromClause.toString()));
		topTableQuery.append(" ");
		topTableQuery.append(whereClause);
		logger.debug("Top Table query :" + topTableQuery);
		return topTableQuery.toString();
	}
	
	/**
	 * Renders the criteria as plain predicates on "T"."col", joined by the previous criterion's
	 * condition and wrapped in one pair of parentheses. Unlike buildCriteria it never builds
	 * sub-selects, so every referenced table must appear in the FROM list.
	 */
	private String joinCriteraiForRetention(SearchCriteriaBean searchCriteriaBean, List<TableBean> entityTableList)
			throws Exception {

		StringBuffer fieldCriteria = new StringBuffer();

		Iterator<SearchCriteriaBean.Criteria> criteriaIterator = searchCriteriaBean.getCriteriaList().iterator();

		if (criteriaIterator.hasNext()) {
			fieldCriteria.append(" ( ");

			SearchCriteriaBean.Criteria oldCriteria = null;
			while (criteriaIterator.hasNext()) {
				SearchCriteriaBean.Criteria criteria = criteriaIterator.next();

				if( criteria.getRemove() ){
					continue;	
				}
				
				if (oldCriteria != null) {
					fieldCriteria.append(" " + oldCriteria.getCondition() + " ");
				}

				if (criteria != null) {

					oldCriteria = criteria;

					if (criteria.getLeftParanthesis() != null) {
						fieldCriteria.append(criteria.getLeftParanthesis() + " ");
					}
					if (criteria.getValue() != null && !criteria.getValue().equals("")) {
						if (criteria.getColumnType() != null
								&& ColumnBean.getNumberFormatColumnTypeList().contains(
										criteria.getColumnType().toUpperCase())) {
							if (!criteria.getOperator().equals("IN") && !criteria.getOperator().equals("NOT IN")) {
								fieldCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"")
										+ "."
										+ StringUtil.surroundWith(criteria.getColumnName(), "\"")
										+ criteria.getOperator()
										+ " "
										+ criteria.getValue().toString()
												.replaceAll("'", "") + " ");
							} else {
								fieldCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"")
										+ "."
										+ StringUtil.surroundWith(criteria.getColumnName(), "\"")
										+ " "
										+ criteria.getOperator()
										+ " ("
										+ criteria.getValue().toString()
												.replaceAll("'", "") + ") ");
							}
						} else if (criteria.getColumnType() != null
								&& ColumnBean.getDateFormatColumnTypeList().contains(
										criteria.getColumnType().toUpperCase())) {
							String defaultSearchDateFormat = "";
							try {
								defaultSearchDateFormat = DateUtil.getDefaultSearchDateFormat();
							} catch (Exception e) {
								throw new RuntimeException("Cannot retrieve the default search format.", e);
							}
							if (!criteria.getOperator().equals("IN") && !criteria.getOperator().equals("NOT IN")) {
								if (!criteria.getOperator().equals(">") && !criteria.getOperator().equals(">=")
										&& !criteria.getOperator().equals("<") && !criteria.getOperator().equals("<=")) {
									fieldCriteria.append("CHAR("
											+ StringUtil.surroundWith(criteria.getTableName(), "\"")
											+ "."
											+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + ", '"
											+ defaultSearchDateFormat + "') " + criteria.getOperator() + " "
											+ criteria.getValue() + " ");
								} else {
									fieldCriteria.append("DATE("
											+ StringUtil.surroundWith(criteria.getTableName(), "\"")
											+ "."
											+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + ") "
											+ criteria.getOperator() + " " + criteria.getValue() + " ");
								}
							} else {
								fieldCriteria.append("CHAR("
										+ StringUtil.surroundWith(criteria.getTableName(), "\"")
										+ "."
										+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + ", '"
										+ defaultSearchDateFormat + "') " + criteria.getOperator() + " ("
										+ criteria.getValue() + ") ");
							}
						} else if (criteria.getColumnName().startsWith("(CHAR(")
								&& pickTable(criteria.getTableName(), entityTableList)
										.getUniqueRecordColumnBean().getColumnName()
										.equals(criteria.getColumnName())) {

							// Unique record key expression is used as it is
							fieldCriteria.append(criteria.getColumnName()+" "+criteria.getOperator()+" ( "+criteria.getValue()+" )");

						} else if (criteria.getColumnName().startsWith("LHCases(':')")
								&& criteria.getOperator().equals("LIKE")) {

							// As in buildCriteria, the text between the first two % signs of the
							// LIKE value is taken as the case name.
							fieldCriteria.append(" HasLHCase('" + ((String) criteria.getValue()).split("%")[1] + "') = 1 ");

						} else if (!criteria.getOperator().equals("IN") && !criteria.getOperator().equals("NOT IN")) {
							if (criteria.getCaseInsensitive() != null
									&& criteria.getCaseInsensitive().equalsIgnoreCase("true")) {
								fieldCriteria.append("UPPER("
										+ StringUtil.surroundWith(criteria.getTableName(), "\"")
										+ "."
										+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + ") "
										+ criteria.getOperator() + " " + ((String) criteria.getValue()).toUpperCase());
							} else {
								fieldCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"")
										+ "."
										+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + " "
										+ criteria.getOperator() + " " + criteria.getValue() + " ");
							}
						} else {
							if (criteria.getCaseInsensitive() != null
									&& criteria.getCaseInsensitive().equalsIgnoreCase("true")) {
								fieldCriteria.append("UPPER("
										+ StringUtil.surroundWith(criteria.getTableName(), "\"")
										+ "."
										+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + ") "
										+ criteria.getOperator() + " (" + ((String) criteria.getValue()).toUpperCase() + ") ");
							} else {
								fieldCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"")
										+ "."
										+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + " "
										+ criteria.getOperator() + " (" + criteria.getValue() + ") ");
							}
						}
					} else {
						fieldCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"")
								+ "."
								+ StringUtil.surroundWith(criteria.getColumnName(), "\"") + " "
								+ criteria.getOperator() + " ");
					}
					if (criteria.getRightParanthesis() != null) {
						fieldCriteria.append(criteria.getRightParanthesis() + " ");
					}
				}
			}

			fieldCriteria.append(" ) ");
		}
		return fieldCriteria.toString();
	}


	private String criteraiForRetention(SearchCriteriaBean searchCriteriaBean, List<TableBean> entityTableList) throws Exception {
		StringBuffer searchCriteria = new StringBuffer();
		Iterator<SearchCriteriaBean.Criteria> criteriaIterator = searchCriteriaBean.getCriteriaList().iterator();
		if(criteriaIterator.hasNext()){
			searchCriteria.append(" ( ");
		}
		while (criteriaIterator.hasNext()) {
			SearchCriteriaBean.Criteria criteria = criteriaIterator.next();
			if (criteria != null) {
				if (criteria.getValue() != null && !criteria.getValue().equals("")) {
					if ((criteria.getColumnType() != null) && ColumnBean.getNumberFormatColumnTypeList().contains(criteria.getColumnType().toUpperCase())) {
						//for in / not in operator, value will be list of comma separated values
						//for such consition no need for single quote
						if(criteria.getOperator().equals("IN") || criteria.getOperator().equals("NOT IN")){
							searchCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"") + "." + StringUtil.surroundWith(criteria.getColumnName(), "\"") + " " + criteria.getOperator() + " (" + criteria.getValue().toString().replaceAll("'", "") + ") ");	
						}else{
							
							searchCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"") + "." + StringUtil.surroundWith(criteria.getColumnName(), "\"") + criteria.getOperator() + " " + criteria.getValue().toString().replaceAll("'", "") + " ");
						}
					} else if ((criteria.getColumnType() != null) && (ColumnBean.getDateFormatColumnTypeList().contains(criteria.getColumnType().toUpperCase()))) {
						//for date column format and value should be according to default search date format
						String defaultSearchDateFormat = "";
						try {
							defaultSearchDateFormat = DateUtil.getDefaultSearchDateFormat();
						}
						catch (Exception e) {
							throw new RuntimeException("Cannot retrieve the default search format.", e);
						}
						
						if(criteria.getOperator().equals("IN") || criteria.getOperator().equals("NOT IN")){
							searchCriteria.append("CHAR(" + StringUtil.surroundWith(criteria.getTableName(), "\"") + "." + StringUtil.surroundWith(criteria.getColumnName(), "\"") + ", '" + defaultSearchDateFormat + "') " + criteria.getOperator() + " (" + criteria.getValue() + ") ");
						}else{
							if(criteria.getOperator().equals(">") || criteria.getOperator().equals(">=") || criteria.getOperator().equals("<") || criteria.getOperator().equals("<=")) {
								searchCriteria.append("DATE(" + StringUtil.surroundWith(criteria.getTableName(), "\"") + "." + StringUtil.surroundWith(criteria.getColumnName(), "\"") + ") " + criteria.getOperator() + " " + criteria.getValue() + " ");								
							} else {
								searchCriteria.append("CHAR(" + StringUtil.surroundWith(criteria.getTableName(), "\"") + "." + StringUtil.surroundWith(criteria.getColumnName(), "\"") + ", '" + defaultSearchDateFormat + "') " + criteria.getOperator() + " " + criteria.getValue() + " ");							
							}
						}
					} else if ((criteria.getColumnName().startsWith("(CHAR(")) && (pickTable(criteria.getTableName(), entityTableList).getUniqueRecordColumnBean().getColumnName().equals(criteria.getColumnName()))) {
							searchCriteria.append(criteria.getColumnName() + " " + criteria.getOperator() + " ( " + criteria.getValue() + " )");
					} else if ((criteria.getColumnName().startsWith("LHCases(':')")) && criteria.getOperator().equals("LIKE")) {
						searchCriteria.append(" HasLHCase('" + ((String) criteria.getValue()).split("%")[1] + "') = 1 ");
					} else {
						if(criteria.getOperator().equals("IN") || criteria.getOperator().equals("NOT IN")){
							
							if(criteria.getCaseInsensitive() != null && criteria.getCaseInsensitive().equalsIgnoreCase("true")){
								searchCriteria.append("UPPER(" +StringUtil.surroundWith(criteria.getTableName(), "\"") + "." + StringUtil.surroundWith(criteria.getColumnName(), "\"") + ") " + criteria.getOperator() + " (" + ((String) criteria.getValue()).toUpperCase() + ") ");
							}else{
								searchCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"") + "." + StringUtil.surroundWith(criteria.getColumnName(), "\"") + " " + criteria.getOperator() + " (" + criteria.getValue() + ") ");
							}
						}else{
							if(criteria.getCaseInsensitive() != null && criteria.getCaseInsensitive().equalsIgnoreCase("true")){
								searchCriteria.append("UPPER(" +StringUtil.surroundWith(criteria.getTableName(), "\"") + "." + StringUtil.surroundWith(criteria.getColumnName(), "\"") + ") " + criteria.getOperator() + " " + ((String) criteria.getValue()).toUpperCase());
							}else{
								searchCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"") + "." + StringUtil.surroundWith(criteria.getColumnName(), "\"") + " " + criteria.getOperator() + " " + criteria.getValue() + " ");
							}
						}
					}
				} else {
					searchCriteria.append(StringUtil.surroundWith(criteria.getTableName(), "\"") + "." + StringUtil.surroundWith(criteria.getColumnName(), "\"") + " " + criteria.getOperator() + " ");
				}
				if (criteriaIterator.hasNext()) {
					searchCriteria.append(" " + criteria.getCondition() + " ");
				}
			}
		}
		if(searchCriteria.length() > 0){
			searchCriteria.append(" ) ");
		}
		
		return searchCriteria.toString();

	}
	
	

	/**
	 * Builds the report query for a retention change. It selects each driving row id as
	 * PARENT_UROWID, the new expiry date, the old one as OLD_DATE, and the driving table's aliased
	 * columns, and fills reportParams with the column headings of that report.
	 */
	@Override
	@DDMAnnotation
	public String buildRetentionModifyReportQuery(TableBean drivingTable, SearchCriteriaBean searchCriteriaBean, List<TableBean> entityTableList, RetentionPolicyBean retentionPolicyBean, Date newRetentionDate, List<String> primaryKeyColumns, HashMap<String, Object> reportParams, Map<String, Integer> ids) throws Exception {
		StringBuffer topTableQuery = new StringBuffer();
		StringBuffer selectClause = new StringBuffer();
		StringBuffer fromClause = new StringBuffer();
		StringBuffer whereClause = new StringBuffer();
		boolean isColumnBasedRetention = false;
		boolean isExprBasedRetention = false;
		
		selectClause.append(" SELECT ");
	
		selectClause.append(" ");
		selectClause.append("urowid");
		selectClause.append("(");
		selectClause.append("'");
		selectClause.append(StringUtil.surroundWith(drivingTable.getName(), "\""));
		selectClause.append("'");
		selectClause.append(" ) ");
		selectClause.append(" ");
		selectClause.append("AS");
		selectClause.append(" ");
		selectClause.append("PARENT_UROWID");
		selectClause.append(" , ");
		
		int retentionPeriod_ = 0;
		// Schedule type Y converts years to months, so a period of 3 becomes 36; other types use
		// the period as months.
		if(newRetentionDate == null) {
			String retentionPeriod = retentionPolicyBean.getRetentionPeriod();
			if(retentionPolicyBean.getRetentionScheduleType().equalsIgnoreCase("Y"))
				retentionPeriod_ = (Integer.parseInt(retentionPeriod.trim()) * 12);
			else
				retentionPeriod_ = Integer.parseInt(retentionPeriod.trim());
		}
		
		if(retentionPolicyBean.getExpression() != null && retentionPolicyBean.getExpression().length() > 0 && newRetentionDate == null) {
			isExprBasedRetention = true;
			selectClause.append("CHAR");
			selectClause.append(" (  ");
			selectClause.append("MAX");
			selectClause.append(" (  ");
			selectClause.append(retentionPolicyBean.getExpression());
			selectClause.append("  )  ");
			selectClause.append(" ");
			selectClause.append("+");
			selectClause.append(" ");
			
			selectClause.append(retentionPeriod_);
			selectClause.append(" ");
			selectClause.append("MONTHS");
			selectClause.append(" , ");
			selectClause.append("'");
			selectClause.append("yyyy-mm-dd");
			selectClause.append("'");
			selectClause.append("  )  ");
		}else if(retentionPolicyBean.getMetaColumnName() != null && retentionPolicyBean.getMetaColumnName().length() > 0 && newRetentionDate == null){
			isColumnBasedRetention = true;
			selectClause.append("CHAR");
			selectClause.append(" (  ");
			selectClause.append("MAX");
			selectClause.append(" (  ");
			
			selectClause.append(StringUtil.surroundWith(retentionPolicyBean.getMetaTableName(), "\""));
			selectClause.append(".");
			selectClause.append(StringUtil.surroundWith(retentionPolicyBean.getMetaColumnName(), "\""));
			selectClause.append("  )  ");
			selectClause.append("+");
			selectClause.append(" ");
			
			selectClause.append(retentionPeriod_);
			selectClause.append(" ");
			selectClause.append("MONTHS");
			selectClause.append(" , ");
			selectClause.append("'");
			selectClause.append("yyyy-mm-dd");
			selectClause.append("'");
			selectClause.append("  )  ");
			
		}else if(newRetentionDate != null){
			// With an explicit date and a non-negative period, the date is written as a quoted
			// yyyy-MM-dd literal; otherwise the column holds a single space.
			String retentionDate = null;
			selectClause.append("'");
			if(retentionPolicyBean.getRetentionPeriod() != null && !retentionPolicyBean.getRetentionPeriod().equals("") && Integer.parseInt(retentionPolicyBean.getRetentionPeriod()) >= 0){
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				retentionDate = formatter.format(newRetentionDate);
				selectClause.append(retentionDate.trim());
			}else{
				selectClause.append(" ");
			}
			selectClause.append("'");
		}
		
		selectClause.append(" , ");
		selectClause.append(" ");
		selectClause.append("CHAR");
		selectClause.append(" (  ");
		selectClause.append(StringUtil.surroundWith(drivingTable.getName(), "\""));
		selectClause.append(".");
		selectClause.append(StringUtil.surroundWith("ilm_expiry_date", "\""));
		selectClause.append(" , ");
		selectClause.append("'");
		selectClause.append("yyyy-mm-dd");
		selectClause.append("'");
		selectClause.append("  )  ");
		selectClause.append(" ");
		selectClause.append("AS");
		selectClause.append(" ");
		selectClause.append("OLD_DATE");
		
		selectClause.append(" , ");
		// select clause with driving table all columns (aliased)
		selectClause.append(getAliasTablesColumns(drivingTable));
		// extra one space to use search criteria gracefully
		selectClause.append(" ");
		
		Set<TableBean> criteriaTabSet = getCriteriaTableSet(searchCriteriaBean, entityTableList);		
		Set<TableBean> joinTabSet = new HashSet<TableBean>();
		for (TableBean criteriaTable : criteriaTabSet) {
			joinTabSet.addAll(getJoinTableSet(criteriaTable, drivingTable, entityTableList, new HashSet<TableBean>()));
		}
		if(isColumnBasedRetention || isExprBasedRetention){
			TableBean retentionCriteriaTable = null;
			for (TableBean entityTable : entityTableList) {
				if(entityTable.getName().equalsIgnoreCase(retentionPolicyBean.getMetaTableName())){
					retentionCriteriaTable = entityTable;
					break;
				}
			}
			joinTabSet.addAll(getJoinTableSet(retentionCriteriaTable, drivingTable, entityTableList, new HashSet<TableBean>()));
		}
		joinTabSet.add(drivingTable);
		
		// FROM clause for selected columns
		fromClause.append(" FROM ");
		Iterator<TableBean> joinTabIterator = joinTabSet.iterator();
		while (joinTabIterator.hasNext()) {
			TableBean table = joinTabIterator.next();
			if (!table.isDrivingTable()) {
				fromClause.append(StringUtil.surroundWith(table.getFasSchema(), "\"") + "." + StringUtil.surroundWith(table.getName(), "\"") + " " + StringUtil.surroundWith(table.getName(), "\"") + " ");				
				if (joinTabIterator.hasNext()) {
					fromClause.append(" , ");
				}
			}
		}
		// write where clause
		whereClause.append(" ");
		whereClause.append(" WHERE ");
		
		// Join conditions are added only when tables other than the driving table are in the set.
		if (joinTabSet.size() > 1) {
			whereClause.append(" ");
			whereClause.append(buildJoinTableWhereClause(getJoinTableConstraintListAsMap(joinTabSet)));
			whereClause.append(" ");
			whereClause.append(" AND ");
			whereClause.append(" ");
		
		}
		
		whereClause.append(joinCriteraiForRetention(searchCriteriaBean, entityTableList));
		
		// Every non-aggregated select item is repeated in GROUP BY so that MAX is taken per
		// driving row.
		if(isColumnBasedRetention || isExprBasedRetention){
			whereClause.append(" ");
			whereClause.append("GROUP BY");
			whereClause.append(" ");
			whereClause.append("PARENT_UROWID");
			whereClause.append(" , ");
			whereClause.append(getAliasTablesColumns(drivingTable));
			whereClause.append(" , ");
			whereClause.append("OLD_DATE");
		}
		
		topTableQuery.append(selectClause);
		topTableQuery.append(" ");
		topTableQuery.append(getFromClauseForRetention(fromClause.toString()));
		topTableQuery.append(" ");
		topTableQuery.append(whereClause);
		
		reportParams.put("COL1NAME", "New Expiration Date");
		reportParams.put("COL2NAME", "Old Expiration Date");
		
		List<ColumnBean> columnBeans = drivingTable.getColumnList();
		List<String> columnNames = new ArrayList<String>();
		
		
		// Only displayed, non-exotic columns become headings. COL1NAME and COL2NAME are fixed, so
		// with three such columns COL3NAME to COL5NAME are set, and COL6NAME and COL7NAME are
		// blanked by the loop below.
		for(ColumnBean columnBean : columnBeans){
			if(columnBean.isDisplay() && !columnBean.isExotic()){
				columnNames.add(columnBean.getDisplayName());
			}
		}
		
		//traverse the list and get the display names of column
		for(int i=1;i<=columnNames.size();i++){
			reportParams.put("COL"+(i+2)+"NAME", columnNames.get(i-1));
		}
		
		// Reset the rest of columns those does not have value
		if((columnNames.size()+2)<=7){
			// Blanking stops at COL7NAME; with five or more headings nothing is blanked, and six
			// or more run past COL7NAME.
			for(int i=(columnNames.size()+3);i<=7;i++){
				reportParams.put("COL"+i+"NAME", "");
			}
		}
		
		return topTableQuery.toString();
	}

	// Drops a trailing " ," left behind when the skipped driving table was the last table in the FROM list
	private String getFromClauseForRetention(String fromClause){
		String newFromClause = fromClause.trim();
		if(newFromClause.charAt((newFromClause.length()-1)) == ','){
			newFromClause = newFromClause.substring(0, (newFromClause.length()-2));
		}

		return newFromClause;
	}

	@Override
	public String buildSelectQueryForRetention(String schemaName, TableBean tableBean, TableBean parentTableBean, String policyText, List<String> primaryKeyColumns, List<String> childKeyColumns, RetentionPolicyBean retentionPolicyBean) {
		// Builds the child-table retention query: each child row id with the text ilm_expiry_date
		// = 'value' taken from the parent's expiry date, or ilm_expiry_date = NULL otherwise.
		// Parent and child are joined through their constraints and filtered on the parent's
		// ilm_metafield10 containing [policyText].
		Set<TableBean> joinTabSet = new HashSet<TableBean>();
		joinTabSet.add(tableBean);
		joinTabSet.add(parentTableBean);
		StringBuffer selectQuery = new StringBuffer();
		StringBuffer selectClause = new StringBuffer();
		StringBuffer fromClause = new StringBuffer();
		StringBuffer whereClause = new StringBuffer();
		
		selectClause.append(" SELECT ");
		selectClause.append(" ");
		selectClause.append(tableBean.getName());
		selectClause.append(".");
		selectClause.append("urowid()");
		selectClause.append(" ");
		
		selectClause.append(" , "); 
		selectClause.append(" "); 
		selectClause.append("'");
		selectClause.append("ilm_expiry_date");
		selectClause.append("  "); 
		selectClause.append("=");
		selectClause.append("  "); 
		
		// A missing, empty or negative period selects the NULL text; a period that is not a whole
		// number throws NumberFormatException.
		if(retentionPolicyBean.getRetentionPeriod() != null && !retentionPolicyBean.getRetentionPeriod().equals("") && Integer.parseInt(retentionPolicyBean.getRetentionPeriod()) >= 0){
			selectClause.append("'" + "'" + "'");
			selectClause.append("||");
			selectClause.append("CHAR");
			selectClause.append(" ( ");
			selectClause.append(parentTableBean.getName() +  "." + "ilm_expiry_date");
			selectClause.append(" ) ");
			selectClause.append("||");
			selectClause.append("'" + "'" + "'" + "'");
		}else{
			selectClause.append("NULL" + "'");
		}
		selectClause.append(" ");
		
		fromClause.append(" FROM ");
		fromClause.append(StringUtil.surroundWith(parentTableBean.getFasSchema(), "\"") + "." + StringUtil.surroundWith(parentTableBean.getName(), "\"") + " " + StringUtil.surroundWith(parentTableBean.getName(), "\""));
		fromClause.append(" , ");
		fromClause.append(StringUtil.surroundWith(tableBean.getFasSchema(), "\"") + "." + StringUtil.surroundWith(tableBean.getName(), "\"") + " " + StringUtil.surroundWith(tableBean.getName(), "\""));
		fromClause.append(" ");
		
		// write where clause
		whereClause.append(" WHERE ");
		whereClause.append(" ");
		whereClause.append(buildJoinTableWhereClause(getJoinTableConstraintListAsMap(joinTabSet)));
		whereClause.append(" ");
		whereClause.append(" AND ");
		whereClause.append(" ");
		whereClause.append(StringUtil.surroundWith(parentTableBean.getName(), "\""));
		whereClause.append(".");
		whereClause.append("ilm_metafield10");
		whereClause.append(" ");
		whereClause.append(" LIKE ");
		whereClause.append(" ");
		whereClause.append("'%[" + escapeLiteral(policyText) + "]%'");
		
		selectQuery.append(selectClause);
		selectQuery.append(fromClause);
		selectQuery.append(whereClause);
		logger.debug("Child Table query :" + selectQuery);
		return selectQuery.toString();
	}
	

	/* 
	 * Sand Specific
	 * Corrects the table name of the filters for indirect entities and applies the data types of the filter values.
	 * */
	public void applyStartFilters(TableBean tableBean, TableBean drivingTableBean,
			List<TableBean> entityTableList, SearchCriteriaBean searchCriteriaBean,
			boolean includeUniqueRecordColumn, boolean includeJoinWithJobId, boolean isRestoreFlow,
			boolean refTable, Map<String, Integer> ids){
		// Flags come from ids and count only with the value 1; ids must not be null here. The
		// local fromSearch decides whether the FAS type map is loaded, and it is separate from the
		// field of the same name.
		boolean isexportAll =false;
		boolean istechView = false;
		boolean fromSearch =false;
		
		if(ids.get("exportAll")!=null && ids.get("exportAll")==1){
			isexportAll=true;
		}
		if(ids.get("techView")!=null && ids.get("techView")==1){
			istechView=true;
		}
		if(ids.get("fromSearch")!=null && ids.get("fromSearch")==1){
			fromSearch=true;
		}
		
		//if this is techviewQ, change the table name for non-driving table jobId if the WHERE filter is for jobid column
		ILMMetadataDAO ilmMetadataDAO=(ILMMetadataDAO)AMBeanFactory.get("ILMMetadataDAO");
		SearchCriteriaBean.Criteria c;
		// In tech view, the first job id criterion is moved onto the current table unless it names
		// a retirement job, in which case it is marked removed so buildWhereClause skips it.
		if(istechView) {
			for (Iterator iterator = searchCriteriaBean.getCriteriaList().iterator(); iterator.hasNext();) {
				c = (SearchCriteriaBean.Criteria) iterator.next();
				if( c.getColumnName().toLowerCase().contains("applimation_job_id") ) {
					
					if ( ! ilmMetadataDAO.isRetirementJob(c.getValue().toString() )) {
						c.setTableName(tableBean.getName());
					} else {
						c.setRemove(true);
					}
					break;
				}
			}
		}
		List<String> RefColumns = new ArrayList<String>(); 
		if(searchCriteriaBean != null ){
			List<SearchCriteriaBean.Criteria> cl = searchCriteriaBean.getCriteriaList();
			String parentTable ="";
			if(cl != null ) {
				// Each criterion is cleaned and, when it belongs to a related table, rewritten
				// into the current table's own columns.
				for(SearchCriteriaBean.Criteria c1: cl) {
					parentTable = c1.getTableName();
					filterCriteriaList(c1);
					/*getting pk,uk,fk constraint columns*/
					pkfkcolumnNames = ilmMetadataDAO.getPkFkConstraintsforaTable(ids
							.get("entityId"), tableBean);
					// Constraints are fetched again for every criterion and the counters rebuilt
					// from them, so the counts applyEndFilters sees come from the last fetch for
					// this table.
					referenceKeyCount = 0;
					uniqueKeyCount = 0;
					primaryKeyCount = 0;
					for(ConstraintBean constrBean : pkfkcolumnNames){
						if(constrBean.getType().equalsIgnoreCase("R"))
							referenceKeyCount++;
						else if(constrBean.getType().equalsIgnoreCase("U"))
							uniqueKeyCount++;
						else if(constrBean.getType().equalsIgnoreCase("P"))
							primaryKeyCount++;
					}
					// Row id criteria need no column mapping or type work here.
					if(c1.getColumnName().equalsIgnoreCase("urowid()")){
						continue;
					}
					
					//strip the leading numeric prefix from the column name
					String colname = c1.getColumnName();
					// A leading number and underscore are dropped: 0_APPLIMATION_JOB_ID becomes
					// APPLIMATION_JOB_ID, because the parts after the first are joined back with
					// underscores.
					Pattern p = Pattern.compile("^(\\d+_.*)");
					Matcher m = p.matcher(colname);
					if(m.matches()){
						String[] colnameSplit = colname.split("_");
						colname = "";
						for(int i = 1; i < colnameSplit.length; i++){
							if("".equals(colnameSplit[i]))
								colname+="_";
							
							colname+= colnameSplit[i];
							if(i != (colnameSplit.length-1))
								colname+= "_";			
						}//end for
						c1.setColumnName(colname);
					}//end if
					
					//column mapping between the child and the parent table
					List<Map<String, String>> concatList2 = null;
					// For a reference table, the mapping to each child is fetched and the last
					// child's mapping is kept. For an ordinary table other than the driving table,
					// the mapping to the criterion's table is used, except in export-all mode.
					if(refTable){
						logger.info("entity table list "+entityTableList);
						Set<TableBean> allChildForRefTable = getChildTableSet(tableBean,entityTableList);
						logger.info("child tables are "+allChildForRefTable);
						for(TableBean eachChildofRef :allChildForRefTable ){
							logger.info("child table extracted is "+ eachChildofRef);
							logger.info("parenttb : "+tableBean.getName()+ " id "+drivingTableBean.getId() );
							concatList2 = ilmMetadataDAO.getRefColumnMapForChildAndParent(eachChildofRef,tableBean.getName());
						}
					}else{
						logger.info("tablename : "+ tableBean.getName() +" id is " +tableBean.getId() + " parenttablename "+parentTable);
						if(!isexportAll && !tableBean.getName().equalsIgnoreCase(drivingTableBean.getName())&&
								ilmMetadataDAO.getRefColumnMapForChildAndParent(tableBean, parentTable).size()> 0){
								concatList2 = ilmMetadataDAO.getRefColumnMapForChildAndParent(tableBean, parentTable);
						}
					}	
					
					//For each Column that is equal to concat () - get the original columns and apply filter 
					String[] parenttcolumns2 = null;
					String[] childTableColumns2 = null;
					
					if(concatList2!=null && concatList2.size()>0){
						for(Map<String, String> concatl :concatList2){
							Set<String> keys1 =concatl.keySet();
							for (String keysare : keys1) {
								logger.info("keys are " + keysare);
							}
						}

						for(Map<String, String> clist: concatList2){
								Set<String> keys = clist.keySet();
								childTableColumns2 = null;
								parenttcolumns2= null;
									if(keys.size()==1){
												for (String key : keys) {
													// Key and value are read in opposite roles for
													// reference tables, because there the current table
													// is the parent side of the mapping rather than the
													// child.
													if(refTable==true){		
														if(clist.get(key).contains("@##@")){
															parenttcolumns2 = clist.get(key).split("@##@");
														}
														else if(clist.get(key).contains("#")){
															parenttcolumns2 = clist.get(key).split("#");
														}
														if(key.contains("@##@")){
															childTableColumns2= key.split("@##@");
														}
														else if(key.contains("#")){
															childTableColumns2= key.split("#");
														}
													}else{
														if(key.contains("@##@")){
															parenttcolumns2= key.split("@##@");
														} else if(key.contains("#")){
															parenttcolumns2= key.split("#");
														}
														if(clist.get(key).contains("@##@")){
															childTableColumns2= clist.get(key).split("@##@");
														} else if (clist.get(key).contains("#")) {
															childTableColumns2= clist.get(key).split("#");
														}
													}													
													// When the criterion names a mapped column of the
													// other table, it is renamed to the matching column
													// of the current table and retargeted. A filter on
													// parent.X thus becomes a filter on this table's
													// linking column, and the new name is remembered in
													// RefColumns.
													for(int indx=0;indx<childTableColumns2.length;indx=indx+2){
														logger.info("c.getcolumnname is "+c1.getColumnName()+" parentTableColumns["+indx+"] : " + parenttcolumns2[indx]+" ChildCol :" + childTableColumns2[indx]);
														if(c1.getColumnName().trim().equalsIgnoreCase(parenttcolumns2[indx].trim())
																&& !c1.getTableName().equalsIgnoreCase(tableBean.getName()))
																	 {
															c1.setColumnName(childTableColumns2[indx]);
														   RefColumns.add(c1.getColumnName());
														   if(refTable){
															   c1.setTableName(tableBean.getName());
														  }
														   if(concatList2!=null 
																 && !tableBean.getName().equalsIgnoreCase(drivingTableBean.getName())){
																c1.setTableName(tableBean.getName());
															}
														}
													}
											}
									   }
								}
						}
						
					logger.debug("c.getColumnType()="+c1.getColumnType()+" :: c.getColumnName()="+c1.getColumnName());
					//Filtering out for table/driving table - for e.g there will be a child that matches driving table columns that are not related, 
					//but still retained in the select query.
					if(c1.getColumnType().equalsIgnoreCase("findit") && !c1.getColumnName().contains("urowid(")){
						// Criteria still on the current table that the mapping did not produce are
						// unrelated to the link, so they are removed. A job id criterion is
						// removed only when it names a retirement job.
						String criteriaTableName = c1.getTableName();
						String currentTableName = tableBean.getName();
						if(concatList2 != null && !RefColumns.contains(c1.getColumnName()) && criteriaTableName.equalsIgnoreCase(currentTableName)){
							if( c1.getColumnName().equalsIgnoreCase("APPLIMATION_JOB_ID")) {
								if ( ilmMetadataDAO.isRetirementJob(c1.getValue().toString() ) ) {
									c1.setRemove(true);
								}
							} else {
								c1.setRemove(true);
							}
						}
					}
					
					//Basic Search For TechView
					if(istechView && !c1.getTableName().trim().equalsIgnoreCase(tableBean.getName().trim())){
						// Tech view queries a single table, so criteria for any other table are
						// dropped.
						c1.setRemove(true);
					}
				}//SearchCriteria For
			}
			logger.info("refcolumns "+RefColumns);
			//search for data types after filtering criteria list based on the datatype of fields
			List<FasDataTypeMapper> fasDataTypeMapperList = null;
			Map<String,String> mapOfTypes = new HashMap<>();
			logger.info("fromSearch "+fromSearch);
			if(!fromSearch){
				fasDataTypeMapperList = ilmMetadataDAO
					.getFASDataTypeMap("0", "0", "0");
			
			
			for(FasDataTypeMapper mapper : fasDataTypeMapperList){
				mapOfTypes.put(mapper.getSourceDataType().toUpperCase(),mapper
						.getFasDataTypeCategory().toUpperCase());
			}}
			
			List<SearchCriteriaBean.Criteria> cListFinal = searchCriteriaBean.getCriteriaList();
			int count=0;
			// Second pass: sets each criterion's type and value format from the real column types
			// of its table.
			for (SearchCriteriaBean.Criteria cFinal : cListFinal) {
				boolean typeApplied = false;
				if(sandCBConstructor == null ) {
					if ((cFinal.getColumnType().equalsIgnoreCase("findit") 
							|| cFinal.getColumnType().equalsIgnoreCase("findit---removeforsand") )
							&& !(cFinal.getOperator().contains("NULL")) && !cFinal.getColumnName().contains(
									"ilm_metafield")) {
							String tbName = cFinal.getTableName();
							List<ColumnBean> cbforT = null;
							if(refTable && tableBean.getName().equalsIgnoreCase(tbName)){
								cbforT = tableBean.getColumnList();
								
							}else{
								for(TableBean tb: entityTableList){
									if(tb.getName().equalsIgnoreCase(tbName)){
										cbforT = tb.getColumnList();
										break;
									}
								}
							}
							if(cbforT !=null ){
							for(ColumnBean cb: cbforT) {
								String colName = cFinal.getColumnName();
								if(colName.startsWith("\"") && colName.endsWith("\"")){
									colName = colName.substring(1,colName.length()-1);
								}
								if(cb.getColumnName().equalsIgnoreCase(colName)){
									// STRING columns are typed VARCHAR and their value gets a
									// quote on whichever side lacks one: abc becomes 'abc', and an
									// empty value becomes ''. NUMBER columns lose their quotes,
									// and TIMESTAMP-like categories are typed TIMESTAMP.
									if(mapOfTypes.get(cb.getColumnType().toUpperCase()).equalsIgnoreCase("STRING")){
										
										cFinal.setColumnType("VARCHAR");
										if ("".equalsIgnoreCase((String)cFinal.getValue())) {
											cFinal.setValue("''");
										} else {
											if (!((String)cFinal.getValue()).startsWith("'")) {
												cFinal.setValue("'" + cFinal.getValue());
											}
											if (!((String)cFinal.getValue()).endsWith("'")) {
												cFinal.setValue(cFinal.getValue()
														+ "'");
											}
										}
										typeApplied = true;
									}else if(mapOfTypes.get(cb.getColumnType().toUpperCase()).equalsIgnoreCase("NUMBER")){
										
										String value = (String)cFinal.getValue();
										if(value.contains("'")){
											value = value.replace("'", "");
											logger.info("value replacedd");
											cFinal.setValue(value);
										}
										typeApplied = true;
									}else if(mapOfTypes.get(cb.getColumnType().toUpperCase()).contains("TIMESTAMP")){
										typeApplied = true;
										cFinal.setColumnType("TIMESTAMP");
									}
								}
							}}
					 } else {
						continue;
					 }
				}else {
					// With a column bean source, the type is copied from the updated columns of
					// the current table. Character types are then quoted, and the listed numeric
					// types lose their quotes.
					if(!(cFinal.getOperator().contains("NULL")) && !cFinal.getColumnName().contains("ilm_metafield")) {
						List<ColumnBean> colBeanList = sandCBConstructor.getUpdatedColumnBean(tableBean.getColumnList(), tableBean);
						for(ColumnBean colBean : colBeanList) {
							if(cFinal.getColumnName().equalsIgnoreCase(colBean.getColumnName())) {
								cFinal.setColumnType(colBean.getColumnType());
								
								//for char and varchar types.
								if (cFinal.getColumnType().equalsIgnoreCase("VARCHAR") || cFinal.getColumnType().equalsIgnoreCase("CHAR")) {
									if ("".equalsIgnoreCase((String)cFinal.getValue())) {
										cFinal.setValue("''");
									} else {
										if (!((String)cFinal.getValue()).startsWith("'")) {
											cFinal.setValue("'" + cFinal.getValue());
										}
										if (!((String)cFinal.getValue()).endsWith("'")) {
											cFinal.setValue(cFinal.getValue()
													+ "'");
										}
									}
								}
								
								//for data types where quotes need to be removed
								if (cFinal.getColumnType().equalsIgnoreCase("DECIMAL") || cFinal.getColumnType().equalsIgnoreCase("INTEGER")
										|| cFinal.getColumnType().equalsIgnoreCase("FLOAT") || cFinal.getColumnType().equalsIgnoreCase("REAL")
										|| cFinal.getColumnType().equalsIgnoreCase("SMALLINT") || cFinal.getColumnType().equalsIgnoreCase("DOUBLE PRECISION")	) {

									String value = (String)cFinal.getValue();
									if(value.contains("'")){
										value = value.replace("'", "");
										logger.info("[applyStartFilters] REMOVING QUOTES FOR " + cFinal.getColumnType());
										cFinal.setValue(value);
									}
									
								}
								typeApplied = true;
							}
						}
					} else {
						continue;
					}
				}
				// A criterion whose type could not be resolved is typed INTEGER if it is the job
				// id, INFA_CONSTANT if it was findit, and VARCHAR otherwise. Every value except
				// the job id is then quoted.
				if(!typeApplied) {
					if("findit".equalsIgnoreCase(
							cFinal.getColumnType())){
						if("APPLIMATION_JOB_ID".equalsIgnoreCase(
								cFinal.getColumnName())){
							cFinal.setColumnType("INTEGER");
						}
						else
							cFinal.setColumnType("INFA_CONSTANT");
					}
					else			
						cFinal.setColumnType("VARCHAR");
					
					if(!"APPLIMATION_JOB_ID".equalsIgnoreCase(
							cFinal.getColumnName())){
						if ("".equalsIgnoreCase((String)cFinal.getValue())) {
							cFinal.setValue("''");
						} else {
							if (!((String)cFinal.getValue()).startsWith("'")) {
								cFinal.setValue("'" + cFinal.getValue());
							}
							if (!((String)cFinal.getValue()).endsWith("'")) {
								cFinal.setValue(cFinal.getValue()
										+ "'");
							}
						}
					}
				} else {
					// In tech view, resolved date and time values are rewritten into a cast to
					// TIMESTAMP and typed VARCHAR, so buildCriteria writes them as they are.
					if(istechView && isTimeStampVariant(cFinal.getColumnType()) ){
						cFinal.setColumnType("VARCHAR");
						cFinal.setValue(castToTimeStamp((String)cFinal.getValue()));
						logger.info(" In for date or time or timestamp ");
					}
				}
				// Only values still empty at this point, such as an empty number or job id value,
				// become IS NULL; quoted empty strings are '' by now and stay unchanged.
				if ("".equalsIgnoreCase((String)cFinal.getValue())) {
					cFinal.setOperator("IS");
					cFinal.setValue("NULL");
					cFinal.setColumnType("DECIMAL");
				}
				// This check only logs a warning and changes nothing in the criteria.
				if(ids.containsKey("childTable") && ids.get("childTable")==1){
					if(count+1 < cListFinal.size()){
						if(cListFinal.get(count+1).getColumnName().equals(cFinal.getColumnName())){
							logger.info("**Warning** - ignoring adding OR condition");
						}
					}
				}
				count++;
			}
		}
	}
	
	/*Appends the job id column and the PK,FK,UK constraint columns to the select clause
	 * and adds the constraint columns to the column list of the table.
	 */
	public String applyEndFilters(String selectQuery, TableBean table, int repId){
		// Adds the job id twice, aliased INFA_RK_0_APPLIMATION_JOB_ID and
		// INFA_PK_0_APPLIMATION_JOB_ID. It then adds the first column of every loaded key
		// constraint, aliased INFA_RK_n_, INFA_PK_n_ or INFA_UK_n_ followed by the column name,
		// with n counting down from the stored count. Non-constant key columns are also added to
		// the table's column list.
		Map<String,ColumnBean> columnBeanMap = new HashMap<String,ColumnBean>();
		for(ColumnBean cb: table.getColumnList()){
			columnBeanMap.put(cb.getColumnName(), cb);
		}
		// Only the text before the first ' FROM ' is extended, and the parts are joined back with
		// ' FROM ', so sub-selects later in the query are untouched. A query without ' FROM ' is
		// returned unchanged.
		String[] selectQuerySplit  = selectQuery.split(" FROM ");
		boolean usenewq  = false;
		String newSelectQuery ="";
		if(selectQuerySplit.length >= 2){ 
			usenewq = true; 
			
			String jobrktraqueryappendforalltable = " , \"APPLIMATION_JOB_ID\" \"INFA_RK_0_APPLIMATION_JOB_ID\" ";
			
			selectQuerySplit[0]+= jobrktraqueryappendforalltable;
			selectQuerySplit[0]+= jobrktraqueryappendforalltable.replace("RK", "PK");
			
			if(pkfkcolumnNames != null){
			for(ConstraintBean pkfk: pkfkcolumnNames ){
				String name = ((ConstraintBean.ConstraintColumn) pkfk.getConstraintColumnList().get(0)).getColumnName();
				ConstraintBean.ConstraintColumn ccol = (ConstraintBean.ConstraintColumn) pkfk.getConstraintColumnList().get(0);
				String type = pkfk.getType();
				if(type.equalsIgnoreCase("R")){
					// With referenceKeyCount at 2, two R constraints on columns A and B get the
					// aliases INFA_RK_2_A and INFA_RK_1_B. The counters are used up by this call.
					type = "INFA_RK_"+referenceKeyCount+"_"+name;
					referenceKeyCount--;
				}
				else if(type.equalsIgnoreCase("P")){
					type ="INFA_PK_"+primaryKeyCount+"_"+name;
					primaryKeyCount--;
				}
				else  if(type.equalsIgnoreCase("U")){
					type ="INFA_UK_"+uniqueKeyCount+"_"+name;
					uniqueKeyCount--;
				}
				
				//constant columns are selected as literals
				if(ccol.isConstant()){
					// Constant key columns are selected as a string literal of their name and are
					// not added to the column list.
					selectQuerySplit[0]+=" , '"+ name 
							+"' \"" + type
							+"\"";
				} else {
					selectQuerySplit[0]+=" , \""+name 
						+"\" \"" + type
						+"\" ";
					
					//Add this PK/FK(jobrk..) Column to Table list as well.
					//Important: set the name to the type/datatype of it as its an additional column
					ColumnBean newcolbean = null;
					// The added column bean is a clone of the key column's bean, or of the unique
					// record column when the name is not in the table. If cloning fails, the
					// unique record bean itself is used and renamed.
					try{newcolbean = (columnBeanMap.get(name) != null ? columnBeanMap.get(name) : table.getUniqueRecordColumnBean()).clone();
					}catch(CloneNotSupportedException cns){
						newcolbean = table.getUniqueRecordColumnBean();
					}catch(NullPointerException nep){
						newcolbean = table.getUniqueRecordColumnBean();
					}
					
					newcolbean.setColumnName(type);
					List<ColumnBean> newcblist = table.getColumnList();
					newcblist.add(newcolbean);
					table.setColumnList(newcblist);
				}
			}
			}

			for(int indx=1; indx<=selectQuerySplit.length; indx++){
				String selectQ = selectQuerySplit[indx-1];
				newSelectQuery += selectQ ;
				
				if(indx<selectQuerySplit.length){
					newSelectQuery +=" FROM "; //add the FROM each itr as the existing string struct
				}
			}
		}
		selectQuery = (usenewq) ? newSelectQuery : selectQuery;
		return selectQuery;
	}
	
	
	/**
	 * Keeps only the last dotted part of the column name and strips parentheses from it, repeating
	 * until no dot is left: T.COL becomes COL, and (CHAR(T.X)) becomes X.
	 */
	private void filterCriteriaList(SearchCriteriaBean.Criteria criteria){
		String columnname = criteria.getColumnName();
		String[] colnameArray =null;
		String colname;
		while(columnname.contains(".")){
			colnameArray = (columnname).split("\\.");
			criteria.setColumnName(colnameArray[colnameArray.length-1]);
			colname = criteria.getColumnName();
			if(colname.contains(")")||colname.contains("(")){
				colname = colname.replace(")", "");
				colname = colname.replace("(", "");
			}
			criteria.setColumnName(colname);
			columnname = criteria.getColumnName();
		}
	}
	
	/**
	 * Counts expired rows that are not on any legal hold. With a job id, rows of that job with no
	 * policy text are counted; otherwise rows whose ilm_metafield10 equals the bracketed policy
	 * text, since the LIKE pattern has no %.
	 */
	public String getExpiryRecordsCountQuery(String table, String schemaName, 
			String policyDetailsText,String jobId) {
		
		StringBuffer query = new StringBuffer();
		query.append(" SELECT " + " COUNT(*) " +  " FROM " + " ");
		query.append(StringUtil.surroundWith(schemaName,"\"") + ".");
		query.append(StringUtil.surroundWith(table,"\""));
		query.append("  WHERE " + " DATE ( ilm_expiry_date ) " + " < TODAY() AND LHCases(',') IS NULL ");
		query.append(" AND " + "ilm_metafield10 ");
		if(jobId !=null){
			query.append("IS NULL AND APPLIMATION_JOB_ID"+"  = "+jobIdLiteral(jobId));
		} else {
			query.append(" LIKE " + " '["+escapeLiteral(policyDetailsText)+"]"+"'");
		}
		return (query.toString().trim());
	}
	

	/**
	 * Doubles single quotes so the value stays inside a SQL string literal: a'b becomes a''b. A
	 * null value becomes the text null through String.valueOf.
	 */
	private static String escapeLiteral(final String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Strips one quote from each end where present, escapes what remains and quotes it again. So
	 * 'x', x, 'x and x' all yield 'x', while it's yields 'it''s'. A lone quote is stripped to an
	 * empty value and yields ''.
	 */
	private static String quoteLiteral(String value) {
		if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
			value = value.substring(1, value.length() - 1);
		} else if (value.startsWith("'")) {
			value = value.substring(1);
		} else if (value.endsWith("'")) {
			value = value.substring(0, value.length() - 1);
		}
		return "'" + escapeLiteral(value) + "'";
	}

	/**
	 * Parses the trimmed job id as a long and prints it back, so ' 42 ' becomes 42, and anything
	 * that is not a whole number throws NumberFormatException.
	 */
	private static String jobIdLiteral(final String jobId) {
		return String.valueOf(Long.parseLong(jobId.trim()));
	}

	/**
	 * Build the query to get the legal hold count for sand platform.
	 */
	public String getExpiredLegalHoldRecordsCountQuery(String table,
			String schemaName, final String policyDetailsText, final String jobId) {

		// Same shape as getExpiryRecordsCountQuery, but counts the expired rows that are on at
		// least one legal hold (LHCases is not null).
		final StringBuffer query = new StringBuffer();

		query.append(" SELECT  ");
		query.append("COUNT(*)");
		query.append("  FROM  ");
		query.append(StringUtil.surroundWith(schemaName, "\"") + ".");
		query.append(StringUtil.surroundWith(table, "\""));
		query.append("  ");
		query.append("WHERE");
		query.append("  ");
		query.append("DATE ( ilm_expiry_date )  < TODAY()");
		query.append(" AND " + "LHCases(':')");

		query.append(" IS NOT NULL  AND ");

		query.append("ilm_metafield10 ");
		if (jobId != null) {
			query.append("IS NULL AND APPLIMATION_JOB_ID  = " + jobIdLiteral(jobId));
		} else {
			query.append(" LIKE  '" + "[" + escapeLiteral(policyDetailsText) + "]" + "'");
		}

		return query.toString().trim();
	}

	@Override
	public String getExpiredLegalHoldRecordsQuery(final String table,
			final String schemaName, final String policyDetailsText,
			final String jobId) {

		// Returns the hold cases of each expired, held row instead of a count; the WHERE matches
		// getExpiredLegalHoldRecordsCountQuery.
		final StringBuffer query = new StringBuffer();

		query.append(" SELECT  ");
		query.append("LHCases(':')");
		query.append("  FROM  ");
		query.append(StringUtil.surroundWithQuotes(schemaName) + ".");
		query.append(StringUtil.surroundWithQuotes(table));
		query.append("  ");
		query.append("WHERE");
		query.append("  ");
		query.append("DATE ( ilm_expiry_date )  < TODAY()");
		query.append(" AND " + "LHCases(':')");

		query.append(" IS NOT NULL  AND ");

		query.append("ilm_metafield10 ");
		if (jobId != null) {
			query.append("IS NULL AND APPLIMATION_JOB_ID  = " + jobIdLiteral(jobId));
		} else {
			query.append(" LIKE  '" + "[" + escapeLiteral(policyDetailsText) + "]" + "'");
		}

		return query.toString().trim();
	}

	/**
	 * Builds the select query for expired records of the driving table and
	 * the names of its displayed columns. The query is the first element.
	 * 
	 * @return ArrayList<String> , query followed by column names
	 */
	@Override
	public ArrayList<String> getExpiredRecordColumnNames(
			final String SchemaName, final TableBean drivingTableBean,
			final String jobId, String policyText) {
		// The column names come from the SandConnection's hold, policy and expiry column beans;
		// the expiry date is shown as CHAR in dd-MMM-yyyy form.
		final SandConnection sandConnection = new SandConnection();
		/** Hold, retention policy and expiry date columns come first */
		String selColString = " "
				+ sandConnection.getHoldColumnBean().getColumnName()
				+ " col1,"
				+ sandConnection.getEffectiveRetentionPolicyColumnBean()
						.getColumnName()
				+ " col2 , "
				+ "CHAR("
				+ sandConnection.getRetentionExpirationDateColumnBean()
						.getColumnName() + ",'" + "dd-MMM-yyyy"
				+ "') col3, ";
		final ArrayList<String> colNames = new ArrayList<String>();
		colNames.add("LEGAL HOLD GROUP");
		colNames.add("RETENTION POLICY");
		colNames.add("EXPIRY DATE");
		final List<ColumnBean> columnBeanList = drivingTableBean
				.getColumnList();

		// col1 to col3 are already taken, so the driving table adds at most four columns, col4 to
		// col7. With two columns, col6 and col7 are filled with '' and blank names, giving seven
		// names plus the query.
		int i = 3;
		if (columnBeanList.size() > 0) {

			// at most seven columns in total; missing ones are padded with empty values
			for (ColumnBean columnBean : drivingTableBean.getColumnList()) {
				if (ColumnBean.getDateFormatColumnTypeList().contains(
						columnBean.getColumnType().toUpperCase())) {
					i++;
					selColString = selColString + " CHAR("
							+ StringUtil.surroundWith(columnBean.getColumnName(), "\"") + ",'"
							+ "dd-MMM-yyyy" + "') col" + i;
					colNames.add(StringUtil.surroundWith(columnBean.getColumnName(), "\""));
					selColString = selColString + " , ";
				} else if (ColumnBean.getNumberFormatColumnTypeList().contains(
						columnBean.getColumnType().toUpperCase())) {
					i++;
					selColString = selColString + " CHAR("
							+ StringUtil.surroundWith(columnBean.getColumnName(), "\"") + ")" + " col" + i;
					colNames.add(StringUtil.surroundWith(columnBean.getColumnName(), "\""));
					selColString = selColString + " , ";
				} else {
					i++;
					selColString = selColString + " "
							+ StringUtil.surroundWith(columnBean.getColumnName(), "\"") + " col" + i;
					colNames.add(StringUtil.surroundWith(columnBean.getColumnName(), "\""));
					selColString = selColString + " , ";
				}
				if (i == 7) {
					break;
				}
			}
			// Cuts the text back to before the last comma, removing the separator left after the
			// last column.
			selColString = selColString.substring(0,
					selColString.lastIndexOf(','));
			if (i < 7) {
				for (; i < 7; i++) {
					selColString = selColString + " , ";
					selColString = selColString + " '' " + "col" + (i + 1);
					colNames.add(" ");
				}
			}

		}

		logger.debug(" In getExprdRecsSelectQry selColString from Display Elements ::"
				+ selColString);

		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT ").append(selColString).append(" FROM ")
				.append(StringUtil.surroundWith(SchemaName,"\"")).append(".")
				.append(StringUtil.surroundWith(drivingTableBean.getName(),"\""));
		sb.append(" WHERE " + " DATE" + "(")
				.append(sandConnection.getRetentionExpirationDateColumnBean()
						.getColumnName()).append(") < ").append("TODAY()")
				.append(" AND ")
				.append(sandConnection.getEffectiveRetentionPolicyColumnBean()
						.getColumnName()).append(" ");
		// With a job id, rows of that job whose policy column is null are selected; otherwise rows
		// whose policy column matches the bracketed policy text.
		if (jobId != null) {
			sb.append(" IS NULL AND ").append(drivingTableBean.getName())
					.append(".APPLIMATION_JOB_ID = ").append(jobIdLiteral(jobId));
		} else {
			sb.append(" LIKE '");
			sb.append("[" + escapeLiteral(policyText) + "]");
			sb.append("' ");
		}
		// The query is stored at index 0, so callers read the query first and then the column
		// names.
		colNames.add(0, sb.toString());
		logger.debug(" In getExprdRecsSelectQry colNames.size ::"
				+ colNames.size() + " :: colNames = " + colNames);
		return colNames;
	}

	/**
	 * Lists the driving-table criteria columns that are not key columns, each quoted and aliased
	 * by itself, for the inner retention select; column C yields "C" "C". A column named in two
	 * criteria is listed twice. Returns null when there is no such column.
	 */
	private String getCriteriaColumnsForDrivingTable(
			final TableBean drivingTable,
			final SearchCriteriaBean searchCriteriaBean,
			List<String> primaryKeyColumns) {
		List<SearchCriteriaBean.Criteria> criterias = searchCriteriaBean
				.getCriteriaList();
		final StringBuffer columns = new StringBuffer();
		for (SearchCriteriaBean.Criteria criteria : criterias) {
			if (criteria.getTableName().equalsIgnoreCase(
					drivingTable.getName())
					&& !primaryKeyColumns.contains(criteria.getColumnName())) {
				columns.append(StringUtil.surroundWith(criteria.getColumnName(),"\""));
				columns.append(" ");
				columns.append(StringUtil.surroundWith(criteria.getColumnName(),"\""));
				columns.append(" , ");
			}
		}

		if (columns.length() != 0) {
			// Cutting two characters removes the comma and space of the last ' , ', leaving one
			// trailing blank that callers trim.
			return columns.toString().substring(0, columns.length() - 2);
		} else {
			return null;
		}
	}

	/**
	 * This method is responsible for creating all queries(driving table and
	 * other entity tables) for a particular entity.
	 * 
	 * 
	 * @throws Exception if any error occurs
	 */
	@Override
	public Map<TableBean, String> buildSelectQueryForEntity(
			TableBean drivingTable, List<TableBean> entityTableList,
			SearchCriteriaBean searchCriteria,
			boolean includeUniqueRecordColumn, boolean includeJoinWithJobId,
			boolean isRestoreFlow, Map<String, Integer> ids, Map<String,List<TableBean>> childToParent, boolean exportAll,int homeplatformid,List<TableBean> refTableList) throws Exception 	{

		// This loop only logs the child-to-parent links. The method then builds the driving table
		// query, filtered by the selected row ids or by all criteria in export-all mode, and one
		// query per other table.
		for (TableBean tb : entityTableList) {
			List<TableBean> tbis=childToParent.get(tb.getName());
			if(tbis!=null){
				for(TableBean tbiss:tbis){
					logger.info("for table "+tb.getName()+"   "+tbiss.getName());
				}
			}
		}
		
		List<TableBean> tempTList = null; 
		// Reference tables are placed after the entity tables so that joins can reach them when
		// WHERE clauses are built.
		if(refTableList != null) {
			tempTList = new ArrayList<TableBean>();
			tempTList.addAll(entityTableList);
			tempTList.addAll(refTableList);
		}
		 
		// ids is changed for the whole build: fromExport makes buildSelectQuery use the export
		// column list and skip the end filters.
		ids.put("fromExport", 1);
		String urowidval = "";

		List<SearchCriteriaBean.Criteria> clist = searchCriteria
				.getCriteriaList();

		String query = "";
		boolean first = true;
		SearchCriteriaBean duplicateSC = new SearchCriteriaBean();

		for (SearchCriteriaBean.Criteria c : clist) {

			String colname = c.getColumnName();
			String colvalue = c.getValue() + "";

			String coltype = c.getColumnType();
			logger.info("new fas type for column " + colname + " is " + coltype);
			// Row id criteria, named UNIQUE_RECORD_INDEX or urowid(), are renamed to urowid() and
			// their values collected into a quoted list: values a and 'b' give 'a' , 'b'.
			if ("UNIQUE_RECORD_INDEX".equalsIgnoreCase(c.getColumnName())
					|| "urowid()".equalsIgnoreCase(c.getColumnName())) {
				colname = "urowid()";

				// collect the selected row ids as a quoted, comma separated list
				if (first) {
					first = false;
				} else {
					urowidval = urowidval + " , ";
				}
				colvalue = quoteLiteral(colvalue);
				urowidval = urowidval + colvalue;

			}

			duplicateSC.addCriteria(c.getTableName(), colname, coltype,
					c.getOperator(), colvalue, c.getLeftParanthesis(),
					c.getRightParanthesis(), c.getCaseInsensitive(),
					c.getCondition());
		}

		Map<TableBean, String> entityTableQueryMap = new HashMap<TableBean, String>();

		 
		String queryis=null;

			// A restore entry of 1 leaves the row id out of the driving table's select list.
			boolean includeUrowId=true;
			if((ids.get("restore")!=null) && ids.get("restore")==1){
				includeUrowId=false;
			}
			
			
			queryis=buildSelectForExport(drivingTable
						.getColumnList(), drivingTable
						.getUniqueRecordColumnBean(), includeUrowId);
			queryis = queryis + " FROM " + "\""
					+ drivingTable.getFasSchema().trim() + "\".\""
					+ drivingTable.getName().trim() + "\" \""+drivingTable.getName().trim()+"\"";

			// Without export-all, only the picked driving rows are read, by row id. With
			// export-all, the full criteria WHERE applies and exportAll=1 is stored in ids for the
			// later builds.
			if (!exportAll)
			{
				
				queryis = queryis + " WHERE ( "
						+ "urowid('\""+drivingTable.getName()+"\"') IN ( "
						+ urowidval + " ) ) "
						 ;

			} else {

				if(tempTList!=null){
					queryis=queryis +this.buildWhereClause(drivingTable, duplicateSC, tempTList);
				} else {
					queryis=queryis +this.buildWhereClause(drivingTable, duplicateSC, entityTableList);
				}
				ids.put("exportAll", 1);
			}
			ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO)AMBeanFactory.get("ILMMetadataDAO");
			 // The driving table's key constraints are stored, and their types are counted into
			 // the shared counters.
			 pkfkcolumnNames=ilmMetadataDAO.getPkFkConstraintsforaTable(ids.get("entityId") , drivingTable);
			 
			 for(ConstraintBean constrBean : pkfkcolumnNames){
              if(constrBean.getType().equalsIgnoreCase("R")){
            	  referenceKeyCount++;
              }else if(constrBean.getType().equalsIgnoreCase("U")){
            	  uniqueKeyCount++;
              }else if(constrBean.getType().equalsIgnoreCase("P")){
            	  primaryKeyCount++;
              }
			 }
			 
			 
			
			entityTableQueryMap.put(drivingTable, queryis);

			// Without export-all, the driving table is removed from the caller's list, so that
			// list is changed by this call; the loop below also skips any table with the driving
			// table's name.
			if (!exportAll) {
				entityTableList.remove(drivingTable);
			}

			for (TableBean table : entityTableList) {
				if (table.getName().equalsIgnoreCase(drivingTable.getName())) {
					continue;
				}
				clist = searchCriteria.getCriteriaList();
				duplicateSC = new SearchCriteriaBean();

				// Each table gets fresh findit-typed copies of the original criteria, because the
				// builders change criteria in place.
				for (SearchCriteriaBean.Criteria c : clist) {
					duplicateSC.addCriteria(c.getTableName(), c.getColumnName(),
							"findit", c.getOperator(), c.getValue(),
							c.getLeftParanthesis(), c.getRightParanthesis(),
							c.getCaseInsensitive(), c.getCondition());
				}
				
				boolean isReftable=false;
				if (exportAll) {
					if(tempTList!=null){
						query = buildSelectQuery(table, drivingTable, tempTList,
								duplicateSC, includeUniqueRecordColumn, includeJoinWithJobId,
								isRestoreFlow, isReftable,ids);
					}else{
						query = buildSelectQuery(table, drivingTable, entityTableList,
								duplicateSC, includeUniqueRecordColumn, includeJoinWithJobId,
								isRestoreFlow, isReftable,ids);
					}
					logger.info("1. query for table "+table.getName()+"is "+query);
				} else {
					// Row-id mode: the table is tied to the selected driving rows through its
					// chain of parents.
					query = buildSelectAndWhereWhenSearchOnDrivingTable(table,
							drivingTable, entityTableList, duplicateSC,
							includeUniqueRecordColumn, includeJoinWithJobId,
							isRestoreFlow, isReftable, ids, childToParent);
				}
				logger.info("2. query for table "+table.getName()+"is "+query);
				entityTableQueryMap.put(table, query);
				

			}

		 
		Set<TableBean> tb = entityTableQueryMap.keySet();
		for (TableBean tbis : tb) {
			logger.info(" query for table " + tbis.getName() + " is ::> "
					+ entityTableQueryMap.get(tbis));
		}
		return entityTableQueryMap;
	}

	
	
	@Override
	public Map<TableBean, String> buildSelectQueryForEntityReferenceTables(
			final TableBean drivingTable, final List<TableBean> entityTableList,
			final List<TableBean> listOfRefTables,
			final SearchCriteriaBean searchCriteria,
			final boolean includeUniqueRecordColumn,
			final boolean includeJoinWithJobId, final boolean isRestoreFlow,
			Map<String, Integer> ids, Map<String,List<TableBean>> childToParent,boolean exportAll,
			int homePlatformId) throws Exception {
		// Builds one query per reference table. Export-all uses the reference-table WHERE with the
		// original criteria bean. Otherwise each table is linked up its parent chain to the
		// selected driving rows, as the entity tables are.
		Map<TableBean, String> entityTableQueryMap = new HashMap<TableBean, String>()
				;

		List<SearchCriteriaBean.Criteria> clist = searchCriteria
				.getCriteriaList();
		SearchCriteriaBean duplicateSC = new SearchCriteriaBean();
		
		List<TableBean> tempTList = null; 
		if(listOfRefTables != null) {
			tempTList = new ArrayList<TableBean>();
			tempTList.addAll(entityTableList);
			tempTList.addAll(listOfRefTables);
		}
		
		String query="";
		// As in buildSelectQueryForEntity, fromExport is stored in the caller's ids.
		ids.put("fromExport", 1);
		for (TableBean table : listOfRefTables) {

			if (table.getName().equalsIgnoreCase(drivingTable.getName())) {
				continue;
			}
			clist = searchCriteria.getCriteriaList();
			duplicateSC = new SearchCriteriaBean();


			for (SearchCriteriaBean.Criteria c : clist) {
				duplicateSC.addCriteria(c.getTableName(), c.getColumnName(),
						"findit", c.getOperator(), c.getValue(),
						c.getLeftParanthesis(), c.getRightParanthesis(),
						c.getCaseInsensitive(), c.getCondition());
			}

			boolean isReftable=true;
			
			if (exportAll) {
				StringBuffer selectQuery = new StringBuffer();
			
				selectQuery.append(buildSelectForExport(table.getColumnList(),
						table.getUniqueRecordColumnBean(),
						includeUniqueRecordColumn));
				logger.info("select query so far for reftable " +table +" is: " +selectQuery);
				logger.info("before build criteria for reference tables");
				String queryIs="";
				if(tempTList!=null){
					queryIs = buildCriteriaForRefTables(selectQuery,
							table, drivingTable, tempTList, listOfRefTables, searchCriteria,
							includeUniqueRecordColumn, includeJoinWithJobId);
				}else {
					queryIs = buildCriteriaForRefTables(selectQuery,
							table, drivingTable, entityTableList, listOfRefTables, searchCriteria,
							includeUniqueRecordColumn, includeJoinWithJobId);
				}
				
				query=queryIs;
			} else {
				query = buildSelectAndWhereWhenSearchOnDrivingTable(table,
						drivingTable, entityTableList, duplicateSC,
						includeUniqueRecordColumn, includeJoinWithJobId,
						isRestoreFlow, isReftable, ids, childToParent);
			}
			entityTableQueryMap.put(table, query);
			
		}

		Set<TableBean> tb = entityTableQueryMap.keySet();
		for (TableBean tbis : tb) {
			logger.info(" query for reference table " + tbis.getName()
					+ " is ::> " + entityTableQueryMap.get(tbis));
		}
		return entityTableQueryMap;
	}

	



	/**
	 * Like buildSelectClause, but exotic columns are read as plain columns and format-result
	 * exotic columns are left out. The row id is added only when the unique record column is
	 * urowid().
	 */
	private String buildSelectForExport(List<ColumnBean> columnList, ColumnBean uniqueRecordColumnName,
			boolean includeUniqueRecordColumn) {
		StringBuffer selectClause = new StringBuffer();
		selectClause.append(" SELECT ");
		Iterator<ColumnBean> columnIterator = columnList.iterator();
		while (columnIterator.hasNext()) {
			ColumnBean column = columnIterator.next();
			if (!column.isExotic()) {
				if (column.getColumnName().startsWith("LHCases(")) {
					selectClause.append(column.getColumnName() + " " + "\"" + column.getColumnName() + "\"" + " ");
				} else {
					selectClause.append("\"" + column.getTableName() + "\"" + "." + "\"" + column.getColumnName() + "\"" + " "
							+ "\"" + column.getColumnName() + "\"" + " ");
				}

			} else if (column.isFormatResult()) {
				// Format-result columns are left out of the select clause
				continue;
			} else {
				selectClause.append("\"" + column.getTableName() + "\"" + "." + "\"" + column.getColumnName() + "\"" + " "
						+ "\"" + column.getColumnName() + "\"" + " ");
			}
			if (columnIterator.hasNext()) {
				selectClause.append(" , ");
			} else {
				// Append unique row id to select clause.
				if (includeUniqueRecordColumn && uniqueRecordColumnName.getColumnName().equalsIgnoreCase("urowid()")) {
					selectClause.append(" , urowid(" + "'\""
							+ uniqueRecordColumnName.getTableName() + "\"" + "')" + " " + "\"" + uniqueRecordColumnName.getDisplayName() + "\"");
				}
			}
		}
		// A skipped format-result column at the end leaves a trailing comma, so the text is cut
		// just before that comma.
		if (selectClause.toString().trim().endsWith(",")) {
			return selectClause.substring(0, selectClause.toString().lastIndexOf(","));
		}
		logger.info("select clause is " + selectClause.toString());
		return selectClause.toString();
	}

	/**
	 * Returns true for DATE and for any name in either timestamp variant list, compared ignoring
	 * case.
	 */
	public boolean isTimeStampVariant(String dataType) {
		if ("DATE".equalsIgnoreCase(dataType)) {
			return true;
		}

		for (String tsVariant : FASConstants.TIMESTAMP_VARIANTS) {
			if (tsVariant.equalsIgnoreCase(dataType)) {
				return true;
			}
		}
		
		for (String tsVariant : FASConstants.TIMESTMP_VARIANTS) {
			if (tsVariant.equalsIgnoreCase(dataType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rewrites the value for a timestamp cast: colons become dots and spaces become dashes, so a
	 * value D T:M becomes cast ( 'D-T.M' as TIMESTAMP). The value is trimmed first so spaces at
	 * the edges do not become dashes.
	 */
	public String castToTimeStamp(String value){
		value = value.trim().replace(":", ".");
		value= value.replace(" ", "-");
		value = "cast ( '"+value+"' as TIMESTAMP) ";
		return value;	
	}

	// Builds a nested "... IN ( SELECT ... )" query that walks from the table up to the driving table,
	// restricted to the driving table rows picked by urowid in the search criteria.
	public String buildSelectAndWhereWhenSearchOnDrivingTable(TableBean table, TableBean drivingTable, List<TableBean> entityTableList, SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn, boolean includeJoinWithJobId, boolean isRestoreFlow, boolean isRefTable, Map<String, Integer> ids, 
			Map<String, List<TableBean>> childToMap){  
		logger.info("in buildSelectAndWhereWhenSearchOnDrivingTable");
		String query = null;
		// Row id criteria are rewritten in place to urowid('"T"'), and their quoted values are
		// joined with commas for the innermost IN list.
		String urowidValue = "";
		boolean first = true;
		List<SearchCriteriaBean.Criteria> clist = searchCriteria.getCriteriaList();
		for (SearchCriteriaBean.Criteria criteria : clist) {
			if (!criteria.getColumnName().equalsIgnoreCase("UNIQUE_RECORD_INDEX") && !"urowid()".equalsIgnoreCase(criteria.getColumnName())){
				continue;
			}
			criteria.setColumnName("urowid("+"'\""+criteria.getTableName()+"\""+"')");
			if(first){
				first=false;
			}else{
				urowidValue += " , ";
			}
			String tempurowid=criteria.getValue()+"";
			if(criteria.getValue()!=null){
				tempurowid = quoteLiteral((String) criteria.getValue());
			}
			
			urowidValue += tempurowid;
		}
		int openBraces = 0;
		int closeBraces = 0;
		ILMMetadataDAO ilmMetadataDAO  = (ILMMetadataDAO ) AMBeanFactory.get("ILMMetadataDAO");
		StringBuffer selectQuery = new StringBuffer(buildSelectForExport(table.getColumnList(), table.getUniqueRecordColumnBean(), includeUniqueRecordColumn));
		selectQuery
		.append(buildFromClause(table)
				+ " " + " WHERE " + " ");
		StringBuffer whereQuery = new StringBuffer();
		String middleQuery = "";
		int child = 0;
		int parent = 1;
		List<String> parentToChildTables = new ArrayList<String>();
		String parentTableName = "";
		String childTableName = table.getName();

		// Walks childToMap up from the table; each entry holds the child bean at index 0 and its
		// parent at index 1. Parent names are collected until the driving table is reached, so the
		// map must hold a chain from the table to the driving table.
		while (!parentTableName.equalsIgnoreCase(drivingTable.getName())) {
			parentTableName = childToMap.get(childTableName).get(1).getName();
			parentToChildTables.add(parentTableName);
			childTableName = parentTableName;
		}
		logger.info("parent to child map :: " + parentToChildTables);
		String selectChild = table.getName();
		List<TableBean> selectChildParentList = childToMap.get(selectChild);
		TableBean selectChildBean = selectChildParentList.get(0);
		TableBean selectParentBean = selectChildParentList.get(1);
		List<Map<String, String>> pkrks = null;
		String parentTableKeys = null;
		// The first mapping between the table and its parent supplies the table's own columns for
		// the outer IN tuple, using every second part of the split text.
		pkrks = ilmMetadataDAO.getRefColumnMapForChildAndParent(selectChildBean,
				selectParentBean.getName());

		String childTableKeys = null;
		if (pkrks != null && pkrks.size() > 0) {
			Map<String, String> parentKeysMap = pkrks.get(0);
			Set<String> keySet = parentKeysMap.keySet();
			if (keySet.size() > 0) {
				for (String keyIterator : keySet) {
					parentTableKeys = parentKeysMap.get(keyIterator);
					break;
				}
			}
		}
		selectQuery.append("(");
		if (parentTableKeys != null) {
			String[] cols = null;
			if(parentTableKeys.contains("@##@")){
				cols = parentTableKeys.split("@##@");
			} else if (parentTableKeys.contains("#")) {
				cols = parentTableKeys.split("#");
			}
			
			first = true;
			for (int i = 0; i < cols.length; i += 2) {
				if (!first) {				
					selectQuery.append(" , ");
				}
				selectQuery.append("\"" + cols[i]+ "\"");
				first = false;
			}
			
		}
		selectQuery.append(")");
		selectQuery.append(" IN ( ");
		openBraces++;
		// For a chain of more than one step, childTableName becomes the table directly below the
		// driving table. Otherwise it is the driving table's name, and the innermost step falls
		// back to the table itself when the map has no entry for that name.
		if(parentToChildTables.size()==1){
			childTableName = parentToChildTables.get(parentToChildTables.size()-1);
		}else{
			childTableName = parentToChildTables.get(parentToChildTables.size()-2);
		}
		parentToChildTables.add(0,table.getName());
		int totalTableCount = parentToChildTables.size();
		StringBuffer whereQuery1 = new StringBuffer();
		// Walks the chain from the driving table down. The innermost select reads the driving
		// table's linking columns for the selected row ids, and each other step selects a parent's
		// columns filtered by an IN on the next level.
		for(int indx = totalTableCount-1;indx>0;indx--){
			if (indx==totalTableCount-1) {
				pkfkcolumnNames = ilmMetadataDAO
						.getPkFkConstraintsforaTable(
								ids.get("entityId").intValue(), drivingTable);
				for(ConstraintBean constrBean : pkfkcolumnNames){
						if(constrBean.getType().equalsIgnoreCase("R")){
							referenceKeyCount++;
						}else if(constrBean.getType().equalsIgnoreCase("U")){
							uniqueKeyCount++;
						}else if(constrBean.getType().equalsIgnoreCase("P")){
							primaryKeyCount++;
						}
				}
				TableBean childTableBean = null;
				if(childToMap.get(childTableName)!= null){
					childTableBean = childToMap.get(childTableName).get(0);
					parentTableName = childToMap.get(childTableName).get(1).getName();
					logger.info("grand child table name is :: "+childTableBean.getName()+" parent is "+parentTableName);
				}else{
					childTableBean = table;
					parentTableName = drivingTable.getName();
				}
		        pkrks = ilmMetadataDAO.getRefColumnMapForChildAndParent(childTableBean, parentTableName);
				String drivingTableKeys = null;
				if(pkrks!=null && pkrks.size()>0){
					Map<String, String> parentKeysMap = pkrks.get(0);
					Set<String> keySet = parentKeysMap.keySet();
					if(keySet.size()>0){
						for(String keyIterator:keySet){
							drivingTableKeys = keyIterator;
							break;
						}
					}
				}
				if (drivingTableKeys != null) {
					String[] cols = null;
					if(drivingTableKeys.contains("@##@")){
						cols = drivingTableKeys.split("@##@");
					} else if (drivingTableKeys.contains("#")) {
						cols = drivingTableKeys.split("#");
					}
				
					whereQuery.append(" SELECT  ");
					
					for (int i = 0; i < cols.length; i += 2) {
						for (ConstraintBean pkfk : pkfkcolumnNames) {
							String name = ((ConstraintBean.ConstraintColumn) pkfk.getConstraintColumnList()
									.get(0)).getColumnName();
							ConstraintBean.ConstraintColumn ccol = (ConstraintBean.ConstraintColumn) pkfk
									.getConstraintColumnList().get(0);
							// Columns that match a loaded constraint column are quoted: constant
							// ones as string literals, the rest as identifiers.
							if (name.equalsIgnoreCase(cols[i])) {
								if (ccol.isConstant()) {
									cols[i] = "'" + cols[i] + "'";
								} else {
									cols[i] = "\"" + cols[i] + "\"";
								}

							} 
						}
						whereQuery.append(cols[i]+",");
					}
					String whereString ="";
					if((""+whereQuery).endsWith(",")){
						whereString = (""+whereQuery);
						int commaindex = whereString.lastIndexOf(",");
						whereString = whereString.substring(0, commaindex);
					}
					whereQuery = new StringBuffer(whereString);
				} else {
					try {
						throw new Exception(
								"There are no columns available to select in the "
										+ drivingTable.getName() + " table.");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				whereQuery.append(" FROM \"" + drivingTable.getFasSchema() + "\""  
						+ "." + "\"" + drivingTable.getName() + "\"" + " " + "\""
						+ drivingTable.getName() + "\"" + " WHERE " + " ( "); 
			openBraces++;
			whereQuery.append(" urowid(" + "'\""+drivingTable.getName()+"\""+"') IN ( "
					+ urowidValue + " ) ");
			whereQuery .append(" )");
			closeBraces++;
			}else if(indx!=0){
				
				TableBean childTableBean = childToMap.get(parentToChildTables.get(indx-1)).get(0);
				TableBean parentTableBean = childToMap.get(parentToChildTables.get(indx-1)).get(1);
				pkfkcolumnNames = ilmMetadataDAO
				.getPkFkConstraintsforaTable(
						ids.get("entityId").intValue(), parentTableBean);
		        pkrks = ilmMetadataDAO.getRefColumnMapForChildAndParent(childTableBean, parentTableBean.getName());
		        parentTableKeys = null;
				if(pkrks!=null && pkrks.size()>0){
					Map<String, String> parentKeysMap = pkrks.get(0);
					Set<String> keySet = parentKeysMap.keySet();
					if(keySet.size()>0){
						for(String keyIterator:keySet){
							parentTableKeys = keyIterator;
							break;
						}
					}
				}
				whereQuery1= new StringBuffer();
				if (parentTableKeys != null) {
					String[] cols = null;
					if(parentTableKeys.contains("@##@")){
						cols = parentTableKeys.split("@##@");
					} else if (parentTableKeys.contains("#")) {
						cols = parentTableKeys.split("#");
					}
					whereQuery1.append("SELECT ");
					first = true;
					for (int i = 0; i < cols.length; i += 2) {
						for (ConstraintBean pkfk : pkfkcolumnNames) {
							String name = ((ConstraintBean.ConstraintColumn) pkfk.getConstraintColumnList()
									.get(0)).getColumnName();
							ConstraintBean.ConstraintColumn ccol = (ConstraintBean.ConstraintColumn) pkfk
									.getConstraintColumnList().get(0);
							if (name.equalsIgnoreCase(cols[i])) {
								if (ccol.isConstant()) {
									cols[i] = "'" + cols[i] + "'";
								} else {
									cols[i] = "\"" + cols[i] + "\"";
								}

							} 
						}
						whereQuery1.append((!first ? " , "  : " ") + cols[i]);
						first = false;
					}
				}
				
				whereQuery1.append("  FROM  " + "\"" + parentTableBean.getFasSchema() + "\""
                      + "." + "\"" + parentTableBean.getName() + "\"" + " "
                      + " WHERE " + " "); 
				childTableBean = childToMap.get(parentToChildTables.get(indx)).get(0);
				parentTableBean = childToMap.get(parentToChildTables.get(indx)).get(1);
		        pkrks = ilmMetadataDAO.getRefColumnMapForChildAndParent(childTableBean, parentTableBean.getName());
		        childTableKeys = null;
				if(pkrks!=null && pkrks.size()>0){
					Map<String, String> parentKeysMap = pkrks.get(0);
					Set<String> keySet = parentKeysMap.keySet();
					if(keySet.size()>0){
						for(String keyIterator:keySet){
							childTableKeys = parentKeysMap.get(keyIterator);
							parentTableKeys = keyIterator;
							break;
						}
					}
				}
				if (parentTableKeys != null) {
					String[] cols = null;
					if(parentTableKeys.contains("@##@")){
						cols = parentTableKeys.split("@##@");
					} else if (parentTableKeys.contains("#")) {
						cols = parentTableKeys.split("#");
					}
					first = true;
					for (int i = 0; i < cols.length; i += 2) {
						if (!first) {				
							whereQuery1.append(" , ");
						}
						whereQuery1.append("\"" + cols[i]+ "\"");
						first = false;
					}
				}
				whereQuery1.append(" IN ( ");
				openBraces++;
			}
			
			middleQuery = middleQuery + " " + whereQuery1;
		}
		selectQuery.append(middleQuery.toString()).append(whereQuery.toString());
		// Every opened IN ( is closed at the end; openBraces counts them, and closeBraces counts
		// those already closed.
		if(openBraces > closeBraces){
		
			while(openBraces > closeBraces){
				selectQuery.append(" )");
				closeBraces++;
			}
		}
		query = selectQuery.toString();
		return query;
	
}
	
	
	/**
	 * Delegates to the nine-argument buildSelectQuery with the same table, criteria and flags.
	 */
	@Override
	@DDMAnnotation
	public String buildSelectQuery(TableBean table, TableBean drivingTable,
			List<TableBean> entityTableList, SearchCriteriaBean searchCriteria,
			boolean includeUniqueRecordColumn, boolean includeJoinWithJobId,
			boolean isRestoreFlow, boolean isRefTable,
			boolean isMaskingRequired, Map<String, Integer> ids) throws Exception {
		String query = null;
		query = buildSelectQuery(table, drivingTable, entityTableList, searchCriteria,
				includeUniqueRecordColumn, includeJoinWithJobId, isRestoreFlow,
				isRefTable, ids);
		return query;
	}
	
	

	/**
	 * Delegates to the eleven-argument buildSelectQueryForEntity with the same tables, criteria
	 * and ids.
	 */
	@Override
	@DDMAnnotation
	public Map<TableBean, String> buildSelectQueryForEntity(
			TableBean drivingTable, List<TableBean> entityTableList,
			SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn,
			boolean includeJoinWithJobId, boolean isRestoreFlow,
			Map<String, List<TableBean>> childToParent, boolean exportAll,int homePlatformId,
			List<TableBean> listOfRefTables,boolean isMaskingRequired,Map<String, Integer> ids) throws Exception {
		Map<TableBean, String> queryTableBeanMap = buildSelectQueryForEntity(drivingTable,
				entityTableList, searchCriteria, includeUniqueRecordColumn,
				includeJoinWithJobId, isRestoreFlow,ids,childToParent,exportAll,
				homePlatformId,listOfRefTables); 
		return queryTableBeanMap;
	}
	
	/**
	 * Delegates to the ten-argument buildSelectQueryForEntityReferenceTables with the same tables,
	 * criteria and ids.
	 */
	@Override
	@DDMAnnotation
	public Map<TableBean, String> buildSelectQueryForEntityReferenceTables(TableBean drivingTable,
			List<TableBean> entityTableList, List<TableBean> listOfRefTables,
			SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn,
			boolean includeJoinWithJobId, boolean isRestoreFlow,
			Map<String, List<TableBean>> childToParent, boolean exportAll,
			int homePlatformId, boolean isMaskingRequired, Map<String, Integer> ids)
			throws Exception {
		Map<TableBean, String> queryTableBeanMap = buildSelectQueryForEntityReferenceTables(drivingTable,
				entityTableList,listOfRefTables, searchCriteria, includeUniqueRecordColumn,
				includeJoinWithJobId, isRestoreFlow,ids,childToParent,exportAll,
				homePlatformId); 
		return queryTableBeanMap;
	}
	
	
	/**
	 * Once set, applyStartFilters takes column types from this source for every later build on
	 * this instance.
	 */
	@Override
	public void setsandCBConstructor(SandColumnBeanConstructor sandCBConstructor) {
		this.sandCBConstructor=sandCBConstructor;
		
	}


 
      /**
       * Builds a browse query. Columns are quoted and aliased by name; exotic ones go through
       * their expression when a unique index column is given, and hold-case expressions are
       * written as they are. FROM follows, then the caller's WHERE text and ORDER BY text as
       * given.
       */
      @Override
    @DDMAnnotation
    public StringBuffer generateSelectQueryForBrowseData(String entityId, String schemaName,
            String tableId, String tableName, List<ColumnBean> columnsList, 
            String whereClause, String orderByClause, String noOfRows, Integer repId, String userId, 
            String uniqueIndexColumnName, Map<String, Integer> ids) throws Exception {
        StringBuffer selectSql = new StringBuffer("");
        StringBuffer securitySql = new StringBuffer();
        // for Populating the Columns
        int count = 0;
        selectSql.append(" SELECT ");
        for (ColumnBean columnBean : columnsList) {
            if (count > 0) {
                selectSql.append(",");
            }
            if (columnBean.isExotic() && (uniqueIndexColumnName != null)) {
                selectSql.append(columnBean.getExoticExpression(uniqueIndexColumnName) + " "
                        + StringUtil.surroundWith(columnBean.getColumnName(), "\""));
            } else {
                if ((null != columnBean.getColumnName())
                        && (columnBean.getColumnName().startsWith("LHCases("))
                        && (columnBean.getColumnName().endsWith(")"))) {
                    selectSql.append(columnBean.getColumnName().trim());
                } else {
                    selectSql.append(StringUtil.surroundWith(columnBean.getColumnName().trim(), "\""));
                }
                selectSql.append(" ");
                selectSql.append(StringUtil.surroundWith(columnBean.getColumnName().trim(), "\""));
            }
            count++;
        }
        selectSql.append(" FROM ");
        // An empty or null schema selects the bare quoted table name without an alias.
        if ((null != schemaName) && (!schemaName.isEmpty()) && (schemaName.length() > 0)) {
            selectSql.append(StringUtil.surroundWith(schemaName, "\"") + "." 
                    + StringUtil.surroundWith(tableName, "\"") + "  "
                    + StringUtil.surroundWith(tableName, "\"") + " ");
        } else {
            selectSql.append(StringUtil.surroundWith(tableName, "\""));
        }
        if ((null != whereClause) && (!whereClause.isEmpty()) && (whereClause.length() > 0)) {
            selectSql.append(" WHERE ").append(whereClause);
        }
        // Without an entity id, the fragment from appendSecuritySql is appended. When no WHERE was
        // written, WHERE 1=1 is added first so the fragment still follows a WHERE.
        if (null == entityId) {
            appendSecuritySql(userId, tableName, tableId, securitySql);
            if ((null != whereClause) && (!whereClause.isEmpty()) && (whereClause.length() > 0)) {
                selectSql.append(securitySql);
            } else {
                selectSql.append(" WHERE 1=1 " + securitySql);
            }
        }
        if ((null != orderByClause) && (!orderByClause.isEmpty()) && (orderByClause.length() > 0)) {
            selectSql.append(" ORDER BY ").append(orderByClause);
        }
        logger.info("SQL Query from data browse ---> " + selectSql);
        return selectSql;
    }

     /**
      * Sums NbRows over files in state A whose two file ids are equal, for tables of databases
      * whose catalogue name equals the upper-cased area name.
      */
     public final String generateTotalCountForRespositoryQuery(String archivedAreaName) {
        logger.debug("Inside generateTotalCountForRespositoryQuery method");
        
        StringBuilder queryBuilder = new StringBuilder();
        
        queryBuilder.append(" SELECT  SUM(NbRows)  FROM  ");
        queryBuilder.append("SDS_REPOSITORY.SDS_FILE as f WHERE f.State='A' AND f.v_fileid = f.r_fileid ");
        queryBuilder.append(" AND f.tableid in (select t.tableid from SDS_REPOSITORY.SDS_TABLE as t where t.dbid in ( ");
        queryBuilder.append(" select d.dbid from public.sds_cat_db d where d.name='");
        // single quotes are doubled so the name stays inside the SQL string literal
        queryBuilder.append(StringUtils.replace(StringUtils.upperCase(archivedAreaName), "'", "''")
                + "'" + " "
                + " )) ");
       
        String query = queryBuilder.toString().trim();
        
        logger.debug("SQL Query  ---> " + query);

        return query;
    }

     /**
      * Counts all rows; schema and table are upper-cased before quoting.
      */
     public final String generateTotalCountForTable(String tableName, String schemaName) {
        logger.debug("Inside generateTotalCountForTable method");
        
        StringBuffer queryBuilder = new StringBuffer();
        
        queryBuilder.append(" SELECT  COUNT(*)  FROM  ");
        queryBuilder.append(StringUtil.surroundWith(StringUtils.upperCase(schemaName), "\"") 
                + "." + StringUtil.surroundWith(StringUtils.upperCase(tableName), "\""));
       
        String query = queryBuilder.toString().trim();
        
        logger.debug("SQL Query  ---> " + query);

        return query;
    }
     
     /**
      * The caller's text is appended after a space as it is, so it must carry its own WHERE
      * keyword.
      */
     public final String generateTotalCountForTableByDateRangeQuery(String tableName, String schemaName, StringBuilder whereClause) {
        logger.debug("Inside generateTotalCountForTableByDateRangeQuery method");
        
        StringBuffer queryBuilder = new StringBuffer();
        
        queryBuilder.append(" SELECT  COUNT(*)  FROM  ");
        queryBuilder.append(StringUtil.surroundWith(StringUtils.upperCase(schemaName), "\"") 
                + "." + StringUtil.surroundWith(StringUtils.upperCase(tableName), "\""));
        queryBuilder.append(" " + whereClause.toString());
       
        String query = queryBuilder.toString().trim();
        
        logger.debug("SQL Query  ---> " + query);

        return query;
    }
      /**
       * Counts rows held under the named case; schema and table are upper-cased, the case name is
       * not.
       */
      public final String generateSelectQueryForRecordsOnHoldByLHName(String tableName, String schemaName,
            String legalHoldName) {
        logger.debug("Inside generateSelectQueryForRecordsOnHoldByLHName method");
        StringBuffer queryBuilder = new StringBuffer();

        queryBuilder.append(" SELECT  COUNT(*)  FROM  ");
        queryBuilder.append(StringUtil.surroundWith(StringUtils.upperCase(schemaName), "\"") 
                + "." + StringUtil.surroundWith(StringUtils.upperCase(tableName), "\""));
        // single quotes are doubled so the name stays inside the SQL string literal
        queryBuilder.append(" ")
                .append(" WHERE ").append(" ")
                .append("HasLHCase")
                .append(" ( ").append("'")
                .append(StringUtils.replace(legalHoldName, "'", "''"))
                .append("'")
                .append(" ) ")
                .append(" ").append(" = ").append(" ").append(1);

        String query = queryBuilder.toString().trim();

        logger.debug("SQL Query  ---> " + query);

        return query;
    }

          /**
           * Columns are written as given and comma separated. With includeWhere, the trimmed query
           * ends with the WHERE keyword, ready for the caller to append conditions.
           */
          public final String generateQuickSearchTechViewSelectQuery(List<ColumnBean> columns,
            String tableName, String schemaName, boolean includeWhere) {

        logger.debug("Inside generateQuickSearchTechViewSelectQuery method");

        StringBuffer queryBuilder = new StringBuffer();

        queryBuilder.append(" SELECT ");
        queryBuilder.append(" ");
        int columnSize = columns.size();
        int i = 0;
        for (ColumnBean column : columns) {
            queryBuilder.append(column.getColumnName());
            i++;
            if (i != columnSize) {
                queryBuilder.append(" , ");
            }
        }
        queryBuilder.append(" ");
        queryBuilder.append(" FROM ");
        queryBuilder.append(" ");
        queryBuilder.append(StringUtil.surroundWith(StringUtils.upperCase(schemaName), "\"") 
                + "." + StringUtil.surroundWith(StringUtils.upperCase(tableName), "\""));
        queryBuilder.append(" ");
        if (includeWhere) {
            queryBuilder.append(" WHERE ").append(" ");
        }

        String query = queryBuilder.toString().trim();

        logger.debug("generateQuickSearchTechViewSelectQuery  ---> " + query);

        return query;
    }
}
