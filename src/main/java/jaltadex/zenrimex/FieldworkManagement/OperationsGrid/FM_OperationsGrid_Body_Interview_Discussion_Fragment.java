/*
 * Shows a subject's internal discussion text and lets the user prepend a new timestamped entry to
 * it. OnCreateView wires the add button, then calls Update to load the subject and current survey,
 * then Refresh to fill the views. A click builds an entry from the time, user name and trimmed
 * text, puts it in front of the existing discussion, and hands the combined text to
 * AddCommentTask, which sends it through REST in the background. Only a REST result of 1 stores
 * the new text on the subject and redraws; any other result shows an error toast.
 */
package jaltadex.zenrimex.FieldworkManagement.OperationsGrid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_OperationsGrid_Activity;
import jaltadex.zenrimex.FieldworkManagement.Helpers.GenInfo;
import jaltadex.zenrimex.FieldworkManagement.Helpers.MyAsyncTask;
import jaltadex.zenrimex.FieldworkManagement.Helpers.UILogic;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.ThreadSafeSimpleDateFormat;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.services.REST.REST;

import java.util.Date;

public class FM_OperationsGrid_Body_Interview_Discussion_Fragment extends JaltadexFragment {

	private Subject mSubject;
	private Survey mSurvey;
	private static final String ARG_PARAM1 = "SubjectID";
	private EditText mAddComment;
	private TextView mComments;
	private Button mAddCommentBtn;
	/**
	 * Argument 1 is the timestamp, 2 the user name and 3 the comment, with each line ending in
	 * CRLF; user "u1" and text "ok" give "[<time>] u1:\r\nok\r\n".
	 */
	private static final String kRtfCommentFormat =	"[%1$s] %2$s:\r\n" + "%3$s\r\n";
	/**
	 * Static, so every instance shares it; the pattern gives local time to the second, with no
	 * zone.
	 */
	private static ThreadSafeSimpleDateFormat mDateFormat =
							new ThreadSafeSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	public FM_OperationsGrid_Body_Interview_Discussion_Fragment() {
		// Required empty public constructor
	}

	/**
	 * The ID is stored under "SubjectID" and read back in OnCreateView to load the subject.
	 */
	public static FM_OperationsGrid_Body_Interview_Discussion_Fragment newInstance(int inParam1) {
		FM_OperationsGrid_Body_Interview_Discussion_Fragment fragment = new FM_OperationsGrid_Body_Interview_Discussion_Fragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, inParam1);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void Refresh() {
		mAddComment.setText("");
		mComments.setText(mSubject.getInternalComment());
	}

	@Override
	public View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fm_operations_grid_interview_discussion_fragment, container, false);
		mAddComment = (EditText) root.findViewById(R.id.fm_operations_grid_body_idf_add_comment);
		mComments = (TextView) root.findViewById(R.id.fm_operations_grid_body_idf_comments);
		mAddCommentBtn = (Button) root.findViewById(R.id.fm_operations_grid_body_idf_add_comment_btn);
		mAddCommentBtn
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										// Because the text is trimmed, input made only of
										// whitespace fails the empty check and nothing is sent.
										String comment = mAddComment.getText().toString().trim();
										if (!DotNetToJavaStringHelper.isNullOrEmpty(comment)) {
											// New comment is prepended to the existing discussion
											String toAddComment = String.format(kRtfCommentFormat,
																																					mDateFormat.format(new Date()),
																																					GenInfo.GetInstance()
																																																	.GetUserName(),
																																					comment);
											// The whole new discussion is sent, not just the
											// entry, and the subject and survey ID are captured at
											// click time.
											new AddCommentTask(mSubject, toAddComment
																															+ mSubject.getInternalComment(),
																											mSurvey.getID()).execute();
										}
									}
								});
		// Update must come before Refresh, since Refresh reads mSubject.
		Update(getArguments().getInt(ARG_PARAM1));
		Refresh();
		return root;
	}

	/**
	 * Writes the ID back into the arguments, so a later OnCreateView reloads this subject. It does
	 * not redraw the views itself.
	 */
	public void Update(int inSubjectID) {
		getArguments().putInt(ARG_PARAM1, inSubjectID);
		mSubject = FM_OperationsGrid_Activity.GetData(inSubjectID);
		mSurvey = UILogic.GetInstance().GetCurrentSurvey();
	}

	private class AddCommentTask extends MyAsyncTask<Void, Void, Integer> {

		private final Subject mSubject;
		private final String mComment;
		private final Guid mSurveyID;

		public AddCommentTask(Subject inSubject, String inComment, Guid inSurveyID) {
			mSubject = inSubject;
			mComment = inComment;
			mSurveyID = inSurveyID;
		}

		@Override
		protected Integer MyInBackground(Void... params) {
			// Stays -1 if the REST call throws, so MyPostExecute treats that case as a failure.
			Integer retVal = -1;
			try {
				RefObject<String> error = new RefObject<String>(null);
				retVal = REST.GetInstance().AddSubjectInternalComment(	mSubject.getID(),
																															mSurveyID,
																															mComment,
																															error);
				// The fragment's subject is updated here, before MyPostExecute runs, so the
				// Refresh there shows the saved text.
				if (retVal == 1) {
					FM_OperationsGrid_Body_Interview_Discussion_Fragment.this.mSubject.setInternalComment(mComment);
				}
			} catch (Exception ex) {
				// The log carries the full discussion text that failed to send.
				Logger.LogError(R.string.ERROR_SFM019E,
												mComment,
												Utils.GetException(ex));
			}
			return retVal;
		}

		@Override
		protected void MyPreExecute() {
		}

		/**
		 * Runs after the background work; a result of 1 redraws the views, and any other value,
		 * including -1 from an exception, shows the toast.
		 */
		protected void	MyPostExecute(Integer inCount) {
			if (inCount != 1) {
				Toast.makeText(	FM_OperationsGrid_Body_Interview_Discussion_Fragment.this.getContext(),
															R.string.fm_operations_error_error_add_comment_message,
															Toast.LENGTH_LONG).show();
			} else {
				Refresh();
			}
		}

}
}
