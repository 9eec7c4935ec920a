/*
 * Draws a modal message box centred on the screen, with a title, a ScrollText body and, in operate
 * mode, OK and Return buttons. There are four modes. Info is a continue prompt with an optional
 * portrait. Operate is a question whose confirm key runs the action chosen by operateType. Note is
 * a plain notice. Prompt closes itself after showTime. A caller builds the box with a mode, may
 * set the operate type, show time, event flag or portrait, and then calls showMessage().
 * showMessage() builds the body, shrinks the box to fit short text, works out the button areas and
 * makes the box visible. Closing detaches the box from SceneCanvas.self through its meg and
 * showMeg fields.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Message{
	static final byte OPERATE_removeGoods=1;//删除物品
	static final byte OPERATE_saveGame=2;//存储进度
	static final byte OPERATE_removeEquip=3;//删除装备
	static final byte OPERATE_equipUpdata_cost=4;//装备强化
	static final byte OPERATE_business_enter=5;//商店进货
	static final byte OPERATE_removePetFood=6;//删除宠物食物
	static final byte OPERATE_changeBuyTreasure=7;//跳转到购买藏宝图页面
	static final byte OPERATE_Lvup=8;//升级加点
	static final byte OPERATE_SmsBusiness=9;//商城购物
	static final byte OPERATE_EquipLimit=10;//清除装备限制
	static final byte SHOW_INFO=0;//显示信息
	static final byte SHOW_OPERATE=1;//显示操作界面
	static final byte SHOW_NOTE=2;//显示提示
	static final byte SHOW_PROMPT=3;//显示信息提示
	static final byte CMD_OK=1;//确定
	static final byte CMD_RETURN=2;//返回
	/**
	 * Time in milliseconds that a prompt stays up, measured from alertTime.
	 */
	private int showTime;
	private long alertTime;//显示提示的时间
	private short x;
	private short y;
	private short height;/*ui高度*/
	private short width;/*ui宽度*/
	private String titleStr;//标题
	private byte showType;//显示类型
	private boolean visible;
	private byte operateType;
	public Image roleFace;//人物头像
	public boolean rolePre;//人物介绍模式
	private ScrollText msgSt;//显示内容
	/**
	 * Screens up to 240 wide get a 15 px margin. Wider screens centre a 240 px column: at width
	 * 320, x=(80)/2+15=55 and width=320-110=210. The height is six text rows, centred vertically.
	 */
	public Message(byte showType){
		this.showType=showType;
		if(SceneCanvas.self.width<=240)
			this.x=(short)(15);
		else
			this.x=(short)((SceneCanvas.self.width-240)/2+15);
		this.width=(short)(SceneCanvas.self.width-this.x*2);
		this.height=(short)(Tools.FONT_ROW_SPACE*6);
		this.y=(short)((SceneCanvas.self.height-this.height)/2);
	}

	private void closeShowMeg(){
		this.roleFace=null;
		this.rolePre=false;
		SceneCanvas.self.showMeg=false;
		SceneCanvas.self.meg=null;
	}
	/**计算OK及RETURN按钮区域**/
	private void getButtonArea(int x,int y,int x2,int y2){
		if(this.showType==this.SHOW_OPERATE&&MyTools.imgOkAndReturn!=null){
			this.okArea=new short[]{
				(short)x,(short)(y-MyTools.imgOkAndReturn.getHeight()),(short)(MyTools.imgOkAndReturn.getWidth()/2),(short)(MyTools.imgOkAndReturn.getHeight())};
		}
		if(this.showType==this.SHOW_OPERATE&&MyTools.imgOkAndReturn!=null){
			this.returnArea=new short[]{
				(short)(x2-MyTools.imgOkAndReturn.getWidth()/2),(short)(y2-MyTools.imgOkAndReturn.getHeight()),(short)(MyTools.imgOkAndReturn.getWidth()/2),(short)(MyTools.imgOkAndReturn.getHeight())};
		}
	}
	short[] okArea;//ok键区域
	short[] returnArea;//返回键区域
	/**判断点中哪个按钮**/
	public byte checkTouchedCmd(int x,int y){
		if(this.okArea!=null&&
			Tools.checkBoxInter(this.okArea[0],this.okArea[1],this.okArea[2],this.okArea[3], x, y,0,0)){
			return Message.CMD_OK;
		}else if(this.returnArea!=null&&
			Tools.checkBoxInter(this.returnArea[0],this.returnArea[1],this.returnArea[2],this.returnArea[3], x, y,0,0)){
			return Message.CMD_RETURN;
		}
		return 0;
	}
	public void keyPressed(int keyCode){
		if(!this.visible)
			return;
		// Keys 1 and 6 page the text in every mode.
		if(keyCode==1||keyCode==6){
			this.msgSt.keyPage(keyCode);
		}
		else if(keyCode==Key.LEFT_SOFT||keyCode==8){
			// In note mode only key 8 acts: it pages, or closes once the text is at the bottom.
			// The left soft key does nothing here.
			if(this.showType==this.SHOW_NOTE){
				if(keyCode==8){
					if(this.msgSt.isBottom())
						this.closeShowMeg();
					else
						this.msgSt.keyPage(keyCode);
				}
			}else if(this.showType==this.SHOW_INFO){
				// An info box closes only after the reader reaches the bottom. When it closes, an
				// event message continues its script with code 20.
				if(this.msgSt.isBottom()){
					if(this.isEventMsg){
						SceneCanvas.self.game.eventManager.nextScript(0, 20);
					}
					this.closeShowMeg();
				}else{
					this.msgSt.keyPage(keyCode);
				}
			}else if(this.showType==this.SHOW_OPERATE){
				// An event question continues its script with code 21 and then closes. For other
				// questions, the branches that return skip closeShowMeg. The upgrade, treasure-map
				// and unmatched cases fall through and close.
				if(this.isEventMsg){
					SceneCanvas.self.game.eventManager.nextScript(0, 21);
				}else{
					if(this.operateType== Message.OPERATE_removeGoods){
						((System_Goods)SceneCanvas.self.game.systemPan.ui).discardGoods();
						return;
					}else if(this.operateType==Message.OPERATE_saveGame){
						Recode.saveToAutoRecode();
						SceneCanvas.self.showInfoMeg("存储完成，已为您保存到自动档!");
						return;
					}else if(this.operateType==Message.OPERATE_removeEquip){
						((System_Equip)SceneCanvas.self.game.systemPan.ui).discardEquip();
						return;
					}else if(this.operateType==Message.OPERATE_equipUpdata_cost){
						MyTools.openProcess("/sys/qianghua.av");
					}else if(this.operateType==Message.OPERATE_business_enter){
						SceneCanvas.self.game.shop.business();
						return;
					}else if(this.operateType==Message.OPERATE_removePetFood){
						((System_Pet)SceneCanvas.self.game.systemPan.ui).removeFoods();
						return;
					}else if(this.operateType==Message.OPERATE_changeBuyTreasure){
						SceneCanvas.self.game.smsPan.changeBuyTreasure();
					}else if(this.operateType==Message.OPERATE_Lvup){
						((System_Pro)SceneCanvas.self.game.systemPan.ui).lvup();
						return;
					}else if(this.operateType==Message.OPERATE_SmsBusiness){
						SceneCanvas.self.game.smsPan.business();
						return;
					}else if(this.operateType==OPERATE_EquipLimit){
						// Clearing the equipment limit uses up one item of item type 1. If none is
						// held, the item's name is looked up so the player can be told what to
						// buy.
						int smsCount0=SmsItem.getSmsCount(1);
						if(smsCount0>0){
							SmsItem.removeSmsItems(1, 1);
							Equip.clearEquipLimit();
							SceneCanvas.self.showInfoMeg("已成功清除装备限制！");
							return;
						}else{
							String smsName=SmsPan.smsName[SmsPan.getSmsItemNumberIndex((short)1)];
							SceneCanvas.self.showInfoMeg("您当前没有"+smsName+"，请到商城购买后尝试！");
							return;
						}
					}
				}
				closeShowMeg();
			}
		}
		else if(keyCode==Key.RIGHT_SOFT){
			// The right soft key cancels in every mode. An event message tells its script with
			// code 22.
			if(this.isEventMsg)
				SceneCanvas.self.game.eventManager.nextScript(0, 22);
			closeShowMeg();
		}
	}

	public void openEventMsg(){
		this.isEventMsg=true;
	}

	/**显示信息窗口**/
	public void paint(Graphics g){
		// The box draws nothing until showMessage() has made it visible and given it text.
		if(!this.visible||this.msgSt.noData())
			return;
		if(this.showType==Message.SHOW_INFO){
			//显示人物头像
			if(this.roleFace!=null)
				g.drawImage(this.roleFace,this.x,this.y,Graphics.LEFT|Graphics.BOTTOM);

		}else if(this.showType==Message.SHOW_PROMPT){
			//超过显示时间后关闭
			if(System.currentTimeMillis()-this.alertTime>this.showTime)
				this.closeShowMeg();
		}
		 /**绘制信息窗口边框**/
		MyTools.drawMessageBg(g,this.x,this.y,this.width,this.height,this.titleStr);
		this.msgSt.paint(g);
		//显示在操作时显示"OK RETURN"
		if(this.showType==this.SHOW_OPERATE){
			MyTools.drawOkReturn(g,(byte)3,this.x,this.y+this.height,this.x+this.width,this.y+this.height);

			if(Config.debug){
				g.setColor(0xff0000);
				g.drawRect(this.okArea[0],this.okArea[1], this.okArea[2], this.okArea[3]);
				g.drawRect(this.returnArea[0],this.returnArea[1], this.returnArea[2], this.returnArea[3]);
			}
		}

    }
	/**
	 * Set through openEventMsg(). It makes confirm and cancel report codes 20, 21 or 22 to the
	 * event script.
	 */
	private boolean isEventMsg;


    public void setOperatetype(byte oType){
		this.operateType=oType;
	}


	public void setShowTime(int time){
		this.showTime=time;
	}

	public void showMessage(String msg,ScrollText sT) {
		if (this.showType == this.SHOW_OPERATE) {
			// In operate mode the button image is loaded first, so its height can be taken off the
			// text area.
			MyTools.imgOkAndReturn = MyTools.loadImage(MyTools.imgOkAndReturn, "/sys/uibutton02.png");
			this.msgSt = new ScrollText(this.x, this.y,this.width, this.height-MyTools.imgOkAndReturn.getHeight(),5, (byte) 1, (byte) 0);
			this.titleStr="询问";
		} else if (this.showType == this.SHOW_INFO) {
			if(this.rolePre){
				this.titleStr="人物介绍";
				// A character intro is moved to the bottom of the screen with a 5 px gap.
				this.y = (short)(SceneCanvas.self.height - this.height - 5);
				this.msgSt = new ScrollText(this.x, this.y,this.width, this.height,5, (byte) 1, (byte) 0);
			}else{
				this.titleStr="按确认键继续";
				if(sT==null){
					this.msgSt = new ScrollText(this.x, this.y,this.width, this.height,5, (byte) 1, (byte) 0);

				}else{
					this.msgSt=sT;
					// A supplied ScrollText keeps its content and is only refitted to this box.
					this.msgSt.setAll(this.x,this.y,this.width,this.height,5);
				}
			}
        } else if (this.showType == this.SHOW_PROMPT || this.showType == this.SHOW_NOTE) {
            this.msgSt = new ScrollText(this.x, this.y,this.width, this.height,5, (byte) 1, (byte) 0);
            // Only notes and prompts record the opening time that the prompt timeout uses.
            this.alertTime = System.currentTimeMillis();
            this.titleStr="提示";
        }
        if(msg!=null){
        	this.msgSt.addStrClip(msg, "|", Graphics.HCENTER|Graphics.TOP, 0xffffff);
        }
        // When everything fits on one page, the box shrinks to the text. For example, viewH 100
        // and maxInfoH 40 cut the height by 60. A single line narrower than the view also narrows
        // the box to the wider of the message and the title, plus padding on both sides, and
        // re-centres it.
        if(this.msgSt.maxInfoH<=this.msgSt.viewH){//滚动文字显示在一页的情况矫正高度
        	 if(msg!=null&&(Tools.myFont.stringWidth(msg)<this.msgSt.viewW)){
             	int w1=(Tools.myFont.stringWidth(msg)>Tools.myFont.stringWidth(this.titleStr)?Tools.myFont.stringWidth(msg):Tools.myFont.stringWidth(this.titleStr));
             	this.width=(short)(this.msgSt.space*2+w1);
             	this.x=(short)((SceneCanvas.self.width-this.width)/2);
             	this.msgSt.setAll(this.x, this.msgSt.viewY, this.width, this.msgSt.viewH,this.msgSt.space);
             }
        	   this.height-=(this.msgSt.viewH-this.msgSt.maxInfoH);
               this.msgSt.viewH=this.msgSt.maxInfoH;
        }else{
        	// Overflowing text loses scrollbar width plus 1 px, and is re-added so it wraps at the
        	// narrower width. A ScrollText handed in with no text keeps its rows.
        	this.msgSt.viewW=(this.msgSt.viewW-(MyTools.scrollBarW+1));
        	if(msg!=null) this.msgSt.clearData();
        	this.msgSt.addStrClip(msg, "|", Graphics.HCENTER|Graphics.TOP, 0xffffff);
        }
        /*计算ok区域位置*/
        this.getButtonArea(this.x,this.y+this.height,this.x+this.width,this.y+this.height);
        this.visible=true;
	}
}
