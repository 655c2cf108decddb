package jaltadex.zenrimex.android.controls;

import android.app.Application;

public class ApplicationBase extends Application {
	/**
	 * Whether the app's singletons are created.
	 */
	protected boolean mInited;
}
