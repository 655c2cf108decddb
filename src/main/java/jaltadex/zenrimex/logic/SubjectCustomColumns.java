package jaltadex.zenrimex.logic;

import java.util.EnumMap;

/**
 * A subject's extra field values.
 */
public class SubjectCustomColumns {
	/**
	 * An extra field is shown when the survey enables it: bit SubFlag of the long property Flag, or
	 * the boolean property Flag when SubFlag is -1. UIPartsSubType is the survey's UI part key of
	 * its caption.
	 */
	public enum eInterviewExtraField {
		CustomData1(SurveyInternalProps.eColumns.ExtraFields, 1, false),
		CustomData2(SurveyInternalProps.eColumns.ExtraFields, 2, false),
		CustomDataPII1(SurveyInternalProps.eColumns.ShowPIIFields, -1, true);

		public final SurveyInternalProps.eColumns Flag;
		public final int SubFlag;
		public final boolean IsPII;
		public final String UIPartsSubType;

		eInterviewExtraField(SurveyInternalProps.eColumns inFlag, int inSubFlag, boolean inIsPII) {
			Flag = inFlag;
			SubFlag = inSubFlag;
			IsPII = inIsPII;
			UIPartsSubType = name();
		}
	}

	private final EnumMap<eInterviewExtraField, String> mValues = new EnumMap<>(eInterviewExtraField.class);

	/**
	 * The field's value, null when it has none.
	 */
	public String GetString(eInterviewExtraField inField) {
		return mValues.get(inField);
	}

	void Set(eInterviewExtraField inField, String inValue) {
		mValues.put(inField, inValue);
	}

	public void Clear(eInterviewExtraField inField) {
		mValues.remove(inField);
	}
}
