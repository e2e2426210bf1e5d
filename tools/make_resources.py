#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources, each in the layout its Java reader
defines (big-endian java.io.DataInput). One function per file; main() calls them all.

Run: python3 tools/make_resources.py
"""
import os
import struct

RESOURCES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


class Out:
    """Big-endian writer matching java.io.DataOutputStream."""

    def __init__(self):
        self.data = bytearray()

    def u8(self, v):
        self.data += struct.pack('>B', v)

    def s8(self, v):
        self.data += struct.pack('>b', v)

    def boolean(self, v):
        self.u8(1 if v else 0)

    def s16(self, v):
        self.data += struct.pack('>h', v)

    def s32(self, v):
        # Colours such as 0xFFFFFF fit; values above 0x7FFFFFFF are taken as their signed form.
        self.data += struct.pack('>i', v - (1 << 32) if v > 0x7FFFFFFF else v)

    def utf(self, s):
        """writeUTF: u16 byte length, then modified UTF-8 (NUL as C0 80, surrogates one by one)."""
        units = s.encode('utf-16-be')
        body = bytearray()
        for i in range(0, len(units), 2):
            c = (units[i] << 8) | units[i + 1]
            if 0x01 <= c <= 0x7F:
                body.append(c)
            elif c <= 0x7FF:
                body += bytes([0xC0 | (c >> 6), 0x80 | (c & 0x3F)])
            else:
                body += bytes([0xE0 | (c >> 12), 0x80 | ((c >> 6) & 0x3F), 0x80 | (c & 0x3F)])
        self.data += struct.pack('>H', len(body)) + body


def save(name, out):
    os.makedirs(RESOURCES, exist_ok=True)
    with open(os.path.join(RESOURCES, name), 'wb') as f:
        f.write(out.data)


def set_prm():
    """/set.prm, read by DataLoader.run in this order. The values equal GameUtil's defaults."""
    # Lengths of GameUtil.intTable, byteTable and signedTable; they must match GameUtil.
    L1, L2, L3 = 0, 0, 0
    o = Out()
    for _ in range(6):                      # cellValues[1..3][0], then [1..3][1]
        o.u8(0)
    for _ in range(3):                      # modeA, modeB, modeC
        o.u8(0)
    for _ in range(5):                      # stringSlots
        o.utf('')
    o.utf('')                               # versionTag
    for c in (0xC8D0E8, 0x3050A0, 0x102050):  # gradientColors: panel frame, fill top, fill bottom
        o.s32(c)
    o.s32(0xFFFFFF)                         # colorNormal: message text
    o.s32(0xD07020)                         # colorHighlight: speaker label, selected list row
    o.s32(0)                                # baseValue
    o.utf('')                               # playerName
    o.utf('')                               # (discarded)
    o.utf('')                               # (discarded)
    for _ in range(3):                      # byteH, byteI, byteG
        o.u8(0)
    for _ in range(5):                      # shortJ, shortK, shortL, shortM, shortN
        o.s16(0)
    o.u8(0)                                 # byteO: message box start line
    o.u8(0)                                 # signedA
    o.u8(0)                                 # flagA7
    for _ in range(3):                      # signedB, signedC, signedD
        o.u8(0)
    for _ in range(L1):                     # intTable
        o.s32(0)
    o.s32(0)                                # valueP
    for _ in range(L2):                     # byteTable
        o.u8(0)
    for _ in range(3):                      # valueQ, valueR, valueS
        o.s32(0)
    o.u8(0)                                 # byteT
    o.u8(0)                                 # entryVector: count, then per entry u8, s8, u8, u8
    names = []                              # nameTable: speaker names
    o.u8(len(names))
    for n in names:
        o.utf(n)
    o.u8(0)                                 # byteU
    o.boolean(False)                        # flagB6
    for _ in range(4):                      # defaultY, defaultX, defaultV, defaultW (0 keeps default)
        o.s16(0)
    o.s16(0)                                # shortZ
    o.s16(0)                                # shortA
    for _ in range(4):                      # flagC3, flagD3, flagE4, flagF2
        o.u8(0)
    o.s32(0)                                # (skipped)
    o.u8(0)                                 # flagG2
    for v in (4, 0, 5, 0):                  # offsets: [0] text x inset, [2] text y inset
        o.s16(v)
    for v in (-1, -1):                      # anchors: portrait placement
        o.s16(v)
    for c in (0xFFFFFF, 0xFF4040, 0x40FF40, 0x6080FF, 0xFFFF40,
              0x40FFFF, 0xFF40FF, 0xFFA040, 0xA0A0A0, 0x000000):
        o.s32(c)                            # colorTable: text escapes \0..\9
    for _ in range(3):                      # titles (shorter than 2 chars keeps the default)
        o.utf('')
    o.s16(0)                                # shortB
    o.u8(0)                                 # byteE
    o.u8(0)                                 # TitleScreen.flags: plain /logoback.png background
    o.s8(-1)                                # TitleScreen.titleX (-1 centre)
    o.s8(-1)                                # TitleScreen.titleY (-1 centre)
    for _ in range(L3):                     # signedTable
        o.s8(0)
    o.s16(0)                                # shortD
    o.s16(0)                                # shortC
    save('set.prm', o)


def main():
    set_prm()


if __name__ == '__main__':
    main()
