/*
 * Stateless static helpers that drain a stream into a byte array, turn bytes into uppercase hex,
 * and wrap android.util.Base64 with fixed flags.
 */
package cn.net.torsalix.android.common.crypto.help;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 加解密用到的数据转换：流转字节数组、字节数组转十六进制串、Base64编码与解码
 */
public class DataTranslateHelper {

	/**
	 * 读出输入流的全部内容，流不关闭
	 */
	public static byte[] getByteFromStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		// read returns -1 only at end of stream, so a read of 0 bytes writes nothing and the loop
		// goes on.
		while ((count = inputStream.read(buffer)) >= 0) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	/**
	 * 字节数组转为大写十六进制串，每字节两位
	 */
	public static String byte2hex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xff maps a negative byte into 0..255: byte -1 gives "ff" and byte 10
			// gives "a", which is padded to "0a" and then uppercased to "0A".
			String hex = Integer.toHexString(b[i] & 0xff);
			if (hex.length() == 1) {
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * Base64编码，结果不换行
	 */
	public static String encryptBASE64(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Base64解码，忽略其中的换行
	 */
	public static byte[] decryptBASE64(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
