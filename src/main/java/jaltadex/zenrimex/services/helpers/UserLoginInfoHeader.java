package jaltadex.zenrimex.services.helpers;

import jaltadex.zenrimex.compatability.Guid;

/**
 * The logged-in user's identity, written as the &lt;Header&gt; of XML requests (see XMLParams).
 */
public class UserLoginInfoHeader {
	final String mOrgName;
	final String mUserName;
	final String mPassword;
	final int mDeviceIndex;
	final String mClientVersion;
	final int mSID;

	/**
	 * A blank header: empty strings and -1 for the device index and SID.
	 */
	public UserLoginInfoHeader() {
		this("", "", "", null, -1, "", -1, 0);
	}

	/**
	 * inDeviceID and inFlags are not part of the header this client writes, so they are not kept.
	 */
	public UserLoginInfoHeader(String inOrgName, String inUserName, String inPassword, Guid inDeviceID, int inDeviceIndex, String inClientVersion, int inSID, int inFlags) {
		mOrgName = inOrgName;
		mUserName = inUserName;
		mPassword = inPassword;
		mDeviceIndex = inDeviceIndex;
		mClientVersion = inClientVersion;
		mSID = inSID;
	}

	public String GetPassword() {
		return mPassword;
	}
}
