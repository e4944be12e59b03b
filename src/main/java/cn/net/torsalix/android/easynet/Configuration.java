/*
 * Provides static, string-keyed settings for the HTTP and OAuth client. The static initializer
 * fills a default table, records whether the code runs on a Dalvik VM, and then merges the first
 * t4j.properties it can load over those defaults. Every getter goes through getProperty, which
 * checks system properties first, then the table, then an indirection to another system property,
 * and finally expands {name} placeholders. Numeric getters turn a missing or unparsable value into
 * -1.
 */
package cn.net.torsalix.android.easynet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AccessControlException;
import java.util.Properties;

public class Configuration {
	
	/**
	 * Built only by init; values loaded from a properties file are written into this same object,
	 * so they replace the defaults with the same key.
	 */
	private static Properties defaultProperty;
	static {
		init();
	}
	
	/**
	 * Rebuilds the table from scratch, so a second call drops anything loaded before and reloads.
	 * The file search runs last so that file values win over the defaults set above.
	 */
	static void init() {
		defaultProperty = new Properties();
		defaultProperty.setProperty("tblog4j.debug", "true");
		defaultProperty.setProperty("tblog4j.clientVersion", "");
		defaultProperty.setProperty("tblog4j.clientURL",
				"http://open.t.163.com");
		defaultProperty.setProperty("tblog4j.http.userAgent",
				"tblog4j http://open.t.163.com");
		defaultProperty.setProperty("tblog4j.http.useSSL", "false");
		defaultProperty.setProperty("tblog4j.http.proxyHost.fallback",
				"http.proxyHost");
		defaultProperty.setProperty("tblog4j.http.proxyPort.fallback",
				"http.proxyPort");
		defaultProperty.setProperty("tblog4j.http.connectionTimeout", "20000");
		defaultProperty.setProperty("tblog4j.http.readTimeout", "120000");	
		defaultProperty.setProperty("tblog4j.http.retryCount", "3");
		defaultProperty.setProperty("tblog4j.http.retryIntervalSecs", "10");
		defaultProperty.setProperty("tblog4j.async.numThreads", "3");
		defaultProperty.setProperty("tblog4j.clientVersion", Version.getVersion());
		try {
			// Probes for a class that exists only on the Dalvik runtime. The flag is read back
			// through getBoolean, so a tblog4j.dalvik system property takes precedence, and DALVIK
			// is fixed before any file is loaded.
			Class.forName("dalvik.system.VMRuntime");
			defaultProperty.setProperty("tblog4j.dalvik", "true");
		} catch (ClassNotFoundException cnfe) {
			defaultProperty.setProperty("tblog4j.dalvik", "false");
		}
		DALVIK = getBoolean("tblog4j.dalvik");
		String t4jProps = "t4j.properties";
		// The || chain stops at the first source that loads: a t4j.properties file in the working
		// directory, then /WEB-INF/ on the classpath, then the classpath root.
		boolean loaded = loadProperties(defaultProperty, "."
				+ File.separatorChar + t4jProps)
				|| loadProperties(defaultProperty, Configuration.class
						.getResourceAsStream("/WEB-INF/" + t4jProps))
				|| loadProperties(defaultProperty, Configuration.class
						.getResourceAsStream("/" + t4jProps));
	}
	
	/**
	 * Returns false when the path is not an existing regular file or the read throws; any
	 * exception is swallowed.
	 */
	private static boolean loadProperties(Properties props, String path) {
		try {
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				props.load(new FileInputStream(file));
				return true;
			}
		} catch (Exception ignore) {
		}
		return false;
	}
	
	/**
	 * getResourceAsStream yields null for a missing resource; load then throws, and the catch
	 * reports that as false.
	 */
	private static boolean loadProperties(Properties props, InputStream is) {
		boolean loaded = false;
		try {
			props.load(is);
			loaded = true;
		} catch (Exception ignore) {
		}
		return loaded;
	}
	
	private static boolean DALVIK;

	public static boolean isDalvik() {
		return DALVIK;
	}
	
	public static String getScheme(){		
		return "http://";
	}

	public static String getCilentVersion() {
		return getProperty("tblog4j.clientVersion");
	}

	public static String getCilentVersion(String clientVersion) {
		return getProperty("tblog4j.clientVersion", clientVersion);
	}

	public static String getProxyHost() {
		return getProperty("tblog4j.http.proxyHost");
	}

	public static String getProxyHost(String proxyHost) {
		return getProperty("tblog4j.http.proxyHost", proxyHost);
	}

	public static String getProxyUser() {
		return getProperty("tblog4j.http.proxyUser");
	}

	public static String getProxyUser(String user) {
		return getProperty("tblog4j.http.proxyUser", user);
	}

	public static String getClientURL() {
		return getProperty("tblog4j.clientURL");
	}

	public static String getClientURL(String clientURL) {
		return getProperty("tblog4j.clientURL", clientURL);
	}

	public static String getProxyPassword() {
		return getProperty("tblog4j.http.proxyPassword");
	}

	public static String getProxyPassword(String password) {
		return getProperty("tblog4j.http.proxyPassword", password);
	}

	public static int getProxyPort() {
		return getIntProperty("tblog4j.http.proxyPort");
	}

	public static int getProxyPort(int port) {
		return getIntProperty("tblog4j.http.proxyPort", port);
	}

	public static int getConnectionTimeout() {
		return getIntProperty("tblog4j.http.connectionTimeout");
	}

	public static int getConnectionTimeout(int connectionTimeout) {
		return getIntProperty("tblog4j.http.connectionTimeout",
				connectionTimeout);
	}

	public static int getReadTimeout() {
		return getIntProperty("tblog4j.http.readTimeout");
	}

	public static int getReadTimeout(int readTimeout) {
		return getIntProperty("tblog4j.http.readTimeout", readTimeout);
	}

	public static int getRetryCount() {
		return getIntProperty("tblog4j.http.retryCount");
	}

	public static int getRetryCount(int retryCount) {
		return getIntProperty("tblog4j.http.retryCount", retryCount);
	}

	public static int getRetryIntervalSecs() {
		return getIntProperty("tblog4j.http.retryIntervalSecs");
	}

	public static int getRetryIntervalSecs(int retryIntervalSecs) {
		return getIntProperty("tblog4j.http.retryIntervalSecs",
				retryIntervalSecs);
	}

	public static String getUser() {
		return getProperty("tblog4j.user");
	}

	public static String getUser(String userId) {
		return getProperty("tblog4j.user", userId);
	}

	public static String getPassword() {
		return getProperty("tblog4j.password");
	}

	public static String getPassword(String password) {
		return getProperty("tblog4j.password", password);
	}
	

	public static String getUserAgent() {
		return getProperty("tblog4j.http.userAgent");
	}

	public static String getUserAgent(String userAgent) {
		return getProperty("tblog4j.http.userAgent", userAgent);
	}
	
	public static String getOAuthConsumerKey(){
		return getProperty("tblog4j.oauth.consumerKey");
	}
	
	public static String getOAuthConsumerKey(String consumerKey){
		return getProperty("tblog4j.oauth.consumerKey",consumerKey);
	}
	
	public static String getOAuthConsumerSecret(){
		return getProperty("tblog4j.oauth.consumerSecret");
	}
	
	public static String getOAuthConsumerSecret(String consumerSecret){
		return getProperty("tblog4j.oauth.consumerSecret",consumerSecret);
	}

	/**
	 * Boolean.valueOf gives true only for "true" in any letter case, so a missing key reads as
	 * false.
	 */
	public static boolean getBoolean(String name) {
		String value = getProperty(name);
		return Boolean.valueOf(value).booleanValue();
	}

	/**
	 * Integer.parseInt throws NumberFormatException on null as well as on bad text, so both a
	 * missing key and a non-number return -1.
	 */
	public static int getIntProperty(String name) {
		String value = getProperty(name);
		int retval = -1;
		try {
			retval = Integer.parseInt(value);
		} catch (NumberFormatException ignore) {
		}
		return retval;
	}

	/**
	 * The fallback is passed to System.getProperty, so it wins over the table. With no system
	 * property set, getIntProperty("tblog4j.http.connectionTimeout", 5000) returns 5000, not the
	 * default 20000. Bad text still yields -1, not the fallback.
	 */
	public static int getIntProperty(String name, int fallbackValue) {
		String value = getProperty(name, String.valueOf(fallbackValue));
		int retval = -1;
		try {
			retval = Integer.parseInt(value);
		} catch (NumberFormatException ignore) {
		}
		return retval;
	}

	public static long getLongProperty(String name) {
		String value = getProperty(name);
		long retval = -1L;
		try {
			retval = Long.parseLong(value);
		} catch (NumberFormatException ignore) {
		}
		return retval;
	}

	public static String getProperty(String name) {
		return getProperty(name, null);
	}

	/**
	 * Lookup order is the system property, else the caller's fallback. If both are null it uses
	 * the table. If that is still null, the table's name.fallback entry names another system
	 * property to read; for example, tblog4j.http.proxyHost falls back to http.proxyHost.
	 */
	public static String getProperty(String name, String fallbackValue) {
		String value;
		try {
			value = System.getProperty(name, fallbackValue);
			if (null == value) {
				value = defaultProperty.getProperty(name);
			}
			if (null == value) {
				String fallback = defaultProperty.getProperty(name
						+ ".fallback");
				if (null != fallback) {
					value = System.getProperty(fallback);
				}
			}
		} catch (AccessControlException ace) {
			// System properties not accessible; use the fallback value
			value = fallbackValue;
		}
		// When system properties are denied, the table is not consulted either; the caller's
		// fallback, possibly null, is expanded and returned.
		return replace(value);
	}

	/**
	 * Expands the first {name} by looking the name up through getProperty, then recurses until a
	 * pass changes nothing. For example, with a=1, "x{a}y{a}" becomes "x1y{a}" and then "x1y1". An
	 * unknown name is spliced in as the text "null", and an empty {} or an unclosed brace stops
	 * expansion there.
	 */
	private static String replace(String value) {
		if (null == value) {
			return value;
		}
		String newValue = value;
		int openBrace = 0;
		openBrace = value.indexOf("{", openBrace);
		if (-1 != openBrace) {
			int closeBrace = value.indexOf("}", openBrace);
			if (closeBrace > (openBrace + 1)) {
				String name = value.substring(openBrace + 1, closeBrace);
				if (name.length() > 0) {
					newValue = value.substring(0, openBrace)
							+ getProperty(name)
							+ value.substring(closeBrace + 1);
				}
			}
		}
		if (newValue.equals(value)) {
			return value;
		} else {
			return replace(newValue);
		}
	}

	public static int getNumberOfAsyncThreads() {
		return getIntProperty("tblog4j.async.numThreads");
	}
	
	public static boolean getDebug(){
		return getBoolean("tblog4j.debug");
	}
}
