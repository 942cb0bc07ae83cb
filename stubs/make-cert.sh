#!/bin/bash
# Makes the self-signed certificate of the message server stand-in (stubs/message_server.py):
#   OUTDIR/stub-keystore.p12  key pair (PKCS12, alias stub, storepass changeit)
#   OUTDIR/stub-cert.pem      certificate  } for the Python server
#   OUTDIR/stub-key.pem       private key  }
#   OUTDIR/truststore.p12     the certificate alone, for the JVM:
#                             -Djavax.net.ssl.trustStore=OUTDIR/truststore.p12
#                             -Djavax.net.ssl.trustStorePassword=changeit
# CN=api.example, SAN dns:api.example,dns:api-test.example. Does nothing if all are there.
# Usage: make-cert.sh OUTDIR
set -e

OUT=${1:?usage: make-cert.sh OUTDIR}
PASS=changeit
KEYSTORE=$OUT/stub-keystore.p12
CERT=$OUT/stub-cert.pem
KEY=$OUT/stub-key.pem
TRUST=$OUT/truststore.p12

if [ -s "$CERT" ] && [ -s "$KEY" ] && [ -s "$TRUST" ]; then
    echo "make-cert: $OUT already holds the stub certificate"
    exit 0
fi

mkdir -p "$OUT"
# A part left from an earlier run would not match a new key: start again.
rm -f "$KEYSTORE" "$CERT" "$KEY" "$TRUST"

keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=api.example" -ext "SAN=dns:api.example,dns:api-test.example" \
    -storetype PKCS12 -keystore "$KEYSTORE" -storepass "$PASS" -keypass "$PASS"

keytool -exportcert -rfc -alias stub -keystore "$KEYSTORE" -storepass "$PASS" -file "$CERT"

keytool -importcert -noprompt -alias stub -file "$CERT" \
    -storetype PKCS12 -keystore "$TRUST" -storepass "$PASS"

openssl pkcs12 -in "$KEYSTORE" -passin "pass:$PASS" -nocerts -nodes \
    | openssl pkey -out "$KEY"
chmod 600 "$KEY"

echo "make-cert: wrote $CERT, $KEY and $TRUST"
