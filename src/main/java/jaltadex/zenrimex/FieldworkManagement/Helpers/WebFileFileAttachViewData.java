/*
 * Presents a server attachment to the viewer layer, taking its viewer type, display name and flags
 * from the wrapped FM_Attachment. PrepareAttachment reuses a cached copy or fetches one into the
 * file that FileManager names, then records the local path. GetFileName and IsAttachmentReady both
 * depend on that path. Create also maps the attachment to a one-based question position and a
 * chapter iteration.
 */
package jaltadex.zenrimex.FieldworkManagement.Helpers;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.DotNetToJavaStringHelper;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Chapter;
import jaltadex.zenrimex.logic.Question;
import jaltadex.zenrimex.logic.SrvAttachHeader;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.server_client_enums.eResultAttachmentFlags;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.multimedia.eViewerType;
import jaltadex.zenrimex.services.REST.Models.FM_Attachment;
import jaltadex.zenrimex.services.helpers.WebUtils;

import java.io.File;

/**
 * Attach view data for server attachments - downloads the file onto the
 * device when the attachment is prepared
 */
public class WebFileFileAttachViewData extends AttachViewData {

	private FM_Attachment mAttach;
	/**
	 * Null until PrepareAttachment succeeds; a failed preparation leaves it unchanged.
	 */
	private String mLocalPath;

	public WebFileFileAttachViewData(FM_Attachment inAttach){
		mAttach = inAttach;
		mLocalPath = null;
	}

	@Override
	public eViewerType GetViewerType() {
		// Only the extension of the attachment name decides the viewer type.
		return GetViewerType(SrvAttachHeader.GuessType(Utils.GetExtension(mAttach.Name)));
	}

	@Override
	public String GetFileName() {
		return mLocalPath;
	}

	@Override
	public String getDescription() {
		return mAttach.Description;
	}

	@Override
	public String getDisplayName() {
		// For example, "a.jpg" with the IsDataRemoved flag set shows as "a.jpg (ARCHIVED)".
		return mAttach.Name + (Utils.IsFlagSet(mAttach.Flags, eResultAttachmentFlags.IsDataRemoved.getValue()) ? " (ARCHIVED)" : "");
	}

	@Override
	public boolean getAutoStart() {
		return false;
	}

	@Override
	public boolean getPlaySoundNoUI() {
		return false;
	}

	@Override
	public boolean IsAttachmentReady() {
		return !DotNetToJavaStringHelper.isNullOrEmpty(mLocalPath);
	}

	@Override
	public boolean PrepareAttachment() {
		boolean retVal = false;
        RefObject<String> error = new RefObject<String>(null);
        try {
            File file = FileManager.GetInstance().GetAttachmentFile(mAttach);
            // A cached file counts only if its length equals the expected Size; otherwise the
            // download goes into the same File and the size is checked again. For example, Size
            // 2048 with a 2048-byte cached file skips the download, while a 1000-byte one triggers
            // it.
            if ((file.exists() && (file.length() == mAttach.Size))
                    || (WebUtils.DownloadFromUrl(mAttach.ImageUrl, file, error)
                    && file.exists() && (file.length() == mAttach.Size))) {
                Logger.AddDebugTrace("downloading file success: " +
                        mAttach.ImageUrl);
                mLocalPath = file.getAbsolutePath();
                retVal = true;
            } else {
                Logger.LogError("downloading file failed: " + mAttach.ImageUrl
                        + " error: " + error.argvalue);
            }
        } catch (Exception ex) {
            retVal = false;
            Logger.LogException("shit", ex);
        }
		return retVal;
	}

    public static AttachViewData Create(FM_Attachment inAttach, Question inQues) {
        WebFileFileAttachViewData retVal = new WebFileFileAttachViewData(inAttach);
        if (inQues != null) {
            // Question indexes are stored one-based, so index 0 becomes 1.
            retVal.QuestionIndex = inQues.getmIdx() + 1;
            // Without an iteration value or a chapter, IterationIdxUser keeps its default; a
            // failure while resolving it sets it to -1.
            if (!DotNetToJavaStringHelper.isNullOrEmpty(inAttach.IterationValue) && (inQues.getChapter() != null)) {
                try {
                    int iter = Chapter.ChapterIterationValueBase.GetLastIterationIDFromIterationValue(inAttach.IterationValue);
                    retVal.IterationIdxUser = inQues.getChapter().GetIterationIndex(iter, true, true);
                } catch (Exception ex) {
                    retVal.IterationIdxUser = -1;
                }
            }
        }
        return retVal;
    }

    @Override
    public boolean IsSilentRecording() {
        return Utils.IsFlagSet(eResultAttachmentFlags.IsSilentRecording.getValue(), mAttach.Flags);
    }
}
