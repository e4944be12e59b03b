/*
 * Parses server date strings as GMT, caching one English-locale SimpleDateFormat per pattern.
 */
package cn.net.torsalix.android.easynet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TBlogResponse {

	

	private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();

	protected static Date parseDate(String str, String format)
			throws TBlogException {
		// Null, empty and the literal "null" all mean no date.
		if (str == null || "".equals(str) || "null".equals(str)) {
			return null;
		}
		SimpleDateFormat sdf = formatMap.get(format);
		if (null == sdf) {
			sdf = new SimpleDateFormat(format, Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			formatMap.put(format, sdf);
		}
		try {
			// SimpleDateFormat keeps mutable state while parsing, so calls that share a cached
			// formatter are serialized on it.
			synchronized (sdf) {
				return sdf.parse(str);
			}

		} catch (ParseException pe) {
			throw new TBlogException("Unexpected format(" + str
					+ ") returned from t.163.com");
		}
	}
}
