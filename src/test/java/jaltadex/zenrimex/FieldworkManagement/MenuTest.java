/*
 * Robolectric tests of the login screen's options menu. Options stores a server address that REST
 * then uses, About shows the app version, and Quit asks before it closes the screen.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.app.AlertDialog;
import android.preference.EditTextPreference;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import jaltadex.zenrimex.FieldworkManagement.Activities.AboutForm;
import jaltadex.zenrimex.FieldworkManagement.Activities.Login;
import jaltadex.zenrimex.FieldworkManagement.Activities.Preferences;
import jaltadex.zenrimex.services.REST.REST;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * EditTextPreference and PreferenceActivity's findPreference are deprecated Android APIs.
 */
@SuppressWarnings("deprecation")
public class MenuTest extends FieldworkTest {
	@Test
	public void OptionsServerAddressReachesREST() throws Exception {
		Login login = StartLogin();
		shadowOf(login).clickMenuItem(R.id.login_menu_item_options);
		// Builds the preferences screen from the intent that the Options item started.
		Preferences prefs = Robolectric.buildActivity(Preferences.class, Started(login)).setup().get();
		((EditTextPreference) prefs.findPreference(prefs.getString(R.string.preference_key_stg_server))).setText("fieldwork.test:8081");
		StubServer.WaitFor(() -> true);
		assertEquals("http://fieldwork.test:8081/fm/", REST.GetInstance().GetServerURL());
	}

	@Test
	public void AboutShowsTheVersion() {
		Login login = StartLogin();
		shadowOf(login).clickMenuItem(R.id.login_menu_item_about);
		AboutForm about = Robolectric.buildActivity(AboutForm.class, Started(login)).setup().get();
		assertEquals("Version: 1.32.130.242 AN", ((TextView) about.findViewById(R.id.frmAbout_labelVersion)).getText().toString());
	}

	@Test
	public void QuitAsksAndYesClosesTheScreen() throws Exception {
		Login login = StartLogin();
		shadowOf(login).clickMenuItem(R.id.login_menu_item_quit);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to close Fieldwork Management?", shadowOf(dialog).getMessage().toString());
		// The screen must not start finishing until the question has been answered.
		assertFalse(login.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StubServer.WaitFor(login::isFinishing);
	}
}
