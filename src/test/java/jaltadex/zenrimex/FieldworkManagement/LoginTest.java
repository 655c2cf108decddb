/*
 * Robolectric tests of the login screen and the REST client against the stub server: a successful
 * login, the two kinds of failure message, the dialogs that version data chooses, and a 401 from
 * an unauthenticated call. LoginWithVersions restarts the stub on a copy of its data with other
 * version fields. The upgrade test restarts it on the default data afterwards.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.apache.http.StatusLine;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_Main_Activity;
import jaltadex.zenrimex.FieldworkManagement.Activities.Login;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.services.REST.Models.FM_Surveyor;
import jaltadex.zenrimex.services.REST.REST;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends FieldworkTest {
	@Test
	public void LoginOpensTheMainScreen() throws Exception {
		Login login = TypeAndLogin("dana", "dana-pass", "demoorg");
		assertEquals(FM_Main_Activity.class.getName(), Started(login).getComponent().getClassName());
		// After a successful login the password field is cleared.
		assertEquals("", ((android.widget.EditText) login.findViewById(R.id.login_et_password)).getText().toString());
	}

	@Test
	public void WrongPasswordShowsNoOnlineUser() throws Exception {
		Login login = TypeAndLogin("dana", "wrong", "demoorg");
		assertEquals(login.getString(R.string.login_msg_loginFailed_NoOnLineUser), Message());
	}

	@Test
	public void OtherFailureShowsTheServerMessage() throws Exception {
		// Points REST at "old/". The login then fails with the server's own message, "Not found",
		// rather than the no-online-user text.
		REST.GetInstance().SetServerURL("old/");
		TypeAndLogin("dana", "dana-pass", "demoorg");
		assertEquals("Not found", Message());
	}

	@Test
	public void UpgradeFlagsChooseTheirDialogs() throws Exception {
		try {
			Login login = LoginWithVersions("1.33.0.0", "1.31.0.0");
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(login.getString(R.string.version_syncer_syncingVersionHasNew), shadowOf(dialog).getMessage().toString());
			assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AssertInstallerStarted(login);

			login = LoginWithVersions("1.34.0.0", "1.33.0.0");
			dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(login.getString(R.string.version_syncer_syncingVersionMustUpgrade), shadowOf(dialog).getMessage().toString());
			assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AssertInstallerStarted(login);
		} finally {
			// Runs even when an assertion fails, so later tests get the default version data back.
			StubServer.Restart();
		}
	}

	@Test
	public void UnauthorizedReachesGetSurveyorsStatusLine() throws Exception {
		// Removing the auth header sends the request unauthenticated. GetSurveyors then returns
		// false and fills the status out-parameter with 401.
		REST.GetInstance().ClearAuthHeader();
		RefObject<StatusLine> status = new RefObject<StatusLine>(null);
		assertFalse(REST.GetInstance().GetSurveyors("1201", true, new RefObject<ArrayList<FM_Surveyor>>(null), new RefObject<String>(null), status));
		assertEquals(401, status.argvalue.getStatusCode());
	}

	private static String Message() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	private static Login LoginWithVersions(String inNewest, String inOldestAllowed) throws Exception {
		// An exact text replace: if the stub file's spacing differs from the search text, nothing
		// changes and no error is raised.
		String data = new String(Files.readAllBytes(new File("stubs/fieldwork_data.json").toPath()), "UTF-8")
				.replace("\"Newest\": \"1.32.130.242\", \"OldestAllowed\": \"1.31.0.0\"", "\"Newest\": \"" + inNewest + "\", \"OldestAllowed\": \"" + inOldestAllowed + "\"");
		File copy = new File("target/upgrade-data.json");
		Files.write(copy.toPath(), data.getBytes("UTF-8"));
		StubServer.Restart("--data", copy.getPath());
		return TypeAndLogin("dana", "dana-pass", "demoorg");
	}

	private static void AssertInstallerStarted(final Login inLogin) throws Exception {
		// Waits until the positive button has started an activity, because the installer intent is
		// only sent once the package has been written to the cache directory.
		StubServer.WaitFor(() -> shadowOf(inLogin).peekNextStartedActivity() != null);
		Intent install = shadowOf(inLogin).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content://jaltadex.zenrimex.FieldworkManagement/cache/FieldworkManagement.apk", install.getData().toString());
		assertTrue(new File(inLogin.getCacheDir(), "FieldworkManagement.apk").length() > 0);
	}
}
