/*
 * Robolectric tests that log in, open project 1201's operations grid against the stub server, tap
 * interview rows and check what the detail fragment's tabs show. The static helpers run in order:
 * OpenGrid builds the screens and calls Refresh, Tap opens a row's detail, Header or Sub find a
 * tab fragment through Page, and Texts, Web and View read its contents. Two static fields are
 * shared state between tests: sGrid holds the open grid controller, and sStubChanged records that
 * StubWith restarted the stub on edited data. CloseGrid clears both after every test.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.app.AlertDialog;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_Main_Activity;
import jaltadex.zenrimex.FieldworkManagement.Activities.FM_OperationsGrid_Activity;
import jaltadex.zenrimex.FieldworkManagement.Helpers.SurveyManager;
import jaltadex.zenrimex.FieldworkManagement.Helpers.Tasks;
import jaltadex.zenrimex.FieldworkManagement.Helpers.UILogic;
import jaltadex.zenrimex.FieldworkManagement.OperationsGrid.FM_OperationsGrid_Adapter;
import jaltadex.zenrimex.FieldworkManagement.OperationsGrid.FM_OperationsGrid_Body_Map;
import jaltadex.zenrimex.FieldworkManagement.OperationsGrid.FM_OperationsGrid_DetailFragment;
import jaltadex.zenrimex.FieldworkManagement.OperationsGrid.FM_OperationsGrid_Header_Advanced;
import jaltadex.zenrimex.FieldworkManagement.OperationsGrid.FM_OperationsGrid_Header_Auto_Interview_Flagging;
import jaltadex.zenrimex.FieldworkManagement.OperationsGrid.FM_OperationsGrid_Header_CustomVariables;
import jaltadex.zenrimex.FieldworkManagement.OperationsGrid.FM_OperationsGrid_Header_Main;
import jaltadex.zenrimex.android.LoadSurvey;
import jaltadex.zenrimex.android.fragments.SurveyHTMLViewerFragment;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.services.REST.Models.FM_OperationData_Header;
import jaltadex.zenrimex.services.REST.Models.FM_Project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening an interview from the operations grid; its helpers serve InterviewTabsTest too. */
public class InterviewTest extends FieldworkTest {
	/**
	 * Survey ID that SurveyManager uses to find the cached survey file, with version 3, in the
	 * cache test.
	 */
	static final Guid STORE_VISIT = new Guid("3c2b7a5e-1d4f-4b8a-9e6c-51a0f2d3b101");
	/**
	 * Set by OpenGrid and cleared by CloseGrid, so a static helper can tear down whichever grid
	 * the last test opened.
	 */
	static ActivityController<FM_OperationsGrid_Activity> sGrid;
	/**
	 * Set only by StubWith. When it is true, CloseGrid stops the stub so the edited data does not
	 * carry into the next test.
	 */
	static boolean sStubChanged;

	/**
	 * Changes the parsed stub JSON in place before StubWith writes it. It may throw, so lambdas
	 * can call the JSON getters without catching.
	 */
	interface Edit {
		void Apply(JSONObject inData) throws Exception;
	}

	/**
	 * The current survey lives in the UILogic singleton, so without this step a survey loaded by
	 * an earlier test would still be set when this test starts.
	 */
	@Before
	public void NoCurrentSurvey() {
		UILogic.GetInstance().SetCurrentSurvey(null);
	}

	@After
	public void Close() throws Exception {
		CloseGrid();
	}

	/** Closes the grid screen; stops the stub if a test changed its data. */
	static void CloseGrid() throws Exception {
		// Teardown runs pause, stop and destroy in lifecycle order. Nulling the field makes a
		// second call do nothing.
		if (sGrid != null) {
			sGrid.pause().stop().destroy();
			sGrid = null;
		}
		if (sStubChanged) {
			StubServer.Stop();
			sStubChanged = false;
		}
	}

	/** Restarts the stub on an edited copy of its data (stopped again after the test). */
	static void StubWith(Edit inEdit) throws Exception {
		// Each call reads the untouched stubs file, so edits made by earlier tests never build up.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/fieldwork_data.json")), StandardCharsets.UTF_8));
		inEdit.Apply(data);
		Files.write(Paths.get("target/interview-data.json"), data.toString().getBytes(StandardCharsets.UTF_8));
		// The flag is set before Restart, so the stub is still stopped after the test even if
		// Restart throws.
		sStubChanged = true;
		StubServer.Restart("--data", "target/interview-data.json");
	}

	/**
	 * Returns the inIndex-th interview of the first survey. An index past the end throws a
	 * JSONException.
	 */
	static JSONObject Interview(JSONObject inData, int inIndex) throws Exception {
		return inData.getJSONArray("Surveys").getJSONObject(0).getJSONArray("Interviews").getJSONObject(inIndex);
	}

	/** Logs in, opens project 1201's operations as the project screen does and refreshes the grid. */
	static FM_OperationsGrid_Activity OpenGrid(String inUser) throws Exception {
		// The login screen's started intent opens the main screen. The password is the user name
		// plus "-pass", for example "dana-pass", and the organisation is "demoorg".
		FM_Main_Activity main = Robolectric.buildActivity(FM_Main_Activity.class,
				Started(TypeAndLogin(inUser, inUser + "-pass", "demoorg"))).setup().get();
		// This must run before Started(main), which picks up the intent that StartOperations sends
		// from main.
		FM_OperationsGrid_Activity.StartOperations(main, new FM_Project("501", "1201", "Store audit 2026"));
		sGrid = Robolectric.buildActivity(FM_OperationsGrid_Activity.class, Started(main)).setup();
		// The grid only has rows after a refresh, and Tap needs those rows.
		return Refresh(sGrid.get());
	}

	/** Back to the grid if the detail shows, then the drawer's Refresh. */
	static FM_OperationsGrid_Activity Refresh(FM_OperationsGrid_Activity inGrid) throws Exception {
		// Leaves the detail first, so the refresh runs while the grid is showing.
		Back(inGrid);
		inGrid.findViewById(R.id.fm_refresh).performClick();
		// Blocks until the background tasks finish, so callers see the loaded rows.
		StubServer.WaitFor(Tasks::Idle);
		return inGrid;
	}

	static void Back(FM_OperationsGrid_Activity inGrid) throws Exception {
		// Pops only when an entry exists. An empty back stack means no detail is open.
		if (inGrid.getSupportFragmentManager().getBackStackEntryCount() > 0) {
			inGrid.onBackPressed();
			StubServer.WaitFor(Tasks::Idle);
		}
	}

	/** Goes back to the grid if the detail shows, taps the interview's row and waits for its detail. */
	static FM_OperationsGrid_DetailFragment Tap(FM_OperationsGrid_Activity inGrid, int inSubjectID) throws Exception {
		Back(inGrid);
		RecyclerView grid = (RecyclerView) inGrid.findViewById(R.id.fm_operations_grid);
		// The tall 4000-pixel layout makes the RecyclerView create a holder for every row, so
		// findViewHolderForAdapterPosition does not return null for rows far down the list.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 4000);
		// Linear search with no bound: a SubjectID that is not in the data ends in an
		// IndexOutOfBoundsException.
		int position = 0;
		while (((FM_OperationsGrid_Adapter) grid.getAdapter()).getData().get(position).SubjectID != inSubjectID) {
			position++;
		}
		grid.findViewHolderForAdapterPosition(position).itemView.performClick();
		// A second wait catches a task or LoadSurvey dialog that only starts after the first
		// wait's condition held.
		for (int i = 0; i < 2; i++) {
			StubServer.WaitFor(() -> Tasks.Idle() && !(ShadowDialog.getLatestDialog() instanceof LoadSurvey && ShadowDialog.getLatestDialog().isShowing()));
		}
		// Tries the portrait container first and then the landscape one. If neither holds a
		// fragment, the method returns null.
		Fragment detail = inGrid.getSupportFragmentManager().findFragmentById(R.id.operationgridrow_detail_container);
		return (FM_OperationsGrid_DetailFragment) (detail != null ? detail : inGrid.getSupportFragmentManager().findFragmentById(R.id.operationgridrow_detail_container_land));
	}

	/**
	 * Returns the child fragment of class inClass whose view sits directly in the given pager, so
	 * a page of the same class in the other pager is never returned. Pages with no view yet are
	 * skipped. An AssertionError is thrown if nothing matches.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T Page(FM_OperationsGrid_DetailFragment inDetail, Class<T> inClass, int inPager) {
		View pager = inDetail.getView().findViewById(inPager);
		for (Fragment f : inDetail.getChildFragmentManager().getFragments()) {
			if (inClass.isInstance(f) && f.getView() != null && f.getView().getParent() == pager) {
				return (T) f;
			}
		}
		throw new AssertionError("no page " + inClass.getSimpleName());
	}

	/**
	 * Reads the tab from the main pager; Sub reads from the sub pager.
	 */
	static <T extends Fragment> T Header(FM_OperationsGrid_DetailFragment inDetail, Class<T> inClass) {
		return Page(inDetail, inClass, R.id.frm_operations_grid_details_main_pager);
	}

	static <T extends Fragment> T Sub(FM_OperationsGrid_DetailFragment inDetail, Class<T> inClass) {
		return Page(inDetail, inClass, R.id.frm_operations_grid_details_sub_pager);
	}

	/** The visible texts under a view joined by "|" ("[image]" for a picture, "[player]" for a player). */
	static String Texts(View inView) {
		StringBuilder retVal = new StringBuilder();
		if (inView.getVisibility() != View.VISIBLE) {
			return "";
		} else if (inView instanceof TextView) {
			retVal.append(((TextView) inView).getText()).append('|');
		} else if (inView instanceof ImageView && ((ImageView) inView).getDrawable() != null) {
			retVal.append("[image]|");
		} else if (inView instanceof VideoView) {
			retVal.append("[player]|");
		} else if (inView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) inView).getChildCount(); i++) {
				retVal.append(Texts(((ViewGroup) inView).getChildAt(i)));
			}
		}
		return retVal.toString();
	}

	/**
	 * An inID of 0 means the page's root view is itself the WebView. The method returns the HTML
	 * from the last loadDataWithBaseURL call, as the Robolectric shadow records it.
	 */
	static String Web(Fragment inPage, int inID) {
		WebView web = (WebView) (inID == 0 ? inPage.getView() : inPage.getView().findViewById(inID));
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Throws a ClassCastException if the view with inID is not a TextView.
	 */
	static TextView View(Fragment inPage, int inID) {
		return (TextView) inPage.getView().findViewById(inID);
	}

	static String Title(FM_OperationsGrid_Activity inGrid) {
		return inGrid.getSupportActionBar().getTitle().toString();
	}

	@Test
	public void RowTapShowsTheMainTab() throws Exception {
		FM_OperationsGrid_Activity grid = OpenGrid("dana");
		// The expected visit and upload times are built from this same header, so the test does
		// not depend on how the tab formats them.
		FM_OperationData_Header row = FM_OperationsGrid_Activity.GetHeader(1001);
		FM_OperationsGrid_Header_Main main = Header(Tap(grid, 1001), FM_OperationsGrid_Header_Main.class);
		assertEquals("1001 - Store visit", Title(grid));
		assertEquals("1001|Observation Good|00:25:00|" + row.VisitStart + "|" + row.VisitEnd + "|" + row.UploadTime
				+ "|Branch 12 - Harbor Rd|Noa Levi|3|3|", Texts(main.getView()));
		// Interview 1001 was made on the current survey version, so its version text keeps a
		// colour other than red.
		assertFalse(View(main, R.id.fm_operations_grid_main_version).getCurrentTextColor() == Color.RED);
		// 1005 was made on version 2 of the survey: both versions turn red
		main = Header(Tap(grid, 1005), FM_OperationsGrid_Header_Main.class);
		assertEquals("1005 - Store visit", Title(grid));
		assertTrue(Texts(main.getView()), Texts(main.getView()).startsWith("1005|Canceled|00:20:00|"));
		assertEquals("2", View(main, R.id.fm_operations_grid_main_version).getText().toString());
		assertEquals(Color.RED, View(main, R.id.fm_operations_grid_main_version).getCurrentTextColor());
		assertEquals(Color.RED, View(main, R.id.fm_operations_grid_main_survey_version).getCurrentTextColor());
		// Next from 1007 shows 1006, still in progress: it has no end and no duration, and 1007's
		// are not left in place
		main = Header(Tap(grid, 1007), FM_OperationsGrid_Header_Main.class);
		// The test waits for the tasks to go idle before reading the title and fields that the
		// Next item loads.
		shadowOf(grid).clickMenuItem(R.id.fm_operations_grid_menu_next);
		StubServer.WaitFor(Tasks::Idle);
		assertEquals("1006 - Store visit", Title(grid));
		// The end and duration fields must be cleared, not left holding 1007's values.
		assertEquals("", View(main, R.id.fm_operations_grid_main_end).getText().toString());
		assertEquals("", View(main, R.id.fm_operations_grid_main_net_duration).getText().toString());
	}

	@Test
	@Config(qualifiers = "land")
	public void LandscapeShowsTheDetailBesideTheGrid() throws Exception {
		FM_OperationsGrid_Activity grid = OpenGrid("dana");
		View separator = grid.findViewById(R.id.fm_operations_grid_separator);
		FM_OperationsGrid_DetailFragment detail = Tap(grid, 1001);
		assertEquals("1001 - Store visit", Title(grid));
		// In landscape the detail goes into the side container and the grid stays visible next to
		// it.
		assertEquals(R.id.operationgridrow_detail_container_land, detail.getId());
		assertTrue(detail.isAdded() && separator.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, grid.findViewById(R.id.fm_operations_grid).getVisibility());
		Menu menu = shadowOf(grid).getOptionsMenu();
		assertTrue(menu.findItem(R.id.fm_operations_grid_menu_change_status).isVisible());
		assertNull("no previous and next beside the grid", menu.findItem(R.id.fm_operations_grid_menu_next));
		// Refresh calls Back first, which pops the detail and puts the grid's title back.
		Refresh(grid);
		assertFalse(detail.isAdded());
		assertEquals("Operations - Store audit 2026", Title(grid));
	}

	@Test
	public void SurveyIsDownloadedOnceThenReadFromTheCache() throws Exception {
		FM_OperationsGrid_Activity grid = OpenGrid("dana");
		// The file for version 3 must be missing before the first tap, so that tap has to download
		// it.
		File file = SurveyManager.GetInstance().GetSurveyFileByID(STORE_VISIT, 3);
		assertFalse(file.exists());
		Tap(grid, 1001);
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("Name=\"Store visit\""));
		// Tapping the other survey's interview moves the current survey away, so the next tap on
		// 1001 has to load its survey again.
		Tap(grid, 2002);
		assertEquals("2002 - Store visit (trial)", Title(grid));
		// a download would overwrite the renamed survey
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
				.replace("Name=\"Store visit\"", "Name=\"Store visit (cached)\"").getBytes(StandardCharsets.UTF_8));
		Tap(grid, 1001);
		assertEquals("known in memory", "1001 - Store visit (cached)", Title(grid));
		// After a refresh the survey is no longer known in memory, so the renamed title can only
		// come from the file.
		Refresh(grid);
		Tap(grid, 2002);
		Tap(grid, 1001);
		assertEquals("found as a file", "1001 - Store visit (cached)", Title(grid));
		// known but gone: the load fails and its error shows
		Tap(grid, 2002);
		// The test fails if the cached file cannot be deleted.
		assertTrue(file.delete());
		Tap(grid, 1001);
		assertTrue(Message().contains("Survey_" + STORE_VISIT + "_-1.xml"));
		// neither known nor on file, and the server is away: the survey error
		Refresh(grid);
		StubServer.Stop();
		Tap(grid, 1001);
		// With the stub stopped the download cannot happen, so the generic survey error string
		// shows.
		assertEquals(grid.getString(R.string.fm_operations_error_error_survey_message), Message());
	}

	/**
	 * Asserts that the latest dialog is still showing before returning its message.
	 */
	private static String Message() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void PiiIsClearedWithoutAllowPII() throws Exception {
		// Marks the first question of the first chapter as PII in the edited stub data.
		StubWith(data -> data.getJSONArray("Surveys").getJSONObject(0).getJSONObject("Definition").getJSONArray("Chapters")
				.getJSONObject(0).getJSONArray("Questions").getJSONObject(0).put("PII", true));
		FM_OperationsGrid_Activity grid = OpenGrid("lior");
		FM_OperationsGrid_DetailFragment detail = Tap(grid, 1001);
		// a plain field beyond the first three keeps its value; each PII field is emptied
		assertEquals("Store code: HF-012|Visit reason: Routine|Shelf count: 14|Manager phone: |Manager email: |Owner name: |Owner ID: |"
				+ "Manager ID: |Staff count: |",
				Texts(Header(detail, FM_OperationsGrid_Header_CustomVariables.class).getView()));
		// An index of 0 works because the answers page's root view is the WebView itself.
		String answers = Web(Sub(detail, SurveyHTMLViewerFragment.class), 0);
		assertTrue(answers, answers.contains("<b>Store manager name</b><br/></p>") && answers.contains("<b>Store location</b><br/></p>"));
		// The non-PII answer keeps its value, 14, while the cleared name text must not appear
		// anywhere in the HTML.
		assertTrue(answers, answers.contains("<b>Facings of the brand</b><br/>14</p>") && !answers.contains("Avi"));
		assertTrue(Web(Sub(detail, FM_OperationsGrid_Body_Map.class), R.id.fm_operations_grid_body_map_web).contains("Interview 1001"));
	}

	@Test
	public void FlagBoxesShowTheirReasons() throws Exception {
		StubWith(data -> {
			// Sets three flag bits on the interview at index 1, which give the three checked boxes
			// asserted below. OrigUTCMins is -330 minutes, which is 5 hours 30, so the Advanced
			// tab shows "-05:30".
			Interview(data, 1).put("QualityControlFlagNew", 1 | 4 | 128).put("FlaggedByScriptComment", "Rule 7 failed").put("OrigUTCMins", -330);
			// Sets four flag bits, which match the four boxes asserted for 1003, together with the
			// review comment that the Review box shows.
			Interview(data, 2).put("QualityControlFlagNew", 2 | 8 | 16 | 256).put("FlaggedByReviewComment", "Photo does not match");
		});
		FM_OperationsGrid_Activity grid = OpenGrid("dana");
		FM_OperationsGrid_DetailFragment detail = Tap(grid, 1002);
		// the Advanced tab signs a negative offset once
		assertEquals("-05:30", View(Header(detail, FM_OperationsGrid_Header_Advanced.class), R.id.fm_operations_grid_advanced_utc).getText().toString());
		FM_OperationsGrid_Header_Auto_Interview_Flagging flags = Header(detail, FM_OperationsGrid_Header_Auto_Interview_Flagging.class);
		assertEquals("Script Duration Fake GPS ", Checked(flags));
		assertEquals("Shorter than 5 minutes (3:00)", TapBox(flags, R.id.fm_operations_grid_header_aif_duration));
		assertEquals("Mock location provider was active", TapBox(flags, R.id.fm_operations_grid_header_aif_fake_gps));
		assertEquals("Rule 7 failed", TapBox(flags, R.id.fm_operations_grid_header_aif_script));
		flags = Header(Tap(grid, 1003), FM_OperationsGrid_Header_Auto_Interview_Flagging.class);
		assertEquals("Review Answer code Straight lining Too many sessions ", Checked(flags));
		assertEquals("Photo does not match", TapBox(flags, R.id.fm_operations_grid_header_aif_review));
		assertEquals("Answer code 99 in more than 30% of the answers", TapBox(flags, R.id.fm_operations_grid_header_aif_answer));
		assertEquals("More than 3 sessions", TapBox(flags, R.id.fm_operations_grid_header_aif_sessions));
		assertEquals("Same answer in 6 rating questions", TapBox(flags, R.id.fm_operations_grid_header_aif_straight));
	}

	/**
	 * Joins the text of each checked box, each followed by a space, in layout order. Every child
	 * of the script box's parent is cast to CheckBox.
	 */
	private static String Checked(Fragment inFlags) {
		StringBuilder retVal = new StringBuilder();
		ViewGroup boxes = (ViewGroup) inFlags.getView().findViewById(R.id.fm_operations_grid_header_aif_script).getParent();
		for (int i = 0; i < boxes.getChildCount(); i++) {
			CheckBox box = (CheckBox) boxes.getChildAt(i);
			retVal.append(box.isChecked() ? box.getText() + " " : "");
		}
		return retVal.toString();
	}

	/** Taps a checked box: it stays checked and its reason shows as a toast. */
	private static String TapBox(Fragment inFlags, int inID) {
		CheckBox box = (CheckBox) inFlags.getView().findViewById(inID);
		ShadowToast.reset();
		box.performClick();
		assertTrue(box.isChecked());
		return ShadowToast.getTextOfLatestToast();
	}
}
