/*
 * Slash effect for a MyLayer. The constructor cuts the owner's sprite into horizontal strips
 * splitH pixels tall, and gives each strip a random direction. move pushes the strips apart by
 * moveSpeed per frame and hides the effect once the offset reaches half the owner's width. paint
 * clips to each strip in turn, draws the owner's animation or image shifted left or right, and
 * restores the original clip. Strips drop out at random as frames pass.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 劈砍效果
 */
public final class EcEffect {

	private byte splitH = 1; // 图片分割的大小
	private short splitNum; // 图片分割之后的数量
	private byte[] splitDir;// 每一块图片的移动的方向,0~1
	private boolean[] splitVisible; // 每一快图片的是否显示
	private byte moveSpeed = 2;
	private short offx = 0;
	private MyLayer owner;
	public boolean visible;// 是否显示;

	public EcEffect() {

	}

	public EcEffect(MyLayer owner, boolean isHeart) {
		this.owner = owner;
		if (this.owner == null || owner.ani==null) {
			return;
		}
		// The width of block 2 in frame 0 replaces the owner's width, and later strip widths and
		// the end condition use that value.
		short[] xywh = owner.ani.getBlockByFrame(0, 2);
		if (xywh!=null) {
			this.owner.width = xywh[2];
		}
   
		// With splitH = 1, there is one strip per pixel row of the owner's height.
		splitNum = (short) (this.owner.height / splitH);
		splitDir = new byte[splitNum];
		splitVisible = new boolean[splitNum];
		for (short i = 0; i < splitNum; i++) {
			splitDir[i] = (byte) MyTools.getRandInt(0, 1);
			splitVisible[i] = true;
		}
		visible = true;

	}

	public static EcEffect[] addToEcEffectArr(EcEffect[] ecEffectArr, EcEffect ecEffect) {
		EcEffect[] ecEffectArrNew = null;
		if (ecEffectArr == null) {
			ecEffectArrNew = new EcEffect[] { ecEffect };
		}
		else {
			ecEffectArrNew = new EcEffect[ecEffectArr.length + 1];
			System.arraycopy(ecEffectArr, 0, ecEffectArrNew, 0, ecEffectArr.length);
			ecEffectArrNew[ecEffectArrNew.length - 1] = ecEffect;
		}
		return ecEffectArrNew;

	}

	/**
	 * Shifts the elements after pos left inside the given array, then copies all but the last one.
	 * For [a,b,c] with pos 1, the input becomes [a,c,c] and [a,c] is returned. A null or
	 * one-element array returns null whatever pos is.
	 */
	public static EcEffect[] removeOneFromEcEffectArr(EcEffect[] ecEffectArr, int pos) {
		EcEffect[] ecEffectArrNew = null;
		if (ecEffectArr == null || ecEffectArr.length == 1) {
			return null;
		}
		for (int i = pos; i < ecEffectArr.length - 1; i++) {
			ecEffectArr[i] = ecEffectArr[i + 1];
		}
	
		ecEffectArrNew = new EcEffect[ecEffectArr.length - 1];
		System.arraycopy(ecEffectArr, 0, ecEffectArrNew, 0, ecEffectArr.length - 1);
		return ecEffectArrNew;

	}

	public void move() {
		if (owner == null) {
			return;
		}
		// 每桢的动画显示
		offx += moveSpeed;
		// For a width of 40, half is 20, so the effect hides after 10 moves at speed 2.
		short half = (short) (owner.width / 2);
		if (offx >= half) {
			visible = false;
		}

	}

	public void paint(Graphics g) {

		if (!visible) {
			return;
		}
		// Saved because each strip replaces the clip, and the clip is restored after the loop.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		if (owner != null) {
			DebugCenter.deBugRect(g, owner.xPosition - owner.width / 2, owner.yPosition - owner.height, owner.width,
					owner.height);
		}

		for (short i = 0; owner != null && splitVisible != null && i < splitNum; i++) {
			if (splitVisible[i]) {

				// yPosition is the sprite's bottom, so strips are counted from its top edge,
				// yPosition - height.
				int posY = owner.yPosition - owner.height + splitH * i;
				DebugCenter.deBugRect(g, owner.xPosition - owner.width / 2, posY, owner.width, splitH);
				g.setClip(((owner.xPosition - owner.width / 2)), posY, owner.width, splitH);

				if (owner.ani!=null) {
					if (splitDir[i] == 0) {
						owner.ani.setPosition((int) (owner.xPosition - offx), owner.yPosition);
						owner.ani.paint(g);
					}
					else if (splitDir[i] == 1) {
						owner.ani.setPosition((int) (owner.xPosition + offx), owner.yPosition);
						owner.ani.paint(g);
					}
					
				}
				else {
					if (splitDir[i] == 0) {
						g.drawImage(owner.roleImg, (int) (owner.xPosition - offx), owner.yPosition, Graphics.BOTTOM | Graphics.HCENTER);
					}
					else if (splitDir[i] == 1) {
						g.drawImage(owner.roleImg, (int) (owner.xPosition + offx), owner.yPosition, Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
			
			}
			// Once a strip has been drawn, it is hidden for good when MyTools.getRandInt(0, 100)
			// returns below 16.
			if (splitVisible[i]) {
				if (MyTools.getRandInt(0, 100) < 16) {
					splitVisible[i] = false;
				}
			}
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);

	}
}
