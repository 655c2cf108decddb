package jaltadex.zenrimex.android;

import android.content.Context;

/**
 * Culture of the app. Created once at start; it keeps nothing.
 */
public class LCID {
	public static LCID CreateInstance(Context inContext) {
		return new LCID(inContext);
	}

	private LCID(Context inContext) {
	}
}
