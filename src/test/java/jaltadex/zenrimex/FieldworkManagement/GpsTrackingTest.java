/*
 * Robolectric tests of the GPS tracking screen's two sections, reached by Open and Section: item 0
 * for latest locations and item 1 for a route. Queries are set through the section's controls; Get
 * clicks the section's get button, waits for the tasks and returns the HTML last loaded into its
 * WebView, which the tests search for text. QueriesCarryHeaderTypeAndInfo instead sends the
 * queries to a local capture server and parses the three XML bodies in Check. The last test checks
 * that a route without users or groups is refused before anything is sent.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_GPS_Tracking_Activity;
import jaltadex.zenrimex.FieldworkManagement.Activities.FM_Main_Activity;
import jaltadex.zenrimex.FieldworkManagement.Activities.FM_Project_Activity;
import jaltadex.zenrimex.FieldworkManagement.Helpers.LoginManager;
import jaltadex.zenrimex.FieldworkManagement.Helpers.Tasks;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.services.REST.Models.FM_Project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GpsTrackingTest extends FieldworkTest {
	/**
	 * The user ID that Check expects from the user spinner's index 1 and from row 0 of the route
	 * users list.
	 */
	private static final String NOA = "7e3f0a10-0000-4000-8000-000000000011";

	/** Logs in, picks project 1201 and its drawer's GPS tracking item; returns the tracking screen. */
	private static FM_GPS_Tracking_Activity Open() throws Exception {
		FM_Main_Activity main = LogIn();
		// Calling onProjectSelected skips the customer and project lists; 1201 is the ProjectID
		// that Check expects.
		main.onProjectSelected(new FM_Project("501", "1201", "Store audit 2026"));
		FM_Project_Activity project = Robolectric.buildActivity(FM_Project_Activity.class, Started(main)).setup().get();
		// Item 2 of the project drawer is GPS tracking.
		Pick(project, 2);
		return Robolectric.buildActivity(FM_GPS_Tracking_Activity.class, Started(project)).setup().get();
	}

	/** Picks a drawer item of the tracking screen; returns the section's view once its tasks ended. */
	private static View Section(FM_GPS_Tracking_Activity inTracking, int inItem) throws Exception {
		Pick(inTracking, inItem);
		StubServer.WaitFor(Tasks::Idle);
		// The section fragment's tag is the item number as text, e.g. "1" for the route.
		return inTracking.getSupportFragmentManager().findFragmentByTag(XMLConvert.ToString(inItem)).getView();
	}

	/**
	 * Clicks with a null view and an id equal to the position, so no drawer row is built.
	 */
	private static void Pick(AppCompatActivity inActivity, int inItem) {
		((ListView) inActivity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).performItemClick(null, inItem, inItem);
	}

	/** Clicks a users/groups field, checks the rows in the list it shows and confirms. */
	private static void Choose(View inField, int... inRows) throws Exception {
		inField.performClick();
		// Waits for the tasks the click started before the dialog is read.
		StubServer.WaitFor(Tasks::Idle);
		CustomAlertDialog dialog = (CustomAlertDialog) ShadowDialog.getLatestDialog();
		for (int row : inRows) {
			// Each click picks one row by its position in the dialog's list.
			dialog.GetListView().performItemClick(null, row, row);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StubServer.WaitFor(Tasks::Idle);
	}

	private static String Get(View inRoot, int inGet, int inWebView) throws Exception {
		inRoot.findViewById(inGet).performClick();
		StubServer.WaitFor(Tasks::Idle);
		ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) inRoot.findViewById(inWebView)).getLastLoadDataWithBaseURL();
		// Null when the WebView has had no loadDataWithBaseURL call.
		return load == null ? null : load.data;
	}

	@Test
	public void LatestLocationsOfAllUsersForTheLastDay() throws Exception {
		View root = Section(Open(), 0);
		((Spinner) root.findViewById(R.id.fm_tracking_latest_locations_include)).setSelection(6);
		String page = Get(root, R.id.fm_tracking_latest_locations_get, R.id.fm_tracking_latest_locations_map_view);
		assertTrue(page, page.contains("<h3>Latest locations - Store audit 2026</h3>") && page.contains("3 point(s) in 3 series"));
		// each surveyor's newest fix of the project (amit's is 2h20m old, beyond the 2 hours shown by default)
		assertTrue(page, page.contains("Noa Levi</td><td>") && page.contains("<td>32.7925</td><td>35.0362</td>")
				&& page.contains("<td>32.8031</td><td>34.9955</td>") && page.contains("<td>31.262</td><td>34.8017</td>"));
	}

	@Test
	public void RouteOfTwoUsers() throws Exception {
		View root = Section(Open(), 1);
		((SwitchCompat) root.findViewById(R.id.fm_tracking_route_users_flatten)).setChecked(true);
		Choose(root.findViewById(R.id.fm_tracking_route_users), 0, 1);
		String page = Get(root, R.id.fm_tracking_route_get, R.id.fm_tracking_route_map_view);
		// noa's 8 fixes and amit's 3 in project 1201 (not his 3 in project 1203), drawn as lines
		assertTrue(page, page.contains("<h3>Route - Store audit 2026</h3>") && page.contains("11 point(s) in 2 series")
				&& page.contains("<polyline") && page.contains("Amit Peretz") && !page.contains("Yael"));
	}

	@Test
	public void QueriesCarryHeaderTypeAndInfo() throws Exception {
		final List<String> posted = new ArrayList<>();
		// Port 0 lets the system choose a free port; each request body is recorded and answered
		// with 200 and the two bytes "ok", the length given to sendResponseHeaders.
		HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		capture.createContext("/", ex -> {
			posted.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		capture.start();
		TimeZone zone = TimeZone.getDefault();
		// A fixed zone makes the offset and the local midnight in Check match what the app uses;
		// the old zone is restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jerusalem"));
		try {
			FM_GPS_Tracking_Activity tracking = Open();
			View root = Section(tracking, 0);
			// Pointed at the capture server only after the section has loaded, so only the map
			// queries sent by Get reach it.
			LoginManager.GetInstance().getUser().GMapURL = "http://127.0.0.1:" + capture.getAddress().getPort() + "/GMap";
			root.findViewById(R.id.fm_tracking_latest_locations_by_group).performClick();
			((Spinner) root.findViewById(R.id.fm_tracking_latest_locations_by_group_selection)).setSelection(1);
			// First query: by group, index 1 of the group spinner.
			Get(root, R.id.fm_tracking_latest_locations_get, R.id.fm_tracking_latest_locations_map_view);
			root.findViewById(R.id.fm_tracking_latest_locations_by_user).performClick();
			((Spinner) root.findViewById(R.id.fm_tracking_latest_locations_by_user_selection)).setSelection(1);
			// Second query: by user, index 1 of the user spinner.
			Get(root, R.id.fm_tracking_latest_locations_get, R.id.fm_tracking_latest_locations_map_view);
			root = Section(tracking, 1);
			Choose(root.findViewById(R.id.fm_tracking_route_users), 0);
			Choose(root.findViewById(R.id.fm_tracking_route_groups), 1);
			// Third query: a route for user row 0 and group row 1.
			Get(root, R.id.fm_tracking_route_get, R.id.fm_tracking_route_map_view);
			// One post per Get, so any extra request would fail here.
			assertEquals(3, posted.size());
			Check(posted);
		} finally {
			capture.stop(0);
			TimeZone.setDefault(zone);
		}
	}

	/** Checks the three queries posted: latest locations by group and by user, a route of a user and a group. */
	private static void Check(List<String> posted) throws Exception {
		// Minutes east of UTC at the current instant, e.g. 7,200,000 ms / 60,000 = 120 while
		// Jerusalem is on winter time.
		String offset = XMLConvert.ToString(TimeZone.getDefault().getOffset(new Date().getTime()) / 60000);
		Element[] queries = new Element[3];
		for (int i = 0; i < 3; i++) {
			// A new parser for each body; the root element is the query.
			queries[i] = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(posted.get(i)))).getDocumentElement();
			Element header = Child(queries[i], "Header");
			assertEquals("MapQuery", queries[i].getTagName());
			// The five header attributes are joined with "|" so one assertion compares them all.
			assertEquals("demoorg|dana|dana-pass|-1|-1", header.getAttribute("OrgName") + "|" + header.getAttribute("UserName") + "|"
					+ header.getAttribute("Password") + "|" + header.getAttribute("DeviceIndex") + "|" + header.getAttribute("SID"));
			assertTrue(header.getAttribute("ClientVersion").startsWith("1.32.130.242"));
			assertEquals(offset, Child(queries[i], "TimeDifference").getTextContent());
			assertEquals("en-US", Child(queries[i], "LocaleName").getTextContent());
		}
		// The first two posts are the latest-locations queries.
		for (int i = 0; i < 2; i++) {
			Element info = Child(queries[i], "LatestLocationsInfo");
			assertEquals("GetLatestLocations|Markers|1201", Child(queries[i], "QueryType").getTextContent() + "|"
					+ Child(queries[i], "ViewType").getTextContent() + "|" + info.getAttribute("ProjectID"));
			// default span: the last 2 hours up to a day ahead, in UTC
			assertTrue(info.getAttribute("MaxTime").endsWith("Z"));
			long span = XMLConvert.StringToDate(info.getAttribute("MaxTime")).getTime() - XMLConvert.StringToDate(info.getAttribute("MinTime")).getTime();
			// 2 + 24 hours = 26 hours = 93,600,000 ms, allowed to be off by less than one minute.
			assertTrue(String.valueOf(span), Math.abs(span - 26 * 3600000L) < 60000);
		}
		Element byGroup = Child(queries[0], "LatestLocationsInfo"), byUser = Child(queries[1], "LatestLocationsInfo");
		// The by-group query names its group and carries no UserID; the by-user query below is the
		// mirror case.
		assertEquals("GroupId|11", byGroup.getAttribute("SearchBy") + "|" + byGroup.getAttribute("GroupID"));
		assertFalse(byGroup.hasAttribute("UserID"));
		assertEquals("UserId|" + NOA, byUser.getAttribute("SearchBy") + "|" + byUser.getAttribute("UserID"));
		assertFalse(byUser.hasAttribute("GroupID"));
		Element route = Child(queries[2], "RouteInfo");
		// The route also carries the offset in minutes, as a TimeDifference attribute.
		assertEquals("GetRoute|PolyLine|1201|" + offset, Child(queries[2], "QueryType").getTextContent() + "|"
				+ Child(queries[2], "ViewType").getTextContent() + "|" + route.getAttribute("ProjectID") + "|" + route.getAttribute("TimeDifference"));
		assertEquals(NOA + "|12", Child(route, "UserId").getTextContent() + "|" + Child(route, "GroupId").getTextContent());
		// Both counts are non-negative, so a product of 1 means exactly one UserId and one
		// GroupId.
		assertEquals(1, route.getElementsByTagName("UserId").getLength() * route.getElementsByTagName("GroupId").getLength());
		// default range: 14 days back at midnight to the end of today, local time, sent in UTC
		Calendar begin = Calendar.getInstance();
		begin.add(Calendar.DATE, -14);
		// Sets the date's fields and 00:00:00 local; the milliseconds stay those of now, hence the
		// comparisons in seconds below.
		begin.set(begin.get(Calendar.YEAR), begin.get(Calendar.MONTH), begin.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		assertTrue(route.getAttribute("RouteBeginTime").endsWith("Z"));
		assertEquals(begin.getTimeInMillis() / 1000, XMLConvert.StringToDate(route.getAttribute("RouteBeginTime")).getTime() / 1000);
		// begin / 1000 * 1000 drops those milliseconds.
		long range = XMLConvert.StringToDate(route.getAttribute("RouteEndTime")).getTime() - begin.getTimeInMillis() / 1000 * 1000;
		// 15 days minus a second: 14 past days and today up to 23:59:59, i.e. 1,296,000,000 -
		// 1,000 = 1,295,999,000 ms; the one-hour margin allows a daylight-saving change inside the
		// range.
		assertEquals(15 * 86400000L - 1000, range, 3600000);
	}

	private static Element Child(Element inParent, String inName) {
		// getElementsByTagName searches all descendants, so this is the first element of that name
		// at any depth, or null when there is none.
		return (Element) inParent.getElementsByTagName(inName).item(0);
	}

	@Test
	public void RouteWithNobodyChosenShowsTheErrorAndSendsNothing() throws Exception {
		View root = Section(Open(), 1);
		root.findViewById(R.id.fm_tracking_route_get).performClick();
		// Idle right after the click: the refusal starts no task.
		assertTrue(Tasks.Idle());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Select at least one user or group.", shadowOf(dialog).getMessage().toString());
		StubServer.WaitFor(Tasks::Idle);
		// Even after the wait, no page was loaded into the map view.
		assertNull(shadowOf((WebView) root.findViewById(R.id.fm_tracking_route_map_view)).getLastLoadDataWithBaseURL());
	}
}
