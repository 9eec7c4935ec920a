/**
 * Holds an event's script, area and flags, and keeps the shared overEvents list of finished event
 * ids. addFinishedEvent ignores ids of zero or less and ids already present. resetFinishedEvent
 * removes an id. isFinishedEvent tests for one.
 */
public final class Event extends TeamData  {
	public String name; // 事件名称
	public short id; // 事件ID
	public byte type; // 事件类型
	public short[] tempPosition;
	public short[] focus;
	public boolean enable;
	public boolean loop;// 循环事件
	public String[][] script;
	public boolean isAuto;// 本事件是否自动执行
	public MySprite chatSprite;
	public short[] area; // 范围

	public static void addFinishedEvent(int event) {
		if (event > 0 && !Tools.intArrContain(overEvents, event)) {
			overEvents = Tools.addToIntArr(overEvents, event);
		}
	}

	public static boolean isFinishedEvent(int event) {
		return Tools.intArrContain(overEvents, event);
	}

	public static void resetFinishedEvent(int event) {
		if (event > 0 && Tools.intArrContain(overEvents, event)) {
			overEvents = Tools.removeNumberFromIntArr(overEvents, event);
		}
	}

}
