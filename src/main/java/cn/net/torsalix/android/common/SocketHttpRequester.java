/*
 * Posts form fields and one file as multipart/form-data over a raw socket. The body is built in
 * three parts: a UTF-8 head holding every field followed by the file part header, then the file
 * bytes streamed from disk, then the closing boundary. Their lengths are summed up front for
 * Content-Length. Success means only that the status line carries 200.
 */
package cn.net.torsalix.android.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/**
 * 通过socket以multipart/form-data表单提交参数和文件
 */
public class SocketHttpRequester {

	/**
	 * 提交表单
	 * @param path 上传地址
	 * @param params 表单参数
	 * @param file 上传的文件
	 * @return 服务器返回200时为true
	 */
	public static boolean post(String path, Map<String, String> params, FormFile file) throws Exception {
		// The timestamp makes the boundary differ on each call.
		final String BOUNDARY = "---------------------------" + System.currentTimeMillis();
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			text.append("--").append(BOUNDARY).append("\r\n");
			text.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
			text.append(entry.getValue()).append("\r\n");
		}
		// 没有给出类型的文件按二进制流提交
		String contentType = file.getContentType();
		if (contentType == null || contentType.trim().equals("")) {
			contentType = "application/octet-stream";
		}
		text.append("--").append(BOUNDARY).append("\r\n");
		text.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
				.append("\"; filename=\"").append(file.getFilname()).append("\"\r\n");
		text.append("Content-Type: ").append(contentType).append("\r\n\r\n");
		byte[] head = text.toString().getBytes("UTF-8");
		byte[] end = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
		// For example, a 100-byte head, a 2,000-byte file and a 50-byte end give a Content-Length
		// of 2150; the request line and headers are not counted.
		long length = head.length + file.getFile().length() + end.length;

		URL url = new URL(path);
		// URLs without an explicit port use 80.
		int port = url.getPort() == -1 ? 80 : url.getPort();
		Socket socket = new Socket(InetAddress.getByName(url.getHost()), port);
		try {
			OutputStream out = socket.getOutputStream();
			// An empty path becomes /, and getFile keeps any query string.
			String request = "POST " + (url.getFile().equals("") ? "/" : url.getFile()) + " HTTP/1.1\r\n"
					+ "Host: " + url.getHost() + ":" + port + "\r\n"
					+ "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n"
					+ "Content-Length: " + length + "\r\n"
					+ "Connection: close\r\n\r\n";
			out.write(request.getBytes("UTF-8"));
			out.write(head);
			InputStream in = new FileInputStream(file.getFile());
			try {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.write(end);
			out.flush();
			// 状态行形如 HTTP/1.1 200 OK
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String status = reader.readLine();
			// HTTP/1.1 200 OK splits into three parts whose second is 200; a closed connection
			// gives null and returns false.
			return status != null && status.split(" ").length > 1 && status.split(" ")[1].equals("200");
		} finally {
			socket.close();
		}
	}
}
