/*
 * Shared constant values for the file archive code: SQL keywords and punctuation for building DDL
 * text, repository table and column names, step and parameter names, configuration property keys,
 * file suffixes, and arrays that group database type names into families. Every field is
 * implicitly public static final because it sits in an interface, and any class implementing it
 * sees these names, plus those inherited from InformiaArchiveConstants, without qualification.
 * String and int fields set from literals or other such constants are compile-time constants that
 * the Java compiler copies into each class reading them, so a changed value reaches those classes
 * only after they are recompiled; the arrays are built once when the interface initialises and are
 * not copied that way.
 */
package com.valmeto.fas.constants;

import com.applimation.archive.constants.InformiaArchiveConstants;

public interface FASConstants extends InformiaArchiveConstants
{
    public static final String RESTORE_TYPE_CYCLE = "CYCLE";
    public static final String SM_ARCHIVE_NAME = "SM_ARCHIVE_NAME";
    public static final String NOT_APPLICABLE = "N/A";
    public static final String RESTORE_TYPE_TRANSACTION = "TRANSACTION";
    /**
     * Holds the same text as EXT_ATT_TABLE_NAME, but the two are separate fields, so editing one
     * leaves the other unchanged.
     */
    public static final String EXTERNAL_ATTACHMENTS_TABLE_NAME = "AM_ATTACHMENTS";
    /**
     * Lower case, unlike most names here; comparisons with equals are case-sensitive and will not
     * match an upper-case spelling.
     */
    public static final String NPA_UNIQUE_RECORD_INDEX = "npa_unique_record_index";
    public static final String NPA_PARTITION_ID = "npa_partition_id";
    public static final String APPLIMATION_SCHEMA_ID = "APPLIMATION_SCHEMA_ID";
    public static final String SPECIAL_CHARS = "informia.bcp.specialChars";
    public static final char SAND = 'S';
    public static final char RAIN = 'R';
    public static final String NEW_LINE = "\n";
    /**
     * Upper-case suffix; String.endsWith and equals are case-sensitive, so a name such as a.xml
     * matches only if it is upper-cased first.
     */
    public static final String XML_FILE = ".XML";
    /**
     * Key of the standard Java system property holding the operating system name, readable through
     * System.getProperty; WINDOWS is text to compare that value against.
     */
    public static final String OS_NAME_PROP = "os.name";
    public static final String WINDOWS = "Windows";
    public static final String BCP_FILE = ".BCP";
    /**
     * A name ending in this suffix does not end in BCP_FILE: for T1.BCP.ZIP, endsWith(BCP_FILE) is
     * false and endsWith(BCP_ZIP_FILE) is true, so the two suffixes need separate checks.
     */
    public static final String BCP_ZIP_FILE = ".BCP.ZIP";
    public static final String CHECK_ARCHIVE_AREA = "CHECK_ARCHIVE_AREA";
    public static final String VALIDATE_XML = "VALIDATE_XML";
    public static final String UPDATE_DDL = "UPDATE_DDL";
    public static final String LOAD_DATA = "LOAD_DATA";
    public static final String CONVERT_METADATA_TO_BCP = "CONVERT_METADATA_TO_BCP";
    public static final String LOAD_METADATA = "LOAD_METADATA";
    public static final String CONVERT_XSL_TO_BCP = "CONVERT_XSL_TO_BCP";
    public static final String CHECK_IMPORT_HISTORY = "CHECK_IMPORT_HISTORY";
    /**
     * Repeats the attachments table name as a separate literal with a .ddl suffix, so renaming
     * that table means editing this value as well as the table name constants.
     */
    public static final String AM_ATTACHMENT_DDL = "AM_ATTACHMENTS.ddl";
    /**
     * With EQUALS between them, this name and a value form a NAME=value pair, as in LD_PRELOAD=
     * followed by the value.
     */
    public static final String LD_PRELOAD = "LD_PRELOAD";
    public static final String EQUALS = "=";
    public static final String ARCHIVE_FOLDER_DEFAULT_SCHEMA = "dbo";
    /**
     * A String, not an int: comparisons against it must use equals, and Integer.parseInt on it
     * gives -1.
     */
    public static final String DEFUALT_RETENTION_PERIOD = "-1";
    public static final String ARCHIVE_AREA_DEFAULT_RETENTION_PERIOD = "informia.defaultArchiveAreaRetention";
    public static final int DEFUALT_FILE_ARCHIVE_LOADER_THREADS = 2;
    public static final String FILE_ARCHIVE_LOADER_THREADS_PARAM = "informia.faThreadCount";
    public static final String OPT_FAS_DATATYPE_MAPPINGS = "informia.opt.fas.datatype.mappings";
    public static final int MAX_TRIES_FOR_DELIMITERS = 10;
    public static final String METADATA = "METADATA";
    public static final String TRANSACTION_DATA = "TRANSACTION_DATA";
    public static final String TABLE = "TABLE";
    public static final String NAME = "NAME";
    public static final String SCHEMA_NAME = "SCHEMA_NAME";
    public static final String EXT_ATT_TABLE_NAME = "AM_ATTACHMENTS";
    // Tables
    public static final String AM_META_TABLES = "AM_META_TABLES";
    public static final String AM_META_COLUMNS = "AM_META_COLUMNS";
    public static final String AM_REP_TABLE_COLUMNS = "AM_REP_TABLE_COLUMNS";
    public static final String AM_META_CONSTRAINTS = "AM_META_CONSTRAINTS";
    public static final String AM_META_CONS_COLS = "AM_META_CONS_COLS";
    // Common Columns
    public static final String META_TABLE_ID = "META_TABLE_ID";
    public static final String META_TABLE_NAME = "META_TABLE_NAME";
    public static final String META_CONSTRAINT_TYPE = "META_CONSTRAINT_TYPE";
    public static final String CONCAT_CONS_COLS = "CONCAT_CONS_COLS";
    public static final String R_CONCAT_CONS_COLS = "R_CONCAT_CONS_COLS";

    // Constraint Columns
    public static final String R_TABLE_NAME = "R_TABLE_NAME";
    public static final String META_CONSTRAINT_NAME = "META_CONSTRAINT_NAME";

    // Column Columns
    public static final String META_COLUMN_NAME = "META_COLUMN_NAME";
    public static final String DATA_TYPE = "DATA_TYPE";
    public static final String REP_TABLE_COLUMN_ID = "REP_TABLE_COLUMN_ID";
    public static final String DATA_PRECISION = "DATA_PRECISION";
    public static final String META_COLUMN_ORDER = "META_COLUMN_ORDER";
    public static final String DATA_LENGTH = "DATA_LENGTH";
    public static final String META_COLUMN_ID = "META_COLUMN_ID";
    public static final String DATA_SCALE = "DATA_SCALE";
    public static final String NULLABLE_FLAG = "NULLABLE_FLAG";
    // Constraint types
    public static final String PRIMARY_KEY = "P";
    public static final String FOREIGN_KEY = "R";
    
    public static final String XA_ENTITIES = "XA_ENTITIES";
    public static final String ENTITY_DRIVING_TABLE_ID = "ENTITY_DRIVING_TABLE_ID";
    public static final String POLICY_ID = "POLICY_ID";
    public static final String XA_POLICY = "XA_POLICY";
    public static final String XA_ENTITY_POLICY = "XA_ENTITY_POLICY";
    public static final String ENTITY_TABLE_ID = "ENTITY_TABLE_ID";
    public static final String ENTITY_POLICY_ID = "ENTITY_POLICY_ID";
    public static final String RETENTION_SCHEDULE = "RETENTION_SCHEDULE";
    public static final String RETENTION_SCHEDULE_TYPE = "RETENTION_SCHEDULE_TYPE";
    public static final String XA_JOB_POLICY = "XA_JOB_POLICY";
    public static final String COLUMN = "COLUMN";
    public static final String ROWS = "ROWS";
    public static final String ROW = "ROW";
    public static final String FILENAME = "FILENAME";
    public static final String GLOBAL = "GLOBAL";
    public static final String BCP_COLUMN_SEPARATOR = "INFORMIA_BCP_COLUMN_SEPARATOR";
    public static final String BCP_ROW_SEPARATOR = "INFORMIA_BCP_ROW_SEPARATOR";
    public static final String ZERO_STR = "0";
    public static final int ZERO = 0;
    /**
     * The DDL fragments carry their own surrounding spaces, so they join directly: ALTER_TABLE +
     * "T" + ADD_CONSTRAINT + "PK_T" + PRIMARY_KEY_STRING + START_PARAN + "ID" + END_PARAN gives
     * ALTER TABLE T ADD CONSTRAINT PK_T PRIMARY KEY (ID), with every space coming from the
     * constants.
     */
    public static final String ALTER_TABLE = "ALTER TABLE ";
    public static final String ADD_CONSTRAINT = " ADD CONSTRAINT ";
    public static final String PRIMARY_KEY_STRING = " PRIMARY KEY ";
    public static final String FOREIGN_KEY_STRING = " FOREIGN KEY ";
    /**
     * Padded the same way, so FOREIGN_KEY_STRING + START_PARAN + "A" + END_PARAN + REFERENCES +
     * "P" gives " FOREIGN KEY (A) REFERENCES P", with one leading space.
     */
    public static final String REFERENCES = " REFERENCES ";
    public static final String START_PARAN = "(";
    public static final String END_PARAN = ")";
    public static final String CREATE_TABLE = "CREATE TABLE ";
    /**
     * Unlike CREATE_TABLE this has no trailing space, so a schema name needs SPACE in between:
     * CREATE_SCHEMA + SPACE + ARCHIVE_FOLDER_DEFAULT_SCHEMA gives CREATE SCHEMA dbo.
     */
    public static final String CREATE_SCHEMA = "CREATE SCHEMA";
    public static final String SINGLE_QUOTE = "'";
    public static final String SEMI_COLON = ";";
    public static final String COMMA = ",";
    public static final String DOT = ".";
    public static final String SPACE = " ";
    public static final String METAFIELD = "METAFIELD";

    public static final int NO_INT_VALUE = -99999;
    public static final String YES = "Y";
    public static final String NUMBER = "NUMBER";
    public static final String INTEGER = "INTEGER";
    public static final String COLON = ":";
    public static final String NUMERIC = "NUMERIC";

    /**
     * The first element comes from INTEGER, so changing INTEGER changes this array too; all
     * entries are upper case, and an equals-based match is case-sensitive.
     */
    public static final String[] NUMBER_VARIANTS = new String[] { INTEGER, "INT", "SMALLINT", "MONEY", "FLOAT",
            "TINYINT", "BIGINT", "SMALLMONEY", "REAL", "DOUBLE", "UNSIGNED NUMERIC", "BYTEINT" };

    public static final String DATE = "DATE";
    public static final String TIME = "TIME";

    public static final String[] DATE_VARIANTS = new String[] { "DATE" };

    public static final String TIMESTAMP = "TIMESTAMP";
    /**
     * Each precision from 0 to 12 is its own exact entry, and the list ends with the TIME
     * constant; a type written with a space, such as TIMESTAMP (6), equals none of them.
     */
    public static final String[] TIMESTAMP_VARIANTS = new String[] { TIMESTAMP, "TIMESTAMP(0)", "TIMESTAMP(1)",
            "TIMESTAMP(2)", "TIMESTAMP(3)", "TIMESTAMP(4)", "TIMESTAMP(5)", "TIMESTAMP(6)", "TIMESTAMP(7)",
            "TIMESTAMP(8)", "TIMESTAMP(9)", "TIMESTAMP(10)", "TIMESTAMP(11)", "TIMESTAMP(12)", "DATETIME2",
            "SMALLDATETIME", "DATETIME", TIME };
    /**
     * Same pattern with the TIMESTMP spelling; a type name in this spelling matches only this
     * array, not TIMESTAMP_VARIANTS.
     */
    public static final String[] TIMESTMP_VARIANTS = new String[] { "TIMESTMP", "TIMESTMP(0)", "TIMESTMP(1)",
            "TIMESTMP(2)", "TIMESTMP(3)", "TIMESTMP(4)", "TIMESTMP(5)", "TIMESTMP(6)", "TIMESTMP(7)", "TIMESTMP(8)",
            "TIMESTMP(9)", "TIMESTMP(10)", "TIMESTMP(11)", "TIMESTMP(12)" };

    public static final String BLOB = "BLOB";
    public static final String CLOB = "CLOB";
    public static final String LONG = "LONG";
    public static final String[] CLOB_VARIANTS = new String[] { "TEXT", "IMAGE", "NTEXT", "BINARY", "VARBINARY",
            "LONG RAW", "BYTE", "VARBYTE", "NCLOB", "NBLOB", "BFILE", "INFA_UDT" };

    public static final String VARCHAR2 = "VARCHAR2";
    public static final String ROWID = "ROWID";
    public static final int TEN = 10;
    public static final String[] VARCHAR2_10_VARIANTS = new String[] { "BIT", "BOOLEAN", "BOOLEAN(1)" };

    public static final String[] VARCHAR2_4000_VARIANTS = new String[] { "RAW" };

    public static final String[] VARCHAR2_100_VARIANTS = new String[] { "UNIQUEIDENTIFIER", "TIME",
            "TIME WITH TIME ZONE", "CHAR FOR BIT DATA", "VARCHAR FOR BIT DATA", "LONG VARCHAR FOR BIT DATA",
            "TIMESTAMP WITH TIME ZONE", "TIMESTAMP(6) WITH TIME ZONE", "DATETIMEOFFSET", "INTERVAL", "TIMETZ",
            "NVCHAR" };

    public static final int HUNDRED = 100;

    /**
     * Padded on both sides so it can follow a type directly: "VARCHAR(10)" + NOT_NULL gives
     * VARCHAR(10) NOT NULL with a trailing space.
     */
    public static final String NOT_NULL = " NOT NULL ";

    public static final String LOB = "LOB";
    public static final String SLASH = "/";
    /**
     * Starts with the SQL line-comment marker --, so a table name appended to it, as in --Column
     * metadata missing for T1, stays a comment if the text is run as a script.
     */
    public static final String MISSING_METADATA = "--Column metadata missing for ";
    public static final String METADATA_MISSING_EXCEPTION = "No table definition found in the metadata xml";

    /**
     * These three are SQL block comments, so they can sit between statements of a script without
     * being executed.
     */
    public static final String TABLE_COMMENT = "/* Table Definitions */";
    public static final String PK_COMMENT = "/* Primary Key Definitions */";
    public static final String FK_COMMENT = "/* Foreign Key Definitions */";

    public static final String THREAD_MANAGER_SLEEP_TIME_PROPERTY = "informia.ThreadManagerSleepTime";
    public static final String FASSERVER_TOTAL_WAIT_TIME_PROPERTY = "informia.maxFasServerUpCheckWaitTime";

    public static final String[] VARCHAR_VARIANTS = new String[] { "LONG VARCHAR", "CHARACTER", "UROWID" };
    public static final String VARCHAR = "VARCHAR";
    public static final String UNIQUE_RECORD_INDEX = "UNIQUE_RECORD_INDEX";
    public static final String APP_LEVEL_LEGALHOLD = "Y";
    public static final String LEGALHOLD_ALREADY_APPLIED = "Legal hold already applied";
    public static final String ALL_TABLES = "All Tables.";
    public static final String NO_ENTITY_FOUND = "No Entities.";

    /**
     * The text differs from the field name: DEST_REP_PARAM_NAME holds TARGET_REP_ID, while
     * DEST_REP_ID holds DEST_REP_ID itself.
     */
    public static final String DEST_REP_PARAM_NAME = "TARGET_REP_ID";
    public static final String DEST_REP_ID = "DEST_REP_ID";
    public static final String LEGAL_HOLD_GROUP_PARAM_NAME = "LEGAL_HOLD_GROUP";
    
    public static final String COMMENTS_PARAM_NAME = "COMMENTS";
    public static final String EVENT_TYPE_PARAM_NAME = "EVENT_TYPE";
    public static final String ENTITY_ID_PARAM_NAME = "ENTITY_ID";
    public static final String TABLE_ID_PARAM_NAME = "TABLE_ID";

    public static final String PARAM_SEARCH_CRITERIA_BEAN = "SEARCH_CRITERIA_BEAN";
    public static final String PARAM_SELECT_ALL_DATA = "SELECT_ALL_DATA";
    public static final String LEGALHOLD_APP_LEVEL = "LEGALHOLD_APP_LEVEL";

    /**
     * Three constants declared in one statement; each is still public static final like the rest.
     */
    public static final String EVENT_TYPE_PARAM_CREATE = "CREATE_LEGAL_HOLD", EVENT_TYPE_PARAM_ADD = "ADD_LEGAL_HOLD",
            EVENT_TYPE_PARAM_REMOVE = "REMOVE_LEGAL_HOLD";

    /**
     * Process ids are kept as Strings, so they compare with equals, not with ==, against values
     * read at run time.
     */
    public static final String REMOVE_LEGAL_HOLD_PROCESS_ID = "2287";
    public static final String APPLY_LEGAL_HOLD_PROCESS_ID = "2270";

    //Retention policy update
    public static final String WHERE_CLAUSE_PARAM_NAME = "WHERE_CLAUSE";
    public static final String USER_ID_PARAM_NAME = "USER_ID";
    public static final String NEW_RETENTION_POLICY = "NEW_RETENTION_POLICY";
    public static final String NEW_ENTITY_POLICY_LIST = "NEW_ENTITY_POLICY_LIST";
    public static final String EXISTING_RETENTION_POLICY = "EXISTING_RETENTION_POLICY";
    public static final String RETENTION_TYPE = "RETENTION_TYPE";
    
    public static final String OVERWRITE_EXISTING_VALUE = "OVERWRITE_EXISTING_VALUE";
    public static final String POLICY_RELATIVE_DATE = "POLICY_RELATIVE_DATE";
    public static final String RETENTION_POLICY_ID = "RETENTION_POLICY_ID";
    /**
     * Holds the same text as EXISTING_RETENTION_POLICY; equal string literals are interned, so
     * even == between the two is true, yet editing one does not change the other.
     */
    public static final String OLD_RETENTION_POLICY_TEXT = "EXISTING_RETENTION_POLICY";
    public static final String RETENTION_PROCESS_NAME = "UPDATE_RETENTION_POLICY";
    public static final String RETENTION_PROCESS_ID = "2167";
    //Tagging Process Ids:
    public static final String TAGGING_ADD_TAG_PROCESS_ID="2267";
    public static final String TAGGING_UPDATE_TAG_PROCESS_ID="2268";
    public static final String TAGGING_REMOVE_TAG_PROCESS_ID="2269";
    
    public static final String RETENTION_IS_REPORT_REQUIRED_PARAM = "IS_REPORT_REQUIRED";
    /**
     * Same text as RETENTION_TYPE, and the next line repeats the text of NEW_RETENTION_POLICY,
     * again as separate fields.
     */
    public static final String PARAM_NAME_RETENTION_TYPE = "RETENTION_TYPE";
    public static final String PARAM_NAME_NEW_RETENTION_POLICY = "NEW_RETENTION_POLICY";

    //Tagging params
    public static final String PARAM_NAME_TAG_NAME="TAG_NAME";
    public static final String PARAM_NAME_TAG_DATA_TYPE = "TAG_DATA_TYPE";
    public static final String PARAM_NAME_TAG_VALUE = "TAG_VALUE";
    public static final String PARAM_NAME_TAG_TYPE = "TAG_TYPE";

    public static final String TAGGING_TYPE_NEW="New";
    public static final String TAGGING_TYPE_APPEND="Append";
    public static final String TAGGING_TYPE_UPDATE="Update";
    public static final String TAGGING_TYPE_REMOVE="Remove";

    /**
     * Pattern letters for SimpleDateFormat or DateTimeFormatter: two-digit day, full month name
     * from the four M letters, four-digit year, joined by hyphens; the month name depends on the
     * formatter's locale.
     */
    public static final String DATE_DISPLAY_FORMAT="dd-MMMM-yyyy";

    public static final String SEARCH_TEXT = "SEARCH_TEXT";
    public static final String USER_ID = "USER_ID";
    public static final String REPID_LIST = "REPID_LIST";
    public static final String EXPORT_PATH = "EXPORT_PATH";
    public static final String FOLDER_LIST = "FOLDER_LIST";
    public static final String USER_FULL_NAME = "USER_FULL_NAME";
    public static final String LOGO_PATH = "LOGO_PATH";

    public static final String KEYWORD_SEARCH_RESULTS = "Keyword Search Results";

    // DDM Security
    public static final String ENABLE_DDM_SECURITY = "informia.enableDDMSecurity";
    /**
     * Includes the LOB constant among the literals, so a change to LOB changes this array too.
     */
    public static final String[] EXOTIC_TYPES = new String[] { "CLOB", "BLOB", "LONG RAW", "BFILE", "IMAGE", "TEXT",
            "INFA_UDT", "LONG", "VARBINARY", "VARBYTE", "LONGVARBYTE", "BINARY", "NTEXT", "BYTE", "LONG VARCHAR",
            "LONGVARCHAR", "LONGVAR", "NTEXT", "NCLOB", "DBCLOB", "LCHR", "LRAW", "RAWSTRING", "STRING",
            "VARC", LOB, "XML", "XMLTYPE", "INFA_UDT", "UDCLOB", "LONGVARG" };
    /**
     * Starts with the TIMESTAMP and DATE constants and also holds the TIMESTMP and DTTM spellings,
     * so one exact lookup here covers forms that TIMESTAMP_VARIANTS and TIMESTMP_VARIANTS split
     * across two arrays.
     */
    public static final String[] DATETIME_TYPES = new String[] { TIMESTAMP, DATE, "TIMESTAMP(0)", "TIMESTAMP(1)",
            "TIMESTAMP(2)", "TIMESTAMP(3)", "TIMESTAMP(4)", "TIMESTAMP(5)", "TIMESTAMP(6)", "TIMESTAMP(7)",
            "TIMESTAMP(8)", "TIMESTAMP(9)", "TIMESTAMP(10)", "TIMESTAMP(11)", "TIMESTAMP(12)", "TIMESTAMP(13)",
            "TIMESTAMP(14)", "TIMESTAMP(15)", "DATETIME", "DATETIME2", "SMALLDATETIME", "TIMESTMP", "DTTM" };
    /**
     * Starts with the NUMBER and NUMERIC constants; unlike NUMBER_VARIANTS it holds NUMBER,
     * DECIMAL and NUMERIC themselves.
     */
    public static final String[] NUMBER_TYPES = new String[] { NUMBER, "DECIMAL", NUMERIC, "SMALLINT", "TINYINT", "INT",
            "BIGINT", "INTEGER", "FLOAT", "REAL", "DOUBLE", "MONEY", "SMALLMONEY" };
    /**
     * The (MAX) forms are exact strings, so under equals VARCHAR(MAX) matches while VARCHAR(50)
     * does not.
     */
    public static final String[] CHAR_TYPES = new String[] { VARCHAR, "NVARCHAR", "CHAR", "VARCHAR(MAX)",
            "NVARCHAR(MAX)" };
    public static final String JTOG = "JTOG";
    /**
     * The positional parameter placeholder used by JDBC PreparedStatement SQL text.
     */
    public static final String QUERY_PARAM = "?";

    //Parameter to indicate whether the data export to file should support source structure
    public static final String SUPPORT_SOURCE_STRUCTURE = "SUPPORT_SOURCE_STRUCTURE";
    public static final int FAS_PLATFORM_ID = 52;
}
