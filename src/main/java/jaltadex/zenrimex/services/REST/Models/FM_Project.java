/*
 * Holds a project's customer ID, project ID and name, built from explicit values or from the
 * CustomerID, ProjectID and ProjectName keys of a JSON object.
 */
package jaltadex.zenrimex.services.REST.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class FM_Project extends FM_Base {

	public String ProjectID;
	public String ProjectName;
	public String CustomerID;

	public FM_Project(String inCustomerID, String inProjectID, String inName) {
		this.CustomerID = inCustomerID;
		this.ProjectID = inProjectID;
		this.ProjectName = inName;
	}

	public FM_Project(JSONObject inObject) throws JSONException {
		this.CustomerID = GetString(inObject, "CustomerID");
		this.ProjectID = GetString(inObject, "ProjectID");
		this.ProjectName = GetString(inObject, "ProjectName");
	}
}
