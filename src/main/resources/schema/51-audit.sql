-- Audit configuration (AuditConfigCommand, AuditTargetManager, AuditSourceManager, AuditPlatformAttributeFactory),
-- audit scheduling (AuditScheduleCommand) and the FAS 5.3 migration script (FAS53ToNewFASMigrationCLIUtil): what the
-- host ships for them.

-- Repository 0 is the AM home (the repository database itself, an Oracle platform); the audit source is made from it.
MERGE INTO AM_DATA_REPOSITORY (REP_ID, REP_NAME, REP_DESC, PLATFORM_ID, PRODUCT_ID, REP_TYPE_ID, USER_ID) KEY (REP_ID)
	VALUES (0, 'AMHOME', 'AM home repository database', 1, 3, 1, 1);
MERGE INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) KEY (REP_ID, ATTR_NAME) VALUES (0, 'APPS_USERNAME', 'sa');
MERGE INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) KEY (REP_ID, ATTR_NAME) VALUES (0, 'HOST', 'localhost');
MERGE INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) KEY (REP_ID, ATTR_NAME) VALUES (0, 'DATA_TABLESPACE', 'USERS');

-- Attributes of a source database of the Oracle platform (repository type 1, product 3).
MERGE INTO AM_DATA_REP_ATTR (PLATFORM_ID, REP_TYPE_ID, PRODUCT_ID, ATTR_NAME, ATTR_PROMPT, ATTR_DISPLAY_ELEMENT, DISPLAY_ORDER)
	KEY (PLATFORM_ID, REP_TYPE_ID, PRODUCT_ID, ATTR_NAME) VALUES (1, 1, 3, 'HOST', 'Host', 'TEXT', 1),
	(1, 1, 3, 'ADMIN_USERNAME', 'Admin schema', 'TEXT', 2), (1, 1, 3, 'APPS_USERNAME', 'Application user', 'TEXT', 3),
	(1, 1, 3, 'STAGING_USERNAME', 'Staging schema', 'TEXT', 4), (1, 1, 3, 'STAGING_TABLESPACE', 'Staging tablespace', 'TEXT', 5),
	(1, 1, 3, 'USE_STAGING', 'Use staging', 'TEXT', 6), (1, 1, 3, 'USE_ROWID', 'Use row id', 'TEXT', 7),
	(1, 1, 3, 'FETCH_SIZE', 'Fetch size', 'TEXT', 8), (1, 1, 3, 'DISABLE_TRIGGERS', 'Disable triggers', 'TEXT', 9);

-- Attributes of a new FAS (Sand, platform 52) archive folder (repository type 2, product 3).
MERGE INTO AM_DATA_REP_ATTR (PLATFORM_ID, REP_TYPE_ID, PRODUCT_ID, ATTR_NAME, ATTR_PROMPT, ATTR_DISPLAY_ELEMENT, DISPLAY_ORDER)
	KEY (PLATFORM_ID, REP_TYPE_ID, PRODUCT_ID, ATTR_NAME) VALUES (52, 2, 3, 'SM_ARCHIVE_NAME', 'Archive folder', 'TEXT', 1),
	(52, 2, 3, 'REP_DIRECTORY', 'Staging directory', 'TEXT', 2), (52, 2, 3, 'NO_ROWS_PER_XMLFILE', 'Rows per file', 'TEXT', 3),
	(52, 2, 3, 'SSA_HOST', 'File archive host', 'TEXT', 4), (52, 2, 3, 'SSA_PORT', 'File archive port', 'TEXT', 5),
	(52, 2, 3, 'SSA_EXE_PORT', 'Administration port', 'TEXT', 6), (52, 2, 3, 'SSA_ARCHIVE_USER', 'User', 'TEXT', 7),
	(52, 2, 3, 'SSA_ARCHIVE_PASSWORD', 'Password', 'PASSWORD', 8), (52, 2, 3, 'SM_ARCHIVE_SCHEMA', 'Schema', 'TEXT', 9),
	(52, 2, 3, 'SSA_DATABASE', 'Database', 'TEXT', 10), (52, 2, 3, 'SSA_SCT_DIRECTORY', 'SCT files directory', 'TEXT', 11),
	(52, 2, 3, 'STORAGE_TYPE', 'Archive store type', 'TEXT', 12);

-- The audit entity 1027: the audit log tables of the AM home, its retention counted from MESSAGE_DATE.
MERGE INTO AM_META_TABLES (META_TABLE_ID, META_TABLE_NAME, META_TABLE_DESC) KEY (META_TABLE_ID)
	VALUES (10271, 'AM_AUDIT_HEADER', 'Audit log header'), (10272, 'AM_AUDIT_DETAIL', 'Audit log messages');
MERGE INTO AM_META_COLUMNS (META_COLUMN_ID, META_TABLE_ID, META_TABLE_NAME, META_COLUMN_NAME, META_COLUMN_ORDER, DATA_TYPE)
	KEY (META_COLUMN_ID) VALUES (102711, 10271, 'AM_AUDIT_HEADER', 'AUDIT_HEADER_ID', 1, 'NUMBER'),
	(102712, 10271, 'AM_AUDIT_HEADER', 'MESSAGE_DATE', 2, 'DATE'), (102713, 10271, 'AM_AUDIT_HEADER', 'ACTION', 3, 'VARCHAR'),
	(102721, 10272, 'AM_AUDIT_DETAIL', 'AUDIT_HEADER_ID', 1, 'NUMBER'), (102722, 10272, 'AM_AUDIT_DETAIL', 'MESSAGE', 2, 'VARCHAR');
MERGE INTO XA_ENTITIES (ENTITY_ID, ENTITY_NAME, ENTITY_DESC, ENTITY_DRIVING_TABLE_ID, ENABLED_TYPE) KEY (ENTITY_ID)
	VALUES (1027, 'Audit Entity', 'ILM audit logs', 10271, 'on');
MERGE INTO XA_ENTITY_TABLES (ENTITY_TABLE_ID, ENTITY_ID, META_TABLE_ID) KEY (ENTITY_TABLE_ID)
	VALUES (10271, 1027, 10271), (10272, 1027, 10272);

-- Process 3, the host's archive (copy to destination, delete from source) that the audit archive definition runs. Its
-- programs belong to the host's archive engine, which is not stood in for: they name no job service.
MERGE INTO AM_PROCESS (PROCESS_ID, PROCESS_NAME, PROCESS_DESC) KEY (PROCESS_ID) VALUES (3, 'ARCHIVE_AND_PURGE', 'Archive and purge');
MERGE INTO AM_PROGRAMS (PROGRAM_ID, PROGRAM_NAME, PROGRAM_DESC) KEY (PROGRAM_ID) VALUES (5131, 'GENERATE_CANDIDATES', 'Generate Candidates'),
	(5132, 'COPY_TO_DESTINATION', 'Copy To Destination'), (5133, 'DELETE_FROM_SOURCE', 'Delete From Source');
MERGE INTO AM_PROCESS_STEPS (PROCESS_STEP_ID, PROCESS_ID, PROGRAM_ID, STEP_SEQUENCE, SKIP_FLAG, PAUSE_FLAG, NOTIFY_FLAG, ROWCOUNT_REPORT_FLAG, PAUSE_ALLOWED_FLAG, NOTIFY_ALLOWED_FLAG, ROWCOUNT_REPORT_ALLOWED_FLAG)
	KEY (PROCESS_STEP_ID) VALUES (31, 3, 5131, 1, 'N', 'N', 'N', 'N', 'Y', 'Y', 'Y'), (32, 3, 5132, 2, 'N', 'N', 'N', 'N', 'Y', 'Y', 'Y'),
	(33, 3, 5133, 3, 'N', 'N', 'N', 'N', 'Y', 'Y', 'Y');
