package com.valmeto.fas.util;
import com.applimation.util.DateUtil;
import com.applimation.util.StringUtil;
import com.valmeto.fas.bean.RetentionPolicyBean;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandQueryConstructUtil extends QueryConstructUtil {

	private static final Log logger = LogFactory.getLog(SandQueryConstructUtil.class);
	
	public String getQueryToGetExistingVarcharMetafieldValue(String schemaName, 
			 															String tableName, 
			 															String metafieldColumn, 
			 															SearchCriteriaBean searchCriteriaBean,
			 															boolean isExpirySql,
			 															TableBean drivingTableBean,
			 															boolean isAllRowsSelected
			 															) throws Exception{
		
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
			query.append(" WHERE  ");
			query.append("DATE ( ilm_" + "expiry_date )" + " " + " < TODAY()");
			query.append("  AND " + " NOT onLH()");
		}
		
		return query.toString().trim();
	}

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

		StringBuffer topTableQuery = new StringBuffer();
		StringBuffer selectClause = new StringBuffer();
		StringBuffer fromClause = new StringBuffer();
		StringBuffer whereClause = new StringBuffer();
		StringBuffer subQueryClause = new StringBuffer();

		boolean isColumnBasedRetention = false;
		boolean isExprBasedRetention = false;
		boolean topTableCriteria = false;

		String drivingTableColumns = getCriteriaColumnsForDrivingTable(drivingTable, searchCriteriaBean, primaryKeyColumns);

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
		whereClause.append(joinCriteraiForRetention(searchCriteriaBean, entityTableList));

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
}
