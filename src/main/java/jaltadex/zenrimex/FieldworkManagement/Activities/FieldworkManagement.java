/*
 * Application object that installs itself as the process-wide handler for uncaught exceptions,
 * keeping the previous handler so crash handling is chained on to it. Init creates the shared
 * helper singletons once, guarded by mInited, and Kill clears that flag so a later Init builds
 * them again. onCreate also clears cached app files on a background task.
 */
package jaltadex.zenrimex.FieldworkManagement.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import jaltadex.zenrimex.FieldworkManagement.Helpers.FileManager;
import jaltadex.zenrimex.FieldworkManagement.Helpers.GenInfo;
import jaltadex.zenrimex.FieldworkManagement.Helpers.SurveyManager;
import jaltadex.zenrimex.FieldworkManagement.Helpers.UILogic;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.LCID;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.ApplicationBase;
import jaltadex.zenrimex.logic.Utils;

public class FieldworkManagement extends ApplicationBase implements Thread.UncaughtExceptionHandler
 {
	Thread.UncaughtExceptionHandler mDefaultHandler = null;
	public static boolean sAfterLogin = false;
	@Override
	public void onCreate() {
		super.onCreate();
		// Captured before being replaced so uncaughtException can hand each crash on afterwards.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		// Logging context is set before Init because Init writes a trace line.
		Logger.SetContext(this,getString(R.string.app_name));
		Init();
		new AsyncTask<Void, Void, Void>()
		{

			@Override
			protected Void doInBackground(Void... params)
			{
				FileManager.GetInstance().ClearAppCacheFiles();
				return null;
			}
		}.execute();
	}

	public void Init()
	{
		Logger.AddInfoTrace("App started. inited=" + Boolean.toString(mInited));
		if(!mInited)
		{
			mInited = true;

			LCID.CreateInstance(this);
			GenInfo.CreateInstance(this);
			UILogic.CreateInstance(this);
			SurveyManager.CreateInstance(this);
			FileManager.CreateInstance(this);
		}
	}

	public void Kill() {
		mInited = false;
	}

	public static void RestartApp(Activity inActivity) {
		Intent restart = new Intent(inActivity, Login.class);
		restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		restart.putExtra("Restart", true);
		inActivity.startActivity(restart);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String name = "uncaughtException::";
			if (thread != null) {
				name = name.concat(thread.toString());
			}
			Logger.LogException(name, ex);

			try {
				if (ex != null) {
					String expText = Utils.GetException(ex);
					if (expText != null) {
						expText.replace("\r\n", " ")
								.replace("\n", " ");
					}
				}
			} catch (Exception e) {
			}
			// Terminate the log here. Sometimes waiting for the finalizers to
			// be called to end the log is too late.
			Logger.Kill();
			// FLAG_ACTIVITY_NEW_TASK is needed because this starts an activity from the
			// application context rather than from an activity.
			Intent intent = new Intent(this, FM_Main_Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity(intent);
		} catch (Exception e) {

		}
		// In its own try block so a failure in logging or relaunch still lets the previous handler
		// run.
		try {
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			}
		} catch (Exception e) {

		}
	}
}
