#!/bin/sh
# Starts obveVia 1.41 in MicroEmulator's window against the stand-ins: the station stream stub
# (127.0.0.1:8141, the stations of stubs/data141 point at it) and the 1.41 service (127.0.0.1:8080,
# stats-server.example by stubs/hosts). Builds nothing: run `mvn -q package -DskipTests` first.
# The servers are stopped when the emulator exits.
. "$(dirname "$0")/phone.sh"
SUITE=004_player/target/obvevia-1.41.jar
require "$SUITE"
java -cp "$STUBS" stubs.StreamServer 8141 "Loop FM" Rock 128 &
STATION=$!
java -cp "$STUBS" stubs.Service141 stubs/data141 &
SERVICE=$!
trap 'kill $STATION $SERVICE 2>/dev/null' EXIT INT TERM
sleep 1
# MicroEmulator keeps the record stores under user.home; 1.58 has the same suite name, so 1.41 keeps
# its own (OBVEVIA141_HOME, by default ~/.obvevia-1.41).
JAVA_OPTS="-Duser.home=${OBVEVIA141_HOME:-$HOME/.obvevia-1.41}" emulator ":$SUITE" "$@" com.obvevia.player.ObveVia
