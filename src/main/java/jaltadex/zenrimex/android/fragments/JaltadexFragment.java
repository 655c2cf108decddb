package jaltadex.zenrimex.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: the view is built in OnCreateView, and Refresh reloads the shown data.
 */
public abstract class JaltadexFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return OnCreateView(inflater, container, savedInstanceState);
	}

	public abstract View OnCreateView(LayoutInflater inInflater, ViewGroup inContainer, Bundle inSavedInstanceState);

	public abstract void Refresh();
}
