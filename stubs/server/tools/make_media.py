#!/usr/bin/env python3
"""Writes the content server's placeholder media once (the outputs are committed):
- data/img/*.png: small solid-colour PNGs, one solid shape each (zlib + struct, no imaging library);
- data/audio/*.mp3: silent MPEG-1 Layer III files (mono, 44.1 kHz, 32 kbit/s) built frame by frame;
- data/audio/tone.wav: a short quiet tone written with the wave module.
Run: python3 stubs/server/tools/make_media.py
"""
import math
import os
import struct
import wave
import zlib

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'data')

# name: (width, height, background, shape colour, shape)
IMAGES = {
    'article-blue-circle': (320, 180, (36, 73, 140), (240, 240, 240), 'circle'),
    'article-green-square': (320, 180, (30, 110, 70), (250, 230, 120), 'square'),
    'article-red-triangle': (320, 180, (150, 40, 40), (250, 250, 250), 'triangle'),
    'article-grey-bar': (320, 180, (90, 90, 100), (200, 200, 210), 'bar'),
    'article-orange-circle': (320, 180, (200, 110, 30), (60, 40, 20), 'circle'),
    'article-purple-square': (320, 180, (90, 50, 130), (230, 220, 250), 'square'),
    'video-teal-triangle': (320, 180, (20, 110, 120), (250, 250, 250), 'triangle'),
    'video-navy-circle': (320, 180, (20, 30, 70), (250, 200, 60), 'circle'),
    'slide-yellow-square': (320, 240, (230, 200, 60), (60, 60, 60), 'square'),
    'slide-cyan-circle': (320, 240, (80, 190, 210), (20, 50, 80), 'circle'),
    'slide-pink-triangle': (320, 240, (220, 120, 160), (255, 255, 255), 'triangle'),
    'podcast-brown-circle': (200, 200, (110, 70, 40), (240, 220, 190), 'circle'),
    'podcast-olive-square': (200, 200, (100, 110, 40), (245, 245, 220), 'square'),
    'podcast-indigo-triangle': (200, 200, (50, 40, 120), (220, 220, 255), 'triangle'),
    'program-dark-circle': (200, 200, (30, 30, 30), (220, 60, 60), 'circle'),
    'program-light-square': (200, 200, (220, 220, 220), (40, 80, 160), 'square'),
    'show-thumb-circle': (240, 135, (60, 60, 90), (250, 180, 80), 'circle'),
    'show-thumb-square': (240, 135, (40, 90, 60), (250, 250, 250), 'square'),
    'show-detail-bar': (480, 270, (50, 50, 60), (230, 230, 230), 'bar'),
    'flash-red-bar': (200, 200, (170, 30, 30), (255, 255, 255), 'bar'),
}


def inside(shape, x, y, w, h):
    cx, cy, r = w / 2, h / 2, min(w, h) * 0.3
    if shape == 'circle':
        return (x - cx) ** 2 + (y - cy) ** 2 <= r * r
    if shape == 'square':
        return abs(x - cx) <= r and abs(y - cy) <= r
    if shape == 'triangle':
        top, bottom = cy - r, cy + r
        if y < top or y > bottom:
            return False
        half = (y - top) / (2 * r) * r
        return abs(x - cx) <= half
    if shape == 'bar':
        return abs(y - cy) <= r * 0.35 and abs(x - cx) <= w * 0.4
    return False


def png(w, h, bg, fg, shape):
    rows = bytearray()
    for y in range(h):
        rows.append(0)
        for x in range(w):
            rows.extend(fg if inside(shape, x + 0.5, y + 0.5, w, h) else bg)

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)

    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(rows), 9)) + chunk(b'IEND', b''))


# MPEG-1 Layer III, no CRC, 32 kbit/s, 44100 Hz, no padding, mono: a frame is 144*32000/44100 = 104 bytes.
# Header, then 17 bytes of zero side information (no main data), then zero padding: every frame decodes
# to 1152 samples of silence.
MP3_FRAME = bytes([0xFF, 0xFB, 0x10, 0xC0]) + bytes(100)
MP3_FRAME_SECONDS = 1152 / 44100.0

# name: seconds
AUDIO = {
    'live': 10,
    'episode-1': 6, 'episode-2': 7, 'episode-3': 8, 'episode-4': 5, 'episode-5': 9, 'episode-6': 6,
    'flash-1': 4, 'flash-2': 5, 'flash-3': 6,
}


def mp3(seconds):
    return MP3_FRAME * int(round(seconds / MP3_FRAME_SECONDS))


def tone_wav(path, seconds=2, rate=8000, freq=440.0):
    with wave.open(path, 'wb') as out:
        out.setnchannels(1)
        out.setsampwidth(1)
        out.setframerate(rate)
        out.writeframes(bytes(int(128 + 20 * math.sin(2 * math.pi * freq * i / rate)) for i in range(seconds * rate)))


def main():
    os.makedirs(os.path.join(DATA, 'img'), exist_ok=True)
    os.makedirs(os.path.join(DATA, 'audio'), exist_ok=True)
    for name, (w, h, bg, fg, shape) in IMAGES.items():
        with open(os.path.join(DATA, 'img', name + '.png'), 'wb') as out:
            out.write(png(w, h, bg, fg, shape))
    for name, seconds in AUDIO.items():
        with open(os.path.join(DATA, 'audio', name + '.mp3'), 'wb') as out:
            out.write(mp3(seconds))
    tone_wav(os.path.join(DATA, 'audio', 'tone.wav'))


if __name__ == '__main__':
    main()
