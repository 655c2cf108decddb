package jaltadex.zenrimex.FieldworkManagement;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jaltadex.zenrimex.services.REST.Models.FM_Customer;

import java.util.ArrayList;

/**
 * One row per customer, showing its name. A tap reports the customer to the listener.
 */
public class FM_Customers_Adapter extends RecyclerView.Adapter<FM_Customers_Adapter.ViewHolder> {

	private final ArrayList<FM_Customer> mItems;
	/** Null once the fragment that created this adapter is detached. */
	private final FM_Customers_Fragment.OnCustomerSelected mListener;

	public FM_Customers_Adapter(ArrayList<FM_Customer> inItems, FM_Customers_Fragment.OnCustomerSelected inListener) {
		mItems = inItems;
		mListener = inListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup inParent, int inViewType) {
		return new ViewHolder((TextView) LayoutInflater.from(inParent.getContext()).inflate(R.layout.fm_list_item, inParent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder inHolder, int inPosition) {
		final FM_Customer item = mItems.get(inPosition);
		inHolder.mText.setText(item.Name);
		inHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View inView) {
				if (mListener != null) {
					mListener.onCustomerSelected(item);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView mText;

		ViewHolder(TextView inView) {
			super(inView);
			mText = inView;
		}
	}
}
