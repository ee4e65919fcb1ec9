#!/bin/bash
# Stand-in for the VPN gateway: Debian's ocserv on 127.0.0.1 with a self-signed CA,
# plain password auth (alice/secret1 in groups office and lab, bob/secret2 without group)
# and legacy (master-secret) DTLS. Usage: ocserv.sh start|stop   (runs as root)
# Env: OCSERV_DIR (default <repo>/target/ocserv), OCSERV_PORT (TCP, default 4443),
#      OCSERV_UDP_PORT (default = OCSERV_PORT), OCSERV_UDP_HOST (DTLS listen address, default
#      127.0.0.1; another loopback address such as 127.0.0.2 makes DTLS unreachable for clients
#      of 127.0.0.1), OCSERV_DEVICE (tun name, default ocst<port>),
#      OCSERV_NETWORK (tunnel /24, default 192.168.99.0; the gateway takes .1).
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
DIR=${OCSERV_DIR:-$HERE/../../target/ocserv}
PORT=${OCSERV_PORT:-4443}
UDP_PORT=${OCSERV_UDP_PORT:-$PORT}
UDP_HOST=${OCSERV_UDP_HOST:-127.0.0.1}
NETWORK=${OCSERV_NETWORK:-192.168.99.0}
NETWORK=${NETWORK%.0}
DEVICE=${OCSERV_DEVICE:-ocst$PORT}

stop() {
  if [ -f "$DIR/ocserv.pid" ]; then
    kill "$(cat "$DIR/ocserv.pid")" 2>/dev/null || true
    i=0; while [ $i -lt 50 ] && kill -0 "$(cat "$DIR/ocserv.pid")" 2>/dev/null; do sleep 0.1; i=$((i+1)); done
    rm -f "$DIR/ocserv.pid"
  fi
}

case "$1" in
start)
  mkdir -p "$DIR"; DIR=$(cd "$DIR" && pwd)
  stop
  cd "$DIR"
  if [ ! -f ca-cert.pem ]; then
    printf 'cn = "Stand-in CA"\nca\ncert_signing_key\nexpiration_days = 3650\n' > ca.tmpl
    printf 'cn = "127.0.0.1"\nip_address = "127.0.0.1"\ndns_name = "localhost"\ntls_www_server\nsigning_key\nencryption_key\nexpiration_days = 3650\n' > server.tmpl
    certtool --generate-privkey --key-type=rsa --bits=2048 --outfile ca-key.pem 2>/dev/null
    certtool --generate-self-signed --load-privkey ca-key.pem --template ca.tmpl --outfile ca-cert.pem 2>/dev/null
    certtool --generate-privkey --key-type=rsa --bits=2048 --outfile server-key.pem 2>/dev/null
    certtool --generate-certificate --load-privkey server-key.pem --load-ca-certificate ca-cert.pem \
      --load-ca-privkey ca-key.pem --template server.tmpl --outfile server-cert.pem 2>/dev/null
  fi
  rm -f passwd
  echo secret1 | ocpasswd -c passwd -g office,lab alice 2>/dev/null || printf 'secret1\nsecret1\n' | ocpasswd -c passwd -g office,lab alice
  echo secret2 | ocpasswd -c passwd bob 2>/dev/null || printf 'secret2\nsecret2\n' | ocpasswd -c passwd bob
  sed -e "s|@DIR@|$DIR|g" -e "s|@PORT@|$PORT|g" -e "s|@UDP_PORT@|$UDP_PORT|g" -e "s|@UDP_HOST@|$UDP_HOST|g" -e "s|@NETWORK@|$NETWORK|g" -e "s|@DEVICE@|$DEVICE|g" \
    "$HERE/ocserv.conf.in" > ocserv.conf
  ocserv -f -c "$DIR/ocserv.conf" > "$DIR/ocserv.log" 2>&1 &
  echo $! > "$DIR/ocserv.pid"
  i=0; while [ $i -lt 100 ]; do
    if (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then echo "ocserv up on 127.0.0.1:$PORT"; exit 0; fi
    kill -0 "$(cat "$DIR/ocserv.pid")" 2>/dev/null || break
    sleep 0.1; i=$((i+1))
  done
  echo "ocserv did not start; see $DIR/ocserv.log" >&2; cat "$DIR/ocserv.log" >&2; exit 1
  ;;
stop) [ -d "$DIR" ] && DIR=$(cd "$DIR" && pwd); stop ;;
*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
