/*
 * HTTP helpers over HttpURLConnection that report errors through RefObject out values. GetMethod
 * and SendMethod both go through Execute. Execute applies the options' timeouts and headers, then
 * the extra headers, then Accept-Encoding, and writes a body only for POST. It then reads the
 * success or error stream, gunzipping it when the answer says gzip. DownloadFromUrl streams a 2xx
 * answer into a file, and both it and Execute disconnect their connection in a finally block.
 */
package jaltadex.zenrimex.services.helpers;

import jaltadex.zenrimex.compatability.RefObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicStatusLine;

/**
 * HTTP calls. On failure they return false with outError set; GetMethod and SendMethod also set
 * outStatus on every failure: the server's status line, or code 0 with the message of a network error.
 */
public class WebUtils {

	/**
	 * GETs inURL. inOptions may be null (no headers, default timeouts). With inUseCompression a gzip
	 * answer is asked for and decompressed.
	 */
	public static boolean GetMethod(String inURL, boolean inUseCompression, IWebServiceOptionsBase inOptions, RefObject<String> outReturnedValue,
			RefObject<String> outError, RefObject<StatusLine> outStatus, RefObject<String> outContentType) {
		// A null body keeps Execute on GET; the fresh RefObject takes the gzip flag that GetMethod
		// does not hand back.
		return Execute(inURL, null, false, null, inUseCompression, inOptions, outReturnedValue, outError, outStatus, outContentType, new RefObject<Boolean>(null));
	}

	/**
	 * POSTs inParams as the UTF-8 JSON body, gzipped when inCompressRequest. inExtraHeaders (may be
	 * null) are sent besides the options' headers. outIsDecompressed tells whether the answer was gzip.
	 */
	public static boolean SendMethod(String inURL, JSONParams inParams, boolean inCompressRequest, IVariablesBase inExtraHeaders, boolean inUseCompression,
			IWebServiceOptionsBase inOptions, RefObject<String> outReturnedValue, RefObject<String> outError, RefObject<StatusLine> outStatus,
			RefObject<String> outContentType, RefObject<Boolean> outIsDecompressed) {
		// inParams is dereferenced here, outside Execute's try, so a null one throws instead of
		// setting outError.
		return Execute(inURL, inParams.toString().getBytes(StandardCharsets.UTF_8), inCompressRequest, inExtraHeaders, inUseCompression, inOptions,
				outReturnedValue, outError, outStatus, outContentType, outIsDecompressed);
	}

	/**
	 * Plain GET (no authentication) of inURL into inFile.
	 */
	public static boolean DownloadFromUrl(String inURL, File inFile, RefObject<String> outError) {
		boolean retVal = false;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(inURL).openConnection();
			int code = connection.getResponseCode();
			// Any code outside 200-299 fails, e.g. 404 with reason Not Found gives outError "404
			// Not Found" and writes no file.
			if (code < 200 || code >= 300) {
				outError.argvalue = code + " " + connection.getResponseMessage();
			} else {
				OutputStream out = new FileOutputStream(inFile);
				try {
					Copy(connection.getInputStream(), out);
				} finally {
					out.close();
				}
				retVal = true;
			}
		} catch (Exception ex) {
			outError.argvalue = GetMessage(ex);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return retVal;
	}

	/**
	 * GET when inBody is null, else POST of inBody.
	 */
	private static boolean Execute(String inURL, byte[] inBody, boolean inCompressRequest, IVariablesBase inExtraHeaders, boolean inUseCompression,
			IWebServiceOptionsBase inOptions, RefObject<String> outReturnedValue, RefObject<String> outError, RefObject<StatusLine> outStatus,
			RefObject<String> outContentType, RefObject<Boolean> outIsDecompressed) {
		boolean retVal = false;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(inURL).openConnection();
			// setRequestProperty replaces a value of the same name, so the extra headers set next
			// win over the options' headers; the one timeout value serves both connect and read.
			if (inOptions != null) {
				connection.setConnectTimeout(inOptions.getWebServiceConnectionTimeout());
				connection.setReadTimeout(inOptions.getWebServiceConnectionTimeout());
				connection.setRequestProperty("Content-Type", inOptions.getContentType());
				SetHeaders(connection, inOptions.getHeaders());
			}
			SetHeaders(connection, inExtraHeaders);
			// Set after both header sets, so it overrides any Accept-Encoding they carried.
			connection.setRequestProperty("Accept-Encoding", inUseCompression ? "gzip" : "identity");
			if (inBody != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				if (inCompressRequest) {
					// Must precede getOutputStream: request headers can no longer be changed once
					// the connection has been opened for writing.
					connection.setRequestProperty("Content-Encoding", "gzip");
				}
				OutputStream out = inCompressRequest ? new GZIPOutputStream(connection.getOutputStream()) : connection.getOutputStream();
				out.write(inBody);
				// Closing the GZIPOutputStream writes the gzip trailer; the compressed body is
				// only complete after this.
				out.close();
			}
			int code = connection.getResponseCode();
			boolean success = code >= 200 && code < 300;
			outStatus.argvalue = new BasicStatusLine(HttpVersion.HTTP_1_1, code, connection.getResponseMessage());
			// Set for failures too, so an error body sent as gzip is also decompressed.
			outIsDecompressed.argvalue = "gzip".equalsIgnoreCase(connection.getContentEncoding());
			// getErrorStream can return null, e.g. when the error answer has no body, hence the
			// check below.
			InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
			String text = "";
			if (in != null) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				Copy(outIsDecompressed.argvalue ? new GZIPInputStream(in) : in, body);
				// Decoded as UTF-8 whatever charset the Content-Type names.
				text = new String(body.toByteArray(), StandardCharsets.UTF_8);
			}
			if (success) {
				outReturnedValue.argvalue = text;
				outContentType.argvalue = connection.getContentType();
			} else {
				// A 500 with an empty body gives its reason phrase, such as "Internal Server
				// Error".
				outError.argvalue = text.length() > 0 ? text : connection.getResponseMessage();
			}
			retVal = success;
		} catch (Exception ex) {
			// Replaces any status already set: a 200 answer whose gzip body fails to decode ends
			// here with code 0 and the decoder's message.
			outStatus.argvalue = new BasicStatusLine(HttpVersion.HTTP_1_1, 0, GetMessage(ex));
			outError.argvalue = GetMessage(ex);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return retVal;
	}

	private static void SetHeaders(HttpURLConnection inConnection, IVariablesBase inHeaders) {
		if (inHeaders != null) {
			for (String name : inHeaders.getNames()) {
				inConnection.setRequestProperty(name, inHeaders.GetValue(name));
			}
		}
	}

	/**
	 * Copies inFrom to inTo and closes inFrom.
	 */
	private static void Copy(InputStream inFrom, OutputStream inTo) throws IOException {
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the stream; n can be smaller than the buffer, so only n
		// bytes are written.
		for (int n; (n = inFrom.read(buffer)) != -1; ) {
			inTo.write(buffer, 0, n);
		}
		// inTo stays open; closing it is the caller's job.
		inFrom.close();
	}

	private static String GetMessage(Exception inEx) {
		// Exceptions without a message fall back to toString, which starts with the class name.
		return inEx.getMessage() != null ? inEx.getMessage() : inEx.toString();
	}
}
