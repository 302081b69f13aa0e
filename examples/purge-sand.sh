#!/bin/sh
# Puts the example rows of entity 1 (ORDERS, ORDER_LINES of SALES, rep 2) into the Sand store with the store's own
# tools, as the file archive loader (job 150, examples/loader.sql) would, with their per-row metafields:
#   orders 1001 and 1002 with their lines expired on 2000-01-01, under retention policy SEVEN_YEARS (ilm_metafield10);
#   order 1002 and its lines held by legal hold case CASE_700; order 1003 with its lines kept until 2099-12-31.
# Run from the worktree root after examples/admin.sql and examples/purge.sql (it makes the tables anew):
#   mvn -q dependency:build-classpath -Dmdep.outputFile=cp.txt && sh examples/purge-sand.sh
set -e
export FAS_CLASSPATH="${FAS_CLASSPATH:-target/classes:$(cat cp.txt)}"
BIN="$(dirname "$0")/../stubs/bin"
WORK="${PURGE_EXAMPLE_DIR:-target/purge-example}"
# the archive folder's working directory (its REP_DIRECTORY), which the archive job and the loader lay out
mkdir -p target/amhome/archive/sales
# the host web application's tmp folder under its working directory, where a delete after restore writes its update file
mkdir -p webapp/tmp
mkdir -p "$WORK"
[ -f "${SAND_STORE_DIR:-target/amhome/stores/sand}/SALES.mv.db" ] || echo 'CREATE DATABASE SALES;' | "$BIN/ssasql" ADM localhost:8500 dba/dba
"$BIN/ssasql" SALES localhost:8500 dba/dba <<SQL
CREATE SCHEMA IF NOT EXISTS "dbo";
DROP TABLE IF EXISTS "dbo"."ORDERS";
DROP TABLE IF EXISTS "dbo"."ORDER_LINES";
CREATE DOMAIN IF NOT EXISTS "dbo"."D_ilm_metafield10" VARCHAR(2048);
CREATE DOMAIN IF NOT EXISTS "dbo"."D_ilm_expiry_date" TIMESTAMP;
CREATE DOMAIN IF NOT EXISTS "dbo"."D_APPLIMATION_JOB_ID" INTEGER;
CREATE TABLE "dbo"."ORDERS" ("ORDER_ID" DECIMAL(10,0), "CUSTOMER" VARCHAR(100), "ORDER_DATE" TIMESTAMP, "AMOUNT" DECIMAL(12,2),
	"APPLIMATION_JOB_ID" "dbo"."D_APPLIMATION_JOB_ID" METAFIELD, "ilm_metafield10" "dbo"."D_ilm_metafield10" METAFIELD,
	"ilm_expiry_date" "dbo"."D_ilm_expiry_date" METAFIELD);
CREATE TABLE "dbo"."ORDER_LINES" ("LINE_ID" DECIMAL(10,0), "ORDER_ID" DECIMAL(10,0), "ITEM" VARCHAR(100), "QTY" DECIMAL(10,0),
	"APPLIMATION_JOB_ID" "dbo"."D_APPLIMATION_JOB_ID" METAFIELD, "ilm_metafield10" "dbo"."D_ilm_metafield10" METAFIELD,
	"ilm_expiry_date" "dbo"."D_ilm_expiry_date" METAFIELD);
INSERT INTO "dbo"."ORDERS" ("ORDER_ID", "CUSTOMER", "ORDER_DATE", "AMOUNT", "APPLIMATION_JOB_ID", "ilm_metafield10", "ilm_expiry_date") VALUES
	(1001, 'Acme', '2019-03-04 00:00:00', 250.50, 150, '[SEVEN_YEARS]', '2000-01-01 00:00:00'),
	(1002, 'Globex', '2020-07-15 00:00:00', 99.00, 150, '[SEVEN_YEARS]', '2000-01-01 00:00:00'),
	(1003, 'Initech', '2024-11-30 00:00:00', 1200.75, 150, '[SEVEN_YEARS]', '2099-12-31 00:00:00');
INSERT INTO "dbo"."ORDER_LINES" ("LINE_ID", "ORDER_ID", "ITEM", "QTY", "APPLIMATION_JOB_ID", "ilm_metafield10", "ilm_expiry_date") VALUES
	(1, 1001, 'Bolt', 100, 150, '[SEVEN_YEARS]', '2000-01-01 00:00:00'), (2, 1001, 'Nut', 200, 150, '[SEVEN_YEARS]', '2000-01-01 00:00:00'),
	(3, 1002, 'Gear', 5, 150, '[SEVEN_YEARS]', '2000-01-01 00:00:00'), (4, 1003, 'Motor', 2, 150, '[SEVEN_YEARS]', '2099-12-31 00:00:00'),
	(5, 1003, 'Belt', 4, 150, '[SEVEN_YEARS]', '2099-12-31 00:00:00');
COMMIT WORK;
.export{SELECT urowid() FROM "dbo"."ORDERS" WHERE "ORDER_ID" = 1002 UNION ALL SELECT urowid() FROM "dbo"."ORDER_LINES" WHERE "ORDER_ID" = 1002} into '$WORK/sand-hold.ids' escape ',' '' '\n' '';
.exit
SQL
sed "s/\$/ + 'CASE_700' 'kept for the audit'/" "$WORK/sand-hold.ids" > "$WORK/sand-hold.dat"
"$BIN/ssaadmin" -h localhost -p 8500 -l dba/dba UPDATETABLES "$WORK/sand-hold.dat"
