package jaltadex.zenrimex.logic;

/**
 * Supervisor's decision on a subject. The server code is the ordinal.
 */
public enum eSubjectSupervisorState implements Utils.IValueEnum {
	None, Pending, Approved, Rejected;

	@Override
	public int getValue() {
		return this.ordinal();
	}
}
