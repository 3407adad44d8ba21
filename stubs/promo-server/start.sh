#!/usr/bin/env bash
# Starts the promotion server stand-in (PromoServer.java) in the background on 127.0.0.1:443,
# logging to run/server.log. The first start makes its self-signed certificate and the trust
# store that the tests' JVM reads (run/, not committed). Needs root for port 443.
set -e
dir=$(cd "$(dirname "$0")" && pwd)
run="$dir/run"
mkdir -p "$run"
if [ ! -f "$run/trust.p12" ]; then
    rm -f "$run/server.p12"
    keytool -genkeypair -alias promo -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=api.promo-sdk.example -ext san=dns:api.promo-sdk.example \
        -keystore "$run/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -rfc -alias promo -keystore "$run/server.p12" -storepass changeit -file "$run/server.crt"
    keytool -importcert -noprompt -alias promo -file "$run/server.crt" \
        -keystore "$run/trust.p12" -storetype PKCS12 -storepass changeit
fi
if [ -f "$run/server.pid" ]; then
    kill "$(cat "$run/server.pid")" 2>/dev/null || true
    sleep 1
fi
java "$dir/PromoServer.java" "$run/server.p12" changeit "$dir/promote.json" >> "$run/server.log" 2>&1 &
pid=$!
echo $pid > "$run/server.pid"
for i in $(seq 100); do
    kill -0 $pid 2>/dev/null || break
    if (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
        exit 0
    fi
    sleep 0.2
done
echo "the promotion server stand-in did not start; see $run/server.log" >&2
exit 1
