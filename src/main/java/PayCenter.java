/*
 * Runs one purchase as a small state machine shown in a Browser. pay stores the price, codes, text
 * and listener. It then shows a choice between SMS and coin payment when the MIDlet property
 * usecoin is true, or otherwise goes straight to SmsService. Button presses reach compBack, which
 * starts the chosen service and then passes later events to it. The services report through
 * chargeResult, which resets the state and informs the caller's listener. Input and painting are
 * ignored while the state is none.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class PayCenter implements PayListener, BrowserListener {
	private byte state;// 支付界面状态
	private final byte state_none = 0;// 默认界面状态
	private final byte state_choose = 1;// 充值选择
	private final byte state_smsPay = 2;// 短信支付
	private final byte state_coinPay = 3;// 逍遥币支付

	private String payInfo;// 充值信息
	private int price;// 充值费用
	private String chargeCode;// 计费集合码（短信、逍遥币）
	private String subChargeCode;// 子计费码
	private PayListener theListener;// 支付监听
	private int focusIndex;// 返回上一个界面时，当前获得焦点的索引
	
	private CoinService coinService;// 逍遥币服务
	private SmsService smsService;// 短信服务
	private Browser browser;// 充值用浏览器
	private BLabel payInfoLabel;// 充值信息
	private BButton smsButton;// 短信购买按钮
	private BButton coinButton;// 逍遥币购买按钮
	
	private boolean useCoin;// 是否使用逍遥币（read midlet property）
	
	public PayCenter(MIDlet midlet, int screenW, int screenH){
		// Without the usecoin property, useCoin stays false and every payment goes straight to
		// SMS.
		String str = midlet.getAppProperty("usecoin");
		if(str != null){
			useCoin = Tools.str2boolean(str);
		}
		// -1 means there is no saved focus to restore when the choice screen is rebuilt.
		focusIndex = -1;
		
		browser = new Browser(midlet, screenW, screenH);
		browser.setBrowserListener(this);
		browser.setShowTitle(true);
		
		smsService = new SmsService(browser);
		coinService = new CoinService(browser);
		
		setState(state_none);// 设置默认界面状态
	}
	
	/**
	 * 设置界面状态
	 */
	private void setState(byte state){
		this.state = state;
		
		// Every state change empties the browser, and only the choice state adds components here.
		browser.clear();
		
		StringBuffer sb = new StringBuffer();
		switch (state) {
		case state_choose:
			// add message
			payInfoLabel = new BLabel(sb.append(payInfo + "\n ").toString(), "\n");
			
			// add button
			smsButton = new BButton("短信购买");
			coinButton = new BButton("逍遥币购买");
			
			browser.add(payInfoLabel);
			browser.add(smsButton);
			browser.add(coinButton);
			
			// 恢复之前的焦点
			if(focusIndex >= 0){
				// Focus saved in compBack is restored once, so after a failed payment the same
				// button is highlighted again; then the saved index is forgotten.
				browser.setFocusComp(focusIndex);
				focusIndex = -1;
			}
			break;

		default:
			break;
		}
		
		browser.setOkReturnStr("确认", "返回");
	}

	@Override
	public void chargeResult(int result, String msg) {
		if(result == PayListener.CHARGE_RESULT_SUCCESS){
			setState(state_none);
			theListener.chargeResult(PayListener.CHARGE_RESULT_SUCCESS, "购买成功");
		} else {
			// With coin payment on, a failure returns to the choice screen without telling the
			// listener, so the user can try the other method; otherwise the failure ends the
			// purchase.
			if(useCoin){
				setState(state_choose);// 返回选择界面
			} else {
				setState(state_none);// 返回不做支付操作
				theListener.chargeResult(PayListener.CHARGE_RESULT_FAILURE, "购买失败");
			}
		}
	}

	@Override
	public void compBack(BComponent com) {
		if(state == state_choose){
			// Saved before setState rebuilds the browser, so that a return to the choice screen
			// can restore it.
			focusIndex = browser.getFocusIndex();

			if(com.equals(smsButton)){
				setState(state_smsPay);// 设置短信支付状态
				smsService.smsPay(price, chargeCode, subChargeCode, payInfo, this);
			} else if(com.equals(coinButton)){
				setState(state_coinPay);// 设置逍遥币支付状态
				coinService.coinPay(price, chargeCode, subChargeCode, payInfo, this);
			} else if(com.equals(browser.getReturnSoft())){
				setState(state_none);// 设置默认界面状态
				theListener.chargeResult(PayListener.CHARGE_RESULT_FAILURE, "购买失败");
			}
		} else if(state == state_smsPay) {
			smsService.compBack(com);
		} else if(state == state_coinPay){
			coinService.compBack(com);
		}
	}

	public void keyPressed(int keyCode) {
		if(state == state_none){
			return;
		}
		
		browser.keyPressed(keyCode);
	}

	public void paint(Graphics g) {
		if(state == state_none){
			return;
		}
		
		browser.paint(g);
	}

	/**
	 * 充值
	 * @param price		充值金额
	 * @param chargeCode	充值代码
	 * @param payInfo	充值信息
	 * @param theListener	充值结果回调
	 */
	public void pay(int price, String chargeCode, String payInfo, PayListener theListener){
		// Delegates with a null sub-code.
		pay(price, chargeCode, null, payInfo, theListener);
	}
	
	/**
	 * 充值
	 * @param price		充值金额
	 * @param chargeCode	充值代码
	 * @param subChargeCode	子充值代码（可传null）
	 * @param payInfo	充值信息
	 * @param theListener	充值结果回调
	 */
	public void pay(int price, String chargeCode, String subChargeCode, String payInfo, PayListener theListener){
		this.price = price;
		this.chargeCode = chargeCode;
		this.subChargeCode = subChargeCode;
		this.payInfo = payInfo;
		this.theListener = theListener;
		
		if(useCoin){
			setState(state_choose);// 设置界面状态为浏览器显示
		} else {
			setState(state_smsPay);// 设置短信支付状态
			smsService.smsPay(price, chargeCode, subChargeCode, payInfo, this);
		}
	}

	/**
	 * 多种选择计费
	 * @param chargeCode	计费代码
	 * @param subChargeCode	子计费代码
	 * @param payInfo		付费相应的信息
	 * @param choiceTitle	选择菜单的标题
	 * @param choiceMsg		选择菜单的说明
	 * @param theListener	充值结果回调
	 */
	public void pay(String[] chargeCode, String[] subChargeCode, String[] payInfo, String choiceTitle, String choiceMsg, PayListener theListener){
		// This variant hands the caller's listener straight to SmsService, so its result does not
		// pass through chargeResult here, and the stored price and codes stay as they were.
		setState(state_smsPay);// 设置短信支付状态
		smsService.smsPay(chargeCode, subChargeCode, payInfo, choiceTitle, choiceMsg, theListener);
	}
	
	public void pointerDragged(int x, int y) {
		if(state == state_none){
			return;
		}
		
		browser.pointerDragged(x, y);
	}

	public void pointerPressed(int x, int y) {
		if(state == state_none){
			return;
		}
		
		browser.pointerPressed(x, y);
	}

	@Override
	public void saveBuyInfo(String info) {
		theListener.saveBuyInfo(info);
	}
	
	public void setShowMoonicUrl(boolean showMoonicUrl) {
		browser.setShowMoonicUrl(showMoonicUrl);
	}
	
	public void setSwapSoftButton(boolean swapSoftButton) {
		browser.setSwapSoftButton(swapSoftButton);
	}
}
