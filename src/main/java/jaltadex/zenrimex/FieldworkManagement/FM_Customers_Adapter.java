package jaltadex.zenrimex.FieldworkManagement;

import jaltadex.zenrimex.services.REST.Models.FM_Customer;

import java.util.ArrayList;

/**
 * One row per customer, showing its name. A tap reports the customer to the listener.
 */
public class FM_Customers_Adapter extends FM_List_Adapter<FM_Customer> {

	/**
	 * Null once the fragment that created this adapter is detached.
	 */
	private final FM_Customers_Fragment.OnCustomerSelected mListener;

	public FM_Customers_Adapter(ArrayList<FM_Customer> inItems, FM_Customers_Fragment.OnCustomerSelected inListener) {
		super(inItems);
		mListener = inListener;
	}

	@Override
	protected String GetName(FM_Customer inItem) {
		return inItem.Name;
	}

	@Override
	protected void OnSelected(FM_Customer inItem) {
		if (mListener != null) {
			mListener.onCustomerSelected(inItem);
		}
	}
}
