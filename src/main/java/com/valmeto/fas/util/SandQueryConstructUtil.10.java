package com.valmeto.fas.util;

import com.applimation.util.StringUtil;
import com.valmeto.fas.ddm.DDMAnnotation;
import com.valmeto.fas.domain.ColumnBean;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandQueryConstructUtil extends QueryConstructUtil {
	
	private static final Log logger = LogFactory.getLog(SandQueryConstructUtil.class);

 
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
