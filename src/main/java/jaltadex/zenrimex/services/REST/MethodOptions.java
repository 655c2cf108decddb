/*
 * Holds the settings for one kind of web-service call: a content type (text/html by default), a
 * connection timeout (30000 milliseconds by default) and a header collection. The collection gets
 * a Basic Authorization entry only when the constructor receives a non-empty credential.
 */
package jaltadex.zenrimex.services.REST;

import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.services.helpers.IVariablesBase;
import jaltadex.zenrimex.services.helpers.IWebServiceOptionsBase;

public class MethodOptions implements IWebServiceOptionsBase {
	private String mContentType = "text/html";
	private int mTimeOut = 30000;
	private VariablesImpl mHeaders = new VariablesImpl();

	/**
	 * The credential must already be encoded, because it is only prefixed with "Basic ". A null or
	 * empty value leaves the headers empty.
	 */
	public MethodOptions(String inAuthorization) {
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inAuthorization)) {
			mHeaders.SetValue("Authorization", "Basic " + inAuthorization);
		}
	}

	public String getContentType() {
		return mContentType;
	}

	public void setContentType(String inContentType) {
		mContentType = inContentType;
	}

	/**
	 * Returns the field itself, so headers added by a caller change this object.
	 */
	public IVariablesBase getHeaders() {
		return mHeaders;
	}

	public void setWebServiceConnectionTimeout(int inTimeOutMilliSec) {
		mTimeOut = inTimeOutMilliSec;
	}

	public int getWebServiceConnectionTimeout() {
		return mTimeOut;
	}
}
