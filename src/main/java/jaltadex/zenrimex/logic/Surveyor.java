package jaltadex.zenrimex.logic;

/**
 * The logged-in user the survey logic works for. Its values are not kept.
 */
public class Surveyor {
	public Surveyor(String inUserName, String inOrgID, String inUserID) {
	}
}
