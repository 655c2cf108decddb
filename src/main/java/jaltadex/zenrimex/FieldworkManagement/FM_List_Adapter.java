/*
 * Generic base for the app's name lists. Subclasses give only GetName and OnSelected; this class
 * inflates one TextView row per position, fills it and counts rows from the list it was handed.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per item, showing its name. A tap reports the item through OnSelected.
 */
public abstract class FM_List_Adapter<T> extends RecyclerView.Adapter<FM_List_Adapter.ViewHolder> {

	/**
	 * The caller's list itself is kept, so items the caller adds or removes show up as rows once
	 * the adapter is notified.
	 */
	private final ArrayList<T> mItems;

	protected FM_List_Adapter(ArrayList<T> inItems) {
		mItems = inItems;
	}

	protected abstract String GetName(T inItem);

	protected abstract void OnSelected(T inItem);

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup inParent, int inViewType) {
		// The root of fm_list_item must be a TextView, or this cast fails.
		return new ViewHolder((TextView) LayoutInflater.from(inParent.getContext()).inflate(R.layout.fm_list_item, inParent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder inHolder, int inPosition) {
		// The item is final so the listener keeps this row's item. A recycled holder gets a new
		// listener on each bind, which replaces the one from its earlier position.
		final T item = mItems.get(inPosition);
		inHolder.mText.setText(GetName(item));
		inHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View inView) {
				OnSelected(item);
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
