#!/bin/sh
# Starts the device stand-in (stubs/) on this machine: bin/device.sh [objects file]
# Without an objects file it holds the device of ../datastore/device/VINES.objects.
# Settings: DEVICE_PORT (default 18089), DEVICE_USERS (user:password,..., default admin:admin).
cd "$(dirname "$0")" || exit 1
mvn -B -q -f ../pom.xml compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || exit 1
[ $# -eq 0 ] && set -- ../datastore/device/VINES.objects
exec java -Ddevice.port="${DEVICE_PORT:-18089}" -Ddevice.users="${DEVICE_USERS:-admin:admin}" \
    -cp "../target/classes:$(cat ../target/classpath.txt)" \
    no.dravivio.stub.device.DeviceStandIn "$@"
