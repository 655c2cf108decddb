/*
 * Lists the column kinds an operations grid can show, each tied to a string resource id for its
 * label, and converts between a constant, its numeric value and its name. Each constant's numeric
 * value is its declaration position. The constructor records every constant in a shared map keyed
 * by that number, which forValue reads back. GetOpGridColumnType turns a text name into a constant
 * and falls back to the final constant Last for any name that does not match, which callers can
 * treat as no column.
 */
package jaltadex.zenrimex.FieldworkManagement.Helpers;

import jaltadex.zenrimex.FieldworkManagement.R;

import java.util.HashMap;

public enum eOpGridColumnType
{
	// Check if they have a resource definition!!!!  
	SubjectID(R.string.eOpGridColumnType_SubjectID),
	SurveyID(R.string.eOpGridColumnType_SurveyID),
	SurveyName(R.string.eOpGridColumnType_SurveyName),
	SurveyorName(R.string.eOpGridColumnType_SurveyorName),
	UserID(R.string.eOpGridColumnType_UserID),
	StatusName(R.string.eOpGridColumnType_StatusName),
	OrigUTCMins(R.string.eOpGridColumnType_OrigUTCMins),
	SubmitTime(R.string.eOpGridColumnType_SubmitTime),
	UploadTime(R.string.eOpGridColumnType_UploadTime),
	TimeStamp(R.string.eOpGridColumnType_TimeStamp),
	VisitStart(R.string.eOpGridColumnType_VisitStart),
	VisitEnd(R.string.eOpGridColumnType_VisitEnd),
	RunningIndex(R.string.eOpGridColumnType_RunningIndex),
	DisplayDeviceIndex(R.string.eOpGridColumnType_DisplayDeviceIndex),
	SurveyDisplayDeviceIndex(R.string.eOpGridColumnType_SurveyDisplayDeviceIndex),
	SurveyLatestVersion(R.string.eOpGridColumnType_SurveyLatestVersion),
	Test(R.string.eOpGridColumnType_Test),
	Durtaion(R.string.eOpGridColumnType_Durtaion),
	ClientDuration(R.string.eOpGridColumnType_ClientDuration),
	Attachments(R.string.eOpGridColumnType_Attachments),
	Latitude(R.string.eOpGridColumnType_Latitude),
	Longitude(R.string.eOpGridColumnType_Longitude),
	Version(R.string.eOpGridColumnType_Version),
	SurveyVersion(R.string.eOpGridColumnType_SurveyVersion),
	IsFiltered(R.string.eOpGridColumnType_IsFiltered),
	LocationStoreID(R.string.eOpGridColumnType_LocationStoreID),
	LocationName(R.string.eOpGridColumnType_LocationName),
	RoundID(R.string.eOpGridColumnType_RoundID),
	RoundName(R.string.eOpGridColumnType_RoundName),
	ScenarioID(R.string.eOpGridColumnType_ScenarioID),
	ScenarioName(R.string.eOpGridColumnType_ScenarioName),
	ExtRefNum(R.string.eOpGridColumnType_ExtRefNum),
	Score(R.string.eOpGridColumnType_Score),
	QAScore(R.string.eOpGridColumnType_QAScore),
	UserUnique(R.string.eOpGridColumnType_UserUnique),
	Name(R.string.eOpGridColumnType_Name),
	SubSubjStoreID(R.string.eOpGridColumnType_SubSubjStoreID),
	SubjStoreID(R.string.eOpGridColumnType_SubjStoreID),
	SubjectData(R.string.eOpGridColumnType_SubjectData),
	ExtUserID(R.string.eOpGridColumnType_ExtUserID),
	ClientData(R.string.eOpGridColumnType_ClientData),
	FreeScenarioName(R.string.eOpGridColumnType_FreeScenarioName),
	ChildSubejctCount(R.string.eOpGridColumnType_ChildSubejctCount),
	LocationIDOrNum(R.string.eOpGridColumnType_LocationIDOrNum),
	TaskID(R.string.eOpGridColumnType_TaskID),
	ReviewTime(R.string.eOpGridColumnType_ReviewTime),
	ReviewerUserName(R.string.eOpGridColumnType_ReviewerUserName),
	HistoryActions(R.string.eOpGridColumnType_HistoryActions),
	CompletedAttachmnets(R.string.eOpGridColumnType_CompletedAttachmnets),
	PendingAttachments(R.string.eOpGridColumnType_PendingAttachments),
	LinkfiedAttachments(R.string.eOpGridColumnType_LinkfiedAttachments),
	ArchivedAttachments(R.string.eOpGridColumnType_ArchivedAttachments),
	DeletedAttachments(R.string.eOpGridColumnType_DeletedAttachments),
	SurveyorComment(R.string.eOpGridColumnType_SurveyorComment),
	ReviewerComment(R.string.eOpGridColumnType_ReviewerComment),
	DeviceID(R.string.eOpGridColumnType_DeviceID),
	DeviceIMEI(R.string.eOpGridColumnType_DeviceIMEI),
	QualityControlFlag(R.string.eOpGridColumnType_QualityControlFlag),
	QualityControlComment(R.string.eOpGridColumnType_QualityControlComment),
	LastModifiedTime(R.string.eOpGridColumnType_LastModifiedTime),
	LastModifiedUserName(R.string.eOpGridColumnType_LastModifiedUserName),
	SupervisorState(R.string.eOpGridColumnType_SupervisorState),
	SupervisorComment(R.string.eOpGridColumnType_SupervisorComment),
	ClientSTGVersion(R.string.eOpGridColumnType_ClientSTGVersion),
	LastModifiedMediaTime(R.string.eOpGridColumnType_LastModifiedMediaTime),
	MediaUploadedTime(R.string.eOpGridColumnType_MediaUploadedTime),
	BatteryLevel(R.string.eOpGridColumnType_BatteryLevel),
	DeviceModel(R.string.eOpGridColumnType_DeviceModel),
	ClockChangeMidRun(R.string.eOpGridColumnType_ClockChangeMidRun),
	AttemptsPerCompletedInterview(R.string.eOpGridColumnType_AttemptsPerCompletedInterview),
	AdherenceToMethodology(R.string.eOpGridColumnType_AdherenceToMethodology),
	CustomData1(R.string.eOpGridColumnType_CustomData1),
	CustomData2(R.string.eOpGridColumnType_CustomData2),
	CustomData3(R.string.eOpGridColumnType_CustomData3),
	CustomData4(R.string.eOpGridColumnType_CustomData4),
	CustomData5(R.string.eOpGridColumnType_CustomData5),
	CustomData6(R.string.eOpGridColumnType_CustomData6),
	CustomDataInt1(R.string.eOpGridColumnType_CustomDataInt1),
	CustomDataInt2(R.string.eOpGridColumnType_CustomDataInt2),
	CustomDataInt3(R.string.eOpGridColumnType_CustomDataInt3),
	CustomDataInt4(R.string.eOpGridColumnType_CustomDataInt4),
	CustomDataInt5(R.string.eOpGridColumnType_CustomDataInt5),
	CustomDataInt6(R.string.eOpGridColumnType_CustomDataInt6),
	InterviewStopComment(R.string.eOpGridColumnType_InterviewStopComment),
	FollowupSurveyID(R.string.eOpGridColumnType_FollowupSurveyID),
	HasSilentRecordingAudio(R.string.eOpGridColumnType_HasSilentRecordingAudio),
	TrackedAnswerCodeNum(R.string.eOpGridColumnType_TrackedAnswerCodeNum),
	TrackedAnswerCodePercent(R.string.eOpGridColumnType_TrackedAnswerCodePercent),
	WasManuallyCompletedOnClient(R.string.eOpGridColumnType_WasManuallyCompletedOnClient),
	WasEditedOnClient(R.string.eOpGridColumnType_WasEditedOnClient),
	VersionChange(R.string.eOpGridColumnType_VersionChange),
	FakeGPS(R.string.eOpGridColumnType_FakeGPS),
	WasStoppedWithoutSave(R.string.eOpGridColumnType_WasStoppedWithoutSave),
	WasUploadedByOtherSurveyor(R.string.eOpGridColumnType_WasUploadedByOtherSurveyor),
	WasModifiedOnClient(R.string.eOpGridColumnType_WasModifiedOnClient),
	SimID(R.string.eOpGridColumnType_SimID),
	CustomDataPII1(R.string.eOpGridColumnType_CustomDataPII1),
	CustomDataPII2(R.string.eOpGridColumnType_CustomDataPII2),
	CustomDataPII3(R.string.eOpGridColumnType_CustomDataPII3),
	CustomDataPIIInt1(R.string.eOpGridColumnType_CustomDataPIIInt1),
	CustomDataPIIInt2(R.string.eOpGridColumnType_CustomDataPIIInt2),
	CustomDataPIIInt3(R.string.eOpGridColumnType_CustomDataPIIInt3),
	/**
	 * Last carries -1 instead of a string resource id, so getResourceValue on it yields -1 rather
	 * than a label; it is also the result for any unrecognised name.
	 */
	AttachmentsFullyUploaded(R.string.eOpGridColumnType_AttachmentsFullyUploaded), Last(-1);

	/**
	 * Deliberately has no initializer: static initializers run in textual order after the
	 * constants are built, so an initializer here would replace the map the constructors already
	 * filled.
	 */
	private static HashMap<Integer, eOpGridColumnType> mappings;

	/**
	 * Creates the map on first use, which happens inside the first constant's constructor while
	 * class initialization is still under way.
	 */
	private static synchronized HashMap<Integer, eOpGridColumnType> getMappings() {
		if (mappings == null)
			mappings = new HashMap<Integer, eOpGridColumnType>();
		return mappings;
	}

	/**
	 * Instance field initializers run before the constructor body, so intValue already holds the
	 * ordinal when the constructor uses it as the map key.
	 */
	private int intValue = this.ordinal();
	private int resourceValue;

	/**
	 * Stores the label resource and registers the constant under its ordinal; enum constructors
	 * may not touch static fields directly, hence the call through getMappings.
	 */
	eOpGridColumnType(int inValue) {
		this.resourceValue = inValue;
		getMappings().put(this.intValue, this);
	}

	/**
	 * Same number as ordinal(), e.g. 2 for SurveyName.
	 */
	public int getValue() {
		return this.intValue;
	}

	/**
	 * Resource id of the column's display label, or -1 for Last.
	 */
	public int getResourceValue() {
		return this.resourceValue;
	}

	/**
	 * Looks the number up in the map, so a value outside 0 to the ordinal of Last gives null
	 * rather than an exception.
	 */
	public static eOpGridColumnType forValue(int value) {
		return getMappings().get(value);
	}

	/**
	 * Matching is exact and case-sensitive against the constant names as declared: "UploadTime"
	 * gives UploadTime, "uploadtime" gives Last. valueOf throws for an unknown name and for null,
	 * and both are caught here, so this method never throws and never returns null.
	 */
	public static eOpGridColumnType GetOpGridColumnType(String inName) {
		eOpGridColumnType retVal;
		try {
			retVal = eOpGridColumnType.valueOf(inName);
		} catch (Exception ex) {
			retVal = eOpGridColumnType.Last;
		}
		return retVal;
	}
}
