package jaltadex.zenrimex.managers;

import jaltadex.zenrimex.android.Logger;
import jaltadex.zenrimex.compatability.Guid;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.services.helpers.WebUtils;
import jaltadex.zenrimex.services.proxy.TransferItemInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Downloads transfer items into the cache directory.
 */
public class URLDownloader {
	private static URLDownloader sInstance;

	public static synchronized URLDownloader GetInstance() {
		if (sInstance == null) {
			sInstance = new URLDownloader();
		}
		return sInstance;
	}

	/**
	 * Downloads every item of every map, one after the other on the calling thread, to
	 * &lt;cache dir&gt;/FM_SAData_&lt;ItemID&gt;.xml, sets the item's FileName and adds its size to
	 * outDownloadedBytes. inOnItemDone (may be null) runs after each downloaded item. Stops at the
	 * first failure and returns false; true when all items (possibly none) were downloaded.
	 */
	public boolean HandleTransferItems(List<HashMap<Guid, TransferItemInfo>> inFilesTable, Runnable inOnItemDone, RefObject<AtomicLong> outDownloadedBytes) {
		boolean retVal = true;
		File dir = FileManagerBase.GetInstance().GetCacheDir();
		RefObject<String> error = new RefObject<String>(null);
		for (HashMap<Guid, TransferItemInfo> items : inFilesTable) {
			for (TransferItemInfo item : items.values()) {
				File file = new File(dir, "FM_SAData_" + item.ItemID + ".xml");
				if (!WebUtils.DownloadFromUrl(item.URL, file, error)) {
					Logger.LogError("Download of %1$s failed: %2$s", item.URL, error.argvalue);
					retVal = false;
					break;
				}
				item.FileName = file.getAbsolutePath();
				outDownloadedBytes.argvalue.addAndGet(file.length());
				if (inOnItemDone != null) {
					inOnItemDone.run();
				}
			}
			if (!retVal) {
				break;
			}
		}
		return retVal;
	}
}
