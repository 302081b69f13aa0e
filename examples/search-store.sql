-- Archived rows of entity ORDERS for the search, browse and export examples, put into an archive folder's store
-- through the store's JDBC route (FASConnectionFactory of its platform), as the loader job would archive them:
--   mvn -B -q exec:exec -Dstart.args="sql examples/search-store.sql 2"     # SALES (Sand)
--   mvn -B -q exec:exec -Dstart.args="sql examples/search-store.sql 3"     # LEGACY_SALES (Rain)
-- Each table carries the archive job id (APPLIMATION_JOB_ID: the jobs of examples/loader.sql, 150 into SALES, 151 into
-- LEGACY_SALES) and the store's row metafields.
CREATE SCHEMA IF NOT EXISTS DBO;
DROP TABLE IF EXISTS DBO.ORDER_LINES;
DROP TABLE IF EXISTS DBO.ORDERS;
CREATE TABLE DBO.ORDERS (ORDER_ID NUMBER(10), CUSTOMER VARCHAR(100), ORDER_DATE DATE, AMOUNT NUMBER(12, 2),
	APPLIMATION_JOB_ID NUMBER(38), npa_unique_record_index VARCHAR(40) DEFAULT RANDOM_UUID(), npa_expiry_date TIMESTAMP,
	npa_legal_hold VARCHAR(4000), npa_record_tag VARCHAR(4000), npa_metafield10 VARCHAR(4000));
CREATE TABLE DBO.ORDER_LINES (LINE_ID NUMBER(10), ORDER_ID NUMBER(10), ITEM VARCHAR(100), QTY NUMBER(10),
	APPLIMATION_JOB_ID NUMBER(38), npa_unique_record_index VARCHAR(40) DEFAULT RANDOM_UUID(), npa_expiry_date TIMESTAMP,
	npa_legal_hold VARCHAR(4000), npa_record_tag VARCHAR(4000), npa_metafield10 VARCHAR(4000));
INSERT INTO DBO.ORDERS (ORDER_ID, CUSTOMER, ORDER_DATE, AMOUNT, APPLIMATION_JOB_ID) VALUES
	(1, 'Ann', DATE '2020-01-02', 120.50, 150), (2, 'Bob', DATE '2020-02-03', 80, 150), (3, 'Ann', DATE '2021-03-04', 42.25, 150);
INSERT INTO DBO.ORDER_LINES (LINE_ID, ORDER_ID, ITEM, QTY, APPLIMATION_JOB_ID) VALUES
	(11, 1, 'Pen', 10, 150), (12, 1, 'Ink', 2, 150), (21, 2, 'Paper', 5, 150), (31, 3, 'Stapler', 1, 150);
UPDATE DBO.ORDERS SET APPLIMATION_JOB_ID = 151 WHERE DATABASE() = 'LEGACY_SALES';
UPDATE DBO.ORDER_LINES SET APPLIMATION_JOB_ID = 151 WHERE DATABASE() = 'LEGACY_SALES';
