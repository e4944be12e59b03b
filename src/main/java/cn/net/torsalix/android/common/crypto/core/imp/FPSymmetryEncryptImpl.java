/*
 * Provides symmetric encryption of strings, byte arrays, streams and files, plus key generation,
 * through the JCA/JCE classes Cipher, KeyGenerator and SecretKeyFactory. Every overload funnels
 * into a few core paths: generatorKey variants build a key, encrypt/decrypt turn text into Base64
 * ciphertext and back via basicEncrypt/basicDecrypt, and the file and stream overloads end in
 * encryptFile(InputStream, String) or decryptFile(InputStream, String). All paths share the
 * mutable desKey field. Any call that is given a key stores it there, and later calls on the same
 * instance reuse it. When no key has been set, a key is derived from a fixed passphrase literal.
 * Failures surface as FPCryptException.
 */
package cn.net.torsalix.android.common.crypto.core.imp;

import cn.net.torsalix.android.common.crypto.core.FPSymmetryEncrypt;
import cn.net.torsalix.android.common.crypto.exception.FPCryptException;
import cn.net.torsalix.android.common.crypto.help.DataTranslateHelper;
import cn.net.torsalix.android.common.crypto.help.FileOperationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * 功能描述：对称加密的实现
 *
 * 使用说明：
 *		1、本类默认对称加密体制为DES，默认生成的密钥长度为56；
 *		2、采用jca/jce的api进行实现；
 *		3、默认密钥算法与加密算法相同；
 *		4、请使用getInstance方法生成对象。
 */

public class FPSymmetryEncryptImpl implements FPSymmetryEncrypt {

	/**
	 * 加密算法
	 */
	private String algorithm;
	/**
	 * 加密算法所用的加密机
	 */
	private String provider = null;
	/**
	 * 默认的加密算法
	 */
	private static final String default_algorithm = "DES";

	/**
	 * 所用的加密/解密器
	 */
	private Cipher ecipher, descipher;

	/**
	 * The current key shared by every operation. Key-taking overloads and all generatorKey
	 * variants overwrite it, and it stays in place for later calls. It is null until one of those
	 * runs or a lazy default is derived.
	 */
	private Key desKey;

	public String getProvider() {
		return provider;
	}

	/**
	 * 设置密钥所用的算法提供商
	 *
	 * @param provider
	 *            ：密钥算法提供商
	 */
	public void setProvider(String provider) {
		// A null provider makes every lookup that checks it use the platform's default provider
		// search. The string encrypt/decrypt path (basicEncrypt, basicDecrypt) resolves its Cipher
		// without consulting this field.
		this.provider = provider;
	}

	public static FPSymmetryEncrypt getInstance() {
		// Uses "DES", so the key-from-bytes path goes through DESKeySpec and SecretKeyFactory
		// rather than a raw SecretKeySpec.
		return getInstance(default_algorithm);
	}

	public static FPSymmetryEncrypt getInstance(String algorithm) {
		// The instance starts with no key and no provider. The key appears only after a
		// generatorKey call or when an operation first needs one.
		FPSymmetryEncryptImpl symmetryEncrypt = new FPSymmetryEncryptImpl();
		// 设置加密算法
		symmetryEncrypt.setAlgorithm(algorithm);
		return symmetryEncrypt;
	}

	/**
	 * 获得对称加密的实现类。
	 *
	 * @param algorithm
	 *            加密算法
	 * @param provider
	 *            算法提供商
	 */
	public static FPSymmetryEncrypt getInstance(String algorithm, String provider) {
		// A null provider here behaves exactly like the two-argument factory.
		FPSymmetryEncryptImpl symmetryEncrypt = new FPSymmetryEncryptImpl();
		symmetryEncrypt.setAlgorithm(algorithm);
		symmetryEncrypt.setProvider(provider);
		return symmetryEncrypt;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * 设置加密算法。
	 *
	 * @param algorithm
	 *            加密算法
	 */
	public void setAlgorithm(String algorithm) {
		// The name is used both as the key algorithm and as the Cipher transformation, so a bare
		// name such as "DES" gets the provider's default mode and padding.
		this.algorithm = algorithm;
	}

	/**
	 * 根据加密算法生成一个密钥，默认密钥长度为56；
	 */
	@Override
	public Key generatorKey() {
		// Writes the default back into the field, so later Cipher lookups use "DES" as well, not
		// only this key generation.
		if (algorithm == null || "".equals(algorithm)) {
			algorithm = default_algorithm;
		}
		// 生成算法的密钥；
		KeyGenerator keyGen = null;
		try {
			// The two checked lookup failures are translated into FPCryptException with distinct
			// messages.
			if (provider == null) {
				keyGen = KeyGenerator.getInstance(algorithm);
			} else {
				keyGen = KeyGenerator.getInstance(algorithm, provider);
			}

		} catch (NoSuchAlgorithmException e) {
			// 找不到加密算法
			throw new FPCryptException("【FP】没有对应的加密算法！", e);
		} catch (NoSuchProviderException e) {
			throw new FPCryptException("【FP】没有对应的密钥提供者！", e);
		}

		// The size is fixed at 56 bits whatever algorithm is configured; the overload below takes
		// the size from the caller.
		keyGen.init(56); // 密钥长度为56
		SecretKey sekey = keyGen.generateKey(); // 生成密钥
		// The new key replaces any key previously set on this instance.
		desKey = sekey;
		return sekey;
	}

	/**
	 * 生成密钥，密钥长度由本函数的入参决定
	 *
	 * @param keyLength
	 *            ：密钥长度
	 */
	@Override
	public Key generatorKey(int keyLength) {
		if (algorithm == null || "".equals(algorithm)) {
			algorithm = default_algorithm;
		}
		// 生成算法的密钥;
		KeyGenerator keyGen = null;
		try {
			if (provider == null) {
				keyGen = KeyGenerator.getInstance(algorithm);
			} else {
				keyGen = KeyGenerator.getInstance(algorithm, provider);
			}

		} catch (NoSuchAlgorithmException e) {
			// 找不到加密算法
			throw new FPCryptException("【FP】没有对应的加密算法！", e);
		} catch (NoSuchProviderException e) {
			throw new FPCryptException("【FP】没有对应的密钥提供者！", e);
		}

		// The same lookup as the no-argument form, except that the caller chooses the bit length
		// passed to init.
		keyGen.init(keyLength); // 密钥长度
		SecretKey sekey = keyGen.generateKey(); // 生成密钥
		desKey = sekey;
		return sekey;
	}

	/**
	 * 简单的密钥生成算法。<br>
	 * 注意，使用该函数生成密钥后，原有的密钥会被替代掉
	 *
	 * @param keyPass
	 *            ：密钥密码；注意密钥密码最大长度为8个字节，多余部分会被截掉。
	 */
	@Override
	public Key generatorKey(String keyPass) {
		try {
			// A null or empty passphrase is replaced by a fixed literal, so it still yields a
			// deterministic key rather than failing.
			if (keyPass == null || "".equals(keyPass)) {
				keyPass = "KEY_PLACEHOLDER";
			}

			// Uses the platform default charset. On the DES path only the first 8 bytes matter,
			// and fewer than 8 bytes make DESKeySpec throw, which is wrapped below.
			byte[] keyPassByte = keyPass.getBytes();
			return generatorKey(keyPassByte);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 根据字节数组生成一把密钥
	 *
	 * @param keyPassByte
	 *            : 密钥的字节数组
	 * @return 新的密钥
	 */

	@Override
	public Key generatorKey(byte[] keyPassByte) {
		try {
			// The match ignores case, so "des" also takes the factory path. Any other algorithm
			// uses the bytes directly as the key; for example, 16 bytes with "AES" give a 128-bit
			// key.
			if (!default_algorithm.equalsIgnoreCase(algorithm)) {
				Key rawKey = new SecretKeySpec(keyPassByte, algorithm);
				this.desKey = rawKey;
				return rawKey;
			}
			// DESKeySpec reads the first 8 bytes of the array. With a 20-byte array, bytes 8 to 19
			// are ignored, and an array shorter than 8 bytes throws InvalidKeyException.
			DESKeySpec keySpec = new DESKeySpec(keyPassByte);
			SecretKeyFactory factory = null;
			if (provider == null) {
				factory = SecretKeyFactory.getInstance(algorithm);
			} else {
				factory = SecretKeyFactory.getInstance(algorithm, provider);
			}

			// The factory turns the spec into a provider SecretKey, which becomes the instance key
			// just as the raw-key branch does.
			Key key = factory.generateSecret(keySpec);
			this.desKey = key;
			return key;
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：根据所设置的加密算法生成一个密钥，使用默认的密钥长度，生成的密钥使用base64编码后进行返回。
	 */
	@Override
	public String generatorKeyStr() {
		try {
			// Generates a fresh 56-bit key, so this call also replaces the instance key before
			// returning its Base64 encoding.
			Key key = generatorKey();
			return getKeyBase64Content(key);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：简单的密钥生成算法，使用该算法生成的密钥可能会有重复。生成的密钥使用base64编码后进行返回。
	 *
	 * @param keyPass
	 *            密码
	 */
	@Override
	public String generatorKeyStr(String keyPass) {
		try {
			// The same passphrase always yields the same key, which is why keys produced this way
			// can repeat.
			Key key = generatorKey(keyPass);
			return getKeyBase64Content(key);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：根据所设置的加密算法生成一个密钥，并将该密钥写入指定的文件中；默认密钥长度为56；
	 *
	 * @param keyFilePath
	 */
	@Override
	public Key generatorKeyFile(String keyFilePath) {

		// The key becomes the instance key even if writing the file then fails.
		try {
			// 生成密钥；
			Key key = this.generatorKey();
			// 写密钥到指定的文件；
			FileOperationHelper.writeKeyToFile(keyFilePath, key);
			return key;
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：简单的密钥生成算法，使用该算法生成的密钥可能会有重复。
	 *
	 * 使用说明：生成的密钥会写入文件
	 *
	 * @param keyFilePath
	 *            密钥文件存放位置
	 * @param keyPass
	 *            密钥密码
	 */
	@Override
	public Key generatorKeyFile(String keyFilePath, String keyPass) {
		// 生成密钥；
		Key key = generatorKey(keyPass);
		// 写入密钥文件；
		FileOperationHelper.writeKeyToFile(keyFilePath, key);
		// Unlike the other overloads, exceptions from key derivation or the file write propagate
		// here without an extra wrapper.
		return key;
	}

	/**
	 * 功能描述：使用默认密钥对指定路径下的文件进行加密
	 *
	 * @param filePath
	 *            ：需要加密的文件路径；
	 */
	@Override
	public boolean encryptFile(String filePath) {

		// The output goes next to the input with ".fs" appended, using whatever key the instance
		// already holds.
		File file = new File(filePath);

		return encryptFile(file);
	}

	/**
	 * 功能描述：使用指定密钥对指定路径下的文件进行加密
	 *
	 * @param filePath
	 *            ：需要加密的文件路径
	 * @param key
	 *            ：密钥
	 */
	@Override
	public boolean encryptFile(String filePath, Key key) {

		try {
			// The key is stored before the file checks run, so it stays set even if the file is
			// missing.
			desKey = key;
			File file = new File(filePath);
			return encryptFile(file);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：使用默认密钥对指定路径下的文件进行加密并将加密后的文件存储在指定路径下
	 *
	 * @param filePath
	 *            ：需要加密的文件路径
	 * @param cipherPath
	 */
	@Override
	public boolean encryptFile(String filePath, String cipherPath) {
		FileInputStream fis = null;
		try {
			try {
				// The nested try wraps any failure, and the outer finally always closes the input.
				// An IOException on close replaces any exception already being thrown.
				fis = new FileInputStream(new File(filePath));
				return encryptFile(fis, cipherPath);
			} catch (Exception e) {
				throw new FPCryptException(e);
			}
		} finally {
			// The close check matters because the FileInputStream constructor can fail before fis
			// is assigned.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {

					throw new FPCryptException(e);
				}
			}
		}
	}

	/**
	 * 功能描述：使用指定密钥对指定路径下的文件进行加密并将加密后的文件存储在指定路径下
	 *
	 * @param filePath
	 *            ：需要加密的文件路径
	 * @param key
	 *            ：密钥
	 * @param cipherPath
	 *            ：加密后的文件存储路径
	 */
	@Override
	public boolean encryptFile(String filePath, Key key, String cipherPath) {
		FileInputStream fis = null;
		try {
			try {
				fis = new FileInputStream(new File(filePath));
				// The key is set only after the input opens, so a missing file leaves the previous
				// key in place.
				desKey = key;
				return encryptFile(fis, cipherPath);
			} catch (Exception e) {
				throw new FPCryptException(e);
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {

					throw new FPCryptException(e);
				}
			}
		}

	}

	/**
	 * 功能描述：使用指定密钥对指定路径下的文件进行加密并将加密后的文件存储在指定路径下
	 *
	 * @param filePath
	 *            ：需要加密的文件路径；
	 * @param keyPass
	 *            ：密钥密码；
	 * @param cipherPath
	 *            ：加密后的文件存储路径
	 */
	@Override
	public boolean encryptFile(String filePath, String keyPass, String cipherPath) {
		// 生成密钥；
		Key key = generatorKey(keyPass);

		// The passphrase-derived key replaces the instance key before the file is encrypted.
		return encryptFile(filePath, key, cipherPath);
	}

	/**
	 * 功能描述：使用指定密钥对指定文件进行加密
	 *
	 * @param file
	 *            ：需要加密的文件
	 * @param key
	 *            ：密钥
	 */
	@Override
	public boolean encryptFile(File file, Key key) {

		// A null file returns false rather than throwing, while a missing path or a directory
		// throws.
		if (file == null) {
			return false;
		}

		// This exception is thrown before the try, so it is not wrapped a second time here.
		if (!file.exists() || file.isDirectory()) {
			throw new FPCryptException("文件（" + file.getPath() + "）不存在！");
		}
		try {
			desKey = key;
			return encryptFile(file);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：使用本类的密钥（未设置时使用默认密钥）对指定文件进行加密
	 *
	 * 使用说明：加密后文件名会在原文件基础上加上".fs"后缀
	 *
	 * @param file
	 *            ：需要加密的文件
	 */
	@Override
	public boolean encryptFile(File file) {
		FileInputStream fis = null;
		try {
			boolean encrypt_result = false;

			if (file == null) {
				return false;
			}

			if (!file.exists() || file.isDirectory()) {
				throw new FPCryptException("文件（" + file.getPath() + "）不存在！");
			}

			try {
				// A lazily derived default key keeps later decryptFile calls on this instance able
				// to reverse the result.
				if (desKey == null) {
					desKey = this.generatorKey("KEY_PLACEHOLDER");
				}
				fis = new FileInputStream(file);
				// For example, "/data/a.txt" becomes "/data/a.txt.fs", which decryptFile(File)
				// maps back to "/data/a.txt" by stripping the last extension.
				String cipherFilePath = file.getPath() + ".fs";
				encrypt_result = this.encryptFile(fis, cipherFilePath);
			} catch (Exception e) {
				throw new FPCryptException(e);
			}
			return encrypt_result;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {

					throw new FPCryptException(e);
				}
			}
		}
	}

	/**
	 * 功能描述：使用指定密钥对文件输入流进行加密
	 *
	 * @param fis
	 *            ：文件输入流，对文件输入流进行加密操作
	 * @param key
	 *            ：加密的密钥
	 * @param cipherPath
	 *            ：文件输入流加密后存储的文件路径
	 */
	@Override
	public boolean encryptFile(InputStream fis, Key key, String cipherPath) {
		// Closing the stream is left to the caller.
		desKey = key;
		return encryptFile(fis, cipherPath);
	}

	/**
	 * 功能描述：使用本类中的密钥对文件输入流进行加密。
	 *
	 * 使用说明：本方法使用的密钥可以是默认密钥，也可以是指定密钥，未设置密钥时使用默认密钥
	 *
	 * @param fis
	 *            ：文件输入流，对文件输入流进行加密操作
	 * @param cipherPath
	 *            ：文件输入流加密后存储的文件路径
	 */
	@Override
	public boolean encryptFile(InputStream fis, String cipherPath) {

		FileOutputStream fos = null;
		CipherOutputStream cout = null;

		try {
			try {
				File outFile = new File(cipherPath);
				// Opening the output first creates or truncates the target file even if cipher
				// setup then fails. initCipher then rebuilds ecipher with the current key on every
				// call.
				fos = new FileOutputStream(outFile);
				// 初始化加密器
				this.initCipher();
				// 获得加密流
				cout = new CipherOutputStream(fos, ecipher);
				// Copies in 1024-byte chunks until read returns -1. Each chunk is encrypted as it
				// passes through the CipherOutputStream.
				byte[] buf = new byte[1024];
				int numRead = 0;
				while ((numRead = fis.read(buf)) >= 0) {
					cout.write(buf, 0, numRead);
				}

				return true;
			} catch (Exception e) {
				throw new FPCryptException(e);
			}
		} finally {
			try {
				// The cipher stream must close first: its close runs doFinal and writes the final
				// padded block, and it also closes fos, so the second close has no further effect.
				if (cout != null) {
					cout.close();
				}

				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				throw new FPCryptException(e);
			}

		}
	}

	/**
	 * 功能描述：使用本类的密钥对输入流进行加密，并进行Base64编码，返回Base64格式编码值
	 *
	 * @param is
	 *            ：输入流
	 */
	@Override
	public String encryptFile(InputStream is) {
		try {
			// Reads the whole stream into memory, then encrypts it in one doFinal call, and
			// returns Base64 text instead of writing a file.
			byte[] input = DataTranslateHelper.getByteFromStream(is);
			byte[] encryptInput = basicEncrypt(input);

			return DataTranslateHelper.encryptBASE64(encryptInput);
		} catch (Exception e) {

			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：使用指定密钥对字节数组内容进行加密
	 *
	 * @param plainText
	 *            ：需加密的内容
	 * @param key
	 *            ：指定的密钥
	 * @return base64格式的密文
	 */
	@Override
	public String encrypt(byte[] plainText, Key key) {
		// Only null returns null here; an empty array becomes an empty string, which
		// encrypt(String) also maps to null.
		if (plainText == null) {
			return null;
		}
		desKey = key;
		// The bytes go through a String in the platform default charset, and encrypt(String)
		// encodes them back with the same charset.
		String encryptData = new String(plainText);
		return this.encrypt(encryptData);
	}

	/**
	 * 功能描述：使用指定密钥对字符串内容进行加密
	 *
	 * @param plainText
	 *            ：需加密的字符串内容
	 * @param key
	 *            ：指定的密钥
	 * @return base64格式的密文
	 */
	@Override
	public String encrypt(String plainText, Key key) {
		try {
			// Null and empty input both return null without touching the key, so the key passed in
			// is not stored in that case.
			if (plainText == null || "".equals(plainText)) {
				return null;
			}
			desKey = key;
			return this.encrypt(plainText);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：使用默认密钥对字符串内容进行加密
	 *
	 * @param plainText
	 *            ：需加密的字符串内容
	 * @return base64格式的密文
	 */
	@Override
	public String encrypt(String plainText) {
		try {
			if (plainText == null || "".equals(plainText)) {
				return null;
			}
			// The lazily derived key is stored in desKey by generatorKey itself, so the return
			// value is not needed here.
			if (desKey == null) {
				this.generatorKey("KEY_PLACEHOLDER");
			}
			// The plaintext is encoded with the platform default charset; decrypt uses the same
			// default to rebuild the string.
			byte[] encryptByte = plainText.getBytes();

			byte[] encryptedByte = basicEncrypt(encryptByte);

			// The Base64 text is what decrypt(String) expects, so the two calls round-trip when
			// the key and charset are the same.
			return DataTranslateHelper.encryptBASE64(encryptedByte);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：使用指定密钥对字符串内容进行加密
	 *
	 * @param plainText
	 *            ：需加密的字符串内容
	 * @param keyPass
	 *            ：密钥密码
	 * @return base64格式的密文
	 */
	@Override
	public String encrypt(String plainText, String keyPass) {
		try {
			// The derived key is passed through encrypt(String, Key), which stores it again, so it
			// stays as the instance key afterwards.
			Key key = generatorKey(keyPass);

			return encrypt(plainText, key);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：使用默认密钥对密文进行解密
	 *
	 * @param cipherText
	 *            ：需要进行解密的密文
	 * @return 解密后的明文
	 */
	@Override
	public String decrypt(String cipherText) {
		try {
			if (cipherText == null || "".equals(cipherText)) {
				return null;
			}
			// Uses the same passphrase-derived default as encrypt, so text encrypted without a key
			// can be decrypted without one.
			if (desKey == null) {
				this.generatorKey("KEY_PLACEHOLDER");
			}

			// The input must be Base64 of raw cipher bytes; a malformed value or a wrong key fails
			// in decoding or in doFinal and is wrapped.
			byte[] input = DataTranslateHelper.decryptBASE64(cipherText);

			return new String(basicDecrypt(input));
		} catch (Exception e) {
			throw new FPCryptException(e);

		}
	}

	/**
	 * 功能描述：使用指定密钥对密文进行解密
	 *
	 * @param cipherText
	 *            ：需要进行解密的密文
	 * @param key
	 *            ：密钥
	 * @return 解密后的明文
	 */
	@Override
	public String decrypt(String cipherText, Key key) {
		// A null key returns null without changing the stored key; an empty ciphertext falls
		// through to decrypt(String), which also returns null.
		if (cipherText == null || key == null) {
			return null;
		}

		this.desKey = key;
		return this.decrypt(cipherText);
	}

	/**
	 * 功能描述：使用指定密钥对密文进行解密
	 *
	 * @param cipherText
	 *            ：需要进行解密的密文
	 * @param keyBase64Content
	 *            ：密钥的Base64编码的密钥文件内容
	 * @return 解密后的明文
	 */
	@Override
	public String decrypt(String cipherText, String keyBase64Content) {
		try {
			// The decoded bytes go through generatorKey(byte[]), so for DES they become a
			// DESKeySpec key and for other algorithms a raw SecretKeySpec.
			byte[] keyByte = DataTranslateHelper.decryptBASE64(keyBase64Content);

			Key key = generatorKey(keyByte);

			return decrypt(cipherText, key);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：使用指定密钥对字节码进行解密
	 *
	 * @param cipherText
	 *            ：需要进行解密的字节码
	 * @param key
	 *            ：密钥
	 * @return 解密后的明文
	 */
	@Override
	public String decrypt(byte[] cipherText, Key key) {

		if (cipherText == null || key == null) {
			return null;
		}

		this.desKey = key;
		// The array is read as the characters of Base64 ciphertext, as encrypt produces, not as
		// raw cipher bytes.
		String decryptText = new String(cipherText);
		return this.decrypt(decryptText);
	}

	/**
	 * 功能描述：使用默认密钥对指定路径的文件进行解密，并将解密后的文件存放到默认的路径中
	 *
	 * @param cipherFilePath
	 *            ：需要解密的文件路径；
	 */
	@Override
	public boolean decryptFile(String cipherFilePath) {

		try {
			// Output goes to the input path with its last extension removed, through
			// decryptFile(File).
			File cipherFile = new File(cipherFilePath);
			return decryptFile(cipherFile);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：使用指定密钥对指定路径的文件进行解密，并将解密后的文件存放到默认的路径中
	 *
	 * @param cipherFilePath
	 *            ：需要解密的文件路径
	 * @param key
	 *            ：解密所用的密钥
	 */
	@Override
	public boolean decryptFile(String cipherFilePath, Key key) {

		try {
			File cipherFile = new File(cipherFilePath);
			return decryptFile(cipherFile, key);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：使用指定密钥对密文文件进行解密，并将解密后的文件存放到指定路径中
	 *
	 * @param cipherFilePath
	 *            ：需要解密的文件路径；
	 * @param key
	 *            ：密钥；
	 * @param plainFilePath
	 *            ：解密后的文件存储路径
	 */
	@Override
	public boolean decryptFile(String cipherFilePath, Key key, String plainFilePath) {
		try {
			File cipherFile = new File(cipherFilePath);
			return decryptFile(cipherFile, key, plainFilePath);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：使用默认密钥对密文文件进行解密，并将解密后的文件存放到指定路径中
	 *
	 * @param cipherFilePath
	 *            ：需要解密的文件路径；
	 * @param plainFilePath
	 *            ：解密后的文件存储路径
	 */
	@Override
	public boolean decryptFile(String cipherFilePath, String plainFilePath) {
		FileInputStream cipherFis = null;
		try {

			try {
				File cipherFile = new File(cipherFilePath);
				cipherFis = new FileInputStream(cipherFile);
				return decryptFile(cipherFis, plainFilePath);
			} catch (Exception e) {
				// This overload alone prints the stack trace before wrapping the exception.
				e.printStackTrace();
				throw new FPCryptException(e);
			}
		} finally {
			if (cipherFis != null) {
				try {
					cipherFis.close();
				} catch (IOException e) {

					throw new FPCryptException(e);
				}
			}
		}
	}

	/**
	 * 功能描述：使用默认密钥对指定文件进行解密，并将解密后的文件存放到默认的存储路径中
	 *
	 * 使用说明：默认存储路径为去掉最后一个扩展名后的原文件路径
	 *
	 * @param cipherFile
	 *            ：需要解密的文件
	 */
	@Override
	public boolean decryptFile(File cipherFile) {
		FileInputStream cipherFis = null;
		try {

			boolean result = false;
			// As with encryption, a null file yields false, while a missing file or a directory
			// throws unwrapped.
			if (cipherFile == null) {
				return false;
			}

			if (!cipherFile.exists() || cipherFile.isDirectory()) {
				throw new FPCryptException("需要解密的文件（" + cipherFile.getPath() + "）不存在！");
			}

			try {
				// Mirrors the default in encryptFile(File), so a file encrypted without an
				// explicit key decrypts without one.
				if (desKey == null) {
					desKey = this.generatorKey("KEY_PLACEHOLDER");
				}
				cipherFis = new FileInputStream(cipherFile);

				String cipherFilePath = cipherFile.getPath();
				// Cuts at the last dot, so "/data/a.txt.fs" gives "/data/a.txt". A path with no
				// dot makes lastIndexOf return -1, and substring then throws; the catch wraps
				// that.
				String plainPath = cipherFilePath.substring(0, cipherFilePath.lastIndexOf("."));

				result = decryptFile(cipherFis, plainPath);
			} catch (Exception e) {
				throw new FPCryptException(e);
			}
			return result;
		} finally {
			if (cipherFis != null) {
				try {
					cipherFis.close();
				} catch (IOException e) {

					throw new FPCryptException(e);
				}
			}
		}
	}

	/**
	 * 功能描述：使用指定密钥对指定文件进行解密，并将解密后的文件存放到默认的存储路径中
	 *
	 * @param cipherFile
	 *            ：需要解密的文件
	 * @param key
	 *            ：密钥
	 */
	@Override
	public boolean decryptFile(File cipherFile, Key key) {
		// The key stays stored even when the file check in decryptFile(File) then throws.
		desKey = key;
		return decryptFile(cipherFile);
	}

	/**
	 * 功能描述：使用指定密钥对指定文件进行解密，并将解密后的文件存放到指定的存储路径中
	 *
	 * @param cipherFile
	 *            ：需要解密的文件
	 * @param key
	 *            ：密钥
	 * @param plainPath
	 *            ：解密后的文件存储路径
	 */
	@Override
	public boolean decryptFile(File cipherFile, Key key, String plainPath) {
		FileInputStream cipherFis = null;
		try {
			try {
				// The key is stored before the input opens, unlike the encrypt counterpart, so it
				// replaces the old key even if the file is missing.
				desKey = key;
				cipherFis = new FileInputStream(cipherFile);

				return decryptFile(cipherFis, plainPath);
			} catch (Exception e) {
				throw new FPCryptException(e);
			}
		} finally {
			if (cipherFis != null) {
				try {
					cipherFis.close();
				} catch (IOException e) {

					throw new FPCryptException(e);
				}
			}
		}
	}

	/**
	 * 功能描述：使用指定密钥对指定文件进行解密，并将解密后的文件存放到指定的存储路径中
	 *
	 * @param cipherFile
	 *            ：需要解密的文件
	 * @param keyBase64Content
	 *            ：Base64格式的密钥内容
	 * @param plainPath
	 *            ：解密后的文件存储路径
	 */
	@Override
	public boolean decryptFile(File cipherFile, String keyBase64Content, String plainPath) {
		try {
			// A Base64 key file's content is decoded and turned into the instance key, the reverse
			// of getKeyEncodedBase64String.
			byte[] keyByte = DataTranslateHelper.decryptBASE64(keyBase64Content);

			Key key = generatorKey(keyByte);
			return decryptFile(cipherFile, key, plainPath);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：使用指定密钥对指定文件输入流进行解密，并将解密后的文件存放到指定的存储路径中
	 *
	 * @param fis
	 *            ：需要解密的文件输入流
	 * @param key
	 *            ：密钥
	 * @param plainPath
	 *            ：解密后的文件存储路径
	 */
	@Override
	public boolean decryptFile(InputStream fis, Key key, String plainPath) {
		// The caller keeps ownership of the stream, although closing the cipher stream later also
		// closes it.
		desKey = key;
		return decryptFile(fis, plainPath);
	}

	/**
	 * 功能描述：使用本类的密钥对指定文件输入流进行解密，并将解密后的文件存放到指定的存储路径中
	 *
	 * 使用说明：如果没有进行密钥设置，则内部会采用默认密钥
	 *
	 * @param fis
	 *            ：需要解密的文件输入流
	 * @param plainPath
	 *            ：解密后的文件存储路径
	 */
	@Override
	public boolean decryptFile(InputStream fis, String plainPath) {
		// Runs before the try, so a setup failure is thrown before any output file is created.
		initDesCipher();

		// Wrapping happens outside the try, so cin is never null in the finally block. Its close
		// also closes the caller's stream.
		CipherInputStream cin = new CipherInputStream(fis, descipher);
		FileOutputStream fos = null;

		try {
			try {
				File outFile = new File(plainPath);
				fos = new FileOutputStream(outFile);

				byte[] buf = new byte[1024];
				int numRead = 0;
				// Decrypted bytes appear in chunks as the cipher stream reads. The final block and
				// its padding are handled when the input reaches end of stream.
				while ((numRead = cin.read(buf)) >= 0) {
					fos.write(buf, 0, numRead);
				}

				return true;
			} catch (Exception e) {
				throw new FPCryptException(e);
			}
		} finally {
			try {
				// Closing the input side first is harmless here because all plaintext has already
				// been written to fos.
				if (cin != null) {
					cin.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {

				throw new FPCryptException(e);
			}
		}

	}

	/**
	 * 功能描述：获得本类当前使用的密钥对象
	 */
	@Override
	public Key getKey() {
		// Returns null until a key has been generated, set or lazily derived.
		return desKey;
	}

	/**
	 * 功能描述：使用base64编码返回本类所使用的密钥内容
	 */
	@Override
	public String getKeyEncodedBase64String() {
		try {
			// With no key yet, getEncoded throws NullPointerException, which is wrapped as
			// FPCryptException.
			byte[] keyEncoded = desKey.getEncoded();

			return DataTranslateHelper.encryptBASE64(keyEncoded);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：使用本类的密钥对字节数组进行加密
	 *
	 * @param input
	 *            ：待加密的字节数组
	 */
	private byte[] basicEncrypt(byte[] input) {
		try {
			// A fresh Cipher is built per call, so string encryption does not depend on the cipher
			// state of the stream path.
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.ENCRYPT_MODE, desKey);
			// The cipher is also kept in ecipher, which initCipher replaces on the next file
			// encryption.
			ecipher = cipher;
			return cipher.doFinal(input);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：使用本类的密钥对字节数组进行解密
	 *
	 * @param input
	 */
	private byte[] basicDecrypt(byte[] input) {
		try {
			// The caller must ensure desKey is set; decrypt(String) does that before calling here.
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, desKey);
			return cipher.doFinal(input);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：初始化加密器
	 */
	private void initCipher() {
		try {
			// The stream paths derive the default key here, so it exists before the cipher is
			// initialised.
			if (desKey == null) {
				desKey = generatorKey("KEY_PLACEHOLDER");
			}
			// Unlike basicEncrypt, this lookup uses the configured provider when one is set.
			if (provider != null) {
				ecipher = Cipher.getInstance(algorithm, provider);
			} else {
				ecipher = Cipher.getInstance(algorithm);
			}
			// Re-initialising on every file encryption resets the cipher, so a previous stream's
			// state never carries over.
			ecipher.init(Cipher.ENCRYPT_MODE, desKey);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	/**
	 * 功能描述：初始化解密器
	 */
	private void initDesCipher() {
		try {
			// Uses the same fallback as initCipher, so files encrypted with the default key
			// decrypt with it too.
			if (desKey == null) {
				desKey = generatorKey("KEY_PLACEHOLDER");
			}
			if (provider != null) {
				descipher = Cipher.getInstance(algorithm, provider);
			} else {
				descipher = Cipher.getInstance(algorithm);
			}
			// Bound in decrypt mode to whatever key is current at this moment; a later key change
			// does not affect a stream already opened.
			descipher.init(Cipher.DECRYPT_MODE, desKey);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}

	private String getKeyBase64Content(Key key) {
		try {
			// Encodes the key's raw bytes as Base64, which decrypt(String, String) and
			// decryptFile(File, String, String) accept back as key content.
			byte[] keyByte = key.getEncoded();
			return DataTranslateHelper.encryptBASE64(keyByte);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}

	}

}
