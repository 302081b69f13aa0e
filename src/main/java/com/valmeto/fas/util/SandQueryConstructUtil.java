package com.valmeto.fas.util;

import com.applimation.util.StringUtil;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandQueryConstructUtil extends QueryConstructUtil {
	private static final Log logger = LogFactory.getLog(SandQueryConstructUtil.class);
	List<ConstraintBean> pkfkcolumnNames = null;
	int uniqueKeyCount = 0;
	int primaryKeyCount = 0;
	int referenceKeyCount = 0;
	SandColumnBeanConstructor sandCBConstructor;
	boolean fromSearch = false;
	// false by default
	boolean fromViewSearchCriteria = false;

	@Override
	public String buildSelectQuery(TableBean table, TableBean drivingTable,
			List<TableBean> entityTableList, SearchCriteriaBean searchCriteria, boolean includeUniqueRecordColumn,
			boolean includeJoinWithJobId, boolean isRestoreFlow, boolean isRefTable, Map<String, Integer> ids)
					throws Exception {
		logger.info("--------------------------search criteria in build query------------------------");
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
			if ("0_APPLIMATION_JOB_ID".equalsIgnoreCase(cis.getColumnName())) {
				/** making the condition of 0_APPLIMATION_JOB_ID to AND */
				cis.setCondition("AND");
				logger.info("Updated APPLIMATION_JOB_ID condition to AND");
			}

			if ("INT".equalsIgnoreCase(cis.getColumnType())) {
				String value = (String) cis.getValue();
				value = value.replace("'", "");
				cis.setValue(value);

			}
		}

		if (ids != null && !fromViewSearchCriteria) {
			applyStartFilters(table, drivingTable, entityTableList, searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId,
					isRestoreFlow, isRefTable, ids);

			clist = searchCriteria.getCriteriaList();	
		}

		SearchCriteriaBean.Criteria criteria;
		List<SearchCriteriaBean.Criteria> cListFinal = searchCriteria.getCriteriaList();
		for (int index = 0; index < searchCriteria.getCriteriaList().size(); index++) {

			criteria = cListFinal.get(index);

			if (((index + 1) < searchCriteria.getCriteriaList().size()) && (cListFinal.get(index + 1) != null)
					&& (criteria.getCondition() == null)) {
				criteria.setCondition("AND");
			}


			if (criteria.getColumnType().contains("removeforsand")) {
				cListFinal.remove(criteria);
				index--;
				continue;
			}

		}

		StringBuffer selectQuery = new StringBuffer();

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
		
		String queryIs = buildCriteria(selectQuery, table, drivingTable, entityTableList, searchCriteria,
				includeUniqueRecordColumn, includeJoinWithJobId);
		String query = "";

		/** applying the filters to the query */
		if (ids != null && ids.get("fromExport") == null && !isRestoreFlow && ! fromSearch && !fromViewSearchCriteria) {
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
		entityTableList.remove(drivingTable);
		

		for (TableBean table : entityTableList) {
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

	private String buildFromClause(TableBean tableBean) {

		StringBuffer fromClause = new StringBuffer(" FROM ");
		fromClause.append(StringUtil.surroundWith(tableBean.getFasSchema(),"\"") + "." + StringUtil.surroundWith(tableBean.getName(),"\"")
				+ " " + StringUtil.surroundWith(tableBean.getName(),"\"") + " ");

		return fromClause.toString();
	}
	
	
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

			if (columnIterator.hasNext()) {
				selectClause.append(" , ");
			} else if (includeUniqueRecordColumn) {
				selectClause.append(
						" , "+"urowid('"+"\""+uniqueRecordColumnName.getTableName()+"\"" + "')" + " " + StringUtil.surroundWith(uniqueRecordColumnName.getDisplayName(), "\""));
			}
		}

		return selectClause.toString();
	}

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
		traversedTableList.add(currentTable);
		logger.debug("111111111 criteriaTable=" + criteriaTable + "::currentTable=" + currentTable
				+ "::traversedTableList=" + traversedTableList + "::isCriteriaTableRef=" + isCriteriaTableRef);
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

}
