/*
 * Bit values of standard organisation rights; only None, mask 0, is declared.
 */
package jaltadex.zenrimex.logic.server_client_enums;

/**
 * Standard organisation rights (bit mask).
 */
public enum eStdOrgRights {
	None(0),
	;
	private final int mValue;

	private eStdOrgRights(int inValue) {
		mValue = inValue;
	}

	public int getValue() {
		return mValue;
	}
}
