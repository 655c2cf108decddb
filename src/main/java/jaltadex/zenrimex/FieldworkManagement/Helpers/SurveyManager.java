/*
 * Tracks which surveys are on the device and downloads missing ones from the REST service. An
 * in-memory table of survey ID to version answers HasSurvey first, and only IDs absent from it
 * fall back to checking for a non-empty survey file on disk. DownloadSurvey and AddSurvey fill
 * that table, and ClearCache empties it without deleting any files.
 */
package jaltadex.zenrimex.FieldworkManagement.Helpers;

import android.content.Context;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.SurveyManagerBase;
import jaltadex.zenrimex.services.REST.Models.FM_ProjectSurvey;
import jaltadex.zenrimex.services.REST.REST;

import java.io.File;
import java.util.Hashtable;

public class SurveyManager extends SurveyManagerBase {
	/**
	 * Maps survey ID to the version known on the device; an entry here takes priority over the
	 * files on disk.
	 */
	private Hashtable<Guid, Integer> mExistingSurveys = new Hashtable<Guid, Integer>();

	/**
	 * Singleton Handling
	 */

	public static SurveyManager CreateInstance(Context inContext) {
		sInstance = new SurveyManager(inContext);
		return (SurveyManager) sInstance;
	}

	private SurveyManager(Context inContext) {
		super(inContext);
	}

	public static SurveyManager GetInstance() {
		return (SurveyManager) sInstance;
	}

	@Override
	public boolean IsSameSurveyVersion(Guid inSurveyID, int inVersion) {
		return HasSurvey(inSurveyID, inVersion);
	}

	/**
	 * Check if the survey exists on the Device
	 */
	@Override
	public boolean HasSurvey(Guid inSurveyID, int inVersion) {
		boolean retVal = false;
		// For a known ID, -1 accepts any version and any other value must match exactly; for
		// example, table version 3 with inVersion 4 gives false without looking at disk.
		if (mExistingSurveys.containsKey(inSurveyID)) {
			if ((inVersion == -1)
					|| (mExistingSurveys.get(inSurveyID) == inVersion)) {
				retVal = true;
			}
		} else {
			File surveyFile = GetSurveyFileByID(inSurveyID, inVersion);
			// A zero-length file counts as missing.
			if (surveyFile.exists() && (surveyFile.length() > 0)) {
				retVal = true;
			}
		}
		return retVal;
	}

	public void AddSurvey(Guid inSurveyID, int inVersion) {
		mExistingSurveys.put(inSurveyID, inVersion);
	}

	/**
	 * Download the survey from the server
	 * 
	 * @return true - survey downloaded successfully
	 */
	public boolean DownloadSurvey(Guid inSurveyID) {
		boolean retVal = false;
        try {
            RefObject<FM_ProjectSurvey> outSurvey = new RefObject<FM_ProjectSurvey>(
                    null);
            RefObject<String> outError = new RefObject<String>(null);
            // Always requests the latest version, whatever version is already cached.
            int version = GetLatestSurveyVersion(inSurveyID);
            if ((REST.GetInstance().GetSurveyXML(inSurveyID, version,
                    outSurvey, outError))) {
                // With empty XML no file is written, yet the survey is still recorded and true is
                // returned.
                if (!DotNetToJavaStringHelper
                        .isNullOrEmpty(outSurvey.argvalue.XML)) {
                    // write the downloaded survey as a file in the cache folder
                    File surveyFile = GetSurveyFileByID(inSurveyID,
                            outSurvey.argvalue.Header.Version);
                    Utils.WriteToFile(outSurvey.argvalue.XML, surveyFile.getAbsolutePath());
                }
                // add the survey to the cache list
                mExistingSurveys.put(inSurveyID,
                        outSurvey.argvalue.Header.Version);
                retVal = true;
            }
        }
        catch (Exception ex) {
            Logger.LogError("Exception in DownloadSurvey, Exception[%1$s]", Utils.GetException(ex));
        }
        return retVal;
	}

	public void ClearCache() {
		mExistingSurveys.clear();
	}
}
