package jaltadex.zenrimex.android;

import android.content.Context;

import java.util.Locale;

/**
 * Culture of the app: the locale of the context it was created with.
 */
public class LCID {
	private static LCID sInstance;
	private final Locale mLocale;

	public static LCID CreateInstance(Context inContext) {
		sInstance = new LCID(inContext);
		return sInstance;
	}

	private LCID(Context inContext) {
		mLocale = inContext.getResources().getConfiguration().locale;
	}
}
