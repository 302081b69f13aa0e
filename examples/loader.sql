-- The host's archive jobs whose extracts the file archive loader loads; run after examples/admin.sql:
--   mvn -B -q compile exec:exec -Dstart.args="sql examples/loader.sql"
-- The host's archive job is not rebuilt: what a completed run of its definition leaves behind stands in for it, a
-- completed job whose copy-to-destination step ran for the entity (step param ENTITY_ID) and counted the rows it copied
-- (its row count report), and the extract it wrote into the archive folder's REP_DIRECTORY (src/test/resources/extract/
-- <job id>/: <job id>_METADATA_1.xml and a BCP file a table, copied there by hand).
--   job 150: definition 150 (entity 1 ORDERS) into SALES (Sand);  job 151: definition 151 (entity 2) into LEGACY_SALES
--   (Rain); both from the sales application database SALES_APP (an Oracle repository, platform 1).
MERGE INTO AM_DATA_REPOSITORY (REP_ID, REP_NAME, REP_DESC, PLATFORM_ID, REP_TYPE_ID, USER_ID) KEY (REP_ID)
	VALUES (150, 'SALES_APP', 'Sales application database', 1, 1, 1);
MERGE INTO AM_DEFN (DEFN_ID, DEFN_NAME, DEFN_DESC, SRC_REP_ID, DEST_REP_ID, CREATED_BY) KEY (DEFN_ID)
	VALUES (150, 'ARCHIVE_ORDERS_TO_SALES', 'Archive orders from SALES_APP to SALES', 150, 2, 1),
	(151, 'ARCHIVE_ORDERS_TO_LEGACY_SALES', 'Archive orders from SALES_APP to LEGACY_SALES', 150, 3, 1);
MERGE INTO XA_DEFN_ENTITY (DEFN_ID, ENTITY_ID) KEY (DEFN_ID, ENTITY_ID) VALUES (150, 1), (151, 2);
-- Where the Sand store keeps its data files, its administration port, and the stores' passwords (dba, kept encrypted
-- by the encryptor bean: call encryptor encrypt dba).
DELETE FROM AM_DATA_REP_ATTR_VALUES WHERE (REP_ID = 2 AND ATTR_NAME IN ('SSA_SCT_DIRECTORY', 'SSA_EXE_PORT', 'SSA_ARCHIVE_PASSWORD'))
	OR (REP_ID = 3 AND ATTR_NAME = 'SM_ARCHIVE_PASSWORD');
INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) VALUES
	(2, 'SSA_SCT_DIRECTORY', 'target/amhome/archive/sales_sct'), (2, 'SSA_EXE_PORT', '8600'),
	(2, 'SSA_ARCHIVE_PASSWORD', 'my2sJTelZBAAieDS+RkSjGG0AmvuZXBqG/Ob1FmC+g=='), (3, 'SM_ARCHIVE_PASSWORD', 'my2sJTelZBAAieDS+RkSjGG0AmvuZXBqG/Ob1FmC+g==');
-- The copy-to-destination step of both definitions makes a row count report.
MERGE INTO AM_DEFN_STEPS (DEFN_STEP_ID, DEFN_ID, DEFN_STEP_SEQ, DEFN_STEP_NAME, PROGRAM_NAME, ROWCOUNT_REPORT_FLAG) KEY (DEFN_STEP_ID)
	VALUES (150, 150, 1, 'Copy to destination', 'COPY_TO_DESTINATION', 'Y'), (151, 151, 1, 'Copy to destination', 'COPY_TO_DESTINATION', 'Y');
MERGE INTO AM_JOBS (JOB_ID, JOB_NAME, DEFN_ID, SCHEDULE_ID, USER_ID, STATUS_CODE, START_DATE, COMPLETION_DATE) KEY (JOB_ID) VALUES
	(150, 'ARCHIVE_ORDERS', 150, NULL, 1, 'C', TIMESTAMP '2026-01-05 10:00:00', TIMESTAMP '2026-01-05 10:05:00'),
	(151, 'ARCHIVE_LEGACY_ORDERS', 151, NULL, 1, 'C', TIMESTAMP '2026-01-05 11:00:00', TIMESTAMP '2026-01-05 11:05:00');
MERGE INTO AM_JOB_STEPS (JOB_STEP_ID, JOB_ID, STEP_NAME, PROGRAM_ID, STEP_SEQUENCE, STATUS_CODE, START_DATE, COMPLETION_DATE) KEY (JOB_STEP_ID) VALUES
	(150, 150, 'Copy to destination', 1001, 1, 'C', TIMESTAMP '2026-01-05 10:00:00', TIMESTAMP '2026-01-05 10:05:00'),
	(151, 151, 'Copy to destination', 1001, 1, 'C', TIMESTAMP '2026-01-05 11:00:00', TIMESTAMP '2026-01-05 11:05:00');
DELETE FROM AM_JOB_STEP_PARAMS WHERE JOB_STEP_ID IN (150, 151);
INSERT INTO AM_JOB_STEP_PARAMS (JOB_STEP_ID, PARAM_NAME, PARAM_VALUE) VALUES (150, 'ENTITY_ID', '1'), (151, 'ENTITY_ID', '2');
MERGE INTO AM_JOB_STEP_REPORTS (JOB_STEP_REPORT_ID, JOB_ID, JOB_STEP_ID, REPORT_NAME, REPORT_DATE) KEY (JOB_STEP_REPORT_ID) VALUES
	(150, 150, 150, 'View Row Count Report', TIMESTAMP '2026-01-05 10:05:00'),
	(151, 151, 151, 'View Row Count Report', TIMESTAMP '2026-01-05 11:05:00');
DELETE FROM AM_JOB_STEP_ROW_COUNTS WHERE JOB_STEP_REPORT_ID IN (150, 151);
INSERT INTO AM_JOB_STEP_ROW_COUNTS (JOB_STEP_REPORT_ID, META_TABLE_ID, PRE_STEP_ROW_COUNT) VALUES (150, 1, 3), (150, 2, 5), (151, 1, 3), (151, 2, 5);
