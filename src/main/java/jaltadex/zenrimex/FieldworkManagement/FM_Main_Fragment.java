/*
 * Placeholder section fragment that inflates a fixed layout and, on start, reports the title it
 * was created with to the host activity.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_Main_Activity;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;

public class FM_Main_Fragment extends JaltadexFragment
{

  private static final String ARG_SECTION_TITLE = "section_title";

  /**
   * The title is stored in the arguments bundle so it is restored with the fragment; onStart reads
   * it back.
   */
  public static FM_Main_Fragment newInstance(String inSectionTitle) {
    FM_Main_Fragment fragment = new FM_Main_Fragment();
    Bundle args = new Bundle();
    args.putString(ARG_SECTION_TITLE, inSectionTitle);
    fragment.setArguments(args);
    return fragment;
  }

  public FM_Main_Fragment() {
  }

  public void Refresh() {

  }

  public View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.fm_main_fragment, container, false);
    return rootView;
  }

  /**
   * Casts without a type check, so the host must be FM_Main_Activity, and the fragment must come
   * from newInstance for the title argument to exist.
   */
  @Override
  public void onStart()
  {
    super.onStart();
    ((FM_Main_Activity) getActivity()).onSectionAttached(getArguments().getString(ARG_SECTION_TITLE));
  }
}
