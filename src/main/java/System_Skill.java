/*
 * Shows one party member's animation, level and inner art, with a list of heart entries, a list of
 * skills, and a note panel describing the selected entry. The constructor loads images and
 * computes the layout once. paint draws the blocks in a fixed order, and drawHeart, drawSk and
 * darwNote build their lists and texts lazily whenever these are null or empty. The order matters:
 * the skill list is filled from the selected heart, and the note reads both lists. keypressed
 * forces a rebuild on the next paint by clearing a ScrollPan with MyTools.panClearItem. It also
 * expects paint to have run once, because it uses heartPan, skillPan and innerNote directly.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class System_Skill extends UI{
    /**
     * Values of viewTag: view_Heart gives the heart list the key focus, and view_Skill gives it to
     * the skill list.
     */
    private final byte view_Heart = 1;
    private final byte view_Skill = 2;

    private SystemPan pan;
    private byte roleIndex;
    private MySprite roles[];
    /**
     * A brightened copy of icon_12, shown in the skill list for skills the role does not have.
     */
    private Image skillIcon;
    private Image titleWord;
    private Image roleName;
    private Image innerName;
    private ScrollText innerNote;

    private byte infoSpH;
    private short infoY;
    private byte info1H;
    private byte info2RowH;
    private byte info2H;
    private short infoTotalH;
    
    private ScrollPan heartPan;
    private ScrollPan skillPan;
    //动画还有一些信息
    private Animate roleAni;
    //绘制动画的高度
    private short aniH;
    /**
     * Height, top and left of the list area. heH is hei(4) times 37.
     */
    private short heH;
    private short heY;
    private short heX;

    private short heW;
    private short skW;
    private short noteW;
    private short bgX;
    private short bgW;
    private short skX;
    
    private short aniX;
    private short aniW;
    
    /** 1代表心法, 2代表技能 */
    private byte viewTag;

    public System_Skill(SystemPan pan) {
        super();
        this.pan = pan;
        roles = this.pan.roles;
        byte []b = Pool.getFileBytesFromPool("/icon/icon_12.png", 0);
        b = ColorTools.changeBright(b, 60);
        skillIcon = Image.createImage(b, 0, b.length);
        titleWord = MyTools.loadImage(titleWord, "/sys/uitoptitle02.png");
        roleName = Pool.getImageFromPool("/sys/uiname0" + roles[roleIndex].id + ".png", 0);
        innerName = Pool.getImageFromPool("/sys/in0" + roles[roleIndex].id + ".png", 0);

        infoSpH = (byte)spHei(7);
        infoY = (short)(T_H + infoSpH);
        info1H = (byte) heiReal(30, roleName.getHeight());
        info2RowH = (byte) heiReal(30, Tools.FONT_ROW_SPACE);
        info2H = (byte) (info2RowH + 0x14);
        infoTotalH = (short) (info1H + info2H);

        aniH = (short) hei(65);
        heH = (short) (hei(4) * 37);
        //除去两端,居中
        heY = (short) (infoY + infoTotalH + (SceneCanvas.self.height - infoY - infoTotalH - B_H - heH) / 2);
        heX = (short) wid(7);

        heW = 33;
        skW = 36;
        // The note panel takes the width left after both lists, a heX margin on each side and a
        // wid(4) gap. For a 240-pixel screen with heX 10 and a gap of 6, noteW = 240 - 33 - 36 -
        // 20 - 6 = 145.
        noteW = (short) (SceneCanvas.self.width - heW - skW - heX *2 - wid(4));
        // The shared background starts after the heart list and the gap, and spans the note and
        // the skill list. The skill list sits 2 pixels to the right of the note.
        bgX = (short) (heX + heW + wid(4));
        bgW = (short) (noteW + skW);
        skX = (short) (bgX + noteW + 2);
        
        aniX = (short) wid(10);
        aniW = (short) wid(100);
        
        // setShowAni reads aniX, aniW, infoY and aniH, so it must run after they are set.
        setShowAni();
        viewTag = view_Heart;
    }

    private void clearData(){
        pan.changeUi((byte) 9);
    }
    
    private void darwNote(Graphics g, int x, int y, int w, int h){

        // The title bar height is the font row height scaled by heiReal.
        final int titleH = (byte) heiReal(30, Tools.FONT_ROW_SPACE);
        final int leftNoteX = 7;
        g.setColor(0xdac778);
        g.fillRect(x, y, w, h);

        g.setColor( 0x8b7e59);
        MyTools.fillRoundRect(g, x + leftNoteX, y + 2, w - leftNoteX * 2, titleH);
        short hearNindex = Heart.getHeartNumberIndex(heartPan.getSelectedItemNum());
        short skNindex = Skill.getSkNumberIndex(skillPan.getSelectedItemNum());
        String titleStr = "";
        // Heart details need a valid table index. The skill branch runs only in view_Skill, which
        // keypressed enters only when the skill list has items.
        if(viewTag == view_Heart && hearNindex >= 0){
            titleStr = Heart.heartName[hearNindex] +" "+ Heart.getHeartLv(roles[roleIndex], heartPan.getSelectedItemNum()) +"级";
            
            // The ScrollText is created at most once per pan, and is refilled only while it holds
            // no data.
            if(heartPan.st == null || heartPan.st.noData()){
                if(heartPan.st == null){
                    heartPan.st = new ScrollText(x + leftNoteX, y + 2 + titleH, w, h - 2 - titleH,
                            5, (byte) 2, (byte) 0);
                }
                Heart.getHeartInfo(roles[roleIndex], Heart.heartNum[hearNindex], heartPan.st, 0x373737);
            }
            heartPan.st.paint(g);
        }else if(viewTag == view_Skill){
            titleStr = Skill.skNameArr[skNindex];
            
            if(skillPan.st == null || skillPan.st.noData()){
                if(skillPan.st == null){
                    skillPan.st = new ScrollText(x + leftNoteX, y + 2 + titleH, w, h - 2 - titleH,
                            5, (byte) 2, (byte) 0);
                }
                Skill.getSkInfo(roles[roleIndex], Heart.heartNum[hearNindex], Skill.skNumArr[skNindex], skillPan.st, 0x373737);
            }
            skillPan.st.paint(g);
        }
        
        
        // The title is drawn last so it lies over the title bar filled above.
        Tools.drawFontWithShadow(g, titleStr, x + leftNoteX + 13, y + 2 + (titleH - Tools.FONT_ROW_SPACE) / 2, 0xfad000, 0xe28500, Graphics.LEFT | Graphics.TOP);
    }

    
    
    private void drawAni(Graphics g, int x, int y, int w, int h){
        g.setColor(0x897c5b);
        MyTools.fillRoundRect(g, x, y, w, h);
        roleAni.paint(g);
        // The animation advances only on even thread steps, so it runs at half the tick rate.
        if(SceneCanvas.self.threadStep % 2 == 0){
            roleAni.nextFrame(true);
        }
            // drawXj is placed 10 pixels right of the animation box and aligned to its bottom
            // edge.
            pan.drawXj(g, 0, x + w + 10, y + h, Graphics.BOTTOM);
    }
    
    private void drawHeart(Graphics g, int x, int y, int w, int h){
        g.setColor(0x8b7e59);
        MyTools.fillRoundRect(g, x, y, w, h);
        
        // The ScrollPan keeps the position it was created with. Later calls only refill it when it
        // is empty, for example after panClearItem in keypressed.
        if(heartPan == null || heartPan.noData()){
            if(heartPan == null){
                heartPan = new ScrollPan(x + 4, y+6, hei(4), 1, 13, 24, false);
            }
            initHeartPan();
        }
        // Only the list named by viewTag is drawn as selected.
        heartPan.setSelectState(viewTag == view_Heart);
        heartPan.paint(g);
    }
    
    /**
     * As called from paint, titleH is info1H, roleNameH is info2H (the framed box), and editH is
     * info2RowH (the note area under a 15-pixel name strip).
     */
    private void drawInfo(Graphics g, int x, int y, int w, byte titleH, byte roleNameH, byte editH){
        final int infoMarginLeft = 4;
        final int infoMarginRight = 2;
        final int lineH = 15;
        g.setColor(0x69553d);
        MyTools.fillRoundRect(g, x, y, w, titleH);
        g.setColor(0xc15604);
        MyTools.drawRoundRect(g, x, y + titleH, w, roleNameH);
        g.setColor(0xf9ae1d);
        MyTools.drawRect(g, x+1, y + titleH+1, w-2, roleNameH-2);
        MyTools.drawRect(g, x+2, y + titleH+2, w-4, roleNameH-4);
        
        g.setColor(0xe99a02);
        g.fillRect(x + 3, y + titleH +3, w-6, lineH);
        
        g.setColor(0xcc630f);
        g.fillRect(x + 3, y + titleH + 3 + lineH, w-6, editH);
        
        // The level label comes from the word library, and statusData[0] follows it after two
        // glyph widths plus 2 pixels.
        MyTools.drawWordLib(g, new short[]{23, 24}, x + infoMarginLeft, y + titleH / 2, Graphics.LEFT | Graphics.VCENTER);
        MyTools.drawValueNumberLib(g, roles[roleIndex].statusData[0], x + infoMarginLeft + 2 + MyTools.fontLibSize * 2,
                y + titleH / 2, Graphics.LEFT | Graphics.VCENTER); 
        g.drawImage(roleName, x + w - infoMarginRight, y + titleH / 2, Graphics.RIGHT| Graphics.VCENTER);
        g.drawImage(innerName, x + infoMarginLeft, y + titleH + 3, Graphics.LEFT | Graphics.TOP);
        // innerNote is rebuilt only when missing or empty. Switching roles clears it, so the next
        // paint fills it with that role's text.
        if(innerNote == null || innerNote.noData()){
            innerNote = new ScrollText(x + 3, y + titleH + 3 + lineH, w-6, editH, 2,
                    (byte) 2, (byte) 0);
            short inNindex = Heart.getInnerNumberIndex(roles[roleIndex].id);
            // The entry is found through the role id, and the text is indented by three spaces.
            innerNote.addString("   " + Heart.innerNote[inNindex], 20,
                                                            0xf8f4ee);
        }
        innerNote.paint(g);
    }
    
    private void drawSk(Graphics g, int x, int y, int w, int h){
        if(skillPan == null || skillPan.noData()){
            
            if(skillPan == null){
                skillPan = new ScrollPan(x + 4, y + 6, hei(4), 1, 13, 24, false);
            }
            initSkillPan();
        }
        skillPan.setSelectState(viewTag == view_Skill);
        skillPan.paint(g);
    }
    
    private void initHeartPan(){
        // The null check in the loop condition leaves the list empty for a role without a heart
        // array. Entries whose number is missing from the Heart table are skipped.
        for(byte i = 0; roles[roleIndex].heart != null && i < roles[roleIndex].heart.length; i++){
            short heartNindex = Heart.getHeartNumberIndex(roles[roleIndex].heart[i].number);
            if(heartNindex >= 0){
                heartPan.addItem(roles[roleIndex].heart[i].name, Heart.heartIcon[heartNindex], roles[roleIndex].heart[i].number, 1 , 0x00ffffff);
            }
        }
        heartPan.initIndex();
    }
    
    private void initSkillPan(){
        // A selected heart without a table entry, or an empty heart list, leaves the skill list empty.
        short heartNindex = Heart.getHeartNumberIndex(heartPan.getSelectedItemNum());
        
           for(byte i = 0; heartNindex >= 0 && Heart.heartHave[heartNindex] != null && i < Heart.heartHave[heartNindex].length; i++){
              short skNindex = Skill.getSkNumberIndex(Heart.heartHave[heartNindex][i]);
              if(skNindex >= 0){
                  //icon
                  byte iconIndex = Skill.skIconArr[skNindex][0];
                  Image iconImg;
                  // Skills absent from the role's skill array get the brightened skillIcon; the
                  // others get their own icon.
                  if(Skill.getIndexForRoleSkillArr(roles[roleIndex], Heart.heartHave[heartNindex][i]) < 0){
                      iconImg = skillIcon;
                  }else{
                      iconImg = MyTools.getIconImg(iconIndex);
                  }
                  skillPan.addItem(Skill.skNameArr[skNindex], iconImg, 
                          MyTools.getIconClipWH(iconIndex)[0], MyTools.getIconClipWH(iconIndex)[1],
                          Skill.skIconArr[skNindex][1] -1, Skill.skNumArr[skNindex], 1 , 0x00ffffff);
              }
           }
        
        skillPan.initIndex();
    }

    private void setShowAni(){
        if(roleAni == null){
            roleAni = new Animate();
        }
        // A body path without a slash is taken as a file name under /role/.
        String path  = Role.roleBodys[Role.getRoleNumberIndex(roles[roleIndex].id)];
        if(path != null && path.indexOf("/") < 0){
            path = "/role/" + path;
        }
        roleAni = MyTools.loadAniAtAll(roleAni, path);
        // Centred horizontally in the animation box, with y at its bottom edge, infoY + aniH.
        roleAni.setPosition(aniX + aniW / 2, infoY + aniH);
        roleAni.setAct(4);
        roleAni.setFrame(0);
    }
    
    
    @Override
    public void keypressed(int KeyCode) { 
        // viewTag is tested twice rather than with else-if. After key 5 switches to view_Skill,
        // the same key reaches the second block but matches none of its branches.
        if(viewTag == view_Heart){
            if(KeyCode == 5){
                if(skillPan.haveItem()){
                    viewTag = view_Skill;
                }
            }else if((KeyCode == Key.LEFT_SOFT || KeyCode == 8) && heartPan.haveItem()){
                // After Heart.heartLvUp both lists are cleared, so the next paint rebuilds them
                // from the role's current data.
                Heart.heartLvUp(roles[roleIndex], heartPan.getSelectedItemNum());
                MyTools.panClearItem(heartPan);
                MyTools.panClearItem(skillPan);
            }else if(KeyCode == Key.RIGHT_SOFT){
                clearData();
            }else if(KeyCode == 1 || KeyCode == 6){
                heartPan.itemAction(KeyCode, true);
                // The skill list is built from the selected heart, so moving the heart selection
                // clears it.
                MyTools.panClearItem(skillPan);
            }
        }
        if(viewTag == view_Skill){
            if(KeyCode == Key.LEFT_SOFT || KeyCode == 8){
                
            }else if(KeyCode == 2){
                viewTag = view_Heart;
            }else if(KeyCode == Key.RIGHT_SOFT){
                clearData();
            }else if(KeyCode == 1 || KeyCode == 6){
                skillPan.itemAction(KeyCode, true);
            }
        }
        // Role switching works in either view. It reloads the role's images and animation, clears
        // the cached note and both lists, and returns focus to the heart list.
        if((KeyCode == '*' || KeyCode == '#') && roles.length > 1){
            roleIndex = (byte) MyTools.itemAction(roleIndex, roles.length -1 , KeyCode);
            roleName = Pool.getImageFromPool("/sys/uiname0" + roles[roleIndex].id + ".png", 0);
            innerName = Pool.getImageFromPool("/sys/in0" + roles[roleIndex].id + ".png", 0);
            setShowAni();
            innerNote.clearData();
            MyTools.panClearItem(heartPan);
            MyTools.panClearItem(skillPan);
            viewTag = view_Heart;
        }
    }

 
    
    @Override
    public void paint(Graphics g){
        uiBase(g, titleWord);

        drawAni(g, aniX, infoY, aniW, aniH);
        // The info box starts to the right of the animation box, at wid(10) + wid(100) + wid(20).
        drawInfo(g, wid(10) + wid(100) + wid(20), infoY, wid(100), info1H, info2H, info2RowH);
        //背景
        g.setColor(0x6d5339);
        // This background lies behind the note and the skill list. The heart list below is drawn 2
        // pixels shorter than heH, and the note is inset by 2 pixels on each side.
        MyTools.fillRoundRect(g, bgX, heY, bgW, heH);
        //心法
        drawHeart(g, heX, heY, heW, heH -2);
        //技能
        drawSk(g, skX, heY, skW, heH);
        //心法或技能信息
        darwNote(g, bgX + 2, heY + 2, noteW, heH-4);

        drawOperateString(g, "按左软键或中键对心法进行升级，提升能力");
    }

}
