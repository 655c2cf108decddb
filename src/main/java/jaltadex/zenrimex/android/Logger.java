package jaltadex.zenrimex.android;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jaltadex.zenrimex.logic.Utils;

/**
 * Static log: every message goes to android.util.Log and, after initLogcatToFile, to
 * <filesDir>/logs/FieldworkManagement.log (appended, one time-stamped line per message).
 */
public final class Logger {
	private static Context sContext;
	private static String sTag = "FieldworkManagement";
	private static Writer sFile;
	private static final SimpleDateFormat kTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	/**
	 * The context resolves the app's string ids in LogError(int, ...). The app name is the log tag.
	 */
	public static void SetContext(Context inContext, String inAppName) {
		sContext = inContext;
		sTag = inAppName;
	}

	public static synchronized void initLogcatToFile() {
		Kill();
		File dir = new File(sContext.getFilesDir(), "logs");
		dir.mkdirs();
		try {
			sFile = new OutputStreamWriter(new FileOutputStream(new File(dir, "FieldworkManagement.log"), true), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			Log.e(sTag, "Could not open the log file", ex);
		}
	}

	/**
	 * Closes the log file now (close flushes it). Later messages go to android.util.Log only.
	 */
	public static synchronized void Kill() {
		if (sFile != null) {
			try {
				sFile.close();
			} catch (IOException ex) {
				Log.e(sTag, "Could not close the log file", ex);
			}
			sFile = null;
		}
	}

	public static void AddInfoTrace(String inMessage) {
		Write(Log.INFO, inMessage);
	}

	public static void AddDebugTrace(String inMessage) {
		Write(Log.DEBUG, inMessage);
	}

	public static void LogMessage(String inMessage) {
		Write(Log.INFO, inMessage);
	}

	public static void DebugLogMessage(String inFormat, Object... inArgs) {
		Write(Log.DEBUG, String.format(inFormat, inArgs));
	}

	/**
	 * Formats only when args are given, so a message holding a '%' (a URL) is logged as is.
	 */
	public static void LogError(String inFormat, Object... inArgs) {
		Write(Log.ERROR, inArgs.length == 0 ? inFormat : String.format(inFormat, inArgs));
	}

	public static void LogError(int inResId, Object... inArgs) {
		Write(Log.ERROR, sContext.getString(inResId, inArgs));
	}

	public static void LogException(String inMessage, Throwable inException) {
		Write(Log.ERROR, inMessage + "\n" + Utils.GetException(inException));
	}

	private static synchronized void Write(int inPriority, String inMessage) {
		Log.println(inPriority, sTag, inMessage);
		if (sFile != null) {
			try {
				// Priority letters: Log.VERBOSE (2) .. Log.ASSERT (7)
				sFile.write(kTimeFormat.format(new Date()) + " " + "VDIWEA".charAt(inPriority - Log.VERBOSE) + " " + inMessage + "\n");
				sFile.flush();
			} catch (IOException ex) {
				Log.e(sTag, "Could not write the log file", ex);
			}
		}
	}
}
