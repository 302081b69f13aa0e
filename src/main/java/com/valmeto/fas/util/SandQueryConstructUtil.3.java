package com.valmeto.fas.util;

import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.loader.util.FasDataTypeMapper;
import com.valmeto.fas.search.SearchCriteriaBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandQueryConstructUtil extends QueryConstructUtil {
	
	private static final Log logger = LogFactory.getLog(SandQueryConstructUtil.class);
	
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
			fasDataTypeMapperList = ilmMetadataDAO.getFASDataTypeMap("0","0","0");
			for(FasDataTypeMapper mapper: fasDataTypeMapperList){
				mapOfTypes.put(mapper.getSourceDataType(), mapper.getFasDataTypeCategory());
			}
			// iterating as to which table the join is to performed
			for (Map.Entry<TableBean, List<List<ConstraintBean>>> tableConstraintsEntry:joinTableConstraintMap.entrySet()) {
				TableBean tableBean = tableConstraintsEntry.getKey();  // table to be joined
				List<List<ConstraintBean>> constraintList = tableConstraintsEntry.getValue(); // list of list of constraints between two join tables like car_owner.ownercode = car.ownercode , car.vin = car_owner.vin 
										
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
							if(!(parentType.equalsIgnoreCase(childType))){
								putchar="CHAR(";
								putcharend=")";
							}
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
					if (constraintWhereClause.length() > 0
							&& constraintSelectClause.length() > 0) {
						constraintWhereClause = new StringBuffer(constraintWhereClause.toString().substring(0,constraintWhereClause.toString().lastIndexOf(" , ")));
						constraintSelectClause = new StringBuffer(constraintSelectClause.toString().substring(0,constraintSelectClause.toString().lastIndexOf(" , ")));
					}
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

	
	
	@Override
	protected String buildCriteria(StringBuffer query,TableBean table,TableBean drivingTable,List<TableBean> entityTableList,SearchCriteriaBean searchCriteria,boolean includeUniqueRecordColumn,boolean includeJoinWithJobId) throws Exception {
			query.append(buildFromClause(table));
		query.append(buildWhereClause(table, searchCriteria,entityTableList));

		return query.toString();
	}
	
	
	protected String buildCriteriaForRefTables(StringBuffer query,TableBean table,TableBean drivingTable,List<TableBean> entityTableList, List<TableBean> listOfRefTables ,SearchCriteriaBean searchCriteria,boolean includeUniqueRecordColumn,boolean includeJoinWithJobId) throws Exception {
			query.append(buildFromClause(table));
		query.append(buildWhereClauseForRefTables(table, searchCriteria,entityTableList,listOfRefTables));

		return query.toString();
	}
	
	@Override
	public Map<TableBean, String> buildDeleteStmtForEntity(TableBean drivingTable,List<TableBean> entityTableList,SearchCriteriaBean searchCriteria,boolean includeUniqueRecordColumn,boolean includeJoinWithJobId) throws Exception {
		Map<TableBean, String> entityTableQueryMap = new HashMap<TableBean, String>();

		for (TableBean table : entityTableList) {
			entityTableQueryMap.put(table, buildDeleteStmt(table, drivingTable,entityTableList, searchCriteria, includeUniqueRecordColumn, includeJoinWithJobId,false));
		}
		return entityTableQueryMap;
	}
	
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
	
	public  String constructSqlQueryForEntityLHDat(
			String schemaName, TableBean tableBean, TableBean parentTableBean,String caseName,String comments, String parentSchemaName) {
		
		SandQueryConstructUtil sandQueryConstructUtil = new SandQueryConstructUtil();
		return sandQueryConstructUtil.buildSelectQueryForLegalHold(schemaName, tableBean,
				parentTableBean, caseName, comments,parentSchemaName);
	}
	
	
	public  String constructSqlQueryForRemoveEntityLHDat(
			String schemaName, TableBean tableBean, String caseName, String comments) {
		StringBuffer removeQuery = new StringBuffer(constructSqlquery(schemaName, tableBean
				.getName(), caseName));
		removeQuery.append(" ");
		removeQuery.append(" WHERE  HasLHCase");
		removeQuery.append(" ( '");
		removeQuery.append(caseName);
		removeQuery.append("' )  = 1");
		return removeQuery.toString().trim();
		
	
	}	
	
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
		selectQuery.append(legalHoldCaseName);
		if(comments!=null && (comments.trim().length()>0)){
		selectQuery.append(" ''");
		selectQuery.append(comments);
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
		selectQuery.append(buildJoinTableWhereClause(getJoinTableConstraintListAsMap(joinTabSet)));
		selectQuery.append(" ");
		selectQuery.append(" AND ");
		selectQuery.append(" HasLHCase ( ");
		selectQuery.append(new StringBuilder().append(StringUtil.surroundWith(parentTableBean.getName(),"\"")).append(" , ").append("'").toString());
		selectQuery.append(legalHoldCaseName);
		selectQuery.append("' ) ");
		selectQuery.append("  =  1");
		selectQuery.append(" AND  ");
		selectQuery.append("HasLHCase ( ");
		selectQuery.append(new StringBuilder().append(StringUtil.surroundWith(tableBean.getName(), "\"")).append(" , ").append("'").toString());
		selectQuery.append(legalHoldCaseName);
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
		
		
		StringBuffer sqlquery = new StringBuffer(" SELECT  distinct ");

		sqlquery.append("LHComments");
		sqlquery.append(" ( '");
		sqlquery.append(caseName);
		sqlquery.append("'");
		sqlquery.append(" , ':'  ) ");
		sqlquery.append(" AS ");
		sqlquery.append("COMMENTS");

		sqlquery.append("  FROM  ");
		sqlquery.append(StringUtil.surroundWith(schemaName, "\"")+"."+StringUtil.surroundWith(tableName, "\""));

		sqlquery.append("  WHERE  HasLHCase");
		sqlquery.append(" ( '");
		sqlquery.append(caseName);
		sqlquery.append("' )  = 1");
		
		logger.debug("sql query for getting comments " +tableName+ " ---> " + sqlquery);

		return sqlquery.toString().trim();

	}
}
