/*
 * Exports entity metadata rows as an XML document to a caller's stream, and turns such XML into a
 * SQL DDL script. exportMetData picks the source. With job ids, it queries a fixed list of
 * metadata tables over a repository connection, filtered by those jobs. Without them, it runs
 * per-table queries read from a properties file against the home data source. Both export paths
 * set the shared output stream field, then emit a header, one TABLE/ROWS/ROW/COLUMN block per
 * table with each value formatted by its JDBC type, and closing tags, all through write and
 * writeNewLine; createDDL reads tables, columns and keys from an XML file and writes CREATE TABLE
 * and key statements to a file.
 */
package com.valmeto.fas.export;

import com.applimation.archive.dao.ArchiveMetadataDAO;
import com.applimation.dao.DBUtilsDAO;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.export.util.XMLUtilForDDL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportMetaDataEngine
{
   
	
    /**
     * Platform id used to look up the dataRepositoryDAO bean when resolving the repository for a
     * job-based export.
     */
    private int homePlatformId;
    /**
     * Supplies the data source for the home-schema export; its connection is opened on the first
     * table processed.
     */
    private AMJdbcTemplate amJdbcTemplate;
    /* Bean name */
	public static final  String BEAN_NAME="exportMetaData";
	
	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}
	
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

			  
	public int getHomePlatformId() {
		return homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/**
	 * Pattern applied by getColumnDateFormat to every DATE, TIMESTAMP and TIME value. The XML
	 * header written by both export paths hard-codes the same pattern in DATE_FORMAT, so the two
	 * must stay equal for the document to describe its own dates.
	 */
	public  static String DATE_FORMAT_FOR_DATA="dd-MMM-yyyy HH:mm:ss";		
	 public static final String WINDOWS_NEW_LINE="\r\n";
	 public static final String NEW_LINE="\n";
	 
	 /**
	  * Created lazily by getColumnDateFormat and reused for every date value in this engine
	  * instance.
	  */
	 private SimpleDateFormat simpleDateFormatForDB=null;
	 
	 /**
	  * Target of write and writeNewLine; each export method assigns it before writing anything, so
	  * these helpers need an export to have set it first.
	  */
	 private OutputStream outpuStream=null;
		
		private static final Log logger=LogFactory.getLog(ExportMetaDataEngine.class);
		
		private Properties props;
		
		/**
		 * Tables queried, in this order, by the job-based export; each must have an
		 * APPLIMATION_JOB_ID column for the generated WHERE clause.
		 */
		public  String []tableList={"XA_ENTITIES","XA_ENTITY_PARAMS","XA_ENTITY_TABLES","XA_ENTITY_REF_TABLES","XA_ENTITY_CONSTRAINTS","AM_META_COLUMNS","AM_META_CONS_COLUMNS","AM_META_CONSTRAINTS","AM_META_SCHEMAS","AM_META_TABLES"};
		/**
		 * Tables queried by the home-schema export; each name is also the key of its query in the
		 * loaded properties.
		 */
		public String [] tableListForAMhome ={"XA_ENTITIES","XA_ENTITY_PARAMS","XA_ENTITY_TABLES","XA_ENTITY_REF_TABLES","XA_ENTITY_CONSTRAINTS","AM_META_COLUMNS","AM_META_CONS_COLUMNS","AM_META_CONSTRAINTS","AM_META_SCHEMAS","AM_META_TABLES"};
		
		/**
		 * Writes the entity metadata as XML to the given stream.
		 * 
		 * @param entityId
		 * @param os: output stream the XML is written to
		 * @param jobIdLIst: if not empty, metadata is read from the archive for those jobs;
		 * 		  otherwise metadata is exported from the AM home schema
		 * @param repId: repository id of the repository the export is carried out from
		 * @throws Exception 
		 */
		public void exportMetData(int entityId,OutputStream os ,Set<Integer> jobIdLIst,int repId) throws Exception
		{
		// A null or empty job set routes to the home-schema export, where job ids play no part.
		if(jobIdLIst!=null && jobIdLIst.size()!=0)
		{
			exportUsingFAS(entityId, os, jobIdLIst, repId);
		} 
		else
		{
			// export from the AM home schema -- job ids are not used
			exportUsingAMhome(entityId, os, repId);
		}
		}	
				
				/**
				 * Resolves the repository for repId, gets a connection from that repository's
				 * platform connection factory, and streams every row of each table in tableList
				 * whose job id is in jobIdLIst. Any failure is wrapped in a RuntimeException after
				 * printing, and the finally block closes the last result set, statement and
				 * connection.
				 */
				public void exportUsingFAS (int entityId,OutputStream os ,Set<Integer> jobIdLIst,int repId)
				{
					DataRepositoryDAO repDAO=(DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO",homePlatformId);
					DataRepositoryDefBean repositoryBean=repDAO.getRepositoryDetails(repId);
					FASConnectionFactory connectionFactory= (FASConnectionFactory )AMBeanFactory.get("FASConnectionFactory",repositoryBean.getPlatformId());
					
					Connection connection=null;
					Statement statement=null;
					ResultSet resultSet=null;
					TableBean tableBean=new TableBean();
					List<ColumnBean> columnBeanList=new ArrayList<ColumnBean>();
					String tableName = tableBean.getName();
					tableBean.getFasSchema();
					try
					{
						connection=connectionFactory.getConnection(repositoryBean,true,columnBeanList,tableBean);
						StringBuffer jobIdCSV = new StringBuffer();
						// Builds a comma list with a trailing comma, e.g. jobs {7, 12} give
						// "7,12,".
						for (Integer jobId : jobIdLIst) {
							jobIdCSV.append(jobId).append(",");
						}
						logger.debug(jobIdCSV);
						outpuStream=os;
						write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes());writeNewLine();
						write("<XML_ARCHIVE>".getBytes());writeNewLine();
						write("<GLOBAL><DATE_FORMAT>dd-MMM-yyyy HH:mm:ss</DATE_FORMAT></GLOBAL>".getBytes()); writeNewLine();
						write("<METADATA>".getBytes());writeNewLine();
						logger.debug("elements in table " +tableList.length);
						for(int i=0;i<tableList.length;i++){
						tableName = tableList[i];
						logger.debug("Processing Table:" + tableName);
						String sql = "SELECT * FROM " + tableName + " WHERE APPLIMATION_JOB_ID IN ( "
								+ jobIdCSV.substring(0,jobIdCSV.length()-1) + " )";
						logger.debug("sql----> " + sql);
						// Keeps only the part after the last dot. A name with no dot gives
						// lastIndexOf -1, plus 1 is 0, so the whole name is kept; the result is
						// written back into tableList.
						tableName = tableName.substring(tableName.lastIndexOf(".")+1);
						tableList[i]=tableName;
						statement=connection.createStatement();
						logger.debug("Export query is -------->   "+sql);
						resultSet=statement.executeQuery(sql);
						ResultSetMetaData rsmd=resultSet.getMetaData();
						int columnCount=rsmd.getColumnCount();
						StringBuffer buff=new StringBuffer();
						StringBuffer columnBuff=new StringBuffer();
						// Opens the table block; the closing ROWS and TABLE tags follow after the
						// last row, so an empty table still yields an empty ROWS element.
						buff.append("<TABLE NAME=\"").append(tableName).append("\">");buff.append("\n");
						buff.append("<ROWS>");buff.append("\n");
						write(buff.toString().getBytes());
						int rowCount=0;
						while (resultSet.next()) {
							write("<ROW>".getBytes());writeNewLine();
							for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
								// Each column is emitted by its result-set name, so the element
								// set per row follows whatever columns SELECT * returns.
								write("<COLUMN NAME=\"".getBytes());write(rsmd.getColumnName(columnIndex).getBytes());write("\">".getBytes());
								write(columnBuff.toString().getBytes());
								int columnType = rsmd.getColumnType(columnIndex);
								switch (columnType) {
								case Types.BOOLEAN: {
									Boolean booleanValue = resultSet.getBoolean(columnIndex);
									if (booleanValue != null) 
									{
										write(booleanValue.toString().getBytes());
									}
									break;
								}

								case Types.TINYINT:
								case Types.SMALLINT: {
									// Small integers are widened to double, so a stored 5 is
									// written as "5.0".
									double smallIntValue = resultSet.getShort(columnIndex);
									write(new Double(smallIntValue).toString().getBytes());
									break;
								}
								case Types.BIGINT: {
									// BIGINT goes through BigDecimal so the full 64-bit value
									// prints without rounding, e.g. 9007199254740993 stays exact.
									BigDecimal bigDecimal = resultSet.getBigDecimal(columnIndex);
									if (bigDecimal != null) 
									{
										write(bigDecimal.toString().getBytes());
									}
									
									break;
								}
								case Types.NUMERIC:
								case Types.DECIMAL:
								case Types.INTEGER: 
								case Types.DOUBLE: 
								case Types.FLOAT: 
								case Types.REAL: {
								
									// Numeric types are written in the driver's string form; SQL
									// NULL leaves the element empty.
									if (resultSet.getString(columnIndex) != null) {
										write(resultSet.getString(columnIndex).getBytes());
									}	
									
									break;
								}

								case Types.BINARY: {
									byte[] binary = resultSet.getBytes(columnIndex);
									if (binary != null && binary.length > 0) {
										// Binary data is Base64-encoded so raw bytes cannot break
										// the XML; a null or zero-length value leaves the element
										// empty.
										write(Base64.getEncoder().encode(binary));
									}
									break;
								}
								case Types.DATE: 
								case Types.TIMESTAMP: {
									Timestamp timeStamp = resultSet.getTimestamp(columnIndex);
									if (timeStamp != null) 
									{
										// Dates and timestamps share one formatter, e.g. a
										// timestamp of 2 March at 14:05:09 prints as "02-Mar-…
										// 14:05:09" in the dd-MMM-yyyy HH:mm:ss pattern.
										write(getColumnDateFormat().format(timeStamp).toString().getBytes());
									}	
									
									break;
								}
								case Types.TIME: {
									Time time = resultSet.getTime(columnIndex);
									if (time != null) 
									{ 
										write(getColumnDateFormat().format(time).toString().getBytes());
									}
									
									break;
								}
								case Types.VARCHAR: 
								case Types.CHAR: {

									String stringValue = resultSet.getString(columnIndex);
									if (stringValue != null) 
									{
										// The ampersand is replaced first so that the entities
										// added for < and > are not escaped a second time;
										// reversing the order would turn "<" into "&amp;lt;".
										stringValue = stringValue.replaceAll("&", "&amp;");
										stringValue = stringValue.replaceAll("<", "&lt;");
										stringValue = stringValue.replaceAll(">", "&gt;");

									
										write(stringValue.getBytes());
									}
									

									break;
								}
								// BIT columns, and any type not listed below, produce an empty
								// COLUMN element.
								case Types.BIT: {
									// no action
									break;
								}
								case Types.NULL: {
									write("".getBytes());
									break;
								}
								default: {
									break;
								}
								}
								
								
								write("</COLUMN>".getBytes());writeNewLine();
								
							}
							write("</ROW>".getBytes());writeNewLine();
							
						}
						write("</ROWS>".getBytes());writeNewLine();
						write("</TABLE>".getBytes());writeNewLine();
					}
						logger.debug("I am done with all Tables so  closing Metadata Tag..");
						// Closing tags are written only after every table succeeds; on an
						// exception the stream is left with an unterminated document.
						write("</METADATA>".getBytes());writeNewLine();
						write("</XML_ARCHIVE>".getBytes());writeNewLine();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						throw new RuntimeException(e);
					}
					finally
					{
						try
						{
							if(resultSet!=null && !resultSet.isClosed() )
							{
								resultSet.close();
							}
							if(statement!=null && !statement.isClosed())
							{
								statement.close();
							}
							if(connection!=null && !connection.isClosed() )
							{
								connection.close();
							}
						}
						catch(SQLException e)
						{
							e.printStackTrace();
						}
						
					}
					

				}
				
				/**
				 * Writes a DDL script to sqlPath from the table list in xmlFile and returns
				 * sqlPath. The script has a header, a CREATE TABLE per table followed by GO, then
				 * all primary key statements, then all foreign key statements, so keys are added
				 * only after every table exists.
				 */
				public String createDDL(String xmlFile, String sqlPath)
						throws IOException {
					DBUtilsDAO dbUtilsDAO = null;
					try {
						
						 // The DAO turns a table name and its column beans into the CREATE TABLE
						 // text.
						 dbUtilsDAO = (DBUtilsDAO) AMBeanFactory.get("dbUtilsDAO");
						 PrintWriter pw;
						
						pw = new PrintWriter(new FileWriter(sqlPath));	
						StringBuffer str = new StringBuffer();
						List<String> tableNames = XMLUtilForDDL.getTables(xmlFile, XMLUtilForDDL.HOME_AND_TRAN_DDL);
						
						pw.println("/* DDL Created by eDiscovery "+NEW_LINE+" Objects: TABLE"+"\t*/");
						pw.println();	
						pw.println();	
						pw.println("/*  CREATE TABLE\t*/");
						pw.println();		
						pw.println();	
						// With no tables in the XML, only a single notice line with the count and
						// file name follows the header.
						if (tableNames.size() > 0){
							for(String s:tableNames){
							List<com.applimation.domain.impl.ColumnBean> colList = XMLUtilForDDL.getcolumns(s, xmlFile);						
								// A table with no columns gets a notice line instead of a CREATE
								// statement.
								if (colList.size() > 0) {
									pw.println(dbUtilsDAO.getCreateTableScript(s, null, colList));
									pw.println();
									pw.println("GO");
									pw.println();
								}
								else
								{
									pw.println("DDL Metadata NotAvalable "+s);
								}
							
						}
							
							pw.println();		
							pw.println();	
							pw.println("/* ADD PRIMARY KEY CONSTRAINT\t*/");
							pw.println();		
							pw.println();	


							ArrayList<ArrayList> scrL = new ArrayList<ArrayList>();

							for (String s : tableNames) {
								// "P" selects primary key relation statements per table; they are
								// collected for all tables and then printed in table order.
								scrL.add(XMLUtilForDDL.getRelationStat(s, xmlFile, "P"));
							}

							for (ArrayList<String> al : scrL) {
								for (String ss : al) {
									pw.println(ss);
								}
							}

							pw.println(NEW_LINE+NEW_LINE+"/* ADD FORIEGN KEY CONSTRAINT\t*/"+NEW_LINE+NEW_LINE);	
							
							
							// The same list is cleared and reused for the "F" foreign key
							// statements.
							scrL.clear();
							for (String s : tableNames) {
								scrL.add(XMLUtilForDDL.getRelationStat(s, xmlFile, "F"));
							}

							for (ArrayList<String> al : scrL) {
								for (String ss : al) {
									pw.println(ss);
								}
							}
						}
						else
						{
							pw.println("DDL Metadata NotAvalable  ---> "+tableNames.size()+"----"+xmlFile);
						}
							// Flushing and closing happen only on success; any exception is logged
							// and rethrown as a RuntimeException.
							pw.flush();
							pw.close();
					} catch (Exception e) {
						logger.error("Exception in ShowFileController.createDDL()",
								e);
					e.printStackTrace();
					throw new RuntimeException(e.fillInStackTrace());
				}
				return sqlPath;
	}
				
				
				
				/**
				 * to decide on what to be used for newline
				 * 
				 * @return
				 */
				public static String getNewLineString() {
					if(File.separator.equals("/")){
						return WINDOWS_NEW_LINE;
					}
					return NEW_LINE;
				}
			
			
			/**
			 * Returns the single shared formatter, reapplying DATE_FORMAT_FOR_DATA on every call,
			 * so a change to that static field takes effect on the next value written.
			 */
			private SimpleDateFormat getColumnDateFormat()
			{	
				if(simpleDateFormatForDB==null)
				{
					 simpleDateFormatForDB=new SimpleDateFormat( );
				}
				simpleDateFormatForDB.applyPattern(DATE_FORMAT_FOR_DATA);
				return simpleDateFormatForDB;
			}
			
			 /**
			  * Writes one chunk and flushes immediately, so a consumer of the stream sees output
			  * as each piece is produced; an IOException is printed and rethrown unchecked, which
			  * aborts the export.
			  */
			 public void write(byte [] data){
					try
					{
						outpuStream.write(data);
						outpuStream.flush();
					}
					catch(IOException exception){
						exception.printStackTrace();
						throw new RuntimeException(exception);
					}
				}
				
				/**
				 * Writes the separator chosen by getNewLineString without flushing; the bytes
				 * reach the stream with the next write call's flush.
				 */
				private void writeNewLine(){
					try
					{
						outpuStream.write(getNewLineString().getBytes());
					}
					catch(IOException e)
					{
						e.printStackTrace();
						throw new RuntimeException(e);
					}
				}
				
				/**
				 * Returns the highest job id in AM_JOBS.
				 * 
				 * @param conn
				 * @return
				 * @throws Exception
				 */
				public  int getMaxJobId(Connection conn) throws Exception{
					// MAX on an empty table returns one row holding NULL, which getInt reads as 0,
					// so 0 means no jobs.
					String sql=" SELECT MAX(JOB_ID) FROM AM_JOBS";
					Statement stmt=conn.createStatement();
					ResultSet rs=stmt.executeQuery(sql);
					int jobId=0;
					// The loop keeps the last row read; this query yields at most one.
					while(rs.next()){
						jobId=rs.getInt(1);
					}
					return jobId;
				}
								
				// returns the defn_id of the given job from am_jobs
				public  int getDefnId(Connection conn, int jobId){
					String sql="SELECT DEFN_ID FROM AM_JOBS WHERE JOB_ID =" + jobId;
					// Stays 0 when no job matches or when the query throws, since the SQLException
					// is only printed.
					int defnId=0;
					try {
						Statement stmt = conn.createStatement();
						ResultSet rs = stmt.executeQuery(sql);
						while (rs.next()) {
							defnId = rs.getInt(1);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					return defnId;
				}

				/**
				 * Loads the per-table queries, writes the XML header, then for each table in
				 * tableListForAMhome runs its query with entityId substituted and streams the rows
				 * in the same format as the job-based export. One connection is opened on the
				 * first table and reused; each table's result set and statement are closed before
				 * the next.
				 */
				public void exportUsingAMhome(int entityId, OutputStream os,int repId)
				{
					ResultSet resultSet=null;
					Connection connection =null;
					Statement statement=null;
					loadProperties();
					outpuStream=os;
					// The header is written before the try block, so it is already on the stream
					// even if the first query fails.
					write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes());writeNewLine();
					write("<XML_ARCHIVE>".getBytes());writeNewLine();
					write("<GLOBAL><DATE_FORMAT>dd-MMM-yyyy HH:mm:ss</DATE_FORMAT></GLOBAL>".getBytes()); writeNewLine();
					write("<METADATA>".getBytes());writeNewLine();
					logger.debug("elements in table " +tableList.length);
					
					try{
					for(int i=0;i<tableListForAMhome.length;i++){
					String tableName = tableListForAMhome[i];
					logger.debug("Processing Table:" + tableName);
					

					// query per table from the properties file, with the entity id filled in
					String sql=props.getProperty(tableName);
					// Every literal "entity_id" in the stored query is replaced, e.g. entity 42
					// turns "WHERE ENTITY_ID = entity_id" into "WHERE ENTITY_ID = 42"; the
					// uppercase column name is left intact because replace is case-sensitive.
					sql=sql.replace("entity_id", Integer.toString(entityId));

					logger.debug("sql----> " + sql);
					logger.debug("Export query is -------->   "+sql);
					
					if(amJdbcTemplate==null)
					{
						logger.debug("amjdbc tempalte is null!!");
					}
					
					if(connection==null)
					{
						connection = amJdbcTemplate.getDataSource().getConnection();
					}
		
					statement=connection.createStatement();
					
					resultSet=statement.executeQuery(sql);
					ResultSetMetaData rsmd=resultSet.getMetaData();
					int columnCount=rsmd.getColumnCount();
					StringBuffer buff=new StringBuffer();
					StringBuffer columnBuff=new StringBuffer();
					buff.append("<TABLE NAME=\"").append(tableName).append("\">");buff.append("\n");
					buff.append("<ROWS>");buff.append("\n");
					write(buff.toString().getBytes());
					int rowCount=0;
					while (resultSet.next()) {
						write("<ROW>".getBytes());writeNewLine();
						for (int columnIndex = 1; columnIndex <= columnCount; columnIndex++) {
							write("<COLUMN NAME=\"".getBytes());write(rsmd.getColumnName(columnIndex).getBytes());write("\">".getBytes());
							write(columnBuff.toString().getBytes());
							int columnType = rsmd.getColumnType(columnIndex);
							switch (columnType) {
							case Types.BOOLEAN: {
								Boolean booleanValue = resultSet.getBoolean(columnIndex);
								if (booleanValue != null) 
								{
									write(booleanValue.toString().getBytes());
								}
								break;
							}

							case Types.TINYINT:
							case Types.SMALLINT: {
								double smallIntValue = resultSet.getShort(columnIndex);
								write(new Double(smallIntValue).toString().getBytes());
								break;
							}
							case Types.BIGINT: {
								BigDecimal bigDecimal = resultSet.getBigDecimal(columnIndex);
								if (bigDecimal != null) 
								{
									write(bigDecimal.toString().getBytes());
								}
								
								break;
							}
							case Types.NUMERIC:
							case Types.DECIMAL:
							case Types.INTEGER: 
							case Types.DOUBLE: 
							case Types.FLOAT: 
							case Types.REAL: {
							
								if (resultSet.getString(columnIndex) != null) {
									write(resultSet.getString(columnIndex).getBytes());
								}	
								
								break;
							}

							case Types.BINARY: {
								byte[] binary = resultSet.getBytes(columnIndex);
								if (binary != null && binary.length > 0) {
									write(Base64.getEncoder().encode(binary));
								}
								break;
							}
							case Types.DATE: 
							case Types.TIMESTAMP: {
								Timestamp timeStamp = resultSet.getTimestamp(columnIndex);
								if (timeStamp != null) 
								{
									write(getColumnDateFormat().format(timeStamp).toString().getBytes());
								}	
								
								break;
							}
							case Types.TIME: {
								Time time = resultSet.getTime(columnIndex);
								if (time != null) 
								{ 
									write(getColumnDateFormat().format(time).toString().getBytes());
								}
								
								break;
							}
							case Types.VARCHAR: 
							case Types.CHAR: {

								String stringValue = resultSet.getString(columnIndex);
								if (stringValue != null) 
								{
									stringValue = stringValue.replaceAll("&", "&amp;");
									stringValue = stringValue.replaceAll("<", "&lt;");
									stringValue = stringValue.replaceAll(">", "&gt;");

								
									write(stringValue.getBytes());
								}
								

								break;
							}
							case Types.BIT: {
								// no action
								break;
							}
							case Types.NULL: {
								write("".getBytes());
								break;
							}
							default: {
								break;
							}
							}
							
							
							write("</COLUMN>".getBytes());writeNewLine();
							
						}
						write("</ROW>".getBytes());writeNewLine();
						
					}
					write("</ROWS>".getBytes());writeNewLine();
					write("</TABLE>".getBytes());writeNewLine();
					// Closing per table releases each cursor before the next table's statement is
					// created on the same connection.
					resultSet.close();
					statement.close();
				}
					logger.debug("I am done with all Tables so  closing Metadata Tag..");
					write("</METADATA>".getBytes());writeNewLine();
					write("</XML_ARCHIVE>".getBytes());writeNewLine();
				}
				catch(Exception e)
				{
					e.printStackTrace();
					throw new RuntimeException(e);
				}
				finally
				{
					try
					{
						if(resultSet!=null)
						{
							resultSet.close();
						}
						if(statement!=null)
						{
							statement.close();
						}
						if(connection!=null)
						{
							connection.close();
						}
					}
					catch(SQLException e)
					{
						e.printStackTrace();
					}
					
				}
				
			}
				
				/**
				 * Joins the meta-table ids for entityId into a comma list, e.g. [3, 9] gives
				 * "3,9"; with no ids it returns an empty string instead of failing on the
				 * substring below.
				 */
				public static String getEntityMetaTableIdString(int entityId)
				{
					ArchiveMetadataDAO archiveMetadataDAO=(ArchiveMetadataDAO)AMBeanFactory.get("archiveMetadataDAO");
					List<Integer> metaTableIds=archiveMetadataDAO.getEntityMetaTableIds(entityId);
					StringBuffer metaTableIdString=new StringBuffer();	
					for(Integer tableId:metaTableIds)
					{
						metaTableIdString.append(tableId).append(",");
					}
					if(metaTableIdString.length()==0)
					{
						return "";
					}
					return metaTableIdString.substring(0,metaTableIdString.length()-1);
				}
				/**
				 * Reads fas-export-metadata-queries.properties from WEB-INF into props. Load
				 * errors are logged and printed, not thrown, leaving props empty or partly filled.
				 */
				private void loadProperties()
				{	
					try
					{		
						props = new Properties();
						String strWebPath=AMBeanFactory.getContext().getRealPath("/WEB");
						// Cuts the trailing "WEB" from the real path. For example, "/app/ctx/WEB"
						// becomes "/app/ctx/", whose last character "/" is then taken as the
						// delimiter, giving
						// "/app/ctx//WEB-INF/fas-export-metadata-queries.properties".
						String strContextPath=strWebPath.substring(0, strWebPath.length()-3);
						String strDelimiter=strContextPath.substring(strContextPath.length()-1,strContextPath.length());
						String configFilePath=strContextPath+strDelimiter+"WEB-INF"+File.separator+"fas-export-metadata-queries.properties";
						logger.info("configFilePath in load properties" + configFilePath);
						FileInputStream fs = new FileInputStream(configFilePath);
						props.load(fs);
					}
					catch(IOException ie)
					{
						logger.error("IOException in FAS-SQL-Queries loadProperties "+ie);
						ie.printStackTrace();
					}
					catch(IllegalArgumentException ae)
					{
						logger.error("IllegalArgumentException in FAS-SQL-Queries loadProperties "+ae);
						ae.printStackTrace();
					}
				}		
}
