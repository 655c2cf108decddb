/*
 * Shows one subject's details in two stacked tab strips: a header strip of six pages and a sub
 * strip of five. Each strip pairs a FragmentTabHost, which draws only the tab titles over empty
 * Fragment placeholders, with a ViewPager whose adapter builds the real pages. Page-change
 * listeners push the pager index to the tab host, and tab-change listeners push it back to the
 * pager while saving it in static fields, so a new view reopens on the same tabs. Update loads the
 * subject by ID; Refresh then makes each adapter re-point its existing pages at that subject, and
 * needs OnCreateView to have created the adapters first.
 */
package jaltadex.zenrimex.FieldworkManagement.OperationsGrid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_OperationsGrid_Activity;
import jaltadex.zenrimex.FieldworkManagement.FM_Quotas_Fragment;
import jaltadex.zenrimex.FieldworkManagement.Helpers.UILogic;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.ConductSurveyParametersBase;
import jaltadex.zenrimex.android.fragments.AttachmentViewerFragment;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.android.fragments.SurveyHTMLViewerFragment;
import jaltadex.zenrimex.execute_engine.IEngine;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.SubjectHeader;
import jaltadex.zenrimex.managers.UILogicBase;

/**
 * A fragment representing a single Survey detail screen.
 */
public class FM_OperationsGrid_DetailFragment extends JaltadexFragment {
    /**
     * Arguments key for the subject ID; the two-argument constructor sets it, Update rewrites it,
     * and OnCreateView reads it back.
     */
    public static final String ARG_ITEM_ID = "item_id";
    // current tabs ID
    private static int sCurrMainTab = 0;
    /**
     * Static, so the selection is shared by every instance and outlives the view; only the
     * tab-change listeners write these.
     */
    private static int sCurrSubTab = 0;
    // The content this fragment is presenting.
    private Subject mItem;
    // Engine used to create the conduct survey parameters
    private IEngine mEngine;
    // adapter and instances list variables
    private HeaderAdapter mHeaderAdapter;
    private SubAdapter mSubAdapter;

    /**
     * Each pager is paired with a tab host: the host shows the titles, the pager shows the pages,
     * and the listeners below keep their indexes equal.
     */
    private ViewPager mMainViewPager;
    private FragmentTabHost mMainTabHost;
    private ViewPager mSubViewPager;
    private FragmentTabHost mSubTabHost;

    /**
     * Held so the page listeners can hide video controls when leaving the attachments page at
     * index 2; getItem sets them and Destroy clears them.
     */
    private AttachmentViewerFragment mAttachmentFragment_Header;
    private AttachmentViewerFragment mAttachmentFragment_Body;

    // titles
    private String[] mMainTabs;
    private String[] mSubTabs;

    private ViewPager.OnPageChangeListener mMainViewPageListener = new ViewPager.OnPageChangeListener() {
        // Index of the page shown before this selection, so leaving page 2 can be detected.
        private int mLastPage = 0;
        @Override
        public void onPageSelected(int position) {
            // Only leaving the attachments page hides its controls: moving from 2 to 3 hides them,
            // moving from 1 to 2 does not.
            if(mAttachmentFragment_Header != null && mLastPage == 2){
                mAttachmentFragment_Header.HideVideoControls();
            }
            mMainTabHost.setCurrentTab(position);
            mLastPage = position;
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    private ViewPager.OnPageChangeListener mSubViewPageListener = new ViewPager.OnPageChangeListener() {
        private int mLastPage = 0;
        @Override
        public void onPageSelected(int position) {
            mSubTabHost.setCurrentTab(position);
            // Same rule as the header strip, for the body attachments page at index 2.
            if (mAttachmentFragment_Body != null && mLastPage == 2){
                mAttachmentFragment_Body.HideVideoControls();
            }
            mLastPage = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    private TabHost.OnTabChangeListener mMainTabHostListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            // Saving the index here lets the next OnCreateView open on this tab.
            sCurrMainTab = mMainTabHost.getCurrentTab();
            mMainViewPager.setCurrentItem(mMainTabHost.getCurrentTab());
        }
    };

    private TabHost.OnTabChangeListener mSubTabHostListener = new TabHost.OnTabChangeListener() {
        @Override
        public void onTabChanged(String tabId) {
            sCurrSubTab = mSubTabHost.getCurrentTab();
            mSubViewPager.setCurrentItem(mSubTabHost.getCurrentTab());
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FM_OperationsGrid_DetailFragment(){

    }

    /**
     * The engine is held only in a field, not in the arguments, so an instance built by the empty
     * constructor has no engine until Update is called.
     */
    @SuppressLint("ValidFragment")
    public FM_OperationsGrid_DetailFragment(IEngine inEngine, int inSubjectID){
        mEngine = inEngine;
        Bundle args = new Bundle();
        args.putInt(ARG_ITEM_ID, inSubjectID);
        this.setArguments(args);
    }
    /**
     * Re-targets the fragment at another subject without rebuilding pages; call Refresh afterwards
     * so the pages pick it up.
     */
    public void Update(IEngine inEngine, int inSubjectID){
        mEngine = inEngine;
        // Rewriting the argument makes a later OnCreateView reload this subject instead of the
        // first one.
        getArguments().putInt(ARG_ITEM_ID, inSubjectID);

        mItem = FM_OperationsGrid_Activity.GetData(inSubjectID);
        // Sub page 0 is constructed without a subject, so these static fields carry the subject,
        // the header derived from it and the current survey.
        SurveyHTMLViewerFragment.sSubject = mItem;
        SurveyHTMLViewerFragment.sSubjectHeader = SubjectHeader.FromSubject(mItem);
        SurveyHTMLViewerFragment.sSurvey = UILogic.GetInstance().GetCurrentSurvey();
    }
    @Override
    public void Refresh(){
        // notifyDataSetChanged makes each ViewPager call getItemPosition on its live pages; the
        // adapters use that call to update and refresh each page, and the inherited result keeps
        // the pages instead of recreating them.
        mHeaderAdapter.notifyDataSetChanged();
        mSubAdapter.notifyDataSetChanged();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Six header titles and five sub titles; the array lengths are the page counts, and each
        // index must match its case in the adapter's getItem.
        mMainTabs = new String[]{getString(R.string.fm_operations_header_title_1),
                getString(R.string.fm_operations_header_title_2), getString(R.string.fm_operations_header_title_3),
                getString(R.string.fm_operations_header_title_4), getString(R.string.fm_operations_header_title_5),
                getString(R.string.fm_operations_header_title_6)};

        mSubTabs = new String[]{getString(R.string.fm_operations_sub_title_1),
                getString(R.string.fm_operations_sub_title_2), getString(R.string.fm_operations_sub_title_3),
                getString(R.string.fm_operations_sub_title_4), getString(R.string.fm_operations_sub_title_5)};
    }

    @Override
    public View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view creation
        View rootView = inflater.inflate(R.layout.fm_operations_grid_detail, container, false);
        // initializing the pagers
        mMainViewPager = (ViewPager)rootView.findViewById(R.id.frm_operations_grid_details_main_pager);
        mMainTabHost = (FragmentTabHost)rootView.findViewById(R.id.frm_operations_grid_details_main_host);
        // Tab content goes to a container through the child fragment manager, but each tab only
        // gets a plain Fragment; the visible pages come from the pager.
        mMainTabHost.setup(getActivity(), getChildFragmentManager(), R.id.frm_operations_grid_details_main_content);

        mSubViewPager = (ViewPager)rootView.findViewById(R.id.frm_operations_grid_details_sub_pager);
        mSubTabHost = (FragmentTabHost)rootView.findViewById(R.id.frm_operations_grid_details_sub_host);
        mSubTabHost.setup(getActivity(), getChildFragmentManager(), R.id.frm_operations_grid_details_sub_content);

        for (String tab : mMainTabs) {
            // The tag is the title with spaces removed, lower-cased, with "Tab" appended; a title
            // of "Survey Details" gives "surveydetailsTab".
            mMainTabHost.addTab(mMainTabHost.newTabSpec(String.format("%sTab",tab.replace(" ", "").toLowerCase())).setIndicator(getTabIndicator(this.getContext(), tab)),
                    Fragment.class, null);
        }

        for (String tab : mSubTabs)
            mSubTabHost.addTab(mSubTabHost.newTabSpec(String.format("%sTab", tab.replace(" ", "").toLowerCase())).setIndicator(getTabIndicator(this.getContext(), tab)),
                    Fragment.class, null);

        // creating adapters
        mHeaderAdapter = new HeaderAdapter(getChildFragmentManager());
        mMainViewPager.setAdapter(mHeaderAdapter);

        // Listeners are attached after the adapter, so the restore below goes through the same
        // sync path.
        mMainViewPager.setOnPageChangeListener(mMainViewPageListener);
        mMainTabHost.setOnTabChangedListener(mMainTabHostListener);

        // setting starting tab
        mMainTabHost.setCurrentTab(sCurrMainTab);
        mMainViewPager.setCurrentItem(sCurrMainTab);
        // A limit equal to the page count keeps every page alive, so getItem runs once per page
        // and the held attachment fragments stay the ones on screen.
        mMainViewPager.setOffscreenPageLimit(mMainTabs.length);

        mSubAdapter = new SubAdapter(getChildFragmentManager());
        mSubViewPager.setAdapter(mSubAdapter);

        mSubViewPager.setOnPageChangeListener(mSubViewPageListener);
        mSubTabHost.setOnTabChangedListener(mSubTabHostListener);

        mSubTabHost.setCurrentTab(sCurrSubTab);
        mSubViewPager.setCurrentItem(sCurrSubTab);
        // keep all sub tab pages alive
        mSubViewPager.setOffscreenPageLimit(mSubTabs.length);

        // Loads mItem, which both adapters' getItem read when the pagers build their pages.
        Update(mEngine, this.getArguments().getInt(ARG_ITEM_ID));

        return rootView;
    }

    private View getTabIndicator(Context context, String title) {
        // Inflated without a parent; the tab host attaches the view when it adds the tab.
        View view = LayoutInflater.from(context).inflate(R.layout.fm_operations_grid_header_tabhost_tab, null);
        TextView tv = (TextView) view.findViewById(R.id.fm_operations_grid_header_tabhost_tab_text);
        tv.setText(title);
        return view;
    }

    public void Destroy(){
        // Adapters are detached only while the activity is still running and not finishing.
        if(getActivity() != null && !getActivity().isFinishing()){
            if (mMainViewPager != null) mMainViewPager.setAdapter(null);
            if (mSubViewPager != null) mSubViewPager.setAdapter(null);
        }
        // Dropping these makes the page listeners skip HideVideoControls from now on.
        mAttachmentFragment_Body = null;
        mAttachmentFragment_Header = null;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base teardown, so every view removal ends with Destroy.
        this.Destroy();
    }

    /**
     * Builds the six header pages and, on Refresh, points each existing page at the current
     * subject.
     */
    private class HeaderAdapter extends FragmentPagerAdapter{

        private HeaderAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getItemPosition(Object object) {
            Fragment f = (Fragment)object;
            // Each known page type gets the current subject ID; any JaltadexFragment is then
            // refreshed, and other fragments are left alone.
            if (f != null && f instanceof JaltadexFragment) {
                if (f instanceof FM_OperationsGrid_Header_Main)
                    ((FM_OperationsGrid_Header_Main)f).Update(mItem.getID());
                else if(f instanceof FM_OperationsGrid_Header_Auto_Interview_Flagging)
                    ((FM_OperationsGrid_Header_Auto_Interview_Flagging)f).Update(mItem.getID());
                else if (f instanceof AttachmentViewerFragment) {
                    // The attachment page gets a fresh cookie for the subject's attachments and a
                    // ticket from parameters built with the current engine.
                    int cookie = UILogicBase.GetInstance().CreateAttachmentCookie(FM_OperationsGrid_Activity.GetAttachments(mItem.getID()));
                    ConductSurveyParametersBase csp = UILogic.GetInstance().CreateCSP(mEngine);
                    ((AttachmentViewerFragment) f).Update(cookie, csp.getTicket());
                }else if(f instanceof FM_OperationsGrid_Header_CustomVariables)
                    ((FM_OperationsGrid_Header_CustomVariables)f).Update(mItem.getID());
                else if(f instanceof FM_OperationsGrid_Header_SurveyDetails)
                    ((FM_OperationsGrid_Header_SurveyDetails)f).Update(mItem.getID());
                else if(f instanceof FM_OperationsGrid_Header_Advanced)
                    ((FM_OperationsGrid_Header_Advanced)f).Update(mItem.getID());
                ((JaltadexFragment)f).Refresh();
            }
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Positions 0 to 5 follow the header title order; any other position returns null.
            switch (position){
                case 0:
                    fragment = FM_OperationsGrid_Header_Main.newInstance(mItem.getID());
                    break;
                case 1:
                    fragment = FM_OperationsGrid_Header_Auto_Interview_Flagging.newInstance(mItem.getID());
                    break;
                case 2:
                    int cookie = UILogic.GetInstance().CreateAttachmentCookie(FM_OperationsGrid_Activity.GetAttachments(mItem.getID()));
                    ConductSurveyParametersBase csp = UILogic.GetInstance().CreateCSP(mEngine);
                    // Options are OR-ed into one bitmask; this header variant includes
                    // OnlySilentAudio, which the body variant leaves out.
                    int flags = AttachmentViewerFragment.eAttachFlags.AllowEmpty.getValue() |
                            AttachmentViewerFragment.eAttachFlags.OnlySilentAudio.getValue() |
                            AttachmentViewerFragment.eAttachFlags.DoNotAutoAdvance.getValue() |
                            AttachmentViewerFragment.eAttachFlags.DoNotShowOnStartup.getValue() |
                            AttachmentViewerFragment.eAttachFlags.CustomController.getValue() |
                            AttachmentViewerFragment.eAttachFlags.RefreshOnLoad.getValue() |
                            AttachmentViewerFragment.eAttachFlags.WhiteBackground.getValue();
                    // Kept in a field so the page listener can hide its video controls.
                    mAttachmentFragment_Header = new AttachmentViewerFragment(flags, 0, cookie,csp.getTicket(), false, "", true);
                    fragment = mAttachmentFragment_Header;
                    break;
                case 3:
                    fragment = FM_OperationsGrid_Header_CustomVariables.newInstance(mItem.getID());
                    break;
                case 4:
                    fragment = FM_OperationsGrid_Header_SurveyDetails.newInstance(mItem.getID());
                    break;
                case 5:
                    fragment = FM_OperationsGrid_Header_Advanced.newInstance(mItem.getID());
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count is the title array length, so a new title also needs a case in getItem.
            return FM_OperationsGrid_DetailFragment.this.mMainTabs.length;
        }
    }

    /**
     * Builds the five sub pages and, on Refresh, points each existing page at the current subject.
     */
    private class SubAdapter extends FragmentPagerAdapter{

        private SubAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            Fragment f = (Fragment)object;
            if (f != null && f instanceof JaltadexFragment) {
                // The HTML viewer gets no ID; it reads the static fields that Update set and is
                // only refreshed below.
                if (f instanceof SurveyHTMLViewerFragment) {
                    // the HTML viewer only needs a refresh
                }else if (f instanceof FM_OperationsGrid_Body_Map)
                    ((FM_OperationsGrid_Body_Map)f).Update(mItem.getID());
                else if(f instanceof AttachmentViewerFragment) {
                    // Like the header attachment page, but the images are also reloaded for the
                    // new subject.
                    int cookie = UILogicBase.GetInstance().CreateAttachmentCookie(FM_OperationsGrid_Activity.GetAttachments(mItem.getID()));
                    ConductSurveyParametersBase csp = UILogic.GetInstance().CreateCSP(mEngine);
                    ((AttachmentViewerFragment) f).Update(cookie, csp.getTicket());
                    ((AttachmentViewerFragment) f).ImageRefresh(getContext());
                }
                else if(f instanceof FM_Quotas_Fragment) {
                    ((FM_Quotas_Fragment) f).Update(mItem.getID());
                } else if(f instanceof FM_OperationsGrid_Body_Interview_Discussion_Fragment){
                    ((FM_OperationsGrid_Body_Interview_Discussion_Fragment)f).Update(mItem.getID());
                }
                ((JaltadexFragment)f).Refresh();
            }
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position){
                case 0:
                    // Built with no subject; it depends on Update having set the static fields
                    // first.
                    fragment = new SurveyHTMLViewerFragment(false,true, false);
                    break;
                case 1:
                    fragment = FM_OperationsGrid_Body_Map.newInstance(mItem.getID());
                    break;
                case 2:
                    int cookie = UILogicBase.GetInstance().CreateAttachmentCookie(FM_OperationsGrid_Activity.GetAttachments(mItem.getID()));
                    ConductSurveyParametersBase csp = UILogic.GetInstance().CreateCSP(mEngine);
                    int flags = AttachmentViewerFragment.eAttachFlags.AllowEmpty.getValue() |
                                AttachmentViewerFragment.eAttachFlags.DoNotAutoAdvance.getValue() |
                                AttachmentViewerFragment.eAttachFlags.DoNotShowOnStartup.getValue() |
                                AttachmentViewerFragment.eAttachFlags.CustomController.getValue() |
                                AttachmentViewerFragment.eAttachFlags.RefreshOnLoad.getValue() |
                                AttachmentViewerFragment.eAttachFlags.WhiteBackground.getValue();
                    mAttachmentFragment_Body = new AttachmentViewerFragment(flags, 0, cookie,csp.getTicket(), false, "", true);
                    // Images are loaded as soon as the page is created, before the pager shows it.
                    mAttachmentFragment_Body.ImageRefresh(getContext());
                    fragment = mAttachmentFragment_Body;
                    break;
                case 3:
                    fragment = FM_Quotas_Fragment.newInstance(mItem.getID());
                    break;
                case 4:
                    fragment = FM_OperationsGrid_Body_Interview_Discussion_Fragment.newInstance(mItem.getID());
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Five sub titles give five pages; a new title needs a matching case in getItem.
            return FM_OperationsGrid_DetailFragment.this.mSubTabs.length;
        }
    }

}
