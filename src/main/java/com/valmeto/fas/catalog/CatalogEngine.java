/*
 * Reads archive catalog metadata: archive areas, repositories, entities, archiving cycles, tables,
 * columns, definitions and their attributes. Nearly every method takes its SQL text from the
 * Properties it is handed, turns each result row into one bean and returns the list. Queries run
 * either on a connection from amJdbcTemplate's data source or, for definitions and repository
 * attributes, on a connection opened through FASConnectionFactory for the repository that
 * DataRepositoryDAO finds for the area id. prepareQuery turns placeholder words in the SQL into
 * bind parameters, and closeAll releases resources in each finally block.
 */
package com.valmeto.fas.catalog;

import com.applimation.archive.constants.InformiaArchiveConstants;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.valmeto.fas.bean.ApplicationAttrDataBean;
import com.valmeto.fas.bean.ColumnDetailsBean;
import com.valmeto.fas.bean.CycleDetailsBean;
import com.valmeto.fas.bean.DefnDetailsBean;
import com.valmeto.fas.bean.EntityDetailsBean;
import com.valmeto.fas.bean.RepositoryDetailsBean;
import com.valmeto.fas.bean.RetrAttributeBean;
import com.valmeto.fas.bean.TableDetailsBean;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * Holds two values that the query methods need, both set through setters: the JDBC template and
 * the home platform id. The template is used with no null check, so it must be set before any
 * query method runs.
 */
public class CatalogEngine implements AMCatalogEngine,InformiaArchiveConstants{
	private static final Log logger = LogFactory.getLog(CatalogEngine.class);
	String areaIP;
	String areaPort;
	String areaName;
	String areaUserName;
	String areaUserPassword;
	/**
	 * Key that getRepoDetails passes to amJdbcTemplate.getStatement to look up its SQL text.
	 */
	private static final String ARCHIVE_SRCDET_AMHOME_QUERY = "ARCHIVE#GET#SRCREP#DETAILS#AMHOME#MODE"; 
	
	/**
	 * @return the homePlatformId
	 */
	public int getHomePlatformId() {
		return homePlatformId;
	}

	/**
	 * @param homePlatformId the homePlatformId to set
	 */
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	/**
	 * Supplies the data source for most queries and the named statement used by getRepoDetails.
	 */
	private AMJdbcTemplate amJdbcTemplate;
	
	/**
	 * Platform id passed to AMBeanFactory when looking up the DataRepositoryDAO. It stays 0 unless
	 * setHomePlatformId is called.
	 */
	private int homePlatformId;

	/**
	 * @return the amJdbcTemplate
	 */
	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	/**
	 * @param amJdbcTemplate the amJdbcTemplate to set
	 */
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}
	
	
	/**
	 * Output pattern for cycle timestamps: two-digit day, short month name, four-digit year,
	 * 24-hour time, then the zone name with no space before it.
	 */
	final String DATE_FORMAT = "dd-MMM-yyyy HH:mm:ssz";

	/**
	 * One formatter is shared by every call on this instance. It only gets DATE_FORMAT when
	 * getCycleDetails applies it at the start of each call.
	 */
	SimpleDateFormat sdfObjDateTime = new SimpleDateFormat();
	
	/*
	 * method to get the archive areas
	 */
	
	public List<ApplicationAttrDataBean> retrieveArchiveAreas( Properties props,int repId){
		List<ApplicationAttrDataBean> appBeanList=new ArrayList<ApplicationAttrDataBean>();
		Connection connection = null;
		Statement createStatement = null;
		ResultSet rs = null;
		try {
			// The query runs as a plain statement with no parameters, so it must select all six
			// columns read below.
			String sqlQuery = props.getProperty("catalog.get.repid_areaname");
			logger.debug("Get area props query: "+sqlQuery);
			connection = amJdbcTemplate.getDataSource()
					.getConnection();
			createStatement = connection.createStatement();
			rs = createStatement.executeQuery(sqlQuery);
			ApplicationAttrDataBean appDataBean = null;
			while (rs.next()) {
				appDataBean = new ApplicationAttrDataBean();
				appDataBean.setAreaIP(rs.getString("ARCHIVE_AREA_HOST"));
				appDataBean.setAreaPort(rs.getString("ARCHIVE_AREA_PORT"));
				appDataBean.setAreaName(rs.getString("ARCHIVE_AREA_NAME"));
				appDataBean.setUserName(rs.getString("USERNAME"));
				appDataBean.setAreaID(rs.getString("AREAID"));
				String password=rs.getString("PASSWORD");
				appDataBean.setUserPassword(password);
				appBeanList.add(appDataBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error got retrieveArchiveAreas in catalogengine: "+e.getMessage());
		} finally {
			closeAll(connection, rs, createStatement);
		}
		logger.debug("##ApplicationAttrDataBean list size: "+appBeanList.size());
		// The order comes from ApplicationAttrDataBean's own compareTo, so changing that bean's
		// comparison changes the order callers see.
		Collections.sort(appBeanList);
		return appBeanList;
	}
	/*
	 * method to get the repository details of an archive area
	 */
	public List<RepositoryDetailsBean> getRepoDetails( String areaID,Properties props)  {
		logger.debug("##Defid="+areaID);
		List<RepositoryDetailsBean> repoDataBeanList = new ArrayList<RepositoryDetailsBean>();
		String sqlquery="";
		
		// The SQL comes from the template by key rather than from props, which this method does
		// not read.
		sqlquery = amJdbcTemplate.getStatement(ARCHIVE_SRCDET_AMHOME_QUERY,1); 
		logger.info("query in getRepoDetails Ctalogengine : "+sqlquery);
		Object[] args = null;
		// areaID is the only argument, so the statement must contain exactly one bind placeholder.
		args = new Object[]{areaID};
		// There is no try/catch here, unlike the other query methods, so data-access exceptions
		// reach the caller. The cast assumes the template hands back an ArrayList.
		repoDataBeanList = (ArrayList<RepositoryDetailsBean>)amJdbcTemplate.query(sqlquery,args,new RowMapper()  {
			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException{
				RepositoryDetailsBean repDataBean=new RepositoryDetailsBean();
				repDataBean.setRepID(rs.getString("REP_ID"));
				repDataBean.setRepName(rs.getString("REP_NAME"));
				repDataBean.setRepDesc(rs.getString("REP_DESC"));
				String PRODUCT_FAMILY_DESC = rs.getString("PRODUCT_FAMILY_DESC");
				String PRODUCT_FAMILY_VERSION_NAME=rs.getString("PRODUCT_FAMILY_VERSION_NAME");				
				// Joins description and version name with one space. For example, "Suite" and "2"
				// give "Suite 2", and a null column shows up as the text "null".
				repDataBean.setProductFamilyversion(PRODUCT_FAMILY_DESC+" "+PRODUCT_FAMILY_VERSION_NAME);
				repDataBean.setProductFamilyversionName(PRODUCT_FAMILY_VERSION_NAME);
				return repDataBean;
			}
		});
		return repoDataBeanList;
	}
	/*
	 * method to get entity details
	 */
	public List<EntityDetailsBean> getEntityDetails( String repID,String areaID,Properties props) {
	EntityDetailsBean entityBean=null;
	
	List<EntityDetailsBean> entityDataBeanList=new ArrayList<EntityDetailsBean>();
		
		Connection connection = null;
		PreparedStatement createStatement = null;
		ResultSet rs = null;
		try {
			
			String entityQuery="";
			entityQuery = props.getProperty("catalog.get.entitydetails.amhome");
			connection = amJdbcTemplate.getDataSource().getConnection();
			logger.info("FAS connection is chosen in getEntityDetails :CatalogContrller:");
			
			// Every occurrence of src_repo_id, dest_rep_id and user_id in the query text becomes a
			// bind parameter, bound in turn to repID, areaID and the userId property.
			createStatement = prepareQuery(connection, entityQuery, "src_repo_id", repID, "dest_rep_id", areaID, "user_id", props.getProperty("userId"));
			rs = createStatement.executeQuery();
			while (rs.next()) {
				entityBean = new EntityDetailsBean();
				entityBean.setEntityID(rs.getString("ENTITY_ID"));
				entityBean.setEntityName(rs.getString("ENTITY_NAME"));
				entityBean.setEntityDesc(rs.getString("ENTITY_DESC"));
				entityBean.setMetaApplicationName(rs.getString("META_APPLICATION_NAME"));
				entityBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
				entityBean.setSrcRepID(rs.getString("SRC_REP_ID"));
				entityDataBeanList.add(entityBean);
			}
			logger.debug("##entityDataBeanList list size="+entityDataBeanList.size());
		} catch (Exception e) {
			logger.error("Error got.." + e.getMessage());
			e.printStackTrace();
			return entityDataBeanList;
		} finally {
			closeAll(connection, rs, createStatement);
		}
		
		return entityDataBeanList;
	}
	/*
	 * method to get cycle details
	 */
	public List<CycleDetailsBean> getCycleDetails( String entityId,String repID,String areaID,Properties props) {
		// The pattern is set again on every call because the formatter field starts without it.
		sdfObjDateTime.applyPattern(DATE_FORMAT);
		CycleDetailsBean cycleBean=null;
		
		List<CycleDetailsBean> cycleDataBeanList=new ArrayList<CycleDetailsBean>();
		
		Connection connection = null;
		PreparedStatement createStatement = null;
		ResultSet rs = null;
		try {
			String cycleQuery=props.getProperty("catalog.get.cycledetails");
			connection = amJdbcTemplate.getDataSource().getConnection();
			// replaceentid is bound to entityId and replacerepid to repID.
			createStatement = prepareQuery(connection, cycleQuery, "replaceentid", entityId, "replacerepid", repID);
			rs = createStatement.executeQuery();
			String str_date;
			String comp_date;
			while (rs.next()) {
				cycleBean = new CycleDetailsBean();
				cycleBean.setJobId(rs.getString("JOB_ID"));
				cycleBean.setJobName(rs.getString("JOB_NAME"));
				// A null start or completion timestamp becomes an empty string, so the bean never
				// holds null for either date.
				if(rs.getTimestamp("START_DATE")!=null)
				{
					str_date = sdfObjDateTime.format(rs.getTimestamp("START_DATE"));
				}
				else
				{
					 str_date = "";
				}
				if(rs.getTimestamp("COMPLETION_DATE")!=null)
				{
					comp_date = sdfObjDateTime.format(rs.getTimestamp("COMPLETION_DATE"));
				}
				else
				{
					comp_date = "";
				}
				cycleBean.setStartDate(str_date);
				cycleBean.setCompletionDate(comp_date);
				cycleDataBeanList.add(cycleBean);
			}
			logger.debug("#catalog engine#cycleDataBeanList list size="+cycleDataBeanList.size());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error got.." + e.getMessage());
			return cycleDataBeanList;
		} finally {
			closeAll(connection, rs, createStatement);
		}
		return cycleDataBeanList;
	}
	/*
	 * method to get table details
	 */
	public List<TableDetailsBean> getTableDetails(String entityId,String repID,String areaID,Properties props) {
		TableDetailsBean tableBean=null;
		List<TableDetailsBean> tableDataBeanList=new ArrayList<TableDetailsBean>();
		
		Connection connection = null;
		PreparedStatement createStatement = null;
		ResultSet rs = null;
		try {
			String tableQuery="";
			tableQuery = props.getProperty("catalog.get.tabledetails.amhome");
			connection = amJdbcTemplate.getDataSource().getConnection();
			// The only bind value is entityId, under the placeholder replace_entityid.
			createStatement = prepareQuery(connection, tableQuery, "replace_entityid", entityId);
			rs = createStatement.executeQuery();
			while (rs.next()) {
				tableBean = new TableDetailsBean();
				tableBean.setMetaTableId(rs.getString("META_TABLE_ID"));
				tableBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
				tableDataBeanList.add(tableBean);
			}
			logger.debug("##tableDataBeanList list size="+tableDataBeanList.size());
		} catch (Exception e) {
			logger.error("Error got.." + e.getMessage());
			return tableDataBeanList;
		} finally {
			closeAll(connection, rs, createStatement);
		}
		
		return tableDataBeanList;
	}
	/*
	 * method to get column details
	 */
	public List<ColumnDetailsBean> getColumnDetails( String metaTableId,String repID,String areaID,Properties props) {
		ColumnDetailsBean columnBean=null;
		List<ColumnDetailsBean> columnDataBeanList=new ArrayList<ColumnDetailsBean>();
		
		Connection connection = null;
		PreparedStatement createStatement = null;
		ResultSet rs = null;
		try {
			String columnQuery=props.getProperty("catalog.get.columndetails");
			connection = amJdbcTemplate.getDataSource().getConnection();
			// Columns are selected by the metadata table id, bound to the placeholder rep_tableid.
			createStatement = prepareQuery(connection, columnQuery, "rep_tableid", metaTableId);
			rs = createStatement.executeQuery();
			while (rs.next()) {
				columnBean = new ColumnDetailsBean();
				columnBean.setMetaColumnName(rs.getString("META_COLUMN_NAME"));
				columnBean.setDataType(rs.getString("DATA_TYPE"));
				columnBean.setDataLength(rs.getString("DATA_LENGTH"));
				columnBean.setDataPrecision(rs.getString("DATA_PRECISION"));
				columnDataBeanList.add(columnBean);
			}
			logger.debug("##columnDataBeanList list size="+columnDataBeanList.size());
		} catch (Exception e) {
			logger.error("Error got getcolumnDetails.." + e.getMessage());
			return columnDataBeanList;
		} finally {
			closeAll(connection, rs, createStatement);
		}
		return columnDataBeanList;
	}
	/*
	 * method to get the attribute values of the definitions of a repository and archive area
	 */
	public List<RetrAttributeBean> getDefinitionValues( String repID,String areaID,Properties props) {
		
		List<RetrAttributeBean> attrBeans = new ArrayList<RetrAttributeBean>();
		
		Connection connection=null;
		Statement stmt=null;
		ResultSet rs=null;
		
		try 
		{
			String query = props.getProperty("catalog.get.getdefids");
			logger.debug("Final Definitions query: "+query);
			// Finds the repository record for the archive area and opens a connection to it
			// through getFASConnnection. A non-numeric areaID throws NumberFormatException, and a
			// null connection fails inside prepareQuery; both end in the outer catch with an empty
			// list.
			DataRepositoryDAO repDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO",homePlatformId);
			DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(Integer.parseInt(areaID));
			connection = getFASConnnection(repositoryBean);
			// The first query only collects definition ids, with replace_areaid bound to areaID
			// and replace_repid bound to repID.
			PreparedStatement createStatement = prepareQuery(connection, query, "replace_areaid", areaID, "replace_repid", repID);
			ResultSet rs1 = createStatement.executeQuery();
			List defidList = new ArrayList();
            while(rs1.next())
            {
            	int defid;
            	defid=rs1.getInt("DEFN_ID");
            	defidList.add(defid);
            }
            // Builds a comma-separated id list, with a comma after every id except the last. For
            // ids 4, 7 and 9, loops 1 and 2 append "4," and "7,", and loop 3 appends "9", which
            // gives "4,7,9".
            int defnListSize= defidList.size();
            int loop=1;
            String finalDefnIds="";
            Iterator finalDefnIter = defidList.iterator();
            while(finalDefnIter.hasNext()) 
            {
            	String finalDefnId = finalDefnIter.next().toString();
                if(loop<defnListSize) 
                {
                	finalDefnIds = finalDefnIds+finalDefnId+",";
                }
                else
                {
                	finalDefnIds = finalDefnIds+finalDefnId;
                }
                loop++;
            }
           
            //Catalog Attributes Start
            String finalQuery = "";
            // With no definition ids the attribute query is skipped and an empty list is returned.
            if(finalDefnIds.length()> 0)
            {
            	finalQuery = props.getProperty("catalog.get.getdefattributes");
            	// The id list is written into the SQL text as-is, not bound. That is why this
            	// query runs through a plain Statement, while getDefnAttributes binds a single id
            	// to the same placeholder.
            	finalQuery = finalQuery.replace("replace_defids", finalDefnIds);
            	
            	try 
            	{
            		logger.debug("finalQuery: "+finalQuery);
    				logger.debug("Connection: "+connection);
    				stmt = connection.createStatement();
    				rs = stmt.executeQuery(finalQuery);
    				RetrAttributeBean bean = null;
    				while (rs.next()) 
    				{
    					bean = new RetrAttributeBean();
    					// Columns are read by table-qualified labels such as DEF.DEFN_ID, the same
    					// labels getDefnAttributes reads from the same property's query.
    					bean.setDefnId(rs.getInt("DEF.DEFN_ID"));
    					bean.setApplimationJobId(rs.getInt("DEF.APPLIMATION_JOB_ID"));
    					bean.setDefName(rs.getString("DEF.DEFN_NAME"));
    					bean.setAttributeName(rs.getString("ATTR.ATTR_NAME"));
    					bean.setAttributePrompt(rs.getString("ATTR.ATTR_PROMPT"));
    					bean.setAttributeValue(rs.getString("ATTR_VALUES.ATTR_VALUE"));
    					
    					attrBeans.add(bean);
    				}
    			}
    			catch (Exception e) 
    			{
    				e.printStackTrace();
    			} 
    			finally 
    			{
    				// This inner finally closes the first query's result set and statement. The
    				// outer finally closes the connection together with the second query's rs and
    				// stmt.
    				if (rs1 != null) 
    				{
    					rs1.close();
    				}
    				if (createStatement != null) 
    				{
    					createStatement.close();
    				}
    			}
            }
			//Catalog Attributes END
			logger.debug("RetrAttributeBean list size : "+attrBeans.size());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.error("Error is :: "+e.getMessage());
			return attrBeans;
		}
		finally
		{
			closeAll(connection,rs,stmt);
		}
		return attrBeans;
	}
	public  List<RepositoryAttributeBean> getRepAttributes(String repID,String areaID,Properties props, String areaName)
	{
		List<RepositoryAttributeBean> repAttrBeanList = new ArrayList<RepositoryAttributeBean>();
		Connection connection = null;
		PreparedStatement createStatement = null;
		ResultSet rs = null;
			
		try 
		{	    
			String query = props.getProperty("catalog.get.repattributes");
						
			// Like getDefinitionValues, this queries the area's own repository connection rather
			// than the template's data source.
			DataRepositoryDAO repDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO",homePlatformId);
			DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(Integer.parseInt(areaID));
			connection = getFASConnnection(repositoryBean);	
			
			// A literal text swap: every occurrence of archive_folder in the query becomes dbo
			// before placeholders are bound.
			query=query.replace("archive_folder", "dbo");
			// replace_repid is bound to repID and replace_areaid to areaID.
			createStatement = prepareQuery(connection, query, "replace_repid", repID, "replace_areaid", areaID);
			rs = createStatement.executeQuery();
			while(rs.next())
			{
				RepositoryAttributeBean repBean = new RepositoryAttributeBean();
				repBean.setRepMapId(rs.getInt("REP_ID"));
				repBean.setAttributePrompt(rs.getString("ATTR_PROMPT"));
				repBean.setAttributeValue(rs.getString("ATTR_VALUE"));
				repBean.setAttributeDisplayElement(rs.getString("ATTR_DISPLAY_ELEMENT"));
				repAttrBeanList.add(repBean);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return repAttrBeanList;
		}
		finally 
		{
			closeAll(connection, rs, createStatement);
		}
		return repAttrBeanList;
	}
	public List<DefnDetailsBean> getDefnList(String repID, String areaID, Properties props, String areaName) 
	{	
		List<DefnDetailsBean> defnBeanList = new ArrayList<DefnDetailsBean>();
		Connection connection = null;
		PreparedStatement createStatement = null;
		ResultSet rs = null;
		try 
		{	    
			String query = props.getProperty("catalog.get.getdefdetails");
			
            DataRepositoryDAO repDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO",homePlatformId);
			DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(Integer.parseInt(areaID));
			connection = getFASConnnection(repositoryBean);	
			
			// Same archive_folder to dbo text swap as getRepAttributes, done before binding.
			query=query.replace("archive_folder", "dbo");
			// replace_areaid is bound to areaID and replace_repid to repID.
			createStatement = prepareQuery(connection, query, "replace_areaid", areaID, "replace_repid", repID);
			rs = createStatement.executeQuery();
			DefnDetailsBean defnDetailsBean = null;
			while(rs.next())
			{
				defnDetailsBean = new DefnDetailsBean();
				defnDetailsBean.setDefnID(rs.getString("DEFN_ID"));
				defnDetailsBean.setDefnName(rs.getString("DEFN_NAME"));
				defnDetailsBean.setProcessID(rs.getString("PROCESS_ID"));
				defnDetailsBean.setJobID(rs.getString("APPLIMATION_JOB_ID"));
				defnDetailsBean.setSrcRepID(rs.getString("SRC_REP_ID"));
				defnDetailsBean.setDestRepID(rs.getString("DEST_REP_ID"));
				
				defnBeanList.add(defnDetailsBean);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return defnBeanList;
		}
		finally 
		{
			closeAll(connection, rs, createStatement);
		}
		return defnBeanList;
	}
	public List<RetrAttributeBean> getDefnAttributes(String areaID,String defID,Properties props, String repID) 
	{
		
		List<RetrAttributeBean> defnAttrBeanList = new ArrayList<RetrAttributeBean>();
		Connection connection = null;
		PreparedStatement createStatement = null;
		ResultSet rs = null;
		try 
		{	
			String query = props.getProperty("catalog.get.getdefattributes");			
            
			DataRepositoryDAO repDAO = (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO",homePlatformId);
			DataRepositoryDefBean repositoryBean = repDAO.getRepositoryDetails(Integer.parseInt(areaID));
			connection = getFASConnnection(repositoryBean);	
			
			// defID is bound as a single string parameter to replace_defids, so this returns the
			// attributes of exactly one definition.
			createStatement = prepareQuery(connection, query, "replace_defids", defID);
			rs = createStatement.executeQuery();			
			
			while(rs.next())
			{
				RetrAttributeBean defnAttrBean = new RetrAttributeBean();
				defnAttrBean.setDefnId(rs.getInt("DEF.DEFN_ID"));
				defnAttrBean.setApplimationJobId(rs.getInt("DEF.APPLIMATION_JOB_ID"));				
				defnAttrBean.setDefName(rs.getString("DEF.DEFN_NAME"));				
				defnAttrBean.setAttributeName(rs.getString("ATTR.ATTR_NAME"));
				defnAttrBean.setAttributePrompt(rs.getString("ATTR.ATTR_PROMPT"));
				defnAttrBean.setAttributeValue(rs.getString("ATTR_VALUES.ATTR_VALUE"));
				
				defnAttrBeanList.add(defnAttrBean);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return defnAttrBeanList;
		}
		finally 
		{
			closeAll(connection, rs, createStatement);
		}
		return defnAttrBeanList;
	}

	/**
	 * Asks the FASConnectionFactory registered for the repository's platform for a connection,
	 * passing a fresh table bean and an empty column list. If the factory throws, the error is
	 * logged and null is returned; a failure in AMBeanFactory.get itself reaches the caller.
	 */
	private Connection getFASConnnection(DataRepositoryDefBean repositoryBean) {
		FASConnectionFactory connectionFactory = (FASConnectionFactory)AMBeanFactory.get("FASConnectionFactory",repositoryBean.getPlatformId());
		TableBean tableBean = new TableBean();
		List<ColumnBean> columnBeanList = new ArrayList<ColumnBean>();
		Connection connection = null;
		
		try{
			connection = connectionFactory.getConnection(repositoryBean, true, columnBeanList, tableBean);
		}catch(Exception e)
		{
			e.printStackTrace();
			logger.error("Error in getting FAS connection in catalog Engine");
		}
		return connection;
		
	}
	
	/*
	 * method to prepare a catalog query: each placeholder word given is bound, where it stands, to the value given after it
	 */
	private static PreparedStatement prepareQuery(Connection connection, String query, String... placeholdersAndValues) throws SQLException {
		// Arguments alternate placeholder, value, placeholder, value. An odd count throws
		// ArrayIndexOutOfBoundsException at i + 1, and if a placeholder repeats, its last value
		// wins.
		Map<String, String> values = new HashMap<String, String>();
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < placeholdersAndValues.length; i += 2) {
			values.put(placeholdersAndValues[i], placeholdersAndValues[i + 1]);
			// Each placeholder is regex-quoted and joined with "|" into one pattern. At least one
			// pair is required, because an empty pattern would match at every position.
			placeholders.append(i == 0 ? "" : "|").append(Pattern.quote(placeholdersAndValues[i]));
		}
		List<String> boundValues = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
		Matcher matcher = Pattern.compile(placeholders.toString()).matcher(query);
		// Matches are plain text with no word boundaries, taken in the order they appear. For a
		// query "a = replace_areaid and b = replace_repid and c = replace_areaid" with pairs
		// (replace_areaid, 5) and (replace_repid, 9), the SQL becomes "a = ? and b = ? and c = ?"
		// and the bound values are 5, 9, 5.
		while (matcher.find()) {
			boundValues.add(values.get(matcher.group()));
			// Copies the text since the previous match and then a "?"; the replacement has no $ or
			// backslash, so it is inserted literally.
			matcher.appendReplacement(sql, "?");
		}
		matcher.appendTail(sql);
		PreparedStatement statement = connection.prepareStatement(sql.toString());
		for (int i = 0; i < boundValues.size(); i++) {
			// JDBC parameter indexes start at 1, so the i-th collected value goes to position i +
			// 1.
			statement.setString(i + 1, boundValues.get(i));
		}
		return statement;
	}

	/**
	 * Closes the result set, then the statement, then the connection, skipping any that are null.
	 * Every query method calls it from its finally block.
	 */
	public static void closeAll(Connection conn, ResultSet rs,Statement stmt) {
		try {
		  if(rs !=null){
			    rs.close();
			    rs = null;
		      }
		  
		  if(stmt != null){
			  stmt.close();
			  stmt = null;
		  }		  		  
		  if(conn != null){
	    	  conn.close();
	    	  conn = null;
	    	  logger.debug("Connection Closed Successfully!");
		  	}
		  
		}
		catch (Exception e ){
			// Close failures are printed and not rethrown, so callers' finally blocks never raise
			// from here.
			e.printStackTrace();
		}
	}

}
