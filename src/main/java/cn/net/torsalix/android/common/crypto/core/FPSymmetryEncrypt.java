/*
 * Declares the symmetric cipher contract reached through FPCryptoFactory: making keys, encrypting
 * and decrypting strings, and encrypting or decrypting files. Overloads differ in how the key and
 * output are given: as a Key, a pass string, Base64 key text, or not at all.
 */
package cn.net.torsalix.android.common.crypto.core;

import java.io.File;
import java.io.InputStream;
import java.security.Key;

/**
 * 对称加密接口：密钥生成、字符串加解密（密文为Base64）和文件加解密。
 * 未设置密钥时实现类使用默认密钥
 */
public interface FPSymmetryEncrypt {

	/**
	 * Keys come from defaults, a length, a pass string or raw bytes.
	 */
	public Key generatorKey();
	public Key generatorKey(int keyLength);
	public Key generatorKey(String keyPass);
	public Key generatorKey(byte[] keyPassByte);

	/**
	 * These forms return the generated key as text rather than as a Key.
	 */
	public String generatorKeyStr();
	public String generatorKeyStr(String keyPass);

	/**
	 * These variants take a key file path, optionally with a pass.
	 */
	public Key generatorKeyFile(String keyFilePath);
	public Key generatorKeyFile(String keyFilePath, String keyPass);

	/**
	 * File encryption reports success as a boolean; overloads without a cipher path leave the
	 * output location to the implementation.
	 */
	public boolean encryptFile(String filePath);
	public boolean encryptFile(String filePath, Key key);
	public boolean encryptFile(String filePath, String cipherPath);
	public boolean encryptFile(String filePath, Key key, String cipherPath);
	public boolean encryptFile(String filePath, String keyPass, String cipherPath);
	public boolean encryptFile(File file, Key key);
	public boolean encryptFile(File file);
	public boolean encryptFile(InputStream fis, Key key, String cipherPath);
	public boolean encryptFile(InputStream fis, String cipherPath);
	/**
	 * This is the only encryptFile variant that returns a String rather than a success flag.
	 */
	public String encryptFile(InputStream is);

	public String encrypt(byte[] plainText, Key key);
	public String encrypt(String plainText, Key key);
	public String encrypt(String plainText);
	public String encrypt(String plainText, String keyPass);

	/**
	 * decrypt mirrors encrypt and takes either cipher text as a string or raw bytes.
	 */
	public String decrypt(String cipherText);
	public String decrypt(String cipherText, Key key);
	public String decrypt(String cipherText, String keyBase64Content);
	public String decrypt(byte[] cipherText, Key key);

	/**
	 * File decryption also returns a success flag, and the plain output path is optional.
	 */
	public boolean decryptFile(String cipherFilePath);
	public boolean decryptFile(String cipherFilePath, Key key);
	public boolean decryptFile(String cipherFilePath, Key key, String plainFilePath);
	public boolean decryptFile(String cipherFilePath, String plainFilePath);
	public boolean decryptFile(File cipherFile);
	public boolean decryptFile(File cipherFile, Key key);
	public boolean decryptFile(File cipherFile, Key key, String plainPath);
	public boolean decryptFile(File cipherFile, String keyBase64Content, String plainPath);
	public boolean decryptFile(InputStream fis, Key key, String plainPath);
	public boolean decryptFile(InputStream fis, String plainPath);

	public Key getKey();

	/**
	 * Gives the current key as Base64 text, the form that the keyBase64Content parameters take.
	 */
	public String getKeyEncodedBase64String();
}
