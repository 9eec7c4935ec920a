/*
 * Keeps the task catalog and the player's task log. readInitData parses a tab-separated task table
 * once into parallel static arrays indexed by catalog row, and each Task built from a number
 * unpacks its row's accept, complete and award entries into per-kind fields. Static helpers add,
 * look up, check, finish and remove tasks in the shared doTasks array; finishedTask grants
 * rewards, drops the task and counts completions in finishedTaskNums and finishedTaskNumsTime.
 * save and load write and read one byte layout, and kill progress enters only through
 * updataKillEnemyAmount before isComplete and updateTaskState judge it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 任务类
 */
public final class Task extends TeamData{
	/**
	 * 编号
	 */
	private int id = Equip.getMaxId();
	/**
	 * 任务编号
	 */
	public  short number;

	/**
	 * 任务状态:未完成STATE_DOING，完成STATE_Complete
	 */
	public  byte state = STATE_WAIT;
	/**
	 * 任务状态:未完成
	 */
	public static final  byte STATE_DOING =1;
	/**
	 * 任务状态:完成
	 */
	public static final  byte STATE_Complete =2;
	
	//任务状态:等待
	public static final  byte STATE_WAIT=0;

	/**
	 * 所有任务编号
	 */
	public static short[] numbers;
	/**
	 * 所有任务名称
	 */
	public static String[] names;
	/**
	 * 所有任务描述
	 */
	private static String[] notes;
	/**
	 * 所有任务类型及对应NPC编号
	 */
	public static short[][] types;
	/**
	 * 所有任务接受条件
	 */
	private static short[][][] acceptConditions;
	/**
	 * 所有任务完成条件
	 */
	private static short[][][] completeConditions;
	/**
	 * Per catalog row, the award rows {kind, value, count} parsed from column 6, or null where
	 * that column is "-1" or "0"; init reads kind 1 as exp, 2 as money, 3 as items, 4 as equipment
	 * and 5 as materials.
	 */
	private static short[][][] awards;
	/**
	 * 任务名称
	 */
	public String name;
	/**
	 * 任务描述
	 */
	private String note;
	/**
	 * 任务类型:主线任务TASK_MAIN，支线任务TASK_COMMAN
	 */
	public  byte type;
	/**
	 * 主线任务
	 */
	public static final  byte TASK_MAIN=0;
	/**
	 * 支线任务
	 */
	public static final  byte TASK_COMMAN=1;
	/**
	 * Count of the task type constants above, TASK_MAIN and TASK_COMMAN.
	 */
	public static final  byte typeCount=2;
	/**
	 * 任务对应NPC的编号
	 */
	private short npcID;
	
	//各种任务接受条件
	/**
	 * 任务需求物品
	 */
	private short[][] needItems;
	/**
	 * 任务需求装备
	 */
	private short[][] needEquips;
	/**
	 * 任务需求同伴
	 */
	private short[] needPartners;
	/**
	 * 任务需要完成的其他任务
	 */
	private short[] needCompleteTasks;
	/**
	 * 任务需求等级
	 */
	private short[][] needLevel;
	/**
	 * 任务需要已完成的事件
	 */
	private short[] needFinishedEvent;
	
	
	
	//各种任务完成条件
	private short[][] killedEnemy;
	/**
	 * {itemNumber, count} rows from complete-condition kind 2; isComplete compares each count
	 * against Item.getItemCount.
	 */
	short[][] getItems;
	/**
	 * {equipNumber, count} rows from complete-condition kind 3, checked against
	 * Equip.getEquipCount.
	 */
	private short[][] getEquips;
	/**
	 * {roleId, level} rows from complete-condition kind 4; the role must be in teamRoles at that
	 * level or higher.
	 */
	private short[][] toLevel;
	/**
	 * Money threshold from complete-condition kind 5; it is assigned rather than appended, so the
	 * last kind-5 row wins, and 0 means no money condition.
	 */
	private int moneyTo;
	/**
	 * Event numbers from complete-condition kind 6 that must all appear in overEvents.
	 */
	private short[] finishEvent;
	/**
	 * {matNumber, count} rows from complete-condition kind 7, checked against Mat.getMatCount.
	 */
	private short[][] getMats;
	
	//奖励
	private int awardExp;
	/**
	 * Taken from award kind 2 by assignment, so a later kind-2 row replaces an earlier one.
	 */
	private int awardMoney;
	/**
	 * {itemNumber, count} rows from award kind 3, granted through Item.addItem.
	 */
	private short[][] awardItems;
	/**
	 * {equipNumber, count} rows from award kind 4; award adds each piece to the bag separately.
	 */
	private short[][] awardEquips;
	/**
	 * {matNumber, count} rows from award kind 5, granted through Mat.addMat.
	 */
	private short[][] awardStuff;
	
	/**当前任务玩家已完成情况
	 * 结构：{{敌人编号，杀敌数量},...}<br>
	 */
	private short[][] curKilledEnemy; 
	/**
	 * 已经完成的任务编号
	 */
	public static short[] finishedTaskNums;
	/**
	 * 已经完成的任务的完成次数
	 */
	public static short[] finishedTaskNumsTime;
	


	private boolean isLoop;
	
	/**
	 * number must be set before init, because init finds the catalog row by number; an unknown
	 * number leaves name, note and every condition at null or zero.
	 */
	public Task(int taskNum){
		number=(short) taskNum;
		init();
	}

	/**
	 * 增加任务
	 * @param taskNum
	 */
	public static void addTask(int taskNum){
		// Unknown numbers and tasks already held are ignored, so this path never puts one number
		// into doTasks twice.
		if(getTaskNumberIndex(taskNum)<0){
			return;
		}
		if(isHaveTask(doTasks,(short)taskNum)>=0){
			return;
		}
		Task tempTask =new Task(taskNum);
		tempTask.state=STATE_DOING;
		// doTasks is replaced by a longer copy, so code holding the old array reference will not
		// see the new task.
		doTasks = addToTaskArr(doTasks,tempTask);
		SceneCanvas.self.game.updataTaskSign(taskNum);
	}
	/**
	 * 将临时任务加入玩家任务数组
	 * @param doTasks
	 * @param temp
	 * @return
	 */
	public static Task[] addToTaskArr(Task[] doTasks,Task temp){
		// Builds a new array one element longer and appends temp; the input is not modified, and a
		// null input yields a one-element array.
		Task[] tempTasks = null;
		if(doTasks==null){
			tempTasks=new Task[]{temp};
		}else{
			tempTasks = new Task[doTasks.length+1];
			System.arraycopy(doTasks, 0, tempTasks, 0, doTasks.length);
			tempTasks[tempTasks.length-1]=temp;
		}
		return tempTasks;
	}
	/**
	 * 发放任务奖励
	 */
	private void award(){
		if(isHaveAward()){
			// Reward lines are joined with '|' for showEventMeg; nothing is granted or shown when
			// isHaveAward is false.
			StringBuffer sb=new StringBuffer();
			short j;
			byte k;
			sb.append("任务完成，奖励如下：|");
			if(awardMoney>0){
				money+=awardMoney;
				sb.append("获得银两"+awardMoney+"|");
			}
			if(awardItems!=null){
				for(byte i=0;i<awardItems.length;i++){
					// Reward entries whose number is not found in the item catalog are skipped in
					// both the message and the grant.
					j=Item.getItemNumberIndex(awardItems[i][0]);
					if(j>=0){
						sb.append("获得"+Item.itemName[j]+awardItems[i][1]+"个|");
						Item.addItem(awardItems[i][0],awardItems[i][1]);
					}
				}
			}
			if(awardEquips!=null){
				for(byte i=0;i<awardEquips.length;i++){
					j=Equip.getEqNumberIndex(awardEquips[i][0]);
					if(j>=0){
						sb.append("获得"+Equip.eqNameArr[j]+awardEquips[i][1]+"件|");
						// Equipment is added one piece per call, awardEquips[i][1] times, while
						// the message reports the whole count.
						for(k=0;k<awardEquips[i][1];k++){
							Equip.addEquipToBag(awardEquips[i][0]);
						}
					}
				}
			}
			if(awardStuff!=null){
				for(byte i=0;i<awardStuff.length;i++){
					j=Mat.getMatNumberIndex(awardStuff[i][0]);
					if(j>=0){
						sb.append("获得"+Mat.matNames[j]+awardStuff[i][1]+"个|");
						Mat.addMat(awardStuff[i][0], awardStuff[i][1]);
					}
				}
			}
			if(awardExp>0){
				// Only non-null roles with battleRole set get exp, each the full amount into
				// statusData[1]: awardExp 100 with two battle roles gives each of them +100.
				for(byte i=0;teamRoles!=null&&i<teamRoles.length;i++){
					if(teamRoles[i]!=null&&teamRoles[i].battleRole){
						teamRoles[i].statusData[1]+=awardExp;
						sb.append(teamRoles[i].name+"获得经验"+awardExp+"|");
					}
				}
			}
			SceneCanvas.self.showEventMeg(sb.toString());
		}
	}
	/**
	 * 检测指定任务是否完成
	 * @param taskNum
	 * @return
	 */
	public static boolean checkCompleteTask(int taskNum){
		// True only while the task is held in doTasks and its conditions are met; a task already
		// turned in through finishedTask returns false here.
		boolean isTure=false;
		if(getTaskNumberIndex(taskNum)<0){
			return isTure;
		}
		short index = isHaveTask(doTasks,(short)taskNum);
		if(index>=0&&doTasks[index].isComplete()){
			isTure=true;
		}
		return isTure;
	}
	/**
	 * 查找一二维数组数，某列是否存在某值，如果存在则返回第一次出现的行号<br>
	 * @param arr 二维数组
	 * @param row 列号
	 * @param value 关键字
	 * @return 第一次出现的行号
	 */
	public static short findNumber(short[][] arr,byte row,short value){
		// row is used as a column index: rows that are null or too short are skipped, and for arr
		// {{5,2},{7,1}}, row 0, value 7 the result is 1, while a missing value gives -1.
		short num=-1;
		if(arr==null||row<0){
			return num;
		}
		for(short i=0;i<arr.length;i++){
			if(arr[i]!=null&&row<arr[i].length&&arr[i][row]==value){
				num=i;
				break;
			}
		}
		return num;
	}
	/**
	 * 完成任务，顺便要加奖励
	 * @param taskNum
	 */
	public static void finishedTask(int taskNum){
		if(getTaskNumberIndex(taskNum)>=0){
			short index = isHaveTask(doTasks,(short)taskNum);
			if(index>=0){
				// Award runs before removeTask because it works on the instance still held in
				// doTasks, and index is no longer valid after removal.
				doTasks[index].award();
				removeTask(taskNum);
				// First completion appends the number and a count of 1 to the two parallel arrays;
				// later completions increment the matching count, so both arrays keep the same
				// length and order.
				if(!Tools.intArrContain(finishedTaskNums,taskNum)){
					finishedTaskNums=Tools.addToShortArr(finishedTaskNums, taskNum);
					finishedTaskNumsTime=Tools.addToShortArr(finishedTaskNumsTime, 1);
				}else{
					for(short i=0;i<finishedTaskNums.length;i++){
						if(finishedTaskNums[i]==taskNum){
							finishedTaskNumsTime[i]+=1;
						}
					}
				}
				// The second entry of a type row is the NPC sprite number; clearing its
				// taskSignAni takes the task marker off that sprite.
				if(types!=null&&types[getTaskNumberIndex(taskNum)]!=null&&types[getTaskNumberIndex(taskNum)].length>=2){
					short spriteNum = types[getTaskNumberIndex(taskNum)][1];
					if(spriteNum>0){
						MySprite sprite =SceneCanvas.self.game.getSprite(spriteNum);
						if(sprite!=null){
							sprite.taskSignAni=null;
						}
					}
				}
			}
		}
	}
	/**
	 * 获取任务编号数组中,该编号对应的下标
	 * @param taskNum
	 * @return
	 */
	public static short getTaskNumberIndex(int taskNum){
		// Loads the catalog on first use; taskNum of 0 or below stops the loop at once and returns
		// -1, as does a number not in the catalog.
		short index=-1;
		if(numbers==null){
			readInitData();
		}
		for(short i=0;taskNum>0&&numbers!=null&&i<numbers.length;i++){
			if(numbers[i]==taskNum){
				index=i;
				break;
			}
		}
		return index;
	}
	
	private void init(){
		// readInitData does nothing once numbers has been filled, so repeated construction does
		// not reparse the file.
		readInitData();
		short num=getTaskNumberIndex(number);
		if(num<0){
			return;
		}
		name=names[num];
		note=notes[num];
		// types[num][0] holds the task type and the optional types[num][1] the NPC number.
		type=(byte) types[num][0];
		if(types[num].length>=2){
			npcID=types[num][1];
		}
		//初始化注册任务条件
		if(acceptConditions!=null&&num<acceptConditions.length&&acceptConditions[num]!=null){
			short[][] tempAccCons=acceptConditions[num];
			for(short i=0;tempAccCons!=null&&i<tempAccCons.length;i++){
				switch((byte)tempAccCons[i][0]){
				case 1:
					needItems=Tools.addToShortArr2(needItems,new short[]{tempAccCons[i][1],tempAccCons[i][2]});
					break;
				case 2:
					needEquips=Tools.addToShortArr2(needEquips,new short[]{tempAccCons[i][1],tempAccCons[i][2]});
					break;
				case 3:
					needPartners=Tools.addToShortArr(needPartners,tempAccCons[i][1]);
					break;
				case 4:
					needCompleteTasks=Tools.addToShortArr(needCompleteTasks,tempAccCons[i][1]);
					break;
				case 5:
					needLevel=Tools.addToShortArr2(needLevel,new short[]{tempAccCons[i][1],tempAccCons[i][2]});
					break;
				case 6:
					needFinishedEvent=Tools.addToShortArr(needFinishedEvent,tempAccCons[i][1]);
					break;
				}
			}
		}
		
		//初始化完成任务条件
		if(completeConditions!=null&&num<completeConditions.length&&completeConditions[num]!=null){
			short[][] tempConComditions=completeConditions[num];
			for(short i=0;tempConComditions!=null&&i<tempConComditions.length;i++){
				switch((byte)tempConComditions[i][0]){
				case 1:
					killedEnemy=Tools.addToShortArr2(killedEnemy,new short[]{tempConComditions[i][1],tempConComditions[i][2]});
					break;
				case 2:
					getItems=Tools.addToShortArr2(getItems,new short[]{tempConComditions[i][1],tempConComditions[i][2]});
					break;
				case 3:
					getEquips=Tools.addToShortArr2(getEquips,new short[]{tempConComditions[i][1],tempConComditions[i][2]});
					break;
				case 4:
					toLevel=Tools.addToShortArr2(toLevel,new short[]{tempConComditions[i][1],tempConComditions[i][2]});
					break;
				case 5:
					moneyTo=tempConComditions[i][1];
					break;
				case 6:
					finishEvent=Tools.addToShortArr(finishEvent,tempConComditions[i][1]);
					break;
				case 7:
					getMats=Tools.addToShortArr2(getMats,new short[]{tempConComditions[i][1],tempConComditions[i][2]});
					break;
				}
			}
		}
		//初始化任务奖励条件
		if(awards!=null&&num<awards.length&&awards[num]!=null){
			short[][] tempAward=awards[num];
			for(short i=0;tempAward!=null&&i<tempAward.length;i++){
				switch((byte)tempAward[i][0]){
				case 1:
					awardExp=tempAward[i][1];
					break;
				case 2:
					awardMoney=tempAward[i][1];
					break;
				case 3:
					awardItems=Tools.addToShortArr2(awardItems,new short[]{tempAward[i][1],tempAward[i][2]});
					break;
				case 4:
					awardEquips=Tools.addToShortArr2(awardEquips,new short[]{tempAward[i][1],tempAward[i][2]});
					break;
				case 5:
					awardStuff=Tools.addToShortArr2(awardStuff,new short[]{tempAward[i][1],tempAward[i][2]});
					break;
				}
			}
		}
	}
	/**
	 * 能否注册
	 * @param taskNum
	 * @return
	 */
	public static boolean isAllowAccept(int taskNum){
		boolean isTure=false;
		// Being static, it rebuilds the accept lists into locals from the same table rows init
		// uses, without creating a Task.
		readInitData();
		short num=getTaskNumberIndex(taskNum);
		if(num<0){
			return isTure;
		}
		
		short[][] needItems=null;
		short[][] needEquips=null;
		short[] needPartners=null;
		short[] needCompleteTasks=null;
		short[][] needLevel=null;
		short[] needFinishedEvent=null;
		
		//初始化注册任务条件
		if(acceptConditions!=null&&num<acceptConditions.length&&acceptConditions[num]!=null){
			short[][] tempAccCons=acceptConditions[num];
			for(short i=0;tempAccCons!=null&&i<tempAccCons.length;i++){
				switch((byte)tempAccCons[i][0]){
				case 1:
					needItems=Tools.addToShortArr2(needItems,new short[]{tempAccCons[i][1],tempAccCons[i][2]});
					break;
				case 2:
					needEquips=Tools.addToShortArr2(needEquips,new short[]{tempAccCons[i][1],tempAccCons[i][2]});
					break;
				case 3:
					needPartners=Tools.addToShortArr(needPartners,tempAccCons[i][1]);
					break;
				case 4:
					needCompleteTasks=Tools.addToShortArr(needCompleteTasks,tempAccCons[i][1]);
					break;
				case 5:
					needLevel=Tools.addToShortArr2(needLevel,new short[]{tempAccCons[i][1],tempAccCons[i][2]});
					break;
				case 6:
					needFinishedEvent=Tools.addToShortArr(needFinishedEvent,tempAccCons[i][1]);
					break;
				}
			}
		}
		
		//检测条件
		if(needItems!=null){
			for(byte i=0;i<needItems.length;i++){
				if(Item.getItemCount(needItems[i][0])<needItems[i][1]){
					return isTure;
				}
			}
		}
		if(needEquips!=null){
			for(byte i=0;i<needEquips.length;i++){
				if(Equip.getEquipCount(needEquips[i][0])<needEquips[i][1]){
					return isTure;
				}
			}
		}
		if(needPartners!=null){
			for(byte i=0;i<needPartners.length;i++){
				short temp =needPartners[i];
				// A required partner must be present as a team member role, looked up by id.
				if(SceneCanvas.self.game.getTeamMemberRole(temp)==null){
					return isTure;
				}
			}
		}
		if(needCompleteTasks!=null){
			for(byte i=0;i<needCompleteTasks.length;i++){
				// A prerequisite counts while it is held with its conditions met, or once it has
				// been turned in and recorded in finishedTaskNums.
				if(!checkCompleteTask(needCompleteTasks[i])&&!Tools.intArrContain(finishedTaskNums,needCompleteTasks[i])){
					return isTure;
				}
			}
		}
		
		if(needLevel!=null){
			for(byte i=0;i<needLevel.length;i++){
				// The role must be in teamRoles and its statusData[0] at least the required value:
				// a row {3,10} fails for role 3 at level 9 or when role 3 is absent.
				short temp =needLevel[i][0];
				boolean isHave=false;
				short lev=0;
				for(byte j=0;teamRoles!=null&&j<teamRoles.length;j++){
					if(((MySprite)teamRoles[j]).id==temp){
						isHave=true;
						lev=(short) teamRoles[j].statusData[0];
						break;
					}
				}
				if(!isHave){
					return isTure;
				}
				if(lev<needLevel[i][1]){
					return isTure;
				}
			}
		}
		
		if(needFinishedEvent!=null){
			for(byte i=0;i<needFinishedEvent.length;i++){
				// A required event must already be recorded in overEvents.
				if(!Tools.intArrContain(overEvents,needFinishedEvent[i])){
					return isTure;
				}
			}
		}
		
		isTure =true;
		return isTure;
	}
	/**
	 * 判断玩家身上是否有指定任务，如果有返回位置，否则返回－1
	 * @param tasks 指定任务列表
	 * @param taskNum 任务号
	 * @return 任务编号所对应的在玩家身上的位置
	 */
	public static short isHaveTask(Task[] tasks,int taskNum){
		// Matches on number and returns the first position; a null array gives -1.
		short flag = -1;
		for(short i=0;tasks!=null&&i<tasks.length;i++){
			if(tasks[i].number==taskNum){
				flag=i;
				break;
			}
		}
		return flag;
	}

	/**
	 * Reads the layout save writes: byte task count; per task a short number, byte state, byte
	 * kill-row count, then per row a byte length and that many shorts; then a short finished count
	 * followed by number/time pairs.
	 */
	public static void load(DataInputStream dis){
		short tempShort;
		byte taskCount,killRowCount,killCount;
		try{
			taskCount=dis.readByte();
			if(taskCount>0){
				doTasks=new Task[taskCount];
				for(short i=0;i<doTasks.length;i++){
					tempShort=dis.readShort();
					// The Task is constructed first so catalog data is filled in, then the saved
					// state replaces the default STATE_WAIT.
					doTasks[i]=new Task(tempShort);
					doTasks[i].state = dis.readByte();
					killRowCount=dis.readByte();
					if(killRowCount>0){
						// Kill progress rows are restored as stored, normally {enemyId,
						// killCount}.
						doTasks[i].curKilledEnemy = new short[killRowCount][];
						for(byte j=0;j<killRowCount;j++){
							killCount = dis.readByte();
							doTasks[i].curKilledEnemy[j]=new short[killCount];
							if(killCount>0){
								for(byte k=0;k<killCount;k++){
									doTasks[i].curKilledEnemy[j][k]=dis.readShort();
								}
							}
						}
					}
				}
			}
			tempShort=dis.readShort();
			if(tempShort>0){
				// Both arrays get the same size and are filled interleaved, so their indexes stay
				// aligned.
				finishedTaskNums=new short[tempShort];
				finishedTaskNumsTime=new short[tempShort];
				for(short i=0;i<finishedTaskNums.length;i++){
					finishedTaskNums[i]=dis.readShort();
					finishedTaskNumsTime[i]=dis.readShort();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			// After a read failure, trailing null slots left by a partial task list are dropped
			// one at a time; removeOneFromTaskArr returns null at length 1, which ends the loop.
			while(doTasks!=null&&doTasks.length>0&&doTasks[doTasks.length-1]==null){
				doTasks=removeOneFromTaskArr(doTasks,(short)(doTasks.length-1));
			}
		}
	}

	/**
	 * Parses only while numbers is null; each record between "task:" and "end" has tab-separated
	 * columns: number, name, note, comma-separated type list, then accept, complete and award
	 * lists with '|' between rows and ',' inside a row.
	 */
	public static void readInitData(){
		if(numbers==null){
			String msg=Tools.readUTFFile("/bin/task.txt");
			String[][] tempMsg=Tools.getStrLineArrEx2(msg,"task:","end",null,"\t");
			if(tempMsg!=null){
				// The three condition arrays are sized to the record count up front, so row i
				// lines up with numbers[i], which grows by appending.
				awards=new short[tempMsg.length][][];
				acceptConditions = new short[tempMsg.length][][];
				completeConditions = new short[tempMsg.length][][];
			}
			for(short i=0;tempMsg!=null&&i<tempMsg.length;i++){
				numbers=Tools.addToShortArr(numbers,Tools.str2short(tempMsg[i][0]));
				names=Tools.addToStrArr(names,tempMsg[i][1]);
				notes=Tools.addToStrArr(notes,tempMsg[i][2]);
				types=Tools.addToShortArr2(types,Tools.splitStrToShortArr(tempMsg[i][3],","));
				// A column of "-1" or "0" leaves the row null, meaning no conditions of that
				// group.
				if(tempMsg[i][4].equals("-1")||tempMsg[i][4].equals("0")){
				}else{
					acceptConditions[i] = Tools.splitStrToShortArr2(tempMsg[i][4],"|",",");
				}
				
				if(tempMsg[i][5].equals("-1")||tempMsg[i][5].equals("0")){
				}else{
					completeConditions[i] = Tools.splitStrToShortArr2(tempMsg[i][5],"|",",");
				}
				if(tempMsg[i][6].equals("-1")||tempMsg[i][6].equals("0")){
				}else{
					awards[i] = Tools.splitStrToShortArr2(tempMsg[i][6],"|",",");
				}
			}
		}
	}

	/**
	 * Shifts the elements after index one step left in the passed array, then copies all but the
	 * last: [A,B,C] with index 0 gives [B,C]. A one-element or null array yields null, so an
	 * emptied log is null rather than zero-length.
	 */
	private static  Task[] removeOneFromTaskArr(Task[] tasks,short index){
		if(tasks!=null&&tasks.length!=1){
			for(short i=index;i<tasks.length-1;i++){
				tasks[i]=tasks[i+1];
			}
			Task[] tempTasks=new Task[tasks.length-1];
			System.arraycopy(tasks, 0, tempTasks, 0, tasks.length-1);
			return tempTasks;
		}else{
			return null;
		}
	}
	/**
	 * 移除任务
	 * @param taskNum
	 */
	private static  void removeTask(int taskNum){
		short index=-1;
		index = isHaveTask(doTasks,(short)taskNum);
		if(index>=0){
			doTasks=removeOneFromTaskArr(doTasks,index);
		}
	}

	/**
	 * Writes the layout load reads, with the task count and kill lengths cast to byte and the
	 * finished count written as a short.
	 */
	public static void save(DataOutputStream dos){
		byte taskCount,killRowCount,killCount;
		int len=0;
		try{
			taskCount=(byte) (doTasks!=null?doTasks.length:0);
			dos.writeByte(taskCount);
			if(taskCount>0){
				for(short i=0;i<taskCount;i++){
					if(doTasks[i]!=null){
						dos.writeShort(doTasks[i].number);
						dos.writeByte(doTasks[i].state);
						killRowCount=(byte) (doTasks[i].curKilledEnemy!=null?doTasks[i].curKilledEnemy.length:0);
						dos.writeByte(killRowCount);
						if(killRowCount>0){
							for(byte j=0;j<killRowCount;j++){
								killCount =(byte) (doTasks[i].curKilledEnemy[j]!=null?doTasks[i].curKilledEnemy[j].length:0);
								dos.writeByte(killCount);
								if(killCount>0){
									for(byte k=0;k<killCount;k++){
										dos.writeShort(doTasks[i].curKilledEnemy[j][k]);
									}
								}
							}
						}
					}
				}
			}
			// Finished numbers and completion counts are written as interleaved pairs, the order
			// load reads them back.
			len = finishedTaskNums!=null?finishedTaskNums.length:0;
			dos.writeShort(len);
			if(len>0){
				for(short i=0;i<len;i++){
					dos.writeShort(finishedTaskNums[i]);
					dos.writeShort(finishedTaskNumsTime[i]);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 更新击杀敌人的数量，这个只在杀敌的时候调用
	 * @param enemyID 被打敌人id
	 */
	public static void updataKillEnemyAmount(short enemyID){
		// Only tasks in STATE_DOING with kill conditions are updated.
		short index;
		for(short i=0;doTasks!=null&&i<doTasks.length;i++){
			if(doTasks[i].state==STATE_DOING&&doTasks[i].killedEnemy!=null){
				for(byte j=0;j<doTasks[i].killedEnemy.length;j++){
					// Only the first requirement row for this enemy is used, and the break keeps
					// each kill to one increment per task.
					if(doTasks[i].killedEnemy[j][0]==enemyID){
						index = findNumber(doTasks[i].curKilledEnemy,(byte)0,enemyID);
						if(index>=0){
							// The count stops at the requirement: with 5 needed and 5 recorded,
							// further kills change nothing.
							if(doTasks[i].curKilledEnemy[index][1]<doTasks[i].killedEnemy[j][1]){
								doTasks[i].curKilledEnemy[index][1]=(short) (doTasks[i].curKilledEnemy[index][1]+1);
							}
						}else{
							// The first kill of a required enemy adds a progress row {enemyID, 1}.
							doTasks[i].curKilledEnemy=Tools.addToShortArr2(doTasks[i].curKilledEnemy,new short[]{enemyID,1});
						}
						break;
					}
				}
			}
		}
	}

	public void getTaskNote(ScrollText suv){
		// Fills the scroll view with the note, the status from isComplete and, when there are
		// rewards, one icon line per catalogued reward followed by exp and money.
		suv.addDouble("说明：",16769628,15626775,20);
		suv.addString("        "+note,20,16315630);
		suv.addDouble(isComplete()?"状态：已完成。":"状态：未完成。",16769628,15626775,20);
		if(isHaveAward()){
			suv.addDouble("奖励：",16769628,15626775,20);
			short num;
			if(awardEquips!=null){
				for(byte i=0;i<awardEquips.length;i++){
					num=Equip.getEqNumberIndex(awardEquips[i][0]);
					if(num>=0){
						suv.addStringIcon(Equip.eqIconArr[num],20,Equip.eqNameArr[num]+" x "+awardEquips[i][1],16315630);
					}
				}
			}
			if(awardItems!=null){
				for(byte i=0;i<awardItems.length;i++){
					num=Item.getItemNumberIndex(awardItems[i][0]);
					if(num>=0){
						suv.addStringIcon(Item.itemIcon[num],20,Item.itemName[num]+" x "+awardItems[i][1],16315630);
					}
				}
			}
			if(awardStuff!=null){
				for(byte i=0;i<awardStuff.length;i++){
					num=Mat.getMatNumberIndex(awardStuff[i][0]);
					if(num>=0){
						suv.addStringIcon(Mat.matIcons[num],20,Mat.matNames[num]+" x "+awardStuff[i][1],16315630);
					}
				}
			}
			if(awardExp>0){
				suv.addString("经验："+awardExp,20,16315630);
			}
			if(awardMoney>0){
				suv.addString("银两："+awardMoney,20,16315630);
			}
		}
	}
	public boolean isComplete(){
		short i,j;
		boolean isFinished=false;
		// A task with no completion conditions at all is never reported complete.
		if(killedEnemy==null&&getItems==null&&getEquips==null&&toLevel==null&&moneyTo<=0&&finishEvent==null&&getMats==null){
			return isFinished;
		}else if(killedEnemy!=null){
			for(byte index=0;index<killedEnemy.length;index++){
				i=killedEnemy[index][0];
				// A required enemy with no progress row means no kills yet, so the task is
				// incomplete.
				j = findNumber(curKilledEnemy,(byte)0,i);
				if(j<0){
					return isFinished;
				}else{
					if(curKilledEnemy[j][1]<killedEnemy[index][1]){
						return isFinished;
					}
				}
			}
		}
		if(getItems!=null){
			for(byte index=0;index<getItems.length;index++){
				if(Item.getItemCount(getItems[index][0])<getItems[index][1]){
					return isFinished;
				}
			}
		}
		if(getEquips!=null){
			for(byte index=0;index<getEquips.length;index++){
				if(Equip.getEquipCount(getEquips[index][0])<getEquips[index][1]){
					return isFinished;
				}
			}
		}
		if(toLevel!=null){
			for(byte index=0;index<toLevel.length;index++){
				boolean isHave =false;
				i=toLevel[index][0];
				short lev=0;
				for(byte z=0;teamRoles!=null&&z<teamRoles.length;z++){
					if(((MySprite)teamRoles[z]).id==i){
						isHave=true;
						lev=(short) teamRoles[z].statusData[0];
						break;
					}
				}
				if(!isHave){
					return isFinished;
				}
				if(lev<toLevel[index][1]){
					return isFinished;
				}
			}
		}
		if(moneyTo>0){
			// money is compared only, not deducted; the task stays incomplete while below moneyTo.
			if(money<moneyTo){
				return isFinished;
			}
		}
		if(finishEvent!=null){
			for(byte index=0;index<finishEvent.length;index++){
				if(!Tools.intArrContain(overEvents,finishEvent[index])){
					return isFinished;
				}
			}
		}
		if(getMats!=null){
			for(byte index=0;index<getMats.length;index++){
				if(Mat.getMatCount(getMats[index][0])<getMats[index][1]){
					return isFinished;
				}
			}
		}
		// Reached only when every present condition group passed.
		return true;
	}
	public boolean isHaveAward(){
		// Any reward kind counts; award and getTaskNote both skip their reward sections when this
		// is false.
		if(awardExp>0||awardMoney>0||awardItems!=null||awardEquips!=null||awardStuff!=null){
			return true;
		}
		return false;
	}
	public void updateTaskState(){
		// Acts only when the number is in the catalog and the task is held; DOING becomes COMPLETE
		// with one message, COMPLETE falls back to DOING if a condition is lost, such as items
		// being used up, and STATE_WAIT is left unchanged.
		if(getTaskNumberIndex(number)>=0){
			if(isHaveTask(doTasks,number)>=0){
				if(isComplete()){
					if(state==STATE_DOING){
						state=STATE_Complete;
						SceneCanvas.self.showEventMeg("有任务完成!");
					}
				}
				else{
					if(state==STATE_Complete){
						state=STATE_DOING;
					}
				}
				SceneCanvas.self.game.updataTaskSign(number);
			}
		}
	}
}
