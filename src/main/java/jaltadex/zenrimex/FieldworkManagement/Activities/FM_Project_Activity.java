/*
 * Presents one project's workspace behind a navigation drawer. StartProject packs the project's
 * customer ID, project ID and name into intent extras, and onCreated rebuilds an FM_Project from
 * them, sets the title and opens the drawer. The drawer lists three entries. The first and third
 * launch separate activities for that project, while the second swaps a quotas fragment into the
 * container, tagged with its position and pushed on the back stack. A back-stack listener locks
 * the drawer and hides its indicator while any fragment is stacked, and restores both plus the
 * project-name title once the stack empties; back and home presses pop that stack before leaving
 * the screen.
 */
package jaltadex.zenrimex.FieldworkManagement.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jaltadex.zenrimex.FieldworkManagement.FM_Drawer;
import jaltadex.zenrimex.FieldworkManagement.FM_Projects_Fragment;
import jaltadex.zenrimex.FieldworkManagement.FM_Quotas_Fragment;
import jaltadex.zenrimex.FieldworkManagement.Helpers.JaltadexAppCompatActivity;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.services.REST.Models.FM_Project;

public class FM_Project_Activity extends JaltadexAppCompatActivity implements
		FM_Drawer.INavigationDrawer, FM_Projects_Fragment.OnProjectSelected {

	/**
	 * Intent extra keys written by StartProject and read back by onCreated, the back-stack
	 * listener and the placeholder path.
	 */
	private static final String ARG_PROJECT_NAME = "project_name";
	private static final String ARG_PROJECT_ID = "project_id";
	private static final String ARG_CUSTOMER_ID = "customer_id";
	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private FM_Drawer mFMDrawer;

	private DrawerLayout mDrawerLayout;

	/**
	 * Used to store the last screen title. For use in
	 * {@link #restoreActionBar()}.
	 */
	private CharSequence mTitle;
	/**
	 * Project rebuilt from the intent extras in onCreated; every drawer action passes it on, so it
	 * must be set before any item is selected.
	 */
	private FM_Project mProject;

	@Override
	public FM_Drawer.DrawerItem[] GetListItems() {
		// Order matters: onNavigationDrawerItemSelected maps index 0 to operations, 1 to quotas
		// and 2 to GPS tracking.
		FM_Drawer.DrawerItem[] result = new FM_Drawer.DrawerItem[] {
				new FM_Drawer.DrawerItem(R.string.fm_project_fragment_operations,
						R.drawable.ic_project_operations_console_icon),
				new FM_Drawer.DrawerItem(R.string.fm_project_fragment_quotas,
						R.drawable.ic_quotas_icon),
				new FM_Drawer.DrawerItem(R.string.fm_project_fragment_tracking,
						R.drawable.ic_gps_tracking_icon) };
		return result;
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		try {
			Fragment frag = null;
			// update the main content by replacing fragments
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Fragments are tagged with their position, so if one for this position is already in
			// the manager the selection does nothing and no duplicate is stacked.
			frag = fragmentManager.findFragmentByTag(XMLConvert
					.ToString(position));
			if (frag == null) {
				switch (position) {
				case 0:
					// Operations and tracking open their own activities and leave frag null, so no
					// fragment transaction follows.
					FM_OperationsGrid_Activity.StartOperations(this, mProject);
					break;
				case 1:
					frag = FM_Quotas_Fragment.newInstance(mProject);
					// Example: with a quotas label of "Quotas" and project name "North", the
					// action bar title becomes "Quotas - North".
					onSectionAttached(String.format("%1$s - %2$s",
							getString(R.string.fm_project_fragment_quotas),
							mProject.ProjectName));
					break;
				case 2:
					FM_GPS_Tracking_Activity.StartGPSTracking(this, mProject);
					break;
				default:
					// The placeholder takes the project name from the intent as its section title,
					// which it also puts in the action bar when attached.
					frag = PlaceholderFragment.newInstance(getIntent()
							.getStringExtra(ARG_PROJECT_NAME));
					break;
				}
				// update the main content by replacing fragments
				if (frag != null) {
					FragmentTransaction trans = fragmentManager
							.beginTransaction();
					trans.replace(R.id.container, frag,
							XMLConvert.ToString(position));
					// Every position other than -1 is pushed, which makes the back-stack listener
					// lock the drawer until the entry is popped.
					if (position != -1)
						trans.addToBackStack(null);
					trans.commit();
				}
			}
		} catch (Exception ex) {
			// Any failure while switching sections is only logged, leaving the current content in
			// place.
			Logger.LogException("onNavigationDrawerItemSelected", ex);
		}
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			// Pops one fragment; when that empties the stack the drawer reopens, returning to the
			// state onCreated leaves the screen in.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStackImmediate();
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					mFMDrawer.openDrawer();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onProjectSelected(FM_Project item) {

	}

	/**
	 * Called from the quotas path and from PlaceholderFragment.onAttach to put a section title in
	 * the action bar.
	 */
	public void onSectionAttached(String inTitle) {
		mTitle = inTitle;
		restoreActionBar();
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(mTitle);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mFMDrawer.syncState();
	}

	@Override
	protected void onCreated(Bundle savedInstanceState) {
		setContentView(R.layout.frm_fm_project);

		// Missing extras give null fields; StartProject is the path that fills all three.
		mProject = new FM_Project(getIntent().getStringExtra(ARG_CUSTOMER_ID),
				getIntent().getStringExtra(ARG_PROJECT_ID), getIntent()
						.getStringExtra(ARG_PROJECT_NAME));
		mTitle = getIntent().getStringExtra(ARG_PROJECT_NAME);

		getSupportActionBar().setTitle(mProject.ProjectName);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Set up the drawer.
		mFMDrawer = (FM_Drawer) getSupportFragmentManager().findFragmentById(
				R.id.navigation_drawer);
		mFMDrawer.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout), "Project");

		getSupportFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						FragmentManager supportFragmentManager = getSupportFragmentManager();
						// While fragments are stacked the home button acts as back, so the drawer
						// is locked closed; once the stack is empty the title returns to the
						// project name.
						if (supportFragmentManager
								.getBackStackEntryCount() > 0) {
							mFMDrawer.setDrawerIndicatorEnabled(false);
							mDrawerLayout
									.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
						} else {
							mFMDrawer.setDrawerIndicatorEnabled(true);
							mDrawerLayout
									.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
							mTitle = getIntent().getStringExtra(ARG_PROJECT_NAME);
							restoreActionBar();
						}
						invalidateOptionsMenu();
					}
				});
		// Opened at start so the user picks a section first.
		mFMDrawer.openDrawer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action buttons
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home pops a stacked fragment through onBackPressed; with nothing stacked the drawer
			// handles the press.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				onBackPressed();
			} else {
				mFMDrawer.onOptionsItemSelected(item);
			}
			handled = true;
			break;
		}
		if (!handled)
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends JaltadexFragment {
		/**
		 * The fragment argument representing the section title for a fragment.
		 */
		private static final String ARG_SECTION_TITLE = "section_title";

		/**
		 * Returns a new instance of this fragment for the given section title.
		 */
		public static PlaceholderFragment newInstance(String inSectionTitle) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putString(ARG_SECTION_TITLE, inSectionTitle);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void Refresh() {

		}

		@Override
		public View OnCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fm_placeholder_fragment, container, false);
			TextView textView = (TextView) rootView
					.findViewById(R.id.fm_placeholder_fragment_text);
			textView.setText(getString(R.string.fm_project_text,
					getArguments().getString(ARG_SECTION_TITLE)));
			return rootView;
		}

		@Override
		public void onAttach(Activity inActivity) {
			super.onAttach(inActivity);
			((FM_Project_Activity) getActivity()).onSectionAttached(getArguments().getString(ARG_SECTION_TITLE));
		}
	}

	public static void StartProject(Context inContext, FM_Project inProject) {
		Intent intent = new Intent(inContext, FM_Project_Activity.class);
		intent.putExtra(ARG_CUSTOMER_ID, inProject.CustomerID);
		intent.putExtra(ARG_PROJECT_ID, inProject.ProjectID);
		intent.putExtra(ARG_PROJECT_NAME, inProject.ProjectName);
		inContext.startActivity(intent);
	}
}
