package jaltadex.zenrimex.android;

/**
 * Legacy quality-control flag: a single value, compared by equality.
 */
public enum eQualityControlFlag {
	None(0),
	ByScript(1),
	ByReview(2),
	ByDuration(3),
	ByNoGPS(4),
	ByFakeGPS(5),
	;
	private int intValue;

	/**
	 * Filled from the constructor, so the map is created lazily on first use.
	 */
	private static java.util.HashMap<Integer, eQualityControlFlag> mappings;

	private static synchronized java.util.HashMap<Integer, eQualityControlFlag> getMappings() {
		if (mappings == null) {
			mappings = new java.util.HashMap<Integer, eQualityControlFlag>();
		}
		return mappings;
	}

	private eQualityControlFlag(int value) {
		intValue = value;
		eQualityControlFlag.getMappings().put(value, this);
	}

	public int getValue() {
		return intValue;
	}

	/**
	 * null when no constant has this value.
	 */
	public static eQualityControlFlag forValue(int value) {
		return getMappings().get(value);
	}
}
