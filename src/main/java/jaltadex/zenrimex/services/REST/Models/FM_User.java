/*
 * Holds user account data parsed from a JSON object: upgrade flags and URL, a map URL, user and
 * organisation IDs, names, organisation rights and flag fields, and a user type.
 */
package jaltadex.zenrimex.services.REST.Models;

import jaltadex.zenrimex.services.proxy.eUserType;

import org.json.JSONException;
import org.json.JSONObject;

public class FM_User extends FM_Base {

	public boolean MustUpgrade;
	public boolean HasUpgrade;
	public String UpgradeURL;
	public String GMapURL;
	public String UserID;
	public String OrgID;
	public String UserName;
	public String FirstName;
	public String LastName;
	public int OrgPropsRights;
	public int OrgPropsFlags;
	/**
	 * Read with GetLong, so this field holds 64 bits, where the two organisation fields above hold
	 * 32.
	 */
	public long OrgPropsFlags2;
    public eUserType UserType;


    /**
     * Leaves every field at its Java default of false, null or 0, including a null UserType.
     */
    public FM_User() {}

	public FM_User(JSONObject inObject) throws JSONException {
		MustUpgrade = GetBoolean(inObject, "MustUpgrade");
		HasUpgrade = GetBoolean(inObject, "HasUpgrade");
		UpgradeURL = GetString(inObject, "UpgradeURL");
		GMapURL = GetString(inObject, "GMapURL");
		UserID = GetString(inObject, "UserID");
		OrgID = GetString(inObject, "OrgID");
		UserName = GetString(inObject, "UserName");
		FirstName = GetString(inObject, "FirstName");
		LastName = GetString(inObject, "LastName");
		OrgPropsRights = GetInt(inObject, "OrgPropsRights");
		OrgPropsFlags = GetInt(inObject, "OrgPropsFlags");
		OrgPropsFlags2 = GetLong(inObject, "OrgPropsFlags2");
        // The integer from the JSON is mapped through eUserType.forValue; what an unknown value
        // yields depends on that method.
        UserType = eUserType.forValue(GetInt(inObject,"UserType"));
	}
}
