package jaltadex.zenrimex.logic;

import org.w3c.dom.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.XmlReader;

/**
 * A survey definition. File format (absent numbers are -1):
 * <pre>
 * &lt;Survey ID="guid" Version="3" Name="" GDPRSubjectLocationIsPII="false" FlagIfDuredLessThan="5"
 *         FlagIfDuredMoreThan="60" FlagByAnswerCodeCode="99" FlagByAnswerCodePrecentage="30"
 *         FlagIfConductedBefore="8.5" FlagIfConductedAfter="20" FlagIfSessionsAmountOver="3"&gt;
 *   &lt;Prop Name="ExtraFields" Value="3"/&gt;                 (SurveyInternalProps.eColumns name)
 *   &lt;Text Part="CustomData1"&gt;Store code&lt;/Text&gt;           (caption of a UI part)
 *   &lt;Chapter ID="1" Iterations="11/12/13"&gt;                (Iterations optional)
 *     &lt;Question ID="101" Type="eqtGPSQuestion" PII="false" MultipleGps="false"&gt;text&lt;/Question&gt;
 *   &lt;/Chapter&gt;
 * &lt;/Survey&gt;
 * </pre>
 * ExtraFields is a bit set of the plain extra fields shown: CustomData1 = 1, CustomData2 = 2, and
 * so on, one bit each in SubjectCustomColumns.eInterviewExtraField's order, to CustomDataInt6 =
 * 2048. ShowPIIFields ("true" or "false") shows the PII ones (CustomDataPII1 … CustomDataPIIInt3).
 */
public class Survey {
	public String mName;
	private Guid mID;
	private int mVersion;
	private boolean mGDPRSubjectLocationIsPII;
	private int mFlagIfDuredLessThan;
	private int mFlagIfDuredMoreThan;
	private int mFlagByAnswerCodeCode;
	private int mFlagByAnswerCodePrecentage;
	private double mFlagIfConductedBefore;
	private double mFlagIfConductedAfter;
	private int mFlagIfSessionsAmountOver;
	private final ArrayList<Question> mQuestions = new ArrayList<>();
	private final SurveyInternalProps mInternalProps = new SurveyInternalProps();
	private final HashMap<String, String> mUITexts = new HashMap<>();

	public static Survey LoadFromFile(File inFile) throws Exception {
		Element root = new XmlReader(inFile).GetRoot();
		Survey retVal = new Survey();
		retVal.mID = new Guid(root.getAttribute("ID"));
		retVal.mVersion = XmlReader.ToInt(root.getAttribute("Version"));
		retVal.mName = root.getAttribute("Name");
		retVal.mGDPRSubjectLocationIsPII = Boolean.parseBoolean(root.getAttribute("GDPRSubjectLocationIsPII"));
		retVal.mFlagIfDuredLessThan = XmlReader.ToInt(root.getAttribute("FlagIfDuredLessThan"));
		retVal.mFlagIfDuredMoreThan = XmlReader.ToInt(root.getAttribute("FlagIfDuredMoreThan"));
		retVal.mFlagByAnswerCodeCode = XmlReader.ToInt(root.getAttribute("FlagByAnswerCodeCode"));
		retVal.mFlagByAnswerCodePrecentage = XmlReader.ToInt(root.getAttribute("FlagByAnswerCodePrecentage"));
		retVal.mFlagIfConductedBefore = XmlReader.ToDouble(root.getAttribute("FlagIfConductedBefore"));
		retVal.mFlagIfConductedAfter = XmlReader.ToDouble(root.getAttribute("FlagIfConductedAfter"));
		retVal.mFlagIfSessionsAmountOver = XmlReader.ToInt(root.getAttribute("FlagIfSessionsAmountOver"));
		for (Element prop : XmlReader.GetChildren(root, "Prop")) {
			retVal.mInternalProps.Set(SurveyInternalProps.eColumns.valueOf(prop.getAttribute("Name")), prop.getAttribute("Value"));
		}
		for (Element text : XmlReader.GetChildren(root, "Text")) {
			retVal.mUITexts.put(text.getAttribute("Part"), text.getTextContent());
		}
		for (Element chapterElement : XmlReader.GetChildren(root, "Chapter")) {
			Chapter chapter = new Chapter(chapterElement);
			for (Element question : XmlReader.GetChildren(chapterElement, "Question")) {
				retVal.mQuestions.add(new Question(question, retVal.mQuestions.size(), chapter));
			}
		}
		return retVal;
	}

	/**
	 * Caption of a UI part, "" if the survey has none.
	 */
	public String GetUIText(String inPart) {
		return mUITexts.containsKey(inPart) ? mUITexts.get(inPart) : "";
	}

	public Guid getID() {
		return mID;
	}

	public int getVersion() {
		return mVersion;
	}

	public boolean getGDPRSubjectLocationIsPII() {
		return mGDPRSubjectLocationIsPII;
	}

	/**
	 * All questions in document order.
	 */
	public ArrayList<Question> getQuestions() {
		return mQuestions;
	}

	public SurveyInternalProps getInternalProps() {
		return mInternalProps;
	}

	/**
	 * Minutes; 0 or less turns the check off.
	 */
	public int getFlagIfDuredLessThan() {
		return mFlagIfDuredLessThan;
	}

	public int getFlagIfDuredMoreThan() {
		return mFlagIfDuredMoreThan;
	}

	public int getFlagByAnswerCodeCode() {
		return mFlagByAnswerCodeCode;
	}

	public int getFlagByAnswerCodePrecentage() {
		return mFlagByAnswerCodePrecentage;
	}

	/**
	 * Hour of day as a fraction (8.5 = 08:30); -1 turns the check off.
	 */
	public double getFlagIfConductedBefore() {
		return mFlagIfConductedBefore;
	}

	public double getFlagIfConductedAfter() {
		return mFlagIfConductedAfter;
	}

	public int getFlagIfSessionsAmountOver() {
		return mFlagIfSessionsAmountOver;
	}
}
