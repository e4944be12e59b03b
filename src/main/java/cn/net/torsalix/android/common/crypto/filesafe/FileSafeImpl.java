/*
 * Encrypts and decrypts files with DES under an 8-byte key, computes an MD5 hex fingerprint of a
 * file, compares a file against a given fingerprint, and generates DES keys. getRandomNum produces
 * the 8-byte key that encryptFile and decryptFile require. Failures are printed and reported as
 * false or, for fingerprints, as an empty or null string instead of being thrown.
 */
package cn.net.torsalix.android.common.crypto.filesafe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 安全文件类
 * **/
public class FileSafeImpl implements FileSafe {

	@Override
	public boolean decryptFile(String safeFilePath, byte[] key, String filePath) {
						
		try{
			
			File f = new File(new File(filePath).getAbsolutePath());
			
			File f1 = new File(new File(safeFilePath).getAbsolutePath());
			
			// A null key throws here and is caught below, giving false; a missing source file
			// prints the same message as a wrong key length.
			if(!f1.exists() || key.length != 8)
			{
				System.out.println("密钥长度不为8，无法解密！");
				return false;
			}
			
		    FileInputStream in = new FileInputStream(f1);
		    FileOutputStream out = new FileOutputStream(f);
		    
		    //创建一个密钥
		    DESKeySpec desKS = new DESKeySpec(key);
		    SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		    SecretKey sk = skf.generateSecret(desKS);

		    //解密工具
		    Cipher cipher = Cipher.getInstance("DES");
		    cipher.init(Cipher.DECRYPT_MODE, sk);
		    
		    // encryptFile seals each 51200-byte chunk separately; if the default "DES"
		    // transformation pads, a full chunk (a multiple of 8) gains one 8-byte block, giving
		    // 51208, so one read here covers one encrypted chunk.
		    byte[] b = new byte[51208];
		    
		    while(true)
		    {
		    	int i = in.read(b);
		    	if(i == -1) break;
		    	
		    	byte[] temp = new byte[i];
		    	for(int k=0; k<i; k++)
		    	{
		    		temp[k] = b[k];
		    	}
		    	// doFinal resets the cipher, so each chunk is decrypted independently, matching
		    	// how encryptFile wrote it.
		    	byte[] outByt = cipher.doFinal(temp);
		    	out.write(outByt, 0, outByt.length);		    	
		    	
		    }
		    
		    out.close();
		    in.close(); 
		    
		    return true;
		    
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	public boolean encryptFile(String filePath, byte[] key,
			String safeFilePath) {
		
		try {
			
			File f = new File(new File(filePath).getAbsolutePath());
			
			File f1 = new File(new File(safeFilePath).getAbsolutePath());
			
			// Checks the source file only; the target is created or overwritten by
			// FileOutputStream.
			if(!f.exists() || key.length != 8)
			{
				System.out.println("密钥长度不为8，无法加密！");
				return false;
			}
			
		    FileInputStream in = new FileInputStream(f);
		    FileOutputStream out = new FileOutputStream(f1);
		    
		    //创建一个密钥
		    DESKeySpec desKS = new DESKeySpec(key);
		    SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		    SecretKey sk = skf.generateSecret(desKS);

		    //加密工具
		    Cipher cipher = Cipher.getInstance("DES");
		    cipher.init(Cipher.ENCRYPT_MODE, sk);
		    
		    // This chunk size also fixes the decrypt buffer size; changing it without changing
		    // decryptFile would split encrypted chunks across reads.
		    byte[] b = new byte[51200];
		    
		    while(true)
		    {
		    	int i = in.read(b);
		    	if(i == -1) break;
		    	
		    	byte[] temp = new byte[i];
		    	for(int k=0; k<i; k++)
		    	{
		    		temp[k] = b[k];
		    	}
		    	// Each chunk is padded and encrypted on its own, so the output is a sequence of
		    	// independent ciphertext pieces.
		    	byte[] outByt = cipher.doFinal(temp);
		    	out.write(outByt, 0, outByt.length);		    	
		    	
		    }
		    
		    out.close();
		    in.close(); 
		    
		    return true;
		    
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
		return false;
	}

	@Override
	public String fileSigned(String filePath) {
		
		StringBuffer sb = new StringBuffer();
		
		File f = new File(filePath);
		
		FileInputStream fis = null;
		
		try {
			
			fis = new FileInputStream(f);
			
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			
			byte[] buff = new byte[1024];
			
			int i = -1;
			
			// Reads in 1024-byte slices and feeds MD5 only the i bytes actually read.
			while((i = fis.read(buff, 0, 1024))>0)
			{
				md5.update(buff, 0, i);
			}
			
			byte[] inputByte = md5.digest();
			
			// & binds before |, so byte 0x0a becomes 0xffffff0a, hex "ffffff0a", and substring(6)
			// keeps "0a"; byte -1 gives "ffffffff", kept as "ff".
			for (int k = 0; k < inputByte.length; k++)
			{
				// 补齐为两位十六进制
				sb.append(Integer.toHexString(0xff & inputByte[k] | 0xffffff00).substring(6));
			}
			
			
		}catch (NoSuchAlgorithmException e) {
			// After a failure the partial or empty string is still returned below, not null.
			e.printStackTrace();
			
		}catch (IOException e) {
			e.printStackTrace();
			
		}finally{

			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {						
					e.printStackTrace();
					// Null is returned only when closing the file fails.
					return null;
				}
			}
			
		}
		
		return sb.toString();
	}

	@Override
	public boolean verifyFileSigned(String filePath, String sign) {
		
		String signTemp = fileSigned(filePath);
		
		// sign must not be null; a null fingerprint compares unequal, and the comparison is
		// case-sensitive against lowercase hex.
		return sign.equals(signTemp);
	}
	
	/**
	 * 获得长度为8位(64bit)的随机数密钥
	 * @return byte[] 随机密钥，失败时为null
	 * **/
	public byte[] getRandomNum(){
		
		byte[] key = null;
		
		try {
			
			KeyGenerator  kg = KeyGenerator.getInstance("DES");
			
			// 56 is the DES key strength; the encoded key is 8 bytes because each byte carries a
			// parity bit, matching the 8-byte check in encryptFile and decryptFile.
			kg.init(56);
			
			SecretKey sk = kg.generateKey();
			
			key = sk.getEncoded();
			
		} catch (NoSuchAlgorithmException e) {
			
			e.printStackTrace();
		}

		return key;
	}
	
}
