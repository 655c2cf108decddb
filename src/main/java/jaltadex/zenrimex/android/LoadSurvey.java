package jaltadex.zenrimex.android;

import android.app.Activity;

import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.managers.SurveyManagerBase;
import jaltadex.zenrimex.managers.UILogicBase;

/**
 * Managed progress dialog that loads the latest local version of a survey in the background and
 * makes it the current survey. When done it dismisses and removes itself (so the next showDialog
 * builds a new one), then runs inOnSuccess, or inOnError with the error message, on the UI thread.
 */
public class LoadSurvey extends CustomAlertDialog {
	private final Activity mActivity;
	private final int mDialogID;
	private final Guid mSurveyID;
	private final Runnable mOnSuccess;
	private final ParaRunnable<String> mOnError;

	public LoadSurvey(Activity inActivity, int inDialogID, Guid inSurveyID, boolean inConduct,
					  Runnable inOnSuccess, ParaRunnable<String> inOnError) {
		super(inActivity);
		mActivity = inActivity;
		mDialogID = inDialogID;
		mSurveyID = inSurveyID;
		mOnSuccess = inOnSuccess;
		mOnError = inOnError;
		SetCancelable(false).SetProgressIndeterminate(true).SetMessage(R.string.fm_load_survey_message);
	}

	@Override
	protected void onStart() {
		super.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				String error = null;
				UILogicBase.GetInstance().SyncAndLoadingAcquire(true);
				try {
					SurveyManagerBase manager = SurveyManagerBase.GetInstance();
					UILogicBase.GetInstance().SetCurrentSurvey(Survey.LoadFromFile(
							manager.GetSurveyFileByID(mSurveyID, manager.GetLatestSurveyVersion(mSurveyID))));
					success = true;
				} catch (Exception ex) {
					Logger.LogException("LoadSurvey", ex);
					error = ex.getMessage();
				} finally {
					UILogicBase.GetInstance().SyncAndLoadingRelease();
				}
				final boolean loaded = success;
				final String message = error;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismiss();
						mActivity.removeDialog(mDialogID);
						if (loaded) {
							mOnSuccess.run();
						} else {
							mOnError.PaRun(message);
						}
					}
				});
			}
		}).start();
	}
}
