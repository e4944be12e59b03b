/*
 * Supplies the fixed library version string, which is used as the default client version.
 */
package cn.net.torsalix.android.easynet;

public class Version {
	private static final String VERSION = "1.0";

	public static String getVersion() {
		return VERSION;
	}

}
