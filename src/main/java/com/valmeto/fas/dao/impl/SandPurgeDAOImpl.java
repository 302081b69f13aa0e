/*
 * Expires and purges archived records of a table on a destination repository by building ssaadmin
 * commands and running them through SandCLI. Any output line that SandCLI flags as an error is
 * turned into an exception. Repository attributes come from the data repository DAO with the
 * archive password decrypted, and the schema name is resolved through the platform's
 * FASConnection. Expiry first counts expired rows per policy over a direct connection, so the job
 * log can report how many were expired. Both public actions are synchronized on the instance.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.util.StringUtil;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.dao.PurgeDAO;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.util.SandQueryConstructUtil;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SandPurgeDAOImpl implements PurgeDAO {
	
	private static final Log logger = LogFactory.getLog(SandPurgeDAOImpl.class);

	/* (non-Javadoc)
	 * @see com.valmeto.fas.dao.PurgeDAO#expireRecordsLogically(com.valmeto.fas.domain.TableBean, int, int, int)
	 */
	public synchronized void expireRecordsLogically(TableBean tableBean,int destRepId, int jobId, int jobStepId) throws Exception 
	{
		// Taken before the command runs, so it reflects the rows present at that point. A failure
		// while counting yields 0 and does not stop the expiry.
		int count=getNumberOfExpiredRecords(tableBean,destRepId);
		AMEngineLogAdvice logAdvice=(AMEngineLogAdvice)AMBeanFactory.get("amEngineLogAdvice");
		try 
		{
			
			HashMap<String, String> repAttrs=getRepAttrs(destRepId);
			
			String schemaName=getSchemaName(tableBean.getMetaSchema(),destRepId);
			
			// Targets the ilm_expiry_date column of the quoted schema and table, e.g.
			// DELETEEXPIRED   "S"."T"."ilm_expiry_date". trim() later removes only outer spaces,
			// not the gap after the keyword.
			StringBuffer command= new StringBuffer("DELETEEXPIRED   ");
			command.append(StringUtil.surroundWith(schemaName,"\"")+"."+StringUtil.surroundWith(tableBean.getName(),"\"")+"."+StringUtil.surroundWith("ilm_expiry_date","\"") );
		
			SandCLI sandCLI=new SandCLI();
			// Login string for ssaadmin built from host, port, user and the decrypted password.
			// Attributes missing from the map appear as "null".
			String query="ssaadmin -h "+repAttrs.get("SSA_HOST")+
					" -p "+repAttrs.get("SSA_EXE_PORT")+" -l "+
						repAttrs.get("SSA_ARCHIVE_USER")+"/"+repAttrs.get("SSA_ARCHIVE_PASSWORD");
			logger.debug("command ----> "+command);
			List<String> output=sandCLI.execCommand(repAttrs, command.toString().trim(), null,
									"Error  in expiring record logically for "+tableBean.getName(), query.trim(),true,true);
			
			// Throws on the first flagged output line, so the count message below is logged only
			// when no line is flagged.
			logOutput(output);
			
		} 
		catch (Exception e) {
			
			throw e;
		}
		
		// Reports the count taken before the command, not one read from the command output.
		logAdvice.message(jobStepId, count+" records expired from table : "+tableBean.getName());
		
	}

	/* (non-Javadoc)
	 * @see com.valmeto.fas.dao.PurgeDAO#purgeRecords(com.valmeto.fas.domain.TableBean, int, int, int)
	 */
	public synchronized void purgeRecords(TableBean tableBean, int destRepId,int jobId, int jobStepId) throws Exception 
	{
		try 
		{
			HashMap<String, String> repAttrs=getRepAttrs(destRepId);
			String schemaName=getSchemaName(tableBean.getMetaSchema(),destRepId);
			// Unlike expiry, the command names only the quoted schema.table, with no column, and
			// no count is logged afterwards.
			StringBuffer command= new StringBuffer("PURGE   ");
			command.append(StringUtil.surroundWith(schemaName,"\"")+"."+StringUtil.surroundWith(tableBean.getName(),"\"") );
		
			SandCLI sandCLI=new SandCLI();
			String query="ssaadmin -h "+repAttrs.get("SSA_HOST")+
					" -p "+repAttrs.get("SSA_EXE_PORT")+" -l "+
						repAttrs.get("SSA_ARCHIVE_USER")+"/"+repAttrs.get("SSA_ARCHIVE_PASSWORD");
			logger.debug("command ----> "+command);
			List<String> output=sandCLI.execCommand(repAttrs, command.toString().trim(), null,
									"Error  in purging records for "+tableBean.getName(), query.trim(),true,true);
			
			logOutput(output);
			
		} 
		catch (Exception e) {
			
			throw e;
		}
		
		
	}
	
	/**
	 * This method gets attributes associated with a destination from data repository
	 * @param destRepId
	 * @return
	 * @throws Exception
	 */
	private HashMap<String, String> getRepAttrs(int destRepId) throws Exception 
	{
		
		HashMap<String, String> repAttrs =null ;
		try 
		{
			DataRepositoryDAO dataRepositoryDAO=(DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
			repAttrs =dataRepositoryDAO.getRepositoryAttributeNameValue(destRepId);
			Encryptor encryptor=(Encryptor)AMBeanFactory.get("encryptor");
			// The stored password is decrypted and written back under the same key, so both
			// commands receive the decrypted value.
			String password=encryptor.decrypt(repAttrs.get("SSA_ARCHIVE_PASSWORD"));

			repAttrs.put("SSA_ARCHIVE_PASSWORD", password);
			return repAttrs;
			
		} 
		catch (Exception e) {
				throw e;
		}
		
		
	}
	
	private String getSchemaName(String metaSchemaName,int destRepId)
	{
		// The repository's platform id selects the matching FASConnection bean, which maps the
		// meta schema name to the destination schema name.
		DataRepositoryDAO dataRepositoryDAO=(DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
		DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(destRepId);
		int platFormId=repositoryBean.getPlatformId();
		FASConnection fasConnection=(FASConnection)AMBeanFactory.get("FASConnection", platFormId);
		String schemaName=fasConnection.getSchemaName(destRepId, metaSchemaName);
		return schemaName;
	}
	
	public void logOutput(List<String> output) throws Exception
	{
		logger.debug("-------Output of command--------------");
		// Logs each line up to and including the first one SandCLI flags as an error, then throws
		// with that line as the message. Lines after it are neither logged nor checked.
		for(String out:output)
		{
			logger.debug(out);
			if(SandCLI.isLogContainsError(out)){
				throw new Exception(out);
			}
		}
		logger.debug("---End---");
	}
	
	
	public HashMap<String, Integer> getHashMapForExpiredRecords(
			TableBean drivingTableBean, int destRepId) throws Exception {
		
		// Maps policy name (column 1) to expired row count (column 2). A repeated policy name
		// keeps the last count read.
		HashMap<String, Integer> expiredCountMap=new HashMap<String, Integer>();
		String schemaName=getSchemaName(drivingTableBean.getMetaSchema(),destRepId);
		
		SandQueryConstructUtil sandQueryConstructUtil=new SandQueryConstructUtil();
		String sqlQuery=sandQueryConstructUtil.getQueryToGetExpiredRecordCountForAuditing(schemaName, drivingTableBean.getName());
		
		Statement statement = null;
		FASConnection connection=null;
		ResultSet rs =null;
		try 
		{
			DataRepositoryDAO dataRepositoryDAO=(DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
			DataRepositoryDefBean repositoryBean = dataRepositoryDAO.getRepositoryDetails(destRepId);
			FASConnectionFactory connectionFactory=(FASConnectionFactory)AMBeanFactory.get("FASConnectionFactory",repositoryBean.getPlatformId());
			// A null column list is replaced by an empty list before the connection is opened.
			if(drivingTableBean.getColumnList()!=null){
				connection=(FASConnection)connectionFactory.getConnection(repositoryBean, true,drivingTableBean.getColumnList(),drivingTableBean);
			}else{
				connection=(FASConnection)connectionFactory.getConnection(repositoryBean, true,new ArrayList<>(),drivingTableBean);
			}
			schemaName=getSchemaName(drivingTableBean.getMetaSchema(),destRepId);
			statement=connection.createStatement();
			rs= statement.executeQuery(sqlQuery);
			while(rs.next()){
				String policyName=rs.getString(1);
				int count=rs.getInt(2);
				expiredCountMap.put(policyName, count);
			}
		} 
		catch (Exception e) {
			throw e;
		}
		finally{
			
			// Closes in reverse order of opening, each only if present and still open. A close
			// failure is rethrown and replaces any exception from the try block.
			try {
				if(rs!=null && !rs.isClosed())
				rs.close();
				if(statement!=null && !statement.isClosed())
				statement.close();
				if(connection!=null && !connection.isClosed())
				connection.close();
				
			} 
			catch (Exception e) {
				throw e;
			}
			
		}
		
		return expiredCountMap;
	}
	
	public int getNumberOfExpiredRecords(TableBean drivingTableBean, int destRepId)
	{
		// Sums the per-policy counts, so {P1=3, P2=5} gives 8. If the counting query fails, the
		// stack trace is printed and 0 is returned.
		int count=0;
		try {
			HashMap<String, Integer> expiredRecordMap=getHashMapForExpiredRecords(drivingTableBean, destRepId);
			Set<Map.Entry<String,Integer>> entrySet=expiredRecordMap.entrySet();
			for (Map.Entry<String, Integer> entry : entrySet) {
				count+=entry.getValue();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	

}
