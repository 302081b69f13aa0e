-- Example of the host's admin data (what its admin screens define), run with the start's sql mode:
--   mvn -B -q compile exec:exec -Dstart.args="sql examples/admin.sql"
-- A user, and two archive folders (repository type 2): SALES on a Sand store (platform 52) and LEGACY_SALES on a Rain
-- store (platform 10). Folders are relative to the working directory.
MERGE INTO AM_USERS (USER_ID, USER_NAME, FULL_NAME, EMAIL_ADDRESS) KEY (USER_ID) VALUES (2, 'jdoe', 'John Doe', 'jdoe@localhost');

MERGE INTO AM_DATA_REPOSITORY (REP_ID, REP_NAME, REP_DESC, PLATFORM_ID, REP_TYPE_ID, USER_ID) KEY (REP_ID)
	VALUES (2, 'SALES', 'Sales archive folder (Sand)', 52, 2, 1);
MERGE INTO AM_DATA_REPOSITORY (REP_ID, REP_NAME, REP_DESC, PLATFORM_ID, REP_TYPE_ID, USER_ID) KEY (REP_ID)
	VALUES (3, 'LEGACY_SALES', 'Sales archive folder (Rain, FAS 5.3)', 10, 2, 1);
DELETE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID IN (2, 3);
INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) VALUES
	(2, 'SM_ARCHIVE_NAME', 'SALES'), (2, 'REP_DIRECTORY', 'target/amhome/archive/sales'),
	(2, 'SSA_HOST', 'localhost'), (2, 'SSA_PORT', '8500'), (2, 'SSA_ARCHIVE_USER', 'dba'),
	(3, 'SM_ARCHIVE_NAME', 'LEGACY_SALES'), (3, 'REP_DIRECTORY', 'target/amhome/archive/legacy_sales'),
	(3, 'SM_HOST', 'localhost'), (3, 'SM_PORT', '1858'), (3, 'SM_ARCHIVE_USER', 'admin');
