#!/usr/bin/env python3
"""Stand-in for the EnOcean USB radio stick that AirSpy (002_lorvetro) opens: ESP3 (EnOcean Serial
Protocol 3) on a serial port, here a pseudo-terminal linked as /dev/ttyS99 so that purejavacomm lists it.

It answers the common commands from its own state (CO_RD_VERSION with the chip ID, CO_RD_IDBASE,
CO_WR_SUBTEL, CO_WR_REPEATER / CO_RD_REPEATER read back as written), answers radio frames it is sent
with RET_OK and prints them ("TX <frame hex>"), and sends radio telegrams of several senders and
profiles (F6 rocker, D5 contact, A5-02-05 temperature, A5-04-01 temperature/humidity, 4BS teach-in
first) every --interval seconds and once more on SIGUSR1. With sub-telegram info on it sends
RADIO_SUB_TEL (type 3) frames, else RADIO_ERP1 (type 1). Its chip is an unverified one.
Each --answer device adds the answer telegram of AirSpy's answer test (MSC D1 29 29 00 AA, then the
dBm it heard) to every round, or to the first ROUNDS rounds only (then it stops answering).
A stdin line "send SENDER RORG DATA" (hex, e.g. "send 01A0D001 A5 00004008") sends one radio telegram from SENDER.

  python3 esp3stick.py [--link /dev/ttyS99] [--interval 2] [--log file] [--answer ID[:ROUNDS]]...
"""
import argparse
import fcntl
import os
import select
import signal
import struct
import sys
import termios
import time
import tty


def crc8(data):
    crc = 0
    for b in data:
        crc ^= b
        for _ in range(8):
            crc = ((crc << 1) ^ 0x07) & 0xFF if crc & 0x80 else (crc << 1) & 0xFF
    return crc


def frame(ptype, data, opt=b''):
    head = struct.pack('>HBB', len(data), len(opt), ptype)
    return b'\x55' + head + bytes([crc8(head)]) + data + opt + bytes([crc8(data + opt)])


class Stick:
    def __init__(self, args):
        self.args = args
        self.chip_id = int(args.chip_id, 16)
        self.base_id = int(args.base_id, 16)
        self.subtel = False
        self.rep_enable = 0
        self.rep_level = 0
        self.step = 0
        self.out = open(args.log, 'a', buffering=1) if args.log else sys.stdout

    def log(self, line):
        print(line, file=self.out, flush=True)

    # ---- host -> stick
    def command(self, data):
        code = data[0]
        if code == 0x03:                          # CO_RD_VERSION
            desc = b'GATEWAYCTRL'.ljust(16, b'\0')
            return bytes([0, 2, 11, 1, 0, 2, 6, 3, 0]) + struct.pack('>II', self.chip_id, 0x45020100) + desc, b''
        if code == 0x08:                          # CO_RD_IDBASE (+ remaining write cycles)
            return bytes([0]) + struct.pack('>I', self.base_id), bytes([10])
        if code == 0x11 and len(data) > 1:        # CO_WR_SUBTEL
            self.subtel = data[1] != 0
        elif code == 0x09 and len(data) > 2:      # CO_WR_REPEATER
            self.rep_enable, self.rep_level = data[1], data[2]
        elif code == 0x0A:                        # CO_RD_REPEATER
            return bytes([0, self.rep_enable, self.rep_level]), b''
        else:
            return bytes([2]), b''                # RET_NOT_SUPPORTED
        self.log('SET subtel=%d repeater=%d/%d' % (self.subtel, self.rep_enable, self.rep_level))
        return bytes([0]), b''

    def received(self, ptype, data, opt):
        if ptype == 5:
            return frame(2, *self.command(data))
        if ptype in (1, 7, 10):
            self.log('TX ' + frame(ptype, data, opt).hex().upper())
            return frame(2, bytes([0]))
        return frame(2, bytes([2]))

    # ---- stick -> host
    def telegrams(self):
        """One round of radio telegrams (rorg, payload, sender, status), the 4BS teach-ins first."""
        s = self.step
        self.step += 1
        tel = []
        if s % 10 == 0:
            tel.append((0xA5, bytes([0x08, 0x28, 0x73, 0x80]), 0x01A0B003, 0))   # teach-in A5-02-05
            tel.append((0xA5, bytes([0x10, 0x08, 0x73, 0x80]), 0x01A0B004, 0))   # teach-in A5-04-01
        tel.append((0xF6, bytes([0x30 if s % 2 == 0 else 0x00]), 0x01A0B001, 0x30 if s % 2 == 0 else 0x20))
        tel.append((0xD5, bytes([0x09 if s % 3 else 0x08]), 0x01A0B002, 0))
        temp = 18 + s % 8                         # degrees C, A5-02-05: 255..0 for 0..40
        tel.append((0xA5, bytes([0, 0, 255 - temp * 255 // 40, 0x08]), 0x01A0B003, 0))
        hum = 40 + (s * 3) % 30                   # A5-04-01: 0..250 for 0..100 % and 0..40 C
        tel.append((0xA5, bytes([0, hum * 250 // 100, temp * 250 // 40, 0x0A]), 0x01A0B004, 0))
        for a in self.args.answer:                # answer test: ID[:ROUNDS]
            sender, _, rounds = a.partition(':')
            if not rounds or s < int(rounds):
                tel.append((0xD1, bytes([0x29, 0x29, 0x00, 0xAA, 50 + s % 10]), int(sender, 16), 0))
        return tel

    def radio(self, rorg, payload, sender, status):
        n = 1 + self.step % 3
        dbm = 40 + (sender & 0x0F) * 9 + self.step % 5
        data = bytes([rorg]) + payload + struct.pack('>I', sender) + bytes([status])
        opt = bytes([n]) + b'\xff\xff\xff\xff' + bytes([dbm, 0])
        if not self.subtel:
            return frame(1, data, opt)
        ms = int(time.monotonic() * 1000) & 0xFFFF
        subs = b''.join(bytes([i * 10, dbm + i * 3, status]) for i in range(n))
        return frame(3, data, opt + struct.pack('>H', ms) + subs)


def main():
    p = argparse.ArgumentParser(description=__doc__.split('\n')[0])
    p.add_argument('--link', default='/dev/ttyS99')
    p.add_argument('--interval', type=float, default=2.0, help='seconds between rounds; 0: on SIGUSR1 only')
    p.add_argument('--log', help='file for the printed lines (default stdout)')
    p.add_argument('--chip-id', default='0419A2C7')
    p.add_argument('--base-id', default='FF9A3B80')
    p.add_argument('--answer', action='append', default=[], help='ID[:ROUNDS] of a device answering the answer test')
    args = p.parse_args()

    master, slave = os.openpty()
    tty.setraw(slave)                             # no echo; the slave stays open so the host may reopen it
    if os.path.lexists(args.link):
        if not os.path.islink(args.link):
            sys.exit("%s exists and is not a link: refusing to replace it" % args.link)
        os.remove(args.link)
    os.symlink(os.ttyname(slave), args.link)
    stick = Stick(args)
    wake = {'now': False, 'stop': False}
    signal.signal(signal.SIGUSR1, lambda *a: wake.update(now=True))
    signal.signal(signal.SIGTERM, lambda *a: wake.update(stop=True))
    signal.signal(signal.SIGINT, lambda *a: wake.update(stop=True))
    signal.signal(signal.SIGTTIN, signal.SIG_IGN)  # started with & from a terminal: reading stdin fails, then it is not read
    inputs, pending = [master, sys.stdin.fileno()], b''
    print('READY %s -> %s' % (args.link, os.ttyname(slave)), flush=True)

    buf = b''
    due = time.monotonic() + args.interval
    try:
        while not wake['stop']:
            timeout = max(0.0, due - time.monotonic()) if args.interval > 0 else 0.5
            try:
                ready = select.select(inputs, [], [], min(timeout, 0.5))[0]
            except InterruptedError:
                ready = []
            if sys.stdin.fileno() in ready:
                try:
                    data = os.read(sys.stdin.fileno(), 4096)
                except OSError:
                    data = b''
                if not data:
                    inputs.remove(sys.stdin.fileno())
                pending += data
                while b'\n' in pending:
                    line, pending = pending.split(b'\n', 1)
                    words = line.decode().split()
                    if words[:1] == ['send'] and len(words) == 4:
                        os.write(master, stick.radio(int(words[2], 16), bytes.fromhex(words[3]), int(words[1], 16), 0))
            if master in ready:
                buf += os.read(master, 4096)
                while True:
                    start = buf.find(b'\x55')
                    if start < 0:
                        buf = b''
                        break
                    buf = buf[start:]
                    if len(buf) < 6:
                        break
                    if crc8(buf[1:5]) != buf[5]:
                        buf = buf[1:]
                        continue
                    dlen, olen, ptype = struct.unpack('>HBB', buf[1:5])
                    end = 6 + dlen + olen
                    if len(buf) < end + 1:
                        break
                    body, buf = buf[6:end + 1], buf[end + 1:]
                    if crc8(body[:-1]) == body[-1]:
                        os.write(master, stick.received(ptype, body[:dlen], body[dlen:-1]))
            tick = args.interval > 0 and time.monotonic() >= due
            if tick or wake['now']:
                wake['now'] = False
                due = time.monotonic() + args.interval
                pending = struct.unpack('i', fcntl.ioctl(slave, termios.FIONREAD, b'\0\0\0\0'))[0]
                if pending < 1024:                # nobody reads: drop the round like lost radio
                    for t in stick.telegrams():
                        os.write(master, stick.radio(*t))
    finally:
        if os.path.islink(args.link):
            os.remove(args.link)


if __name__ == '__main__':
    main()
