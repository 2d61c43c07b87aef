#!/usr/bin/env bash
# Starts the test SIP server (kamailio.cfg beside this script) on 127.0.0.1:5060, UDP and TCP, as
# the current user. Its pid file and log go to ${TMPDIR:-/tmp}/dorretix-sip-server; stop.sh stops it.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
run=${TMPDIR:-/tmp}/dorretix-sip-server
mkdir -p "$run"
if [ -f "$run/kamailio.pid" ] && kill -0 "$(cat "$run/kamailio.pid")" 2>/dev/null; then
    echo "SIP server already running (pid $(cat "$run/kamailio.pid"))"
    exit 0
fi
kamailio=$(command -v kamailio || echo /usr/sbin/kamailio)
if ! "$kamailio" -f "$here/kamailio.cfg" -P "$run/kamailio.pid" -w "$run" -Y "$run" -m 64 -M 8 -E \
        -A "DBURL=\"text://$here/db\"" >"$run/kamailio.log" 2>&1; then
    tail -n 20 "$run/kamailio.log" >&2
    echo "SIP server failed to start (is port 5060 taken, e.g. by the packaged kamailio service?)" >&2
    exit 1
fi
for _ in $(seq 50); do
    [ -s "$run/kamailio.pid" ] && kill -0 "$(cat "$run/kamailio.pid")" 2>/dev/null && break
    sleep 0.1
done
echo "SIP server running on 127.0.0.1:5060 (pid $(cat "$run/kamailio.pid"), log $run/kamailio.log)"
