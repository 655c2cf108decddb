package jaltadex.zenrimex.services.helpers;

import jaltadex.zenrimex.compatability.Guid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON object body of a POST. toString() gives the body text.
 */
public class JSONParams {
	private final JSONObject mParams = new JSONObject();

	/**
	 * The method is named by the URL, so inMethodName is not written into the body.
	 */
	public JSONParams(String inMethodName) {
	}

	/**
	 * A Guid is sent as its string form.
	 */
	public void put(String inName, Object inValue) throws JSONException {
		mParams.put(inName, inValue instanceof Guid ? inValue.toString() : inValue);
	}

	@Override
	public String toString() {
		return mParams.toString();
	}
}
