#!/usr/bin/env python3
"""Stand-in for the maker's USB radio that AirConfig (004_lorvetro, com.lorvetro.usb.CommListener) talks to.

The real radio is a USB serial device speaking the maker's own '<' ... '>' protocol (9600 8N1). This
stand-in is a pseudo-terminal linked as a serial port name that purejavacomm lists (default /dev/ttyS98),
answering from its own state:
  3C 33 3E            -> 3C 33 serial(4) 3E
  3C 22 3E            -> 3C 22 <configuration last written, 54 bytes> 00 3E  (58 bytes)
  3C 23 31 ... 3E     write configuration (57 bytes)        3C 3C 3E  reset
  3C 2E xx 3E         -> 3C 2E xx 3E (RX/TX state)
  3C 21 dest len cmd ... 3E  message to a sensor -> 3C 21 00 3E; cmd 01 carries settings (none: acknowledge,
                      one byte: log command, 4 bytes each: thresholds), cmd 02 a radio configuration; the
                      sensor confirms settings and configurations with 3C 20 serial len 01|02 rssi 3E
  3C 3B dest 3E       remove the module (sensor) from the radio's list
It sends sensor telegrams 3C 20 serial(4) len 03 network(4) count {type<<3, value} ... rssi 3E (AirConfig
does not read the network bytes) for several sensor types, on a timer (--interval), on SIGUSR1, or on a
stdin line "send [SERIAL]" (a stdin line "raw HEX" sends those bytes as one frame).
Every frame goes out in one write, none while no program has the port open (they are lost, as from the
device), and what a program leaves unread when it closes the port is dropped (a pseudo-terminal would keep it for
the next program); everything received and sent is logged on stdout. As root it runs with real-time priority, so
that it answers within the program's waiting time (CommListener.getAnswer: 10 x 10 ms) on a busy machine too.
Usage: usbradio.py [--link /dev/ttyS98] [--serial 5A1E0001] [--interval 0] [--blank]
"""
import argparse, os, random, select, signal, sys, termios, time, tty

# serial, readings: (type, value) with 1 battery, 2 temperature, 3 humidity, 4 pressure, 5 light,
# 6 digital input, 7 analog; rssi in dB
SENSORS = [
    ("5A100001", [(1, 3.0), (2, 21.5)], -42),                                         # WFP900
    ("5A100002", [(1, 2.9), (2, 22.8), (3, 45.0), (4, 101.3), (5, 320)], -63),        # WTH900-LL-BB
    ("5A100003", [(1, 3.1), (2, -4.25), (3, 80.0), (6, 1)], -77),                     # WTH900-QSL
    ("5A100004", [(1, 2.8), (2, 19.0), (3, 38.5), (7, 55), (6, 0)], -88),             # WTH900-Q
    ("5A100005", [(2, 24.0), (6, 1), (6, 0), (7, 12)], -95),                          # WAI (no battery)
]


def hexs(data):
    return " ".join("%02X" % b for b in data)


class Radio:
    def __init__(self, args):
        self.serial = bytes.fromhex(args.serial)
        self.config = None if args.blank else self.standard_config()
        self.network = {s: b"BAPI" for s, _, _ in SENSORS}
        self.rx = b""
        self.rx_time = 0
        self.out = []            # (due time, is a reply, frame)
        self.last_write = 0
        self.quiet_until = 0
        self.master, slave = os.openpty()
        tty.setraw(slave)
        self.pts = os.ttyname(slave)
        os.close(slave)          # the master sees a hang-up while no program has the port open
        self.connected = False
        self.link = args.link
        if os.path.lexists(self.link):
            if not os.path.islink(self.link):
                sys.exit("%s exists and is not a link: refusing to replace it" % self.link)
            os.remove(self.link)
        os.symlink(self.pts, self.link)
        log("radio %s on %s -> %s" % (args.serial, self.link, self.pts))

    @staticmethod
    def standard_config():
        block = bytearray(54)
        block[0] = 0x31
        block[1:5] = bytes(random.randrange(256) for _ in range(4))
        block[5], block[6], block[8] = 0x03, 0x11, 0x05
        block[9:13] = b"BAPI"
        block[15] = 0x0B
        return bytes(block)

    def send(self, frame, delay=None):
        """A reply (no delay) goes out at once; other frames keep 0.2 s from any frame and wait while busy."""
        self.out.append((time.time() + (delay or 0), delay is None, frame))
        self.out.sort(key=lambda x: (not x[1], x[0]))

    def next_due(self):
        if not self.out:
            return None
        due, reply, _ = self.out[0]
        return due if reply else max(due, self.last_write + 0.2, self.quiet_until)

    def flush_out(self):
        while self.out and self.next_due() <= time.time():
            frame = self.out.pop(0)[2]
            if not self.connected:
                log("TX (port closed, lost) " + hexs(frame))   # as from the device: nobody reads it
                continue
            os.write(self.master, frame)
            self.last_write = time.time()
            log("TX " + hexs(frame))

    def drop_unread(self):
        fd = os.open(self.pts, os.O_RDWR | os.O_NOCTTY | os.O_NONBLOCK)
        termios.tcflush(fd, termios.TCIFLUSH)
        os.close(fd)

    def telegram(self, serial, readings, rssi):
        body = bytearray([0x03]) + self.network[serial] + bytes([len(readings)])
        for typ, value in readings:
            value = value + random.choice((-1, 0, 1)) * {2: 0.25, 3: 0.5, 4: 0.1, 5: 5}.get(typ, 0)
            body.append(typ << 3)
            if typ == 1:
                body.append(int(round((value - 0.091) * 10)))
            elif typ == 6:
                body.append(int(value))
            elif typ in (2, 3, 4):
                body += (int(round(value * 100)) & 0xFFFF).to_bytes(2, "big")
            else:
                body += int(value).to_bytes(2, "big")
        rssi += random.choice((-2, 0, 2))
        frame = bytes([0x3C, 0x20]) + bytes.fromhex(serial) + bytes([len(body) + 6]) + body + bytes([rssi & 0xFF, 0x3E])
        return frame

    def transmit(self, which=None):
        for serial, readings, rssi in SENSORS:
            if which in (None, serial):
                self.send(self.telegram(serial, readings, rssi), 0)

    def frame_length(self):
        if len(self.rx) < 2:
            return 0
        cmd = self.rx[1]
        if cmd in (0x33, 0x22, 0x3C):
            return 3
        if cmd == 0x2E:
            return 4
        if cmd == 0x23:
            return 57
        if cmd == 0x3B:
            return 7
        if cmd == 0x21:
            return self.rx[6] + 3 if len(self.rx) > 6 else 0
        end = self.rx.find(b"\x3E")
        return end + 1 if end > 0 else 0

    def receive(self, data):
        if self.rx and time.time() - self.rx_time > 1.0:
            log("dropped incomplete " + hexs(self.rx))
            self.rx = b""
        self.rx += data
        self.rx_time = time.time()
        while self.rx:
            start = self.rx.find(b"\x3C")
            if start < 0:
                log("RX junk " + hexs(self.rx))
                self.rx = b""
                return
            if start > 0:
                log("RX junk " + hexs(self.rx[:start]))
                self.rx = self.rx[start:]
            length = self.frame_length()
            if length == 0 or len(self.rx) < length:
                return
            frame, self.rx = self.rx[:length], self.rx[length:]
            if frame[-1] != 0x3E:
                log("RX bad frame " + hexs(frame))
                self.rx = frame[1:] + self.rx
                continue
            self.handle(frame)

    def handle(self, f):
        cmd = f[1]
        if cmd != 0x21:
            self.quiet_until = time.time() + 1.0
        if cmd == 0x33:
            log("RX %s  read serial" % hexs(f))
            self.send(b"\x3C\x33" + self.serial + b"\x3E")
        elif cmd == 0x22:
            log("RX %s  read configuration" % hexs(f))
            block = self.config if self.config else bytes(54)
            self.send(b"\x3C\x22" + block + b"\x00\x3E")
        elif cmd == 0x23:
            self.config = bytes(f[2:56])
            log("RX %s  write configuration: address %s channel %d power %d network %s aes %s"
                % (hexs(f), f[3:7].hex().upper(), f[8], f[10], f[11:15].hex().upper(), f[22:38].hex().upper()))
        elif cmd == 0x3C:
            log("RX %s  reset" % hexs(f))
        elif cmd == 0x2E:
            log("RX %s  set RX/TX state" % hexs(f))
            self.send(bytes(f))
        elif cmd == 0x3B:
            log("RX %s  delete module %s" % (hexs(f), f[2:6].hex().upper()))
        elif cmd == 0x21:
            self.to_sensor(f)
        else:
            log("RX %s  unknown command" % hexs(f))

    def to_sensor(self, f):
        dest, sub = f[2:6].hex().upper(), f[7]
        if sub == 0x02:
            net, aes = f[8:12], f[12:28]
            log("RX %s  to sensor %s: network %s aes %s channel %d power %d timeout %d interval %d battery %d"
                % (hexs(f), dest, net.hex().upper(), aes.hex().upper(), f[28], f[29],
                   int.from_bytes(f[30:32], "big"), int.from_bytes(f[32:34], "big"), f[34]))
            if dest in self.network:
                self.network[dest] = bytes(net)
        elif sub == 0x01 and len(f) == 9:
            log("RX %s  to sensor %s: acknowledge" % (hexs(f), dest))
        elif sub == 0x01 and len(f) == 10:
            log("RX %s  to sensor %s: log command %02X" % (hexs(f), dest, f[8]))
        elif sub == 0x01:
            items = ["option %d type %d value %d" % (f[i], f[i + 1], int.from_bytes(f[i + 2:i + 4], "big", signed=True))
                     for i in range(8, len(f) - 1, 4)]
            log("RX %s  to sensor %s: thresholds %s" % (hexs(f), dest, ", ".join(items)))
        else:
            log("RX %s  to sensor %s: command %02X" % (hexs(f), dest, sub))
        self.send(b"\x3C\x21\x00\x3E")
        if len(f) > 10 and dest in self.network:   # the sensor confirms settings (01) and configurations (02)
            self.send(b"\x3C\x20" + f[2:6] + b"\x07" + bytes([sub, 0xC0, 0x3E]), 0.3)


def log(text):
    print(time.strftime("%H:%M:%S ") + text, flush=True)


def main():
    p = argparse.ArgumentParser(description="USB radio stand-in for AirConfig")
    p.add_argument("--link", default="/dev/ttyS98", help="serial port name to link to the pseudo-terminal")
    p.add_argument("--serial", default="5A1E0001", help="radio serial number, 8 hex digits")
    p.add_argument("--interval", type=float, default=0, help="seconds between telegram rounds (0: on demand)")
    p.add_argument("--blank", action="store_true", help="start without a configuration (a new radio)")
    args = p.parse_args()
    try:
        os.sched_setscheduler(0, os.SCHED_FIFO, os.sched_param(1))
    except OSError as e:
        log("no real-time priority (%s): answers may come late on a busy machine" % e)
    radio = Radio(args)
    signals = []
    signal.signal(signal.SIGUSR1, lambda *a: signals.append(1))
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    next_round = time.time() + args.interval if args.interval else None
    poller = select.poll()
    poller.register(radio.master, select.POLLIN)
    poller.register(sys.stdin, select.POLLIN)
    pending = ""
    try:
        while True:
            now = time.time()
            due = radio.next_due()
            waits = [1.0] + ([due - now] if due else []) + ([next_round - now] if next_round else [])
            try:
                ready = dict(poller.poll(max(0, min(waits)) * 1000))
            except InterruptedError:
                ready = {}
            master = ready.get(radio.master, 0)
            if radio.connected and master & select.POLLHUP:
                radio.drop_unread()     # the program closed the port
            radio.connected = not master & select.POLLHUP
            if master & select.POLLIN:
                try:
                    radio.receive(os.read(radio.master, 4096))
                except OSError:       # EIO: the program closed the port
                    pass
            if master & select.POLLHUP:
                time.sleep(0.02)
            if ready.get(sys.stdin.fileno(), 0):
                data = os.read(sys.stdin.fileno(), 4096)
                if not data:
                    poller.unregister(sys.stdin)
                pending += data.decode()
                while "\n" in pending:
                    line, pending = pending.split("\n", 1)
                    words = line.split()
                    if words[:1] == ["raw"]:
                        radio.send(bytes.fromhex("".join(words[1:])), 0)
                    elif words[:1] == ["send"]:
                        radio.transmit(words[1].upper() if len(words) > 1 else None)
            if signals:
                signals.clear()
                radio.transmit()
            if next_round and time.time() >= next_round:
                radio.transmit()
                next_round = time.time() + args.interval
            radio.flush_out()
    finally:
        if os.path.islink(radio.link) and os.readlink(radio.link) == radio.pts:
            os.remove(radio.link)


if __name__ == "__main__":
    main()
