/*
 * Top-level fieldwork screen. A drawer locked open with a transparent scrim offers a single
 * customers entry, and choosing it swaps the customers fragment into the container. Picking a
 * customer pushes that customer's projects fragment, and picking a project launches the project
 * activity. The back-stack listener locks the drawer closed while a fragment is pushed, and locks
 * it open again with the main title once the stack empties, so the drawer is hidden while a pushed
 * fragment is on screen. Home and back both pop the stack before leaving the activity.
 */
package jaltadex.zenrimex.FieldworkManagement.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import jaltadex.zenrimex.FieldworkManagement.FM_Customers_Fragment;
import jaltadex.zenrimex.FieldworkManagement.FM_Drawer;
import jaltadex.zenrimex.FieldworkManagement.FM_Main_Fragment;
import jaltadex.zenrimex.FieldworkManagement.FM_Projects_Fragment;
import jaltadex.zenrimex.FieldworkManagement.Helpers.JaltadexAppCompatActivity;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.services.REST.Models.FM_Customer;
import jaltadex.zenrimex.services.REST.Models.FM_Project;

public class FM_Main_Activity extends JaltadexAppCompatActivity implements FM_Drawer.INavigationDrawer, FM_Customers_Fragment.OnCustomerSelected,FM_Projects_Fragment.OnProjectSelected {

    private FM_Drawer mFMDrawer;
    private CharSequence mTitle;
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        setContentView(R.layout.frm_fm_main);
        mTitle = getTitle();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mFMDrawer = (FM_Drawer) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Set up the drawer.
        mFMDrawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), "Main");
        mFMDrawer.openDrawer();
        // A transparent scrim plus locked-open mode make the drawer a fixed side list rather than
        // an overlay the user can swipe away.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        getSupportFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            mFMDrawer.setDrawerIndicatorEnabled(false);
                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        } else {
                            // The indicator is disabled in both branches; only the lock mode and
                            // the title change with the stack depth.
                            mFMDrawer.setDrawerIndicatorEnabled(false);
                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                            mTitle = getResources().getString(R.string.fm_main_title);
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
                // Home is handled exactly like back: it pops a pushed fragment or leaves the
                // activity.
                onBackPressed();
                toRet = true;
                break;

            default:
                toRet = super.onOptionsItemSelected(item);
                break;
        }
        return toRet;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mFMDrawer.syncState();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment already tagged with this position makes the selection do nothing, which
        // avoids stacking the same view twice.
        Fragment frag = fragmentManager.findFragmentByTag(XMLConvert.ToString(position));
        if (frag == null) {

            switch (position) {
                case 0:
                    frag = FM_Customers_Fragment.newInstance();
                    break;
                // Any position other than 0 shows FM_Main_Fragment, titled with the activity
                // title.
                default:
                    frag = FM_Main_Fragment.newInstance(getTitle().toString());
                    break;
            }

            FragmentTransaction trans = fragmentManager
                    .beginTransaction();
            trans.replace(R.id.container, frag, XMLConvert.ToString(position));
            // Pushing the entry triggers the listener that locks the drawer closed; unlike the
            // tracking activity, no earlier entry is popped first.
            if (position != -1) {
                trans.addToBackStack(null);
            }
            trans.commit();

        }
    }


    @Override
    public FM_Drawer.DrawerItem[] GetListItems() {
        // A single entry, so position 0 (customers) is the only choice this drawer offers.
        return new FM_Drawer.DrawerItem[]{new FM_Drawer.DrawerItem(R.string.fm_main_fragment_customers, R.drawable.ic_customers_projects_icon)};
    }

    /**
     * Lets a hosted fragment set the action bar title.
     */
    public void onSectionAttached(String inTitle) {
        mTitle = inTitle;
        restoreActionBar();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    public void restoreActionBar
            () {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(mTitle);
        }
    }

    @Override
    public void onCustomerSelected(FM_Customer item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment frag = FM_Projects_Fragment.newInstance(item);
        // Pushed untagged onto the back stack, so back returns from the projects list to whatever
        // was in the container before.
        fragmentManager.beginTransaction().replace(R.id.container, frag).addToBackStack(null).commit();

    }

    @Override
    public void onProjectSelected(FM_Project item) {
        // Projects open in their own activity instead of as a fragment in this container.
        FM_Project_Activity.StartProject(this,item);

    }
}
