#!/usr/bin/env bash
# Starts mRadio 1.1m in MicroEmulator's window, with its stand-ins: a station stream on 127.0.0.1:8000
# (add it in the program as http://127.0.0.1:8000/) and the news page on news-host.example, which
# stubs/hosts points at this machine. The servers stop when the emulator exits.
# Build first, from the project root: mvn -q install -DskipTests
set -eu
cd "$(dirname "$0")/.."
stubs=stubs/target/stubs-1.0.jar
emulator=$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
java -cp "$stubs" stubs.StreamServer 8000 "Loopback FM" Jazz 32 &
station=$!
java -cp "$stubs" stubs.NewsServer "News of the day: a stand-in news page on this machine." &
news=$!
trap 'kill $station $news 2>/dev/null' EXIT
# Host names resolve by stubs/hosts only. The SOCKS setting is a guard: connections to any host but
# loopback and the stub names go to a closed local port and fail, so the fixed addresses of the
# built-in station list are never called.
loopback='localhost|127.*|*.example'
java -Djdk.net.hosts.file=stubs/hosts -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=9 \
	-DsocksNonProxyHosts="$loopback" -Dhttp.nonProxyHosts="$loopback" -cp "$stubs:$emulator" \
	org.microemu.app.Main --quit --impl javax.microedition.media.StandInImplementation "$@" 003_player/target/mradio-1.1m.jar
