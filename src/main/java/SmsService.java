/*
 * Runs a game's SMS purchase flow as a state machine that redraws one Browser screen per state.
 * smsPay starts a purchase: it reads the SIM's IMSI, may offer a once-a-day network promotion,
 * then builds the list of messages to send from gate configuration text. compBack maps soft-key
 * presses in the current state to the next state and sends one SMS per confirmation through
 * SmsSender. SmsSender reports back through chargeResult, which moves on to the next message or to
 * the success or failure screen. Record stores keep the gate text, the promotion date, the
 * promotion counters and, per charge code, how many messages were sent before the user quit, so a
 * later purchase resumes from there.
 */
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.briviro.core.BriviroActivity;

public class SmsService implements PayListener, BrowserListener {
	/**
	 * Screen states: setState draws one text and soft-key pair for each value, and compBack
	 * branches on the stored value to decide what a key press does.
	 */
	private static final byte STATE_NONE = 0x00;
	private static final byte STATE_LOTTERY = 0x01;
	private static final byte STATE_LOTTERY_RESULT = 0x02;
	private static final byte STATE_NETLINK = 0x03;

	private static final byte STATE_NETCANCEL = 0x04;

	private static final byte STATE_NETACCESSDENY = 0x05;

	private static final byte STATE_SHOWINFO = 0x06;

	private static final byte STATE_SENDING = 0x07;

	private static final byte STATE_SMSCANCEL = 0x08;

	private static final byte STATE_SUCCESS = 0x09;

	private static final byte STATE_SMSACCESSDENY = 0x0A;

	private static final byte STATE_FAILURE = 0x0B;

	private static final byte STATE_NOSIM = 0x0C;

	private static final byte STATE_HANDSEL = 0x0D;

	/**
	 * Set by checkSMSC from the IMSI prefix (or to the emulator label). getGateParams uses it as a
	 * property key to pick a carrier-specific gate list.
	 */
	private String localArea;

	/**
	 * Used only in mode 2, where each entry is sent exactly as given, with no suffix.
	 */
	private String[] fullcmd;// 完整的指令发送消息(用这个)

	private String[] cmdnumber;// 指令号码(用这个)
	private String[] precmd; // 指令
	/**
	 * Built in smsPay from gid, cid, pid, the charge code, the caller's suffix and sid. It is
	 * appended to mode 1 commands, to every free request command and to mode 4 paid commands.
	 */
	private String subcmd;// 指令后缀(用这个)
	private String smscNumber;

	/**
	 * Mode 3 only: false until the free request has succeeded and delayTime has passed. After
	 * that, confirmations send the paid messages.
	 */
	private boolean haveSendFirstCmd;
	/**
	 * Mode 4 only: chargeResult sets it back to false after each paid message, so every paid
	 * message is preceded by a new free request.
	 */
	private boolean haveSendComfirmCmd;
	// 首条免费申请短信的参数
	private String firstcmd; // 第一条指令(首先发送成功,才可以继续下条短信的发送)
	private String firstnumber; // 第一条指令短信号码
	private String firstmsg;// 第一条指令描述
	private String[] gateMsg; // 指令描述(用这个,最后成功告诉用户其兑获得什么)
	private String paySavedText;// 游戏进入界面要显示的文字
	private String cid;
	private String sid;
	private String gid;
	private String pid;
	private static String[][] smscenter = { // 解析短信中心号码的数组
			{ "联通", "86130" }, { "北京", "1380010" }, { "天津", "1380022" },
			{ "河北", "1380031", "1380033" }, { "山西", "1380035", "1380034" },
			{ "内蒙古", "1380047", "1380048" }, { "辽宁", "1380024", "1380041",
					"1380042" }, { "吉林", "1380043" }, { "黑龙江", "1380045" },
			{ "上海", "1380021", "1380024" },
			{ "江苏", "1380051", "1380025", "1380052" },
			{ "浙江", "1380057", "1380058" }, { "安徽", "1380055", "1380056" },
			{ "福建", "1380059" }, { "江西", "1380079", "1380070" },
			{ "山东", "1380053", "1380063", "1380054" },
			{ "河南", "1380037", "1380039" },
			{ "湖北", "1380027", "1380071", "1380072" },
			{ "湖南", "1380073", "1380074" },
			{ "广东", "1380020", "1380075", "1380076", "1380066" },
			{ "广西", "1380077" }, { "海南", "1380089" }, { "重庆", "1380023" },
			{ "四川", "1380028", "1380081", "1380082", "1380083" },
			{ "贵州", "1380085" }, { "云南", "1380087", "1380088" },
			{ "陕西", "1380029", "1380091" }, { "甘肃", "1380093", "1380094" },
			{ "青海", "1380097" }, { "宁夏", "1380095" },
			{ "新疆", "1380099", "1380090" }

	};

	/**
	 * 短信发送方式(1:指令加后缀; 2:完整指令; 3:先发免费申请短信再发付费短信; 4:每条付费短信前先发免费申请短信)
	 */
	private byte mode;
	/**
	 * Key for the interrupted-send table, and the value passed to the listener's saveBuyInfo when
	 * a purchase completes.
	 */
	private String chargeCode;

	/**
	 * Gate ids read from the gate text; loopSendIndex picks which one to use. getGateParams falls
	 * back to {1} when none is configured. The mode 2 smsPay sets a one-element array so the
	 * rotation in chargeResult stays in range.
	 */
	private int[] gateNumbers;
	private String gateInfo; // 通道信息(用这个)
	/**
	 * Price in fen of the sub-gate chosen in mode 3 or 4. Used only to show amounts in yuan, e.g.
	 * 3 messages at 200 give (3*200)/100 = 6.
	 */
	private int selectGatePrice;
	private String gateInfoRmsName = "gateinfoex";
	private String chargeInfoRmsName = "sendtimes";

	/**
	 * Static, so it is shared by every instance. It is advanced after each completed purchase and
	 * wraps to 0, so purchases in a row rotate through gateNumbers.
	 */
	private static int loopSendIndex; // 循环发送索引,每个计费点单独使用一个通道发短信

	/** 已经发送的短信条数 **/
	private byte sendtimes;
	private byte state;
	private GetGateInfoByNet getGateInfoByNet;// 调用联网计费的类

	/**已经购买了几条短信**/
	private int haveBuyAmount;
	
	/**已经赠送了几条短信**/
	private int haveHandselAmount;
	
	/**需要购买几条短信**/
	private int needBuyAmount;
	
	/**赠送几条短信**/
	private int handselAmount;
	
	private String lotteryResultMsg;
	
	private boolean lotteryResultSuccess;
	
	/**
	 * Decides which text STATE_NETACCESSDENY shows. Counted up on each retry and reset to 0 in the
	 * int-price smsPay.
	 */
	private int netRetryAmount;
	/**
	 * Parallel to interreptSendChargeCodes: entry i is the count of messages sent before quitting
	 * for code i.
	 */
	private byte[] interreptSendAmount;
	
	private String[] interreptSendChargeCodes;
	/**
	 * Turned off when the "net" application property is "0"; canLottery then always answers false,
	 * so the promotion screen is never offered.
	 */
	private boolean useNetUpdate = true;// 默认是有网络版本

	/**
	 * When the "freePay" property turns this on, both smsPay overloads report success to the
	 * listener at once without sending anything.
	 */
	private boolean freePay;
	
	private Browser browser;

	/**
	 * Gets saveBuyInfo when a purchase completes, and the final chargeResult when the flow closes
	 * (0 for success, 1 when the user leaves or there is no SIM).
	 */
	private PayListener theListener;
	private BLabel infoLabel;


	/**
	 * Reads ids from application properties and fills defaults for empty cid, gid and pid so the
	 * command suffix has a value for each part; sid may stay null and smsPay handles that. Finally
	 * loads the per-charge-code counts of messages sent before the user quit.
	 */
	public SmsService(Browser browser) {
		this.browser = browser;
		cid = browser.getMIDlet().getAppProperty("cid");
		sid = browser.getMIDlet().getAppProperty("sid");
		gid = browser.getMIDlet().getAppProperty("gid");
		pid = browser.getMIDlet().getAppProperty("pid");
		if (cid == null || cid.equals("")) {
			cid = "18";
		}
		if (gid == null || gid.equals("")) {
			gid = "100";
		}

		if (pid == null || pid.equals("")) {
			pid = "01";
		}
		String netStr=browser.getMIDlet().getAppProperty("net");
		if(netStr!=null&&netStr.equals("0")){
			System.out.println("无联网优惠版本");
			useNetUpdate=false;
		}
		
		String freePayStr=browser.getMIDlet().getAppProperty("freePay");
		if (freePayStr!=null) {
			freePay=Tools.str2boolean(freePayStr);
		}
		
		readInterreptChargeFromRms();
	}

	/**
	 * Returns true whenever reading the IMSI does not throw, even when the IMSI is null and
	 * localArea stays unset. Any exception (e.g. the telephony service can't be read) returns
	 * false, and smsPay then shows STATE_NOSIM.
	 */
	private boolean checkSMSC() {// 根据IMSI判断运营商
		try {
			TelephonyManager manager = (TelephonyManager) BriviroActivity.self
					.getSystemService(BriviroActivity.self.TELEPHONY_SERVICE);
			String imsi = manager.getSubscriberId();
			System.out.println("imsi=" + imsi);
			if (imsi != null) {
				if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
					localArea = "移动";
				} else if (imsi.startsWith("46001")) {
					localArea = "联通";
				} else if (imsi.startsWith("46003")) {
					localArea = "电信";
				}
			}
			
			// The emulator class probe runs after the IMSI mapping, so on an emulator its label
			// replaces any carrier label.
			try {
				Class.forName("emulator.Emulator");
				localArea="KE模拟器";
			} catch (ClassNotFoundException e) {
			}
			
			System.out.println("判断手机所在地："+localArea);

			return true;
		} catch (Exception e) {
			System.out.println("没有插SIM卡或手机为离线状态");

			return false;
		}
	}

	/**
	 * 判断能否进行每天一次的抽奖
	 * 
	 * @return
	 */
	private boolean canLottery() {
		// The promotion is offered only when the stored promotion date is before today. A missing
		// store, empty store or unreadable record counts as never having joined, so the answer is
		// true.
		if(!useNetUpdate){
			return false;
		}
		byte[] data = null;
		try {
			RecordStore store = RecordStore.openRecordStore("lotteryDate",
					false);
			if (store != null) {
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				if (re.hasNextElement()) {
					data = store.getRecord(re.nextRecordId());
				}
			}
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {

		}
		if (data != null) {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteIn);
			try {
				// Record layout, as written by saveLotteryDateRecord: short year, byte month
				// (1-based, hence the -1), byte day.
				short year = in.readShort();
				byte month = in.readByte();
				byte day = in.readByte();
				Calendar lastDate = Calendar.getInstance();
				lastDate.set(Calendar.YEAR, year);
				lastDate.set(Calendar.MONTH, month - 1);
				lastDate.set(Calendar.DATE, day);
				lastDate.set(Calendar.HOUR, 0);
				lastDate.set(Calendar.MINUTE, 0);
				lastDate.set(Calendar.SECOND, 0);
				lastDate.set(Calendar.MILLISECOND, 0);
				// Both calendars get the same time fields zeroed, so after() compares days. A
				// stored day D and today D gives false; today D+1 gives true.
				Calendar nowDate = Calendar.getInstance();
				nowDate.set(Calendar.HOUR, 0);
				nowDate.set(Calendar.MINUTE, 0);
				nowDate.set(Calendar.SECOND, 0);
				nowDate.set(Calendar.MILLISECOND, 0);
				return nowDate.after(lastDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		} else {
			return true;
		}

	}
	
	/**
	 * 判断今天是否已经参与过优惠活动了
	 * 
	 * @return
	 */
	private boolean checkTodayLottery() {
		// Same record as canLottery, but returns true only when the stored date equals today. A
		// missing or unreadable record gives false. readHandselRecord uses this to drop counters
		// from an earlier day.
		byte[] data = null;
		try {
			RecordStore store = RecordStore.openRecordStore("lotteryDate",
					false);
			if (store != null) {
				RecordEnumeration re = store.enumerateRecords(null, null, false);
				if (re.hasNextElement()) {
					data = store.getRecord(re.nextRecordId());
				}
			}
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {

		}
		boolean rstFlag = false;
		if (data != null) {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteIn);
			try {
				short year = in.readShort();
				byte month = in.readByte();
				byte day = in.readByte();
				Calendar lastDate = Calendar.getInstance();
				lastDate.set(Calendar.YEAR, year);
				lastDate.set(Calendar.MONTH, month - 1);
				lastDate.set(Calendar.DATE, day);
				lastDate.set(Calendar.HOUR, 0);
				lastDate.set(Calendar.MINUTE, 0);
				lastDate.set(Calendar.SECOND, 0);
				lastDate.set(Calendar.MILLISECOND, 0);
				Calendar nowDate = Calendar.getInstance();
				nowDate.set(Calendar.HOUR, 0);
				nowDate.set(Calendar.MINUTE, 0);
				nowDate.set(Calendar.SECOND, 0);
				nowDate.set(Calendar.MILLISECOND, 0);
				rstFlag = nowDate.equals(lastDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rstFlag;
	}

	private boolean getGateInfoFromLocalFile() {
		// 获取通道信息
		String result = null;
		// Gate text bundled with the application, the last fallback when neither memory nor the
		// record store has gate text.
		result = Tools.readUTFFile("/ui/gate.bin");
		if (result != null) {
			gateInfo = result;

			return true;
		} else {
			return false;
		}
	}
	
	/**从rms读取保存的通道数据**/
	private final void getGateInfoFromRms() {
		// Reads only the first record as one UTF string. Errors leave gateInfo unchanged, so
		// getGateParams can go on to the bundled file.
		byte[] data = null;
		try {
			RecordStore gateStore = RecordStore.openRecordStore(gateInfoRmsName,
					false);
			if (gateStore != null) {
				RecordEnumeration re = gateStore.enumerateRecords(null, null, false);
				if (re.hasNextElement()) {
					data = gateStore.getRecord(re.nextRecordId());
				}
			}
			if (gateStore != null) {
				gateStore.closeRecordStore();
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {

		}
		if (data != null) {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteIn);
			try {
				gateInfo=in.readUTF();
				System.out.println("从rms获得通道");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 获得通道和每条短信的参数
	 * @param orderPrice 计费点的价格，小于100时按元计，否则按分计
	 */
	private boolean getGateParams(int orderPrice) {
		// Clears the per-message arrays first, so a caller can test cmdnumber for null to see
		// whether this call built any messages.
		precmd = null;
		cmdnumber = null;
		gateMsg = null;
		// Gate text sources in order: the text already in memory (possibly from the network), the
		// record store, then the bundled file.
		if (gateInfo == null) {// 如果gateInfo没有值,取默认的
			getGateInfoFromRms();
			if (gateInfo==null) {//读取不到rms通道数据,读取默认通道数据
				getGateInfoFromLocalFile();
			}
		}
		// Normalises to fen: 2 becomes 200, while 150 is taken as already in fen and stays 150.
		if (orderPrice < 100) {
			orderPrice *= 100;
		}
		
		if (gateInfo == null) {
			System.out.println("获取失败");
			return false;
		} else {
			// The carrier-specific gate list is looked up only when the text has an
			// "area:"..."areaEnd" section. Otherwise, or when no entry exists for localArea, the
			// general "gate" list is used.
			String gate2 = Tools.getSubString(gateInfo, "area:", "areaEnd");
			if (gate2 != null) {
				int[] gate3 = Tools.getIntArrProperty(gateInfo, localArea);
				if (gate3 != null) {
					gateNumbers = gate3;

				} else {
					gateNumbers = Tools.getIntArrProperty(gateInfo, "gate");
				}
			} else {
				gateNumbers = Tools.getIntArrProperty(gateInfo, "gate");
			}
			if (gateNumbers == null) {
				gateNumbers = new int[] { 1 };
			}

			// Keeps the static rotation index in range when the current gate list is shorter than
			// the one that advanced it.
			if (loopSendIndex > gateNumbers.length - 1) {
				loopSendIndex = 0;
			}

			// Cuts this gate's block, e.g. for gate id 3 the text between "gate3:" and "gate3End";
			// mode and the commands are read from that block.
			String gate = Tools.getSubString(gateInfo,
					"gate" + gateNumbers[loopSendIndex] + ":", "gate"
							+ (gateNumbers[loopSendIndex]) + "End");

			// A missing or zero mode falls back to mode 1 (command plus suffix).
			mode = (byte) Tools.getIntProperty(gate, "mode");
			if (mode == 0) {
				mode = 1;
			}
			if (mode == 1) {
				String cmd = Tools.getStrProperty(gate, "cmd");
				String cmdnum = Tools.getStrProperty(gate, "number");
				String gateMsg1 = Tools.getStrProperty(gate, "msg");
				// Message count is the order price divided by the per-message price, with at least
				// 1: order 200 at 100 per message gives 2 messages, all with the same command,
				// number and text.
				int price = Tools.str2int(Tools.getStrProperty(gate, "price"));
				int sendnum = orderPrice / price;
				if (sendnum <= 0) {
					sendnum = 1;
				}

				precmd = new String[sendnum];
				cmdnumber = new String[sendnum];
				gateMsg = new String[sendnum];
				for (int i = 0; i < precmd.length; i++) {
					precmd[i] = cmd;
					cmdnumber[i] = cmdnum;
					gateMsg[i] = gateMsg1;
				}

			} else if (mode == 2) {
				// 购买单条短信的方式
				String cmd = Tools.getStrProperty(gate, "cmd");
				String cmdnum = Tools.getStrProperty(gate, "number");
				String gateMsg1 = Tools.getStrProperty(gate, "msg");
				int price = Tools.str2int(Tools.getStrProperty(gate, "price"));
				int sendnum = orderPrice / price;
				if (sendnum <= 0) {
					sendnum = 1;
				}

				fullcmd = new String[sendnum];
				cmdnumber = new String[sendnum];
				gateMsg = new String[sendnum];
				for (int i = 0; i < fullcmd.length; i++) {
					fullcmd[i] = cmd;
					cmdnumber[i] = cmdnum;
					gateMsg[i] = gateMsg1;
				}
			} else if (mode == 3 || mode == 4) {
				// /////////////////首先发赠送短信,成功后才可以发走购买点卡短信/////////////////
				String[] firstcmd1 = Tools.getStrArrProperty(gate, "firstcmd");
				String[] firstnumber1 = Tools.getStrArrProperty(gate,
						"firstnumber");
				String[] firstmsg1 = Tools.getStrArrProperty(gate, "firstmsg");
				// A positive delay from the gate replaces the static delayTime, so it also applies
				// to later purchases.
				int delay = Tools.getIntProperty(gate, "delay");
				if (delay > 0) {
					delayTime = delay;
				}

				// ////////////////发真正购买点卡指令/////////////
				String[] precmd1 = Tools.getStrArrProperty(gate, "cmd");
				String[] cmdnumber1 = Tools.getStrArrProperty(gate, "number");
				String[] gateMsg1 = Tools.getStrArrProperty(gate, "msg");
				int[] priceInt = Tools.getIntArrProperty(gate, "price");
				int sendnum = 1;
				int bestGateIndex = 0;
				// Scans sub-gates from the last one backwards and takes the first whose price fits
				// into the order price and divides it evenly. With prices {100,200,500} and order
				// 400, 500 is skipped and 200 is chosen, giving 2 messages. If nothing fits, index
				// 0 is used.
				for (int i = priceInt.length - 1; i >= 0; i--) {
					if (priceInt[i] <= orderPrice
							&& orderPrice % priceInt[i] == 0) {
						bestGateIndex = i;
						break;
					}

				}

				// The free request command, number and text come from the same index as the chosen
				// paid sub-gate.
				firstcmd = firstcmd1[bestGateIndex];
				firstnumber = firstnumber1[bestGateIndex];
				firstmsg = firstmsg1[bestGateIndex];

				selectGatePrice = priceInt[bestGateIndex];
				sendnum = orderPrice / priceInt[bestGateIndex];

				if (sendnum <= 0) {
					sendnum = 1;
				}
				precmd = new String[sendnum];
				cmdnumber = new String[sendnum];
				gateMsg = new String[sendnum];
				for (int i = 0; i < precmd.length; i++) {
					precmd[i] = precmd1[bestGateIndex];
					cmdnumber[i] = cmdnumber1[bestGateIndex];
					gateMsg[i] = gateMsg1[bestGateIndex];
				}

			}
			return true;

		}
	}

	/**
	 * Milliseconds between a successful free request and the display of the next paid message in
	 * modes 3 and 4.
	 */
	private static int delayTime = 3000;

	/**
	 * Stores the state and rebuilds the whole screen: clears the browser, adds one label and sets
	 * the OK and return soft-key labels that compBack will react to.
	 */
	private void setState(byte state) {
		this.state = state;

		browser.clear();
		StringBuffer info = new StringBuffer();
		if (state == STATE_NONE) {
			browser.setOkReturnStr("确定","返回");
		} else if (state == STATE_HANDSEL) {
			// Shown when today's promotion quota of paid purchases is reached, e.g. buy 3 get 1
			// with 3 already bought; OK then completes this charge point without any SMS.
			StringBuffer msg = info.append("您参加了今天买"+needBuyAmount+"送"+handselAmount+"的优惠活动，之前已购买了"+haveBuyAmount+"条计费点，因此本条计费点免费，按继续直接免费获得。");

			infoLabel = new BLabel(msg.toString(), "\n");
			browser.add(infoLabel);
			browser.setOkReturnStr("继续", "返回");
		} else if (state == STATE_NOSIM) {// 没插SIM卡
			StringBuffer msg = info.append("手机没插SIM卡或无信号，无法继续购买。");

			infoLabel = new BLabel(msg.toString(), "\n");
			browser.add(infoLabel);
			browser.setOkReturnStr("", "返回");
		} else if (state == STATE_LOTTERY) {
			StringBuffer msg = info
					.append("尊敬的玩家！您有每天一次的联网优惠活动(使用网络流量不到1K)，可获得当天的购买优惠奖励(省25%的费用)，节假日或新游戏上市时会有更大优惠(省33%的费用)，切勿错过！");
			infoLabel = new BLabel(msg.toString(), "\n");
			browser.add(infoLabel);
			browser.setOkReturnStr("参加", "弃权");
		} else if (state == STATE_LOTTERY_RESULT) {//免费奖励信息
			StringBuffer msg = info.append(lotteryResultMsg);
			infoLabel = new BLabel(msg.toString(), "\n");
			browser.add(infoLabel);
			browser.setOkReturnStr("继续", "");
		} else if (state == STATE_NETLINK) {// 正在获取优惠活动中
			StringBuffer msg = info.append("正在获取优惠活动中，请稍等...");

			infoLabel = new BLabel(msg.toString(), "\n");
			browser.add(infoLabel);
			browser.setOkReturnStr("", "返回");
		} else if (state == STATE_NETCANCEL) {// 网络获取请求取消
			StringBuffer msg = info.append("获取优惠活动过程未完成，按“返回”继续抽奖，按“下一步”放弃抽奖继续下一步购买流程。");
			infoLabel = new BLabel(msg.toString(), "\n");
			browser.add(infoLabel);
			browser.setOkReturnStr("下一步", "返回");
		} else if (state == STATE_NETACCESSDENY) {// 网络获取失败,可重试

			// Before any retry, the text offers retrying; after one or more retries, it tells the
			// user to give up the promotion.
			if (netRetryAmount > 0) {// 已经重试过了,还是不行
				info.append("重试失败，可能因为网络权限暂时被禁，下一次进入游戏可以恢复，按“下一步”放弃优惠活动继续下一步购买流程。");
			} else {
				info.append("网络获取优惠活动失败，按“重试”重新获取优惠活动，按“下一步”放弃优惠活动继续下一步购买流程。");
			}

			infoLabel = new BLabel(info.toString(), "\n");
			browser.add(infoLabel);
			browser.setOkReturnStr("下一步", "重试");
		} else if (state == STATE_SHOWINFO) {

			// Mode 2 shows the caller's text for the current message. Once sendtimes reaches the
			// message count, only an empty label is drawn.
			if (mode == 2) {
				if (sendtimes < cmdnumber.length) {
					info.append(paySavedText + "\n \n" + gateMsg[sendtimes]);
				}

			} else {
				if (gateMsg != null) {
					if (mode == 1) {
						// Progress text: with 3 messages and sendtimes 1 it reads 3 needed, 1
						// sent, 2 left, confirm number 2. The promotion hint appears only before
						// the first message.
						if (sendtimes < cmdnumber.length) {
							info.append(paySavedText + "(不含通信费)");
							info
									.append("\n \n需发送"
											+ (gateMsg.length)
											+ "条短信，您已发送"
											+ sendtimes
											+ "条，还需发送"
											+ (gateMsg.length - sendtimes)
											+ "条，请点击确认第"
											+ (sendtimes + 1)
											+ "条。");
							if (sendtimes == 0) {
								if (needBuyAmount > 0 && handselAmount>0) {
									info
									.append("\n您参加了今天买"+ needBuyAmount+"送"+handselAmount+"的优惠活动，再购买"
											+ (needBuyAmount - haveBuyAmount)+ "条计费点即可获得免费的"+handselAmount+"条计费点。");
								}
								
							}

							info.append("\n" + gateMsg[sendtimes]);

						} else {
							info.append(paySavedText + "(不含通信费)");
							info.append("\n \n您已发送" + sendtimes + "条,付费成功");
						}
					} else if (mode == 3) {// 赠送方式
						// Before the free request, the screen shows the request description; after
						// it, the count of paid messages and the current one.
						if (!haveSendFirstCmd) {
							info.append(paySavedText + "(不含通信费)" + "\n \n"
									+ firstmsg + "\n"+ (needBuyAmount > 0 && handselAmount > 0 ? ("您参加了今天买" + needBuyAmount + "送"
											+ handselAmount + "的优惠活动，再购买"
											+ (needBuyAmount - haveBuyAmount)
											+ "条计费点即可获得免费的" + handselAmount + "条计"
											+ "费点。\n") : ""));
						} else {

							if (sendtimes == 0) {
								info.append("免费的申请购买短信发送成功，现在需要发送"
										+ (gateMsg.length)
										+ "条付费短信。请点击确认发送第1条。\n"
										+ gateMsg[sendtimes]);
							} else {
								if ((gateMsg.length - sendtimes) <= 0) {

									info.append("您已成功发送" + sendtimes
											+ "条付费短信,付费成功");
								} else {
									info
											.append("您已成功发送" + sendtimes + "条,还需发送"
													+ (gateMsg.length - sendtimes)
													+ "条,请点击确认第"
													+ (sendtimes + 1)
													+ "条。\n"
													+ gateMsg[sendtimes]);
								}

							}
						}
					} else if (mode == 4) {
						// In mode 4 the flag is false both before the first request and after each
						// paid message, so sendtimes decides which text is shown.
						if (!haveSendComfirmCmd) {// 选择购买量时
							if (sendtimes == 0) {
								info.append(paySavedText + "(不含通信费)" + "\n \n"
										+ firstmsg + "\n"+ (needBuyAmount > 0 && handselAmount > 0 ? ("您参加了今天买" + needBuyAmount + "送"
												+ handselAmount + "的优惠活动，再购买"
												+ (needBuyAmount - haveBuyAmount)
												+ "条计费点即可获得免费的" + handselAmount + "条计"
												+ "费点。\n") : ""));
							} else {
								// Amounts are whole yuan by integer division. The multiplication
								// and division bind before the string concatenation, so sendtimes
								// 2, price 200 and 5 messages show 4 paid and 6 remaining.
								info.append(firstmsg + "\n" + "您已成功支付"
										+ ((sendtimes * selectGatePrice) / 100)
										+ "元，还需支付"
										+ (gateMsg.length - sendtimes) * selectGatePrice
										/ 100 + "元。");
							}
						} else {// 选择购买量后

							if (sendtimes == 0) {
								info.append("免费的申请购买短信发送成功，现在需要发送1条付"
										+ "费短信。\n" + gateMsg[sendtimes]);
							} else {
								if ((gateMsg.length - sendtimes) <= 0) {

									info.append("您已成功发送付费短信,付费成功");
								} else {
									info
											.append("免费的申请购买短信发送成功，现在需要发送1条付费短信。\n"
													+ gateMsg[sendtimes]);
								}

							}

						}

					}

				}

			}

			infoLabel = new BLabel(info.toString(), "\n");
			browser.add(infoLabel);
			browser.setOkReturnStr("确定", "返回");
		} else if (state == STATE_SMSCANCEL) {
			// If messages were already sent, the text tells the user the rest can be sent later;
			// compBack saves the count when they confirm leaving.
			if (sendtimes > 0) {
				if (mode == 3 || mode == 4) {
					info.append("您已支付了"
							+ ((sendtimes * selectGatePrice) / 100) + "元，还需支付"
							+ (gateMsg.length - sendtimes) * selectGatePrice
							/ 100 + "元才能完成此次购买，如果中途退出，下次可继续发送后面未发送的购买短信。");
				} else {
					info.append("您已发送了"
							+ sendtimes
							+ "条，如果中途退出，下次可继续发送后面未发送的短信。");
				}
			} else {
				info.append("您还未完成付费，请不要退出。按“返回”继续购买，按“退出”退出购买。");
			}
			infoLabel = new BLabel(info.toString(), "\n");
			browser.add(infoLabel);
			browser.setOkReturnStr("退出", "返回");
		} else if (state == STATE_SENDING) {
			// Both soft-key labels are left empty, and compBack has no branch for STATE_SENDING,
			// so key presses are ignored until chargeResult changes the state.
			if (mode == 1 || mode == 2) {
				info
						.append("正在发送短信，请不要退出，以免重复扣费!如有收到外部短信，不需要去回复。\n正在发送第"
								+ (sendtimes + 1) + "条短信...");
			} else if (mode == 3) {
				if (!haveSendFirstCmd) {
					info
							.append("正在发送申请购买短信(本条免费),请稍等...\n如有收到外部短信，不需要去回复。");
				} else {
					info
							.append("正在发送短信，请不要退出，以免重复扣费!如有收到外部短信，不需要去回复。\n正在发送第"
									+ (sendtimes + 1) + "条付费短信...");
				}

			} else if (mode == 4) {
				if (!haveSendComfirmCmd) {
					info
							.append("正在发送申请购买短信(本条免费),请稍等...\n如有收到外部短信，不需要去回复。");
				} else {

					info
							.append("正在发送短信，请不要退出，以免重复扣费!如有收到外部短信，不需要去回复。\n正在发送第"
									+ (sendtimes + 1) + "条付费短信...");
				}

			}

			infoLabel = new BLabel(info.toString(), "\n");
			browser.add(infoLabel);
			browser.setOkReturnStr("", "");
		} else if (state == STATE_SUCCESS) {

			// The browser's flag only chooses which thank-you wording is shown.
			if (browser.getShowMoonicUrl()) {
				info
						.append("恭喜你购买成功,感谢您对星辰游戏的支持！按“返回”回到游戏享受更多精彩内容。");
			} else {
				info
						.append("恭喜你购买成功,感谢您对我们游戏的支持！按“返回”回到游戏享受更多精彩内容。");
			}

			infoLabel = new BLabel(info.toString(), "\n");
			browser.add(infoLabel);
			browser.setOkReturnStr("", "返回");
		} else if (state == STATE_SMSACCESSDENY) {
			StringBuffer msg = info.append("短信未发送成功，请检查游戏的短信发送权限是否被禁用。");

			infoLabel = new BLabel(msg.toString(), "\n");
			browser.add(infoLabel);
			browser.setOkReturnStr("", "返回");
		} else if (state == STATE_FAILURE) {
			StringBuffer msg = info.append("短信发送失败，请检查手机的短信功能是否正确设置，返回重试。");

			infoLabel = new BLabel(msg.toString(), "\n");
			browser.add(infoLabel);
			browser.setOkReturnStr("", "返回");
		}

	}

	
	/**
	 * Open-create, close, delete and reopen empties the store, so the new record is its only one;
	 * the readers take just the first record.
	 */
	private final void saveGateInfoToRms() {
		RecordStore gateStore = null;
		byte[] data = null;
		try {
			ByteArrayOutputStream byteOut;
			byteOut = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteOut);
			out.writeUTF(gateInfo);
			data = byteOut.toByteArray();
			gateStore = RecordStore.openRecordStore(gateInfoRmsName, true);
			gateStore.closeRecordStore();
			RecordStore.deleteRecordStore(gateInfoRmsName);
			gateStore = RecordStore.openRecordStore(gateInfoRmsName, true);

		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			gateStore.addRecord(data, 0, data.length);
			gateStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Stores the four promotion counters as single bytes, in the order readHandselRecord reads
	 * them; values outside -128..127 would not read back unchanged.
	 */
	private void saveHandselRecord() {
		RecordStore vipRecord = null;
		byte[] data = null;
		try {
			ByteArrayOutputStream byteOut;
			byteOut = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteOut);
			out.writeByte(needBuyAmount);
			out.writeByte(handselAmount);
			out.writeByte(haveBuyAmount);
			out.writeByte(haveHandselAmount);
			data = byteOut.toByteArray();
			vipRecord = RecordStore.openRecordStore("handselRecord", true);
			vipRecord.closeRecordStore();
			RecordStore.deleteRecordStore("handselRecord");
			vipRecord = RecordStore
					.openRecordStore("handselRecord", true);

		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			vipRecord.addRecord(data, 0, data.length);
			vipRecord.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Keeps the stored counters only if the promotion date is today. A missing, stale or
	 * unreadable record sets all four to 0. The record is then rewritten, so the reset values are
	 * also stored.
	 */
	private void readHandselRecord() {
		byte[] data = null;
		try {
			RecordStore vipRecord = RecordStore.openRecordStore(
					"handselRecord", false);
			if (vipRecord != null) {
				RecordEnumeration re = vipRecord.enumerateRecords(null, null,
						false);
				if (re.hasNextElement()) {
					data = vipRecord.getRecord(re.nextRecordId());
				}
			}
			if (vipRecord != null) {
				vipRecord.closeRecordStore();
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {

		}
		if (data != null) {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteIn);
			try {
				boolean todayOk=checkTodayLottery();
				if (todayOk) {
					needBuyAmount = in.readByte();
					handselAmount = in.readByte();
					haveBuyAmount = in.readByte();
					haveHandselAmount = in.readByte();
				}else {
					needBuyAmount = 0;
					handselAmount = 0;
					haveBuyAmount = 0;
					haveHandselAmount = 0;
				}

			} catch (Exception e) {
				e.printStackTrace();
				needBuyAmount = 0;
				handselAmount = 0;
				haveBuyAmount = 0;
				haveHandselAmount = 0;
			}
		}else {
			needBuyAmount = 0;
			handselAmount = 0;
			haveBuyAmount = 0;
			haveHandselAmount = 0;
		}
		saveHandselRecord();
	}
	
	/**记录当天参加优惠活动的日期**/
	private void saveLotteryDateRecord() {
		RecordStore lotteryStore = null;
		byte[] data = null;
		try {
			ByteArrayOutputStream byteOut;
			byteOut = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteOut);
			Calendar nowCal = Calendar.getInstance();
			out.writeShort(nowCal.get(Calendar.YEAR));
			out.writeByte(nowCal.get(Calendar.MONTH) + 1);
			out.writeByte(nowCal.get(Calendar.DATE));
			data = byteOut.toByteArray();
			lotteryStore = RecordStore.openRecordStore("lotteryDate", true);
			lotteryStore.closeRecordStore();
			RecordStore.deleteRecordStore("lotteryDate");
			lotteryStore = RecordStore.openRecordStore("lotteryDate", true);

		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			lotteryStore.addRecord(data, 0, data.length);
			lotteryStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Record layout: a count byte, then that many pairs of a UTF charge code and a byte count.
	 * Entries are appended to the in-memory arrays, which are still null when this runs from the
	 * constructor.
	 */
	private final void readInterreptChargeFromRms(){
		byte[] data = null;
		try {
			RecordStore rstStore = RecordStore.openRecordStore(chargeInfoRmsName, false);
			if (rstStore != null) {
				RecordEnumeration re = rstStore.enumerateRecords(null, null,
						false);
				if (re.hasNextElement()) {
					data = rstStore.getRecord(re.nextRecordId());
				}
			}
			if (rstStore != null) {
				rstStore.closeRecordStore();
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {

		}
		if (data != null) {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteIn);
			try {
				byte recordAmount = in.readByte();
				if (recordAmount > 0) {
					for (int i = 0; i < recordAmount; i++) {
						interreptSendChargeCodes = Tools.addToStrArr(
								interreptSendChargeCodes, in.readUTF());
						interreptSendAmount = Tools.addToByteArr(
								interreptSendAmount, in.readByte());
					}
 				}else {
 					interreptSendChargeCodes=null;
 					interreptSendAmount=null;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**每个计费点单独保存已发送的短信条数,不累计加起来**/
	private void saveInterreptChargeToRms(String chargeCode,int amount){
		boolean find=false;
		for (int i = 0; interreptSendChargeCodes!=null&&i < interreptSendChargeCodes.length; i++) {
			if (interreptSendChargeCodes[i].equals(chargeCode)) {
				interreptSendAmount[i]=(byte) amount;
				find=true;
			}
		}
		if (!find) {
			interreptSendChargeCodes = Tools.addToStrArr(
					interreptSendChargeCodes,chargeCode);
			interreptSendAmount = Tools.addToByteArr(
					interreptSendAmount,(byte) amount);
		}
		RecordStore rstStore = null;
		byte[] data = null;
		try {
			ByteArrayOutputStream byteOut;
			byteOut = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteOut);
			out.writeByte((byte)interreptSendChargeCodes.length);
			for (int i = 0; i < interreptSendChargeCodes.length; i++) {
				out.writeUTF(interreptSendChargeCodes[i]);
				out.writeByte(interreptSendAmount[i]);
			}
			data = byteOut.toByteArray();
			rstStore = RecordStore.openRecordStore(chargeInfoRmsName,true);
			rstStore.closeRecordStore();
			RecordStore.deleteRecordStore(chargeInfoRmsName);
			rstStore = RecordStore.openRecordStore(chargeInfoRmsName,true);

		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {

		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			rstStore.addRecord(data, 0, data.length);
			rstStore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回该计费点中途退出时已发送的短信条数
	 */
	private int getInterreptChargeAmount(String chargeCode){
		for (int i = 0; interreptSendChargeCodes!=null&&i < interreptSendChargeCodes.length; i++) {
			if (interreptSendChargeCodes[i].equals(chargeCode)) {
				return interreptSendAmount[i];
			}
		}
		return 0;
	}
	
	
	/**
	 * SmsSender calls this with the outcome of one message: 0 is success, 2 means sending was
	 * refused, and any other value is failure. Success either moves to the next message or
	 * completes the purchase: it advances the gate rotation, calls the listener's saveBuyInfo and
	 * shows STATE_SUCCESS.
	 */
	@Override
	public void chargeResult(int confirm, String expstring) {

		if (confirm == 0)// 成功(跳到成功界面)
		{
			if (mode == 1 || mode == 2) {

				// With 3 messages, successes at sendtimes 0 and 1 step to the next message; the
				// success at sendtimes 2 finishes, because 3 is not less than 3.
				if ((sendtimes + 1) < cmdnumber.length) {
					sendtimes++;
					setState(STATE_SHOWINFO);
				} else {// 全部发完了
					if (loopSendIndex < gateNumbers.length - 1) {
						loopSendIndex++;
					} else {
						loopSendIndex = 0;
					}

					// An exception from the listener is printed and ignored, so the success screen
					// is still shown.
					try {
						theListener.saveBuyInfo(chargeCode);
					} catch (Exception e) {
						System.out.println("saveBuyInfo抛异常");
						e.printStackTrace();
					}

					setState(STATE_SUCCESS);

				}

			} else if (mode == 3) {// 赠送方式
				if (!haveSendFirstCmd) {// 免费申请短信已发出,延时后显示付费短信
					browser.showTip("发送中，请稍候");

					// Confirming the free request waits delayTime on a Timer thread, then sets the
					// flag and shows the first paid message; setState is called from that timer
					// thread.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							haveSendFirstCmd = true;
							setState(STATE_SHOWINFO);
							browser.endTip();
						}

					}, delayTime);
					System.out.println("等待" + delayTime + "毫秒");
				} else if ((sendtimes + 1) < gateMsg.length) {
					sendtimes++;
					setState(STATE_SHOWINFO);
				} else {
					if (loopSendIndex < gateNumbers.length - 1) {
						loopSendIndex++;
					} else {
						loopSendIndex = 0;
					}
					try {
						theListener.saveBuyInfo(chargeCode);
					} catch (Exception e) {
						System.out.println("saveBuyInfo抛异常");
						e.printStackTrace();
					}
					setState(STATE_SUCCESS);
				}
			} else if (mode == 4) {// 每条付费短信前先发免费申请短信
				if (!haveSendComfirmCmd) {// 免费申请短信已发出,延时后显示付费短信
					browser.showTip("发送中，请稍候");

					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							haveSendComfirmCmd = true;
							setState(STATE_SHOWINFO);
							browser.endTip();
						}

					}, delayTime);
					System.out.println("等待" + delayTime + "毫秒");
				} else if ((sendtimes + 1) < gateMsg.length) {
					sendtimes++;
					setState(STATE_SHOWINFO);
					// Reset after setState, so the screen already drawn shows the next paid
					// message. The next confirmation sends a new free request, because compBack
					// reads the flag at that point.
					haveSendComfirmCmd = false;
				} else {

					if (loopSendIndex < gateNumbers.length - 1) {
						loopSendIndex++;
					} else {
						loopSendIndex = 0;
					}
					try {
						theListener.saveBuyInfo(chargeCode);
					} catch (Exception e) {
						System.out.println("saveBuyInfo抛异常");
						e.printStackTrace();
					}

					setState(STATE_SUCCESS);
				}

			}
		} else if (confirm == 2) {
			// Both error states return to STATE_SHOWINFO with sendtimes unchanged, so retrying
			// resends the same message.
			setState(STATE_SMSACCESSDENY);// 短信未发送成功，请检查游戏的短信发送权限是否被禁用。返回
		} else {
			setState(STATE_FAILURE);// 短信发送失败，请检查手机的短信功能是否正确设置，返回重试。

		}
	}
 
	/**
	 * 
	 * @param price
	 *            计费点价格,小于100时按元计,否则按分计
	 * @param chargeCode
	 *            计费点代码
	 * @param subcmdStr
	 *            同一游戏区分不同计费点用的指令后缀,为空时用"00"
	 * @param paySavedText
	 *            要显示的计费内容,显示给用户看的内容
	 * @param theListener
	 *            监听器
	 */
	public final void smsPay(int price, String chargeCode, String subcmdStr, String paySavedText,
			PayListener theListener) {
		// Sets mode 1 for the screen, but getGateParams replaces it with the gate's own mode
		// before messages are sent.
		if (freePay) {
			theListener.saveBuyInfo(chargeCode);
			theListener.chargeResult(0, "");
		} else {
			this.theListener = theListener;
			haveSendFirstCmd = false;// 默认是false,有些计费点可能这个值不用见
			haveSendComfirmCmd = false;
			if (checkSMSC()) {
				mode=1;
				currentPrice = (short) price;

				this.paySavedText = paySavedText;
				if (subcmdStr == null) {
					subcmdStr = "00";
				}

				// E.g. gid "100", cid "18", pid "01", charge code "05", suffix "00" and no sid
				// give "10018010500".
				subcmd = gid + cid + pid + chargeCode + subcmdStr + (sid != null ? sid : "");
				System.out.println("指令后缀=" + subcmd);
				// Resumes from the count saved when the user last quit this charge point, so
				// messages already paid for are skipped.
				sendtimes=(byte) getInterreptChargeAmount(chargeCode);
				netRetryAmount = 0;//点击切换都要清0
				this.chargeCode=chargeCode;
				// Without a promotion to offer, the flow goes straight to the handsel screen or to
				// the first message. It shows the handsel screen only when the bought count equals
				// the quota exactly and free grants remain.
				if (!canLottery()) {
					readHandselRecord();
					if (needBuyAmount > 0 && handselAmount>0 && haveBuyAmount==needBuyAmount&&haveHandselAmount<handselAmount) {
						setState(STATE_HANDSEL);
					}else {
						getGateParams(currentPrice);
						setState(STATE_SHOWINFO);
					}
					
				} else {
					// 跳到提示信息界面
					setState(STATE_LOTTERY);
				}

			} else {
				setState(STATE_NOSIM);
			}
		}
	}
	
	/**
	 * 
	 * @param fullcmd
	 *            完整的短信指令内容
	 * @param cmdnumberStr
	 *            短信指令号码
	 * @param gateMsg1
	 *            短信指令显示内容
	 * @param paySavedText
	 *            要显示的计费内容,显示给用户看的内容
	 * @param chargeCode
	 *            计费点代码
	 * @param theListener
	 *            监听器
	 */
	public final void smsPay(String[] fullcmd, String[] cmdnumberStr,
			String[] gateMsg1, String paySavedText, String chargeCode,  PayListener theListener) {
		// Uses the caller's parallel arrays as they are, and these must be the same length. It
		// does not offer the promotion or reset the free-request flags.
		if (freePay) {
			theListener.saveBuyInfo(chargeCode);
			theListener.chargeResult(0, "");
		} else {
			this.theListener = theListener;
			if (checkSMSC()) {
				mode=2;
				this.paySavedText = paySavedText;
				this.fullcmd = fullcmd;
				this.cmdnumber = cmdnumberStr;
				// A one-element array holding 0 keeps the rotation in chargeResult in range when
				// no gate text was loaded.
				gateNumbers = new int[1];
				this.gateMsg = gateMsg1;
				this.chargeCode=chargeCode;
				sendtimes=(byte) getInterreptChargeAmount(chargeCode);
				setState(STATE_SHOWINFO);
			} else {
				setState(STATE_NOSIM);
			}
		}
	}

	/**
	 * Receives the reply to the promotion query started from compBack; type 13 is the only reply
	 * type it handles.
	 */
	class GetGateInfoByNet extends NetPay {
		@Override
		public void callBack(int type, int confirm, String content) {

			if (type == 13) {// 网络返回
				if (confirm == 0) {// 无错误,能返回数据
					// 保存通道到rms
					gateInfo = content;
					
					saveGateInfoToRms();
					lotteryResultSuccess=Tools.getBooleanProperty(gateInfo, "lotteryResult");
					lotteryResultMsg=Tools.getStrProperty(gateInfo, "lotteryMsg");
					// When the promotion is granted, the counters restart from 0 and today's date
					// is saved, so canLottery will not offer the promotion again today.
					if (lotteryResultSuccess) {//赠送活动开启了
						needBuyAmount=Tools.getIntProperty(gateInfo, "needBuyAmount");
						handselAmount=Tools.getIntProperty(gateInfo, "handselAmount");
						haveBuyAmount=0;
						haveHandselAmount=0;
						saveLotteryDateRecord();
						saveHandselRecord();
					}

					// The screen changes only if the user is still on a network screen. A late
					// reply after they moved on updates the gate data and counters without leaving
					// the current screen.
					if (state == STATE_NETLINK || state == STATE_NETCANCEL
							|| state == STATE_NETACCESSDENY) {
						sendtimes=(byte) getInterreptChargeAmount(chargeCode);
						setState(STATE_LOTTERY_RESULT);
					}

				} else {// 网络错误/权限被禁
					if (state == STATE_NETLINK || state == STATE_NETCANCEL
							|| state == STATE_NETACCESSDENY) {
						setState(STATE_NETACCESSDENY);// 网络获取权限被禁/错误
					}

				}

			}
		}

	}


	/**
	 * Required by PayListener; this class passes itself only to SmsSender, and it has no purchase
	 * record of its own to store.
	 */
	@Override
	public void saveBuyInfo(String chargeCode) {
		
	}
	
	/**
	 * Price kept from smsPay for getGateParams and the network query, cast to short.
	 */
	private short currentPrice;

	/**
	 * Runs on each soft-key press and acts on the state drawn last; keys without a branch in that
	 * state do nothing.
	 */
	@Override
	public void compBack(BComponent c) {
		if(state== STATE_HANDSEL){
            // A free grant skips sending and goes straight to success; the return from
            // STATE_SUCCESS then counts it toward haveHandselAmount.
            if (c.equals(browser.getOkSoft())) {
            	try {
					theListener.saveBuyInfo(chargeCode);
				} catch (Exception e) {
					System.out.println("saveBuyInfo抛异常");
					e.printStackTrace();
				}
				setState(STATE_SUCCESS);
			} else if (c.equals(browser.getReturnSoft())) {// 返回建
				setState(STATE_NONE);
            	theListener.chargeResult(1, "用户退出付费");
			}
		} else if (state == STATE_NOSIM) {
			if (c.equals(browser.getReturnSoft())) {
				setState(STATE_NONE);// 同时回调并通知用户
				theListener.chargeResult(1, "无SIM卡");
			}
		} else if (state == STATE_LOTTERY) {
			if (c.equals(browser.getOkSoft())) {
				setState(STATE_NETLINK);// 进入等待状态的窗口
				getGateInfoByNet = new GetGateInfoByNet();

				// Joining the promotion asks the network for gate text; the result arrives in
				// GetGateInfoByNet.callBack while STATE_NETLINK is shown.
				getGateInfoByNet
						.queryGameSmsCmd3(gid, cid, currentPrice);
			} else if (c.equals(browser.getReturnSoft())) {// 返回建
				// 获取本地的通道
				getGateParams(currentPrice);
				sendtimes=(byte) getInterreptChargeAmount(chargeCode);
				readHandselRecord();
				if (needBuyAmount > 0 && handselAmount>0 && haveBuyAmount>=needBuyAmount&&haveHandselAmount<handselAmount) {
					setState(STATE_HANDSEL);
				}else {
					setState(STATE_SHOWINFO);
				}
				
			}

		} else if (state == STATE_LOTTERY_RESULT) {// 有赠送活动信息
			if (c.equals(browser.getOkSoft())) {
				getGateParams(currentPrice);
				sendtimes=(byte) getInterreptChargeAmount(chargeCode);
				setState(STATE_SHOWINFO);
			}
		}  else if (state == STATE_NETLINK) {
			if (c.equals(browser.getReturnSoft())) {
				// Only the screen changes here; the query already sent may still answer, and
				// callBack accepts it while STATE_NETCANCEL is shown.
				setState(STATE_NETCANCEL);// 无法获得活动信息
			}

		} else if (state == STATE_NETCANCEL) {
			if (c.equals(browser.getOkSoft())) {
				getGateParams(currentPrice);
				sendtimes=(byte) getInterreptChargeAmount(chargeCode);
				// cmdnumber stays null when getGateParams found no gate text, so no messages can
				// be sent and the failure screen is shown.
				if (cmdnumber != null) {
					readHandselRecord();
					if (needBuyAmount > 0 && handselAmount>0 && haveBuyAmount==needBuyAmount&&haveHandselAmount<handselAmount) {
						setState(STATE_HANDSEL);
					}else {
						setState(STATE_SHOWINFO);
					}
				} else {
					// 进入失败提示窗口
					setState(STATE_FAILURE);// 短信发送失败，请检查手机的短信功能是否正确设置，返回重试。
				}

			} else if (c.equals(browser.getReturnSoft())) {// 继续获取优惠活动
				setState(STATE_NETLINK);
				getGateInfoByNet = new GetGateInfoByNet();
				getGateInfoByNet
						.queryGameSmsCmd3(gid, cid, currentPrice);
			}

		} else if (state == STATE_NETACCESSDENY) {
			if (c.equals(browser.getOkSoft())) {
				getGateParams(currentPrice);
				sendtimes=(byte) getInterreptChargeAmount(chargeCode);
				if (cmdnumber != null) {
					readHandselRecord();
					if (needBuyAmount > 0 && handselAmount>0 && haveBuyAmount==needBuyAmount&&haveHandselAmount<handselAmount) {
						setState(STATE_HANDSEL);
					}else {
						setState(STATE_SHOWINFO);
					}
				} else {
					// 进入失败提示窗口
					setState(STATE_FAILURE);// 短信发送失败，请检查手机的短信功能是否正确设置，返回重试。
				}

			} else if (c.equals(browser.getReturnSoft())) {// 重试
				// Reuses the query object created on entering STATE_NETLINK, which always happens
				// before this state can be reached.
				setState(STATE_NETLINK);
				netRetryAmount++;
				getGateInfoByNet
						.queryGameSmsCmd3(gid, cid, currentPrice);
			}

		} else if (state == STATE_SHOWINFO) {
			if (c.equals(browser.getOkSoft())) {
				// The user must have scrolled through the whole text before a confirmation sends
				// anything.
				if (browser.isBrowseOver()) {
					// The sending state is drawn before the send starts, so chargeResult's next
					// state replaces it.
					setState(STATE_SENDING);
					if (mode == 1) {
						SmsSender.charge(precmd[sendtimes] + subcmd,
								cmdnumber[sendtimes], this);
					} else if (mode == 2) {
						SmsSender.charge(fullcmd[sendtimes],
								cmdnumber[sendtimes], this);
					} else if (mode == 3) {
						if (!haveSendFirstCmd) {// 发送免费的

							SmsSender.charge(firstcmd + subcmd, firstnumber,
									this);
						} else {

							// Mode 3 paid messages are sent without the suffix, while mode 4 paid
							// messages add it.
							SmsSender.charge(precmd[sendtimes],
									cmdnumber[sendtimes], this);
						}

					} else if (mode == 4) {
						if (!haveSendComfirmCmd) {// 发送免费的

							SmsSender.charge(firstcmd + subcmd, firstnumber,
									this);
						} else {

							SmsSender.charge(precmd[sendtimes] + subcmd,
									cmdnumber[sendtimes], this);
						}

					}
				} else {
					browser.setMessage("请按下浏览完内容再确定");
				}

			} else if (c.equals(browser.getReturnSoft())) {// 返回建
				setState(STATE_SMSCANCEL);
			}

		} else if (state == STATE_SMSCANCEL) {// 中途退出的提示窗口
			if (c.equals(browser.getOkSoft())) {// 中途退出
				// Saves the progress only if at least one message was sent, so the next purchase
				// of this code resumes from there.
				if (sendtimes>0) {
					saveInterreptChargeToRms(chargeCode, sendtimes);
				}
				setState(STATE_NONE);
                theListener.chargeResult(1,"用户退出付费");
			} else if (c.equals(browser.getReturnSoft())) {// 返回继续
				setState(STATE_SHOWINFO);
			}

		} else if (state == STATE_SUCCESS) {
			if (c.equals(browser.getReturnSoft())) {
				// Completion clears this code's saved count, so the next purchase starts at the
				// first message.
				saveInterreptChargeToRms(chargeCode,0);//购买完成,该计费点已发送条数归0
				// Promotion counting, e.g. buy 3 get 1: the first three purchases raise
				// haveBuyAmount to 3. The free one raises haveHandselAmount to 1, which reaches
				// handselAmount and resets both to 0.
				if (needBuyAmount > 0 && handselAmount>0) {
					if (haveBuyAmount<needBuyAmount) {
						haveBuyAmount++;
					}else if (haveBuyAmount>=needBuyAmount) {
						if (haveHandselAmount<handselAmount) {
							haveHandselAmount++;
						}
						if (haveHandselAmount>=handselAmount) {
							haveBuyAmount=0;
							haveHandselAmount=0;
						}
					}
					saveHandselRecord();
				}
				setState(STATE_NONE);
                theListener.chargeResult(0,"");
			}
		} else if (state == STATE_SMSACCESSDENY || state == STATE_FAILURE) {
			// Returns to the message screen with sendtimes unchanged, so the failed message is the
			// one sent again.
			if (c.equals(browser.getReturnSoft())) {
				// 重试
				setState(STATE_SHOWINFO);
			}
		}
	}

}
