public interface PayListener {
	/**
	 * Result codes passed to chargeResult.
	 */
	public static final int CHARGE_RESULT_SUCCESS = 0;// 计费结果 -- 成功
	public static final int CHARGE_RESULT_FAILURE = 1;// 计费结果 -- 失败（计费异常）
	public static final int CHARGE_RESULT_ACCESSDENY = 2;// 计费结果 -- 拒绝访问
	
	/**
	 * 计费结果
	 * @param result	计费结果的记录
	 * @param message	支付结果消息
	 */
	void chargeResult(int result, String message);
	
	/**
	 * 购买信息记录
	 */
	void saveBuyInfo(String value);
}
