package jaltadex.zenrimex.logic;

import java.util.Locale;

/**
 * Server attachment header helpers.
 */
public class SrvAttachHeader {
	public enum eAttachType {
		Image, Audio, Video, Other
	}

	/**
	 * Guesses the attachment type from a file extension without the dot, e.g. "jpg".
	 */
	public static eAttachType GuessType(String inExtension) {
		eAttachType retVal;
		switch (inExtension.toLowerCase(Locale.US)) {
			case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
				retVal = eAttachType.Image;
				break;
			case "mp3": case "wav": case "amr": case "m4a": case "aac": case "ogg":
				retVal = eAttachType.Audio;
				break;
			case "mp4": case "3gp": case "avi": case "mov": case "mkv": case "webm":
				retVal = eAttachType.Video;
				break;
			default:
				retVal = eAttachType.Other;
				break;
		}
		return retVal;
	}
}
