/*
 * Records and reads per-file load status rows for file archive jobs, keyed by archive job, loader
 * job, job step and table id, through an AMJdbcTemplate that must be set before any call.
 * insertBcpStatus turns a BCP file name into a full path and hands a positional string list to
 * insertUpdateFileArchiveJobStatus. That method inserts a row only for status "not picked" when no
 * row yet exists for the file, and otherwise runs an update. The other methods read back statuses,
 * counts, BCP paths, table ids and data type mappings, and each keyed statement is passed
 * homePlatformId.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.jdbc.AMJdbcTemplate;
import com.valmeto.fas.dao.SandLoaderDAO;
import com.valmeto.fas.domain.JobStatusBean;
import com.valmeto.fas.loader.util.FasDataTypeMapper;
import com.valmeto.fas.util.SandConstants;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class SandLoaderDAOImpl implements SandLoaderDAO,SandConstants {
	
	private static final Log logger = LogFactory.getLog(SandLoaderDAOImpl.class);
	private AMJdbcTemplate amJdbcTemplate;
	
	/**
	 * Platform id passed with every keyed statement; it is 1 unless setHomePlatformId changes it.
	 */
	private int homePlatformId=1;
	
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}


	/**
	 * Builds the seven-element list that insertUpdateFileArchiveJobStatus reads by position:
	 * archive job id, loader job id, step id, table id, full path, status and timestamp, in that
	 * order.
	 */
	public void insertBcpStatus(String bcpFileName,String tableIdString,
			Integer loaderJobId,Integer loaderJobStepId,Integer archiveJobId,File jobDir,String status,long current_timestamp) {
		
		String jobDirPath=jobDir.getAbsolutePath();
		List<String> statusList=new ArrayList<String>();
		statusList.add(""+archiveJobId);
		statusList.add(""+loaderJobId);
		statusList.add(""+loaderJobStepId);
		// Parsing rejects a non-numeric table id before anything is written. The raw string, not
		// the parsed value, names the directory below, so "007" gives table id 7 but directory
		// 007.
		int tableId=Integer.parseInt(tableIdString);
		statusList.add(""+tableId);
		// strip compression extensions so that only the plain .bcp name is stored
		if(bcpFileName.endsWith(".bcp.zip"))   {
			// Removes ".zip" (4 chars), so "t1.bcp.zip" becomes "t1.bcp". Each of the three checks
			// strips at most one suffix.
			bcpFileName=bcpFileName.substring(0,bcpFileName.length()-4);
		}
		if(bcpFileName.endsWith(".bcp.gzip"))   {
			// Removes ".gzip" (5 chars). "t1.bcp.gzip" does not end in ".bcp.gz", so the next
			// check leaves it alone.
			bcpFileName=bcpFileName.substring(0,bcpFileName.length()-5);
		}
		
		if(bcpFileName.endsWith(".bcp.gz"))   {
			bcpFileName=bcpFileName.substring(0,bcpFileName.length()-3);
		}
		logger.info("insert bcpfile name "+bcpFileName+" set status to 'notpicked'");
		// Names that still lack ".bcp" after stripping, such as "t1.csv", are logged but never
		// recorded.
		if(bcpFileName.endsWith(".bcp")) {
			// The stored path is jobDir/tableIdString/name. For example, /stage/job with table
			// "12" gives /stage/job/12/t1.bcp on Unix.
			statusList.add(jobDirPath+File.separatorChar+tableIdString+File.separatorChar+bcpFileName);
			statusList.add(status);
			statusList.add(""+current_timestamp);
			insertUpdateFileArchiveJobStatus(statusList);
		}

	}
	
	
	
	/**
	 * Reads the positional list built by insertBcpStatus. A "not picked" status (any case) inserts
	 * only when GET#FILE#STATUS finds no row for the path and job keys, so repeating the call for
	 * the same file adds no second row. Any other status goes straight to the update statement.
	 */
	private void insertUpdateFileArchiveJobStatus(List<String> statusList) {
		// For the seven-element list, index size-2 is index 5, the same status value read below.
		String status=statusList.get(statusList.size()-2);
		int archive_jobid=Integer.parseInt(statusList.get(0));
		int filearchive_job_id=Integer.parseInt(statusList.get(1));
		int filearchive_job_step_id=Integer.parseInt(statusList.get(2));
		int meta_tableid=Integer.parseInt(statusList.get(3));
		String bcp_full_path=statusList.get(4);
		String statusis=statusList.get(5);
		String timestampis=statusList.get(6);
		long timestamp=Long.parseLong(timestampis);
		
		int updatedrows=0;
		if(status.equalsIgnoreCase("not picked")) {
			// The timestamp is handed over, but getFileStatus does not bind it, so the existence
			// check ignores time.
			List<String> statusIs=getFileStatus(bcp_full_path, archive_jobid, filearchive_job_id, filearchive_job_step_id, timestamp);
			logger.info("[insertUpdateFileArchiveJobStatus] status of file "+bcp_full_path+"  is  "+statusIs+"  "+((statusIs.size()==0)));
			if(statusIs.size()==0) {
				
					// The timestamp is bound in its string form, not as the parsed long.
					updatedrows = amJdbcTemplate.update("INSERT#FILEARCHIVE#JOB#STATUS", getHomePlatformId(), new Object[]
					    				{archive_jobid,filearchive_job_id,filearchive_job_step_id,meta_tableid,bcp_full_path,statusis,timestampis});
				
			}
			
		} else {
		
			updatedrows = amJdbcTemplate.update("UPDATE#FILEARCHIVE#JOB#STATUS", getHomePlatformId(), new Object[]
					    				{statusis,timestampis,bcp_full_path});
		
		}
		// Logs 0 when a "not picked" file already had a row and nothing was inserted.
		logger.info("updated rows are :: "+updatedrows);
		
	}
	
	


	

	/**
	 * Binds status, timestamp, path, archive job id and table id, in that order. tableName,
	 * loaderJobId and loaderJobStepId are not passed to the statement.
	 */
	public void updateBcpStatus(String bcpFilePath, String tableName,
			Integer tableId, Integer loaderJobId, Integer loaderJobStepId,
			Integer archiveJobId, String status, long current_timestamp) {
		
		
		int updatedrows = amJdbcTemplate.update("UPDATE#BCP#STATUS#GIVEN#BCP#ARCJOB#TABLEID", getHomePlatformId(), new Object[]
				    				{status,current_timestamp,bcpFilePath,archiveJobId,tableId});
		logger.info("update success rows update "+updatedrows);
	}

	

	/**
	 * Feeds a sample list whose status "CREATING NDL" takes the update branch, which needs
	 * amJdbcTemplate to be set.
	 */
	public static void main(String[] args) {
		List<String> statusList=new ArrayList<String>();
		statusList.add("1");
		statusList.add("2");
		statusList.add("2");
		statusList.add("-1");
		statusList.add("c:\\stage\\newone.bcp");
		statusList.add("CREATING NDL");
		statusList.add("121212");
		
		
		
		SandLoaderDAOImpl loaderDAO=new SandLoaderDAOImpl();
		loaderDAO.insertUpdateFileArchiveJobStatus(statusList);
		

	}





	public List<String> getNdlLoadingSuccessTables(int archiveJobId, int loaderJobId,
			int loaderJobStepId, long timeStamp) {
		
		
		
		// The archive job, loader job, step and timestamp are bound twice in the same order, eight
		// values in all. BCP_FILE_PATH is returned for each row.
		List bcpFileList = amJdbcTemplate.query("GET#METATABLEID#ALLBCP#COMPLETED", homePlatformId  ,		new Object[]{
																							archiveJobId,
																							loaderJobId,
																							loaderJobStepId,
																							timeStamp,
																							archiveJobId,
																							loaderJobId,
																							loaderJobStepId,
																							timeStamp
																							
																							},
						 	new RowMapper(){
											List<String> bcpFileList = new ArrayList<String>() ;
									        public Object mapRow (ResultSet rs, int rowNum ) throws SQLException
									        {
									           	String bcpfile = rs.getString("BCP_FILE_PATH") ;
									           	logger.info("bcpfile name for regsct is  "+bcpfile);
									           	return bcpfile;
									          }
											
											
											
										});
		return bcpFileList;
	}





	public List<Integer> allLoadDone(int archiveJobId, int loaderJobId,
			int loaderJobStepId, long current_TimeStamp) {
		
		// Returns the first column of each row as an Integer. A SQL NULL reads as 0 through
		// getInt.
		return amJdbcTemplate.query("FIND#ALL#BCP#LOADING#DONE",
									homePlatformId,
				 			new Object[]{
												archiveJobId,
												loaderJobId,
												loaderJobStepId,
												current_TimeStamp
									},
							 new RowMapper(){

								List<Integer>  intList = new ArrayList();
									
									        public Object mapRow (ResultSet rs, int rowNum ) throws SQLException
									        {
									        	Integer count=0;
									        			count=	rs.getInt(1);
									        	return count;
									                     
									          }
											

								
							});

	}



	public List<String> getjobStatus(int loaderJobId) {
		// Collects STATUS_CODE from each row returned for this loader job.
		List<String> jobStatus=amJdbcTemplate.query("GET#LOADERJOB#STATUS#BY#ID",
				homePlatformId,
				new Object[]{loaderJobId},	
				new RowMapper(){
					public Object mapRow (ResultSet rs, int rowNum ) throws SQLException
			        {
			        	String count="";
			        			count=	rs.getString("STATUS_CODE");
			        	return count;
			                     
			          }
				});
		return jobStatus;
	}





	public List<String> getFileStatus(String bcpFileIs,int archiveJobId,
				int fileArchiveJobId,int fileArchiveJobStepId,long current_timestamp) {
		
		// Matches on archive job, loader job, step and path. current_timestamp is not among the
		// bound values.
		return amJdbcTemplate.query("GET#FILE#STATUS",
				homePlatformId,
				new Object[]{archiveJobId,
							fileArchiveJobId,
							fileArchiveJobStepId,
							bcpFileIs
							},	
				new RowMapper(){
					
					List<String> statusList=new ArrayList<String>();
					public Object mapRow (ResultSet rs, int rowNum ) throws SQLException
			        {
						String status=rs.getString("STATUS");
			           return status;
			                     
			          }
				});


	}



	public List<String> getIncompleteFileStatus(int archiveJobId,
				int loaderJobId,int loaderJobStepId) {
		
		// Binds only the three job keys, with no timestamp filter, and returns the STATUS of each
		// row.
		return amJdbcTemplate.query("GET#NOT#COMPLETE#FILES#STATUS",
				homePlatformId,
				new Object[]{archiveJobId,
							loaderJobId,
							loaderJobStepId
							},	
				new RowMapper(){
					
					List<String> statusList=new ArrayList<String>();
					public Object mapRow (ResultSet rs, int rowNum ) throws SQLException
			        {
						String status=rs.getString("STATUS");
			           return status;
			                     
			          }
				});


	}


/**
 * this is used to insert report for jobstepid
 */
	public void insertJobReport(int jobStepId) {
		// Stays 0 when the lookup finds no report, because EmptyResultDataAccessException is
		// caught and only logged. A 0 then triggers the insert below, while a found id skips it,
		// so later calls for the same step add nothing.
		int jobStepReportId=0;
		try{
			
			jobStepReportId = amJdbcTemplate.queryForInt("AM#REPORT_ID#SELECT",
			          homePlatformId, new Object[]{new Integer(jobStepId),"View File Archive Job Status Report"});
		
			
		}
		catch(EmptyResultDataAccessException emptydb) {
				logger.info("jobstepreportid is "+jobStepReportId);
		}
		if(jobStepReportId==0) {
			// The new report row is stamped with the current time.
			amJdbcTemplate.update("AM#REPORT#INSERT" ,getHomePlatformId(),new Object []{new Integer(jobStepId),"View File Archive Job Status Report",Calendar.getInstance().getTime()});
		}
		logger.info("end of insertjobreport");
		
		
	}





	public List<JobStatusBean> getRecordsByFAJobId(int loaderJobId) {
	
		
	// Each row becomes a JobStatusBean holding only STATUS and META_TABLE_NAME.
	return	amJdbcTemplate.query("GET#STATUS#BY#JOBID",
							homePlatformId,
							new Object[]{loaderJobId},
							new RowMapper(){

						List<JobStatusBean>  statusList = new ArrayList();
							
							        public Object mapRow (ResultSet rs, int rowNum ) throws SQLException
							        {
							        	JobStatusBean statusBean=new JobStatusBean();
							        	String status=rs.getString("STATUS");
							        	String tableName=rs.getString("META_TABLE_NAME");
							        	statusBean.setTableName(tableName);
							        	statusBean.setStatus(status);
							        	
							        	return statusBean;
							          }
									

						
					});
	
	
	}
	
	public boolean isAllTablesLoaded(String jobId)
{
		// jobId is trimmed before parsing, so " 42 " is accepted, while non-numeric text throws
		// NumberFormatException before any query runs. The id is placed into the SQL text as a
		// number.
		long fileArchiveJobId=Long.parseLong(jobId.trim());
		String sql="SELECT COUNT(*) FROM XA_FILE_ARCHIVE_JOB_STATUS "+
				"WHERE FILE_ARCHIVE_JOB_ID="+fileArchiveJobId+" AND STATUS not in ('"+"load success"+"')";

		int count=-1;
		count=amJdbcTemplate.queryForInt(sql);
		// True when no row for the job has a status other than "load success". This includes a job
		// with no rows at all, and rows whose STATUS is NULL are not counted by NOT IN.
		return (count==0)?true:false;
}

public List<FasDataTypeMapper> getMappings(String sourcedatatype,String fasdatatype) {
	
	// Both type names are upper-cased before binding, so "varchar" and "VARCHAR" match the same
	// rows. Each row is copied column by column into a FasDataTypeMapper.
	return amJdbcTemplate.query("GET#MAPPINGS#BY#SOURCE#FAS#DATATYPES",
						homePlatformId,
						new Object[]{sourcedatatype.toUpperCase(),
										fasdatatype.toUpperCase()},
						new RowMapper(){

					List<FasDataTypeMapper>  dtmapBean = new ArrayList();
						
						        public Object mapRow (ResultSet rs, int rowNum ) throws SQLException
						        {
						        	
						        	FasDataTypeMapper dtmap=new FasDataTypeMapper();
						        	dtmap.setMapId(rs.getInt("MAP_ID"));
						        	dtmap.setSourceDataType(rs.getString("SOURCE_DATATYPE"));
						        	dtmap.setSourceLength(rs.getInt("SOURCE_DATATYPE_LENGTH"));
						        	dtmap.setSourceScale(rs.getInt("SOURCE_DATATYPE_SCALE"));
						        	dtmap.setSourcePrecision(rs.getInt("SOURCE_DATATYPE_PRECISION"));
						        	dtmap.setComparator(rs.getString("COMP_OPERATOR"));
						        	dtmap.setFasDatatype(rs.getString("FAS_DATATYPE"));
						        	dtmap.setFasLength(rs.getInt("FAS_DATATYPE_LENGTH"));
						        	dtmap.setFasScale(rs.getInt("FAS_DATATYPE_SCALE"));
						        	dtmap.setFasPrecision(rs.getInt("FAS_DATATYPE_PRECISION"));
						        	dtmap.setRepId(rs.getInt("REP_ID"));
						        	dtmap.setPlatformId(rs.getInt("PLATFORM_ID"));
						        	dtmap.setMetaTableId(rs.getInt("META_TABLE_ID"));
						        	dtmap.setFasDataTypeCategory(rs.getString("FAS_DATATYPE_CATEGORY"));
						        	if(dtmap.getMapId() <0  ) {
						        		
						        	}
						        	return dtmap;
						          }
								

					
				});


}

public int getCountofThisStatus(int archiveJobId,int loaderJobId,int loaderJobStepId,String status) {
	
	// quotes in the status are doubled so the value stays a single SQL literal
	String sql="SELECT COUNT(*) FROM XA_FILE_ARCHIVE_JOB_STATUS "+
			"WHERE FILE_ARCHIVE_JOB_ID = "+loaderJobId+
			" AND ARCHIVE_JOB_ID = "+archiveJobId+
			" AND FILE_ARCHVE_JOB_STEP_ID = "+loaderJobStepId+
			" AND STATUS = '"+(status==null ? null : status.replace("'", "''"))+"'";


// The three job ids are concatenated as plain ints and only the status is quoted. A null status
// yields the literal 'null' in the SQL text.
int count=-1;
count=amJdbcTemplate.queryForInt(sql);

	return count;
}




public void udpateCurrentTimestamp(int archiveJobId, int loaderJobId,
		int loaderJobStepId, long current_TimeStamp) {
	   
	// Sets TIMESTAMP_IS on every row of the given archive job, loader job and step. The value is
	// written as a quoted string, so 121212 becomes '121212'.
	String sql="UPDATE XA_FILE_ARCHIVE_JOB_STATUS SET "+
				"TIMESTAMP_IS = '"+
				current_TimeStamp+
				"' where ARCHIVE_JOB_ID = "+
				archiveJobId +
				" AND FILE_ARCHIVE_JOB_ID = "+
				loaderJobId +
				" AND FILE_ARCHVE_JOB_STEP_ID="+
				loaderJobStepId ;
	    amJdbcTemplate.execute(sql);
}
   

public void updateBcpStatus(List<String> bcpFilePath, String tableName, Integer tableId, Integer loaderJobId, Integer loaderJobStepId, Integer archvieJobId, String status, long current_timestamp) {
	
}

public List<Integer> getMetaTableIdbyStatus(String query) {
	
	// Runs the caller's SQL text exactly as given, with no platform id or bound values. The query
	// must select META_TABLE_ID.
	return amJdbcTemplate.query(query,
			new RowMapper(){
				List<Integer> meta_table_id= new ArrayList<Integer>();
				public Object mapRow (ResultSet rs, int rowNum ) throws SQLException
			        {
			        
				Integer metatableid=rs.getInt("META_TABLE_ID");
			           return metatableid;
			                     
			          }
			});
}

public List<String> getbcpFileListbyStatus(String sql) {
	// As above, but the caller's query must select BCP_FILE_PATH.
	return amJdbcTemplate.query(sql,
			new RowMapper(){
				List<String> bcpFileList= new ArrayList<String>();
				public Object mapRow (ResultSet rs, int rowNum ) throws SQLException
			        {
			        
				String bcpFile=rs.getString("BCP_FILE_PATH");
			           return bcpFile;
			                     
			          }
			});
	
}

public List<String> getstatusbytableid(String query) {
	// As above, but the caller's query must select STATUS.
	return amJdbcTemplate.query(query,
			new RowMapper(){
				List<String> status= new ArrayList<String>();
				public Object mapRow (ResultSet rs, int rowNum ) throws SQLException
			        {
			        
				String bcpFile=rs.getString("STATUS");
			           return bcpFile;
			                     
			          }
			});
}

}
