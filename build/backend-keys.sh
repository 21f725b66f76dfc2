#!/bin/bash
# Makes the back end stand-in's TLS key (target/backend/server.p12) for every host of
# stubs/backend/hosts, and the trust store that the app's JVM gets (target/backend/truststore.p12);
# target/backend/hosts maps those hosts to the address the stand-in listens on (argument 1).
set -euo pipefail
cd "$(dirname "$0")/.."
D=target/backend
mkdir -p $D
sed "s/^127\.0\.0\.1 /${1:-127.0.0.1} /" stubs/backend/hosts > $D/hosts
[ -f $D/truststore.p12 ] && exit 0
san=$(grep -v '^#' stubs/backend/hosts | tr -s ' \n' '\n' | grep -v '^127' | grep . | sed 's/^/dns:/' | paste -sd,)
keytool -genkeypair -storetype PKCS12 -keystore $D/server.p12 -storepass changeit -alias backend \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example -ext "san=$san" >/dev/null 2>&1
keytool -exportcert -keystore $D/server.p12 -storepass changeit -alias backend -file $D/backend.cer >/dev/null 2>&1
keytool -importcert -noprompt -storetype PKCS12 -keystore $D/truststore.p12 -storepass changeit \
  -alias backend -file $D/backend.cer >/dev/null 2>&1
