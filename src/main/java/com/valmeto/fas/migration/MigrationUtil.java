/*
 * Migrates archived tables from a legacy repository to a new one. It reads partition, table and
 * column metadata from the legacy repository and caches column rows in the home repository through
 * SQL ids. From those it builds the SELECT statements and target column types used to copy each
 * table, and it compares row counts between both repositories. intialize must run before any
 * method that opens a connection. amJdbcTemplate must be set before the cache methods, and
 * sourceAttrs before populateMetadata. Each query method opens its own connection through
 * getConnection and releases it through closeDbConnections.
 */
package com.valmeto.fas.migration;

import com.applimation.archive.file.ArchiveOutputStream;
import com.applimation.dao.DataRepositoryDAO;
import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.applimation.util.StringUtil;
import com.valmeto.fas.cli.FASCLI;
import com.valmeto.fas.connection.FASConnectionFactory;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.util.SandConstants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Implements SandConstants so that isBlob can read SAND_CLOB_VARIANTS, SAND_UDT_VARIANTS and
 * SAND_BLOB_VARIANTS without a prefix.
 */
public class MigrationUtil implements SandConstants {
    // Get a reference for the logger
    private static final Log log = LogFactory.getLog(MigrationUtil.class);

    MigrationUtil mUtil = null;

    /**
     * Both repository ids stay -1 until intialize sets them. Every legacy query and every cache
     * query is keyed by legacyConnRepId.
     */
    int legacyConnRepId = -1;
    int newFASConnRepId = -1;
    /**
     * Runs the SQL ids declared below against homePlatformId. It is null until setAmJdbcTemplate
     * is called, so isMetadataPopulated, populateMetadata, getAlltables and getColumnDetails need
     * that setter first.
     */
    AMJdbcTemplate amJdbcTemplate;
    int homePlatformId;
    /**
     * Resolves platform ids and repository details for getConnection. It is null until intialize
     * runs, so opening a connection before then throws a NullPointerException.
     */
    DataRepositoryDAO repDAO = null;
    FASCLI fasCLI = null;

    /**
     * Read by populateMetadata, so setSourceAttrs must be called first or that method throws a
     * NullPointerException.
     */
    HashMap<String, String> sourceAttrs;
    HashMap<String, String> destAttrs;

    /**
     * Looked up once per instance when it is constructed; getAmhomeTables uses it to list home
     * table names.
     */
    public ILMMetadataDAO ilmMetaDataDAO = (ILMMetadataDAO) AMBeanFactory.get("ILMMetadataDAO");

    private static final String FAS_MIGRATION_USE_NO_PARALLEL_RAINSTOR_QUERIES = "informia.fasMigrationUseNoParallelRainstorQueries";
    //Controls whether NO_PARALLEL queries are used against RainStor; can be overridden via a system property.
    private static boolean useNoParallelRainstorQueries = true;

    static {
        // Read once at class load. Boolean parsing makes any value other than "true" (in any case)
        // turn the flag off, and an absent property keeps it true.
        String propertyValue = System.getProperty(FAS_MIGRATION_USE_NO_PARALLEL_RAINSTOR_QUERIES);
        if (propertyValue != null) {
            useNoParallelRainstorQueries = new Boolean(propertyValue);
        }
    }

    /**
     * When the flag is on, getSelectStmt puts this prefix in front of both of its statements.
     */
    private static final String NO_PARALLEL_CLAUSE = "WITH NO_PARALLEL_HINT AS (SELECT 1) ";

    // SQL by Id Start
    public static final String ADD_MIGRATION_STEP_STATUS = "ADD#MIGRATION#STEP#STATUS";

    public static final String UPDATE_MIGRATION_STEP_STATUS = "UPDATE#MIGRATION#STEP#STATUS";

    public static final String GET_MIGRATION_STEP_STATUS = "GET#MIGRATION#STEP#STATUS";

    public static final String DELETE_MIGRATION_STEP_STATUS = "DELETE#MIGRATION#STEP#STATUS";

    public static final String COUNT_MIGRATION_STEP = "COUNT#MIGRATION#STEP";

    // SQL by Id End

    // SQL by Id Start
    public static final String INSERT_MIGRATION_COLUMN_DETAILS = "XA#MIGRATION#COLUMN#DETAILS#INSERT";

    /**
     * Count, select and table-info ids in the same group as the insert id; all of them take the
     * legacy repository id as their first parameter.
     */
    public static final String COUNT_MIGRATION_COLUMN_DETAILS = "XA#MIGRATION#COLUMN#DETAILS#COUNT";

    public static final String SELECT_MIGRATION_COLUMN_DETAILS = "XA#MIGRATION#COLUMN#DETAILS#SELECT";

    public static final String GET_TABLEINFO_MIGRATION_COLUMN_DETAILS = "XA#MIGRATION#COLUMN#DETAILS#GET#TABLEINFO";

    // SQL by Id End
    private int charMultiplier = 1;
    /**
     * Multipliers applied to CHAR and VARCHAR lengths in sandDataTypeConversion. The default of 1
     * keeps the source lengths unchanged, apart from the 32768 cap.
     */
    private int varcharMultiplier = 1;

    /**
     * @param legacyFASRepId
     * @param newFASRepId
     * @param homePlatformId
     * @throws Exception
     */
    void intialize(int legacyFASRepId, int newFASRepId, int homePlatformId) throws Exception {
        // repDAO must be assigned first, because the fasCLI lookup on the next line needs the
        // platform id of the legacy repository.
        repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO", homePlatformId);
        fasCLI = (FASCLI) AMBeanFactory.get("fasCLI", repDAO.getPlatformDetailsOfRepository(legacyFASRepId).getId());
        legacyConnRepId = legacyFASRepId;
        this.newFASConnRepId = newFASRepId;
        this.homePlatformId = homePlatformId;

    }

    /**
     * @param repId
     * @return
     * @throws Exception
     */
    Connection getConnection(int repId) throws Exception {

        // The factory bean is chosen per platform of the given repository, so the legacy and new
        // repositories can sit on different platforms.
        FASConnectionFactory connectionFactory =
                (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", repDAO.getPlatformIdOfRepository(repId));
        Connection newConn = connectionFactory.getConnection(repDAO.getRepositoryDetails(repId), true, new ArrayList(), new TableBean());
        return newConn;
    }


    /**
     * @param repId
     * @return
     * @throws Exception
     */
    Connection getNewFASConnection(int repId) throws Exception {

        // Same steps as getConnection; getRowCountBeans opens both of its repositories through
        // getConnection instead.
        FASConnectionFactory connectionFactory =
                (FASConnectionFactory) AMBeanFactory.get("FASConnectionFactory", repDAO.getPlatformIdOfRepository(repId));
        Connection newConn = connectionFactory.getConnection(repDAO.getRepositoryDetails(repId), true, new ArrayList(), new TableBean());
        return newConn;
    }


    /**
     * @param schemaName
     * @param tableName
     * @return
     * @throws Exception
     */
    public List<String> getTablePartitionIds(String schemaName, String tableName)  throws Exception {
        log.debug(" getTablePartitionIds  func");
        // Schema and table names are concatenated without quoting. The result is the distinct
        // partition ids of the table in the legacy repository, in ascending order.
        String sql = "SELECT DISTINCT npa_partition_id from " + schemaName + "." + tableName + " order by npa_partition_id";
        List<String> partitionList = new ArrayList<String>();
        Connection conn = getConnection(legacyConnRepId);
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery(sql);
        while (rs.next()) {
            partitionList.add(rs.getString("npa_partition_id"));
        }
        closeDbConnections(rs, stmt, conn);
        return partitionList;
    }

    /**
     * @return
     * @throws Exception
     */
    public Map<String, String> getAlltables() throws Exception {
        // Reads the cached table list for the legacy repository. The map is keyed by table name,
        // so a table name that occurs in two schemas keeps only the schema of the last row mapped.
        log.debug(" getAlltables func, return Map<String,String");
        int repId = legacyConnRepId;
        final Map<String, String> tableSchemaMap = new HashMap<String, String>();
        // Get table lists
        amJdbcTemplate.query(GET_TABLEINFO_MIGRATION_COLUMN_DETAILS,
                homePlatformId,
                new Object[]{Integer.valueOf(repId)}, new RowMapper() {
                    @Override
                    public Object mapRow(ResultSet rs, int rowNum)
                            throws SQLException {
                        tableSchemaMap.put(rs.getString("TABLE_NAME"),rs.getString("SCHEMA_NAME"));
                        // The map is filled as a side effect, so each row maps to null and the
                        // list returned by query is ignored.
                        return null;
                    }
                });
        return tableSchemaMap;
    }

    /**
     * @param tableSchemaMap
     * @param schemaList
     * @return
     * @throws Exception
     */
    public Map<Integer, String> getAllTables(Map<String, String> tableSchemaMap,List<String> schemaList) throws Exception {
        // Numbers the tables from 1 in the key order of the given map. A HashMap from getAlltables
        // has no defined order, so the numbering can differ between runs. Example: {T1=S1, T2=S1}
        // gives {1=T1, 2=T2} and adds S1 to schemaList once.
        Map<Integer, String> tableMap = new LinkedHashMap<Integer, String>();
        int tableIndex = 1;
        for (String tableName : tableSchemaMap.keySet()) {
            tableMap.put(tableIndex, tableName);
            System.out.println("TABLE NAME:"+tableName+":::"+tableIndex);
            tableIndex++;
            // schemaList acts as an output parameter: each schema of the map is appended once, in
            // the order first seen.
            if(!schemaList.contains(tableSchemaMap.get(tableName))){
                schemaList.add(tableSchemaMap.get(tableName));
            }
        }
        return tableMap;
    }


    /**
     * @param useMinedSchema
     * @param tableName
     * @param schemaName
     * @return
     * @throws Exception
     */
    public int getMetaTableId(String useMinedSchema,String tableName, String schemaName) throws Exception {
        String sqlQuery = "";
        int meta_table_id = 0;
        // A null or "N" flag matches the table name among entity tables in any schema. "Y" also
        // requires the schema name to match. Any other value leaves the query empty.
        if (useMinedSchema == null || "N".equalsIgnoreCase(useMinedSchema)) {
            sqlQuery = "select distinct meta_table_id from am_meta_tables where meta_table_name = '" + tableName.trim() + "'" +
                    " and meta_table_id in (select meta_table_id from xa_entity_tables)";
        }else if ("Y".equalsIgnoreCase(useMinedSchema)) {
            sqlQuery = "select distinct META_TABLE_ID from AM_META_TABLES where META_TABLE_NAME='" + tableName.trim() + "'" +
                    " and META_SCHEMA_ID In (select META_SCHEMA_ID from AM_META_SCHEMAS where META_SCHEMA_NAME='" + schemaName.trim() + "')";
        }
        log.info("query to get meta_table_id"+ sqlQuery);
        Connection conn = getConnection(legacyConnRepId);
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery(sqlQuery);
        // Only the first row is read, and the result stays 0 when nothing matches. JDBC column
        // labels are case-insensitive, so the lower-case label of the first query is still found.
        if (rs.next()) {
            meta_table_id = rs.getInt("META_TABLE_ID");
        }
        closeDbConnections(rs, stmt, conn);
        return meta_table_id;
    }

    public boolean isTableExist(int meta_table_id) throws Exception {
        // True when AM_REP_TABLE_COLUMNS holds at least one column row for the id.
        String sqlQuery = "SELECT COUNT(*) FROM dbo.AM_REP_TABLE_COLUMNS where meta_table_id=" + meta_table_id;
        int count = 0;
        log.info("check whether table exists in am_rep_table_columns" + sqlQuery);
        Connection conn = getConnection(legacyConnRepId);
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery(sqlQuery);
        if (rs.next()) {
            count = rs.getInt(1);
        }
        closeDbConnections(rs, stmt, conn);
        return count > 0;
    }


    /**
     * Method to check whether metadata table is populated or not
     *
     * @return
     */
    public Boolean isMetadataPopulated() {
        int repId = legacyConnRepId;
        int count = 0;
        // A count above zero means column rows are already cached for this legacy repository;
        // populateMetadata uses this to run only once per repository.
        count = amJdbcTemplate.queryForInt(COUNT_MIGRATION_COLUMN_DETAILS,
                homePlatformId,
                new Object[]{Integer.valueOf(repId)});
        return count > 0;
    }

    /**
     * Getting MetaFields from Legacy FAS
     *
     * @return
     */
    public List<ColumnBean> getMetaFieldsFromLegacyFAS() throws Exception {
        List<ColumnBean> columnBeanList = new LinkedList<ColumnBean>();
        // Lists the npa_ columns of AM_JOBS from the catalog, except the five named ones, in
        // ordinal order. Each row gets the fixed schema 'metadata' and a fixed placeholder table
        // name, and getColumnDetails appends these beans to every table's columns.
        String queryToGetMetaColumnsInfo = "SELECT DISTINCT 'metadata' AS SCHEMA_NAME,'meta@#@table' AS TABLE_NAME,SC.COLUMN_NAME AS COLUMN_NAME,SC.TYPE_NAME AS DATA_TYPE,SC.SQL_TYPE_DESCRIPTION TYPE_DESC,ORDINAL_POSITION COLUMN_ORDER FROM SYSCOLUMNS SC WHERE SC.TABLE_NAME='AM_JOBS' AND SC.COLUMN_NAME NOT IN ('npa_partition_id','npa_source_record_index','npa_unique_record_index','npa_legal_hold','npa_record_tag') AND SC.COLUMN_NAME LIKE 'npa_%' ORDER BY COLUMN_ORDER ";
        Connection conn = getConnection(legacyConnRepId);
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery(queryToGetMetaColumnsInfo);
        while (rs.next()) {
            ColumnBean cBean = new ColumnBean();
            cBean.setSchemaName(rs.getString("SCHEMA_NAME"));
            cBean.setTableName(rs.getString("TABLE_NAME"));
            cBean.setColumnName(rs.getString("COLUMN_NAME"));
            cBean.setColumnType(rs.getString("DATA_TYPE"));
            cBean.setSqlTypeDesc(rs.getString("TYPE_DESC"));
            cBean.setColumnOrder(rs.getInt("COLUMN_ORDER"));
            columnBeanList.add(cBean);
        }
        closeDbConnections(rs, stmt, conn);
        return columnBeanList;
    }

    /**
     * Method to populate column metadata of transaction, reference and amhome tables from LegacyFAS
     *
     * @return true if metadata was populated, false if it was already populated
     */
    public boolean populateMetadata() throws Exception {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        List<ColumnBean> columnBeanList = new ArrayList<ColumnBean>();
        try {
            //If we have already populated metadata then no need to get it from source repo.
            if (isMetadataPopulated()) {
                // Returns before any connection is opened, so the finally block receives only
                // nulls, which closeDbConnections skips.
                return false;
            }
            String dbName = sourceAttrs.get("SM_ARCHIVE_NAME");
            int repId = legacyConnRepId;
            // First set: columns listed in AM_REP_TABLE_COLUMNS, outer-joined to the catalog. NVL
            // prefers the type recorded in AM_REP_TABLE_COLUMNS over the catalog type, and the
            // column order comes from that table.
            String queryToGetTrasTable = "SELECT DISTINCT SC.TABLE_SCHEM AS SCHEMA_NAME,SC.TABLE_NAME AS TABLE_NAME,SC.COLUMN_NAME AS COLUMN_NAME,NVL(AM.DATA_TYPE,SC.TYPE_NAME) AS DATA_TYPE,SC.SQL_TYPE_DESCRIPTION TYPE_DESC,AM.META_COLUMN_ORDER COLUMN_ORDER FROM AM_REP_TABLE_COLUMNS AM,SYSCOLUMNS SC WHERE SC.COLUMN_NAME(+) = AM.META_COLUMN_NAME AND SC.TABLE_NAME(+) = AM.META_TABLE_NAME  AND SC.TABLE_SCHEM<>'metadata' ;";
            conn = getConnection(legacyConnRepId);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(queryToGetTrasTable);
            while (rs.next()) {
                ColumnBean cBean = new ColumnBean();
                cBean.setSchemaName(rs.getString("SCHEMA_NAME"));
                cBean.setTableName(rs.getString("TABLE_NAME"));
                cBean.setColumnName(rs.getString("COLUMN_NAME"));
                cBean.setColumnType(rs.getString("DATA_TYPE"));
                cBean.setSqlTypeDesc(rs.getString("TYPE_DESC"));
                cBean.setColumnOrder(rs.getInt("COLUMN_ORDER"));
                columnBeanList.add(cBean);
            }
            // Each result set is closed before the variables are reused, so the finally block only
            // has to deal with the last set. Closing it again there has no effect under JDBC.
            closeDbConnections(rs, stmt, conn);
            // Second set: AM_META_COLUMNS tables not already covered by the first query. The three
            // tables that the third query reads straight from the catalog are excluded.
            String queryToGetRefAndAmhomeTables = "SELECT DISTINCT SC.TABLE_SCHEM AS SCHEMA_NAME,SC.TABLE_NAME AS TABLE_NAME,SC.COLUMN_NAME AS COLUMN_NAME,NVL(AM.DATA_TYPE,SC.TYPE_NAME) AS DATA_TYPE,SC.SQL_TYPE_DESCRIPTION TYPE_DESC,AM.META_COLUMN_ORDER COLUMN_ORDER FROM  AM_META_COLUMNS AM,SYSCOLUMNS SC WHERE SC.COLUMN_NAME(+) = AM.META_COLUMN_NAME AND SC.TABLE_NAME(+) = AM.META_TABLE_NAME AND   AM.META_TABLE_NAME NOT IN (SELECT META_TABLE_NAME FROM AM_REP_TABLE_COLUMNS) AND SC.TABLE_SCHEM<>'metadata' AND SC.TABLE_NAME NOT IN ('AM_IMPORT_FILES','XA_ENTITY_XSL','AM_ATTACHMENTS');";
            conn = getConnection(legacyConnRepId);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(queryToGetRefAndAmhomeTables);
            while (rs.next()) {
                ColumnBean cBean = new ColumnBean();
                cBean.setSchemaName(rs.getString("SCHEMA_NAME"));
                cBean.setTableName(rs.getString("TABLE_NAME"));
                cBean.setColumnName(rs.getString("COLUMN_NAME"));
                cBean.setColumnType(rs.getString("DATA_TYPE"));
                cBean.setSqlTypeDesc(rs.getString("TYPE_DESC"));
                cBean.setColumnOrder(rs.getInt("COLUMN_ORDER"));
                columnBeanList.add(cBean);
            }
            closeDbConnections(rs, stmt, conn);
            // Third set: those three tables read from the catalog alone, without npa_ columns,
            // ordered by ordinal position.
            String queryToGetLegacyHomeTables = "SELECT DISTINCT SC.TABLE_SCHEM AS SCHEMA_NAME,SC.TABLE_NAME AS TABLE_NAME,SC.COLUMN_NAME AS COLUMN_NAME,SC.TYPE_NAME AS DATA_TYPE,SC.SQL_TYPE_DESCRIPTION TYPE_DESC,ORDINAL_POSITION COLUMN_ORDER FROM SYSCOLUMNS SC WHERE SC.TABLE_NAME IN ('AM_IMPORT_FILES','XA_ENTITY_XSL','AM_ATTACHMENTS') AND SC.TABLE_SCHEM<>'metadata' AND SC.COLUMN_NAME NOT LIKE 'npa_%'";
            conn = getConnection(legacyConnRepId);
            stmt = conn.createStatement();
            rs = stmt.executeQuery(queryToGetLegacyHomeTables);
            while (rs.next()) {
                ColumnBean cBean = new ColumnBean();
                cBean.setSchemaName(rs.getString("SCHEMA_NAME"));
                cBean.setTableName(rs.getString("TABLE_NAME"));
                cBean.setColumnName(rs.getString("COLUMN_NAME"));
                cBean.setColumnType(rs.getString("DATA_TYPE"));
                cBean.setSqlTypeDesc(rs.getString("TYPE_DESC"));
                cBean.setColumnOrder(rs.getInt("COLUMN_ORDER"));
                columnBeanList.add(cBean);
            }
            closeDbConnections(rs, stmt, conn);
            // Every bean collected from the three queries is inserted with the legacy repository
            // id, in the order collected.
            for (ColumnBean cBean : columnBeanList) {
                amJdbcTemplate.update(INSERT_MIGRATION_COLUMN_DETAILS,
                        homePlatformId,
                        new Object[]{Integer.valueOf(repId),
                                cBean.getSchemaName(), cBean.getTableName(),
                                cBean.getColumnName(),
                                cBean.getColumnType(),
                                cBean.getSqlTypeDesc(),
                                Integer.valueOf(cBean.getColumnOrder())});
            }
            return true;
        } catch (Exception e) {
            // Logs the failure and rethrows the same exception, so callers still see it.
            log.error("Failed to polulate Metadata" + e.getMessage());
            log.info("StackTrace " + e.getStackTrace());
            throw e;
        } finally {
            closeDbConnections(rs, stmt, conn);
        }

    }

    /**
     * Getting column details from the migration column details and appending the metafields
     *
     * @param tableName
     * @param schemaName
     * @param metaFieldsColumnList
     * @return
     * @throws Exception
     */
    public List<ColumnBean> getColumnDetails(String tableName, String schemaName, List<ColumnBean> metaFieldsColumnList) throws Exception {
        int repId = legacyConnRepId;
        List<ColumnBean> columnBeanFinalList = new LinkedList<ColumnBean>();
        // Get column details
        List<ColumnBean> columnBeanList = amJdbcTemplate.query(SELECT_MIGRATION_COLUMN_DETAILS,
                homePlatformId,
                new Object[]{Integer.valueOf(repId),
                        schemaName, tableName}, new RowMapper() {
                    @Override
                    public Object mapRow(ResultSet rs, int rowNum)
                            throws SQLException {
                        ColumnBean cBean = new ColumnBean();
                        cBean.setColumnName(rs.getString("COLUMN_NAME"));
                        cBean.setColumnType(rs.getString("DATA_TYPE"));
                        cBean.setSqlTypeDesc(rs.getString("TYPE_DESC"));
                        return cBean;
                    }
                });
        for (ColumnBean cBean : columnBeanList) {
            columnBeanFinalList.add(cBean);
        }
        // The meta-field beans are appended by reference after the table's own columns. When
        // sandDataTypeConversion renames them, the change persists in the list the caller passed
        // in and in every later call that reuses it.
        for (ColumnBean cBean : metaFieldsColumnList) {
            columnBeanFinalList.add(cBean);
        }
        return columnBeanFinalList;

    }

    /**
     * @param cBean
     * @return
     */
    public boolean isExotic(ColumnBean cBean) {
        // RAW is never exotic. A description of the form VARCHAR(n) is exotic when n is at least
        // 1000000. Example: VARCHAR(2000000) returns true and VARCHAR(255) returns false. A
        // VARCHAR description without a closing parenthesis makes substring throw, and a null
        // description throws a NullPointerException.
        if ("RAW".equalsIgnoreCase(cBean.getColumnType())) {
            return false;
        }
        if (cBean.getSqlTypeDesc().startsWith("VARCHAR")) {
            String type = cBean.getSqlTypeDesc();
            String length = type.substring("VARCHAR(".length(), type.lastIndexOf(")"));
            if (length != null && (Integer.valueOf(length) >= 1000000)) {
                return true;
            }
        }
        return false;
    }


    /**
     * @param cBean
     * @return
     */
    public boolean isMetaField(ColumnBean cBean) {
        // Matches the ilm_ names produced by sandDataTypeConversion's renaming, plus the two exact
        // job and schema id column names.
        if (cBean.getColumnName().startsWith("ilm_metafield") ||
                cBean.getColumnName().startsWith("ilm_expiry_date") ||
                cBean.getColumnName().equals("APPLIMATION_JOB_ID") ||
                cBean.getColumnName().equals("APPLIMATION_SCHEMA_ID")) {
            return true;
        }
        return false;
    }

    public String[] getSelectStmt(String tableName, String schemaName, List<ColumnBean> columnList) throws Exception {
        // Builds two statements over the same table under alias A. Element 0 selects every column,
        // with each exotic column replaced by a file-path expression. Element 1 selects
        // npa_partition_id plus the raw exotic columns. Both end with WHERE 1=1, so any condition
        // appended must start with AND.
        StringBuffer selectStatementBufferForNonExotic = new StringBuffer((useNoParallelRainstorQueries ? NO_PARALLEL_CLAUSE : "") + " SELECT ");
        StringBuffer selectStatementBufferForExotic = new StringBuffer((useNoParallelRainstorQueries ? NO_PARALLEL_CLAUSE : "") + " SELECT ");

        getSelectClauseForColumn(columnList, selectStatementBufferForNonExotic, "A");
        getSelectClauseForExoticColumns(columnList, selectStatementBufferForExotic, "A");

        selectStatementBufferForExotic.append(" FROM ");
        selectStatementBufferForExotic.append(schemaName);
        selectStatementBufferForExotic.append(".");
        // The table name is quoted while the schema name is appended as given.
        selectStatementBufferForExotic.append(StringUtil.surroundWithQuotes(tableName));
        selectStatementBufferForExotic.append(" A ");
        selectStatementBufferForExotic.append(" WHERE 1=1 ");
        selectStatementBufferForNonExotic.append(" FROM ");
        selectStatementBufferForNonExotic.append(schemaName);
        selectStatementBufferForNonExotic.append(".");
        selectStatementBufferForNonExotic.append(StringUtil.surroundWithQuotes(tableName));
        selectStatementBufferForNonExotic.append(" A ");
        selectStatementBufferForNonExotic.append(" WHERE 1=1 ");

        log.info("Copy to destination select query for Exoitc " + selectStatementBufferForExotic.toString());
        log.info("Copy to destination select query  for Non Exoitc" + selectStatementBufferForNonExotic.toString());
        return new String[]{selectStatementBufferForNonExotic.toString(), selectStatementBufferForExotic.toString()};
    }

    public void getSelectClauseForColumn(List<ColumnBean> columnList, StringBuffer selectStatementBuffer, String tableAlias) {
        // Puts a comma before every column except the first, so the output has no leading or
        // trailing comma.
        boolean concatColumn = false;
        for (ColumnBean columnBean : columnList) {
            if (concatColumn) {
                selectStatementBuffer.append(",");
            }
            if (isExotic(columnBean)) {
                // code for add lob path in exotic field START
                selectStatementBuffer.append(" decode(nvl(" + StringUtil.surroundWithQuotes(tableAlias) + "." + StringUtil.surroundWithQuotes(columnBean.getColumnName()) + ",'@#@#@'),'@#@#@','',");
                selectStatementBuffer.append("'./'||");
                selectStatementBuffer.append("npa_partition_id||");
                selectStatementBuffer.append("'" + columnBean.getColumnName() + "'" + "||");
                selectStatementBuffer.append("ROWNUM||");
                selectStatementBuffer.append("'.DAT')");
                // code for add lob path in exotic field END
            }
            else {
                selectStatementBuffer.append(getSelectStmtForBulkModeColumn(columnBean, tableAlias));
            }
            concatColumn = true;
        }
    }

    public void getSelectClauseForExoticColumns(List<ColumnBean> columnList, StringBuffer selectStatementBuffer, String tableAlias) {
        // npa_partition_id always comes first, even when no column is exotic. Example: exotic
        // column DOC gives "A"."npa_partition_id", "A"."DOC".
        selectStatementBuffer.append(" \"" + tableAlias + "\".\"").append("npa_partition_id").append("\"");
        for (ColumnBean columnBean : columnList) {
            if (isExotic(columnBean)) {
                selectStatementBuffer.append(",");
                selectStatementBuffer.append(" \"" + tableAlias + "\".\"").append(columnBean.getColumnName()).append("\"");
            }
        }
    }

    /**
     * @param columnBean
     * @return
     */
    public String getSelectStmtForBulkModeColumn(ColumnBean columnBean, String tableAlias) {
        StringBuffer splStmt = new StringBuffer();

        // Uses a substring test, so TIMESTAMP(6) matches this branch. TIMESTAMP is tested before
        // NUMERIC, and every other type is selected as a plain quoted column.
        if (columnBean.getSqlTypeDesc().contains("TIMESTAMP")) {
            splStmt.append("TO_CHAR(");
            splStmt.append(tableAlias);
            splStmt.append(".\"");
            splStmt.append(columnBean.getColumnName());
            splStmt.append("\"");
            //todo Make it parameterized to support different db
            splStmt.append(",'yyyy-MM-dd-HH24.mi.ss.ff')");
        } else if (columnBean.getSqlTypeDesc().contains("NUMERIC")) {
            splStmt.append("TO_CHAR(");
            splStmt.append(tableAlias);
            splStmt.append(".\"");
            splStmt.append(columnBean.getColumnName());
            splStmt.append("\")");
        } else {
            splStmt.append(" \"" + tableAlias + "\".\"").append(columnBean.getColumnName()).append("\"");
        }
        return splStmt.toString();
    }


    public HashMap<String, String> getSourceAttrs() {
        return sourceAttrs;
    }

    /**
     * @param sourceAttrs
     */
    public void setSourceAttrs(HashMap<String, String> sourceAttrs) {
        this.sourceAttrs = sourceAttrs;
    }

    /**
     * @return
     */
    public HashMap<String, String> getDestAttrs() {
        return destAttrs;
    }

    /**
     * @param destAttrs
     */
    public void setDestAttrs(HashMap<String, String> destAttrs) {
        this.destAttrs = destAttrs;
    }

    /**
     * @param os
     * @param message
     * @throws IOException
     */
    public void write(OutputStream os, String message) throws IOException {
        // String.getBytes() encodes with the platform default charset.
        os.write(message.getBytes());
    }

    /**
     * @param os
     * @throws IOException
     */
    public void writeln(OutputStream os) throws IOException {
        os.write("\n".getBytes());
    }

    /**
     * @param os
     * @param message
     * @throws IOException
     */
    public void writeln(OutputStream os, String message) throws IOException {
        os.write(message.getBytes());
        os.write("\n".getBytes());
    }


    /**
     * Conversion considering SAND blob limit and for exotic field type -
     * CLOB or BLOB.
     *
     * @param tableName
     * @param columnBeanList
     * @return
     */
    public Map<String, String> sandDataTypeConversion(String tableName, List<ColumnBean> columnBeanList) {
        // Column names are rewritten on the passed beans before they are used as keys, so the map
        // is keyed by the new names. Two columns that end up with the same name keep only the last
        // type.
        Map<String, String> dataTypeMap = new HashMap<String, String>();
        for (ColumnBean columnBean : columnBeanList) {
            //if column name start with npa_ then change it to ilm_
            if (columnBean.getColumnName().contains("npa_metafield")) {
                // String.replace rewrites every occurrence of the prefix within the name, not only
                // a leading one.
                columnBean.setColumnName(columnBean.getColumnName().replace("npa_metafield", "ilm_metafield"));
            } else if (columnBean.getColumnName().contains("npa_expiry_date")) {
                columnBean.setColumnName(columnBean.getColumnName().replace("npa_expiry_date", "ilm_expiry_date"));
            }

            // Exotic columns become LOB types; isBlob receives the upper-cased column type because
            // it compares by exact case.
            if (isExotic(columnBean)) { //if exotic then make it clob or blob based on list of variants
                if (isBlob(tableName, columnBean.getColumnType().toUpperCase())) {
                    dataTypeMap.put(columnBean.getColumnName(), "BLOB");
                } else {
                    dataTypeMap.put(columnBean.getColumnName(), "CLOB");
                }
            } else {
                // RAW keeps its type name, but the text between the first parentheses becomes
                // 32768. Example: RAW(100) becomes RAW(32768).
                if ("RAW".equalsIgnoreCase(columnBean.getColumnType())) {
                    String typeDesc = columnBean.getSqlTypeDesc();
                    int openIndex = typeDesc.indexOf('(');
                    int closeIndex = typeDesc.indexOf(')');
                    String match = typeDesc.substring(openIndex + 1, closeIndex);
                    typeDesc = typeDesc.replace(match, "32768");
                    dataTypeMap.put(columnBean.getColumnName(), typeDesc);
                } else if (columnBean.getSqlTypeDesc().toUpperCase().startsWith("CHAR")) {
                    String typeDesc = columnBean.getSqlTypeDesc();
                    int openIndex = typeDesc.indexOf('(');
                    int closeIndex = typeDesc.indexOf(')');

                    String match = typeDesc.substring(openIndex + 1, closeIndex);
                    int length = Integer.parseInt(match);
                    if((getCharMultiplier() * length) <= 32768) {
                        typeDesc = typeDesc.replace(match, "" + getCharMultiplier() * length);
                    } else {
                        typeDesc = typeDesc.replace(match, "32768");
                    }
                    dataTypeMap.put(columnBean.getColumnName(), typeDesc);
                } else if (columnBean.getSqlTypeDesc().toUpperCase().startsWith("VARCHAR")) {
                    String typeDesc = columnBean.getSqlTypeDesc();
                    int openIndex = typeDesc.indexOf('(');
                    int closeIndex = typeDesc.indexOf(')');

                    String match = typeDesc.substring(openIndex + 1, closeIndex);
                    int length = Integer.parseInt(match);
                    if ((getVarcharMultiplier() * length) <= 32768) {
                        typeDesc = typeDesc.replace(match, "" + (getVarcharMultiplier() * length));
                    } else {
                        typeDesc = typeDesc.replace(match, "32768");
                    }
                    dataTypeMap.put(columnBean.getColumnName(), typeDesc);
                } else if (columnBean.getSqlTypeDesc().toUpperCase().startsWith("INTEGER")) {
                    dataTypeMap.put(columnBean.getColumnName(), columnBean.getSqlTypeDesc());
                } else if (columnBean.getSqlTypeDesc().toUpperCase().startsWith("TIMESTAMP") ||
                        columnBean.getSqlTypeDesc().toUpperCase().startsWith("DATE")) {
                    // DATE and any TIMESTAMP precision both map to a bare TIMESTAMP.
                    dataTypeMap.put(columnBean.getColumnName(), "TIMESTAMP");
                } else if (columnBean.getSqlTypeDesc().toUpperCase().startsWith("NUMERIC")) {
                    dataTypeMap.put(columnBean.getColumnName(), columnBean.getSqlTypeDesc());
                } else {
                    // Any other description is copied unchanged.
                    dataTypeMap.put(columnBean.getColumnName(), columnBean.getSqlTypeDesc());
                }
            }
        }

        return dataTypeMap;
    }

    /**
     * @param tableName
     * @return
     */
    public RowCountBean getRowCountBeans(int legacyRepId, String schemaName, String tableName,
                                         JdbcTemplate amJdbcTemplate) throws Exception {
        // Tables that getAmhomeTables returns get meta table id -1; every other table gets 0.
        Map<String, String> amhomeTableSchemaMap = getAmhomeTables();
        RowCountBean rowCountBean = new RowCountBean();
        if (amhomeTableSchemaMap.containsKey(tableName)) {
            rowCountBean.setMetaTableId(-1);
        } else {
            rowCountBean.setMetaTableId(0);//todo put check whether am_meta_table entry exist or not.
        }
        rowCountBean.setTableName(tableName);
        rowCountBean.setSchemaName(schemaName);
        String countQuery = null;
        // The same quoted count statement, ending in a semicolon, runs against both repositories.
        countQuery = "SELECT COUNT(*) "+" FROM " + StringUtil.surroundWithQuotes(schemaName) + "."+ StringUtil.surroundWithQuotes(tableName)
                + " " + ";" + " ";
        log.debug("Row count query::" + countQuery);
        Connection conn = getConnection(legacyConnRepId);
        Statement legacyFASSt = conn.createStatement();
        ResultSet legacyFASStrs = legacyFASSt.executeQuery(countQuery);
        if (legacyFASStrs.next()) {
            rowCountBean.setLegacyFASRowCount(legacyFASStrs.getLong(1));
        }
        // The new repository is opened with newFASConnRepId through getConnection; the legacyRepId
        // and amJdbcTemplate parameters are not read.
        Connection newFasconn = getConnection(this.newFASConnRepId);
        Statement newFASSt = newFasconn.createStatement();
        ResultSet newFASStrs = newFASSt.executeQuery(countQuery);
        if (newFASStrs.next()) {
            rowCountBean.setNewFASRowCount(newFASStrs.getLong(1));
        }
        closeDbConnections(legacyFASStrs, legacyFASSt, conn);
        closeDbConnections(newFASStrs, newFASSt, newFasconn);

        return rowCountBean;
    }

    /**
     * @param filePath
     * @throws Exception
     */
    public void createExternalFile(String filePath, String FileType, byte[] dataBytes) throws Exception {
        // A fresh archive output stream bean is initialized for the file and type, written once
        // and closed. On failure the path is logged at debug level and the exception is rethrown.
        ArchiveOutputStream largeObjOutputStream = (ArchiveOutputStream) AMBeanFactory.get("archiveOutputStream");
        try {
            largeObjOutputStream.initializeOutputStream(new File(filePath), FileType, null);
            largeObjOutputStream.write(dataBytes);
            largeObjOutputStream.close();
        } catch (Exception e) {
            log.debug("Exception to create file:" + filePath);
            throw e;
        }
    }

    /**
     * @param st
     * @throws SQLException
     */
    public void closeDbConnections(ResultSet rs, Statement st, Connection conn) throws SQLException {
        // The statement is closed before its result set. Under JDBC, closing a statement also
        // closes its current result set, and a second close has no effect. Null arguments are
        // skipped.
        if (st != null)
            st.close();
        if (rs != null)
            rs.close();
        if (conn != null)
            conn.close();
    }

    /**
     * @param extStorageAttrMap
     * @return
     */
    public String getRemoteStorageCommand(Map<String, String> extStorageAttrMap) {
        String genericCommand = null;
        // A missing, empty or "0" storage type means there is no remote storage, and null is
        // returned.
        if (extStorageAttrMap.get("STORAGE_TYPE") == null || extStorageAttrMap.get("STORAGE_TYPE").equals("0") || extStorageAttrMap.get("STORAGE_TYPE").isEmpty()) {
            return genericCommand;
        } else {
            // Four storage types map to URI templates. The other named type, and any unknown type,
            // leave the command null.
            if (extStorageAttrMap.get("STORAGE_TYPE").equals("centera_vim")) {
                genericCommand = "cas://$CONNECTIONNAME/";
            } else if (extStorageAttrMap.get("STORAGE_TYPE").equals("istore_vim")) {
                // no remote command for istore
            } else if (extStorageAttrMap.get("STORAGE_TYPE").equals("cpvimwebdav")) {
                genericCommand = "hcp://$CONNECTIONNAME/$COMMAND";
            } else if (extStorageAttrMap.get("STORAGE_TYPE").equals("cpvimgateway")) {
                genericCommand = "sev://$CONNECTIONNAME/$COMMAND";
            } else if (extStorageAttrMap.get("STORAGE_TYPE").equals("HADOOP_HDFS")) {
                genericCommand = "hdfs://$CONNECTIONNAME/$COMMAND";
            }
            if (genericCommand != null && genericCommand.contains("$CONNECTIONNAME")) {
                genericCommand = genericCommand.substring(0, genericCommand.indexOf("$CONNECTIONNAME")) +
                        extStorageAttrMap.get("CONNECTIONNAME") +
                        genericCommand.substring(genericCommand.indexOf("$CONNECTIONNAME") + "$CONNECTIONNAME".length());
            }

            if (genericCommand != null && genericCommand.contains("$COMMAND")) {
                genericCommand = genericCommand.substring(0, genericCommand.indexOf("$COMMAND")) +
                        extStorageAttrMap.get("COMMAND") +
                        genericCommand.substring(genericCommand.indexOf("$COMMAND") + "$COMMAND".length());
            }
        }
        return genericCommand;
    }

    public String getRemoteStorageRegFileCommand(String command, String storageType, List<String> impCommandOutput) {
        String regFileCommand = null;
        // The last output line containing "ItemID:" wins. Extraction starts one character past the
        // length of "ItemID:'", so it expects the line to begin with "ItemID:", then one
        // character, then a quote. Example: "ItemID: 'abc'" yields abc. With no such line the id
        // is null.
        for (String msg : impCommandOutput) {
            if (msg.contains("ItemID:")) {
                regFileCommand = msg.substring("ItemID:'".length() + 1, msg.lastIndexOf("'"));
            }
        }
        // Two storage types return the id alone, two others prefix it with the given command, and
        // any other type returns the id alone.
        if (storageType != null && (storageType.equals("HADOOP_HDFS") || storageType.equals("cpvimwebdav"))) {
            return regFileCommand;
        } else if (storageType != null && storageType.equals("centera_vim")) {
            return (command + regFileCommand);
        } else if (storageType != null && storageType.equals("cpvimgateway")) {
            return (command + regFileCommand);
        }
        return regFileCommand;

    }

    /**
     * @param tableName
     * @param columnType
     * @return
     */
    public boolean isBlob(String tableName, String columnType) {
        // CHAR, VARCHAR, VARCHAR(MAX), clob variants and UDT variants all count as character data.
        // Only a listed blob variant sets isBlob, and unlisted types end up as CLOB in
        // sandDataTypeConversion. Comparisons are exact and case-sensitive.
        boolean isClob = false;
        boolean isBlob = false;
        if(columnType.equals("CHAR") || columnType.equals("VARCHAR") || columnType.equals("VARCHAR(MAX)")){
             isClob = true;
        }
        if(!isClob) {
            for (String clobVariant : SAND_CLOB_VARIANTS) {
                if (clobVariant.equals(columnType)) {
                    isClob = true;
                    break;
                }
            }
        }
        if(!isClob) {
            for (String udtVariant : SAND_UDT_VARIANTS) {
                if (udtVariant.equals(columnType)) {
                    isClob = true;
                    break;
                }
            }
        }

        if(!isClob) {
            for (String blobVariant : SAND_BLOB_VARIANTS) {
                if (blobVariant.equals(columnType)) {
                    isBlob = true;
                    break;
                }
            }
        }
        // AM_ATTACHMENTS columns are always treated as BLOB, whatever their type.
        if(isBlob || tableName.equalsIgnoreCase("AM_ATTACHMENTS")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return
     */
    public Map<String, String> getAmhomeTables() {
        // Every name returned for value 0 maps to schema "dbo". The LinkedHashMap keeps the DAO's
        // order and collapses duplicate names.
        List<String> tableNamesList = ilmMetaDataDAO.getMetaTableNamesForGivenPFV(0);
        Map<String, String> tableSchemaMap = new LinkedHashMap<String, String>();

        for (String tableName : tableNamesList) {
            tableSchemaMap.put(tableName, "dbo");
        }
        return tableSchemaMap;
    }

    public int getCharMultiplier() {
        return charMultiplier;
    }

    /**
     * Not validated: a multiplier of 0 passes the cap check, so CHAR(100) becomes CHAR(0).
     */
    public void setCharMultiplier(int charMultiplier) {
        this.charMultiplier = charMultiplier;
    }

    public int getVarcharMultiplier() {
        return varcharMultiplier;
    }

    public void setVarcharMultiplier(int varcharMultiplier) {
        this.varcharMultiplier = varcharMultiplier;
    }

    public AMJdbcTemplate getAmJdbcTemplate() {
        return amJdbcTemplate;
    }

    /**
     * Must be called before any method that runs a SQL id; the getRowCountBeans parameter of the
     * same type does not set this field.
     */
    public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
        this.amJdbcTemplate = amJdbcTemplate;
    }
}
