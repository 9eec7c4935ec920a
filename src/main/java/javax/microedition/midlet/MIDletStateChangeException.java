/*
 * Checked exception that startApp or destroyApp throws to refuse a state change.
 */
package javax.microedition.midlet;

/**
 * 表示 MIDlet 的状态改变请求失败。
 */
public class MIDletStateChangeException extends Exception {

	public MIDletStateChangeException() {
		super();
	}

	public MIDletStateChangeException(String s) {
		super(s);
	}
}
