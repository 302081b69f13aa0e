-- Example retention data (after examples/admin.sql), run with the start's sql mode:
--   mvn -B -q compile exec:exec -Dstart.args="sql examples/retention.sql"
-- Policies KEEP_7_YEARS and KEEP_10_YEARS, each associated with the ORDERS entities (1 on SALES, 2 on LEGACY_SALES),
-- counted from ORDER_DATE (column 3); the retention administrator role (10) gives access to both entities.
MERGE INTO XA_POLICY (POLICY_ID, POLICY_NAME, POLICY_DESCRIPTION, RETENTION_SCHEDULE, RETENTION_SCHEDULE_TYPE, UPDATABLE_FLAG)
	KEY (POLICY_ID) VALUES (1, 'KEEP_7_YEARS', 'Keep 7 years', 7, 'Y', 'Y'), (2, 'KEEP_10_YEARS', 'Keep 10 years', 10, 'Y', 'Y');
MERGE INTO XA_ENTITY_POLICY (ENTITY_POLICY_ID, POLICY_ID, ENTITY_ID, ENTITY_TABLE_ID, META_TABLE_ID, META_COLUMN_ID)
	KEY (ENTITY_POLICY_ID) VALUES (1, 1, 1, 1, 1, 3), (2, 1, 2, 3, 1, 3), (3, 2, 1, 1, 1, 3), (4, 2, 2, 3, 1, 3);
MERGE INTO XA_ENTITY_ROLES (ENTITY_ID, ROLE_ID) KEY (ENTITY_ID, ROLE_ID) VALUES (1, 10), (2, 10);
ALTER TABLE XA_POLICY ALTER COLUMN POLICY_ID RESTART WITH 1000;
ALTER TABLE XA_ENTITY_POLICY ALTER COLUMN ENTITY_POLICY_ID RESTART WITH 1000;
-- The Rain store's password (dba, encrypted by the encryptor bean: call encryptor encrypt dba), as examples/loader.sql.
DELETE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID = 3 AND ATTR_NAME = 'SM_ARCHIVE_PASSWORD';
INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) VALUES (3, 'SM_ARCHIVE_PASSWORD', 'my2sJTelZBAAieDS+RkSjGG0AmvuZXBqG/Ob1FmC+g==');
