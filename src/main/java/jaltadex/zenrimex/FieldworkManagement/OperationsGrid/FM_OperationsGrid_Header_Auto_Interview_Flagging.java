/*
 * Shows which automatic quality-control flags are set on one interview subject as a column of
 * read-only checkboxes, and shows a toast explaining a flag when its box is tapped. OnCreateView
 * binds eighteen checkboxes to one shared click listener. It then calls Update, which loads the
 * subject by the id stored in the fragment arguments and fetches the current survey, and then
 * Refresh, which ticks the boxes. Some flags can be ticked by either a single legacy value or a
 * newer flag value; the rest come from the newer value only. Update must run before Refresh or any
 * click, because both read mItem and mSurvey.
 */
package jaltadex.zenrimex.FieldworkManagement.OperationsGrid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_OperationsGrid_Activity;
import jaltadex.zenrimex.FieldworkManagement.Helpers.UILogic;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.eQualityControlFlag;
import jaltadex.zenrimex.android.eQualityControlFlagNew;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;

import java.util.Date;

public class FM_OperationsGrid_Header_Auto_Interview_Flagging extends JaltadexFragment {
	// * ---- Private Datamembers ---- * //
	private static final String ARG_PARAM1 = "param1";
	/**
	 * One checkbox per flag. Refresh sets all of them, and every one shares mClickListener, which
	 * tells them apart by view id.
	 */
	private CheckBox mScript, mReview, mDuration, mAnswer, mStraight, mOdd,
			mNoGPS, mFakeGPS, mSessions, mShort, mError, mClock, mQuestionTooLong,

	mGPSDate, mGPSTime, mGPSServicesOff, mNoSilentRecordings, mGPSAccuracy;

	/**
	 * Subject whose flags are shown; it stays null until Update runs, so Refresh and the listener
	 * fail if called earlier.
	 */
	private Subject mItem;
	/**
	 * Current survey. It supplies the thresholds that the listener formats into its duration,
	 * answer-code, odd-hours and too-many-sessions messages.
	 */
	private Survey mSurvey;

	// * ---- Public Methods & Constructors ---- * //
	public static FM_OperationsGrid_Header_Auto_Interview_Flagging newInstance(
			int inParam) {
		// The subject id goes into the arguments bundle so that OnCreateView can load it,
		// including when Android recreates the fragment from its saved arguments.
		FM_OperationsGrid_Header_Auto_Interview_Flagging fragment = new FM_OperationsGrid_Header_Auto_Interview_Flagging();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, inParam);
		fragment.setArguments(args);
		return fragment;
	}

	// ############################### JaltadexFragment Impl. #############################
	// ################## override
	@SuppressWarnings("deprecation")
	@Override
	public View OnCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.fm_operations_grid_header_auto_flagging, container,
				false);

		mScript = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_script);
		mReview = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_review);
		mDuration = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_duration);
		mAnswer = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_answer);
		mStraight = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_straight);
		mOdd = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_odd);
		mNoGPS = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_no_gps);
		mFakeGPS = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_fake_gps);
		mSessions = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_sessions);
		mShort = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_short);
		mError = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_error);
		mClock = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_clock);
		mQuestionTooLong = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_question_too_long);
		mGPSDate = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_gps_date_diff);
		mGPSTime = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_gps_time_stale);
		mGPSServicesOff = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_gps_off);
		mNoSilentRecordings = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_no_silent_recordings);
		mGPSAccuracy = (CheckBox) root
				.findViewById(R.id.fm_operations_grid_header_aif_gps_accuracy);

		mScript.setOnClickListener(mClickListener);
		mReview.setOnClickListener(mClickListener);
		mDuration.setOnClickListener(mClickListener);
		mAnswer.setOnClickListener(mClickListener);
		mStraight.setOnClickListener(mClickListener);
		mOdd.setOnClickListener(mClickListener);
		mNoGPS.setOnClickListener(mClickListener);
		mFakeGPS.setOnClickListener(mClickListener);
		mSessions.setOnClickListener(mClickListener);
		mShort.setOnClickListener(mClickListener);
		mError.setOnClickListener(mClickListener);
		mClock.setOnClickListener(mClickListener);
		mQuestionTooLong.setOnClickListener(mClickListener);
		mGPSDate.setOnClickListener(mClickListener);
		mGPSTime.setOnClickListener(mClickListener);
		mGPSServicesOff.setOnClickListener(mClickListener);
		mNoSilentRecordings.setOnClickListener(mClickListener);
		mGPSAccuracy.setOnClickListener(mClickListener);

		// Update has to come before Refresh, because Refresh dereferences mItem without a null
		// check.
		Update(getArguments().getInt(ARG_PARAM1));
		Refresh();
		return root;
	}

	// ############################ JaltadexFragment Abstract/Must Override ########################
	@Override
	public void Refresh() {
		// The legacy flag holds a single value compared with ==, so it can mark only one reason at
		// a time. The newer value is tested per flag with Utils.IsFlagSet, so several reasons can
		// be ticked at once.
		mScript.setChecked(mItem.getQualityControlFlag() == eQualityControlFlag.ByScript.getValue() || 
			Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByScript.getValue()));
		
		mReview.setChecked(mItem.getQualityControlFlag() == eQualityControlFlag.ByReview.getValue() ||
				Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByReview.getValue()));
		
		mDuration.setChecked(mItem.getQualityControlFlag() == eQualityControlFlag.ByDuration.getValue() ||
				Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByDuration.getValue()));

		// Answer code, straight-lining, odd hours and the later flags have no legacy counterpart,
		// so only the newer value is consulted for them.
		mAnswer.setChecked(Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByAnswerCode.getValue()));
		
		
		mStraight.setChecked(Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.StraightLining.getValue()));
		mOdd.setChecked(Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.OddHours.getValue()));

		mNoGPS.setChecked(mItem.getQualityControlFlag() == eQualityControlFlag.ByNoGPS.getValue() ||
				Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByNoGps.getValue()));
		
		mFakeGPS.setChecked(mItem.getQualityControlFlag() == eQualityControlFlag.ByFakeGPS.getValue() ||
				Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByFakeGPS.getValue()));
		
		mSessions.setChecked(Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.TooManySessions.getValue()));
		mShort.setChecked(Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ShortOpenEnededAnswer.getValue()));

		mError.setChecked(Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByRuntimeScriptError.getValue()));

		mClock.setChecked(Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByClockChange.getValue()));
		mQuestionTooLong.setChecked(Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByQuestionTakingTooLong.getValue()));

		mGPSDate.setChecked(Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByGPSTimeDifferenceDate.getValue()));
		mGPSTime.setChecked(Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByGPSTimeDifferenceStale.getValue()));

		mGPSServicesOff.setChecked(Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByGPSServicesOff.getValue()));

		mNoSilentRecordings.setChecked(Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByNoSilentRecordings.getValue()));

		mGPSAccuracy.setChecked(Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByGPSAccuracy.getValue()));
		
	}

	/**
	 * The new id is written back into the arguments so that a later OnCreateView reloads this
	 * subject rather than the one passed to newInstance.
	 */
	public void Update(int inSubjectID) {
		getArguments().putInt(ARG_PARAM1, inSubjectID);
		mItem = FM_OperationsGrid_Activity.GetData(inSubjectID);
		mSurvey = UILogic.GetInstance().GetCurrentSurvey();
		
	}
	
	// * ---- Protected/Private Methods & Members ---- * //

	// The checkboxes only display flags: undo the user's toggle and show why the flag was set
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((CheckBox) v).setChecked(!((CheckBox) v).isChecked());
			// Stays empty when the id is unmatched or the flag is not set, and the toast at the
			// end is skipped in that case.
			String comment = "";
			switch (v.getId()) {
			case R.id.fm_operations_grid_header_aif_script:
				comment = mItem.getFlaggedByScriptComment();
				break;
			case R.id.fm_operations_grid_header_aif_review:
				comment = mItem.getFlaggedByReviewComment();
				break;
			case R.id.fm_operations_grid_header_aif_duration:
				// A legacy duration flag carries its own stored comment. Only the newer flag
				// builds a message from the survey limits.
				if (mItem.getQualityControlFlag() == eQualityControlFlag.ByDuration.getValue())
					comment = mItem.getQualityControlComment();
				
				else if (Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByDuration.getValue())){
					int minMinutes = mSurvey.getFlagIfDuredLessThan();
					int maxMinutes = mSurvey.getFlagIfDuredMoreThan();
					// Worked example: a clientDuration of 125 seconds gives minutes 2.083,
					// roundedMinutes 2 and seconds 5. With a lower limit of 3, 2.083 < 3 selects
					// the short comment formatted with 3, 2 and 5.
					float minutes = mItem.getClientDuration() / 60f;
					int roundedMinutes = (int)minutes;
					int seconds = mItem.getClientDuration()  % 60;
					
					// A limit of 0 or less switches that side off. The comparison uses fractional
					// minutes, so 2 min 59 s against a limit of 3 still counts as short.
					if(minMinutes > 0 && minutes < minMinutes)
					{
						comment = getString(R.string.fm_operations_grid_header_aif_fmt_DurationShortComment, minMinutes, roundedMinutes, seconds);
					}
					else if(maxMinutes > 0 && minutes > maxMinutes)
					{
						// Reached only when the short case did not apply. If neither limit is
						// exceeded, comment stays empty and nothing is shown.
						comment = getString(R.string.fm_operations_grid_header_aif_fmt_DurationLongComment, maxMinutes, roundedMinutes, seconds);
					}
				}
				break;
			case R.id.fm_operations_grid_header_aif_answer:
				// The message repeats the survey's configured answer code and percentage rather
				// than anything stored on the subject.
				if (Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.ByAnswerCode.getValue()))
				comment = getString(R.string.fm_operations_grid_header_aif_fmt_FlaggedByAnswerCodeComment, mSurvey.getFlagByAnswerCodeCode(), mSurvey.getFlagByAnswerCodePrecentage());
				break;
			case R.id.fm_operations_grid_header_aif_straight:
				comment = mItem.getFlaggedByStraightLiningComment();
				break;
			case R.id.fm_operations_grid_header_aif_odd:
				if (Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.OddHours.getValue()))
				{
					double ifConductedBefore = mSurvey.getFlagIfConductedBefore();
					double ifConductedAfter = mSurvey.getFlagIfConductedAfter();
					Date start = mItem.getVisitStartOrTimeStamp();
					Date end = mItem.getVisitEndOrSubmit();
					// A value of -1 means no early limit. Only the start hour is compared, so its
					// minutes are ignored. Example: a limit of 8.5 and a start at 07:45 gives 7 <
					// 8.5, which selects the early comment.
					if(ifConductedBefore != -1 && start.getHours() < ifConductedBefore)
					{
						// Splits a fractional hour limit into whole hours and minutes for display.
						// For example, 8.5 gives workingHours 8.0 and minutes (int)Math.round(0.5
						// * 60) = 30.
						double workingHours = Math.floor(ifConductedBefore);
						int minutes = (int)Math.round(((ifConductedBefore - workingHours) * 60));
						comment = getString(R.string.fm_operations_grid_header_aif_fmt_OddHoursEarlyComment, workingHours,  minutes, start.getHours(), start.getMinutes());
					}
					else if(ifConductedAfter != -1 && end.getHours() > ifConductedAfter)
					{
						double workingHours = Math.floor(ifConductedAfter);
						int minutes = (int)Math.round(((ifConductedAfter - workingHours) * 60));
						comment = getString(R.string.fm_operations_grid_header_aif_fmt_OddHourLatesComment, workingHours, minutes, end.getHours(), end.getMinutes());
					}
				}
				break;
			case R.id.fm_operations_grid_header_aif_no_gps:
				// No-GPS, GPS-services-off and no-silent-recordings use fixed strings without
				// testing the flag, so tapping those boxes shows the message even when they are
				// unticked.
				comment = getString(R.string.fm_operations_grid_header_aif_fmt_NoGPSComment);

				break;
			case R.id.fm_operations_grid_header_aif_fake_gps:
				comment = mItem.getFlaggedByFakeGPSComment();

				break;
			case R.id.fm_operations_grid_header_aif_sessions:
				// The session message is produced only when the flag is set, and it quotes the
				// survey's session threshold.
				if (Utils.IsFlagSet(mItem.getQualityControlFlagNew(), eQualityControlFlagNew.TooManySessions.getValue()))
				comment = getString(R.string.fm_operations_grid_header_aif_fmt_TooManySessionsComment, mSurvey.getFlagIfSessionsAmountOver());
				break;

			case R.id.fm_operations_grid_header_aif_short:
				comment = mItem.getFlaggedByShortOpenEndedAnswerComment();
				break;

			case R.id.fm_operations_grid_header_aif_error:
				comment = mItem.getFlaggedByRuntimeScriptErrorComment();
				break;
			case R.id.fm_operations_grid_header_aif_clock:
				comment = mItem.getFlaggedByClockChangedComment();
				break;
			case R.id.fm_operations_grid_header_aif_question_too_long:
				comment = mItem.getFlaggedByQuestionTakingTooLongComment();
				break;
			case R.id.fm_operations_grid_header_aif_gps_date_diff:
				comment = mItem.getFlaggedByGPSTimeDifferenceDateComment();
				break;
			case R.id.fm_operations_grid_header_aif_gps_time_stale:
				comment = mItem.getFlaggedByGPSTimeDifferenceStaleComment();
				break;
			case R.id.fm_operations_grid_header_aif_gps_off:
				comment = getString(R.string.fm_operations_grid_header_aif_fmt_GPSServicesOffComment);
				break;
			case R.id.fm_operations_grid_header_aif_no_silent_recordings:
				comment = getString(R.string.fm_operations_grid_header_aif_fmt_NoSilentRecordingsComment);
				break;
			case R.id.fm_operations_grid_header_aif_gps_accuracy:
				comment = mItem.getFlaggedByGPSAccuracyComment();
				break;
			default:
				break;
			}

			// A null or empty comment, whether returned by the subject getters or left over from a
			// case that built nothing, suppresses the toast.
			if (!DotNetToJavaStringHelper.isNullOrEmpty(comment))
				Toast.makeText(getContext(), comment, Toast.LENGTH_LONG).show();
		}
	};
}
