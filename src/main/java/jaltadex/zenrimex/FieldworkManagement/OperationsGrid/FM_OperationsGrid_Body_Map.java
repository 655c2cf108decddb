/*
 * Shows a subject's GPS answers as points on a map in a WebView. Update loads the subject and,
 * when the current survey differs from the cached one, rebuilds a lookup of that survey's GPS-type
 * questions. Refresh walks the subject's answers, turns each location on a GPS question into a
 * point fragment from a string resource, and fills a query resource with those points, user and
 * client details, subject fields and the REST header password. The query then goes to LoadURLTask
 * for loading. OnCreateView sets up the WebView with JavaScript enabled, then calls Update and
 * then Refresh.
 */
package jaltadex.zenrimex.FieldworkManagement.OperationsGrid;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_OperationsGrid_Activity;
import jaltadex.zenrimex.FieldworkManagement.GPS_Tracking.FM_Tracking_Latest_Locations_Fragment;
import jaltadex.zenrimex.FieldworkManagement.Helpers.GenInfo;
import jaltadex.zenrimex.FieldworkManagement.Helpers.UILogic;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.logic.GPSUtilsBase;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.Survey;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eQuestionType;
import jaltadex.zenrimex.services.REST.REST;

import java.util.Hashtable;

public class FM_OperationsGrid_Body_Map extends JaltadexFragment {
	// the fragment initialization parameter
	private static final String ARG_PARAM1 = "param1";

	/**
	 * Maps question ID to question for the GPS questions of mSurvey only.
	 */
	private Hashtable<Integer, Question> mLocationQuestions;
	private Survey mSurvey;
	private Subject mItem;
	private WebView mWebView;

	public static FM_OperationsGrid_Body_Map newInstance(int inSubjectID) {
		FM_OperationsGrid_Body_Map fragment = new FM_OperationsGrid_Body_Map();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, inSubjectID);
		fragment.setArguments(args);
		return fragment;
	}

	public FM_OperationsGrid_Body_Map() {
		// Required empty public constructor
	}

	public void Update(int inSubjectID) {
		getArguments().putInt(ARG_PARAM1, inSubjectID);
		mItem = FM_OperationsGrid_Activity.GetData(inSubjectID);
		// Rebuild the GPS question lookup only when the survey changes
		if (mSurvey != UILogic.GetInstance().GetCurrentSurvey()) {
			mSurvey = UILogic.GetInstance().GetCurrentSurvey();
			mLocationQuestions = new Hashtable<Integer, Question>();
			for (Question ques : mSurvey.getQuestions()) {
				if (ques.getQuestionType() == eQuestionType.eqtGPSQuestion) {
					mLocationQuestions.put(ques.getID(), ques);
				}
			}
		}
	}

	@Override
	public void Refresh() {
		Double[][] ChosenValues;
		StringBuilder points = new StringBuilder();
		// Answers whose question is not in the lookup are skipped.
		for (SubjectAnswer ans : mItem.getSubjectAnswers()) {
			if (mLocationQuestions.containsKey(ans.getQuestionID())) {
				// A multi-location answer yields one row per location; a single answer is wrapped
				// as a one-row array so the same loop handles both.
				if (mLocationQuestions.get(ans.getQuestionID()).getAllowMultipleGpsLocations()) {
					ChosenValues = ans.getChoicesMultiDecimals().getUnsortedData();
				} else {
					ChosenValues = new Double[][] { ans.getChoicesDec().getUnsortedData() };
				}
				for (Double[] loc : ChosenValues) {
					// an answer reset for PII (no AllowPII) has no location to show
					if (loc.length == 0) {
						continue;
					}
					// Each point uses the fixed labels "Desc" and "Title", with latitude and
					// longitude taken from the row by GPSUtilsBase.
					points.append(getString(R.string.gmap_query_point, "Desc", "Title", GPSUtilsBase.GetValue(GPSUtilsBase.eValues.Latitude,
																																																										loc),
																	GPSUtilsBase.GetValue(GPSUtilsBase.eValues.Longitude, loc)));
				}
			}
		}
		// The text values are XML-escaped before insertion, while the -1 values and the subject
		// fields are inserted as they are.
		String query = getString(	R.string.gmap_query,
															Utils.SimpleXMLEscape(GenInfo.GetInstance().GetOrganization()),
															Utils.SimpleXMLEscape(GenInfo.GetInstance().GetUserName()),
															Utils.SimpleXMLEscape(GenInfo.GetInstance().GetClientVersionFull()),
															-1,
															-1,
															mItem.getID(),
															mItem.getSurveyID(),
															mItem.getOrigUTCMins(),
															points.toString(),
															Utils.SimpleXMLEscape(REST.GetInstance().GetHdr().GetPassword()));
		new FM_Tracking_Latest_Locations_Fragment.LoadURLTask(mWebView, query).execute();
	}

	@Override
	public View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup retVal = (ViewGroup) inflater.inflate(R.layout.fm_operations_grid_body_map, container, false);
		mWebView = (WebView) retVal.findViewById(R.id.fm_operations_grid_body_map_web);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The error view is hidden on every API level except ICE_CREAM_SANDWICH_MR1, where it
		// stays visible.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			retVal.findViewById(R.id.fm_operations_grid_body_map_error).setVisibility(View.GONE);
		}
		// Update must come before Refresh, since Refresh reads mItem and mLocationQuestions.
		Update(getArguments().getInt(ARG_PARAM1));
		Refresh();
		return retVal;
	}

}
