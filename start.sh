#!/usr/bin/env bash
# Starts the game (MainActivity) under Robolectric with the stand-in servers; reads commands on stdin.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
    -cp "target/test-classes:target/classes:target/aar/classes.jar:$(cat target/classpath.txt)" standin.Start
