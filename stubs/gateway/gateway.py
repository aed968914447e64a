#!/usr/bin/env python3
"""Stand-in for the maker's network gateway, the device AirConfig finds and configures over UDP port 44466.

It answers AirConfig's packets (int 47761, int 60, UTF destination, UTF source, int command, data, int 62):
announce 1 -> 161 (firmware version); login 2 -> its configuration as 162/1..7 and 162/100, or 162/99 on a wrong
password (the sender is then locked out until it logs in again); configuration 3/1,8,2,7,6,5 kept until 3/100, which
makes it the configuration sent back on the next login, answered by 163; link 3/4, unlink 4, delete 8, BBMD register 5 /
unregister 6, sensor message 7, reboot 177, factory reset 178, reset after firmware update 179.
Replies go to the sender's address, port 44466. Firmware (and any other file) is taken by HTTP PUT/POST on
--http-port and handed back by GET; a file named gw_fw_AABBCCDD.bin becomes the version after 179.
Run it only inside a network namespace (stubs/gateway/netns.sh): AirConfig broadcasts to 255.255.255.255.
"""
import argparse, copy, http.server, os, re, socket, struct, threading, uuid

PORT = 44466


class Reader:
    def __init__(self, data):
        self.d, self.p = data, 0

    def int(self):
        self.p += 4
        return struct.unpack_from(">i", self.d, self.p - 4)[0]

    def bool(self):
        self.p += 1
        return self.d[self.p - 1] != 0

    def utf(self):
        n = struct.unpack_from(">H", self.d, self.p)[0]
        self.p += 2 + n
        return self.d[self.p - n:self.p].decode("utf-8", "replace")

    def ints(self, n):
        return [self.int() for _ in range(n)]


def pack(*fields):
    out = b""
    for f in fields:
        if isinstance(f, bool):
            out += bytes([f])
        elif isinstance(f, int):
            out += struct.pack(">i", f)
        else:
            b = f.encode("utf-8")
            out += struct.pack(">H", len(b)) + b
    return out


class Gateway:
    def __init__(self, a):
        self.serial, self.version, self.files = a.serial.upper(), [int(v) for v in a.version.split(".")], a.files
        mac = "%012X" % uuid.getnode()
        self.factory = dict(password=a.password, dhcp=True, mesh=False, ip=[0, 0, 0, 0], mask=[255, 255, 255, 0],
                            gw=[0, 0, 0, 0], mac=":".join(mac[i:i + 2] for i in range(0, 12, 2)), hostname=a.hostname,
                            enc=0, ssid="", wpass="", net="42415049", aes="0" * 32, power=5, channel=79,
                            fahrenheit=False, location="", bacnet_id=123, bacnet_port=0xBAC0, mqtt=0, broker="",
                            user="", mpass="", bbmd=[0, 0, 0, 0], bbmd_port=0xBAC0, ttl=60, bridge=False, span=False,
                            wired=[0, 0, 0, 0], mesh_net=0, txp=2, mesh_ch=1, mesh_id=0, sensors=[], names=[])
        self.cfg, self.pending, self.sessions, self.new_version = copy.deepcopy(self.factory), None, set(), None
        self.sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
        self.sock.setsockopt(socket.SOL_SOCKET, socket.SO_BROADCAST, 1)
        self.sock.bind(("", PORT))

    def send(self, addr, app, *fields):
        self.sock.sendto(pack(47761, 60, app, self.serial, *fields, 62), (addr[0], PORT))

    def own_ip(self, addr):
        s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
        s.connect((addr[0], PORT))
        ip = s.getsockname()[0]
        s.close()
        return [int(v) for v in ip.split(".")]

    def send_config(self, addr, app):
        c = self.cfg
        ip = self.own_ip(addr) if c["dhcp"] else c["ip"]
        self.send(addr, app, 162, 1, c["dhcp"], c["mesh"], *ip, *c["mask"], *c["gw"], c["mac"], c["hostname"])
        self.send(addr, app, 162, 2, c["enc"], *([c["ssid"], c["wpass"]] if c["enc"] > 0 else []))
        self.send(addr, app, 162, 3, c["net"], c["aes"], c["power"], c["channel"], c["fahrenheit"], c["location"],
                  c["bacnet_id"], c["bacnet_port"], c["mqtt"], *([c["broker"], c["user"], c["mpass"]] if c["mqtt"] == 1 else []))
        self.send(addr, app, 162, 4, *c["bbmd"], c["bbmd_port"], c["ttl"])
        for s in c["sensors"]:
            self.send(addr, app, 162, 5, *s)
        for n in c["names"]:
            self.send(addr, app, 162, 6, *n)
        self.send(addr, app, 162, 7, c["bridge"], *([c["span"], *c["wired"]] if c["bridge"] else []),
                  c["mesh_net"], c["txp"], c["mesh_ch"], c["mesh_id"])
        self.send(addr, app, 162, 100)

    def configure(self, r, sub):
        if sub == 1 or self.pending is None:
            self.pending = copy.deepcopy(self.cfg)
        p = self.pending
        if sub == 1:
            p["dhcp"], p["mesh"] = r.bool(), r.bool()
            if not p["dhcp"]:
                p["ip"], p["mask"], p["gw"] = r.ints(4), r.ints(4), r.ints(4)
            p["hostname"], p["enc"] = r.utf(), r.int()
            if p["enc"] > 0:
                p["ssid"], p["wpass"] = r.utf(), r.utf()
            p["password"], p["bacnet_id"], p["bacnet_port"], p["location"] = r.utf(), r.int(), r.int(), r.utf()
            p["mqtt"], p["fahrenheit"], p["sensors"], p["names"] = r.int(), r.bool(), [], []
        elif sub == 8:
            p["bridge"] = r.bool()
            if p["bridge"]:
                p["span"], p["wired"] = r.bool(), r.ints(4)
            p["mesh_net"], p["txp"], p["mesh_ch"], p["mesh_id"] = r.ints(4)
        elif sub == 2:
            p["net"], p["aes"], p["power"], p["channel"] = r.utf(), r.utf(), r.int(), r.int()
        elif sub == 7:
            serial, bacnet_id = r.utf(), r.int()
            known = [s for s in self.cfg["sensors"] if s[0] == serial]
            p["sensors"].append([serial, bacnet_id] + (known[0][2:] if known else [0, 0]))
        elif sub == 6:
            p["broker"], p["user"], p["mpass"] = r.utf(), r.utf(), r.utf()
        elif sub == 5:
            n = [r.utf(), r.int(), r.utf(), r.utf()]
            p["names"] = [m for m in p["names"] if m[:2] != n[:2]] + [n]
        elif sub == 100:
            self.cfg, self.pending = p, None
            return True
        return False

    def handle(self, data, addr):
        r = Reader(data)
        if r.int() != 47761 or r.int() != 60:
            return
        dest, app, cmd = r.utf(), r.utf(), r.int()
        if dest not in ("FFFFFFFF", self.serial):
            return
        print("from %s (%s): command %d" % (app, addr[0], cmd), flush=True)
        if cmd == 1:
            self.send(addr, app, 161, *self.version)
        elif cmd == 2:
            if r.utf() == self.cfg["password"]:
                self.sessions.add(app)
                self.send_config(addr, app)
            else:
                self.sessions.discard(app)
                print("wrong password: locked", flush=True)
                self.send(addr, app, 162, 99)
        elif app not in self.sessions:
            self.send(addr, app, 162, 99)
        elif cmd == 3:
            sub = r.int()
            if sub == 4:
                s = [r.utf(), r.int(), r.int(), r.int()]
                for c in filter(None, (self.cfg, self.pending)):
                    c["sensors"] = [t for t in c["sensors"] if t[0] != s[0]] + [s]
            elif self.configure(r, sub):
                print("configuration kept", flush=True)
                self.send(addr, app, 163)
        elif cmd in (4, 8):
            serial = r.utf()
            self.cfg["sensors"] = [s for s in self.cfg["sensors"] if s[0] != serial]
            print(("unlinked " if cmd == 4 else "deleted ") + serial, flush=True)
        elif cmd == 5:
            self.cfg["bbmd"], self.cfg["bbmd_port"], self.cfg["ttl"] = r.ints(4), r.int(), r.int()
            print("BBMD registered at %s port %d" % (self.cfg["bbmd"], self.cfg["bbmd_port"]), flush=True)
        elif cmd == 6:
            self.cfg["bbmd"] = [0, 0, 0, 0]
            print("BBMD unregistered", flush=True)
        elif cmd == 7:
            serial = r.utf()
            print("message of %d bytes for sensor %s" % (r.int(), serial), flush=True)
        elif cmd == 177:
            self.sessions.clear()
            print("reboot", flush=True)
        elif cmd == 178:
            self.cfg, self.pending = copy.deepcopy(self.factory), None
            self.sessions.clear()
            print("factory reset", flush=True)
        elif cmd == 179:
            if self.new_version:
                self.version, self.new_version = self.new_version, None
            self.sessions.clear()
            print("reboot with firmware %s" % ".".join(map(str, self.version)), flush=True)

    def serve(self):
        while True:
            data, addr = self.sock.recvfrom(10240)
            try:
                self.handle(data, addr)
            except Exception as e:
                print("bad packet from %s: %r" % (addr[0], e), flush=True)


def http_handler(gw):
    class Files(http.server.BaseHTTPRequestHandler):
        def path_of(self):
            return os.path.join(gw.files, os.path.basename(self.path.rstrip("/")) or "index")

        def do_PUT(self):
            data = self.rfile.read(int(self.headers.get("Content-Length", 0)))
            with open(self.path_of(), "wb") as f:
                f.write(data)
            m = re.search(r"gw_fw_(\d\d)(\d\d)(\d\d)(\d\d)", self.path)
            if m:
                gw.new_version = [int(v) for v in m.groups()]
            print("received %s (%d bytes)" % (self.path, len(data)), flush=True)
            self.send_response(200)
            self.end_headers()

        do_POST = do_PUT

        def do_GET(self):
            if not os.path.isfile(self.path_of()):
                self.send_error(404)
                return
            with open(self.path_of(), "rb") as f:
                data = f.read()
            self.send_response(200)
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)
    return Files


if __name__ == "__main__":
    ap = argparse.ArgumentParser(description="gateway stand-in (run inside its network namespace)")
    ap.add_argument("--serial", default="0A0B0C0D")
    ap.add_argument("--version", default="1.2.3.4", help="firmware version major.minor.patch.build")
    ap.add_argument("--password", default="admin")
    ap.add_argument("--hostname", default="gateway")
    ap.add_argument("--http-port", type=int, default=80)
    ap.add_argument("--files", default="/tmp/gateway-files", help="folder for files received by HTTP")
    args = ap.parse_args()
    os.makedirs(args.files, exist_ok=True)
    gateway = Gateway(args)
    server = http.server.ThreadingHTTPServer(("", args.http_port), http_handler(gateway))
    threading.Thread(target=server.serve_forever, daemon=True).start()
    print("gateway %s listening on UDP %d, HTTP %d" % (gateway.serial, PORT, args.http_port), flush=True)
    gateway.serve()
