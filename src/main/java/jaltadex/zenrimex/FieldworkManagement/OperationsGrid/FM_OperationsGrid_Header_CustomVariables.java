/*
 * Lists a subject's custom variables as "name: value" labels in a grid, showing only the fields
 * that the current survey enables. OnCreateView inflates the grid and calls Update, which loads
 * the subject by the id stored in the arguments and fetches the current survey. It then calls
 * Refresh, which rebuilds every label from scratch. Update must precede Refresh, since Refresh
 * reads mItem and mSurvey.
 */
package jaltadex.zenrimex.FieldworkManagement.OperationsGrid;

import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_OperationsGrid_Activity;
import jaltadex.zenrimex.FieldworkManagement.Helpers.UILogic;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectCustomColumns;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.SurveyInternalProps;
import jaltadex.zenrimex.logic.Utils;

public class FM_OperationsGrid_Header_CustomVariables extends JaltadexFragment {
	// * ---- Private Datamembers ---- * //
	private static final String ARG_PARAM1 = "param1";
	/**
	 * The inflated layout root, returned as the fragment view and refilled by each Refresh.
	 */
	private GridLayout mGrid;
	private Subject mItem;
	private Survey mSurvey;

	// * ---- Public Methods & Constructors ---- * //
	public static FM_OperationsGrid_Header_CustomVariables newInstance(
			int inParam) {
		FM_OperationsGrid_Header_CustomVariables fragment = new FM_OperationsGrid_Header_CustomVariables();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, inParam);
		fragment.setArguments(args);
		return fragment;
	}

	// ############################### JaltadexFragment Impl. #############################

	@Override
	public void Refresh() {
		// Clearing first stops repeated Refresh calls from stacking duplicate labels.
		mGrid.removeAllViews();

		SubjectCustomColumns customColumns = mItem.getCustomColumns();
		for (SubjectCustomColumns.eInterviewExtraField field : SubjectCustomColumns.eInterviewExtraField.values()) {
			
			// Fields with no survey column have no setting to test, so they are never shown.
			if(field.Flag == SurveyInternalProps.eColumns.None){
				continue; 
			} 
			
			// if sub-flag was specified then base the enabled/visible
			// mechanism
			// on whether the flag was set, otherwise check whether the
			// main-flag
			// has a value
			boolean enabled = field.SubFlag != -1 ? (Utils.IsFlagSet(
					mSurvey.getInternalProps().GetLong(field.Flag, 0),
					field.SubFlag)) : (mSurvey
					.getInternalProps().GetBoolean(field.Flag, false));
			
			// The label name comes from the survey's UI text for the field's UIPartsSubType, and
			// the value from the subject's custom columns.
			if (enabled) {
				AddCustomVariable(UILogic.GetInstance().GetSurveyText(
						mSurvey, field.UIPartsSubType), customColumns.GetString(field));
			}

		}
	}
	
	private void AddCustomVariable(String inName, String inValue){
		// Adds a "name: value" label to the grid
		TextView textView = new TextView(getContext());
		// A null or empty value is shown as blank, giving for example "Region: " rather than
		// "Region: null".
		textView.setText(String.format("%1$s: %2$s", inName,  DotNetToJavaStringHelper.isNullOrEmpty(inValue) ? "":inValue));
		mGrid.addView(textView);
	}

	public void Update(int inSubjectID) {
		// Stores the id back into the arguments so that a recreated view reloads this subject.
		getArguments().putInt(ARG_PARAM1, inSubjectID);
		mItem = FM_OperationsGrid_Activity.GetData(inSubjectID);
		mSurvey = UILogic.GetInstance().GetCurrentSurvey();

	}

	@Override
	public View OnCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout root is itself the GridLayout, so it is cast and kept directly instead of
		// being searched for by id.
		mGrid  = (GridLayout)inflater.inflate(R.layout.fm_operations_grid_header_custom_variables, container, false);
		Update(getArguments().getInt(ARG_PARAM1));
		Refresh();
		return mGrid;
	}

}
