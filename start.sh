#!/bin/sh
# Starts Derby's network server on localhost:1527 (database RESALA and table SCOTT.DONORDATA made if missing),
# then the app in Jetty at http://localhost:8080/. Ctrl+C stops both.
set -e
cd "$(dirname "$0")"
mvn -q dependency:copy-dependencies -DincludeGroupIds=org.apache.derby -DoutputDirectory=target/derby-lib
export CLASSPATH="target/derby-lib/*"
DERBY="java -Dderby.system.home=target/derby"
$DERBY org.apache.derby.drda.NetworkServerControl start -noSecurityManager &
trap '$DERBY org.apache.derby.drda.NetworkServerControl shutdown' EXIT
until $DERBY org.apache.derby.drda.NetworkServerControl ping >/dev/null 2>&1; do sleep 1; done
$DERBY -Dij.connection.resala="jdbc:derby://localhost:1527/RESALA;create=true;user=scott;password=PASSWORD" \
    org.apache.derby.tools.ij src/main/sql/donordata.sql > target/ij.log
mvn jetty:run
