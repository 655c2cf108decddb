/*
 * Binds a list of operation headers to grid rows, showing up to six text fields, a status-coloured
 * strip and a gradient highlight for selected rows. Click and long-click listeners are attached
 * once per row view in onCreateViewHolder and find their row through the holder that
 * onBindViewHolder stores in the view's tag, so a row reacts only after it has been bound. A plain
 * click moves the single selection (mCurrentPosition) and reports it to the listener. A long click
 * enters a multi-select mode backed by an action mode whose menu passes the selected headers to
 * ChangeStatus. MoveNext and MovePrevious let the host step the single selection.
 */
package jaltadex.zenrimex.FieldworkManagement.OperationsGrid;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jaltadex.zenrimex.FieldworkManagement.Helpers.GenInfo;
import jaltadex.zenrimex.FieldworkManagement.Helpers.eOpGridColumnType;
import jaltadex.zenrimex.FieldworkManagement.R;
import jaltadex.zenrimex.compatability.NETColor;
import jaltadex.zenrimex.logic.Utils;
import jaltadex.zenrimex.logic.eSubjectStatus;
import jaltadex.zenrimex.services.REST.Models.FM_OperationData_Header;

import java.util.ArrayList;

public class FM_OperationsGrid_Adapter extends RecyclerView.Adapter<FM_OperationsGrid_Adapter.FM_OperationGrid_Holder> {
    private final ArrayList<FM_OperationData_Header> mData;
    private final ItemClickListener mClickListener;
    /**
     * Index of the singly selected row; -1 means none is selected yet.
     */
    private int mCurrentPosition;
    /**
     * Headers chosen in multi-select mode; kept separately from mCurrentPosition, which survives
     * multi-select untouched.
     */
    private ArrayList<FM_OperationData_Header> mMultiSelectList;
    private boolean mIsInMultiSelect;
    private ActionMode mActionMode;
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.fm_operations_grid_menu_selection, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode the menu was not changed, so the menu inflated
            // in onCreateActionMode stays as is.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean retVal = false;
            switch (item.getItemId()) {
                case R.id.fm_operations_grid_menu_change_status:
                    if (FM_OperationsGrid_Adapter.this.mClickListener != null) {
                        // Hands over the live selection list; the action mode is not finished
                        // here, so the selection stays until the user closes the mode.
                        FM_OperationsGrid_Adapter.this.mClickListener.ChangeStatus(mMultiSelectList);
                    }
                    retVal = true;
                    break;
                default:
                    break;
            }
            return retVal;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Leaves multi-select and rebinds every row so highlights fall back to the
            // single-selection rule in onBindViewHolder.
            FM_OperationsGrid_Adapter.this.mActionMode = null;
            FM_OperationsGrid_Adapter.this.mIsInMultiSelect = false;
            FM_OperationsGrid_Adapter.this.mMultiSelectList.clear();
            FM_OperationsGrid_Adapter.this.notifyDataSetChanged();

        }
    };

    public FM_OperationsGrid_Adapter(ArrayList<FM_OperationData_Header> inData, ItemClickListener inClickListener) {
        mData = inData;
        mClickListener = inClickListener;
        mCurrentPosition = -1;
        mMultiSelectList = new ArrayList<>();
    }


    @Override
    public FM_OperationGrid_Holder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fm_operations_grid_item, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FM_OperationsGrid_Adapter.this.mClickListener != null && v.getTag() instanceof FM_OperationGrid_Holder) {
                    FM_OperationGrid_Holder holder = (FM_OperationGrid_Holder) v.getTag();
                    FM_OperationData_Header data = mData.get(holder.Position);
                    if (!mIsInMultiSelect) {
                        // Queues a rebind of the previously selected row before mCurrentPosition
                        // changes; by the time it rebinds, the index already points at the new
                        // row, so the old one loses its highlight.
                        notifyItemChanged(mCurrentPosition);
                        int col = NETColor.GetSubjectStatusColor((Utils.SafeValueOf(eSubjectStatus.None, data.Status)));
                        // Paints the clicked view at once instead of waiting for a rebind.
                        v.setBackgroundDrawable(GetBackground(col));
                        mCurrentPosition = holder.Position;
                        FM_OperationsGrid_Adapter.this.mClickListener.OnItemClick(data, holder.Position);
                    } else {
                        multi_select(data);
                    }
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (FM_OperationsGrid_Adapter.this.mClickListener != null && v.getTag() instanceof FM_OperationGrid_Holder) {
                    FM_OperationGrid_Holder holder = (FM_OperationGrid_Holder) v.getTag();
                    FM_OperationData_Header data = mData.get(holder.Position);
                    int col = NETColor.GetSubjectStatusColor((Utils.SafeValueOf(eSubjectStatus.None, data.Status)));
                    // The long-pressed row is repainted immediately, even if the following toggle
                    // deselects it; the later notify rebinds it to its real state.
                    holder.Color.setBackgroundColor(col);
                    v.setBackgroundDrawable(GetBackground(col));
                    if (!mIsInMultiSelect) {
                        mIsInMultiSelect = true;
                        // The action mode is started only once, through the host, since the
                        // adapter has no activity of its own; a long press while already in
                        // multi-select just toggles the row.
                        if (mActionMode == null) {
                            mActionMode = mClickListener.startSupportActionMode(mActionModeCallback);
                        }
                    }
                    multi_select(data);
                    notifyItemChanged(holder.Position);

                }

                // Consuming the long press keeps the same touch from also firing onClick.
                return true;
            }
        });
        return new FM_OperationGrid_Holder(view);
    }

    private void multi_select(FM_OperationData_Header inData) {
        // Toggles only while an action mode exists, so if the host returned null from
        // startSupportActionMode, selections are ignored. Membership uses ArrayList
        // contains/remove, which compare with the header's equals.
        if (mActionMode != null) {
            if (mMultiSelectList.contains(inData))
                mMultiSelectList.remove(inData);
            else
                mMultiSelectList.add(inData);
            // The mode title shows the count, e.g. three selected rows give "3", and an empty
            // selection gives an empty title.
            if (mMultiSelectList.size() > 0)
                mActionMode.setTitle("" + mMultiSelectList.size());
            else
                mActionMode.setTitle("");

            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(FM_OperationGrid_Holder holder, int position) {
        boolean isCurrent = true;
        FM_OperationData_Header data = mData.get(position);
        // Recorded so the click handlers, which were attached before binding, know which data item
        // the recycled view now shows.
        holder.Position = position;

        SetHeader(holder.Field_1, 1, data);
        SetHeader(holder.Field_2, 2, data);
        SetHeader(holder.Field_3, 3, data);
        SetHeader(holder.Field_4, 4, data);
        SetHeader(holder.Field_5, 5, data);
        SetHeader(holder.Field_6, 6, data);


        eSubjectStatus status = Utils.SafeValueOf(eSubjectStatus.None, data.Status);
        int col = NETColor.GetSubjectStatusColor(status);
        holder.Color.setBackgroundColor(col);
        holder.Field_5.setTextColor(col);
        // In multi-select, highlighting follows the selection list; otherwise only the row at
        // mCurrentPosition is highlighted.
        if (mIsInMultiSelect)
            isCurrent = mMultiSelectList.contains(data);
        else
            isCurrent = (mCurrentPosition == position);
        if (isCurrent)
            holder.Parent.setBackgroundDrawable(GetBackground(col));
        else
            holder.Parent.setBackgroundResource(R.color.op_grid_back);
        // The holder is put on the row view so onClick and onLongClick can recover it from
        // v.getTag().
        holder.Parent.setTag(holder);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void MoveNext() {
        // With 5 rows and the selection at 4, nothing happens; from -1 it moves to row 0. The
        // listener is told first, then both the old and new rows are rebound.
        if (mCurrentPosition < mData.size() - 1) {
            ++mCurrentPosition;
            mClickListener.OnItemClick(mData.get(mCurrentPosition), mCurrentPosition);
            notifyItemChanged(mCurrentPosition - 1);
            notifyItemChanged(mCurrentPosition);
        }
    }

    public void MovePrevious() {
        // Does nothing at row 0 or when nothing is selected (-1).
        if (mCurrentPosition > 0) {
            --mCurrentPosition;
            mClickListener.OnItemClick(mData.get(mCurrentPosition), mCurrentPosition);
            notifyItemChanged(mCurrentPosition + 1);
            notifyItemChanged(mCurrentPosition);
        }

    }

    /**
     * Returns the adapter's own list, so changes made through it need a notify call to show.
     */
    public ArrayList<FM_OperationData_Header> getData() {
        return mData;
    }

    /**
     * Looks up the row's child views once per created view, so binding only sets values.
     */
    public class FM_OperationGrid_Holder extends RecyclerView.ViewHolder {
        private final View Parent;
        private final View Color;
        private final TextView Field_1;
        private final TextView Field_2;
        private final TextView Field_3;
        private final TextView Field_4;
        private final TextView Field_5;
        private final TextView Field_6;
        /**
         * Set on every bind; -1 until the view is first bound.
         */
        private int Position = -1;

        public FM_OperationGrid_Holder(View itemView) {
            super(itemView);
            Parent = itemView;
            Color = itemView.findViewById(R.id.fm_operations_grid_item_color);
            Field_1 = (TextView) itemView.findViewById(R.id.fm_operations_grid_item_1);
            Field_2 = (TextView) itemView.findViewById(R.id.fm_operations_grid_item_2);
            Field_3 = (TextView) itemView.findViewById(R.id.fm_operations_grid_item_3);
            Field_4 = (TextView) itemView.findViewById(R.id.fm_operations_grid_item_4);
            Field_5 = (TextView) itemView.findViewById(R.id.fm_operations_grid_item_5);
            Field_6 = (TextView) itemView.findViewById(R.id.fm_operations_grid_item_6);
        }
    }

    public interface ItemClickListener {
        void OnItemClick(FM_OperationData_Header inOperationData, int inPosition);

        void ChangeStatus(ArrayList<FM_OperationData_Header> inDataList);

        /**
         * Lets the host start the contextual action bar, which needs an activity.
         */
        ActionMode startSupportActionMode(ActionMode.Callback inCallback);
    }

    /**
     * Maps column slot 1 to 6 onto a column type: slots 1 to 5 are fixed and slot 6 comes from a
     * configured name. Any other slot number, or an unrecognised configured name, leaves Last and
     * hides the view.
     */
    private void SetHeader(TextView inTextView, int inHeader, FM_OperationData_Header inData) {
        String retVal;
        eOpGridColumnType colType = eOpGridColumnType.Last;
        switch (inHeader)
        {
            case 1:
                colType = eOpGridColumnType.SurveyorName;
                break;
            case 2:
                colType = eOpGridColumnType.UploadTime;
                break;
            case 3:
                colType = eOpGridColumnType.SubjectID;
                break;
            case 4:
                colType = eOpGridColumnType.Attachments;
                break;
            case 5:
                colType = eOpGridColumnType.StatusName;
                break;
            case 6:
                colType = eOpGridColumnType.GetOpGridColumnType(GenInfo.GetOperationGridHeaderField_1());
                break;
        }

        switch (colType) {
            case UploadTime:
                inTextView.setVisibility(View.VISIBLE);
                // Upload time is shown as its short date and short time joined by " - ".
                retVal = String.format("%1$s - %2$s", Utils.ToShortDateString(inData.UploadTime), Utils.ToShortTimeString(inData.UploadTime));
                inTextView.setText(retVal);
                break;
            case Last:
                inTextView.setVisibility(View.GONE);
                break;
            default:
                inTextView.setVisibility(View.VISIBLE);
                // Every other column's text is taken from the header by column type.
                retVal = inData.GetString(colType);
                inTextView.setText(retVal);
                break;
        }

    }

    /**
     * Lightens the colour in HSV: brightness moves toward 1 as 1-(1-v)*p and alpha is 225*p
     * truncated. With v=0.6, p=0.95 gives brightness 0.62 and alpha 213, while p=0.45 gives 0.82
     * and alpha 101.
     */
    private static int MakeColor(final int inColor, float inPercent) {
        float[] hsv = new float[3];
        Color.colorToHSV(inColor, hsv);
        hsv[2] = 1f - (1f - hsv[2]) * inPercent;
        return Color.HSVToColor((int) (225 * inPercent), hsv);
    }

    public static class DrawableGradient extends GradientDrawable {
        /**
         * A left-to-right linear rectangle with square corners; exceptions from the setters are
         * printed and otherwise ignored.
         */
        DrawableGradient(int[] colors) {
            super(Orientation.LEFT_RIGHT, colors);
            try {
                setShape(GradientDrawable.RECTANGLE);
                setGradientType(GradientDrawable.LINEAR_GRADIENT);
                setCornerRadius(0);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Three stops from left to right at 0.95, 0.85 and 0.45, so the highlight is strongest and
     * most opaque at the left edge and fades toward the right.
     */
    public static GradientDrawable GetBackground(int inColor) {
        return new DrawableGradient(new int[]{MakeColor(inColor, 0.95f), MakeColor(inColor, 0.85f), MakeColor(inColor, 0.45f)});
    }

}
