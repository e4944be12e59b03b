/*
 * Formats dates as strings and parses strings into dates, either through the shared fixed-pattern
 * formatters or through a new SimpleDateFormat built from a pattern the caller gives. Methods that
 * use a shared formatter are synchronized on the class, so those calls run one at a time. Methods
 * that take a pattern build their own formatter on each call.
 */
package cn.net.torsalix.android.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {
	
    /**
     * SimpleDateFormat holds mutable state, so uses of this shared instance here run under the
     * class-level lock of their synchronized callers.
     */
    public static final DateFormat DEFAULT_DATEFORMAT = new SimpleDateFormat("MM/dd/yyyy");

    public static final DateFormat TIME__DATEFORMAT = new SimpleDateFormat("HH:mm:ss");

    public static final DateFormat DATETIME_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    public static final DateFormat  WEEK_FORMAT = new SimpleDateFormat("E");
    
    private DateFormatter() {
        
    }
    
    public static final synchronized String toString(Date date) {
       return (date == null) ? null : DEFAULT_DATEFORMAT.format(date);
            
    }
    
    /**
     * A null date yields null. The mask is turned into a new formatter on every call, and
     * SimpleDateFormat throws IllegalArgumentException for an invalid mask.
     */
    public static final String toString(Date date, String mask) {
        String returnValue = null;
        if (date != null) {
            SimpleDateFormat df = new SimpleDateFormat(mask);
            returnValue = df.format(date);
        }
        return returnValue;
    }
    public static final synchronized String getTimeNow() {
    	return TIME__DATEFORMAT.format(new Date());
    }
    public static String getToday() {
        return toString(new Date());
    }

    public static final String getToday(String mask) {
        return toString(new Date(), mask);
    }
    /**
     * Parses a date in MM/dd/yyyy format; null or empty input yields null.
     * @param strDate
     * @return Date
     * @throws ParseException if strDate is not in MM/dd/yyyy format
     */
    public static synchronized Date getDate(String strDate) throws ParseException {
        return (strDate == null) ? null : ( (strDate.equals("") ? null : DEFAULT_DATEFORMAT.parse(strDate)));
    }

    public static final Date getDate(String strDate, String mask) throws ParseException {
        Date date = null;
        // A null string or mask returns null instead of throwing. DateFormat.parse(String) parses
        // from the start, so text left over after a valid date may be ignored.
        if ((strDate != null) && (mask != null)) {
            DateFormat format = new SimpleDateFormat(mask);
            date = format.parse(strDate);
        }
        return date;
    }
    
    public static final String getDay() {   	
        return getWeek(new Date());
        
    }
    /**
     * The pattern E gives the short weekday name in the default locale.
     */
    public static final synchronized String getWeek(Date date) {
        return (date==null)? null : WEEK_FORMAT.format(date);          
     }
    public static final String getCurrDate(String format ) {
    	  return (new SimpleDateFormat(format)).format(new Date());
    }
    public static String convertLongToTime(long timeLongValue, String separator) {
		Date date = new Date(timeLongValue);
		// With separator "-" the pattern becomes yyyy-MM-dd HH:mm:ss, formatted in the default
		// time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy" + separator + "MM" + separator + "dd HH:mm:ss");
		Calendar.getInstance();
		return df.format(date);
	}
    //calc time decrease
	public static String calcTimeDecrease(Calendar begin, Calendar end) {
		// The whole span in seconds is split into hours, minutes and seconds. Any part that is
		// zero or negative is left out. If none is positive, zero seconds is returned.
		long spanSeconds = (end.getTimeInMillis() - begin.getTimeInMillis()) / 1000;
		// Integer division drops leftover milliseconds. Example: 3725 s gives 3725/3600 = 1 hour,
		// 3725%3600/60 = 2 minutes and 3725%60 = 5 seconds.
		long hourDecrease = spanSeconds / 3600;
		long minuteDecrease = spanSeconds % 3600 / 60;
		long secondDecrease = spanSeconds % 60;
		StringBuilder stringBuilder = new StringBuilder("");
		if (hourDecrease > 0) {
			stringBuilder.append(hourDecrease).append("\u65f6");
		}
		if (minuteDecrease > 0) {
			stringBuilder.append(minuteDecrease).append("\u5206");
		}
		if (secondDecrease > 0) {
			stringBuilder.append(secondDecrease).append("\u79d2");
		}
		return stringBuilder.toString().equals("") ? "0\u79d2" : stringBuilder.toString();
	}
}
