/*
 * Shows the review flags and comments of one interview subject as checkboxes and text boxes. The
 * subject ID is kept in the arguments bundle set by newInstance. OnCreateView binds the widgets,
 * reads the ID and calls Update to load the subject and its header from the operations-grid
 * activity. It then calls Refresh to set each checkbox and comment box from them. Data flows here
 * only from the model to the widgets; nothing in this class reads the checkboxes or comment text
 * back.
 */
package jaltadex.zenrimex.FieldworkManagement.OperationsGrid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_OperationsGrid_Activity;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.services.REST.Models.FM_OperationData_Header;

/**
 * A simple {@link jaltadex.zenrimex.android.fragments.JaltadexFragment} subclass.
 * Use the {@link FM_OperationsGrid_Header_SurveyDetails#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FM_OperationsGrid_Header_SurveyDetails extends JaltadexFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";

    public FM_OperationsGrid_Header_SurveyDetails() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param inParam Parameter 1.
     * @return A new instance of fragment FM_OperationsGrid_Header_SurveyDetails.
     */
    public static FM_OperationsGrid_Header_SurveyDetails newInstance(int inParam) {
        FM_OperationsGrid_Header_SurveyDetails fragment = new FM_OperationsGrid_Header_SurveyDetails();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, inParam);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both stay null until Update runs, and Refresh dereferences them.
     */
    private Subject mItem;
    private FM_OperationData_Header mHeader;

    private CheckBox mComplete;
    private CheckBox mStopped;
    private CheckBox mModified;
    private CheckBox mStoppedNoSave;
    private CheckBox mUploaded;
    private CheckBox mVersion;
    private CheckBox mFake;
    private CheckBox mClock;
    private CheckBox mAttachmentsFullyUploaded;

    private EditText mReview;
    private EditText mSurveyor;
    /**
     * Stores the ID back in the arguments so that recreating the view reloads this subject. It
     * needs the bundle from newInstance and does not touch the widgets, so Refresh must follow it
     * to show the new data.
     */
    public void Update(int inSubjectID) {
        Bundle args = getArguments();
        args.putInt(ARG_PARAM1, inSubjectID);
        mItem = FM_OperationsGrid_Activity.GetData(inSubjectID);
        mHeader = FM_OperationsGrid_Activity.GetHeader(inSubjectID);

    }

    @Override
    public void Refresh() {
        mComplete.setChecked(mItem.getWasManuallyCompletedOnClient());
        // The stopped-and-continued checkbox shows the subject's edited-on-client flag.
        mStopped.setChecked(mItem.getWasEditedOnClient());

        mModified.setChecked(mItem.getWasModifiedOnClient());
        mStoppedNoSave.setChecked(mItem.getWasStoppedWithoutSave());

        mUploaded.setChecked(mItem.getWasUploadedByOtherSurveyor());
        mVersion.setChecked(mItem.getVersionChange());

        mFake.setChecked(mItem.getFakeGPS());
        mClock.setChecked(mItem.getClockChangedMidRun());

        // This one flag is read from the header record rather than from the subject.
        mAttachmentsFullyUploaded.setChecked(mHeader.AttachmentsFullyUploaded);

        // Both comment boxes are overwritten on each refresh, so any text typed into them is
        // replaced by the subject's stored comments.
        mReview.setText(mItem.getReviewerComment());
        mSurveyor.setText(mItem.getSurveyorComment());

    }
    @Override
    public View OnCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View retView = inflater.inflate(R.layout.fm_operations_grid_header_survey_details, container,false);
        /*Auto-Generated-Region-Start*/
            mComplete = (CheckBox)retView.findViewById(R.id.fm_operations_grid_header_sd_set_as_complete);
            mStopped = (CheckBox)retView.findViewById(R.id.fm_operations_grid_header_sd_stopped_and_continued);
            mModified = (CheckBox)retView.findViewById(R.id.fm_operations_grid_header_sd_modified);
            mStoppedNoSave = (CheckBox)retView.findViewById(R.id.fm_operations_grid_header_sd_stopped_without_save);
            mUploaded = (CheckBox)retView.findViewById(R.id.fm_operations_grid_header_sd_uploaded_by_another);
            mVersion = (CheckBox)retView.findViewById(R.id.fm_operations_grid_header_sd_version_change);
            mFake = (CheckBox)retView.findViewById(R.id.fm_operations_grid_header_sd_fake_gps);
            mClock = (CheckBox)retView.findViewById(R.id.fm_operations_grid_header_sd_clock_change);
            mReview = (EditText)retView.findViewById(R.id.fm_operations_grid_header_sd_review_comment);
            mSurveyor = (EditText)retView.findViewById(R.id.fm_operations_grid_header_sd_surveyor_comment);
            mAttachmentsFullyUploaded = (CheckBox)retView.findViewById(R.id.fm_operations_grid_header_sd_attachments_fully_uploaded);
        /*Auto-Generated-Region-End*/
        Bundle args = getArguments();
        // Update must precede Refresh, which needs the subject and header, and both need the
        // widgets bound above.
        Update(args.getInt(ARG_PARAM1));
        Refresh();
        return retView;	}
}
