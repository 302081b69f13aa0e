#!/bin/sh
# A FAS 5.3 archive folder to migrate: creates the Rain archive LEGACY_SALES (examples/admin.sql's folder 3) with the
# store's own tools and loads its tables: the orders (schema SALES) and the copy of the AM home metadata a FAS 5.3
# folder keeps (dbo.AM_REP_TABLE_COLUMNS, dbo.AM_META_COLUMNS, dbo.AM_JOBS). Run from the worktree root after
#   mvn -q dependency:build-classpath -Dmdep.outputFile=cp.txt
# Usage: legacy-store.sh [archive name, LEGACY_SALES] (AMHOME: the AM home, target/amhome; FAS_CLASSPATH: as the tools';
# RAIN_LOGIN: the store's login, that of the folder in examples/admin.sql)
set -e
here=examples/migration
archive=${1:-LEGACY_SALES}
amhome=${AMHOME:-target/amhome}
case $amhome in /*) ;; *) amhome=$PWD/$amhome ;; esac
data=$amhome/${archive}_data
export FAS_CLASSPATH="${FAS_CLASSPATH:-target/classes:$(cat cp.txt)}"
export FAS_RAIN_JDBC_URL="jdbc:nparchive:$amhome/stores/rain/\$DATABASENAME;MODE=Oracle;AUTO_SERVER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"
login=${RAIN_LOGIN:-"-Uadmin -P -Slocalhost -p1858"}
mkdir -p $data
stubs/bin/npa_create_archive $archive $login $here/legacy_sales.ddl
load() { # schema table rows
	printf "$3" > $data/$2_1.bcp
	cat > $data/$2.xml <<XML
<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
<properties>
<entry key="fieldDelimiter"><![CDATA[|]]></entry>
<entry key="rowDelimiter"><![CDATA[\n]]></entry>
<entry key="table1">$1.$2</entry>
<entry key="table1.bcpDataPattern">$data/$2_*.bcp</entry>
</properties>
XML
	stubs/bin/npa_load_data $archive $data/$2.xml 1 $login -q
}
load SALES ORDERS '1|Ann|2020-01-02-10.20.30.0|151\n2|Bob|2020-02-03-11.21.31.0|151\n3|Cy||151\n'
load SALES ORDER_LINES '1|1|Pen|151\n1|2|Ink|151\n2|1|Pad|151\n3|1|Pen|151\n3|2|Cap|151\n'
load dbo AM_JOBS '151|ARCHIVE_LEGACY_ORDERS\n'
load dbo AM_REP_TABLE_COLUMNS 'ORDERS|ORDER_ID|NUMBER|1\nORDERS|CUSTOMER|VARCHAR2|2\nORDERS|ORDER_DATE|DATE|3\nORDERS|APPLIMATION_JOB_ID|NUMBER|4\nORDER_LINES|ORDER_ID|NUMBER|1\nORDER_LINES|LINE_NO|NUMBER|2\nORDER_LINES|ITEM|VARCHAR2|3\nORDER_LINES|APPLIMATION_JOB_ID|NUMBER|4\n'
