package jaltadex.zenrimex.logic;

/**
 * Reads the parts of a GPS answer, which is stored as { latitude, longitude }.
 */
public class GPSUtilsBase {
	public enum eValues {
		Latitude, Longitude
	}

	public static Double GetValue(eValues inValue, Double[] inValues) {
		return inValues[inValue.ordinal()];
	}
}
