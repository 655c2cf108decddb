/*
 * Checks start-up behaviour: the login screen filled from saved preferences, FileManager's cache
 * clearing by location and file age, and the crash handler that the application's onCreate
 * installs. That handler logs, relaunches the main screen and hands the error on to the handler
 * that was there before. Touch makes files with chosen ages and Text reads login fields.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_Main_Activity;
import jaltadex.zenrimex.FieldworkManagement.Activities.Login;
import jaltadex.zenrimex.FieldworkManagement.Helpers.FileManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends FieldworkTest {
	@Test
	public void LauncherPrefillsNameAndOrganization() {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the values are stored before the login screen reads
		// them.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.preference_key_zenrimex_username), "lior")
				.putString(app.getString(R.string.preference_key_zenrimex_orgid), "demoorg").commit();
		Login login = StartLogin();
		assertEquals("lior", Text(login, R.id.login_et_name));
		assertEquals("demoorg", Text(login, R.id.login_et_organization));
		// Only name and organization are restored; the password field starts empty.
		assertEquals("", Text(login, R.id.login_et_password));
		// the logo is the project's own placeholder: a solid blue circle that shows
		GradientDrawable logo = (GradientDrawable) ((ImageView) login.findViewById(R.id.login_iv_logo)).getDrawable();
		assertEquals(0xFF1F3A5F, logo.getColor().getDefaultColor());
		assertTrue(logo.getIntrinsicWidth() > 0);
	}

	@Test
	public void CacheClearingKeepsOnlyRecentPublicFiles() throws Exception {
		FileManager files = FileManager.GetInstance();
		// 20 days in milliseconds: 20 × 86,400,000 = 1,728,000,000; the L suffix keeps the whole
		// product in long arithmetic.
		long old = System.currentTimeMillis() - 20L * 24 * 60 * 60 * 1000;
		// Cache files get the current time yet must still be deleted, so cache clearing removes
		// them regardless of age.
		File attach = Touch(files.GetCacheDir(), "FM_Attach_1001_1_photo.png", 0);
		File survey = Touch(files.GetCacheDir(), "Survey_x_3.xml", 0);
		// An old file in a subfolder of the public dir is removed too, so the age rule reaches
		// nested folders.
		File oldPublic = Touch(new File(files.GetPublicDir(), "sub"), "old.txt", old);
		File oldTop = Touch(files.GetPublicDir(), "old.txt", old);
		// Kept at 13 days while 20 days is deleted, which puts the age cut-off somewhere between
		// the two.
		File recent = Touch(files.GetPublicDir(), "recent.txt", System.currentTimeMillis() - 13L * 24 * 60 * 60 * 1000);
		files.ClearAppCacheFiles();
		assertFalse(attach.exists() || survey.exists() || oldPublic.exists() || oldTop.exists());
		assertTrue(recent.exists());
	}

	@Test
	public void UncaughtExceptionIsLoggedAndRelaunchesMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		final List<Throwable> chained = new ArrayList<>();
		// The default handler is JVM-wide, so the previous one is restored in finally for later
		// tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// The recorder is installed before onCreate so the app's handler finds it as the one
			// to chain to; chained must end up holding exactly the thrown object.
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.add(e));
			app.onCreate();
			StartLogin();
			Throwable crash = new IllegalStateException("boom in worker");
			// The handler is invoked directly with an unstarted thread named worker, so nothing
			// actually crashes and the thread name can be checked in the log.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), crash);
			String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "logs/FieldworkManagement.log").toPath()), "UTF-8");
			assertTrue(log, log.contains("uncaughtException::") && log.contains("worker") && log.contains("IllegalStateException: boom in worker"));
			Intent relaunch = shadowOf(app).getNextStartedActivity();
			assertEquals(FM_Main_Activity.class.getName(), relaunch.getComponent().getClassName());
			// The relaunch flags must be exactly these two, with no others set.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, relaunch.getFlags());
			assertEquals(1, chained.size());
			assertTrue(chained.get(0) == crash);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	private static String Text(Login inLogin, int inId) {
		return ((EditText) inLogin.findViewById(inId)).getText().toString();
	}

	private static File Touch(File inDir, String inName, long inModified) throws Exception {
		// mkdirs creates any missing parent folders, so a nested public subfolder can be made in
		// one call.
		inDir.mkdirs();
		File file = new File(inDir, inName);
		Files.write(file.toPath(), new byte[] {1});
		// Zero means leave the modification time as the write set it, which is the current time.
		if (inModified != 0) {
			file.setLastModified(inModified);
		}
		return file;
	}
}
