/*
 * Lets the user pick surveyors and groups of a project through two text views. The views open
 * multi-choice dialogs and show how many items are selected. The first click starts GetUsersTask,
 * which fetches the project's surveyors over REST, splits them by IsGroup into user and group
 * lists, and then opens the dialog for the clicked view; later clicks reuse those lists. Toggling
 * the optional flatten switch drops the user list and its selection so the next click fetches
 * again with the new flag. Confirmed selections are checked positions that GetSelectedUserID and
 * GetSelectedGroupIDs map back to IDs through the same lists.
 */
package jaltadex.zenrimex.FieldworkManagement;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import jaltadex.zenrimex.FieldworkManagement.Helpers.MyAsyncTask;
import jaltadex.zenrimex.android.controls.CustomAlertDialog;
import jaltadex.zenrimex.compatability.RefObject;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.services.REST.Models.FM_Surveyor;
import jaltadex.zenrimex.services.REST.REST;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;

public class FM_UsersSelection {
    private final Context mContext;
    private TextView mUsers;
    private TextView mGroups;
    private String mProjectID;
    private SwitchCompat mUsersFlatten;
    /**
     * Checked positions from the last dialog confirmed with OK, keyed by index into mUsersList or
     * mGroupsList; null until such a dialog has been confirmed.
     */
    private SparseBooleanArray mUsersListSelected;
    private SparseBooleanArray mGroupsListSelected;
    private ArrayList<FM_Surveyor> mUsersList;
    private ArrayList<FM_Surveyor> mGroupsList;

    private View.OnClickListener mUserSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mUsersList == null){
                new GetUsersTask(false).execute();
            }else{
                ShowDialogUsers();
            }
        }
    };


    private CompoundButton.OnCheckedChangeListener mUsersFlattenChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Clearing the list forces a refetch with the new flatten value. Clearing the
            // selection keeps old positions from indexing a differently built list.
            mUsersList = null;
            mUsersListSelected = null;
            UpdateView(mUsers, null);

        }
    };

    private DialogInterface.OnClickListener mUserSelected = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            CustomAlertDialog alertDialog = (CustomAlertDialog) dialog;
            // Runs from the OK button; the stored selection becomes the list view's checked
            // positions and the count label is redrawn.
            mUsersListSelected = alertDialog.GetListView().getCheckedItemPositions();
            UpdateView(mUsers, mUsersListSelected);
        }
    };

    private View.OnClickListener mGroupSelect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fetch check looks at mUsersList, and one fetch fills both lists at once.
            if (mUsersList == null){
                new GetUsersTask(true).execute();
            }else{
                ShowDialogGroups();
            }
        }
    };
    private DialogInterface.OnClickListener mGroupSelected = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            CustomAlertDialog alertDialog = (CustomAlertDialog) dialog;
            mGroupsListSelected = alertDialog.GetListView().getCheckedItemPositions();
            UpdateView(mGroups, mGroupsListSelected);
        }
    };

    /**
     * Only the context and project are stored here; views are attached later through UpdateViews.
     */
    public FM_UsersSelection(Context inContext, String inProjectID) {
        mContext = inContext;
        mProjectID = inProjectID;


    }

    /**
     * Rebinds the listeners to the given views and redraws both labels from the selections this
     * object still holds. A null switch means no flatten control.
     */
    public void UpdateViews(TextView inUsers, TextView inGroups, SwitchCompat inUsersFlatten){
        mUsers = inUsers;
        mGroups = inGroups;
        mUsersFlatten = inUsersFlatten;

        mUsers.setOnClickListener(mUserSelect);
        mGroups.setOnClickListener(mGroupSelect);
        if (mUsersFlatten != null){
            mUsersFlatten.setOnCheckedChangeListener(mUsersFlattenChanged);
        }
        UpdateView(mUsers,mUsersListSelected);
        UpdateView(mGroups,mGroupsListSelected);
    }

    /**
     * Returns the IDs of checked users as strings, or an empty array when no selection is stored.
     */
    public String[] GetSelectedUserID(){
        return SparseToString(mUsersListSelected, mUsersList);
    }

    /**
     * Group IDs come back as ints, so each selected group's ID must be numeric text.
     */
    public int[] GetSelectedGroupIDs(){
        return SparseToInt(mGroupsListSelected, mGroupsList);

    }



    private void UpdateView(TextView inView, SparseBooleanArray inArray) {

        int count = Utils.SparseBooleanArrayCount(inArray);
        // The label is the selection count formatted into the fm_users_selection_selected string.
        inView.setText(mContext.getString(R.string.fm_users_selection_selected, count));
    }


    private void ShowDialogUsers(){
        // The stored selection is passed along with this adapter, so its positions must index this
        // same mUsersList.
        ArrayAdapter<FM_Surveyor> adapter = new ArrayAdapter<FM_Surveyor>(mContext, R.layout.fm_spinner_multiselect_item, mUsersList);
        new CustomAlertDialog(mContext)
                .SetTitle(R.string.fm_users_selection_users)
                .SetMultiChoiceItems(adapter,mUsersListSelected,null, true)
                .SetPositiveButton(R.string.ok,mUserSelected)
                .show();
    }


    private void ShowDialogGroups(){
        ArrayAdapter<FM_Surveyor> adapter = new ArrayAdapter<FM_Surveyor>(mContext, R.layout.fm_spinner_multiselect_item, mGroupsList);
        new CustomAlertDialog(mContext)
                .SetTitle(R.string.fm_users_selection_groups)
                .SetMultiChoiceItems(adapter,mGroupsListSelected,null, true)
                .SetPositiveButton(R.string.ok, mGroupSelected)
                .show();
    }

    /**
     * Fetches with a non-cancelable progress dialog shown. mShowGroups picks which dialog opens
     * afterwards; a null value opens neither.
     */
    private class GetUsersTask extends MyAsyncTask<Void, Void, Boolean> {

        private CustomAlertDialog dialog = new CustomAlertDialog(mContext);
        /**
         * Receives the HTTP status line so an unauthorized response can be shown with the
         * authorization message.
         */
        private RefObject<StatusLine> outErrorCode = new RefObject<>(null);
        private final Boolean mShowGroups;

        public GetUsersTask(Boolean inShowGroups) {
            mShowGroups = inShowGroups;
        }

        @Override
        protected void MyPreExecute() {
            // After a successful fetch both lists are non-null, so later clicks open the dialog
            // from these lists without fetching again.
            mUsersList = new ArrayList<>();
            mGroupsList = new ArrayList<>();
            dialog.SetCancelable(false).SetProgressIndeterminate(true).SetMessage(R.string.loading).show();

        }

        @Override
        protected Boolean MyInBackground(Void... params) {
            boolean retVal = false;
            RefObject<String> error = new RefObject<>(null);
            RefObject<ArrayList<FM_Surveyor>> surveyors = new RefObject<>(null);
            // The flatten flag is read from the switch at fetch time, and is false when there is
            // no switch.
            if (REST.GetInstance().GetSurveyors(mProjectID, mUsersFlatten != null && mUsersFlatten.isChecked(), surveyors, error, outErrorCode)) {
                for (FM_Surveyor surveyor : surveyors.argvalue) {
                    // Each surveyor goes into exactly one list, so dialog positions index the
                    // split lists, not the raw response order.
                    if (surveyor.IsGroup) {
                        mGroupsList.add(surveyor);

                    } else {
                        mUsersList.add(surveyor);
                    }
                }
                retVal = true;
            }

            return retVal;
        }

        @Override
        protected void MyPostExecute(Boolean aBoolean) {
            dialog.dismiss();
            if (aBoolean == false) {
                // A failed fetch leaves nothing fetched, so the next click fetches again.
                mUsersList = null;
                // The error dialog's OK calls onBackPressed on the context, so the context must be
                // an Activity.
                new CustomAlertDialog(mContext).SetCancelable(true).SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) mContext).onBackPressed();
                    }
                }).SetMessage(outErrorCode.argvalue.getStatusCode() == HttpStatus.SC_UNAUTHORIZED ? R.string.error_message_authorization : R.string.error_message).SetTitle(R.string.error).show();

            } else {
                if (mShowGroups != null) {
                    if (mShowGroups) {
                        ShowDialogGroups();
                    } else {
                        ShowDialogUsers();
                    }
                }
            }
        }
    }


    /**
     * Walks the sparse array and keeps keys whose value is true. For example, {0:true, 2:false,
     * 3:true} yields the IDs of list entries 0 and 3, in ascending key order.
     */
    private String[] SparseToString(SparseBooleanArray inSelection, ArrayList<FM_Surveyor> inUsers) {
        ArrayList<String> retVal = new ArrayList<>();
        if (inSelection != null) {
            for (int i = 0; i < inSelection.size(); i++) {
                if (inSelection.valueAt(i)) {
                    retVal.add(inUsers.get(inSelection.keyAt(i)).ID);
                }
            }
        }
        return retVal.toArray(new String[retVal.size()]);
    }

    /**
     * Same walk as SparseToString, but each ID goes through Integer.parseInt, which throws
     * NumberFormatException on non-numeric text.
     */
    private int[] SparseToInt(SparseBooleanArray inSelection, ArrayList<FM_Surveyor> inUsers) {
        ArrayList<Integer> retVal = new ArrayList<>();
        if (inSelection != null) {
            for (int i = 0; i < inSelection.size(); i++) {
                if (inSelection.valueAt(i)) {
                    retVal.add(Integer.parseInt(inUsers.get(inSelection.keyAt(i)).ID));
                }
            }
        }
        return Utils.ToIntArray(retVal);
    }
}
