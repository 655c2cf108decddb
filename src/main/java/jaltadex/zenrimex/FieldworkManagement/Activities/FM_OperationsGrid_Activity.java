/*
 * Shows a project's operations (subjects) in a grid, filtered by the drawer's date range, date
 * type, three tri-state spinners, status switches and user/group selection. A refresh runs
 * GetOperationsIDs and passes the returned subject IDs to GetOperationHeaders, which fills the
 * grid and the static header tables. Tapping a row first makes sure the row's survey is loaded at
 * its latest version (CheckSurveyTask, then the DIALOG_LOAD_SURVEY dialog). It then downloads
 * bodies and attachments for rows near the tap (GetSubjectsData) and shows them in
 * FM_OperationsGrid_DetailFragment, in a second pane or on the back stack. The static tables hold
 * headers, parsed subjects, attachments and bucket IDs keyed by SubjectID and are read through the
 * static getters. They are cleared before each header load and in onDestroy. Status changes go
 * through DoChangeStatus and ChangeStatusTask, which update the cached copies only when the server
 * changed every requested subject.
 */
package jaltadex.zenrimex.FieldworkManagement.Activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import jaltadex.zenrimex.FieldworkManagement.FM_UsersSelection;
import jaltadex.zenrimex.FieldworkManagement.Helpers.JaltadexAppCompatActivity;
import jaltadex.zenrimex.FieldworkManagement.Helpers.MyAsyncTask;
import jaltadex.zenrimex.FieldworkManagement.Helpers.SurveyManager;
import jaltadex.zenrimex.FieldworkManagement.Helpers.UILogic;
import jaltadex.zenrimex.FieldworkManagement.Helpers.WebFileFileAttachViewData;
import jaltadex.zenrimex.FieldworkManagement.OperationsGrid.FM_OperationsGrid_Adapter;
import jaltadex.zenrimex.FieldworkManagement.OperationsGrid.FM_OperationsGrid_DetailFragment;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.LoadSurvey;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.IntentResultRunnable;
import jaltadex.zenrimex.compatability.NETColor;
import jaltadex.zenrimex.compatability.ParaRunnable;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlReader;
import jaltadex.zenrimex.execute_engine.IEngine;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectAnswer;
import jaltadex.zenrimex.logic.SubjectAnswers;
import jaltadex.zenrimex.logic.SubjectCustomColumns;
import jaltadex.zenrimex.logic.Subjects;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSubjectStatus;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.UIHelperBase;
import jaltadex.zenrimex.managers.URLDownloader;
import jaltadex.zenrimex.services.REST.Models.FM_Attachment;
import jaltadex.zenrimex.services.REST.Models.FM_OperationData_Body;
import jaltadex.zenrimex.services.REST.Models.FM_OperationData_Bucket;
import jaltadex.zenrimex.services.REST.Models.FM_OperationData_Header;
import jaltadex.zenrimex.services.REST.Models.FM_Project;
import jaltadex.zenrimex.services.REST.REST;
import jaltadex.zenrimex.services.proxy.TransferItemInfo;
import jaltadex.zenrimex.services.proxy.eTransferItemType;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The IEngine callbacks are implemented as no-ops. The activity is also the swipe-to-refresh
 * listener, so a pull on the grid runs the same RefreshData path as the Refresh button.
 */
public class FM_OperationsGrid_Activity extends JaltadexAppCompatActivity implements IEngine, SwipeRefreshLayout.OnRefreshListener {

    // UI: Activity base
    private static final String ARG_CUSTOMER_ID = "customer_id";
    /**
     * Intent extra keys written by StartOperations. The project ID is read in onCreated for the
     * REST and user-selection calls, and the project name is read in UpdateActionBar for the
     * title.
     */
    private static final String ARG_PROJECT_NAME = "project_name";
    private static final String ARG_PROJECT_ID = "project_id";
    /**
     * Positional format for the action bar title. Subject 1234 in a survey named "Audit" gives
     * "1234 - Audit". Without a subject, the first slot gets a resource string and the second the
     * project name.
     */
    private static final String kTitleFormat = "%1$s - %2$s";

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private View mDrawer;

    // UI: Fragment
    private FM_OperationsGrid_DetailFragment mDetailFragment;
    /**
     * True while a detail fragment is in the container. In single pane the back stack listener
     * keeps it in sync. In two pane it is set in AfterSubjectsDownloaded and cleared in
     * RefreshData and onDestroy.
     */
    private boolean mDetailFragmentShown = false;
    private RecyclerView mGrid;
    private FM_OperationsGrid_Adapter mGridAdapter;
    private View mSeparator;

    private ViewGroup mContainer;
    /**
     * Resource ID of whichever detail container the inflated layout has, used as the target of the
     * fragment replace.
     */
    private int mContainerID;
    /**
     * Set only when the layout lacks the portrait container and the landscape one is used instead.
     * It decides the options menu, whether the detail goes on the back stack, and whether the grid
     * is hidden.
     */
    private boolean mTwoPane;

    // UI: Filter UI
    private SwipeRefreshLayout mGridSwipe;

    /**
     * Its click enables swipe-to-refresh before the first load. Until then, pulling the grid does
     * nothing.
     */
    private Button mRefresh;
    /**
     * Mode started through the adapter's listener for multi-selection. It is finished and dropped
     * after a status change that reached the server.
     */
    private ActionMode mActionMode;

    // Data: Filter/Search
    private static ArrayList<FM_OperationData_Header> sOPHeadersArray;

    // Data: Filter/Search caching and reference
    private static Hashtable<Integer, FM_OperationData_Header> sOPHeaders = new Hashtable<>();
    /**
     * Parsed subject bodies, filled only by GetSubjectsData, with PII already stripped when the
     * server disallows it. A SubjectID missing here means the body was never downloaded in this
     * load.
     */
    private static Hashtable<Integer, Subject> sOPBody = new Hashtable<>();
    /**
     * Attachment view data per SubjectID. Each downloaded FM_Attachment is appended to its
     * subject's list.
     */
    private static Hashtable<Integer, ArrayList<AttachViewData>> sOPAttachments = new Hashtable<>();
    /**
     * Bucket IDs per SubjectID, kept as a set so a repeated bucket ID for a subject is stored
     * once.
     */
    private static Hashtable<Integer, HashSet<Integer>> sSubjectIDBuckets = new Hashtable<>();

    // Data: Filter/Search
    private Spinner mDateSpinner;
    private TextView mDateStart;
    private TextView mDateEnd;
    /**
     * Start of the filter range, always held at 00:00:00 of its day by onCreated and
     * mDateStartSet.
     */
    private Calendar mDateStartValue;
    /**
     * End of the filter range, held at 23:59:59 of its day so the whole last day is included.
     */
    private Calendar mDateEndValue;
    private Spinner mTestModeSpinner;
    private Spinner mCompletedSpinner;
    private Spinner mFilteredSpinner;
    private FM_UsersSelection mUsersSelection;
    private String mProjectID;
    /**
     * Maps an eSubjectStatus integer value to its drawer switch. GetOperationsIDs sends only
     * statuses that have an entry here and are checked, so statuses without a switch can never be
     * requested.
     */
    private Hashtable<Integer, SwitchCompat> mStatusSwitches;

    // Data: Current selection
    private FM_OperationData_Header mCurrentItem;
    /**
     * -1 means nothing is selected. Otherwise it is the adapter position of mCurrentItem and
     * centres the prefetch window in AfterSurveyLoaded.
     */
    private int mCurrentPosition = -1;
    private ProgressBar mProgress;
    private TextView mMessage;
    // Data: Change status
    private eSubjectStatus mChangeStatusSelection = eSubjectStatus.ObservationGood;
    private SubjectStatusAdapter mStatusAdapter;

    /**
     * Looks the header up by SubjectID. Returns null when it is not cached, for example while
     * GetOperationHeaders has just cleared the tables.
     */
    public static FM_OperationData_Header GetHeader(int inSubjectID) {
        FM_OperationData_Header retVal = null;
        if (sOPHeaders.containsKey(inSubjectID)) {
            retVal = sOPHeaders.get(inSubjectID);
        }
        return retVal;
    }

    /**
     * Returns the parsed, PII-filtered subject, or null when GetSubjectsData has not downloaded
     * it. UpdateActionBar relies on it being non-null for the current item.
     */
    public static Subject GetData(int inSubjectID) {
        Subject retVal = null;
        if (sOPBody.containsKey(inSubjectID)) {
            retVal = sOPBody.get(inSubjectID);
        }
        return retVal;
    }

    /**
     * Returns the attachment list built in GetSubjectsData, or null when the subject had no
     * attachments or was not downloaded.
     */
    public static ArrayList<AttachViewData> GetAttachments(int inSubjectID) {
        ArrayList<AttachViewData> retVal = null;
        if (sOPAttachments.containsKey(inSubjectID)) {
            retVal = sOPAttachments.get(inSubjectID);
        }
        return retVal;
    }

    /**
     * Returns the set of bucket IDs the body download reported for the subject, or null when none
     * were reported.
     */
    public static HashSet<Integer> GetSubjectBuckets(int inSubjectID) {
        HashSet<Integer> retVal = null;
        if (sSubjectIDBuckets.containsKey(inSubjectID)) {
            retVal = sSubjectIDBuckets.get(inSubjectID);
        }
        return retVal;
    }

    /**
     * Builds the launch intent from the project's customer ID, project ID and name. inProject must
     * not be null, since its fields are read directly.
     */
    public static void StartOperations(Context inContext, FM_Project inProject) {
        Intent intent = new Intent(inContext, FM_OperationsGrid_Activity.class);
        intent.putExtra(ARG_CUSTOMER_ID, inProject.CustomerID);
        intent.putExtra(ARG_PROJECT_ID, inProject.ProjectID);
        intent.putExtra(ARG_PROJECT_NAME, inProject.ProjectName);
        inContext.startActivity(intent);
    }

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        UIHelperBase.LockOrientationToCurrent(this);
        setContentView(R.layout.frm_fm_operations_grid);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Lock the drawer while the detail fragment is on the back stack
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only the single-pane path adds the detail to the back stack, so a non-empty
                // stack means the grid is replaced by the detail. The drawer is locked closed and
                // its indicator hidden while that is the case.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    mDrawerToggle.setDrawerIndicatorEnabled(false);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    mDetailFragmentShown = true;
                } else {
                    mDrawerToggle.setDrawerIndicatorEnabled(true);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    mDetailFragmentShown = false;
                }
                // Recomputes menu visibility, because onPrepareOptionsMenu shows previous/next
                // only while the detail is open in single pane.
                invalidateOptionsMenu();
            }
        });

        // The project ID is used by FM_UsersSelection and sent with every subject-ID query.
        mProjectID = getIntent().getStringExtra(ARG_PROJECT_ID);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = findViewById(R.id.left_drawer);
        mProgress = (ProgressBar) (findViewById(R.id.fm_operations_progress));
        mMessage = (TextView) findViewById(R.id.fm_operations_message);

        mGrid = (RecyclerView) findViewById(R.id.fm_operations_grid);
        mSeparator = findViewById(R.id.fm_operations_grid_separator);
        mContainerID = R.id.operationgridrow_detail_container;
        mContainer = (ViewGroup) findViewById(mContainerID);
        // The portrait layout has the first container. When it is absent, the landscape container
        // is used and the activity runs in two-pane mode, where grid and detail sit side by side.
        if (mContainer == null) {
            mContainerID = R.id.operationgridrow_detail_container_land;
            mContainer = (ViewGroup) findViewById(mContainerID);
            mTwoPane = true;
        }

        mRefresh = (Button) findViewById(R.id.fm_refresh);
        mDateSpinner = (Spinner) findViewById(R.id.fm_date_spinner);
        mDateStart = (TextView) findViewById(R.id.fm_date_start);
        mDateEnd = (TextView) findViewById(R.id.fm_date_end);
        mTestModeSpinner = (Spinner) findViewById(R.id.fm_testmode_spinner);
        mCompletedSpinner = (Spinner) findViewById(R.id.fm_completed_spinner);
        mFilteredSpinner = (Spinner) findViewById(R.id.fm_filtered_spinner);
        mGridSwipe = (SwipeRefreshLayout) findViewById(R.id.fm_operations_grid_swipe);
        mGridSwipe.setOnRefreshListener(this);
        mGridSwipe.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));

        // Swipe-to-refresh stays off until the Refresh button is pressed once, so the first load
        // always goes through the drawer's filters.
        mGridSwipe.setEnabled(false);

        if (mUsersSelection == null) {
            mUsersSelection = new FM_UsersSelection(this, mProjectID);
        }
        // Binds the user and group text views and the flatten switch from the drawer to the
        // selection helper. GetOperationsIDs later reads the selected user and group IDs from it.
        mUsersSelection.UpdateViews((TextView) findViewById(R.id.fm_filtered_users),
                (TextView) findViewById(R.id.fm_filtered_groups),
                (SwitchCompat) findViewById(R.id.fm_filtered_users_flatten));

        // UI: Prepare views based on data
        mProgress.setVisibility(View.GONE);
        // Progress and message views start hidden. The tasks show them for downloads and for empty
        // or failed results.
        mMessage.setVisibility(View.GONE);
        mCurrentItem = null;
        // The selection is reset so the change-status menu item stays hidden until a row is
        // tapped.
        mCurrentPosition = -1;

        mRefresh.setOnClickListener(mRefresh_OnClick);
        // Each status label gets its English text from SubjectStatusTextEng, indexed by the
        // status's integer value, so the array must cover every value used here.
        mStatusSwitches = new Hashtable<>();
        ((TextView) findViewById(R.id.fm_statuses_observation_good_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.ObservationGood.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_canceled_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.Canceled.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_expired_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.Expired.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_non_assigned_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.FilledByNonAssignedSurveyor.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_internal_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.InternalApproved.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_returned_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.ReturnedToObserver.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_moved_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.MoveToReports.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_in_progress_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.ObservationInProgress.getValue()]);

        ((TextView) findViewById(R.id.fm_statuses_handling_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.ObserverHandling.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_office_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.OfficeHandeling.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_pending_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.PendingReview.getValue()]);

        ((TextView) findViewById(R.id.fm_statuses_custom_ro_1_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.CustomRO1.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_custom_ro_2_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.CustomRO2.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_custom_ro_3_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.CustomRO3.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_custom_ro_4_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.CustomRO4.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_custom_ro_5_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.CustomRO5.getValue()]);

        ((TextView) findViewById(R.id.fm_statuses_custom_rw_1_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.CustomRW1.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_custom_rw_2_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.CustomRW2.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_custom_rw_3_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.CustomRW3.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_custom_rw_4_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.CustomRW4.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_custom_rw_5_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.CustomRW5.getValue()]);
        ((TextView) findViewById(R.id.fm_statuses_observer_in_progress_text)).setText(Subject.SubjectStatusTextEng[eSubjectStatus.ObserverInProgress.getValue()]);

        // Keys are the same integer values used for the labels. The order of the puts has no
        // effect, because GetOperationsIDs walks eSubjectStatus.values() instead.
        mStatusSwitches.put(eSubjectStatus.ObservationGood.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_observation_good_switch));
        mStatusSwitches.put(eSubjectStatus.Canceled.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_canceled_switch));
        mStatusSwitches.put(eSubjectStatus.Expired.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_expired_switch));
        mStatusSwitches.put(eSubjectStatus.FilledByNonAssignedSurveyor.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_non_assigned_switch));
        mStatusSwitches.put(eSubjectStatus.InternalApproved.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_internal_switch));
        mStatusSwitches.put(eSubjectStatus.ReturnedToObserver.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_returned_switch));
        mStatusSwitches.put(eSubjectStatus.MoveToReports.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_moved_switch));
        mStatusSwitches.put(eSubjectStatus.ObservationInProgress.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_in_progress_switch));
        mStatusSwitches.put(eSubjectStatus.ObserverHandling.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_handling_switch));
        mStatusSwitches.put(eSubjectStatus.OfficeHandeling.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_office_switch));
        mStatusSwitches.put(eSubjectStatus.PendingReview.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_pending_switch));

        mStatusSwitches.put(eSubjectStatus.CustomRO1.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_custom_ro_1_switch));
        mStatusSwitches.put(eSubjectStatus.CustomRO2.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_custom_ro_2_switch));
        mStatusSwitches.put(eSubjectStatus.CustomRO3.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_custom_ro_3_switch));
        mStatusSwitches.put(eSubjectStatus.CustomRO4.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_custom_ro_4_switch));
        mStatusSwitches.put(eSubjectStatus.CustomRO5.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_custom_ro_5_switch));

        mStatusSwitches.put(eSubjectStatus.CustomRW1.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_custom_rw_1_switch));
        mStatusSwitches.put(eSubjectStatus.CustomRW2.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_custom_rw_2_switch));
        mStatusSwitches.put(eSubjectStatus.CustomRW3.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_custom_rw_3_switch));
        mStatusSwitches.put(eSubjectStatus.CustomRW4.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_custom_rw_4_switch));
        mStatusSwitches.put(eSubjectStatus.CustomRW5.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_custom_rw_5_switch));
        mStatusSwitches.put(eSubjectStatus.ObserverInProgress.getValue(), (SwitchCompat) findViewById(R.id.fm_statuses_observer_in_progress_switch));

        // Draws the shadow on the start edge, where the filter drawer slides in.
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // No toolbar is passed. The two callbacks only refresh the options menu when the drawer
        // settles open or closed.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, null,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        // The toggle is registered as the drawer listener so its open and close callbacks fire.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // For the dates we look at two weeks before
        mDateEndValue = Calendar.getInstance();
        // Sets the end to today at 23:59:59. If today is the 20th, the range becomes the 6th at
        // 00:00:00 through the 20th at 23:59:59, fifteen calendar days.
        mDateEndValue.set(mDateEndValue.get(Calendar.YEAR),
                mDateEndValue.get(Calendar.MONTH),
                mDateEndValue.get(Calendar.DATE), 23, 59, 59);
        mDateStartValue = Calendar.getInstance();
        // Fourteen days are subtracted before the day fields are read, so crossing a month or year
        // boundary is handled by Calendar. Five days into a month, this moves into the previous
        // month.
        mDateStartValue.add(Calendar.DATE, -14);
        mDateStartValue.set(mDateStartValue.get(Calendar.YEAR),
                mDateStartValue.get(Calendar.MONTH),
                mDateStartValue.get(Calendar.DATE), 0, 0, 0);

        mDateStart.setText(Utils.ToShortDateString(mDateStartValue.getTime()));
        mDateStart.setOnClickListener(mDateSelect);
        mDateEnd.setText(Utils.ToShortDateString(mDateEndValue.getTime()));
        mDateEnd.setOnClickListener(mDateSelect);

        // Builds the choices for the change-status dialog, leaving out None, both internal process
        // values and ObserverInProgress. ObserverInProgress can still be filtered on in the drawer
        // but cannot be set as a new status.
        ArrayList<eSubjectStatus> valuesList = new ArrayList<>();
        for (eSubjectStatus status : eSubjectStatus.values()) {
            switch (status) {
                case None:
                case InternalProcess1:
                case InternalProcess2:
                case ObserverInProgress:
                    break;

                default:
                    valuesList.add(status);
                    break;
            }
        }
        mStatusAdapter = new SubjectStatusAdapter(this, valuesList);

        // Check if static ops already loaded - reuse
        if (sOPHeadersArray != null) {
            // Reuse data
            mGridAdapter = new FM_OperationsGrid_Adapter(sOPHeadersArray, mItemClickListener);
            mGrid.setAdapter(mGridAdapter);
        } else {
            // No data, open the filter drawer
            mDrawerLayout.openDrawer(GravityCompat.START);
        }

        // The title starts in its project form, because no subject is selected yet.
        UpdateActionBar(false);
    }

    @Override
    protected void onResume() {
        // Only the base behaviour runs. Grid data is not reloaded on resume.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragment reference and flag are dropped, and CleanData clears the static tables. Any
        // other instance that reads them through the static getters finds them empty afterwards.
        mDetailFragment = null;
        mDetailFragmentShown = false;
        CleanData();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Single pane inflates the menu with previous/next. Two pane inflates the selection menu
        // instead.
        if (!mTwoPane) {
            inflater.inflate(R.menu.fm_operations_grid_menu, menu);
        } else {
            inflater.inflate(R.menu.fm_operations_grid_menu_selection, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Previous/next only in single pane while the detail is shown
        boolean showButtons = (!mTwoPane && mDetailFragmentShown);
        // A menu may lack these items, so the lookup result is checked before both items are
        // changed.
        MenuItem menuItem = menu.findItem(R.id.fm_operations_grid_menu_previous);
        if (menuItem != null) {
            menu.findItem(R.id.fm_operations_grid_menu_previous).setVisible(showButtons);
            menu.findItem(R.id.fm_operations_grid_menu_next).setVisible(showButtons);
        }
        menuItem = menu.findItem(R.id.fm_operations_grid_menu_change_status);
        if (menuItem != null) {
            // Change status applies to mCurrentItem and so is hidden until a row has been tapped.
            menuItem.setVisible(mCurrentItem != null);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // In single pane with the detail open, Home acts like Back and pops the detail.
                // Otherwise the toggle opens or closes the filter drawer.
                if (mDetailFragmentShown && !mTwoPane) {
                    onBackPressed();
                } else {
                    mDrawerToggle.onOptionsItemSelected(item);
                }
                break;

            case R.id.fm_operations_grid_menu_change_status:
                // The single current item is wrapped in a one-element list so the same dialog and
                // task serve multi-selection too.
                ArrayList<FM_OperationData_Header> subjects = new ArrayList<>(1);
                subjects.add(mCurrentItem);
                DoChangeStatus(subjects);
                break;

            case R.id.fm_operations_grid_menu_next:
                // Moving between rows is delegated to the adapter, which holds the row list and
                // selection.
                mGridAdapter.MoveNext();
                break;

            case R.id.fm_operations_grid_menu_previous:
                mGridAdapter.MovePrevious();
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved
    }


    @Override
    public void onBackPressed() {
        // The base implementation pops the detail or finishes the activity. Afterwards background
        // tasks are stopped, the grid is made visible again and the title returns to its project
        // form.
        super.onBackPressed();
        MyAsyncTask.KillBGTasks();
        mGrid.setVisibility(View.VISIBLE);
        UpdateActionBar(false);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any ID not handled below gets a plain, unconfigured CustomAlertDialog.
        CustomAlertDialog retVal = new CustomAlertDialog(this);

        switch (id) {
            case DIALOG_CHECK_SURVEY:
                retVal.SetCancelable(false)
                        .SetProgressIndeterminate(true)
                        .SetMessage(R.string.fm_operations_error_check_survey_message);
                break;

            case DIALOG_LOAD_SURVEY:
                // The loader dialog is built for mCurrentItem's survey, so a row must have been
                // tapped before this ID is shown.
                retVal = new LoadSurvey(this, DIALOG_LOAD_SURVEY,
                        mCurrentItem.SurveyID,
                        false,
                        new Runnable() {
                            @Override
                            public void run() {
                                // The survey is registered with SurveyManager only when the loaded
                                // survey has the item's ID at its latest version.
                                if (UILogic.GetInstance().GetCurrentSurvey() != null
                                        &&
                                        UILogic.GetInstance().GetCurrentSurvey().getID().equals(mCurrentItem.SurveyID)
                                        && UILogic.GetInstance().GetCurrentSurvey().getVersion() == mCurrentItem.SurveyLatestVersion) {
                                    SurveyManager.GetInstance().AddSurvey(mCurrentItem.SurveyID, UILogic.GetInstance().GetCurrentSurvey().getVersion());
                                }
                                // AfterSurveyLoaded runs whether or not that registration
                                // happened.
                                AfterSurveyLoaded();
                            }
                        },
                        new ParaRunnable<String>(null) {
                            @Override
                            public void PaRun(String inError) {
                                // The error dialog is skipped when the activity is finishing,
                                // because it would have no window to attach to.
                                if (!isFinishing()) {
                                    new CustomAlertDialog(FM_OperationsGrid_Activity.this)
                                            .SetTitle(getString(R.string.app_name))
                                            .SetMessage((DotNetToJavaStringHelper.isNullOrEmpty(inError)) ? "Could not load survey" : inError)
                                            .SetIcon(R.drawable.ic_dialog_warning)
                                            .SetPositiveButton(R.string.ok, null)
                                            .show();
                                }
                            }// PaRun
                        }
                );
                break;

            case DIALOG_CHECK_SURVEY_ERROR:
                retVal.SetTitle(R.string.error)
                        .SetMessage(R.string.fm_operations_error_error_survey_message)
                        .SetPositiveButton(R.string.ok, null);
                break;

            case DIALOG_CHANGE_STATUS:
                // Indeterminate, non-cancelable progress dialog shown while ChangeStatusTask runs.
                // It is removed in MyPostExecute.
                retVal.SetCancelable(false)
                        .SetProgressIndeterminate(true)
                        .SetTitle(R.string.fm_operations_dialog_change_status_title)
                        .SetMessage(R.string.fm_operations_dialog_change_status_update);
                break;

            case DIALOG_CHANGE_STATUS_ERROR:
                retVal.SetTitle(R.string.fm_operations_dialog_change_status_title)
                        .SetMessage(R.string.fm_operations_dialog_change_status_error_message)
                        .SetPositiveButton(R.string.ok, null);
                break;

            case DIALOG_CHANGE_STATUS_ERROR_COUNT:
                // Shown when the server changed a different number of subjects than was requested.
                retVal.SetTitle(R.string.error)
                        .SetMessage(R.string.fm_operations_dialog_change_status_error_count_message)
                        .SetPositiveButton(R.string.ok, null);
                break;

            default:
                break;
        }
        return retVal;
    }


    // UI: Methods & Events

    private void RefreshData() {
        // Drops any open detail, clears the selection and survey cache, closes the drawer and
        // starts a new subject-ID query. KillBGTasks is called before GetOperationsIDs is created,
        // so the new task is not among those it affects.
        mMessage.setVisibility(View.GONE);
        if (mDetailFragmentShown && mDetailFragment != null) {
            // In single pane the detail is on the back stack, and popping it also resets the flag
            // through the listener. In two pane it was never added to the stack, so it is removed
            // directly and the flag is cleared here.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                getSupportFragmentManager().beginTransaction().remove(mDetailFragment).commitAllowingStateLoss();
                mDetailFragmentShown = false;
            }
            UpdateActionBar(false);
        }

        mCurrentItem = null;
        mCurrentPosition = -1;
        // The survey cache is cleared, so the next tap goes through CheckSurveyTask again unless
        // the current survey already matches.
        SurveyManager.GetInstance().ClearCache();
        mDrawerLayout.closeDrawer(GravityCompat.START);
        MyAsyncTask.KillBGTasks();
        new GetOperationsIDs().execute();
    }

    /**
     * Collects nearby rows of the same survey whose bodies are not cached and downloads them in
     * one request. When none are missing, it goes straight to showing the detail.
     */
    private void AfterSurveyLoaded() {
        // Check if subjects already downloaded
        ArrayList<Integer> subjectIDs = new ArrayList<>();
        // Reads the adapter's list, so mGridAdapter must be set. That holds, because this is
        // reached only from a grid row tap.
        ArrayList<FM_OperationData_Header> data = mGridAdapter.getData();
        // Download the subjects around the current item
        for (int i = Math.max(0, mCurrentPosition - 5) ; i < Math.min(data.size(), mCurrentPosition + 5); i++) {
             FM_OperationData_Header item = data.get(i);
            // Only rows of the current survey qualify, because GetSubjectsData parses bodies
            // against that survey.
            if (item.SurveyID.equals(mCurrentItem.SurveyID) && !sOPBody.containsKey(item.SubjectID)) {
                subjectIDs.add(item.SubjectID);
            }
        }
        if (subjectIDs.size() > 0) {
            new GetSubjectsData(mCurrentItem.SurveyID, subjectIDs.toArray(new Integer[subjectIDs.size()])).execute();
        } else {
            AfterSubjectsDownloaded();
        }
    }

    /**
     * Creates the detail fragment once and reuses it, updating it for the new SubjectID and
     * refreshing it. It is added to the container only when not already shown.
     */
    private void AfterSubjectsDownloaded() {
        // Show the detail fragment
        if (mDetailFragment == null) {
            mDetailFragment = new FM_OperationsGrid_DetailFragment(this, mCurrentItem.SubjectID);
        } else {
            mDetailFragment.Update(this, mCurrentItem.SubjectID);
            mDetailFragment.Refresh();
        }
        if (!mDetailFragmentShown) {
            mDetailFragmentShown = true;
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.replace(mContainerID, mDetailFragment);
            // Only single pane puts the detail on the back stack and hides the grid. Back then
            // restores the grid, and the back stack listener locks the drawer.
            if (!mTwoPane) {
                trans.addToBackStack("Detail");
                mGrid.setVisibility(View.GONE);
            }
            // commitAllowingStateLoss avoids the exception a normal commit throws after the state
            // has been saved, which can happen when a download finishes while the activity is
            // stopped.
            trans.commitAllowingStateLoss();
        }

        // Switches the title and colour to the selected subject. This needs the subject's body in
        // sOPBody, which the download or cache check above guarantees.
        UpdateActionBar(true);
    }

    private void UpdateActionBar(boolean inWithSubject) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            if (inWithSubject) {
                // The subject form reads the current survey's name and the cached body's status.
                // UILogic must have a current survey, and GetData must return non-null for
                // mCurrentItem.
                bar.setTitle(String.format(kTitleFormat, mCurrentItem.SubjectID,
                        UILogic.GetInstance().GetCurrentSurvey().mName));
                bar.setBackgroundDrawable(FM_OperationsGrid_Adapter.GetBackground(NETColor.GetSubjectStatusColor(GetData(mCurrentItem.SubjectID).getStatus())));
            } else {
                // The project form combines a resource string with the project name from the
                // launch intent and restores the default background.
                bar.setTitle(String.format(kTitleFormat, getString(R.string.fm_project_fragment_operations), getIntent().getStringExtra(ARG_PROJECT_NAME)));
                bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
            }
        }
    }

    /**
     * Clears every static table and drops the static header list. This affects all instances,
     * since the fields are static.
     */
    private void CleanData() {
        sOPHeaders.clear();
        sOPBody.clear();
        sOPAttachments.clear();
        sSubjectIDBuckets.clear();
        sOPHeadersArray = null;
    }

    // Dialog IDs
    private static final int DIALOG_CHECK_SURVEY = 0;
    /**
     * IDs passed to showDialog and removeDialog and matched in onCreateDialog. Each value must be
     * distinct.
     */
    private static final int DIALOG_LOAD_SURVEY = 1;
    private static final int DIALOG_CHECK_SURVEY_ERROR = 2;
    private static final int DIALOG_CHANGE_STATUS = 3;
    private static final int DIALOG_CHANGE_STATUS_ERROR = 4;
    private static final int DIALOG_CHANGE_STATUS_ERROR_COUNT = 5;


    // UI Views event handlers

    private void DoChangeStatus(final ArrayList<FM_OperationData_Header> inMultiSelectList) {
        // Shows a single-choice list of the allowed statuses, preselecting the last choice. OK
        // starts ChangeStatusTask for the given rows. The caller must pass a non-empty list.
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.SetTitle(R.string.fm_operations_dialog_change_status_title)
                .SetMessage(R.string.fm_operations_dialog_change_status_message)
                .SetSingleChoiceItems(mStatusAdapter, mStatusAdapter.getPosition(mChangeStatusSelection), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is stored as soon as it is tapped, so even a dismissed dialog
                        // changes the next dialog's preselection.
                        mChangeStatusSelection = mStatusAdapter.getItem(which);
                    }
                }, true)
                .SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new ChangeStatusTask(inMultiSelectList).execute();
                    }
                });
        dialog.show();
    }

    private View.OnClickListener mRefresh_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first explicit refresh also turns on swipe-to-refresh for later reloads.
            mGridSwipe.setEnabled(true);
            RefreshData();
        }
    };

    private FM_OperationsGrid_Adapter.ItemClickListener mItemClickListener = new FM_OperationsGrid_Adapter.ItemClickListener() {
        @Override
        public void OnItemClick(FM_OperationData_Header inData, int inPosition) {
            // The selection is stored before any loading, because the dialogs, AfterSurveyLoaded
            // and UpdateActionBar all read mCurrentItem and mCurrentPosition.
            mCurrentItem = inData;
            mCurrentPosition = inPosition;
            invalidateOptionsMenu();
            // When the current survey already has the row's ID at its latest version, it goes
            // straight to the subject download. Otherwise the survey is checked and, if needed,
            // downloaded first.
            if (UILogic.GetInstance().GetCurrentSurvey() != null
                    &&
                    UILogic.GetInstance().GetCurrentSurvey().getID().equals(inData.SurveyID)
                    && UILogic.GetInstance().GetCurrentSurvey().getVersion() == inData.SurveyLatestVersion) {
                AfterSurveyLoaded();
            } else {
                new CheckSurveyTask(inData).execute();
            }
        }

        @Override
        public ActionMode startSupportActionMode(ActionMode.Callback inActionModeCallback) {
            // The mode is kept so ChangeStatusTask can finish it once the status change completes.
            mActionMode = FM_OperationsGrid_Activity.this.startSupportActionMode(inActionModeCallback);
            return mActionMode;
        }

        @Override
        public void ChangeStatus(ArrayList<FM_OperationData_Header> inMultiSelectList) {
            DoChangeStatus(inMultiSelectList);
        }
    };

    // IEngine Events

    @Override
    public void DoEmulatorMessage(Question inQuestion, String inMessage) {
    }

    @Override
    public void DoStartActivity(Intent inIntent, IntentResultRunnable inCallback,
                                Object inParam, Question inQ) {
    }

    /**
     * Always answers true to the engine. The other IEngine callbacks here do nothing.
     */
    @Override
    public boolean CallOnVideoSkipped(int inQuestionIndex, int inIteration,
                                      int inAttachmentIndex, String inAttachmentName) {
        return true;
    }

    // Tasks

    private class GetOperationsIDs extends MyAsyncTask<Void, Void, Boolean> {
        /**
         * Filled by the REST call with the matching subject IDs. Created fresh in MyPreExecute for
         * each run.
         */
        private RefObject<Integer[]> outSubjectIDs;

        /**
         * These filters are nullable. Null means the spinner is on its first position (or any
         * position other than 1 or 2) and no filter is sent.
         */
        private Boolean mTestMode;
        private Boolean mCompleted;
        private Boolean mFiltered;
        private String mDateType;
        private String[] mStatuses;

        /**
         * Reads the spinners and switches on the UI thread before the background call. The grid
         * adapter is detached, so old rows disappear while loading.
         */
        @Override
        protected void MyPreExecute() {
            mGrid.setAdapter(null);
            outSubjectIDs = new RefObject<>(null);
            mGridSwipe.setRefreshing(true);
            mMessage.setVisibility(View.GONE);
            if (mSeparator != null) {
                mSeparator.setVisibility(View.INVISIBLE);
            }
            // Spinner position to date-field name. Position 2 sends "visitstart", and position 0
            // or any unlisted position sends "upload".
            switch (mDateSpinner.getSelectedItemPosition()) {
                case 1:
                    mDateType = "submit";
                    break;
                case 2:
                    mDateType = "visitstart";
                    break;
                case 3:
                    mDateType = "visitend";
                    break;
                case 4:
                    mDateType = "lastmodified";
                    break;
                default:
                    mDateType = "upload";
                    break;
            }

            // Position 1 filters for true, position 2 for false, and anything else sends null.
            switch (mCompletedSpinner.getSelectedItemPosition()) {
                case 1:
                    mCompleted = true;
                    break;
                case 2:
                    mCompleted = false;
                    break;
                default:
                    mCompleted = null;

            }
            switch (mFilteredSpinner.getSelectedItemPosition()) {
                case 1:
                    mFiltered = true;
                    break;
                case 2:
                    mFiltered = false;
                    break;
                default:
                    mFiltered = null;

            }
            switch (mTestModeSpinner.getSelectedItemPosition()) {
                case 1:
                    mTestMode = true;
                    break;
                case 2:
                    mTestMode = false;
                    break;
                default:
                    mTestMode = null;
            }

            // Sends each checked status as its integer value converted by XMLConvert. With no
            // switch checked, an empty array is sent.
            ArrayList<String> statuses = new ArrayList<>();
            for (eSubjectStatus status : eSubjectStatus.values()) {
                if (mStatusSwitches.containsKey(status.getValue()) && mStatusSwitches.get(status.getValue()).isChecked()) {
                    statuses.add(XMLConvert.ToString(status.getValue()));
                }
            }
            mStatuses = statuses.toArray(new String[statuses.size()]);
        }

        @Override
        protected Boolean MyInBackground(Void... params) {
            RefObject<String> error = new RefObject<>(null);
            // The date range and user/group selection are read here on the worker thread from the
            // activity's fields. The REST call reports success through its return value and the
            // IDs through outSubjectIDs.
            return REST.GetInstance().GetOpConsoleSubjectIDs(
                    mProjectID,
                    mDateStartValue.getTime(),
                    mDateEndValue.getTime(),
                    mDateType,
                    mTestMode,
                    mCompleted,
                    mFiltered,
                    mStatuses,
                    mUsersSelection.GetSelectedUserID(),
                    mUsersSelection.GetSelectedGroupIDs(),
                    outSubjectIDs, error);
        }

        @Override
        protected void MyPostExecute(Boolean inResult) {
            mGridSwipe.setRefreshing(false);
            // A failed or cancelled query shows the error message and leaves the grid without an
            // adapter.
            if (!inResult || isCancelled()) {
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(R.string.fm_operations_error);
            } else {
                // Download the headers and show them in the grid
                mDrawerLayout.closeDrawer(GravityCompat.START);
                // A successful query closes the drawer. An empty or null ID list shows the empty
                // message instead of starting the header download.
                if (outSubjectIDs.argvalue != null && outSubjectIDs.argvalue.length > 0) {
                    new GetOperationHeaders(outSubjectIDs.argvalue).execute();
                } else {
                    mMessage.setVisibility(View.VISIBLE);
                    mMessage.setText(R.string.fm_operations_empty);
                }
            }
        }
    }

    private class GetOperationHeaders extends MyAsyncTask<Void, Void, Boolean> {
        /**
         * Subject IDs to fetch headers for, fixed at construction.
         */
        private final Integer[] mSubjectIDs;
        private RefObject<ArrayList<FM_OperationData_Header>> mData;
        private RefObject<String> mError;

        private GetOperationHeaders(Integer[] inSubjectIDs) {
            mSubjectIDs = inSubjectIDs;
        }

        @Override
        protected void MyPreExecute() {
            mGridSwipe.setRefreshing(true);
            mMessage.setVisibility(View.GONE);

            mData = new RefObject<>(null);
            mError = new RefObject<>(null);
            mGrid.setAdapter(null);
            // All static tables are cleared before the new headers arrive, so the getters return
            // null for old subjects from here on.
            CleanData();
        }

        @Override
        protected Boolean MyInBackground(Void... params) {
            boolean retVal;
            // 49 or more IDs are split by Utils.BreakUp into groups of 49, requested one after
            // another and appended. Cancellation is checked before each request. The first failure
            // or cancellation ends the loop with false, and mError then holds that call's error.
            if (mSubjectIDs.length >= 49) {
                retVal = true;
                mData.argvalue = new ArrayList<>(mSubjectIDs.length);
                ArrayList<ArrayList<Integer>> arrayLists = Utils.BreakUp(Utils.ToArrayList(mSubjectIDs), 49);
                for (ArrayList<Integer> subjectIDs : arrayLists) {
                    if (!isCancelled()) {
                        RefObject<ArrayList<FM_OperationData_Header>> data = new RefObject<>(null);
                        if (REST.GetInstance().GetOperationHeaders(subjectIDs.toArray(new Integer[subjectIDs.size()]), data, mError)) {
                            mData.argvalue.addAll(data.argvalue);
                        } else {
                            retVal = false;
                            break;
                        }
                    } else {
                        retVal = false;
                        break;
                    }
                }
            } else {
                // Fewer than 49 IDs go out in a single request.
                retVal = REST.GetInstance().GetOperationHeaders(mSubjectIDs, mData, mError);
            }
            return retVal;
        }

        @Override
        protected void MyPostExecute(Boolean inResult) {
            mGridSwipe.setRefreshing(false);
            // On failure the partial list is discarded and the REST error text is put into the
            // message.
            if (!inResult) {
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(getResources().getString(R.string.fm_operations_error_2, mError.argvalue));
            } else {
                // Sorts newest-first by SubjectID, so headers 12, 105 and 87 are shown as 105, 87,
                // 12.
                Collections.sort(mData.argvalue, new Comparator<FM_OperationData_Header>() {
                    @Override
                    public int compare(FM_OperationData_Header lhs, FM_OperationData_Header rhs) {
                        return rhs.SubjectID - lhs.SubjectID;
                    }
                });
                // Indexes headers by SubjectID for GetHeader. When IDs repeat, the later header in
                // sorted order replaces the earlier one.
                for (FM_OperationData_Header header : mData.argvalue) {
                    sOPHeaders.put(header.SubjectID, header);
                }
                // The static field and the new adapter get the same list object, so a later
                // activity instance can reuse it while it is still set.
                sOPHeadersArray = mData.argvalue;
                mGridAdapter = new FM_OperationsGrid_Adapter(mData.argvalue, mItemClickListener);
                mGrid.setAdapter(mGridAdapter);
                if (mSeparator != null) {
                    mSeparator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Makes sure the row's survey is stored locally before it is loaded. Success opens the loader
     * dialog, and failure opens an error dialog.
     */
    private class CheckSurveyTask extends MyAsyncTask<Void, Void, Boolean> {
        private final FM_OperationData_Header mData;

        public CheckSurveyTask(FM_OperationData_Header inData) {
            mData = inData;
        }

        @Override
        protected void MyPreExecute() {
            // The progress dialog is shown here and removed in MyPostExecute whatever the result.
            showDialog(DIALOG_CHECK_SURVEY);
        }

        @Override
        protected Boolean MyInBackground(Void... params) {
            boolean retVal;
            try {
                // A stored copy at the header's latest version is used as is. Otherwise a download
                // is attempted for the survey ID.
                if (SurveyManager.GetInstance().HasSurvey(mData.SurveyID, mData.SurveyLatestVersion)) {
                    retVal = true;
                } else if (SurveyManager.GetInstance().DownloadSurvey(mData.SurveyID)) {
                    retVal = true;
                } else {
                    retVal = false;
                }
            } catch (Exception ex) {
                retVal = false;
                // Any exception during the check or download counts as failure and is logged with
                // the survey ID.
                Logger.LogError(R.string.ERROR_SFM003E, mData.SurveyID, Utils.GetException(ex));
            }
            return retVal;
        }

        @Override
        protected void MyPostExecute(Boolean inSuccess) {
            removeDialog(DIALOG_CHECK_SURVEY);
            if (inSuccess) {
                showDialog(DIALOG_LOAD_SURVEY);
            } else {
                showDialog(DIALOG_CHECK_SURVEY_ERROR);
            }
        }
    }

    /**
     * Single-choice rows for the change-status dialog, showing each status's English text in white
     * on the platform's single-choice layout.
     */
    private class SubjectStatusAdapter extends ArrayAdapter<eSubjectStatus> {

        public SubjectStatusAdapter(Context context, ArrayList<eSubjectStatus> inStatuses) {
            super(context, android.R.layout.select_dialog_singlechoice, inStatuses);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            eSubjectStatus status = getItem(position);
            CheckedTextView retVal = (CheckedTextView) super.getView(position, convertView, parent);
            retVal.setTextColor(Color.WHITE);

            retVal.setText(Subject.SubjectStatusTextEng[status.getValue()]);
            return retVal;
        }
    }

    /**
     * Sends one status change for all given subjects. The result is the number of subjects the
     * server changed, or -1 when an exception occurred.
     */
    private class ChangeStatusTask extends MyAsyncTask<Void, Void, Integer> {

        private final ArrayList<FM_OperationData_Header> mSubjects;


        public ChangeStatusTask(ArrayList<FM_OperationData_Header> inMultiSelectList) {
            mSubjects = inMultiSelectList;
        }

        @Override
        protected void MyPreExecute() {
            showDialog(DIALOG_CHANGE_STATUS);
        }

        @Override
        protected Integer MyInBackground(Void... params) {
            Integer retVal = -1;
            try {
                // Collects the SubjectIDs in list order for the single REST request.
                Integer[] ids = new Integer[mSubjects.size()];
                for (int i = 0; i < mSubjects.size(); i++) {
                    ids[i] = mSubjects.get(i).SubjectID;
                }
                RefObject<String> error = new RefObject<>(null);
                retVal = REST.GetInstance().ChangeSubjectStatus(ids, mChangeStatusSelection, error);
                // Local copies are updated only when the reported count equals the number
                // requested. The header's status and any cached body are changed to the chosen
                // status.
                if (retVal == ids.length) {
                    for (FM_OperationData_Header subject : mSubjects) {
                        subject.Status = mChangeStatusSelection.getValue();
                        // The body is only cached for subjects that were opened
                        Subject body = GetData(subject.SubjectID);
                        if (body != null) {
                            body.setStatus(mChangeStatusSelection);
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.LogError(R.string.ERROR_SFM004E, mChangeStatusSelection, Utils.GetException(ex));
            }
            return retVal;
        }

        @Override
        protected void MyPostExecute(Integer inCount) {
            removeDialog(DIALOG_CHANGE_STATUS);
            // The count starts at -1, so an exception before or during the call lands in the
            // general error dialog.
            if (inCount == -1) {
                showDialog(DIALOG_CHANGE_STATUS_ERROR);
            } else {
                // After a partial change the local copies no longer match the server, so the grid
                // is reloaded. In single pane an open detail is popped first.
                if (inCount != mSubjects.size()) {
                    showDialog(DIALOG_CHANGE_STATUS_ERROR_COUNT);
                    if (!mTwoPane && mDetailFragmentShown) {
                        onBackPressed();
                    }
                    RefreshData();
                } else {
                    // When every subject changed, the open detail (if one is open) is refreshed
                    // and the rows redrawn so the new status shows.
                    if (mDetailFragmentShown) {
                        AfterSubjectsDownloaded();
                    }
                    mGridAdapter.notifyDataSetChanged();
                }
                // Any multi-selection mode is closed after a change that reached the server,
                // whether the count matched or not.
                if (mActionMode != null) {
                    mActionMode.finish();
                    mActionMode = null;
                }
            }
        }
    }

    /**
     * Downloads bodies and attachments for a set of subjects of one survey. It also fetches any
     * answer-data files, parses everything against the current survey, removes PII when not
     * allowed, and fills the static tables.
     */
    private class GetSubjectsData extends MyAsyncTask<Void, Void, Boolean> {
        private final Guid mSurveyID;
        private final Integer[] mSubjectIDs;
        /**
         * Body response holding the subjects' XML, answer-data links, buckets and the AllowPII
         * flag.
         */
        private RefObject<FM_OperationData_Body> mData;
        private RefObject<String> mError;
        private RefObject<ArrayList<FM_Attachment>> mAttachments;

        public GetSubjectsData(Guid inSurveyID, Integer[] inSubjectIDs) {
            mSurveyID = inSurveyID;
            mSubjectIDs = inSubjectIDs;
        }

        @Override
        protected void MyPreExecute() {
            // Shows the progress bar and hides any earlier message while the download runs.
            mProgress.setVisibility(View.VISIBLE);
            mMessage.setVisibility(View.GONE);

            mData = new RefObject<>(null);
            mError = new RefObject<>(null);
            mAttachments = new RefObject<>(null);
        }

        @Override
        protected Boolean MyInBackground(Void... params) {
            boolean retVal;
            try {
                // The calls short-circuit. Attachments are requested only after the body succeeds,
                // and both results must be non-null. Both calls share mError, so it holds the
                // error of whichever call failed.
                retVal = REST.GetInstance().GetOperationBody(mSurveyID, mSubjectIDs, mData, mError)
                        && REST.GetInstance().GetAttachments(mSurveyID, mSubjectIDs, mAttachments, mError)
                        && mData.argvalue != null && mAttachments.argvalue != null;
                if (retVal) {
                    HashMap<Guid, TransferItemInfo> urls = null;
                    Hashtable<Integer, Question> qIDtoQuestion = new Hashtable<>();
                    // When the body lists answer-data URLs, they are queued as transfer items and
                    // downloaded together. The download result replaces retVal, so a failed
                    // download stops parsing.
                    if (mData.argvalue.URLs != null && mData.argvalue.URLs.size() > 0) {
                        RefObject<AtomicLong> downloadedSize = new RefObject<>(new AtomicLong(0));
                        List<HashMap<Guid, TransferItemInfo>> filesTable = new ArrayList<>();
                        // The transfer table has one map per transfer type up to Last. The URLs go
                        // into the entry at SubjectAnswerDataURL's value.
                        for (int i = 0; i < eTransferItemType.Last.ordinal(); i++) {
                            filesTable.add(new HashMap<Guid, TransferItemInfo>());
                        }
                        urls = filesTable.get(eTransferItemType.SubjectAnswerDataURL.getValue());
                        for (FM_OperationData_Body.SADataLink link : mData.argvalue.URLs) {
                            TransferItemInfo item = new TransferItemInfo(Guid.NewGuid(), link.DataURL, link.SubjectVersionPlusOne, eTransferItemType.AttachmentURL, false);
                            urls.put(item.ItemID, item);
                        }
                        retVal = URLDownloader.GetInstance().HandleTransferItems(filesTable, null, downloadedSize);
                    }

                    // Bucket IDs are stored per subject before the remaining steps, so they stay
                    // cached even if a later step fails.
                    if (mData.argvalue.Buckets != null && mData.argvalue.Buckets.size() > 0) {
                        for (FM_OperationData_Bucket bucket : mData.argvalue.Buckets) {
                            if (!sSubjectIDBuckets.containsKey(bucket.SubjectID)) {
                                sSubjectIDBuckets.put(bucket.SubjectID, new HashSet<Integer>());
                            }
                            sSubjectIDBuckets.get(bucket.SubjectID).add(bucket.BucketID);
                        }
                    }
                    if (retVal) {
                        Subjects subjects = new Subjects();
                        // Parses every subject in the body XML. Each is then filtered and cached.
                        subjects.LoadFromNestedXmlReader(new XmlReader(mData.argvalue.XML),false, true);
                        for (Subject s : subjects) {
                            if (!mData.argvalue.AllowPII) {
                                 // Without PII permission, a subject's location is replaced by
                                 // (-1, -1) when the subject or the current survey marks location
                                 // as PII. Custom columns flagged as PII are cleared.
                                 if (s.getLocationIsPII() || UILogic.GetInstance().GetCurrentSurvey().getGDPRSubjectLocationIsPII()) {
                                    s.setLocation(-1, -1);
                                }
                                for (SubjectCustomColumns.eInterviewExtraField field : SubjectCustomColumns.eInterviewExtraField.values()) {
                                    if (field.IsPII) {
                                        s.getCustomColumns().Clear(field);
                                    }
                                }
                            }

                            // The subject is cached before its answers are attached. Answers are
                            // initialised when absent, so the PII loop below always has a
                            // collection to iterate.
                            sOPBody.put(s.getID(), s);
                            if (s.getSubjectAnswers() == null) {
                                s.InitSubjectAnswers();
                            }
                        }
                        // Each downloaded file is parsed as answers. The first answer's subject ID
                        // picks the cached subject whose answers are replaced, and files with no
                        // answers are skipped.
                        if (urls != null) {
                            for (TransferItemInfo item : urls.values()) {
                                File f = new File(item.FileName);
                                SubjectAnswers answers = new SubjectAnswers(-1);
                                answers.IterXml(f,false, null);
                                if (answers.getCount() > 0) {
                                    Subject s = sOPBody.get(answers.get(0).mSubjectID);
                                    s.SetSubjectAnswers(answers);
                                }
                            }
                        }
                        // Without PII permission, the answers of the survey's PII questions are
                        // reset. Both branches build the question-ID map used to pair attachments
                        // with questions.
                        if (!mData.argvalue.AllowPII) {
                            HashSet<Integer> piiQuestions = new HashSet<>();
                            for (Question ques : UILogic.GetInstance().GetCurrentSurvey().getQuestions()) {
                                qIDtoQuestion.put(ques.getID(), ques);
                                if (ques.getContainsPersonallyIdentifiableInformation()) {
                                    piiQuestions.add(ques.getID());
                                }
                            }
                            // Only subjects parsed in this run are filtered. Subjects cached
                            // earlier were filtered when they were downloaded.
                            for (Subject subject : subjects) {
                                for (SubjectAnswer answer : subject.getSubjectAnswers()) {
                                    if (piiQuestions.contains(answer.getQuestionID())) {
                                        answer.Reset();
                                    }
                                }
                            }
                        } else {
                            for (Question ques : UILogic.GetInstance().GetCurrentSurvey().getQuestions()) {
                                qIDtoQuestion.put(ques.getID(), ques);
                            }
                        }
                    }
                    if (retVal) {
                        // Each attachment is appended to its subject's list. The question is null
                        // when the attachment's question ID is not in the current survey.
                        for (FM_Attachment attach : mAttachments.argvalue) {
                            if (!sOPAttachments.containsKey(attach.SubjectID)) {
                                sOPAttachments.put(attach.SubjectID, new ArrayList<AttachViewData>());
                            }
                            Question question = qIDtoQuestion.containsKey(attach.QuestionID) ? qIDtoQuestion.get(attach.QuestionID) : null;
                            sOPAttachments.get(attach.SubjectID).add(WebFileFileAttachViewData.Create(attach, question));
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception during download or parsing is logged and turns the result into
                // failure.
                Logger.LogException("GetSubjectsData", ex);
                retVal = false;
            }
            return retVal;
        }

        @Override
        protected void MyPostExecute(Boolean inResult) {
            mProgress.setVisibility(View.GONE);
            if (!inResult) {
                mMessage.setVisibility(View.VISIBLE);
                // On failure the error text from the REST calls is shown in the message view, and
                // no detail is opened.
                mMessage.setText(getResources().getString(R.string.fm_operations_error_2, mError.argvalue));
            } else {
                AfterSubjectsDownloaded();
            }
        }
    }

    private DatePickerDialog.OnDateSetListener mDateStartSet = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based like Calendar's, so the values pass through
            // unchanged. The time is reset to the start of the day.
            mDateStartValue.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
            mDateStart.setText(Utils.ToShortDateString(mDateStartValue.getTime()));
        }
    };

    private DatePickerDialog.OnDateSetListener mDateEndSet = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The chosen end day is stored at 23:59:59 so the whole day stays in range.
            mDateEndValue.set(year, monthOfYear, dayOfMonth, 23, 59, 59);
            mDateEnd.setText(Utils.ToShortDateString(mDateEndValue.getTime()));
        }
    };

    private View.OnClickListener mDateSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both date views. The clicked view decides which value and which
            // set-listener are used, and the picker opens on that value's current date.
            Calendar date = (v == mDateStart) ? mDateStartValue : mDateEndValue;
            DatePickerDialog.OnDateSetListener listener = (v == mDateStart) ? mDateStartSet : mDateEndSet;
            DatePickerDialog datePickerDialog = new DatePickerDialog(FM_OperationsGrid_Activity.this, R.style.MaterialDatePickerTheme, listener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
    };

    @Override
    public void onRefresh() {
        RefreshData();
    }
}
