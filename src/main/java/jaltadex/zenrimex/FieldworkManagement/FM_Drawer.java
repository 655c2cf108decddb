package jaltadex.zenrimex.FieldworkManagement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jaltadex.zenrimex.android.Logger;

/**
 * Navigation drawer panel. The host activity supplies the rows and gets the tapped position back.
 */
public class FM_Drawer extends Fragment {

	/**
	 * One drawer row: a title string and an icon drawable.
	 */
	public static class DrawerItem {
		final int mTitleRes;
		final int mIconRes;

		public DrawerItem(int inTitleRes, int inIconRes) {
			mTitleRes = inTitleRes;
			mIconRes = inIconRes;
		}
	}

	/**
	 * Implemented by the host activity. Positions are indexes into GetListItems(); -1 means no
	 * section was picked yet.
	 */
	public interface INavigationDrawer {
		void onNavigationDrawerItemSelected(int position);

		DrawerItem[] GetListItems();
	}

	private INavigationDrawer mHost;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	/**
	 * Screen name given to setUp, used only in the log.
	 */
	private String mName;

	public FM_Drawer() {
	}

	@Override
	public void onAttach(Context inContext) {
		super.onAttach(inContext);
		mHost = (INavigationDrawer) inContext;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start nothing is picked yet, so the host shows its content for -1. After
		// recreation the fragment manager restores the content that was shown.
		if (savedInstanceState == null) {
			mHost.onNavigationDrawerItemSelected(-1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(R.layout.fm_drawer, container, false);
		listView.setAdapter(new ArrayAdapter<DrawerItem>(getActivity(), R.layout.fm_drawer_item, mHost.GetListItems()) {
			@Override
			public View getView(int inPosition, View inConvertView, ViewGroup inParent) {
				View row = inConvertView != null ? inConvertView
						: LayoutInflater.from(getContext()).inflate(R.layout.fm_drawer_item, inParent, false);
				DrawerItem item = getItem(inPosition);
				((ImageView) row.findViewById(R.id.fm_drawer_item_icon)).setImageResource(item.mIconRes);
				((TextView) row.findViewById(R.id.fm_drawer_item_title)).setText(item.mTitleRes);
				return row;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> inParent, View inView, int inPosition, long inId) {
				selectItem(inPosition);
			}
		});
		return listView;
	}

	/**
	 * A drawer locked open works as a fixed side menu and stays open; any other drawer closes.
	 */
	private void selectItem(int inPosition) {
		Logger.AddDebugTrace(mName + " drawer: item " + inPosition + " selected");
		if (mDrawerLayout.getDrawerLockMode(mFragmentContainerView) != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		mHost.onNavigationDrawerItemSelected(inPosition);
	}

	/**
	 * Binds the drawer to the activity's DrawerLayout and action bar home button.
	 */
	public void setUp(int inFragmentId, DrawerLayout inDrawerLayout, String inName) {
		mName = inName;
		mFragmentContainerView = getActivity().findViewById(inFragmentId);
		mDrawerLayout = inDrawerLayout;
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	public void syncState() {
		mDrawerToggle.syncState();
	}

	/**
	 * When off, the home button shows Up and its clicks are left to the activity.
	 */
	public void setDrawerIndicatorEnabled(boolean inEnabled) {
		mDrawerToggle.setDrawerIndicatorEnabled(inEnabled);
	}

	/**
	 * The home button opens or closes the drawer.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem inItem) {
		return mDrawerToggle.onOptionsItemSelected(inItem) || super.onOptionsItemSelected(inItem);
	}
}
