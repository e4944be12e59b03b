/*
 * Counts whole calendar days between two dates given as strings that start with yyyy-MM-dd,
 * ignoring their order and any time part.
 */
package cn.net.torsalix.android.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 计算两个日期之间相隔的天数
 */
public class DateDistance {
	/**
	 * This is 86,400,000 milliseconds. For 2012-03-10 and 2012-03-12 the difference is 172,800,000
	 * ms, which gives 2.
	 */
	private static final long MILLIS_A_DAY = 24L * 60 * 60 * 1000;

	/**
	 * 两个日期（以yyyy-MM-dd开头的字符串，时间部分不计）相隔的天数
	 * 
	 * @param str1 开始日期
	 * @param str2 结束日期
	 * @return 相隔天数（不分先后）
	 * @throws ParseException 日期格式不对时
	 */
	public static long getDistanceDays(String str1, String str2)
			throws ParseException {
		// A new format is created per call because SimpleDateFormat is not thread-safe; parse
		// reads only the leading date and ignores trailing text such as a time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date one = df.parse(str1);
		Date two = df.parse(str2);
		// 四舍五入，避开夏令时造成的一小时偏差
		return Math.round(Math.abs(two.getTime() - one.getTime())
				/ (double) MILLIS_A_DAY);
	}
}
