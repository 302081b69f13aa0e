-- Repository (AM home) database, search UI (sql/search.xml); the applications an entity belongs to
-- (XA_ENTITIES.META_APPLICATION_ID) are in AM_META_APPLICATIONS of 52-visualization.sql.

-- Type categories of the columns the Sand queries compare (SandQueryConstructUtil reads the mappings of no platform:
-- getFASDataTypeMap("0", "0", "0")): the example's application types and the store's own, each as the ORACLE
-- system mappings of schema/50-loader.sql map it; a restore's and a delete's queries from search criteria use them too.
MERGE INTO AM_FAS_DATATYPE_MAPPINGS (MAP_ID, SOURCE_DATATYPE, COMP_OPERATOR, FAS_DATATYPE, PLATFORM_ID, REP_ID, META_TABLE_ID,
	FAS_DATATYPE_CATEGORY) KEY (MAP_ID) VALUES
	(300, 'VARCHAR', 'RELATIVE:1X', 'VARCHAR', 0, 0, 0, 'STRING'), (301, 'CHAR', 'RELATIVE:1X', 'CHAR', 0, 0, 0, 'STRING'),
	(302, 'NUMBER', NULL, 'DECIMAL', 0, 0, 0, 'NUMBER'), (303, 'DECIMAL', NULL, 'DECIMAL', 0, 0, 0, 'NUMBER'),
	(304, 'INTEGER', NULL, 'INTEGER', 0, 0, 0, 'NUMBER'), (305, 'DOUBLE PRECISION', NULL, 'DOUBLE PRECISION', 0, 0, 0, 'NUMBER'),
	(306, 'DATE', NULL, 'TIMESTAMP', 0, 0, 0, 'TIMESTAMP'), (307, 'TIMESTAMP', NULL, 'TIMESTAMP', 0, 0, 0, 'TIMESTAMP'),
	(308, 'CLOB', NULL, 'CLOB', 0, 0, 0, 'LOB'), (309, 'BLOB', NULL, 'BLOB', 0, 0, 0, 'LOB'),
	(310, 'VARCHAR2', 'RELATIVE:1X', 'VARCHAR', 0, 0, 0, 'STRING');
