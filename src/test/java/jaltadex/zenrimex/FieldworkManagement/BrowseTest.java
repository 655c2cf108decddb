/*
 * Robolectric tests that walk the app against the stub server by drawer and list clicks. Settle
 * runs what the main looper holds, then waits until no task is left. Laid measures and lays out a
 * RecyclerView at 480 by 800 pixels so its rows exist as children, and Rows reads those children
 * as text. The first test follows customers, projects and the project drawer and then goes back;
 * the second stops the stub to see the error view, then refreshes after a new login.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_GPS_Tracking_Activity;
import jaltadex.zenrimex.FieldworkManagement.Activities.FM_Main_Activity;
import jaltadex.zenrimex.FieldworkManagement.Activities.FM_OperationsGrid_Activity;
import jaltadex.zenrimex.FieldworkManagement.Activities.FM_Project_Activity;
import jaltadex.zenrimex.FieldworkManagement.Helpers.Tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BrowseTest extends FieldworkTest {
	/** Idles the looper (posted loads start) and waits for the tasks. */
	static void Settle() throws Exception {
		// Idled first so loads posted to the looper have started before the wait checks that none
		// is left.
		shadowOf(Looper.getMainLooper()).idle();
		StubServer.WaitFor(Tasks::Idle);
	}

	static ListView Drawer(AppCompatActivity inActivity) {
		return (ListView) inActivity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
	}

	static List<String> Texts(ListView inList) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < inList.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so no layout of the list is
			// needed.
			texts.add(((TextView) inList.getAdapter().getView(i, null, inList).findViewById(R.id.fm_drawer_item_title)).getText().toString());
		}
		return texts;
	}

	static void Click(ListView inList, int inPosition) throws Exception {
		// The built row serves as the clicked view; position and id are both inPosition.
		inList.performItemClick(inList.getAdapter().getView(inPosition, null, inList), inPosition, inPosition);
		Settle();
	}

	static RecyclerView Laid(AppCompatActivity inActivity, int inId) {
		RecyclerView list = (RecyclerView) inActivity.findViewById(inId);
		// A RecyclerView creates children only once measured and laid out; rows that do not fit in
		// 800 pixels are not children, so Rows cannot see them.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	static List<String> Rows(RecyclerView inList) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < inList.getChildCount(); i++) {
			texts.add(((TextView) inList.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	static FM_Project_Activity OpenProject(FM_Main_Activity inMain) throws Exception {
		Click(Drawer(inMain), 0);
		// Child 1 is the second row, "Fresh Foods Ltd" in the list the first test checks.
		Laid(inMain, R.id.fm_customers_list).getChildAt(1).performClick();
		Settle();
		Laid(inMain, R.id.fm_projects_list).getChildAt(1).performClick();
		return Robolectric.buildActivity(FM_Project_Activity.class, Started(inMain)).setup().get();
	}

	@Test
	public void LoginToProjectDrawer() throws Exception {
		FM_Main_Activity main = LogIn();
		assertEquals(Arrays.asList("Customers"), Texts(Drawer(main)));
		Click(Drawer(main), 0);
		assertEquals("Customers", main.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("City Transit Co", "Fresh Foods Ltd"), Rows(Laid(main, R.id.fm_customers_list)));
		Laid(main, R.id.fm_customers_list).getChildAt(1).performClick();
		Settle();
		assertEquals("Fresh Foods Ltd", main.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Shelf check pilot", "Store audit 2026"), Rows(Laid(main, R.id.fm_projects_list)));
		Laid(main, R.id.fm_projects_list).getChildAt(1).performClick();
		// Robolectric only records the started intent, so the project screen is built from it.
		FM_Project_Activity project = Robolectric.buildActivity(FM_Project_Activity.class, Started(main)).setup().get();
		assertEquals("Store audit 2026", project.getSupportActionBar().getTitle());
		assertEquals(Arrays.asList("Operations", "Quotas", "GPS Tracking"), Texts(Drawer(project)));
		Click(Drawer(project), 0);
		// Started takes the next recorded intent, so each check reads the one started by the click
		// just made.
		assertEquals(FM_OperationsGrid_Activity.class.getName(), Started(project).getComponent().getClassName());
		Click(Drawer(project), 2);
		assertEquals(FM_GPS_Tracking_Activity.class.getName(), Started(project).getComponent().getClassName());
		main.onBackPressed();
		Settle();
		assertEquals("Customers", main.getSupportActionBar().getTitle());
		main.onBackPressed();
		Settle();
		// Two backs: the first returns from the projects list to the customers list, and the
		// second leaves the drawer locked open.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(Drawer(main)));
	}

	@Test
	public void FailedLoadShowsErrorAndRefreshShowsList() throws Exception {
		FM_Main_Activity main = LogIn();
		StubServer.Stop();
		try {
			FM_Customers_Fragment.ClearCache();
			Click(Drawer(main), 0);
			assertEquals(View.VISIBLE, main.findViewById(R.id.fm_customers_error).getVisibility());
			assertEquals(0, Laid(main, R.id.fm_customers_list).getChildCount());
		} finally {
			// Restarted in finally so a failed check does not leave the stub down.
			StubServer.Start();
		}
		TypeAndLogin("dana", "dana-pass", "demoorg"); // a restarted stub has no sessions
		((FM_Customers_Fragment) main.getSupportFragmentManager().findFragmentByTag("0")).onRefresh();
		Settle();
		assertEquals(View.GONE, main.findViewById(R.id.fm_customers_error).getVisibility());
		assertEquals(Arrays.asList("City Transit Co", "Fresh Foods Ltd"), Rows(Laid(main, R.id.fm_customers_list)));
	}
}
