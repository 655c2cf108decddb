/*
 * Hosts the GPS tracking views for one project behind a navigation drawer. StartGPSTracking puts
 * the project's customer ID, project ID and name into the launch intent, and onCreated rebuilds an
 * FM_Project from those extras. Drawer position 0 shows the latest-locations fragment and position
 * 1 the route fragment; each is swapped into the container and pushed on the back stack. A
 * back-stack listener keeps the drawer indicator and title in step with the stack depth, while the
 * home button and back key unwind the stack before falling back to the drawer or the default
 * behaviour.
 */
package jaltadex.zenrimex.FieldworkManagement.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jaltadex.zenrimex.FieldworkManagement.FM_Drawer;
import jaltadex.zenrimex.FieldworkManagement.GPS_Tracking.FM_Tracking_Latest_Locations_Fragment;
import jaltadex.zenrimex.FieldworkManagement.GPS_Tracking.FM_Tracking_Route_Fragment;
import jaltadex.zenrimex.FieldworkManagement.Helpers.JaltadexAppCompatActivity;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.services.REST.Models.FM_Project;

public class FM_GPS_Tracking_Activity extends JaltadexAppCompatActivity implements FM_Drawer.INavigationDrawer {

    /**
     * Intent extra keys shared by StartGPSTracking, which writes them, and onCreated, which reads
     * them; changing a key on one side only leaves the project field read from it null.
     */
    private static final String ARG_CUSTOMER_ID = "customer_id";
    private static final String ARG_PROJECT_ID = "project_id";
    private static final String ARG_PROJECT_NAME = "project_name";

    /**
     * Only these three project fields travel through the intent into the new activity.
     */
    public static void StartGPSTracking(Context inContext, FM_Project inProject){
        Intent intent = new Intent(inContext, FM_GPS_Tracking_Activity.class);
        intent.putExtra(ARG_CUSTOMER_ID, inProject.CustomerID);
        intent.putExtra(ARG_PROJECT_ID,inProject.ProjectID);
        intent.putExtra(ARG_PROJECT_NAME,inProject.ProjectName);
        inContext.startActivity(intent);
    }

    private FM_Drawer mFMDrawer;
    private CharSequence mTitle;
    private DrawerLayout mDrawerLayout;
    private FM_Project mProject;

    @Override
    protected void onCreated(Bundle savedInstanceState) {

        // mProject is rebuilt from the launch extras; onNavigationDrawerItemSelected passes it to
        // the tracking fragments it creates.
        mProject = new FM_Project(getIntent().getStringExtra(ARG_CUSTOMER_ID),getIntent().getStringExtra(ARG_PROJECT_ID),getIntent().getStringExtra(ARG_PROJECT_NAME));

        setContentView(R.layout.frm_fm_gps_tracking);
        mTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mFMDrawer = (FM_Drawer) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Set up the drawer.
        mFMDrawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), "Main");

        // On a fresh start the drawer opens so the user picks a view. After recreation with a
        // fragment still pushed, the indicator is turned off so home acts as up.
        if (savedInstanceState == null) {
            mFMDrawer.openDrawer();
        }else{
            if (getSupportFragmentManager().getBackStackEntryCount() > 0){
                mFMDrawer.setDrawerIndicatorEnabled(false);
                mFMDrawer.syncState();
            }
        }

        // While any back-stack entry exists the indicator stays off and home pops. Once the stack
        // empties, the indicator returns and the title is reset to the tracking string.
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            mFMDrawer.setDrawerIndicatorEnabled(false);
                        } else {
                            mFMDrawer.setDrawerIndicatorEnabled(true);
                            mTitle = getResources().getString(R.string.fm_project_fragment_tracking);
                            restoreActionBar();
                        }
                        invalidateOptionsMenu();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toRet;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home pops a pushed fragment when there is one, otherwise it is handed to the
                // drawer.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    onBackPressed();
                } else {
                    mFMDrawer.onOptionsItemSelected(item);
                }
                toRet = true;
                break;

            default:
                toRet = super.onOptionsItemSelected(item);
                break;
        }
        return toRet;

    }

    /**
     * No items are inflated; returning true still lets the (empty) options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer toggle once restoration is done, so it matches the indicator state
        // chosen in onCreated.
        mFMDrawer.syncState();
    }
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragments are tagged with XMLConvert.ToString(position); if a fragment with that tag is
        // already attached, the selection does nothing.
        Fragment frag = fragmentManager.findFragmentByTag(XMLConvert.ToString(position));
        if (frag == null) {

            switch (position) {
                case 0:
                    frag = FM_Tracking_Latest_Locations_Fragment.newInstance(mProject);
                    break;
                case 1:
                    frag = FM_Tracking_Route_Fragment.newInstance(mProject);
                    break;
                default:
                    // Any position other than the two drawer items gets a placeholder titled with
                    // the activity title.
                    frag = PlaceholderFragment.newInstance(getTitle().toString());
                    break;
            }
            // The previous selection is popped first, so switching views replaces the pushed entry
            // instead of piling entries up; back from any view then returns to the empty
            // container.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0){
                getSupportFragmentManager().popBackStack();
            }
            FragmentTransaction trans = fragmentManager
                    .beginTransaction();
            trans.replace(R.id.container, frag, XMLConvert.ToString(position));
            // Pushing the entry is what makes the back-stack listener turn the drawer indicator
            // off.
            if (position != -1) {
                trans.addToBackStack(null);
            }
            trans.commit();

        }
    }


    @Override
    public FM_Drawer.DrawerItem[] GetListItems() {
        // The order here defines the positions handled in onNavigationDrawerItemSelected: 0 is
        // latest locations, 1 is route.
        return new FM_Drawer.DrawerItem[]{new FM_Drawer.DrawerItem(R.string.fm_tracking_latest_locations, R.drawable.ic_gps_tracking_latest_locations_icon), new FM_Drawer.DrawerItem(R.string.fm_tracking_route, R.drawable.ic_gps_tracking_show_route_icon)};
    }

    /**
     * Called from PlaceholderFragment.onStart so the action bar shows that section's title.
     */
    public void onSectionAttached(String inTitle) {
        mTitle = inTitle;
        restoreActionBar();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, then pops a pushed fragment, and only then leaves the
        // activity.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    public void restoreActionBar
            () {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(mTitle);
        }
    }

    /**
     * Fallback view for unknown drawer positions: shows its title argument in a text view and
     * reports it to the activity when started.
     */
    public static class PlaceholderFragment extends JaltadexFragment {

        private static final String ARG_SECTION_TITLE = "section_title";

        public static PlaceholderFragment newInstance(String sectionTitle) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putString(ARG_SECTION_TITLE, sectionTitle);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained across configuration changes, so the same instance and its arguments
            // survive activity recreation.
            setRetainInstance(true);
        }

        @Override
        public void Refresh() {

        }

        @Override
        public View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fm_placeholder_fragment, container, false);
            TextView textView = ((TextView) rootView.findViewById(R.id.fm_placeholder_fragment_text));
            // The section title is passed as the format argument of the tracking string.
            textView.setText(getString(R.string.fm_project_fragment_tracking, getArguments().getString(ARG_SECTION_TITLE)));
            return rootView;
        }


        /**
         * The host is cast to FM_GPS_Tracking_Activity, so this fragment only works inside that
         * activity.
         */
        @Override
        public void onStart() {
            super.onStart();
            ((FM_GPS_Tracking_Activity) getActivity()).onSectionAttached(getArguments().getString(ARG_SECTION_TITLE));
        }
    }


}
