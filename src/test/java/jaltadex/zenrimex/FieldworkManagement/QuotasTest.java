/*
 * Drives the project screen's quotas page under Robolectric. It opens a project, switches to the
 * quotas drawer entry, picks surveys in the spinner and reads back the tab labels and grid cells
 * the page builds. It then pins the colour rule and the dropping of column-less sheets in the
 * quota model. Pick, Cells and TabName are shared readers. Cells and TabName only see what the
 * TabHost currently holds, so each must run after Pick has settled the page.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_Project_Activity;
import jaltadex.zenrimex.services.REST.Models.FM_ProjectSurveyHeader;
import jaltadex.zenrimex.services.REST.Models.FM_QuotaStructure;

import static jaltadex.zenrimex.FieldworkManagement.BrowseTest.Click;
import static jaltadex.zenrimex.FieldworkManagement.BrowseTest.Drawer;
import static jaltadex.zenrimex.FieldworkManagement.BrowseTest.Settle;
import static jaltadex.zenrimex.FieldworkManagement.FM_Quotas_Fragment.GetColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuotasTest extends FieldworkTest {
	/** Picks a survey as the spinner's layout reports it (Robolectric's shortcut would report it twice). */
	static void Pick(Spinner inSpinner, int inPosition) throws Exception {
		// The property is set only around this one selection and cleared in finally, so other
		// tests keep Robolectric's default spinner behaviour even when the selection or Settle
		// throws.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			inSpinner.setSelection(inPosition);
			Settle();
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	static List<String> Cells(TabHost inTabs) {
		// Only the current tab's grid is read, and cells come back in child order, so the header
		// cells and every data row read as one flat list; each child is cast to TextView.
		GridLayout grid = (GridLayout) inTabs.getCurrentView().findViewById(R.id.fm_operations_grid_body_quota_sheet_grid);
		List<String> cells = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			cells.add(((TextView) grid.getChildAt(i)).getText().toString());
		}
		return cells;
	}

	static String TabName(TabHost inTabs, String inTag) {
		// Tab labels live in each spec's custom indicator view, so the text is found there by tag
		// rather than on the tab widget itself.
		return ((TextView) shadowOf(shadowOf(inTabs).getSpecByTag(inTag)).getIndicatorAsView().findViewById(R.id.fm_quotas_tabhost_tab_text)).getText().toString();
	}

	@Test
	public void QuotasShowSurveyorCounts() throws Exception {
		FM_Project_Activity project = BrowseTest.OpenProject(LogIn());
		Click(Drawer(project), 1);
		assertEquals("Quotas - Store audit 2026", project.getSupportActionBar().getTitle());
		Spinner spinner = (Spinner) project.findViewById(R.id.fm_quotas_surveys);
		List<String> surveys = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++) {
			surveys.add(((FM_ProjectSurveyHeader) spinner.getItemAtPosition(i)).SurveyName);
		}
		assertEquals(Arrays.asList("Select a survey", "Store visit", "Store visit (trial)"), surveys);
		// Position 0 holds the placeholder entry, so 1 is the first real survey.
		Pick(spinner, 1);
		TabHost tabs = (TabHost) project.findViewById(R.id.fm_quotas_tabhost);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals("Region by respondent", TabName(tabs, "0"));
		assertEquals("Store type", TabName(tabs, "1"));
		List<String> cells = Cells(tabs);
		assertEquals(Arrays.asList("Region", "Male", "18-34", "35+", "Female", "18-34", "35+"), cells.subList(0, 7));
		// Requiring an index above 0 places this data row after the header cells; the cell list is
		// the failure message, so a mismatch prints the whole grid.
		assertTrue(cells.toString(), Collections.indexOfSubList(cells, Arrays.asList("noa", "2/2", "0/2", "1/2", "0/2")) > 0);
		// The cell is found by the position of the first "0/0" text, relying on Cells keeping
		// child order, and its background must be the colour GetColor gives for that same pair.
		View zero = ((GridLayout) tabs.getCurrentView().findViewById(R.id.fm_operations_grid_body_quota_sheet_grid)).getChildAt(cells.indexOf("0/0"));
		assertEquals(GetColor(0, 0), ((ColorDrawable) zero.getBackground()).getColor());
		// Switching tabs changes getCurrentView, so Cells is read again and now returns the second
		// sheet's grid.
		tabs.setCurrentTab(1);
		assertTrue(Cells(tabs).toString(), Collections.indexOfSubList(Cells(tabs), Arrays.asList("amit", "2/1")) > 0);
		// The third entry has no sheets, so the page swaps the tabs for a message instead of
		// showing an empty TabHost.
		Pick(spinner, 2);
		TextView message = (TextView) project.findViewById(R.id.fm_quotas_message);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("This survey has no quota sheets.", message.getText().toString());
		assertEquals(View.GONE, tabs.getVisibility());
	}

	@Test
	public void GetColorRule() {
		// Each pair covers one case: both zero, equal nonzero values, first above second, first
		// zero with second nonzero, and first below second.
		assertEquals(Color.rgb(211, 211, 211), GetColor(0, 0));
		assertEquals(Color.rgb(173, 216, 230), GetColor(3, 3));
		assertEquals(Color.rgb(250, 128, 114), GetColor(4, 3));
		assertEquals(Color.WHITE, GetColor(0, 4));
		assertEquals(Color.rgb(105, 255, 105), GetColor(3, 4));
	}

	@Test
	public void SheetWithoutColumnsDropped() throws Exception {
		// The first sheet has ColumnCount 0 and no columns; the constructor keeps only the second,
		// so Sheets has one entry and the kept sheet moves to index 0.
		FM_QuotaStructure structure = new FM_QuotaStructure(new JSONObject("{\"SurveyID\":\"3c2b7a5e-1d4f-4b8a-9e6c-51a0f2d3b101\",\"Sheets\":["
				+ "{\"Name\":\"Empty\",\"ColumnCount\":0,\"QuotaStartColumn\":0,\"Columns\":[],\"Rows\":[]},"
				+ "{\"Name\":\"Kept\",\"ColumnCount\":1,\"QuotaStartColumn\":0,\"Columns\":[{\"Name\":\"All\",\"Span\":1}],\"Rows\":[[1]]}]}"));
		assertEquals(1, structure.Sheets.size());
		assertEquals("Kept", structure.Sheets.get(0).Name);
	}
}
