/*
 * Flags are combined with OR into one int, and a flag is tested with (mask & flag.getValue()) !=
 * 0. There is no None constant and no lookup by value, since a mask can hold several flags.
 */
package jaltadex.zenrimex.android;

/**
 * Quality-control flags as a bit mask: each constant is one bit.
 */
public enum eQualityControlFlagNew {
	/**
	 * Values double from 1 to 131072 (bits 0 to 17), so all of them fit in an int.
	 */
	ByScript(1),
	ByReview(2),
	ByDuration(4),
	ByAnswerCode(8),
	StraightLining(16),
	OddHours(32),
	ByNoGps(64),
	ByFakeGPS(128),
	TooManySessions(256),
	ShortOpenEnededAnswer(512),
	ByRuntimeScriptError(1024),
	ByClockChange(2048),
	ByQuestionTakingTooLong(4096),
	ByGPSTimeDifferenceDate(8192),
	ByGPSTimeDifferenceStale(16384),
	ByGPSServicesOff(32768),
	ByNoSilentRecordings(65536),
	ByGPSAccuracy(131072),
	;
	private final int intValue;

	private eQualityControlFlagNew(int value) {
		intValue = value;
	}

	public int getValue() {
		return intValue;
	}
}
