package jaltadex.zenrimex.services.helpers;

import jaltadex.zenrimex.compatability.XMLConvert;

/**
 * Builds an XML request: a root element named after the method, starting with the login header.
 * Attribute arguments are name/value pairs; a null value leaves the attribute out.
 */
public class XMLParams {
	private final StringBuilder mXML = new StringBuilder();
	private final String mMethodName;

	public XMLParams(UserLoginInfoHeader inHeader, String inMethodName) {
		mMethodName = inMethodName;
		StartElement(inMethodName);
		AddElement("Header", null, "OrgName", inHeader.mOrgName, "UserName", inHeader.mUserName, "ClientVersion", inHeader.mClientVersion,
				"DeviceIndex", XMLConvert.ToString(inHeader.mDeviceIndex), "SID", XMLConvert.ToString(inHeader.mSID), "Password", inHeader.mPassword);
	}

	public void StartElement(String inName, String... inAttributes) {
		WriteTag(inName, inAttributes, ">");
	}

	public void EndElement(String inName) {
		mXML.append("</").append(inName).append('>');
	}

	/**
	 * An element with text, or an empty element (&lt;name .../&gt;) when inText is null.
	 */
	public void AddElement(String inName, String inText, String... inAttributes) {
		if (inText == null) {
			WriteTag(inName, inAttributes, "/>");
		} else {
			WriteTag(inName, inAttributes, ">");
			mXML.append(Escape(inText));
			EndElement(inName);
		}
	}

	/**
	 * Closes the root element and returns the document text.
	 */
	public String endDocument() {
		EndElement(mMethodName);
		return mXML.toString();
	}

	private void WriteTag(String inName, String[] inAttributes, String inEnd) {
		mXML.append('<').append(inName);
		for (int i = 0; i < inAttributes.length; i += 2) {
			if (inAttributes[i + 1] != null) {
				mXML.append(' ').append(inAttributes[i]).append("=\"").append(Escape(inAttributes[i + 1])).append('"');
			}
		}
		mXML.append(inEnd);
	}

	private static String Escape(String inText) {
		return inText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
