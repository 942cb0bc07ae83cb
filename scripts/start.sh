#!/usr/bin/env bash
# The README's start command. Builds the app, starts the message server stand-in
# (stubs/message_server.py, with stubs/messages.json) on port 443 and runs the start example
# (src/test/.../StartExample.kt): MainActivity under Robolectric, each push file given as an
# argument handed to MyFirebaseMessagingService, and a PNG of the window, whose path it prints.
# Usage: scripts/start.sh [push.json ...]
set -euo pipefail
cd "$(dirname "$0")/.."
pushes=()
for f in "$@"; do pushes+=("$(realpath "$f")"); done
mvn -B -q test-compile
python3 stubs/message_server.py --messages stubs/messages.json \
  --cert target/stub/stub-cert.pem --key target/stub/stub-key.pem &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do sleep 0.2; done
mvn -B -q surefire:test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false \
  -Dpushes="$(IFS=,; echo "${pushes[*]}")" -Dscreen="$PWD/target/screen.png"
