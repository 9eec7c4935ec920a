#!/usr/bin/python3
# Makes the rest of the binary data under src/main/assets: placeholder images (.gf = a PNG less its
# first 16 bytes) and animations (.av) for the battle, the first scene's boxes, monsters and
# gathering, and the status pages. Their text tables are plain files under bin/.
# Formats as the readers expect them: Tools.getImgBytesFromFile, Av.getData.
# Run: /usr/bin/python3 tools/make_play_data.py
import os

from PIL import Image, ImageDraw

from make_data import av, font, png, strip, write


def gf(path, img):
	# Tools.getEncryptImageBytes puts the PNG signature, the IHDR length and "IHDR" back in front.
	data = png(img)
	assert data[:16] == b'\x89PNG\r\n\x1a\n\x00\x00\x00\x0dIHDR'
	write(path.replace('.png', '.gf'), data[16:])


def blank(w, h):
	return Image.new('RGBA', (w, h), (0, 0, 0, 0))


def word(img, s, size, fill, stroke=None, xy=None):
	d = ImageDraw.Draw(img)
	xy = xy or (img.width / 2, img.height / 2)
	if stroke:
		d.text(xy, s, font=font(size), fill=fill, anchor='mm', stroke_width=1, stroke_fill=stroke)
	else:
		d.text(xy, s, font=font(size), fill=fill, anchor='mm')
	return img


def card(w, h, color, s=None, size=12, fill='white', shape='rect'):
	# One solid shape on a transparent ground, with a short word on it.
	img = blank(w, h)
	d = ImageDraw.Draw(img)
	if shape == 'circle':
		d.ellipse((0, 0, w - 1, h - 1), fill=color)
	elif shape == 'round':
		d.rounded_rectangle((0, 0, w - 1, h - 1), 3, fill=color)
	else:
		d.rectangle((0, 0, w - 1, h - 1), fill=color)
	if s:
		word(img, s, size, fill)
	return img




def paletted(img, ground):
	# A paletted PNG (IHDR, PLTE, IDAT, IEND): ColorTools.toGray greys its PLTE for a disabled
	# button.
	rgb = Image.new('RGB', img.size, ground)
	rgb.paste(img, (0, 0), img)
	return rgb.convert('P', palette=Image.ADAPTIVE, colors=16)






def sheet_av(path, pic, cells, w, h, x, y, acts, block=None):
	# An animation whose frame n shows cell n of one picture (in the pics folder beside the .av)
	# at (x, y) from the anchor; block (x, y, w, h) of type 1 goes in every frame's list.
	gf(os.path.dirname(path) + '/pics/' + pic, strip(cells, w, h))
	res = [(0, w * k, 0, w, h) for k in range(len(cells))]
	frames = [[(x, y, k)] for k in range(len(cells))]
	blocks = [[block + (1,)] for k in range(len(cells))] if block else []
	write(path, av([pic], res, frames, blocks, acts))


def enemy(path, pic, color, s):
	# Battle body, acts 0 stand, 1 attack, 2 item, 3 hurt, 4 attacked, 5 death, 6 skill, four
	# frames each (the steps files name frames 0-3); cells stand, attack, hurt, dead of 40x28.
	looks = [color, (230, 140, 40), (200, 40, 40), (70, 70, 70)]
	cells = [card(40, 28, c, s, 16, shape='round') for c in looks]
	gf(os.path.dirname(path) + '/pics/' + pic, strip(cells, 40, 28))
	res = [(0, 40 * k, 0, 40, 28) for k in range(4)]
	look = [0, 1, 0, 2, 2, 3, 1]
	frames = []
	for a in range(7):
		for dy in (0, -1, -2, -1):
			frames.append([(-20, -28 + dy, look[a])])
	blocks = [[(-20, -28, 40, 28, 1)] for f in frames]
	acts = [[4 * a + k for k in range(4)] for a in range(7)]
	write(path, av([pic], res, frames, blocks, acts))


def burst(n, size, color, shape):
	# n cells of a growing shape.
	cells = []
	for k in range(n):
		c = blank(size, size)
		d = ImageDraw.Draw(c)
		r = size * (k + 2) // (2 * (n + 1))
		m = size // 2
		if shape == 'ring':
			d.ellipse((m - r, m - r, m + r, m + r), outline=color, width=3)
		elif shape == 'plus':
			d.rectangle((m - r, m - 2, m + r, m + 2), fill=color)
			d.rectangle((m - 2, m - r, m + 2, m + r), fill=color)
		else:
			d.ellipse((m - r, m - r, m + r, m + r), fill=color)
		cells.append(c)
	return cells


def digits(w, h, size, color, stroke):
	# A 12-cell number strip for Tools.drawNumberImage: 0-9, then '-' and '+'.
	return strip([word(blank(w, h), s, size, color, stroke) for s in '0123456789-+'], w, h)


def battle():
	enemy('/enemy/wolf.av', 'wolf.png', (120, 110, 100), '狼')
	enemy('/enemy/wolfking.av', 'wolfking.png', (90, 40, 120), '狼王')
	# Effects under /skill/ (pictures /skill/pics/): act 0 only, frames as effectStep names them.
	slash = []
	for k in range(2):
		c = blank(24, 24)
		ImageDraw.Draw(c).line((2 + 4 * k, 22, 22 - 4 * k, 2), fill='white', width=4)
		slash.append(c)
	sheet_av('/skill/slash.av', 'slash.png', slash, 24, 24, -12, -12, [[0, 1]])
	sheet_av('/skill/fire.av', 'fire.png', burst(4, 24, (255, 120, 0), 'disc'), 24, 24, -12, -12, [[0, 1, 2, 3]])
	sheet_av('/skill/heal.av', 'heal.png', burst(3, 24, (40, 220, 80), 'plus'), 24, 24, -12, -12, [[0, 1, 2]])
	# Battle_Action: hit sparks and the dead enemy's fade.
	sheet_av('/battle/beAtk.av', 'beatk.png', burst(3, 16, (255, 230, 0), 'disc'), 16, 16, -8, -8, [[0, 1, 2]])
	fade = [card(40, 40, (90, 90, 90, 255 - 50 * k), shape='circle') for k in range(4)]
	sheet_av('/battle/disapper.av', 'disapper.png', fade, 40, 40, -20, -36, [[0, 1, 2, 3]])
	# Battle_Command menu at the screen centre, act = item (0 attack, 1 skill, 2 retreat, 3 auto,
	# 4 goods, 5 moment kill). Left adds one to the item, so the row runs 4 3 2 1 0; 5 sits above.
	names = ['攻击', '技能', '撤退', '自动', '物品', '秒杀']
	cells = [card(44, 20, (40, 50, 110), s, 13, shape='round') for s in names]
	cells += [card(44, 20, (250, 200, 40), s, 13, 'black', shape='round') for s in names]
	gf('/battle/pics/battlemenu.png', strip(cells, 44, 20, 6))
	res = [(0, 44 * (k % 6), 20 * (k // 6), 44, 20) for k in range(12)]
	place = {4: (-116, 96), 3: (-69, 96), 2: (-22, 96), 1: (25, 96), 0: (72, 96), 5: (-22, 72)}
	frames = [[(place[j][0], place[j][1], j + (6 if j == a else 0)) for j in range(6)] for a in range(6)]
	write('/battle/battleMenu.av', av(['battlemenu.png'], res, frames, [], [[a] for a in range(6)]))
	# NumberEffects strips and the dodge word.
	gf('/battle/hpNum1.png', digits(9, 12, 12, (255, 70, 50), 'black'))
	gf('/battle/num08.png', digits(9, 12, 12, (90, 160, 255), 'black'))
	gf('/battle/hpNum2.png', digits(12, 16, 16, (255, 220, 0), (120, 0, 0)))
	gf('/battle/miss.png', card(40, 16, (60, 60, 60), '闪避', 12, shape='round'))
	# Battle frame corners (MyTools.fourNook mirrors the whole image) and the target pointer
	# (only its lower half is drawn).
	k5 = blank(8, 8)
	ImageDraw.Draw(k5).rectangle((0, 0, 7, 2), fill=(250, 200, 60))
	ImageDraw.Draw(k5).rectangle((0, 0, 2, 7), fill=(250, 200, 60))
	gf('/sys/uiK5.png', k5)
	arrow = blank(16, 32)
	ImageDraw.Draw(arrow).polygon([(1, 17), (14, 17), (8, 30)], fill=(255, 230, 0), outline='black')
	gf('/sys/arrow02.png', arrow)
	# Bar labels (battle and status pages).
	gf('/sys/uic02.png', card(24, 12, (170, 30, 30), '生命', 10))
	gf('/sys/uic03.png', card(24, 12, (30, 60, 170), '内力', 10))
	gf('/sys/uic04.png', card(24, 12, (30, 120, 40), '经验', 10))


def scene():
	# Encounter flash at the lead role (Game.enterBattle).
	sheet_av('/sys/yudi.av', 'yudi.png', burst(3, 64, 'white', 'ring') * 2, 64, 64, -32, -44, [[0, 1, 2, 3, 4, 5]])
	# Visible map monster: acts 0-3 walk, 4-7 stand (down, up, left, right); foot block type 1.
	cells = []
	for k in range(4):
		c = card(24, 24, (150, 30, 30), '怪', 12, shape='round')
		tri = [[(8, 19), (16, 19), (12, 23)], [(8, 5), (16, 5), (12, 1)],
			[(5, 8), (5, 16), (1, 12)], [(19, 8), (19, 16), (23, 12)]][k]
		ImageDraw.Draw(c).polygon(tri, fill='yellow')
		cells.append(c)
	gf('/sys/pics/mingguai.png', strip(cells, 24, 24))
	res = [(0, 24 * k, 0, 24, 24) for k in range(4)]
	frames = [[(-12, -24 - (f % 2), f // 2)] for f in range(8)]
	blocks = [[(-12, -12, 24, 12, 1)] for f in range(8)]
	acts = [[0, 1], [2, 3], [4, 5], [6, 7], [0], [2], [4], [6]]
	write('/sys/mingguai.av', av(['mingguai.png'], res, frames, blocks, acts))
	# Treasure boxes: acts 0 closed, 1 open, 2 opening; box01 free (brown), box02 locked (purple).
	for name, color, s in (('box01', (150, 90, 30), '宝'), ('box02', (110, 40, 150), '锁')):
		shut = card(24, 20, color, s, 12, shape='round')
		ImageDraw.Draw(shut).rectangle((0, 16, 23, 17), fill=(250, 210, 60))
		half = card(24, 20, color, shape='round')
		ImageDraw.Draw(half).rectangle((3, 3, 20, 8), fill=(40, 20, 10))
		opened = card(24, 20, color, shape='round')
		ImageDraw.Draw(opened).rectangle((3, 3, 20, 14), fill=(40, 20, 10))
		sheet_av('/sys/' + name + '.av', name + '.png', [shut, half, opened], 24, 20, -12, -20,
			[[0], [2], [0, 1, 2]], (-12, -12, 24, 12))
	# Upgrade sparkle (MyTools.openProcess) and the pet page animation (act 6 is shown).
	sheet_av('/sys/qianghua.av', 'qianghua.png', burst(3, 32, (255, 240, 120), 'plus'), 32, 32, -16, -32, [[0, 1, 2]])
	pet = [card(24, 24, (120, 200, 255), '灵', 12, 'black', 'circle'), card(24, 24, (160, 220, 255), '灵', 12, 'black', 'circle')]
	sheet_av('/sys/petani01.av', 'petani01.png', pet, 24, 24, -12, -24, [[0, 1]] * 7)
	# Gathering marks over the lead role (dig, hunt, gather) and the task sign over an NPC
	# (act = task state: 0 can take, 1 doing, 2 done).
	for name, color, s in (('caikuang', (110, 110, 120), '挖'), ('dalie', (140, 90, 40), '猎'), ('caiji', (40, 140, 60), '采')):
		sheet_av('/av/' + name + '.av', name + '.png', [card(16, 16, color, s, 12, shape='round')] * 2, 16, 16, -8, -16, [[0, 1]])
	signs = [card(14, 16, (250, 210, 0), '!', 14, 'black', 'round'), card(14, 16, (200, 220, 255), '?', 14, 'black', 'round'),
		card(14, 16, (60, 200, 80), '√', 12, 'black', 'round')]
	sheet_av('/av/renwu01.av', 'renwu01.png', signs, 14, 16, -7, -16, [[0], [1], [2]])
	# Ending banner (story.txt end1Back).
	gf('/story/end1.png', card(480, 48, (20, 30, 80), '剧终', 28, (250, 220, 120)))


def pages():
	# Status pages: name plates, face, inner-skill name, pet name, equipment slot words.
	gf('/sys/uiname01.png', card(48, 16, (60, 35, 20), '云飞', 13, (255, 230, 150), 'round'))
	gf('/sys/in01.png', card(56, 16, (40, 60, 90), '云飞内息', 12, (220, 240, 255), 'round'))
	gf('/sys/petname01.png', card(48, 16, (30, 90, 120), '小灵', 13, (220, 250, 255), 'round'))
	face = card(64, 64, (240, 200, 160), shape='circle')
	ImageDraw.Draw(face).chord((4, 2, 59, 40), 180, 360, fill=(40, 30, 20))
	gf('/sys/uicha01.png', word(face, '云飞', 14, (80, 40, 20), xy=(32, 44)))
	slots = ['武器', '衣服', '帽子', '鞋子', '项链', '戒指', '手套', '腰带']
	gf('/sys/uic09.png', strip([word(blank(32, 16), s, 12, (255, 240, 200), (60, 30, 10)) for s in slots], 32, 16))
	# Buttons the code greys (ColorTools.toGray works on a PLTE) when they cannot be used.
	gf('/sys/uibutton01.png', paletted(card(48, 20, (230, 120, 20), '升级', 13, 'white', 'round'), (218, 199, 120)))
	gf('/sys/uibutton03.png', paletted(card(48, 20, (30, 150, 60), '合成', 13, 'white', 'round'), (218, 199, 120)))
	# Title-list mark, upgrade slot bracket, mall treasure/silver marks.
	gf('/sys/uibutton04.png', card(16, 16, (140, 90, 40), shape='round'))
	gf('/sys/uiK03.png', card(4, 22, (250, 240, 225)))
	gf('/sys/uititlep01.png', strip([card(24, 24, (250, 200, 30), '宝', 13, 'black', 'circle'),
		card(24, 24, (200, 200, 210), '银', 13, 'black', 'circle')], 24, 24))


battle()
scene()
pages()
