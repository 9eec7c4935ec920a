/*
 * Represents a map building drawn either as a single image or as an animation, along with
 * collision blocks stored as flat x, y, w, h quadruples relative to the building's anchor point.
 * getBlock turns these into world positions, and paintBlock outlines them. For animated buildings,
 * paint also draws the team roles' reflections clipped to the mirror blocks, using SpriteLayer and
 * Config state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Building
{
	public static final byte TYPE_IMG = 0;
	public static final byte TYPE_ANI = 1;

	public byte type;
	public String	filename;
	/**
	 * Bounding box as x offset, y offset, width and height relative to the anchor.
	 */
	public short[] size;
	public Animate ani;

	private Image img;
	private short[] block;
	short[] aniBlock;
	 boolean haveGetAniBlock;
	Image alphaImg;
	
	public Building(Animate a,short[] block)
	{
		type = 1;
		ani = a;
		if (ani!=null){
			this.size = ani.av.getMaxSize();
		}
		this.block = block;
	}

	public Building(Image img,short[] b) {
		type = 0;
		this.img = img;
		this.block = b;
      if (img!=null) {
         // The image is anchored at its bottom centre, so a 40x60 image gives {-20,-60,40,60},
         // which matches the BOTTOM|HCENTER drawing in paint.
         this.size = new short[] {(short)(-img.getWidth()/2),(short)(-img.getHeight()),(short)(img.getWidth()), (short)(img.getHeight())};
      }
	}

	/**
	 * Returns a new array with each block's x and y shifted by the given position, leaving width
	 * and height as they are; for example, block {-10,-5,20,5} at (100,200) gives {90,195,20,5}. A
	 * building type other than 0 or 1 returns null.
	 */
	public short[] getBlock(int x, int y,int type) {
		short[] b = null;
		switch (this.type) {
		case TYPE_IMG:
			if (img != null && block != null) {
				b = new short[block.length];
				System.arraycopy( block , 0 , 
						b , 0, block.length );
				for (int i = 0; i < b.length; i=i+4) {
					b[i] += x;
					b[i + 1] += y;
				}
			}
			
		case TYPE_ANI://动画
			break;
		default:
			return b;
		}
		// When block data exists and the requested type is 0 or 1, the copied offsets are the
		// result; otherwise an animation's own rectangle box for that type is used.
		if (block!=null && (type==1 ||type==0)){
			b = new short[block.length];
			System.arraycopy( block , 0 , 
						b , 0, block.length );
			for (int i = 0; i < b.length; i = i + 4) {
				b[i] += x;
				b[i + 1] += y;
			}
		} else {
			if (ani!=null){
				b = ani.av.getRectBox(0,0,x,y,type);
			}
		}
		return b;
	}

	public void paintBlock(Graphics g, int x, int y) {
		g.setColor(0xff0000);//#1.红色
		switch (type) {
		case TYPE_IMG:
			// Outlines every block in red at the given position.
			for (int i = 0; block != null && i < block.length; i=i+4) {
				g.drawRect(block[i] + x, block[i + 1] + y, block[i + 2], block[i + 3]);
			}
			break;
		case TYPE_ANI://动画
			if (block!=null){
				for (int i = 0; block!=null && i < block.length; i=i+4) {
					g.drawRect(block[i] + x, block[i + 1] + y, block[i + 2], block[i + 3]);
				}
			} else if (ani != null) {
				ani.xPosition = (short) x;
				ani.yPosition = (short) y;
				ani.paintBlock(g);
			}
			break;
		}
	}

	public short[] getSize() {
		return size;
	}

	public void nextFrame(boolean forward) {
		if (type == TYPE_ANI) {
			if (ani != null) {
				ani.nextFrame(forward);
			}
		}
	}

	public void paint(Graphics g, int x, int y) {
		switch (type) {
		case TYPE_IMG:
			if (img != null) {
				g.drawImage(img, x, y, Graphics.BOTTOM | Graphics.HCENTER);
			}
			break;
		case TYPE_ANI://动画
			if (ani != null) {
				ani.xPosition = (short) x;
				ani.yPosition = (short) y;
				ani.paint(g);
				
				//绘制队伍角色在镜面中的倒影
				if (SpriteLayer.self.teamRoles !=null && Config.cutAvImg==0 && Config.useGlassMirror && !SpriteLayer.self.teamRoles[0].inSky){
					//先取得镜像对应位置
					short[] mirrorBlock = getBlock(x,y,SpriteLayer.mirrorBlockType);
					if (mirrorBlock!=null){
						MyLayer[] mls = null;
						// With more than one role, they are copied into a separate array and
						// sorted before drawing, so reflections overlap in sorted order.
						if (SpriteLayer.self.teamRoles.length>1){
							mls = new MyLayer[SpriteLayer.self.teamRoles.length];
							for (int i = 0;i<SpriteLayer.self.teamRoles.length;i++){
								mls[i] = SpriteLayer.self.teamRoles[i];
							}
							SpriteLayer.self.sortSprite(mls,1);
						} else {
							mls = SpriteLayer.self.teamRoles;
						}
						
						for (int i=0;i<mls.length;i++){
							MyLayer ml = mls[i];
							if (ml.visible){
								short mlX = ml.xPosition;
								// Reflects the role about the building's y; with y 200 and a role
								// at 180, the reflection is drawn at 220.
								int y2 = 2*y-ml.yPosition;//以y为镜像轴
								int mirrorAct = SpriteLayer.getMirrorAct(ml.ani.getActID());
								short[] tempSize = ml.ani.getMaxSize();
								for (int j=0;j< mirrorBlock.length-3;j=j+4){
									// A reflection is drawn once for each mirror block that
									// overlaps the role's reflected maximum-size box.
									if (Tools.checkBoxInter(mirrorBlock[j],mirrorBlock[j+1],mirrorBlock[j+2],mirrorBlock[j+3],tempSize[0]+mlX,tempSize[1]+y2,tempSize[2],tempSize[3])){
										int oldX = g.getClipX();
										int oldY = g.getClipY();
										int oldW = g.getClipWidth();
										int oldH = g.getClipHeight();
										// Clips to the mirror block so the reflection shows only
										// inside it; the saved clip is restored afterwards.
										g.setClip(mirrorBlock[j],mirrorBlock[j+1],mirrorBlock[j+2],mirrorBlock[j+3]);
										if (Config.useAlphaMirror){
											if (ml.ani.av.imgInMirror==null){
												// The alpha images are created the first time they
												// are needed, and useWhichImg is set back to 0 after
												// painting so the normal sprite drawing is
												// unaffected.
												ml.ani.av.createAlphaPics(80,2);//创建镜像用的透明图片
											}
											ml.ani.av.useWhichImg = 2;
										}
										int frameIndex = ml.ani.getFrame();
										int lenframeIndex = ml.ani.getFrameLength(mirrorAct);
										// The mirror action may have fewer frames than the current
										// one; for example, frame 5 against a 4-frame action is
										// clamped to 3.
										if (frameIndex>lenframeIndex-1){
											frameIndex = ml.ani.getFrameLength(mirrorAct)-1;
										}
										ml.ani.av.paint(g,mirrorAct,frameIndex,mlX,y2,false);
										ml.ani.av.useWhichImg = 0;
										g.setClip(oldX,oldY,oldW,oldH);
									}
								}
							}
						  }
						}
					}
				}
		}
	}

	public void setFrame (int index) {
	  if (type == TYPE_ANI) {
	    if (ani != null) {
	      ani.setFrame(index);
	    }
	  }
	}
	
	/**
	 * Advances the animation by one frame on each call; image buildings ignore it.
	 */
	public void playAnimate(){
		if (type==TYPE_ANI){
			if (ani!=null){
				ani.nextFrame(true); //帧开始循环播放
			}
		}
	}
}
