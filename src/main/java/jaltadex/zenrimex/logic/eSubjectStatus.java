package jaltadex.zenrimex.logic;

/**
 * Status of a subject. The server code is the ordinal, so the order must not change.
 */
public enum eSubjectStatus implements Utils.IValueEnum {
	None, ObservationGood, Canceled, Expired, FilledByNonAssignedSurveyor, InternalApproved,
	ReturnedToObserver, MoveToReports, ObservationInProgress, ObserverHandling, OfficeHandeling,
	PendingReview, InternalProcess1, InternalProcess2, ObserverInProgress,
	CustomRO1, CustomRO2, CustomRO3, CustomRO4, CustomRO5,
	CustomRW1, CustomRW2, CustomRW3, CustomRW4, CustomRW5;

	@Override
	public int getValue() {
		return this.ordinal();
	}
}
