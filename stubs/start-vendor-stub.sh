#!/usr/bin/env bash
# Starts the stand-in for the vendor upload servers (VendorUploadServer.java) on port 443.
# Makes its key pair and a trust store for the program in stubs/work/ on first use.
set -e
here=$(cd "$(dirname "$0")" && pwd)
work="$here/work"
mkdir -p "$work"
if [ ! -f "$work/server.p12" ]; then
    keytool -genkeypair -alias vendor -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$work/server.p12" -storepass changeit -dname "CN=upload.vendor.example" \
        -ext "SAN=dns:upload.vendor.example,dns:secure.vendor.example,dns:localhost"
    keytool -exportcert -alias vendor -keystore "$work/server.p12" -storepass changeit -file "$work/vendor.cer"
    keytool -importcert -noprompt -alias vendor -file "$work/vendor.cer" -storetype PKCS12 \
        -keystore "$work/truststore.p12" -storepass changeit
fi
exec java "$here/VendorUploadServer.java" "$work/server.p12" "$work/uploads"
