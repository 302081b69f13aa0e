package com.valmeto.fas.util;

import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.ddm.DDMAnnotation;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;
import java.util.ArrayList;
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
		if (selectClause.toString().trim().endsWith(",")) {
			return selectClause.substring(0, selectClause.toString().lastIndexOf(","));
		}
		logger.info("select clause is " + selectClause.toString());
		return selectClause.toString();
	}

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
	
	private static String quoteLiteral(String value) {
		String inner = value;
		if (inner.startsWith("'")) {
			inner = inner.substring(1);
		}
		if (inner.endsWith("'")) {
			inner = inner.substring(0, inner.length() - 1);
		}
		return "'" + inner.replace("'", "''") + "'";
	}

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
		if(parentToChildTables.size()==1){
			childTableName = parentToChildTables.get(parentToChildTables.size()-1);
		}else{
			childTableName = parentToChildTables.get(parentToChildTables.size()-2);
		}
		parentToChildTables.add(0,table.getName());
		int totalTableCount = parentToChildTables.size();
		StringBuffer whereQuery1 = new StringBuffer();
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
		if(openBraces > closeBraces){
		
			while(openBraces > closeBraces){
				selectQuery.append(" )");
				closeBraces++;
			}
		}
		query = selectQuery.toString();
		return query;
	
}
	
	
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
	
	
	@Override
	public void setsandCBConstructor(SandColumnBeanConstructor sandCBConstructor) {
		this.sandCBConstructor=sandCBConstructor;
		
	}

}
