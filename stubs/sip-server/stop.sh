#!/usr/bin/env bash
# Stops the SIP server started by start.sh.
set -u
run=${TMPDIR:-/tmp}/dorretix-sip-server
[ -f "$run/kamailio.pid" ] || { echo "SIP server not running"; exit 0; }
pid=$(cat "$run/kamailio.pid")
kill "$pid" 2>/dev/null
for _ in $(seq 50); do
    kill -0 "$pid" 2>/dev/null || break
    sleep 0.1
done
rm -f "$run/kamailio.pid"
echo "SIP server stopped"
