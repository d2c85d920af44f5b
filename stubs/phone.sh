# Common part of the start scripts (sourced): the jars, and MicroEmulator started with the stand-ins
# ahead of its own classes, the phone's audio device registered, host names resolved by stubs/hosts
# only, and a guard: connections to any host but loopback and the stub names go to a closed local
# SOCKS port and fail, so the fixed addresses that the code names are never called. As on CLDC, a
# NullPointerException has no message.
cd "$(dirname "$0")/.." || exit 1
STUBS=stubs/target/stubs-1.0.jar
EMU="$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"

require() {
	for f in "$STUBS" "$EMU" "$@"; do
		[ -f "$f" ] || { echo "missing $f: run mvn -q install -DskipTests first" >&2; exit 1; }
	done
}

# emulator EXTRA_CLASSPATH MICROEMULATOR_ARGUMENTS...  (JAVA_OPTS: more options for the JVM)
emulator() {
	extra=$1
	shift
	LOCAL='localhost|127.*|*.example'
	java $JAVA_OPTS -XX:-ShowCodeDetailsInExceptionMessages -Djdk.net.hosts.file=stubs/hosts -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=9 \
		-DsocksNonProxyHosts="$LOCAL" -Dhttp.nonProxyHosts="$LOCAL" -cp "$STUBS:$EMU$extra" \
		org.microemu.app.Main --impl javax.microedition.media.StandInImplementation "$@"
}
