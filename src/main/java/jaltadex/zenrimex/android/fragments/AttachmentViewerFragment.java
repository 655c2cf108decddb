package jaltadex.zenrimex.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.UILogicBase;
import jaltadex.zenrimex.multimedia.eViewerType;

/**
 * Lists the attachments registered under a cookie (UILogicBase.CreateAttachmentCookie): name and
 * description of each, then the picture for images or the file name for other types once the
 * file is prepared.
 */
@SuppressLint("ValidFragment")
public class AttachmentViewerFragment extends JaltadexFragment {

	/** Bit flags, combined with OR. */
	public enum eAttachFlags {
		AllowEmpty(1), OnlySilentAudio(2), DoNotAutoAdvance(4), DoNotShowOnStartup(8),
		CustomController(16), RefreshOnLoad(32), WhiteBackground(64);

		private final int mValue;

		eAttachFlags(int inValue) {
			mValue = inValue;
		}

		public int getValue() {
			return mValue;
		}
	}

	// One preparation at a time, so two viewers never download the same file at once.
	private static final ExecutorService sPreparer = Executors.newSingleThreadExecutor();

	private final int mFlags;
	private int mCookie;
	// ticket of the conduct-survey parameters the viewer was given
	private int mTicket;
	private LinearLayout mList;

	public AttachmentViewerFragment(int inFlags, int inStartIndex, int inCookie, int inTicket,
									boolean inOption1, String inCaption, boolean inOption2) {
		mFlags = inFlags;
		mCookie = inCookie;
		mTicket = inTicket;
	}

	/** Points the viewer at another attachment list and ticket; call Refresh afterwards. */
	public void Update(int inCookie, int inTicket) {
		mCookie = inCookie;
		mTicket = inTicket;
	}

	/**
	 * Prepares the attachments that are not ready off the UI thread. Needs no view; with
	 * RefreshOnLoad the list is rebuilt on inContext's main thread when something was prepared.
	 */
	public void ImageRefresh(Context inContext) {
		final ArrayList<AttachViewData> items = GetItems();
		final Handler handler = new Handler(inContext.getMainLooper());
		sPreparer.execute(new Runnable() {
			@Override
			public void run() {
				boolean prepared = false;
				for (AttachViewData item : items) {
					if (!item.IsAttachmentReady()) {
						prepared |= item.PrepareAttachment();
					}
				}
				if (prepared && IsSet(eAttachFlags.RefreshOnLoad)) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							BuildList();
						}
					});
				}
			}
		});
	}

	/** The list shows no video player, so there are no controls to hide. */
	public void HideVideoControls() {
	}

	@Override
	public View OnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView retView = new ScrollView(inflater.getContext());
		if (IsSet(eAttachFlags.WhiteBackground)) {
			retView.setBackgroundColor(Color.WHITE);
		}
		mList = new LinearLayout(inflater.getContext());
		mList.setOrientation(LinearLayout.VERTICAL);
		retView.addView(mList);
		Refresh();
		return retView;
	}

	@Override
	public void Refresh() {
		BuildList();
		ImageRefresh(getContext());
	}

	private boolean IsSet(eAttachFlags inFlag) {
		return (mFlags & inFlag.getValue()) != 0;
	}

	/** The cookie's attachments; with OnlySilentAudio only the silent recordings. */
	private ArrayList<AttachViewData> GetItems() {
		ArrayList<AttachViewData> retVal = new ArrayList<AttachViewData>();
		ArrayList<AttachViewData> all = UILogicBase.GetInstance().GetAttachments(mCookie);
		if (all != null) {
			for (AttachViewData item : all) {
				if (!IsSet(eAttachFlags.OnlySilentAudio) || item.IsSilentRecording()) {
					retVal.add(item);
				}
			}
		}
		return retVal;
	}

	// Rebuilds the entries; does nothing until the view exists.
	private void BuildList() {
		if (mList == null) {
			return;
		}
		mList.removeAllViews();
		ArrayList<AttachViewData> items = GetItems();
		if (items.isEmpty() && IsSet(eAttachFlags.AllowEmpty)) {
			AddText(mList.getContext().getString(R.string.fm_attachment_viewer_empty));
		}
		for (AttachViewData item : items) {
			AddText(item.getDisplayName());
			AddText(item.getDescription());
			if (!item.IsAttachmentReady()) {
				AddText(mList.getContext().getString(R.string.fm_attachment_viewer_not_ready));
			} else if (item.GetViewerType() == eViewerType.Image) {
				ImageView image = new ImageView(mList.getContext());
				image.setAdjustViewBounds(true);
				image.setImageBitmap(BitmapFactory.decodeFile(item.GetFileName()));
				mList.addView(image);
			} else {
				AddText(new File(item.GetFileName()).getName());
			}
		}
	}

	private void AddText(String inText) {
		TextView text = new TextView(mList.getContext());
		text.setText(inText);
		mList.addView(text);
	}
}
