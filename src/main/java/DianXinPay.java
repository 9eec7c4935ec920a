/*
 * Starts an SMS charge through the SMS library's checkFee, using a fee code of name plus the
 * current time. The listener is held in a static field shared by all calls. Cancel and failure
 * report result 1; success saves the purchase info, then reports 0.
 */
import cn.game189.sms.SMS;
import cn.game189.sms.SMSListener;

import org.briviro.core.BriviroActivity;

public class DianXinPay {
	private static PayListener theListener;

	public static void payDianXin(String id, int mm, String name, final PayListener listener) {
		theListener = listener;
		SMS.checkFee(name + System.currentTimeMillis(), BriviroActivity.self, new SMSListener() {
			@Override
			public void smsCancel(String code, int type) {
				theListener.chargeResult(1, "");
			}
			
			@Override
			public void smsFail(String code, int type) {
				theListener.chargeResult(1, "");
			}
			
			@Override
			public void smsOK(String code) {
				theListener.saveBuyInfo("");
				theListener.chargeResult(0, "");
			}

		}, id, name + " 点击确定将会发送一条" + mm + "元短信,不含信息费.", "Alex修改分享。更多精彩尽在games.example" );
	}
}
