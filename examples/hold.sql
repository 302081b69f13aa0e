-- Example admin data of legal hold and Exterro, after examples/admin.sql (entity ORDERS: entity 1 in SALES, entity 2
-- in LEGACY_SALES) and examples/loader.sql (the stores' passwords), run with the start's sql mode:
--   mvn -B -q compile exec:exec -Dstart.args="sql examples/hold.sql"
-- jdoe (user 2) gets the built-in role Legal_Hold_User (2), which sees all tables of both ORDERS entities.
MERGE INTO AM_USER_ROLES (USER_ID, ROLE_ID) KEY (USER_ID, ROLE_ID) VALUES (2, 2);
MERGE INTO XA_ROLE_ENTITY_ACCESS (ROLE_ID, ENTITY_ID, ACCESS_TYPE) KEY (ROLE_ID, ENTITY_ID) VALUES (2, 1, 'ALL'), (2, 2, 'ALL');
