/*
 * Exercises the symmetric cipher from FPCryptoFactory: it decrypts a fixed encoded string and logs
 * the result, then encrypts a file and decrypts that output to a third path, so the original and
 * the .dec copy can be compared.
 */
package cn.net.torsalix.android.test;

import android.test.AndroidTestCase;
import android.util.Log;

import cn.net.torsalix.android.common.crypto.core.FPCryptoFactory;
import cn.net.torsalix.android.common.crypto.core.FPSymmetryEncrypt;

public class DecoderTest  extends AndroidTestCase {

	public void testdecode() throws Exception {
		FPSymmetryEncrypt test = FPCryptoFactory.getSymmetryEncrypt();
		String sec = "M14mOCh4Mw4rygc2CjuC6ZlA5UxxGkF6";
		String decString = test.decrypt(sec);
		Log.d("decString", decString);
		
		test.encryptFile("E:\\document\\test001.txt", "E:\\document\\test001.txt.enc");
		test.decryptFile("E:\\document\\test001.txt.enc", "E:\\document\\test001.txt.dec");
	}
	
}
