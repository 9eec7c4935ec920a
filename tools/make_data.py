#!/usr/bin/python3
# Makes the binary data under src/main/assets for the start, the menus and the scenes: placeholder
# images (.gf = a PNG less its first 16 bytes, .jpg), animations (.av), maps (/map/*.bin) and short
# tones (.wav).
# Formats as the readers expect them: Tools.getImgBytesFromFile, Av.getData, Map.getData, Music.
# Run: /usr/bin/python3 tools/make_data.py
import io
import math
import os
import struct
import wave

from PIL import Image, ImageDraw, ImageFont

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')
FONT = '/usr/share/fonts/truetype/wqy/wqy-microhei.ttc'


def write(path, data):
	path = os.path.join(ROOT, path.lstrip('/'))
	os.makedirs(os.path.dirname(path), exist_ok=True)
	with open(path, 'wb') as f:
		f.write(data)


def font(size):
	return ImageFont.truetype(FONT, size)


def png(img):
	buf = io.BytesIO()
	img.save(buf, 'PNG')
	return buf.getvalue()


def gf(path, img):
	# Tools.getEncryptImageBytes puts the PNG signature, the IHDR length and "IHDR" back in front.
	data = png(img)
	assert data[:16] == b'\x89PNG\r\n\x1a\n\x00\x00\x00\x0dIHDR'
	write(path, data[16:])


def word(draw, xy, s, size, fill, anchor='mm'):
	if s:
		draw.text(xy, s, font=font(size), fill=fill, anchor=anchor)


def card(w, h, color, s=None, size=12, fill='white', shape='rect'):
	# One solid shape on a transparent ground, with a short word on it.
	img = Image.new('RGBA', (w, h), (0, 0, 0, 0))
	d = ImageDraw.Draw(img)
	if shape == 'circle':
		d.ellipse((0, 0, w - 1, h - 1), fill=color)
	else:
		d.rectangle((0, 0, w - 1, h - 1), fill=color)
	word(d, (w / 2, h / 2), s, size, fill)
	return img


def strip(cells, w, h, per_row=None):
	# Cells (images) side by side, per_row to a row, read row by row as Tools.drawClipImg does.
	per_row = per_row or len(cells)
	rows = (len(cells) + per_row - 1) // per_row
	img = Image.new('RGBA', (w * per_row, h * rows), (0, 0, 0, 0))
	for i, c in enumerate(cells):
		img.paste(c, ((i % per_row) * w, (i // per_row) * h))
	return img


def utf(s):
	b = s.encode('utf-8')
	return struct.pack('>H', len(b)) + b


def av(pics, res, frames, blocks, acts):
	# Av.getData: 2 bytes, version 1, pictures, resources, frames, block lists, acts; all type
	# bytes are 1, so every coordinate is a short.
	b = b'\0\0\x01' + struct.pack('>h', len(pics)) + b''.join(utf(p) for p in pics)
	b += struct.pack('>h', len(res))
	if res:
		b += bytes([1, 1, 1, 1]) + b''.join(struct.pack('>Bhhhhb', p, x, y, w, h, 0) for p, x, y, w, h in res)
	b += struct.pack('>h', len(frames))
	if frames:
		b += bytes([1, 1, 1])
		for f in frames:
			b += struct.pack('>h', len(f)) + b''.join(struct.pack('>hhh', *t) for t in f)
	b += struct.pack('>h', len(blocks))
	if blocks:
		b += bytes([1, 1, 1, 1])
		for bl in blocks:
			b += struct.pack('>h', len(bl)) + b''.join(struct.pack('>hhhhb', *k) for k in bl)
	b += struct.pack('>h', len(acts))
	if acts:
		b += bytes([1])
		for a in acts:
			b += struct.pack('>h', len(a)) + b''.join(struct.pack('>h', i) for i in a)
	return b


def walker(path, pic, color):
	# A walking body: 4 cells (down, up, left, right) of 24x32, each with a pointer to its side.
	cells = []
	for k in range(4):
		c = card(24, 32, color)
		d = ImageDraw.Draw(c)
		tri = [[(6, 22), (18, 22), (12, 30)], [(6, 10), (18, 10), (12, 2)],
			[(10, 10), (10, 22), (2, 16)], [(14, 10), (14, 22), (22, 16)]][k]
		d.polygon(tri, fill='yellow')
		cells.append(c)
	gf(os.path.dirname(path) + '/pics/' + pic.replace('.png', '.gf'), strip(cells, 24, 32))
	res = [(0, 24 * k, 0, 24, 32) for k in range(4)]
	frames = [[(-12, -32 - (f % 2), f // 2)] for f in range(8)]
	blocks = [[(-10, -10, 20, 10, 1)] for f in range(8)]
	acts = [[0, 1], [2, 3], [4, 5], [6, 7], [0], [2], [4], [6], [2, 3], [0, 1]]
	write(path, av([pic], res, frames, blocks, acts))


def bob(path, pic, img, x, y, n=2):
	# A one-picture animation (picture file pic): two frames, the second 2 px higher; act 0 shows
	# each n times.
	gf(pic.replace('.png', '.gf'), img)
	w, h = img.size
	write(path, av([os.path.basename(pic)], [(0, 0, 0, w, h)], [[(x, y, 0)], [(x, y - 2, 0)]], [],
		[[0] * n + [1] * n]))


def gamemap(path, tiles, grid, walls, bg):
	# Map.getData version 2: one full-grid layer (resIndex + 1 per cell), bgColor, all layers
	# background (frontLayerIndex -1), then the wall blocks (type 1).
	rows, cols = len(grid), len(grid[0])
	b = b'\0\0\0\x02' + struct.pack('>hhbb', cols * 32, rows * 32, 32, 32) + bytes([1]) + utf('tiles.png')
	b += struct.pack('>h', tiles) + bytes([1, 1, 1, 1])
	b += b''.join(struct.pack('>bhhhhb', 0, 32 * k, 0, 32, 32, 0) for k in range(tiles))
	b += bytes([1, 1]) + bytes(v + 1 for r in grid for v in r)
	b += struct.pack('>ib', bg, -1) + struct.pack('>h', len(walls)) + bytes([1, 1, 1, 1])
	b += b''.join(struct.pack('>hhhhb', x, y, w, h, 1) for x, y, w, h in walls)
	write(path, b)


def tone(path, freqs, secs=0.8, rate=8000):
	# 8-bit mono PCM; each frequency gets an equal share of the time.
	frames = bytearray()
	n = int(secs * rate / len(freqs))
	for f in freqs:
		for i in range(n):
			frames.append(int(128 + 60 * math.sin(2 * math.pi * f * i / rate)))
	p = os.path.join(ROOT, path.lstrip('/'))
	os.makedirs(os.path.dirname(p), exist_ok=True)
	with wave.open(p, 'wb') as w:
		w.setnchannels(1)
		w.setsampwidth(1)
		w.setframerate(rate)
		w.writeframes(bytes(frames))


def arrows(w, h, left, right):
	# Two halves: a left-pointing and a right-pointing triangle.
	img = Image.new('RGBA', (w, h), (0, 0, 0, 0))
	d = ImageDraw.Draw(img)
	hw = w // 2
	d.polygon([(hw - 2, 1), (hw - 2, h - 2), (1, h // 2)], fill=left)
	d.polygon([(hw + 1, 1), (hw + 1, h - 2), (w - 2, h // 2)], fill=right)
	return img


def corners(size, color, quads):
	# quads: a 2x2 sheet of corner marks (MyTools.fourNook / drawSelectedFrame) or one corner.
	img = Image.new('RGBA', (size, size), (0, 0, 0, 0))
	d = ImageDraw.Draw(img)
	q = size // 2 if quads else size
	t = max(2, q // 3)
	for cx, cy in ([(0, 0), (1, 0), (0, 1), (1, 1)] if quads else [(0, 0)]):
		x0, y0 = cx * q, cy * q
		x = x0 if cx == 0 else x0 + q - t
		y = y0 if cy == 0 else y0 + q - t
		d.rectangle((x0, y, x0 + q - 1, y + t - 1), fill=color)
		d.rectangle((x, y0, x + t - 1, y0 + q - 1), fill=color)
	return img


def band(w, h, color, line):
	img = Image.new('RGBA', (w, h), color)
	ImageDraw.Draw(img).line((0, h // 2, w, h // 2), fill=line)
	return img


def main():
	# --- logos, sound prompt, loading, recommended games ---
	gf('/logo/logo.gf', card(240, 80, (40, 90, 160), '小小世界', 36))
	bob('/logo/logo2.av', '/logo/logo2.png', card(200, 50, (150, 60, 30), '示例工作室', 24), -100, -25, 3)
	gf('/sys/musicicon.gf', card(48, 48, (200, 150, 30), '音乐', 14, shape='circle'))
	bob('/sys/loading.av', '/sys/pics/loading.png', card(100, 20, (60, 60, 60), '载入中……', 12), -110, -30, 4)
	bob('/tuijian/starstar.av', '/tuijian/star.png', card(48, 48, (230, 190, 0), '推荐', 14, 'black', 'circle'), -24, -24)
	gf('/tuijian/game1.gf', card(160, 90, (30, 120, 70), '示例游戏一', 20))
	gf('/tuijian/game2.gf', card(160, 90, (120, 50, 120), '示例游戏二', 20))

	# --- touch controls: the pad (neutral and one image per pressed side), enter, cancel ---
	for side in ['n', 'u', 'd', 'l', 'r']:
		img = card(60, 60, (90, 90, 90, 150), shape='circle')
		d = ImageDraw.Draw(img)
		tris = {'u': [(22, 20), (38, 20), (30, 6)], 'd': [(22, 40), (38, 40), (30, 54)],
			'l': [(20, 22), (20, 38), (6, 30)], 'r': [(40, 22), (40, 38), (54, 30)]}
		for s, t in tris.items():
			d.polygon(t, fill='yellow' if s == side else 'white')
		gf('/touch/point_dir_%s.gf' % side, img)
	gf('/touch/point_e_a.gf', card(50, 50, (40, 150, 60, 190), '确定', 14, shape='circle'))
	gf('/touch/point_r_a.gf', card(50, 50, (180, 50, 40, 190), '取消', 14, shape='circle'))
	for n, color, s in [('menu', (140, 90, 40), '菜单'), ('map', (40, 90, 170), '地图'),
			('fly', (30, 150, 160), '飞行'), ('sms', (190, 150, 20), '商城')]:
		gf('/touch/%s_a.gf' % n, card(32, 32, color + (200,), s, 11, shape='circle'))

	# --- tool images (MyTools.loadToolsRes, message boxes, lists, bars) ---
	glyphs = '命气攻击防御身法暴击材料当前称号条件炼丹经验等级银两元宝/：奖励所需速度'
	gf('/sys/sys_zk.gf', strip([card(12, 12, (0, 0, 0, 0), g, 11, (255, 230, 120)) for g in glyphs], 12, 12, 12))
	gf('/sys/uinum01.gf', strip([card(7, 10, (0, 0, 0, 0), c, 10, 'white') for c in '0123456789-/+'], 7, 10))
	gf('/sys/arrow05.gf', arrows(24, 12, (150, 150, 150), (80, 220, 80)))
	gf('/sys/uitoparrow03.gf', arrows(24, 12, (255, 220, 60), (255, 220, 60)))
	gf('/sys/uitoparrow01.gf', arrows(32, 16, (255, 200, 40), (255, 200, 40)))
	gf('/sys/uitoptitleback01.gf', band(8, 20, (120, 50, 25), (160, 80, 40)))
	gf('/sys/uitoptitleback02.gf', band(8, 20, (110, 40, 20), (150, 70, 35)))
	gf('/sys/uiK02.gf', corners(8, (230, 190, 90), False))
	gf('/sys/uiK04.gf', corners(16, (230, 190, 90), True))
	gf('/sys/uif02.gf', corners(16, (255, 240, 0), True))
	gf('/sys/uisb02.gf', card(13, 8, (190, 110, 60)))
	gf('/sys/uibg01.gf', card(16, 16, (110, 85, 55)))
	gf('/sys/uibutton02.gf', strip([card(40, 22, (40, 140, 60), '确定', 13), card(40, 22, (170, 50, 40), '返回', 13)], 40, 22))
	for n, color in [(1, (220, 40, 40)), (2, (40, 90, 230)), (3, (40, 190, 60))]:
		gf('/sys/uislot0%d.gf' % n, card(10, 5, color))
	gf('/sys/uislotbg01.gf', strip([card(9, 9, (50, 35, 20)), card(9, 9, (90, 70, 40))], 9, 9))
	# wide and tall enough to back the text pages (x 20..460, from under the title to above the footer)
	bg = Image.new('RGB', (448, 248), (70, 50, 35))
	ImageDraw.Draw(bg).ellipse((124, 44, 324, 204), fill=(95, 70, 45))
	buf = io.BytesIO()
	bg.save(buf, 'JPEG', quality=70)
	write('/sys/uibg03.jpg', buf.getvalue())
	titles = ['属性', '技能', '装备', '物品', '称号', '炼丹', '任务', '商店', '系统', '宠物', '强化', '商城', '购买']
	for n, s in enumerate(titles, 1):
		gf('/sys/uitoptitle%02d.gf' % n, card(64, 18, (0, 0, 0, 0), s, 15, (255, 240, 120)))

	# --- status menu (System_Menu): background bar, 9 icon cells, 9 word rows ---
	# bars overlap by 9 px (System_Menu: space = 9 - hei(9) + 9), so each has an outline
	bar = card(104, 34, (150, 90, 40, 235))
	ImageDraw.Draw(bar).rectangle((0, 0, 103, 33), outline=(60, 30, 10), width=2)
	gf('/sys/uibutton06.gf', bar)
	entries = ['属性', '宠物', '技能', '装备', '物品', '称号', '任务', '炼丹', '系统']
	hues = [(200, 60, 60), (230, 130, 50), (200, 180, 40), (90, 170, 60), (40, 160, 150),
		(50, 110, 200), (110, 80, 200), (180, 70, 170), (120, 120, 120)]
	gf('/sys/uiicon001.gf', strip([card(24, 24, c, e[0], 14, shape='circle') for e, c in zip(entries, hues)], 24, 24))
	gf('/sys/uic24.gf', strip([card(72, 16, (0, 0, 0, 0), e, 14, (255, 240, 200)) for e in entries], 72, 16, 1))

	# --- icon sheet 1 (items, equips, materials, skills, hearts, sms item) and its grey twin ---
	icons = [('草', (60, 170, 60)), ('芝', (140, 60, 160)), ('丹', (220, 170, 30)), ('信', (150, 100, 50)),
		('书', (50, 90, 180)), ('剑', (160, 110, 60)), ('衣', (120, 170, 220)), ('帽', (220, 200, 80)),
		('剑', (180, 180, 190)), ('鞋', (190, 150, 100)), ('佩', (80, 190, 150)), ('戒', (200, 120, 60)),
		('套', (140, 90, 50)), ('带', (150, 40, 40)), ('矿', (90, 90, 100)), ('皮', (170, 120, 70)),
		('玉', (60, 200, 200)), ('符', (210, 40, 40)), ('火', (240, 110, 20)), ('春', (240, 120, 170)),
		('心', (200, 60, 90)), ('金', (200, 170, 40)), ('封', (230, 230, 230)), ('?', (100, 100, 100))]
	gf('/icon/icon_1.gf', strip([card(16, 16, c, s, 12, 'black' if sum(c) > 500 else 'white') for s, c in icons], 16, 16, 12))
	gf('/icon/icon_12.gf', strip([card(16, 16, (110, 110, 110), '?', 12) for s in icons], 16, 16, 12))

	# --- faces and bodies ---
	gf('/face/f_hero.gf', card(48, 48, (40, 80, 200), '云飞', 16))
	gf('/face/f_npc11.gf', card(48, 48, (130, 90, 50), '村长', 16))
	for n, s, color in [(11, '村', (130, 90, 50)), (12, '商', (200, 160, 40)), (13, '铁', (110, 110, 120)),
			(14, '猎', (60, 130, 50)), (15, '道', (70, 110, 180)), (16, '仙', (220, 120, 170))]:
		gf('/role/npc%d.gf' % n, card(24, 32, color, s, 14))
	walker('/role/hero.av', 'hero.png', (40, 80, 200))
	walker('/role/fly.av', 'fly.png', (150, 200, 250))
	walker('/role/npc17.av', 'npc17.png', (30, 140, 120))
	# battle body: acts 0-6 (stand, attack, item, hurt, attacked, death, skill), 4 frames each
	acts = [('立', (40, 80, 200)), ('攻', (230, 120, 30)), ('物', (60, 170, 60)), ('伤', (30, 40, 120)),
		('击', (210, 40, 40)), ('亡', (100, 100, 100)), ('技', (150, 60, 200))]
	gf('/battle/pics/hero_b.gf', strip([card(32, 48, c, s, 18) for s, c in acts], 32, 48))
	write('/battle/hero_b.av', av(['hero_b.png'], [(0, 32 * k, 0, 32, 48) for k in range(7)],
		[[(-16, -48, k)] for k in range(7)], [[(-16, -48, 32, 48, 1)] for k in range(7)],
		[[k] * 4 for k in range(7)]))
	field = Image.new('RGB', (480, 320), (110, 160, 210))
	ImageDraw.Draw(field).rectangle((0, 130, 479, 319), fill=(90, 130, 60))
	gf('/battle/bg.gf', field)

	# --- emotion bubbles: acts 0 "！", 1 "？", 2 "…", 24 frames each ---
	gf('/emotion/pics/em.gf', strip([card(20, 20, c, s, 14, 'black', 'circle') for s, c in
		[('！', (255, 220, 0)), ('？', (120, 200, 255)), ('…', (255, 255, 255))]], 20, 20))
	write('/emotion/em.av', av(['em.png'], [(0, 20 * k, 0, 20, 20) for k in range(3)],
		[[(-10, -20, k)] for k in range(3)], [], [[k] * 24 for k in range(3)]))

	# --- maps: tiles 0 grass, 1 path, 2 house wall, 3 dark grass, 4 rock, 5 exit ---
	tiles = [(80, 150, 60), (200, 180, 120), (130, 70, 40), (50, 110, 50), (110, 110, 110), (240, 230, 120)]
	sheet = strip([card(32, 32, c) for c in tiles], 32, 32)
	gf('/map/pics/tiles.gf', sheet)
	gf('/map/pictures/tiles.gf', sheet)
	g1 = [[0] * 20 for r in range(15)]
	for r in range(2, 5):
		for c in range(2, 6):
			g1[r][c] = 2
	for c in range(5, 20):
		g1[7][c] = 1
	for r in range(7, 13):
		g1[r][5] = 1
	for r in range(6, 9):
		g1[r][19] = 5
	gamemap('/map/s1.bin', 6, g1, [(64, 64, 128, 96)], 0x204020)
	g2 = [[3] * 20 for r in range(15)]
	for r in range(2, 4):
		for c in range(14, 16):
			g2[r][c] = 4
	for r in range(6, 9):
		g2[r][0] = 5
	gamemap('/map/s2.bin', 6, g2, [(448, 64, 64, 64)], 0x203010)

	# --- music: plain tones (Music plays .wav as audio/x-wav) ---
	tone('/music/s1.wav', [440, 494, 523, 494])
	tone('/music/s2.wav', [330, 392, 330, 294])
	tone('/music/battle.wav', [523, 0, 523, 659])
	tone('/music/win.wav', [523, 659, 784])
	tone('/music/lose.wav', [392, 330, 262])


if __name__ == '__main__':
	main()
