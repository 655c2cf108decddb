package jaltadex.zenrimex.logic;

import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the app.
 */
public class Utils {
	/**
	 * An enum with a wire value, so SafeValueOf can map a value back to its constant.
	 */
	public interface IValueEnum {
		int getValue();
	}

	/**
	 * The constant of inDefault's enum whose getValue() is inValue, or inDefault when none is.
	 */
	public static <T extends Enum<T> & IValueEnum> T SafeValueOf(T inDefault, int inValue) {
		T retVal = inDefault;
		for (T constant : inDefault.getDeclaringClass().getEnumConstants()) {
			if (constant.getValue() == inValue) {
				retVal = constant;
				break;
			}
		}
		return retVal;
	}

	/**
	 * The exception with its stack trace, as text.
	 */
	public static String GetException(Throwable inException) {
		StringWriter writer = new StringWriter();
		inException.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static <T> ArrayList<T> ToArrayList(T[] inArray) {
		return new ArrayList<>(Arrays.asList(inArray));
	}

	/**
	 * Splits inList into consecutive parts of inSize items; the last part may be shorter.
	 */
	public static <T> ArrayList<ArrayList<T>> BreakUp(List<T> inList, int inSize) {
		ArrayList<ArrayList<T>> retVal = new ArrayList<>();
		for (int i = 0; i < inList.size(); i += inSize) {
			retVal.add(new ArrayList<>(inList.subList(i, Math.min(i + inSize, inList.size()))));
		}
		return retVal;
	}

	/**
	 * The items joined by inSeparator, e.g. "1,2,3".
	 */
	public static String ToStringPrintArray(Object[] inArray, String inSeparator) {
		StringBuilder retVal = new StringBuilder();
		for (int i = 0; i < inArray.length; i++) {
			retVal.append(i > 0 ? inSeparator : "").append(inArray[i]);
		}
		return retVal.toString();
	}

	public static String Join(String inSeparator, int[] inValues) {
		StringBuilder retVal = new StringBuilder();
		for (int i = 0; i < inValues.length; i++) {
			retVal.append(i > 0 ? inSeparator : "").append(inValues[i]);
		}
		return retVal.toString();
	}

	public static int[] ToIntArray(Collection<Integer> inValues) {
		int[] retVal = new int[inValues.size()];
		int i = 0;
		for (Integer value : inValues) {
			retVal[i++] = value;
		}
		return retVal;
	}

	/**
	 * Number of true values; a null array counts 0.
	 */
	public static int SparseBooleanArrayCount(SparseBooleanArray inArray) {
		int retVal = 0;
		for (int i = 0; inArray != null && i < inArray.size(); i++) {
			if (inArray.valueAt(i)) {
				retVal++;
			}
		}
		return retVal;
	}

	/**
	 * The locale's short date; "" for null.
	 */
	public static String ToShortDateString(Date inDate) {
		return inDate == null ? "" : DateFormat.getDateInstance(DateFormat.SHORT).format(inDate);
	}

	/**
	 * The locale's short time; "" for null.
	 */
	public static String ToShortTimeString(Date inDate) {
		return inDate == null ? "" : DateFormat.getTimeInstance(DateFormat.SHORT).format(inDate);
	}

	/**
	 * A seconds count as [-][d.]hh:mm:ss, e.g. 90 gives "00:01:30" and -90 gives "-00:01:30".
	 */
	public static String TimeSpanFromSeconds(int inSeconds) {
		long seconds = Math.abs((long) inSeconds);
		String retVal = String.format(Locale.US, "%02d:%02d:%02d", (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
		if (seconds >= 86400) {
			retVal = (seconds / 86400) + "." + retVal;
		}
		return (inSeconds < 0 ? "-" : "") + retVal;
	}

	/**
	 * Whether the two masks share a bit; symmetric, so the argument order does not matter.
	 */
	public static boolean IsFlagSet(long inFlags, long inFlag) {
		return (inFlags & inFlag) != 0;
	}

	/**
	 * The text after the last dot, without the dot; "" when there is none.
	 */
	public static String GetExtension(String inFileName) {
		int dot = inFileName.lastIndexOf('.');
		return dot == -1 ? "" : inFileName.substring(dot + 1);
	}

	public static String SimpleXMLEscape(String inText) {
		return inText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Writes inContent as UTF-8 to inPath, replacing the file and creating its folders.
	 */
	public static void WriteToFile(String inContent, String inPath) throws IOException {
		File file = new File(inPath);
		file.getParentFile().mkdirs();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			writer.write(inContent);
		}
	}

	public static void SetWindowProps(Window inWindow) {
		inWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public static void PrintDebugMemoryStatus() {
		Runtime runtime = Runtime.getRuntime();
		Log.d("Utils", String.format(Locale.US, "Memory: max %d KB, total %d KB, free %d KB",
				runtime.maxMemory() / 1024, runtime.totalMemory() / 1024, runtime.freeMemory() / 1024));
	}
}
