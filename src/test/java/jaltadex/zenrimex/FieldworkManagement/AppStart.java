/*
 * Robolectric run that starts Login with the launcher's intent and prints, without asserting
 * anything, the title, the text and hint of each shown text view, and the titles of the options
 * menu the activity builds.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jaltadex.zenrimex.FieldworkManagement.Activities.Login;


/**
 * The app's start (README: mvn test -Dtest=AppStart): launches it as the launcher does and prints
 * what the login screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() takes the activity through create, start and resume, so its layout is inflated.
		Login login = Robolectric.buildActivity(Login.class, launch).setup().get();
		System.out.println("== " + login.getTitle() + " ==");
		Print(login.getWindow().getDecorView().findViewById(android.R.id.content));
		// The PopupMenu serves only as a source of an empty Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(login, login.getWindow().getDecorView()).getMenu();
		login.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("[menu] " + menu.getItem(i).getTitle());
		}
	}

	private static void Print(View inView) {
		if (inView.getVisibility() != View.VISIBLE) {
			// A view that is not visible hides its whole subtree, so its children are skipped too.
			return;
		}
		// Tested before ViewGroup; Button and EditText are TextViews and print under their own
		// class name.
		if (inView instanceof TextView) {
			TextView text = (TextView) inView;
			System.out.println("[" + inView.getClass().getSimpleName() + "] " + text.getText()
					+ (text.getHint() != null ? " (" + text.getHint() + ")" : ""));
		} else if (inView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) inView).getChildCount(); i++) {
				Print(((ViewGroup) inView).getChildAt(i));
			}
		}
	}
}
