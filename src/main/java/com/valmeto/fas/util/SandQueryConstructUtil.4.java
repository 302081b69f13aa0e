package com.valmeto.fas.util;
import com.applimation.util.StringUtil;
import com.valmeto.fas.bean.RetentionPolicyBean;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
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

public class SandQueryConstructUtil    extends QueryConstructUtil {

	private static final Log logger = LogFactory.getLog(SandQueryConstructUtil.class);

	@Override
	public String buildSelectQueryForLegalHold(TableBean tableBean, TableBean parentTableBean,String legalHoldCaseName) {
		

		return null;
	}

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
    		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS");
	    	String retentionDate = formatter.format(newRetentionDate);
	    	selectClause.append(retentionDate.trim()); 
    	}
		
		
		
		selectClause.append("''");
		selectClause.append("'");
		selectClause.append(" ");
		
		Set<TableBean> criteriaTabSet = getCriteriaTableSet(searchCriteriaBean, entityTableList);
        Set<TableBean> joinTabSet = new HashSet<TableBean>();
        for (TableBean criteriaTable : criteriaTabSet) {
            joinTabSet.addAll(getJoinTableSet(criteriaTable, drivingTable, entityTableList, new HashSet<TableBean>()));
        }
        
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
		
		for(ConstraintBean  constraintBean :constraints)
		{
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
		selectQuery.append("'%[");
		selectQuery.append(policyText);
		selectQuery.append("]%'");
		
		logger.debug("Child Table query :"+selectQuery);
		return selectQuery.toString();
	}
	
	
	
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
	    	if(isExpirySql){
	    		query.append(" ");
	    		query.append(" WHERE  ");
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
    	query.append(new StringBuilder().append("  FROM  \"").append(schemaName).append("\".").append("\"").append(tableName).append("\"").toString());
    	query.append(" WHERE  ");
    	query.append("NOT onLH()").append("  AND ");
    	query.append("DATE ( ilm_expiry_date ) ");
    	query.append(" < TODAY()");
    	query.append(" GROUP BY ");
    	query.append("ilm_metafield10");
    	return query.toString().trim();	
    	
    }
   
}
