package jaltadex.zenrimex.services.helpers;

/**
 * Per-call options of a web service request, read by WebUtils.
 */
public interface IWebServiceOptionsBase {
	String getContentType();

	IVariablesBase getHeaders();

	/**
	 * Used as both the connect and the read timeout, in milliseconds.
	 */
	int getWebServiceConnectionTimeout();
}
