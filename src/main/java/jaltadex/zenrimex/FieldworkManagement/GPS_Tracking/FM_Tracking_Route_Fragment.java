/*
 * Lets the user pick a time range and a set of users or groups for one project, then asks a map
 * page in an embedded WebView to draw the recorded route as a polyline. newInstance packs the
 * project into the arguments bundle, and OnCreateView rebuilds it from there and wires the pickers
 * and buttons. onCreate sets the default range once, and the pickers edit the two Calendar fields
 * in place. Refresh turns those fields and the selection into a MapHelperClass query, serialises
 * it to XML and hands it to a load task for the WebView. The filter panel and its toggle button
 * slide in turn through Slide, and each animation's end listener starts the other view's slide.
 */
package jaltadex.zenrimex.FieldworkManagement.GPS_Tracking;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_GPS_Tracking_Activity;
import jaltadex.zenrimex.FieldworkManagement.FM_UsersSelection;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.services.REST.Models.FM_Project;
import jaltadex.zenrimex.services.REST.REST;
import jaltadex.zenrimex.services.helpers.MapHelperClass;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FM_Tracking_Route_Fragment extends JaltadexFragment {

    //region Vars

    private static final String ARG_PROJECT_ID = "project_id";
    private static final String ARG_CUSTOMER_ID = "customer_id";
    private static final String ARG_PROJECT_NAME = "project_name";

    /**
     * Set in OnCreateView from the arguments, so onResume and Refresh rely on the view having been
     * created first.
     */
    private FM_Project mProject;
    private WebView mWebView;
    private TextView mStartDate;
    private TextView mStartTime;
    /**
     * The pickers change these Calendars in place, and Refresh reads them. Because the instance is
     * retained, they keep their values across configuration changes.
     */
    private Calendar mStartValue;
    private TextView mEndDate;
    private TextView mEndTime;
    private Calendar mEndValue;
    private FM_UsersSelection mUsersSelection;
    private Button mGet;
    private Button mToggle;
    /**
     * Holds the panel state the user last asked for. The toggle flips it, and Refresh and any
     * touch on the map force it to true.
     */
    private boolean mPanelHidden = false;
    private ViewGroup mLayout;

    //endregion

    // region C'tor

    public static FM_Tracking_Route_Fragment newInstance(FM_Project inProject) {
        // Only the three project strings go into the bundle, so the project can be rebuilt after
        // the system recreates the fragment.
        FM_Tracking_Route_Fragment fragment = new FM_Tracking_Route_Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_CUSTOMER_ID, inProject.CustomerID);
        args.putString(ARG_PROJECT_ID, inProject.ProjectID);
        args.putString(ARG_PROJECT_NAME, inProject.ProjectName);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    // region onResume

    @Override
    public void onResume() {
        super.onResume();
        // The title reads like "Route - ProjectName", and it is only pushed when the host is the
        // tracking activity.
        if (getActivity() instanceof FM_GPS_Tracking_Activity
                ) {
            ((FM_GPS_Tracking_Activity) getActivity()).onSectionAttached(String.format("%1$s - %2$s", getString(R.string.fm_tracking_route), mProject.ProjectName));
        }
    }

    //endregion

    // region Events

    @Override
    public void Refresh() {
        try {
            // Hides the filter panel first, so the map has the whole screen while the route loads.
            mPanelHidden = true;
            Slide(true, mPanelHidden);
            MapHelperClass query = new MapHelperClass(REST.GetInstance().GetHdr());
            // Converts the current zone offset from milliseconds to minutes, including daylight
            // saving. For example, UTC+2 gives 7,200,000 / 60,000 = 120.
            query.TimeDifference = (TimeZone.getDefault().getOffset(new Date().getTime()) / (1000 * 60));
            // Turns a locale such as "en_US" into the hyphenated form "en-US".
            query.LocaleName = Locale.getDefault().toString().replaceAll("_", "-");
            query.QueryType = MapHelperClass.eMapQueryType.GetRoute;
            query.ViewType = MapHelperClass.eViewType.PolyLine;
            query.RouteInfo = new MapHelperClass.GpsGetRouteWire();
            query.RouteInfo.TimeDifference = query.TimeDifference;
            query.RouteInfo.ProjectID = this.mProject.ProjectID;
            // Both ends of the range are sent as UTC strings, and the minute offset above travels
            // alongside them.
            query.RouteInfo.RouteBeginTime = XMLConvert.DateToStringUTC(mStartValue.getTime());
            query.RouteInfo.RouteEndTime = XMLConvert.DateToStringUTC(mEndValue.getTime());
            query.RouteInfo.UserIds = mUsersSelection.GetSelectedUserID();
            query.RouteInfo.GroupIds = mUsersSelection.GetSelectedGroupIDs();
            // With neither users nor groups selected, only the error dialog is shown and no
            // request is made.
            if (query.RouteInfo.UserIds.length <= 0 && query.RouteInfo.GroupIds.length <= 0) {
                new CustomAlertDialog(getContext())
                        .SetTitle(R.string.fm_tracking_route).SetMessage(R.string.fm_tracking_route_select_error).SetPositiveButton(R.string.ok, null)
                        .show();
            } else {
                String xml = query.ToXML();
                //create the url and load to browser
                new FM_Tracking_Latest_Locations_Fragment.LoadURLTask(this.mWebView, xml).execute();
            }
        } catch (Exception ex) {
            // Any failure while building or sending the query is logged and not rethrown, so a bad
            // query leaves the map as it was.
            Logger.LogError(R.string.ERROR_SFM001E, Utils.GetException(ex));
        }
    }


    //endregion

    // region Common Overrided Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance skips onCreate on a configuration change, so the default range below
        // is set only on the first creation.
        setRetainInstance(true);
        mEndValue = Calendar.getInstance();
        // The end defaults to the last second of today.
        mEndValue.set(mEndValue.get(Calendar.YEAR), mEndValue.get(Calendar.MONTH), mEndValue.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        mStartValue = Calendar.getInstance();
        // The start goes back 14 days to midnight. For example, on 15 March the range is 1 March
        // 00:00:00 to 15 March 23:59:59.
        mStartValue.add(Calendar.DATE, -14);
        mStartValue.set(mStartValue.get(Calendar.YEAR), mStartValue.get(Calendar.MONTH), mStartValue.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
    }

    @Override
    public View OnCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View retVal = inflater.inflate(R.layout.fm_tracking_route_fragment, container, false);
        mWebView = (WebView) retVal.findViewById(R.id.fm_tracking_route_map_view);
        mStartDate = (TextView) retVal.findViewById(R.id.fm_tracking_route_start_date);
        mStartTime = (TextView) retVal.findViewById(R.id.fm_tracking_route_start_time);
        mEndDate = (TextView) retVal.findViewById(R.id.fm_tracking_route_end_date);
        mEndTime = (TextView) retVal.findViewById(R.id.fm_tracking_route_end_time);
        mGet = (Button) retVal.findViewById(R.id.fm_tracking_route_get);
        mLayout = (ViewGroup) retVal.findViewById(R.id.fm_tracking_route_layout);
        // Every view reference is rebuilt on each view creation, because the retained fragment
        // outlives its old views.
        mToggle = (Button) retVal.findViewById(R.id.fm_tracking_route_toggle);

        // The error notice is only shown on API level 15
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            retVal.findViewById(R.id.fm_tracking_route_error).setVisibility(View.GONE);
        }

        mStartDate.setText(Utils.ToShortDateString(mStartValue.getTime()));
        mStartTime.setText(Utils.ToShortTimeString(mStartValue.getTime()));
        mEndDate.setText(Utils.ToShortDateString(mEndValue.getTime()));
        mEndTime.setText(Utils.ToShortTimeString(mEndValue.getTime()));
        mEndDate.setOnClickListener(mDateSelect);
        mEndTime.setOnClickListener(mTimeSelect);
        mStartDate.setOnClickListener(mDateSelect);
        mStartTime.setOnClickListener(mTimeSelect);
        mGet.setOnClickListener(mGetClicked);
        mWebView.setOnTouchListener(mWebTouch);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // INVISIBLE rather than GONE keeps the toggle in the layout, so it is measured and has a
        // height for the first slide.
        mToggle.setVisibility(View.INVISIBLE);
        mToggle.setOnClickListener(mToggleClick);
        mToggle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so it runs once. By this point the toggle's height
                // is known, so sliding it out uses a real distance instead of zero.
                mToggle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Slide(false, true);
            }
        });

        mProject = new FM_Project(getArguments().getString(ARG_CUSTOMER_ID), getArguments().getString(ARG_PROJECT_ID), getArguments().getString(ARG_PROJECT_NAME));
        // The null check keeps the retained selection across recreations, and UpdateViews then
        // binds it to the new text views and switch.
        if (mUsersSelection == null) {
            mUsersSelection = new FM_UsersSelection(getActivity(), mProject.ProjectID);
        }
        mUsersSelection.UpdateViews((TextView) retVal.findViewById(R.id.fm_tracking_route_users), (TextView) retVal.findViewById(R.id.fm_tracking_route_groups), (SwitchCompat) retVal.findViewById(R.id.fm_tracking_route_users_flatten));

        return retVal;
    }

    //endregion

    // region Event Handlers

    private View.OnClickListener mGetClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Refresh();
        }
    };

    private TimePickerDialog.OnTimeSetListener mStartTimeSet = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Seconds are zeroed so the start time covers the whole chosen minute.
            mStartValue.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mStartValue.set(Calendar.MINUTE, minute);
            mStartValue.set(Calendar.SECOND, 0);
            mStartTime.setText(Utils.ToShortTimeString(mStartValue.getTime()));
        }
    };

    private TimePickerDialog.OnTimeSetListener mEndTimeSet = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mEndValue.set(Calendar.HOUR_OF_DAY, hourOfDay);
            mEndValue.set(Calendar.MINUTE, minute);
            // Seconds go to 59 so the chosen end minute is included. Picking 17:30 gives 17:30:59.
            mEndValue.set(Calendar.SECOND, 59);
           mEndTime.setText(Utils.ToShortTimeString(mEndValue.getTime()));
        }
    };

    private DatePickerDialog.OnDateSetListener mStartDateSet = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only the date fields change, so the hour and minute chosen earlier are kept.
            mStartValue.set(year, monthOfYear, dayOfMonth);
            mStartDate.setText(Utils.ToShortDateString(mStartValue.getTime()));
        }
    };

    private DatePickerDialog.OnDateSetListener mEndDateSet = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mEndValue.set(year, monthOfYear, dayOfMonth);
            mEndDate.setText(Utils.ToShortDateString(mEndValue.getTime()));
        }
    };

    private View.OnClickListener mDateSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both date views. It picks the Calendar and callback by comparing
            // the clicked view with mStartDate, and any other view edits the end value.
            Calendar date = v == mStartDate ? mStartValue : mEndValue;
            DatePickerDialog.OnDateSetListener listener = v == mStartDate ? mStartDateSet : mEndDateSet;
            // Calendar.MONTH and the dialog both count months from zero, so the value passes
            // straight through.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.MaterialDatePickerTheme, listener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
    };

    private View.OnClickListener mTimeSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar date = v == mStartTime ? mStartValue : mEndValue;
            TimePickerDialog.OnTimeSetListener listener = v == mStartTime ? mStartTimeSet : mEndTimeSet;
            // The dialog follows the device's 12- or 24-hour setting.
            TimePickerDialog dialog = new TimePickerDialog(getContext(), R.style.MaterialDatePickerTheme, listener, date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
            dialog.show();
        }
    };

    private View.OnClickListener mToggleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPanelHidden = !mPanelHidden;
            Slide(true, mPanelHidden);
        }
    };

    private Animation.AnimationListener mSlideDownListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Once the panel has slid down into view, the toggle slides away.
            Slide(false, true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    private Animation.AnimationListener mSlideUpListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Once the panel has slid up out of view, the toggle slides back in so the panel can
            // be reopened.
            Slide(false, false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    private View.OnTouchListener mWebTouch = new View.OnTouchListener() {
        @Override
        public synchronized boolean onTouch(View v, MotionEvent event) {
            // Any touch on the map hides a shown panel.
            if (!mPanelHidden) {
                mPanelHidden = true;
                Slide(true, mPanelHidden);
            }
            // Returning false leaves the event to the WebView, so the map still pans and zooms.
            return false;
        }
    };

    //endregion

    //region Private Methods

    private void Slide(boolean inLayout, boolean inHidePanel) {
        // The first argument picks the panel or the toggle, and the second picks the direction.
        // Hiding moves the view from 0 to minus its height, and showing runs the reverse.
        View view = inLayout ? mLayout : mToggle;
        TranslateAnimation animate = new TranslateAnimation(0, 0, inHidePanel ? 0 : -view.getHeight(), inHidePanel ? -view.getHeight() : 0);
        animate.setDuration(500);
        // Only a showing slide keeps its end position after it finishes.
        animate.setFillAfter(!inHidePanel);
        if (inLayout) {
            // While the panel is hidden the toggle shows a down arrow, and while it is shown it
            // shows an up arrow.
            mToggle.setText(inHidePanel ? "\u25bc" : "\u25b2");
            // Only panel slides get a listener. That listener moves the toggle the opposite way
            // when the panel's slide ends.
            animate.setAnimationListener(inHidePanel ? mSlideUpListener : mSlideDownListener);
        }
        // Visibility is set at once, so the view's laid-out state matches the requested one before
        // the animation runs.
        view.setVisibility(inHidePanel ? View.GONE : View.VISIBLE);
        view.startAnimation(animate);
    }

    //endregion
}
