/*
 * Shows the customer list in a RecyclerView, loading it through REST.GetInstance().GetCustomers on
 * a LoadCustomersTask and sorting it by name. The loaded list lives in a static field shared by
 * every instance, so a recreated fragment reuses it without a network call until ClearCache or a
 * swipe refresh empties it. The host context must implement OnCustomerSelected, and that listener
 * is handed to each FM_Customers_Adapter built here.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jaltadex.zenrimex.FieldworkManagement.Activities.FM_Main_Activity;
import jaltadex.zenrimex.FieldworkManagement.Helpers.MyAsyncTask;
import jaltadex.zenrimex.android.fragments.JaltadexFragment;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.services.REST.Models.FM_Customer;
import jaltadex.zenrimex.services.REST.REST;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FM_Customers_Fragment extends JaltadexFragment
        implements SwipeRefreshLayout.OnRefreshListener
{

  public interface OnCustomerSelected {
    void onCustomerSelected(FM_Customer customer);
  }

  /**
   * Null means either not loaded yet or the last load failed; because it is static, all instances
   * of this fragment see the same list.
   */
  private static ArrayList<FM_Customer> mItems;
  private OnCustomerSelected mListener;
  private SwipeRefreshLayout mSwipe;
  private View mError;
  private RecyclerView mRecyclerView;

  /**
   * Setting the cache to null makes the next OnCreateView start a fresh load instead of reusing
   * the old list.
   */
  public static void ClearCache() {
    mItems = null;
  }

  public FM_Customers_Fragment()
  {
  }

  public static FM_Customers_Fragment newInstance()
  {
    FM_Customers_Fragment fragment = new FM_Customers_Fragment();
    return fragment;
  }

  public void Refresh()
  {
  }

  public View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View content = inflater.inflate(R.layout.fm_customers_list, container, false);
    View view = content.findViewById(R.id.fm_customers_list);
    mError = content.findViewById(R.id.fm_customers_error);
    mSwipe = (SwipeRefreshLayout) content.findViewById(R.id.fm_customers_swipe);
    mSwipe.setOnRefreshListener(this);
    mSwipe.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
    if (view instanceof RecyclerView)
    {
      Context context = view.getContext();
      mRecyclerView = (RecyclerView) view;
      mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }
    // Reuses the cached list when present; otherwise the load is posted to the swipe view so it
    // runs later from the UI thread's queue, after this view has been returned.
    if (mItems != null)
    {
      mRecyclerView.setAdapter(new FM_Customers_Adapter(mItems, mListener));
    }
    else
    {
      mSwipe.post(new Runnable() {
        @Override
        public void run() {
          new LoadCustomersTask().execute();
        }
      });
    }
    return content;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (getActivity() instanceof FM_Main_Activity)
    {
      ((FM_Main_Activity) getActivity()).onSectionAttached(getString(R.string.fm_main_fragment_customers));
    }
  }


  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // Fails fast with a RuntimeException when the host cannot receive customer selections.
    if (context instanceof OnCustomerSelected)
    {
      mListener = (OnCustomerSelected) context;
    }
    else
    {
      throw new RuntimeException(context.toString() + " must implement OnCustomerSelected");
    }
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    // Cleared on detach so the fragment no longer holds on to the host context.
    mListener = null;
  }

  /**
   * A swipe always reloads, and the cached list is discarded in MyPreExecute.
   */
  @Override
  public void onRefresh()
  {
    new LoadCustomersTask().execute();
  }

  private class LoadCustomersTask
          extends MyAsyncTask<Void, Void, Void>
  {

    @Override
    protected void MyPreExecute()
    {
      // Clearing the shared list first means a failed GetCustomers leaves it null, so
      // MyPostExecute shows the error view rather than a stale list.
      mItems = null;
      mError.setVisibility(View.GONE);
      mSwipe.setRefreshing(true);
    }

    @Override
    protected Void MyInBackground(Void... params)
    {
      RefObject<ArrayList<FM_Customer>> outCustomers = new RefObject<>(null);
      RefObject<String> error = new RefObject<>(null);
      if (REST.GetInstance().GetCustomers( outCustomers, error)) {
        // Assigned only when GetCustomers succeeds, once sorted by Name with
        // String.compareTo, which is case-sensitive.
        Collections.sort(outCustomers.argvalue, new Comparator<FM_Customer>() {
          @Override
          public int compare(FM_Customer lhs, FM_Customer rhs) {
            return lhs.Name.compareTo(rhs.Name);
          }
        });
        mItems = outCustomers.argvalue;
      }
      return null;
    }

    @Override
    protected void MyPostExecute(Void aVoid)
    {
      mSwipe.setRefreshing(false);
      // The spinner stops in either case; a non-null list means the background step succeeded.
      if (mItems != null) {
        mRecyclerView.setAdapter( new FM_Customers_Adapter( mItems, mListener));
      } else
      {
        mError.setVisibility(View.VISIBLE);
      }
    }
  }

}
