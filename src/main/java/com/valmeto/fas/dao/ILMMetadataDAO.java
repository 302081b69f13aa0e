/*
 * Declares the data-access contract for archive metadata, covering jobs, entities, their tables,
 * columns and constraints, repositories, schemas, blobs, product families and data type mappings.
 * It also carries a set of string keys and one compiled pattern as interface constants, which
 * every implementer and every class that imports the interface shares without qualification. Most
 * create and insert methods return void, while the matching lookups such as
 * getProductFamilyIdForName, getMetaSchemaId and getMetaTableId return the int id. Ids are mostly
 * int, but some methods take long or String forms of the same kind of id.
 */
package com.valmeto.fas.dao;

import com.applimation.archive.domain.impl.AssociatePolicyBean;
import com.applimation.archive.domain.impl.EntityTableBean;
import com.valmeto.fas.bean.ApplicationAttrDataBean;
import com.valmeto.fas.bean.Product;
import com.valmeto.fas.constants.FASConstants;
import com.valmeto.fas.domain.ColumnBean;
import com.valmeto.fas.domain.ConstraintBean;
import com.valmeto.fas.domain.JobStatusBean;
import com.valmeto.fas.domain.TableBean;
import com.valmeto.fas.loader.util.FasDataTypeMapper;
import com.valmeto.fas.search.SearchCriteriaBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Extending FASConstants brings that interface's constants into scope here and into every
 * implementer, alongside the keys declared below.
 */
public interface ILMMetadataDAO extends FASConstants{
	
	/**
	 * As a static final String set from a literal, this is a compile-time constant, so javac
	 * inlines it into callers' class files and changing it needs those callers recompiled.
	 */
	public final static String BEAN_NAME ="ILMMetadataDAO";
	public final static String DOT = ".";
	/**
	 * Each key from here on is a compile-time constant made of '#'-separated segments; two keys
	 * with the same text would compare equal even though their names differ.
	 */
	public final static String GET_ARCHIVE_JOB_DETAILS = "DISCOVERY#GET_ARCHIVE_JOB#SELECT";
	public final static String GET_CRAWLER_JOB_COUNT_FOR_ARCHIVE_JOB = "ARCHIVE#GET#CRAWLER_JOB_COUNT_FOR_ARCHIVE_JOB";
	public final static String GET_DELETE_EXPIREDRECORDS_JOBS_COUNT = "ARCHIVE#GET#DELETE#EXPIREDRECORDS#JOBS";
	public final static String AM_REPORT_INSERT = "AM#REPORT#INSERT";
	public final static String GET_FAS_DATATYPE_MAPPING = "GET#FAS#DATATYPE#MAP";
	public final static String GET_FAS_DATATYPE_MAPPING_WITH_PLATFORMNAMES = "GET#FAS#DATATYPE#MAP#WITH#PF#NAMES";
	public final static String PLATFORM_DB_GETDBTYPES = "Platform#DB#GetDBTypes";
	public final static String INSERT_NEW_DATATYPE_MAPPINGS = "INSERT#NEW#DATATYPE#MAPPINGS";
	public final static String DELETE_DATATYPE_MAPPING_WITH_MAPID = "DELETE#DATATYPEMAP#BY#MAPID";
	public final static String GET_REFCOLS_BY_PARENT_WITH_TABLEID = "GET#REFCOLS#BY#PARENT#WITH#TABLEID";
	public final static String AM_REPORT_DELETE = "AM#REPORT#DELETE";
	public final static String AM_IS_ENTITY_ACCESIBLE_TO_USER = "IS#ENTITY#ACCESIBLE#TO#USER";
	public final static String AM_GET_JOBID_FROM_ENTITYID = "GET#JOBID#FROM#ENTITYID";
	public final static String AM_GET_ENTITYIDSET_FROM_TABLEID = "GET#ENTITYIDSET#FROM#TABLEID";
	public final static String GET_ARCHIVE_AREA_LIST = "ARCHIVE#DESTINATION_NPA_REP_DETAILS#GET";
	public final static String GET_JOBCOUNT_MR_AREA = "ARCHIVE#GET_JOBCOUNT_MR_AREA#SELECT";
	public final static String GET_FUJOBCOUNT_MR_AREA = "ARCHIVE#GET_FUJOBCOUNT_MR_AREA#SELECT";
	public final static String GET_ARCHIVED_ENTITIES = "GET#ARCHIVED#ENTITIES#SELECT";
	public final static String GET_ENTITY_TABLES_WITH_REP_ID = "GET#ENTITY#TABLES#WITHREPID#SELECT";
	public final static String GET_CHILD_PARENT_REF_SELECT = "GET#CHILD#PARENT#REFERENCE#SELECT";
	public final static String GET_COLUMNS_DESC = "DISCOVERY#DISCOVERY_TABLES_COLUMNS_DESC_AS_PER_TABLE#SELECT";
	public final static String GET_TABLE_COLUMNS_FOR_DRIVING_TABLE = "DISCOVERY#TABLE_COLUMNS_FOR_DRIVING_TABLE";
	public final static String GET_COLUMNS_DESC_TABLES = "DISCOVERY#DISCOVERY_TABLES_COLUMNS_DESC#SELECT";
	public final static String GET_PFV_STMT = "DISCOVERY#GET_PFV#SELECT";
	public final static String GET_DRIVING_TABLE = "DISCOVERY#DRIVING_TABLE";
	public final static String GET_COLUMNS_DESC_DRIVING = "DISCOVERY#DISCOVERY_DRIVING_TABLES_COLUMNS_DESC#SELECT";
	public final static String GET_TABLES = "ARCHIVE#DISCOVERY_TABLES#SELECT";
	public final static String GET_ASSO_POLICY_APPLICATION__STMT = "ARCHIVE#ASSO_POLICY_APPLICATION#SELECT";
	public final static String GET_ASSO_POLICY_PFV__STMT = "ARCHIVE#ASSO_POLICY_PFV#SELECT";
	public final static String GET_TABLES_IDS = "DISCOVERY#DISCOVERY_GET_TABLES_IDS";
	public final static String GET_RELATED_TABLES = "GET#RELATED_TABLES#BY#ENTITY_ID";
	public final static String GET_TABLE_COLUMNS_ENTITY = "FAS#ENTITY_TABLE_COLUMNS";
	public final static String GET_TABLE_PKFK_CONSTRAINTS = "GET#TABLE#PKFK#CONSTRAINTS";
	public final static String GET_COLUMN_FK_CONSTRAINTS = "GET#COLUMN#FK#CONSTRAINTS";
	public final static String GET_PARENT_CHILD_RK_ORDERS = "GET#PARENT#CHILD#RK#ORDER";
	public final static String GET_ENTITY_DRIVING_TABLE_DETAILS = "FAS#ENTITY_DRIVING_TABLE_DETAILS";
	public final static String GET_ENTITY_TABLES_DETAILS = "FAS#ENTITY_TABLES_DETAILS";
	public final static String GET_ENTITY_TABLE_CONSTRAINTS = "FAS#ENTITY_TABLE_CONSTRAINTS";
	public final static String GET_TABLE_PRIMARYKEY_CONSTRAINTS = "FAS#TABLE_PRIMARYKEY_CONSTRAINTS";
	public final static String GET_ENTITY_TABLE_REFERENCE_CONSTRAINTS = "FAS#ENTITY_REFERENCE_TABLE_CONSTRAINTS";
	public final static String GET_ENTITY_TABLE_CONSTRAINTS_COUNT = "FAS#ENTITY_TABLE_CONSTRAINTS_COUNT";
	public final static String GET_ENTITY_TABLE_REFERENCE_CONSTRAINTS_COUNT = "FAS#ENTITY_REFERENCE_TABLE_CONSTRAINTS_COUNT";
	public final static String GET_ENTITY_DEFN_ID = "ARCHIVE#DEFN_ENTITY_ID#SELECT";
	public final static String GET_TABLE_SCHEMA_NAME = "ARCHIVE#TABLE#SCHEMA#NAME#SELECT";
	
	
	/**
	 * These keys follow a "FAS#" prefix, unlike the "ARCHIVE#" and "DISCOVERY#" keys above.
	 */
	public final static String GET_ENTITY_NAMES = "FAS#GET_ALLENTITY_NAMES";
	public final static String GET_COLUMN_ID = "FAS#GET_COLUMN_ID";
	public final static String GET_ENTITY_TABLE_ID = "FAS#GET_ENTITY_TABLE_ID";
	public final static String GET_ENTITY_REF_TABLE_ID = "FAS#GET_ENTITY_REF_TABLE_ID";
	public final static String GET_ENTITY_TABLE_ID_META_NAME = "FAS#GET_ENTITY_TABLE_ID#META_TABLE_NAME";
	
	/**
	 * Blob-related keys, declared next to the blob methods' contracts but not bound to them by
	 * anything in this interface.
	 */
	public final static String GET_BLOB = "FAS#GET_BLOB_OBJECT";
	public final static String INSERT_BLOB_DATA = "FAS#INSERT_BLOB";
	public final static String GET_BLOB_ID = "FAS#GET_BLOB_ID";
	public final static String GET_ENTITY_CONSTRAINTS = "FAS#GET_ENTITY_CONSTRAINTS";
	
	public final static String GET_PRODUCT_DETAILS= "ARCHIVE#GET_PRODUCT_DETAILS#SELECT"; 
	public final static String GET_PLATFORM_ID_FOR_NAME_STMT = "ARCHIVE#GET_PLATFORM_ID_NAME#SELECT";
	public final static String IS_SRC_REP_ID_EXISTS_FOR_NAME_PFV = "ARCHIVE#IS_SRC_REP_ID_EXISTS_FOR_NAME_AND_PFV#SELECT";
	public final static String GET_SRC_REP_ID_FOR_PFV_PLATFORM_ID = "ARCHIVE#GET_SRC_REP_ID_FOR_NAME_AND_PFV#SELECT";
	public final static String GET_META_SCHEMA_ID_FOR_PFVID = "ARCHIVE#GET_META_SCHEMA_ID_FOR_PFVID#SELECT";
	public final static String INSERT_INTO_AM_META_SCHEMAS = "ARCHIVE#INSERT_INTO_AM_META_SCHEMAS#INSERT";
	public final static String GET_METATABLEID_FOR_METASCHEMA = "ARCHIVE#GET_METATABLE_ID_FOR_METASCHEMA#SELECT";
	public final static String INSERT_INTO_META_TABLE_STMT = "ARCHIVE#INSERT_META_TABLE#INSERT";
	public final static String INSERT_INTO_META_COLUMNS_STMT = "ARCHIVE#INSERT_META_COLUMNS#INSERT";
	public final static String INSERT_INTO_AM_REP_TABLE_COLUMNS_STMT = "ARCHIVE#INSERT_AM_REP_TABLE_COLUMNS#INSERT";
	public final static String INSERT_INTO_META_APPLICATIONS_STMT = "ARCHIVE#INSERT_META_APPLICATIONS#INSERT";
	public final static String INSERT_AM_META_CONSTRINTS_STMT = "ARCHIVE#INSERT_AM_META_CONSTRIANTS#INSERT";
	public final static String INSERT_AM_META_CONS_COLUMNS_STMT = "ARCHIVE#INSERT_AM_META_CONS_COLUMNS#INSERT";
	public final static String GET_COLUMN_ID_STMT = "ARCHIVE#GET_META_COLUMN_ID#SELECT";
	public final static String GET_CONSTRIANT_ID_STMT = "ARCHIVE#GET_META_CONSTRAINT_ID#SELECT";
	public final static String GET_DEF_ID_FOR_NAME = "ARCHIVE#GET_DEF_ID_FOR_NAME#SELECT";
	public final static String UPDATE_SCHED_DFN_ID = "ARCHIVE#UPDATE_SCHED_DFN_ID#UPDATE";
	public final static String GET_USERID_FOR_NAME = "Platform#UserCreate#GetUserId";
	public final static String GET_METAAPP_ID_FOR_NAME_STMT = "ARCHIVE#GET_METAAPP_ID_FOR_NAME#SELECT";
	public final static String GET_ENTITY_ID_FOR_NAME_STMT = "ARCHIVE#GET_ENTITY_ID_FOR_NAME#SELECT";
	public final static String INSERT_INTO_XA_ENTITIES_STMT = "ARCHIVE#INSERT_XA_ENTITIES#INSERT";
	public final static String INSERT_INTO_XA_ENTITY_TABLE_STMT = "ARCHIVE#INSERT_XA_ENTITY_TABLES#INSERT";
	public final static String INSERT_INTO_XA_DEFN_ENTITY_STMT = "ARCHIVE#INSERT_XA_DEFN_ENTITY#INSERT";
	public final static String GET_ENTITY_TABLES_FOR_DIGITAL_ASSESTS_STMT = "ARCHIVE#GET_ENTITY_TABLES_FOR_ENTITY_ID_FOR_DIGITAL_RECORDS#SELECT";
	public final static String AUDIT_ARCHIVEAREA_LIST_QUERY = "AUDIT#ARCHIVE#DEST_NPA_REP_DETAILS#GET";
	public final static String GET_REFERENCE_TABLES = "FAS#GET_REFERENCE_TABLES";
	public final static String GET_RUNNING_RETENTION_ENTITIES = "FAS#GET#CURRENTLY#RETENTION#ENTITIES";
	
	public final static String GET_PRODUCT_FAMILY_ID_STMT = "ARCHIVE#GET_PRODUCT_FAMILY_ID#SELECT";
	public final static String INSERT_INTO_PRODUCT_FAMILY_STMT = "ARCHIVE#INSERT_PRODUCT_FAMILY#INSERT";
	public final static String GET_PFV_ID_FOR_NAME_STMT = "ARCHIVE#GET_PFV_ID_FOR_NAME#SELECT";
	public final static String INSERT_INTO_PRODUCT_FAMILY_VERSION_STMT = "ARCHIVE#INSERT_PRODUCT_FAMILY_VERSIONS#INSERT";
	public final static String GET_PRODUCT_PFV_ID_STMT = "ARCHIVE#GET_AM_PRODUCT_PFV_ID#SELECT";
	public final static String INSERT_INTO_PRODUCT_PFV_STMT = "ARCHIVE#INSERT_AM_PRODUCT_PFV#INSERT";
	public final static String GET_METATABLEID_FOR_NAME = "ARCHIVE#GET_METATABLE_ID_FOR_NAME#SELECT";
	public final static String UPDATE_XA_ENTITY_TABLE_STMT = "ARCHIVE#UPDATE_XA_ENTITY_TABLE#INSERT";
	public final static String GET_TARGET_REPOSITORY_ID_FOR_JOB_ID = "ARCHIVE#GET_TARGET_REPOSITORY_ID_BY_JOBID#SELECT";
	public final static String GET_TABLE_LIST_USER_ID ="GET#ALL#ARCHIVED#ENTITIES#USER";
	public final static String GET_ARCHIVED_ENTITIES_DEST = "GET#ALL#ARCHIVED#ENTITIES#REP#ID";
	public final static String GET_ALL_ARCHIVED_TABLES ="GET#ALL#ARCHIVED#TABLES";
	public final static String GET_ENTITY_TABLE_COUNT = "GET#META#TABLE#COUNT#ENTITY#ID";
	public final static String GET_VALID_AREA_LIST = "ARCHIVE#DESTINATION_VALID_REP_DETAILS#GET";
	public final static String ARCHIVE_RETIRE_DEFN_COUNT = "ARCHIVE#RETIRE#DEFN#COUNT#SELECT";
	public final static String SELECT_META_TABLES_DETAILS = "EXPORT#TABLES#SELECT";
	/**
	 * Matches '#' followed by one or more digits, with an optional trailing '#'; because the first
	 * alternative is tried first at each position, "FK#12#X" matches "#12#" and "PK#7" matches
	 * "#7". Pattern objects are immutable, so this single static instance can be shared by all
	 * implementers and threads.
	 */
	public static final Pattern CONSTRAINT_PATTERN = Pattern.compile("#\\d{1,}#|#\\d{1,}");
	public final static String GET_COLUMN_BEAN = "FASA#GET#ColumnBean";
	
	
	    
	/**
	 * Declares no checked exception, so an implementation can only report failure through
	 * unchecked exceptions or its return value.
	 */
	public List<ColumnBean> getColumnDetails(long tableId);
	
	/**
	 * Returns the concrete ArrayList type, so every implementation must build an ArrayList rather
	 * than any other List.
	 */
	public ArrayList<Integer> getArchiveJobsForSchedule(int defId) throws Exception;
	
	public ArrayList<Integer> getAllCompletedArchiveJobs() throws Exception;

	/**
	 * @param jobId
	 * @return Check wheather the specofied jobId is completely loaded or not
	 */
	public boolean isArchiveJobLoaded(int jobId);
	
	/**
	 * @param repId
	 * @param schid
	 * @return Check wheather the specified repository has any running crawler jobs across all entities
	 */
	public int getRunningJobsCount(int repId, int schid);

	/**
	 * Inserts the job step row count report for the specified job
	 * @param jobId
	 */
	public void insertJobStepRowCountReport(Integer jobId);
	
	/**
	 * Get the entity id for specified jobId
	 * @param jobId
	 * @return entity id
	 */
	int getEntityIdForArchiveJob(int jobId);

	/**
	 * The two boolean flags recur on every entity-table method below, so callers wanting
	 * consistent table sets should pass the same pair to each.
	 */
	public TableBean getEntityDrivingTableBean(int entityId, int defId,
			int repId, boolean considerPkFkTables, boolean fetchDataForInfa9Tables);
	
	/**
	 * Overload keyed by entity, definition and repository; unlike the overload without defId, it
	 * declares no checked exception.
	 */
	public List<TableBean> getEntityTableBeans(int entityId, int defId,
			int repId, boolean considerPkFkTables, boolean fetchDataForInfa9Tables);

	/**
	 * Narrows the lookup to the one table identified by tableId within the given entity,
	 * definition and repository.
	 */
	public TableBean getEntityTableBean(int entityId, int defId, int tableId, int repId,
			boolean considerPkFkTables, boolean fetchDataForInfa9Tables);
	
	/**
	 * Omits defId and declares throws Exception, so callers must catch or rethrow it, unlike the
	 * four-argument-plus-defId overload.
	 */
	public List<TableBean> getEntityTableBeans(int entityId, int repId, boolean considerPkFkTables, boolean fetchDataForInfa9Tables) throws Exception;
	
	/**
	 * Takes the criteria as a raw String and returns job ids as Strings, whereas
	 * getEntityIdForArchiveJob takes an int jobId, so callers convert between the two forms.
	 */
	public List<String>  getEntityJobIds(String criteria);	
	
	
	public List<String>  getTableEntities(String tableName);

	/**
	 * Returns a Set, so duplicate TableBeans collapse according to TableBean's equals and
	 * hashCode.
	 */
	public Set<TableBean> getChildTableSet(TableBean drivingTableBean,
			List<TableBean> objects);

	/**
	 * @param entityId
	 * @param tableBean
	 * Check wheather the specified table contains PK or not
	 */
	public boolean isTableHavingChildren(int entityId, TableBean tableBean);
	
	/**
	 * @param entityId
	 * @param tableBean
	 * Check wheather the specified table contains FK or not
	 */
	public boolean isTableHavingReferenceTables(int entityId, TableBean tableBean);

	public List<TableBean> getMetadataTableList();
	
	/**
	 * Returns an int rather than a boolean; the interface does not define which values mean
	 * accessible.
	 */
	public int isEntityAccesibleToUser(String userId, String jobId);
	
	public List<ApplicationAttrDataBean> getArchiveAreaList(int entityId) throws Exception;
	
	/**
	 * The condition arrives as a String fragment, so its contents shape the query the
	 * implementation runs.
	 */
	public int getUpdateJobsCount(String where);
	
	/**
	 * Same String-fragment input as getUpdateJobsCount, but this one declares throws Exception.
	 */
	public int getFutureUpdateJobsCount(String where) throws Exception;
	
	/**
	 * Declared to return HashMap rather than Map, so implementations cannot substitute another Map
	 * type.
	 */
	public HashMap<String,String> getArchivedEntities(int repId,int userId) throws Exception ;
	
	public List<AssociatePolicyBean> getMetaApplications(int pfvId )  throws Exception ;
	
	public List<AssociatePolicyBean> getAllEnitytyNames(int pfvId ) throws Exception ;
	
	public List<AssociatePolicyBean> getProductFamilyVersions() throws Exception;
	
	public List<String> getTables(long entityId);
	
	/**
	 * Both keys and values of the returned map are Strings, so numeric table ids arrive as text.
	 */
	public  Map<String,String> getTableIds(long entityId)  throws Exception ;
	
	public Map<String, String> getColumnsDescForDrivingTable(long entityId);
	
	public String getEntityDrivingTable(long entityId) throws Exception;
	
	/**
	 * Takes the table id as a String, while getColumnsDescForDrivingTable takes a long entity id.
	 */
	public Map<String,String> getColumnsDescForTables(String tableId);
	
	public List<String[]> getTableColumnsForDrivingTable(long tableId) throws Exception;
	
	public Map<String,String> getColumnsDesc(long entityId, String tableId);
	
	/**
	 * Resolves a column by name inside a table and returns a long id; declares throws Exception.
	 */
	public long getColumnId(long tableId, String columnName) throws Exception;

	/**
	 * Overload keyed by a numeric entity id.
	 */
	public long getEntityTableId(long entityId,long originalTableId) throws Exception;
	
	/**
	 * Overload keyed by a meta-table id given as a String; both overloads also take the
	 * originalTableId.
	 */
	public long getEntityTableId(String metaTableIdStr,long originalTableId) throws Exception;
	
	public String getSchemaName(int tableId, int srcRepId,String tableName) throws Exception;
	
	/**
	 * Returns Object, so callers must cast to the type they expect.
	 */
	public Object getBlobObject(int blobId);
	
	/**
	 * Returns a String, while the readers getStringFromBlob and getBlobObject take an int blob id,
	 * so a caller converts between the two.
	 */
	public String insertStringBlobData(String data,int entityId,int userId);
	public String getStringFromBlob(int blobId);
	
	/**
	 * Same shape as insertStringBlobData but for a SearchCriteriaBean, read back by
	 * getSearchCriteriaBeanFromBlob.
	 */
	public String insertSearchCriteriaBeanBlobData(SearchCriteriaBean criteria,int entityId,int userId);
    public SearchCriteriaBean getSearchCriteriaBeanFromBlob(int logicalBlobId);
    
    /**
     * Returns a String rather than a boolean; the interface fixes no meaning for particular
     * results.
     */
    public String validateEntity(int entityId,int entityDefnId,int repositoryId);
    
    public Product getProductDetails(int pfId) throws Exception;
    
    public int getPlarformIdforName(String platformName);
    
    /**
     * isSrcRepositoryExists, createDigitalRecordsSrcRepository and getSrcRepId all key on the same
     * platformId and pfvId pair.
     */
    public boolean isSrcRepositoryExists(int platformId,int pfvId);
    
    /**
     * Unlike createMetaSchema, this create method returns an int and declares throws Exception.
     */
    public int createDigitalRecordsSrcRepository(int platformId,int pfvId,int userId)throws Exception;
    
    public int getSrcRepId(int platformId,int pfvId);
    
    public int getMetaSchemaId(int schId,String schemaName);
    
    /**
     * Returns void, so the new schema's id is obtained through getMetaSchemaId.
     */
    public void createMetaSchema(int repId,String schemaName,String userName) throws Exception;
    
    public int getMetaTableId(String metaTableName,int metaSchId);
    
    public void insertIntoMetaTable(int metaSchId,int tableId,String tableName) throws Exception;

    /**
     * The parameter uses the fully qualified com.applimation ColumnBean because the simple name
     * ColumnBean already refers to the imported com.valmeto.fas.domain class.
     */
    public void insertIntoMetaColumns(List<com.applimation.domain.impl.ColumnBean> columns,String tableName,int metaSchId, int metaTableId,String userName) throws Exception;
    
    /**
     * conGroup and constraintType are passed through as given; the interface puts no range on
     * them.
     */
    public void insertIntoMetaConstraints(String constraintName,int metaTableId,int conGroup,String constraintType,String userName) throws Exception;
    
    /**
     * Same column list and schema and table ids as insertIntoMetaColumns, plus the source
     * repository id.
     */
    public void insertIntoRepTableColumns(List<com.applimation.domain.impl.ColumnBean> columns,String tableName,int metaSchId, int metaTableId,int srcRepId) throws Exception;
    
    /**
     * Takes both the constraint's name and its id together with the column id, so callers look
     * these up first, for example through getMetaConstraintId and getMetaColumnId.
     */
    public void insertIntoMetaConsColumns(com.applimation.domain.impl.ColumnBean col,String conName,int conId,int colId,String userName) throws Exception;
    
    public void createApplication(String applicationName,int pfvId,String userName) throws Exception;
    
    public int getMetaColumnId(String columnName, int metaSchemaId,String userName);

    public int getMetaConstraintId(int metaSchemaId,int metaTableId);
    /**
     * Looks up a definition id by job name, meta table and entity.
     */
    public int getDefId(String jobName,int metaTableId,int entityId);
    public void updateSchedulerDefinitionId(int jobId, int defnId) throws Exception;
    public int getUserIdForName(String user);
    public int getMetaApplicationIdForName(int pfvId, String appName);
    /**
     * Returns an int id; createEntity returns void, so this lookup is how a caller gets the id of
     * an entity it created.
     */
    public int getEntityIdForName(String appName,int userId);
    public void createEntity(String entityName, String entityDescription,
			int applicationId, int metaSchemaId, int userId)throws Exception;
    /**
     * Declares no checked exception, unlike createEntity.
     */
    public void createEntityTables(int entityId, int metaTableId);
    public void insertintoXa_Defn_Entity(int defId, int entityId);
    public void updateDefnIdForJob(int defnId,int jobId);
    public List<EntityTableBean> getEntityTables(int entityId);
    
    /**
     * processedTables is a Set of TableBean, so whether a table counts as already present depends
     * on TableBean's equals and hashCode; tableId is passed as a String here.
     */
    public Set<TableBean> getReferenceTables(int entityId,int defId,int repId,
			String tableId,Set<TableBean> processedTables);
    public String getEntityMetaTableIdString(int entityId);
    public boolean isSourceStructureSupported(int repId);
    public String getArchiveFolderName(int repId);
    
    public List<ApplicationAttrDataBean> getAuditArchiveAreaList();
    /**
     * Takes the jobId together with a repId, unlike getEntityIdForArchiveJob, which takes only the
     * jobId.
     */
    public int getEntityDefnId(int jobId,int repId);
    public int getRunningDaemonJobsCount();
    
    /**
	 * @param repId
	 * @param entityId
	 * @return Check wheather the entity having running update or delete records jobs for specified repository
	 */
	public int getScheduleCrawlerJobsCount(int repId, int entityId);
	/**
	 * Same repId and entityId arguments as getScheduleCrawlerJobsCount, returning an int count.
	 */
	public int getStandardAloneCrawlerJobsCount(int repId, int entityId);
	public int getDeleteRecordsJobsCount(int repId, int entityId);
	/**
	 * Package-private in spelling only: interface methods are implicitly public, like the others
	 * here.
	 */
	List<String> getTablePrimaryKeyConstraints(TableBean tableBean);
	
	/**
	 * Returns ConstraintBean objects for one table, scoped by repository.
	 */
	public List<ConstraintBean> getPkFkConstraintsforaTable(int repId,
			TableBean tableBean);
	
	public List<ConstraintBean> getEntityReferenceConstraints(int repId,
			TableBean tableBean);
	/**
	 * Each inner list is one group of Strings; the interface does not fix its length or order.
	 */
	public List<List<String>> getFkConstraintsforRefTable(TableBean refTableBean);
	
	/**
	 * Chain for product metadata: insertPF returns void, so getProductFamilyIdForName supplies the
	 * pfId that insertPFV and getPFVIdForName need, and the pfvId from getPFVIdForName feeds
	 * getProductPFVId and insertProductPFV.
	 */
	public int getProductFamilyIdForName(String PFName);
	public void insertPF(String PFName)throws Exception;
	public void insertPFV(String pfvName,int pfId) throws Exception;
	public int getPFVIdForName(String pfvName,int pfId);
	public int getProductPFVId(int pfId,int pfvId,int userId);
	public void insertProductPFV(int pfId,int pfvId,int userId) throws Exception;
	/**
	 * Returns the repository id directly, unlike the void createMetaSchema that follows.
	 */
	public int createSrcRepository(int platformId,int pfvId,int userId)throws Exception;
	/**
	 * Overload without a user name, alongside the three-argument version above.
	 */
	public void createMetaSchema(int repId,String schemaName)throws Exception;
	/**
	 * Overload that looks up by name alone, without the schema id taken by the other
	 * getMetaTableId.
	 */
	public int getMetaTableId(String metTablename);
	/**
	 * The parameter InprocessStatusId starts with a capital letter, but it is an ordinary int
	 * argument.
	 */
	public void createDefintion(int metaTableId, int srcRepId,int schid,int InprocessStatusId)throws Exception;
	/**
	 * Overload of createApplication without the userName argument.
	 */
	public void createApplication(String applicationName,int pfvId)throws Exception;
	public void updateXA_Entity_Table(int metaTableId,int entityId) throws Exception;
	public void updateEntityForMetaTableId(int entityId,int metaTableId)throws Exception;
	public int getTargetRepositoryId(int jobId)throws Exception;
	
	/**
	 * Overload scoped to a repository; the two-argument overload also narrows by entityId.
	 */
	public List<TableBean> getAllArchivedTables(int repId);
	
	public List<TableBean> getAllArchivedTables(int repId,int entityId);
	// Gets the parent column names referenced by the given child column
	public  List<String> getRefereceColumnsParentNames(TableBean childTableBean,String columnName);
	
	/**
	 * Each element is a Map of String to String for the given refTable and child column; the
	 * interface does not fix the map keys.
	 */
	public List<Map<String, String>> getRefColumnMapForChildAndParent(
			TableBean refTable, String ChildColumn);
	/**
	 * Returns entity ids as Strings even though schId and defId are ints.
	 */
	public List<String> getEntityIdsOfOngoingRetentionJobs(int schId, int defId);
	
	/**
	 * This method is used to get the fas data mapper information for MD viewer
	 * @param pfvMapping
	 * @return List<FasDataTypeMapper>
	 */
	public List<FasDataTypeMapper> getFASDataTypeMap(String pfvMapping,String source,String target);
	/**
	 * Each inner List<String> is one row; the interface does not fix how many values each holds.
	 */
	public List<List<String>> getSourcePlatforms();
	/**
	 * The enable and requires flags are ints rather than booleans, and the method returns a
	 * boolean; defaultLength is a String while the other flags are ints.
	 */
	public boolean InsertDataTypeMappings(String platformName,int platformId,int pfvId, int statusId,
			String sourceDataType, String targetDataType,int enable,int requiresPrecision,int requiresLength, int requiresScale,int requiresNullable,int requiresDefaultLength,String defaultLength);
	public boolean deleteDataTypeMappingByMapId(int mapId);
	
	
	/**
	 * Single-String overload of the three-argument getFASDataTypeMap above.
	 */
	public List<FasDataTypeMapper> getFASDataTypeMap(String param);
	/**
	 * Takes one String and returns an int; the interface does not say what the count means.
	 */
	public int updateMapper(String param);
	/**
	 * Takes entityId as a String, unlike most entity methods, which take an int or a long.
	 */
	public List<JobStatusBean> getMigrationJobStatusBean(String entityId);
	public List<String> getMetaTableNamesForGivenPFV(int pfvId);
	public boolean isAllTablesMigrated(String entityId);
	public boolean isRetirementJob(String jobId);

	/**
	 * Same argument shape as getEntityTableId(long, long), returning a long id and declaring
	 * throws Exception.
	 */
	public long getEntityRefTableId(long entityId, long originalTableId)throws Exception;
	
	/**
	 * Takes a single long; each returned array is a row of Strings whose length the interface does
	 * not fix.
	 */
	public List<String[]> getEntityAndRefTables(long tableIds) throws Exception;
	
	public int getEntityTableCount(String entityId);
	
	/**
	 * Takes entityId as a String but the definition id as an int.
	 */
	public List<ApplicationAttrDataBean> getValidAreaList(String entityId,int entityDefId) throws Exception;
	
	public List<TableBean> getTableBeanForEntity(int entityId);
	
	/**
	 * Takes one int and returns TableBeans that carry table and schema names.
	 */
	public List<TableBean> getTableAndSchemaName(int archivedTables);
	

}
