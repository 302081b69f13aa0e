/*
 * Reads archive and restore metadata from a home repository and builds the per-table SQL used to
 * restore archived cycles and to remove them from the source store. A restore typically resolves a
 * table-to-schema map with getTableSchemaMap, builds one SELECT per table filtered on
 * APPLIMATION_JOB_ID, and then swaps the "table.*" projection for count(*) or for an explicit
 * column list. populateQueriesWithColumns also fills the caller's table-to-columns map that
 * restoreData hands to CopyTableDataDAO. Deletion selects urowids through SandCLI, writes them to
 * a dat file and runs updatetables on it. The only shared state is the injected homeJdbcTemplate;
 * every other DAO is looked up from AMBeanFactory on each call.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.aop.AMEngineLogAdvice;
import com.applimation.archive.dao.ArchiveDefnDAO;
import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.archive.dao.ArchiveUtilsDAO;
import com.applimation.archive.dao.impl.ArchiveReportsDAOImpl;
import com.applimation.archive.domain.impl.EntityBean;
import com.applimation.archive.domain.impl.EntityStepBean;
import com.applimation.archive.domain.impl.EntityTableBean;
import com.applimation.dao.CopyTableDataDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.dao.JobDAO;
import com.applimation.dao.SchedulerDAO;
import com.applimation.domain.impl.DefinitionBean;
import com.applimation.domain.impl.JobBean;
import com.applimation.domain.impl.JobStepParamsBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.jdbc.JdbcTemplateFactory;
import com.applimation.util.DateUtil;
import com.applimation.util.StringUtil;
import com.valmeto.fas.bean.ApplicationAttrDataBean;
import com.valmeto.fas.cli.SandCLI;
import com.valmeto.fas.connection.FASConnection;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.dao.RestoreDataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.services.impl.RestoreDataServiceImpl;
import com.valmeto.fas.util.SandConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 * Holds no per-call state, so one bean can serve concurrent calls as long as the injected template
 * can.
 */
public class RestoreDataDAOImpl implements RestoreDataDAO, SandConstants {

	/**
	 * Injected through setHomeJdbcTemplate; the named-query methods and getMetaColumnTypes
	 * dereference it, so it must be set before any of them runs.
	 */
	private AMJdbcTemplate homeJdbcTemplate;
	/**
	 * Defaults to 1 and changes only through setHomePlatformId.
	 */
	private int homePlatformId = 1;
	
	public Log logger = LogFactory.getLog(RestoreDataDAOImpl.class);

	/**
	 * Each mapped row costs two more lookups (getUpdateJobsCount and getFutureUpdateJobsCount), so
	 * the time taken grows with the number of areas returned; the finished list is sorted with
	 * Collections.sort, which needs ApplicationAttrDataBean to be Comparable.
	 */
	@Override
	public List<ApplicationAttrDataBean> getArchiveAreaList(int amUserId) throws Exception {
		List<ApplicationAttrDataBean> appBeanList = new ArrayList<ApplicationAttrDataBean>();

		Date currentDate = new Date(System.currentTimeMillis());
		// The user id is bound as a String, and the same current date fills the last two bind
		// parameters.
		Object[] args = { String.valueOf(amUserId), currentDate, currentDate };

		appBeanList = (ArrayList<ApplicationAttrDataBean>) homeJdbcTemplate.query(
				"ARCHIVE#DESTINATION_NPA_REP_DETAILS#GET", 
				1, 
				args, 
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						
						ApplicationAttrDataBean appDataBean = new ApplicationAttrDataBean();

						appDataBean.setAreaIP(rs.getString("ARCHIVE_AREA_HOST"));
						appDataBean.setAreaPort(rs.getString("ARCHIVE_AREA_PORT"));

						// A null or empty description falls back to the repository name, e.g. desc
						// "Finance" with area "A1" gives "Finance - A1", while no desc with name
						// "REP1" gives "REP1 - A1".
						if (rs.getString("DEST_REPOSITORY_DESC") != null
								&& !rs.getString("DEST_REPOSITORY_DESC").equals("")) {
							appDataBean.setAreaName(rs.getString("DEST_REPOSITORY_DESC") 
									+ " - " 
									+ rs.getString("ARCHIVE_AREA_NAME"));
						} else {
							appDataBean.setAreaName(rs.getString("DEST_REPOSITORY_NAME") 
									+ " - " 
									+ rs.getString("ARCHIVE_AREA_NAME"));
						}

						appDataBean.setUserName(rs.getString("USERNAME"));
						appDataBean.setRepID(rs.getString("AREAID"));
						
						// Retention is modifiable only when both counts are zero or less; a single
						// pending update job, present or future, locks it.
						try{
							if((getUpdateJobsCount(rs.getString("AREAID"))<=0) && (getFutureUpdateJobsCount(rs.getString("AREAID"))<=0)){
								appDataBean.setRetentionModifiable(true);
							}
							else{
								appDataBean.setRetentionModifiable(false);
							}
						}catch (Exception e) {
							throw new SQLException("Cannot retrieve the number of update retention jobs scheduled in the future.", e);
						}
						
						// The flag is set only on a case-insensitive "Y"; any other value leaves
						// the bean's own default in place.
						if("Y".equalsIgnoreCase(rs.getString("SUPPORT_SOURCE_STRUCTURE"))){
							appDataBean.setSourceStructureSupported(true);
						}
						
						return appDataBean;
					}
				});

		Collections.sort(appBeanList);

		return appBeanList;
	}
	/**
	 * Runs one named count query for the area id and logs the result; the area id stays a String
	 * throughout.
	 */
	private int getUpdateJobsCount(String repId){
		int count = homeJdbcTemplate.queryForInt("ARCHIVE#GET_JOBCOUNT_MR_AREA#SELECT", 1,
				new Object[] { repId });		
		logger.debug("Entered in getUpdateJobsCount with repID:"+repId+":: count="+count);
		return count;
	}
	

	/**
	 * Fetches the schedule ids for the area's update jobs, with the current timestamp as the first
	 * bind, and counts only the schedules the scheduler still reports a next fire time for. For
	 * example, ids [4, 7, 9] where 7 has no next fire time give 2.
	 */
	private int getFutureUpdateJobsCount(String repId) throws Exception {
		Timestamp currentDate = DateUtil.getCurrentDate();
		SchedulerDAO schedulerDAO = (SchedulerDAO) AMBeanFactory.get("schedulerDAO");
		int scheduledCount = 0;
		List<Integer> scheduleList = homeJdbcTemplate.query("ARCHIVE#GET_FUJOBCOUNT_MR_AREA#SELECT", 1,
				new Object[] { currentDate,repId }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
					throws SQLException {
			
						int scheduleId = rs.getInt("SCHEDULE_ID");
						return scheduleId;
					}
				});
		for (Integer integer : scheduleList) {
			int scheduleId = integer;
			if (schedulerDAO.getNextFireTime(scheduleId) != null) {
				scheduledCount++;
			}

		}
		return scheduledCount;
	}

	
	
	/**
	 * Builds a map keyed by the job id as text, e.g. job 42 goes under "42"; if rows repeat a job
	 * id, the last row wins.
	 */
	@Override
	public Map<String, JobBean> getArchivedCycles(int amUserId, int repID) {

		Date currentDate = new Date(System.currentTimeMillis());
		Object[] args = { repID, amUserId, currentDate, currentDate };

		List<JobBean> archiveJobList = (ArrayList<JobBean>) homeJdbcTemplate.query(
				"FILE_ARCHIVE_AREA#CYCLE_DETAILS#GET", 
				1, 
				args, 
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						JobBean archiveJob = new JobBean();
						
						archiveJob.setJobId(rs.getInt("JOB_ID"));
						archiveJob.setName(rs.getString("JOB_NAME"));
						archiveJob.setStartDateString(rs.getString("START_DATE"));
						
						return archiveJob;
					}
				});

		Map<String, JobBean> archiveCycleMap = new HashMap<String, JobBean>();
		for (JobBean cycle : archiveJobList) {
			archiveCycleMap.put(cycle.getJobId() + "", cycle);
		}

		return archiveCycleMap;
	}
		
	/**
	 * Finds jobs whose definition is linked to the entity through XA_DEFN_ENTITY and whose
	 * destination repository is repID, and returns them keyed by job id text. It returns null, not
	 * an empty map, both when nothing matches and when any exception occurs, so callers must check
	 * for null.
	 */
	@Override
	public HashMap<String, JobBean> getArchivedCycles(String entity_id,int amUserId, int repID) {
		Statement stmt = null;
		ResultSet rs=null;
		Connection conn = null;
		ILMMetadataDAOImpl dao=(ILMMetadataDAOImpl)AMBeanFactory.get("ILMMetadataDAO");
		try{
		// A non-numeric entity_id throws NumberFormatException here, which the outer catch turns
		// into a null result.
		String metaTableIdString=dao.getEntityMetaTableIdString(Integer.parseInt(entity_id));
		
		String sql=" SELECT DISTINCT AM_JOBS .* FROM AM_JOBS AM_JOBS, AM_META_TABLES AMT "
				+" WHERE  AM_JOBS.JOB_ID = AMT.APPLIMATION_JOB_ID "
				+" AND AMT.META_TABLE_ID IN ("+metaTableIdString+")";

		String sqlMaxJobId="select * from AM_JOBS AMJ,AM_DEFN AMD,XA_DEFN_ENTITY XDE where XDE.DEFN_ID=AMD.DEFN_ID "
						+"AND XDE.DEFN_ID=AMJ.DEFN_ID AND XDE.ENTITY_ID=?" 
						+ " AND AMD.DEST_REP_ID=? ";
		String parser="ORACLE|addFieldMetadata?true";
		logger.debug("Executing " + sqlMaxJobId);
		// entity_id is bound as a String and repID as an int, in the order of the two
		// placeholders.
		List<JobBean> jobList=homeJdbcTemplate.query(sqlMaxJobId,new Object[] { entity_id,repID },new RowMapper() {
			public Object mapRow(ResultSet rs, int arg1) throws SQLException {
				JobBean jobBean = new JobBean();
				// JOB_ID is read as text and parsed; a null JOB_ID throws NumberFormatException,
				// which ends in the null return below.
				jobBean.setJobId(Integer.parseInt(rs.getString("JOB_ID")));
				jobBean.setName(rs.getString("JOB_NAME"));
				jobBean.setStartDate(rs.getDate("START_DATE"));
				

				return jobBean;
			}
		});
		

		HashMap<String, JobBean> jobDetail = new HashMap<String, JobBean>();
		
		
		for(JobBean jobBean : jobList)
		{
			jobDetail.put(Integer.toString(jobBean.getJobId()), jobBean);
		}

		if(jobDetail.size()>0)
		{
			return jobDetail;
		}
		else
		{
		logger.debug("No archived cycles found");
		return null;
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Reads the source-structure flag from the repository attribute, then delegates; the overload
	 * takes the entity id first, so the argument order differs from this signature.
	 */
	@Override
	public Map<String, String> getTableSchemaMap(int repId, int entityId,
			int sourcePlatformId) throws Exception {
		return getTableSchemaMap(entityId, isSourceStructureSupported(repId), repId,
				sourcePlatformId);
	}
	
	/**
	 * Turns the archive metadata's table-to-schema map into one holding the schema names that the
	 * source platform's FASConnection resolves for sourceRepId. For example, {"ORDERS" -> "S1"}
	 * becomes {"ORDERS" -> getSchemaName(rep, "S1")} plus an AM_ATTACHMENTS entry.
	 */
	public Map<String, String> getTableSchemaMap(int entity_id,boolean isSourceStructureSupported, 
			int sourceRepId, int sourcePlatformId) {
			ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO)	AMBeanFactory.get("archiveMetadataDAO");
		Map<String, String> tableSchemaMap = archiveMetadataDAO.getTableSchemaMap(entity_id);
		FASConnection fasConnection = (FASConnection) AMBeanFactory.get("FASConnection",sourcePlatformId);
	
		String schemaName = "";
		Map<String, String> tableDefaultSchemaMap = new HashMap<String, String>();
		for(String tableName : tableSchemaMap.keySet()){
			schemaName = fasConnection.getSchemaName(sourceRepId,tableName);
			// The metadata schema, not the table name, is what gets passed to getSchemaName to get
			// the stored value.
			tableDefaultSchemaMap.put(tableName, fasConnection.getSchemaName(sourceRepId,tableSchemaMap.get(tableName)));
		}
		tableSchemaMap = tableDefaultSchemaMap;
			// AM_ATTACHMENTS is always added, whatever tables the entity has; the query builders
			// below skip that name for this reason.
			tableSchemaMap.put("AM_ATTACHMENTS", fasConnection.getSchemaName(sourceRepId,fasConnection.getDefaultSchemaName()));
		return tableSchemaMap;
	}
	
	/**
	 * A repID of 0 short-circuits to false with no lookup; otherwise the result is true only when
	 * the attribute exists and equals "Y" ignoring case.
	 */
	@Override
	public boolean isSourceStructureSupported(int repID) throws Exception {
		
		boolean isSourceStructureSupported = false;
		if(repID != 0){
			DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			RepositoryAttributeBean repositoryAttributeBean = 
					dataRepositoryDAO.getRepositoryAttributeValue("SUPPORT_SOURCE_STRUCTURE", repID);
	
			if(repositoryAttributeBean != null && "Y".equalsIgnoreCase(repositoryAttributeBean.getAttributeValue())){
				isSourceStructureSupported = true;
			}
		}	
		
		return isSourceStructureSupported;
	}
	
	
/**
 * Maps column names to data types for every meta table named tableName that belongs to the entity,
 * as either an entity table or a reference table. The raw connection comes straight from the data
 * source and is handed back in the finally block through DataSourceUtils.
 */
@Override
public HashMap<String, String> getMetaColumnTypes(String tableName,
		boolean isRefTable, String entityId, int repId) {
	// The entity id fills both subqueries, so a column is found whether the table is registered as
	// an entity table or as a reference table.
	String sqlHome = "SELECT META_COLUMN_NAME,DATA_TYPE FROM AM_REP_TABLE_COLUMNS WHERE META_TABLE_NAME=? "
	+ " AND ( META_TABLE_ID IN (SELECT META_TABLE_ID FROM XA_ENTITY_TABLES WHERE ENTITY_ID=?"
	+ " )"
	+ "   OR  META_TABLE_ID IN (SELECT META_TABLE_ID FROM XA_ENTITY_REF_TABLES WHERE ENTITY_ID=?"
	+ " ) ) ";
HashMap<String, String> columnTypes = null;
Connection conn = null;
PreparedStatement stmt = null;
ResultSet rs = null;
try {

	try {
		conn = homeJdbcTemplate.getDataSource().getConnection();
	} catch (Exception e1) {
		e1.printStackTrace();
	}

	stmt = conn.prepareStatement(sqlHome);
	stmt.setString(1, tableName);
	stmt.setString(2, entityId);
	stmt.setString(3, entityId);

	logger.debug("Executing  " + sqlHome);

	rs = stmt.executeQuery();

	if (rs == null) {
		return columnTypes;
	}

	columnTypes = new HashMap<String, String>();

	while (rs.next()) {
		// A non-null type is trimmed, e.g. "VARCHAR2  " becomes "VARCHAR2", and a null type stays
		// null; when several meta tables share a column name, the last row overwrites the earlier
		// ones.
		columnTypes
				.put(rs.getString("META_COLUMN_NAME"),
						(rs.getString("DATA_TYPE") != null ? rs
								.getString("DATA_TYPE").trim() : rs
								.getString("DATA_TYPE")));
	}
	rs.close();
	return columnTypes;
} catch (Exception e) {
	e.printStackTrace();
	return columnTypes;
} finally {
	try { if (rs != null) rs.close(); } catch (SQLException e) { }
	try { if (stmt != null) stmt.close(); } catch (SQLException e) { }
	DataSourceUtils.releaseConnection(conn, homeJdbcTemplate.getDataSource());
}
}

/** Whether the template's data source hands out a closed connection; the connection is given back. */
public static boolean isConnectionClosed(JdbcTemplate jdbcTemplate) throws SQLException {
	Connection connection = DataSourceUtils.getConnection(jdbcTemplate.getDataSource());
	try {
		return connection.isClosed();
	} finally {
		DataSourceUtils.releaseConnection(connection, jdbcTemplate.getDataSource());
	}
}

/**
 * Turns a delete statement into a urowid select, runs it through SandCLI, writes each urowid as a
 * logical-delete line to a dat file, and applies that file with updatetables. It returns the
 * number of urowids, but only once the dat file has been removed. The query must contain an
 * upper-case "FROM": with no match, indexOf gives -1 and substring throws.
 */
public long executeUpdateQuery(String query,int repId,String comment,int jobStepId,String tableName,int metaTableId)throws Exception {

	DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
	
	// Everything from the first "FROM" onward is kept, e.g. `DELETE FROM S.T T WHERE
	// APPLIMATION_JOB_ID = 5` becomes `SELECT urowid('<quoted T>') FROM S.T T WHERE
	// APPLIMATION_JOB_ID = 5`.
	query = "SELECT urowid('"+StringUtil.surroundWith(tableName, "\"")+"') "+ query.substring(query.indexOf("FROM"));
	
	logger.debug("modified delete stmt for SAND is "+query);
	
	long deleteCount = 0;
	HashMap<String, String> repAttrs = repDAO
							.getRepositoryAttributeNameValue(repId);

	repDAO.getPlatformIdOfRepository(repId);
	
	String ssaConnection 	= repAttrs.get("SM_ARCHIVE_NAME");
	String ssaDatabase 		= repAttrs.get("SSA_DATABASE");
	String ssaDatabaseUser 	= repAttrs.get("SSA_ARCHIVE_USER");
	String ssaPassword 		= repAttrs.get("SSA_ARCHIVE_PASSWORD");
	String archiveFolder 	= repAttrs.get("SM_ARCHIVE_NAME");		    		    

	RandomAccessFile out_file = new RandomAccessFile(new File(repAttrs.get("REP_DIRECTORY"), jobStepId + "_" + metaTableId + "_deleteStmt.out"), "rw");
	Encryptor encryptor = (Encryptor) AMBeanFactory.get("encryptor");
	// The password is decrypted inside the attribute map itself, so both SandCLI and the ssaadmin
	// login string below get the plain value.
	repAttrs.put("SSA_ARCHIVE_PASSWORD", (encryptor.decrypt(repAttrs.get("SSA_ARCHIVE_PASSWORD"))));
	
	ArrayList<String> urowids = new ArrayList<String>();	 
	SandCLI sandCLI = new SandCLI();
	
	
	StringBuffer selectCommand = new StringBuffer(query);
	selectCommand.append(";");
	
	List<String> commandList = new ArrayList<String>();
	// The session setting goes in the same command list ahead of the select, so it applies to the
	// select.
	commandList.add("ALTER SESSION SET HIDEMETAFIELDS=0;");
	commandList.add(selectCommand.toString());
	logger.info("selectCommand ----> " + selectCommand);
	List<String> output = sandCLI.execCommand(repAttrs, false, commandList, null, "Error : select urowid() failed ");
	// Walks upward from the third-last output line to the dashed separator, collecting each
	// trimmed line. For example, with six lines [header, dashes, r1, r2, x, y], i starts at 3 and
	// collects r2, then r1, then stops at index 1; the urowids come out in reverse order, and
	// index 0 is never read.
	for(int i = (output.size()-3); i > 0; i--){
		
		 if(output.get(i).trim().equals("--------------------"))
		 {
			 break;
		 }
		 else{
			 urowids.add(output.get(i).trim());
		 }
	}
	
	// The file name combines repository, job step and meta table ids under user.dir/webapp/tmp. If
	// the file already exists, createNewFile returns false and nothing is written, so any existing
	// content is applied instead.
	File datFile = new File(System.getProperty("user.dir") + File.separator + "webapp" + File.separator + "tmp" + File.separator + repId + "_" + jobStepId + "_" + metaTableId + "_update.dat");
	Writer outToFile = null;
	boolean success = datFile.createNewFile();
	logger.debug("File creation:" +success);
	if(success){
			outToFile	= new BufferedWriter(new FileWriter(datFile));
			
			for(int i = 0; i < urowids.size();i++){
					
					// Each line has the form "<urowid> $LOGICALDELETE$ 1", one per urowid.
					String line =  urowids.get(i) +" $LOGICALDELETE$ 1";
					outToFile.write(line);
				    ((BufferedWriter) outToFile).newLine();	
			}
			outToFile.close();
	}   
	String datFilePath = datFile.getAbsolutePath();
	
	File file       =  new File(datFilePath);
	
	// An empty file, meaning no urowids, skips the CLI call entirely; the count then ends up 0
	// from the empty list.
	if (file.length() > 0) {
	     
	       try
	       {	           
	           StringBuffer logicalDeleteCommand 	= 	new StringBuffer("updatetables +systemcolumns ");
	           logicalDeleteCommand.append(datFilePath);
	           // The login string is built from the repository's host, port and user attributes
	           // together with the decrypted password.
	           String updateQuery = "ssaadmin -h "+repAttrs.get("SSA_HOST")+" -p "+repAttrs.get("SSA_EXE_PORT")+" -l "+repAttrs.get("SSA_ARCHIVE_USER")+"/"+repAttrs.get("SSA_ARCHIVE_PASSWORD");

	           
	           logger.info("logicalDeleteCommand ----> " + logicalDeleteCommand);
	           
	           sandCLI.execCommand(repAttrs, logicalDeleteCommand.toString().trim(), 
	        		   null, "Error: logical delete  failed",
	        		   updateQuery.trim(), true, true);	           
	           
	       }catch(Exception e){
	    	   
	    	   // Rethrowing leaves the count at 0, and the finally block below still removes the
	    	   // dat file.
	    	   throw e;
	    	   
	       }finally{
	    	   // removing dat file
	           if(datFilePath != null && file.exists()) 
	           {
	               File removeFile = new File(datFilePath);
	               if(removeFile.delete())
	               {
	                   logger.debug("Dat file for delete removed:" +datFilePath);
	                   // The count is set only when the file is actually removed, so a dat file
	                   // that stays behind reports 0 rows.
	                   deleteCount = urowids.size();
	               }
	               else
	               {
	                   logger.debug("Dat file could not be removed from " +datFilePath);
	               }
	           }  
	           
	       }

	}
	
	// Handles the empty-file path, where the block above was skipped; once that block has removed
	// the file, exists() is false and this step is passed over.
	if(datFilePath != null && file.exists()) 
   {
       File removeFile = new File(datFilePath);
       if(removeFile.delete())
       {
           logger.debug("Dat file for delete removed:" +datFilePath);
           deleteCount = urowids.size();
       }
       else
       {
           logger.debug("Dat file could not be removed from " +datFilePath);
       }
   }
	
	return deleteCount;

}

	/**
	 * For each table except AM_ATTACHMENTS, yields " SELECT count(*) FROM schema.table table WHERE
	 * APPLIMATION_JOB_ID =  42" for archive job 42. Each name goes through StringUtil.surroundWith
	 * with a double quote, and the table name also serves as the alias.
	 */
	@Override
	public Map<String, String> buildRowCountQueryMapForCycleRestore(
			int archiveJobId, Set<String> restoreTableNameList,
			Map<String, String> tableSchemaMap) throws Exception {
		Map<String, String> tableSearchQueryMap = new HashMap<String, String>();

		
		for (String tableName : restoreTableNameList) {
			if(!"AM_ATTACHMENTS".equalsIgnoreCase(tableName)){
			StringBuffer query = new StringBuffer();
			query.append(" SELECT count(*) FROM ")
					.append(StringUtil.surroundWith(tableSchemaMap.get(tableName), "\"")).append(".")
					.append(StringUtil.surroundWith(tableName, "\"")).append(" ")
					.append(StringUtil.surroundWith(tableName, "\""))
					.append(" WHERE ").append("APPLIMATION_JOB_ID").append(" =  ")
					.append(archiveJobId);

			tableSearchQueryMap.put(tableName, query.toString());
			}
		}

		return tableSearchQueryMap;
	}

	/**
	 * Same shape as the cycle count query but without the job filter, so it counts every row in
	 * the table.
	 */
	@Override
	public Map<String, String> buildTotalRowCountQueryMap(
	        Set<String> restoreTableNameList,
	        Map<String, String> tableSchemaMap) throws Exception {
	    Map<String, String> tableSearchQueryMap = new HashMap<String, String>();
	    
	    for(String tableName  : restoreTableNameList){
	    	if(!"AM_ATTACHMENTS".equalsIgnoreCase(tableName)){
		        StringBuffer query = new StringBuffer();
		        query.append(" SELECT count(*) FROM ").append(
		                StringUtil.surroundWith(tableSchemaMap.get(tableName), "\""))
		                .append(".").append(
		                StringUtil.surroundWith(tableName, "\"")).append(" ").append(
		                StringUtil.surroundWith(tableName, "\""));
		        tableSearchQueryMap.put(tableName, query.toString());
	    	}
	    }
	        
	    return tableSearchQueryMap;
	}
	
	/**
	 * Keeps only tables written by steps that are part of the copy-to-staging step and insert into
	 * a table, mapping each name to its meta table id. Steps are visited in list order, and the
	 * first step to claim a name wins, because names already in the map are skipped.
	 */
	@Override
	public Map<String, Integer> getRestoreTableNameIdMap(int entityId) {
		ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO");
		List<EntityTableBean> entityTableList = archiveMetadataDAO.getEntityTables(entityId);
		List<EntityStepBean> entityStepList = archiveMetadataDAO.getEntitySteps(entityId); 

		Map<String, Integer> restoreTableNameIdMap = new HashMap<String, Integer>();		
		for (EntityStepBean entityStepBean : entityStepList) {
			for(EntityTableBean entityTableBean : entityTableList){
				if (entityStepBean.isPartOfCopyToStagingStep() && archiveMetadataDAO
						.isStepInsertIntoTable(entityStepBean) && (!restoreTableNameIdMap.keySet()
						.contains(entityTableBean.getName()))) {
					if(entityStepBean.getEntityTableId() == entityTableBean.getId()) {
					    restoreTableNameIdMap.put(entityTableBean.getName(),
						entityTableBean.getMetaTableId());
					    break;
					}
				}
			}
		}

		return restoreTableNameIdMap;
	}
	
	/**
	 * Uses the entity's driving table id when it is set; otherwise it takes the first meta table
	 * id, which throws IndexOutOfBoundsException if the entity has no meta tables.
	 */
	@Override
	public int getDrivingTableId(int entityId) {
		
		ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO");
		EntityBean entity = archiveMetadataDAO.getEntityDetails(entityId);
		
		int drivingTableId = 0;
		if (entity.getDrivingTableId() != null) {
			drivingTableId = Integer.parseInt( entity.getDrivingTableId());
		} else {
			// Use 1st table of the cycle entity as driving table
			drivingTableId = (Integer) archiveMetadataDAO.getEntityMetaTableIds(entityId).get(0);
		}
		return drivingTableId;
	}

	/**
	 * Turns each "table.*" search query into a count query by replacing both the quoted and the
	 * plain projection with count(*). Every name in the set must have an entry in serachQueryMap:
	 * a missing entry leaves existingQuery null and the replace throws NullPointerException. Since
	 * the builders omit AM_ATTACHMENTS, the set must not contain that name.
	 */
	@Override
	public Map<String, String> populateQueriesWithRowCountClause(
			Set<String> restoreTableNameList, int srcRepoId, int entityId,
			Map<String, String> serachQueryMap,
			Map<String, List<ColumnBean>> tableColumnListMap,
			JdbcTemplate targetJdbcTemplate, int restoreJobId)
			throws Exception {
		Map<String, String> resttoreTableSerachQueryMap = new HashMap<String, String>();
		for (String tableName : restoreTableNameList) {
			String existingQuery;
				existingQuery = serachQueryMap.get(tableName);
				existingQuery = existingQuery.replace(
						StringUtil.surroundWithQuotes(tableName) + ".*",
						" count(*) ");
				existingQuery = existingQuery.replace(tableName
						+ ".*", " count(*) ");
			resttoreTableSerachQueryMap.put(tableName, existingQuery);
		}
		return resttoreTableSerachQueryMap;
	}


	/**
	 * Builds the row-fetching form of the cycle query, " SELECT table.* FROM schema.table table
	 * WHERE APPLIMATION_JOB_ID =  <job>", skipping AM_ATTACHMENTS; the populate methods later
	 * rewrite the "table.*" part.
	 */
	@Override
	public Map<String, String> buildSearchQueryMapForCycleRestore(
			int archiveJobId, Set<String> restoreTableNameList,
			Map<String, String> tableSchemaMap) throws Exception {
		Map<String, String> tableSearchQueryMap = new HashMap<String, String>();

		for (String tableName : restoreTableNameList) {
			if(!"AM_ATTACHMENTS".equalsIgnoreCase(tableName)){
			StringBuffer query = new StringBuffer();
			query.append(" SELECT ")
					.append(StringUtil.surroundWith(tableName, "\""))
					.append(".* FROM ")
					.append(StringUtil.surroundWith(tableSchemaMap.get(tableName), "\"")).append(".")
					.append(StringUtil.surroundWith(tableName, "\"")).append(" ")
					.append(StringUtil.surroundWith(tableName, "\""))
					.append(" WHERE ").append("APPLIMATION_JOB_ID").append(" =  ")
					.append(archiveJobId);

			tableSearchQueryMap.put(tableName, query.toString());
			}
		}

		return tableSearchQueryMap;
	}
	

	/**
	 * Replaces each query's "table.*" with an explicit column list built from the source
	 * metadata's column types. It records the matching ColumnBean list in the caller's
	 * tableColumnListMap, which restoreData later uses for the insert. Column order follows
	 * HashMap iteration, but the select list and the bean list are built in the same loop, so they
	 * stay aligned.
	 */
	@Override
	public Map<String, String> populateQueriesWithColumns(
			Set<String> restoreTableNameList,
			int srcRepoId,
			int entityId,
			Map<String, String> serachQueryMap,
			Map<String, java.util.List<com.applimation.domain.impl.ColumnBean>> tableColumnListMap,
			JdbcTemplate targetJdbcTemplate,
			int restoreJobId)
			throws Exception {			
		Map<String, String> resttoreTableSerachQueryMap = new HashMap<String, String>();
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		int srcPlatformId = repDAO.getPlatformIdOfRepository(srcRepoId);
		// The column types come from the RestoreDataDAO bean registered for the source
		// repository's platform, which may be a different implementation from this one.
		RestoreDataDAO restoreDataDAO = (RestoreDataDAO) AMBeanFactory.get("restoreDataDAO", srcPlatformId);
		

	    for (String tableName : restoreTableNameList) {
	        List<com.applimation.domain.impl.ColumnBean> columnListArray = new ArrayList<com.applimation.domain.impl.ColumnBean>();
	        
	        Map<String, String> columnNameTypes = restoreDataDAO.getMetaColumnTypes(tableName, false, entityId+"", srcRepoId);
	        StringBuffer columnList = new StringBuffer("");
	        boolean isOnlieArchiveTable = false;
	        try {
	            // The "where 1=0" probe returns no rows and only its metadata is read; any
	            // failure, such as the table not existing on the target, counts as having no
	            // APPLIMATION_JOB_ID column.
	            SqlRowSet rowSet = targetJdbcTemplate.queryForRowSet("Select * from " + tableName + " where 1=0");
                String[] columnNames = rowSet.getMetaData().getColumnNames();
                for(String columnName : columnNames) {
                    if ("APPLIMATION_JOB_ID".equalsIgnoreCase(columnName)) {
                        isOnlieArchiveTable = true;
                        break;
                    }
                }
            } catch (Throwable t) {
                isOnlieArchiveTable = false;
            }
	        
	        if(columnNameTypes!=null)
	        {
	            for(Map.Entry<String, String> columnEntry: columnNameTypes.entrySet())
	            {
	            	String columnName = columnEntry.getKey();
                    // By Java precedence, the first test applies only to APPLIMATION_JOB_ID: that
                    // column is dropped only when the target lacks it. APPLIMATION_SCHEMA_ID,
                    // APP_ENTITY_TABLE_ID and ROWID-typed columns are always dropped.
                    if (!isOnlieArchiveTable && columnName.trim().equalsIgnoreCase("APPLIMATION_JOB_ID")
	            			|| columnName.trim().equalsIgnoreCase("APPLIMATION_SCHEMA_ID")
	    	            	|| columnName.trim().equalsIgnoreCase("APP_ENTITY_TABLE_ID") 
	    	            	|| columnNameTypes.get(columnName).equalsIgnoreCase("ROWID")) {
	                    continue;
	                }

	                if (columnList != null && columnList.length() > 0) {
	                    columnList.append(" , ");
	                }

                    // When the target keeps APPLIMATION_JOB_ID, its source value is replaced with
                    // the literal restore job id. For example, ID plus APPLIMATION_JOB_ID with
                    // restoreJobId 77 gives "T"."ID" , 77 (quoting via surroundWith).
                    if (columnName.trim().equalsIgnoreCase("APPLIMATION_JOB_ID")) {
	                    columnList.append(restoreJobId);
	                } else {
	                    columnList.append(StringUtil.surroundWith(tableName, "\""));
	                    columnList.append(".").append(StringUtil.surroundWith(columnName, "\""));
	                }
	               
	                com.applimation.domain.impl.ColumnBean cBean = new com.applimation.domain.impl.ColumnBean();
	                cBean.setColumnName(columnName);
	                
	                cBean.setColumnType((columnNameTypes.get(columnName) == null) ? "" : columnNameTypes.get(columnName));
	                
	                columnListArray.add(cBean);
	            }
	        }
	        
	        // The list is stored before the emptiness check, so the caller's map holds an empty
	        // list even when the exception below is thrown.
	        tableColumnListMap.put(tableName, columnListArray);
	        
	        if (columnListArray.size() == 0) {
	            throw new Exception("Cannot retrieve column datatypes for the table.");
	        }
	        
	        String existingQuery;
	        
	        existingQuery = serachQueryMap.get(tableName);
	        // Both the quoted and the plain projection are replaced, so the rewrite works
	        // whichever form the query was built with.
	        existingQuery = existingQuery.replace(StringUtil.surroundWith(tableName, "\"") + ".*", columnList.toString());
	        existingQuery = existingQuery.replace(tableName + ".*", columnList.toString());
	        
	        resttoreTableSerachQueryMap.put(tableName, existingQuery);
	    }
	    return resttoreTableSerachQueryMap;
	}
	
	/**
	 * Indexes the target repository's attributes by name (a repeated name keeps the last one) and
	 * lets the platform's ArchiveUtilsDAO adjust the schema names. It returns APPS_USERNAME, and
	 * throws NullPointerException if that attribute is missing.
	 */
	@Override
	public String getTargetAppsSchemaName(int targetRepoId, int platformId) throws Exception {
	    
	    DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
	    ArchiveUtilsDAO arcUtilsDAO = (ArchiveUtilsDAO) AMBeanFactory.get("archiveUtilsDAO", platformId);
	    List<RepositoryAttributeBean> repositoryAttributeList = dataRepositoryDAO.getRepositoryAttributes(targetRepoId);
	    Map<String, RepositoryAttributeBean> repositoryAttributeMap = new HashMap<String, RepositoryAttributeBean>();
	    
	    for(RepositoryAttributeBean repositoryAttributeBean : repositoryAttributeList){
	    	repositoryAttributeMap.put(repositoryAttributeBean.getAttributeName(),repositoryAttributeBean);
	    }
	    
	    repositoryAttributeMap = arcUtilsDAO.fixSchemaName(repositoryAttributeMap);
	    
	    String targetAppsSchemaName = repositoryAttributeMap.get("APPS_USERNAME").getAttributeValue();

	    return targetAppsSchemaName; 
	}
	
	/**
	 * Does nothing and returns 0 unless the definition's row-count report flag for this entity and
	 * step is "Y". Otherwise it finds or creates the step's "Rowcount Report" and returns its id.
	 * For cycle restores it also fills in the total transaction count parameter when that is still
	 * empty.
	 */
	@Override
	public int createRowCountReport(Integer jobStepId,
			Map<String, Object> args, Map<String, Integer> restoreTableNameIdMap,
			Map<String, String> serachQueryMap, Map<String, String> srcTableSchemaMap, int srcRepoId) throws Exception {


		ArchiveReportsDAOImpl archiveReportsDAO = (ArchiveReportsDAOImpl) AMBeanFactory.get("archiveReportsDAO");
		
		
		int jobStepReportId = 0;
		
		// The entity id must be stored in args as a String because of the cast, while the
		// definition id may be any object whose text parses as an int.
		int entityId = Integer.valueOf((String)args.get(RestoreDataServiceImpl.PARAM_ENTITY_ID));
		int definitionId = Integer.valueOf(args.get(RestoreDataServiceImpl.PARAM_DEFN_ID).toString());

		ArchiveDefnDAO archiveDefnDAO = (ArchiveDefnDAO) AMBeanFactory.get("archiveDefnDAO");
		DefinitionBean definitionBean = archiveDefnDAO.getDefinitionDetails(definitionId);
		
	    DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		
		if("Y".equalsIgnoreCase(archiveDefnDAO.getRowCountReportFlag(definitionId, entityId, jobStepId))){
			try {
				
				jobStepReportId = 
					archiveReportsDAO.getAmJdbcTemplate().queryForInt(
							"AM#REPORT_ID#SELECT", 
							archiveReportsDAO.getHomePlatformId(), 
							new Object[]{new Integer(jobStepId), "Rowcount Report"});
				
			} catch (Exception e) {
				// no report yet; it is created below
			}
			
			// A zero id, whether looked up or left over from the failed lookup, leads to an insert
			// followed by a second lookup, so the id returned always comes from the table.
			if(jobStepReportId == 0) {

				archiveReportsDAO.getAmJdbcTemplate().update(
						"AM#REPORT#INSERT",
						archiveReportsDAO.getHomePlatformId(), 
						new Object[]{new Integer(jobStepId), "Rowcount Report", Calendar.getInstance().getTime()});
				
				jobStepReportId = archiveReportsDAO.getAmJdbcTemplate().queryForInt(
								"AM#REPORT_ID#SELECT", 
								archiveReportsDAO.getHomePlatformId(), 
								new Object[]{new Integer(jobStepId), "Rowcount Report"});
			}
			
			if(RestoreDataServiceImpl.RESTORE_TYPE_CYCLE.equalsIgnoreCase((String)args.get(RestoreDataServiceImpl.PARAM_RESTORE_TYPE))){
				JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao");
				List<JobStepParamsBean> jobStepParamList = jobDAO.getJobStepParams(jobStepId);
				boolean hasTotalCycleTxnCountParam = false;
				
				// A parameter that exists but holds a null value counts as absent, which triggers
				// the count below.
				for (JobStepParamsBean jobStepParamsBean : jobStepParamList) {
					if(jobStepParamsBean.getName().equalsIgnoreCase(RestoreDataServiceImpl.PARAM_TOTAL_TRANSACTION_COUNT)){
						if(jobStepParamsBean.getValue() != null){
							hasTotalCycleTxnCountParam = true;
						}
					}
				}
				
				if(!hasTotalCycleTxnCountParam){
					ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO"); 
					String drivingTableName = archiveMetadataDAO.getDrivingTableName(entityId);
					// Without a configured driving table, the entity's first table is counted
					// instead.
					if(drivingTableName == null){
						drivingTableName = ((EntityTableBean) archiveMetadataDAO.getEntityTables(entityId).get(0)).getName();
					}
					
					// For job "42" this gives SELECT COUNT(*) FROM schema.table WHERE
					// APPLIMATION_JOB_ID = 42; the job id is inserted unquoted, so it must be
					// numeric text.
					String totalCycleTxnCountQuery = 
						"SELECT COUNT(*) FROM " + StringUtil.surroundWith(srcTableSchemaMap.get(drivingTableName), "\"")+ "."
						+ StringUtil.surroundWith(drivingTableName, "\"") + " WHERE " + "APPLIMATION_JOB_ID" + " = " +  
						(String)args.get(RestoreDataServiceImpl.PARAM_JOB_ID);

					FASConnectionFactory connectionFactory = 
						(FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", definitionBean.getSourcePlatformId());
					
					// The count runs against the source repository, through the connection factory
					// of the definition's source platform.
					JdbcTemplate npSrcJdbcTemplate = 
						connectionFactory.getFASJdbcTemplate(
								repDAO.getRepositoryDetails(srcRepoId), true, new ArrayList<>(), new TableBean());
					long totalCycleTxnCount = npSrcJdbcTemplate.queryForLong(totalCycleTxnCountQuery);
					
					// Every parameter with the matching name is updated, including any that
					// already held a value.
					for (JobStepParamsBean jobStepParamsBean : jobStepParamList) {
						if(jobStepParamsBean.getName().equalsIgnoreCase(RestoreDataServiceImpl.PARAM_TOTAL_TRANSACTION_COUNT)){
							jobDAO.updateJobStepParamValue(jobStepParamsBean.getId(), Long.toString(totalCycleTxnCount));
						}
					}
				}
			}
		}
		
		return jobStepReportId;
	}

	/**
	 * Resolves the source schemas itself and builds one job-filtered SELECT per table, skipping
	 * AM_ATTACHMENTS. With refLocation "DESTINATION" it covers every table in the schema map; any
	 * other value covers the entity's metadata tables. Unlike the set-based overload, the schema
	 * name is appended without surroundWith.
	 */
	@Override
	public Map<String, String> buildSearchQueryMapForCycleRestore(
			int archiveJobId, int entityId, int srcRepoId, String refLocation) throws Exception {

		DataRepositoryDAO dataRepositoryDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		int srcPlatformId = dataRepositoryDAO.getPlatformIdOfRepository(srcRepoId);

		Map<String, String> tableSchemaMap = getTableSchemaMap(srcRepoId, entityId, srcPlatformId);
	
		Map<String, String> tableSearchQueryMap = new HashMap<String, String>();
		if("DESTINATION".equalsIgnoreCase(refLocation)){
		for (Map.Entry<String, String> tableEntry : tableSchemaMap.entrySet()) {
			
			String tableName = tableEntry.getKey();
			if(!"AM_ATTACHMENTS".equalsIgnoreCase(tableName)){
			StringBuffer query = new StringBuffer();
			query.append(" SELECT ")
					.append(StringUtil.surroundWith(tableName, "\""))
					.append(".* FROM ")
					.append(tableSchemaMap.get(tableName)).append(".")
					.append(StringUtil.surroundWith(tableName, "\"")).append(" ").append(StringUtil.surroundWith(tableName, "\""))
					.append(" WHERE ").append("APPLIMATION_JOB_ID").append(" =  ")
					.append(archiveJobId);
			tableSearchQueryMap.put(tableName, query.toString());
			}
		}
		
		} else {
		
			ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO");
			List<EntityTableBean> entityTableList = archiveMetadataDAO.getEntityTables(entityId);
			
			for(EntityTableBean entityTableBean: entityTableList){
				String tableName = entityTableBean.getName();
				if(!"AM_ATTACHMENTS".equalsIgnoreCase(tableName)){
					StringBuffer query = new StringBuffer();
					query.append(" SELECT ")
					.append(StringUtil.surroundWith(tableName, "\""))
					.append(".* FROM ")
					.append(tableSchemaMap.get(tableName)).append(".")
					.append(StringUtil.surroundWith(tableName, "\"")).append(" ").append(StringUtil.surroundWith(tableName, "\""))
					.append(" WHERE ").append("APPLIMATION_JOB_ID").append(" =  ")
					.append(archiveJobId);
					tableSearchQueryMap.put(tableName, query.toString());
				}
			}
			
		}

		return tableSearchQueryMap;
	}

	/**
	 * Maps every entity table name to its meta table id, with no step filtering; if a name
	 * repeats, the last one wins.
	 */
	@Override
	public Map<String, Integer> getDeleteTableNameIdMap(int entityId) {
		ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO");
		List<EntityTableBean> entityTableList = archiveMetadataDAO.getEntityTables(entityId);

		Map<String, Integer> restoreTableNameIdMap = new HashMap<String, Integer>();
		for(EntityTableBean entityTableBean : entityTableList){
			restoreTableNameIdMap.put(entityTableBean.getName(), entityTableBean.getMetaTableId());
		}
		return restoreTableNameIdMap;
	}
	
	/**
	 * Orders tables for deletion: tables of other steps come first, and tables that a
	 * delete-from-source step removes from apps come last. For example, s1 deletes from A and s2
	 * copies B, which gives [B, A]: A enters the delete list at s1, then B enters the other list
	 * at s2, where A is skipped because it is already claimed.
	 */
	@Override
	public List<String> getDeleteTableNameList(int entityId) {
		ArchiveMetadataDAO archiveMetadataDAO = (ArchiveMetadataDAO) AMBeanFactory.get("archiveMetadataDAO");
		List<EntityTableBean> entityTableList = archiveMetadataDAO.getEntityTables(entityId);
		List<EntityStepBean> entityStepList = archiveMetadataDAO.getEntitySteps(entityId); 

		List<String> entityTableNameList = new ArrayList<String>();
		List<String> refTableNameList = new ArrayList<String>();
		for (EntityStepBean entityStepBean : entityStepList) {
			for(EntityTableBean entityTableBean : entityTableList){
				if (entityStepBean.isPartOfDeleteFromSourceStep()
						&& archiveMetadataDAO.isStepDeleteFromApps(entityStepBean) 
						&& !entityTableNameList.contains(entityTableBean.getName())){
					if(entityStepBean.getEntityTableId() == entityTableBean.getId()) {
						entityTableNameList.add(entityTableBean.getName());
						// A table that was first seen in another step moves to the delete list, so
						// no name appears in both lists.
						refTableNameList.remove(entityTableBean.getName());
						break;
					}
				} else {
					if (!refTableNameList.contains(entityTableBean.getName()) 
							&& !entityTableNameList.contains(entityTableBean.getName())) {
						if(entityStepBean.getEntityTableId() == entityTableBean.getId()) {
							refTableNameList.add(entityTableBean.getName());
							break;
						}
					}
				}
			}
		}
		refTableNameList.addAll(entityTableNameList);
		return refTableNameList;
	}
	/**
	 * Returns the first line of the step's per-table index file, or null when the file is missing;
	 * an empty file also gives null through readLine.
	 */
	public String getMaxRestoresdNpauniqueRecordIdex(int jobStepId,String tableName) throws FileNotFoundException, IOException{
		String maxRecordIndexFie = getMaxRestoredRecordIndexFile(jobStepId, tableName);
		if(new File (maxRecordIndexFie).exists()){
			RandomAccessFile raf = new RandomAccessFile (new File(maxRecordIndexFie), "r");
			try{
				return raf.readLine();
			} finally {
				raf.close();
			}
		} 
		return null;
	}

	/**
	 * Overwrites rather than appends: the file is deleted and recreated before the value is
	 * written with the platform charset. A value without a newline is read back whole by the
	 * method above.
	 */
	public void writeMaxRestoredNpauniqueRecordIdex(int jobStepId,String tableName,String recordIndex) throws FileNotFoundException, IOException{
		String maxRecordIndexFie = getMaxRestoredRecordIndexFile(jobStepId, tableName);
		File indexFile = new File (maxRecordIndexFie);
		if(indexFile.exists()){
			indexFile.delete();
		}
		indexFile.createNewFile();
		RandomAccessFile raf = new RandomAccessFile (new File(maxRecordIndexFie), "rw");
		try{
			raf.write(recordIndex.getBytes());
		} finally {
			raf.close();
		}
	}

	/**
	 * Drops the last three characters of the "/WEB" real path and appends tmp/restore, e.g.
	 * "/opt/ctx/WEB" becomes "/opt/ctx/tmp/restore/12_ORDERS.tmp" for step 12 and table ORDERS;
	 * the folder is created if missing.
	 */
	public String getMaxRestoredRecordIndexFile(int jobStepId,String tableName) {
		String strWebPath = AMBeanFactory.getContext().getRealPath("/WEB");
		String strContextPath = strWebPath.substring(0, strWebPath.length() -3);
		String restoreFolder = strContextPath + "tmp" + File.separator + "restore"; 
		if(!new File(restoreFolder).exists()){
			new File(restoreFolder).mkdirs();
		}
		String maxRecordIndexFie = restoreFolder + File.separator + jobStepId + "_"
									+ tableName + "." + "tmp";
		return maxRecordIndexFie;
	}

	/**
	 * A cycle id of 0 copies through the template it is given, using the configured commit
	 * interval. Any other cycle id swaps in an apps template for the target repository, passes no
	 * commit interval, and commits after the copy. The result is the row count that
	 * CopyTableDataDAO reports.
	 */
	@Override
	public long restoreData(String tableName, String srcSchemaName,
			String destSchemaName, List<com.applimation.domain.impl.ColumnBean> tableColumnList,
			String selectQuery, JdbcTemplate sourceJdbcTemplate,
			JdbcTemplate targetTemplate, int platformId, int targetRepId,
			int insertCommitInterval, int parallelInsertDegree, int fetchSize,
			int archiveCycleId, int jobStepId) throws Exception {
		CopyTableDataDAO copyTableDAO = (CopyTableDataDAO) AMBeanFactory.get("copyTableDataDAO",platformId);
		long restoreRowCount = 0;
		if (archiveCycleId == 0) {
			restoreRowCount = copyTableDAO.copyTableDataUsingJDBC(
					tableName, destSchemaName, tableColumnList,
					selectQuery, sourceJdbcTemplate, targetTemplate, -1,
					platformId, -1, targetRepId, Integer.toString(insertCommitInterval),
					Integer.toString(fetchSize), Integer.toString(parallelInsertDegree), null, 
					false, true);
		} else {
			// The caller's targetTemplate is ignored on this path and replaced by one built from
			// targetRepId.
			targetTemplate = JdbcTemplateFactory.getJdbcTemplateForApps(targetRepId, 1, false);
			String cycleRestoreSelectQuery = null;
				cycleRestoreSelectQuery = selectQuery;
			restoreRowCount += copyTableDAO.copyTableDataUsingJDBC(
					tableName, destSchemaName, tableColumnList,
					cycleRestoreSelectQuery, sourceJdbcTemplate, targetTemplate, -1,
					platformId, -1, targetRepId, null,
					Integer.toString(fetchSize), Integer.toString(parallelInsertDegree), null, 
					false, false);
			targetTemplate.getDataSource().getConnection().commit();
		}
		return restoreRowCount;
	}

	public AMJdbcTemplate getHomeJdbcTemplate() {
		return homeJdbcTemplate;
	}

	/**
	 * Must be called before any method that uses the home template; there is no other
	 * initialisation.
	 */
	public void setHomeJdbcTemplate(AMJdbcTemplate homeJdbcTemplate) {
		this.homeJdbcTemplate = homeJdbcTemplate;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}
	/**
	 * Removes one table's rows for the cycle from the source store through executeUpdateQuery and
	 * logs completion for the job step. When a report id is given, it then records the table's
	 * remaining row count in that report.
	 */
	@Override
	public void deleteDataFromFAS(int archiveCycleId, String deleteQuery,
			String tableName, int jobStepId, int deleteCommitInterval,
			String schemaName, int jobStepReportId, int sourceRepId,
			int metaTableId, Map<String, String> serachCriteria, JdbcTemplate srcFasJdbcTemplate,
			String tableCountQuery)
			throws Exception {
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		ArchiveReportsDAOImpl archiveReportsDAO = (ArchiveReportsDAOImpl) AMBeanFactory.get("archiveReportsDAO");
		
		FASConnectionFactory connectionFactory = (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory",repDAO.getPlatformIdOfRepository(sourceRepId));
		AMEngineLogAdvice amEngineLogAdvice = (AMEngineLogAdvice) AMBeanFactory.get("amEngineLogAdvice");
		
		// A closed connection gets a fresh template from the source platform's factory, and the
		// later count uses that template too.
		if(isConnectionClosed(srcFasJdbcTemplate)){
			logger.info("connection is closed getting new connection ");
			srcFasJdbcTemplate = connectionFactory.getFASJdbcTemplate(repDAO.getRepositoryDetails(sourceRepId), 
					true, new ArrayList<>(), new TableBean());
		}
		
		
		// Creating and closing a statement makes a broken connection fail here, before any file or
		// CLI work begins.
		Connection stmtConn = DataSourceUtils.getConnection(srcFasJdbcTemplate.getDataSource());
		try {
			Statement stmt = stmtConn.createStatement();
			stmt.close();
		} finally {
			DataSourceUtils.releaseConnection(stmtConn, srcFasJdbcTemplate.getDataSource());
		}
		
		long deleteRowCount = 0;		
		
		if (archiveCycleId == 0) {
			deleteRowCount = executeUpdateQuery(deleteQuery, sourceRepId, "Delete data failed ", jobStepId, tableName,metaTableId);
			
		} else {
			deleteRowCount = executeUpdateQuery(deleteQuery, sourceRepId, "Delete data failed ", jobStepId, tableName,metaTableId);
		}
		amEngineLogAdvice.message(jobStepId, "Completed Deleting data for the table : "+tableName);
		
		if (jobStepReportId != 0) {
			// Get Count from FAS and update report
			long preRestoreTableRowCount = srcFasJdbcTemplate.queryForLong(tableCountQuery);
			archiveReportsDAO.updateRowCount(false, jobStepReportId, metaTableId, preRestoreTableRowCount);
		}
	}

	
}
