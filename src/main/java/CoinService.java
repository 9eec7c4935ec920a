/*
 * Runs an in-game coin purchase on a MIDP device. coinPay stores the price and charge codes,
 * restores saved credentials from an RMS record store and shows the info screen. It then logs in
 * automatically when both a username and a password were restored. setState rebuilds the browser's
 * components for each screen, and compBack routes every component activation by the current state
 * to text input, validation, a screen change or a network request. connectService starts login,
 * register or pay through a CoinNetPay, whose callBack updates the shared login fields, saves
 * credentials, chains a login after registration and opens the success screen after payment.
 * Leaving the info or success screen ends the login through clearData and reports the result to
 * the PayListener given to coinPay.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * coinPay must run before compBack is used, because compBack reads theListener and the price and
 * charge fields that coinPay sets.
 */
public class CoinService implements BrowserListener {
    private BLabel phoneLabel;

    private BTextField phoneTextField;

    private BLabel usernameLabel;

    private BLabel passwordLabel;

    private BLabel regInfoLabel;

    private BTextField usernameTextField;

    private BTextField passwordTextField;

    private BCheckBox savePasswordChckBox;

    private BButton loginButton;

    private BButton regButton;

    /**
     * Scaled price from coinPay; it is shown on the info screen and sent unchanged with each pay
     * request.
     */
    private int coinPrice;

    private String chargeCode;

    private String subChargeCode;

    private boolean logged;

    private int userCoin;

    private String usernickName;

    private BButton payButton;

    private String payInfo;

    private BLabel payInfoLabel;

    private BLabel wapInfo;

    private BButton wapButton;

    private BButton tologButton;

    private BButton toRegButton;

    private String paySuccessStr;

    private BLabel successLabel;

    private BLabel nicknameLabel;

    private BTextField nicknameTextField;

    /**
     * Percentage of coinPrice that is charged, taken from the login reply; setState shows 100 as
     * no discount and 0 as a free purchase.
     */
    private byte discount;

    private Browser browser;

    private PayListener theListener;

    /**
     * Current screen, one of the state_ constants below; only setState assigns it, and compBack
     * branches on it.
     */
    private byte state;

    private final byte state_none = 0;

    private final byte state_info = 1;

    private final byte state_login = 2;

    private final byte state_register = 3;

    private final byte state_success = 4;

    /**
     * Identifiers sent with every pay request; they are read from the MIDlet's application
     * properties, and fixed fallbacks are used when a property is missing or empty.
     */
    private String cid, gid, pid;

    private String username;

    private String password;

    /**
     * Toggled by the login screen's checkbox; decides whether the password is written to and read
     * back from the record store.
     */
    private boolean savePassword;

    private String coinUserInfoRmsName = "coin_userinfo_record";

    public CoinService(Browser browser) {
        this.browser = browser;
        cid = browser.getMIDlet().getAppProperty("cid");
        gid = browser.getMIDlet().getAppProperty("gid");
        pid = browser.getMIDlet().getAppProperty("pid");
        if (cid == null || cid.equals("")) {
            cid = "18";
        }
        if (gid == null || gid.equals("")) {
            gid = "100";
        }
        if (pid == null || pid.equals("")) {
            pid = "58";
        }
        // Credentials start empty so that the equals checks in coinPay and compBack work even when
        // no saved record exists.
        username = "";
        password = "";
        setState(state_none);
    }

    /**
     * @Discription 结束登录状态，未记住密码时清除已保存的密码
     * 
     */

    private void clearData() {
        // Does nothing unless logged in, so the record is rewritten at most once per login.
        if (logged) {
            if (savePassword == false) {
                password = "";
                // Rewriting the record here drops the password from storage, because saveUserData
                // omits the password when savePassword is false.
                saveUserData();
            }
            logged = false;
        }
    }

    /**
     * @Discription 联网
     */

    private void connectService(short objectID) {
        // A fresh CoinNetPay is used for each request; its callBack reads this instance's
        // chargeCode and text fields when the reply arrives.
        CoinNetPay chargeNP = new CoinNetPay();
        // Request codes match those tested in CoinNetPay.callBack: 5 pays, 3 logs in, 4 registers.
        if (objectID == 5) {
            chargeNP.pay(username,
                         password,
                         gid,
                         cid,
                         pid,
                         chargeCode,
                         subChargeCode,
                         coinPrice);
            browser.showTip("购买中，请稍候");
        } else if (objectID == 3) {
            chargeNP.login(username, password);
            browser.showTip("登录中，请稍候");
        } else if (objectID == 4) {
            // Registration takes its values straight from the register screen's text fields rather
            // than from username and password.
            chargeNP.register(usernameTextField.getString(),
                              passwordTextField.getString(),
                              phoneTextField.getString(),
                              nicknameTextField.getString());
            browser.showTip("注册中，请稍候");
        } else {
            System.out.println("联网请求类型错误：" + objectID);
        }
    }

    class CoinNetPay extends NetPay {
        public CoinNetPay() {
        }

        /**
         * errCode 0 means success; any other value shows info as a message and leaves the screen
         * and login state unchanged.
         */
        public void callBack(int netOperate, int errCode, String info) {
            browser.endTip();
            if (errCode == 0) {
                if (netOperate == 3) { // 登录
                    logged = true;
                    // The login reply is read as properties through Tools; nickname, coin balance
                    // and discount feed the info screen that setState builds next.
                    usernickName = Tools.getStrProperty(info, "nickname");
                    userCoin = Tools.getIntProperty(info, "coin");
                    discount = Tools.getByteProperty(info, "discount");
                    setState(state_info);
                    // Saved after the screen is rebuilt, storing the username and, if chosen, the
                    // password for the next coinPay.
                    saveUserData();
                } else if (netOperate == 5) { // 购买
                    // The listener records the purchase here; chargeResult is sent later, when the
                    // user leaves the success screen.
                    theListener.saveBuyInfo(chargeCode);
                    paySuccessStr = info;
                    setState(state_success);
                } else if (netOperate == 4) { // 注册
                    // After a successful registration the entered credentials are copied and a
                    // login request follows, so the user ends on the logged-in info screen.
                    username = usernameTextField.getString();
                    password = passwordTextField.getString();
                    connectService((short) 3);
                }
            } else {
                browser.setMessage(info);
            }
            System.out.println(info);
        }
    }

    /**
     * Reads the first record, if any; when the store is missing or unreadable, data stays null and
     * username, password and savePassword keep their current values.
     */
    private void loadUserData() {
        RecordStore rs = null;
        byte[] data = null;
        try {
            // false means the store is not created here; on a first run the
            // RecordStoreNotFoundException is caught and ignored.
            rs = RecordStore.openRecordStore(coinUserInfoRmsName, false);
            if (rs != null) {
                RecordEnumeration re = rs.enumerateRecords(null, null, false);
                if (re.hasNextElement()) {
                    data = rs.getRecord(re.nextRecordId());
                }
            }

        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }

        // Record layout: a boolean flag, the username as UTF, then the password only when the flag
        // is true, matching what saveUserData writes.
        if (data != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(
                        data);
                DataInputStream dis = new DataInputStream(bais);
                savePassword = dis.readBoolean();
                username = dis.readUTF();
                if (savePassword) {
                    password = dis.readUTF();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the stored content with one new record by deleting and recreating the store before
     * writing.
     */
    private void saveUserData() {
        RecordStore rs = null;
        try {
            // Opening with create set to true first makes sure the store exists, so the delete
            // that follows does not fail on a first run.
            rs = RecordStore.openRecordStore(coinUserInfoRmsName, true);
            rs.closeRecordStore();
            // 每次存储都先删除
            // 所有数据
            RecordStore.deleteRecordStore(coinUserInfoRmsName);
            rs = RecordStore.openRecordStore(coinUserInfoRmsName, true);
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Field order must stay in step with loadUserData, which reads the same sequence.
            dos.writeBoolean(savePassword);
            dos.writeUTF(username);
            if (savePassword) {
                dos.writeUTF(password);
            }
            byte[] data = baos.toByteArray();
            rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }

    }

    /**
     * Rebuilds the whole screen: browser.clear drops the old components and new ones are created
     * for the given state, so compBack compares against the components just made.
     */
    private void setState(byte state) {
        this.state = state;
        browser.clear();
        StringBuffer strBuf = new StringBuffer();
        if (state == state_info) {
            strBuf.append(payInfo);
            strBuf.append("\n ");
            if (logged) {
                strBuf.append("\n用户："
                        + (usernickName.equals("") ? username : usernickName));
                strBuf.append("\n账户金额：" + userCoin + " 逍遥币");
                strBuf.append("\n购买原价：" + coinPrice + " 逍遥币");

                String discountStr = "";
                if (discount == 100) {
                    discountStr = "无（欲享受折扣，登录官方网站wap.example咨询）";
                } else if (discount == 0) {
                    discountStr = "免费购买";
                } else {
                    // discount is a percentage; for example 85 gives zhe 8 and dot 5, shown as 8.5
                    // 折, while 80 gives dot 0 and shows as 8 折.
                    int zhe = (int) discount / 10;
                    int dot = (discount % 10) > 0 ? (discount % 10) : 0;
                    discountStr = zhe + (dot > 0 ? "." + dot : "")
                            + " 折（欲享受更多折扣，登录官方网站wap.example咨询）";
                }
                strBuf.append("\n享受折扣：" + discountStr);
                // Integer division truncates: coinPrice 50 with discount 85 gives 4250 / 100 = 42.
                strBuf.append("\n折后价格：" + (coinPrice * discount) / 100
                        + " 逍遥币");
                strBuf.append("\n(1元 = 10逍遥币)");

                strBuf.append("\n ");
            }
            payInfoLabel = new BLabel(strBuf.toString(), "\n");
            browser.add(payInfoLabel);
            if (logged) {
                payButton = new BButton("确认购买");
                tologButton = new BButton("切换账户");
                toRegButton = new BButton("注册新账户");

                browser.add(payButton);
                browser.add(tologButton);
                browser.add(toRegButton);
            } else {
                // Without a login only the login and register buttons are created; there is no pay
                // button.
                tologButton = new BButton("登录账户");
                toRegButton = new BButton("注册账户");

                browser.add(tologButton);
                browser.add(toRegButton);
            }
            wapInfo = new BLabel("可以使用逍遥社区wap.example账号登录。", null);
            browser.add(wapInfo);
            wapButton = new BButton("进入逍遥社区");
            browser.add(wapButton);

        } else if (state == state_login) {
            usernameLabel = new BLabel("账号：", null);
            // Pre-filled with the current username and password, which come from the record store
            // or the last login attempt.
            usernameTextField = new BTextField((byte) 0,
                    username, "账号");

            passwordLabel = new BLabel("密码：", null);
            passwordTextField = new BTextField((byte) 1, password,
                    "密码");

            savePasswordChckBox = new BCheckBox("记住密码");
            savePasswordChckBox.setChoose(savePassword);

            loginButton = new BButton("登录");
            browser.add(usernameLabel);
            browser.add(usernameTextField);

            browser.add(passwordLabel);
            browser.add(passwordTextField);

            browser.add(savePasswordChckBox);

            browser.add(loginButton);

        } else if (state == state_register) {
            usernameLabel = new BLabel("账号：(长度2到15位)", null);
            // The register form always starts empty, whatever credentials are held.
            usernameTextField = new BTextField((byte) 0, "",
                    "账号");

            passwordLabel = new BLabel("密码：(长度6到15位)", null);
            passwordTextField = new BTextField((byte) 1, "",
                    "密码");

            nicknameLabel = new BLabel("昵称：", null);
            nicknameTextField = new BTextField((byte) 0, "",
                    "昵称");

            phoneLabel = new BLabel("电话号码：", null);
            phoneTextField = new BTextField((byte) 0, "",
                    "电话号码");

            regInfoLabel = new BLabel("注：不要起“游客”、“管理员”、“版主”等会引起混乱的用户名，请填写真实电话号码。", null);

            regButton = new BButton("注册");

            browser.add(usernameLabel);
            browser.add(usernameTextField);

            browser.add(passwordLabel);
            browser.add(passwordTextField);

            browser.add(nicknameLabel);
            browser.add(nicknameTextField);

            browser.add(phoneLabel);
            browser.add(phoneTextField);

            browser.add(regInfoLabel);

            browser.add(regButton);
        } else if (state == state_success) {
            strBuf.append(paySuccessStr).append("\n请按“返回”回到游戏");
            successLabel = new BLabel(strBuf.toString(), "\n");
            browser.add(successLabel);
        }

        // The success screen leaves the OK label empty, so 返回 is the only labelled soft key.
        if (state == state_success) {
            browser.setOkReturnStr("", "返回");
        } else {
            browser.setOkReturnStr("确认", "返回");
        }
    }

    /**
     * Starts one purchase: it sets the price and codes, loads saved credentials, shows the info
     * screen and possibly logs in.
     */
    public void coinPay(int coinPrice, String chargeCode, String subChargeCode,
            String payInfo, PayListener pl) {
        // Prices of 100 or more are divided by 10 and smaller ones multiplied by 10: 200 becomes
        // 20, 100 becomes 10, and 5 becomes 50.
        if (coinPrice >= 100) {
            this.coinPrice = coinPrice / 10;
        } else {
            this.coinPrice = coinPrice * 10;
        }
        this.chargeCode = chargeCode;
        this.subChargeCode = subChargeCode;
        this.payInfo = payInfo;
        this.theListener = pl;

        // Credentials are loaded before any screen is built, so the login screen can be pre-filled
        // with them.
        loadUserData();

        setState(state_info);

        // 已保存账号和密码时自动登录
        if (!username.equals("") && !password.equals("")) {
            connectService((short) 3);
        }
    }

    /**
     * Handles a component activation according to the current state, comparing it with the
     * components created by the latest setState.
     */
    public void compBack(BComponent component) {
        if (state == state_info) {
            // Leaving the info screen ends the login, clears the screen and reports result 1 with
            // a failure text to the listener.
            if (component.equals(browser.getReturnSoft())) {
                clearData();
                setState(state_none);
                theListener.chargeResult(1, "购买失败");
            }

            if (component.equals(wapButton)) {
                try {
                    browser.getMIDlet().platformRequest("http://wap.example");
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // payButton is only created while logged in, so it is checked only in this branch.
                if (logged) {
                    if (component.equals(payButton)) {
                        connectService((short) 5);
                    } else if (component.equals(tologButton)) {
                        setState(state_login);
                    } else if (component.equals(toRegButton)) {
                        setState(state_register);
                    }
                } else {
                    if (component.equals(tologButton)) {
                        setState(state_login);
                    } else if (component.equals(toRegButton)) {
                        setState(state_register);
                    }
                }
            }
        } else if (state == state_login) {
            if (component.equals(usernameTextField)) {
                usernameTextField.input();
            } else if (component.equals(passwordTextField)) {
                passwordTextField.input();
            } else if (component.equals(savePasswordChckBox)) {
                // The flag flips on each activation and the checkbox mirrors it; the change
                // reaches storage at the next saveUserData.
                savePassword = !savePassword;
                savePasswordChckBox.setChoose(savePassword);
            } else if (component.equals(loginButton)) {
                // Both fields must be non-empty before a login request is sent; otherwise only a
                // message is shown.
                if (usernameTextField.getString().equals("")
                        || passwordTextField.getString().equals("")) {
                    browser.setMessage("请输入您的账号和密码");
                } else {
                    username = usernameTextField.getString();
                    password = passwordTextField.getString();
                    connectService((short) 3);
                }
            } else if (component.equals(browser.getReturnSoft())) {
                setState(state_info);
            }
        } else if (state == state_register) {
            if (component.equals(usernameTextField)) {
                usernameTextField.input();
            } else if (component.equals(passwordTextField)) {
                passwordTextField.input();
            } else if (component.equals(phoneTextField)) {
                phoneTextField.input();
            } else if (component.equals(nicknameTextField)) {
                nicknameTextField.input();
            } else if (component.equals(regButton)) {
                String usernameStr4Reg = usernameTextField.getString();
                String passwordStr4Reg = passwordTextField.getString();
                String phoneStr4Reg = phoneTextField.getString();

                if (usernameStr4Reg.equals("") || passwordStr4Reg.equals("")
                        || phoneStr4Reg.equals("")) {
                    browser.setMessage("请输入您的账号、密码和手机号码");
                } else {
                    // Checks run in order: the three required fields, username length 2 to 15,
                    // password length 6 to 15, then digits only in the phone number; the nickname
                    // may be empty.
                    if (usernameStr4Reg.length() >= 2
                            && usernameStr4Reg.length() <= 15) {

                        if (passwordStr4Reg.length() >= 6
                                && passwordStr4Reg.length() <= 15) {
                            boolean isRight = true;
                            // Each character must lie between 48 and 57, the ASCII codes of '0'
                            // and '9'; for example "12a" stops at 'a' and fails.
                            for (short i = 0; i < phoneStr4Reg.length(); i++) {
                                if (phoneStr4Reg.charAt(i) < 48
                                        || phoneStr4Reg.charAt(i) > 57) {
                                    isRight = false;
                                    break;
                                }
                            }
                            if (isRight) {
                                // Only input that passes every check is sent; a successful reply
                                // then triggers a login in callBack.
                                connectService((short) 4);
                            } else {
                                browser.setMessage("请输入正确的手机号码");
                            }
                        } else {
                            browser.setMessage("密码长度必须在6到15位之间");
                        }
                    } else {
                        browser.setMessage("账号长度必须在2到15位之间");
                    }

                }
            } else if (component.equals(browser.getReturnSoft())) {
                setState(state_info);
            }
        } else if (state == state_success) {
            if (component.equals(browser.getReturnSoft())) {
                // Leaving the success screen ends the login and reports result 0 to the listener.
                clearData();
                setState(state_none);
                theListener.chargeResult(0, "购买成功");
            }
        }
    }
}
