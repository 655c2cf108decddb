/*
 * Shows one customer's projects in a RecyclerView, loading them with
 * REST.GetInstance().GetProjects on a LoadProjectsTask and sorting them by project name. Results
 * are cached in a static Hashtable keyed by customer ID, so every instance shares it, and
 * reopening the same customer reuses its list until ClearCache or a swipe refresh removes it. The
 * customer ID and name come from the arguments set by newInstance, and the name becomes the
 * section title in onResume. The host context must implement OnProjectSelected.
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
import jaltadex.zenrimex.services.REST.Models.FM_Project;
import jaltadex.zenrimex.services.REST.REST;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class FM_Projects_Fragment extends JaltadexFragment
        implements SwipeRefreshLayout.OnRefreshListener
{

  public interface OnProjectSelected {
    void onProjectSelected(FM_Project project);
  }

  // Keep a hashtable of all projects by customer id
  private static Hashtable< String,ArrayList<FM_Project>> mItems = new Hashtable<>();
  private OnProjectSelected mListener;
  /**
   * Argument keys are written by newInstance and read in OnCreateView and onResume.
   */
  private static final String ARG_CUSTOMER_ID = "customer_id";
  private static final String ARG_CUSTOMER_NAME = "customer_name";
  private SwipeRefreshLayout mSwipe;
  private String mCustomerID;
  private View mError;
  private RecyclerView mRecyclerView;

  public static void ClearCache() {
    mItems.clear();
  }

  public FM_Projects_Fragment()
  {
  }

  /**
   * inCustomer.ID becomes the cache key, so it must be non-null, because Hashtable throws
   * NullPointerException on null keys.
   */
  public static FM_Projects_Fragment newInstance(FM_Customer inCustomer)
  {
    FM_Projects_Fragment fragment = new FM_Projects_Fragment();
    Bundle args = new Bundle();
    args.putString(ARG_CUSTOMER_ID, inCustomer.ID);
    args.putString(ARG_CUSTOMER_NAME, inCustomer.Name);
    fragment.setArguments(args);
    return fragment;
  }

  public void Refresh()
  {

  }

  public View OnCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    View content = inflater.inflate(R.layout.fm_projects_list, container, false);
    View view = content.findViewById(R.id.fm_projects_list);
    mError = content.findViewById(R.id.fm_projects_error);
    mSwipe = (SwipeRefreshLayout) content.findViewById(R.id.fm_projects_swipe);
    mSwipe.setOnRefreshListener(this);
    mSwipe.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
    if (view instanceof RecyclerView)
    {
      Context context = view.getContext();
      mRecyclerView = (RecyclerView) view;
      mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
    }
    // Read here before the cache lookup, and reused afterwards by LoadProjectsTask and onRefresh.
    mCustomerID = getArguments().getString(ARG_CUSTOMER_ID);
    // A cached entry for this customer is shown at once; otherwise the load is posted to the swipe
    // view to run later from the UI thread's queue.
    if (mItems.containsKey(mCustomerID))
    {
      mRecyclerView.setAdapter(new FM_Projects_Adapter(mItems.get(mCustomerID), mListener));
    }
    else
    {
      mSwipe.post(new Runnable() {
        @Override
        public void run() {
          new LoadProjectsTask().execute();
        }
      });
    }
    return content;
  }

  /**
   * Only an FM_Main_Activity host receives the customer name as its section title.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    if (getActivity() instanceof FM_Main_Activity) {
      ((FM_Main_Activity) getActivity()).onSectionAttached(getArguments().getString(ARG_CUSTOMER_NAME));
    }
  }


  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // Throws a RuntimeException when the host cannot receive project selections.
    if (context instanceof OnProjectSelected)
    {
      mListener = (OnProjectSelected) context;
    }
    else
    {
      throw new RuntimeException(context.toString() + " must implement OnProjectSelected");
    }
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    mListener = null;
  }

  /**
   * Removes only this customer's entry before reloading. If customer A refreshes and the request
   * fails, containsKey(A) is false and the error view shows, while other customers' cached lists
   * stay.
   */
  @Override
  public void onRefresh()
  {
    mItems.remove( mCustomerID);
    new LoadProjectsTask().execute();
  }

  private class LoadProjectsTask extends MyAsyncTask<Void, Void, Void>
  {
    public LoadProjectsTask() {
    }

    @Override
    protected void MyPreExecute()
    {
      // Unlike onRefresh, this step leaves the cache alone; on a first load the key is already
      // absent.
      mError.setVisibility(View.GONE);
      mSwipe.setRefreshing(true);
    }

    @Override
    protected Void MyInBackground(Void... params)
    {
      RefObject<String> error = new RefObject<>(null);
      RefObject<ArrayList<FM_Project>> outProjects = new RefObject<>(null);
      if (REST.GetInstance().GetProjects(mCustomerID, outProjects,  error))
      {
        ArrayList<FM_Project> items = outProjects.argvalue;
        // Uses case-sensitive String.compareTo order, so "Zeta" sorts before "alpha" because
        // uppercase letters have lower char values.
        Collections.sort(items, new Comparator<FM_Project>() {
          @Override
          public int compare(FM_Project lhs, FM_Project rhs) {
            return lhs.ProjectName.compareTo(rhs.ProjectName);
          }
        });

        mItems.put( mCustomerID, items);
      }
      return null;
    }

    @Override
    protected void MyPostExecute(Void aVoid)
    {
      mSwipe.setRefreshing(false);
      // The presence of the key, not a flag, tells whether the background step stored a list.
      if (mItems.containsKey(mCustomerID)) {
        mRecyclerView.setAdapter(new FM_Projects_Adapter( mItems.get( mCustomerID), mListener));
      } else {
        mError.setVisibility(View.VISIBLE);
      }
    }
  }
}
