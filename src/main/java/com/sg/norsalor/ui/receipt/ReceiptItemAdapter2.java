/*
 * Shows the steps of a ProcessRecord as swipeable rows in four layouts, choosing each row's layout
 * from the sort key ("1" to "4") of the step's contact. The four view-type constants tie
 * getItemViewType, getLayoutRes, createViewHolder and onBindViewHolder together, so a new layout
 * must be added to all four switches. Holders read the adapter's current receiptData at bind time,
 * so setReceiptData changes what is shown. getItems builds the swipe actions for a row from the
 * record's state, the host and a setting, and setItemType carries out the chosen action.
 */
package com.sg.norsalor.ui.receipt;

import app.action.ActionItem;
import app.model2.Enrollment;
import app.model2.NamedEntry;
import app.model2.ProcessRecord;
import app.model2.Ticket;
import app.sales.ServiceLocator;
import app.selection.SelectableList;
import app.service.InventoryService;
import app.swipe.SwipeViewHolder;
import app.ui.base.DelegatingRecyclerAdapter;
import app.ui.base.ItemSelectionListener;
import app.ui.helpers.UiHelper;
import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.List;

public class ReceiptItemAdapter2 extends DelegatingRecyclerAdapter<ReceiptItemAdapter2.BaseItemHolder> implements SelectableList {

    protected InventoryService settings;

    private final Activity activity;

    /**
     * Taken from host.getPosInfo() and may be null, in which case DELETE skips the return-allowed
     * check.
     */
    private final Enrollment receipt;
    /**
     * Read once from host.isEditable() in the constructor, so a later change on the host does not
     * affect which actions getItems offers.
     */
    private final boolean detailEnabled;
    /**
     * Replaced by setReceiptData; getItemCount treats null as an empty list, but the bind and
     * action methods read it directly.
     */
    private ProcessRecord receiptData;
    private final ReceiptFragment.ReceiptHost host;
    private final ReceiptItemDialog.ItemDialogListener itemActionListener;

    /**
     * These are constant variables, which lets them serve as case labels; the numbers only need to
     * be distinct.
     */
    private final int viewTypeText = 1;
    private final int viewTypeImage = 2;
    private final int viewTypeDetail = 3;
    private final int viewTypeCompact = 4;

    public ReceiptItemAdapter2(final FragmentActivity activity, final ReceiptFragment.ReceiptHost host,
                               final ReceiptItemDialog.ItemDialogListener itemActionListener, final ProcessRecord receiptData) {
        settings = ServiceLocator.getInventoryService();
        this.activity = activity;
        this.receipt = host.getPosInfo();
        this.detailEnabled = host.isEditable();
        this.receiptData = receiptData;
        this.host = host;
        this.itemActionListener = itemActionListener;
    }

    /**
     * A record with no status counts as active; only sort keys "2" and "5" make it inactive, and
     * then getItems offers neither action.
     */
    private boolean isInactiveStatus() {
        NamedEntry status = receiptData.getStatus();
        if (status != null)
            return status.getSortKey().equals("2") || status.getSortKey().equals("5");
        return false;
    }

    /**
     * Any non-zero value of the setting turns the check on; 0 leaves it off.
     */
    private boolean isChequeDueDateEnabled() {
        long chequeDueDateControlType = ServiceLocator.getSettingsService().getSettingLong("ChequeDueDateControlType");
        return chequeDueDateControlType != 0;
    }

    /**
     * Base for the four row holders; each subclass calls super.bind first so the position label is
     * always filled.
     */
    abstract class BaseItemHolder extends SwipeViewHolder {

        DmTextView positionLabel;

        protected BaseItemHolder(final View itemView) {
            super(itemView);
            positionLabel = itemView.findViewById(R.id.position_label);
        }

        protected void bind(final int position) {
            // Labels are 1-based: adapter position 0 shows "1".
            positionLabel.setText(String.valueOf(position + 1));
        }

    }

    class TextItemHolder extends BaseItemHolder {

        private final TextView calculationText, codeText, noteText;

        TextItemHolder(View itemView) {
            super(itemView);
            codeText = itemView.findViewById(R.id.code_text);
            calculationText = itemView.findViewById(R.id.calculation_text);
            noteText = itemView.findViewById(R.id.item_text_note);
        }

        @Override
        protected void bind(int position) {
            super.bind(position);
            // The step is looked up by adapter position in the current record, so the list and the
            // adapter must stay in step.
            Ticket item = receiptData.getSteps().get(position);
            codeText.setText(AppUtils.formatDecimal(item.getCode()));
            // The calculation title belongs to the record, so every row shows the same text here.
            calculationText.setText(receiptData.getCalculation().getTitle());
            // A note made only of spaces counts as empty; otherwise it is shown after the
            // localized "description" string and a space.
            if (item.getNote() != null && !item.getNote().trim().isEmpty()) {
                noteText.setText(getHostActivity(ReceiptItemAdapter2.this).getString(R.string.description) + " " + item.getNote());
                noteText.setVisibility(View.VISIBLE);
            } else {
                // Hiding explicitly is needed because recycled views may still be VISIBLE from an
                // earlier bind.
                noteText.setVisibility(View.GONE);
            }
        }

    }

    class ImageItemHolder extends BaseItemHolder {

        private final TextView calculationText, codeText, numberText, noteText;
        private final ImageView activeIcon;

        ImageItemHolder(View itemView) {
            super(itemView);
            activeIcon = itemView.findViewById(R.id.img_item_row2_meter);
            codeText = itemView.findViewById(R.id.img_item_row2_code);
            calculationText = itemView.findViewById(R.id.img_item_row2_participate);
            numberText = itemView.findViewById(R.id.img_item_row2_serial_number);
            noteText = itemView.findViewById(R.id.item_image_note);

        }

        @Override
        protected void bind(final int position) {
            super.bind(position);
            Ticket item = receiptData.getSteps().get(position);
            // A null active flag is treated as false, so the icon stays hidden.
            if (item.getActive() != null && item.getActive())
                activeIcon.setVisibility(View.VISIBLE);
            else {
                activeIcon.setVisibility(View.GONE);
            }
            codeText.setText(AppUtils.formatDecimal(item.getCode()));
            calculationText.setText(receiptData.getCalculation().getTitle());
            numberText.setText(item.getNumber());
            if (item.getNote() != null && !item.getNote().trim().isEmpty()) {
                noteText.setText(getHostActivity(ReceiptItemAdapter2.this).getString(R.string.description) + " " + item.getNote());
                noteText.setVisibility(View.VISIBLE);
            } else {
                noteText.setVisibility(View.GONE);
            }
        }

    }

    class DetailItemHolder extends BaseItemHolder {

        private final TextView calculationText, codeText, numberText, commentText, stateText, tagText, labelText,
                titleText, dateText, noteText;
        private final ImageView activeIcon;

        DetailItemHolder(View itemView) {
            super(itemView);
            activeIcon = itemView.findViewById(R.id.item_detail_row0_meter);
            codeText = itemView.findViewById(R.id.item_detail_row1_code);
            numberText = itemView.findViewById(R.id.item_detail_row1_serial_number);
            calculationText = itemView.findViewById(R.id.item_detail_row1_participate);
            commentText = itemView.findViewById(R.id.item_detail_row1_comment);
            stateText = itemView.findViewById(R.id.tvState);
            tagText = itemView.findViewById(R.id.tvTag);
            labelText = itemView.findViewById(R.id.tvLabel);
            titleText = itemView.findViewById(R.id.tvTitle);
            dateText = itemView.findViewById(R.id.tvDate);
            noteText = itemView.findViewById(R.id.item_detail_row2_note);
        }

        @Override
        protected void bind(final int position) {
            super.bind(position);
            Ticket item = receiptData.getSteps().get(position);
            if (item.getActive() != null && item.getActive())
                activeIcon.setVisibility(View.VISIBLE);
            else {
                activeIcon.setVisibility(View.GONE);
            }
            codeText.setText(AppUtils.formatDecimal(item.getCode()));
            calculationText.setText(receiptData.getCalculation().getTitle());
            numberText.setText(item.getNumber());
            // Only a null comment falls back to the no_comment text; an empty string is shown as
            // is.
            commentText.setText(item.getComment() == null ? getHostActivity(ReceiptItemAdapter2.this).getString(R.string.no_comment) : item.getComment());
            stateText.setText((item.getState() == null) ? null : item.getState().getName());
            tagText.setText(item.getTag());
            labelText.setText(item.getLabel());
            titleText.setText(item.getName());
            if (item.getNote() != null && !item.getNote().trim().isEmpty()) {
                noteText.setText(getHostActivity(ReceiptItemAdapter2.this).getString(R.string.description) + " " + item.getNote());
                noteText.setVisibility(View.VISIBLE);
            } else {
                noteText.setVisibility(View.GONE);
            }
            // A missing date clears the text, so a recycled row does not keep an earlier row's
            // date.
            dateText.setText(item.getDate() != null ? DateTimeUtils.formatDate(item.getDate()) : null);

        }

    }

    class CompactItemHolder extends BaseItemHolder {

        private final TextView calculationText, codeText, accountNumberText, noteText;
        private final ImageView activeIcon;

        CompactItemHolder(View itemView) {
            super(itemView);
            activeIcon = itemView.findViewById(R.id.compact_row2_active_icon);
            codeText = itemView.findViewById(R.id.compact_row2_code);
            calculationText = itemView.findViewById(R.id.compact_row2_participate);
            accountNumberText = itemView.findViewById(R.id.compact_row2_account_number);
            noteText = itemView.findViewById(R.id.item_compact_note);

        }

        @Override
        protected void bind(final int position) {
            super.bind(position);
            Ticket item = receiptData.getSteps().get(position);
            if (item.getActive() != null && item.getActive())
                activeIcon.setVisibility(View.VISIBLE);
            else {
                activeIcon.setVisibility(View.GONE);
            }
            codeText.setText(AppUtils.formatDecimal(item.getCode()));
            calculationText.setText(receiptData.getCalculation().getTitle());
            // The compact layout shows the step's account number instead of its serial number.
            accountNumberText.setText(item.getAccount().getNumber());
            if (item.getNote() != null && !item.getNote().trim().isEmpty()) {
                noteText.setText(getHostActivity(ReceiptItemAdapter2.this).getString(R.string.description) + " " + item.getNote());
                noteText.setVisibility(View.VISIBLE);
            } else {
                noteText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Calls the base binding first, then casts the holder by its view type; createViewHolder
     * guarantees the cast matches.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseItemHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        switch (holder.getItemViewType()) {
            case viewTypeText:
                ((TextItemHolder) holder).bind(position);
                break;
            case viewTypeImage:
                ((ImageItemHolder) holder).bind(position);
                break;
            case viewTypeDetail:
                ((DetailItemHolder) holder).bind(position);
                break;
            case viewTypeCompact:
                ((CompactItemHolder) holder).bind(position);
                break;
            default:
                throw new UnsupportedOperationException();
        }

    }

    /**
     * Optional; while it is null, DETAIL actions do nothing.
     */
    private ItemSelectionListener itemClickListener;

    public void setItemClickListener(final ItemSelectionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Does not notify the adapter, so the caller must trigger a refresh after swapping the record.
     */
    public void setReceiptData(ProcessRecord receiptData) {
        this.receiptData = receiptData;
    }

    @Override
    public int getItemCount() {
        return receiptData != null ? receiptData.getSteps().size() : 0;
    }

    @Override
    public void removeItem(final int index){

    }

    @Override
    public int getItemViewType(final int position) {
        // Example: a step whose contact sort key is "3" becomes viewTypeDetail, which uses
        // receipt_detail_item and DetailItemHolder; any other key throws.
        String type = receiptData.getSteps().get(position).getContact().getSortKey();
        switch (type){
            case "1":
                return viewTypeText;
            case "2":
                return viewTypeImage;
            case "3":
                return viewTypeDetail;
            case "4":
                return viewTypeCompact;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void setItemType(final int position, final ActionItem.ActionType actionType) {
        switch (actionType) {
            case DELETE:
                // With no receipt the delete always goes ahead; otherwise
                // UiHelper.checkReturnAllowed decides from the receipt's status sort key.
                if (receipt == null || UiHelper.checkReturnAllowed(activity, receipt.getStatus().getSortKey())){
                    // Removes the step from the record's own list, then marks the host
                    // ReceiptActivity changed and refreshes its summary before the dialog listener
                    // is told; the full refresh also renumbers the 1-based labels of later rows.
                    receiptData.getSteps().remove(position);
                    ((ReceiptActivity) activity).setItemsChanged(true);
                    ((ReceiptActivity) activity).refreshSummary();
                    itemActionListener.onDismissed();
                    notifyDataSetChanged();
                }
                break;
            case DETAIL:
                if (this.itemClickListener != null) {
                    // Only the position is passed on; the listener reads the step itself.
                    this.itemClickListener.onDetail(position);
                }
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public SelectableList getMenu() {
        // The adapter is its own action menu: getItems and setItemType answer for every row.
        return this;
    }

    @Override
    public int getLayoutRes(final int viewType) {
        switch (viewType) {
            case viewTypeText:
                return R.layout.item_receipt_row;
            case viewTypeImage:
                return R.layout.receipt_image_item;
            case viewTypeDetail:
                return R.layout.receipt_detail_item;
            case viewTypeCompact:
                return R.layout.compact_view;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Nullable
    @Override
    public List<ActionItem> getItems(final int position) {
        // The setting is read on every call, so a change takes effect the next time a row's
        // actions are built.
        boolean chequeDueDateEnabled = isChequeDueDateEnabled();
        List<ActionItem> actionItems = new ArrayList<>();
        boolean inactiveStatus = isInactiveStatus();
        boolean hasLockedItem = host.hasLockedItems();
        // DETAIL needs all of: status not "2" or "5", no locked items on the host, record neither
        // active nor closed, and the adapter built as editable.
        if (!inactiveStatus && !hasLockedItem && !receiptData.isActive() && !receiptData.isClosed() && detailEnabled) {
            actionItems.add(new ActionItem(ActionItem.ActionType.DETAIL, R.string.details, R.drawable.ic_detail, R.color.red_light));
        }
        if (!isInactiveStatus() && !receiptData.isActive() && !receiptData.isClosed()) {
            // With the cheque setting on, a step marked active cannot be removed. Example: open,
            // editable record, no locked items, setting 1, step active true gives DETAIL only.
            if (chequeDueDateEnabled) {
                Ticket ticket = receiptData.getSteps().get(position);
                if (ticket.getActive() == null || !ticket.getActive()) {
                    actionItems.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.remove, R.drawable.ic_delete, R.color.red_trong));
                }
            } else {
                actionItems.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.remove, R.drawable.ic_delete, R.color.red_trong));
            }
        }
        // Returns null instead of an empty list when no action applies to the row.
        return actionItems.isEmpty() ? null : actionItems;
    }

    /**
     * Each holder is built on the given parent and finds its views inside it; an unknown type
     * throws.
     */
    @Override
    public BaseItemHolder createViewHolder(final LinearLayout parent, final int viewType) {
        switch (viewType) {
            case viewTypeText:
                return new TextItemHolder(parent);
            case viewTypeImage:
                return new ImageItemHolder(parent);
            case viewTypeDetail:
                return new DetailItemHolder(parent);
            case viewTypeCompact:
                return new CompactItemHolder(parent);
            default:
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Lets the inner holders reach the adapter's activity to load string resources.
     */
    private static Activity getHostActivity(ReceiptItemAdapter2 adapter2) {
        return adapter2.activity;
    }

    private static ProcessRecord getReceiptData(ReceiptItemAdapter2 adapter2) {
        return adapter2.receiptData;
    }
}
