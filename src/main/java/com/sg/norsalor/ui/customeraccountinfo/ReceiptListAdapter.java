/*
 * Lists a customer's receipts, binding each row from an Order4, its latest collection record (a
 * ProcessRecord) for the current tour and any invoice summary that carries the same number.
 * initialize fills the per-receipt record map and record list, then the invoice list, then builds
 * the CustomerAccountReceiptActions that supplies and runs swipe actions; reload and setReceipts
 * run it again. ReceiptViewHolder.bind reads these caches, and in the non-detailed layout it also
 * shows checkboxes whose checked positions live in selectedPositions and drive an ActionMode
 * started from the activity. isItemEnabled decides whether a row may be checked, both when the
 * user ticks it and again on every bind.
 */
package com.sg.norsalor.ui.customeraccountinfo;

import app.action.ActionItem;
import app.model2.BaseEntity;
import app.model2.Booking;
import app.model2.Customer2;
import app.model2.InvoiceSummary2;
import app.model2.NamedEntry;
import app.model2.Order4;
import app.model2.ProcessRecord;
import app.model2.Ticket;
import app.sales.ServiceLocator;
import app.selection.SelectableList;
import app.service.DocumentService2;
import app.service.InventoryService;
import app.service.PriceListService2;
import app.service.StockService;
import app.swipe.SwipeViewHolder;
import app.ui.base.DelegatingRecyclerAdapter;
import app.ui.base.ItemSelectionListener;
import app.ui.base.PositionListener;
import app.ui.helpers.UiHelper;
import app.util.DateTimeUtils;
import app.util.UserRoles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmTextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiptListAdapter extends DelegatingRecyclerAdapter<ReceiptListAdapter.ReceiptViewHolder>
        implements SelectableList {

    /**
     * Rebuilt on each initialize with this adapter passed in; getItems asks it for a row's actions
     * and setItemType asks it to run one.
     */
    CustomerAccountReceiptActions itemBuilder;
    private Activity activity;
    private List<Order4> receipts;
    /**
     * Keyed by receipt object, and may hold null values for receipts that have no record;
     * getCollectionItem treats a null value like a missing key and retries the lookup through the
     * receipt's invoice.
     */
    private Map<Order4, ProcessRecord> collectionItems;
    /**
     * Holds only the non-null records and is handed to the action builder; loadCollectionItem
     * appends to it, so a caller must first remove a receipt's old record, as refreshItem does.
     */
    private List<ProcessRecord> collectionItemList;
    private List<InvoiceSummary2> invoices;
    private Customer2 customer;
    /**
     * Current tour id, written by every load; if getCurrentTourId throws it keeps its previous
     * value, which is null before the first success, and getItems then marks summary rows as not
     * editable.
     */
    private Long activeId = null;
    private ActionMode.Callback actionModeCallback;
    private ActionMode actionMode;
    @SuppressLint("UseSparseArrays")
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();
    private PositionListener longClickListener;
    private ItemSelectionListener detailListener;
    private StockService parameterService = ServiceLocator.getStockService();
    private DocumentService2 collectionService = ServiceLocator.getDocumentService();
    private InventoryService itemService = ServiceLocator.getInventoryService();
    private PriceListService2 listService = ServiceLocator.getPriceListService2();
    /**
     * Picks the row layout and which views the holder looks up; detailed rows skip selection and
     * collection-status binding.
     */
    private boolean detailed;
    public int highlightPosition = -1;

    public ReceiptListAdapter(Activity activity, Customer2 customer,
                              List<Order4> receipts,
                              ActionMode.Callback actionModeCallback,
                              boolean detailed) {
        super();
        this.activity = activity;
        this.customer = customer;
        this.receipts = receipts;
        this.actionModeCallback = actionModeCallback;
        this.detailed = detailed;
        initialize();
    }

    /**
     * Looks up a parameter entry by a fixed code and key on every call, with no caching; its id is
     * the type argument passed to findTourItem.
     */
    private NamedEntry resolveActivityType() {
        return parameterService.findAddress("ACTIVITY_TYPE",
                "4");
    }

    // A receipt can be selected only when no invoice refers to it and its collection state allows it
    private boolean isItemEnabled(Order4 receipt, ProcessRecord collectionItem) {
        InvoiceSummary2 relatedInvoice = findInvoice(receipt);
        if (relatedInvoice != null)
            return false;
        if (collectionItem != null) {
            NamedEntry status = collectionItem.getType();
            String typeCode = status.getCode();
            String stateCode = status.getSortKey();
            NamedEntry phase = collectionItem.getStatus();
            // Only records whose type code is RECEIPT_STATUS_TYPE can block a row; any other type,
            // or no record at all, leaves it enabled unless an invoice matched.
            if (typeCode.equals("RECEIPT_STATUS_TYPE")) {
                if (stateCode.equals("1"))
                    return false;
                // For sort key "2" the row is blocked when the record's status sort key is also
                // "2", or when the current tour has a booking for this customer, activity type and
                // record. A lookup failure blocks it as well. Example: type key "2", status key
                // "1" and no booking gives true.
                if (stateCode.equals("2")) {
                    if (phase.getSortKey().equals("2"))
                        return false;
                    try {
                        Long activityId = collectionService.getCurrentTourId();
                        Booking booking = collectionService.findTourItem(
                                activityId, customer.getId(),
                                resolveActivityType().getId(),
                                collectionItem.getId());
                        if (booking != null)
                            return false;
                    } catch (BusinessException e) {
                        return false;
                    }
                }
                if (stateCode.equals("3"))
                    return false;
            }
        }
        return true;
    }

    /**
     * Starts from an empty list so findInvoice can always iterate; if the tour id or the lookup
     * throws, the list stays empty and no receipt counts as invoiced.
     */
    private void loadInvoices() {
        invoices = new ArrayList<>();
        try {
            activeId = collectionService.getCurrentTourId();
            invoices = listService.listCollectionListItems(
                    customer.getId(), activeId);
        } catch (BusinessException e) {
            return;
        }
    }

    /**
     * Records are loaded before invoices and the action builder is created last; isItemEnabled and
     * getCollectionItem's fallback both read the invoice list.
     */
    private void initialize() {
        loadCollectionItems();
        loadInvoices();
        itemBuilder = new CustomerAccountReceiptActions(activity,
                customer, null, null, this, detailed);
    }

    /**
     * Both containers are replaced before loading. If a lookup throws, the loop stops, so the
     * receipts after it get no map entry and are later resolved lazily by getCollectionItem.
     */
    private void loadCollectionItems() {
        collectionItemList = new ArrayList<>();
        collectionItems = new HashMap<>();
        try {
            activeId = collectionService.getCurrentTourId();
            for (Order4 receipt : receipts) {
                ProcessRecord item = itemService.
                        findLatestInvoiceReceipt(receipt.getId(), activeId);
                collectionItems.put(receipt, item);
                if (item != null)
                    collectionItemList.add(item);
            }
        } catch (BusinessException e) {
            return;
        }
    }

    /**
     * Reloads one receipt's record into the map and appends it to the list without removing any
     * earlier entry.
     */
    private void loadCollectionItem(int position) {
        try {
            activeId = collectionService.getCurrentTourId();
            Order4 receipt = receipts.get(position);
            ProcessRecord item = itemService.
                    findLatestInvoiceReceipt(receipt.getId(), activeId);
            collectionItems.put(receipt, item);
            if (item != null)
                collectionItemList.add(item);
        } catch (BusinessException e) {
            return;
        }
    }

    /**
     * Compares ids numerically and refreshes only the first receipt that matches; an id not in the
     * list does nothing.
     */
    public void selectReceiptById(long id) {
        int position = 0;
        for (Order4 receipt : receipts) {
            if (receipt.getId().compareTo(id) == 0) {
                refreshItem(position);
                break;
            }
            position++;
        }
    }

    /**
     * Removes the cached record (found in the list through equals) and the map entry, then removes
     * and reinserts the same receipt at the same index. It reloads that one record and redraws
     * every row, not just this position.
     */
    public void refreshItem(int position) {
        Order4 receipt = receipts.get(position);
        if (receipt != null) {
            int itemPosition = collectionItemList.indexOf(collectionItems.get((receipts.get(position))));
            if (itemPosition != -1)
                collectionItemList.remove(itemPosition);
            collectionItems.remove(receipts.get(position));
            receipts.remove(position);
            receipts.add(position, receipt);
            loadCollectionItem(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public void removeItem(int position) {

    }

    /**
     * Replaces the array instead of clearing it and drops the ActionMode reference without
     * finishing it, so the next checked row starts a new mode; the redraw hides every checkbox,
     * because bindSelection shows them only while something is selected.
     */
    public void clearSelection() {
        selectedPositions = new SparseBooleanArray();
        if (actionMode != null)
            actionMode = null;
        notifyDataSetChanged();
    }

    /**
     * Leaves the field set; only clearSelection resets it to null.
     */
    void finishActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * When the map has no record, it finds the receipt's invoice and fetches that invoice's record
     * of type COLLECTION_LIST_ITEM. Lookup errors are swallowed, and the result, even null, is
     * stored in the map but never added to collectionItemList.
     */
    ProcessRecord getCollectionItem(Order4 receipt) {
        ProcessRecord item = collectionItems.get(receipt);
        if (item == null) {
            BaseEntity invoice = findInvoice(receipt);
            if (invoice != null) {
                try {
                    item = itemService.findInvoiceReceipt(
                            invoice.getId(), "COLLECTION_LIST_ITEM");
                } catch (BusinessException e) {
                }
            }
            collectionItems.put(receipt, item);
        }
        return item;
    }

    /**
     * Sums each step's code parsed as a decimal; steps coded "10.50" and "4.50" give 15.00. No
     * record gives zero, and a code that is not a decimal number makes the BigDecimal constructor
     * throw NumberFormatException.
     */
    BigDecimal getCollectionTotal(Order4 receipt) {
        ProcessRecord collectionItem = getCollectionItem(receipt);
        BigDecimal collectedAmount = BigDecimal.ZERO;
        if (collectionItem != null)
            for (Ticket line : collectionItem.getSteps()) {
                collectedAmount = collectedAmount.add(new BigDecimal(
                        line.getCode()));
            }
        return collectedAmount;
    }

    /**
     * Scans the map in hash order and returns the first receipt whose record has this id, or null
     * when none does.
     */
    public Order4 findReceiptByItemId(Long itemId) {
        for (Map.Entry<Order4, ProcessRecord> entry : collectionItems
                .entrySet())
            if (entry.getValue() != null && entry.getValue().getId().equals(itemId))
                return entry.getKey();
        return null;
    }

    /**
     * Matches an invoice's getName3 against the receipt number and returns the first match, or
     * null.
     */
    public InvoiceSummary2 findInvoice(Order4 receipt) {
        for (InvoiceSummary2 invoice : invoices)
            if (invoice.getName3().equals(receipt.getNumber()))
                return invoice;
        return null;
    }

    /**
     * Returns the field itself; after clearSelection an array obtained earlier is no longer the
     * one the adapter updates.
     */
    public SparseBooleanArray getSelection() {
        return selectedPositions;
    }

    @Override
    public ReceiptViewHolder createViewHolder(LinearLayout parent, int viewType) {
        return new ReceiptViewHolder(parent);
    }

    /**
     * Actions the builder rejects with UnsupportedOperationException are dropped, except DETAIL,
     * which goes to detailListener; that listener must be set before a DETAIL action arrives.
     */
    @Override
    public void setItemType(int actionIndex, ActionItem.ActionType actionType) {
        try {
            itemBuilder.performAction(actionType, actionIndex);
        } catch (UnsupportedOperationException uex) {
            if (actionType == ActionItem.ActionType.DETAIL) {
                detailListener.onDetail(actionIndex);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ReceiptViewHolder holder, int index) {
        super.onBindViewHolder(holder, index);
        holder.bind(index);
    }

    /**
     * Rebuilds the caches and the action builder and redraws, but keeps the current selection and
     * ActionMode.
     */
    public void reload() {
        initialize();
        notifyDataSetChanged();
    }

    /**
     * Reloads the caches for the new list but does not notify, so the caller must trigger the
     * redraw.
     */
    public void setReceipts(List<Order4> receipts) {
        this.receipts = receipts;
        initialize();
    }

    /**
     * Disabled rows are ignored even if asked. The first checked row starts the ActionMode, and
     * unchecking the last row finishes it. With three rows checked the title becomes "3 " followed
     * by the selected string.
     */
    void setItemSelected(int index, boolean isChecked) {
        Order4 receipt = receipts.get(index);
        if (!isItemEnabled(receipt, collectionItems.get(receipt)))
            return;
        if (isChecked) {
            selectedPositions.put(index, isChecked);
            if (actionMode == null) {
                actionMode = activity
                        .startActionMode(actionModeCallback);
            }
        } else {
            selectedPositions.delete(index);
            if (selectedPositions.size() == 0)
                if (actionMode != null)
                    finishActionMode();
        }
        if (actionMode != null)
            actionMode.setTitle(selectedPositions.size() + " "
                    + activity.getString(R.string.selected));
    }

    public void setDetailListener(ItemSelectionListener detailListener) {
        this.detailListener = detailListener;
    }

    public void setLongClickListener(PositionListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }

    @Override
    public int getItemCount() {
        return receipts.size();
    }

    @Override
    public SelectableList getMenu() {
        return this;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return detailed ? R.layout.customer_receipt_list_detail_item :
                R.layout.customer_receipt_list_item;
    }

    /**
     * In detailed mode a row is editable when the receipt is not active; otherwise a tour id must
     * have loaded and the user must be a collector. The builder receives the whole receipt list
     * and record list, not just this row.
     */
    @Nullable
    @Override
    public List<ActionItem> getItems(int index) {
        List<ActionItem> actionItems = new ArrayList<>();
        Order4 receipt = receipts.get(index);
        boolean editable = detailed ? !receipt.isActive()
                : activeId != null && UserRoles.isCollector();
        actionItems.addAll(itemBuilder.buildReceiptActions(index, receipts,
                collectionItemList, editable));
        return actionItems;
    }

    /**
     * Holds one row's views. Which ones are looked up depends on detailed, so the views of the
     * other mode stay null, and bind touches them only inside the matching branch.
     */
    class ReceiptViewHolder extends SwipeViewHolder {

        private RelativeLayout rowLayout;
        private TextView positionText;
        private TextView customerNameText;
        private TextView numberText;
        private TextView attachmentView;
        private TextView stateText;
        private TextView noteText;
        private TextView amountText;
        private TextView dueText;
        private RelativeLayout paidLayout;
        private TextView paidText;
        private RelativeLayout pendingLayout;
        private TextView remainingText;
        private RelativeLayout cancelledLayout;
        private DmTextView statusText;
        private TextView bankText;
        private TextView accountText;
        private TextView accountSeparator;
        private TextView balanceText;
        private TextView referenceText;
        private CheckBox selectCheckBox;
        private ImageView statusIcon;
        private TextView statusLabel;
        private TextView paymentText;
        private TextView bankNoteText;
        private View selectionContainer;
        private View detailContainer;
        private View noteContainer;
        private View paymentContainer;
        private View secondaryContainer;

        public ReceiptViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.customer_receipt_row_layout);
            positionText = itemView.findViewById(R.id.customer_receipt_row_position_text);
            customerNameText = itemView.findViewById(R.id.customer_receipt_row_customer_name_text);
            numberText = itemView.findViewById(R.id.customer_receipt_row_number_text);
            attachmentView = itemView.findViewById(R.id.customer_receipt_row_attachment_text);
            noteText = itemView.findViewById(R.id.customer_receipt_row_note_text);
            amountText = itemView.findViewById(R.id.customer_receipt_row_amount_text);
            dueText = itemView.findViewById(R.id.customer_receipt_row_due_text);
            paidLayout = itemView.findViewById(R.id.customer_receipt_row_paid_layout);
            paidText = itemView.findViewById(R.id.customer_receipt_row_paid_text);
            pendingLayout = itemView.findViewById(R.id.customer_receipt_row_pending_layout);
            remainingText = itemView.findViewById(R.id.customer_receipt_row_remaining_text);
            cancelledLayout = itemView.findViewById(R.id.customer_receipt_row_cancelled_layout);
            statusText = itemView.findViewById(R.id.customer_receipt_row_status_text);
            bankText = itemView.findViewById(R.id.customer_receipt_row_bank_text);
            accountText = itemView.findViewById(R.id.customer_receipt_row_account_text);
            accountSeparator = itemView.findViewById(R.id.customer_receipt_row_account_separator_text);
            // The summary layout carries the selection, status and payment views; the detailed
            // layout adds only the state label.
            if (!detailed) {
                balanceText = itemView.findViewById(R.id.customer_receipt_row_balance_text);
                referenceText = itemView.findViewById(R.id.customer_receipt_row_reference_text);
                selectionContainer = itemView.findViewById(R.id.customer_receipt_row_select_container);
                selectCheckBox = itemView.findViewById(R.id.customer_receipt_row_select_checkbox);
                statusIcon = itemView.findViewById(R.id.customer_receipt_row_status_icon);
                detailContainer = itemView.findViewById(R.id.customer_receipt_row_detail_container);
                noteContainer = itemView.findViewById(R.id.customer_receipt_row_note_container);
                statusLabel = itemView.findViewById(R.id.customer_receipt_row_status_label);
                paymentText = itemView.findViewById(R.id.customer_receipt_row_payment_text);
                bankNoteText = itemView.findViewById(R.id.customer_receipt_row_bank_note_text);
                secondaryContainer = itemView.findViewById(R.id.customer_receipt_row_secondary_container);
                paymentContainer = itemView.findViewById(R.id.customer_receipt_row_payment_container);
            } else {
                stateText = itemView.findViewById(R.id.customer_receipt_row_state_text);
            }
            // Reports the current adapter position to the listener, if any, and always consumes
            // the long click.
            itemView.setOnLongClickListener(this::onLongClick);
        }

        /**
         * Gross minus the collected total, floored at zero: gross 100 with 30 collected gives 70,
         * and with 120 collected gives 0.
         */
        private BigDecimal getRemainingAmount(Order4 receipt) {
            BigDecimal remainingAmnt = receipt.getGross()
                    .subtract(getCollectionTotal(receipt));
            if (remainingAmnt.signum() < 0) {
                remainingAmnt = BigDecimal.ZERO;
            }
            return remainingAmnt;
        }

        private boolean onLongClick(View view) {
            if (longClickListener != null)
                longClickListener
                        .onSelect(getAdapterPosition());
            return true;
        }

        /**
         * Forwards the checkbox change, with the index captured when the row was bound, to
         * setItemSelected.
         */
        private void onCheckChanged(int index, CompoundButton buttonView,
                                    boolean isChecked) {
            setItemSelected(index, isChecked);
        }

        /**
         * state is the record's type and status its status; both stay null without a record, and
         * UiHelper maps the type to the icon, label text and colour. Sort keys "3" and "2" look up
         * a booking to show its payment number, remark and final-phase colour, and "2" also shows
         * the status-coloured secondary strip. Every branch sets each view's visibility, because
         * recycled rows keep values from earlier bindings.
         */
        private void bindCollectionInfo(ProcessRecord collectionItem) {
            NamedEntry state = null;
            NamedEntry status = null;
            if (collectionItem != null) {
                state = collectionItem.getType();
                status = collectionItem.getStatus();
            }
            statusIcon.setImageResource(UiHelper.getPaymentStatusIconResId(state));
            statusLabel.setText(UiHelper.getPaymentStatusTextResId(state));
            // Hidden first so that only the branches below that want the strip show it again.
            secondaryContainer.setVisibility(View.GONE);
            statusLabel.setTextColor(activity.getResources().getColor(
                    UiHelper.getPaymentStatusColorResId(state)));
            if (state != null && (state.getSortKey().equals("3")
                    || state.getSortKey().equals("2"))) {
                try {
                    Long activityId = collectionService.getCurrentTourId();
                    Booking booking = collectionService.findTourItem(
                            activityId, customer.getId(),
                            resolveActivityType().getId(),
                            collectionItem.getId());

                    if (booking != null) {
                        paymentText.setVisibility(View.VISIBLE);
                        paymentContainer.setVisibility(View.VISIBLE);
                        String paymentNo = String.format(
                                activity.getString(R.string.bank_payment_number),
                                booking.getTerm().getNumber());
                        paymentText.setText(paymentNo);
                        if (booking.getRemark() != null && !booking.getRemark().isEmpty()) {
                            noteContainer.setVisibility(View.VISIBLE);
                            bankNoteText.setVisibility(View.VISIBLE);
                            String paymentNote = String.format(
                                    activity.getString(R.string.bank_payment_note),
                                    booking.getRemark());
                            bankNoteText.setText(paymentNote);
                        } else {
                            noteContainer.setVisibility(View.GONE);
                            bankNoteText.setVisibility(View.GONE);
                        }
                        UiHelper.setStatusBackgroundColor(booking.getFinalPhase(), paymentContainer);
                    } else {
                        noteContainer.setVisibility(View.GONE);
                        paymentText.setVisibility(View.GONE);
                        bankNoteText.setVisibility(View.GONE);
                        paymentContainer.setVisibility(View.GONE);
                    }
                    if (state.getSortKey().equals("2")) {
                        secondaryContainer.setVisibility(View.VISIBLE);
                        UiHelper.setStatusBackgroundColor(status, secondaryContainer);
                    }
                } catch (BusinessException e) {
                    noteContainer.setVisibility(View.GONE);
                    paymentText.setVisibility(View.GONE);
                    bankNoteText.setVisibility(View.GONE);
                    paymentContainer.setVisibility(View.GONE);
                }
            } else {
                noteContainer.setVisibility(View.GONE);
                paymentText.setVisibility(View.GONE);
                bankNoteText.setVisibility(View.GONE);
                paymentContainer.setVisibility(View.GONE);
                if (status != null) {
                    secondaryContainer.setVisibility(View.VISIBLE);
                    UiHelper.setStatusBackgroundColor(status, secondaryContainer);
                }
            }
        }

        private void bindSelection(int index, Order4 receipt, ProcessRecord collectionItem) {
            boolean checked = isSelected(index);
            boolean enabled = isItemEnabled(receipt, collectionItem);
            // Detached before setChecked so that restoring a recycled checkbox does not feed back
            // into setItemSelected.
            selectCheckBox.setOnCheckedChangeListener(null);
            // Drop a stale selection of an item that can no longer be selected
            if (checked && !enabled) {
                selectedPositions.delete(index);
                if (selectedPositions.size() == 0) {
                    // Finishing is deferred until after the current bind rather than done in the
                    // middle of it, and the size is checked again when it runs.
                    itemView.post(() -> {
                        if (selectedPositions.size() == 0)
                            finishActionMode();
                    });
                } else if (actionMode != null) {
                    actionMode.setTitle(selectedPositions.size() + " "
                            + activity.getString(R.string.selected));
                }
                checked = false;
            }
            selectCheckBox.setChecked(checked);
            selectCheckBox.setEnabled(enabled);
            // Once any row is checked, every row shows its checkbox, not just the checked ones.
            if (selectedPositions.size() > 0) {
                selectionContainer.setVisibility(View.VISIBLE);
                selectCheckBox.setVisibility(View.VISIBLE);
            } else {
                selectionContainer.setVisibility(View.GONE);
                selectCheckBox.setVisibility(View.GONE);
            }
            selectCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onCheckChanged(index, buttonView, isChecked));
        }

        void bind(int index) {
            final Order4 receipt = receipts.get(index);
            // Active receipts get a white row and the rest the collected colour.
            if (receipt.isActive())
                rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            else
                rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.collected_color));
            // Shows a 1-based row number.
            positionText.setText(String.valueOf(index + 1));
            customerNameText.setText(DateTimeUtils.formatDate(
                    receipt.getDueDate()));
            numberText.setText(String.format(
                    activity.getString(R.string.Not_with_colon),
                    receipt.getNumber()));
            // A non-null rank only toggles the attachment marker; its value is not shown.
            if (receipt.getRank() != null) {
                attachmentView.setVisibility(View.VISIBLE);
            } else {
                attachmentView.setVisibility(View.GONE);
            }
            if (detailed) {
                NamedEntry phase = receipt.getPhase();
                if (phase != null) {
                    stateText.setVisibility(View.VISIBLE);
                    stateText.setText(phase.getName());
                    // Only the LATEST_INVOICES_INFO_STATE_TYPE phase with sort key "2" gets the
                    // first background; every other phase gets the red one.
                    if (phase.getCode().equals("LATEST_INVOICES_INFO_STATE_TYPE")
                            && phase.getSortKey().equals("2"))
                        stateText.setBackgroundResource(R.drawable.state_text_color);
                    else
                        stateText.setBackgroundResource(R.drawable.state_text_color_red);
                } else
                    stateText.setVisibility(View.GONE);
            }
            if (receipt.getLabel() == null
                    || receipt.getLabel().equals("")) {
                noteText.setVisibility(View.GONE);
            } else {
                noteText.setVisibility(View.VISIBLE);
                noteText.setText(receipts
                        .get(index).getLabel());
            }
            // The amount column shows the discount value and the due column the subtotal.
            amountText.setText(receipt.getDiscount().toString());
            dueText.setText(receipt.getSubtotal().toString());
            // For active receipts the paid block and account are INVISIBLE, keeping their space,
            // while the pending block is GONE. For the rest, paid is net and remaining is discount
            // minus net, floored at zero.
            if (receipt.isActive()) {
                paidLayout.setVisibility(View.INVISIBLE);
                pendingLayout.setVisibility(View.GONE);
                accountText.setVisibility(View.INVISIBLE);
                cancelledLayout.setVisibility(View.VISIBLE);
            } else {
                paidLayout.setVisibility(View.VISIBLE);
                pendingLayout.setVisibility(View.VISIBLE);
                cancelledLayout.setVisibility(View.GONE);
                accountText.setVisibility(View.VISIBLE);
                paidText.setText(receipt.getNet()
                        .toString());
                BigDecimal remainingAmount = receipt.getDiscount()
                        .subtract(receipt.getNet());
                BigDecimal remAmntCalculatedForShowingInList = remainingAmount;
                if (remainingAmount.signum() < 0) {
                    remAmntCalculatedForShowingInList = BigDecimal.ZERO;
                }
                remainingText.setText(
                        remAmntCalculatedForShowingInList.toString());
            }
            // The separator follows the account text so that it never shows alone.
            accountSeparator.setVisibility(accountText.getVisibility());
            statusText.setText(receipt.getRule().getTitle());

            // Paid and remaining amounts also include what has been collected for the receipt
            ProcessRecord collectionItem = getCollectionItem(receipt);
            BigDecimal collectionTotal = getCollectionTotal(receipt);
            // This overwrites the paid and remaining texts set above, on every row, by adding the
            // collected total. Example: discount 200, net 50 and 30 collected give paid 80 and
            // remaining 120; with 180 collected, remaining shows 0.
            BigDecimal paidAmount = receipt.getNet()
                    .add(collectionTotal);
            BigDecimal remAmount = receipt.getDiscount()
                    .subtract(receipt.getNet()
                            .add(collectionTotal));
            BigDecimal remAmntCalculatedForShowingInList = remAmount;
            if (remAmount.signum() < 0) {
                remAmntCalculatedForShowingInList = BigDecimal.ZERO;
            }
            paidText.setText(paidAmount.toString());
            remainingText.setText(
                    remAmntCalculatedForShowingInList.toString());
            // Balance uses gross rather than discount, through getRemainingAmount; the reference
            // date is cleared when absent so that recycled rows don't keep an old one.
            if (!detailed) {
                balanceText.setText(String.valueOf(getRemainingAmount(receipt)));
                if (receipt.getDeliveryDate() != null)
                    referenceText.setText(DateTimeUtils.formatDate(receipt
                            .getDeliveryDate()));
                else
                    referenceText.setText(null);
                bindSelection(index, receipt, collectionItem);
                bindCollectionInfo(collectionItem);
            }
            // Buyer and seller names fall back to empty text so that recycled rows are cleared.
            if (receipt.getBuyer() != null)
                bankText.setText(receipt.getBuyer().getName());
            else
                bankText.setText("");
            if (receipt.getSeller() != null)
                accountText.setText(receipt.getSeller().getName());
            else
                accountText.setText("");
        }

        /**
         * SparseBooleanArray.get returns false for positions that were never stored or have been
         * deleted.
         */
        boolean isSelected(int index) {
            return selectedPositions.get(index);
        }
    }

}
