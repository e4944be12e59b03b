/*
 * 在线咨询聊天服务器的替身（stand-in）。真正的聊天服务器无法获得，这里按 socket/ 包中的类
 * （ClientThread、ListenerSocket、Msg、SendTextMsgThread、UploadFileThread、DownloadFileThread）
 * 和 ConsultingActivity.loginChat 写一个能用的小服务器：
 *
 * TCP（127.0.0.1:9001，即 im_port）：每行一个JSON对象。
 *  - 连接后的第一行是登录：{"mid":"会员ID","sname":"名称"}（socket.Use）。
 *    客服以同样的一行登录，另加 "agent":true。
 *  - 会员登录时若有客服在线，回复 pass "1"，sendId/sendName 为分配的客服，receiveId 为会员自己，
 *    sendType "2"（Msg(String) 会把两边对调）；没有客服时回复 pass "1" 但不带客服（应用显示"服务繁忙"）并断开。
 *    缺少 mid 的登录回复 pass "0" 并断开。
 *  - 之后收到的每一行按 receiveId 转发给对方，sendId/sendName 换成发送方，sendType 改为 "2"。
 *    客服发给会员的消息需带 "msgType":"1"（文本再带 "contentType":"0"）；
 *    客服发 {"pass":"4","receiveId":会员ID} 可结束该会员的咨询。
 *  - 客服断开时，他的会员被转接给另一位在线客服（pass "5"，Contant.CHANGE_SERV），
 *    没有其他客服时收到 pass "4"（Contant.CHAT_EXIT，咨询结束）。
 *
 * HTTP（127.0.0.1:9002，即 im_web_root 与 im_web_root_upload）：
 *  - POST /im/upload：multipart 表单，字段 msgJsonStr（消息JSON）和文件字段；文件按 contentType 存入
 *    imphotos/、imaudios/、imfiles/（Contant.getDownLoadDir），消息补上 filePath、fileLength 后转发给接收方。
 *  - 其余 /im/子目录/文件名 的请求返回所存的文件（DownloadFileThread 的下载地址）。
 *
 * 测试中用 ChatServer.start() / stop()；命令行用 main()。
 */
package chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatServer {

	/** 与 res/values/strings_chat.xml 的 im_port 一致 */
	public static final int PORT = 9001;
	/** 与 im_web_root、im_web_root_upload 的端口一致 */
	public static final int HTTP_PORT = 9002;
	private static final String ROOT = "/im/";
	private static final String UPLOAD = "/im/upload";

	private static ServerSocket serverSocket;
	private static HttpServer http;
	private static File fileDir;
	private static final AtomicLong fileSeq = new AtomicLong();
	/** 在线的会员和客服：ID -> 连接 */
	private static final Map<String, Conn> online = new LinkedHashMap<String, Conn>();
	/** 会员ID -> 为他服务的客服 */
	private static final Map<String, Conn> agentOf = new HashMap<String, Conn>();

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("聊天服务器: tcp 127.0.0.1:" + PORT + ", http://127.0.0.1:" + HTTP_PORT + ROOT
				+ ", 文件目录 " + fileDir);
	}

	public static synchronized void start() throws IOException {
		if (serverSocket != null) {
			return;
		}
		if (fileDir == null) {
			fileDir = Files.createTempDirectory("chat-files").toFile();
		}
		InetAddress local = InetAddress.getByName("127.0.0.1");
		serverSocket = new ServerSocket(PORT, 50, local);
		http = HttpServer.create(new InetSocketAddress(local, HTTP_PORT), 0);
		http.createContext(ROOT, new FileHandler());
		http.start();
		final ServerSocket ss = serverSocket;
		new Thread("chat-accept") {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						Thread t = new Thread("chat-conn") {
							public void run() {
								serve(s);
							}
						};
						t.setDaemon(true);
						t.start();
					} catch (IOException e) {
						// stop() 关闭了监听
					}
				}
			}
		}.start();
	}

	public static synchronized void stop() {
		if (serverSocket == null) {
			return;
		}
		try {
			serverSocket.close();
		} catch (IOException e) {
		}
		http.stop(0);
		List<Conn> all;
		synchronized (online) {
			all = new ArrayList<Conn>(online.values());
			online.clear();
			agentOf.clear();
		}
		for (Conn c : all) {
			c.close();
		}
		serverSocket = null;
		http = null;
	}

	/** 一个登录了的连接 */
	private static class Conn {
		final Socket socket;
		final String id;
		final String name;
		final boolean agent;
		final OutputStream out;

		Conn(Socket socket, String id, String name, boolean agent) throws IOException {
			this.socket = socket;
			this.id = id;
			this.name = name;
			this.agent = agent;
			this.out = socket.getOutputStream();
		}

		synchronized void send(JSONObject js) {
			try {
				out.write((js.toJSONString() + "\n").getBytes("UTF-8"));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private static void serve(Socket s) {
		Conn c = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			JSONObject login = readJson(in);
			if (login == null) {
				s.close();
				return;
			}
			String mid = login.getString("mid");
			if (mid == null || mid.trim().equals("")) {
				JSONObject refuse = new JSONObject();
				refuse.put("pass", "0");
				new Conn(s, "", "", false).send(refuse);
				s.close();
				return;
			}
			c = new Conn(s, mid.trim(), login.getString("sname"), login.getBooleanValue("agent"));
			JSONObject reply = new JSONObject();
			reply.put("pass", "1");
			reply.put("sendType", "2");
			reply.put("receiveId", c.id);
			reply.put("receiveName", c.name);
			Conn old;
			synchronized (online) {
				if (!c.agent) {
					Conn agent = firstAgent(null);
					if (agent == null) {
						// 无空闲客服：应用显示"服务繁忙"，连接不再使用
						c.send(reply);
						s.close();
						return;
					}
					agentOf.put(c.id, agent);
					reply.put("sendId", agent.id);
					reply.put("sendName", agent.name);
				}
				old = online.put(c.id, c);
			}
			// 同一ID重新登录时旧连接作废
			if (old != null) {
				old.close();
			}
			c.send(reply);
			JSONObject js;
			while ((js = readJson(in)) != null) {
				js.put("sendId", c.id);
				js.put("sendName", c.name);
				relay(js);
			}
		} catch (IOException e) {
			// 连接断开
		} finally {
			if (c != null) {
				leave(c);
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 读下一行JSON；客户端的紧急数据字节等非JSON内容被跳过。流结束时为null。
	 */
	private static JSONObject readJson(BufferedReader in) throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			int i = line.indexOf('{');
			if (i < 0) {
				continue;
			}
			try {
				return JSON.parseObject(line.substring(i));
			} catch (RuntimeException e) {
				// 不是JSON的行
			}
		}
		return null;
	}

	/** 在线的客服中的第一位（不算except） */
	private static Conn firstAgent(Conn except) {
		for (Conn a : online.values()) {
			if (a.agent && a != except) {
				return a;
			}
		}
		return null;
	}

	/** 按receiveId转给对方，对方读到时自己是接收者 */
	private static void relay(JSONObject js) {
		Conn to;
		synchronized (online) {
			to = online.get(js.getString("receiveId"));
		}
		if (to != null) {
			js.put("sendType", "2");
			to.send(js);
		}
	}

	private static void leave(Conn c) {
		Map<Conn, Conn> moved = new LinkedHashMap<Conn, Conn>();
		synchronized (online) {
			if (online.get(c.id) != c) {
				return;
			}
			online.remove(c.id);
			agentOf.remove(c.id);
			if (c.agent) {
				Conn next = firstAgent(c);
				for (Iterator<Map.Entry<String, Conn>> it = agentOf.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, Conn> e = it.next();
					if (e.getValue() == c) {
						moved.put(online.get(e.getKey()), next);
						if (next == null) {
							it.remove();
						} else {
							e.setValue(next);
						}
					}
				}
			}
		}
		// 客服离开：转接（pass 5）或结束咨询（pass 4）
		for (Map.Entry<Conn, Conn> e : moved.entrySet()) {
			Conn client = e.getKey();
			Conn next = e.getValue();
			JSONObject js = new JSONObject();
			js.put("sendType", "2");
			js.put("receiveId", client.id);
			js.put("receiveName", client.name);
			if (next != null) {
				js.put("pass", "5");
				js.put("sendId", next.id);
				js.put("sendName", next.name);
			} else {
				js.put("pass", "4");
			}
			client.send(js);
		}
	}

	/** 子目录与 Contant.getDownLoadDir 相同 */
	private static String subDir(String contentType) {
		if ("1".equals(contentType)) {
			return "imphotos/";
		}
		if ("2".equals(contentType)) {
			return "imaudios/";
		}
		if ("3".equals(contentType)) {
			return "imfiles/";
		}
		return "";
	}

	private static class FileHandler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			try {
				String path = ex.getRequestURI().getPath();
				if (path.equals(UPLOAD)) {
					upload(ex);
				} else {
					// FileUtil.download 设了 doOutput，请求可能是POST，所以不看请求方法
					download(ex, path.substring(ROOT.length()));
				}
			} finally {
				ex.close();
			}
		}
	}

	private static void download(HttpExchange ex, String name) throws IOException {
		File f = new File(fileDir, name);
		if (!f.isFile() || !f.getCanonicalPath().startsWith(fileDir.getCanonicalPath() + File.separator)) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.sendResponseHeaders(200, f.length());
		InputStream in = new FileInputStream(f);
		try {
			copy(in, ex.getResponseBody());
		} finally {
			in.close();
		}
	}

	private static void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher bm = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (bm == null || !bm.find()) {
			ex.sendResponseHeaders(400, -1);
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(ex.getRequestBody(), body);
		String msgJson = null;
		String fileName = null;
		byte[] data = null;
		for (Object[] part : parts(body.toByteArray(), bm.group(1))) {
			String name = (String) part[0];
			if (part[1] != null) {
				fileName = (String) part[1];
				data = (byte[]) part[2];
			} else if ("msgJsonStr".equals(name)) {
				msgJson = new String((byte[]) part[2], "UTF-8").trim();
			}
		}
		JSONObject js = null;
		try {
			js = msgJson == null ? null : JSON.parseObject(msgJson);
		} catch (RuntimeException e) {
		}
		if (js == null || data == null) {
			ex.sendResponseHeaders(400, -1);
			return;
		}
		String dir = subDir(js.getString("contentType"));
		int dot = fileName.lastIndexOf('.');
		String stored = System.currentTimeMillis() + "_" + fileSeq.incrementAndGet()
				+ (dot >= 0 ? fileName.substring(dot) : "");
		File target = new File(fileDir, dir + stored);
		target.getParentFile().mkdirs();
		FileOutputStream fo = new FileOutputStream(target);
		try {
			fo.write(data);
		} finally {
			fo.close();
		}
		js.put("filePath", stored);
		js.put("fileLength", String.valueOf(data.length));
		js.put("cotainFile", true);
		if (js.getString("fileName") == null) {
			js.put("fileName", stored);
		}
		relay(js);
		ex.sendResponseHeaders(200, -1);
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** multipart表单的各部分：{字段名, 文件名或null, 内容}；WebServer 也用它 */
	public static List<Object[]> parts(byte[] body, String boundary) throws IOException {
		List<Object[]> list = new ArrayList<Object[]>();
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		byte[] blank = "\r\n\r\n".getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
			int headEnd = indexOf(body, blank, pos);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				break;
			}
			String head = new String(body, pos + delim.length, headEnd - pos - delim.length, "UTF-8");
			Matcher n = NAME.matcher(head);
			Matcher f = FILENAME.matcher(head);
			list.add(new Object[] { n.find() ? n.group(1) : null, f.find() ? f.group(1) : null,
					Arrays.copyOfRange(body, headEnd + 4, next - 2) });
			pos = next;
		}
		return list;
	}

	private static int indexOf(byte[] data, byte[] find, int from) {
		for (int i = from; i <= data.length - find.length; i++) {
			int j = 0;
			while (j < find.length && data[i + j] == find[j]) {
				j++;
			}
			if (j == find.length) {
				return i;
			}
		}
		return -1;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
