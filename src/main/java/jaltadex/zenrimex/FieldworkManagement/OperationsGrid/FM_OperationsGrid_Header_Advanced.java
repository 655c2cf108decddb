/*
 * Shows one subject's technical fields as plain text, filling fourteen text views. newInstance
 * stores the subject ID in the arguments, and onCreate loads the subject when arguments exist.
 * OnCreateView binds the views, reloads the subject through Update and fills the views through
 * Refresh. Update alone changes only the data, so callers run Refresh after it, as the detail
 * fragment's header adapter does.
 */
package jaltadex.zenrimex.FieldworkManagement.OperationsGrid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_OperationsGrid_Activity;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Utils;

public class FM_OperationsGrid_Header_Advanced extends JaltadexFragment {
    // the fragment initialization parameter (subject ID)
    private static final String ARG_PARAM1 = "param1";
    // the layout items
    private TextView mVersion;
    private TextView mIndex;
    private TextView mDevice;
    private TextView mExternal;
    private TextView mIMEI;
    private TextView mDeviceIndex;
    private TextView mFiltered;
    private TextView mData;
    private TextView mDuration;
    private TextView mTaskID;
    private TextView mRound;
    private TextView mName;
    private TextView mUTC;
    private TextView mScenario;
    // reference to currently managed subject
    private Subject mItem;

    /**
     * Only the subject ID goes into the arguments; the subject itself is looked up again in
     * onCreate and Update.
     */
    public static FM_OperationsGrid_Header_Advanced newInstance(int inParam) {
        FM_OperationsGrid_Header_Advanced fragment = new FM_OperationsGrid_Header_Advanced();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, inParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            mItem = FM_OperationsGrid_Activity.GetData(getArguments().getInt(ARG_PARAM1));
    }

    @Override
    public View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fm_operations_grid_header_advanced, container, false);

        mVersion = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_version);
        mIndex = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_index);
        mDevice = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_device_id);
        mExternal = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_external);
        mIMEI = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_imei);
        mDeviceIndex = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_device_index);
        mFiltered = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_survey_filtered);
        mData = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_data);
        mDuration = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_duration);
        mTaskID = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_task_id);
        mRound = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_round);
        mName = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_name);
        mUTC = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_utc);
        mScenario = (TextView)root.findViewById(R.id.fm_operations_grid_advanced_scenario);

        // Reloading here means the views show the subject named by the current argument, even if
        // Update changed it after onCreate.
        Update(getArguments().getInt(ARG_PARAM1));
        Refresh();
        return root;
    }
    public void Update(int inSubjectID){
        // Rewriting the argument makes a rebuilt view load this subject again.
        getArguments().putInt(ARG_PARAM1, inSubjectID);
        mItem = FM_OperationsGrid_Activity.GetData(inSubjectID);
    }

    /**
     * Needs OnCreateView to have bound the views and a loaded subject.
     */
    @Override
    public void Refresh() {
        mVersion.setText(mItem.getClientSTGVersion());
        mIndex.setText(mItem.GetSurveyDisplayDeviceIndex());
        mDevice.setText(XMLConvert.ToString(mItem.getDeviceID()));
        mExternal.setText(mItem.getExtRefNum());
        mIMEI.setText(mItem.getDeviceIMEI());
        mDeviceIndex.setText(mItem.GetDisplayDeviceIndex());
        // A value of -1 means no value and is shown as empty text; task and round below follow the
        // same rule.
        mFiltered.setText(mItem.getFilteredOut() != -1 ? XMLConvert.ToString(mItem.getFilteredOut()) : "");
        mData.setText(mItem.getSubjectData());
        // Submit time minus start time, in milliseconds, truncated to whole seconds. For example,
        // 125000 ms gives 125. An interview not yet submitted shows empty text.
        String dur = mItem.getSubmitTime() != null ? Utils.TimeSpanFromSeconds((int)((mItem.getSubmitTime().getTime() - mItem.getTimeStamp().getTime()) / 1000)) : "";
        mDuration.setText(dur);
        mTaskID.setText(mItem.getTaskID() != -1? XMLConvert.ToString(mItem.getTaskID()) : "");
        mRound.setText(mItem.getRoundID() != -1? XMLConvert.ToString(mItem.getRoundID()) : "");
        mName.setText(mItem.getName());
        // The sign comes from the total minutes, and hours and minutes are made positive after
        // dividing, so 90 gives "+01:30", -330 gives "-05:30" and 0 gives "+00:00".
        String orig = String.format("%1$s%2$02d:%3$02d",
                mItem.getOrigUTCMins() >= 0 ? "+" : "-",
                Math.abs(mItem.getOrigUTCMins() / 60),
                Math.abs(mItem.getOrigUTCMins() % 60));
        mUTC.setText(orig);
        mScenario.setText(mItem.getFreeScenarioName());
    }
}
