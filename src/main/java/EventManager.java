/*
 * Runs a scene's scripted events. It loads the event definitions for a scene and tests the lead
 * role's box against event areas. It then steps through the chosen event's script one command line
 * at a time. The check methods pick an event, startEvent installs it and resets the interpreter
 * state, and executeEvent feeds lines to doCommonEvent and then to exeScript. Each command either
 * calls nextScript so step moves on at once, or leaves step alone so the line waits for a later
 * nextScript call. Condition commands write conditionTag, nextScript commits it to lastCondition,
 * and a following "{" pushes it onto conditionStack keyed by depth, so lines in a false block are
 * skipped until the matching "}".
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * teamRoles, firstRoleIndex, overEvents, doTasks, curBoxSum and teamsEquipsBag are not declared
 * here and are reached through the TeamData superclass chain. The interpreter state below belongs
 * to each instance, apart from the static fields.
 */
public final class EventManager extends TeamData {

    /*--------------------事件数据--------------------*/
    private byte conditionTag;//条件执行标志0不判断1判断为true2判断为false
    public Event[] events;//所有事件
    /**
     * Set by checkManualEvent, together with inManualEvent, to the first enabled, scripted,
     * non-automatic event of type 0 or 1 under the role that Event.isFinishedEvent does not
     * report; reset to null when the scan finds none.
     */
    public Event manualEvent;
    /**
     * Holds the type of the first enabled event with a type above 0 whose area the role's box
     * touches. checkSpecialArea resets it to 0 first, so it stays 0 when nothing matches or when
     * checks are suppressed.
     */
    public byte specialAreaByte;
    /**
     * Holds the automatic event the role was last found standing in. checkAutoEvent fires only
     * when the touched event differs from it, so standing still inside an area does not restart
     * the event.
     */
    private Event lastEvent;
    /**
     * Holds the result of the last checkSceneChangeEvent lookup, or null when no connection area
     * was touched.
     */
    public Event newSceneChangeEvent;
    /**
     * Set by checkManualEvent to the first non-automatic event of type above 1 under the role,
     * together with inGatherArea; reset to null when none is found.
     */
    public Event gatherEvent;
    /**
     * Scratch result of getTouchedEvent for the current checkAutoEvent call; it is compared
     * against lastEvent.
     */
    private Event newEvent;
    /**
     * Built by readSceneChangeFile, one automatic looping event per connection of the current
     * scene, each with a single 换场景 line.
     */
    private Event[] sceneChangeEvents;
    public Event eventObj;//当前执行的事件
    /**
     * executeEvent does nothing while this is false. startEvent sets it and stopEvent clears it.
     */
    public boolean toExecuteEvent;//执行事件脚本
    /*--------------------内部脚本变量--------------------*/
    byte battleResult;//战斗结果
    /**
     * Index of the script line executeEvent runs next. startEvent sets it to 0, nextScript and the
     * comment-block handling advance it, and the event ends once it passes the last line.
     */
    private short step = 0;
    /**
     * executeEvent runs a line only when step is above this value and then stores step here. A
     * command that leaves step unchanged is therefore not run again on later calls; it simply
     * waits until something calls nextScript.
     */
    private short prepStep = -1;//预防连续step
    private short nestedLayer = 0;//当前分支所在层,层次从0开始算起
    /**
     * Flat pairs of {depth as text, chosen option}. For example {"0","Yes","1","Left"} means depth
     * 0 chose Yes and depth 1 chose Left. startEvent sets it to null.
     */
    private String chooseResultStack[];//选择结果
    /**
     * For example {0,1,1,0} records a true condition for depth 0 and a false one for depth 1.
     */
    private short[] conditionStack;//判断条件堆栈，每两个short表示一个，第一个是层，第二个是判断结果
    /**
     * Holds the committed result of the most recent condition line. startEvent sets it to true,
     * nextScript updates it from conditionTag, and "{" reads it when opening a block.
     */
    private boolean lastCondition;
    /**
     * Pause length in milliseconds. executeEvent compares it with the System.currentTimeMillis
     * difference since pauseStartTime.
     */
    private short pauseTime;//暂停时间
    private long pauseStartTime;
    /**
     * While true, executeEvent returns early on every call until pauseTime has elapsed.
     */
    private boolean doPause;
    /**
     * Each check method and getTouchedEvent return at once while this is set, and startEvent
     * refuses a second event, so only one event runs at a time.
     */
    public boolean inEventAutoPlay;//正在自动事件
    public boolean inGatherArea;
    public boolean inManualEvent;
    /**
     * While true, checkAutoEvent records the touched event as lastEvent without firing it. It is
     * cleared the first time the role stands on no automatic event.
     */
    private boolean ingoreEvent;
    /**
     * Set by 连续执行. executeEvent lowers it by one before each line it runs, and nextScript type 1
     * advances only while it is above 0.
     */
    private short continueExecScript;
    /**
     * Also set by 连续执行. nextScript types 0 and 2 and above count it down, and type 2 and above
     * advances only once it reaches 0.
     */
    private short coopScriptCount;//连续合作脚本计数器
    private boolean remark;
    /**
     * 必败战斗 and 剧情战斗 set these just before calling doBattle; nothing in this class clears them.
     */
    public boolean mustLose, storyBattle;//特殊战斗标志
    /**
     * Loaded lazily by readSpecialAutoEvents from one file and shared by all instances. Index n-1
     * holds auto event number n.
     */
    public static Event[] specialAutoEvents;//自动事件，注意用从1开始的数排列
    /**
     * Set by the 自动事件 command just before it stops the current event and changes scene.
     */
    public static boolean loadAutoEventScene;
    /**
     * Set by 人变飞 when the leader can fly, alongside the leader's inSky flag.
     */
    public static boolean scriptFly;
    int colorIndex, colorTimeCount;//箭头用

    /**
     * 获得事件或者地图转换点的touch属性
     */
    private Event getTouchedEvent(short[] roleData, Event[] events) {
        // Returns the first event, in array order, that passes Tools.checkBoxInter against the
        // role's box, is enabled and automatic, and is not reported by Event.isFinishedEvent.
        // roleData goes to checkBoxInter in the same order as area, which paintEventBlock draws as
        // x, y, width, height. No lookup happens while an event is already running.
        if (inEventAutoPlay || roleData == null) {
            return null;
        }
        if (events == null) {
            return null;
        }
        // Non-matching events are skipped, so an event that failed one test never hides a later
        // one.
        for (int i = 0; events != null && i < events.length; i++) {
            if (!Tools.checkBoxInter(events[i].area[0], events[i].area[1],
                    events[i].area[2], events[i].area[3],
                    roleData[0], roleData[1], roleData[2], roleData[3])) {
                continue;
            }
            if (!events[i].enable) {
                continue;
            }
            if (!events[i].isAuto) {
                continue;
            }
            // Automatic events that are already finished are passed over, so they do not trigger
            // again. Looping events depend on checkFinishEvent never adding them.
            if (Event.isFinishedEvent(events[i].id)) {
                continue;
            }
            return events[i];
        }
        return null;
    }

    /**
     * Braces are handled before the skip test, so the depth count stays balanced even inside a
     * block whose condition is false. Every other command runs only when getConditionFromStack
     * finds no false entry at this depth or shallower.
     */
    private void doCommonEvent(String[] command, int index) {
        if (command[index].equals("}")) {
            // Both removals look up the current depth, so they run before nestedLayer drops and
            // take out the inner block's entries rather than the outer one's.
            removeLastFromConditionStack();
            removeChooseStack();
            if (nestedLayer > 0) {
                nestedLayer--;
            }
            nextScript(0, 28);
            return;
        }
        if (command[index].equals("{")) {
            // The depth goes up first so that the pushed condition is keyed to the new inner
            // depth. For example, after 已发生 5 fails, "{" at depth 0 makes the depth 1 and the
            // stack {1,0}.
            nestedLayer++;
            addToConditionStack(lastCondition);
            nextScript(0, 29);
            return;
        }
        // A skipped line still advances step, so a false block is walked through line by line
        // until its closing brace.
        if (!getConditionFromStack()) {
            nextScript(0, 30);
            return;
        }
        DebugCenter.println("执行事件 : step = " + step);
        exeScript(command, index);
    }

    /**
     * Stores con for the current depth. If a pair for that depth already exists its value is
     * overwritten; otherwise the array grows by one pair. For example, {0,1} at depth 1 with con
     * false becomes {0,1,1,0}.
     */
    private void addToConditionStack(boolean con) {
        if (conditionStack == null) {
            conditionStack = new short[2];
            conditionStack[0] = nestedLayer;
            conditionStack[1] = (short) (con ? 1 : 0);
            return;
        }
        boolean conditionStackFull = true;
        for (int i = 0; i < conditionStack.length; i += 2) {
            if (conditionStack[i] == nestedLayer) {
                conditionStackFull = false;
                conditionStack[i + 1] = (short) (con ? 1 : 0);
                break;
            }
        }
        if (conditionStackFull) {
            short[] temp = new short[conditionStack.length + 2];
            System.arraycopy(conditionStack, 0, temp, 0, conditionStack.length);
            conditionStack = temp;
            conditionStack[conditionStack.length - 2] = nestedLayer;
            conditionStack[conditionStack.length - 1] = (short) (con ? 1 : 0);
        }
    }

    /**
     * sentence[index] is the command word and the tokens after it are its arguments. index is
     * above 0 when a condition hands on its trailing tokens. Conditions share one pattern. On
     * success they set conditionTag to 1 unless it already holds a result, then run any trailing
     * tokens as a command or just advance. On failure they set it to 2 and advance, dropping the
     * trailing command. Because a set tag is kept, chained tests AND together: in 已发生 5 有道具 3 对话
     * …, a failing 有道具 turns the 1 into 2.
     */
    private void exeScript(String[] sentence, int index) {

        DebugCenter.println("当前脚本命令 ： " + sentence[index]);

        if (sentence[index].equals("战斗结果")) {
            // 战斗结果 n [command…]: true when n equals battleResult.
            if (Tools.str2int(sentence[index + 1]) == battleResult) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 2 < sentence.length) {
                    doCommonEvent(sentence, index + 2);
                } else {
                    nextScript(0, 46);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 47);
            }
        } else if (sentence[index].equals("选择了")) {
            // 选择了 text [command…]: compares against the option stored for the current depth. When
            // nothing is stored the test is false.
            String chooseResult = getChooseResultFromStack();
            if (chooseResult != null && chooseResult.equals(sentence[index + 1])) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 2 < sentence.length) {
                    doCommonEvent(sentence, index + 2);
                } else {
                    nextScript(0, 48);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 49);
            }
        } else if (sentence[index].equals("已发生")) {
            // 已发生 n and 未发生 n test whether n is present in overEvents.
            int number = Tools.str2int(sentence[index + 1]);
            if (Tools.intArrContain(overEvents, number)) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 2 < sentence.length) {
                    doCommonEvent(sentence, index + 2);
                } else {
                    nextScript(0, 58);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 59);
            }
        } else if (sentence[index].equals("未发生")) {
            int number = Tools.str2int(sentence[index + 1]);
            if (!Tools.intArrContain(overEvents, number)) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 2 < sentence.length) {
                    doCommonEvent(sentence, index + 2);
                } else {
                    nextScript(0, 60);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 61);
            }
        } else if (sentence[index].equals("有道具")) {
            // 有道具 id is true when Item.getItemCount is above 0, and 无道具 when it is 0 or less.
            int itemID = Tools.str2int(sentence[index + 1]);
            if (Item.getItemCount(itemID) > 0) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 2 < sentence.length) {
                    doCommonEvent(sentence, index + 2);
                } else {
                    nextScript(0, 62);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 63);
            }
        } else if (sentence[index].equals("无道具")) {
            int itemID = Tools.str2int(sentence[index + 1]);
            if (Item.getItemCount(itemID) <= 0) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 2 < sentence.length) {
                    doCommonEvent(sentence, index + 2);
                } else {
                    nextScript(0, 64);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 65);
            }
        } else if (sentence[index].equals("有技能")) {
            int roleID = Tools.str2int(sentence[index + 1]);
            int skillNumber = Tools.str2int(sentence[index + 2]);
            // roleID is used as a 1-based index into teamRoles, so 有技能 2 7 tests teamRoles[1] for
            // skill 7. A non-negative index from Skill.getIndexForRoleSkillArr counts as having
            // it.
            boolean roleHaveSkill = (Skill.getIndexForRoleSkillArr(teamRoles[roleID - 1], skillNumber) >= 0);
            if (roleHaveSkill) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 3 < sentence.length) {
                    doCommonEvent(sentence, index + 3);
                } else {
                    nextScript(0, 66);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 67);
            }
        } else if (sentence[index].equals("无技能")) {
            int roleID = Tools.str2int(sentence[index + 1]);
            int skillNumber = Tools.str2int(sentence[index + 2]);
            boolean roleHaveSkill = (Skill.getIndexForRoleSkillArr(teamRoles[roleID - 1], skillNumber) >= 0);
            if (!roleHaveSkill) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 3 < sentence.length) {
                    doCommonEvent(sentence, index + 3);
                } else {
                    nextScript(0, 68);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 69);
            }
        } else if (sentence[index].equals("道具数")) {
            // 道具数 id op n [command…]. 材料数 and 金钱 follow the same comparison layout.
            short itemID = Tools.str2short(sentence[index + 1]);
            String operator = sentence[index + 2];
            int itemSum = Tools.str2int(sentence[index + 3]);
            // Only 大于/> and 小于/< are recognised. Any other operator advances without setting
            // conditionTag, so lastCondition keeps its earlier value.
            if (operator.equals("大于") || operator.equals(">")) {
                if (Item.getItemCount(itemID) > itemSum) {
                    if (conditionTag == 0) {
                        conditionTag = 1;
                    }
                    if (index + 4 < sentence.length) {
                        doCommonEvent(sentence, index + 4);
                    } else {
                        nextScript(0, 79);
                    }
                } else {
                    conditionTag = 2;
                    nextScript(0, 80);
                }
            } else if (operator.equals("小于") || operator.equals("<")) {
                if (Item.getItemCount(itemID) < itemSum) {
                    if (conditionTag == 0) {
                        conditionTag = 1;
                    }
                    if (index + 4 < sentence.length) {
                        doCommonEvent(sentence, index + 4);
                    } else {
                        nextScript(0, 81);
                    }
                } else {
                    conditionTag = 2;
                    nextScript(0, 82);
                }
            } else {
                nextScript(0, 83);
            }
        } else if (sentence[index].equals("材料数")) {
            short matID = Tools.str2short(sentence[index + 1]);
            String operator = sentence[index + 2];
            int matSum = Tools.str2int(sentence[index + 3]);
            if (operator.equals("大于") || operator.equals(">")) {
                if (Mat.getMatCount(matID) > matSum) {
                    if (conditionTag == 0) {
                        conditionTag = 1;
                    }
                    if (index + 4 < sentence.length) {
                        doCommonEvent(sentence, index + 4);
                    } else {
                        nextScript(0, 84);
                    }
                } else {
                    conditionTag = 2;
                    nextScript(0, 85);
                }
            } else if (operator.equals("小于") || operator.equals("<")) {
                if (Mat.getMatCount(matID) < matSum) {
                    if (conditionTag == 0) {
                        conditionTag = 1;
                    }
                    if (index + 4 < sentence.length) {
                        doCommonEvent(sentence, index + 4);
                    } else {
                        nextScript(0, 86);
                    }
                } else {
                    conditionTag = 2;
                    nextScript(0, 87);
                }
            } else {
                nextScript(0, 88);
            }
        } else if (sentence[index].equals("判断属性")) {
            // 判断属性 roleID prop op n [command…]. prop below 5 reads the stored statusData slot,
            // while higher numbers use getRoleTotalPro. For example, 判断属性 1 3 > 0 compares
            // statusData[3] of the team role with id 1.
            int roleID = Tools.str2int(sentence[index + 1]);
            int proNum = Tools.str2int(sentence[index + 2]);
            String operator = sentence[index + 3];
            int proSum = Tools.str2int(sentence[index + 4]);
            if (operator.equals("大于") || operator.equals(">")) {
                boolean find = false;
                // Every team role with a matching id is tested. A failing one sets conditionTag to
                // 2 and the search goes on. If no role has the id, the tag stays 0 and the
                // nextScript below leaves lastCondition unchanged.
                for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
                    if (((MySprite) teamRoles[i]).id == roleID) {
                        int value = proNum < 5 ? teamRoles[i].statusData[proNum] : teamRoles[i].getRoleTotalPro((byte) proNum);
                        if (value > proSum) {
                            if (conditionTag == 0) {
                                conditionTag = 1;
                            }
                            if (index + 5 < sentence.length) {
                                doCommonEvent(sentence, index + 5);
                            } else {
                                nextScript(0, 89);
                            }
                            find = true;
                            break;
                        } else {
                            conditionTag = 2;
                        }
                    }
                }
                if (!find) {
                    nextScript(0, 90);
                }
            } else if (operator.equals("小于") || operator.equals("<")) {
                boolean find = false;
                for (int i = 0; teamRoles != null && i < teamRoles.length; i++) {
                    if (((MySprite) teamRoles[i]).id == roleID) {
                        int value = proNum < 5 ? teamRoles[i].statusData[proNum] : teamRoles[i].getRoleTotalPro((byte) proNum);
                        if (value < proSum) {
                            if (conditionTag == 0) {
                                conditionTag = 1;
                            }
                            if (index + 5 < sentence.length) {
                                doCommonEvent(sentence, index + 5);
                            } else {
                                nextScript(0, 91);
                            }
                            find = true;
                            break;
                        } else {
                            conditionTag = 2;
                        }
                    }
                }
                if (!find) {
                    nextScript(0, 92);
                }
            } else {
                nextScript(0, 93);
            }
        } else if (sentence[index].equals("有装备")) {
            // 有装备 group arrID number: the three values go straight to Equip.haveEquip, and 无装备
            // negates the result.
            int groupNo = Tools.str2int(sentence[index + 1]);
            int arrID = Tools.str2int(sentence[index + 2]);
            byte number = Tools.str2byte(sentence[index + 3]);
            if (Equip.haveEquip(groupNo, arrID, number)) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 4 < sentence.length) {
                    doCommonEvent(sentence, index + 4);
                } else {
                    nextScript(0, 95);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 96);
            }
        } else if (sentence[index].equals("无装备")) {

            int groupNo = Tools.str2int(sentence[index + 1]);
            int arrID = Tools.str2int(sentence[index + 2]);
            byte number = Tools.str2byte(sentence[index + 3]);
            if (!Equip.haveEquip(groupNo, arrID, number)) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 4 < sentence.length) {
                    doCommonEvent(sentence, index + 4);
                } else {
                    nextScript(0, 97);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 98);
            }
        } else if (sentence[index].equals("金钱")) {
            // 金钱 op n compares against the static TeamData.money.
            String operator = sentence[index + 1];
            int money = Tools.str2int(sentence[index + 2]);
            if (operator.equals("大于") || operator.equals(">")) {
                if (TeamData.money > money) {
                    if (conditionTag == 0) {
                        conditionTag = 1;
                    }
                    if (index + 3 < sentence.length) {
                        doCommonEvent(sentence, index + 3);
                    } else {
                        nextScript(0, 99);
                    }
                } else {
                    conditionTag = 2;
                    nextScript(0, 100);
                }
            } else if (operator.equals("小于") || operator.equals("<")) {
                if (TeamData.money < money) {
                    if (conditionTag == 0) {
                        conditionTag = 1;
                    }
                    if (index + 3 < sentence.length) {
                        doCommonEvent(sentence, index + 3);
                    } else {
                        nextScript(0, 101);
                    }
                } else {
                    conditionTag = 2;
                    nextScript(0, 102);
                }
            } else {
                nextScript(0, 103);
            }
        } else if (sentence[index].equals("接任务判断")) {
            int taskID = Tools.str2int(sentence[index + 1]);
            byte accept = Tools.str2byte(sentence[index + 2]);

            boolean allowAccept;
            // 接任务判断 task flag: a flag of 1 tests Task.isAllowAccept, and any other value tests its
            // negation. 交任务判断 uses Task.checkCompleteTask the same way.
            if (accept == 1) {
                allowAccept = Task.isAllowAccept(taskID);
            } else {
                allowAccept = !Task.isAllowAccept(taskID);

            }
            if (allowAccept) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 3 < sentence.length) {
                    doCommonEvent(sentence, index + 3);
                } else {
                    nextScript(0, 150);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 151);
            }
        } else if (sentence[index].equals("交任务判断")) {
            int taskID = Tools.str2int(sentence[index + 1]);
            byte complete = Tools.str2byte(sentence[index + 2]);
            boolean check;
            if (complete == 1) {
                check = Task.checkCompleteTask(taskID);
            } else {
                check = !Task.checkCompleteTask(taskID);

            }
            if (check) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 3 < sentence.length) {
                    doCommonEvent(sentence, index + 3);
                } else {
                    nextScript(0, 56);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 57);
            }
        } else if (sentence[index].equals("有任务")) {
            // Task.isHaveTask returns an index into doTasks, negative when the task is not held.
            int taskIndex = Task.isHaveTask(doTasks, Tools.str2short(sentence[index + 1]));
            if (taskIndex >= 0) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 2 < sentence.length) {
                    doCommonEvent(sentence, index + 2);
                } else {
                    nextScript(0, 52);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 53);
            }

        } else if (sentence[index].equals("无任务")) {
            int taskIndex = Task.isHaveTask(doTasks, Tools.str2short(sentence[index + 1]));
            if (taskIndex < 0) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 2 < sentence.length) {
                    doCommonEvent(sentence, index + 2);
                } else {
                    nextScript(0, 54);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 55);
            }

        } else if (sentence[index].equals("阶段")) {
            // 阶段 n compares n with GameData.phase, which 换阶段 sets.
            if (GameData.phase == Tools.str2byte(sentence[index + 1])) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 2 < sentence.length) {
                    doCommonEvent(sentence, index + 2);
                } else {
                    nextScript(0, 52);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 53);
            }
        } else if (sentence[index].equals("已发送")) {
            // 已发送 n and 未发送 n test SmsPan.checkSmsBuyState for SMS number n.
            int smsNo = Tools.str2int(sentence[index + 1]);
            if (SmsPan.checkSmsBuyState(smsNo)) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 2 < sentence.length) {
                    doCommonEvent(sentence, index + 2);
                } else {
                    nextScript(0, 124);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 125);
            }
        } else if (sentence[index].equals("未发送")) {
            int smsNo = Tools.str2int(sentence[index + 1]);
            if (!SmsPan.checkSmsBuyState(smsNo)) {
                if (conditionTag == 0) {
                    conditionTag = 1;
                }
                if (index + 2 < sentence.length) {
                    doCommonEvent(sentence, index + 2);
                } else {
                    nextScript(0, 122);
                }
            } else {
                conditionTag = 2;
                nextScript(0, 123);
            }
        } else if (sentence[index].equals("包裹")) {
            String operator = sentence[index + 1];
            int num = Tools.str2int(sentence[index + 2]);
            if (operator.equals("大于") || operator.equals(">")) {
                // Free space is curBoxSum minus Equip.getEquipSum(). With curBoxSum 40 and a sum
                // of 35 the value is 5, so 包裹 > 3 holds and 包裹 < 5 fails.
                if (curBoxSum - Equip.getEquipSum() > num) {
                    if (conditionTag == 0) {
                        conditionTag = 1;
                    }
                    if (index + 3 < sentence.length) {
                        doCommonEvent(sentence, index + 3);
                    } else {
                        nextScript(0, 117);
                    }
                } else {
                    conditionTag = 2;
                    nextScript(0, 118);
                }
            } else if (operator.equals("小于") || operator.equals("<")) {
                if (curBoxSum - Equip.getEquipSum() < num) {
                    if (conditionTag == 0) {
                        conditionTag = 1;
                    }
                    if (index + 3 < sentence.length) {
                        doCommonEvent(sentence, index + 3);
                    } else {
                        nextScript(0, 119);
                    }
                } else {
                    conditionTag = 2;
                    nextScript(0, 120);
                }
            } else {
                nextScript(0, 121);
            }
        } else if (sentence[index].equals("对话")) {
            // doChat receives the tokens after the word. nextScript type 1 advances here only
            // under 连续执行; otherwise the line waits for a later nextScript call.
            SceneCanvas.self.game.doChat(sentence, index + 1);
            nextScript(1, 31);
        } else if (sentence[index].equals("走动")) {
            // 走动 id dir steps [speed] for directions 0–3, or 走动 id dir x y endDir [speed] for 4
            // and above. Speed defaults to 5.
            int iniIndex = index + 1; //初始索引
            try {
                short id = Tools.str2short(sentence[iniIndex]);

                // Roles whose body file does not end in .av are skipped without walking. An id
                // missing from Role's table gives a negative index and falls through to the sprite
                // lookup.
                short rnIndex = Role.getRoleNumberIndex(id);
                if (rnIndex >= 0 && !Role.roleBodys[rnIndex].endsWith(".av")) {
                    nextScript(0, 42);
                    DebugCenter.println("走动人物不是动画，直接跳过");
                    return;
                }
                MySprite sprite = SceneCanvas.self.game.getSprite(id);
                if (sprite != null) {
                    byte direct = Tools.str2byte(sentence[index + 2]);
                    byte speed = 5;
                    if (direct < 4) {
                        sprite.changeDirect(direct);
                        // This local step is a walking distance and hides the field of the same
                        // name inside this block.
                        int step = Tools.str2int(sentence[index + 3]);
                        speed = 5;
                        if (index + 4 < sentence.length) {
                            speed = Tools.str2byte(sentence[index + 4]);
                        }
                        // A positive count walks forward. A negative count walks after
                        // autoChangeDir is cleared. A count of 0 starts no walk.
                        if (step > 0) {
                            sprite.walkToFront(step, speed);
                        } else if (step < 0) {
                            sprite.autoChangeDir = false;
                            sprite.walkToFront(step, speed);
                        }
                    } else {
                        // Direction 4 sets firstX and any higher value clears it before walkTo is
                        // called with the target point and final facing.
                        if (direct == 4) {
                            sprite.firstX = true;
                        } else {
                            sprite.firstX = false;
                        }
                        speed = 5;
                        if (index + 6 < sentence.length) {
                            speed = Tools.str2byte(sentence[index + 6]);
                        }
                        sprite.walkTo(Tools.str2int(sentence[index + 3]),
                                Tools.str2int(sentence[index + 4]), Tools.str2int(sentence[index + 5]), speed);
                    }
                    nextScript(1, 43);
                } else {
                    DebugCenter.println("找不到走动人物,id = " + id);
                    // When no 连续执行 count is running, type 2 advances at once; otherwise it spends
                    // one count first.
                    nextScript(2, 44);

                }
            } catch (Exception e) {
                DebugCenter.println("走动参数错误 : " + Tools.strArr2Str(sentence));
                nextScript(0, 45);
            }
        } else if (sentence[index].equals("平移")) {
            // 平移 id dir n moves the sprite instantly. Direction 0 adds n to y, 1 subtracts it from
            // y, 2 subtracts it from x and 3 adds it to x. Any other direction, or a missing
            // sprite, only advances.
            short roleID = Tools.str2short(sentence[index + 1]);
            MySprite sprite = SceneCanvas.self.game.getSprite(roleID);
            if (sprite != null) {
                byte direct = Tools.str2byte(sentence[index + 2]);
                if (direct == 1) {
                    sprite.yPosition -= Tools.str2int(sentence[index + 3]);
                } else if (direct == 0) {
                    sprite.yPosition += Tools.str2int(sentence[index + 3]);
                } else if (direct == 2) {
                    sprite.xPosition -= Tools.str2int(sentence[index + 3]);
                } else if (direct == 3) {
                    sprite.xPosition += Tools.str2int(sentence[index + 3]);
                }
            }
            nextScript(0, 104);
        } else if (sentence[index].equals("转向")) {
            short roleID = Tools.str2short(sentence[index + 1]);
            MySprite sprite = SceneCanvas.self.game.getSprite(roleID);
            if (sprite != null) {
                sprite.changeDirect(Tools.str2byte(sentence[index + 2]));
                // The sprite snaps to frame 0 so that the new facing shows at once.
                sprite.setFrame(0);
            }
            nextScript(0, 41);
        } else if (sentence[index].equals("换场景")) {
            // 换场景 scene pos [focus…]. Every token after the position is appended to initFocusData
            // before the scene changes. step is not advanced here.
            if (index + 3 < sentence.length) {
                for (int i = index + 3; i < sentence.length; i++) {
                    SceneCanvas.self.game.initFocusData
                            = Tools.addToShortArr(SceneCanvas.self.game.initFocusData,
                                    Tools.str2short(sentence[i]));
                }
            }
            Scene.changeScene(Tools.str2short(sentence[index + 1]),
                    Tools.str2byte(sentence[index + 2]));
        } else if (sentence[index].equals("瞬移")) {
            // 瞬移 id x y [dir] [type]. The facing defaults to the sprite's current one and the type
            // defaults to 1.
            short roleID = Tools.str2short(sentence[index + 1]);
            MySprite sprite = SceneCanvas.self.game.getSprite(roleID);
            if (sprite != null) {
                short x = Tools.str2short(sentence[index + 2]);
                short y = Tools.str2short(sentence[index + 3]);
                byte direct = sprite.currentDirect;
                if (index + 4 < sentence.length) {
                    direct = Tools.str2byte(sentence[index + 4]);
                }
                byte type = 1;//默认带消失效果
                if (index + 5 < sentence.length) {
                    type = Tools.str2byte(sentence[index + 5]);
                }
                // Only type 1 turns allowAppear on. Other types leave whatever value the flag
                // already had, and that value chooses the branch below.
                if (type == 1) {
                    SceneCanvas.self.game.allowAppear = true;
                }
                SceneCanvas.self.game.teleport = true;
                sprite.visible = false;
                // A sprite of spriteType 1 hides every team role along with itself.
                if (sprite.spriteType == 1) {//队员都隐藏
                    for (byte j = 0; teamRoles != null && j < teamRoles.length; j++) {
                        teamRoles[j].visible = false;
                    }
                }
                if (SceneCanvas.self.game.allowAppear) {
                    // The target is parked in loadSpriteData as {id, x, y, dir, 0}, the same
                    // five-slot layout that 载入人物 uses, while the disappear animation plays at the
                    // old position. step is not advanced on this path.
                    SceneCanvas.self.game.loadSpriteData = new short[]{roleID, x, y, direct, 0};
                    String aniName = "/sys/disappear.av";
                    if (aniName != null) {
                        SceneCanvas.self.game.disappearAni = new Animate();
                        SceneCanvas.self.game.disappearAni.readFile(aniName, "/sys/pics", 1);
                        SceneCanvas.self.game.disappearAni.setPosition(sprite.xPosition, sprite.yPosition);
                        SceneCanvas.self.game.disappearIng = true;

                    }
                } else {
                    // Without the animation the sprite is placed at once, but step still stays
                    // where it is.
                    appearSpriteOfTeleport(roleID, x, y, direct);
                }
            } else {
                nextScript(0, 40);
            }
        } else if (sentence[index].equals("表情")) {
            if (GameData.emotions != null) {
                // 表情 id n. Nothing is shown when the emotion table is not loaded, though the line
                // still goes through nextScript type 1.
                short roleID = (short) Tools.str2int(sentence[index + 1]);
                MySprite sprite = SceneCanvas.self.game.getSprite(roleID);
                if (sprite != null && SceneCanvas.self.game.emotionLayer != null) {
                    byte number = (byte) Tools.str2int(sentence[index + 2]);
                    // The emotion table is 1-based: n = 2 reads row 1. Column 0 is the file name
                    // under /emotion/ and column 1 the action number.
                    String animate = "/emotion/" + GameData.emotions[number - 1][0];
                    short act = (short) Tools.str2int(GameData.emotions[number - 1][1]);
                    Animate ani = new Animate();

                    ani.readFile(animate, "/emotion/pics", 0);
                    ani.setAct(act);
                    Emotion emotion = new Emotion(sprite, ani);
                    //移除旧的表情
                    for (short i = 0; SceneCanvas.self.game.emotionLayer.layers != null
                            && i < SceneCanvas.self.game.emotionLayer.layers.length; i++) {
                        if (((Emotion) SceneCanvas.self.game.emotionLayer.layers[i]).owner == sprite) {
                            ((Emotion) SceneCanvas.self.game.emotionLayer.layers[i]).deleted = true;
                            DebugCenter.println("移除旧表情");
                        }
                    }
                    SceneCanvas.self.game.emotionLayer.append(emotion);
                } else {
                    DebugCenter.println("表情对象找不到id = " + roleID);
                }
            }
            nextScript(1, 112);
        } else if (sentence[index].equals("抖动")) {
            // 抖动 and 抖动停 only toggle cityShock and advance.
            SceneCanvas.self.game.cityShock = true;
            nextScript(0, 72);
        } else if (sentence[index].equals("抖动停")) {
            SceneCanvas.self.game.cityShock = false;
            nextScript(0, 73);
        } else if (sentence[index].equals("切换焦点")) {
            // 切换焦点 0 x y pans to a fixed point, and 切换焦点 1 id follows a sprite. Both leave step
            // where it is unless the sprite is missing; any other type does nothing.
            byte type = Tools.str2byte(sentence[index + 1]);
            if (type == 0) {
                SceneCanvas.self.game.customFocusX = Tools.str2short(sentence[index + 2]);
                SceneCanvas.self.game.customFocusY = Tools.str2short(sentence[index + 3]);
                SceneCanvas.self.game.customFocusType = 0;
                SceneCanvas.self.game.customFocusComplete = false;
                SceneCanvas.self.game.customFocus = true;
            } else if (type == 1) {
                short spriteID = Tools.str2short(sentence[index + 2]);
                SceneCanvas.self.game.focusSprite = SceneCanvas.self.game.getSprite(spriteID);
                if (SceneCanvas.self.game.focusSprite != null) {
                    SceneCanvas.self.game.customFocusType = 1;
                    SceneCanvas.self.game.customFocusComplete = false;
                    SceneCanvas.self.game.customFocus = true;
                } else {
                    nextScript(0, 111);
                }
            }
        } else if (sentence[index].equals("恢复焦点")) {
            // Drops the custom focus and the followed sprite without calling nextScript.
            SceneCanvas.self.game.customFocusComplete = false;
            SceneCanvas.self.game.customFocus = false;
            SceneCanvas.self.game.focusSprite = null;
        } else if (sentence[index].equals("改变属性")) {
            // 改变属性 id slot delta adds a signed delta to one statusData slot of a team member. A
            // slot at or past the array length is ignored.
            short spriteID = Tools.str2short(sentence[index + 1]);
            MySprite sprite = SceneCanvas.self.game.getTeamMemberRole(spriteID);
            if (sprite != null) {
                int propertyNo = Tools.str2int(sentence[index + 2]);
                if (propertyNo < sprite.statusData.length) {
                    int change = Tools.str2int(sentence[index + 3]);
                    sprite.statusData[propertyNo] += change;
                }
            }
            nextScript(0, 76);
        } else if (sentence[index].equals("提示")) {
            // Shows the message and does not call nextScript here.
            doMessage(sentence, index + 1);
        } else if (sentence[index].equals("改变金钱")) {
            // Money never goes below 0: with 30 in hand, 改变金钱 -50 leaves 0.
            int change = Tools.str2int(sentence[index + 1]);
            TeamData.money += change;
            if (TeamData.money < 0) {
                TeamData.money = 0;
            }
            nextScript(0, 106);
        } else if (sentence[index].equals("载入人物")) {
            // 载入人物 id x y dir [autoPlay], where autoPlay defaults to 0.
            short spriteID = Tools.str2short(sentence[index + 1]);
            int x = Tools.str2int(sentence[index + 2]);
            int y = Tools.str2int(sentence[index + 3]);
            int dir = Tools.str2int(sentence[index + 4]);
            byte autoPlay = 0;
            if (index + 5 < sentence.length) {
                autoPlay = Tools.str2byte(sentence[index + 5]);
            }
            // The appear animation is set at the target and the sprite's data is parked in
            // loadSpriteData as {id, x, y, dir, autoPlay}, matching loadSpriteByOrder's
            // parameters. step is not advanced here.
            String aniName = "/sys/appear.av";

            if (aniName != null) {
                SceneCanvas.self.game.loadAni = new Animate();
                SceneCanvas.self.game.loadAni.readFile(aniName, "/sys/pics", 1);
                SceneCanvas.self.game.loadAni.setPosition(x, y);
                SceneCanvas.self.game.loadSpriteData = new short[]{spriteID, (short) x, (short) y, (short) dir, autoPlay};
            } else {
                loadSpriteByOrder(spriteID, x, y, dir, autoPlay);
                nextScript(0, 94);
            }
        } else if (sentence[index].equals("移除人物")) {
            short spriteID = Tools.str2short(sentence[index + 1]);
            MySprite sprite = SceneCanvas.self.game.getSprite(spriteID);
            if (sprite != null) {
                // The position is read before removal so that the disappear animation plays where
                // the sprite stood. The layer is re-sorted and purged right away, and step is not
                // advanced.
                short x = sprite.xPosition;
                short y = sprite.yPosition;
                SceneCanvas.self.game.spriteLayer.removeSprite(sprite);
                SceneCanvas.self.game.spriteLayer.sortSprite(SceneCanvas.self.game.spriteLayer.sprites);
                SceneCanvas.self.game.spriteLayer.clearDeleted();
                String aniName = "/sys/disappear.av";
                if (aniName != null) {
                    Animate ani = new Animate();
                    ani.readFile(aniName, "/sys/pics", 1);
                    ani.setPosition(x, y);
                    SceneCanvas.self.game.loadAni = ani;
                }
            } else {
                nextScript(0, 77);
            }
        } else if (sentence[index].equals("复活人物")) {
            // 复活人物 and 删除人物 pass the id on and do not call nextScript here.
            SceneCanvas.self.game.reliveRoleId(Tools.str2int(sentence[index + 1]));
        } else if (sentence[index].equals("删除人物")) {
            SceneCanvas.self.game.bossFlash(Tools.str2short(sentence[index + 1]), (byte) 2);
        } else if (sentence[index].equals("换阶段")) {
            GameData.phase = Tools.str2byte(sentence[index + 1]);
            nextScript(0, 32);
        } else if (sentence[index].equals("完成事件")) {
            // Marks the number through Event.addFinishedEvent and sets showTitle. 恢复事件 below calls
            // Event.resetFinishedEvent for the same kind of number.
            Event.addFinishedEvent(Tools.str2int(sentence[index + 1]));
            SceneCanvas.self.game.showTitle = true;
            nextScript(0, 33);
        } else if (sentence[index].equals("恢复事件")) {
            Event.resetFinishedEvent(Tools.str2int(sentence[index + 1]));
            nextScript(0, 33);
        } else if (sentence[index].equals("选择")) {
            // Every token after the word becomes an option, so 选择 A B C gives {A, B, C}. An
            // existing chatBoard is kept. The line waits, and 选择了 later compares against whatever
            // addChooseStack stored for the current depth.
            String[] chooseArr = new String[sentence.length - (index + 1)];
            for (int i = index + 1; i < sentence.length; i++) {
                chooseArr[i - (index + 1)] = sentence[i];
            }
            if (SceneCanvas.self.game.chatBoard == null) {
                SceneCanvas.self.game.chatBoard = new Chat(chooseArr);
            }
            SceneCanvas.self.game.inChating = true;
            SceneCanvas.self.game.stopChatSprite();
        } else if (sentence[index].equals("结束脚本")) {
            // Ends the event without checkFinishEvent, so a non-looping event is not added to the
            // finished list this way.
            stopEvent();
        } else if (sentence[index].equals("改复活点")) {
            // 改复活点 scene pos stores the revive scene and position index in GameData.
            GameData.liveBackScene = Tools.str2short(sentence[index + 1]);
            GameData.liveBackPos = Tools.str2byte(sentence[index + 2]);
            nextScript(0, 78);
        } else if (sentence[index].equals("连续执行")) {
            // nextScript runs before the counters are set so that its own coopScriptCount
            // decrement does not spend the new count. With 连续执行 2, executeEvent lowers
            // continueExecScript to 1 before the next line, so a type 1 command there advances.
            // Before the line after, it drops to 0, so a type 1 command there waits.
            nextScript(0, 105);
            continueExecScript = Tools.str2short(sentence[index + 1]);
            coopScriptCount = continueExecScript;
        } else if (sentence[index].equals("播放动作")) {
            // 播放动作 id action [times]. The action restarts from frame 0 and plays the given number
            // of times, default 1. No nextScript is called here.
            short spriteID = Tools.str2short(sentence[index + 1]);
            int actionNo = Tools.str2int(sentence[index + 2]);
            int actionPlayTimes = 1;
            if (index + 3 < sentence.length) {
                actionPlayTimes = Tools.str2int(sentence[index + 3]);
            }
            MySprite sprite = SceneCanvas.self.game.getSprite(spriteID);
            if (sprite != null) {
                sprite.ani.setAct(actionNo);
                sprite.ani.setFrame(0);
                sprite.actPlayCount = actionPlayTimes;
                sprite.inActPlaying = true;
            }
        } else if (sentence[index].equals("休息")) {
            // Every team role has statusData[3] and [4] set to the totals that getRoleTotalPro
            // returns for 0 and 1.
            for (byte i = 0; i < teamRoles.length; i++) {
                teamRoles[i].statusData[3] = teamRoles[i].getRoleTotalPro((byte) 0);
                teamRoles[i].statusData[4] = teamRoles[i].getRoleTotalPro((byte) 1);
            }
            // Optional text and duration replace the defaults. The duration defaults to 1500 and
            // is stored with a start time from System.currentTimeMillis. step is not advanced
            // here.
            SceneCanvas.self.game.sleepStr = "睡了一夜...";
            if (index + 1 < sentence.length) {
                SceneCanvas.self.game.sleepStr = sentence[index + 1];
            }
            SceneCanvas.self.game.sleepTime = 1500;
            if (index + 2 < sentence.length) {
                SceneCanvas.self.game.sleepTime = Tools.str2Long(sentence[index + 2]);
            }

            SceneCanvas.self.game.sleepStartTime = System.currentTimeMillis();
            SceneCanvas.self.game.sleeping = true;
        } else if (sentence[index].equals("暂停")) {
            // 暂停 ms. With 暂停 800, executeEvent returns early until more than 800 ms have passed
            // and then advances. 0 or less advances at once, and as a short the value tops out at
            // 32767.
            pauseTime = Tools.str2short(sentence[index + 1]);
            if (pauseTime > 0) {
                pauseStartTime = System.currentTimeMillis();
                doPause = true;
            } else {
                nextScript(0, 115);
            }
        } else if (sentence[index].equals("战斗")) {
            SceneCanvas.self.game.doBattle(sentence, index + 1);
        } else if (sentence[index].equals("必败战斗")) {
            // The flag is set before doBattle so that it is already in place when the battle
            // starts. Battle lines do not call nextScript here.
            mustLose = true;
            SceneCanvas.self.game.doBattle(sentence, index + 1);
        } else if (sentence[index].equals("剧情战斗")) {
            storyBattle = true;
            SceneCanvas.self.game.doBattle(sentence, index + 1);
        } else if (sentence[index].equals("人变飞")) {
            // 人变飞 [x y dir]: without all three values the leader's current position and facing are
            // used. Nothing changes unless the leader's canFly is set, and the line advances
            // either way.
            short x = 0;
            short y = 0;
            byte direct = 0;
            if (index + 3 < sentence.length) {
                x = Tools.str2short(sentence[index + 1]);
                y = Tools.str2short(sentence[index + 2]);
                direct = Tools.str2byte(sentence[index + 3]);
            } else {
                x = teamRoles[firstRoleIndex].xPosition;
                y = teamRoles[firstRoleIndex].yPosition;
                direct = teamRoles[firstRoleIndex].currentDirect;
            }
            //两个飞的开关进入飞的状态
            if (teamRoles[firstRoleIndex].canFly) {
                teamRoles[firstRoleIndex].inSky = true;
                scriptFly = true;
                teamRoles[firstRoleIndex].startFly(x, y, direct);
            }
            nextScript(0, 109);
        } else if (sentence[index].equals("飞变人")) {
            // 飞变人 takes the same optional arguments and calls endFly only for a leader that can
            // fly.
            short x = 0;
            short y = 0;
            byte direct = 0;
            if (index + 3 < sentence.length) {
                x = Tools.str2short(sentence[index + 1]);
                y = Tools.str2short(sentence[index + 2]);
                direct = Tools.str2byte(sentence[index + 3]);
            } else {
                x = teamRoles[firstRoleIndex].xPosition;
                y = teamRoles[firstRoleIndex].yPosition;
                direct = teamRoles[firstRoleIndex].currentDirect;
            }
            if (teamRoles[firstRoleIndex].canFly) {
                teamRoles[firstRoleIndex].endFly(x, y, direct);
            }
            nextScript(0, 110);
        } else if (sentence[index].equals("黑屏")) {
            // 黑屏 text [time]: the time keeps its earlier value when omitted. No nextScript is
            // called here.
            SceneCanvas.self.game.blankScreenStr = sentence[index + 1];
            SceneCanvas.self.game.blankScreenStartTime = System.currentTimeMillis();
            if (index + 2 < sentence.length) {
                SceneCanvas.self.game.blankScreenTime = Tools.str2int(sentence[index + 2]);
            }
            SceneCanvas.self.game.blankScreen = true;

        } else if (sentence[index].equals("发送")) {
            int smsNo = Tools.str2int(sentence[index + 1]);
            // An SMS already bought is skipped; otherwise the purchase panel opens and the line
            // waits until the panel closes with the answer (SmsPan.closeForExternal); for 7, until
            // the player closes the answer's event message.
            if (SmsPan.checkSmsBuyState(smsNo)) {
                nextScript(0, 136);
            } else {
                SceneCanvas.self.game.smsPan = new SmsPan(smsNo);
                SceneCanvas.self.game.smsPan.byEvent = true;
            }
        } else if (sentence[index].equals("加经验")) {
            // An unknown role number, or a team member that is absent or not a battle role, just
            // advances. On success the experience is added to statusData[1], a message appears and
            // step is left unchanged.
            short roleID = Tools.str2short(sentence[index + 1]);

            if (Role.getRoleNumberIndex(roleID) < 0) {
                nextScript(0, 136);
                return;
            }
            MySprite sprite = SceneCanvas.self.game.getTeamMemberRole(roleID);
            if (sprite != null && sprite.battleRole) {
                int exp = Tools.str2int(sentence[index + 2]);
                sprite.statusData[1] += exp;
                SceneCanvas.self.showEventMeg(sprite.name + "获得经验");
            } else {
                nextScript(0, 136);
            }
        } else if (sentence[index].equals("隐藏人物") || sentence[index].equals("显示人物")) {
            // Every token after the word is a sprite id, so 隐藏人物 4 5 hides both sprites. Ids
            // missing from Role's table are skipped.
            int flag = 0;
            if (sentence[index].equals("显示人物")) {
                flag = 1;
            }
            byte sum = (byte) (sentence.length - (index + 1));
            for (int i = 0; i < sum; i++) {
                short spriteID = Tools.str2short(sentence[i + index + 1]);
                if (Role.getRoleNumberIndex(spriteID) < 0) {
                    continue;
                }
                MySprite sprite = SceneCanvas.self.game.getSprite(spriteID);
                if (sprite != null) {
                    if (flag == 0) {
                        sprite.visible = false;
                    } else {
                        sprite.visible = true;
                    }
                }
            }
            nextScript(0, 137);
        } else if (sentence[index].equals("自动事件")) {
            // 自动事件 n is 1-based into specialAutoEvents, which are loaded on first use, and
            // focus[0] of that event is the scene to load. The running event is stopped before the
            // scene changes.
            GameData.autoEventNo = Tools.str2byte(sentence[index + 1]);
            if (specialAutoEvents == null) {
                readSpecialAutoEvents();
            }
            short sceneNo = specialAutoEvents[GameData.autoEventNo - 1].focus[0];
            loadAutoEventScene = true;
            SceneCanvas.self.game.showTitle = false;
            stopEvent();
            Scene.changeScene(sceneNo, (byte) 1);
        } else if (sentence[index].equals("改名")) {
            // GameData.changeName rows are {role id as text, new name}. An existing row for the
            // role has its name replaced; otherwise a row is appended. Role's name table is
            // updated too, and role 1 also renames the lead team member.
            short roleID = Tools.str2short(sentence[index + 1]);
            String newName = sentence[index + 2];
            boolean isFind = false;
            short idx = -1;
            if (GameData.changeName != null) {
                for (int i = 0; i < GameData.changeName.length; i++) {
                    if (GameData.changeName[i] != null && Tools.str2short(GameData.changeName[i][0]) == roleID) {
                        isFind = true;
                        idx = (short) i;
                        break;
                    }
                }
            }

            if (!isFind) {
                GameData.changeName = Tools.addToStrArr2(GameData.changeName, new String[]{sentence[index + 1], sentence[index + 2]});
            } else {
                if (GameData.changeName != null && GameData.changeName[idx] != null) {
                    GameData.changeName[idx][1] = newName;
                }
            }
            short rnIndex = Role.getRoleNumberIndex(roleID);
            if (rnIndex >= 0) {
                Role.roleNames[rnIndex] = newName;
            }
            if (roleID == 1) {
                teamRoles[firstRoleIndex].name = newName;
            }
            nextScript(0, 133);

        } else if (sentence[index].equals("章节")) {
            // 章节 n hands the chapter number to loadStartChapter without calling nextScript.
            int phase = Tools.str2int(sentence[index + 1]);
            SceneCanvas.self.game.loadStartChapter((byte) phase);

        } else if (sentence[index].equals("动画")) {
            // 动画 name x y [mirror] [times]. A bare name is read from /skill/ with images in
            // /skill/pics. A name with a path keeps its folder, so /fx/fire.av uses /fx/pics. A
            // mirror value of 1 flips the animation horizontally, and times defaults to 1.
            String name = sentence[index + 1];
            int x = Tools.str2int(sentence[index + 2]);
            int y = Tools.str2int(sentence[index + 3]);
            byte mirror = 0;
            if (index + 4 < sentence.length) {
                mirror = Tools.str2byte(sentence[index + 4]);
            }
            byte playTimes = 1;
            if (index + 5 < sentence.length) {
                playTimes = Tools.str2byte(sentence[index + 5]);
            }
            Animate ani = new Animate();
            if (mirror == 1) {
                ani.hMirror = true;
            }
            if (name != null && name.indexOf("/") < 0) {
                ani.readFile("/skill/" + name, "/skill/pics", 1);
            } else {
                String path = name.substring(0, name.lastIndexOf('/') + 1);
                ani.readFile(name, path + "pics", 1);
            }
            ani.setPosition(x, y);
            // The play count and the animation are appended together so that both arrays keep
            // matching indices.
            SceneCanvas.self.game.mapAniPlayCountArr = Tools.addToByteArr(SceneCanvas.self.game.mapAniPlayCountArr, playTimes);
            SceneCanvas.self.game.mapAniArr = MyTools.addToAniArr(SceneCanvas.self.game.mapAniArr, ani);
            nextScript(1, 135);

        } else if (sentence[index].equals("获取道具")) {
            // This test equals index + 2 < sentence.length. 获取道具 id [count] defaults to a count of
            // 1, and the three item and material commands below use the same shape.
            if (index + 2 <= sentence.length - 1) {
                Item.addItem(Tools.str2int(sentence[index + 1]), Tools.str2int(sentence[index + 2]));
            } else {
                Item.addItem(Tools.str2int(sentence[index + 1]), 1);
            }
            nextScript(0, 35);
        } else if (sentence[index].equals("移除道具")) {
            if (index + 2 <= sentence.length - 1) {
                Item.removeItem(Tools.str2int(sentence[index + 1]), Tools.str2int(sentence[index + 2]));
            } else {
                Item.removeItem(Tools.str2int(sentence[index + 1]), 1);
            }
            nextScript(0, 70);
        } else if (sentence[index].equals("获取装备")) {
            // 获取装备 n adds one piece of equipment and advances.
            Equip.addEquipToBag(Tools.str2int(sentence[index + 1]));
            nextScript(0, 37);
        } else if (sentence[index].equals("获取材料")) {
            if (index + 2 <= sentence.length - 1) {
                Mat.addMat(Tools.str2int(sentence[index + 1]), Tools.str2int(sentence[index + 2]));
            } else {
                Mat.addMat(Tools.str2int(sentence[index + 1]), 1);
            }
            nextScript(0, 36);
        } else if (sentence[index].equals("移除材料")) {
            if (index + 2 <= sentence.length - 1) {
                Mat.removeMat(Tools.str2int(sentence[index + 1]), Tools.str2int(sentence[index + 2]));
            } else {
                Mat.removeMat(Tools.str2int(sentence[index + 1]), 1);
            }
            nextScript(0, 71);
        } else if (sentence[index].equals("结局") || sentence[index].equals("游戏结局2")) {
            // Both forms stop the music and record the ending number. Only 游戏结局2 ends the event
            // and marks the number after the ending as finished; 结局 leaves the script running.
            Main.self.stopMusic();
            SceneCanvas.self.game.endingNum = Tools.str2byte(sentence[index + 1]);
            if (sentence[index].equals("游戏结局2")) {
                SceneCanvas.self.game.endingType = 2;
                stopEvent();
                Event.addFinishedEvent(Tools.str2int(sentence[index + 2]));
            } else {
                SceneCanvas.self.game.endingType = 1;
            }
            SceneCanvas.self.game.state = 3;
            SceneCanvas.self.game.loadGameWinRes();

        } else if (sentence[index].equals("换地图")) {
            // 换地图 name loads /map/name and its images from /map/pictures, then sets noDrawPoint.
            String mapName = sentence[index + 1];
            SceneCanvas.self.game.map.readFile("/map/" + mapName);
            SceneCanvas.self.game.map.loadImages("/map/pictures");
            SceneCanvas.self.game.noDrawPoint = true;
            nextScript(0, 134);

        } else if (sentence[index].equals("切换音乐")) {
            // The track starts only when music is allowed, with -1 as the loop count. The line
            // advances either way.
            if (Config.allowMusic) {
                String name = sentence[index + 1];
                Main.self.stopMusic();

                Main.self.playMusic(name, -1, Config.musicVolumn);
            }
            nextScript(0, 108);

        } else if (sentence[index].equals("背景音乐")) {
            if (Config.allowMusic) {
                Main.self.stopMusic();

                Main.self.playMusic(GameData.gameMusic, -1, Config.musicVolumn);
            }
            nextScript(0, 107);

        } else if (sentence[index].equals("储存进度")) {
            // Writes the automatic save slot, shows a confirmation and advances.
            Recode.saveToAutoRecode();
            SceneCanvas.self.showInfoMeg("存储完成，已为您保存到自动档!");
            nextScript(0, 116);

        } else if (sentence[index].equals("换动作")) {
            // 换动作 id action [loop]. The scan stops at the first null slot of the sprite layer.
            // Each sprite with spriteType 2, type 1 and the given id switches to the action from
            // frame 0, and GameData.addSpriteAct records the change.
            short spriteID = Tools.str2short(sentence[index + 1]);
            byte action = Tools.str2byte(sentence[index + 2]);
            if (SceneCanvas.self.game.spriteLayer.sprites != null) {

                for (short i = 0; SceneCanvas.self.game.spriteLayer.sprites != null
                        && i < SceneCanvas.self.game.spriteLayer.sprites.length
                        && SceneCanvas.self.game.spriteLayer.sprites[i] != null; i++) {

                    if (SceneCanvas.self.game.spriteLayer.sprites[i] != null
                            && SceneCanvas.self.game.spriteLayer.sprites[i].layerType == 1) {
                        MySprite sprite = (MySprite) SceneCanvas.self.game.spriteLayer.sprites[i];
                        if (sprite.spriteType != 2
                                || sprite.type != 1 || sprite.id != spriteID) {
                            continue;
                        }
                        sprite.ani.setAct(action);
                        sprite.ani.setFrame(0);
                        // The optional loop flag goes into autoPlayData slot 1, and slot 0 stays
                        // 0.
                        if (index + 3 < sentence.length) {
                            byte alwaysLoop = Tools.str2byte(sentence[index + 3]);
                            byte[] data = new byte[2];

                            data[1] = alwaysLoop;
                            sprite.autoPlayData = data;
                        }
                        GameData.addSpriteAct(spriteID, action);

                    }
                }
            }
            nextScript(0, 149);
        } else if (sentence[index].equals("加入任务")) {
            // Each token is a task number. Numbers unknown to Task, or tasks already in doTasks,
            // are skipped. If any task was added a message appears and step waits; otherwise the
            // line advances.
            short taskId;
            byte sum = (byte) (sentence.length - (index + 1));
            boolean addedNewTask = false;
            for (int i = 0; i < sum; i++) {
                taskId = Tools.str2short(sentence[i + index + 1]);
                if (Task.getTaskNumberIndex(taskId) >= 0) {
                    if (Task.isHaveTask(doTasks, taskId) < 0) {
                        Task.addTask(taskId);
                        addedNewTask = true;
                    }
                }
            }
            if (addedNewTask) {
                //提示加入新任务
                SceneCanvas.self.showEventMeg("加入新任务，请到任务列表中查看!");
            } else {
                nextScript(0, 50);
            }
        } else if (sentence[index].equals("移除任务")) {
            // Every held task named is passed to Task.finishedTask. If any of them reported an
            // award the line waits; otherwise it advances.
            short taskId;
            byte sum = (byte) (sentence.length - (index + 1));
            boolean removedTask = false;
            for (int i = 0; i < sum; i++) {
                taskId = Tools.str2short(sentence[i + index + 1]);
                if (Task.getTaskNumberIndex(taskId) >= 0) {
                    short havetaski = Task.isHaveTask(doTasks, taskId);
                    if (havetaski >= 0) {
                        if (doTasks[havetaski].isHaveAward()) {
                            removedTask = true;
                        }
                        Task.finishedTask(taskId);
                    }
                }
            }
            if (!removedTask) {
                nextScript(0, 51);
            }
        } else if (sentence[index].equals("买道具")) {
            // 买道具 shop [sound]. The sound name defaults to the empty string, and the command word
            // itself tells enterShop which kind of shop to open. No nextScript is called here.
            String storeSoundName = "";
            if (index + 2 < sentence.length) {
                storeSoundName = sentence[index + 2];
            }
            SceneCanvas.self.game.enterShop("买道具", Tools.str2int(sentence[index + 1]), storeSoundName);
        } else if (sentence[index].equals("买装备")) {
            String storeSoundName = "";
            if (index + 2 < sentence.length) {
                storeSoundName = sentence[index + 2];
            }
            SceneCanvas.self.game.enterShop("买装备", Tools.str2int(sentence[index + 1]), storeSoundName);
        } else if (sentence[index].equals("买材料")) {
            String storeSoundName = "";
            if (index + 2 < sentence.length) {
                storeSoundName = sentence[index + 2];
            }
            SceneCanvas.self.game.enterShop("买材料", Tools.str2int(sentence[index + 1]), storeSoundName);
        } else if (sentence[index].equals("升级装备")) {
            // Opens the equipment upgrade screen and leaves step where it is.
            SceneCanvas.self.game.enterUpEQUIP();
        } else if (sentence[index].equals("介绍角色")) {
            // Short.parseShort throws NumberFormatException on a non-numeric id. A face name
            // without a slash gets the /face/ prefix, and an unknown role just advances.
            short rnIndex = Role.getRoleNumberIndex(Short.parseShort(sentence[index + 1]));
            if (rnIndex >= 0) {
                String roleHead = Role.roleFaces[rnIndex];
                if (roleHead != null && roleHead.indexOf("/") < 0) {
                    roleHead = "/face/" + roleHead;
                }
                SceneCanvas.self.showRoleNoteMeg(sentence[index + 2], roleHead);
            } else {
                nextScript(0, 150);
            }
        } else if (sentence[index].equals("获取称号")) {
            // Grants the title's award and shows its name. step is not advanced here.
            short titleNo = Short.parseShort(sentence[index + 1]);
            short titleIndex = System_Title.getTitleNumberIndex(titleNo);
            System_Title.getAwardAndTitle(titleNo);
            SceneCanvas.self.showEventMeg("获得称号：" + System_Title.titleNameArr[titleIndex]);
        } else if (sentence[index].equals("白天")) {
            // 白天 and 晚上 pass 0 and 1 to weather.changeTime and advance.
            SceneCanvas.self.game.weather.changeTime(0);
            nextScript(0, 150);
        } else if (sentence[index].equals("晚上")) {
            SceneCanvas.self.game.weather.changeTime(1);
            nextScript(0, 150);
        } else if (sentence[index].equals("开启电影")) {
            SceneCanvas.self.game.movie.openMovie();
            nextScript(0, 116);
        } else if (sentence[index].equals("关闭电影")) {
            SceneCanvas.self.game.movie.closeMovie();
            nextScript(0, 116);

        } else if (sentence[index].equals("切换天气")) {
            SceneCanvas.self.game.weather.changeWeather(Byte.parseByte(sentence[index + 1]));
            nextScript(0, 116);
        } else if (sentence[index].equals("加入")) {
            // 加入 id followed by the arguments setRoleWalk reads. The sprite gets isJoinScript and
            // the line waits unless 连续执行 is active. A missing sprite just advances.
            short roleID = Tools.str2short(sentence[index + 1]);
            MySprite sprite = SceneCanvas.self.game.getSprite(roleID);
            setRoleWalk(sprite, sentence, index + 2);
            if (sprite != null) {
                sprite.isJoinScript = true;
                nextScript(1, 75);
            } else {
                nextScript(0, 75);
            }
        } else if (sentence[index].equals("离开")) {
            short roleID = Tools.str2short(sentence[index + 1]);
            MySprite sprite = SceneCanvas.self.game.getSprite(roleID);
            // The sprite is made visible and taken out of the team, NPC auto-walking restarts and
            // the layer's team list is refreshed. Walk arguments are optional, and without them
            // the line advances.
            if (sprite != null) {
                sprite.visible = true;
                Team.removeTeamRole(roleID);
                SceneCanvas.self.game.startAllNpcAutoWalk();
                SceneCanvas.self.game.spriteLayer.setTeamRoles(teamRoles);
                if (index + 2 < sentence.length) {
                    setRoleWalk(sprite, sentence, index + 2);
                    nextScript(1, 75);
                } else {
                    nextScript(0, 75);
                }
            } else {
                nextScript(0, 75);
            }
        } else if (sentence[index].equals("脱下装备")) {
            // 脱下装备 id slot passes the sprite and the slot number to Equip.getOffEquip.
            short roleID = Tools.str2short(sentence[index + 1]);
            MySprite sprite = SceneCanvas.self.game.getSprite(roleID);
            Equip.getOffEquip(sprite, Tools.str2byte(sentence[index + 2]));
            nextScript(0, 75);
        } else if (sentence[index].equals("清空装备")) {
            // Replaces the bag table with 8 rows that are all null.
            teamsEquipsBag = new Equip[8][];
            nextScript(0, 150);
        } else if (sentence[index].equals("开启片头")) {
            StartConfig.openMovie();
            nextScript(0, 116);
        } else if (sentence[index].equals("关闭片头")) {
            StartConfig.closeMovie();
            nextScript(0, 116);
        } else if (sentence[index].equals("判断心法等级")) {

            // 判断心法等级 id heart op lv searches the sprite's heart entries for the number, and the
            // first match decides the result and returns. A missing sprite, missing heart list or
            // unmatched number counts as false.
            String operator = sentence[index + 3];
            int lv = Tools.str2int(sentence[index + 4]);
            short roleID = Tools.str2short(sentence[index + 1]);
            MySprite sprite = SceneCanvas.self.game.getSprite(roleID);
            for (byte i = 0; sprite != null && sprite.heart != null && i < sprite.heart.length; i++) {
                if (sprite.heart[i].number == Tools.str2short(sentence[index + 2])) {
                    if (operator.equals("大于") || operator.equals(">")) {
                        if (sprite.heart[i].lv > lv) {
                            if (conditionTag == 0) {
                                conditionTag = 1;
                            }
                            if (index + 5 < sentence.length) {
                                doCommonEvent(sentence, index + 5);
                            } else {
                                nextScript(0, 99);
                            }
                        } else {
                            conditionTag = 2;
                            nextScript(0, 100);
                        }
                    } else if (operator.equals("小于") || operator.equals("<")) {
                        if (sprite.heart[i].lv < lv) {
                            if (conditionTag == 0) {
                                conditionTag = 1;
                            }
                            if (index + 5 < sentence.length) {
                                doCommonEvent(sentence, index + 5);
                            } else {
                                nextScript(0, 101);
                            }
                        } else {
                            conditionTag = 2;
                            nextScript(0, 102);
                        }
                    } else {
                        nextScript(0, 103);
                    }
                    return;
                }
            }
            conditionTag = 2;
            nextScript(0, 100);

        } else if (sentence[index].equals("改变心法等级")) {
            short roleID = Tools.str2short(sentence[index + 1]);
            MySprite sprite = SceneCanvas.self.game.getSprite(roleID);

            // 改变心法等级 id heart lv sets one heart's level through Heart.setHeartLv.
            Heart.setHeartLv(sprite, Tools.str2short(sentence[index + 2]), Tools.str2int(sentence[index + 3]));
            nextScript(0, 150);

        } else if (sentence[index].equals("重置心法等级")) {
            // Sets every heart of every team role to level 0.
            for (byte i = 0; i < teamRoles.length; i++) {
                for (byte j = 0; teamRoles[i].heart != null && j < teamRoles[i].heart.length; j++) {
                    Heart.setHeartLv(teamRoles[i], teamRoles[i].heart[j].number, 0);
                }
            }
            nextScript(0, 150);

        } else if (sentence[index].equals("添加心法")) {
            short roleID = Tools.str2short(sentence[index + 1]);
            MySprite roleSprite = SceneCanvas.self.game.getSprite(roleID);
            // 添加心法 and 移除心法 take id heart and pass the sprite and number to Heart.
            Heart.addHeart(roleSprite, Tools.str2short(sentence[index + 2]));
            nextScript(0, 150);

        } else if (sentence[index].equals("移除心法")) {
            short roleID = Tools.str2short(sentence[index + 1]);
            MySprite roleSprite = SceneCanvas.self.game.getSprite(roleID);
            Heart.removeHeart(roleSprite, Tools.str2short(sentence[index + 2]));
            nextScript(0, 150);

        } else {//不存在命令
            // Unknown command words are passed over, so a misspelled line cannot stall the script.
            nextScript(0, 150);
        }
    }

    /**
     * Starts the event only when it is automatic and no event is running.
     */
    private void doEvent(Event event) {
        if (!inEventAutoPlay && event.isAuto) {
            startEvent(event);
        }
    }

    /**
     * Shows the token at index as an event message and leaves step unchanged.
     */
    private void doMessage(String[] command, int index) {
        if (command != null) {
            SceneCanvas.self.showEventMeg(command[index]);
        }
    }

    /**
     * The loop runs the line at step. Because nextScript moves step to i + 1, the next iteration
     * picks up the following line. Consecutive commands that advance at once therefore all run in
     * one call, until one leaves step in place.
     */
    public void executeEvent() {
        if (toExecuteEvent) {
            if (doPause) {
                if (System.currentTimeMillis() - pauseStartTime > pauseTime) {
                    doPause = false;
                    nextScript(0, 27);
                } else {
                    return;
                }
            }
            for (int i = 0; eventObj != null && eventObj.script != null && i < eventObj.script.length; i++) {
                // Without the prepStep check, a waiting command would run again on every call.
                if (i != step || step <= prepStep) {
                    continue;
                }
                prepStep = step;
                // The count drops before the line runs, so it reflects how many more lines remain
                // continuous.
                if (continueExecScript > 0) {

                    continueExecScript--;
                }
                if (!remark) {
                    if (eventObj.script[i][0].startsWith("/*")) {
                        remark = true;
                        step++;
                    } else {
                        doCommonEvent(eventObj.script[i], 0);
                    }
                } else {
                    if (eventObj.script[i][0].startsWith("*/")) {
                        remark = false;
                        step++;
                    } else {
                        step++;
                    }
                }
            }
            // Passing the last line is the normal end: the event is recorded if it qualifies, and
            // then stopped.
            if (eventObj != null && eventObj.script != null && step > eventObj.script.length - 1) {//step越界，检查退出
                DebugCenter.println("step越界，结束脚本");
                DebugCenter.println("事件“" + eventObj.name + " " + eventObj.id + "”执行结束");
                checkFinishEvent();
                stopEvent();
            }
        }

    }

    /**
     * Only non-looping events with a positive id are recorded. Scene connection events are built
     * with id 0 and loop set, so they never are.
     */
    private void checkFinishEvent() {
        if (eventObj != null && !eventObj.loop && eventObj.id > 0) {
            Event.addFinishedEvent(eventObj.id);
            DebugCenter.println("事件“" + eventObj.name + " " + eventObj.id + "”自动加入到完成列表");
        }
    }
    /* 0：直接执行下一条
     * 1：仅在连续执行时进入下一条
     * 2及以上：连续合作计数归零后进入下一条
     * */
    public void nextScript(int type, int note) {
        // After step moves, the pending tag is committed: 1 makes lastCondition true, 2 makes it
        // false and 0 keeps it. The tag is then cleared for the next line.
        if (type == 0) {
            step++;
            if (coopScriptCount > 0) {
                coopScriptCount--;
            }
        } else if (type == 1) {
            if (continueExecScript > 0) {
                step++;
            }
        } else if (type >= 2) {//一般拿这个来实现累进动作
            if (coopScriptCount > 0) {
                coopScriptCount--;
            }
            if (coopScriptCount == 0) {
                step++;
            }
        }
        if (conditionTag == 1) {
            lastCondition = true;
        } else if (conditionTag == 2) {
            lastCondition = false;
        }
        conditionTag = 0;
    }

    public void roleBackToTeam(MySprite role) {
        // For a non-null role, its team data is reloaded, it rejoins the team and its wandering
        // stops. Roles 2 and 3 with statusData[3] at or below 0 come back with a tenth of
        // getRoleTotalPro(0), so 250 gives 25, and are hidden. The layer's team list is refreshed
        // last.
        if (role != null) {
            Team.loadSpriteData(role);
            Team.addTeamRole(role);
            role.stopAutoMove();
            if (role.id == 2 || role.id == 3) {
                if (role.statusData[3] <= 0) {
                    role.statusData[3] = role.getRoleTotalPro((byte) 0) / 10;
                }
                role.visible = false;
            }
        } else {
            MySprite sprite = Role.getSpriteById(role.id);
            Team.addTeamRole(sprite);
            SceneCanvas.self.game.spriteLayer.addSprite(sprite);
            if (role.statusData[3] <= 0) {
                role.statusData[3] = role.getRoleTotalPro((byte) 0) / 10;
            }
        }
        SceneCanvas.self.game.spriteLayer.setTeamRoles(teamRoles);
    }

    /*===============================================================================*/
    private void stopEvent() {
        // Clears the running flags and eventObj but not step or the stacks, which startEvent
        // resets. Each NPC of spriteType 2 leaves event mode, turns back to prevDirect when one
        // was saved (then marked -1) and resumes auto-movement.
        toExecuteEvent = false;
        this.eventObj = null;
        inEventAutoPlay = false;
        if (SceneCanvas.self.game.spriteLayer != null && SceneCanvas.self.game.spriteLayer.sprites != null) {
            for (short k = 0; k < SceneCanvas.self.game.spriteLayer.sprites.length; k++) {
                if (SceneCanvas.self.game.spriteLayer.sprites[k] != null && SceneCanvas.self.game.spriteLayer.sprites[k].layerType == 1) {
                    MySprite role = ((MySprite) SceneCanvas.self.game.spriteLayer.sprites[k]);
                    if (role.spriteType != 2) {
                        continue;
                    }
                    role.inEvent = false;
                    if (role.prevDirect >= 0) {
                        role.changeDirect(role.prevDirect);
                        role.prevDirect = -1;
                    }
                    role.startAutoMove();
                }
            }
        }
    }

    /**
     * Scans pairs from the end, so index ends at the earliest pair for the current depth. The
     * array is cut there, dropping that pair and every later one, and a cut at 0 leaves null. For
     * example, {"0","A","1","B"} at depth 1 becomes {"0","A"}.
     */
    private void removeChooseStack() {
        if (chooseResultStack != null) {
            //查找纪录索引
            short index = -1;
            for (int i = chooseResultStack.length - 1; i > 0; i -= 2) {
                if (Tools.str2int(chooseResultStack[i - 1]) == nestedLayer) {
                    index = (short) (i - 1);
                }
            }
            if (index > 0) {
                String ns[] = new String[index];
                System.arraycopy(chooseResultStack, 0, ns, 0, ns.length);
                chooseResultStack = ns;
                DebugCenter.println("移出选择结果层" + nestedLayer);
            } else if (index == 0) {
                chooseResultStack = null;
                DebugCenter.println("移出选择结果层" + nestedLayer);
            }
        }
    }

    //查找当前层的配置
    private boolean getConditionFromStack() {
        // Returns false when any recorded depth at or below the current one is false, so a true
        // inner block inside a false outer block is still skipped. An empty stack gives true. For
        // example, {0,0,1,1} at depth 1 gives false.
        boolean is = true;
        for (int i = 0; conditionStack != null && i < conditionStack.length - 1; i += 2) {
            if (conditionStack[i] <= nestedLayer && conditionStack[i + 1] == 0) {
                is = false;
                break;
            }
        }
        return is;
    }

    /**
     * Cuts the array at the earliest pair for the current depth, dropping it and everything after
     * it. For example, {0,1,1,0,2,1} at depth 1 becomes {0,1}, and a cut at 0 leaves null.
     */
    private void removeLastFromConditionStack() {
        if (conditionStack != null) {
            //查找纪录索引
            short index = -1;
            for (int i = conditionStack.length - 1; i > 0; i -= 2) {
                if (conditionStack[i - 1] == nestedLayer) {
                    index = (short) (i - 1);
                }
            }
            if (index > 0) {
                short[] ns = new short[index];
                System.arraycopy(conditionStack, 0, ns, 0, ns.length);
                conditionStack = ns;
                DebugCenter.println("跳出层" + nestedLayer);
            } else if (index == 0) {
                conditionStack = null;
                DebugCenter.println("跳出层" + nestedLayer);
            }
        }
    }

    /**
     * Returns the option from the first pair whose depth equals the current one, or null when
     * there is none.
     */
    private String getChooseResultFromStack() {
        String result = null;
        for (int i = 0; chooseResultStack != null && i < chooseResultStack.length - 1; i += 2) {
            if (Tools.str2int(chooseResultStack[i]) == nestedLayer) {
                result = chooseResultStack[i + 1];
                break;
            }
        }
        return result;
    }
    /*===============================================================================*/

    public void checkAutoEvent(short[] roleData) {
        // Fires an automatic event only when the role enters a different area from the last one it
        // touched, so standing inside an area does not retrigger it. Touching no automatic event
        // clears lastEvent, so re-entering the same area fires it again.
        if (inEventAutoPlay || roleData == null) {
            return;
        }
        // A leader with canCrossEvent set passes through event areas without triggering them.
        if (teamRoles[firstRoleIndex] == null || teamRoles[firstRoleIndex].canCrossEvent) {
            return;
        }
        newEvent = getTouchedEvent(roleData, events);

        if (newEvent != null) {
            // Pre-seeding lastEvent makes both branches below see the current event as already
            // handled, so nothing fires.
            if (ingoreEvent) {
                lastEvent = newEvent;
            }
            if (lastEvent == null) {//第一次
                lastEvent = newEvent;
                if (lastEvent.isAuto && lastEvent.enable) {
                    doEvent(lastEvent);
                }
            } else if (lastEvent != newEvent) {//又一次
                lastEvent = null;
                lastEvent = newEvent;
                if (lastEvent.isAuto && lastEvent.enable) {
                    doEvent(lastEvent);
                }
            }
        } else { //不在事件对象上
            lastEvent = null;
            if (ingoreEvent) {
                ingoreEvent = false;
            }
        }
    }

    /**
     * eventNo counts from 1, so 3 checks specialAutoEvents[2]. Numbers past the array, null slots,
     * disabled events and ids found in overEvents are ignored.
     */
    public void checkSpecialAutoEvent(byte eventNo) {
        if (inEventAutoPlay || specialAutoEvents == null) {
            return;
        }
        if (eventNo - 1 >= specialAutoEvents.length) {
            return;
        }
        if (specialAutoEvents[eventNo - 1] == null) {
            return;
        }
        if (!specialAutoEvents[eventNo - 1].enable
                || Tools.intArrContain(overEvents, specialAutoEvents[eventNo - 1].id)) {
            return;
        }
        startEvent(specialAutoEvents[eventNo - 1]);
    }

    public void checkManualEvent(short[] roleData) {
        if (inEventAutoPlay || roleData == null) {
            return;
        }
        if (teamRoles[firstRoleIndex].canCrossEvent) {
            return;
        }
        // Considers only enabled, scripted, non-automatic events whose area passes
        // Tools.checkBoxInter against the role's box.
        boolean find = false;
        boolean findGather = false;

        for (int i = 0; events != null && i < events.length; i++) {
            if (!Tools.checkBoxInter(events[i].area[0], events[i].area[1],
                    events[i].area[2], events[i].area[3],
                    roleData[0], roleData[1], roleData[2], roleData[3])) {
                continue;
            }
            if (!events[i].enable) {
                continue;
            }
            if (events[i].script == null) {
                continue;
            }
            if (events[i].isAuto) {
                continue;
            }
            // A type above 1 marks a gather area whatever its finished state, while lower types
            // count only while unfinished. The scan stops at the first hit of either kind, so at
            // most one of the two flags is set per call.
            if (events[i].type > 1) {
                inGatherArea = true;
                gatherEvent = events[i];
                findGather = true;
                break;
            } else if (!Event.isFinishedEvent(events[i].id)) {
                inManualEvent = true;
                manualEvent = events[i];
                find = true;
                break;
            }
        }
        // Whatever was not found this call is reset, so the flags track the role's current
        // position only.
        if (!find) {
            inManualEvent = false;
            manualEvent = null;
        }

        if (!findGather) {
            inGatherArea = false;
            gatherEvent = null;
        }
    }

    /**
     * A null roleData is handled inside getTouchedEvent. Scene.roleScenePosition takes the touched
     * connection's destination position even when that event is disabled, but only an enabled one
     * starts.
     */
    public void checkSceneChangeEvent(short[] roleData) {
        if (inEventAutoPlay) {
            return;
        }
        if (teamRoles[firstRoleIndex] == null || teamRoles[firstRoleIndex].canCrossEvent) {
            return;
        }
        newSceneChangeEvent = getTouchedEvent(roleData, sceneChangeEvents);
        if (newSceneChangeEvent != null && newSceneChangeEvent.isAuto) {
            Scene.roleScenePosition = newSceneChangeEvent.tempPosition;
            if (newSceneChangeEvent.enable) {
                doEvent(newSceneChangeEvent);
            }
        }
    }

    public void checkSpecialArea(short[] roleData) {
        // Resets to 0 before any early return, so a suppressed check also reports no special area.
        specialAreaByte = 0;
        if (inEventAutoPlay || roleData == null) {
            return;
        }
        if (teamRoles[firstRoleIndex] == null || teamRoles[firstRoleIndex].canCrossEvent) {
            return;
        }
        //检查所有事件是否属于特殊区域的，如果是，看看是否在里面
        for (int i = 0; events != null && i < events.length; i++) {
            if (events[i] == null || !events[i].enable || events[i].type <= 0) {
                continue;
            }
            if (Tools.checkBoxInter(events[i].area[0], events[i].area[1], events[i].area[2], events[i].area[3],
                    roleData[0], roleData[1], roleData[2], roleData[3])) {
                specialAreaByte = events[i].type;
                break;
            }
        }
    }

    /**
     * Parses blocks from eventN: to eventNEnd for N from 1 to eventAmount. An event is kept only
     * if its phase list contains sceneID (a single 0 means any scene), every preEvent number is in
     * overEvents (a single 0 means none) and it has an area. events stays null when nothing
     * qualifies.
     */
    public void readFile(String filePath, int sceneID) {
        events = null;


        String content = Tools.readUTFFile(filePath);

        if (content != null) {
            Vector v = new Vector();
            short sum = Tools.getShortProperty(content, "eventAmount");
            for (int i = 0; i < sum; i++) {
                String event = Tools.getSubString(content, "event" + (i + 1) + ":", "event" + (i + 1) + "End");
                if (event != null) {
                    short id = Tools.getShortProperty(event, "id");
                    byte type = Tools.getByteProperty(event, "type");
                    short[] phase = Tools.getShortArrProperty(event, "phase");
                    int[] preEvent = Tools.getIntArrProperty(event, "preEvent");
                    if (phase != null && phase.length == 1 && phase[0] == 0) {
                        phase = null;
                    }
                    boolean allow = true;
                    if (phase != null) {
                        if (!Tools.intArrContain(phase, sceneID)) {
                            allow = false;
                        }
                    }
                    if (preEvent != null && preEvent.length == 1 && preEvent[0] == 0) {
                        preEvent = null;
                    }
                    if (allow && preEvent != null) {
                        for (int j = 0; j < preEvent.length; j++) {
                            if (!Tools.intArrContain(overEvents, preEvent[j])) {
                                allow = false;
                                break;
                            }
                        }
                    }
                    if (allow) {
                        String name = Tools.getStrProperty(event, "name");
                        short[] area = Tools.getShortArrProperty(event, "area");
                        boolean isAuto = Tools.getBooleanProperty(event, "auto");
                        boolean loop = Tools.getBooleanProperty(event, "loop");
                        boolean enable = Tools.getBooleanProperty(event, "enable");
                        String[][] script;
                        // Types 2 to 4 split their script lines with an extra tab argument and are
                        // forced to be non-automatic and looping, so checkManualEvent reports them
                        // as gather areas rather than firing them.
                        if (type >= 2 && type <= 4) {
                            script = Tools.getStrLineArrEx2(event, "script:", "scriptEnd", null, "\t");
                        } else {
                            script = Tools.getStrLineArrEx2(event, "script:", "scriptEnd", null);
                        }
                        if (type >= 2 && type <= 4) {
                            isAuto = false;
                            loop = true;
                        }
                        if (area != null) {
                            if (phase == null || phase != null && Tools.intArrContain(phase, sceneID)) {
                                Event e = new Event();
                                e.id = id;
                                e.type = type;
                                e.name = name;
                                e.area = area;
                                e.isAuto = isAuto;
                                e.loop = loop;
                                e.enable = enable;
                                e.script = script;
                                v.addElement(e);
                            }
                        }
                    }
                }
            }
            // Collecting into a Vector first allows the final array to be sized exactly.
            if (v.size() > 0) {
                events = new Event[v.size()];
                v.copyInto(events);
            }
        }
    }

    /**
     * Builds one automatic looping event per connection leaving sceneID. Connection rows whose
     * column 0 equals sceneID are paired, in table order, with this scene's change areas. The
     * event list stays null when the scene has no entry or no usable rows.
     */
    public void readSceneChangeFile(int sceneID) {
        sceneChangeEvents = null;
        Scene.getSceneChangeData();
        if (Scene.allSceneConnect == null) {
            return;
        }
        short index = Scene.getChangeSceneNumberIndex(sceneID);
        if (index < 0) {
            return;
        }
        short[][] areas = Scene.allSceneChangeArea[index];
        // Stores this scene's arrival positions in the shared Game field as a side effect.
        Game.firstRolePosDir = Scene.allScenefirstRolePosDir[index];
        short[][] preprocessedConnect = null;
        for (int i = 0; i < Scene.allSceneConnect.length; i++) {
            if (Scene.allSceneConnect[i][0] == sceneID) {
                preprocessedConnect = Tools.addToShortArr2(preprocessedConnect,
                        Scene.allSceneConnect[i]);
            }
        }
        Vector v = new Vector();
        // The i-th change area pairs with the i-th collected row, and the loop stops at the
        // shorter of the two lists.
        for (int i = 0; areas != null && preprocessedConnect != null && i < areas.length && i < preprocessedConnect.length; i++) {
            if (preprocessedConnect[i] != null) {
                short destiSceneNumber = preprocessedConnect[i][2];
                short destiPosIndex = preprocessedConnect[i][3];
                short cIndex = Scene.getChangeSceneNumberIndex(destiSceneNumber);
                // A destination without its own change-scene entry has no arrival positions, so
                // that connection gets no event.
                if (cIndex < 0) {
                    continue;
                }

                short[][] destiPosArr = Scene.allScenefirstRolePosDir[cIndex];
                short sceneNumberIndex = Scene.getSceneNumberIndex(destiSceneNumber);
                String destiSceneName = null;
                if (sceneNumberIndex >= 0) {
                    destiSceneName = Scene.sceneName[sceneNumberIndex];
                }
                Event e = new Event();
                e.id = 0;
                if (destiSceneName != null) {
                    e.name = destiSceneName;
                }
                e.area = areas[i];
                e.isAuto = true;
                e.loop = true;
                e.enable = true;
                // Column 2 is the destination scene and column 3 a 1-based arrival index. With
                // destination 7 and index 2, the script is {换场景, 7, 2} and tempPosition is element
                // 1 of scene 7's position list.
                e.tempPosition = destiPosArr != null ? destiPosArr[destiPosIndex - 1] : null;
                e.script = new String[][]{{"换场景", String.valueOf(destiSceneNumber), String.valueOf(destiPosIndex)}};
                v.addElement(e);
            }
        }
        if (v.size() > 0) {
            sceneChangeEvents = new Event[v.size()];
            v.copyInto(sceneChangeEvents);
        }
    }

    public void paintRoadSign(Graphics g) {
    }

    /**
     * Outlines every event area with its name, using one colour for ids found in overEvents and
     * another for the rest. Every scene connection area is then drawn in a third colour.
     */
    public void paintEventBlock(Graphics g) {
        for (int i = 0; events != null && i < events.length; i++) {
            if (Tools.intArrContain(overEvents, events[i].id)) {
                g.setColor(15597568);
            } else {
                g.setColor(16777215);
            }
            g.drawRect(events[i].area[0], events[i].area[1], events[i].area[2], events[i].area[3]);
            g.drawString("" + events[i].name, events[i].area[0], events[i].area[1], 20);
        }
        g.setColor(65280);
        for (int i = 0; sceneChangeEvents != null && i < sceneChangeEvents.length; i++) {
            g.drawRect(sceneChangeEvents[i].area[0], sceneChangeEvents[i].area[1], sceneChangeEvents[i].area[2], sceneChangeEvents[i].area[3]);
            g.drawString("" + sceneChangeEvents[i].name, sceneChangeEvents[i].area[0], sceneChangeEvents[i].area[1], 20);
        }

    }

    /**
     * Alternates between two colours, switching every 11 calls: colorTimeCount climbs from 0 to
     * 10, and the 11th call resets it and flips colorIndex. Each type 1 event gets a filled 4 by 4
     * square at its area's centre with its name; area {100, 40, 20, 10} centres at (110, 45), with
     * the square starting at (108, 43).
     */
    public void paintComeAndGoNote(Graphics g) {
        if (colorIndex == 0) {
            g.setColor(16711680);
        } else {
            g.setColor(255);
        }
        if (colorTimeCount < 10) {
            colorTimeCount++;
        } else {
            colorTimeCount = 0;
            colorIndex++;
            if (colorIndex >= 2) {
                colorIndex = 0;
            }
        }

        for (int i = 0; events != null && i < events.length; i++) {
            if (events[i] == null) {
                continue;
            }
            if (events[i].type == 1) {
                int x = events[i].area[0] + events[i].area[2] / 2;
                int y = events[i].area[1] + events[i].area[3] / 2;
                g.fillRect(x - 2, y - 2, 4, 4);
                g.drawString(events[i].name, x, y, 33);
            }
        }
    }

    private void setRoleWalk(MySprite sprite, String[] sentence, int index) {
        // index points at the direction token, and speed defaults to 5. Directions 0 to 3 face
        // that way and walk the signed step count, where a negative count clears autoChangeDir and
        // 0 starts nothing.
        if (sprite != null) {
            byte direct = Tools.str2byte(sentence[index]);
            byte speed = 5;
            if (direct < 4) {
                sprite.changeDirect(direct);
                int step = Tools.str2int(sentence[index + 1]);

                if (index + 2 < sentence.length) {
                    speed = Tools.str2byte(sentence[index + 2]);
                }
                if (step > 0) {
                    sprite.walkToFront(step, speed);
                } else if (step < 0) {
                    sprite.autoChangeDir = false;
                    sprite.walkToFront(step, speed);
                }
            } else {
                int x, y, endDirect;
                // Direction 4 sets firstX and higher values clear it. With at most three tokens
                // from index on, the sprite walks to the leader's position and ends facing 0.
                // Otherwise it reads x y endDir [speed], so ["加入","5","5","120","80","2"] at index
                // 2 walks to (120, 80) facing 2.
                if (direct == 4) {
                    sprite.firstX = true;
                } else {
                    sprite.firstX = false;
                }

                if (sentence.length - index <= 3) {
                    if (index + 2 < sentence.length) {
                        speed = Tools.str2byte(sentence[index + 2]);
                    }
                    x = teamRoles[firstRoleIndex].xPosition;
                    y = teamRoles[firstRoleIndex].yPosition;
                    endDirect = 0;
                    sprite.walkTo(x, y, endDirect, speed);
                } else {
                    if (index + 4 < sentence.length) {
                        speed = Tools.str2byte(sentence[index + 4]);
                    }
                    x = Tools.str2int(sentence[index + 1]);
                    y = Tools.str2int(sentence[index + 2]);
                    endDirect = Tools.str2int(sentence[index + 3]);
                    sprite.walkTo(x, y, endDirect, speed);
                }


            }
        }
    }

    /**
     * Expands range tokens from the property: "3-6" adds 3, 4, 5 and 6, and a single "9" adds 9.
     * For example, {"1-3","7"} gives {1, 2, 3, 7}. Tokens that do not split are skipped, and the
     * result is null when nothing was added.
     */
    public static short[] getShortArrPropertyEx(String s,
            String subStringHead) {
        String[] subArr;
        short[] newArr, shortArr;
        subArr = Tools.getStrArrProperty(s, subStringHead);
        newArr = null;
        for (int i = 0; subArr != null && i < subArr.length; i++) {
            shortArr = Tools.splitStrToShortArr(subArr[i], "-");
            if (shortArr == null) {
                continue;
            }

            if (shortArr.length > 1) {
                for (short j = shortArr[0]; j <= shortArr[1]; j++) {
                    newArr = Tools.addToShortArr(newArr, j);
                }
            } else {
                newArr = Tools.addToShortArr(newArr, shortArr[0]);
            }
        }
        return newArr;
    }

    /**
     * An existing sprite is moved, turned and stopped in place, and team ids 1 to 3 first reload
     * their team data. Otherwise a new sprite from Role.getSpriteById is set up the same way and
     * added to the layer. Only an autoPlay value of 1 turns autoPlay on.
     */
    public void loadSpriteByOrder(short spriteID, int x, int y, int dir, int autoPlay) {
        MySprite sprite = SceneCanvas.self.game.getSprite(spriteID);
        if (sprite != null) {
            if (spriteID == 1 || spriteID == 2 || spriteID == 3) {//队员的话，更新队员位置数据
                Team.loadSpriteData(sprite);
            }
            sprite.xPosition = (short) x;
            sprite.yPosition = (short) y;
            sprite.changeDirect(dir);
            sprite.stopAutoMove();

            if (autoPlay == 1) {
                sprite.autoPlay = true;

            }
        } else {
            sprite = Role.getSpriteById(spriteID);
            sprite.xPosition = (short) x;
            sprite.yPosition = (short) y;
            sprite.changeDirect(dir);
            sprite.stopAutoMove();

            if (autoPlay == 1) {
                sprite.autoPlay = true;

            }
            SceneCanvas.self.game.spriteLayer.addSprite(sprite);
        }
    }

    /**
     * Places and shows the sprite. For a team-type sprite, the main role is also moved there, its
     * follow coordinates and the team's positions are rebuilt, and all team roles are shown. The
     * custom focus and teleport flags are cleared even when the sprite was not found.
     */
    public void appearSpriteOfTeleport(short id, int x, int y, int direct) {
        MySprite sprite = SceneCanvas.self.game.getSprite(id);
        if (sprite != null) {
            sprite.setPosition(x, y);
            sprite.changeDirect(direct);
            sprite.visible = true;
            if (sprite.spriteType == 1) {//队员显示
                MySprite mainRole = SceneCanvas.self.game.getMainRole();
                if (mainRole != null) {
                    mainRole.setPosition(x, y);
                    mainRole.changeDirect(direct);
                    mainRole.initFollowCoord();
                    Team.updateTeamPosition();
                    for (byte j = 0; teamRoles != null && j < teamRoles.length; j++) {
                        teamRoles[j].visible = true;
                    }
                }
            }
        }
        SceneCanvas.self.game.customFocusComplete = false;
        SceneCanvas.self.game.customFocus = false;
        SceneCanvas.self.game.teleport = false;
    }

    /**
     * Reads numbered blocks from /bin/autoEvent.txt into automatic, non-looping events without an
     * area. Script lines are split with "=" and focus is kept, whose element 0 the 自动事件 command
     * uses as the scene to load. The static array stays null when the file yields nothing.
     */
    public static void readSpecialAutoEvents() {
        specialAutoEvents = null;
        String content = Tools.readUTFFile("/bin/autoEvent.txt");
        if (content != null) {
            Vector v = new Vector();
            short sum = Tools.getShortProperty(content, "eventAmount");
            for (int i = 0; i < sum; i++) {
                String event = Tools.getSubString(content, "event" + (i + 1) + ":", "event" + (i + 1) + "End");
                short id = Tools.getShortProperty(event, "id");
                String name = Tools.getStrProperty(event, "name");
                boolean enable = Tools.getBooleanProperty(event, "enable");
                String[][] script = Tools.getStrLineArrEx2(event, "script:", "scriptEnd", "=");
                short[] focus = Tools.getShortArrProperty(event, "focus");

                Event e = new Event();
                e.id = id;
                e.name = name;
                e.area = null;
                e.isAuto = true;
                e.loop = false;
                e.enable = enable;
                e.script = script;
                e.focus = focus;
                v.addElement(e);
            }
            if (v.size() > 0) {
                specialAutoEvents = new Event[v.size()];
                v.copyInto(specialAutoEvents);
            }
        }
    }

    /**
     * Ignored while an event is running. Otherwise the line index, the prepStep guard, depth, both
     * stacks and the counters are reset, with lastCondition true, so a "{" with no preceding test
     * opens a running block. A leader in the sky is landed in place before the first line runs.
     */
    public void startEvent(Event event) {
        if (!inEventAutoPlay) {
            inEventAutoPlay = true;
            eventObj = event;
            step = 0;
            prepStep = -1;
            battleResult = 0;
            nestedLayer = 0;
            chooseResultStack = null;
            conditionStack = null;
            Game.isChange = false;
            if (Game.inSky) {
                teamRoles[firstRoleIndex].endFly(teamRoles[firstRoleIndex].xPosition, teamRoles[firstRoleIndex].yPosition,
                        teamRoles[firstRoleIndex].currentDirect);
            }
            lastCondition = true;
            conditionTag = 0;
            continueExecScript = 0;
            coopScriptCount = 0;
            DebugCenter.println("执行事件 : " + event.name + ",编号 = " + event.id);
            toExecuteEvent = true;
        }
    }

    /**
     * Records result for the current depth, overwriting that depth's pair if present or appending
     * a new pair. Depths are stored as text, so depth 1 is stored as "1" next to its option.
     */
    public void addChooseStack(String result) {
        DebugCenter.println("加入选择结果" + nestedLayer + "," + result);
        if (chooseResultStack != null) {
            boolean chooseResultStackFull = true;
            for (int i = 0; i < chooseResultStack.length; i += 2) {
                if (chooseResultStack[i].equals(String.valueOf(nestedLayer))) {
                    chooseResultStackFull = false;
                    chooseResultStack[i + 1] = result;
                    break;
                }
            }
            if (chooseResultStackFull) {
                String[] temp = new String[chooseResultStack.length + 2];

                System.arraycopy(chooseResultStack, 0,
                        temp, 0, chooseResultStack.length);
                chooseResultStack = temp;
                chooseResultStack[chooseResultStack.length - 2] = String.valueOf(nestedLayer);
                chooseResultStack[chooseResultStack.length - 1] = result;
            }
        } else {
            chooseResultStack = new String[2];
            chooseResultStack[0] = String.valueOf(nestedLayer);
            chooseResultStack[1] = result;
        }
    }

}
