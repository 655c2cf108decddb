package jaltadex.zenrimex.managers;

import android.content.Context;

import jaltadex.zenrimex.compatability.RefObject;

import java.io.File;

/**
 * Base of the app's file singleton: its folders and the clean-up of old files.
 */
public abstract class FileManagerBase {
	protected static FileManagerBase sInstance;
	protected Context mContext;

	public static FileManagerBase GetInstance() {
		return sInstance;
	}

	protected FileManagerBase(Context inContext) {
		mContext = inContext;
	}

	/**
	 * The FileProvider authority of the app.
	 */
	protected abstract String GetAuthority();

	public File GetCacheDir() {
		return mContext.getCacheDir();
	}

	public File GetPublicDir() {
		File dir = mContext.getExternalFilesDir(null);
		return dir != null ? dir : mContext.getFilesDir();
	}

	/**
	 * Deletes the files in inDir named inPrefix* / *inSuffix (null = any) last modified more than inOlderThanDays
	 * days ago (-1 = any age); inRecursive also cleans the sub folders, inDeleteEmptyFolders then removes those left
	 * empty. Sets outCount to the number of files deleted.
	 */
	public void DeleteFiles(File inDir, String inPrefix, String inSuffix, boolean inRecursive, int inOlderThanDays,
			boolean inDeleteEmptyFolders, RefObject<Integer> outCount) {
		long modifiedBefore = inOlderThanDays == -1 ? Long.MAX_VALUE
				: System.currentTimeMillis() - inOlderThanDays * 24L * 60 * 60 * 1000;
		outCount.argvalue = DeleteFiles(inDir, inPrefix, inSuffix, inRecursive, modifiedBefore, inDeleteEmptyFolders);
	}

	private int DeleteFiles(File inDir, String inPrefix, String inSuffix, boolean inRecursive, long inModifiedBefore,
			boolean inDeleteEmptyFolders) {
		int retVal = 0;
		for (File file : inDir.listFiles()) {
			if (file.isDirectory()) {
				if (inRecursive) {
					retVal += DeleteFiles(file, inPrefix, inSuffix, true, inModifiedBefore, inDeleteEmptyFolders);
					if (inDeleteEmptyFolders && file.list().length == 0) {
						file.delete();
					}
				}
			} else if ((inPrefix == null || file.getName().startsWith(inPrefix))
					&& (inSuffix == null || file.getName().endsWith(inSuffix))
					&& file.lastModified() < inModifiedBefore && file.delete()) {
				retVal++;
			}
		}
		return retVal;
	}
}
