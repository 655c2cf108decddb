package jaltadex.zenrimex.logic.server_client_enums;

/**
 * Second organisation flag mask, a long.
 */
public enum eOrgFlags2 {
	None(0),
	;
	private final long mValue;

	private eOrgFlags2(long inValue) {
		mValue = inValue;
	}

	public long getValue() {
		return mValue;
	}
}
