/*
 * Declares digest operations that take their input as a file path, File, stream, byte array or
 * string, some also taking a Key, and that return hex text.
 */
package cn.net.torsalix.android.common.crypto.core;

import java.io.File;
import java.io.InputStream;
import java.security.Key;

/**
 * 单向安全哈希加密（消息摘要）接口，结果为十六进制字符串
 */
public interface FPMessageDigest {

	public String encryptFile(String filePath);

	public String encryptFile(File file);

	public String encryptFile(InputStream inputStream);

	public String encrypt(byte[] plainText, Key key);

	public String encrypt(String plainText);

	public String encrypt(String plainText, Key key);
}
