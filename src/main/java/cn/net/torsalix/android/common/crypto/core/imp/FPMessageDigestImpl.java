/*
 * Hashes strings, byte arrays, files and streams with one java.security.MessageDigest and returns
 * the digest as a hex string built by DataTranslateHelper. The static getInstance methods are the
 * only way to build an instance: they set the algorithm and an optional provider, then call
 * initMessageDigest. Every encrypt path ends in encrypt(byte[], Key), which hashes through
 * basicDigester. Key arguments are accepted to fit the interface but never used.
 */
package cn.net.torsalix.android.common.crypto.core.imp;

import cn.net.torsalix.android.common.crypto.core.FPMessageDigest;
import cn.net.torsalix.android.common.crypto.exception.FPCryptException;
import cn.net.torsalix.android.common.crypto.help.DataTranslateHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.MessageDigest;

/**
 * <p>
 * 单向安全哈希加密算法实现类
 * </p>
 */
public class FPMessageDigestImpl implements FPMessageDigest {

	private String algorithm;
	/**
	 * Null means initMessageDigest looks the algorithm up across the platform's default providers.
	 */
	private String provider = null;
	/**
	 * Created once by initMessageDigest and reused by every hash computed on this object.
	 */
	private MessageDigest messageDigest;
	

	private String getAlgorithm() {
		return algorithm;
	}

	private void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	private String getProvider() {
		return provider;
	}

	private void setProvider(String provider) {
		this.provider = provider;
	}

	private MessageDigest getMessageDigest() {
		return messageDigest;
	}

	private void setMessageDigest(MessageDigest messageDigest) {
		this.messageDigest = messageDigest;
	}

	/**
	 * Standard MessageDigest alias for SHA-1.
	 */
	private static final String default_algorithm = "SHA";

	/**
	 * <p>
	 * 默认使用“SHA”算法获取实例
	 * </p>
	 * 
	 * @return 消息摘要接口实例
	 * @throws FPCryptException
	 */
	public static FPMessageDigest getInstance() {
		return getInstance(default_algorithm);
	}
	
	/**
	 * <p>
	 * 根据参数的算法获取消息摘要的实例，使用默认的加密解密提供者
	 * </p>
	 * 
	 * @param algorithm 加密解密算法
	 * @return 消息摘要接口实例
	 * @throws FPCryptException
	 */
	public static FPMessageDigest getInstance(String algorithm){
		FPMessageDigestImpl fpMessageDigest = new FPMessageDigestImpl();
		fpMessageDigest.setAlgorithm(algorithm);
		// An unknown algorithm fails here, at construction, as an FPCryptException rather than at
		// the first hash.
		fpMessageDigest.initMessageDigest();
		return fpMessageDigest;
	}
	
	/**
	 * <p>
	 * 根据参数的算法、加解密提供者获取消息摘要的实例
	 * </p>
	 * 
	 * @param algorithm 获取的对象加密解密核心实现算法
	 * @param provider 加密解密提供者
	 * @return 消息摘要接口实例
	 * @throws FPCryptException
	 */
	public static FPMessageDigest getInstance(String algorithm, String provider){
		FPMessageDigestImpl fpMessageDigest = new FPMessageDigestImpl();
		fpMessageDigest.setAlgorithm(algorithm);
		fpMessageDigest.setProvider(provider);
		// An unknown provider name or an algorithm the provider lacks is reported here as an
		// FPCryptException.
		fpMessageDigest.initMessageDigest();
		return fpMessageDigest;
	}

	public String encryptFile(String filePath) {
		try{
		       File file = new File(filePath);
		       return encryptFile(file);    
		}catch (Exception e){
			throw new FPCryptException(e);
		}
	}
	
	public String encryptFile(File file) {
		//添加一个文件读取类
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The stream is fully read and hashed before the finally block closes it; a failure to
			// close is only printed and does not change the returned hash.
			return encryptFile(fis);
		} catch (Exception e) {
			throw new FPCryptException(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads the whole stream into memory and leaves it open, so the caller must close it; an empty
	 * stream yields null.
	 */
	public String encryptFile(InputStream inputStream) throws FPCryptException {
		try {
			byte[] messageByte = DataTranslateHelper.getByteFromStream(inputStream);
			return encrypt(messageByte, null);
		} catch (Exception e) {
			throw new FPCryptException(e);
		}
	}
	
	public String encrypt(byte[] plainText, Key key){
		try{
	        
	        String result = null;
	        // Null or empty input skips hashing and returns null, not the digest of zero bytes.
	        if (plainText != null && plainText.length != 0) {
	            byte[] digestText = this.basicDigester(plainText);
	            result = DataTranslateHelper.byte2hex(digestText);
	        }
	    
	        return result;        
		}catch (Exception e){
			throw new FPCryptException(e);
		}
	}
	
	public String encrypt(String plainText) {
		try{
	        String result = null;
	        if (plainText != null && !"".equals(plainText)) {
	           // getBytes() uses the platform default charset, so the same text can hash
	           // differently on systems with different defaults.
	           byte[] plainByte = plainText.getBytes();
	           result = encrypt(plainByte, null);
	        }
	        return result;          
		}catch (Exception e){
			throw new FPCryptException(e);
		}
	}
	
    public String encrypt(String plainText, Key key) {
    	//参数key对于单向加密是无用处
		return encrypt(plainText);
	}

	/**
	 * <p>
	 * 初始化消息摘要工具
	 * </p>
	 * 
	 * @throws FPCryptException
	 */
	private void initMessageDigest() {
		try {          
			if(provider != null){
				messageDigest = MessageDigest.getInstance(algorithm, provider);
			}else{
				messageDigest = MessageDigest.getInstance(algorithm);               
			}
		} catch (Exception e) {
			throw new FPCryptException(e);

		}
	}

	private byte[] basicDigester(byte[] input) {
		MessageDigest md = getMessageDigest();
		// digest() resets the shared MessageDigest after finishing, so the next call starts clean;
		// calls on one object must not overlap, since they share this state.
		md.update(input);                   
		return md.digest();
	}

	
}
