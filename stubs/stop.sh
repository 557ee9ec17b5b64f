#!/bin/sh
# Stops the backend replacement and prosody that stubs/start.sh started (by its pid files).
for n in backend prosody; do
  f="/tmp/ezj-run/$n.pid"
  [ -f "$f" ] || continue
  pid=$(cat "$f"); kill "$pid" 2>/dev/null
  i=0; while kill -0 "$pid" 2>/dev/null && [ $i -lt 50 ]; do i=$((i + 1)); sleep 0.1; done
  rm -f "$f"
done
