#!/usr/bin/env bash
# Starts the stand-in servers from stubs/ (VistA broker, MPI, VDIF patient service, STS, SMTP test server) in the background,
# then the web application on http://localhost:8080/.
set -e
cd "$(dirname "$0")"
mvn -B -q -Dmaven.test.skip=true compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
mvn -B -q dependency:copy -Dartifact=com.icegreen:greenmail-standalone:2.0.1 -DoutputDirectory=target
CP="target/classes:$(cat target/classpath.txt)"
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -cp "$CP" standin.vista.VistaBroker &
java -cp "$CP" standin.mpi.MpiStandIn &
java -cp "$CP" standin.vdif.VdifService &
java -cp "$CP" standin.sts.StsService &
java -Dgreenmail.setup.test.smtp -Dgreenmail.hostname=127.0.0.1 -Dgreenmail.api.port=19025 -Dgreenmail.verbose -jar target/greenmail-standalone-2.0.1.jar &
mvn -B -Dmaven.test.skip=true jetty:run
