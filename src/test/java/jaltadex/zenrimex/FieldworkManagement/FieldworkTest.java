package jaltadex.zenrimex.FieldworkManagement;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_Main_Activity;
import jaltadex.zenrimex.FieldworkManagement.Activities.Login;
import jaltadex.zenrimex.FieldworkManagement.Helpers.Tasks;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stub server: the server setting points at it
 * before each test, and LogIn goes through the login screen as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FieldworkTest {
	@Before
	public void PointAtStub() throws Exception {
		// Granted as a user would at the first start, so the request does not stand among the started activities.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		StubServer.PointAppAt(RuntimeEnvironment.getApplication());
	}

	protected static Login StartLogin() {
		return Robolectric.buildActivity(Login.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	/** Types the credentials and taps Login; returns the login screen once the task has finished. */
	protected static Login TypeAndLogin(String inUser, String inPassword, String inOrg) throws Exception {
		final Login login = StartLogin();
		((EditText) login.findViewById(R.id.login_et_name)).setText(inUser);
		((EditText) login.findViewById(R.id.login_et_password)).setText(inPassword);
		((EditText) login.findViewById(R.id.login_et_organization)).setText(inOrg);
		login.findViewById(R.id.login_btn_login).performClick();
		StubServer.WaitFor(Tasks::Idle);
		return login;
	}

	/** Logs in as dana and opens the main screen the login screen starts. */
	protected static FM_Main_Activity LogIn() throws Exception {
		Login login = TypeAndLogin("dana", "dana-pass", "demoorg");
		return Robolectric.buildActivity(FM_Main_Activity.class, Started(login)).setup().get();
	}

	/** The next activity the given one started (fails when none). */
	protected static Intent Started(Activity inActivity) {
		Intent intent = shadowOf(inActivity).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		return intent;
	}
}
