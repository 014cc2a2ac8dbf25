#!/bin/bash
# Stand-in setup (run as root, idempotent): prepares this machine for the stand-ins. Installs the
# Debian packages the runs need, points the host names the code uses at this machine, and
# creates the directories the servlets write into.
set -e
PACKAGES="xvfb"
missing=""
for p in $PACKAGES; do
	dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"
done
if [ -n "$missing" ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q $missing
fi
for h in dbhost.example tango; do
	grep -qE "^127\.0\.0\.1[[:space:]].*\b$h\b" /etc/hosts || echo "127.0.0.1 $h" >> /etc/hosts
done
mkdir -p /segfs/tango/httpd/htdocs/FPtest /segfs/tango/httpd/htdocs/ior/gtw
