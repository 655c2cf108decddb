/*
 * Supplies the Fieldwork Management UI logic singleton with survey syncing stubbed out: it never
 * reports a sync in progress, and acquiring always succeeds. CreateCSP registers new survey
 * parameters by ticket.
 */
package jaltadex.zenrimex.FieldworkManagement.Helpers;

import android.content.Context;

import jaltadex.zenrimex.android.ConductSurveyParametersBase;
import jaltadex.zenrimex.execute_engine.IEngine;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.managers.UILogicBase;

public class UILogic extends UILogicBase {

	private Survey mSurvey;

    public UILogic(Context inContext) {
		super(inContext);
		
	}
	
	/**
	 * Singleton Handling
	 */
	public static UILogic CreateInstance(Context ctx) {
		// Unlike the other helpers, this keeps an existing instance and ignores the passed
		// context.
		if (sInstance == null) {
			sInstance = new UILogic(ctx);
		}
		return (UILogic) sInstance;
	}

	public static UILogic GetInstance() {
		return (UILogic) sInstance;
	}

	@Override
	public boolean IsSyncingSurveys() {
		return false;
	}

	@Override
	public boolean SyncAndLoadingAcquire(boolean inWaitForAcquire) {
		return true;
	}

	@Override
	public void SyncAndLoadingRelease() {
		
	}

	public ConductSurveyParametersBase CreateCSP(IEngine inEngine) {
		ConductSurveyParametersBase csp = new ConductSurveyParametersBase(inEngine);
		// Stored under its ticket in the inherited map, so it can later be looked up by that
		// ticket.
		mConductSurveyParameters.put(csp.getTicket(), csp);
		return csp;
	}
}
