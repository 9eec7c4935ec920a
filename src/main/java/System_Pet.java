/*
 * Pet screen of the system menu. It shows the current role's pet stats, experience bar and
 * animation above a grid of pet-food items taken from the team items, and lets the player feed or
 * discard that food. The constructor works out every layout offset once, and paint draws the stats
 * panel, then the food panel, then any open overlay. The food ScrollPan is only created inside
 * drawPetFoods, so it exists from the first paint onward. Key input is routed in order: to the
 * count chooser, then to the operate menu, then to grid moves, role switching or leaving.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *宠物系统
 */
public class System_Pet extends UI
{
	private SystemPan pan ;
	
	private MySprite[] roles ;
	/**
	 * Index into roles for the role whose pet is shown; it starts at 0 and only the * and # keys
	 * change it.
	 */
	private byte roleIndex ;
	
	private Image titleWord ;
	private Animate petAni ;
	
	//宠物状态
	private Image expWord , petName , numChoose ;
	private int info1W ;
	private short proY , proTotalH , proRealH ;
	private byte info1H , spaceBarW , proSpH ;
	
	//宠物饲料
	private ScrollPan petFoodsPan ;
	private short foY , foRealH , foTotalH ;
	private byte foSpH , spaceW ;
	
	public System_Pet( SystemPan p )
	{
		pan = p ;
		roles = pan.roles ;
		titleWord = MyTools.loadImage( titleWord, "/sys/uitoptitle10.png" );
		expWord = MyTools.loadImage( expWord, "/sys/uic04.png" );
		numChoose = MyTools.loadImage( numChoose, "/sys/arrow05.png" );
		// The name image is picked by the role's id and is reloaded whenever the role is switched.
		petName = Pool.getImageFromPool( "/sys/petname0"+roles[ roleIndex ].id+".png", 0 ) ;
		proSpH = (byte)spHei( 6 );
		proY = (short)( T_H + proSpH ) ;
		proRealH = (short)( MyTools.fontLibSize * 4 ) ;
		// The panel is four text rows tall plus five gaps: one above each row and one below the
		// last.
		proTotalH = (short)( proRealH + proSpH * 5 ) ;
		info1W = wid( 100 );
		info1H = (byte)heiReal( 30, petName.getHeight() ) ;
		spaceBarW = (byte)wid( 35 );
		
		foSpH = (byte)spHei( 4 );
		// The food panel starts below the stats panel, leaving room for the experience bar image
		// plus 3.
		foY = (short)( proY + proTotalH + hei( expWord.getHeight() + 3 ) ) ;
		foRealH = (short)hei( 126 ) ;
		foTotalH = (short)( foRealH + foSpH * 3 ) ;
		spaceW = (byte)spWid( 7 ) ;
		
		setShowAni() ;
	}
	
	/**
	 * Upper bound for the discard count chooser: how many of the selected food the team owns.
	 */
	private short checkCanAdd()
	{
		return Item.getItemCount( petFoodsPan.getSelectedItemNum() );
	}
	
	//切换界面
	private void clearPetData()
	{
		pan.changeUi( (byte)9 );
	}
	
	//绘制宠物饲料背包
	private void drawPetFoods( Graphics g , int x , int y , int w , int h , byte spH )
	{
		byte spH2 = (byte)hei( 2 ) , spW2 = (byte)wid( 8 );
		byte fontH = (byte)( spH+6 );
		drawFlowerRect( g, x, y, w, h, 0x675133, true ) ;
		// The grid is built on first draw, and it is refilled from the team items whenever it
		// reports no data.
		if( petFoodsPan == null || petFoodsPan.noData() )
		{
			if( petFoodsPan == null )
			{
				petFoodsPan = new ScrollPan( x+10, ( h/2-( fontH*2+spH2*16+( spH2-1 )*8 ) )/2+y+fontH,
							spH2, spW2, 8, 16, true );
				// The description text takes the lower half of the food box, starting at y+h/2.
				petFoodsPan.st = new ScrollText( x+4, y+h/2, w-8, h/2-fontH, spHei( 5 ), (byte)2,
						(byte)1 ) ;
			}
			initPetPan() ;
		}
		if( petFoodsPan.st == null || petFoodsPan.st.noData() )
		{
			// Text is added only while the pane is empty, as the selected item's name with its
			// count, then its note.
			if( petFoodsPan.getSelectedItemNum() > 0 )
			{
				short num = Item.getItemNumberIndex( petFoodsPan.getSelectedItemNum() ) ;
				petFoodsPan.st.addString( Item.itemName[ num ]+"x"+Item.getItemCount( petFoodsPan.getSelectedItemNum() ), 20, 0xf8f4ee );
				petFoodsPan.st.addString( Item.itemNote[ num ], 20, 0xf8f4ee );
			}
		}
		petFoodsPan.paint( g );
		petFoodsPan.st.paint( g );
	}
	
	//绘制数值和框
	private void drawProperty( Graphics g , int x , int y , int w , int h , byte spH )
	{
		g.setColor( 0x8b7c5b ) ;
		MyTools.fillRoundRect( g, x, y, w, h );
		
		byte k = Pet.getPetNumberIndex( roles[ roleIndex ].id );
		drawInfoInRect( g, x+3, y+h-info1H, info1W, info1H, new short[]{ 23, 24 }, petName, Pet.allPets[ k ].lv );
		pan.drawXj( g, 0, SceneCanvas.self.width, 17, 2 );
		petBringChange( g, x, y, w, spH ) ;
		MyTools.drawNumBar( g, 3, x+spaceBarW, y+h+expWord.getHeight()-9, w-spaceBarW, Pet.allPets[ k ].curExp,
				Pet.allPets[ k ].nextExp, expWord, 3 );
		petAni.paint( g ) ;
		// The animation advances one frame every third thread step.
		if( SceneCanvas.self.threadStep%3 == 0 )
			petAni.nextFrame( true ) ;
	}
	
	//喂食宠物
	private void eatFoods()
	{
		// Uses up one unit of the selected food. Bonus slots below petProData.length add to the
		// matching stat, and any later slot adds to curExp.
		byte k = Pet.getPetNumberIndex( roles[ roleIndex ].id );
		Item.removeItem( petFoodsPan.getSelectedItemNum(), 1 );
		short[] pro = getFoodAddPro() ;
		StringBuffer buf = new StringBuffer() ;
		buf.append( "喂食成功") ;
		for( byte i = 0 ; i < pro.length ; i++ )
		{
			if( pro[ i ] > 0 )
			{
				if( i < Pet.allPets[ k ].petProData.length )
				{
					Pet.allPets[ k ].petProData[ i ] += pro[ i ] ;
					buf.append( "，"+MySprite.Font_Name[ i ]+"+"+pro[ i ] ) ;
				}
				else
				{
					Pet.allPets[ k ].curExp += pro[ i ] ;
					buf.append( "，经验+"+pro[i] ) ;
				}
			}
		}
		boolean cha = false ;
		//宠物等级不超过人物等级5级
		while( Pet.allPets[ k ].lv < roles[ roleIndex ].statusData[ 0 ] + 5 && Pet.allPets[ k ].curExp >= Pet.allPets[ k ].nextExp )
		{
			// Each pass spends nextExp, raises the level, recomputes nextExp and adds this pet's
			// four growth values. For example, curExp 150 against nextExp 100 leaves 50 after one
			// pass.
			cha = true ;
			Pet.allPets[ k ].curExp -= Pet.allPets[ k ].nextExp ;
			Pet.allPets[ k ].lv++ ;
			Pet.allPets[ k ].nextExp = Pet.allPets[ k ].getNextExp() ;
			Pet.allPets[ k ].petProData[ 0 ] += Pet.petHpGrow[ k ] ;
			Pet.allPets[ k ].petProData[ 1 ] += Pet.petMpGrow[ k ] ;
			Pet.allPets[ k ].petProData[ 2 ] += Pet.petAtkGrow[ k ] ;
			Pet.allPets[ k ].petProData[ 3 ] += Pet.petDefGrow[ k ] ;
		}
		if( cha )
			buf.append( "，宠物升级！所有属性提升") ;
		buf.append( "！" ) ;
		// The exp is still at or past the threshold after the loop, so the level cap is what
		// stopped it.
		if( Pet.allPets[ k ].curExp >= Pet.allPets[ k ].nextExp )
			buf.append( "宠物等级已达当前人物等级的上限(不超过人物等级5级)！" ) ;
		MyTools.panClearItem( petFoodsPan );
		SceneCanvas.self.showInfoMeg( buf.toString() ) ;
	}
	
	/**
	 * 获取食物对应增加属性
	 * @return 索引对应属性类型，具体见 MySprite类
	 */
	private short[] getFoodAddPro()
	{
		// Five slots indexed as in MySprite. itemTypePra holds (slot, value) pairs, so {0,30,4,50}
		// sets pro[0]=30 and pro[4]=50. With no selection, every slot stays 0.
		short[] pro = new short[ 5 ] ;
		if( petFoodsPan != null && petFoodsPan.getSelectedItemNum() > 0 )
		{
			short num = Item.getItemNumberIndex( petFoodsPan.getSelectedItemNum() ) ;
			for( byte i = 0 ; i < Item.itemTypePra[ num ].length ; i+=2 )
				pro[ Item.itemTypePra[ num ][ i ] ] = Item.itemTypePra[ num ][ i+1 ] ;
		}
		return pro ;
	}
	
	//初始化宠物食物面板
	private void initPetPan()
	{
		for( int i = 0 ; teamItems != null && i < teamItems.length ; i++ )
		{
			short num = Item.getItemNumberIndex( teamItems[ i ][ 0 ] );
			//类型4为宠物饲料
			if( Item.itemType[ num ] == 4 )
				petFoodsPan.addItem( Item.itemName[ num ], Item.itemIcon[ num ], teamItems[ i ][ 0 ], teamItems[ i ][ 1 ], 0xf8f4ee ) ;
		}
		// These pad the grid with empty cells. With 10 foods, 8 per line and 3 rows: lines=2,
		// fillNum=6, total=6+1*8=14, giving 24 cells. A size that is an exact multiple still gets
		// a full extra line.
		int lines = petFoodsPan.getSize()/petFoodsPan.lines+1;
		int fillNum = petFoodsPan.lines-(petFoodsPan.getSize()%petFoodsPan.lines);
		int totalFillNum = ((lines<petFoodsPan.rows)?fillNum+(petFoodsPan.rows-lines)*petFoodsPan.lines:fillNum);
		DebugCenter.println( "当前可填补整行数 : "+lines );
		DebugCenter.println( "最后一行缺少项数量 : "+fillNum );
		DebugCenter.println( "添加数量 : "+totalFillNum );
		petFoodsPan.addNullImgItem( totalFillNum, 0xf8f4ee );
		petFoodsPan.initIndex();
	}
	
	//功能按钮逻辑
	private void logicOfOperateList( int key )
	{
		// Key 8 is handled the same as the left soft key.
		if( key == Key.LEFT_SOFT || key == 8 )
		{
			if( MyTools.operateEquals( "喂食" ) )
				eatFoods();
			else if( MyTools.operateEquals( "丢弃" ) )
				MyTools.openChooseCount() ;
		}
		// Runs for every key, after a chosen action has been applied.
		MyTools.logicOfOperate( key ) ;
	}
	
	//绘制属性及食物增加值
	private void petBringChange( Graphics g , int x , int y , int w , byte spH )
	{
		// The bonus values shown are those of the currently selected food.
		short[] foodBonus = getFoodAddPro() ;
		byte k = Pet.getPetNumberIndex( roles[ roleIndex ].id );
		for( byte i = 0 ; i < 4 ; i++ )
		{
			MyTools.drawWordLib( g, MySprite.Font_Lib[ i ], x+w/2+15,
					y+spH*(i+1)+MyTools.fontLibSize/2+MyTools.fontLibSize*i, Graphics.VCENTER|Graphics.LEFT );
			MyTools.drawValueNumberLib( g, Pet.allPets[ k ].petProData[ i ], x+w/2+15+MyTools.fontLibSize*2+
					10, y+spH*(i+1)+MyTools.fontLibSize/2+MyTools.fontLibSize*i, Graphics.VCENTER|Graphics.LEFT );
			// The bonus is drawn right after the stat value, shifted by its digit count times
			// numW, and it is hidden while a message is showing.
			if( foodBonus[ i ] > 0 && !SceneCanvas.self.showMeg )
				MyTools.drawCountNumberLib( g, foodBonus[ i ], x+w/2+15+MyTools.fontLibSize*2+10+
						Tools.getNumberLength( Pet.allPets[ k ].petProData[ i ] )*MyTools.numW, y+spH*(i+1)+MyTools.fontLibSize/2+MyTools.fontLibSize*i, Graphics.VCENTER|Graphics.LEFT );
		}
	}
	
	//设置宠物动画
	private void setShowAni()
	{
		petAni = MyTools.loadAniAtAll( petAni, "/sys/petani0"+roles[ roleIndex ].id+".av" ) ;
		// The animation is anchored at the horizontal centre of the name/level box, at the bottom
		// of the stats panel.
		petAni.setPosition( spaceW+3+info1W/2, proY+proTotalH-info1H );
		petAni.setAct( 6 );
		petAni.setFrame( 0 );
	}
	
	@Override
	public void keypressed( int key )
	{
		// The count chooser takes keys first, then the operate menu, then the normal grid keys.
		if( MyTools.chooseCountState )
			MyTools.logicOfChooseCount( key, checkCanAdd(), "是否丢弃?", (byte)6 );
		else
		{
			if( MyTools.operateState )
				logicOfOperateList( key );
			else
			{
				if( key == Key.LEFT_SOFT || key == 8 )
				{
					// The menu opens only when a real item is selected; padding cells give 0 or
					// less.
					if( petFoodsPan.getSelectedItemNum() > 0 )
						MyTools.openOperate( new String[]{ "喂食", "丢弃" } );
				}
				else if( key == 2 || key == 5 || key == 1 || key == 6 )
				{
					if( petFoodsPan != null )
						petFoodsPan.itemAction( key, false );
				}
				else if( key == Key.RIGHT_SOFT )
					clearPetData();
				//42: *键, 35: #键, 切换角色
				else if( key == 42 || key == 35 )
				{
					if( roles.length > 1 )
					{
						// Moves roleIndex between 0 and roles.length-1 according to * or #.
						roleIndex = (byte)MyTools.itemAction( roleIndex, roles.length-1, key );
						petName = Pool.getImageFromPool( "/sys/petname0"+roles[ roleIndex ].id+".png", 0 ) ;
						setShowAni() ;
					}
				}
			}
		}
	}
	
	@Override
	public void paint( Graphics g )
	{
		uiBase( g, titleWord );
		drawProperty( g, spaceW, proY, SceneCanvas.self.width-spaceW*2, proTotalH, proSpH );
		drawPetFoods( g, spaceW, foY, SceneCanvas.self.width-spaceW*2, foTotalH, foSpH );
		drawOperateString( g, "按左软键或中键对宠物饲料进行操作" );
		// Overlays are drawn last so they sit on top of both panels.
		if( MyTools.chooseCountState )
			MyTools.drawChooseCount( g, petFoodsPan.getSelectedItemName() );
		if( MyTools.operateState )
			MyTools.drawOperate( g );
	}
	
	public void removeFoods()
	{
		// The message is built before the removal, so it names the item that is being dropped.
		// MyTools.count holds the amount picked in the chooser.
		SceneCanvas.self.showInfoMeg( "丢弃"+petFoodsPan.getSelectedItemName()+"x"+MyTools.count );
		Item.removeItem( petFoodsPan.getSelectedItemNum(), MyTools.count );
		MyTools.panClearItem( petFoodsPan );
		// The grid is refilled straight away so the padding matches the new item list.
		initPetPan();
	}
}
