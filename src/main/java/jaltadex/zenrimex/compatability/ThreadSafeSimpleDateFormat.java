package jaltadex.zenrimex.compatability;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A SimpleDateFormat that one static instance can share between threads.
 */
public class ThreadSafeSimpleDateFormat {
	private final SimpleDateFormat mFormat;

	public ThreadSafeSimpleDateFormat(String inPattern) {
		mFormat = new SimpleDateFormat(inPattern);
	}

	public synchronized String format(Date inDate) {
		return mFormat.format(inDate);
	}
}
