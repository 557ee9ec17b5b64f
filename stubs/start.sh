#!/bin/sh
# Starts the stand-ins of the app's servers, for the README's start, .ci/run and the tests:
# prosody (XMPP, config stubs/prosody) with its `admin` account, then the backend replacement
# (stubs/backend/server.py, REST on 127.0.0.1:BACKEND_PORT). Waits until both listen; does nothing
# for one it started before that still runs. Env: BACKEND_PORT (80), BACKEND_DB, BACKEND_FILES,
# PROSODY_DATA, XMPP_PORT (5222), XMPP_ADMIN_PASSWORD, EZJ_RUN (pid files).
# Logs: /tmp/ezj-backend.log, /tmp/ezj-prosody.log (+ .out).
S=$(cd "$(dirname "$0")" && pwd)
export PROSODY_CFG="$S/prosody/prosody.cfg.lua" PROSODY_DATA="${PROSODY_DATA:-/tmp/ezj-prosody}"
export PROSODY_LOG="${PROSODY_LOG:-/tmp/ezj-prosody.log}" XMPP_ADMIN_PASSWORD="${XMPP_ADMIN_PASSWORD:-admin}"
export XMPP_PORT="${XMPP_PORT:-5222}"
PORT="${BACKEND_PORT:-80}" RUN="${EZJ_RUN:-/tmp/ezj-run}"
running() { [ -f "$RUN/$1.pid" ] && kill -0 "$(cat "$RUN/$1.pid")" 2>/dev/null; }
listening() { python3 -c "import socket; socket.create_connection(('127.0.0.1', $1), 1)" 2>/dev/null; }
wait_for() {
  i=0
  until listening "$1"; do
    i=$((i + 1)); [ $i -gt 150 ] && { echo "$2 did not start, see $3" >&2; exit 1; }; sleep 0.1
  done
}
mkdir -p "$PROSODY_DATA" "$RUN"
if ! running prosody; then
  listening "$XMPP_PORT" && { echo "port $XMPP_PORT is taken by another process" >&2; exit 1; }
  prosodyctl --config "$PROSODY_CFG" register admin server.example "$XMPP_ADMIN_PASSWORD" >/dev/null 2>&1
  setsid prosody --config "$PROSODY_CFG" -F >>/tmp/ezj-prosody.out 2>&1 &
  echo $! >"$RUN/prosody.pid"
  wait_for "$XMPP_PORT" prosody "$PROSODY_LOG"
fi
if ! running backend; then
  listening "$PORT" && { echo "port $PORT is taken by another process" >&2; exit 1; }
  setsid python3 "$S/backend/server.py" >>/tmp/ezj-backend.log 2>&1 &
  echo $! >"$RUN/backend.pid"
  wait_for "$PORT" backend /tmp/ezj-backend.log
fi
echo "prosody on 127.0.0.1:$XMPP_PORT, backend on 127.0.0.1:$PORT"
