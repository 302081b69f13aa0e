/*
 * Supplies table and column metadata for archive search. Named statements run through
 * AMJdbcTemplate against the home platform read entity, table, column, constraint and tag
 * metadata, and the columns are grouped into TableBeans. getcolumnsFromFas is the shared last step
 * for the table-listing methods and the driving-table method: it opens a JDBC connection to the
 * archive, built from repository attributes, and runs a zero-row select per table to learn each
 * column's type and pick a formatter. homePlatformId and amJdbcTemplate are instance state that
 * must be injected through the setters before any query method runs.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.dao.DataRepositoryDAO;
import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.RepositoryAttributeBean;
import com.applimation.encrypt.Encryptor;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.util.StringUtil;
import com.valmeto.fas.bean.MetaTagDetailsBean;
import com.valmeto.fas.connection.SandConnection;
import com.valmeto.fas.connection.SandConnectionFactory;
import com.valmeto.fas.connection.util.SandFormatUtil;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.dao.FasSearchDAO;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.util.FASUtil;
import com.valmeto.fas.util.SandConstants;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * FAS_PLATFORM_ID and the other unqualified constants used below are inherited from the
 * implemented constant interfaces.
 */
public class FasSearchDAOImpl implements FasSearchDAO,FASConstants,SandConstants {

	/**
	 * Platform id passed with every named statement and with the dataRepositoryDAO bean lookups.
	 */
	private int homePlatformId;
	/**
	 * Instance field, reassigned from the bean factory at the start of getcolumnsFromFas and
	 * getSchemasFromFas rather than injected, so it is only valid after one of those calls has
	 * begun.
	 */
	Encryptor encryptor;
	private static final Log logger = LogFactory.getLog(FasSearchDAOImpl.class);

	private AMJdbcTemplate amJdbcTemplate;

	/**
	 * Binds entityId to all five placeholders of the named statement and maps each row to a
	 * ColumnBean carrying flags, format and display metadata.
	 */
	@Override
	public List<ColumnBean> getSearchOptions(int entityId) {
		List<ColumnBean> returnList = amJdbcTemplate.query("GET#SEARCHOPTIONS#FOR#FAS#SEARCH",
				homePlatformId, new Object[]{entityId,entityId,entityId,entityId,entityId}, new RowMapper() {
					List<ColumnBean> list = new ArrayList<ColumnBean>();
					public Object mapRow( ResultSet rs, int rowNum  ) throws SQLException {
						ColumnBean cb = new ColumnBean();
						cb.setColumnName(rs.getString("META_COLUMN_NAME"));
						cb.setTableName(rs.getString("META_TABLE_NAME"));
						// Each flag is true only for "Y" in any case; null, "N" or any other value
						// gives false.
						if ((rs.getString("DISPLAYABLE")!=null) && (rs.getString("DISPLAYABLE").equalsIgnoreCase("Y"))) {
							cb.setDisplay(true);
						} else {
							cb.setDisplay(false);
						}
						if ((rs.getString("SEARCHABLE")!=null) && (rs.getString("SEARCHABLE").equalsIgnoreCase("Y"))) 	{
							cb.setSearch(true);
						} else {
							cb.setSearch(false);
						}
						if ((rs.getString("SORTABLE")!=null) && (rs.getString("SORTABLE").equalsIgnoreCase("Y"))) {
							cb.setSort(true);
						} else {
							cb.setSort(false);
						}	
						cb.setDataFormat(rs.getString("DATA_FORMAT"));
						// Without a PROMPT the display name is left unset rather than derived from
						// the column name.
						if (rs.getString("PROMPT")!=null) {
							cb.setDisplayName(FASUtil.formatColumnName(rs.getString("PROMPT").toString()));
						}
						cb.setDataConversion(rs.getString("DATA_CONVERTION_FOR_DISPLAY"));	
						cb.setSchemaName(rs.getString("META_SCHEMA_NAME"));
						return cb;
					}
				});
		return returnList;
	}

	/**
	 * Groups cblist into TableBeans, resolves each table's schema, and probes the archive with an
	 * empty select to read real column types. Only tables whose probe succeeds are returned; the
	 * others are logged and dropped. The repository attributes SM_ARCHIVE_NAME,
	 * SUPPORT_SOURCE_STRUCTURE, SSA_ARCHIVE_USER, SSA_HOST, SSA_PORT and SSA_ARCHIVE_PASSWORD are
	 * all read, and a missing one raises NullPointerException from toUpperCase, equalsIgnoreCase
	 * or String.replace.
	 */
	@Override
	public List<TableBean> getcolumnsFromFas(DataRepositoryDefBean repositoryBean, String tablesList ,String columnnsList ,	List<ColumnBean> cblist, int entityId, boolean getConstraints, boolean getMetaCols,List<String> roles) throws Exception {
		encryptor = (Encryptor)AMBeanFactory.get("encryptor");
		int repId = repositoryBean.getRepositoryId();
		// Constraints and role-based meta columns are attached here, before the probe, so the
		// formatter switch below also runs for meta columns, using whatever column type they
		// already carry when no result-set column matches their name.
		List<TableBean> tbList=getTableBeanListFromColumnBeans(entityId,getConstraints, getMetaCols, cblist, roles, repId);
		for(TableBean tb : tbList) {
			List<ConstraintBean> crbList=tb.getConstraintList();
			for(ConstraintBean crb: crbList){
				
			}	
		}
		// Flattens the attribute list into a name-to-value map; if a name repeats, the last value
		// wins.
		List<RepositoryAttributeBean> repAttrBeanList=repositoryBean.getRepositoryBeanList();	
		HashMap<String,String> attributenameValues=new HashMap<String,String>();	
		for(RepositoryAttributeBean attribute : repAttrBeanList){	
			attributenameValues.put(attribute.getAttributeName(),attribute.getAttributeValue());	
		}	
		// Upper-cased because it becomes the database name in the connection URL.
		String archFolderName=attributenameValues.get("SM_ARCHIVE_NAME").toUpperCase();	
		SandConnectionFactory connectionFactory=(SandConnectionFactory) AMBeanFactory.get("FASConnectionFactory",FAS_PLATFORM_ID);	
		// Called before the static driver name and URL template are read on the next lines.
		connectionFactory.getdriverandurl();	
		// Loads the driver class by name so DriverManager can locate it for the URL below.
		Class.forName(SandConnectionFactory.SAND_DRIVER); 	
		String URL= SandConnectionFactory.SAND_URL;	
		// String.replace substitutes every literal occurrence of each placeholder, so a template
		// such as "...//$HOSTNAME:$PORTNAME/$DATABASENAME" becomes host, port and upper-cased
		// archive name.
		URL=URL.replace("$USERNAME", attributenameValues.get("SSA_ARCHIVE_USER"));	
		URL=URL.replace("$HOSTNAME", attributenameValues.get("SSA_HOST"));	
		URL=URL.replace("$PORTNAME", attributenameValues.get("SSA_PORT"));	
		URL=URL.replace("$DATABASENAME", archFolderName);	
		Properties info = new Properties();	
		info.put("user", attributenameValues.get("SSA_ARCHIVE_USER"));	
		// The attribute holds the password in encrypted form, so it is decrypted before being
		// passed as a connection property.
		String password=encryptor.decrypt(attributenameValues.get("SSA_ARCHIVE_PASSWORD"));	
		info.put("password", password);	
		// The connection is opened before the try, so the finally below closes it only once the
		// loop has been entered.
		Connection conn = DriverManager.getConnection(URL, info);	
		Statement statement = null;	
		ResultSet rs = null;	
		List<TableBean> tabsfromfas=new ArrayList<TableBean>();
		try {
		for(TableBean tab : tbList){
			String schemaName=tab.getMetaSchema().toUpperCase();
			// Keeps the table's own schema, upper-cased, only when the repository supports source
			// structure ("y" in any case) and the table is not AM_ATTACHMENTS; otherwise DBO is
			// used. For example, schema "hr" gives "HR" when the attribute is "Y" and "DBO" when
			// it is "N".
			if(!attributenameValues.get("SUPPORT_SOURCE_STRUCTURE").equalsIgnoreCase("y") || tab.getName().equalsIgnoreCase("AM_ATTACHMENTS")){
				schemaName="DBO";
			}
			// Both schema fields are overwritten, so callers see the resolved archive schema
			// rather than the one read from metadata.
			tab.setMetaSchema(schemaName);
			tab.setFasSchema(schemaName);
			// empty result, only the column metadata is needed
			String selectQuery="select * from "+StringUtil.surroundWith(schemaName, "\"")+"."+StringUtil.surroundWith(tab.getName().toUpperCase(), "\"")+" where 1=0";	
				logger.info("selectquery is "+selectQuery);	
				// A fresh statement is created for each table probed.
				statement = conn.createStatement();	
				try {
					// The table is recorded as present only after its probe succeeds.
					rs = statement.executeQuery(selectQuery);
					tabsfromfas.add(tab);					
				}
				catch(Exception e) {
					logger.info(e.getMessage());	
					continue;					
				}
				// The metadata still describes every selected column even though the where clause
				// returns no rows.
				ResultSetMetaData mddata=rs.getMetaData();
				for(ColumnBean cb : tab.getColumnList()){
					// JDBC column indexes are 1-based, hence the loop from 1 to columnCount
					// inclusive.
					int columnCount =mddata.getColumnCount();
					for(int i=1;i<=columnCount;i++){
						// Names are matched case-insensitively, so metadata "emp_id" matches
						// archive column "EMP_ID".
						if(cb.getColumnName().equalsIgnoreCase(mddata.getColumnName(i))){
							String dtype=mddata.getColumnTypeName(i);
							cb.setColumnType(dtype);
							// A VARCHAR pseudo-column "urowid()" shown as UNIQUE_RECORD_INDEX is
							// set as the table's unique-record column on each name match; the
							// result is the same each time, and a table with no matching column
							// gets none here.
							ColumnBean urowid=new ColumnBean();
							urowid.setColumnType("VARCHAR");
							urowid.setTableName(tab.getName());
							urowid.setColumnName("urowid()");
							urowid.setDisplayName("UNIQUE_RECORD_INDEX");
							tab.setUniqueRecordColumnBean(urowid);
						}
					}

					// typeTocategoryMap never returns 0, so every column reaches one of the four
					// cases; for example "DOUBLE PRECISION" gives 2 and a NUMBER formatter, while
					// "TIME" gives 1 and a STRING formatter.
					switch(typeTocategoryMap(cb.getColumnType())){
					
					case 2:
						cb.setFormatter(SandFormatUtil.getFormatter(cb,tab,repId,"NUMBER"));
						break;
					case 1:	
						cb.setFormatter(SandFormatUtil.getFormatter(cb,tab,repId,"STRING"));
						break;
					case 3:
						cb.setFormatter(SandFormatUtil.getFormatter(cb,tab,repId,"LOB"));
						break;
					case 4:
						cb.setFormatter(SandFormatUtil.getFormatter(cb,tab,repId,"TIMESTAMP"));
						break;
					}
				}	
		}
		// Closes the result set and statement still referenced after the loop, which are those of
		// the last table probed.
		if(rs!=null){
			rs.close();	
		}
		if(statement!=null){
			statement.close();	
		}

		} finally {
			// Runs even if getMetaData or the formatter lookup throws, so the archive connection
			// is not left open.
			conn.close();
		}
		// Logs the resolved metadata and archive schema of every table, including those whose
		// probe failed.
		for(TableBean tb : tbList){
			logger.info("[getcolumnsfromfas] Test :: AMHOME_SCHEMA_NAME > "+tb.getMetaSchema()+" fasS > "+tb.getFasSchema());
		}
		for(TableBean tb : tabsfromfas){
			logger.info("cols for table :: "+tb.getName());
		}
		if (tabsfromfas!=null) {
			return tabsfromfas;
		} else {
			return null;
		}
		

	}

	public int getHomePlatformId() {
		return homePlatformId;
	}

	/**
	 * Must be set before any query method, since every named statement is resolved against this
	 * platform.
	 */
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}

	/**
	 * Injected template used by every metadata query in this class.
	 */
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	/**
	 * Resolves the entity's driving table. Its columns are read with entityId bound six times, the
	 * table is typed through getcolumnsFromFas, then the unique-record column, optional role meta
	 * columns with tag display names, and the job column are added. The query must return at least
	 * one row and the table's archive probe must succeed, or get(0) throws. roles must be an
	 * ArrayList because of the cast passed to getcolumnsFromFas.
	 */
	@Override
	public TableBean getEntityDrivingTableBean(final int entityId, final DataRepositoryDefBean repositoryBean, final List<String> roles, int userId, boolean includeMetaColumns) {
		TableBean drivingTableBean = new TableBean();
		List<ColumnBean> returnList = amJdbcTemplate.query("GET#DRIVING#TABLE#BEAN#WITH#ITS#COLUMNS",
				homePlatformId, new Object[]{entityId,entityId,entityId,entityId,entityId,entityId,}, new RowMapper() {
					List<ColumnBean> list = new ArrayList<ColumnBean>();
					public Object mapRow( ResultSet rs, int rowNum  ) throws SQLException {
						ColumnBean cb = new ColumnBean();
						cb.setColumnName(rs.getString("META_COLUMN_NAME"));
						cb.setTableName(rs.getString("META_TABLE_NAME"));
						cb.setTableId(rs.getLong("META_TABLE_ID"));
						if (rs.getString("PROMPT")!=null) {
							cb.setDisplayName(FASUtil.formatColumnName(rs.getString("PROMPT")));
						}
						cb.setDataFormat(rs.getString("DATA_FORMAT"));		
						cb.setDataConversion(rs.getString("DATA_CONVERTION_FOR_DISPLAY"));		
						if ((rs.getString("DISPLAYABLE")!=null) && (rs.getString("DISPLAYABLE").equalsIgnoreCase("Y"))) {
							cb.setDisplay(true);
						} else {
							cb.setDisplay(false);
						}
						if ((rs.getString("SEARCHABLE")!=null) && (rs.getString("SEARCHABLE").equalsIgnoreCase("Y"))) 	{
							cb.setSearch(true);
						} else {
							cb.setSearch(false);
						}
						if ((rs.getString("SORTABLE")!=null) && (rs.getString("SORTABLE").equalsIgnoreCase("Y"))) {
							cb.setSort(true);
						} else {
							cb.setSort(false);
						}
						cb.setSchemaName(rs.getString("META_SCHEMA_NAME"));
						// Precision is set only when DATA_PRECISION is present and non-empty, so a
						// blank value does not reach getInt.
						if ((rs.getString("DATA_PRECISION")!=null) && (!rs.getString("DATA_PRECISION").isEmpty())) {
							cb.setPrecision(rs.getInt("DATA_PRECISION"));
						}
						return cb;
					}
				});
		
		  // Joins distinct column names as "'A' , 'B'" for the columnnsList argument.
		  final String columnListString = columnBeantoFormatedColumnNamesString(new HashSet<ColumnBean>(returnList));
		
		// Name and id come from the first returned row.
		drivingTableBean.setName(returnList.get(0).getTableName().toUpperCase());
		drivingTableBean.setDrivingTable(true);
		drivingTableBean.setId(returnList.get(0).getTableId());
		try {
			// The bean built above is replaced by the first table getcolumnsFromFas returns;
			// checked exceptions are wrapped in RuntimeException.
			drivingTableBean = getcolumnsFromFas(repositoryBean, "'"+drivingTableBean.getName()+"'", columnListString, returnList, entityId, false, true, (ArrayList<String>)roles).get(0);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		SandConnection sandconn = new SandConnection();
		// Sets the unique-record pseudo-column unconditionally, since getcolumnsFromFas sets it
		// only when some column name matched.
		ColumnBean cb = new ColumnBean();
		cb.setColumnType("VARCHAR");
		cb.setTableName(drivingTableBean.getName());
		cb.setColumnName("urowid()");
		cb.setDisplayName("UNIQUE_RECORD_INDEX");
		drivingTableBean.setUniqueRecordColumnBean(cb); 
		if(includeMetaColumns) {
			// returnList holds the same ColumnBean objects that getcolumnsFromFas typed and
			// formatted, so making it the column list keeps those types while role meta columns
			// are appended to it.
			returnList = addMetaColumnsBasedonUserRole(roles, returnList, drivingTableBean, repositoryBean.getRepositoryId());
			drivingTableBean.setColumnList(returnList);
			// Must follow setColumnList, because tag display names are applied only to meta
			// columns already in the table's column list.
			getTaggingColumnBeanList(userId, repositoryBean, entityId,
					drivingTableBean);
		} else {
			drivingTableBean.setColumnList(returnList);
		}
		// The job column is appended to returnList, the list just passed to setColumnList.
		cb = sandconn.getApplimationJobColumnBean();
		cb.setMetaColumn(true);
		cb.setTableName(drivingTableBean.getName());
		returnList.add(cb);
		// A LinkedHashSet removes duplicates by ColumnBean.equals while keeping first-seen order.
		Set<ColumnBean> columnSet = new LinkedHashSet<ColumnBean>(drivingTableBean.getColumnList());
		drivingTableBean.setColumnList(new ArrayList<ColumnBean>(columnSet));
		return drivingTableBean;
	}

	/**
	 * Labels the driving table's tag meta columns with tag names. Tag definitions for the entity
	 * and archive folder are fetched, each VARCHAR definition is expanded into one bean per
	 * "!"-separated name, and the beans are deduplicated by MetaTagDetailsBean equality. A meta
	 * column matches when the tag's table equals the driving table and the column name ends with
	 * the tag column name, both compared case-insensitively.
	 */
	private void getTaggingColumnBeanList(int userId,
			DataRepositoryDefBean repositoryBean, int entityId,
			TableBean drivingTableBean) {
		List<RepositoryAttributeBean> repAttrBeanList=repositoryBean.getRepositoryBeanList();
		HashMap<String,String> attributenameValues=new HashMap<String,String>();
		for(RepositoryAttributeBean attribute : repAttrBeanList){
			attributenameValues.put(attribute.getAttributeName(),attribute.getAttributeValue());
		}
		final String archiveFolder = attributenameValues.get("SM_ARCHIVE_NAME");
		String query = "ARCHIVE#GET#TAG#NAMES";
		List<MetaTagDetailsBean> metatagbeanlist = amJdbcTemplate.query(query,
				homePlatformId, new Object[] {entityId,archiveFolder,"%%"}, new RowMapper() {
					List<MetaTagDetailsBean> metatabbeanlist = new ArrayList<MetaTagDetailsBean>();

					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						MetaTagDetailsBean metaTagBean = new MetaTagDetailsBean();
						metaTagBean.setEntityId(rs.getInt("ENTITY_ID"));
						metaTagBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
						metaTagBean.setTagColumnName(rs.getString("TAG_COLUMN_NAME"));
						metaTagBean.setTagDataType(rs.getString("TAG_DATA_TYPE"));
						metaTagBean.setTagName(rs.getString("TAG_NAME"));
						metaTagBean.setTableTagId(rs.getInt("TABLE_TAG_ID"));
						return metaTagBean;
					}
				});

		String tagName[];
		Set<MetaTagDetailsBean> metaTagDetailsBeanSet=new HashSet<MetaTagDetailsBean>();
		MetaTagDetailsBean metaTagDetailsBean=null;
		for(MetaTagDetailsBean metaTagDetailsBean1 : metatagbeanlist){
			if(metaTagDetailsBean1.getTagDataType().equalsIgnoreCase("VARCHAR")){
				// For example, "A!!B" splits into "A", "" and "B"; the empty piece is skipped
				// below, leaving two tag beans.
				tagName=metaTagDetailsBean1.getTagName().split("!");
				for(String tagName1 : tagName) {
					if(!tagName1.equals("")){
						metaTagDetailsBean=new MetaTagDetailsBean();
						metaTagDetailsBean.setEntityId(metaTagDetailsBean1.getEntityId());
						metaTagDetailsBean.setMetaTableName(metaTagDetailsBean1.getMetaTableName());
						metaTagDetailsBean.setTagColumnName(metaTagDetailsBean1.getTagColumnName());
						metaTagDetailsBean.setTagDataType(metaTagDetailsBean1.getTagDataType());
						metaTagDetailsBean.setTagName(tagName1);
						metaTagDetailsBean.setTargetRepId(metaTagDetailsBean1.getTargetRepId());
						metaTagDetailsBean.setTableTagId(metaTagDetailsBean1.getTableTagId());
						metaTagDetailsBeanSet.add(metaTagDetailsBean);
					}
				}
			}else {
				// Non-VARCHAR tags are kept whole, with no splitting.
				metaTagDetailsBeanSet.add(metaTagDetailsBean1);
			}
		}
		
		// Iteration now follows HashSet order, so the order in which tag names are joined below is
		// not fixed.
		metatagbeanlist = new ArrayList<MetaTagDetailsBean>(metaTagDetailsBeanSet);
		// One buffer shared by all matches: each VARCHAR match appends its name, so after tags A
		// then B a matching column is shown as "A!B".
		StringBuffer tagColDisplayName = null;
		for (MetaTagDetailsBean mtdb : metatagbeanlist) {
			for (ColumnBean columnBean : drivingTableBean.getColumnList()) {
				if (columnBean.isMetaColumn() && mtdb.getMetaTableName().equalsIgnoreCase(drivingTableBean.getName()) && columnBean.getColumnName().toUpperCase().endsWith(mtdb.getTagColumnName().toUpperCase())) {
					if ("VARCHAR".equalsIgnoreCase(mtdb.getTagDataType())) {
						if (tagColDisplayName == null) {
							tagColDisplayName=new StringBuffer(mtdb.getTagName());
						} else {
							tagColDisplayName.append("!"+mtdb.getTagName());
						}
						columnBean.setDisplayName(tagColDisplayName.toString());
					} else {
						// Non-VARCHAR tags replace the display name outright instead of
						// accumulating.
						columnBean.setDisplayName(mtdb.getTagName());
					}
					columnBean.setDisplay(true);
				}
			}
		}
	}

	/**
	 * Maps a database type name, compared case-insensitively, to a formatter category: 1 string, 2
	 * numeric, 3 large object, 4 date/time. TIME, null and any unlisted type such as "BOOLEAN" all
	 * fall back to 1.
	 */
	public int typeTocategoryMap(String columnType){
		int category=0;
		if("VARCHAR".equalsIgnoreCase(columnType) || "CHAR".equalsIgnoreCase(columnType)){
			category=1;
		}else if("DECIMAL".equalsIgnoreCase(columnType) ||"FLOAT".equalsIgnoreCase(columnType)
				|| "REAL".equalsIgnoreCase(columnType) || "DOUBLE PRECISION".equalsIgnoreCase(columnType)
				|| "SMALLINT".equalsIgnoreCase(columnType) || "INTEGER".equalsIgnoreCase(columnType)
				|| "NUMBER".equalsIgnoreCase(columnType)){
			category=2;
		}else if("CLOB".equalsIgnoreCase(columnType) || "BLOB".equalsIgnoreCase(columnType) 
				|| "UDCLOB".equalsIgnoreCase(columnType) ){
			category=3;
		}else if("TIMESTAMP".equalsIgnoreCase(columnType) || "DATE".equalsIgnoreCase(columnType)){
			category=4;
		}else if("TIME".equalsIgnoreCase(columnType)){
			category=1;
		}
		if(category==0){
			category=1;
		}
		return category;
	}

	//get table list of all entity and their reference tables including columns
	@Override
	public List<TableBean> getEntityTableListIncludingReferenceTablesWithColumns(
			int entityId, final DataRepositoryDefBean repositoryBean,
			final boolean getConstraints, final List<String> roles) throws Exception {
		// Reads every table and column of the entity, with entityId bound four times, and keeps
		// TABLETYPE so reference tables can be flagged when grouping.
		List<ColumnBean> returnList = amJdbcTemplate.query(
				"GET#ENTITY#TABLES#AND#COLS", homePlatformId, new Object[] {
						entityId, entityId, entityId, entityId }, new RowMapper() {
					List<ColumnBean> list = new ArrayList<ColumnBean>();
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						ColumnBean cb = new ColumnBean();
						cb.setColumnName(rs.getString("META_COLUMN_NAME"));
						cb.setTableName(rs.getString("META_TABLE_NAME"));
						cb.setTableId(rs.getLong("META_TABLE_ID"));// setting
																	// table id
																	// to
																	// ColumnBean
						if (rs.getString("PROMPT") != null) {
							cb.setDisplayName(FASUtil.formatColumnName(rs
									.getString("PROMPT")));
						}
						cb.setDataFormat(rs.getString("DATA_FORMAT"));
						cb.setDataConversion(rs
								.getString("DATA_CONVERTION_FOR_DISPLAY"));
						if ((rs.getString("DISPLAYABLE") != null)
								&& (rs.getString("DISPLAYABLE")
										.equalsIgnoreCase("Y"))) {
							cb.setDisplay(true);
						} else {
							cb.setDisplay(false);
						}
						if ((rs.getString("SEARCHABLE") != null)
								&& (rs.getString("SEARCHABLE")
										.equalsIgnoreCase("Y"))) {
							cb.setSearch(true);
						} else {
							cb.setSearch(false);
						}
						if ((rs.getString("SORTABLE") != null)
								&& (rs.getString("SORTABLE")
										.equalsIgnoreCase("Y"))) {
							cb.setSort(true);
						} else {
							cb.setSort(false);
						}

						cb.setTableType(rs.getString("TABLETYPE"));
						cb.setSchemaName(rs.getString("META_SCHEMA_NAME"));
						return cb;
					}
				});

		// Distinct table names joined with quotes, e.g. "'EMP' , 'DEPT'".
		final String tabs = tableNamesFormatedtoString(returnList, true);
		final String cols = columnBeantoFormatedColumnNamesString(new HashSet<ColumnBean>(returnList));
		final boolean getMetaCols=true;
		// Meta columns are always requested on this path.
		return getcolumnsFromFas(repositoryBean, tabs, cols, returnList, entityId, getConstraints, getMetaCols, roles);
	}

	/**
	 * Groups columns by exact, case-sensitive table name, so "Emp" and "EMP" become separate
	 * tables. The first column seen for a table supplies its id, schema and type, and a type of
	 * "R" marks it as a reference table. Returned order follows HashMap iteration, not input
	 * order.
	 */
	private List<TableBean> getTableBeanListFromColumnBeans(int entityId,
			boolean getConstraints, boolean getMetaCols,
			List<ColumnBean> returnList, final List<String> roles, int repId) {

		Map<String, TableBean> tbmap = new HashMap<String, TableBean>();
		for (ColumnBean cb : returnList) {
			if (tbmap.get(cb.getTableName()) == null) {
				TableBean tb = new TableBean();
				tb.setId(cb.getTableId());
				tb.setName(cb.getTableName());
				tb.setFasSchema(cb.getSchemaName());
				tb.setMetaSchema(cb.getSchemaName());
				if(cb.getTableType()!=null && "R".equalsIgnoreCase(cb.getTableType())) {
					tb.setReferenceTable(true);
				}
				List<ColumnBean> cblist = new ArrayList<ColumnBean>();
				cblist.add(cb);
				tb.setColumnList(cblist);
				tb.setTableType(cb.getTableType());
				tbmap.put(tb.getName(), tb);
				
			} else {
				TableBean tb = tbmap.get(cb.getTableName());
				List<ColumnBean> cblist = tb.getColumnList();
				cblist.add(cb);
				tb.setColumnList(cblist);
				tbmap.put(tb.getName(), tb);
			}
		}

		List<TableBean> returnListTabs = new ArrayList<TableBean>();
		Set<String> keyset = tbmap.keySet();
		for (String key : keyset) {
			TableBean tb = tbmap.get(key);
			if(getConstraints){
				// May return a different TableBean instance, so the result replaces tb.
				tb=getEntityConstraintsforTable(tb, entityId);
			}
			if(getMetaCols){
				// Role meta columns are appended per table, each bound to that table's name.
				tb.setColumnList(addMetaColumnsBasedonUserRole(roles,tb.getColumnList(),tb,repId));
			}
			returnListTabs.add(tb);
		}
		return returnListTabs;
	}

	/**
	 * Accepts a Set, so columns equal by ColumnBean.equals appear once, in set iteration order;
	 * {A, B} gives "'A' , 'B'" and an empty set gives "".
	 */
	private String columnBeantoFormatedColumnNamesString(Set<ColumnBean> colNames) {
		String retString = "";
		int i = 0;
		for (ColumnBean cb : colNames) {
			if (i == 0)
				retString = "'" + cb.getColumnName() + "'";
			else
				retString = retString + " , " + "'" + cb.getColumnName()
						+ "'";
			i++;
		}
		return retString;
	}

	/**
	 * Table names are first collected into a HashSet, so repeats collapse; with quotes the result
	 * is "'EMP' , 'DEPT'", without them "EMP , DEPT", and no columns give "".
	 */
	private String tableNamesFormatedtoString(List<ColumnBean> colNames, boolean useQuotes) {
		String retString = "";
		String quoteString ="";
		if(useQuotes){
			quoteString="\'";
		}
		Set<String> tabnames = new HashSet<String>();
		int i = 0;
		for (ColumnBean cb : colNames) {
			tabnames.add(cb.getTableName());
		}
		for (String tb : tabnames) {
			if (i == 0)
				retString = quoteString + tb + quoteString;
			else
				retString = retString + " , " + quoteString + tb + quoteString;
			i++;
		}
		return retString;
	}

	/**
	 * Runs two queries, each bound as entityId, tableId, entityId, tableId. The first collects the
	 * table's own constraints; the second collects the constraints they reference, keyed by
	 * META_CONSTRAINT_ID. Each own constraint's placeholder reference, which holds only an id, is
	 * then swapped for the matching referenced constraint, or null when the map has none. Child
	 * and reference-table flags are added last.
	 */
	@Override
	public TableBean getEntityConstraintsforTable(TableBean tableBean,
			int entityId) {
		final List<ConstraintBean> constraintList = new ArrayList<ConstraintBean>();
		amJdbcTemplate.query("FAS#ENTITY_TABLE_CONSTRAINTS",homePlatformId,
				new Object[] { entityId, tableBean.getId(), entityId,
						tableBean.getId() }, new RowMapper() {
					// Rows are gathered as a side effect into constraintList, and the mapper
					// returns null, so the template's own result list is ignored.
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						ConstraintBean constraintBean = new ConstraintBean();
						constraintBean.setId(rs.getInt("META_CONSTRAINT_ID"));
						constraintBean.setName(rs.getString("META_CONSTRAINT_NAME"));
						constraintBean.setType(rs.getString("META_CONSTRAINT_TYPE"));
						constraintBean.setRefSchema(rs.getString("R_OWNER"));
						constraintBean.setRefTable(rs.getString("R_TABLE_NAME"));
						constraintBean.setCheckCondition(rs.getString("CONSTRAINT_CONDITION"));

						ConstraintBean refConstraint = new ConstraintBean();
						refConstraint.setId(rs.getInt("REF_CONST_ID"));
						constraintBean.setRefConstraint(refConstraint);

						ConstraintBean.ConstraintColumn constraintColum = new ConstraintBean.ConstraintColumn(
								rs.getString("META_COLUMN_NAME") == null ? rs
										.getString("CONSTANT_VALUE") : rs
										.getString("META_COLUMN_NAME"), rs
										.getString("DATA_TYPE"),
								rs.getString("META_COLUMN_ID") == null);
						boolean doesConstraintExist = false;
						for (ConstraintBean existingConstraint : constraintList) {
							if(constraintBean.equals(existingConstraint)){
								// Rows for one constraint must arrive so that POSITION-1 never
								// exceeds the current list size, or List.add throws; positions 1,
								// 2 and 3 in order yield [c1, c2, c3].
								existingConstraint.getConstraintColumnList().add(rs.getInt("POSITION")-1,constraintColum); //add column to the existing constraint
								doesConstraintExist=true;
								break;
							}
						}
						if (!doesConstraintExist) {
							// A new bean's list starts empty, so the else branch is taken and the
							// first column is appended regardless of its POSITION.
							if (!constraintBean.getConstraintColumnList()
									.isEmpty()) {
								constraintBean.getConstraintColumnList().add(
										rs.getInt("POSITION") - 1,
										constraintColum);
							} else {
								constraintBean.getConstraintColumnList().add(
										constraintColum);
							}
							constraintList.add(constraintBean);
						}
						return null;
					}
				});
		final Map<Long, ConstraintBean> refConstraintMap = new HashMap<Long, ConstraintBean>();
		amJdbcTemplate.query("FAS#ENTITY_REFERENCE_TABLE_CONSTRAINTS",homePlatformId,
				new Object[] { entityId, tableBean.getId(), entityId,
						tableBean.getId() }, new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						ConstraintBean constraintBean = null; 
						// Rows with an already-seen constraint id extend that constraint's column
						// list instead of creating a new bean.
						if (refConstraintMap.containsKey(rs.getLong("META_CONSTRAINT_ID"))) {
							constraintBean = refConstraintMap.get(rs
									.getLong("META_CONSTRAINT_ID"));
						} else {
							constraintBean = new ConstraintBean();
							constraintBean.setId(rs.getInt("META_CONSTRAINT_ID"));
							constraintBean.setName(rs.getString("META_CONSTRAINT_NAME"));
							constraintBean.setType(rs.getString("META_CONSTRAINT_TYPE"));
							constraintBean.setRefSchema(rs.getString("R_OWNER"));
							constraintBean.setRefTable(rs.getString("R_TABLE_NAME"));
							constraintBean.setCheckCondition(rs.getString("CONSTRAINT_CONDITION"));
							refConstraintMap.put(rs.getLong("META_CONSTRAINT_ID"),
									constraintBean);
						}
						ConstraintBean.ConstraintColumn constraintColum = new ConstraintBean.ConstraintColumn(
								rs.getString("META_COLUMN_NAME"),
									rs.getString("DATA_TYPE"),
								rs.getString("META_COLUMN_ID") == null);
						if (!constraintBean.getConstraintColumnList().isEmpty()) {
							constraintBean.getConstraintColumnList().add(
									rs.getInt("POSITION") - 1, constraintColum);
						} else {
							constraintBean.getConstraintColumnList().add(
									constraintColum);
						}
						return null;
					}
				});
		for (ConstraintBean constraint : constraintList) {
			// The lookup uses the id from the REF_CONST_ID column stored on the placeholder.
			constraint.setRefConstraint(refConstraintMap.get(constraint
					.getRefConstraint().getId()));
		}
		tableBean.setConstraintList(constraintList);

		// The ILMMetadataDAO bean is looked up from the factory on every call.
		ILMMetadataDAO ilmMetadata = (ILMMetadataDAO) AMBeanFactory
				.get("ILMMetadataDAO");
		tableBean.setHavingChildren(ilmMetadata.isTableHavingChildren(entityId,tableBean));
		tableBean.setHavingReferenceTables(ilmMetadata.isTableHavingReferenceTables(entityId,tableBean));
		return tableBean;
	}

	/**
	 * Appends meta columns for each role, matched by exact, case-sensitive string; the columns
	 * come from SandConnection and are bound to the first column's table name.
	 * RETENTION_ADMINISTRATOR adds retention expiration, effective policy and hold columns;
	 * Legal_Hold_User and SEARCH_USER add the hold column only if it is absent; tag roles add nine
	 * tag columns. Other roles add nothing. columnBeanList must be non-empty.
	 */
	private List<ColumnBean> addMetaColumnsBasedonUserRole(
			List<String> roles, List<ColumnBean> columnBeanList,TableBean tableBean, int repId) {

		logger.info("getting metacolumns based on the UserRole");  

		String tableName = columnBeanList.get(0).getTableName();
		SandConnection fasConnection = new SandConnection();  
		ColumnBean columnBean = null;

		for(String role : roles){

			if(role.equals("RETENTION_ADMINISTRATOR")){
				columnBean = fasConnection.getRetentionExpirationDateColumnBean();
				// The expiration column gets a TIMESTAMP formatter; the policy and hold columns
				// get none here.
				columnBean.setFormatter(SandFormatUtil.getFormatter(columnBean,tableBean,repId,"TIMESTAMP"));
				columnBean.setTableName(tableName);
				columnBean.setDisplay(true);
				columnBeanList.add(columnBean);

				columnBean = fasConnection.getEffectiveRetentionPolicyColumnBean();
				columnBean.setTableName(tableName);
				columnBean.setDisplay(true);
				columnBeanList.add(columnBean);


				columnBean = fasConnection.getHoldColumnBean();
				columnBean.setTableName(tableName);
				columnBean.setDisplay(true);
				columnBeanList.add(columnBean);

			}
			else if(role.equals("Legal_Hold_User")||role.equals("SEARCH_USER")){

				columnBean = fasConnection.getHoldColumnBean();
				columnBean.setTableName(tableName); 
				columnBean.setDisplay(true);
				// The presence check relies on ColumnBean.equals.
				if(!columnBeanList.contains(columnBean)){
					columnBeanList.add(columnBean);}
				else {
					logger.info("legal hold columnbean already exists.");
				}
			}
			else if(role.equals("Tag_Viewer")||role.equals("Tag_Administrator")){

				columnBean = fasConnection.getTag1ColumnBean();
				columnBean.setTableName(tableName);
				// Only the first four tag columns get a TIMESTAMP formatter.
				columnBean.setFormatter(SandFormatUtil.getFormatter(columnBean,tableBean,repId,"TIMESTAMP"));
				columnBeanList.add(columnBean);

				columnBean = fasConnection.getTag2ColumnBean();
				columnBean.setTableName(tableName);
				columnBean.setFormatter(SandFormatUtil.getFormatter(columnBean,tableBean,repId,"TIMESTAMP"));
				columnBeanList.add(columnBean);

				columnBean = fasConnection.getTag3ColumnBean();
				columnBean.setTableName(tableName);
				columnBean.setFormatter(SandFormatUtil.getFormatter(columnBean,tableBean,repId,"TIMESTAMP"));
				columnBeanList.add(columnBean);

				columnBean = fasConnection.getTag4ColumnBean();
				columnBean.setTableName(tableName);
				columnBean.setFormatter(SandFormatUtil.getFormatter(columnBean,tableBean,repId,"TIMESTAMP"));
				columnBeanList.add(columnBean);

				columnBean = fasConnection.getTag5ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);

				columnBean = fasConnection.getTag6ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);

				columnBean = fasConnection.getTag7ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);

				columnBean = fasConnection.getTag8ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);

				columnBean = fasConnection.getTag9ColumnBean();
				columnBean.setTableName(tableName);
				columnBeanList.add(columnBean);

				// Deduplicating through a HashSet replaces the list with a new one in set order,
				// so callers must use the returned list rather than the one they passed in.
				Set<ColumnBean> columnBeanSet = new HashSet<ColumnBean>(columnBeanList);
				columnBeanList = new ArrayList<ColumnBean>(columnBeanSet);

			} 

		}  
		return columnBeanList;

	}

	/**
	 * Loads the repository definition by id and delegates to the bean-based overload; a lookup
	 * exception is printed and not rethrown.
	 */
	@Override
	public List<TableBean> getEntityTableListIncludingReferenceTablesWithColumns(
			int entityId, int repId, boolean getConstraitns, List<String> roles) throws Exception{


		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory
				.get("dataRepositoryDAO",
						homePlatformId);
		DataRepositoryDefBean repositoryBean = null;
		try {
			repositoryBean = repDAO.getRepositoryDetails(repId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return getEntityTableListIncludingReferenceTablesWithColumns(entityId, repositoryBean, getConstraitns, roles);
	}

	/**
	 * Lists every table of every entity the user has archived in the repository. The entity ids
	 * are joined without quotes and substituted for each "?" in the statement text, so keys 12 and
	 * 15 become "12 , 15". The collected columns then go through getcolumnsFromFas with meta
	 * columns always requested.
	 */
	@Override
	public List<TableBean> getAllArchivedTables(int userId, int repId,
			ArrayList<String> roles, boolean getConstraints)throws Exception {

		ILMMetadataDAO ilmMetadata = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory
				.get("dataRepositoryDAO",
						homePlatformId);
		DataRepositoryDefBean repositoryBean = null;
		try {
			repositoryBean = repDAO.getRepositoryDetails(repId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, String> entityMap = null;
		try {
			entityMap = ilmMetadata.getArchivedEntities(userId, repId);
		} catch (Exception e) {
			e.printStackTrace();
		}


		// The key order follows HashMap iteration.
		String entites = ListStringToStringwithQuotes(new ArrayList<String>(entityMap.keySet()), false);
		String query = amJdbcTemplate.getStatement("GET#ALLL#TABLES#AND#COLS#GIVEN#ENTITY#ID", homePlatformId);
		// replaceAll treats "\\?" as a regex matching a literal question mark, so every
		// placeholder receives the same id list.
		query = query.replaceAll("\\?", entites);
		List<ColumnBean> retunList = amJdbcTemplate.query(query, new RowMapper() {
			List<ColumnBean> list = new ArrayList<ColumnBean>();
			public Object mapRow( ResultSet rs, int rowNum  ) throws SQLException {
				ColumnBean cb = new ColumnBean();
				cb.setTableName(rs.getString("META_TABLE_NAME"));
				cb.setColumnName(rs.getString("META_COLUMN_NAME"));
				cb.setSchemaName(rs.getString("META_SCHEMA_NAME"));
				cb.setTableId(rs.getLong("META_TABLE_ID"));
				return cb;

			}});
		List<String> tablenames = new ArrayList<String>();
		for(ColumnBean cb  : retunList) {
			tablenames.add(cb.getTableName());
		}
		String tableList = ListStringToStringwithQuotes(tablenames, true);
		String columnNameString = columnBeantoFormatedColumnNamesString(new HashSet<ColumnBean>(retunList));
		boolean getMetaCols = true;
		// entityId 0 is passed; it is the value bound into the constraint queries when
		// getConstraints is true.
		return getcolumnsFromFas(repositoryBean, tableList,columnNameString, retunList, 0, getConstraints, getMetaCols, roles);
	}

	/**
	 * Unlike the other joiners, this keeps duplicates and list order: ["A", "A", "B"] with quotes
	 * gives "'A' , 'A' , 'B'", and an empty list gives "".
	 */
	private String ListStringToStringwithQuotes(List<String> values,
			boolean useQuotes) {
		String retString = "";
		String quoteString="";
		if(useQuotes)
			quoteString = "'";
		int i =0;
		for(String tb : values) {
			if(i==0)
				retString = quoteString +tb +quoteString;
			else {
				retString = retString + " , "+quoteString + tb+quoteString;
			}
			i++;
		}
		return retString;
	}

	/**
	 * Reads the entity's columns, with entityId bound twice and column order kept, and delegates
	 * to getcolumnsFromFas. No TABLETYPE is read, so no table is flagged as a reference table on
	 * this path.
	 */
	@Override
	public List<TableBean> getAllentityTables(int entityId, int repId,
			boolean getcons, ArrayList<String> roles) throws Exception {
		
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory
				.get("dataRepositoryDAO",
						homePlatformId);
		DataRepositoryDefBean repositoryBean = null;
		try {
			repositoryBean = repDAO.getRepositoryDetails(repId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		List<ColumnBean> returnList = amJdbcTemplate.query(
				"GET#ALL#ENTITY#COLUMNS", homePlatformId, new Object[] {

				entityId, entityId, },

				new RowMapper() {
					List<ColumnBean> list = new ArrayList<ColumnBean>();

					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						ColumnBean cb = new ColumnBean();
						cb.setColumnName(rs.getString("META_COLUMN_NAME"));
						cb.setTableName(rs.getString("META_TABLE_NAME"));
						cb.setTableId(rs.getLong("META_TABLE_ID"));// setting
																	// table id
																	// to
																	// ColumnBean
						cb.setColumnOrder(rs.getInt("META_COLUMN_ORDER"));
						cb.setSchemaName(rs.getString("META_SCHEMA_NAME"));

						return cb;
					}
				});

		final String tabs = tableNamesFormatedtoString(returnList, true);
		final String cols = columnBeantoFormatedColumnNamesString(new HashSet<ColumnBean>(returnList));
		final List<ColumnBean> cblist = new ArrayList<ColumnBean>();
		final boolean getMetaCols = true;
		return getcolumnsFromFas(repositoryBean, tabs, cols, returnList,
				entityId, getcons, getMetaCols, roles);
	}

	/**
	 * Lists schema names from the archive's catalog for the repository's archive folder. Unlike
	 * getcolumnsFromFas, the driver class and URL are fixed here, built from host, port and
	 * upper-cased archive name. Any failure is printed, logged and rethrown as a RuntimeException
	 * carrying only the message.
	 */
	@Override
	public List<String> getSchemasFromFas(final int repId) throws Exception {
		logger.info("getSchemasFromFas");
		try{
			encryptor = (Encryptor)AMBeanFactory.get("encryptor");
			DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO",homePlatformId);
			DataRepositoryDefBean repositoryBean = null;
			try {
				repositoryBean = repDAO.getRepositoryDetails(repId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			List<RepositoryAttributeBean> repAttrBeanList=repositoryBean.getRepositoryBeanList();
			HashMap<String,String> attributenameValues=new HashMap<String,String>();
			for(RepositoryAttributeBean attribute : repAttrBeanList){
				attributenameValues.put(attribute.getAttributeName(),attribute.getAttributeValue());
			}
			String archFolderName=attributenameValues.get("SM_ARCHIVE_NAME").toUpperCase();
			// Joins catalog schemas to their database by dbid and filters on the database name,
			// bound as a parameter.
			String query = "select scs.name "+ " from sds_cat_schema scs , sds_cat_db scd where scd.dbid=scs.dbid and scd.name=?" ;
			Class.forName("com.valmeto.fas.jdbc.Driver"); 
			String URL= "jdbc:infafas://"+attributenameValues.get("SSA_HOST")+":"+attributenameValues.get("SSA_PORT")+"/"+archFolderName;
			Properties info = new Properties();
			info.put("user", attributenameValues.get("SSA_ARCHIVE_USER"));
			String password=encryptor.decrypt(attributenameValues.get("SSA_ARCHIVE_PASSWORD"));
			info.put("password", password);
			Connection conn = DriverManager.getConnection(URL, info);
			try {
			PreparedStatement st = conn.prepareStatement(query);   
			st.setString(1, archFolderName);
			logger.info("Query executed against Data Vault:: "+query);
			ResultSet rs= st.executeQuery();	
			ArrayList<String> schemas=new ArrayList<String>();    
			// Returns the names in result-set order; an empty list means no schemas matched the
			// archive name.
			while (rs.next()) {  
				schemas.add(rs.getString(1));	
			}
			return schemas;
			} finally {
				// The connection is closed even when the query fails.
				conn.close();
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.info("message "+e.getMessage());
			throw new RuntimeException(e.getMessage()) ; 
		}
	}

	/**
	 * Groups the entity's columns into TableBeans the same way getTableBeanListFromColumnBeans
	 * does, but with no constraints, meta columns or reference flag. The table id is read with
	 * getInt, and returned order follows HashMap iteration.
	 */
	@Override
	public List<TableBean> getEntityTableNameAndIds(final int entityId) {
		List<TableBean> tabbeanlist = new ArrayList<TableBean>();
		List<ColumnBean> returnList = amJdbcTemplate.query(
				"GET#ENTITY#TABLES#WITH#NAME#AND#ID", homePlatformId, new Object[] {

				entityId, entityId },

				new RowMapper() {
					List<ColumnBean> tablist = new ArrayList<ColumnBean>();

					public Object mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						ColumnBean cb = new ColumnBean();
						cb.setTableName(rs.getString("META_TABLE_NAME"));
						cb.setTableId(rs.getInt("META_TABLE_ID"));
						cb.setColumnOrder(rs.getInt("META_COLUMN_ORDER"));
						cb.setColumnName(rs.getString("META_COLUMN_NAME"));
						cb.setSchemaName(rs.getString("META_SCHEMA_NAME"));
						return cb;
					}
				});

		Map<String, TableBean> tbmap = new HashMap<String, TableBean>();
		for (ColumnBean cb : returnList) {
			if (tbmap.get(cb.getTableName()) == null) {
				TableBean tb = new TableBean();
				tb.setId(cb.getTableId());
				tb.setName(cb.getTableName());
				tb.setFasSchema(cb.getSchemaName());
				tb.setMetaSchema(cb.getSchemaName());
				List<ColumnBean> cblist = new ArrayList<ColumnBean>();
				cblist.add(cb);
				tb.setColumnList(cblist);
				tb.setTableType(cb.getTableType());
				tbmap.put(tb.getName(), tb);
			} else {
				TableBean tb = tbmap.get(cb.getTableName());
				List<ColumnBean> cblist = tb.getColumnList();
				cblist.add(cb);
				tb.setColumnList(cblist);
				tbmap.put(tb.getName(), tb);
			}
		}
		Set<String> keyset = tbmap.keySet();
		for (String key : keyset) {
			TableBean tb = tbmap.get(key);
			tabbeanlist.add(tb);
		}
		return tabbeanlist;
	}

	/**
	 * Connectivity check with caller-supplied credentials; the password is used as given, without
	 * decryption, and the database name is fixed to "ADM". The result is true only if connecting,
	 * counting rows of public.tables and closing all succeed; any exception is printed and false
	 * is returned.
	 */
	public boolean isfasUp(String username, String password, String host, String port, String archFolder) {
		Connection conn = null;
		boolean isFASUP = false;
		try {
			SandConnectionFactory connectionFactory = (SandConnectionFactory) AMBeanFactory.get("FASConnectionFactory",FAS_PLATFORM_ID);
			connectionFactory.getdriverandurl();
			// Same driver and URL-template setup as getcolumnsFromFas.
			Class.forName(SandConnectionFactory.SAND_DRIVER);
			String URL = SandConnectionFactory.SAND_URL;
			URL = URL.replace("$USERNAME", username);
			URL = URL.replace("$HOSTNAME", host);
			URL = URL.replace("$PORTNAME", port);
			URL = URL.replace("$DATABASENAME", "ADM");
			Properties info = new Properties();
			info.put("user", username);
			info.put("password", password);
			conn = DriverManager.getConnection(URL, info);
			Statement stmt = conn.createStatement();
			String query="select count(*) from public.tables";
			ResultSet rs=stmt.executeQuery(query);

			// The count is only logged; success alone decides the result.
			while(rs.next()){
				logger.info(rs.getInt(1));
			}
			rs.close();
			stmt.close();
			conn.close();
			isFASUP=true;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return isFASUP;
	}

	@Override
	public Connection getFasConnection(DataRepositoryDefBean repositoryBean)
			throws Exception {
		return null;
	}

}
