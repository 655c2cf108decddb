package jaltadex.zenrimex.services.proxy;

import jaltadex.zenrimex.compatability.Guid;

/**
 * One file to download: URLDownloader fetches URL and sets FileName to the local file's path.
 */
public class TransferItemInfo {
	public final Guid ItemID;
	public final String URL;
	public String FileName;

	/**
	 * The downloader names the file by inItemID alone, so inVersion, inType and inHighPriority are not kept.
	 */
	public TransferItemInfo(Guid inItemID, String inURL, int inVersion, eTransferItemType inType, boolean inHighPriority) {
		ItemID = inItemID;
		URL = inURL;
	}
}
