/*
 * Helpers for a line-oriented text connection and for message text. InputStreamToString reads one
 * line from a stream and maps that line, or the exception raised while reading it, to a result for
 * the caller's read loop. The result is either a JSON-object line or a control word: "break",
 * "continue", "connectionResetByPeer" or "connectionTimedOut". formatCallContent turns telephone
 * markers in content into plain digits.
 */
package cn.net.torsalix.android.common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunction {
	/**
	 * 读取InputStream的一行并转换成String
	 * 
	 * @param is
	 * @return
	 */
	public static String InputStreamToString(InputStream is) throws IOException {
		String fin = null;
		try {
			// 逐字节读到换行为止：带缓冲的读取器会多读，紧接着到达的下一条消息会随它丢掉
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = is.read()) != -1 && b != '\n') {
				bytes.write(b);
			}
			StringBuffer sb = new StringBuffer();

			// At end of stream with nothing read, StringBuffer.append(null) stores the text
			// "null". So line is never null, and the end of stream is caught by the "null"
			// comparison below. Carriage returns are dropped to handle CRLF line endings.
			sb.append(b == -1 && bytes.size() == 0 ? null : new String(bytes.toByteArray()).replace("\r", ""));
			String line = sb.toString();

			Log.e("line", line);
			// Only lines that start with '{' and end with '}' are returned as data. A "null" line
			// means stop; any other line, blank or malformed, means skip and read again.
			if (line != null && !line.trim().equals("") && line.startsWith("{") && line.endsWith("}")) {
				fin = line;
			} else {
				if (line == null || line.equals("null")) {
					fin = "break";
				} else {
					fin = "continue";
				}
			}
		} catch (Exception ee) {
			// Exceptions are classified by their exact message text; unrecognised ones are logged
			// and treated as "continue".
			if (ee.getMessage().equals("Socket closed")) {
				fin = "break";
				return fin;
			} else if (ee.getMessage().equals("Connection reset by peer")) {
				fin = "connectionResetByPeer";
				return fin;
			} else if (ee.getMessage().equals("Connection timed out")) {
				fin = "connectionTimedOut";
				return fin;
			} else {
				ee.printStackTrace();
				System.out.println(ee.getMessage());
				fin = "continue";
			}
		}
		return fin;
	}


	/**
	 * 电话标记正则表达式替换
	 * 
	 * @param content
	 * @param mothedName
	 * @return
	 */

	public static String formatCallContent(String content, String mothedName) {
		if ((content == null) || (content.length() <= 0)) {
			return content;
		}
		// Matches markers of the form @{tel:digits} with 7 to 16 digits and replaces each with its
		// digits; for example, "call @{tel:01234567}" becomes "call 01234567". Digits contain no
		// '$' or '\', so appendReplacement inserts them literally.
		Pattern p = Pattern
				.compile("\\@\\{"+ "tel\\:" + "(\\d{7,16})\\}");

		Matcher m = p.matcher(content);

		StringBuffer sb = new StringBuffer();
		while (m.find()) {

			String repStr = String.format(
					"%s",
					m.group(1));
			Log.d("repStr", repStr);
			m.appendReplacement(sb, repStr);

		}
		m.appendTail(sb);
		content = sb.toString();
		return content;
	}

}
