#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator's phone window; with no display it runs the
# window under Xvfb (Debian packages xvfb and xauth). "./play.sh bluetooth" starts a copy that
# races others over BlueCove's emulated Bluetooth stack, starting the stack's server on this
# machine (port 8090) if no copy has yet. Other arguments go to the emulator.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests dependency:copy-dependencies -DoutputDirectory=target/lib -DincludeScope=runtime
if [ "${1:-}" = bluetooth ]; then
    shift
    if ! (exec 3<>/dev/tcp/localhost/8090) 2>/dev/null; then
        java -cp target/lib/bluecove-2.1.0.jar:target/lib/bluecove-emu-2.1.0.jar com.intel.bluetooth.emu.EmuServer &
        sleep 2
    fi
    JAVA_OPTS="${JAVA_OPTS:-} -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost"
fi
CP=target/lib/microemulator-2.0.4.jar:target/racer-1.0-stubs.jar:target/lib/bluecove-2.1.0.jar:target/lib/bluecove-emu-2.1.0.jar
RUN=(java ${JAVA_OPTS:-} -cp "$CP" org.microemu.app.Main --appclassloader delegating
     --appclasspath target/racer-1.0.jar --propertiesjad racer.jad "$@" CCMIDlet)
if [ -z "${DISPLAY:-}" ]; then
    exec xvfb-run -a -s "-screen 0 640x480x24" "${RUN[@]}"
fi
exec "${RUN[@]}"
