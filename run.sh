#!/usr/bin/env bash
# Builds the MIDlet, starts the dispatcher stand-in (stubs/) and opens the MIDlet in the
# MicroEmulator window at 208x208; the emulator's HTTP goes to the stand-in through the JVM's
# proxy settings. Under Xvfb where there is no display.
#   ./run.sh         the stand-in in the background and the MIDlet
#   ./run.sh stub    the stand-in alone, in the foreground (Ctrl-C stops it, run it again to restart)
# DISPATCHER_PORT sets the stand-in's port (8080).
set -euo pipefail
cd "$(dirname "$0")"
port=${DISPATCHER_PORT:-8080}
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
cp=$(cat target/classpath.txt)
bcprov=$(tr ':' '\n' < target/classpath.txt | grep bcprov)
stub=(java -cp "target/classes:target/test-classes:$cp" dispatcher.DispatcherStub "$port" stubs/games.txt)
if [ "${1:-}" = stub ]; then exec "${stub[@]}"; fi

"${stub[@]}" &
stub_pid=$!
trap 'kill $stub_pid 2>/dev/null || true' EXIT
midlet=(java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" -cp "$cp" org.microemu.app.Main
  --resizableDevice 208 208 --appclasspath target/classes --appclasspath "$bcprov"
  game.GameMIDlet --propertiesjad downloader.jad)
if [ -n "${DISPLAY:-}" ]; then "${midlet[@]}"; exit; fi
command -v xvfb-run >/dev/null || { echo "No display: install Xvfb (apt-get install xvfb)" >&2; exit 1; }
xvfb-run -a "${midlet[@]}"
