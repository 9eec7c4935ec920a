package cn.game189.sms;

/**
 * Stand-in for the carrier's billing SDK (cn.game189.sms), which is outside code and not part of
 * this project. Only the callbacks DianXinPay implements are declared. See SMS for how the
 * stand-in answers.
 */
public interface SMSListener {
	/** The fee was charged. */
	public void smsOK(String feeName);

	/** The fee could not be charged. */
	public void smsFail(String feeName, int errorCode);

	/** The fee was not charged because the purchase was cancelled. */
	public void smsCancel(String feeName, int errorCode);
}
