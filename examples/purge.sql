-- The purge, delete and restore jobs' example, run after examples/admin.sql:
--   mvn -B -q compile exec:exec -Dstart.args="sql examples/purge.sql"
-- The Rain archive's password ('rain', kept encrypted with amhome.encryptor.key), which the store tools and JDBC log in with.
DELETE FROM AM_DATA_REP_ATTR_VALUES WHERE REP_ID = 3 AND ATTR_NAME = 'SM_ARCHIVE_PASSWORD';
INSERT INTO AM_DATA_REP_ATTR_VALUES (REP_ID, ATTR_NAME, ATTR_VALUE) VALUES (3, 'SM_ARCHIVE_PASSWORD', 'kcywhuED5kj5z44AystUGAR4t0uNvqFFUzeivzit7bo=');
