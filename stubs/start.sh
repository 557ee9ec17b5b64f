#!/bin/sh
# Starts the stand-ins of the app's servers, for the README's start, .ci/run and the tests:
# prosody (XMPP, config stubs/prosody, 127.0.0.1:5222) with its `admin` account, then the backend
# replacement (stubs/backend/server.py, REST over TLS on 127.0.0.1:443, pictures and AMap on :80) with
# a self-signed certificate for the hosts of stubs/hosts, made here once. Waits until both listen;
# does nothing for one it started before that still runs. Pid files and certificate in /tmp/ezj-run.
# Logs: /tmp/ezj-backend.log, /tmp/ezj-prosody.log (+ .out).
S=$(cd "$(dirname "$0")" && pwd)
export PROSODY_CFG="$S/prosody/prosody.cfg.lua"
RUN=/tmp/ezj-run
running() { [ -f "$RUN/$1.pid" ] && kill -0 "$(cat "$RUN/$1.pid")" 2>/dev/null; }
listening() { python3 -c "import socket; socket.create_connection(('127.0.0.1', $1), 1)" 2>/dev/null; }
wait_for() {
  i=0
  until listening "$1"; do
    i=$((i + 1)); [ $i -gt 150 ] && { echo "$2 did not start, see $3" >&2; exit 1; }; sleep 0.1
  done
}
mkdir -p /tmp/ezj-prosody "$RUN"
if ! running prosody; then
  listening 5222 && { echo "port 5222 is taken by another process" >&2; exit 1; }
  prosodyctl --config "$PROSODY_CFG" register admin server.example admin >/dev/null 2>&1
  setsid prosody --config "$PROSODY_CFG" -F >>/tmp/ezj-prosody.out 2>&1 &
  echo $! >"$RUN/prosody.pid"
  wait_for 5222 prosody /tmp/ezj-prosody.log
fi
if ! running backend; then
  for p in 80 443; do listening $p && { echo "port $p is taken by another process" >&2; exit 1; }; done
  [ -f "$RUN/tls.crt" ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=www.server.example \
    -addext "subjectAltName=$(grep -v '^#' "$S/hosts" | tr ' ' '\n' | grep '[a-z]' | sed 's/^/DNS:/' | paste -sd,)" \
    -keyout "$RUN/tls.key" -out "$RUN/tls.crt" 2>/dev/null
  setsid python3 "$S/backend/server.py" "$RUN/tls.crt" "$RUN/tls.key" >>/tmp/ezj-backend.log 2>&1 &
  echo $! >"$RUN/backend.pid"
  wait_for 80 backend /tmp/ezj-backend.log
  wait_for 443 backend /tmp/ezj-backend.log
fi
echo "prosody on 127.0.0.1:5222, backend on 127.0.0.1:443 (TLS) and :80"
