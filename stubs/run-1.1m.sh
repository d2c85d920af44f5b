#!/bin/sh
# Starts mRadio 1.1m in MicroEmulator's window, with its stand-ins: a station stream on 127.0.0.1:8000
# (add it in the program as http://127.0.0.1:8000/) and the news page on news-host.example, which
# stubs/hosts points at this machine. The servers stop when the emulator exits (exit in the program
# ends the emulator: --quit). Builds nothing: run `mvn -q install -DskipTests` first.
. "$(dirname "$0")/phone.sh"
SUITE=003_player/target/mradio-1.1m.jar
require "$SUITE"
java -cp "$STUBS" stubs.StreamServer 8000 "Loopback FM" Jazz 32 &
STATION=$!
java -cp "$STUBS" stubs.NewsServer "News of the day: a stand-in news page on this machine." &
NEWS=$!
trap 'kill $STATION $NEWS 2>/dev/null' EXIT INT TERM
emulator "" --quit "$@" "$SUITE"
