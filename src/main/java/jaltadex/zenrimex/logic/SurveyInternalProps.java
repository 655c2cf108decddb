/*
 * Keeps each Prop value as raw text keyed by eColumns and parses it only when read. An unset key
 * returns the caller's default.
 */
package jaltadex.zenrimex.logic;

import java.util.EnumMap;

/**
 * The survey's internal properties (its Prop elements), keyed by eColumns.
 */
public class SurveyInternalProps {
	public enum eColumns {
		None, ExtraFields, ShowPIIFields
	}

	private final EnumMap<eColumns, String> mValues = new EnumMap<>(eColumns.class);

	void Set(eColumns inColumn, String inValue) {
		mValues.put(inColumn, inValue);
	}

	public long GetLong(eColumns inColumn, long inDefault) {
		// A set value that is not a number, such as "yes", makes Long.parseLong throw.
		return mValues.containsKey(inColumn) ? Long.parseLong(mValues.get(inColumn)) : inDefault;
	}

	public boolean GetBoolean(eColumns inColumn, boolean inDefault) {
		// Any text other than "true" (in any case) reads as false.
		return mValues.containsKey(inColumn) ? Boolean.parseBoolean(mValues.get(inColumn)) : inDefault;
	}
}
