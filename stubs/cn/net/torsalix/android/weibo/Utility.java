/*
 * Stand-in for the Sina Weibo SDK's Utility: sends one request to the Weibo API host (the
 * stand-in web server answers it) and returns the body.
 */
package cn.net.torsalix.android.weibo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utility {

	private static final String BOUNDARY = "7cd4a6d158c";

	private static Oauth2AccessTokenHeader sAuthorization;

	public static void setAuthorization(Oauth2AccessTokenHeader authorization) {
		sAuthorization = authorization;
	}

	/**
	 * A non-200 answer or a failed connection is a WeiboException. A POST with "pic" goes as
	 * multipart/form-data with that file.
	 */
	public static String openUrl(Context context, String url, String method,
			WeiboParameters params, Token token) throws WeiboException {
		try {
			String query = params.encodeUrl();
			boolean get = "GET".equals(method);
			HttpURLConnection conn = (HttpURLConnection) new URL(get
					&& query.length() > 0 ? url + "?" + query : url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(60000);
			if (sAuthorization != null && token != null) {
				conn.setRequestProperty("Authorization",
						sAuthorization.getWeiboAuthHeader(token));
			}
			if (!get) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				String pic = params.getValue("pic");
				if (pic == null) {
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					conn.getOutputStream().write(query.getBytes("UTF-8"));
				} else {
					conn.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + BOUNDARY);
					writeMultipart(new DataOutputStream(conn.getOutputStream()), query, pic);
				}
			}
			int code = conn.getResponseCode();
			InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
			String body = in == null ? "" : read(in);
			if (code != 200) {
				throw new WeiboException(code + " " + body);
			}
			return body;
		} catch (IOException e) {
			throw new WeiboException(e);
		}
	}

	private static void writeMultipart(DataOutputStream out, String query, String pic)
			throws IOException {
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
					+ kv[0] + "\"\r\n\r\n"
					+ java.net.URLDecoder.decode(kv[1], "UTF-8") + "\r\n").getBytes("UTF-8"));
		}
		File file = new File(pic);
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
		FileInputStream fin = new FileInputStream(file);
		byte[] buf = new byte[8192];
		for (int n; (n = fin.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		fin.close();
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
