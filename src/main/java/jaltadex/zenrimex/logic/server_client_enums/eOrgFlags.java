/*
 * Bit values of organisation flags; getValue gives each constant's mask, None being 0.
 */
package jaltadex.zenrimex.logic.server_client_enums;

/**
 * Organisation flags (bit mask).
 */
public enum eOrgFlags {
	None(0),
	ClientUseHTTPS(1),
	;
	private final int mValue;

	private eOrgFlags(int inValue) {
		mValue = inValue;
	}

	public int getValue() {
		return mValue;
	}
}
