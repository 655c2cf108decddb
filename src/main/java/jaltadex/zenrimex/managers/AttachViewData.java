package jaltadex.zenrimex.managers;

import jaltadex.zenrimex.logic.SrvAttachHeader;
import jaltadex.zenrimex.multimedia.eViewerType;

/**
 * One attachment as the attachment viewer shows it.
 */
public abstract class AttachViewData {
	/**
	 * 1-based index of the attachment's question, -1 when it has none.
	 */
	public int QuestionIndex = -1;
	/**
	 * Index of the chapter iteration the attachment belongs to, -1 when none.
	 */
	public int IterationIdxUser = -1;

	public abstract eViewerType GetViewerType();

	/**
	 * Local path of the file once prepared, otherwise null.
	 */
	public abstract String GetFileName();

	public abstract String getDescription();

	public abstract String getDisplayName();

	public abstract boolean getAutoStart();

	public abstract boolean getPlaySoundNoUI();

	public abstract boolean IsAttachmentReady();

	/**
	 * Makes the file available locally; may block, so call it off the UI thread.
	 */
	public abstract boolean PrepareAttachment();

	public abstract boolean IsSilentRecording();

	/**
	 * The viewer for a type guessed from a file name.
	 */
	public eViewerType GetViewerType(SrvAttachHeader.eAttachType inType) {
		eViewerType retVal;
		switch (inType) {
			case Image:
				retVal = eViewerType.Image;
				break;
			case Audio:
				retVal = eViewerType.Audio;
				break;
			case Video:
				retVal = eViewerType.Video;
				break;
			default:
				retVal = eViewerType.Other;
				break;
		}
		return retVal;
	}
}
