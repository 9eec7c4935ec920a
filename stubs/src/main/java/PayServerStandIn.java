import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the pay server NetPay talks to (a billing server), which is outside code and not
 * part of this project. It listens on a free loopback port only and speaks NetPay's protocol: an
 * HTTP POST to /payServer.do whose body starts with a short act, answered with HTTP 200 and
 * short act, byte result (1 success), UTF msg.
 * <p>
 * Login (act 3) and register (act 4) succeed and answer a nickname and a balance of 0 逍遥币.
 * Pay (act 5), the gate query (act 13) and every other act are refused, so nothing is ever paid.
 * <p>
 * Whoever needs it calls start(), points NetPay at 127.0.0.1:port through the app properties
 * payserver and payproxy, and calls stop() when done.
 */
public final class PayServerStandIn implements HttpHandler {
	private static HttpServer server;

	/**
	 * Starts the server on a free loopback port, once, and returns that port.
	 */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/payServer.do", new PayServerStandIn());
			server.start();
		}
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		DataInputStream in = new DataInputStream(exchange.getRequestBody());
		short act = in.readShort();
		byte result = 0;
		String msg;
		if (act == NetPay.ACT_LOGIN) {
			// name, pass
			String name = in.readUTF();
			result = 1;
			msg = "nickname=" + name + "\r\ncoin=0\r\ndiscount=100";
		} else if (act == NetPay.ACT_REGISTER) {
			// user, pass, machine, imsi (CoinService passes the nickname as imsi)
			String user = in.readUTF();
			in.readUTF();
			in.readUTF();
			String nickname = in.readUTF();
			result = 1;
			msg = "nickname=" + (nickname.equals("") ? user : nickname) + "\r\ncoin=0\r\ndiscount=100";
		} else if (act == NetPay.ACT_PAY) {
			msg = "逍遥币余额不足，购买失败";
		} else {
			msg = "服务暂不可用";
		}
		in.close();

		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bo);
		os.writeShort(act);
		os.writeByte(result);
		os.writeUTF(msg);
		byte[] answer = bo.toByteArray();
		exchange.sendResponseHeaders(200, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}
}
