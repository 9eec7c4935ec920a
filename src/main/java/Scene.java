/**
 * Keeps the per-scene tables and decides where the lead team role stands after a scene change.
 * readSceneData fills parallel arrays, one entry per scene, from a tab-separated file.
 * getSceneChangeData parses a second file into per-scene entry positions, each a triple of x, y
 * and direction. changeScene records the new scene, picks a 1-based entry unless a scene-change
 * event is pending, and then fades or restarts the game. changeTeamPos places the lead role from
 * saved data right after a load, otherwise from the chosen entry, otherwise from the default
 * scene. Shared state lives in static fields, together with the inherited teamRoles and
 * firstRoleIndex.
 */
public class Scene extends TeamData {
    static String[][] allSceneData;
    static short[] sceneNumbers;
    static String[] sceneName;
    static int[] sceneBgCor;
    static String[] sceneFilepath;
    static String[] sceneBuilding;
    static byte[] allowFly;
    static byte[] battleBgNo;
    static byte[] musicNo;
    /**
     * Entry rows for the current scene. Each row is {x, y, direction}, and rows are picked with a
     * 1-based entry number.
     */
    static short[][] firstRolePosDir;
    /**
     * A 1-based entry number read by changeTeamPos; clear sets it to -1, which picks no entry.
     */
    public static byte nextRolePos;
    /**
     * The {x, y, direction} triple that changeTeamPos applies to the lead role.
     */
    public static short[] roleScenePosition;
    static byte[][] sceneWeather;
    public static short[][] allSceneConnect;
    public static short[] allChangeSceneNum;
    public static short[][][] allSceneChangeArea;
    public static short[][][] allScenefirstRolePosDir;

    /**
     * The scene-change tables are not cleared, so getSceneChangeData keeps its parsed data.
     */
    public static void clear() {
        sceneNumbers = null;
        sceneName = null;
        sceneBgCor = null;
        sceneFilepath = null;
        sceneBuilding = null;
        allowFly = null;
        battleBgNo = null;
        musicNo = null;
        sceneWeather = null;
        roleScenePosition = null;
        nextRolePos = -1;
    }

    public static void getSceneChangeData() {
        // The file is parsed only while allSceneConnect is null; if parsing leaves it null, the
        // next call reads the file again.
        if (allSceneConnect == null) {
            String _str = Tools.readUTFFile("/bin/sceneChange.txt");
            allSceneConnect = Tools.getShortLineArrEx2(_str, "Connect:", "ConnectEnd", "=");
            allChangeSceneNum = Tools.getShortArrProperty(_str, "SceneNum");
            if (allChangeSceneNum != null) {
                allSceneChangeArea = new short[allChangeSceneNum.length][][];
                allScenefirstRolePosDir = new short[allChangeSceneNum.length][][];
                for (short i = 0; i < allChangeSceneNum.length; i = (short) (i + 1)) {
                    // Each scene number n has its own sections. For example, scene 12 uses "S12A:"
                    // to "S12AEnd" for change areas and "S12P:" to "S12PEnd" for entry positions,
                    // stored at the same index i as in allChangeSceneNum.
                    allSceneChangeArea[i] = Tools.getShortLineArrEx2(_str, "S" + allChangeSceneNum[i] + "A:", "S" + allChangeSceneNum[i] + "AEnd", "=");
                    allScenefirstRolePosDir[i] = Tools.getShortLineArrEx2(_str, "S" + allChangeSceneNum[i] + "P:", "S" + allChangeSceneNum[i] + "PEnd", "=");
                }
                return;
            }
        }
    }

    public static void changeScene(short newSceneNumber, byte entryPosNo) {
        short posIndex;
        GameData.sceneNum = newSceneNumber;
        DebugCenter.println("Game changeScene() 换场景 = " + GameData.sceneNum);
        if (teamRoles != null) {
            // Clears the lead role's block-crossing, event-crossing and sky flags so they do not
            // carry into the new scene.
            teamRoles[firstRoleIndex].canCrossBlock = false;
            teamRoles[firstRoleIndex].canCrossEvent = false;
            teamRoles[firstRoleIndex].inSky = false;
        }
        // entryPosNo is a 1-based index into the scene's entry positions
        if ((SceneCanvas.self.game.eventManager == null || SceneCanvas.self.game.eventManager.newSceneChangeEvent == null) && entryPosNo > 0) {
            // Runs only when no scene-change event is pending and entryPosNo is positive;
            // otherwise roleScenePosition keeps its earlier value. For example, entryPosNo 2 picks
            // row index 1.
            getSceneChangeData();
            if (allSceneConnect != null && (posIndex = getChangeSceneNumberIndex(newSceneNumber)) >= 0) {
                firstRolePosDir = allScenefirstRolePosDir[posIndex];
                if (firstRolePosDir != null) {
                    roleScenePosition = firstRolePosDir[entryPosNo - 1];
                }
            }
        }
        // The image pool is emptied only when Config.isClearPool is set.
        if (Config.isClearPool) {
            Pool.clearAll();
        }
        // When a fade effect exists, the switch goes through setFadeEffect(1); otherwise the game
        // starts at once.
        if (SceneCanvas.self.game.fadeeffect != null) {
            SceneCanvas.self.game.setFadeEffect((byte) 1);
        } else {
            SceneCanvas.self.game.start();
        }
        // Battle and sky flags are reset after the switch has been started.
        SceneCanvas.self.game.doExecBattle = false;
        SceneCanvas.self.game.inBattleLoading = false;
        Game.inSky = false;
    }

    /**
     * Does not stop at the first match, so a duplicated scene number resolves to its last row.
     * Returns -1 when there is no match, the number is not positive, or no table is loaded.
     */
    public static short getChangeSceneNumberIndex(int newSceneNumber) {
        short posIndex = -1;
        for (int i = 0; newSceneNumber > 0 && allChangeSceneNum != null && i < allChangeSceneNum.length; i++) {
            if (allChangeSceneNum[i] == newSceneNumber) {
                posIndex = (short) i;
            }
        }
        return posIndex;
    }

    public static void changeTeamPos() {
        short posIndex;
        RoleData _rd = Team.getRoleDataById(((MySprite) teamRoles[firstRoleIndex]).id, "改变队伍位置");
        // Saved coordinates are used only right after a load; afterLoad is then cleared, so later
        // calls use entry positions.
        if (_rd != null && Recode.afterLoad) {
            teamRoles[firstRoleIndex].setPosition(_rd.xPosition, _rd.yPosition);
            teamRoles[firstRoleIndex].changeDirect(_rd.currentDirect);
            Recode.afterLoad = false;
        } else {
            // A positive nextRolePos replaces roleScenePosition with that entry of the current
            // scene.
            if (nextRolePos > 0) {
                getSceneChangeData();
                if (!(allSceneConnect == null || (posIndex = getChangeSceneNumberIndex(GameData.sceneNum)) < 0)) {
                    firstRolePosDir = allScenefirstRolePosDir[posIndex];
                    if (firstRolePosDir != null) {
                        roleScenePosition = firstRolePosDir[nextRolePos - 1];
                    }
                }
            }
            // Fallback order is the chosen position, then the default scene's entry; if neither
            // exists, only a message is printed and the role stays where it is.
            if (roleScenePosition != null) {
                teamRoles[firstRoleIndex].setPosition(roleScenePosition[0], roleScenePosition[1]);
                teamRoles[firstRoleIndex].changeDirect(roleScenePosition[2]);
            } else if (GameData.defaultScene != null && (posIndex = getChangeSceneNumberIndex(GameData.defaultScene[0])) >= 0 && allScenefirstRolePosDir[posIndex] != null) {
                short[] cor = allScenefirstRolePosDir[posIndex][0];
                // defaultScene[0] is a scene number, and an optional second element is a 1-based
                // entry; for example, {5, 3} uses row index 2 of scene 5.
                if (!(GameData.defaultScene == null || GameData.defaultScene.length < 2)) {
                    cor = allScenefirstRolePosDir[posIndex][GameData.defaultScene[1] - 1];
                }
                teamRoles[firstRoleIndex].setPosition(cor[0], cor[1]);
                teamRoles[firstRoleIndex].changeDirect(cor[2]);
            } else {
                DebugCenter.println("Game loadTeamRoles() 角色坐标和朝向是空的");
            }
        }
    }

    /**
     * First-match linear search over sceneNumbers; returns -1 when the number is absent or not
     * positive.
     */
    public static short getSceneNumberIndex(int sceneNo) {
        short posIndex = -1;
        short i = 0;
        while (sceneNo > 0 && sceneNumbers != null && i < sceneNumbers.length) {
            if (sceneNumbers[i] == sceneNo) {
                posIndex = i;
                break;
            }
            i = (short) (i + 1);
        }
        return posIndex;
    }

    public static void readSceneData() {
        // Rows between "data:" and "dataEnd" are tab-separated: number, name, background colour,
        // file path and building, then optional fly, battle background, music and weather columns.
        // Columns 0 to 4 are read without a length check.
        allSceneData = Tools.getStrLineArrEx2(Tools.readUTFFile("/bin/scene.txt"), "data:", "dataEnd", null, "\t");
        if (allSceneData != null) {
            // sceneBuilding is sized up front and left null where the column is "-1" or "0"; the
            // other arrays are built row by row with the Tools.addTo helpers.
            sceneBuilding = new String[allSceneData.length];
            for (int i = 0; i < allSceneData.length; i++) {
                sceneNumbers = Tools.addToShortArr(sceneNumbers, Tools.str2int(allSceneData[i][0]));
                sceneName = Tools.addToStrArr(sceneName, allSceneData[i][1]);
                sceneBgCor = Tools.addToIntArr(sceneBgCor, Tools.str2int(allSceneData[i][2]));
                sceneFilepath = Tools.addToStrArr(sceneFilepath, allSceneData[i][3]);
                if (!allSceneData[i][4].equals("-1") && !allSceneData[i][4].equals("0")) {
                    sceneBuilding[i] = allSceneData[i][4];
                }
                // Missing cells read as fly allowed, 0 and no weather, so the tables stay one row a
                // scene. Battle background and music columns are read only when their tables
                // exist. Otherwise these arrays stay null.
                allowFly = Tools.addToByteArr(allowFly, allSceneData[i].length > 5 ? Tools.str2byte(allSceneData[i][5]) : 1);
                if (GameData.allBattleMap != null) {
                    battleBgNo = Tools.addToByteArr(battleBgNo, allSceneData[i].length > 6 ? Tools.str2byte(allSceneData[i][6]) : 0);
                }
                if (GameData.allSceneMusic != null) {
                    musicNo = Tools.addToByteArr(musicNo, allSceneData[i].length > 7 ? Tools.str2byte(allSceneData[i][7]) : 0);
                }
                // Weather is a comma-separated list turned into bytes; a missing column adds null
                // for that scene.
                sceneWeather = Tools.addToByteArr2(sceneWeather, allSceneData[i].length > 8 ? Tools.splitStrToByteArr(allSceneData[i][8], ",") : null);
            }
        }
    }
}
