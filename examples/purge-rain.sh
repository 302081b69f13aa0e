#!/bin/sh
# Puts the example rows of entity 2 (ORDERS, ORDER_LINES of LEGACY_SALES, rep 3) into the Rain store with the store's
# own tools, as the file archive loader (job 151, examples/loader.sql) would, and gives them their per-row metafields:
#   orders 1001 and 1002 with their lines expired on 2000-01-01, under retention policy SEVEN_YEARS (npa_metafield10);
#   order 1002 and its lines held by legal hold case CASE_700; order 1003 with its lines kept until 2099-12-31.
# Run from the worktree root after examples/admin.sql and examples/purge.sql (it makes the archive anew):
#   mvn -q dependency:build-classpath -Dmdep.outputFile=cp.txt && sh examples/purge-rain.sh
# The running program hands the tools FAS_CLASSPATH, FAS_JAVA, FAS_RAIN_JDBC_URL; here they come from the build.
set -e
export FAS_CLASSPATH="${FAS_CLASSPATH:-target/classes:$(cat cp.txt)}"
export FAS_RAIN_JDBC_URL="${FAS_RAIN_JDBC_URL:-jdbc:nparchive:$(pwd)/target/amhome/stores/rain/\$DATABASENAME;MODE=Oracle;AUTO_SERVER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE}"
BIN="$(dirname "$0")/../stubs/bin"
STORE="$(echo "$FAS_RAIN_JDBC_URL" | sed 's/^jdbc:nparchive://; s/\$DATABASENAME.*//')"
WORK="${PURGE_EXAMPLE_DIR:-target/purge-example}"
LOGIN="-Usa -Prain -Slocalhost -p1858"
rm -rf "$WORK" "$STORE"LEGACY_SALES.*
# the archive folder's working directory (its REP_DIRECTORY), which the archive job and the loader lay out
mkdir -p target/amhome/archive/legacy_sales
mkdir -p "$WORK/ORDERS" "$WORK/ORDER_LINES"
cat > "$WORK/init.ddl" <<'DDL'
CREATE TABLE "dbo"."ORDERS" ("ORDER_ID" NUMERIC(10,0) NULL, "CUSTOMER" VARCHAR(100) NULL, "ORDER_DATE" TIMESTAMP NULL,
	"AMOUNT" NUMERIC(12,2) NULL, "APPLIMATION_JOB_ID" NUMERIC(38,0) NULL);
CREATE TABLE "dbo"."ORDER_LINES" ("LINE_ID" NUMERIC(10,0) NULL, "ORDER_ID" NUMERIC(10,0) NULL, "ITEM" VARCHAR(100) NULL,
	"QTY" NUMERIC(10,0) NULL, "APPLIMATION_JOB_ID" NUMERIC(38,0) NULL);
DDL
"$BIN/npa_create_archive" LEGACY_SALES $LOGIN "$WORK/init.ddl"
printf '1001|Acme|2019-03-04-00.00.00.0|250.50\n1002|Globex|2020-07-15-00.00.00.0|99.00\n1003|Initech|2024-11-30-00.00.00.0|1200.75\n' > "$WORK/ORDERS/1.bcp"
printf '1|1001|Bolt|100\n2|1001|Nut|200\n3|1002|Gear|5\n4|1003|Motor|2\n5|1003|Belt|4\n' > "$WORK/ORDER_LINES/1.bcp"
for TABLE in ORDERS ORDER_LINES; do
	cat > "$WORK/$TABLE.xml" <<XML
<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
<properties>
<entry key="fieldDelimiter"><![CDATA[|]]></entry>
<entry key="rowDelimiter"><![CDATA[\n]]></entry>
<entry key="table1">dbo.$TABLE</entry>
<entry key="table1.bcpDataPattern">$WORK/$TABLE/*.bcp</entry>
<entry key="insertSourceField1">APPLIMATION_JOB_ID</entry>
<entry key="insertSourceField1.value">151</entry>
</properties>
XML
	"$BIN/npa_load_data" LEGACY_SALES "$WORK/$TABLE.xml" 1 $LOGIN -q
done
# the record indexes of the rows to expire and to hold, through the store's query tool
cat > "$WORK/query.sql" <<SQL
use LEGACY_SALES
export sql as bcp to $WORK/expiry.bcp SELECT npa_unique_record_index, '2000-01-01' FROM dbo.ORDERS WHERE ORDER_ID < 1003 UNION ALL SELECT npa_unique_record_index, '2000-01-01' FROM dbo.ORDER_LINES WHERE ORDER_ID < 1003 ;
export sql as bcp to $WORK/kept.bcp SELECT npa_unique_record_index, '2099-12-31' FROM dbo.ORDERS WHERE ORDER_ID = 1003 UNION ALL SELECT npa_unique_record_index, '2099-12-31' FROM dbo.ORDER_LINES WHERE ORDER_ID = 1003 ;
export sql as bcp to $WORK/policy.bcp SELECT npa_unique_record_index, 'SEVEN_YEARS' FROM dbo.ORDERS UNION ALL SELECT npa_unique_record_index, 'SEVEN_YEARS' FROM dbo.ORDER_LINES ;
export sql as bcp to $WORK/hold.bcp SELECT npa_unique_record_index FROM dbo.ORDERS WHERE ORDER_ID = 1002 UNION ALL SELECT npa_unique_record_index FROM dbo.ORDER_LINES WHERE ORDER_ID = 1002 ;
quit
SQL
"$BIN/npa_query" $LOGIN -i"$WORK/query.sql"
cat > "$WORK/admin.txt" <<ADMIN
enable_record_expiry LEGACY_SALES, -1
create_metafield LEGACY_SALES, npa_metafield10
update_metafield LEGACY_SALES, npa_expiry_date, $WORK/expiry.bcp
update_metafield LEGACY_SALES, npa_expiry_date, $WORK/kept.bcp
update_metafield LEGACY_SALES, npa_metafield10, $WORK/policy.bcp
legal_hold_open_case LEGACY_SALES, CASE_700, $WORK/hold.bcp, kept for the audit
ADMIN
"$BIN/npa_admin" $LOGIN -i"$WORK/admin.txt"
