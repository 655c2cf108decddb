package jaltadex.zenrimex.multimedia;

/**
 * The kind of viewer an attachment is shown with.
 */
public enum eViewerType {
	Image, Audio, Video, Other
}
