package jaltadex.zenrimex.logic;

import org.w3c.dom.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;

import jaltadex.zenrimex.compatability.XmlReader;

/**
 * The answers of one subject. Answers file:
 * <pre>
 * &lt;Answers SubjectID="1001"&gt;
 *   &lt;Answer QuestionID="101" Dec="32.0853,34.7818"/&gt;              (decimal choices; GPS: lat,lon)
 *   &lt;Answer QuestionID="102" MultiDec="32.08,34.78;32.09,34.79"/&gt; (several GPS locations)
 *   &lt;Answer QuestionID="103" Text="Clean and tidy"/&gt;
 * &lt;/Answers&gt;
 * </pre>
 */
public class SubjectAnswers extends ArrayList<SubjectAnswer> {
	private final int mSubjectID;

	/**
	 * inSubjectID -1 takes the subject from the file's SubjectID.
	 */
	public SubjectAnswers(int inSubjectID) {
		mSubjectID = inSubjectID;
	}

	/**
	 * Reads an answers file in place of the current answers, keeping every answer; inAppend and
	 * inQuestionIDs are not used.
	 */
	public void IterXml(File inFile, boolean inAppend, Set<Integer> inQuestionIDs) throws Exception {
		clear();
		Load(new XmlReader(inFile).GetRoot());
	}

	/**
	 * Adds the Answer children of inParent.
	 */
	void Load(Element inParent) {
		int subjectID = mSubjectID != -1 ? mSubjectID : XmlReader.ToInt(inParent.getAttribute("SubjectID"));
		for (Element element : XmlReader.GetChildren(inParent, "Answer")) {
			add(new SubjectAnswer(subjectID, element));
		}
	}

	public int getCount() {
		return size();
	}
}
