package jaltadex.zenrimex.logic;

import org.w3c.dom.Element;

import java.util.ArrayList;

/**
 * A chapter of the survey; a repeated chapter lists its iteration IDs in order.
 */
public class Chapter {
	private final ArrayList<Integer> mIterationIDs = new ArrayList<>();

	Chapter(Element inElement) {
		String iterations = inElement.getAttribute("Iterations");
		for (String id : iterations.isEmpty() ? new String[0] : iterations.split("/")) {
			mIterationIDs.add(Integer.parseInt(id));
		}
	}

	/**
	 * Position of the iteration ID in the chapter, 1-based when inUserIndex. An unknown ID gives -1,
	 * or throws when inMustExist.
	 */
	public int GetIterationIndex(int inIterationID, boolean inUserIndex, boolean inMustExist) {
		int idx = mIterationIDs.indexOf(inIterationID);
		if (idx == -1 && inMustExist) {
			throw new IllegalArgumentException("No iteration " + inIterationID);
		}
		return (idx != -1 && inUserIndex) ? idx + 1 : idx;
	}

	public static class ChapterIterationValueBase {
		/**
		 * An iteration value is a '/'-separated chain of iteration IDs, e.g. "11/12"; the last one
		 * is the innermost.
		 */
		public static int GetLastIterationIDFromIterationValue(String inIterationValue) {
			String[] ids = inIterationValue.split("/");
			return Integer.parseInt(ids[ids.length - 1]);
		}
	}
}
