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
	 * Reads an answers file; without inAppend the current answers are dropped first. A null
	 * inQuestionIDs keeps every answer, otherwise only those of the listed questions.
	 */
	public void IterXml(File inFile, boolean inAppend, Set<Integer> inQuestionIDs) throws Exception {
		if (!inAppend) {
			clear();
		}
		Load(new XmlReader(inFile).GetRoot(), inQuestionIDs);
	}

	/**
	 * Adds the Answer children of inParent.
	 */
	void Load(Element inParent, Set<Integer> inQuestionIDs) {
		int subjectID = mSubjectID != -1 ? mSubjectID : XmlReader.ToInt(inParent.getAttribute("SubjectID"));
		for (Element element : XmlReader.GetChildren(inParent, "Answer")) {
			SubjectAnswer answer = new SubjectAnswer(subjectID, element);
			if (inQuestionIDs == null || inQuestionIDs.contains(answer.getQuestionID())) {
				add(answer);
			}
		}
	}

	public int getCount() {
		return size();
	}
}
