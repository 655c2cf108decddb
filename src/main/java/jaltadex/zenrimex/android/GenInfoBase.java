/*
 * Base of the settings singleton. Subclasses supply the app-specific values, and shared helpers
 * turn raw preferences and tri-state settings into plain values. IsDebug reads the static
 * sInstance, so it works only after a subclass has assigned that field.
 */
package jaltadex.zenrimex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Base of the app's settings singleton.
 */
public abstract class GenInfoBase {
	protected static GenInfoBase sInstance;
	protected Context mContext;

	public enum eTriStateSetting {
		Default, True, False
	}

	protected GenInfoBase(Context inContext) {
		mContext = inContext;
	}

	protected abstract String GetAuthority();

	public abstract boolean IsWhiteLabel();

	public abstract String GetAppPath();

	public abstract boolean GetUseProxy();

	public abstract String GetProxyURL();

	public abstract int GetProxyPort();

	public abstract String getContentURL();

	/**
	 * Reads a boolean preference; a value stored as text "true"/"false" is parsed, anything else gives inDefault.
	 */
	public static boolean getBoolean(SharedPreferences inPref, String inKey, boolean inDefault) {
		boolean retVal = inDefault;
		// Reading the raw map avoids the ClassCastException that SharedPreferences.getBoolean
		// throws when the key holds another type.
		Object value = inPref.getAll().get(inKey);
		if (value instanceof Boolean) {
			retVal = (Boolean) value;
		} else if (value != null && ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString()))) {
			retVal = Boolean.parseBoolean(value.toString());
		}
		return retVal;
	}

	/**
	 * Reads a string preference; a value stored with another type gives its text.
	 */
	public static String getString(SharedPreferences inPref, String inKey, String inDefault) {
		Object value = inPref.getAll().get(inKey);
		// For example, a stored int 5 comes back as "5", and a missing key gives inDefault.
		return value == null ? inDefault : value.toString();
	}

	public boolean GetBoolValue(eTriStateSetting inValue, boolean inDefault) {
		boolean retVal;
		// Only True and False override the setting; Default returns inDefault, so
		// GetBoolValue(Default, true) is true.
		switch (inValue) {
			case True:
				retVal = true;
				break;
			case False:
				retVal = false;
				break;
			default:
				retVal = inDefault;
				break;
		}
		return retVal;
	}

	/**
	 * The package's versionName.
	 */
	public String GetAppVersion() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			// Rethrown unchecked, so callers need no try block.
			throw new RuntimeException(ex);
		}
	}

	public static boolean IsDebug() {
		// The flag comes from the installed package's debuggable setting.
		return (sInstance.mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
