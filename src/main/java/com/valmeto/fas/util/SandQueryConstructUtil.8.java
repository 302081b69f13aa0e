package com.valmeto.fas.util;

import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.connection.SandConnection;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.search.SearchCriteriaBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandQueryConstructUtil extends QueryConstructUtil {

	private final static Log logger = LogFactory
			.getLog(SandQueryConstructUtil.class);
	List<ConstraintBean> pkfkcolumnNames = null;
	int uniqueKeyCount=0;
	int primaryKeyCount=0;
	int referenceKeyCount=0;

	private static String escapeLiteral(final String value) {
		return String.valueOf(value).replace("'", "''");
	}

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

	private static String jobIdLiteral(final String jobId) {
		return String.valueOf(Long.parseLong(jobId.trim()));
	}

	/**
	 * Build the query to get the legal hold count for sand platform.
	 */
	public String getExpiredLegalHoldRecordsCountQuery(String table,
			String schemaName, final String policyDetailsText, final String jobId) {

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
		if (jobId != null) {
			sb.append(" IS NULL AND ").append(drivingTableBean.getName())
					.append(".APPLIMATION_JOB_ID = ").append(jobIdLiteral(jobId));
		} else {
			sb.append(" LIKE '");
			sb.append("[" + escapeLiteral(policyText) + "]");
			sb.append("' ");
		}
		colNames.add(0, sb.toString());
		logger.debug(" In getExprdRecsSelectQry colNames.size ::"
				+ colNames.size() + " :: colNames = " + colNames);
		return colNames;
	}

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

		for (TableBean tb : entityTableList) {
			List<TableBean> tbis=childToParent.get(tb.getName());
			if(tbis!=null){
				for(TableBean tbiss:tbis){
					logger.info("for table "+tb.getName()+"   "+tbiss.getName());
				}
			}
		}
		
		List<TableBean> tempTList = null; 
		if(refTableList != null) {
			tempTList = new ArrayList<TableBean>();
			tempTList.addAll(entityTableList);
			tempTList.addAll(refTableList);
		}
		 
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

			if (!exportAll) {
				entityTableList.remove(drivingTable);
			}

			for (TableBean table : entityTableList) {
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

	


}
