package jaltadex.zenrimex.compatability;

/**
 * Java forms of .NET String helpers.
 */
public class DotNetToJavaStringHelper {
	public static boolean isNullOrEmpty(String inValue) {
		return inValue == null || inValue.length() == 0;
	}

	/**
	 * Like .NET String.Join: the separator comes first.
	 */
	public static String join(String inSeparator, String[] inValues) {
		StringBuilder retVal = new StringBuilder();
		for (int i = 0; i < inValues.length; i++) {
			if (i > 0) {
				retVal.append(inSeparator);
			}
			retVal.append(inValues[i]);
		}
		return retVal.toString();
	}
}
