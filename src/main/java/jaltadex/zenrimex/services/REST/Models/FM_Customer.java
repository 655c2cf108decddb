/*
 * Reads a customer's ID and Name from the CustomerID and CustomerName keys, each defaulting to an
 * empty string.
 */
package jaltadex.zenrimex.services.REST.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class FM_Customer extends FM_Base {

	public String ID;
	public String Name;


	public FM_Customer(JSONObject inObject) throws JSONException {
		{
			this.ID = GetString(inObject, "CustomerID");
			this.Name = GetString(inObject, "CustomerName");
		}
	}
}
