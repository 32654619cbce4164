#!/usr/bin/env bash
# Starts the stand-in servers from stubs/ in the background, then the web application on http://localhost:8080/.
set -e
cd "$(dirname "$0")"
mvn -B -q -Dmaven.test.skip=true compile
java -cp target/classes standin.vista.VistaBroker &
STANDINS=$!
trap 'kill $STANDINS 2>/dev/null' EXIT
mvn -B -Dmaven.test.skip=true jetty:run
