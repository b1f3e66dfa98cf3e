#!/bin/sh
# Starts the app: the local content server, then the app under Robolectric on a tablet, from its
# launcher activity to its home screen (or to the screen of the link given as the first argument);
# prints the screen's texts and writes a screenshot. Usage: ./start.sh [nimapp://article/1001]
set -e
cd "$(dirname "$0")"
mvn -B -q install -DskipTests
mvn -B -q -pl app surefire:test -Dtest=StartApp -Dstart.link="$1" -DtrimStackTrace=false
