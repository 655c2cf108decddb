/*
 * Supplies the Fieldwork Management singleton for file handling: it names cached attachment files
 * and clears the cache and public directories. CreateInstance must run before GetInstance, which
 * only casts the shared inherited instance. GetAttachmentFile builds names that start with the
 * same prefix ClearAppCacheFiles passes to its first deletion, so downloaded attachments are among
 * the files that call removes.
 */
package jaltadex.zenrimex.FieldworkManagement.Helpers;

import android.content.Context;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.managers.FileManagerBase;
import jaltadex.zenrimex.services.REST.Models.FM_Attachment;

import java.io.File;

public class FileManager extends FileManagerBase {
	/**
	 * Format of the cached attachment file names
	 */
	private final static String kAttachFileFormat = "FM_Attach_%1$s_%2$s_%3$s";

	/**
	 * Singleton Handling
	 */

	public static FileManager CreateInstance(Context inContext) {
		// Each call replaces the shared instance, so earlier references keep pointing at the old
		// object.
		sInstance = new FileManager(inContext);
		return (FileManager) sInstance;
	}

	public static FileManager GetInstance() {
		return (FileManager) sInstance;
	}

	public FileManager(Context inContext) {
		super(inContext);
	}

	/**
	 * Interface Implementation
	 */

	@Override
	protected String GetAuthority() {
		return "jaltadex.zenrimex.FieldworkManagement";
	}

	/**
	 * 
	 * Other Functions
	 */

	public void ClearAppCacheFiles() {
		// One counter object is handed to all three deletions, so each log line shows whatever
		// value DeleteFiles has left in it at that point.
		RefObject<Integer> count = new RefObject<Integer>(0);
        // Each deletion has its own try block, so a failure in one still lets the following ones
        // run.
        try {
            // Delete the attachment files
            DeleteFiles(GetCacheDir(), "FM_Attach",
                    null, false, -1, false, count);
            Logger.DebugLogMessage("DeleteFiles, Delete FM_Attach Count[%1$s]", count.argvalue);
        }
        catch (Exception ex) {
            Logger.DebugLogMessage("DeleteFiles, Exception[%1$s]", Utils.GetException(ex));
        }

        try {
            // Delete all other files
            DeleteFiles(GetCacheDir(), null,
                    null, false, -1, false, count);
            Logger.DebugLogMessage("DeleteFiles, Delete Other Count[%1$s]", count.argvalue);
        }
        catch (Exception ex) {
            Logger.DebugLogMessage("DeleteFiles, Exception[%1$s]", Utils.GetException(ex));
        }

        try {
            // Delete all other files
            DeleteFiles(GetPublicDir(), null,
                    null, true, 14, false, count);
            Logger.DebugLogMessage("DeleteFiles, Delete Other Count[%1$s]", count.argvalue);
        }
        catch (Exception ex) {
            Logger.DebugLogMessage("DeleteFiles, Exception[%1$s]", Utils.GetException(ex));
        }
	}

	public File GetAttachmentFile(FM_Attachment inAttach) {
		return new File(GetCacheDir(), String.format(kAttachFileFormat,
				inAttach.SubjectID, inAttach.AttachID, inAttach.Name));
	}
}
