/*
 * Manages the party of sprites kept in the static arrays inherited from TeamData. A new or
 * continued game loads the catalogue data, then passes each stored id to addTeamRole. addTeamRole
 * appends the sprite, fills its stats from /bin/team.txt or from saved RoleData, and refreshes the
 * leader's follow trail. updateTeamPosition places every other member at a fixed stride along that
 * trail, and updateTeamArrSpace sets the stride. Removing by id first runs updateRoleData, which
 * copies live stats back into roleDatas so that a later addTeamRole restores them.
 */
import java.util.Vector;

/*
 * 游戏队伍类，用于管理游戏队伍
 */
public class Team extends TeamData{

	//把战斗人物加入到队伍中
	public static void addTeamRole(int id) {
		addTeamRole(Role.getSpriteById(id));
	}
	
	/**
	 * A sprite whose id is already present is not appended again, but it still gets its data
	 * loaded, its movement stopped and the positions refreshed. Growth works by copying into an
	 * array one longer: for example, length 2 becomes length 3 and the new role takes index 2. Any
	 * exception is printed and swallowed, so the state may be left part-updated.
	 */
	public static void addTeamRole(MySprite role){
		if(role != null){
			boolean hasIn = false;
			try{
				for(byte j=0;teamRoles!=null && j<teamRoles.length;j++){
					if(teamRoles[j].id == role.id){
						hasIn = true;
						break;
					}
				}
				if(!hasIn){
					if(teamRoles == null){
						teamRoles = new MySprite[1];
					}
					else{
						MySprite[] temp = new MySprite[teamRoles.length+1];
						System.arraycopy(teamRoles,0,temp,0,teamRoles.length);
						teamRoles = temp;
					}
					teamRoles[teamRoles.length-1] = role;
				}
				// Sprites that already have stats keep them, so re-adding a member does not reset
				// its progress.
				if(role.statusData==null){
					loadSpriteData(role);
				}
				role.stopAutoMove();
				role.canMove = false;
				// The leader's trail must exist or be refreshed before updateTeamPosition reads
				// it.
				if(teamRoles[firstRoleIndex].followCoord == null){
					teamRoles[firstRoleIndex].initFollowCoord();
				}
				else{
					teamRoles[firstRoleIndex].updateFollowCoord();
				}
				updateTeamPosition();
				if(!Tools.intArrContain(teamIds,role.id)){
					teamIds = Tools.addToByteArr(teamIds,role.id);
				}
			}
			catch(Exception err){err.printStackTrace();}
		}
	}
	
	//继续进入游戏
	public static void continueGame(byte gameSlot){
		// The catalogues are read before Recode.load so that the restored teamIds can be turned
		// back into sprites with their items, skills and equipment.
		Equip.readEquipData();
		Skill.readSkillData();
		Item.readItemData();
		SmsPan.readSmsItemData();
		Mat.readMatData();
		firstRoleIndex = 0;
		Recode.load(gameSlot);
		for(int i=0;teamIds!=null && i<teamIds.length;i++){
			addTeamRole(teamIds[i]);
		}
		// Only the leading sprite gets canFly.
		teamRoles[firstRoleIndex].canFly = true;
	}
	
	/**
	 * Only the first teamMaxRoleCount (3) members are considered. With 4 members, index 3 is never
	 * checked. When no member is a battle role, the result is null rather than an empty array.
	 */
	public static MySprite[] getBattleTeam(){
		Vector temp = new Vector();
		MySprite[] battleTeam = null;
		for(byte i=0;i<teamMaxRoleCount && i<teamRoles.length;i++){
			if(teamRoles[i].battleRole){
				temp.addElement(teamRoles[i]);
			}
		}
		if(temp.size() > 0){ 
			battleTeam = new MySprite[temp.size()];
			temp.copyInto(battleTeam);
		}
		return battleTeam;
	}
	
	/**
	 * Linear scan that prints every stored id while searching. It returns null when roleDatas is
	 * null or holds no match.
	 */
	public static RoleData getRoleDataById(int id,String msg){
		for(byte i=0;roleDatas!=null && i<roleDatas.length;i++){
			if(roleDatas[i] != null){
				System.out.println("持久数据id :"+roleDatas[i].id);
			}
			if(roleDatas[i]!=null && roleDatas[i].id==id){
				 DebugCenter.println(msg+"位置"+"获取--------------"+roleDatas[i].id+"-------------号人物的持久数据！");
				 return roleDatas[i];
			}
		}
		return null;
	}

	//载入游戏包内的精灵数据
	public static void loadSpriteData(MySprite sprite){
		try{
			String spriteInfo = Tools.getSubString(Tools.readUTFFile("/bin/team.txt"),"role"+sprite.id+":","role"+sprite.id+"end");
			if(spriteInfo != null){
				sprite.battleRole = true;
				sprite.battleAniPath = Tools.getStrProperty(spriteInfo,"battleAni");
				int[] growArr = Tools.getIntLineArrEx(spriteInfo,"grow:","end","=");
				if(growArr != null){
					sprite.growValue = new int[MySprite.ProDataLen];
					System.arraycopy(growArr,0,sprite.growValue,0,growArr.length);
				}
				RoleData roleData = getRoleDataById(sprite.id,"转载精灵数据");
				if(roleData != null){
					sprite.statusData = roleData.statusData;
					sprite.lvUpAddData = roleData.lvUpAddData;
					sprite.heartData = roleData.heartData;
					sprite.heart = roleData.heart;
					sprite.skill = roleData.skill;
					sprite.equip = roleData.equip;
					if(sprite.id == 1){
						sprite.spriteType = 1; 
					}
					else{
						sprite.spriteType = 2; 
					}
				}
				else{
					int[] basePro = Tools.getIntLineArrEx(spriteInfo,"baseInfo:","end","=");
					sprite.statusData = new int[MySprite.statusLen];
					System.arraycopy(basePro,0,sprite.statusData,0,basePro.length);
					sprite.equip = Equip.loadSpriteEquips(Tools.getShortLineArrEx(spriteInfo,"equip:","end","="));
					Heart.loadSpriteHearts(sprite,Tools.getShortLineArrEx2(spriteInfo,"heart:","end","="));
					if(sprite.id == 1){
						sprite.spriteType = 1;
					}
					else{
						sprite.spriteType = 2;
					}
				}
				// Equipment is widened to 8 slots: 5 loaded entries fill slots 0 to 4 and slots 5
				// to 7 stay null.
				if(sprite.equip == null){
					sprite.equip = new Equip[8];
				}
				else if(sprite.equip.length < 8){
					Equip[] tem = new Equip[8];
					System.arraycopy(sprite.equip,0,tem,0,sprite.equip.length);
					sprite.equip = null;
					sprite.equip = tem;
				}
				short roleIndex = Role.getRoleNumberIndex(sprite.id);
				if(roleIndex >= 0){ //获取头像数据
					sprite.face = Role.roleFaces[roleIndex];
				}
			}
			else{
				short roleIndex = Role.getRoleNumberIndex(sprite.id);
				if(roleIndex >= 0){//获取头像数据
					sprite.face = Role.roleFaces[roleIndex];
				}
				sprite.battleRole = false;
				sprite.spriteType = 2;
			}
		}
		catch(Exception err){
			err.printStackTrace();
		}
	}
	
	//读取初始数据
	public static void readNewGameData(){
		// Starts a new game with id 1 as the party when no default is set. For battle roles,
		// statusData[3] and [4] are seeded from getRoleTotalPro(0) and (1), which assumes the i-th
		// default id landed at teamRoles[i]. The bag is then read from file.
		try{
			Pet.init();
			Equip.readEquipData();
			Equip.readSuitData();
			Skill.readSkillData();
			Heart.readHeartData();
			Item.readItemData();
			SmsPan.readSmsItemData();
			Mat.readMatData();
			if(GameData.defaultTeamIds == null){
				GameData.defaultTeamIds = new byte[]{1};
			}
			firstRoleIndex = 0;
			for(byte i=0;GameData.defaultTeamIds!=null && i<GameData.defaultTeamIds.length;i++){
				addTeamRole(GameData.defaultTeamIds[i]);
				if(teamRoles != null){
					if(teamRoles[i] != null){
						if(teamRoles[i].battleRole){
							teamRoles[i].statusData[3] = teamRoles[i].getRoleTotalPro((byte)0);
							teamRoles[i].statusData[4] = teamRoles[i].getRoleTotalPro((byte)1);
						}
					}
				}
			}
			if(teamRoles != null){
				if(teamRoles[firstRoleIndex] != null){
					teamRoles[firstRoleIndex].canFly = true;
				}
			}
			GameData.phase = 1;
			readTeamBagData();
		}
		catch(Exception err){
			err.printStackTrace();
		}
	}
	
	//把人物从队伍中删除
	public static void removeTeamRole(MySprite role){
		// Shifts every entry after the match one place left, then truncates the array by one. For
		// example, [A,B,C] minus B becomes [A,C,null] and then [A,C]. After that the leader's
		// trail is refreshed and the first matching id is removed from teamIds.
		boolean coverPosition = false;
		for(byte i=0;teamRoles!=null && i<teamRoles.length;i++){
			if(coverPosition){
				if(i < teamRoles.length-1){
					teamRoles[i] = teamRoles[i+1];
				}
				else{
					teamRoles[i] = null;
				}
			}
			else{
				if(teamRoles[i] == role && i<teamRoles.length-1){
					teamRoles[i] = teamRoles[i+1];
					coverPosition = true;
				}
			}
		}
		MySprite[] temp = new MySprite[teamRoles.length-1];
		System.arraycopy(teamRoles,0,temp,0,teamRoles.length-1);
		teamRoles = temp;
		teamRoles[firstRoleIndex].updateFollowCoord();
		//从队伍人物Id中移除
		for(byte i=0;i<teamIds.length;i++){
			if(teamIds[i] == role.id){
				teamIds = Tools.removeOneFromByteArr(teamIds,i);
				break;
			}
		}
	}
	public static void removeTeamRole(short roleId){
		for(byte i=0;i<teamRoles.length;i++){
			if(teamRoles[i].id == roleId){
				// Stats are saved before removal so that the role can rejoin with them later.
				updateRoleData();
				removeTeamRole(teamRoles[i]);
				break;
			}
		}
	}
	
	//判断一个角色是否在队伍行走中
	public static boolean roleInTeam(MyLayer role){
		for(byte i=0;teamRoles!=null && i<teamRoles.length;i++){
			if(role == teamRoles[i]){
				return true;
			}
		}
		return false;
	}
	
	//根据队伍情况更新持久数据
	public static void updateRoleData(){
		// roleDatas is indexed by id-1 in 3 slots, so this assumes ids 1 to 3. The stat arrays are
		// shared by reference. Position and direction are stored only for the entry whose id
		// matches the leader.
		if(roleDatas == null){
			roleDatas = new RoleData[3];
		}
		for(byte i=0;teamRoles!=null && i<teamRoles.length;i++){
			byte index = (byte)(teamRoles[i].id-1);
			DebugCenter.println("当前更新人物ID："+teamRoles[i].id);
			DebugCenter.println("当前更新人物下标："+index);
			if(roleDatas[index] == null){
				roleDatas[index] = new RoleData();
			}
			roleDatas[index].id = teamRoles[i].id;
			roleDatas[index].statusData = teamRoles[i].statusData;
			roleDatas[index].lvUpAddData = teamRoles[i].lvUpAddData;
			roleDatas[index].heartData = teamRoles[i].heartData;
			roleDatas[index].heart = teamRoles[i].heart;
			roleDatas[index].skill = teamRoles[i].skill;
			roleDatas[index].equip = teamRoles[i].equip;
			if(roleDatas[index].id == teamRoles[firstRoleIndex].id){
				roleDatas[index].xPosition = teamRoles[i].xPosition;
				roleDatas[index].yPosition = teamRoles[i].yPosition;
				roleDatas[index].currentDirect = teamRoles[i].currentDirect;
			}
		}
	}
	
	//计算队伍之间的移动数组间隔
	public static void updateTeamArrSpace(byte move){
		// Ceiling of teamSpace/move. With teamSpace 20 and move 3, 20/3 is 6 and the remainder is
		// 2, so the stride is 7. A move of 0 throws ArithmeticException.
		teamArrSpace = (byte)(teamSpace/move);
		teamArrSpace = (byte)(teamSpace%move)>0?(byte)(teamArrSpace+1):teamArrSpace;
	}
	
	//更新队伍人物位置
	public static void updateTeamPosition(){
		// p counts the non-leader members. The k-th follower takes trail entry k*teamArrSpace as
		// {x, y, direction}, so with a stride of 7 the followers sit at entries 7 and 14.
		// Animation advances only on ticks where threadStep is a multiple of frameStep.
		byte p = 0;
		short[][] arr = teamRoles[firstRoleIndex].followCoord;
		for(byte i=0;arr!=null && teamRoles!=null && i<teamRoles.length;i++){
			if(i != firstRoleIndex){
				teamRoles[i].xPosition = arr[(p+1)*teamArrSpace][0];
				teamRoles[i].yPosition = arr[(p+1)*teamArrSpace][1];
				teamRoles[i].changeDirect(arr[(p+1)*teamArrSpace][2]);
				if(SceneCanvas.self!=null && SceneCanvas.self.threadStep%TeamData.frameStep == 0){
					teamRoles[i].nextFrame(true);
				}
				p++;
			}
		}
	}
}
