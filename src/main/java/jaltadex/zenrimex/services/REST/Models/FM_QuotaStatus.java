/*
 * Holds one quota reading parsed from a JSON object: a user name, a bucket name and ID, and two
 * integer counts, Current and Target, each read from a same-named key.
 */
package jaltadex.zenrimex.services.REST.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class FM_QuotaStatus extends FM_Base {
    public String UserName;
    public String BucketName;
    public int Current;
    public int Target;
    public int BucketID;

    public FM_QuotaStatus(JSONObject inObject) throws JSONException {
        UserName = GetString(inObject, "UserName");
        BucketName = GetString(inObject, "BucketName");
        Current = GetInt(inObject, "Current");
        Target = GetInt(inObject, "Target");
        BucketID = GetInt(inObject, "BucketID");
    }
}
