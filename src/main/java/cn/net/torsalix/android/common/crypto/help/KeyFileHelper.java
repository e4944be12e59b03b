/*
 * Loads a serialized Key from a file; a non-Key object becomes FPCryptException, while read
 * failures just return null.
 */
package cn.net.torsalix.android.common.crypto.help;

import cn.net.torsalix.android.common.crypto.exception.FPCryptException;

import java.security.Key;

public class KeyFileHelper {

	public static Key readKeyFromFile(String filePath){
		Key key = null;
		
		try {
			key = (Key) FileOperationHelper.readKeyFromFile(filePath);
		} catch (Exception e) { 
			throw new FPCryptException(e);
		}
		
		return key;
	}
	
}
