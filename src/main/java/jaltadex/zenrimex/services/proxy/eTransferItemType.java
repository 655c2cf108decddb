package jaltadex.zenrimex.services.proxy;

/**
 * Kinds of download items. Last is the number of kinds.
 */
public enum eTransferItemType {
	SubjectAnswerDataURL(0),
	AttachmentURL(1),
	Last(2),
	;

	private int intValue;

	private eTransferItemType(int value) {
		intValue = value;
	}

	public int getValue() {
		return intValue;
	}
}
