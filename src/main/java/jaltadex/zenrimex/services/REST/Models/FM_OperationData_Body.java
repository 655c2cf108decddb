/*
 * Parses an operation-data payload into a PII flag, an XML string and two lists. Entries of the
 * SADataURLs and Buckets arrays become SADataLink and FM_OperationData_Bucket objects, kept in
 * array order. Each list is created only when its array is present and non-empty.
 */
package jaltadex.zenrimex.services.REST.Models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FM_OperationData_Body extends FM_Base {
	public boolean AllowPII;
	public String XML;
	public ArrayList<SADataLink> URLs;
	public ArrayList<FM_OperationData_Bucket> Buckets;

	public FM_OperationData_Body(JSONObject inObject) throws JSONException {
		{
			this.AllowPII = GetBoolean(inObject, "AllowPII");
			this.XML = GetString(inObject, "XML");

			JSONArray links = GetJSONArray(inObject, "SADataURLs");
			// URLs stays null when the array is absent or empty; for example, "SADataURLs": []
			// leaves it null, so readers must check for null rather than for an empty list.
			if (links!=null && links.length() > 0) {
				URLs = new ArrayList<SADataLink>(links.length());
				for (int i = 0; i < links.length(); i++) {
					this.URLs.add(new SADataLink(links.getJSONObject(i)));
				}
			}

			JSONArray buckets = GetJSONArray(inObject, "Buckets");
			if (buckets!=null && buckets.length() > 0) {
				Buckets = new ArrayList<FM_OperationData_Bucket>(buckets
						.length());
				for (int i = 0; i < buckets.length(); i++) {
					this.Buckets.add(new FM_OperationData_Bucket(buckets
							.getJSONObject(i)));
				}
			}

		}
	}

	public static class SADataLink extends FM_Base {
		public int SubjectID;
		public String DataURL;
		public int SubjectVersionPlusOne;

		/**
		 * The constructor is package-private, so only code in this package can build a link from
		 * JSON.
		 */
		SADataLink(JSONObject inObject) throws JSONException {
			this.SubjectID = GetInt(inObject, "SubjectID");
			this.DataURL = GetString(inObject, "DataURL");
			this.SubjectVersionPlusOne = GetInt(inObject,
					"SubjectVersionPlusOne");
		}
	}
}
