/*
 * Shows the latest GPS locations of a project's surveyors as a server-rendered HTML map in a
 * WebView, with a slide-out filter panel above it. OnCreateView rebuilds the project from the
 * fragment arguments, wires the controls and starts GetUsersTask, which fills the user and group
 * spinners. Refresh turns the time-window spinner and the radio/spinner filter into an XML query,
 * and LoadURLTask posts it to the logged-in user's GMapURL and loads the returned HTML. The panel
 * and the toggle button move through Slide, with mPanelHidden recording which one is showing.
 * Because the instance is retained, mUsers and mGroups survive configuration changes, while the
 * radio choice and spinner positions go through the saved-state bundle.
 */
package jaltadex.zenrimex.FieldworkManagement.GPS_Tracking;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_GPS_Tracking_Activity;
import jaltadex.zenrimex.FieldworkManagement.Helpers.LoginManager;
import jaltadex.zenrimex.FieldworkManagement.Helpers.MyAsyncTask;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.services.REST.Models.FM_Project;
import jaltadex.zenrimex.services.REST.Models.FM_Surveyor;
import jaltadex.zenrimex.services.REST.REST;
import jaltadex.zenrimex.services.helpers.MapHelperClass;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class FM_Tracking_Latest_Locations_Fragment extends JaltadexFragment {
	/**
	 * Keys shared by newInstance, which writes them, and OnCreateView, which reads them back.
	 */
	private static final String ARG_CUSTOMER_ID = "customer_id";
	private static final String ARG_PROJECT_ID = "project_id";
	private static final String ARG_PROJECT_NAME = "project_name";

	private WebView mWebView;
	private RadioButton mAllUsers;
	private RadioButton mByGroup;
	private RadioButton mByUser;
	private Spinner mByUserSelection;
	private Spinner mByGroupSelection;
	private Spinner mInclude;
	private Button mGet;
	private Button mToggle;
	private SwitchCompat mFlatten;
	private ViewGroup mLayout;
	/**
	 * GetUsersTask puts a placeholder entry with a null ID at index 0 of each list, and Refresh
	 * treats position 0 as "no filter".
	 */
	private ArrayList<FM_Surveyor> mUsers;
	private ArrayList<FM_Surveyor> mGroups;
	/**
	 * True while the filter panel is slid up out of view; the toggle button flips it, and touching
	 * the map or calling Refresh forces it to true.
	 */
	private boolean mPanelHidden = false;
	private FM_Project mProject = null;
	/**
	 * Resource id of the selected radio button, saved under "Radio" and replayed through
	 * HandleRadio on restore.
	 */
	private int mRadio;

	/**
	 * HandleRadio does the exclusive checking of the three radio buttons itself.
	 */
	private View.OnClickListener mRadioClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HandleRadio(v.getId());
		}
	};
	private View.OnClickListener mGetClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Refresh();
		}
	};
	private View.OnClickListener mToggleClick = new View.OnClickListener() {
		@Override
			public void onClick(View v) {
			mPanelHidden = !mPanelHidden;
			Slide(true,mPanelHidden);
		}
	};
	/**
	 * Runs once the panel has slid down into view; it then slides the toggle button up and out of
	 * sight.
	 */
	private Animation.AnimationListener mSlideDownListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) { }
		@Override
		public void onAnimationEnd(Animation animation) {
			Slide(false,true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) { }
	};
	/**
	 * Runs once the panel has slid up; it then slides the toggle button down so the panel can be
	 * reopened.
	 */
	private Animation.AnimationListener mSlideUpListener = new Animation.AnimationListener() {
		@Override
			public void onAnimationStart(Animation animation) { }
		@Override
			public void onAnimationEnd(Animation animation) {
			Slide(false,false);
		}

		@Override
		public void onAnimationRepeat(Animation animation) { }
	};
	/**
	 * Any touch on the map hides an open panel. Returning false lets the WebView still handle the
	 * touch, so panning and zooming keep working.
	 */
	private View.OnTouchListener mWebTouch = new View.OnTouchListener() {
		@Override
		synchronized public boolean onTouch(View v, MotionEvent event) {
			if (!mPanelHidden) {
				mPanelHidden = true;
				Slide(true,mPanelHidden);
			}
			return false;
		}
	};
	/**
	 * The flatten setting changes what the server returns, so the user list is discarded and
	 * fetched again; GetUsersTask reads mFlatten.isChecked().
	 */
	private CompoundButton.OnCheckedChangeListener mFlattenChanged = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mUsers = null;
			new GetUsersTask().execute();
		}
	};

	/**
	 * Only three strings are stored, and OnCreateView rebuilds an FM_Project from them, so the
	 * fragment must be created through this method.
	 */
	public static FM_Tracking_Latest_Locations_Fragment newInstance(FM_Project inProject) {
		FM_Tracking_Latest_Locations_Fragment fragment = new FM_Tracking_Latest_Locations_Fragment();
		Bundle args = new Bundle();
		args.putString(ARG_CUSTOMER_ID,inProject.CustomerID);
		args.putString(ARG_PROJECT_ID,inProject.ProjectID);
		args.putString(ARG_PROJECT_NAME,inProject.ProjectName);
		fragment.setArguments(args);
		return fragment;
	}

	@Override public void onResume() {
		super.onResume();

		// mProject is set in OnCreateView, which runs before onResume, so it is non-null here.
		if (getActivity() instanceof FM_GPS_Tracking_Activity) {
			((FM_GPS_Tracking_Activity)getActivity()).onSectionAttached(
					String.format("%1$s - %2$s",
							getString(R.string.fm_tracking_latest_locations),
							mProject.ProjectName));
		}
	}

	@Override
	public void Refresh() {
		try {
			// The panel is hidden first so the map is uncovered while the new result loads.
			mPanelHidden = true;
			Slide(true,mPanelHidden);

			MapHelperClass query = new MapHelperClass(REST.GetInstance().GetHdr());
			// Offset from UTC in minutes at the current moment, daylight saving included; for
			// example UTC+2 gives 7200000 ms / 60000 = 120.
			query.TimeDifference = TimeZone.getDefault().getOffset(new Date().getTime()) / 60000;
			// Turns the Java locale form into a hyphenated tag, for example en_US becomes en-US.
			query.LocaleName = Locale.getDefault().toString().replaceAll("_","-");
			query.LatestLocationsInfo = new MapHelperClass.GpsGetLatestLocationsWire();
			query.LatestLocationsInfo.ProjectID = mProject.ProjectID;

			Calendar time = Calendar.getInstance();
			// Adding to DAY_OF_WEEK moves the date forward one day, so MaxTime lies a day past
			// now.
			time.add(Calendar.DAY_OF_WEEK,1);
			query.LatestLocationsInfo.MaxTime = XMLConvert.DateToStringUTC(time.getTime());

			time = Calendar.getInstance();
			// The mapping must match the entry order in CreateIncludeSpinner: positions 0–5 give
			// 2–12 hours back, and positions 6–10 give 1–5 days back. For example position 3 gives
			// include 4, so 8 hours; position 8 gives include 9, so 3 days.
			int include = mInclude.getSelectedItemPosition() + 1;
			if (include <= 6) {
				time.add(Calendar.HOUR,include * -2);
			} else {
				time.add(Calendar.DATE,(include - 6) * -1);
			}
			query.LatestLocationsInfo.MinTime = XMLConvert.DateToStringUTC(time.getTime());

			// Stays All when the chosen spinner is on its index 0 placeholder.
			query.LatestLocationsInfo.SearchBy = MapHelperClass.eSearchBy.All;

			if (mByGroup.isChecked()) {
				if (mByGroupSelection.getSelectedItemPosition() > 0) {
					query.LatestLocationsInfo.SearchBy = MapHelperClass.eSearchBy.GroupId;
					query.LatestLocationsInfo.GroupID = ((FM_Surveyor)mByGroupSelection.getSelectedItem()).ID;
				}
			} else if (mByUser.isChecked()) {
				if (mByUserSelection.getSelectedItemPosition() > 0) {
					query.LatestLocationsInfo.SearchBy = MapHelperClass.eSearchBy.UserId;
					query.LatestLocationsInfo.UserID = ((FM_Surveyor)mByUserSelection.getSelectedItem()).ID;
				}
			}

			String xml = query.ToXML();
			// The network call runs off the UI thread inside LoadURLTask.
			new LoadURLTask(mWebView,xml).execute();
		} catch (Exception ex) {
			// Failures are only logged, and the map keeps whatever it showed before.
			Logger.LogError(R.string.ERROR_SFM002E, Utils.GetException(ex));
		}
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps mUsers and mGroups across configuration changes, which lets OnCreateView skip the
		// network fetch on recreation.
		setRetainInstance(true);
	}

	@Override
	public View OnCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// getArguments() must hold the keys written by newInstance.
		mProject = new FM_Project(getArguments().getString(
				ARG_CUSTOMER_ID), getArguments().getString(
				ARG_PROJECT_ID), getArguments().getString(
				ARG_PROJECT_NAME));

		View retVal = inflater.inflate(R.layout.fm_tracking_latest_locations_fragment, container, false);

		mWebView = (WebView) retVal.findViewById(R.id.fm_tracking_latest_locations_map_view);
		mAllUsers = (RadioButton) retVal.findViewById(R.id.fm_tracking_latest_locations_all_users);
		mByGroup = (RadioButton) retVal.findViewById(R.id.fm_tracking_latest_locations_by_group);
		mByUser = (RadioButton) retVal.findViewById(R.id.fm_tracking_latest_locations_by_user);
		mByGroupSelection = (Spinner) retVal.findViewById(R.id.fm_tracking_latest_locations_by_group_selection);
		mByUserSelection = (Spinner) retVal.findViewById(R.id.fm_tracking_latest_locations_by_user_selection);
		mInclude = (Spinner) retVal.findViewById(R.id.fm_tracking_latest_locations_include);
		mGet = (Button) retVal.findViewById(R.id.fm_tracking_latest_locations_get);
		mLayout = (ViewGroup) retVal.findViewById(R.id.fm_tracking_latest_locations_layout);
		mToggle = (Button) retVal.findViewById(R.id.fm_tracking_latest_locations_toggle);
		mFlatten = (SwitchCompat) retVal.findViewById(R.id.fm_tracking_latest_locations_by_user_flatten);

		//the error view stays visible only on api 15
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			retVal.findViewById(R.id.fm_tracking_latest_locations_error).setVisibility(View.INVISIBLE);
		}

		mWebView.setOnTouchListener(mWebTouch);
		// A plain WebViewClient keeps page navigation inside this WebView, and JavaScript is
		// enabled for the map page.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);

		mAllUsers.setChecked(true);
		mAllUsers.setOnClickListener(mRadioClicked);
		mByGroup.setOnClickListener(mRadioClicked);
		mByUser.setOnClickListener(mRadioClicked);
		mGet.setOnClickListener(mGetClicked);
		mFlatten.setOnCheckedChangeListener(mFlattenChanged);

		// The toggle's height is 0 until it has been laid out, so its first Slide waits for a
		// global layout pass and then moves it up and out (GONE).
		mToggle.setVisibility(View.INVISIBLE);
		mToggle.setOnClickListener(mToggleClick);
		mToggle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed at once so the initial slide runs only once.
				mToggle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				Slide(false,true);
			}
		});

		CreateIncludeSpinner();

		// Fetches fresh data unless both lists were retained and there is saved state to restore
		// positions from.
		if (mUsers == null || mGroups == null || savedInstanceState == null) {
			HandleRadio(R.id.fm_tracking_latest_locations_all_users);
			new GetUsersTask().execute();
		} else {
			// The adapters are set before setSelection so the restored positions refer to the
			// restored lists.
			mByUserSelection.setAdapter(new ArrayAdapter<>(getContext(),R.layout.support_simple_spinner_dropdown_item,mUsers));
			mByGroupSelection.setAdapter(new ArrayAdapter<>(getContext(),R.layout.support_simple_spinner_dropdown_item,mGroups));

			HandleRadio(savedInstanceState.getInt("Radio"));

			mByGroupSelection.setSelection(savedInstanceState.getInt("Group"));
			mByUserSelection.setSelection(savedInstanceState.getInt("User"));
			mInclude.setSelection(savedInstanceState.getInt("Include"));
		}

		return retVal;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in OnCreateView.
		outState.putInt("Radio",mRadio);
		outState.putInt("Group",mByGroupSelection.getSelectedItemPosition());
		outState.putInt("User",mByUserSelection.getSelectedItemPosition());
		outState.putInt("Include",mInclude.getSelectedItemPosition());
	}

	/**
	 * Builds 11 entries, 6 hour choices and then 5 day choices. Refresh derives the time window
	 * from the selected index, so the order here cannot change on its own.
	 */
	private void CreateIncludeSpinner() {
		ArrayList<String> entries = new ArrayList<>();
		String hourFormat = getString(R.string.fm_tracking_latest_locations_include_hour);
		String daysFormat = getString(R.string.fm_tracking_latest_locations_include_days);

		//display items 2 hrs to 12 hrs with 2 hrs intervals;
		entries.add(String.format(hourFormat,2));
		entries.add(String.format(hourFormat,4));
		entries.add(String.format(hourFormat,6));
		entries.add(String.format(hourFormat,8));
		entries.add(String.format(hourFormat,10));
		entries.add(String.format(hourFormat,12));

		//display items 1 day to 5 days with 1 days intervals;
		entries.add(String.format(daysFormat,1));
		entries.add(String.format(daysFormat,2));
		entries.add(String.format(daysFormat,3));
		entries.add(String.format(daysFormat,4));
		entries.add(String.format(daysFormat,5));

		mInclude.setAdapter(new ArrayAdapter<>(getContext(),R.layout.support_simple_spinner_dropdown_item,entries));
	}

	/**
	 * Shows a non-cancelable progress dialog, fetches the project's surveyors, then splits them
	 * into groups and users for the two spinners.
	 */
	private class GetUsersTask extends MyAsyncTask<Void, Void, Boolean> {
		private CustomAlertDialog dialog = new CustomAlertDialog(getContext());
		private RefObject<StatusLine> outErrorCode = new RefObject<>(null);

		@Override
		protected void MyPreExecute() {
			dialog.SetCancelable(false).SetProgressIndeterminate(true).SetMessage(R.string.loading).show();
		}

		@Override
		protected Boolean MyInBackground(Void... params) {
			boolean retVal = false;
			RefObject<String> error = new RefObject<>(null);
			RefObject<ArrayList<FM_Surveyor>> surveyors = new RefObject<>(null);

			// Both lists are replaced from the background thread only on success; on failure they
			// stay as they were, which is null after a flatten change.
			if (REST.GetInstance().GetSurveyors(mProject.ProjectID,mFlatten.isChecked(),surveyors,error,outErrorCode)) {
				retVal = true;
				mUsers = new ArrayList<>();
				mGroups = new ArrayList<>();
				// The null-ID placeholders at index 0 are what Refresh skips with its position > 0
				// checks.
				mUsers.add(new FM_Surveyor(null,getString(R.string.fm_tracking_latest_locations_all_users), false));
				mGroups.add(new FM_Surveyor(null,getString(R.string.fm_tracking_latest_locations_all_groups), true));
				for (FM_Surveyor surveyor : surveyors.argvalue) {
					if (surveyor.IsGroup) {
						mGroups.add(surveyor);
					} else {
						mUsers.add(surveyor);
					}
				}
			}
			return retVal;
		}

		@Override
		protected void MyPostExecute(Boolean aBoolean) {
			dialog.dismiss();
			// On failure an error dialog is shown whose OK button backs out of the activity, with
			// a separate message for HTTP 401.
			if (aBoolean) {
				mByUserSelection.setAdapter(new ArrayAdapter<>(getContext(),R.layout.support_simple_spinner_dropdown_item,mUsers));
				mByGroupSelection.setAdapter(new ArrayAdapter<>(getContext(),R.layout.support_simple_spinner_dropdown_item,mGroups));
			} else {
				new CustomAlertDialog(getContext())
						.SetCancelable(false)
						.SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity().onBackPressed();
							}
						})
						.SetMessage(outErrorCode.argvalue.getStatusCode() == HttpStatus.SC_UNAUTHORIZED ?
								R.string.error_message_authorization:
								R.string.error_message)
						.SetTitle(R.string.error)
						.show();
			}
		}
	}

	/**
	 * Records the id and disables both spinners, then unchecks the other radios and enables only
	 * the spinner that belongs to the chosen radio. An id outside the three cases leaves both
	 * spinners disabled and the radios unchanged.
	 */
	private void HandleRadio(int inID) {
		mRadio = inID;

		mByGroupSelection.setEnabled(false);
		mByUserSelection.setEnabled(false);

		switch (inID) {
			case R.id.fm_tracking_latest_locations_all_users:
				mAllUsers.setChecked(true);
				mByGroup.setChecked(false);
				mByUser.setChecked(false);
				break;
			case R.id.fm_tracking_latest_locations_by_group:
				mAllUsers.setChecked(false);
				mByUser.setChecked(false);
				mByGroupSelection.setEnabled(true);
				break;
			case R.id.fm_tracking_latest_locations_by_user:
				mAllUsers.setChecked(false);
				mByGroup.setChecked(false);
				mByUserSelection.setEnabled(true);
				break;
		}

	}

	/**
	 * inLayout picks the panel (true) or the toggle button (false). inHidePanel true slides the
	 * view up by its own height and sets it GONE, and false slides it down into place and VISIBLE.
	 * Visibility is set before the animation starts, and fill-after is kept only when showing.
	 */
	private void Slide(boolean inLayout, boolean inHidePanel) {
		View view = inLayout ? mLayout : mToggle;
		// For a view 300 px tall, hiding animates Y from 0 to -300 and showing animates from -300
		// to 0.
		TranslateAnimation animate = new TranslateAnimation(0,0,inHidePanel?0:-view.getHeight(),inHidePanel?-view.getHeight():0);
		animate.setDuration(500);
		animate.setFillAfter(!inHidePanel);
		if (inLayout) {
			// Only panel moves update the arrow and chain a listener, which then slides the toggle
			// the opposite way.
			mToggle.setText(inHidePanel?"\u25BC":"\u25B2");
			animate.setAnimationListener(inHidePanel ? mSlideUpListener : mSlideDownListener);
		}
		view.setVisibility(inHidePanel ? View.GONE : View.VISIBLE);
		view.startAnimation(animate);
	}

	/**
	 * Static, so it holds only the WebView and the request XML; the XML goes as a UTF-8 POST body
	 * to the user's GMapURL.
	 */
	public static class LoadURLTask extends MyAsyncTask<Void, Void, Void> {
		private WebView mView;
		private final String mXML;
		private final CustomAlertDialog mDialog;
		private String mResponse;

		public LoadURLTask(WebView inView, String inXML) {
			mView = inView;
			mXML = inXML;
			mDialog = new CustomAlertDialog(inView.getContext());
		}

		@Override
		protected void MyPreExecute() {
			mDialog.SetProgressIndeterminate(true).show();
		}

		@Override
		protected Void MyInBackground(Void... params) {
			try {
				HttpContext context = new BasicHttpContext();
				HttpPost httpPost = new HttpPost(LoginManager.GetInstance().getUser().GMapURL);
				DefaultHttpClient client = new DefaultHttpClient();

				httpPost.setEntity(new StringEntity(mXML,"UTF-8"));
				HttpResponse response = client.execute(httpPost, context);
				// Any exception is logged and leaves mResponse null, so MyPostExecute skips
				// loading and the WebView stays unchanged.
				mResponse = EntityUtils.toString(response.getEntity());
			} catch (Exception ex) {
				Logger.LogException("LoadURLTask", ex);
			}
			return null;
		}

		@Override
		protected void MyPostExecute(Void aVoid) {
			mDialog.dismiss();
			if (!DotNetToJavaStringHelper.isNullOrEmpty(mResponse)) {
				// GMapURL is used as the base URL so relative links and scripts in the returned
				// HTML resolve against the map server.
				mView.loadDataWithBaseURL(LoginManager.GetInstance().getUser().GMapURL, mResponse, "text/html", "utf-8", null);
			}
		}
	}
}
