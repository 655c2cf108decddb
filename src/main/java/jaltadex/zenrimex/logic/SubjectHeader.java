/*
 * Takes a snapshot of a subject's ID, status, name, visit start and end, and location name in
 * final fields. FromSubject is the only way to build one, and it turns a null subject into null.
 */
package jaltadex.zenrimex.logic;

import java.util.Date;

/**
 * The summary of a subject shown above its answers.
 */
public class SubjectHeader {
	public final int SubjectID;
	public final eSubjectStatus Status;
	public final String Name;
	public final Date VisitStart;
	public final Date VisitEnd;
	public final String LocationName;

	private SubjectHeader(Subject inSubject) {
		SubjectID = inSubject.getID();
		Status = inSubject.getStatus();
		Name = inSubject.getName();
		VisitStart = inSubject.getVisitStart();
		VisitEnd = inSubject.getVisitEnd();
		LocationName = inSubject.getLocationName();
	}

	/**
	 * null for a null subject.
	 */
	public static SubjectHeader FromSubject(Subject inSubject) {
		return inSubject == null ? null : new SubjectHeader(inSubject);
	}
}
