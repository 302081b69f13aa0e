#!/bin/sh
# Puts ORDERS and ORDER_LINES rows into the Rain store of archive folder LEGACY_SALES through the store's own tools
# (stubs/bin/npa_create_archive, npa_load_data), as the loader job would: run from the worktree root after
#   mvn -q dependency:build-classpath -Dmdep.outputFile=cp.txt
set -e
dir=$(cd "$(dirname "$0")" && pwd)
export FAS_CLASSPATH="target/classes:$(cat cp.txt)"
export FAS_RAIN_JDBC_URL="jdbc:nparchive:$PWD/target/amhome/stores/rain/\$DATABASENAME;MODE=Oracle;AUTO_SERVER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"
login="-Uadmin -Pdba -Slocalhost -p1858"
stubs/bin/npa_create_archive LEGACY_SALES $login "$dir/rain/init.ddl"
# the metafields tags and retention are kept in: 1-4 dates, 5-8 numbers, 9 and 10 text
commands=$(mktemp)
for n in 1 2 3 4 5 6 7 8 9 10; do echo "create_metafield LEGACY_SALES, metafield$n" >> "$commands"; done
stubs/bin/npa_admin $login -i"$commands"
rm -f "$commands"
for table in ORDERS ORDER_LINES; do
	load=$(mktemp -d)
	cp "$dir/rain/$table.bcp" "$load/"
	cat > "$load/$table.xml" <<XML
<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
<properties>
<entry key="fieldDelimiter"><![CDATA[|]]></entry>
<entry key="rowDelimiter"><![CDATA[\n]]></entry>
<entry key="table1">dbo.$table</entry>
<entry key="table1.bcpDataPattern">$load/*.bcp</entry>
<entry key="insertSourceField1">APPLIMATION_JOB_ID</entry>
<entry key="insertSourceField1.value">1</entry>
</properties>
XML
	stubs/bin/npa_load_data LEGACY_SALES "$load/$table.xml" 1 $login -q
	echo
	rm -rf "$load"
done
