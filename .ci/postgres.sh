#!/bin/bash
# Starts the local PostgreSQL that AirSpy and AirConfig use (127.0.0.1:5432) and loads both schemas.
# Runs the server as user postgres, with initdb/pg_ctl in a temporary folder (PGTMP, default /tmp/lorvetro-pg).
# If a server already answers on 5432, it only (re)loads the schemas. Stop: pg_ctl -D $PGTMP/data stop
set -e
cd "$(dirname "$0")/.."
PGTMP=${PGTMP:-/tmp/lorvetro-pg}

pgbin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -n 1; }
if [ ! -x "$(pgbin)/initdb" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi
BIN=$(pgbin)
as_postgres() { if [ "$(id -un)" = postgres ]; then "$@"; else runuser -u postgres -- "$@"; fi; }

if ! "$BIN/pg_isready" -q -h 127.0.0.1 -p 5432; then
    mkdir -p "$PGTMP"
    chown postgres: "$PGTMP"
    if [ ! -f "$PGTMP/data/PG_VERSION" ]; then
        as_postgres "$BIN/initdb" -D "$PGTMP/data" -U postgres -E UTF8 \
            --auth-local=trust --auth-host=scram-sha-256 >/dev/null
    fi
    as_postgres "$BIN/pg_ctl" -D "$PGTMP/data" -l "$PGTMP/server.log" -w \
        -o "-c listen_addresses=127.0.0.1 -p 5432 -k $PGTMP" start >/dev/null
fi

# our server has its socket in $PGTMP (trusted as postgres); another one its default socket
HOSTARG=()
[ -S "$PGTMP/.s.PGSQL.5432" ] && HOSTARG=(-h "$PGTMP")
for schema in 002_lorvetro/sql/schema.sql 004_lorvetro/sql/schema.sql; do
    PGOPTIONS="-c client_min_messages=warning" as_postgres "$BIN/psql" -X -q -v ON_ERROR_STOP=1 "${HOSTARG[@]}" -p 5432 -U postgres -d postgres < "$schema"
done
echo "PostgreSQL on 127.0.0.1:5432, schemas loaded"
