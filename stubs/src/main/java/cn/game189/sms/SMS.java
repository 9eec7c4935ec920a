package cn.game189.sms;

import android.app.Activity;

/**
 * Stand-in for the carrier's billing SDK (cn.game189.sms), which is outside code and not part of
 * this project. It sends no SMS and charges nothing, so every purchase is answered unpaid: each
 * checkFee calls the listener's smsFail exactly once and never smsOK. Only a test's own call to
 * setAnswerPaid(true) makes it answer paid; nothing in the game or the start may call it.
 * <p>
 * The answer comes at once, on the calling thread. The game asks from SmsPan.send inside its key
 * handling, which holds the lock its paint holds, so the answer closes the panel (as the game's
 * own cancel key does) and never in the middle of a frame.
 */
public class SMS {
	private static volatile boolean answerPaid;

	/**
	 * For tests only: true makes the following purchases answer paid, false (the default) unpaid.
	 */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * Answers the purchase named feeName through listener, exactly once. activity, feeCode, tip and
	 * okInfo are not used; activity is null outside Android and feeCode may be null.
	 */
	public static void checkFee(String feeName, Activity activity, SMSListener listener,
			String feeCode, String tip, String okInfo) {
		if (answerPaid) {
			listener.smsOK(feeName);
		} else {
			listener.smsFail(feeName, 0);
		}
	}
}
