#!/bin/bash
# Stand-in setup (run as root, idempotent): prepares this machine for the stand-ins. Installs the
# Debian packages the runs need, points the host names the code uses at this machine, and
# creates the directories the servlets write into.
set -e
PACKAGES="xvfb postgresql"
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
# The Oracle archive's stand-in: PostgreSQL with the database mcs, the role reader (trusted on
# loopback, as the code's two classes give two passwords) and the tables and rows of stubs/hdb.sql.
pgv=$(ls /usr/lib/postgresql | sort -n | tail -1)
[ -d /etc/postgresql/$pgv/main ] || pg_createcluster $pgv main
hba=/etc/postgresql/$pgv/main/pg_hba.conf
for a in 127.0.0.1/32 ::1/128; do
	grep -q "^host mcs reader $a trust" $hba || sed -i "1i host mcs reader $a trust" $hba
done
pg_ctlcluster $pgv main status >/dev/null 2>&1 || pg_ctlcluster $pgv main start
pg_ctlcluster $pgv main reload
pgsql() { runuser -u postgres -- psql -qtAX -v ON_ERROR_STOP=1 "$@"; }
[ -n "$(pgsql -c "select 1 from pg_roles where rolname = 'reader'")" ] || pgsql -c "create role reader login"
[ -n "$(pgsql -c "select 1 from pg_database where datname = 'mcs'")" ] || pgsql -c "create database mcs"
pgsql -d mcs < "$(dirname "$0")/hdb.sql"
