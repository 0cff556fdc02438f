# Makes the small media files in files/ (run once: python3 make_files.py).
import os, struct, zlib, zipfile
d = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'files')
os.makedirs(d, exist_ok=True)

def png(name, w, h, rgb, band=None):
    rows = b''
    for y in range(h):
        c = band if band and (y * 4 // h) % 2 else rgb
        rows += b'\x00' + bytes(c) * w
    def chunk(t, data):
        return struct.pack('>I', len(data)) + t + data + struct.pack('>I', zlib.crc32(t + data) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')
    open(os.path.join(d, name), 'wb').write(data)

for i, c in enumerate([(230, 90, 120), (80, 160, 220), (240, 190, 60), (110, 190, 110)], 1):
    png('avatar%d.png' % i, 64, 64, c)
    png('thumb%d.png' % i, 160, 90, c, (255, 255, 255))
for i, c in enumerate([(250, 120, 160), (120, 200, 250), (200, 160, 250)], 1):
    png('default%d.png' % i, 64, 64, c)
png('cover1.png', 240, 130, (60, 120, 200), (90, 150, 230))
png('team1.png', 64, 64, (200, 80, 40))
png('conf1.png', 240, 130, (150, 60, 160), (180, 90, 190))
png('live1.png', 240, 130, (200, 40, 40), (230, 80, 80))
png('ad1.png', 240, 130, (40, 40, 40), (90, 90, 90))

def box(t, data):
    return struct.pack('>I', 8 + len(data)) + t + data
for n, k in (('sample1.mp4', 1), ('sample2.mp4', 2), ('live1.mp4', 3)):
    mdat = bytes((i * 7 + k) & 0xff for i in range(4000))
    open(os.path.join(d, n), 'wb').write(box(b'ftyp', b'isom\x00\x00\x02\x00isomiso2mp41') + box(b'free', b'') + box(b'mdat', mdat))
frame = b'\xff\xfb\x90\x64' + bytes(413)
for n in ('song1.mp3', 'song2.mp3', 'song3.mp3'):
    open(os.path.join(d, n), 'wb').write(frame * 10)
with zipfile.ZipFile(os.path.join(d, 'app-2.8.0.apk'), 'w') as z:
    z.writestr('META-INF/MANIFEST.MF', 'Manifest-Version: 1.0\n')
open(os.path.join(d, 'mission-help.html'), 'w').write('<html><body><p>Team missions: sign in daily and upload videos to earn team experience.</p></body></html>\n')
open(os.path.join(d, 'site.html'), 'w').write('<html><body><p>Dance videos, events and teams: a page of the site.</p></body></html>\n')
