/*
 * Converts numbers and dates to and from their XML text forms, with US formatting whatever the
 * device locale. DateToString and DateToStringUTC write through the shared Format helper.
 * StringToDate reads either form back with a regex and a Calendar.
 */
package jaltadex.zenrimex.compatability;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Culture-invariant conversions in the XML (ISO-8601) forms. Bad input throws unchecked exceptions.
 */
public class XMLConvert {
	/**
	 * yyyy-MM-ddTHH:mm:ss, optional fraction, optional zone (Z or ±hh:mm); no zone means local time.
	 */
	private static final Pattern kDatePattern = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d+)?(Z|[+-]\\d{2}:\\d{2})?");

	public static String ToString(int inValue) {
		return Integer.toString(inValue);
	}

	public static String ToString(double inValue) {
		return Double.toString(inValue);
	}

	public static int ToInt(String inValue) {
		return Integer.parseInt(inValue.trim());
	}

	/**
	 * Local time with its offset, e.g. 2026-12-17T00:00:00+02:00.
	 */
	public static String DateToString(Date inDate) {
		// Offset in minutes at that instant, so daylight saving is included; e.g. 7200000 ms
		// becomes 120, written "+02:00", and -330 becomes "-05:30".
		int offset = TimeZone.getDefault().getOffset(inDate.getTime()) / 60000;
		return Format("yyyy-MM-dd'T'HH:mm:ss", TimeZone.getDefault(), inDate)
				+ String.format(Locale.US, "%1$s%2$02d:%3$02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
	}

	/**
	 * UTC, e.g. 2026-12-16T22:00:00Z.
	 */
	public static String DateToStringUTC(Date inDate) {
		return Format("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"), inDate);
	}

	public static Date StringToDate(String inValue) {
		Matcher m = kDatePattern.matcher(inValue.trim());
		if (!m.matches()) {
			throw new IllegalArgumentException("Not an XML date: " + inValue);
		}
		String zone = m.group(8);
		// An offset such as "+02:00" becomes the zone ID "GMT+02:00", and "Z" becomes UTC.
		Calendar cal = Calendar.getInstance(zone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(zone.equals("Z") ? "UTC" : "GMT" + zone));
		// Clears every field, so milliseconds stay 0 when the text has no fraction instead of
		// taking the current time.
		cal.clear();
		// Calendar months are 0-based, so "12" becomes 11; out-of-range parts roll over because
		// the Calendar is lenient.
		cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
				Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6)));
		// A fraction ".5" is read as "0.5" and gives 500 ms.
		if (m.group(7) != null) {
			// Fractions finer than a millisecond (.NET writes 7 digits) are truncated.
			cal.set(Calendar.MILLISECOND, (int) (Double.parseDouble("0" + m.group(7)) * 1000));
		}
		return cal.getTime();
	}

	private static String Format(String inPattern, TimeZone inZone, Date inDate) {
		// A new formatter per call leaves the static methods with no shared mutable state, and
		// Locale.US keeps the digits ASCII.
		SimpleDateFormat format = new SimpleDateFormat(inPattern, Locale.US);
		format.setTimeZone(inZone);
		return format.format(inDate);
	}
}
