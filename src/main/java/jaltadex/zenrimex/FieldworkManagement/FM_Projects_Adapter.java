package jaltadex.zenrimex.FieldworkManagement;

import jaltadex.zenrimex.services.REST.Models.FM_Project;

import java.util.ArrayList;

/**
 * One row per project, showing its name. A tap reports the project to the listener.
 */
public class FM_Projects_Adapter extends FM_List_Adapter<FM_Project> {

	/**
	 * Null once the fragment that created this adapter is detached.
	 */
	private final FM_Projects_Fragment.OnProjectSelected mListener;

	public FM_Projects_Adapter(ArrayList<FM_Project> inItems, FM_Projects_Fragment.OnProjectSelected inListener) {
		super(inItems);
		mListener = inListener;
	}

	@Override
	protected String GetName(FM_Project inItem) {
		return inItem.ProjectName;
	}

	@Override
	protected void OnSelected(FM_Project inItem) {
		if (mListener != null) {
			mListener.onProjectSelected(inItem);
		}
	}
}
