#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources, each in the layout its Java reader
defines (big-endian java.io.DataInput). One function per file; main() calls them all.

Run: python3 tools/make_resources.py
"""
import os
import struct
import zlib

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


def save(name, data):
    """Writes bytes (or an Out's bytes) to src/main/resources/<name>."""
    path = os.path.join(RESOURCES, name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data.data if isinstance(data, Out) else data)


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
    names = ['村长', '小狗', '商人', '训练师']  # nameTable: speaker names of the "say" command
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


def png(name, w, h, color, frames=1, vertical=False):
    """Blank placeholder art: a w x h PNG in one colour (or one colour per frame), each frame of a
    sheet outlined darker."""
    fw, fh = (w, h // frames) if vertical else (w // frames, h)
    colors = color if isinstance(color, list) else [color] * frames
    rows = bytearray()
    for y in range(h):
        rows.append(0)
        for x in range(w):
            c = colors[y // fh if vertical else x // fw]
            edge = frames > 1 and (x % fw in (0, fw - 1) or y % fh in (0, fh - 1))
            rows += bytes(tuple(v // 2 for v in c) if edge else c)
    chunk = lambda tag, data: (struct.pack('>I', len(data)) + tag + data
                               + struct.pack('>I', zlib.crc32(tag + data) & 0xFFFFFFFF))
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(rows))) + chunk(b'IEND', b''))
    save(name, data)


def images():
    """Every image the code loads, in the size its users need."""
    png('logoback.png', 240, 320, (20, 30, 70))
    png('menu.png', 120, 180, (200, 200, 220), 6, True)     # one row per title menu entry
    png('c.png', 40, 20, (120, 120, 120))                    # right soft key (back)
    png('token.png', 40, 20, (120, 120, 120))                # left soft key
    png('system/0.png', 240, 90, (90, 60, 40))               # battle bar
    png('system/1.png', 8, 8, (200, 40, 40))                 # health mark
    png('system/2.png', 20, 80, (80, 80, 160), 4, True)      # battle commands
    png('system/3.png', 20, 80, (220, 200, 80), 4, True)     # battle commands, selected
    png('system/5.png', 66, 9, (240, 240, 240), 11)          # digits and '/'
    png('system/6.png', 96, 12, (240, 80, 80), 12)           # damage digits
    png('system/7.png', 96, 12, (80, 240, 80), 12)           # healing digits
    png('system/8.png', 12, 8, (240, 240, 0))                # target badge
    png('system/9.png', 10, 10, (240, 240, 0))               # pointer
    png('system/11.png', 66, 9, (240, 240, 240), 11)         # digits and 'x'
    png('system/12.png', 48, 12, (240, 200, 60), 4)          # coin and list icons
    png('system/14.png', 150, 100, (60, 80, 120))            # pet card
    png('system/15.png', 20, 20, (200, 120, 60))             # pet icon
    png('system/20.png', 50, 150, (60, 60, 100), 5, True)   # pet menu's right bar: 4 entries
    png('system/21.png', 80, 20, (200, 200, 200), 4)         # menu icons
    for n, color in ((1, (230, 120, 40)), (2, (60, 140, 230))):
        png('system/4_%d.png' % n, 40, 40, color)            # pet portraits
        png('fighter/%d.png' % n, 224, 32, color, 7)         # pet in battle: 7 poses
    png('fighter/11.png', 40, 40, (150, 110, 70))            # enemies
    png('fighter/12.png', 40, 40, (90, 160, 60))
    png('effect/80.png', 64, 32, (255, 255, 255), 2)         # hit
    png('effect/2.png', 64, 32, (120, 255, 120), 2)          # healing skill
    png('effect/3.png', 64, 32, (255, 120, 40), 2)           # fire skill
    # tileset frames: 0 unused, 1 grass, 2 wall, 3 path, 4 trigger, 5 warp, 6 wild grass
    png('tile/1.png', 112, 16, [(0, 0, 0), (60, 150, 60), (110, 110, 110), (190, 170, 120),
                                (230, 220, 60), (40, 40, 160), (40, 90, 40)], 7)
    for n, color in ((1, (40, 80, 230)), (2, (200, 60, 60)), (3, (160, 110, 60)),
                     (4, (230, 200, 40)), (5, (150, 60, 200))):
        png('actor/%d.png' % n, 192, 16, color, 12)          # 4 directions x (stand, 2 steps)
    png('s1.png', 160, 120, (250, 240, 200))                 # pictures
    png('s2.png', 200, 400, (200, 230, 250), 4, True)
    png('spot.png', 16, 16, (0, 0, 0))                       # spotlight corner


def midi(name, notes):
    """A one-track MIDI file playing notes (pitch, ticks) in turn."""
    track = bytearray()
    for pitch, ticks in notes:
        track += bytes([0, 0x90, pitch, 80]) + varlen(ticks) + bytes([0x80, pitch, 0])
    track += bytes([0, 0xFF, 0x2F, 0])
    data = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track
    save(name, data)


def varlen(v):
    out = [v & 0x7F]
    v >>= 7
    while v:
        out.insert(0, (v & 0x7F) | 0x80)
        v >>= 7
    return bytes(out)


def music():
    """/<n>.mid for GameState.play: 0 title, 1 battle, 2 jingle, 3 town, 4 field."""
    midi('0.mid', [(60, 96), (64, 96), (67, 96), (72, 192)])
    midi('1.mid', [(57, 48), (57, 48), (60, 48), (62, 96)])
    midi('2.mid', [(72, 48), (76, 48), (79, 96)])
    midi('3.mid', [(65, 96), (69, 96), (72, 96), (69, 96)])
    midi('4.mid', [(62, 96), (66, 96), (69, 96), (66, 96)])


def help_bin():
    """/help.bin for Overlay: the help text, then the about text."""
    o = Out()
    o.utf('操作说明\n'
          '方向键：在地图上行走，在菜单中移动光标。\n'
          '确定键：翻页、关闭对话，在菜单中选择。面向人物按确定键可以和他说话，走向人物也可以。\n'
          '左软键：在地图上打开宠物菜单，查看宠物的状态、使用物品、装备和技能，'
          '以及保存、读取进度、调节音量和返回标题。在宠物的状态页按0键打开它的技能。\n'
          '右软键：返回上一层菜单，关闭本说明。\n'
          '宠物\n'
          '开始游戏时你会得到一只宠物。和村里的人说话，在商店里买卖物品，'
          '和训练师比试，或者走到村子北边的野外去遇见野生的怪物。\n'
          '战斗\n'
          '每一回合为每只宠物选择攻击、技能、物品或逃跑，再选择目标。'
          '技能要消耗魔力，物品用掉就没有了。只有遇到野生怪物时才能逃跑。'
          '胜利可以得到经验值、金钱和物品，经验值够了宠物就会升级。\n'
          '进度\n'
          '游戏有三个进度位置，可以在宠物菜单的系统选项中保存和读取，'
          '也可以在标题画面选择继续游戏读取。')
    o.utf('宠物世界\n版本 1.0\n一个带宠物的角色扮演游戏。')
    save('help.bin', o)


def shorts(o, values):
    """GameUtil.readShorts: a byte count, then the shorts; an empty list reads back as null."""
    o.u8(len(values))
    for v in values:
        o.s16(v)


def property_bin():
    """/property.bin (GameData.loadProperties): pet and enemy types. baseValues = sprite, speed, then
    the stats level, exp, max HP, HP, max MP, MP, attack, defence, magic, luck, speed, gold;
    statusPairs = (status, value) pairs; skillIds = skill item ids; dropTable = (drop item,
    chance %) pairs."""
    types = [
        (1, '火狐', [1, 8, 1, 0, 60, 60, 20, 20, 14, 8, 10, 5, 8, 0], [], [101, 102], []),
        (2, '水獭', [2, 7, 1, 0, 70, 70, 16, 16, 12, 10, 8, 5, 7, 0], [], [101], []),
        (11, '野兔', [11, 6, 1, 8, 30, 30, 0, 0, 12, 4, 2, 2, 6, 15], [], [0], [1, 100]),
        (12, '毒蛇', [12, 9, 2, 14, 45, 45, 10, 10, 15, 6, 6, 3, 9, 25], [], [0, 103], [2, 40]),
    ]
    o = Out()
    o.s32(len(types))
    for tid, name, base_values, status_pairs, skill_ids, drop_table in types:
        o.s32(tid)
        o.utf(name)
        for a in (base_values, status_pairs, skill_ids, drop_table):
            shorts(o, a)
    save('property.bin', o)


def item_bin():
    """/item.bin (GameData.loadItems): kind 0-7 goods, 10-14 equipment, 20+ skills. statusPairs =
    (status, value) pairs; params = goods [2] health, [3] magic; equipment [1] pet type, then
    (stat, amount, field) triples; skills [1] effect, [2] magic cost, [3] power (negative: the
    damage formula)."""
    items = [
        (1, 0, '伤药', '恢复50点生命', 20, [], [0, 0, 50, 0]),
        (2, 0, '魔力水', '恢复20点魔力', 30, [], [0, 0, 0, 20]),
        (3, 2, '复活药', '让一只倒下的宠物复活，恢复30点生命', 60, [], [0, 0, 30, 0]),
        (11, 10, '铁爪', '攻击力加5', 100, [], [0, 0, 6, 5, 1]),
        (21, 7, '宠物蛋', '能孵出一只水獭', 100, [65, 60], []),
        (101, 20, '治愈术', '恢复30点生命', 0, [], [0, 2, 5, 30]),
        (102, 24, '火球', '火焰攻击一个敌人', 0, [], [0, 3, 6, -10]),
        (103, 24, '毒牙', '毒液攻击', 0, [], [0, 3, 5, -6]),
    ]
    o = Out()
    o.s32(len(items))
    for iid, kind, name, desc, cost, status_pairs, params in items:
        o.s32(iid)
        o.s8(kind)
        o.utf(name)
        o.utf(desc)
        o.s16(cost)
        shorts(o, status_pairs)
        shorts(o, params)
    save('item.bin', o)


def script(o, commands):
    """GameUtil.readScript: a byte count of commands, each a byte count of strings."""
    o.u8(len(commands))
    for c in commands:
        o.u8(len(c))
        for s in c:
            o.utf(str(s))


EVENTS = [
    # (id, toggle, active, commands). A one-shot event runs once; a toggle runs every time.
    (0, False, False, [
        ['pet', 1], ['gold', 200], ['goods', 1, 3], ['goods', 11, 1],
        ['map', 1, 7, 12, 0],
        ['say', 0, '欢迎来到宠物村！这只火狐以后就是你的伙伴了。'],
    ]),
    (10, True, False, [
        ['if', 'mem[1]=0'],
        ['say', 0, '我是这个村子的村长。村子北边有一条小路通往野外，那里住着很多野生的怪物。'
                   '带宠物去冒险之前，先到商店买些伤药吧。'],
        ['say', 0, '你喜欢宠物吗？', '喜欢|不喜欢'],
        ['if', 'result=1'], ['set', 'mem[1]=1'], ['else'], ['set', 'mem[1]=2'], ['end'],
        ['say', 0, '我记住了。'],
        ['else'],
        ['if', 'mem[1]=1'], ['say', 0, '你也喜欢宠物，真好！'],
        ['else'], ['say', 0, '真遗憾，宠物可是好伙伴。'], ['end'],
        ['end'],
    ]),
    (11, True, False, [['say', 1, '汪汪！']]),
    (20, True, False, [
        ['say', 2, '欢迎光临！要买还是要卖？', '买|卖'],
        ['if', 'result=1'], ['shop', 1, 1, 2, 11, 21, 3], ['else'], ['shop', 0], ['end'],
    ]),
    (30, True, False, [
        ['say', 3, '我们来比试一下吧！'],
        ['battle', 0, 0, 11],
        ['if', 'result=1'], ['say', 3, '你赢了，真厉害！'], ['else'], ['say', 3, '再接再厉吧。'], ['end'],
    ]),
    (40, True, False, [
        ['effect', 0, 120, 160], ['effect', 1, 120, 160],
        ['effect', 5, 1, 0], ['camera', 4, 4], ['camera', 0, 4], ['effect', 5, 0, 0],
        ['effect', 6, 0, 0], ['effect', 2, 0, 0], ['effect', 3, 0, 0],
        ['picture', 1, -1, -1, 1], ['info', '一幅画'], ['unpicture', 1],
        ['picture', 2, 20, 80, 2, 1, 200, 160, 0, 4], ['unpicture', 2],
        ['effect', 7, 10, 2], ['info', '天色暗了下来'], ['effect', 7, 0, 2],
        ['spotlight', 2], ['info', '四周一片漆黑'], ['spotlight', 0],
        ['effect', 4, 0, 0],
    ]),
    (50, True, False, [['map', 2, 7, 18, 0]]),
    (60, True, False, [['gold', -100], ['pet', 2], ['info', '蛋里孵出了一只水獭！']]),
    (51, True, False, [['map', 1, 7, 1, 2]]),
]


def event_bin():
    """/event.bin (GameData.loadEventTable): count; per event id, toggle, active, script."""
    o = Out()
    o.s32(len(EVENTS))
    for eid, toggle, active, commands in EVENTS:
        o.s32(eid)
        o.boolean(toggle)
        o.boolean(active)
        script(o, commands)
    save('event.bin', o)


def map_bin(mid, rows, encounter, enemies, music_track, actors, triggers):
    """/map<id>.bin (GameScene.loadMap): tileset key, encounter rate % and enemy types, music,
    actors, trigger tiles and map scripts, then MapScreen.readMap's part. In rows, '#' is a wall,
    '.' grass, ',' path, '*' a trigger tile and '^' a warp tile. An actor of behaviour 3 is driven
    by ScriptRunner from the map script (numbered from 1) that its wander-range field names."""
    o = Out()
    o.utf('tile_1')
    o.u8(encounter)
    o.u8(len(enemies))
    for e in enemies:
        o.s16(e)
    o.s16(music_track)
    o.u8(len(actors))
    # id, x, y, facing, behaviour (0 stands, 1 wanders, 2 player, 3 scripted), speed,
    # animation delay, event, wander range, sprite, shape
    for a in actors:
        for v in a[:7]:
            o.u8(v)
        o.s16(a[7])
        o.u8(a[8])
        o.utf(a[9])
        o.utf('4*2*3')
    o.u8(len(triggers))
    for x, y, event in triggers:
        o.u8(x)
        o.u8(y)
        o.s16(event)
    o.u8(0)                                  # map scripts
    w, h = len(rows[0]), len(rows)
    o.s32(w)
    o.s32(h)
    o.u8(1)                                  # one tile layer
    tile = {'#': 2, '.': 1, ',': 3, '*': 4, '^': 5, '"': 6}
    for r in rows:
        for ch in r:
            o.u8(tile[ch])
    for r in rows:                           # collision: 7 blocks
        for ch in r:
            o.u8(7 if ch == '#' else 0)
    o.u8(0)                                  # no animated tiles
    save('map%d.bin' % mid, o)


def maps():
    # 24 x 30 tiles, larger than the screen, so the camera follows the player and can pan.
    town = ['#######^################'] + ['#......................#'] * 28 + ['########################']
    town = [list(r) for r in town]
    town[3][7] = '*'
    for x in range(3, 12):
        town[5][x] = town[9][x] = ','
    for y in range(5, 10):
        town[y][3] = town[y][11] = ','
    for x in range(15, 20):
        town[20][x] = town[24][x] = '#'
    town = [''.join(r) for r in town]
    map_bin(1, town, 0, [], 3, [
        (0, 7, 12, 0, 2, 2, 4, 0, 0, 'actor_1'),
        (1, 3, 13, 2, 1, 1, 4, 11, 2, 'actor_3'),
        (2, 10, 3, 2, 0, 2, 4, 10, 0, 'actor_2'),
        (3, 12, 12, 3, 0, 2, 4, 20, 0, 'actor_4'),
        (4, 2, 16, 1, 0, 2, 4, 30, 0, 'actor_5'),
    ], [(7, 3, 40), (7, 0, 50)])
    field = ['###############'] + ['#"""""""""""""#'] * 18 + ['#######^#######']
    map_bin(2, field, 20, [11, 12], 4, [(0, 7, 18, 0, 2, 2, 4, 0, 0, 'actor_1')], [(7, 19, 51)])


def main():
    set_prm()
    images()
    music()
    help_bin()
    property_bin()
    item_bin()
    event_bin()
    maps()


if __name__ == '__main__':
    main()
