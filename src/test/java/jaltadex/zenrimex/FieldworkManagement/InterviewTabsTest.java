/*
 * Robolectric tests of the sub pages of an interview's detail in the operations grid: the answers
 * page, the map page, attachments with the recording player, the discussion thread, and an
 * archived attachment with the download size check. Each test opens the grid as dana with
 * InterviewTest's helpers, opens an interview by its number with Tap and reads the sub fragments
 * got by Sub and Header. No current survey is set before each test, and the grid is closed after
 * each, pass or fail.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_OperationsGrid_Activity;
import jaltadex.zenrimex.FieldworkManagement.Helpers.FileManager;
import jaltadex.zenrimex.FieldworkManagement.Helpers.Tasks;
import jaltadex.zenrimex.FieldworkManagement.Helpers.UILogic;
import jaltadex.zenrimex.FieldworkManagement.Helpers.WebFileFileAttachViewData;
import jaltadex.zenrimex.FieldworkManagement.OperationsGrid.FM_OperationsGrid_Body_Interview_Discussion_Fragment;
import jaltadex.zenrimex.FieldworkManagement.OperationsGrid.FM_OperationsGrid_Body_Map;
import jaltadex.zenrimex.FieldworkManagement.OperationsGrid.FM_OperationsGrid_DetailFragment;
import jaltadex.zenrimex.android.fragments.AttachmentViewerFragment;
import jaltadex.zenrimex.android.fragments.SurveyHTMLViewerFragment;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.services.REST.Models.FM_Attachment;
import jaltadex.zenrimex.services.REST.REST;

import static jaltadex.zenrimex.FieldworkManagement.InterviewTest.Header;
import static jaltadex.zenrimex.FieldworkManagement.InterviewTest.OpenGrid;
import static jaltadex.zenrimex.FieldworkManagement.InterviewTest.Sub;
import static jaltadex.zenrimex.FieldworkManagement.InterviewTest.Tap;
import static jaltadex.zenrimex.FieldworkManagement.InterviewTest.Texts;
import static jaltadex.zenrimex.FieldworkManagement.InterviewTest.Web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The interview detail's sub tabs. */
public class InterviewTabsTest extends FieldworkTest {
	@Before
	public void NoCurrentSurvey() {
		UILogic.GetInstance().SetCurrentSurvey(null);
	}

	@After
	public void Close() throws Exception {
		InterviewTest.CloseGrid();
	}

	@Test
	public void AnswersPageFollowsTheInterview() throws Exception {
		FM_OperationsGrid_Activity grid = OpenGrid("dana");
		// The detail fragment is kept: after the menu's next item below, the same instance shows
		// interview 1001.
		FM_OperationsGrid_DetailFragment detail = Tap(grid, 1002);
		String page = Web(Sub(detail, SurveyHTMLViewerFragment.class), 0);
		assertTrue(page, page.contains("<td>1002</td>") && page.contains("<b>Store manager name</b><br/>Rina Shalev</p>"));
		shadowOf(grid).clickMenuItem(R.id.fm_operations_grid_menu_next);
		StubServer.WaitFor(Tasks::Idle);
		assertEquals("1001 - Store visit", grid.getSupportActionBar().getTitle().toString());
		page = Web(Sub(detail, SurveyHTMLViewerFragment.class), 0);
		assertTrue(page, page.contains("<b>Store location</b><br/>32.8156, 34.9892</p>")
				&& page.contains("<b>Aisle checkpoints</b><br/>32.81561, 34.98925; 32.8157, 34.98931</p>")
				&& page.contains("<b>Store manager name</b><br/>Avi Ben-David</p>") && !page.contains("Rina"));
	}

	@Test
	public void MapPageShowsTheInterviewsPoints() throws Exception {
		FM_OperationsGrid_Activity grid = OpenGrid("dana");
		WebView map = (WebView) Sub(Tap(grid, 1001), FM_OperationsGrid_Body_Map.class).getView().findViewById(R.id.fm_operations_grid_body_map_web);
		assertTrue(shadowOf(map).getLastLoadDataWithBaseURL().baseUrl.endsWith("/fm/GMap"));
		String page = shadowOf(map).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h3>Interview 1001 - Branch 12 visit</h3><p>3 point(s)")
				&& page.contains("<td>32.8156</td><td>34.9892</td>") && page.contains("<td>32.8157</td><td>34.98931</td>"));
	}

	@Test
	public void AttachmentIsDownloadedAndShown() throws Exception {
		FM_OperationsGrid_Activity grid = OpenGrid("dana");
		FM_OperationsGrid_DetailFragment detail = Tap(grid, 1001);
		Fragment body = Sub(detail, AttachmentViewerFragment.class);
		Fragment header = Header(detail, AttachmentViewerFragment.class);
		// Waits on the rendered texts for both placeholders rather than on Tasks::Idle.
		StubServer.WaitFor(() -> Texts(body.getView()).contains("[image]") && Texts(header.getView()).contains("[player]"));
		assertEquals("shelf-1001.png|Question 9, iteration 2|Dairy shelf|[image]|session-1001.wav|Session recording|[player]|", Texts(body.getView()));
		assertEquals("only the silent recording", "session-1001.wav|Session recording|[player]|", Texts(header.getView()));
		RefObject<ArrayList<FM_Attachment>> sent = new RefObject<>(null);
		// The attachment list is fetched from the server directly, to compare its Size with the
		// cached file.
		REST.GetInstance().GetAttachments(InterviewTest.STORE_VISIT, new Integer[]{1001}, sent, new RefObject<String>(null));
		// The cache name is FM_Attach_, the interview number, an index and the attachment's name,
		// joined by "_".
		File file = new File(grid.getCacheDir(), "FM_Attach_1001_1_shelf-1001.png");
		assertEquals(sent.argvalue.get(0).Size, file.length());
		// The first four bytes, read as ISO-8859-1 so byte 0x89 stays U+0089, are the start of the
		// PNG signature.
		assertEquals("\u0089PNG", new String(Files.readAllBytes(file.toPath()), 0, 4, "ISO-8859-1"));
	}

	@Test
	public void RecordingPlaysAndPausesWhenItsPageIsLeft() throws Exception {
		FM_OperationsGrid_Activity grid = OpenGrid("dana");
		FM_OperationsGrid_DetailFragment detail = Tap(grid, 1001);
		Fragment header = Header(detail, AttachmentViewerFragment.class);
		// a tab tap (Robolectric's TabHost keeps no tab views to tap)
		TabHost tabs = (TabHost) detail.getView().findViewById(R.id.frm_operations_grid_details_main_host);
		// Tab 2 shows the page whose attachment viewer holds the recording.
		tabs.setCurrentTab(2);
		StubServer.WaitFor(() -> Texts(header.getView()).contains("[player]"));
		// The player is the third child of the header view's first child.
		VideoView player = (VideoView) ((ViewGroup) ((ViewGroup) header.getView()).getChildAt(0)).getChildAt(2);
		assertEquals(new File(grid.getCacheDir(), "FM_Attach_1001_2_session-1001.wav").getAbsolutePath(), shadowOf(player).getVideoPath());
		assertFalse("not started by itself", player.isPlaying());
		// the controls' play button; VideoView hands itself to them once its MediaPlayer is open,
		// which Robolectric's VideoView never opens
		MediaController controls = (MediaController) ReflectionHelpers.getField(player, "mMediaController");
		controls.setMediaPlayer(player);
		controls.show();
		// The framework's "pause" id is the play/pause toggle; with the player stopped, a click
		// starts it.
		controls.findViewById(Resources.getSystem().getIdentifier("pause", "id", "android")).performClick();
		assertTrue(player.isPlaying());
		// Leaving the page for tab 3 pauses the player and hides the controls.
		tabs.setCurrentTab(3);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(player).getCurrentVideoState());
		assertFalse(controls.isShowing());
		tabs.setCurrentTab(0);
	}

	@Test
	public void CommentIsStoredAndShown() throws Exception {
		FM_OperationsGrid_Activity grid = OpenGrid("dana");
		InterviewTest.sStubChanged = true;
		Fragment discussion = Sub(Tap(grid, 1004), FM_OperationsGrid_Body_Interview_Discussion_Fragment.class);
		// The thread as stored before the test: one entry, a header line then its text, each
		// ending in a newline.
		String thread = "[2026-01-05 10:12] dana:\nShelf photo missing, returned to the surveyor.\n";
		assertEquals(thread, Thread(discussion));
		// Spaces around the text; the entry added shows it trimmed.
		Add(discussion, "  Call the manager ");
		StubServer.WaitFor(Tasks::Idle);
		// The new entry's time carries a T and seconds, unlike the older entry's; \r?\n accepts
		// either line ending.
		String added = "\\[\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\] dana:\r?\nCall the manager\r?\n";
		// Newest first: the new entry, then the old thread quoted by \Q...\E so its brackets match
		// literally.
		assertTrue(Thread(discussion), Thread(discussion).matches(added + "\\Q" + thread + "\\E"));
		assertEquals("", ((EditText) discussion.getView().findViewById(R.id.fm_operations_grid_body_idf_add_comment)).getText().toString());
		// stored by the server: the reloaded interview has it
		InterviewTest.Refresh(grid);
		// The detail is opened again after the refresh, so the thread is read from the reloaded
		// interview.
		discussion = Sub(Tap(grid, 1004), FM_OperationsGrid_Body_Interview_Discussion_Fragment.class);
		String stored = Thread(discussion);
		assertTrue(stored, stored.matches(added + "\\Q" + thread + "\\E"));
		Add(discussion, "   ");
		// Checked at once after the click: a blank comment starts no task.
		assertTrue("an empty comment is not sent", Tasks.Idle());
		StubServer.Stop();
		Add(discussion, "Second note");
		StubServer.WaitFor(Tasks::Idle);
		assertEquals("Could not add the comment.", ShadowToast.getTextOfLatestToast());
		// With the stub stopped the add fails, and the thread is left as stored.
		assertEquals(stored, Thread(discussion));
	}

	private static String Thread(Fragment inDiscussion) {
		return ((TextView) inDiscussion.getView().findViewById(R.id.fm_operations_grid_body_idf_comments)).getText().toString();
	}

	private static void Add(Fragment inDiscussion, String inText) {
		((EditText) inDiscussion.getView().findViewById(R.id.fm_operations_grid_body_idf_add_comment)).setText(inText);
		inDiscussion.getView().findViewById(R.id.fm_operations_grid_body_idf_add_comment_btn).performClick();
	}

	@Test
	public void ArchivedAttachmentAndSizeCheck() throws Exception {
		FM_OperationsGrid_Activity grid = OpenGrid("dana");
		FM_OperationsGrid_DetailFragment detail = Tap(grid, 1007);
		assertEquals("shelf-1007.png (ARCHIVED)|Question 9, iteration 1|Snacks shelf (archived)|Not available|", Texts(Sub(detail, AttachmentViewerFragment.class).getView()));
		assertEquals("No attachments|", Texts(Header(detail, AttachmentViewerFragment.class).getView()));
		// a download whose size differs from the attachment's Size is not taken
		JSONObject wire = new JSONObject().put("SubjectID", 1001).put("AttachID", 1).put("Name", "shelf-1001.png").put("Size", 1)
				.put("ImageUrl", "http://127.0.0.1:" + StubServer.Start() + "/fm/Files/attachments/shelf-1001.png");
		// The wire object is reused below, with put replacing its Size.
		WebFileFileAttachViewData attachment = new WebFileFileAttachViewData(new FM_Attachment(wire));
		assertFalse(attachment.PrepareAttachment());
		// A failed prepare leaves the attachment not ready.
		assertFalse(attachment.IsAttachmentReady());
		File file = FileManager.GetInstance().GetAttachmentFile(new FM_Attachment(wire));
		// file.length() is read here, before the second prepare, so the new Size is the length of
		// what already lies at that path.
		attachment = new WebFileFileAttachViewData(new FM_Attachment(wire.put("Size", file.length())));
		// && evaluates left to right, so the length check also runs before PrepareAttachment.
		assertTrue(file.length() > 1 && attachment.PrepareAttachment());
		// Once prepared, GetFileName gives that file's absolute path.
		assertEquals(file.getAbsolutePath(), attachment.GetFileName());
	}
}
