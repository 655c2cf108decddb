package jaltadex.zenrimex.logic.server_client_enums;

/**
 * Flags of a result attachment (bit mask).
 */
public enum eResultAttachmentFlags {
	IsDataRemoved(1),
	IsSilentRecording(2),
	;
	private final int mValue;

	private eResultAttachmentFlags(int inValue) {
		mValue = inValue;
	}

	public int getValue() {
		return mValue;
	}
}
