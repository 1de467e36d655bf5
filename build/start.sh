#!/bin/bash
# The start: builds, then runs the app's MainActivity under Robolectric and takes commands (see README).
# Usage: bash build/start.sh STORAGE_FOLDER [COMMANDS_FILE]   (without a file, commands come from standard input)
set -e
args=(); for a in "$@"; do args+=("$(realpath -m "$a")"); done
cd "$(dirname "$0")/.."
t=${START_BUILD:-$PWD/target}
mvn -B -q test-compile dependency:build-classpath -Dbuild.dir="$t" -Dmdep.outputFile="$t/cp.txt" -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dcontact.url="${CONTACT_URL:-http://127.0.0.1:8098/}" -cp "$t/test-classes:$t/classes:$(cat $t/cp.txt)" it.h3g.myphone.start.Start "${args[@]}"
