package cn.net.torsalix.android.common.crypto.filesafe;

/**
 * 文件加解密与数字签名接口(针对文件)
 * **/
public interface FileSafe {
	
	/**
	 * 加密文件
	 * @param srcFilePath 需要加密的源目的文件
	 * @param key 加密所使用的密钥
	 * @param safeFilePath 加密后的目的文件
	 * ***/
	public boolean encryptFile(String srcFilePath, byte[] key, String safeFilePath);
	
	/**
	 * 解密文件
	 * @param safeFilePath 需要解密的源目的文件
	 * @param key 加密所使用的密钥
	 * @param srcFilePath 解密后的目的文件
	 * ***/
	public boolean decryptFile(String safeFilePath, byte[] key, String srcFilePath);
	
	/**
	 * 针对文件产生数字签名,使用MD5
	 * @param srcFilePath 需要加密的源目的文件
	 * @return signStr 数字签名结果字符串
	 * */
	public String fileSigned(String srcFilePath);
	
	
	/**
	 * 验证文件签名
	 * @param srcFilePath 需要验证的源目的文件
	 * @param signStr  数字签名结果字符串
	 * @return true - 表示签名一致， false - 表示不一致
	 * **/
	public boolean verifyFileSigned(String srcFilePath, String signStr);
	

	/**
	 * 获得长度为8位(64bit)Key
	 * @return byte[] 随机密钥，失败时为null
	 * **/
	public byte[] getRandomNum();

}
