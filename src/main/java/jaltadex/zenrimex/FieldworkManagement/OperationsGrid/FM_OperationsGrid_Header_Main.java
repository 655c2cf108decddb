/*
 * Shows the summary header of one interview subject: its ID, status, duration, visit times, upload
 * time, location, surveyor, and its survey version next to the current survey's version. The
 * subject ID travels in the fragment's arguments bundle. OnCreateView binds the text views, reads
 * that ID and calls Update, which loads the subject and its header from the operations-grid
 * activity and the current survey from UILogic. It then calls Refresh to copy them into the views.
 * Update must run before Refresh, and Refresh only after OnCreateView, because Refresh
 * dereferences both the views and the loaded data.
 */
package jaltadex.zenrimex.FieldworkManagement.OperationsGrid;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_OperationsGrid_Activity;
import jaltadex.zenrimex.FieldworkManagement.Helpers.UILogic;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.services.REST.Models.FM_OperationData_Header;

/**
 * A simple {@link jaltadex.zenrimex.android.fragments.JaltadexFragment} subclass.
 * Use the {@link FM_OperationsGrid_Header_Main#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FM_OperationsGrid_Header_Main extends JaltadexFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";

    /**
     * Writes the ID back into the arguments so that recreating the view reloads this subject
     * rather than the one given to newInstance. It needs the bundle that newInstance sets, and it
     * only loads data, leaving the screen to Refresh.
     */
    public void Update(int inSubjectID) {
        Bundle args = getArguments();
        args.putInt(ARG_PARAM1, inSubjectID);

        // Subject and header are looked up by the same ID, so both describe one interview.
        mItem = FM_OperationsGrid_Activity.GetData(inSubjectID);
        mHeader = FM_OperationsGrid_Activity.GetHeader(inSubjectID);
        // The survey comes from the current UI state, not from the subject ID, and is the
        // reference version that Refresh compares against.
        mSurvey = UILogic.GetInstance().GetCurrentSurvey();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param inParam Parameter 1.
     * @return A new instance of fragment FM_OperationsGrid_Header_Main.
     */
    public static FM_OperationsGrid_Header_Main newInstance(int inParam) {
        FM_OperationsGrid_Header_Main fragment = new FM_OperationsGrid_Header_Main();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, inParam);
        fragment.setArguments(args);
        return fragment;
    }

    public FM_OperationsGrid_Header_Main() {
        // Required empty public constructor
    }

	
	private Subject mItem;

	private TextView mSubjectID;
	private TextView mStatus;
	private TextView mDuration;
	private TextView mStart;
	private TextView mEnd;
	private TextView mUploaded;
	private TextView mLocation;
	private TextView mSurveyor;
	private TextView mVersion;
	private TextView mSurveyVersion;
	private Survey mSurvey;
	
	private FM_OperationData_Header mHeader;
	
	@Override
	public void Refresh() {
		mSubjectID.setText(XMLConvert.ToString(mItem.getID()));
		// The status's numeric value indexes the English label array, so each status value needs
		// an entry there.
		mStatus.setText(Subject.SubjectStatusTextEng[mItem.getStatus().getValue()]);
		// A duration of -1 or lower is not shown, and the old text is cleared.
		if (mItem.getClientDuration() > -1 ) {
			mDuration.setText(Utils.TimeSpanFromSeconds(mItem.getClientDuration()));
		} else {
			mDuration.setText("");
		}
		mStart.setText(mItem.getVisitStart().toString());
		// An interview still in progress has no end yet.
		mEnd.setText(mItem.getVisitEnd() != null ? mItem.getVisitEnd().toString() : "");
		mUploaded.setText(mItem.getUploadTime().toString());
		mLocation.setText(mItem.getLocationName());
		mSurveyor.setText(mHeader.SurveyorName);
		
		mVersion.setText(XMLConvert.ToString(mItem.getSurveyVersion()));
		
		mSurveyVersion.setText(XMLConvert.ToString(mSurvey.getVersion()));
		
		// Both version fields turn red when the subject was recorded against a version other than
		// the current survey's, e.g. subject version 2 against survey version 3. Otherwise they
		// take the subject ID's current colour, which also undoes an earlier red.
		mVersion.setTextColor(mSurvey.getVersion() != mItem.getSurveyVersion()  ?  Color.RED : mSubjectID.getCurrentTextColor());
		// Copying the colour just set keeps the two version fields matching.
		mSurveyVersion.setTextColor(mVersion.getCurrentTextColor());
	}
	@Override
	public View OnCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.fm_operations_grid_header_main, container,false);
		/*Auto-Generated-Region-Start*/
		mSubjectID = (TextView)retView.findViewById(R.id.fm_operations_grid_main_subjectid);
		mStatus = (TextView)retView.findViewById(R.id.fm_operations_grid_main_status);
		mDuration = (TextView)retView.findViewById(R.id.fm_operations_grid_main_net_duration);
		mStart = (TextView)retView.findViewById(R.id.fm_operations_grid_main_start);
		mEnd = (TextView)retView.findViewById(R.id.fm_operations_grid_main_end);
		mUploaded = (TextView)retView.findViewById(R.id.fm_operations_grid_main_uploaded);
		mLocation = (TextView)retView.findViewById(R.id.fm_operations_grid_main_location);
		mSurveyor = (TextView)retView.findViewById(R.id.fm_operations_grid_main_surveyor);
		mVersion = (TextView)retView.findViewById(R.id.fm_operations_grid_main_version);
		mSurveyVersion = (TextView)retView.findViewById(R.id.fm_operations_grid_main_survey_version);
		
		/*Auto-Generated-Region-End*/
        Bundle args = getArguments();
        // The ID read here is the newInstance parameter or whatever the last Update stored.
        Update(args.getInt(ARG_PARAM1));
        Refresh();
        return retView;
	}	
}
