package jaltadex.zenrimex.android.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * AlertDialog with chained setters. Button listeners get this dialog and BUTTON_POSITIVE/NEGATIVE;
 * a null listener only closes the dialog.
 */
public class CustomAlertDialog extends AlertDialog {
	private ListView mListView;

	public CustomAlertDialog(Context inContext) {
		super(inContext);
	}

	public CustomAlertDialog SetTitle(int inResId) {
		setTitle(inResId);
		return this;
	}

	public CustomAlertDialog SetTitle(String inTitle) {
		setTitle(inTitle);
		return this;
	}

	public CustomAlertDialog SetMessage(int inResId) {
		setMessage(getContext().getText(inResId));
		return this;
	}

	public CustomAlertDialog SetMessage(String inMessage) {
		setMessage(inMessage);
		return this;
	}

	public CustomAlertDialog SetIcon(int inResId) {
		setIcon(inResId);
		return this;
	}

	public CustomAlertDialog SetPositiveButton(int inTextResId, DialogInterface.OnClickListener inListener) {
		setButton(BUTTON_POSITIVE, getContext().getText(inTextResId), inListener);
		return this;
	}

	public CustomAlertDialog SetNegativeButton(int inTextResId, DialogInterface.OnClickListener inListener) {
		setButton(BUTTON_NEGATIVE, getContext().getText(inTextResId), inListener);
		return this;
	}

	public CustomAlertDialog SetCancelable(boolean inCancelable) {
		setCancelable(inCancelable);
		return this;
	}

	public CustomAlertDialog SetOnCancelListener(DialogInterface.OnCancelListener inListener) {
		setOnCancelListener(inListener);
		return this;
	}

	/**
	 * true shows a spinning progress bar as the dialog's view.
	 */
	public CustomAlertDialog SetProgressIndeterminate(boolean inIndeterminate) {
		setView(inIndeterminate ? new ProgressBar(getContext()) : null);
		return this;
	}

	/**
	 * A single-choice list with row inCheckedItem checked. A row click calls inListener with the row index;
	 * inKeepOpen false also closes the dialog.
	 */
	public CustomAlertDialog SetSingleChoiceItems(ListAdapter inAdapter, int inCheckedItem,
			final DialogInterface.OnClickListener inListener, final boolean inKeepOpen) {
		SetList(inAdapter, ListView.CHOICE_MODE_SINGLE);
		mListView.setItemChecked(inCheckedItem, true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				inListener.onClick(CustomAlertDialog.this, position);
				if (!inKeepOpen) {
					dismiss();
				}
			}
		});
		return this;
	}

	/**
	 * A multiple-choice list with the rows of inChecked (keyed by row, null = none) checked. A row click
	 * calls inListener (may be null) with the row and its new state; inKeepOpen false also closes the dialog.
	 */
	public CustomAlertDialog SetMultiChoiceItems(ListAdapter inAdapter, SparseBooleanArray inChecked,
			final DialogInterface.OnMultiChoiceClickListener inListener, final boolean inKeepOpen) {
		SetList(inAdapter, ListView.CHOICE_MODE_MULTIPLE);
		for (int i = 0; inChecked != null && i < inChecked.size(); i++) {
			mListView.setItemChecked(inChecked.keyAt(i), inChecked.valueAt(i));
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (inListener != null) {
					inListener.onClick(CustomAlertDialog.this, position, mListView.isItemChecked(position));
				}
				if (!inKeepOpen) {
					dismiss();
				}
			}
		});
		return this;
	}

	/**
	 * The list of SetSingleChoiceItems/SetMultiChoiceItems; it keeps its checked rows after the dialog closes.
	 */
	public ListView GetListView() {
		return mListView;
	}

	private void SetList(ListAdapter inAdapter, int inChoiceMode) {
		mListView = new ListView(getContext());
		mListView.setAdapter(inAdapter);
		mListView.setChoiceMode(inChoiceMode);
		setView(mListView);
	}
}
