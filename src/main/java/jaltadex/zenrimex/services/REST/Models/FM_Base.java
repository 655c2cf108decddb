/*
 * Supplies the typed readers that each of these model constructors uses to take one key from a
 * JSON object. Every reader first checks that the key exists and is not JSON null. The numeric,
 * boolean, Guid and date readers also require the value's text to be non-empty before converting
 * it. When a check fails, the reader returns a fixed default instead of throwing, but conversion
 * failures from the JSON library still surface as JSONException.
 */
package jaltadex.zenrimex.services.REST.Models;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XMLConvert;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FM_Base {

	protected long GetLong(JSONObject inObject, String inName)
			throws JSONException {
		// -1 is the default here and in GetInt and GetDouble, so a stored -1 looks the same as a
		// missing key; for example, {"Size": ""} yields -1.
		return (inObject.has(inName) && !inObject.isNull(inName) && !DotNetToJavaStringHelper
				.isNullOrEmpty(inObject.getString(inName))) ? inObject
				.getLong(inName) : -1;
	}

	protected int GetInt(JSONObject inObject, String inName)
			throws JSONException {
		return (inObject.has(inName) && !inObject.isNull(inName) && !DotNetToJavaStringHelper
				.isNullOrEmpty(inObject.getString(inName))) ? inObject
				.getInt(inName) : -1;
	}

	protected double GetDouble(JSONObject inObject, String inName)
			throws JSONException {
		return (inObject.has(inName) && !inObject.isNull(inName) && !DotNetToJavaStringHelper
				.isNullOrEmpty(inObject.getString(inName))) ? inObject
				.getDouble(inName) : -1;
	}

	protected String GetString(JSONObject inObject, String inName)
			throws JSONException {
		// No emptiness check is needed here, because an empty string is already the default.
		return (inObject.has(inName) && !inObject.isNull(inName)) ? inObject
				.getString(inName) : "";
	}

	protected boolean GetBoolean(JSONObject inObject, String inName)
			throws JSONException {
		return (inObject.has(inName) && !inObject.isNull(inName) && !DotNetToJavaStringHelper
				.isNullOrEmpty(inObject.getString(inName))) ? inObject
				.getBoolean(inName) : false;
	}

	protected Guid GetGuid(JSONObject inObject, String inName)
			throws JSONException {
		// The key's text goes to the Guid constructor; a missing, null or empty value gives
		// Guid.Empty.
		return (inObject.has(inName)
				&& !inObject.isNull(inName)
				&& !DotNetToJavaStringHelper.isNullOrEmpty(inObject
						.getString(inName))) ? new Guid(
				inObject.getString(inName)) : Guid.Empty;
	}

	protected Date GetDate(JSONObject inObject, String inName)
			throws JSONException {
		// Returns null on a missing, null or empty value, so callers must check for null before
		// using the date.
		return (inObject.has(inName) && !inObject.isNull(inName) && !DotNetToJavaStringHelper
				.isNullOrEmpty(inObject.getString(inName))) ? XMLConvert
				.StringToDate(inObject.getString(inName)) : null;
	}

	protected JSONArray GetJSONArray(JSONObject inObject, String inName)
			throws JSONException {
		// Returns null rather than an empty array, so callers test for null before reading the
		// length.
		return (inObject.has(inName) && !inObject.isNull(inName)) ? inObject
				.getJSONArray(inName) : null;
	}
}
