/*
 * Builds a survey's cached file name from its ID and version, and finds the highest cached version
 * by scanning the cache folder's file names for that same pattern. Subclasses decide whether a
 * survey is present or is the same version.
 */
package jaltadex.zenrimex.managers;

import android.content.Context;

import jaltadex.zenrimex.compatability.Guid;

import java.io.File;

/**
 * Base of the app's survey singleton. Survey versions are kept as <cacheDir>/Survey_<guid>_<version>.xml.
 */
public abstract class SurveyManagerBase {
	protected static SurveyManagerBase sInstance;
	protected Context mContext;

	public static SurveyManagerBase GetInstance() {
		return sInstance;
	}

	protected SurveyManagerBase(Context inContext) {
		mContext = inContext;
	}

	public abstract boolean IsSameSurveyVersion(Guid inSurveyID, int inVersion);

	public abstract boolean HasSurvey(Guid inSurveyID, int inVersion);

	public File GetSurveyFileByID(Guid inSurveyID, int inVersion) {
		return new File(mContext.getCacheDir(), "Survey_" + inSurveyID + "_" + inVersion + ".xml");
	}

	/**
	 * The highest version of the survey on the device, -1 if none.
	 */
	public int GetLatestSurveyVersion(Guid inSurveyID) {
		int retVal = -1;
		String prefix = "Survey_" + inSurveyID + "_";
		for (String name : mContext.getCacheDir().list()) {
			if (name.startsWith(prefix) && name.endsWith(".xml")) {
				// The version is the text between the prefix and ".xml", so Survey_<guid>_7.xml
				// gives 7. A non-numeric middle part makes Integer.parseInt throw.
				retVal = Math.max(retVal, Integer.parseInt(name.substring(prefix.length(), name.length() - ".xml".length())));
			}
		}
		return retVal;
	}
}
