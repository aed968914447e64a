#!/usr/bin/env python3
"""Gives AirConfig's network namespace (netns.sh up) the local PostgreSQL of .ci/postgres.sh, which listens on
the machine's 127.0.0.1:5432 that the namespace cannot reach: it listens on 127.0.0.1:5432 inside the namespace and
hands each connection to the server's Unix socket (the namespaces share the machine's files). netns.sh starts it
in the namespace and ends it with the namespace; it returns once it listens. Standard library only.
The socket: $PGTMP/.s.PGSQL.5432 (PGTMP as in .ci/postgres.sh, default /tmp/lorvetro-pg), else the default
/var/run/postgresql/.s.PGSQL.5432. Connections through the socket are local ones (.ci/postgres.sh trusts them).
"""
import os, socket, sys, threading

SOCKETS = [os.environ.get("PGTMP", "/tmp/lorvetro-pg") + "/.s.PGSQL.5432", "/var/run/postgresql/.s.PGSQL.5432"]


def pipe(src, dst):
    try:
        while True:
            data = src.recv(65536)
            if not data:
                break
            dst.sendall(data)
    except OSError:
        pass
    for s in (src, dst):
        try:
            s.shutdown(socket.SHUT_RDWR)
        except OSError:
            pass


def forward(client):
    server = socket.socket(socket.AF_UNIX)
    try:
        server.connect(next((p for p in SOCKETS if os.path.exists(p)), SOCKETS[0]))
    except OSError:
        client.close()
        return
    threading.Thread(target=pipe, args=(server, client), daemon=True).start()
    pipe(client, server)


def main():
    listener = socket.create_server(("127.0.0.1", 5432))
    if os.fork():
        sys.exit(0)         # the caller goes on once the port listens
    os.setsid()
    while True:
        client, _ = listener.accept()
        threading.Thread(target=forward, args=(client,), daemon=True).start()


if __name__ == "__main__":
    main()
