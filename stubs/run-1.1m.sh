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
# Started by the MIDlet's class name, as 1.41 is: startApp then runs off MicroEmulator's event thread, so
# the splash and the news check are drawn. Started so, a program keeps its record stores in suite-null
# under user.home; 1.1m keeps its own (MRADIO11M_HOME, by default ~/.mradio-1.1m).
JAVA_OPTS="-Duser.home=${MRADIO11M_HOME:-$HOME/.mradio-1.1m}" emulator ":$SUITE" --quit "$@" com.obvevia.player.mRadioMidlet
