package jaltadex.zenrimex.compatability;

import jaltadex.zenrimex.logic.eSubjectStatus;

/**
 * .NET named colours (ARGB) for the app's status displays.
 */
public class NETColor {
	/**
	 * One colour per subject status, for the row strip, the status text and the selection gradient.
	 */
	public static int GetSubjectStatusColor(eSubjectStatus inStatus) {
		switch (inStatus) {
			case ObservationGood: return 0xFF008000; // Green
			case Canceled: return 0xFFFF0000; // Red
			case Expired: return 0xFFA52A2A; // Brown
			case FilledByNonAssignedSurveyor: return 0xFFFF8C00; // DarkOrange
			case InternalApproved: return 0xFF006400; // DarkGreen
			case ReturnedToObserver: return 0xFFFF4500; // OrangeRed
			case MoveToReports: return 0xFF4682B4; // SteelBlue
			case ObservationInProgress: return 0xFF1E90FF; // DodgerBlue
			case ObserverHandling: return 0xFFDAA520; // Goldenrod
			case OfficeHandeling: return 0xFF800080; // Purple
			case PendingReview: return 0xFF0000FF; // Blue
			case InternalProcess1: return 0xFF008080; // Teal
			case InternalProcess2: return 0xFF5F9EA0; // CadetBlue
			case ObserverInProgress: return 0xFF4169E1; // RoyalBlue
			case CustomRO1: return 0xFF808000; // Olive
			case CustomRO2: return 0xFF8B4513; // SaddleBrown
			case CustomRO3: return 0xFFD2691E; // Chocolate
			case CustomRO4: return 0xFFBDB76B; // DarkKhaki
			case CustomRO5: return 0xFFA0522D; // Sienna
			case CustomRW1: return 0xFFC71585; // MediumVioletRed
			case CustomRW2: return 0xFF8B008B; // DarkMagenta
			case CustomRW3: return 0xFF4B0082; // Indigo
			case CustomRW4: return 0xFF6A5ACD; // SlateBlue
			case CustomRW5: return 0xFF9932CC; // DarkOrchid
			default: return 0xFF808080; // Gray, for None
		}
	}
}
