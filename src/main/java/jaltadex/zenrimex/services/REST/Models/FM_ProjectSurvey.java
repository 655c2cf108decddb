/*
 * Pairs a survey's XML text with its header, which is parsed from the nested Header object; the
 * no-argument constructor leaves both null.
 */
package jaltadex.zenrimex.services.REST.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class FM_ProjectSurvey extends FM_Base {
	public FM_ProjectSurveyHeader Header;
	public String XML;

	public FM_ProjectSurvey(JSONObject inObject) throws JSONException {
		this.XML = GetString(inObject, "XML");
		// org.json's getJSONObject throws JSONException when Header is absent or is not an object.
		this.Header = new FM_ProjectSurveyHeader(inObject.getJSONObject("Header"));
	}

	public FM_ProjectSurvey() {
	}
}
