/*
 * Holds one answer read from an Answer element: the question it belongs to, free text, one list of
 * decimals and a list of decimal lists. ToDecimals parses the comma-separated attribute text.
 * getText renders whichever part is set, and the Choices wrappers hand out the stored arrays
 * without copying. Reset empties all three values but keeps the question and subject IDs.
 */
package jaltadex.zenrimex.logic;

import org.w3c.dom.Element;

import java.math.BigDecimal;

import jaltadex.zenrimex.compatability.XmlReader;

/**
 * One answer of a subject: a text, decimal choices (a GPS location is { lat, lon }) or several
 * GPS locations.
 */
public class SubjectAnswer {
	/**
	 * Holds an answer's choice values.
	 */
	public static class Choices<T> {
		private final T mData;

		Choices(T inData) {
			mData = inData;
		}

		public T getUnsortedData() {
			return mData;
		}
	}

	public int mSubjectID;
	private final int mQuestionID;
	private String mText;
	private Double[] mDecimals;
	private Double[][] mMultiDecimals;

	SubjectAnswer(int inSubjectID, Element inElement) {
		mSubjectID = inSubjectID;
		// A missing QuestionID reads as -1.
		mQuestionID = XmlReader.ToInt(inElement.getAttribute("QuestionID"));
		mText = inElement.getAttribute("Text");
		mDecimals = ToDecimals(inElement.getAttribute("Dec"));
		String multi = inElement.getAttribute("MultiDec");
		// MultiDec "32.08,34.78;32.09,34.79" splits on ";" into two points, which ToDecimals
		// parses into { 32.08, 34.78 } and { 32.09, 34.79 }.
		String[] points = multi.isEmpty() ? new String[0] : multi.split(";");
		mMultiDecimals = new Double[points.length][];
		for (int i = 0; i < points.length; i++) {
			mMultiDecimals[i] = ToDecimals(points[i]);
		}
	}

	private static Double[] ToDecimals(String inText) {
		String[] parts = inText.isEmpty() ? new String[0] : inText.split(",");
		Double[] retVal = new Double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Parts are trimmed, so "1, 2" parses; other non-numeric text throws
			// NumberFormatException.
			retVal[i] = Double.valueOf(parts[i].trim());
		}
		return retVal;
	}

	public int getQuestionID() {
		return mQuestionID;
	}

	public Choices<Double[]> getChoicesDec() {
		// Wraps the stored array itself, so changes made through getUnsortedData change this
		// answer.
		return new Choices<>(mDecimals);
	}

	public Choices<Double[][]> getChoicesMultiDecimals() {
		return new Choices<>(mMultiDecimals);
	}

	/**
	 * Clears the answer's value.
	 */
	public void Reset() {
		mText = "";
		mDecimals = new Double[0];
		mMultiDecimals = new Double[0][];
	}

	/**
	 * The text, else the decimals joined with ", " (several locations joined with "; ").
	 */
	public String getText() {
		String retVal;
		// Non-empty text wins over any decimals.
		if (!mText.isEmpty()) {
			retVal = mText;
		} else if (mMultiDecimals.length == 0) {
			retVal = JoinDecimals(mDecimals);
		} else {
			StringBuilder locations = new StringBuilder();
			for (int i = 0; i < mMultiDecimals.length; i++) {
				locations.append(i > 0 ? "; " : "").append(JoinDecimals(mMultiDecimals[i]));
			}
			retVal = locations.toString();
		}
		return retVal;
	}

	private static String JoinDecimals(Double[] inValues) {
		StringBuilder retVal = new StringBuilder();
		for (int i = 0; i < inValues.length; i++) {
			// stripTrailingZeros turns 1.0 into "1", and toPlainString keeps 10.0 as "10" rather
			// than "1E+1"; Dec "32.0853,34.7818" prints as "32.0853, 34.7818".
			retVal.append(i > 0 ? ", " : "").append(BigDecimal.valueOf(inValues[i]).stripTrailingZeros().toPlainString());
		}
		return retVal.toString();
	}
}
