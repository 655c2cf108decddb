package jaltadex.zenrimex.logic;

/**
 * The logged-in user the survey logic works for.
 */
public class Surveyor {
	public final String mUserName;
	public final String mOrgID;
	public final String mUserID;

	public Surveyor(String inUserName, String inOrgID, String inUserID) {
		mUserName = inUserName;
		mOrgID = inOrgID;
		mUserID = inUserID;
	}
}
