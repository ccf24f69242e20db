#!/usr/bin/env python3
"""Writes a solid-colour placeholder PNG into src/main/res/drawable/ for every drawable that the
Java code (R.drawable.X), the resources (@drawable/X) or the flag look-ups (img_country_<code> in
R.java) name and that has no file yet. Run from anywhere: python3 tools/placeholders.py"""
import colorsys, glob, os, re, struct, zlib, hashlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
# lightness change of a state variant against its normal drawable; None: a grey
STATES = {'pressed': -.13, 'clicked': -.13, 'selected': .2, 'focused': .15, 'highlighted': .15, 'on': .15,
          'off': -.1, 'disabled': None, 'gray': None, 'bw': None}

def png(path, w, h, rgb):
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    rows = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))

def colour(name):
    m = re.match(r'img_country_([a-z]+)$', name)
    if m:  # flags: hue, shade and saturation all follow the letters of the code
        n = sum((ord(c) - 96) * 27 ** i for i, c in enumerate(m.group(1)))
        return colorsys.hls_to_rgb((n * 0.61803) % 1, 0.25 + (n % 5) * 0.07, 0.45 + (n % 3) * 0.2)
    parts = name.split('_')
    state = parts[-1] if parts[-1] in STATES else None
    base = '_'.join(parts[:-1]) if state else name
    h = int(hashlib.md5(base.encode()).hexdigest(), 16)
    hue, light = h % 1000 / 1000, 0.3 + (h // 1000) % 3 * 0.05
    if state and STATES[state] is None:  # disabled / gray / black-and-white: a grey
        return colorsys.hls_to_rgb(hue, 0.45, 0.05)
    return colorsys.hls_to_rgb(hue, light + (STATES[state] if state else 0), 0.6)

def names():
    found = set()
    for f in glob.glob(os.path.join(ROOT, 'src/main/java/**/*.java'), recursive=True):
        found |= set(re.findall(r'\bR\.drawable\.(\w+)', open(f, encoding='utf-8').read()))
    for f in glob.glob(os.path.join(RES, '**/*.xml'), recursive=True) + [os.path.join(ROOT, 'src/main/AndroidManifest.xml')]:
        found |= set(re.findall(r'@drawable/(\w+)', open(f, encoding='utf-8').read()))
    r = open(os.path.join(ROOT, 'src/main/java/com/dordario/motiontennis/R.java'), encoding='utf-8').read()
    return found | set(re.findall(r'\b(img_country_\w+)=', r))

have = {os.path.basename(f).split('.')[0] for f in glob.glob(os.path.join(RES, 'drawable*/*'))}
os.makedirs(os.path.join(RES, 'drawable'), exist_ok=True)
for name in sorted(names() - have):
    wide = re.search(r'button|btn|bg|background|bar|tab', name)
    png(os.path.join(RES, 'drawable', name + '.png'), 144 if wide else 48, 48,
        [int(c * 255) for c in colour(name)])
    print('wrote', name)
