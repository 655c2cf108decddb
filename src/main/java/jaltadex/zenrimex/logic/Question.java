/*
 * Holds one survey question, read once from its XML element. All its values are fixed at
 * construction and exposed through getters, with the chapter passed in by the caller.
 */
package jaltadex.zenrimex.logic;

import org.w3c.dom.Element;

import jaltadex.zenrimex.compatability.XmlReader;

/**
 * A survey question, read from its Question element.
 */
public class Question {
	private final int mID;
	private final int mIdx;
	private final eQuestionType mQuestionType;
	private final boolean mPII;
	private final boolean mAllowMultipleGpsLocations;
	private final String mText;
	private final Chapter mChapter;

	Question(Element inElement, int inIdx, Chapter inChapter) {
		// A missing ID attribute reads as -1.
		mID = XmlReader.ToInt(inElement.getAttribute("ID"));
		mIdx = inIdx;
		// A missing or unknown Type name makes construction throw IllegalArgumentException.
		mQuestionType = eQuestionType.valueOf(inElement.getAttribute("Type"));
		// Only "true", in any case, gives true; an absent attribute gives false.
		mPII = Boolean.parseBoolean(inElement.getAttribute("PII"));
		mAllowMultipleGpsLocations = Boolean.parseBoolean(inElement.getAttribute("MultipleGps"));
		// Concatenates the text of all descendant nodes, not only the direct text.
		mText = inElement.getTextContent();
		mChapter = inChapter;
	}

	public int getID() {
		return mID;
	}

	/**
	 * 0-based position of the question in the survey.
	 */
	public int getmIdx() {
		return mIdx;
	}

	public eQuestionType getQuestionType() {
		return mQuestionType;
	}

	public boolean getContainsPersonallyIdentifiableInformation() {
		return mPII;
	}

	public boolean getAllowMultipleGpsLocations() {
		return mAllowMultipleGpsLocations;
	}

	public String getText() {
		return mText;
	}

	public Chapter getChapter() {
		return mChapter;
	}
}
