#!/bin/sh
# Starts the craft (or the profile PROFILE names): bin/craft.sh [-ip <host[:port]> -user <user> -password <password>]
# Without them the logon dialog asks; -ip disconnected logs on with no device.
cd "$(dirname "$0")" || exit 1
mvn -B -q -f ../pom.xml compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || exit 1
exec java --add-exports java.base/sun.security.util=ALL-UNNAMED \
    -Djava.security.auth.login.config=../res/config/login.config \
    -Djava.security.properties=../res/config/security.properties \
    -Dlog4j.configuration=file:../res/config/log4j.properties \
    -cp "../target/classes:$(cat ../target/classpath.txt)" \
    no.dravivio.common.as.ApplicationRunner "${PROFILE:-AxxCraft}" "$@"
