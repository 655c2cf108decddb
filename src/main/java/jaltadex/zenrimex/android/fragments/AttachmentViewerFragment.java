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
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.managers.AttachViewData;
import jaltadex.zenrimex.managers.UILogicBase;
import jaltadex.zenrimex.multimedia.eViewerType;

/**
 * Lists the attachments registered under a cookie (UILogicBase.CreateAttachmentCookie): name,
 * question and description of each, then the picture for images, a player for audio and video or
 * the file name for other types once the file is prepared.
 */
@SuppressLint("ValidFragment")
public class AttachmentViewerFragment extends JaltadexFragment {

	// Bit flags, combined with OR.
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
	private static final ExecutorService kPreparer = Executors.newSingleThreadExecutor();

	private final int mFlags;
	private int mCookie;
	private LinearLayout mList;
	// The players of the audio and video attachments shown, and the controls of each.
	private final ArrayList<VideoView> mPlayers = new ArrayList<VideoView>();
	private final ArrayList<MediaController> mControls = new ArrayList<MediaController>();

	public AttachmentViewerFragment(int inFlags, int inStartIndex, int inCookie, int inTicket,
									boolean inOption1, String inCaption, boolean inOption2) {
		mFlags = inFlags;
		mCookie = inCookie;
	}

	// Points the viewer at another attachment list; call Refresh afterwards.
	public void Update(int inCookie, int inTicket) {
		mCookie = inCookie;
	}

	/**
	 * Prepares the attachments that are not ready off the UI thread. Needs no view; with
	 * RefreshOnLoad the list is rebuilt on inContext's main thread when something was prepared.
	 */
	public void ImageRefresh(Context inContext) {
		final ArrayList<AttachViewData> items = GetItems();
		final Handler handler = new Handler(inContext.getMainLooper());
		kPreparer.execute(new Runnable() {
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

	// Hides the players' controls and pauses them, as when their page is left.
	public void HideVideoControls() {
		for (MediaController controls : mControls) {
			controls.hide();
		}
		for (VideoView player : mPlayers) {
			player.pause();
		}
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

	// The cookie's attachments; with OnlySilentAudio only the silent recordings.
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
		mPlayers.clear();
		mControls.clear();
		ArrayList<AttachViewData> items = GetItems();
		if (items.isEmpty() && IsSet(eAttachFlags.AllowEmpty)) {
			AddText(mList.getContext().getString(R.string.fm_attachment_viewer_empty));
		}
		for (AttachViewData item : items) {
			AddText(item.getDisplayName());
			if (item.IterationIdxUser != -1) {
				AddText(mList.getContext().getString(R.string.fm_attachment_viewer_question_iteration, item.QuestionIndex, item.IterationIdxUser));
			} else if (item.QuestionIndex != -1) {
				AddText(mList.getContext().getString(R.string.fm_attachment_viewer_question, item.QuestionIndex));
			}
			AddText(item.getDescription());
			eViewerType type = item.GetViewerType();
			if (!item.IsAttachmentReady()) {
				AddText(mList.getContext().getString(R.string.fm_attachment_viewer_not_ready));
			} else if (type == eViewerType.Image) {
				ImageView image = new ImageView(mList.getContext());
				image.setAdjustViewBounds(true);
				image.setImageBitmap(BitmapFactory.decodeFile(item.GetFileName()));
				mList.addView(image);
			} else if (type == eViewerType.Audio || type == eViewerType.Video) {
				AddPlayer(item);
			} else {
				AddText(new File(item.GetFileName()).getName());
			}
		}
	}

	// A player on the file, with play/pause controls unless it plays without UI; it starts by
	// itself only with AutoStart.
	private void AddPlayer(AttachViewData inItem) {
		VideoView player = new VideoView(mList.getContext());
		player.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (160 * mList.getResources().getDisplayMetrics().density)));
		player.setVideoPath(inItem.GetFileName());
		if (!inItem.getPlaySoundNoUI()) {
			MediaController controls = new MediaController(mList.getContext());
			controls.setAnchorView(player);
			player.setMediaController(controls);
			mControls.add(controls);
		}
		mList.addView(player);
		mPlayers.add(player);
		if (inItem.getAutoStart()) {
			player.start();
		}
	}

	private void AddText(String inText) {
		TextView text = new TextView(mList.getContext());
		text.setText(inText);
		mList.addView(text);
	}
}
