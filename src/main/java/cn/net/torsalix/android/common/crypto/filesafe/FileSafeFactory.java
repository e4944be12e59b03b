/*
 * Returns a new FileSafeImpl on every call, typed as the FileSafe interface.
 */
package cn.net.torsalix.android.common.crypto.filesafe;

public class FileSafeFactory {
	
	public static FileSafe getFileSafeNoCA(){
		return new FileSafeImpl();
	}
}
