package org.briviro.plugin.gcf.util;

import android.telephony.gsm.SmsMessage;

/**
 * 短信接收监听器
 *
 */
public interface SMSRecvListener {
	/**
	 * 短信到达提示。
	 * @param sms 短信临时数据
	 */
	public void recv(SmsMessage sms);
}
