/*
 * Pins the text formats and helpers in Utils: short date and time strings, signed time spans with
 * a day part, list batching, array printing and flag tests.
 */
package jaltadex.zenrimex.logic;

import org.junit.Test;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilsTest {
	@Test
	public void DatesAndTimeSpans() {
		Locale locale = Locale.getDefault();
		// The default locale is JVM-wide and drives the date format; it is set to US for the date
		// checks and restored in finally.
		Locale.setDefault(Locale.US);
		try {
			assertEquals("", Utils.ToShortDateString(null));
			assertEquals("", Utils.ToShortTimeString(null));
			// Calendar months are zero-based, so 11 comes out as the 12 in the US
			// month/day/two-digit-year output.
			assertEquals("12/7/26", Utils.ToShortDateString(new GregorianCalendar(2026, 11, 7, 9, 5).getTime()));
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("00:00:00", Utils.TimeSpanFromSeconds(0));
		assertEquals("00:01:30", Utils.TimeSpanFromSeconds(90));
		assertEquals("-00:01:30", Utils.TimeSpanFromSeconds(-90));
		assertEquals("23:59:59", Utils.TimeSpanFromSeconds(86399));
		// 90061 = 86400 + 3600 + 60 + 1, so one day shows as a "1." prefix; 86399 stays below a
		// day and has none.
		assertEquals("1.01:01:01", Utils.TimeSpanFromSeconds(90061));
		assertEquals("-1.01:01:01", Utils.TimeSpanFromSeconds(-90061));
	}

	@Test
	public void EmptyBatchesAndFlags() {
		assertTrue(Utils.BreakUp(new ArrayList<Integer>(), 49).isEmpty());
		assertEquals("3,1,2", Utils.ToStringPrintArray(Utils.ToArrayList(new Integer[]{3, 1, 2}).toArray(), ","));
		// The results match a shared-bit test: 132 & 128 = 128, 132 & 2 = 0, and 0 & 0 = 0.
		assertTrue(Utils.IsFlagSet(132, 128));
		assertTrue(Utils.IsFlagSet(128, 132));
		assertFalse(Utils.IsFlagSet(132, 2));
		assertFalse(Utils.IsFlagSet(2, 132));
		assertFalse(Utils.IsFlagSet(0, 0));
		assertTrue(Utils.IsFlagSet(131072L | 1, 131072));
	}
}
