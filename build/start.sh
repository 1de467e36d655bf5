#!/bin/bash
# The start: builds, then runs the app's MainActivity under Robolectric and takes commands (see README).
# Usage: bash build/start.sh STORAGE_FOLDER [COMMANDS_FILE]   (without a file, commands come from standard input)
set -e
cd "$(dirname "$0")/.."
t=${START_BUILD:-target}
mvn -B -q test-compile dependency:build-classpath -Dbuild.dir="$PWD/$t" -Dmdep.outputFile="$PWD/$t/cp.txt" -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -cp "$t/test-classes:$t/classes:$(cat $t/cp.txt)" it.h3g.myphone.start.Start "$@"
