/*
 * Wraps one interview read from its XML element. The constructor copies every attribute into a
 * name-to-text map. Almost every getter then parses its own attribute on each call through
 * GetString, GetInt, GetBoolean or GetDate. The setters write values back into the same map in XML
 * text form, so a later getter sees them. Only the survey ID, the internal comment and the custom
 * columns are parsed once, at construction. The answers are held separately and stay null until
 * InitSubjectAnswers or SetSubjectAnswers is called.
 */
package jaltadex.zenrimex.logic;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XMLConvert;
import jaltadex.zenrimex.compatability.XmlReader;

/**
 * One interview. The attributes of its Subject element (see Subjects) are kept by name, and each
 * getter reads its own.
 */
public class Subject {
	/**
	 * English label of each eSubjectStatus, indexed by its value.
	 */
	public static final String[] SubjectStatusTextEng = {"None", "Observation Good", "Canceled", "Expired",
			"Filled By Non Assigned Surveyor", "Internal Approved", "Returned To Observer", "Move To Reports",
			"Observation In Progress", "Observer Handling", "Office Handling", "Pending Review",
			"Internal Process 1", "Internal Process 2", "Observer In Progress",
			"Custom RO 1", "Custom RO 2", "Custom RO 3", "Custom RO 4", "Custom RO 5",
			"Custom RW 1", "Custom RW 2", "Custom RW 3", "Custom RW 4", "Custom RW 5"};

	/**
	 * Raw attribute text by name; the getters read it, and setStatus and setLocation overwrite
	 * entries in it.
	 */
	private final HashMap<String, String> mAttributes = new HashMap<>();
	private final Guid mSurveyID;
	private String mInternalComment;
	private final SubjectCustomColumns mCustomColumns = new SubjectCustomColumns();
	private SubjectAnswers mSubjectAnswers;

	Subject(Element inElement) {
		NamedNodeMap attributes = inElement.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			mAttributes.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		// Parsed eagerly, so a missing or malformed SurveyID makes construction throw.
		mSurveyID = new Guid(GetString("SurveyID"));
		ArrayList<Element> comments = XmlReader.GetChildren(inElement, "InternalComment");
		// Only the first InternalComment child is read.
		mInternalComment = comments.isEmpty() ? "" : comments.get(0).getTextContent();
		for (Element custom : XmlReader.GetChildren(inElement, "Custom")) {
			// An unknown Field name throws IllegalArgumentException; a repeated Field keeps the
			// last value.
			mCustomColumns.Set(SubjectCustomColumns.eInterviewExtraField.valueOf(custom.getAttribute("Field")), custom.getTextContent());
		}
	}

	/**
	 * Shared by all the typed readers, so a missing attribute behaves like an empty one
	 * everywhere.
	 */
	private String GetString(String inName) {
		String retVal = mAttributes.get(inName);
		if (retVal == null) {
			retVal = "";
		}
		return retVal;
	}

	/**
	 * Absent gives -1 through XmlReader.ToInt; non-numeric text throws NumberFormatException.
	 */
	private int GetInt(String inName) {
		return XmlReader.ToInt(GetString(inName));
	}

	/**
	 * Only "true", in any case, reads as true, so an absent attribute means false.
	 */
	private boolean GetBoolean(String inName) {
		return Boolean.parseBoolean(GetString(inName));
	}

	/**
	 * Re-parses on each call and returns a new Date, so changing the result does not touch the
	 * stored text; a malformed value throws.
	 */
	private Date GetDate(String inName) {
		String value = GetString(inName);
		return value.isEmpty() ? null : XMLConvert.StringToDate(value);
	}

	public int getID() {
		return GetInt("ID");
	}

	public Guid getSurveyID() {
		return mSurveyID;
	}

	public eSubjectStatus getStatus() {
		return Utils.SafeValueOf(eSubjectStatus.None, GetInt("Status"));
	}

	public void setStatus(eSubjectStatus inStatus) {
		// Stored as the decimal text of the status value, which is what getStatus parses back.
		mAttributes.put("Status", XMLConvert.ToString(inStatus.getValue()));
	}

	public int getSurveyVersion() {
		return GetInt("SurveyVersion");
	}

	public String getName() {
		return GetString("Name");
	}

	public String getLocationName() {
		return GetString("LocationName");
	}

	public boolean getLocationIsPII() {
		return GetBoolean("LocationIsPII");
	}

	public void setLocation(double inLatitude, double inLongitude) {
		// Written in Double.toString form, e.g. 32.0853 is stored as "32.0853".
		mAttributes.put("Latitude", XMLConvert.ToString(inLatitude));
		mAttributes.put("Longitude", XMLConvert.ToString(inLongitude));
	}

	public Date getVisitStart() {
		return GetDate("VisitStart");
	}

	public Date getVisitEnd() {
		return GetDate("VisitEnd");
	}

	public Date getSubmitTime() {
		return GetDate("SubmitTime");
	}

	public Date getUploadTime() {
		return GetDate("UploadTime");
	}

	public Date getTimeStamp() {
		return GetDate("TimeStamp");
	}

	public Date getVisitStartOrTimeStamp() {
		// Falls back only when VisitStart is absent; both getters parse again on every call.
		return getVisitStart() != null ? getVisitStart() : getTimeStamp();
	}

	public Date getVisitEndOrSubmit() {
		// Same fallback rule, from VisitEnd to SubmitTime.
		return getVisitEnd() != null ? getVisitEnd() : getSubmitTime();
	}

	/**
	 * Seconds; -1 when absent.
	 */
	public int getClientDuration() {
		return GetInt("ClientDuration");
	}

	/**
	 * Minutes from UTC where the interview was made.
	 */
	public int getOrigUTCMins() {
		return GetInt("OrigUTCMins");
	}

	/**
	 * "D{SID}-{DeviceIndex}", empty unless SID is positive and DeviceIndex is not -1.
	 */
	public String GetDisplayDeviceIndex() {
		// With SID 7 and DeviceIndex 3 this gives "D7-3"; an absent SID reads as -1, fails the
		// positive test and gives "".
		return (GetInt("SID") > 0 && GetInt("DeviceIndex") != -1) ? "D" + GetInt("SID") + "-" + GetInt("DeviceIndex") : "";
	}

	/**
	 * "{SID}-{SurveyDeviceIndex}", empty unless SID is positive and SurveyDeviceIndex is not -1.
	 */
	public String GetSurveyDisplayDeviceIndex() {
		// With SID 7 and SurveyDeviceIndex 12 this gives "7-12", with no "D" prefix.
		return (GetInt("SID") > 0 && GetInt("SurveyDeviceIndex") != -1) ? GetInt("SID") + "-" + GetInt("SurveyDeviceIndex") : "";
	}

	public int getDeviceID() {
		return GetInt("DeviceID");
	}

	public String getClientSTGVersion() {
		return GetString("ClientSTGVersion");
	}

	public String getExtRefNum() {
		return GetString("ExtRefNum");
	}

	public String getDeviceIMEI() {
		return GetString("DeviceIMEI");
	}

	public String getSubjectData() {
		return GetString("SubjectData");
	}

	public String getFreeScenarioName() {
		return GetString("FreeScenarioName");
	}

	public int getFilteredOut() {
		return GetInt("FilteredOut");
	}

	public int getTaskID() {
		return GetInt("TaskID");
	}

	public int getRoundID() {
		return GetInt("RoundID");
	}

	public boolean getWasManuallyCompletedOnClient() {
		return GetBoolean("WasManuallyCompletedOnClient");
	}

	public boolean getWasEditedOnClient() {
		return GetBoolean("WasEditedOnClient");
	}

	public boolean getWasModifiedOnClient() {
		return GetBoolean("WasModifiedOnClient");
	}

	public boolean getWasStoppedWithoutSave() {
		return GetBoolean("WasStoppedWithoutSave");
	}

	public boolean getWasUploadedByOtherSurveyor() {
		return GetBoolean("WasUploadedByOtherSurveyor");
	}

	public boolean getVersionChange() {
		return GetBoolean("VersionChange");
	}

	public boolean getFakeGPS() {
		return GetBoolean("FakeGPS");
	}

	public boolean getClockChangedMidRun() {
		return GetBoolean("ClockChangedMidRun");
	}

	public String getReviewerComment() {
		return GetString("ReviewerComment");
	}

	public String getSurveyorComment() {
		return GetString("SurveyorComment");
	}

	/**
	 * Legacy single value, see eQualityControlFlag.
	 */
	public int getQualityControlFlag() {
		return GetInt("QualityControlFlag");
	}

	/**
	 * Bit mask, see eQualityControlFlagNew.
	 */
	public int getQualityControlFlagNew() {
		return GetInt("QualityControlFlagNew");
	}

	public String getQualityControlComment() {
		return GetString("QualityControlComment");
	}

	public String getFlaggedByScriptComment() {
		return GetString("FlaggedByScriptComment");
	}

	public String getFlaggedByReviewComment() {
		return GetString("FlaggedByReviewComment");
	}

	public String getFlaggedByStraightLiningComment() {
		return GetString("FlaggedByStraightLiningComment");
	}

	public String getFlaggedByFakeGPSComment() {
		return GetString("FlaggedByFakeGPSComment");
	}

	public String getFlaggedByShortOpenEndedAnswerComment() {
		return GetString("FlaggedByShortOpenEndedAnswerComment");
	}

	public String getFlaggedByRuntimeScriptErrorComment() {
		return GetString("FlaggedByRuntimeScriptErrorComment");
	}

	public String getFlaggedByClockChangedComment() {
		return GetString("FlaggedByClockChangedComment");
	}

	public String getFlaggedByQuestionTakingTooLongComment() {
		return GetString("FlaggedByQuestionTakingTooLongComment");
	}

	public String getFlaggedByGPSTimeDifferenceDateComment() {
		return GetString("FlaggedByGPSTimeDifferenceDateComment");
	}

	public String getFlaggedByGPSTimeDifferenceStaleComment() {
		return GetString("FlaggedByGPSTimeDifferenceStaleComment");
	}

	public String getFlaggedByGPSAccuracyComment() {
		return GetString("FlaggedByGPSAccuracyComment");
	}

	/**
	 * The plain-text discussion thread, newest comment first.
	 */
	public String getInternalComment() {
		return mInternalComment;
	}

	public void setInternalComment(String inComment) {
		// Changes only the in-memory comment; the attribute map is left as it is.
		mInternalComment = inComment;
	}

	public SubjectCustomColumns getCustomColumns() {
		// Returns the live object, so Clear calls made through it change this subject.
		return mCustomColumns;
	}

	/**
	 * null until answers are set or initialised.
	 */
	public SubjectAnswers getSubjectAnswers() {
		return mSubjectAnswers;
	}

	public void InitSubjectAnswers() {
		// Starts an empty answer list tagged with this subject's ID. If the ID attribute is
		// absent, that ID is -1, which makes the list take the SubjectID from a loaded file
		// instead.
		mSubjectAnswers = new SubjectAnswers(getID());
	}

	public void SetSubjectAnswers(SubjectAnswers inAnswers) {
		// Keeps the given list itself, so later changes to it show through getSubjectAnswers.
		mSubjectAnswers = inAnswers;
	}
}
