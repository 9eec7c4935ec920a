/*
 * Shows one party member's level, resources and attributes, and lets the player level that member
 * up. The constructor loads the selected role's images and computes a vertical layout of three
 * stacked blocks: the info panel, three number bars and the attribute boxes. paint then draws each
 * frame from those cached positions. roleIndex picks the member from the roles array taken from
 * pan, and each change of it reloads the role images and the level-up button state. keypressed
 * passes a level-up through a confirmation or a purchase prompt, and lvup is what changes
 * statusData.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class System_Pro extends UI{
    private SystemPan pan;
    private byte roleIndex;
    private MySprite roles[];
    private Image titleWord;
    private Image hpWord;
    private Image mpWord;
    private Image expWord;
    private Image roleName;
    private Image roleFace;
    private Image lvUpButton;
    
    /**
     * The info fields hold the info panel layout: the gap above it, its top, its two row heights,
     * and its real and padded total heights. All of them are set once in the constructor.
     */
    private byte infoSpH;
    private short infoY;
    private byte infoH1;
    private byte infoH2;
    private short infoRealH;
    private short infoTotalH;
    
    private byte numSpH;
    private short numY;
    private short numRealH;
    private short numTotalH;
    
    private byte proSpH;
    private short proY;
    private short proRealH;
    private short proTotalH;
    
    public System_Pro(SystemPan pan) {
        this.pan = pan;
        roles = this.pan.roles;
        titleWord = MyTools.loadImage(titleWord, "/sys/uitoptitle01.png");
        hpWord = MyTools.loadImage(hpWord, "/sys/uic02.png");
        mpWord = MyTools.loadImage(mpWord, "/sys/uic03.png");
        expWord = MyTools.loadImage(expWord, "/sys/uic04.png");
        roleName = Pool.getImageFromPool("/sys/uiname0" + roles[roleIndex].id + ".png", 0);
        roleFace = Pool.getImageFromPool("/sys/uicha0" + roles[roleIndex].id + ".png", 0);
        setLvupImgState();

        infoSpH = (byte)spHei(9);
        infoY = (short)(T_H + infoSpH);
        infoH1 = (byte) heiReal(30, roleName.getHeight());
        infoH2 = (byte) heiReal(20, Tools.FONT_ROW_SPACE);
        infoRealH = (short) (infoH1 + infoH2 + lvUpButton.getHeight());
        // Pads the panel toward 130 units of design height: spHei scales the leftover 130 -
        // infoRealH, and then 4 pixels are added.
        infoTotalH = (short) (infoRealH + spHei(130 - infoRealH) + 4);

        // On screens 320 or taller each bar row keeps MyTools.numH of height and the gap stays
        // small. On shorter screens the row drops that height, and the gap becomes the scaled numH
        // + 4 plus 2.
        numSpH = (byte) (SceneCanvas.self.height >= 320 ? spHei(4) : (spHei(MyTools.numH +4) +2));
        numY = (short) (infoY + infoTotalH);
        numRealH = (short) ((SceneCanvas.self.height >= 320 ? MyTools.numH : 0) + 9);
        // Three bar rows plus the two gaps between them.
        numTotalH = (short) (numRealH * 3 + numSpH * 2);
        
        proSpH = (byte) spHei(2);
        proRealH = 0x12;
        proTotalH = (short) (proRealH *2 + proSpH);
        // Centres the attribute block in the space between the number bars and the bottom bar of
        // height B_H. proTotalH is two 18-pixel rows plus one gap.
        proY = (short) (numY + numTotalH + (SceneCanvas.self.height - (numY + numTotalH) - B_H - proTotalH)/2);
    }
    
    private void clearData(){
        pan.changeUi((byte) 9);
    }
    
    /**
     * Draws the background and portrait, then a level row to the right of the portrait centre.
     * Only for firstRoleIndex it adds a row with curTitle, or a fixed placeholder when curTitle is
     * empty. The level-up button is centred vertically in the space below that row.
     */
    private void drawInfo(Graphics g, int x, int y, int w, int h, byte spH, byte eachRealH, byte editH){
        final int infoW = wid(100);
        final int typeH = editH;
        final int lvH = eachRealH;
        final int roleNameX = x + w / 2;
        final int lvY = y + spH;
        final int typeY = lvY + lvH + spH;
        final int editY = typeY + editH + (y + h - (typeY + editH)) / 2;
        g.setColor(0x867d5c);
        g.fillRoundRect(x, y, w, h, 2, 2);
        g.drawImage(roleFace, 0, y + h, Graphics.LEFT | Graphics.BOTTOM);
        //等级
        drawInfoInRect(g, roleNameX + 5, lvY, infoW, lvH, new short[]{23, 24}, roleName, roles[roleIndex].statusData[0]);
        //转职
        if(roleIndex == firstRoleIndex){
            String trans_str = curTitle.equals("") ? "无" : curTitle;
            drawInfoInRect(g, roleNameX + 5, typeY, infoW, typeH, new short[]{0x0f, 0x10}, trans_str, 0x00fff920);
        }
        //升级按钮
        g.drawImage(lvUpButton, x + w - 7, editY, Graphics.RIGHT | Graphics.VCENTER);
    }
    
    /**
     * Health, mana and experience bars, spaced realH + spH apart. Only the first bar spans the
     * full width; the other two start wid(27) further right and are that much narrower.
     */
    private void drawNumBar(Graphics g, int x, int y, int w, int realH, int spH){
        final byte smallBar = (byte) wid(27);
        final byte barH = (byte) (realH + spH);
        MyTools.drawNumBar(g, 1, x, y, w, roles[roleIndex].statusData[3], roles[roleIndex].getRoleTotalPro((byte) 0), hpWord, 3);
        MyTools.drawNumBar(g, 2, x + smallBar, y + barH, w - smallBar, roles[roleIndex].statusData[4], roles[roleIndex].getRoleTotalPro((byte) 1), mpWord, 3);
        MyTools.drawNumBar(g, 3, x + smallBar, y + barH * 2, w - smallBar, roles[roleIndex].statusData[1], roles[roleIndex].statusData[2], expWord, 3);
    }
    
    /**
     * Four boxes in two rows. Anchors 4 and 8 are Graphics.LEFT and Graphics.RIGHT, so the right
     * column is measured back from the screen width. Icon indices 2, 5, 3 and 4 also select the
     * value from getRoleTotalPro.
     */
    private void drawProperty(Graphics g, int x, int y, int realH){
        proModel(g, x, y, 2, 4);
        proModel(g, SceneCanvas.self.width - x, y, 5, 8);
        proModel(g, x, y + realH, 3, 4);
        proModel(g, SceneCanvas.self.width - x, y + realH, 4, 8);
    }
    
    /**
     * Experience needed at a level: for lv 2 it is (2 + 9) * 2 * 6 = 132.
     */
    private static int getNextExp(int lv){
        return (lv + 9) * lv * 6;
    }
    
    private void proModel(Graphics g, int x, int y, int iconIndex, int anchor){
        final int w = wid(100);
        final int h = 18;
        // With a right anchor, x is the box's right edge, so the box is shifted left by its width.
        if((anchor & Graphics.RIGHT) == Graphics.RIGHT){
            x -= w;
        }
        g.setColor(0x81624a);
        MyTools.drawRoundRect(g, x, y, w, h);
        g.setColor(0xc7a47a);
        MyTools.drawRect(g, x+1, y+1, w-2, h-2);
        g.setColor(0xb79855);
        g.fillRect(x+2, y+2, w-3, h-3);
        g.setColor(0x945f4f);
        g.fillRect(x+2, y+2+7, w-3, 7);
        MyTools.drawWordLib(g, MySprite.Font_Lib[iconIndex], x + 3, y + 2 + 7, 6);
        // The value starts two font-lib glyphs plus 10 pixels to the right of the label.
        MyTools.drawValueNumberLib(g, roles[roleIndex].getRoleTotalPro((byte)iconIndex), x + 3 + MyTools.fontLibSize * 2 + 5 * 2, y + 2 + 7, 6);
    }
 
    
    /**
     * The button is drawn in colour once statusData[1] has reached statusData[2]. Otherwise a
     * greyscale copy is built from the image bytes.
     */
    private void setLvupImgState(){
        if(roles[roleIndex].statusData[1] >= roles[roleIndex].statusData[2]){
            lvUpButton = Pool.getImageFromPool("/sys/uibutton01.png", 0);
        }else{
            byte grayB[] = ColorTools.toGray(Pool.getFileBytesFromPool("/sys/uibutton01.png", 1), null);
            lvUpButton = Image.createImage(grayB, 0, grayB.length);
        }
    }
    
    @Override
    public void keypressed(int KeyCode) { 
        if(KeyCode == Key.RIGHT_SOFT){
            clearData();
        }else if(KeyCode == Key.LEFT_SOFT || KeyCode == 8){
            // Levelling is offered only with enough experience. From level 50 on,
            // SmsPan.checkSmsBuyState(3) must also hold; otherwise sendOpenLvLimitSms is called.
            if(roles[roleIndex].statusData[1] >= roles[roleIndex].statusData[2]){
                if(SmsPan.checkSmsBuyState(3) || roles[roleIndex].statusData[0] < 50){
                    SceneCanvas.self.showOperMeg("当前经验符合升级条件，是否升级？", (byte) 8);
                }else{
                    sendOpenLvLimitSms();
                }
            }else{
                SceneCanvas.self.showPromptMeg("抱歉，您的经验不足", 500);
            }
        }else if((KeyCode == '*' || KeyCode == '#') && roles.length > 1){
            // '*' and '#' step through roles 0..roles.length-1. Name, face and button depend on
            // the role, so all three are reloaded.
            roleIndex = (byte) MyTools.itemAction(roleIndex, roles.length -1 , KeyCode);
            roleName = Pool.getImageFromPool("/sys/uiname0" + roles[roleIndex].id + ".png", 0);
            roleFace = Pool.getImageFromPool("/sys/uicha0" + roles[roleIndex].id + ".png", 0);
            setLvupImgState();
        }
    }
    
    /**
     * Raises statusData[0], keeps the surplus experience, and sets the new requirement from
     * getNextExp. Experience is not rechecked here; keypressed asks for confirmation only when
     * statusData[1] >= statusData[2]. Example: at level 1 with 70 of 60, the result is level 2
     * with 10 of 132.
     */
    public void lvup(){
        //提升属性
        roles[roleIndex].statusData[0] ++;
        roles[roleIndex].statusData[1] -= roles[roleIndex].statusData[2];
        roles[roleIndex].statusData[2] = getNextExp(roles[roleIndex].statusData[0]);
        ScrollText st = new ScrollText(5, (byte) 1, (byte) 0);
        roles[roleIndex].roleLevelUp(st, true);
        SceneCanvas.self.showStMeg(null, st);
        // The surplus may not meet the new requirement, so the button state is recomputed.
        setLvupImgState();
    }
    
    @Override
    public void paint(Graphics g){
        uiBase(g, titleWord);

        //信息
        drawInfo(g, 8, infoY, SceneCanvas.self.width - 16, infoTotalH, infoSpH, infoH1, infoH2);
        //血蓝经验
        drawNumBar(g, 0x10, numY, SceneCanvas.self.width - 16 - 8, numRealH, numSpH);
        //属性
        drawProperty(g, 10, proY, proRealH + proSpH);
        pan.drawXj(g, 0, SceneCanvas.self.width, 19 - 2, Graphics.VCENTER);
        //bar
        drawOperateString(g, "按左软键或中键进行升级，提升能力");
    }

    public void sendOpenLvLimitSms(){
        // Installs a new SmsPan with argument 3 on the game object, the same value that keypressed
        // checks.
        SceneCanvas.self.game.smsPan = new SmsPan(3);
    }
    
}
