/*
 * Login screen and entry point of the app. onCreate either ends the process when relaunched
 * through RestartApp after a successful login, or sets up logging, the shared singletons, the form
 * and a storage permission request. Pressing login runs LoginTask, which copies the form text,
 * calls LoginManager with two RefObject out-parameters for the error kind and message, then offers
 * an upgrade, opens the main activity, or shows the error dialog built from those out-parameters.
 * All dialogs are built in onCreateDialog by id through the activity's managed dialog calls.
 */
package jaltadex.zenrimex.FieldworkManagement.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import jaltadex.zenrimex.FieldworkManagement.Helpers.GenInfo;
import jaltadex.zenrimex.FieldworkManagement.Helpers.LoginManager;
import jaltadex.zenrimex.FieldworkManagement.Helpers.MyAsyncTask;
import jaltadex.zenrimex.FieldworkManagement.Helpers.VersionSyncer;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.services.REST.Models.FM_User;
import jaltadex.zenrimex.services.REST.eLoginError;

public class Login extends AppCompatActivity
{

	public static final int PREFERENCES = 98;
	public static final int LOGIN = 99;
	private static final int LOGIN_DIALOG = 1;
	private static final int LOGIN_ERROR_DIALOG = 2;
	private static final int CLOSE_DIALOG = 4;
	private static final int KEEP_ACTIVITIES_DIALOG = 5;
	private static final int ABOUT_DIALOG = 6;
	/**
	 * PendingIntent that relaunches this activity with the intent it was started with, refreshed
	 * each time onCreate takes the normal path.
	 */
	public static PendingIntent RESTART_INTENT;
	private CustomAlertDialog mLoginDialog = null;
	/**
	 * Out-parameters filled by LoginManager.Login in the background step and read by
	 * onCreateDialog for the error dialog; both are replaced at the start of each attempt.
	 */
	private RefObject<String> mErrorMessage;
	private RefObject<eLoginError> mLoginError;
	private boolean mInitSecondary; // Is secondary app init done
	private Button btn_login = null;
	private EditText et_Name = null;
	private EditText et_Password = null;
	private EditText et_Organization = null;

	public static void RestartApp(Activity inActivity)
	{
		Intent restart = new Intent(inActivity, Login.class);
		restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		restart.putExtra("Restart", true);
		inActivity.startActivity(restart);
	}

	public void Test()
	{
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
		}

	}

	public FieldworkManagement getApp()
	{
		return (FieldworkManagement) getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.LogMessage(String.format("FieldworkManagement onCreate (%1$s)", GenInfo.GetInstance().GetClientVersionFull()));
		// sAfterLogin is set only once a login has opened the main activity, and it starts false
		// in a fresh process. A restart request therefore kills the process only after a real
		// login; otherwise the screen loads as usual.
		if (getIntent().getBooleanExtra("Restart", false) && FieldworkManagement.sAfterLogin)
		{
			FieldworkManagement.sAfterLogin = false;
			Logger.LogMessage("FieldworkManagement will perform Restart");
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else
		{
			Logger.initLogcatToFile();

			try {
				Resources r = getResources();
				getResources().updateConfiguration(r.getConfiguration(), r.getDisplayMetrics());

			} catch (Exception ex) {

			}

			Utils.SetWindowProps(getWindow());
			Utils.PrintDebugMemoryStatus();

			getApp().Init();

			// FLAG_IMMUTABLE keeps the stored intent from being altered by whoever later sends it.
			RESTART_INTENT = PendingIntent.getActivity(getBaseContext(), 0, new Intent(getIntent()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_IMMUTABLE);

			LoadUI();

			Utils.PrintDebugMemoryStatus();

			RequestPerm();
		}
		// With the "don't keep activities" developer option on, activities are destroyed as soon
		// as they are left, so a dialog asks the user to turn it off.
		if (Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) != 0)
		{
			showDialog(KEEP_ACTIVITIES_DIALOG);
		}

	}
	private final static int MY_REQUEST_CODE = 1977;
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case MY_REQUEST_CODE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				}
				return;
			}
		}
	}

	private void RequestPerm()
	{
		// Asks only when write access to external storage is not yet granted; the answer comes
		// back in onRequestPermissionsResult under MY_REQUEST_CODE.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					MY_REQUEST_CODE);
		}
	}
	private void LoadUI()
	{

		setContentView(R.layout.frm_login);
		setTitle(R.string.fm_main_title);

		// Get Buttons and Text box
		btn_login = (Button) findViewById(R.id.login_btn_login);
		et_Name = (EditText) findViewById(R.id.login_et_name);
		et_Password = (EditText) findViewById(R.id.login_et_password);
		et_Organization = (EditText) findViewById(R.id.login_et_organization);

		btn_login.setOnClickListener(btn_login_onClick);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Pre-fills user name and organization from GenInfo; the password is never pre-filled.
		et_Name.setText(GenInfo.GetInstance().GetUserName());
		et_Organization.setText(GenInfo.GetInstance().GetOrganization());

		if (GenInfo.IsDebug())
		{
			findViewById(R.id.login_iv_logo).setOnClickListener(new View.OnClickListener()
			{
				// The counter lives in the listener, which is registered only when
				// GenInfo.IsDebug() is true. The third logo tap clears all three fields and starts
				// the count again.
				int count = 0;
				@Override
				public void onClick(View view)
				{
					count++;
					if (count == 3)
					{

						et_Name.setText("");
						et_Password.setText("");
						et_Organization.setText("");
						count = 0;
					}
				}
			});
		}
		// App versions whose string contains ".9999." get a magenta window background.
		if (GenInfo.GetInstance().GetAppVersion().contains(".9999."))
		{
			getWindow().getDecorView().setBackgroundColor(Color.MAGENTA);

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Logger.LogMessage("ZenriMex onDestory");
		// Clears the application's init flag so the next Init recreates the singletons.
		getApp().Kill();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu items for use in the action bar
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.login_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.login_menu_item_about:
				Intent openAbout = new Intent(Login.this, AboutForm.class);
				startActivity(openAbout);
				break;
			case R.id.login_menu_item_quit:
				showDialog(CLOSE_DIALOG);
				break;
			case R.id.login_menu_item_options:
				Intent openPreferences = new Intent(Login.this, Preferences.class);
				// Started for result so onActivityResult can finish this screen when preferences
				// returns result code 666.
				startActivityForResult(openPreferences, Login.PREFERENCES);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;

		}
		return handled;
	}

	private View.OnClickListener btn_login_onClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			new LoginTask().execute();
		}
	};

	@Override
	public void onBackPressed()
	{
		Logger.LogMessage("ZenriMex Back Pressed");
		showDialog(CLOSE_DIALOG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case Login.LOGIN:
				// Result code 666 from either the main activity or preferences finishes the login
				// screen as well.
				if (resultCode == 666)
				{
					finish();
				}
				break;
			case Login.PREFERENCES:

				// Does preferences changed
				if (resultCode == 666)
				{
					finish();
				}
				break;
		}
	}

	private class LoginTask extends MyAsyncTask<Void, Void, Void>
	{
		private String mUserName;
		private String mPassword;
		private String mOrgName;
		private boolean mSuccess;

		@Override
		protected void MyPreExecute()
		{
			Logger.LogMessage("ZenriMex Performing Login");
			// Copied here so the background step works on plain strings instead of the views.
			mUserName = et_Name.getText().toString();
			mPassword = et_Password.getText().toString();
			mOrgName = et_Organization.getText().toString();
			mLoginError = new RefObject<eLoginError>(null);
			mErrorMessage = new RefObject<String>(null);
			showDialog(LOGIN_DIALOG);
		}

		@Override
		protected Void MyInBackground(Void... params)
		{
			// On failure LoginManager fills mLoginError and mErrorMessage, which the error dialog
			// reads.
			mSuccess = LoginManager.GetInstance().Login(mUserName, mPassword, mOrgName, mLoginError, mErrorMessage);
			return null;
		}

		@Override
		protected void MyPostExecute(Void aVoid)
		{
			removeDialog(LOGIN_DIALOG);
			if (mSuccess)
			{
				final FM_User user = LoginManager.GetInstance().getUser();
				// An upgrade takes priority over entering the app. MustUpgrade offers only OK,
				// which starts VersionSyncer with the user's upgrade URL; HasUpgrade offers yes or
				// no, and no closes the dialog and leaves the user on this screen.
				if (user.HasUpgrade ||
						user.MustUpgrade)
				{
					//show upgrade version
					CustomAlertDialog dialog = new CustomAlertDialog(Login.this);
					if (user.MustUpgrade)
					{
						dialog.SetMessage(R.string.version_syncer_syncingVersionMustUpgrade)
								.SetCancelable(false)
								.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										new VersionSyncer(Login.this).Sync(user.UpgradeURL);
									}
								})
								.show();
					}
					else
					{
						dialog.SetMessage(R.string.version_syncer_syncingVersionHasNew)
						.SetCancelable(false)
						.SetPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								new VersionSyncer(Login.this).Sync(user.UpgradeURL);
							}
						})
						.SetNegativeButton(R.string.no,null)
								.show();
					}
				}
				else
				{
					Logger.LogMessage("Fieldwork Management Logged in.");
					// Marks that a login happened, which arms the process kill in onCreate for a
					// later RestartApp call.
					FieldworkManagement.sAfterLogin = true;
					et_Password.setText("");
					Intent openMainForm = new Intent(Login.this, FM_Main_Activity.class);
					startActivityForResult(openMainForm, Login.LOGIN);
				}
			}
			else
			{
				// Removing first discards the cached dialog so onCreateDialog builds it again with
				// this attempt's error.
				removeDialog(LOGIN_ERROR_DIALOG);
				showDialog(LOGIN_ERROR_DIALOG);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;
		// A new dialog is made for every id and kept in mLoginDialog, so the field refers to
		// whichever dialog was created last.
		mLoginDialog = new CustomAlertDialog(this);
		mInitSecondary = true;
		switch (id)
		{
			case LOGIN_DIALOG:
				mLoginDialog.SetCancelable(false).SetMessage(getString(R.string.login_msg_connecting)).setCanceledOnTouchOutside(false);
				result = mLoginDialog;
				break;
			case LOGIN_ERROR_DIALOG:
				// With no error kind, no message is set and only the title, icon and OK button
				// show. NotAuthorized gets a fixed text, while General and None show the message
				// returned by LoginManager.
				if (mLoginError.argvalue != null)
				{
					switch (mLoginError.argvalue)
					{
						case NotAuthorized:
							mLoginDialog.SetMessage(R.string.login_msg_loginFailed_NoOnLineUser);
							break;
						case General:
						case None:
							mLoginDialog.SetMessage(mErrorMessage.argvalue);
							break;

					}
				}
				mLoginDialog.SetPositiveButton(R.string.ok, null).SetTitle(R.string.login_msg_loginFailed).SetIcon(R.drawable.ic_dialog_warning);
				result = mLoginDialog;
				break;
			case CLOSE_DIALOG:
				DialogInterface.OnClickListener closeDialogClickListener =
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										Logger.LogMessage("ZenriMex User initiated App Close");
										// Finishes first, then ends the log so its last entries
										// are written before the process goes away.
										Login.this.finish();
										// Terminate the log here. Sometimes waiting for the finizliers to be called to end the log is too late.
										Logger.Kill();
										break;
									default:
										Logger.LogMessage("ZenriMex User canceled App Close");
										break;
								}
							}
						};

				String title = String.format(getString(R.string.login_msg_close), getString(R.string.app_name));
				String msg = String.format(getString(R.string.login_msg_closeMessage), getString(R.string.app_name));
				// show a yes/no dialog
				mLoginDialog.SetMessage(msg).
						SetIcon(R.drawable.ic_dialog_exit).
						SetPositiveButton(R.string.yes, closeDialogClickListener).
						SetNegativeButton(R.string.no, closeDialogClickListener).SetOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialogInterface)
					{
						Logger.LogMessage("ZenriMex User backed out of App Close");
					}
				}).
						SetTitle(title);
				result = mLoginDialog;
				break;
			case KEEP_ACTIVITIES_DIALOG:
				DialogInterface.OnClickListener finishClick =
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										// Closes the app and opens the system Settings screen so
										// the option can be turned off.
										Login.this.finish();
										startActivity(new Intent(Settings.ACTION_SETTINGS));
									default:
								}
							}
						};
				mLoginDialog.SetMessage(
						String.format(getString(R.string.login_msg_keepActivities), getString(R.string.app_name))).
						SetPositiveButton(R.string.ok, finishClick).SetCancelable(false).SetTitle(R.string.error);
				result = mLoginDialog;
				break;
			default:
				break;
		}
		return result;
	}

}
