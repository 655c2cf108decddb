/*
 * Represents a surveyor or a surveyor group, built either directly from values or from a JSON
 * object, and shown to users by its name.
 */
package jaltadex.zenrimex.services.REST.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class FM_Surveyor extends FM_Base {

	public String ID;
	public String Name;
	public boolean IsGroup;

	public FM_Surveyor(String inID, String inName, boolean inIsGroup) {
		ID = inID;
		Name = inName;
		IsGroup = inIsGroup;
	}

	public FM_Surveyor(JSONObject inObject) throws JSONException {
		ID = GetString(inObject, "ID");
		Name = GetString(inObject, "Name");
		IsGroup = GetBoolean(inObject, "IsGroup");
	}

	@Override
	// Display to user
	public String toString() {
		// Name is returned as is, so a null Name yields null here.
		return Name;
	}
}
