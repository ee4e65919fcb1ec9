#!/usr/bin/env bash
# STAND-IN account API + update server (stubs/java/stubs/server/StandInServer.java), run from a shell.
#   stubs/server/serve.sh --passwd /path/ocpasswd [--apk /path/app.apk] [--port 53481] [--tls-dir DIR]
# Serves HTTPS on 127.0.0.1; the self-signed certificate is DIR/cert.pem (default: target/stand-in-server
# under the current directory). Relative paths are taken from the current directory.
# Runs in the foreground until killed.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
root="$(cd "$here/../.." && pwd)"
codec_version=1.17.1
repo="${MAVEN_REPO:-$HOME/.m2/repository}"
jar="$repo/commons-codec/commons-codec/$codec_version/commons-codec-$codec_version.jar"
if [ ! -f "$jar" ]; then
  mvn -B -q dependency:get -Dartifact="commons-codec:commons-codec:$codec_version" >&2
fi

exec java -cp "$jar" "$root/stubs/java/stubs/server/StandInServer.java" "$@"
