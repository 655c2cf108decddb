/*
 * Shows a survey's quota sheets as tabbed grids, in one of two modes picked by the arguments.
 * Subject mode takes a subject id, reads its survey and bucket ids through
 * FM_OperationsGrid_Activity, and marks each quota cell with a read-only checkbox. Project mode
 * loads the project's surveys into a spinner; picking one loads the quota structure and per-user
 * status over REST and shows "current/target" cells coloured by progress. OnCreateView calls
 * Update (subject mode) and then Refresh, which leads to AfterSurveysSelected either directly or
 * through the spinner. AfterSurveysSelected reuses a cached mQuotaStructure or starts
 * LoadQuotasTask, and that task publishes the structure and status before CreateTabs builds one
 * lazily filled tab per sheet.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_OperationsGrid_Activity;
import jaltadex.zenrimex.FieldworkManagement.Helpers.MyAsyncTask;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.services.REST.Models.FM_Project;
import jaltadex.zenrimex.services.REST.Models.FM_ProjectSurveyHeader;
import jaltadex.zenrimex.services.REST.Models.FM_QuotaStatus;
import jaltadex.zenrimex.services.REST.Models.FM_QuotaStructure;
import jaltadex.zenrimex.services.REST.Models.FM_QuotaStructureColumn;
import jaltadex.zenrimex.services.REST.Models.FM_QuotaStructureSheet;
import jaltadex.zenrimex.services.REST.REST;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@SuppressWarnings("static-method")
public class FM_Quotas_Fragment extends JaltadexFragment implements android.widget.AdapterView.OnItemSelectedListener
{
    /**
     * One factory serves every tab; the tab tag it receives is the sheet index.
     */
    private MyTabContentFactory mFactory;
    private TabHost mTabHost;
    private Spinner mSurveysSpinner;
    private View mProgress;
    private TextView mMessage;

    private static final String ARG_SUBJECT_ID = "subjectID";
    private FM_QuotaStructure mQuotaStructure;
    /**
     * Keyed by user name, then by bucket id; replaced as a whole when a quota load ends.
     */
    private Hashtable<String, Hashtable<Integer, FM_QuotaStatus>> mQuotaStatus = new Hashtable<String, Hashtable<Integer, FM_QuotaStatus>>();
    private static final String ARG_PROJECT_ID = "project_id";
    private static final String ARG_PROJECT_NAME = "project_name";
    private static final String ARG_CUSTOMER_ID = "customer_id";
    /**
     * Survey whose quotas are shown; a null or empty id means none is chosen, and
     * AfterSurveysSelected then hides the tabs.
     */
    private Guid mSurveyID;
    private FM_Project mProject;

    private boolean mSubjectMode;
    private Subject mSubject;
    /**
     * Bucket ids the subject belongs to; in subject mode these decide which checkboxes are ticked.
     */
    private HashSet<Integer> mBuckets;
    /**
     * Latest quota load, kept so a newer selection can cancel it.
     */
    private LoadQuotasTask mLoadTask;

    public FM_Quotas_Fragment()
    {
        super();
    }

    /**
     * Only the id goes into the arguments; onCreate and Update look up the subject's data from
     * FM_OperationsGrid_Activity.
     */
    public static FM_Quotas_Fragment newInstance(int inSubjectID)
    {
        FM_Quotas_Fragment fragment = new FM_Quotas_Fragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SUBJECT_ID, inSubjectID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The three project strings are stored separately so onCreate can rebuild the FM_Project from
     * the arguments.
     */
    public static FM_Quotas_Fragment newInstance(FM_Project inProject)
    {
        FM_Quotas_Fragment fragment = new FM_Quotas_Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_CUSTOMER_ID, inProject.CustomerID);
        args.putString(ARG_PROJECT_ID, inProject.ProjectID);
        args.putString(ARG_PROJECT_NAME, inProject.ProjectName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // The presence of the subject key alone selects subject mode; otherwise the project
            // strings are read.
            if (getArguments().containsKey(ARG_SUBJECT_ID))
            {
                mSubject = FM_OperationsGrid_Activity.GetData(getArguments().getInt(ARG_SUBJECT_ID));
                mBuckets = FM_OperationsGrid_Activity.GetSubjectBuckets(getArguments().getInt(ARG_SUBJECT_ID));
                mSurveyID = mSubject.getSurveyID();
                mSubjectMode = true;
            }
            else
            {
                mProject = new FM_Project(getArguments().getString(ARG_CUSTOMER_ID), getArguments().getString(ARG_PROJECT_ID), getArguments().getString(ARG_PROJECT_NAME));
                mSubjectMode = false;
            }
        }
    }

    /**
     * Writing the id back into the arguments lets OnCreateView reapply the latest subject when the
     * view is recreated.
     */
    public void Update(int inSubjectID)
    {
        getArguments().putInt(ARG_SUBJECT_ID, inSubjectID);
        mSubjectMode = true;
        mSubject = FM_OperationsGrid_Activity.GetData(inSubjectID);
        mBuckets = FM_OperationsGrid_Activity.GetSubjectBuckets(inSubjectID);
        // The cached structure is dropped when the subject's survey differs, so
        // AfterSurveysSelected reloads instead of showing another survey's sheets.
        if (mSurveyID != mSubject.getSurveyID())
            mQuotaStructure = null;
        mSurveyID = mSubject.getSurveyID();
    }

    @Override
    public void Refresh()
    {
        // In subject mode the survey is fixed, so the spinner is hidden and the current survey is
        // loaded or redrawn. In project mode the survey list is fetched again, and a selection
        // then drives the quota load.
        if (mSubjectMode)
        {
            mSurveysSpinner.setVisibility(View.GONE);
            AfterSurveysSelected();
        }
        else
        {
            new LoadSurveysTask().execute();
        }
    }

    @Override
    public View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fm_quotas, container, false);
        mFactory = new MyTabContentFactory();
        mProgress = root.findViewById(R.id.fm_quotas_progress);
        mMessage = (TextView)root.findViewById(R.id.fm_quotas_message);
        mSurveysSpinner = (Spinner)root.findViewById(R.id.fm_quotas_surveys);
        mTabHost = (TabHost)root.findViewById(R.id.fm_quotas_tabhost);
        mTabHost.setup();
        // Tabs, progress and message all start hidden; the tasks and CreateTabs reveal whichever
        // applies.
        mTabHost.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        mMessage.setVisibility(View.GONE);

        if (mSubjectMode)
        {
            // Runs before Refresh so that mSubject, mBuckets and mSurveyID are current when
            // AfterSurveysSelected reads them.
            Update(getArguments().getInt(ARG_SUBJECT_ID));
        }
        Refresh();

        return root;
    }

    private void CreateTabs()
    {
        // Previous tabs are removed so a reload does not append a second set of sheets.
        mTabHost.clearAllTabs();
        for(int i = 0; i < mQuotaStructure.Sheets.size(); i++)
        {
            // The tag is the sheet index as a string, which createTabContent parses back to find
            // the sheet.
            mTabHost.addTab(mTabHost.newTabSpec(XMLConvert.ToString(i)).setIndicator(getTabIndicator(mTabHost.getContext(), mQuotaStructure.Sheets.get(i).Name)).setContent(mFactory));
        }
        mTabHost.setVisibility(View.VISIBLE);
    }

    private View getTabIndicator(Context context, String title)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.fm_quotas_tabhost_tab, null);
        TextView tv = (TextView)view.findViewById(R.id.fm_quotas_tabhost_tab_text);
        tv.setText(title);
        return view;
    }

    /**
     * Builds one sheet's grid. The header tree comes first in rows 0 to headerSpan-1, and data
     * rows start at headerSpan+1. With two header levels, the first data row goes in grid row 3.
     */
    private class MyTabContentFactory implements TabHost.TabContentFactory
    {
        @Override
        public View createTabContent(String tag)
        {
            View view = null;
            // Returns null when the activity is gone or finishing, since no inflater is available
            // then.
            if (getActivity() != null && !getActivity().isFinishing())
            {
                view = getActivity().getLayoutInflater().inflate(R.layout.fm_quota_sheet, mTabHost, false);
                GridLayout grid = (GridLayout)view.findViewById(R.id.fm_operations_grid_body_quota_sheet_grid);
                FM_QuotaStructureSheet sheet = mQuotaStructure.Sheets.get(XMLConvert.ToInt(tag));
                grid.setColumnCount(sheet.ColumnCount);
                RefObject<Integer> col = new RefObject<Integer>(0);
                int headerSpan = 1;
                int i;
                for (i = 0; i < sheet.Columns.size(); i++)
                {
                    // headerSpan becomes the deepest column nesting, so every leaf header can be
                    // stretched down to the same bottom row.
                    headerSpan = Math.max(headerSpan, GetHeaderRowCount(sheet.Columns.get(i), 1));
                }
                for(i = 0; i < sheet.Columns.size(); i++)
                {
                    HandleHeader(grid, sheet.Columns.get(i), 0, headerSpan, col);
                }

                // The branch depends on mSubject, not mSubjectMode. With a subject there is no
                // status, so each row is drawn once with checkboxes.
                if (mSubject != null)
                {
                    for (i = 0; i < sheet.Rows.size(); i++)
                        HandleRow(grid, null, sheet.QuotaStartColumn,  headerSpan + i + 1, sheet.Rows.get(i));
                }
                else
                {
                    int k = 0;
                    // One block of all sheet rows per user. With 3 rows and headerSpan 2, user 0
                    // fills rows 3 to 5 and user 1 fills rows 6 to 8. Hashtable iteration order is
                    // unspecified, so the order of the blocks is not fixed.
                    for(Map.Entry<String, Hashtable<Integer, FM_QuotaStatus>> kvp : mQuotaStatus.entrySet())
                    {
                        for (i = 0; i < sheet.Rows.size(); i++)
                            HandleRow(grid, kvp, sheet.QuotaStartColumn, sheet.Rows.size() * k + headerSpan + i + 1, sheet.Rows.get(i));
                        k++;
                    }
                }
            }
            return view;
        }
    }

    /**
     * Returns the deepest row index reached below the column. A leaf returns its own index. A
     * column with a child that itself has a child, started at 1, returns 3.
     */
    private int GetHeaderRowCount(FM_QuotaStructureColumn inColumn, int inRowIndex)
    {
        int retVal = inRowIndex;
        if (inColumn.Children != null && inColumn.Children.size() > 0)
        {
            for (int i = 0; i < inColumn.Children.size(); i++)
            {
                retVal = Math.max(retVal, GetHeaderRowCount(inColumn.Children.get(i), inRowIndex + 1));
            }
        }
        return retVal;
    }
    /**
     * Places a header cell at the shared column cursor, spanning the column's Span. A parent takes
     * one row, and its children are placed recursively in the next row with a remaining span one
     * smaller. A leaf spans all remaining header rows, so leaves bottom-align. With headerSpan 3,
     * a top-level leaf covers rows 0 to 2, while a child leaf under a parent covers rows 1 and 2.
     */
    private void HandleHeader(GridLayout inGrid, FM_QuotaStructureColumn inColumn, int inRowIndex, int inHeaderSpan, RefObject<Integer> inColumnIndex)
    {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        TextView header = new TextView(getActivity());
        header.setText(inColumn.Name);
        header.setBackgroundColor(Color.argb(255, 234, 249, 250));
        inGrid.addView(header);
        params.width = GridLayout.LayoutParams.WRAP_CONTENT;
        params.height = GridLayout.LayoutParams.WRAP_CONTENT;
        params.columnSpec = GridLayout.spec(inColumnIndex.argvalue, inColumn.Span, 1f);
        params.setGravity(Gravity.FILL);
        params.setMargins(1, 1, 1, 1);
        header.setLayoutParams(params);
        header.setPadding(3, 3, 3, 3);
        header.setGravity(Gravity.CENTER);
        if (inColumn.Children != null && inColumn.Children.size() > 0)
        {
            params.rowSpec = GridLayout.spec(inRowIndex, 1, 1f);
            // Children get their own copy of the cursor, starting at the parent's column. The
            // caller's cursor then advances by the parent's Span, whatever widths the children add
            // up to.
            RefObject<Integer> col = new RefObject<Integer>(inColumnIndex.argvalue);
            for (int i = 0; i < inColumn.Children.size(); i++)
            {
                HandleHeader(inGrid, inColumn.Children.get(i), inRowIndex + 1, inHeaderSpan - 1, col);
            }
        }
        else
        {
            params.rowSpec = GridLayout.spec(inRowIndex, inHeaderSpan, 1f);
        }

        // Moves the cursor past this column so the next sibling starts to its right.
        inColumnIndex.argvalue = inColumnIndex.argvalue + inColumn.Span;
    }

    /**
     * Cell i goes in grid column i. Columns before inQuotaStartColumn hold row labels, and later
     * ones hold bucket ids as text. With a user entry, the quota cells show that user's status.
     * Without one, each shows a checkbox ticked when the subject is in that bucket.
     */
    private void HandleRow(GridLayout inGrid, Map.Entry<String, Hashtable<Integer, FM_QuotaStatus>> inEntry, int inQuotaStartColumn, int inRowIndex, ArrayList<Object> inRow)
    {
        View header;
        GridLayout.LayoutParams params;
        FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        checkParams.gravity = Gravity.CENTER;
        for (int i = 0; i < inRow.size(); i++)
        {
            params = new GridLayout.LayoutParams();
            params.width = GridLayout.LayoutParams.WRAP_CONTENT;
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.columnSpec = GridLayout.spec(i, 1, 1f);
            params.rowSpec = GridLayout.spec(inRowIndex, 1, 1f);
            params.setGravity(Gravity.FILL);
            params.setMargins(1, 1, 1, 1);
            if (inEntry != null)
            {
                header = new TextView(getActivity());
                ((TextView)header).setPadding(3, 3, 3, 3);
                // In column 0 the user name replaces the row label when it is non-empty, which
                // labels each user's block.
                if (i < inQuotaStartColumn)
                {
                    header.setBackgroundColor(Color.argb(255, 234, 249, 250));
                    ((TextView)header).setGravity(Gravity.CENTER | Gravity.LEFT);
                    ((TextView)header).setText((i == 0 && !DotNetToJavaStringHelper.isNullOrEmpty(inEntry.getKey())) ? inEntry.getKey() : inRow.get(i).toString());
                }
                else
                {
                    // The cell's text is parsed as a bucket id and looked up in this user's
                    // statuses.
                    FM_QuotaStatus status = inEntry.getValue().get(XMLConvert.ToInt(inRow.get(i).toString()));
                    ((TextView)header).setText(String.format("%1$s/%2$s", status.Current, status.Target));
                    ((TextView)header).setGravity(Gravity.CENTER);
                    header.setBackgroundColor(GetColor(status.Current, status.Target));
                }
            }
            else if (i < inQuotaStartColumn)
            {
                header = new TextView(getActivity());
                ((TextView)header).setPadding(3, 3, 3, 3);
                header.setBackgroundColor(Color.argb(255, 234, 249, 250));
                ((TextView)header).setText(inRow.get(i).toString());
                ((TextView)header).setGravity(Gravity.CENTER | Gravity.LEFT);
            }
            else
            {
                // The checkbox only displays membership, so clicks are disabled. A FrameLayout
                // wraps it so the shared centred layout params can centre it inside the filled
                // grid cell.
                CheckBox check = new CheckBox(getActivity());
                check.setClickable(false);
                check.setLayoutParams(checkParams);
                check.setChecked(mBuckets != null && mBuckets.contains(XMLConvert.ToInt(inRow.get(i).toString())));
                header = new FrameLayout(getActivity());
                header.setBackgroundColor(Color.WHITE);
                ((FrameLayout)header).addView(check);
            }
            inGrid.addView(header);
            // Layout params are set after addView, so they replace those the grid assigned on
            // insertion.
            header.setMinimumWidth(20);
            header.setLayoutParams(params);
        }
    }

    /**
     * Picks a cell colour from progress. Equal counts give grey when the target is zero and light
     * blue otherwise, and a count over target gives a red tone. Below target, green deepens with
     * progress: 50 of 100 gives val 255 - 100 = 155, so (155,255,155); 0 gives white.
     */
    public static int GetColor(int inCurrent, int inTotal)
    {
        int retVal;
        if (inCurrent == inTotal)
        {
            if (inTotal == 0)
                retVal = Color.argb(255, 211, 211, 211);
            else
                retVal = Color.argb(255, 173, 216, 230);
        }
        else if (inCurrent > inTotal)
        {
            retVal = Color.argb(255, 250, 128, 114);
        }
        else
        {
            int val = 255 - ((inCurrent * 200) / inTotal);
            retVal = Color.argb(255, val, 255, val);
        }
        return retVal;
    }

    /**
     * Fetches the project's surveys, sorts them by name and puts a "select" placeholder with an
     * empty id first. Selecting the placeholder makes AfterSurveysSelected hide the tabs instead
     * of loading.
     */
    private class LoadSurveysTask extends MyAsyncTask<Void, Void, Boolean>
    {
        ArrayList<FM_ProjectSurveyHeader> mSurveys;

        @Override
        protected void MyPreExecute()
        {
            mMessage.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean MyInBackground(Void... params)
        {
            boolean retVal = false;
            RefObject<ArrayList<FM_ProjectSurveyHeader>> surveys = new RefObject<ArrayList<FM_ProjectSurveyHeader>>(null);
            RefObject<String> error = new RefObject<String>(null);
            // On failure mSurveys stays unset and MyPostExecute shows the REST error instead of
            // the spinner.
            if (REST.GetInstance().GetProjectSurveys(mProject.ProjectID, surveys, error))
            {
                mSurveys = surveys.argvalue;
                Collections.sort(mSurveys, new Comparator<FM_ProjectSurveyHeader>()
                {
                    @Override
                    public int compare(FM_ProjectSurveyHeader lhs, FM_ProjectSurveyHeader rhs)
                    {
                        return lhs.SurveyName.compareTo(rhs.SurveyName);
                    }
                });
                FM_ProjectSurveyHeader initial = new FM_ProjectSurveyHeader();
                initial.SurveyID = Guid.Empty;
                initial.SurveyName = getActivity().getResources().getString(R.string.fm_quotas_survey_select);
                mSurveys.add(0, initial);
                retVal = true;
            }
            return retVal;
        }

        @Override
        protected void MyPostExecute(Boolean inAllOK)
        {
            mProgress.setVisibility(View.GONE);
            if (inAllOK)
            {
                mSurveysSpinner.setAdapter(new SurveySpinnerAdapter(getActivity(), R.layout.fm_survey_item, R.id.fm_survey_item_name, mSurveys));
                // The listener is attached only after the adapter holds the list, so selections
                // always refer to loaded surveys.
                mSurveysSpinner.setOnItemSelectedListener(FM_Quotas_Fragment.this);
            }
            else
            {
                mSurveysSpinner.setVisibility(View.GONE);
                mMessage.setText(R.string.fm_rest_error);
                mMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rows alternate background colours. The placeholder's empty id hides the item image, and the
     * separator shows only in the drop-down list.
     */
    private class SurveySpinnerAdapter extends ArrayAdapter<FM_ProjectSurveyHeader>
    {

        SurveySpinnerAdapter(Context context, int resource, int inTextID, List<FM_ProjectSurveyHeader> objects)
        {
            super(context, resource, inTextID, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View root = super.getView(position, convertView, parent);
            FM_ProjectSurveyHeader item = getItem(position);
            root.setBackgroundResource(position % 2 == 0 ? R.color.list_color_main : R.color.list_color_alt);
            root.findViewById(R.id.fm_survey_item_image).setVisibility(Guid.IsNullOrEmpty(item.SurveyID) ? View.GONE : View.VISIBLE);
            root.findViewById(R.id.fm_survey_item_separator).setVisibility(View.GONE);
            ((TextView)root.findViewById(R.id.fm_survey_item_name)).setText(item.SurveyName);
            return root;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            View root = super.getDropDownView(position, convertView, parent);
            FM_ProjectSurveyHeader item = getItem(position);
            root.findViewById(R.id.fm_survey_item_image).setVisibility(Guid.IsNullOrEmpty(item.SurveyID) ? View.GONE : View.VISIBLE);
            root.findViewById(R.id.fm_survey_item_separator).setVisibility(View.VISIBLE);
            ((TextView)root.findViewById(R.id.fm_survey_item_name)).setText(item.SurveyName);
            return root;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Reads the spinner's selected item rather than the position. The cached structure is
        // cleared so that reselecting a survey always reloads it.
        FM_ProjectSurveyHeader survey = ((FM_ProjectSurveyHeader)mSurveysSpinner.getSelectedItem());
        mSurveyID = survey.SurveyID;
        mQuotaStructure = null;
        AfterSurveysSelected();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // With nothing selected, the empty id makes a later AfterSurveysSelected hide the tabs.
        mQuotaStructure = null;
        mSurveyID = Guid.Empty;
    }

    private void AfterSurveysSelected()
    {
        if (!Guid.IsNullOrEmpty(mSurveyID))
        {
            // A cached structure is redrawn without a new request; Update and the selection
            // handlers clear it when the survey changes.
            if (mQuotaStructure != null)
            {
                CreateTabs();
            }
            else
            {
                // A load still running for the survey chosen before is cancelled, so its results
                // are never shown.
                if (mLoadTask != null)
                    mLoadTask.cancel(true);
                mLoadTask = new LoadQuotasTask();
                mLoadTask.execute();
            }
        }
        else
        {
            mTabHost.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the structure, and in project mode the status, then publishes both and builds the
     * tabs. Subject mode, or a structure with no sheets, skips the status request.
     */
    private class LoadQuotasTask extends MyAsyncTask<Void, Void, Boolean>
    {
        // Filled in the background and handed to the fragment only when the load ends, so another
        // load cannot clear or mix into them while they are filled.
        private FM_QuotaStructure mLoadedStructure;
        private Hashtable<String, Hashtable<Integer, FM_QuotaStatus>> mLoadedStatus = new Hashtable<String, Hashtable<Integer, FM_QuotaStatus>>();

        @Override
        protected void MyPreExecute()
        {
            mMessage.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
            mTabHost.setVisibility(View.GONE);
            // The old quotas are cleared before loading so stale sheets or status are not shown
            // meanwhile.
            mQuotaStructure = null;
            mQuotaStatus.clear();
        }

        @Override
        protected Boolean MyInBackground(Void... params)
        {
            boolean retVal = false;
            RefObject<FM_QuotaStructure> quotaStructure = new RefObject<FM_QuotaStructure>(null);
            RefObject<ArrayList<FM_QuotaStatus>> quotaStatus = new RefObject<ArrayList<FM_QuotaStatus>>(null);
            RefObject<String> error = new RefObject<String>(null);
            if (REST.GetInstance().GetSurveyQuotasStructure(mSurveyID, quotaStructure, error))
            {
                mLoadedStructure = quotaStructure.argvalue;
                // Status is fetched only when it will be drawn: in project mode and when at least
                // one sheet exists.
                if (mSubject != null || mLoadedStructure.Sheets.size() == 0)
                {
                    retVal = true;
                }
                else
                {
                    if (REST.GetInstance().GetSurveyQuotasStatus(mSurveyID, quotaStatus, error))
                    {
                        // Groups the flat status list by user, then bucket; a later entry for the
                        // same user and bucket replaces the earlier one.
                        for(FM_QuotaStatus bucket : quotaStatus.argvalue)
                        {
                            if (!mLoadedStatus.containsKey(bucket.UserName))
                                mLoadedStatus.put(bucket.UserName, new Hashtable<Integer, FM_QuotaStatus>());
                            mLoadedStatus.get(bucket.UserName).put(bucket.BucketID, bucket);
                        }
                        retVal = true;
                    }
                }
            }

            return retVal;
        }

        @Override
        protected void MyPostExecute(Boolean inAllOK)
        {
            // Published even on failure. A failed structure request leaves mQuotaStructure null,
            // so the next AfterSurveysSelected starts a new load.
            mQuotaStructure = mLoadedStructure;
            mQuotaStatus = mLoadedStatus;
            mProgress.setVisibility(View.GONE);
            if (inAllOK)
            {
                // A structure with no sheets shows a message instead of an empty tab host.
                if (mQuotaStructure.Sheets.size() == 0)
                {
                    mMessage.setText(R.string.fm_quotas_no_sheets);
                    mMessage.setVisibility(View.VISIBLE);
                }
                else
                {
                    CreateTabs();
                }
            }
            else
            {
                mMessage.setText(R.string.fm_rest_error);
                mMessage.setVisibility(View.VISIBLE);
            }
        }

    }
}
