#!/bin/sh
# Starts obveVia 1.58 in MicroEmulator's window against the stand-ins: the station stream stub
# (stubs.StreamServer on 127.0.0.1:8158; the stations of stubs/data158 point at it) and the 1.58 API
# (stubs.Api158 on port 80 of www.stations.example, www.streamapp.example, www.licensing.example by
# stubs/hosts). Test phone's probe goes to the stream stub: app property Test-Probe-Address (JAD).
# Builds nothing: run `mvn -q package -DskipTests` first. Extra arguments go to MicroEmulator.
# The servers are stopped when the emulator exits (Exit in the program ends the emulator: --quit).
. "$(dirname "$0")/phone.sh"
SUITE=002_player/target/obvevia-1.58.jar
require "$SUITE"
# the suite's descriptor (JAD) with the app property that points Test phone's probe at the stream stub
JAD=$(mktemp --suffix=.jad)
cat > "$JAD" <<EOT
MIDlet-1: obveVia, , com.obvevia.player.ObveVia
MIDlet-Name: obveVia
MIDlet-Vendor: obveVia
MIDlet-Version: 1.58
MIDlet-Jar-URL: file://$PWD/$SUITE
MicroEdition-Profile: MIDP-2.0
MicroEdition-Configuration: CLDC-1.1
Test-Probe-Address: 127.0.0.1:8158
EOT
java -cp "$STUBS" stubs.StreamServer 8158 "Loopback FM" Pop 128 &
STATION=$!
java -cp "$STUBS" stubs.Api158 stubs/data158 &
API=$!
trap 'kill $STATION $API 2>/dev/null; rm -f "$JAD"' EXIT INT TERM
sleep 1
emulator "" --quit "$@" "$JAD"
