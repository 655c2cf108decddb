/*
 * Holds one operation-data header row read from a JSON object and turns its values into text for
 * grid columns. The constructor fills each field from the JSON key with the same name through the
 * FM_Base getters, so it must finish before any display method is called. GetString finds the
 * field that matches an eOpGridColumnType value and converts numbers, dates, booleans and enum
 * codes to text. For the combined device columns it calls the two display-index helpers. Any
 * exception while formatting a column is logged and becomes the text (Error) instead of reaching
 * the caller.
 */
package jaltadex.zenrimex.services.REST.Models;

import jaltadex.zenrimex.FieldworkManagement.Helpers.eOpGridColumnType;
import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.android.eQualityControlFlag;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.logic.Subject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSubjectSupervisorState;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public and mutable, and nothing checks them again after construction, so GetString
 * shows any value assigned later exactly as it stands.
 */
public class FM_OperationData_Header extends FM_Base {
	public int SubjectID;
	public Guid SurveyID;
	public String SurveyName;
	public String SurveyorName;
	public String UserID;
	public int LocationStoreID;
	public int LocationID;
	public String LocationName;
	public String LocationNum;
	public Date SubmitTime;
	public Date UploadTime;
	/**
	 * Used as a direct index into Subject.SubjectStatusTextEng for the StatusName column, so a
	 * code outside that array's bounds makes GetString return (Error).
	 */
	public int Status;
	public int RoundID;
	public String RoundName;
	public Date VisitStart;
	public Date VisitEnd;
	public int ScenarioID;
	public String ScenarioName;
	public String ExtRefNum;
	public boolean Test;
	public double QAScore;
	public double Score;
	public double Latitude;
	public double Longitude;
	public String UserUnique;
	public String Name;
	public String SubSubjStoreID;
	public String SubjStoreID;
	public String SubjectData;
	public String ExtUserID;
	public String ClientData;
	public short OrigUTCMins;
	public int Attachments;
	public boolean AttachmentsFullyUploaded;
	public String FreeScenarioName;
	public int Version;
	public int ChildSubejctCount;
	public int RunningIndex;
	/**
	 * Both display-index helpers need this to be positive; when it is 0 or less they return an
	 * empty string.
	 */
	public int SID;
	/**
	 * A value of -1 hides the survey display index; every other value, including 0, is shown.
	 */
	public int SurveyDeviceIndex;
	/**
	 * A value of -1 hides the device display index; every other value, including 0, is shown.
	 */
	public int DeviceIndex;
	public int TaskID;
	/**
	 * Shown as the IsFiltered column: 0 or more reads true, and -1 or less reads false.
	 */
	public int FilteredOut;
	public Date ReviewTime;
	/**
	 * Start point for the Durtaion column, which measures from this time to SubmitTime.
	 */
	public Date TimeStamp;
	public int SurveyVersion;
	public int DeviceID;
	public String ClientSTGVersion;
	public String ReviewerUserID;
	public String ReviewerUserName;
	/**
	 * Passed as a count of seconds to Utils.TimeSpanFromSeconds for the ClientDuration column.
	 */
	public int ClientDuration;
	public String DeviceIMEI;
	/**
	 * Integer code that eQualityControlFlag.forValue turns into an enum before it is displayed.
	 */
	public int QualityControlFlag;
	public String QualityControlComment;
	public String LastModifiedUserID;
	/**
	 * Unlike the other times this is a String, so it is read with GetString and shown verbatim.
	 */
	public String LastModifiedTime;
	public Guid SyncKey;
	public int SupervisorState;
	public String SupervisorComment;
	public int SurveyLatestVersion;
	public int BatteryLevel;
	public String DeviceModel;
	public int AttemptsPerCompletedInterview;
	public boolean AdherenceToMethodology;
	public String CustomData1;
	public String CustomData2;
	public String CustomData3;
	public String CustomData4;
	public String CustomData5;
	public String CustomData6;
	public int CustomDataInt1;
	public int CustomDataInt2;
	public int CustomDataInt3;
	public int CustomDataInt4;
	public int CustomDataInt5;
	public int CustomDataInt6;
	public String CustomDataPII1;
	public String CustomDataPII2;
	public String CustomDataPII3;
	public int CustomDataPIIInt1;
	public int CustomDataPIIInt2;
	public int CustomDataPIIInt3;
	public String InterviewStopComment;
	public Guid FollowupSurveyID;
	public boolean HasSilentRecordingAudio;
	public String FlaggedByClockChangedComment;
	public String FlaggedByRuntimeScriptErrorComment;
	/**
	 * Parsed here, but like SyncKey and the FlaggedBy comments it has no case in the column switch
	 * of GetString.
	 */
	public int QualityControlFlagNew;
	public String FlaggedByScriptComment;
	public String FlaggedByReviewComment;
	public String FlaggedByFakeGPSComment;
	public String FlaggedByShortOpenEndedAnswerComment;
	public String FlaggedByStraightLiningComment;
	public int TrackedAnswerCodeNum;
	public double TrackedAnswerCodePercent;
	public String SimID;
	public boolean WasManuallyCompletedOnClient;
	public boolean WasEditedOnClient;
	public boolean VersionChange;
	public boolean FakeGPS;
	public boolean WasStoppedWithoutSave;
	public boolean WasUploadedByOtherSurveyor;
	public boolean WasModifiedOnClient;
	/**
	 * Shown through the ClockChangeMidRun column, whose name has no d after Change.
	 */
	public boolean ClockChangedMidRun;

	/**
	 * Reads each value from inObject under the key that matches the field name. What a missing or
	 * null key produces depends on the FM_Base getter used. A JSONException thrown by a getter
	 * goes to the caller, so no object is returned.
	 */
	public FM_OperationData_Header(JSONObject inObject) throws JSONException {
		SubjectID = GetInt(inObject, "SubjectID");
		SurveyID = GetGuid(inObject, "SurveyID");
		SurveyName = GetString(inObject, "SurveyName");
		SurveyorName = GetString(inObject, "SurveyorName");
		UserID = GetString(inObject, "UserID");
		LocationStoreID = GetInt(inObject, "LocationStoreID");
		LocationID = GetInt(inObject, "LocationID");
		LocationName = GetString(inObject, "LocationName");
		LocationNum = GetString(inObject, "LocationNum");
		SubmitTime = GetDate(inObject, "SubmitTime");
		UploadTime = GetDate(inObject, "UploadTime");
		Status = GetInt(inObject, "Status");
		RoundID = GetInt(inObject, "RoundID");
		RoundName = GetString(inObject, "RoundName");
		VisitStart = GetDate(inObject, "VisitStart");
		VisitEnd = GetDate(inObject, "VisitEnd");
		ScenarioID = GetInt(inObject, "ScenarioID");
		ScenarioName = GetString(inObject, "ScenarioName");
		ExtRefNum = GetString(inObject, "ExtRefNum");
		Test = GetBoolean(inObject, "Test");
		QAScore = GetDouble(inObject, "QAScore");
		Score = GetDouble(inObject, "Score");
		Latitude = GetDouble(inObject, "Latitude");
		Longitude = GetDouble(inObject, "Longitude");
		UserUnique = GetString(inObject, "UserUnique");
		Name = GetString(inObject, "Name");
		SubSubjStoreID = GetString(inObject, "SubSubjStoreID");
		SubjStoreID = GetString(inObject, "SubjStoreID");
		SubjectData = GetString(inObject, "SubjectData");
		ExtUserID = GetString(inObject, "ExtUserID");
		ClientData = GetString(inObject, "ClientData");
		// The JSON int is narrowed to short, so values outside -32768 to 32767 wrap; for example,
		// 32768 becomes -32768.
		OrigUTCMins = (short) GetInt(inObject, "OrigUTCMins");
		Attachments = GetInt(inObject, "Attachments");
		AttachmentsFullyUploaded = GetBoolean(inObject, "AttachmentsFullyUploaded");

		FreeScenarioName = GetString(inObject, "FreeScenarioName");
		Version = GetInt(inObject, "Version");
		ChildSubejctCount = GetInt(inObject, "ChildSubejctCount");
		RunningIndex = GetInt(inObject, "RunningIndex");
		SID = GetInt(inObject, "SID");
		SurveyDeviceIndex = GetInt(inObject, "SurveyDeviceIndex");
		DeviceIndex = GetInt(inObject, "DeviceIndex");
		TaskID = GetInt(inObject, "TaskID");
		FilteredOut = GetInt(inObject, "FilteredOut");
		ReviewTime = GetDate(inObject, "ReviewTime");
		TimeStamp = GetDate(inObject, "TimeStamp");
		SurveyVersion = GetInt(inObject, "SurveyVersion");
		DeviceID = GetInt(inObject, "DeviceID");
		ClientSTGVersion = GetString(inObject, "ClientSTGVersion");
		ReviewerUserID = GetString(inObject, "ReviewerUserID");
		ReviewerUserName = GetString(inObject, "ReviewerUserName");
		ClientDuration = GetInt(inObject, "ClientDuration");
		DeviceIMEI = GetString(inObject, "DeviceIMEI");
		QualityControlFlag = GetInt(inObject, "QualityControlFlag");
		QualityControlComment = GetString(inObject, "QualityControlComment");
		LastModifiedUserID = GetString(inObject, "LastModifiedUserID");
		LastModifiedTime = GetString(inObject, "LastModifiedTime");
		SyncKey = GetGuid(inObject, "SyncKey");
		SupervisorState = GetInt(inObject, "SupervisorState");
		SupervisorComment = GetString(inObject, "SupervisorComment");
		SurveyLatestVersion = GetInt(inObject, "SurveyLatestVersion");
		BatteryLevel = GetInt(inObject, "BatteryLevel");
		DeviceModel = GetString(inObject, "DeviceModel");
		AttemptsPerCompletedInterview = GetInt(inObject, "AttemptsPerCompletedInterview");
		AdherenceToMethodology = GetBoolean(inObject, "AdherenceToMethodology");
		CustomData1 = GetString(inObject, "CustomData1");
		CustomData2 = GetString(inObject, "CustomData2");
		CustomData3 = GetString(inObject, "CustomData3");
		CustomData4 = GetString(inObject, "CustomData4");
		CustomData5 = GetString(inObject, "CustomData5");
		CustomData6 = GetString(inObject, "CustomData6");
		CustomDataInt1 = GetInt(inObject, "CustomDataInt1");
		CustomDataInt2 = GetInt(inObject, "CustomDataInt2");
		CustomDataInt3 = GetInt(inObject, "CustomDataInt3");
		CustomDataInt4 = GetInt(inObject, "CustomDataInt4");
		CustomDataInt5 = GetInt(inObject, "CustomDataInt5");
		CustomDataInt6 = GetInt(inObject, "CustomDataInt6");
		CustomDataPII1 = GetString(inObject, "CustomDataPII1");
		CustomDataPII2 = GetString(inObject, "CustomDataPII2");
		CustomDataPII3 = GetString(inObject, "CustomDataPII3");
		CustomDataPIIInt1 = GetInt(inObject, "CustomDataPIIInt1");
		CustomDataPIIInt2 = GetInt(inObject, "CustomDataPIIInt2");
		CustomDataPIIInt3 = GetInt(inObject, "CustomDataPIIInt3");
		InterviewStopComment = GetString(inObject, "InterviewStopComment");
		FollowupSurveyID = GetGuid(inObject, "FollowupSurveyID");
		HasSilentRecordingAudio = GetBoolean(inObject, "HasSilentRecordingAudio");
		FlaggedByClockChangedComment = GetString(inObject, "FlaggedByClockChangedComment");
		FlaggedByRuntimeScriptErrorComment = GetString(inObject, "FlaggedByRuntimeScriptErrorComment");

		QualityControlFlagNew = GetInt(inObject, "QualityControlFlagNew");
		FlaggedByScriptComment = GetString(inObject, "FlaggedByScriptComment");
		FlaggedByReviewComment = GetString(inObject, "FlaggedByReviewComment");
		FlaggedByFakeGPSComment = GetString(inObject, "FlaggedByFakeGPSComment");
		FlaggedByShortOpenEndedAnswerComment = GetString(inObject, "FlaggedByShortOpenEndedAnswerComment");
		FlaggedByStraightLiningComment = GetString(inObject, "FlaggedByStraightLiningComment");
		TrackedAnswerCodeNum = GetInt(inObject, "TrackedAnswerCodeNum");
		TrackedAnswerCodePercent = GetDouble(inObject, "TrackedAnswerCodePercent");
		SimID = GetString(inObject, "SimID");
		WasManuallyCompletedOnClient = GetBoolean(inObject, "WasManuallyCompletedOnClient");
		WasEditedOnClient = GetBoolean(inObject, "WasEditedOnClient");
		VersionChange = GetBoolean(inObject, "VersionChange");
		FakeGPS = GetBoolean(inObject, "FakeGPS");
		WasStoppedWithoutSave = GetBoolean(inObject, "WasStoppedWithoutSave");
		WasUploadedByOtherSurveyor = GetBoolean(inObject, "WasUploadedByOtherSurveyor");
		WasModifiedOnClient = GetBoolean(inObject, "WasModifiedOnClient");
		ClockChangedMidRun = GetBoolean(inObject, "ClockChangedMidRun");
	}

	/**
	 * Builds a label shaped D<SID>-<DeviceIndex>, or returns an empty string otherwise. SID 12
	 * with DeviceIndex 0 passes the check, while DeviceIndex -1 or SID 0 fails it.
	 */
	public String getDisplayDeviceIndex() {
		String retVal = "";
		if (SID > 0 && DeviceIndex != -1) {
			retVal = "D" + XMLConvert.ToString(SID) + "-" + XMLConvert.ToString(DeviceIndex);
		}
		return retVal;
	}

	/**
	 * Same check and shape as getDisplayDeviceIndex, but with SurveyDeviceIndex and no D prefix.
	 */
	public String getSurveyDisplayDeviceIndex() {
		String retVal = "";
		if (SID > 0 && SurveyDeviceIndex != -1) {
			retVal = XMLConvert.ToString(SID) + "-" + XMLConvert.ToString(SurveyDeviceIndex);
		}
		return retVal;
	}

	/**
	 * String fields are returned as stored, so a null string field comes back as null without an
	 * error. Dates, Guids and enum lookups are dereferenced directly, so a null there throws into
	 * the catch and gives (Error). Columns the header has no data for return N/A.
	 */
	public String GetString(eOpGridColumnType inColumn)
	{

		String s;

		// The whole switch is inside the try, so a failure in any one case comes back as text
		// instead of being thrown to the caller.
		try {
			switch (inColumn) {
				case SubjectID:
					s = XMLConvert.ToString(SubjectID);
					break;
				case SurveyID:
					s = SurveyID.toString();
					break;
				case SurveyName:
					s = SurveyName;
					break;
				case SurveyorName:
					s = SurveyorName;
					break;
				case UserID:
					s = UserID;
					break;
				case LocationStoreID:
					s = XMLConvert.ToString(LocationStoreID);
					break;
				case LocationIDOrNum:
					// Uses LocationNum when it has text; when it is null or empty, the numeric
					// LocationID is shown instead.
					s = DotNetToJavaStringHelper.isNullOrEmpty(LocationNum) ? XMLConvert.ToString(LocationID) : LocationNum;
					break;
				case LocationName:
					s = LocationName;
					break;
				case SubmitTime:
					// There is no null check here, unlike ReviewTime, so a null SubmitTime goes to
					// the catch and shows as (Error).
					s = SubmitTime.toString();
					break;
				case UploadTime:
					s = UploadTime.toString();
					break;
				case StatusName:
					// A negative or too-large Status throws ArrayIndexOutOfBoundsException, which
					// the catch below handles.
					s = Subject.SubjectStatusTextEng[Status];
					break;
				case RoundID:
					s = XMLConvert.ToString(RoundID);
					break;
				case RoundName:
					s = RoundName;
					break;
				case VisitStart:
					s = VisitStart.toString();
					break;
				case VisitEnd:
					s = VisitEnd.toString();
					break;
				case ScenarioID:
					s = XMLConvert.ToString(ScenarioID);
					break;
				case ScenarioName:
					s = ScenarioName;
					break;
				case ExtRefNum:
					s = ExtRefNum;
					break;
				case Test:
					s = Boolean.toString(Test);
					break;
				case QAScore:
					s = XMLConvert.ToString(QAScore);
					break;
				case Score:
					s = XMLConvert.ToString(Score);
					break;
				case Latitude:
					s = XMLConvert.ToString(Latitude);
					break;
				case Longitude:
					s = XMLConvert.ToString(Longitude);
					break;
				case UserUnique:
					s = UserUnique;
					break;
				case Name:
					s = Name;
					break;
				case SubSubjStoreID:
					s = SubSubjStoreID;
					break;
				case SubjStoreID:
					s = SubjStoreID;
					break;
				case SubjectData:
					s = SubjectData;
					break;
				case ExtUserID:
					s = ExtUserID;
					break;
				case ClientData:
					s = ClientData;
					break;
				case OrigUTCMins:
					s = XMLConvert.ToString(OrigUTCMins);
					break;
				case Attachments:
					s = XMLConvert.ToString(Attachments);
					break;
				case FreeScenarioName:
					s = FreeScenarioName;
					break;
				case Version:
					s = XMLConvert.ToString(Version);
					break;
				case ChildSubejctCount:
					s = XMLConvert.ToString(ChildSubejctCount);
					break;
				case RunningIndex:
					s = XMLConvert.ToString(RunningIndex);
					break;
				case TaskID:
					s = XMLConvert.ToString(TaskID);
					break;
				case IsFiltered:
					// -1 marks a row as not filtered: FilteredOut 0 gives true and -1 gives false.
					s = Boolean.toString(FilteredOut > -1);
					break;
				case ReviewTime:
					// ReviewTime is the only date checked for null; when it is absent the column
					// shows an empty string.
					s = ReviewTime != null ? ReviewTime.toString() : "";
					break;
				case TimeStamp:
					s = TimeStamp.toString();
					break;
				// None of these columns has a field in the header, so they all show a fixed N/A.
				case HistoryActions:
				case CompletedAttachmnets:
				case PendingAttachments:
				case LinkfiedAttachments:
				case ArchivedAttachments:
				case DeletedAttachments:
				case SurveyorComment:
				case ReviewerComment:
				case LastModifiedUserName:
				case LastModifiedMediaTime:
				case MediaUploadedTime:
					s = "N/A";
					break;
				case SurveyVersion:
					s = XMLConvert.ToString(SurveyVersion);
					break;
				case DeviceID:
					s = XMLConvert.ToString(DeviceID);
					break;
				case ClientSTGVersion:
					s = ClientSTGVersion;
					break;
				case ReviewerUserName:
					s = ReviewerUserName;
					break;
				case Durtaion:
					// Seconds from TimeStamp to SubmitTime: the millisecond difference is divided
					// by 1000, truncating toward zero, then cast to int. For example, 90,500 ms
					// gives 90 and -1,500 ms gives -1. A missing date gives N/A instead of an
					// error.
					s = (SubmitTime != null && TimeStamp != null) ? Utils.TimeSpanFromSeconds((int) ((SubmitTime.getTime() - TimeStamp.getTime()) / 1000)) : "N/A";
					break;
				case ClientDuration:
					s = Utils.TimeSpanFromSeconds(ClientDuration);
					break;
				case DeviceIMEI:
					s = DeviceIMEI;
					break;
				case QualityControlFlag:
					// If forValue returns null for an unknown code, the toString call throws and
					// the column becomes (Error).
					s = eQualityControlFlag.forValue(QualityControlFlag).toString();
					break;
				case QualityControlComment:
					s = QualityControlComment;
					break;
				case LastModifiedTime:
					s = LastModifiedTime;
					break;
				case SupervisorState:
					s = Utils.SafeValueOf(eSubjectSupervisorState.None, SupervisorState).toString();
					break;
				case SupervisorComment:
					s = SupervisorComment;
					break;
				case SurveyDisplayDeviceIndex:
					s = getSurveyDisplayDeviceIndex();
					break;
				case DisplayDeviceIndex:
					s = getDisplayDeviceIndex();
					break;
				case SurveyLatestVersion:
					s = XMLConvert.ToString(SurveyLatestVersion);
					break;
				case ClockChangeMidRun:
					s = Boolean.toString(ClockChangedMidRun);
					break;
				case BatteryLevel:
					s = XMLConvert.ToString(BatteryLevel);
					break;
				case DeviceModel:
					s = DeviceModel;
					break;
				case AttemptsPerCompletedInterview:
					s = XMLConvert.ToString(AttemptsPerCompletedInterview);
					break;
				case AdherenceToMethodology:
					s = Boolean.toString(AdherenceToMethodology);
					break;
				case CustomData1:
					s = CustomData1;
					break;
				case CustomData2:
					s = CustomData2;
					break;
				case CustomData3:
					s = CustomData3;
					break;
				case CustomData4:
					s = CustomData4;
					break;
				case CustomData5:
					s = CustomData5;
					break;
				case CustomData6:
					s = CustomData6;
					break;
				case CustomDataInt1:
					s = XMLConvert.ToString(CustomDataInt1);
					break;
				case CustomDataInt2:
					s = XMLConvert.ToString(CustomDataInt2);
					break;
				case CustomDataInt3:
					s = XMLConvert.ToString(CustomDataInt3);
					break;
				case CustomDataInt4:
					s = XMLConvert.ToString(CustomDataInt4);
					break;
				case CustomDataInt5:
					s = XMLConvert.ToString(CustomDataInt5);
					break;
				case CustomDataInt6:
					s = XMLConvert.ToString(CustomDataInt6);
					break;
				case CustomDataPII1:
					s = CustomDataPII1;
					break;
				case CustomDataPII2:
					s = CustomDataPII2;
					break;
				case CustomDataPII3:
					s = CustomDataPII3;
					break;
				case CustomDataPIIInt1:
					s = XMLConvert.ToString(CustomDataPIIInt1);
					break;
				case CustomDataPIIInt2:
					s = XMLConvert.ToString(CustomDataPIIInt2);
					break;
				case CustomDataPIIInt3:
					s = XMLConvert.ToString(CustomDataPIIInt3);
					break;
				case InterviewStopComment:
					s = InterviewStopComment;
					break;
				case FollowupSurveyID:
					// FollowupSurveyID is used without a null check, so a null value produces
					// (Error).
					s = FollowupSurveyID.toString();
					break;
				case HasSilentRecordingAudio:
					s = Boolean.toString(HasSilentRecordingAudio);
					break;
				case TrackedAnswerCodeNum:
					s = XMLConvert.ToString(TrackedAnswerCodeNum);
					break;
				case TrackedAnswerCodePercent:
					s = XMLConvert.ToString(TrackedAnswerCodePercent);
					break;
				case SimID:
					s = SimID;
					break;
				case WasManuallyCompletedOnClient:
					s = Boolean.toString(WasManuallyCompletedOnClient);
					break;
				case WasEditedOnClient:
					s = Boolean.toString(WasEditedOnClient);
					break;
				case VersionChange:
					s = Boolean.toString(VersionChange);
					break;
				case FakeGPS:
					s = Boolean.toString(FakeGPS);
					break;
				case WasStoppedWithoutSave:
					s = Boolean.toString(WasStoppedWithoutSave);
					break;
				case WasUploadedByOtherSurveyor:
					s = Boolean.toString(WasUploadedByOtherSurveyor);
					break;
				case WasModifiedOnClient:
					s = Boolean.toString(WasModifiedOnClient);
					break;
				case AttachmentsFullyUploaded:
					s = Boolean.toString(AttachmentsFullyUploaded);
					break;
				// Any column without its own case here shows N/A.
				default:
					s = "N/A";
					break;
			}
		}
		catch (Exception e)
		{
			// Only the column is logged; the exception object e is not passed to the logger.
			Logger.LogError("Error converting eOpGridColumnType[%1$s]", inColumn);
			s = "(Error)";
		}

		return s;
	}
}
