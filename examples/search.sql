-- Example for the search, browse and export jobs (run after examples/admin.sql with the start's sql mode):
--   mvn -B -q compile exec:exec -Dstart.args="sql examples/search.sql"
-- The search options of entity 1 (ORDERS in SALES): every column of ORDERS displayed, searched and sorted; of
-- ORDER_LINES, LINE_ID is hidden. Entity 2 (LEGACY_SALES) has none: all its columns are shown.
-- Entities 1 and 2 belong to application 1 SALES_APP of product family version 1.
MERGE INTO AM_META_APPLICATIONS (META_APPLICATION_ID, META_APPLICATION_NAME, META_APPLICATION_DESC, PRODUCT_FAMILY_VERSION_ID)
	KEY (META_APPLICATION_ID) VALUES (1, 'SALES_APP', 'Orders', 1);
UPDATE XA_ENTITIES SET META_APPLICATION_ID = 1 WHERE ENTITY_ID IN (1, 2);
DELETE FROM XA_FAS_SEARCH_OPTIONS WHERE ENTITY_ID = 1;
INSERT INTO XA_FAS_SEARCH_OPTIONS (ENTITY_ID, ENTITY_TABLE_ID, META_COLUMN_ID, DISPLAYABLE, SEARCHABLE, SORTABLE, PROMPT,
	DATA_FORMAT, DATA_CONVERTION_FOR_DISPLAY, ENTITY_REF_TABLE_ID) VALUES
	(1, 1, 1, 'Y', 'Y', 'Y', 'Order number', NULL, NULL, 0), (1, 1, 2, 'Y', 'Y', 'Y', 'Customer', NULL, NULL, 0),
	(1, 1, 3, 'Y', 'Y', 'Y', 'Order date', NULL, NULL, 0), (1, 1, 4, 'Y', 'Y', 'Y', 'Amount', NULL, NULL, 0),
	(1, 2, 5, 'N', 'N', 'N', 'Line number', NULL, NULL, 0), (1, 2, 6, 'Y', 'Y', 'Y', 'Order number', NULL, NULL, 0),
	(1, 2, 7, 'Y', 'Y', 'Y', 'Item', NULL, NULL, 0), (1, 2, 8, 'Y', 'Y', 'Y', 'Quantity', NULL, NULL, 0);
-- A database the search page can restore found records into (repository type 2 of an application platform, with the
-- product family version of the entity): SearchCommand.getDataRepList lists such folders, not the FAS stores.
MERGE INTO AM_DATA_REPOSITORY (REP_ID, REP_NAME, REP_DESC, PLATFORM_ID, REP_TYPE_ID, PRODUCT_FAMILY_VERSION_ID, USER_ID) KEY (REP_ID)
	VALUES (300, 'SALES_DB', 'Sales application database', 1, 2, 1, 1);
