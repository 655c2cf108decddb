/*
 * Robolectric tests of the operations grid list: the order of rows and how they are bound,
 * multi-select status changes, batched header requests, and the filter controls, all against the
 * stub server. Open logs in and builds the grid screen. Refresh taps Refresh and waits for the
 * tasks. Items, IDs, Row, Shown and Status read the adapter or the laid-out rows. Tests that edit
 * server data restart the stub in a finally block.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_Main_Activity;
import jaltadex.zenrimex.FieldworkManagement.Activities.FM_OperationsGrid_Activity;
import jaltadex.zenrimex.FieldworkManagement.Helpers.Tasks;
import jaltadex.zenrimex.FieldworkManagement.OperationsGrid.FM_OperationsGrid_Adapter;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.NETColor;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.eSubjectStatus;
import jaltadex.zenrimex.services.REST.Models.FM_OperationData_Header;
import jaltadex.zenrimex.services.REST.Models.FM_Project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OperationsGridTest extends FieldworkTest {
	/**
	 * Set by Open. It stays null in a test that fails before Open runs, which is why Close checks
	 * it.
	 */
	private ActivityController<FM_OperationsGrid_Activity> mController;

	@After
	public void Close() {
		if (mController != null) {
			mController.pause().stop().destroy();
		}
	}

	/** Logs in, opens project 1201's operations as its drawer does, and returns the grid screen. */
	private FM_OperationsGrid_Activity Open() throws Exception {
		FM_Main_Activity main = LogIn();
		FM_OperationsGrid_Activity.StartOperations(main, new FM_Project("501", "1201", "Store audit 2026"));
		mController = Robolectric.buildActivity(FM_OperationsGrid_Activity.class, Started(main)).setup();
		return mController.get();
	}

	private static RecyclerView Refresh(FM_OperationsGrid_Activity inGrid) throws Exception {
		inGrid.findViewById(R.id.fm_refresh).performClick();
		StubServer.WaitFor(Tasks::Idle);
		return (RecyclerView) inGrid.findViewById(R.id.fm_operations_grid);
	}

	private static List<FM_OperationData_Header> Items(RecyclerView inGrid) {
		// The grid has no adapter before its first refresh, and an empty list stands in for it
		// then.
		return inGrid.getAdapter() == null ? new ArrayList<FM_OperationData_Header>() : ((FM_OperationsGrid_Adapter) inGrid.getAdapter()).getData();
	}

	private static String IDs(RecyclerView inGrid) {
		StringBuilder ids = new StringBuilder();
		for (FM_OperationData_Header h : Items(inGrid)) {
			// Separates the IDs with commas, for example "2002,2001".
			ids.append(ids.length() > 0 ? "," : "").append(h.SubjectID);
		}
		return ids.toString();
	}

	/** The six fields of row inPosition as the adapter binds them, joined by "|". */
	private static String Row(RecyclerView inGrid, int inPosition) {
		// Binds a fresh holder of view type 0 directly, with no layout. A field that is not
		// VISIBLE shows as "-".
		RecyclerView.ViewHolder holder = inGrid.getAdapter().createViewHolder(inGrid, 0);
		inGrid.getAdapter().bindViewHolder(holder, inPosition);
		int[] ids = {R.id.fm_operations_grid_item_1, R.id.fm_operations_grid_item_2, R.id.fm_operations_grid_item_3,
				R.id.fm_operations_grid_item_4, R.id.fm_operations_grid_item_5, R.id.fm_operations_grid_item_6};
		StringBuilder row = new StringBuilder();
		for (int id : ids) {
			TextView field = (TextView) holder.itemView.findViewById(id);
			row.append(row.length() > 0 ? "|" : "").append(field.getVisibility() == View.VISIBLE ? field.getText() : "-");
		}
		return row.toString();
	}

	/** The view of row inPosition as the grid lays it out. */
	private static View Shown(RecyclerView inGrid, int inPosition) {
		// Lays the grid out at 480 by 2000 so holders exist. A position outside the laid-out rows
		// returns null, and reading itemView then fails.
		inGrid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		inGrid.layout(0, 0, 480, 2000);
		return inGrid.findViewHolderForAdapterPosition(inPosition).itemView;
	}

	@Test
	public void RefreshFillsTheGridHighToLow() throws Exception {
		FM_OperationsGrid_Activity activity = Open();
		RecyclerView grid = Refresh(activity);
		assertEquals("2002,2001,1007,1006,1005,1004,1003,1002,1001", IDs(grid));
		FM_OperationData_Header first = Items(grid).get(0);
		// 73 hours is 3 days and 1 hour, which is 262,800,000 ms. What remains must fall between
		// one minute early and thirty minutes late.
		long age = System.currentTimeMillis() - first.UploadTime.getTime() - 73 * 3600000L;
		assertTrue("uploaded 3d1h before the stub started: " + first.UploadTime, age > -60000L && age < 1800000L);
		// Builds the expected text from the default locale's short date and short time, joined by
		// " - ".
		String when = DateFormat.getDateInstance(DateFormat.SHORT).format(first.UploadTime) + " - "
				+ DateFormat.getTimeInstance(DateFormat.SHORT).format(first.UploadTime);
		assertEquals("Yael Mizrahi|" + when + "|2002|0|Pending Review|Store visit (trial)", Row(grid, 0));
		assertTrue(Row(grid, 8), Row(grid, 8).matches("Noa Levi\\|.+ - .+\\|1001\\|2\\|Observation Good\\|Store visit"));
		TextView status = (TextView) Shown(grid, 0).findViewById(R.id.fm_operations_grid_item_5);
		assertEquals(NETColor.GetSubjectStatusColor(eSubjectStatus.PendingReview), status.getCurrentTextColor());
	}

	/** The status field of row inPosition as the grid shows it. */
	private static String Status(RecyclerView inGrid, int inPosition) {
		return ((TextView) Shown(inGrid, inPosition).findViewById(R.id.fm_operations_grid_item_5)).getText().toString();
	}

	/** Picks inStatus in the change-status dialog and taps OK. */
	private static void ChooseStatus(eSubjectStatus inStatus) throws Exception {
		CustomAlertDialog dialog = (CustomAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Choose the new status.", shadowOf(dialog).getMessage());
		ListView list = dialog.GetListView();
		int position = 0;
		// Matches the status by enum identity. There is no bound, so a missing status runs past
		// the adapter's end.
		while (list.getAdapter().getItem(position) != inStatus) {
			position++;
		}
		View row = list.getAdapter().getView(position, null, list);
		// The row text must be the English status name, indexed by the enum's value.
		assertEquals(Subject.SubjectStatusTextEng[inStatus.getValue()], ((TextView) row).getText());
		list.performItemClick(row, position, position);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the OK click posted before waiting for the background tasks.
		shadowOf(Looper.getMainLooper()).idle();
		StubServer.WaitFor(Tasks::Idle);
	}

	@Test
	public void MultiSelectChangesTheStatus() throws Exception {
		// The test changes statuses on the server, so it starts on fresh stub data and restarts
		// again at the end.
		StubServer.Restart();
		try {
			FM_OperationsGrid_Activity activity = Open();
			RecyclerView grid = Refresh(activity);
			// A long click enters multi-select with row 0, and a plain click adds row 1, so the
			// context bar counts 2.
			Shown(grid, 0).performLongClick();
			Shown(grid, 1).performClick();
			ActionBarContextView bar = (ActionBarContextView) activity.findViewById(android.support.v7.appcompat.R.id.action_context_bar);
			assertEquals("2", bar.getTitle());
			bar.findViewById(R.id.fm_operations_grid_menu_change_status).performClick();
			ChooseStatus(eSubjectStatus.InternalApproved);
			assertEquals(View.GONE, bar.getVisibility());
			assertEquals("Internal Approved|Internal Approved|Observation Good", Status(grid, 0) + "|" + Status(grid, 1) + "|" + Status(grid, 2));
			// After a reload the statuses still show the change, so it was saved on the server.
			grid = Refresh(activity);
			assertTrue(IDs(grid).startsWith("2002,2001,1007,"));
			assertEquals("Internal Approved|Internal Approved|Observation Good", Status(grid, 0) + "|" + Status(grid, 1) + "|" + Status(grid, 2));
		} finally {
			StubServer.Restart();
		}
	}

	/** Restarts the stub on a copy of its data whose first survey holds inSurvey1 and whose second holds inSurvey2. */
	private static void RestartWith(JSONArray inSurvey1, JSONArray inSurvey2) throws Exception {
		JSONObject data = Data();
		data.getJSONArray("Surveys").getJSONObject(0).put("Interviews", inSurvey1);
		data.getJSONArray("Surveys").getJSONObject(1).put("Interviews", inSurvey2);
		Files.write(Paths.get("target/grid-data.json"), data.toString().getBytes(StandardCharsets.UTF_8));
		StubServer.Restart("--data", "target/grid-data.json");
	}

	private static JSONObject Data() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/fieldwork_data.json")), StandardCharsets.UTF_8));
	}

	private static JSONArray Interviews(int inSurvey) throws Exception {
		return Data().getJSONArray("Surveys").getJSONObject(inSurvey).getJSONArray("Interviews");
	}

	@Test
	public void PartialChangeShowsTheCountErrorAndReloads() throws Exception {
		try {
			FM_OperationsGrid_Activity activity = Open();
			RecyclerView grid = Refresh(activity);
			// Removes the second survey's interview at index 1 from the server data. The grid
			// already loaded keeps showing it, and the asserted IDs after the reload show it was
			// 2002.
			JSONArray survey2 = Interviews(1);
			survey2.remove(1);
			RestartWith(Interviews(0), survey2);
			TypeAndLogin("dana", "dana-pass", "demoorg");
			Shown(grid, 0).performLongClick();
			Shown(grid, 1).performLongClick();
			activity.findViewById(R.id.fm_operations_grid_menu_change_status).performClick();
			// Rows 0 and 1 are 2002 and 2001. Only 2001 still exists on the server, so the count
			// error shows, the grid reloads without 2002, and 2001 becomes Canceled.
			ChooseStatus(eSubjectStatus.Canceled);
			AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("The status of some interviews could not be changed.", shadowOf(error).getMessage());
			assertFalse(activity.isFinishing());
			assertEquals("2001,1007,1006,1005,1004,1003,1002,1001", IDs(grid));
			assertEquals("Canceled|Observation Good", Status(grid, 0) + "|" + Status(grid, 1));
			// a server that refuses the change: its own error, nothing changes
			StubServer.Stop();
			Shown(grid, 1).performLongClick();
			activity.findViewById(R.id.fm_operations_grid_menu_change_status).performClick();
			ChooseStatus(eSubjectStatus.Canceled);
			assertEquals("Could not change the status.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
			assertEquals("Canceled|Observation Good", Status(grid, 0) + "|" + Status(grid, 1));
		} finally {
			StubServer.Restart();
		}
	}

	@Test
	public void FiftyIDsGoInBatchesOf49() throws Exception {
		JSONArray survey1 = Interviews(0);
		// Adds 41 copies of the first interview, with IDs 3001 to 3041, to the 9 existing
		// interviews, giving 50 in all.
		for (int id = 3001; id <= 3041; id++) {
			survey1.put(new JSONObject(survey1.getJSONObject(0).toString()).put("SubjectID", id));
		}
		RestartWith(survey1, Interviews(1));
		try {
			RecyclerView grid = Refresh(Open());
			assertEquals(50, Items(grid).size());
			assertTrue(IDs(grid).startsWith("3041,3040,") && IDs(grid).endsWith(",3001,2002,2001,1007,1006,1005,1004,1003,1002,1001"));
			StringBuilder batches = new StringBuilder();
			for (String line : Files.readAllLines(Paths.get("target/stub-server.log"))) {
				int at = line.indexOf("Header?subjectIDs=");
				if (at >= 0) {
					// Takes the request from "Header?subjectIDs=" up to the first space and counts
					// its comma-separated IDs. The 50 IDs show as a request of 49 and a request of
					// 1.
					batches.append(line.substring(at).split(" ")[0].split(",").length).append(" ");
				}
			}
			assertEquals("49 1 ", batches.toString());
		} finally {
			StubServer.Restart();
		}
	}

	/** Sets the date type and the test mode, completed and filtered spinners, taps Refresh; the IDs shown, then any message. */
	private static String Query(FM_OperationsGrid_Activity inGrid, int inDateType, int inTestMode, int inCompleted, int inFiltered) throws Exception {
		int[] spinners = {R.id.fm_date_spinner, R.id.fm_testmode_spinner, R.id.fm_completed_spinner, R.id.fm_filtered_spinner};
		int[] positions = {inDateType, inTestMode, inCompleted, inFiltered};
		for (int i = 0; i < spinners.length; i++) {
			((Spinner) inGrid.findViewById(spinners[i])).setSelection(positions[i]);
		}
		RecyclerView grid = Refresh(inGrid);
		TextView message = (TextView) inGrid.findViewById(R.id.fm_operations_message);
		return IDs(grid) + (message.getVisibility() == View.VISIBLE ? "|" + message.getText() : "");
	}

	/** Picks the day inDaysAgo in the date picker that the date field inField opens. */
	private static void PickDate(FM_OperationsGrid_Activity inGrid, int inField, int inDaysAgo) {
		// The day is today minus inDaysAgo. The looper is idled so the date-set callback fills the
		// field before the assertion.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -inDaysAgo);
		inGrid.findViewById(inField).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(day.getTime()), ((TextView) inGrid.findViewById(inField)).getText());
	}

	@Test
	public void FiltersNarrowTheQuery() throws Exception {
		FM_OperationsGrid_Activity grid = Open();
		assertEquals("1007", Query(grid, 0, 0, 0, 1));
		assertEquals("2002,2001", Query(grid, 0, 1, 0, 0));
		assertEquals("1007,1005,1004,1003,1002,1001", Query(grid, 0, 2, 1, 0));
		assertEquals("1006", Query(grid, 0, 0, 2, 2));
		SwitchCompat pending = (SwitchCompat) grid.findViewById(R.id.fm_statuses_pending_switch);
		assertEquals("Pending Review", ((TextView) grid.findViewById(R.id.fm_statuses_pending_text)).getText());
		pending.setChecked(true);
		assertEquals("2002,1002", Query(grid, 0, 0, 0, 0));
		pending.setChecked(false);
		// A start date 11 days ago keeps all nine rows with date type 0. Date types 1 and 2 then
		// drop different rows.
		PickDate(grid, R.id.fm_date_start, 11);
		assertEquals("2002,2001,1007,1006,1005,1004,1003,1002,1001", Query(grid, 0, 0, 0, 0));
		assertEquals("2002,2001,1005,1004,1003,1002,1001", Query(grid, 1, 0, 0, 0));
		assertEquals("2002,2001,1006,1005,1004,1003,1002,1001", Query(grid, 2, 0, 0, 0));
		PickDate(grid, R.id.fm_date_start, 30);
		// The range from 30 to 25 days ago matches no interview, so the message shows with no IDs.
		PickDate(grid, R.id.fm_date_end, 25);
		assertEquals("|No interviews match the filter.", Query(grid, 0, 0, 0, 0));
	}
}
