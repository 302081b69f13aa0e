package com.valmeto.fas.browsedata;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.factory.AMBeanFactory;
import com.valmeto.fas.bean.FASResultSetDataBean;
import com.valmeto.fas.bean.RowBean;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.connection.FASResultSet;
import com.valmeto.fas.connection.util.SandFormatUtil;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.util.QueryConstructUtil;
import com.valmeto.fas.util.SandConstants;

import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BrowseDataEngine implements FASConstants, SandConstants  {

	private static final Log logger = LogFactory.getLog(BrowseDataEngine.class);
	public static final String BEAN_NAME = "browseDataEngine";
	private DataRepositoryDAO repDAO;
	private ILMMetadataDAO ilmMetadata;


	public  FASResultSetDataBean getTableData(String entityId, String schemaName, String tableId, String tableName, List<ColumnBean> columnsList,String whereClause, String orderByClause, String userId, String areaId, int noOfRows) throws NumberFormatException, Exception
			{
		int repId = Integer.parseInt(areaId);


		StringBuffer selectQuery = new StringBuffer();
		FASResultSetDataBean fasResultSetDataBean = new FASResultSetDataBean();
		List<RowBean> rowBeanList = null;
		FASResultSet fasResultSet = null;
		FASConnection connection = null;
		Statement statement = null;
		FASConnectionFactory connectionFactory= (FASConnectionFactory)AMBeanFactory.get("FASConnectionFactory", repDAO.getPlatformIdOfRepository(repId));

		TableBean tableBean = new TableBean();
		tableBean.setName(tableName);
		tableBean.setId(Long.parseLong(tableId));
		ColumnBean cb = new ColumnBean();
		cb.setColumnType("VARCHAR");
		cb.setTableName(tableBean.getName());
		cb.setColumnName("urowid()");
		cb.setDisplayName("UNIQUE_RECORD_INDEX");
		tableBean.setUniqueRecordColumnBean(cb);
		tableBean.setFasSchema(schemaName);
		tableBean.setMetaSchema(schemaName);
		//get formatter from all columns list columnBeans and get the column map


		//Put formatter to the columnBean for splitting
		try
		{
			for(ColumnBean cbc : columnsList)
			{
				switch(typeTocategoryMap(cbc.getColumnType()))
				{
				case 1:
					cbc.setFormatter(SandFormatUtil.getFormatter(cbc, tableBean, repId, "STRING"));


					break;
				case 2:
					cbc.setFormatter(SandFormatUtil.getFormatter(cbc, tableBean, repId, "NUMBER"));

					break;
				case 3:
					cbc.setFormatter(SandFormatUtil.getFormatter(cbc, tableBean, repId, "LOB"));

					break;
				case 4:
					cbc.setFormatter(SandFormatUtil.getFormatter(cbc, tableBean, repId, "TIMESTAMP"));
					break;
				}

			}//for
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		ColumnBean uniqueIndexColumnBean = tableBean.getUniqueRecordColumnBean();
		boolean colsFromFas = true;
		connectionFactory.setColumnsListFromFas(colsFromFas);
		connection = (FASConnection)connectionFactory.getConnection(repDAO.getRepositoryDetails(repId), true,columnsList,tableBean);

		try {
		statement = connection.createStatement();

		//GET QUERY
		selectQuery = generateSelectQuery(entityId,schemaName, tableId, tableName, columnsList,whereClause, orderByClause, noOfRows+"",repId,userId,uniqueIndexColumnBean.getColumnName());
		logger.info("sql in get table data is " + selectQuery);
		//GET THE ResultSet
			fasResultSet = (FASResultSet) statement.executeQuery(selectQuery.toString());
			Map<String,ColumnBean> columnBeanMap = null;
			ResultSetMetaData resultSetMetaData = null;
			resultSetMetaData = fasResultSet.getMetaData();
			columnBeanMap = fasResultSet.getColumnBeanMap();
			columnBeanMap.put(tableBean.getUniqueRecordColumnBean().getDisplayName(),tableBean.getUniqueRecordColumnBean());
			int columnCount = resultSetMetaData.getColumnCount();

			rowBeanList = new ArrayList<RowBean>();
			int rowCount = 0;
			while(fasResultSet.next()) {
				RowBean rowBean = new RowBean();
				List<ColumnBean> columnBeanList = new ArrayList<ColumnBean>();
				for(int i = 1; i <=  columnCount; i++) {
					ColumnBean columnBean = ((ColumnBean)columnBeanMap.get(resultSetMetaData.getColumnName(i))).clone();
					logger.info(columnBean.getFormatter());
					columnBean.setColumnValue(fasResultSet.getString(i));
					columnBeanList.add(columnBean);
				}
				rowBean.setColumnBeanList(columnBeanList);
				rowBeanList.add(rowBean);
				if(++rowCount == noOfRows) {
					break;
				}
			}
			fasResultSetDataBean.setRowBeanList(rowBeanList);
			fasResultSetDataBean.setRowCount(rowCount);
		}


		catch(Exception e)
		{
			logger.info("Exception::" + e.getMessage());
			throw e;
		}
		finally
		{
			if(statement != null && ! statement.isClosed())
			{
				statement.close();
			}
			if(fasResultSet != null && ! fasResultSet.isClosed() )
			{
				fasResultSet.close();

			}
			if(connection != null && ! connection.isClosed())
			{
				connection.close();
			}
		}

		return fasResultSetDataBean;
			}

	private int typeTocategoryMap(String columnType)
	{
		int category = 0;
		int STRING = 1;
		int NUMBER = 2;
		int LOB = 3;
		int TIMESTAMP = 4;
		if("VARCHAR".equalsIgnoreCase(columnType) || "CHAR".equalsIgnoreCase(columnType))
		{
			category = STRING;
		}
		else
			if("DECIMAL".equalsIgnoreCase(columnType) || "FLOAT".equalsIgnoreCase(columnType) || "REAL".equalsIgnoreCase(columnType) || "DOUBLE PRECISION".equalsIgnoreCase(columnType)  || "SMALLINT".equalsIgnoreCase(columnType) || "INTEGER".equalsIgnoreCase(columnType) || "NUMBER".equalsIgnoreCase(columnType) )
			{
				category = NUMBER;
			}
			else
				if("CLOB".equalsIgnoreCase(columnType) || "BLOB".equalsIgnoreCase(columnType) || "UDCLOB".equalsIgnoreCase(columnType) )
				{
					category = LOB;
				}
				else
					if("TIMESTAMP".equalsIgnoreCase(columnType) || "DATE".equalsIgnoreCase(columnType) )
					{
						category = TIMESTAMP;
					}
					else
						if("TIME".equalsIgnoreCase(columnType))
						{
							category = STRING;
						}
		// unknown types are treated as strings
		if(category == 0)
		{
			category = STRING;
		}
		return category;
	}

	public StringBuffer generateSelectQuery(String entityId, String schemaName,String tableId,String tableName,List<ColumnBean> columnsList,String whereClause,String orderByClause,String noOfRows,Integer repId,String userId,String uniqueIndexColumnName) throws Exception
	{
		Map<String, Integer> ids = new HashMap<String,Integer>();
		ids.put("userId",Integer.parseInt(userId));
		QueryConstructUtil queryConstrutionUtil= (QueryConstructUtil)AMBeanFactory.get("queryConstructUtil", repDAO.getPlatformIdOfRepository(repId));
		return 	queryConstrutionUtil.generateSelectQueryForBrowseData(entityId, schemaName, tableId, tableName, columnsList, whereClause, orderByClause, noOfRows, repId, userId, uniqueIndexColumnName, ids);
	}

	public TableBean getTableBean(Integer repId, String tableId, Integer userId) throws Exception
	{
		List<TableBean> tableBeanList = null;
		tableBeanList = ilmMetadata.getEntityTableBeans(repId,userId,false,false);
		TableBean tableBean = null;
		for(TableBean tblBean : tableBeanList)
		{
			if(tblBean.getId() == Long.parseLong(tableId))
			{
				tableBean = tblBean;
			}
		}
		return tableBean;
	}


	public DataRepositoryDAO getRepDAO() {
		return repDAO;
	}

	public void setRepDAO(DataRepositoryDAO repDAO) {
		this.repDAO = repDAO;
	}

	public ILMMetadataDAO getIlmMetadata() {
		return ilmMetadata;
	}

	public void setIlmMetadata(ILMMetadataDAO ilmMetadata) {
		this.ilmMetadata = ilmMetadata;
	}

}
