-- The purge, delete and restore jobs' example, run after examples/admin.sql:
--   mvn -B -q compile exec:exec -Dstart.args="sql examples/purge.sql"
-- The Rain store's login, which the store tools and JDBC use: user sa (the store stand-in's databases, npa_system among
-- them, take the login that made them), password 'rain' kept encrypted with amhome.encryptor.key.
DELETE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID = 3 AND ATTR_NAME IN ('SM_ARCHIVE_USER', 'SM_ARCHIVE_PASSWORD');
INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) VALUES (3, 'SM_ARCHIVE_USER', 'sa'),
	(3, 'SM_ARCHIVE_PASSWORD', 'kcywhuED5kj5z44AystUGAR4t0uNvqFFUzeivzit7bo=');
-- The restore destinations (application databases, platform 1: H2 in Oracle mode): 700 has the entity's tables in
-- schema DBO (examples/restore-app.sql), 701 only ORDERS.
MERGE INTO AM_DATA_REPOSITORY (REP_ID, REP_NAME, REP_DESC, PLATFORM_ID, REP_TYPE_ID, USER_ID) KEY (REP_ID)
	VALUES (700, 'ORDERS_APP', 'Sales application database to restore orders into', 1, 1, 1),
	(701, 'ORDERS_APP_NEW', 'A new sales application database without order lines', 1, 1, 1);
DELETE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID IN (700, 701);
INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) VALUES
	(700, 'JDBC_URL', 'jdbc:h2:./target/restore/orders_app;MODE=Oracle;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM ''examples/restore-app.sql'''),
	(700, 'APPS_LOGIN', 'sa'), (700, 'APPS_USERNAME', 'DBO'),
	(701, 'JDBC_URL', 'jdbc:h2:./target/restore/orders_app_new;MODE=Oracle;AUTO_SERVER=TRUE;INIT=CREATE SCHEMA IF NOT EXISTS DBO\;CREATE TABLE IF NOT EXISTS DBO.ORDERS (ORDER_ID NUMBER(10))'),
	(701, 'APPS_LOGIN', 'sa'), (701, 'APPS_USERNAME', 'DBO');
-- The entity steps that copy the entity's tables (parents first), which a restore copies back.
MERGE INTO XA_ENTITY_STEPS (ENTITY_STEP_ID, ENTITY_ID, ENTITY_TABLE_ID, STEP_NAME, STEP_SEQ, STEP_TYPE, COPY_TO_STAGING_FLAG, DELETE_FROM_SOURCE_FLAG)
	KEY (ENTITY_STEP_ID) VALUES (700, 1, 1, 'Copy ORDERS', 1, 'INSERT_INTO_TABLE', 'Y', 'N'), (701, 1, 2, 'Copy ORDER_LINES', 2, 'INSERT_INTO_TABLE', 'Y', 'N'),
	(702, 2, 3, 'Copy ORDERS', 1, 'INSERT_INTO_TABLE', 'Y', 'N'), (703, 2, 4, 'Copy ORDER_LINES', 2, 'INSERT_INTO_TABLE', 'Y', 'N');
-- Restore definitions (as RestoreDefineCommand makes them): from LEGACY_SALES (Rain) into 700, from SALES (Sand) into 700.
MERGE INTO AM_DEFN (DEFN_ID, DEFN_NAME, DEFN_DESC, PROCESS_ID, SRC_REP_ID, DEST_REP_ID, CREATED_BY) KEY (DEFN_ID)
	VALUES (700, 'RESTORE_LEGACY_ORDERS', 'File Archive Cycle Restore - ORDERS', 3004, 3, 700, 1),
	(701, 'RESTORE_ORDERS', 'File Archive Cycle Restore - ORDERS', 3004, 2, 700, 1);
-- The archived tables' columns in LEGACY_SALES and SALES, as the archive jobs recorded them (with the job id column).
DELETE FROM AM_REP_TABLE_COLUMNS WHERE REP_ID IN (2, 3);
INSERT INTO AM_REP_TABLE_COLUMNS (REP_ID, META_TABLE_ID, PRODUCT_FAMILY_VERSION_ID, META_COLUMN_NAME, META_COLUMN_ORDER, PRIMARY_KEY_FLAG,
	META_TABLE_NAME, DATA_TYPE, DATA_LENGTH, DATA_PRECISION, DATA_SCALE)
	SELECT R.REP_ID, C.META_TABLE_ID, 1, C.META_COLUMN_NAME, C.META_COLUMN_ORDER, C.PRIMARY_KEY_FLAG, C.META_TABLE_NAME, C.DATA_TYPE,
	C.DATA_LENGTH, C.DATA_PRECISION, C.DATA_SCALE FROM AM_META_COLUMNS C, (SELECT 2 REP_ID FROM DUAL UNION ALL SELECT 3 FROM DUAL) R
	WHERE C.META_TABLE_ID IN (1, 2)
	UNION ALL SELECT R.REP_ID, T.META_TABLE_ID, 1, 'APPLIMATION_JOB_ID', 5, 'N', T.META_TABLE_NAME, 'NUMBER', 22, 38, 0
	FROM AM_META_TABLES T, (SELECT 2 REP_ID FROM DUAL UNION ALL SELECT 3 FROM DUAL) R WHERE T.META_TABLE_ID IN (1, 2);
