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
		CustomData3(SurveyInternalProps.eColumns.ExtraFields, 4, false),
		CustomData4(SurveyInternalProps.eColumns.ExtraFields, 8, false),
		CustomData5(SurveyInternalProps.eColumns.ExtraFields, 16, false),
		CustomData6(SurveyInternalProps.eColumns.ExtraFields, 32, false),
		CustomDataInt1(SurveyInternalProps.eColumns.ExtraFields, 64, false),
		CustomDataInt2(SurveyInternalProps.eColumns.ExtraFields, 128, false),
		CustomDataInt3(SurveyInternalProps.eColumns.ExtraFields, 256, false),
		CustomDataInt4(SurveyInternalProps.eColumns.ExtraFields, 512, false),
		CustomDataInt5(SurveyInternalProps.eColumns.ExtraFields, 1024, false),
		CustomDataInt6(SurveyInternalProps.eColumns.ExtraFields, 2048, false),
		CustomDataPII1(SurveyInternalProps.eColumns.ShowPIIFields, -1, true),
		CustomDataPII2(SurveyInternalProps.eColumns.ShowPIIFields, -1, true),
		CustomDataPII3(SurveyInternalProps.eColumns.ShowPIIFields, -1, true),
		CustomDataPIIInt1(SurveyInternalProps.eColumns.ShowPIIFields, -1, true),
		CustomDataPIIInt2(SurveyInternalProps.eColumns.ShowPIIFields, -1, true),
		CustomDataPIIInt3(SurveyInternalProps.eColumns.ShowPIIFields, -1, true);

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
