package jaltadex.zenrimex.FieldworkManagement;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jaltadex.zenrimex.services.REST.Models.FM_Project;

import java.util.ArrayList;

/**
 * One row per project, showing its name. A tap reports the project to the listener.
 */
public class FM_Projects_Adapter extends RecyclerView.Adapter<FM_Projects_Adapter.ViewHolder> {

	private final ArrayList<FM_Project> mItems;
	/** Null once the fragment that created this adapter is detached. */
	private final FM_Projects_Fragment.OnProjectSelected mListener;

	public FM_Projects_Adapter(ArrayList<FM_Project> inItems, FM_Projects_Fragment.OnProjectSelected inListener) {
		mItems = inItems;
		mListener = inListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup inParent, int inViewType) {
		return new ViewHolder((TextView) LayoutInflater.from(inParent.getContext()).inflate(R.layout.fm_list_item, inParent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder inHolder, int inPosition) {
		final FM_Project item = mItems.get(inPosition);
		inHolder.mText.setText(item.ProjectName);
		inHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View inView) {
				if (mListener != null) {
					mListener.onProjectSelected(item);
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
