#!/bin/bash
# Network namespaces for AirConfig and the gateway stand-in (gateway.py), joined by a veth pair, so that
# AirConfig's broadcasts to 255.255.255.255 never leave them. Needs root and `ip` (iproute2).
#   netns.sh up            create acapp (10.99.0.1/24) and acgw (10.99.0.2/24); acapp gets the local PostgreSQL
#                          (.ci/postgres.sh) on its own 127.0.0.1:5432 through pgforward.py
#   netns.sh app CMD...    run CMD in acapp (AirConfig)
#   netns.sh gw CMD...     run CMD in acgw (the stand-in)
#   netns.sh down          end what still runs in acapp (the forwarder) and delete both
# NETNS_PREFIX (default "ac") names the namespaces and the veth ends, so that tests can make their own.
set -e
P=${NETNS_PREFIX:-ac}
case "$1" in
up)
    ip netns add ${P}app
    ip netns add ${P}gw
    ip link add ${P}app0 type veth peer name ${P}gw0
    ip link set ${P}app0 netns ${P}app
    ip link set ${P}gw0 netns ${P}gw
    ip -n ${P}app addr add 10.99.0.1/24 dev ${P}app0
    ip -n ${P}gw addr add 10.99.0.2/24 dev ${P}gw0
    for n in app gw; do
        ip -n ${P}$n link set lo up
        ip -n ${P}$n link set ${P}${n}0 up
    done
    ip netns exec ${P}app python3 "$(dirname "$0")/pgforward.py" </dev/null >/dev/null 2>&1
    ;;
app|gw)
    n=$1
    shift
    exec ip netns exec ${P}$n "$@"
    ;;
down)
    ip netns pids ${P}app 2>/dev/null | xargs -r kill 2>/dev/null || true
    ip netns del ${P}app 2>/dev/null || true
    ip netns del ${P}gw 2>/dev/null || true
    ;;
*)
    echo "usage: $0 up|down|app CMD...|gw CMD..." >&2
    exit 2
    ;;
esac
