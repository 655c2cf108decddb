/*
 * Reads a bucket's BucketID and SubjectID, each -1 when the key is absent, null or empty.
 */
package jaltadex.zenrimex.services.REST.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class FM_OperationData_Bucket extends FM_Base{
	public int BucketID;
	public int SubjectID;


	public FM_OperationData_Bucket(JSONObject inObject) throws JSONException {
		
		this.BucketID=GetInt(inObject,"BucketID");	
		this.SubjectID=GetInt(inObject,"SubjectID");	
		
	}
}
