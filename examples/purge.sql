-- The purge, delete and restore jobs' example, run after examples/admin.sql:
--   mvn -B -q compile exec:exec -Dstart.args="sql examples/purge.sql"
-- The Rain archive's password ('rain', kept encrypted with amhome.encryptor.key), which the store tools and JDBC log in with.
DELETE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID = 3 AND ATTR_NAME = 'SM_ARCHIVE_PASSWORD';
INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) VALUES (3, 'SM_ARCHIVE_PASSWORD', 'kcywhuED5kj5z44AystUGAR4t0uNvqFFUzeivzit7bo=');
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
