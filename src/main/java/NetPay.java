/*
 * Encodes requests for a remote pay and score server as binary bodies and posts them over HTTP on
 * a background thread, reporting each outcome through the abstract callBack. Each request method
 * builds a new NetSender, writes a big-endian short action code followed by that action's fields,
 * and calls sendData. The sender first tries the direct address and, if that fails, retries
 * through proxyAddress with an X-Online-Host header, then decodes the reply. A Watcher thread
 * shares the allowWatch flag and the netSender field with the sender and reports a timeout when no
 * response code arrives within about a minute.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

// 联网支付
public abstract class NetPay {
  /**
   * Set true by sendData and cleared by the sender once a response code arrives or the request
   * ends, or by the Watcher after it reports a timeout; the Watcher keeps polling while it is
   * true.
   */
  boolean allowWatch;          // 是否进行超时监控;

  /**
   * Replaced by each request method, so only the newest request is tracked; a Watcher stops as
   * soon as this no longer points at the sender it was created with.
   */
  NetSender netSender;
  
  /**
   * 设置服务器地址
   * host[:port] of the server and of the CMWAP proxy come from the app properties payserver and
   * payproxy; the fixed values are used only when a property is absent.
   */
  public NetPay(){
	  // Main.self must already be set, since the properties are read from it. The addresses are
	  // static, so the last NetPay constructed decides them for every instance.
	  String host = Main.self.getAppProperty("payserver");
	  String proxy = Main.self.getAppProperty("payproxy");
	  NetPay.serverIP = host != null ? host : "wap.payserver.example";
	  // Both URLs end in the same /payServer.do path and differ only in the host[:port] part, so
	  // the proxy URL points at the gateway rather than at the server itself.
	  proxyAddress = "http://" + (proxy != null ? proxy : "10.0.0.172:80") + "/payServer.do";
	  address = "http://" + serverIP + "/payServer.do";
  }
  
  // 运行模式
  public static final short ACT_CHECK_CMNET = 1;
  public static final short ACT_CHECK_CMWAP = 2;
  public static final short ACT_LOGIN      = 3;      // 登录一个用户
  public static final short ACT_REGISTER   = 4;      // 注册新用户
  public static final short ACT_PAY = 5;     // 支付
  public static final short ACT_QUERY_MONEY= 6;      // 查询余额
  public static final short ACT_UPLOAD_SCORE=7;      // 上传分数
  public static final short ACT_UPLOAD_SCORE_EX= 14;  // 上传分数增强版
  public static final short ACT_QUERY_RANKING= 8;    // 查询排行榜
  public static final short ACT_QUERY_SCORE=9;     // 查询分数
  public static final short ACT_QUERY_SMSCMD=10;   //查询全攻略
  public static final short ACT_QUERY_SMS_ACTIVITY=11;// 查询短信活动号码
  public static final short ACT_QUERY_SMSCMD2=12;   //查询50条攻略
  public static final short ACT_QUERY_SMSCMD3=13;   //查询第一期分区类型攻略
  public static final short ACT_UPDATE_USERDATA = 15;// 更新用户信息  
  public static final short ACT_DOWNLOAD_FILE = 16;// 下载网络文件
  
  // 返回的结果
  public abstract void callBack( int act, int result, String msg );
  /**
   * Codes passed to callBack, which runs on the sender or Watcher thread rather than the caller's.
   * A decoded reply is mapped so that its result byte 1 becomes RESULT_SUCCESS and any other value
   * RESULT_OTHERERROR.
   */
  public static final byte RESULT_SUCCESS = 0;      // 执行成功
  public static final byte RESULT_ACCESSDENIED = 1; // 用户拒绝访问
  public static final byte RESULT_NETFAILURE = 2;   // 连接失败
  public static final byte RESULT_OTHERERROR = 3;   // 其他错误

  // 下载指定地址的文件
  public void downloadFileByPhone(String phone,String fileName,String fileURL,String cmd) {
    // Body: action 16, then phone, fileName, fileURL and cmd as writeUTF strings, each a two-byte
    // length followed by modified UTF-8; the server must read them in this order.
    netSender = new NetSender();
    netSender.listener = this;
    netSender.act = ACT_DOWNLOAD_FILE;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bo);
    try {
      os.writeShort(netSender.act);
      os.writeUTF(phone);
      os.writeUTF(fileName);
      os.writeUTF(fileURL);
      os.writeUTF(cmd);
    } catch (IOException e) {
      // Writes into a ByteArrayOutputStream do not fail in practice, so this handler is a
      // formality; a null string, however, makes writeUTF throw NullPointerException, which
      // escapes the method.
      e.printStackTrace();
    }
    netSender.sendBytes = bo.toByteArray();
    netSender.sendData();
  }
  
  // 用户登录
  public void login( String name, String pass ){
    // Body: action 3, name, pass. For a name of "ab" the body starts 00 03 00 02 61 62.
    netSender = new NetSender();
    netSender.listener = this;
    netSender.act = ACT_LOGIN;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bo);
    try {
      os.writeShort( netSender.act );
      os.writeUTF( name );
      os.writeUTF( pass );
    }catch (IOException e) {
      e.printStackTrace();
    }
    netSender.sendBytes = bo.toByteArray();
    netSender.sendData(); 
  }
  // 支付某物品
  public void pay( String userName, String pass, String utf, String machine, String imsi,
      String code, String key, int append ){         
    // The body order differs from the parameter order: userName, pass, utf, code, then append as a
    // four-byte int, then machine, imsi and key, each passed through Tools.strNull.
    netSender = new NetSender();
    netSender.listener = this;
    netSender.act = ACT_PAY;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bo);
    try {
      os.writeShort( netSender.act );
      os.writeUTF( userName );     // 用户名
      os.writeUTF( pass );        // 密码
      os.writeUTF( utf );         // 服务编号
      os.writeUTF( code );        // 买点编码
      os.writeInt( append );
      os.writeUTF( Tools.strNull( machine ) ); // 机型
      os.writeUTF( Tools.strNull( imsi ) );    // 手机卡
      os.writeUTF( Tools.strNull( key ) );     // 终端ID
    }catch (IOException e) {
      e.printStackTrace();
    }
    netSender.sendBytes = bo.toByteArray();
    netSender.sendData(); 
  }
  // 查询用户余额
  public void queryMoney(String userName, String pass){
    // Same layout as login; only the action code, 6, differs.
    netSender = new NetSender();
    netSender.listener = this;
    netSender.act = ACT_QUERY_MONEY;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bo);
    try {
      os.writeShort( netSender.act );
      os.writeUTF( userName );
      os.writeUTF( pass );
    }catch (IOException e) {
      e.printStackTrace();
    }
    netSender.sendBytes = bo.toByteArray();
    netSender.sendData(); 
  }
  // 注册新帐号
  public void register(String userName, String pass, String machine, String imsi){    
    // Body: action 4, userName, pass, machine, imsi.
    netSender = new NetSender();
    netSender.listener = this;
    netSender.act = ACT_REGISTER;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bo);
    try {
      os.writeShort( netSender.act );
      os.writeUTF( userName );
      os.writeUTF( pass );
      os.writeUTF( Tools.strNull( machine ) );
      os.writeUTF( Tools.strNull( imsi ) );
    }catch (IOException e) {
      e.printStackTrace();
    }
    netSender.sendBytes = bo.toByteArray();
    netSender.sendData();  
  }
  // 更新用户资料
    public void updateUserData(String userName, String pass, String machine, String imsi){    
      // Byte-for-byte the register layout except for the action code 15.
      netSender = new NetSender();
      netSender.listener = this;
      netSender.act = ACT_UPDATE_USERDATA;

      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      DataOutputStream os = new DataOutputStream(bo);
      try {
        os.writeShort( netSender.act );
        os.writeUTF( userName );
        os.writeUTF( pass );
        os.writeUTF( Tools.strNull( machine ) );
        os.writeUTF( Tools.strNull( imsi ) );
      }catch (IOException e) {
        e.printStackTrace();
      }
      netSender.sendBytes = bo.toByteArray();
      netSender.sendData();  
    }
  // 上传分数
  public void uploadScore(String userName, String pass, String game_id,
      int score_type, int user_score){
    // score_type goes out as one byte, so only its low 8 bits are sent: 300 arrives as 44.
    // user_score is a full four-byte int.
    netSender = new NetSender();
    netSender.listener = this;
    netSender.act = ACT_UPLOAD_SCORE;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bo);
    try {
      os.writeShort( netSender.act );
      os.writeUTF( userName );
      os.writeUTF( pass );
      os.writeUTF( game_id );
      os.writeByte( score_type );
      os.writeInt( user_score );
    }catch (IOException e) {
      e.printStackTrace();
    }
    netSender.sendBytes = bo.toByteArray();
    netSender.sendData(); 
  }
  // 上传分数
  public void uploadScoreEx(String userName, String pass, String game_id,
      int score_type, int user_score, String machine, String imsi,
      int fileLength){
    // Extends the uploadScore layout with machine, imsi and a four-byte fileLength after
    // user_score, under action code 14.
    netSender = new NetSender();
    netSender.listener = this;
    netSender.act = ACT_UPLOAD_SCORE_EX;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bo);
    try {
      os.writeShort( netSender.act );
      os.writeUTF( userName );
      os.writeUTF( pass );
      os.writeUTF( game_id );
      os.writeByte( score_type );
      os.writeInt( user_score );
      os.writeUTF( Tools.strNull( machine ) );
      os.writeUTF( Tools.strNull( imsi ) );
      os.writeInt( fileLength);
    }catch (IOException e) {
      e.printStackTrace();
    }
    netSender.sendBytes = bo.toByteArray();
    netSender.sendData(); 
  }
  
  // 查询排行榜
  public void queryRanking( String userName, int game_id, String order, int pageIndex, int pageSize){
    // game_id is sent as a single byte and pageIndex and pageSize as two-byte shorts, keeping only
    // their low bits; a pageIndex of 70000 would be sent as 4464.
    netSender = new NetSender();
    netSender.listener = this;
    netSender.act = ACT_QUERY_RANKING;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bo);
    try {
      os.writeShort( netSender.act );
      os.writeUTF( userName );
      os.writeByte( game_id );
      os.writeUTF( order );  // 排行关键字
      os.writeShort( pageIndex );
      os.writeShort( pageSize );     
    }catch (IOException e) {
      e.printStackTrace();
    }
    netSender.sendBytes = bo.toByteArray();
    netSender.sendData(); 
  }
  
    // 查询用户分数
    public void queryScore(String userName, String pass, String game_id, int score_type){
      // Body: action 9, userName, pass, game_id, then score_type as one byte.
      netSender = new NetSender();
      netSender.listener = this;
      netSender.act = ACT_QUERY_SCORE;

      ByteArrayOutputStream bo = new ByteArrayOutputStream();
      DataOutputStream os = new DataOutputStream(bo);
      try {
        os.writeShort( netSender.act );
        os.writeUTF( userName );
        os.writeUTF( pass );
        os.writeUTF( game_id ); 
        os.writeByte( score_type );
      }catch (IOException e) {
        e.printStackTrace();
      }
      netSender.sendBytes = bo.toByteArray();
      netSender.sendData(); 
    }
    
  // 查询全攻略
  public void queryGameSmsCmd(String userName, String gameid, int type){
    // The three queryGameSmsCmd variants share this layout (userName, gameid, type as a short) and
    // differ only in action code: 10, 12 and 13.
    netSender = new NetSender();
    netSender.listener = this;
    netSender.act = ACT_QUERY_SMSCMD;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bo);
    try {
      os.writeShort( netSender.act );
      os.writeUTF( userName );
      os.writeUTF( gameid ); 
      os.writeShort( type );
    }catch (IOException e) {
      e.printStackTrace();
    }
    netSender.sendBytes = bo.toByteArray();
    netSender.sendData(); 
  }
  
  // 查询50条攻略
  public void queryGameSmsCmd2(String userName, String gameid, int type){
    netSender = new NetSender();
    netSender.listener = this;
    netSender.act = ACT_QUERY_SMSCMD2;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bo);
    try {
      os.writeShort( netSender.act );
      os.writeUTF( userName );
      os.writeUTF( gameid ); 
      os.writeShort( type );
    }catch (IOException e) {
      e.printStackTrace();
    }
    netSender.sendBytes = bo.toByteArray();
    netSender.sendData(); 
  }
  
  
  // 查询第一期分区类型攻略
  public void queryGameSmsCmd3(String userName, String gameid, int type){
    netSender = new NetSender();
    netSender.listener = this;
    netSender.act = ACT_QUERY_SMSCMD3;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bo);
    try {
      os.writeShort( netSender.act );
      os.writeUTF( userName );
      os.writeUTF( gameid ); 
      os.writeShort( type );
    }catch (IOException e) {
      e.printStackTrace();
    }
    netSender.sendBytes = bo.toByteArray();
    netSender.sendData(); 
  }
  
  // 查询短信活动号码
  public void querySmsActivity(String userName, String pass ){
    // Same layout as login, under action code 11.
    netSender = new NetSender();
    netSender.listener = this;
    netSender.act = ACT_QUERY_SMS_ACTIVITY;

    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream os = new DataOutputStream(bo);
    try {
      os.writeShort( netSender.act );
      os.writeUTF( userName );
      os.writeUTF( pass );
    }catch (IOException e) {
      e.printStackTrace();
    }
    netSender.sendBytes = bo.toByteArray();
    netSender.sendData(); 
  }
  
  
  // 联网发送器
  class NetSender implements Runnable {
    /**
     * Set to the enclosing NetPay by each request method; run reports every outcome to it.
     */
    public NetPay listener;      // 相应监听器
    /**
     * Reported on failures; after a decoded reply the action code read from the server is reported
     * instead.
     */
    public int act;              // 发生的动作
    /**
     * If left null, sendData starts no sender thread but still starts a Watcher, which then
     * reports a timeout after about a minute.
     */
    byte[] sendBytes;               // 发送的数据;

    /**
     * Held as a field so the finally block in run can close whichever connection was opened last.
     */
    private HttpConnection httpCon;

    public NetSender() {}

    // 打开一个链接
    private HttpConnection openLink(boolean cmwap, String address,
        String proxyAddress, String url) throws Exception {
      // Proxy mode connects to proxyAddress and names the real host in X-Online-Host; direct mode
      // connects to address. Connector.open with its timeouts flag true lets the platform throw on
      // a stalled connection instead of waiting.
      String connectionAddress;
      if (cmwap) {
        connectionAddress = proxyAddress;
      } else {
        connectionAddress = address;
      }
      // 打开链接
      httpCon = (HttpConnection) Connector.open(connectionAddress, Connector.READ_WRITE, true);
      
      httpCon.setRequestMethod(HttpConnection.POST);
      httpCon.setRequestProperty("Connection","close");
      httpCon.setRequestProperty("Pragma","no-cache");
      httpCon.setRequestProperty("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
      httpCon.setRequestProperty("Content-Language", "zh-cn");
      httpCon.setRequestProperty("Content-Type",    "application/x-www-form-urlencoded");
      httpCon.setRequestProperty("Accept", "text/plain");
      if (cmwap) {
        httpCon.setRequestProperty("X-Online-Host", url);
      }
      return httpCon;
    }

    // 执行
    public void run() {
      // The outer finally clears allowWatch and closes httpCon on every path, including the early
      // return after both connection attempts fail.
      try {
        try {
          // 休眠
          Thread.sleep(500);
          // 准备链接
          boolean cmwap = false;
          // The first attempt is direct. SecurityException is rethrown rather than retried, so a
          // refused network permission reaches the RESULT_ACCESSDENIED handler instead of
          // triggering the proxy attempt.
          try {
            httpCon = openLink(cmwap, address, proxyAddress, serverIP);
            OutputStream os = httpCon.openOutputStream();
            os.write(sendBytes);
            os.close();
          } catch (SecurityException se) {
            throw se;
          } catch (Exception e) {
            // 尝试换一种链接方式试试
            if (httpCon != null) {
              // Closes the failed direct connection before the proxy attempt overwrites httpCon,
              // which would otherwise leave it open.
              try {
                httpCon.close();
              } catch (Exception ce) {
                ce.printStackTrace();
              }
            }
            cmwap = true;
            try {
              httpCon = openLink(cmwap, address, proxyAddress, serverIP);
              OutputStream os = httpCon.openOutputStream();
              os.write(sendBytes);
              os.close();
            } catch (SecurityException se) {
              throw se;
            } catch (Exception ee) {
              // Both attempts failed: report and return; the outer finally still clears the flag
              // and closes the connection.
              ee.printStackTrace();
              allowWatch = false;
              listener.callBack(act, RESULT_NETFAILURE, "联网失败");
              return;
            }
          }

          // Blocks until the server answers or the connection fails.
          int responseCode = httpCon.getResponseCode();
          // Cleared as soon as a code arrives, so the Watcher stops at its next check while the
          // body is still being read.
          allowWatch = false;
          if (responseCode == HttpConnection.HTTP_OK) {
            InputStream in = httpCon.openInputStream();
            try {
              ByteArrayOutputStream bo = new ByteArrayOutputStream();
              int len;
              // The body length is not known ahead, so it is read in 256-byte chunks until read
              // returns -1.
              byte[] byte_buf = new byte[256];
              // 接收数据
              while ( (len = in.read(byte_buf)) != -1) {
                bo.write(byte_buf, 0, len);
              }
              // 解析返回结果
              byte[] recieveBytes = bo.toByteArray();
              DataInputStream ds = new DataInputStream(new ByteArrayInputStream(
                  recieveBytes));
              // Reply layout: short action, byte result, UTF message. A body shorter than that
              // raises EOFException, an IOException, which is reported as RESULT_NETFAILURE.
              short reAct = ds.readShort();
              byte result = ds.readByte();
              String msg = ds.readUTF();
              System.out.println("result=" + result);
              
              // 服务器返回1表示成功
              if (result == 1) {
                // Reports reAct from the reply, not this sender's act.
                listener.callBack(reAct, RESULT_SUCCESS, msg);
              } else {
                listener.callBack(reAct, RESULT_OTHERERROR, msg);
              }
            } finally {
              in.close();
            }
          } else {
            System.out.println("联网失败 responseCode=" + responseCode);
            // Any status other than 200, such as 404, counts as a network failure, with the code
            // appended to the message.
            listener.callBack(act, RESULT_NETFAILURE, "联网失败 responseCode=" + responseCode);
          }
        }
        catch(IOException e) {
            e.printStackTrace();
            listener.callBack(act, RESULT_NETFAILURE, "联网IO异常");
        }
        catch( SecurityException se ){
            // Connector.open throws SecurityException when network permission is refused.
            se.printStackTrace();
            listener.callBack(act, RESULT_ACCESSDENIED, "用户拒绝联网");
        }
        catch( Exception e ){
          e.printStackTrace();
          listener.callBack(act, RESULT_OTHERERROR, "其他异常");
        }
      } finally {
        allowWatch = false;
        if (httpCon != null) {
          try {
            httpCon.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    
    // 发送数据
    public void sendData() {    
      // The sender thread waits 500 ms before connecting, and allowWatch is set only after that
      // thread has been started.
      if( sendBytes != null ){
        new Thread(this).start();
      }           
      // 启动超时监视
      allowWatch = true;
      // The Watcher's sender field reads netSender when the Watcher is constructed, so it watches
      // the sender of the latest request.
      Watcher watcher = new Watcher();
      new Thread( watcher ).start();
    }
    
     
  } 

  // 监控连接超时，进行处理
  class Watcher implements Runnable{
    /**
     * Timeout in milliseconds: 60000.
     */
    long overtime = 1000 * 60;     // 一分钟
    long startTime;                    // 起始时间
    NetSender sender = netSender;      // 被监控的发送器
    public void run() {
      startTime = System.currentTimeMillis();
      // Polls every 2 s with a strict greater-than, so checks fall near 0, 2, …, 60, 62 s, one
      // landing exactly on 60000 ms does not count, and the report comes between 60 and 62 s.
      while( allowWatch && sender == netSender ){
        System.out.println("监控是否超时" + (System.currentTimeMillis() - startTime));
        // 判断超时 通报消息
          if( System.currentTimeMillis() - startTime > overtime ){
            // 发生超时啦 要进行处理
            sender.listener.callBack(sender.act, RESULT_NETFAILURE, "连接超时");
            // Ends the loop after the current sleep, so this Watcher reports the timeout only
            // once; it also clears the flag it shares with the sender.
            allowWatch = false;
          }                  
        try {
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }     
        
      }
    }
    
  }
   
  /**
   * Static, so shared by every NetPay and overwritten by each constructor call.
   */
  private static String address;   // 地址
  private static String proxyAddress;
  private static String serverIP;
  
  
}
