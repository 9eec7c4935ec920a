/**
 * Holds global settings and progress as statics. readSceneData loads defaults, music, battle maps
 * and the revive point from /bin/gameSet.txt, then calls Scene.readSceneData. clearAllData resets
 * the progress fields and clears Scene, SmsPan, StartConfig, TeamData and Pet. addSpriteAct keeps
 * per-sprite act overrides. GameController reads sceneNum and phase to pick dialogue scripts.
 */
public class GameData {
	public static short sceneNum;
	public static String gameMusic;
	static String[] tips;
	static String[][] allBattleMap;
	public static String BATTLE_MUSIC;
	public static String BATTLE_WIN;
	public static String BATTLE_LOSE;
	
	/**
	 * Each row is an {id, act} pair, with at most one row per id.
	 */
	public static short[][] spriteAct;
	public static String[][] changeName;
	
	/**
	 * Starts at 1. GameController looks for this value in each script group's phase list.
	 */
	public static byte phase = 1;
	
	public static byte autoEventNo;
	
	public static String[] allSceneMusic;
	
	public static short[] defaultScene;
	public static byte defaultChapter;
	public static byte defaultAutoEvent;
	public static byte[] defaultTeamIds;
	
	
	public static short liveBackScene;
	public static byte liveBackPos;
	
	public static void clearAllData() {
		autoEventNo = 0;
		defaultChapter = 0;
		defaultAutoEvent = 0;
		// Only these fields and the listed classes are reset; music, battle settings and
		// defaultTeamIds stay loaded.
		defaultScene = null;
		spriteAct = null;
		Scene.clear();
		SmsPan.clear();
		StartConfig.clear();
		TeamData.clear();
		Pet.clear();
		
	}
	public static String[][] emotions;
	/**
	 * Overwrites the act of an existing id in place, or appends a new {id, act} row, so ids never
	 * repeat.
	 */
	public static void addSpriteAct(short id,byte act) {
		boolean cons = false;
		byte index = 0;
		for(byte i = 0; spriteAct != null && i < spriteAct.length; i++) {
			if(spriteAct[i][0] == id) {
				cons = true;
				index = i;
				break;
			}
		}
		if(cons) {
			spriteAct[index][1] = act;
		} else {
			spriteAct = Tools.addToShortArr2(spriteAct, new short[]{id,act});
		}
	}
	public static void readSceneData() {
		// Loading happens only while Scene.sceneName is null, so later calls do nothing once scene
		// data exists.
		if(Scene.sceneName == null) {
			String vars = Tools.readUTFFile("/bin/gameSet.txt");
			defaultScene = Tools.getShortArrProperty(vars, "default");
			defaultChapter = Tools.getByteProperty(vars, "defaultChapter");
			defaultAutoEvent = Tools.getByteProperty(vars, "defaultAutoEvent");
			defaultTeamIds = Tools.getByteArrProperty(vars, "defaultTeamIds");
			BATTLE_MUSIC = Tools.getStrProperty(vars, "inbattle");
			BATTLE_WIN = Tools.getStrProperty(vars, "win");
			BATTLE_LOSE = Tools.getStrProperty(vars, "lose");
			// Music rows are split on tabs. Battle maps are read as line arrays with a tab
			// separator.
			allSceneMusic = Tools.getStrLineArrEx(vars, "music:", "end", "\t", null);
			allBattleMap = Tools.getStrLineArrEx2(vars, "battleMap:", "end", null,"\t");
			liveBackScene = Tools.getShortProperty(vars, "liveBackScene");
			liveBackPos = Tools.getByteProperty(vars, "liveBackPos");
			debugEnemyCount = Tools.getByteProperty(vars, "debugEnemyCount");
			changeBody = Tools.getStrProperty(vars, "changeBody");
			System.out.println("defaultScene != null : " + (defaultScene != null));
			Scene.readSceneData();
		}
	}
	public static byte debugEnemyCount;
	public static String changeBody;
	
}
