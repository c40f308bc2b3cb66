#!/bin/bash
# servers.sh start|stop|run CMD...: the local servers the app talks to, state under .servers/ (run as root).
# ejabberd (stubs/ejabberd.yml, 127.0.0.1:5222) with the accounts and rosters of
# stubs/portal-data.json, the chat portal replacement (stubs/portal.py, localhost:8085) and the S3
# stand-in (stubs/s3.py, 127.0.0.1:443). The JVM trusts them with .servers/truststore.jks (changeit)
# and finds them with -Djdk.net.hosts.file=stubs/hosts.
R=$(cd "$(dirname "$0")/.." && pwd)
S=$R/.servers
CTL="ejabberdctl -n servers@localhost -c /dev/null -f $R/stubs/ejabberd.yml -s $S/ejabberd -l $S/log"

stop_py() {
    for p in portal s3; do
        [ -f "$S/$p.pid" ] && kill "$(cat "$S/$p.pid")" 2>/dev/null
        rm -f "$S/$p.pid"
    done
}

case $1 in
start)
    mkdir -p "$S/ejabberd" "$S/log"
    if [ ! -f "$S/truststore.jks" ]; then
        N=DNS:localhost,DNS:s3.amazonaws.com,DNS:chat-file-attachments.s3.amazonaws.com
        openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost -keyout "$S/server.key" \
            -addext "subjectAltName=$N,DNS:chat-file-attachments.s3-us-west-1.amazonaws.com" \
            -out "$S/server.crt" 2>/dev/null || exit 1
        cat "$S/server.key" "$S/server.crt" > "$S/ejabberd.pem"
        keytool -importcert -noprompt -alias servers -file "$S/server.crt" -keystore "$S/truststore.jks" \
            -storepass changeit >/dev/null 2>&1 || exit 1
    fi
    chown -R ejabberd "$S/ejabberd" "$S/log" "$S/ejabberd.pem"
    $CTL status >/dev/null 2>&1 || $CTL start
    $CTL started || exit 1
    python3 - "$R/stubs/portal-data.json" $CTL <<'PY'
import json, subprocess, sys
users = json.load(open(sys.argv[1]))['users']
ctl, name = sys.argv[2:], {u['xmpp_id']: u['name'] for u in users}
for u in users:
    subprocess.run(ctl + ['register', u['xmpp_id'], 'localhost', u['xmpp_password']], stdout=subprocess.DEVNULL)
for a, b in {p for u in users for c in u['contacts'] for p in [(u['xmpp_id'], c), (c, u['xmpp_id'])]}:
    subprocess.run(ctl + ['add_rosteritem', a, 'localhost', b, 'localhost', name[b], 'Contacts', 'both'])
PY
    stop_py
    for p in portal:8085 s3:443; do
        python3 "$R/stubs/${p%:*}.py" > "$S/log/${p%:*}.log" 2>&1 &
        echo $! > "$S/${p%:*}.pid"
        until (: > "/dev/tcp/127.0.0.1/${p#*:}") 2>/dev/null; do kill -0 $! || exit 1; sleep 0.2; done
    done
    ;;
stop)
    stop_py
    $CTL stop >/dev/null 2>&1 && $CTL stopped
    ;;
run)
    shift
    "$0" start || exit 1
    "$@"; rc=$?
    "$0" stop
    exit $rc
    ;;
*)
    echo "usage: $0 start|stop|run CMD..."; exit 2
    ;;
esac
