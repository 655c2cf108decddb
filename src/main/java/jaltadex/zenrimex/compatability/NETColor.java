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
		int retVal;
		switch (inStatus) {
			case ObservationGood:
				retVal = 0xFF008000; // Green
				break;
			case Canceled:
				retVal = 0xFFFF0000; // Red
				break;
			case Expired:
				retVal = 0xFFA52A2A; // Brown
				break;
			case FilledByNonAssignedSurveyor:
				retVal = 0xFFFF8C00; // DarkOrange
				break;
			case InternalApproved:
				retVal = 0xFF006400; // DarkGreen
				break;
			case ReturnedToObserver:
				retVal = 0xFFFF4500; // OrangeRed
				break;
			case MoveToReports:
				retVal = 0xFF4682B4; // SteelBlue
				break;
			case ObservationInProgress:
				retVal = 0xFF1E90FF; // DodgerBlue
				break;
			case ObserverHandling:
				retVal = 0xFFDAA520; // Goldenrod
				break;
			case OfficeHandeling:
				retVal = 0xFF800080; // Purple
				break;
			case PendingReview:
				retVal = 0xFF0000FF; // Blue
				break;
			case InternalProcess1:
				retVal = 0xFF008080; // Teal
				break;
			case InternalProcess2:
				retVal = 0xFF5F9EA0; // CadetBlue
				break;
			case ObserverInProgress:
				retVal = 0xFF4169E1; // RoyalBlue
				break;
			case CustomRO1:
				retVal = 0xFF808000; // Olive
				break;
			case CustomRO2:
				retVal = 0xFF8B4513; // SaddleBrown
				break;
			case CustomRO3:
				retVal = 0xFFD2691E; // Chocolate
				break;
			case CustomRO4:
				retVal = 0xFFBDB76B; // DarkKhaki
				break;
			case CustomRO5:
				retVal = 0xFFA0522D; // Sienna
				break;
			case CustomRW1:
				retVal = 0xFFC71585; // MediumVioletRed
				break;
			case CustomRW2:
				retVal = 0xFF8B008B; // DarkMagenta
				break;
			case CustomRW3:
				retVal = 0xFF4B0082; // Indigo
				break;
			case CustomRW4:
				retVal = 0xFF6A5ACD; // SlateBlue
				break;
			case CustomRW5:
				retVal = 0xFF9932CC; // DarkOrchid
				break;
			default:
				retVal = 0xFF808080; // Gray, for None
				break;
		}
		return retVal;
	}
}
