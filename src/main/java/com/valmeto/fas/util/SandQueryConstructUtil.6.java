package com.valmeto.fas.util;
import com.applimation.util.DateUtil;
import com.applimation.util.StringUtil;
import com.valmeto.fas.bean.RetentionPolicyBean;
import com.valmeto.fas.ddm.DDMAnnotation;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandQueryConstructUtil extends QueryConstructUtil {

	private static final Log logger = LogFactory.getLog(SandQueryConstructUtil.class);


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
		
		if (joinTabSet.size() > 1) {
			whereClause.append(" ");
			whereClause.append(buildJoinTableWhereClause(getJoinTableConstraintListAsMap(joinTabSet)));
			whereClause.append(" ");
			whereClause.append(" AND ");
			whereClause.append(" ");
		
		}
		
		whereClause.append(joinCriteraiForRetention(searchCriteriaBean, entityTableList));
		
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
		whereClause.append("'%[" + policyText + "]%'");
		
		selectQuery.append(selectClause);
		selectQuery.append(fromClause);
		selectQuery.append(whereClause);
		logger.debug("Child Table query :" + selectQuery);
		return selectQuery.toString();
	}
	
}
