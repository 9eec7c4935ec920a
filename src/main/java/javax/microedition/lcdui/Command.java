package javax.microedition.lcdui;

/**
 * A command with a label, a type and a priority; a lower priority value comes first.
 */
public class Command {

	public static final int BACK = 2;
	public static final int ITEM = 8;

	private String label;
	private int commandType;
	private int priority;

	public Command(String label, int commandType, int priority) {
		this.label = label;
		this.commandType = commandType;
		this.priority = priority;
	}

	public String getLabel() {
		return label;
	}

	public int getPriority() {
		return priority;
	}

}
