package jaltadex.zenrimex.logic;

import org.w3c.dom.Element;

import jaltadex.zenrimex.compatability.XmlReader;

import java.util.ArrayList;

/**
 * Subjects read from one document holding several of them (absent attributes: string "",
 * number -1, boolean false, date null):
 * <pre>
 * &lt;Subjects&gt;
 *   &lt;Subject ID="1001" SurveyID="guid" Status="1" VisitStart="2026-01-05T09:00:00Z" ...&gt;
 *     &lt;InternalComment&gt;discussion text&lt;/InternalComment&gt;
 *     &lt;Custom Field="CustomData1"&gt;value&lt;/Custom&gt;       (SubjectCustomColumns.eInterviewExtraField name)
 *   &lt;/Subject&gt;
 * &lt;/Subjects&gt;
 * </pre>
 * Every getter of Subject reads the attribute of its name (getFlaggedByReviewComment reads
 * FlaggedByReviewComment). A subject's answers stay null. The list is cleared first;
 * inLoadAnswers and inClear are not used.
 */
public class Subjects extends ArrayList<Subject> {
	public void LoadFromNestedXmlReader(XmlReader inReader, boolean inLoadAnswers, boolean inClear) {
		clear();
		for (Element element : XmlReader.GetChildren(inReader.GetRoot(), "Subject")) {
			add(new Subject(element));
		}
	}
}
