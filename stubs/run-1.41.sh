#!/bin/sh
# Starts obveVia 1.41 in MicroEmulator's window against the stand-ins: the station stream stub
# (127.0.0.1:8141, the stations of stubs/data141 point at it) and the 1.41 service (127.0.0.1:8080,
# stats-server.example by stubs/hosts). Builds nothing: run `mvn -q package -DskipTests` first.
# The servers are stopped when the emulator exits.
cd "$(dirname "$0")/.." || exit 1
STUBS=stubs/target/stubs-1.0.jar
SUITE=004_player/target/obvevia-1.41.jar
EMU="$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
for f in "$STUBS" "$SUITE" "$EMU"; do
	[ -f "$f" ] || { echo "missing $f: run mvn -q package -DskipTests first" >&2; exit 1; }
done
java -cp "$STUBS" stubs.StreamServer 8141 "Loop FM" Rock 128 &
STATION=$!
java -cp "$STUBS" stubs.Service141 stubs/data141 &
SERVICE=$!
trap 'kill $STATION $SERVICE 2>/dev/null' EXIT INT TERM
sleep 1
# Host names resolve by stubs/hosts only. The SOCKS setting is a guard: connections to any host but
# loopback and the stub names go to a closed local port and fail, so the fixed addresses of the
# built-in station list are never called.
# MicroEmulator keeps the record stores under user.home; 1.58 has the same suite name, so 1.41 keeps
# its own (OBVEVIA141_HOME, by default ~/.obvevia-1.41).
LOCAL='localhost|127.*|*.example'
java -Duser.home="${OBVEVIA141_HOME:-$HOME/.obvevia-1.41}" -Djdk.net.hosts.file=stubs/hosts -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=9 \
	-DsocksNonProxyHosts="$LOCAL" -Dhttp.nonProxyHosts="$LOCAL" \
	-cp "$STUBS:$EMU:$SUITE" org.microemu.app.Main \
	--impl javax.microedition.media.StandInImplementation "$@" com.obvevia.player.ObveVia
