package jaltadex.zenrimex.managers;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import jaltadex.zenrimex.android.ConductSurveyParametersBase;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Surveyor;

/**
 * UI state shared by the screens: the current survey, the attachment
 * lists handed to viewers by cookie and the conduct-survey parameters by ticket.
 */
public abstract class UILogicBase {
	protected static UILogicBase sInstance;
	protected Hashtable<Integer, ConductSurveyParametersBase> mConductSurveyParameters = new Hashtable<Integer, ConductSurveyParametersBase>();
	private volatile Survey mCurrentSurvey;
	// HashMap, because a cookie's list may be null
	private final HashMap<Integer, ArrayList<AttachViewData>> mAttachments = new HashMap<Integer, ArrayList<AttachViewData>>();
	private int mLastCookie = 0;

	protected UILogicBase(Context inContext) {
	}

	public static UILogicBase GetInstance() {
		return sInstance;
	}

	public abstract boolean IsSyncingSurveys();

	/**
	 * Takes the survey sync/load lock; inWaitForAcquire waits for it to be free.
	 */
	public abstract boolean SyncAndLoadingAcquire(boolean inWaitForAcquire);

	public abstract void SyncAndLoadingRelease();

	/**
	 * Called after login with the logged-in surveyor.
	 */
	public void Init(Surveyor inSurveyor) {
	}

	/**
	 * The survey loaded last by LoadSurvey, null before the first load.
	 */
	public Survey GetCurrentSurvey() {
		return mCurrentSurvey;
	}

	public void SetCurrentSurvey(Survey inSurvey) {
		mCurrentSurvey = inSurvey;
	}

	/**
	 * Registers an attachment list (null allowed) and returns a new cookie for it.
	 */
	public synchronized int CreateAttachmentCookie(ArrayList<AttachViewData> inAttachments) {
		mAttachments.put(++mLastCookie, inAttachments);
		return mLastCookie;
	}

	public synchronized ArrayList<AttachViewData> GetAttachments(int inCookie) {
		return mAttachments.get(inCookie);
	}

	/**
	 * The survey's caption for a UI part.
	 */
	public String GetSurveyText(Survey inSurvey, String inPart) {
		return inSurvey.GetUIText(inPart);
	}
}
