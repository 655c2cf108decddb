package jaltadex.zenrimex.compatability;

public class Base64 {
	/**
	 * Standard Base64 on one line (no line breaks), so it can go into an HTTP header.
	 */
	public static String encodeBytes(byte[] inData) {
		return android.util.Base64.encodeToString(inData, android.util.Base64.NO_WRAP);
	}
}
