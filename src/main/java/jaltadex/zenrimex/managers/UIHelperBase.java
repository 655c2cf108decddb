/*
 * Pins an activity to its current orientation by pairing the configured orientation with the
 * display rotation to choose normal or reverse.
 */
package jaltadex.zenrimex.managers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

public class UIHelperBase {

	/**
	 * Locks the activity to the orientation it has now, reverse orientations included.
	 */
	public static void LockOrientationToCurrent(Activity inActivity) {
		int rotation = inActivity.getWindowManager().getDefaultDisplay().getRotation();
		if (inActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, rotation 0 or 90 gives normal landscape, and 180 or 270 gives reverse
			// landscape.
			inActivity.setRequestedOrientation(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90
					? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		} else {
			// In portrait, rotation 0 or 270 gives normal portrait, and 90 or 180 gives reverse
			// portrait.
			inActivity.setRequestedOrientation(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270
					? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
	}
}
