/*
 * Returns FPSymmetryEncryptImpl.getInstance() typed as the FPSymmetryEncrypt interface, so callers
 * depend only on the interface.
 */
package cn.net.torsalix.android.common.crypto.core;

import cn.net.torsalix.android.common.crypto.core.imp.FPSymmetryEncryptImpl;

/**
 * 加解密工具工厂
 */
public class FPCryptoFactory {

	/**
	 * 获得默认算法（DES）的对称加密工具
	 */
	public static FPSymmetryEncrypt getSymmetryEncrypt() {
		return FPSymmetryEncryptImpl.getInstance();
	}
}
