#!/usr/bin/env python3
"""Writes the placeholder resources into src/main/resources: GameScreen's set there, GameCanvas's set
(the Nokia version, whose names mean other things) under s40/.

Art is plain one-colour boxes, texts name their language and ids, tunes are an empty MIDI file and every track is
the same loop. Formats: README.md ("Resource formats"); "?<d><n>?" names are entry n of /<d>.pak.
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
FRAMES, ANIMS = 54, 40  # the largest frame (53) and animation (39) ids the callers use, plus one
TUNE = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00'
PAKS = {}


def put(name, data):
    if name.startswith('?'):
        PAKS.setdefault(name[1], {})[int(name[2:-1])] = data
    else:
        with open(OUT + name, 'wb') as f:
            f.write(data)


def png(w, h, rgb, low=None):
    # With low, the lower half is of that colour.
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    rows = b''.join(b'\x00' + bytes.fromhex('%06x' % (rgb if low is None or y < h // 2 else low)) * w for y in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def shorts(*values):
    return struct.pack('>%dh' % len(values), *values)


def sheet(uspac, pngs, w, h, rgb, centred=False, kinds=(), frames=None):
    # Every frame is the whole box of PNG 0, drawn from its top-left or, with centred, its bottom centre.
    frames = frames or [(0, 0, 0, w, h, -w // 2 if centred else 0, -h if centred else 0)] * FRAMES
    data = shorts(len(frames), *sum(frames, ()), ANIMS, *(0, 1) * ANIMS, 1, 0, len(kinds))
    put(uspac, data + b''.join(shorts(*k) for k in kinds))
    for name in pngs:
        put(name, png(w, h, rgb))


def font(name, pngname, w, h, rgb):
    put(name, shorts(h + 2, 95, *sum(((c, w + 1, 0, 0, w, h) for c in range(32, 127)), ())))
    put(pngname, png(w, h, rgb))


def track(limits=bytes(17 * 4), colours=[0x707070, 0x606060, 0x2a8a2a, 0x3a9a3a] + [0x2a8a2a, 0x3a9a3a, 0xcc2222, 0xeeeeee] * 3,
          kerbs=0, events=(6, 2, 60, 6, 5, 30)):
    # Eight segment types in order, each {0, flags, curve, second curve, length}; objects; grid; events
    # {type, segment, distance} (type 6 a split point); colours; 17 limits; skipped fields; 18 zero
    # counters; laps, start and finish percent, theme. Flags 1 and 2 put kerbs on the left and right.
    types = [(0, 200), (40, 90), (0, 150), (-40, 90), (0, 120), (30, 70), (-30, 70), (0, 200)]
    data = bytes([8]) + bytes(range(8)) + bytes([0, 8])
    data += b''.join(bytes([0, kerbs if curve else 0]) + shorts(curve, 0, length) for curve, length in types)
    objects = [(21, 40, 0, 60), (22, -40, 2, 40), (21, -40, 4, 60), (22, 40, 7, 20)]
    data += shorts(len(objects)) + b''.join(struct.pack('>BbBh', *o) for o in objects) + bytes([6, 0])
    data += shorts(len(events) // 3) + bytes(events)
    data += bytes([len(colours)]) + struct.pack('>%di' % len(colours), *colours)
    data += limits + bytes([0, 0, 0]) + bytes([18]) + bytes(18 * 4) + bytes([3, 10, 90, 0])
    return data


def outline():
    # Track-select map: size, start line, then one point {x, y, length} per segment type.
    points = [(12, 2), (28, 2), (38, 12), (38, 28), (28, 38), (12, 38), (2, 28), (2, 12)]
    data = shorts(40, 40, 12, 0, 12, 4, len(points)) + bytes([len(points)])
    data += b''.join(struct.pack('>bbh', x, y, 100) for x, y in points)
    return data + bytes([1] * len(points))


def paks():
    for d, entries in sorted(PAKS.items()):
        with open('%s/%s.pak' % (OUT, d), 'wb') as f:
            for n in range(max(entries) + 1):
                f.write(struct.pack('>I', len(entries[n])) + entries[n])
    PAKS.clear()


def languages(pages, lines):
    # Each language's bank names its language where the lines say T (EN12, FR12); the bank with no code keeps T12.
    codes = ['en', 'fr', 'it', 'de', 'es']
    put('/langs.utf8', shorts(2 * len(codes)) + b''.join(
        struct.pack('>H', 2) + c.upper().encode() + struct.pack('>H', 2) + c.encode() for c in codes))
    for code in codes + ['']:
        texts = [t.replace('T', code.upper() or 'T').encode() for t in lines]
        put('/text_%s.utf8' % code, bytes([len(pages)]) + shorts(*pages) + b''.join(struct.pack('>H', len(t)) + t for t in texts))


def main():
    os.makedirs(OUT, exist_ok=True)
    pages = [225, 122, 6]  # text ids 0-224, 225-346 and 347-352
    # The entries that take arguments show them as $0, $1, $2; the help pages 47 and 64 run over several screens.
    args = dict.fromkeys([14, 15, 51, 204, 205, 206, 209, 210, 225, 226, 241, 311, 323, 324, 325, 329, 331, 332, 335, 337, 340], 1)
    args.update({64: 2, 153: 2, 333: 2, 334: 2, 336: 2, 234: 3})
    lines = [' '.join(['T%d' % i] * (150 if i in (47, 64) else 1)) + ''.join(' $%d' % a for a in range(args.get(i, 0)))
             for i in range(sum(pages))]
    languages(pages, lines)

    for name, w, h, rgb in [('/fontsmallwhite_enfritdees', 5, 7, 0xffffff), ('/fontbigwhite_enfritdees', 7, 10, 0xf0f0f0),
                            ('/fontinterface_enfritdees', 6, 8, 0xe0e0ff), ('/fontinterface1_enfritdees', 6, 8, 0xffe0e0),
                            ('/fontbigblue_enfritdees', 7, 10, 0x80c0ff), ('/fontsmallblue_enfritdees', 5, 7, 0xa0d0ff),
                            ('/font_enfritdees', 5, 7, 0xffffff)]:
        font(name + '.font', name + '.png', w, h, rgb)
    font('?00?', '?01?', 5, 8, 0xffff80)
    put('?02?', png(96, 48, 0x2040a0))
    put('?03?', b'')  # loaded by no one; keeps the tracks at entries 4 to 7
    put('/splash.png', png(128, 96, 0x802020))
    put('/track00asphalt.png', png(224, 2, 0x505050))  # road, one row per stripe phase
    for name in ['/tune2.ott', '/tune3.ott', '/beep_high.mid', '/menu.ott', '/win.ott'] + ['?8%d?' % i for i in range(6)]:
        put(name, TUNE)
    for i in range(18):
        put('?2%d?' % i, outline())
        # sky from the top down; kerb colours, then grass, sand and gravel stripes by the segment's flags
        put('?3%d?' % i, track(struct.pack('>17i', 0xcc2222, 0xeeeeee, 0, 0, *[0x2a8a2a, 0x3a9a3a] * 2,
                                           *[0xc8b878, 0xd8c888] * 2, *[0x909090, 0xa0a0a0] * 2, 0),
                               [0x3060b0, 0x4878c8, 0x6090d8, 0x80a8e8], kerbs=3, events=(6, 1, 60, 6, 3, 60, 6, 5, 30)))
    for i in range(4, 8):
        put('?0%d?' % i, track())

    # Object kinds {kind, linked, category, collidable} ride in sheets loaded before the track: HudElements, ?15?.
    kinds = [(21, 0, 0, 0), (22, 0, 0, 1)]
    sheet('/menu.uspac', ['/menuparts.png', '/menusplash.png', '/motogplogo.png'], 12, 12, 0x3060c0)
    sheet('/hud.uspac', ['/hud.png', '/hudtop.png'], 16, 16, 0x208060)
    sheet('/HudElements.uspac', ['/hudelements.png'], 8, 8, 0x806020, kinds=kinds)
    sheet('/standings.uspac', ['/standings.png'], 16, 12, 0x604080)
    sheet('/ridersmenu.uspac', ['/fontrider.png'], 12, 12, 0xc08040)
    sheet('/riderfont.uspac', ['/fontrider.png'], 12, 12, 0xc08040)
    sheet('/effects.uspac', ['/effects.png'], 16, 16, 0xe0e060, centred=True)
    sheet('/iplaylogo.uspac', ['/iplaylogo.png'], 28, 14, 0x40a0a0)
    sheet('/tribunefarad.uspac', ['/tribunefarad.png'], 28, 14, 0xa040a0)
    sheet('/objects.uspac', ['/objects.png'], 8, 12, 0xe0e0e0, centred=True)  # trackside objects
    for i in range(18):  # backdrops over the strips of paks 4 to 7
        sheet('?1%d?' % i, ['?%d%d?' % (d, n) for d, count in [(4, 7), (5, 7), (6, 6), (7, 14)] for n in range(count)],
              64, 24, 0x4080c0, kinds=kinds if i == 5 else ())
    for uspac in ['?92?', '?923?']:  # riders over ?93? to ?933?
        sheet(uspac, ['?9%d?' % n for n in range(3, 34) if n != 23], 16, 24, 0xd02020, centred=True)
    # The level screen's sheet: bar 17 over edge 6 (ends 4 and 5), slot 10 at the places 18 to 27 of
    # the bar, marked by 12 when reached and 11 when not.
    levels = [(0, 0, 0, 10, 10, 0, 0)] * 28
    levels[4:7] = [(0, 0, 0, 2, 4, -2, 0), (0, 0, 0, 2, 4, 0, 0), (0, 0, 0, 8, 4, 0, 0)]
    levels[11:13] = [(0, 0, 10, 4, 4, 3, 3), (0, 0, 10, 10, 10, 0, 0)]
    levels[17:] = [(0, 0, 0, 120, 10, 0, 0)] + [(0, 0, 0, 10, 10, 1 + 12 * i, 0) for i in range(10)]
    sheet('?91?', [], 120, 20, 0, frames=levels)
    put('?90?', png(120, 20, 0x3060c0, 0xe0c040))

    paks()


def nokia():
    # GameCanvas's set: the same formats, its own names. Text banks start at ids 0, 151 and 205; the
    # entries that take arguments show them as $0, $1, $2; the help pages 47 and 64 run over several screens.
    os.makedirs(OUT, exist_ok=True)
    args = dict.fromkeys([14, 15, 51, 151, 152, 181, 182, 183, 184, 185, 187, 188, 189, 190, 193, 198], 1)
    args.update({64: 2, 155: 3, 191: 2, 192: 2, 194: 2, 195: 2, 210: 2})
    lines = [' '.join(['T%d' % i] * (60 if i in (47, 64) else 1)) + ''.join(' $%d' % a for a in range(args.get(i, 0)))
             for i in range(211)]
    languages([151, 54, 6], lines)
    font('/font_enfritdees.font', '/font_enfritdees.png', 5, 7, 0xffffff)
    font('?00?', '?01?', 5, 8, 0xffff80)
    put('?02?', png(96, 48, 0x2040a0))
    put('?03?', b'')  # loaded by no one; keeps the tracks at entries 4 to 7
    put('/splash.png', png(128, 96, 0x802020))
    for name in ['/menu.ott', '/win.ott', '/tune2.ott']:
        put(name, TUNE)
    for i in range(4, 8):  # the 17 ints are the road side colours here
        put('?0%d?' % i, track(struct.pack('>17i', *[0x2a8a2a, 0x3a9a3a] * 8, 0)))
    sheet('?10?', ['?11?', '?12?', '?13?', '?14?'], 8, 12, 0xd02020, centred=True)  # riders
    # HUD: frames 0 to 2 are the speed digits' boxes, frame 3 the whole speed box.
    sheet('?15?', ['?16?'], 18, 8, 0x4b5977, frames=[(0, 0, 0, 6, 8, 6 * i, 0) for i in range(3)] + [(0, 0, 0, 18, 8, 0, 0)])
    for uspac, strip in [('?23?', '?20?'), ('?24?', '?21?')]:  # backdrops, standing on the horizon
        sheet(uspac, [strip], 64, 16, 0x4080c0, frames=[(0, 0, 0, 64, 16, 0, -16)])
    put('?22?', png(128, 2, 0x606060))  # road, one row per stripe phase
    sheet('/objects.uspac', ['/objects.png'], 6, 10, 0xe0e0e0, centred=True)  # trackside objects
    paks()


main()
OUT += '/s40'
nokia()
