#!/usr/bin/env bash
# Starts the stub server, then launches the app's launcher activity under Robolectric (stubs/launch),
# prints what the screen shows and saves it as target/screen.png.
set -u
cd "$(dirname "$0")/.."
java stubs/server/StubServer.java 8089 stubs/server-data > target-stub-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; rm -f target-stub-server.log' EXIT
sleep 3
mvn -B -ntp -q -Pstart test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
