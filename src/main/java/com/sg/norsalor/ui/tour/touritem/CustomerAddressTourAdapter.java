/*
 * Shows the service orders of a tour as swipeable rows, each with the customer's name, contact,
 * address, route code, tags and location status icons. Each order is wrapped in a
 * SelectableCustomerItem whose flag controls whether that row's tag list is expanded. Checkbox
 * selection is kept separately in a SparseBooleanArray keyed by adapter position. The first
 * selected row starts an ActionMode, and removing the last selected row finishes it. getItems
 * builds each row's swipe actions from the order's route record, and setItemType dispatches a
 * chosen action to the map view, the location editor, a REST send, or the customer editor.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.Settings2;
import app.model2.Attribute;
import app.model2.Customer2;
import app.model2.LocationRecord;
import app.model2.NamedEntry;
import app.model2.SalesDocument2;
import app.model2.ServiceOrder;

import app.util.SessionManager;

import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import app.invoice.ui.CustomerPhoneDialog;
import app.invoice.ui.DifferenceChecker;
import app.invoice.ui.InvoiceRules;

import app.service.AttachmentService;
import app.service.SettingsService;
import app.sales.ServiceLocator;
import app.state.ReadinessChecks;

import app.action.ActionItem;
import app.selection.SelectableList;
import app.swipe.SwipeViewHolder;
import app.ui.base.DelegatingRecyclerAdapter;
import app.ui.base.ItemSelectionListener;
import app.ui.base.PositionListener;

import com.sg.norsalor.map.common.MapNavigator;
import com.sg.norsalor.map.common.MapPoint;
import com.sg.norsalor.map.common.MapProvider;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.customerinfo.CustomerRegisterAndEditActivity;
import com.sg.norsalor.ui.map.EditCustomerAddressMapActivity;
import com.sg.norsalor.ui.map.EditCustomerAddressMapIrActivity;
import com.sg.norsalor.ui.map.ViewCustomerAddressMapirActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the customer address list of the current tour.
 */
public class CustomerAddressTourAdapter extends DelegatingRecyclerAdapter<CustomerAddressTourAdapter.CustomerItemViewHolder> implements SelectableList {
    /**
     * One wrapper per order, in the order given by the constructor or setItems; every position
     * used by the holder, selectedPositions and getItems indexes this list.
     */
    private List<SelectableCustomerItem> items;
    /**
     * Keys are adapter positions, and only true values are stored because setSelected deletes a
     * key on deselect, so size() equals the number of checked rows.
     */
    private SparseBooleanArray selectedPositions;
    private FragmentActivity activity;
    /**
     * Passed to activity.startActionMode when the first row is selected.
     */
    private ActionMode.Callback actionModeCallback;
    private ItemSelectionListener clickListener;
    private PositionListener longClickListener;
    /**
     * Set by setSelected on the first selection and finished and nulled when the last one is
     * removed; clearSelection only nulls the reference.
     */
    protected ActionMode actionMode;
    /**
     * The three services are obtained once per adapter: parameterService holds the second-code
     * visibility setting, addressService supplies difference documents in bind, and restService
     * sends location requests.
     */
    private SettingsService parameterService;
    private AttachmentService addressService;
    private RestServiceController restService;

    /**
     * Copies the orders into new wrappers with their expansion flag off, so later changes to the
     * caller's list are not seen; the click listeners stay null, and clicks are ignored, until
     * their setters are called.
     */
    public CustomerAddressTourAdapter(FragmentActivity activity, List<ServiceOrder> items, ActionMode.Callback actionModeCallback) {
        selectedPositions = new SparseBooleanArray();
        parameterService = ServiceLocator.getSettingsService();
        addressService = ServiceLocator.getAttachmentService();
        this.activity = activity;
        this.items = new ArrayList<>(items.size());
        for (ServiceOrder customer : items) {
            this.items.add(new SelectableCustomerItem(customer));
        }
        this.actionModeCallback = actionModeCallback;
        this.restService = RestServiceController.getInstance();
    }

    /**
     * Unwraps the order at the position; an out-of-range position throws from ArrayList.get.
     */
    public ServiceOrder getItem(int position) {
        return SelectableCustomerItem.getItem(items.get(position));
    }

    /**
     * Returns the live array, not a copy; clearSelection swaps in a new instance, so callers must
     * fetch it again after clearing.
     */
    public SparseBooleanArray getSelection() {
        return selectedPositions;
    }

    @Override
    public void removeItem(int position) {
    }

    /**
     * The expand arrow is the row's swipe button; onButtonsOpened and onButtonsClosed rotate it.
     */
    @NonNull
    @Override
    public View getButtonView(CustomerItemViewHolder holder) {
        return holder.getExpandIcon();
    }

    /**
     * The row view is the container itself, inflated from the single layout returned by
     * getLayoutRes.
     */
    @Override
    public CustomerItemViewHolder createViewHolder(LinearLayout container, int viewType) {
        return new CustomerItemViewHolder(container);
    }

    /**
     * The base binding runs first, then holder.bind fills this row's views and reattaches its
     * per-position listeners.
     */
    @Override
    public void onBindViewHolder(@NonNull CustomerItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(position);
    }

    /**
     * Looks up each view once. The click and long-click handlers read the adapter position when
     * the event fires, while the checkbox and tag listeners are reattached on every bind with the
     * bound position captured.
     */
    class CustomerItemViewHolder extends SwipeViewHolder {
        private TextView titleView;
        private TextView secondaryNameView;
        private TextView contactView;
        private TextView summaryView;
        private TextView addressView;
        private TextView nameView;
        private final TextView itemsView;
        private View colorBar;
        private CheckBox checkBox;
        private View rootLayout;
        private View expandArea;
        private final ViewGroup detailsContainer;
        private TextView secondaryCodeLabel;
        private TextView secondaryCodeView;
        private ImageView statusIcon;
        private ImageView expandIcon;

        public CustomerItemViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            nameView = itemView.findViewById(R.id.name);
            titleView = itemView.findViewById(R.id.customerTitle);
            contactView = itemView.findViewById(R.id.contact);
            secondaryNameView = itemView.findViewById(R.id.secondaryName);
            secondaryCodeLabel = itemView.findViewById(R.id.secondaryCodeLabel);
            secondaryCodeView = itemView.findViewById(R.id.secondaryCode);
            summaryView = itemView.findViewById(R.id.tourItemTitle);
            addressView = itemView.findViewById(R.id.tourItemPeriod);
            colorBar = itemView.findViewById(R.id.colorBar);
            expandArea = itemView.findViewById(R.id.layout);
            checkBox = itemView.findViewById(R.id.attachmentSelection);
            statusIcon = itemView.findViewById(R.id.customerStatus);
            expandIcon = itemView.findViewById(R.id.imageViewIcon);
            detailsContainer = itemView.findViewById(R.id.tagsLayout);
            itemsView = itemView.findViewById(R.id.itemsTextView);
            itemView.setOnLongClickListener(this::onLongClick);
            itemView.setOnClickListener(this::onItemClick);
        }

        ImageView getExpandIcon() {
            return expandIcon;
        }

        /**
         * getAdapterPosition returns -1 while the row is not attached to a position (for example
         * during a layout change), so the detail callback fires only for real positions.
         */
        private void onItemClick(View nil) {
            if (clickListener != null) {
                int position = getAdapterPosition();
                if (position >= 0) {
                    clickListener.onDetail(position);
                }
            }
        }

        /**
         * Returning true consumes the long press, so the plain click handler does not also run.
         */
        private boolean onLongClick(View nil) {
            if (longClickListener != null) {
                longClickListener.onSelect(getAdapterPosition());
            }
            return true;
        }

        /**
         * Flips the row's tag-expansion flag and rebinds only that row, so bind reapplies the line
         * limit and ellipsis to the tag text.
         */
        private void onExpandClick(int position, View nil) {
            items.get(position).toggle();
            notifyItemChanged(position);
        }

        private void onCheckChanged(int position, CompoundButton nil, boolean checked) {
            setSelected(position, checked);
        }

        /**
         * Picks the status drawable from the location's sort key: "1", "2" and "3" map to the
         * approved, error and attention icons, and any other key clears the image but leaves it
         * visible. With no location record the ic_icon_location_sent drawable is shown. When the
         * status itself is null, neither visibility nor image is changed here.
         */
        private void showStatusIcon(Settings2 address) {
            LocationRecord location = address.getSettings();

            if (location != null) {
                NamedEntry status = location.getStatus();

                if (status != null) {
                    statusIcon.setVisibility(View.VISIBLE);

                    if ("1".equals(status.getSortKey())) {
                        statusIcon.setImageResource(R.drawable.ic_icon_location_approved);
                    } else if ("2".equals(status.getSortKey())) {
                        statusIcon.setImageResource(R.drawable.ic_icon_location_error);
                    } else if ("3".equals(status.getSortKey())) {
                        statusIcon.setImageResource(R.drawable.ic_icon_attention);
                    } else {
                        statusIcon.setImageDrawable(null);
                    }
                }
            } else {
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.ic_icon_location_sent);
            }
        }

        @Override
        public void onButtonsClosed() {
            super.onButtonsClosed();
            // Animates the arrow back to 0 degrees when the swipe buttons close; bind sets the
            // rotation directly, without animation, for rebinding rows.
            expandIcon.animate().rotation(0).start();
        }

        @Override
        public void onButtonsOpened() {
            super.onButtonsOpened();
            expandIcon.animate().rotation(180).start();
        }

        /**
         * The arrow is hidden (INVISIBLE, so it keeps its space) when the row has no swipe
         * actions. Otherwise it points at 180 degrees if the swipe controller has this row open,
         * and at 0 if not.
         */
        public void bind(int position) {
            if (getItems(position).isEmpty()) {
                expandIcon.setVisibility(View.INVISIBLE);
            } else {
                expandIcon.setVisibility(View.VISIBLE);

                if (isExpanded(position)) {
                    expandIcon.setRotation(180);
                } else {
                    expandIcon.setRotation(0);
                }
            }

            ServiceOrder item = getItem(position);
            nameView.setText(item.getCount().toString());
            Customer2 customer = item.getPlace();
            // Difference icons are touched only when a difference check is enabled; otherwise the
            // title's compound drawables stay as they were.
            boolean isInvoicediff = DifferenceChecker.isAnyDifferenceEnabled();

            if (isInvoicediff) {
                SalesDocument2 doc = null;
                try {
                    // Looks up the customer's attachment document. A BusinessException leaves doc
                    // null, which takes the branch that removes the icon.
                    doc = getAddressService(CustomerAddressTourAdapter.this).findAttachment(item.getPlace().getId(), true);
                } catch (BusinessException e) {
                    // There is no special behavior in this case
                }
                // A found document shows either the difference icon or the check icon at the
                // title's end, with 10 px padding; no document clears all four drawables.
                if (doc != null) {
                    if (DifferenceChecker.hasDifference(doc)) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_difference, 0);
                        titleView.setCompoundDrawablePadding(10);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_check, 0);
                        titleView.setCompoundDrawablePadding(10);
                    }

                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            titleView.setText(customer.getName());
            String contact = customer.getContact();
            String secondaryName = customer.getSecondaryName();
            String secondaryCode = customer.getSecondCode();
            // A null contact is shown as "--". The secondary name gets a trailing space so it
            // stays apart from the text that follows it.
            contactView.setText(contact == null ? "--" : contact);
            secondaryNameView.setText(secondaryName != null ? secondaryName + " " : "");
            // Boolean.valueOf yields true only for the string "true", ignoring case; a null or any
            // other setting value hides the second code.
            boolean visible = Boolean.valueOf(getParameterService(CustomerAddressTourAdapter.this).getSettingString("CustomerSecondCodeVisible"));

            if (visible && secondaryCode != null) {
                secondaryCodeLabel.setVisibility(View.VISIBLE);
                secondaryCodeView.setVisibility(View.VISIBLE);
                secondaryCodeView.setText(secondaryCode);
            } else {
                secondaryCodeLabel.setVisibility(View.GONE);
                secondaryCodeView.setVisibility(View.GONE);
            }

            // The old listener is removed before restoring the checked state, so reusing a
            // recycled row does not call setSelected for its previous position.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(isSelected(position));

            // Unplanned orders get the highlight1 background on both the row and the expand area;
            // planned orders use the plain background.
            if (!item.isPlanned()) {
                rootLayout.setBackgroundResource(R.drawable.highlight1);
                expandArea.setBackgroundResource(R.drawable.highlight1);
            } else {
                rootLayout.setBackgroundResource(R.drawable.background);
                expandArea.setBackgroundResource(R.drawable.background);
            }

            // A value counts only if it is non-null and not blank after trimming, but the
            // untrimmed value is what gets shown; for example, a primary of "  " and a secondary
            // of "Main St 5" displays "Main St 5".
            String primaryAddress = null;
            String secondaryAddress = null;

            if (customer.getPrimaryAddress() != null && !customer.getPrimaryAddress().trim().isEmpty()) {
                primaryAddress = customer.getPrimaryAddress();
            }

            if (customer.getSecondaryAddress() != null && !customer.getSecondaryAddress().trim().isEmpty()) {
                secondaryAddress = customer.getSecondaryAddress();
            }

            if (primaryAddress != null) {
                addressView.setText(primaryAddress);
            } else if (secondaryAddress != null) {
                addressView.setText(secondaryAddress);
            } else {
                addressView.setText("");
            }

            // Tapping the address opens the phone dialog with the route code, or with null when
            // the order has no route record.
            addressView.setOnClickListener(new AddressMapClickListener(customer, (item.getRoute() != null ? item.getRoute().getCode() : null)));

            if (item.getRoute() != null && item.getRoute().getCode() != null) {
                summaryView.setVisibility(View.VISIBLE);
                summaryView.setText(item.getRoute().getCode());
            } else {
                summaryView.setVisibility(View.GONE);
            }


            // The bar color comes from the status text that the document service derives for this
            // order.
            int status = UiHelper.getTourStatusColorResId(ServiceLocator.getDocumentService().describeServiceOrder(getItem(position)));
            colorBar.setBackgroundColor(getActivity(CustomerAddressTourAdapter.this).getResources().getColor(status));

            // Checkboxes appear on every row while any row is selected, judged from the selection
            // size at the moment this row is bound.
            if (getSelectedPositions(CustomerAddressTourAdapter.this).size() > 0) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            // Reattached only after setChecked, with this bind's position captured, so user taps
            // update the selection for the row now shown.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(position, buttonView, isChecked));

            // The status icon is shown only when the order has a route record; otherwise it is
            // INVISIBLE and keeps its layout space.
            if (hasAddressOf(CustomerAddressTourAdapter.this, item.getRoute())) {
                showStatusIcon(item.getRoute());
            } else {
                statusIcon.setVisibility(View.INVISIBLE);
            }

            // The tags are joined after the customer_tag label with " / " between items; for tags
            // A and B the text is "<label> A / B".
            List<Attribute> tags = customer.getCustomerTags();

            if (tags == null || tags.isEmpty()) {
                detailsContainer.setVisibility(View.GONE);
            } else {
                detailsContainer.setVisibility(View.VISIBLE);
                StringBuilder tagsBuilder = new StringBuilder(itemView.getContext().getString(R.string.customer_tag) + " ");

                for (int i = 0; i < tags.size(); i++) {
                    Attribute tag = tags.get(i);

                    tagsBuilder.append(tag.getDescription());
                    if (i != tags.size() - 1) {
                        tagsBuilder.append(" / ");
                    }
                }

                itemsView.setText(tagsBuilder.toString());

                // The wrapper's flag means "tags expanded", not checkbox selection: expanded rows
                // show every line, collapsed rows show one line ending in an ellipsis, and tapping
                // the text toggles the flag through onExpandClick.
                boolean selected = items.get(position).isChecked();
                itemsView.setMaxLines(selected ? Integer.MAX_VALUE : 1);
                itemsView.setEllipsize(!selected ? TextUtils.TruncateAt.END : null);
                itemsView.setOnClickListener(v -> onExpandClick(position, v));
            }
        }
    }

    /**
     * Despite its name, a tap opens a CustomerPhoneDialog for the customer and route code on the
     * activity's support fragment manager.
     */
    class AddressMapClickListener implements View.OnClickListener {

        private Customer2 customer;
        private String addressCode;

        public AddressMapClickListener(Customer2 customer, String addressCode) {
            this.customer = customer;
            this.addressCode = addressCode;
        }

        @Override
        public void onClick(View v) {

            CustomerPhoneDialog customerDialog = CustomerPhoneDialog.newInstance(customer, addressCode);
            customerDialog.showDialog(getActivity(CustomerAddressTourAdapter.this).getSupportFragmentManager());
        }
    }

    /**
     * Static accessors take the adapter instance explicitly; the inner holder reads the services,
     * selection, activity and route checks through them by passing
     * CustomerAddressTourAdapter.this.
     */
    static SettingsService getParameterService(CustomerAddressTourAdapter adapter) {
        return adapter.parameterService;
    }

    static SparseBooleanArray getSelectedPositions(CustomerAddressTourAdapter adapter) {
        return adapter.selectedPositions;
    }

    static List getSelectableItems(CustomerAddressTourAdapter adapter) {
        return adapter.items;
    }

    static boolean hasAddressOf(CustomerAddressTourAdapter adapter, Settings2 address) {
        return adapter.hasAddress(address);
    }

    /**
     * A row counts as having an address when its route record exists; hasGeoLocation also requires
     * that record's LocationRecord to be present.
     */
    private boolean hasAddress(Settings2 address) {
        return address != null;
    }

    private boolean hasGeoLocation(Settings2 address) {
        return address != null && address.getSettings() != null;
    }

    static FragmentActivity getActivity(CustomerAddressTourAdapter adapter) {
        return adapter.activity;
    }

    static AttachmentService getAddressService(CustomerAddressTourAdapter adapter) {
        return adapter.addressService;
    }

    static ItemSelectionListener getClickListener(CustomerAddressTourAdapter adapter) {
        return adapter.clickListener;
    }

    static PositionListener getLongClickListener(CustomerAddressTourAdapter adapter) {
        return adapter.longClickListener;
    }

    /** The row whose swipe buttons are open (the swipe controller's settled row). */
    private boolean isExpanded(int position) {
        // The super call is required: this class's own isSelected reads checkbox selection, while
        // this method reads the swipe state the base class keeps.
        return super.isSelected(position);
    }

    /**
     * Positions that were never selected, or were deselected, return false, which is
     * SparseBooleanArray's default.
     */
    public boolean isSelected(int position) {
        return this.selectedPositions.get(position);
    }

    /**
     * Replaces the array instead of clearing it and drops the action mode reference without
     * finishing it, so the next selection starts a new mode; the full rebind then hides every
     * checkbox.
     */
    public void clearSelection() {
        selectedPositions = new SparseBooleanArray();
        if (actionMode != null) {
            actionMode = null;
        }
        notifyDataSetChanged();
    }

    /**
     * For example, selecting positions 2 and 5 starts the mode once and gives a size of 2.
     * Deselecting 2 leaves a size of 1, and deselecting 5 brings the size to 0 and finishes the
     * mode. No row is rebound here.
     */
    public void setSelected(int position, boolean selected) {
        if (selected) {
            selectedPositions.put(position, selected);
            if (actionMode == null) {
                actionMode = activity.startActionMode(actionModeCallback);
            }
        } else {
            selectedPositions.delete(position);
            if (selectedPositions.size() == 0) {
                if (actionMode != null) {
                    actionMode.finish();
                    actionMode = null;
                }
            }
        }
        if (actionMode != null) {
            // The title shows the current count followed by the localized "selected" string, e.g.
            // "2 selected".
            actionMode.setTitle(selectedPositions.size() + " " + activity.getString(R.string.selected));
        }
    }

    public void setClickListener(ItemSelectionListener clickListener) {
        this.clickListener = clickListener;
    }


    public void setLongClickListener(PositionListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Rebuilds the wrappers, which resets every tag-expansion flag; this method does not notify
     * the adapter, and selectedPositions is left as it was.
     */
    public void setItems(List<ServiceOrder> itemList) {
        this.items = new ArrayList<>(itemList.size());
        for (ServiceOrder customer : itemList) {
            this.items.add(new SelectableCustomerItem(customer));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Nullable
    @Override
    public SelectableList getMenu() {
        return this;
    }

    /**
     * Every view type uses the same row layout.
     */
    @Override
    public int getLayoutRes(int itemType) {
        return R.layout.customeraddresstouritem_listitem;
    }

    /**
     * The local list shadows the items field. The edit-info action is always first, so the result
     * is never empty. An order without a route record gets nothing else. The set-location and
     * edit-location actions exclude each other, because one requires the LocationRecord to be null
     * and the other requires it to be present.
     */
    @Nullable
    @Override
    public List<ActionItem> getItems(int position) {
        List<ActionItem> items = new ArrayList<>();

        ServiceOrder item = getItem(position);

        items.add(new ActionItem(ActionItem.ActionType.CUSTOMER_EDIT_INFO, R.string.customer_edit_info, R.drawable.ic_edit, R.color.color_item_action_edit));
        // Without an address no address actions are offered.
        if (!hasAddress(item.getRoute())) {
            return items;
        }

        if (hasGeoLocation(item.getRoute())) {
            items.add(new ActionItem(ActionItem.ActionType.DISPLAY_TOUR_CUSTOMER_ADDRESS_LOCATION_IN_MAP, R.string.DISPLAY_TOUR_CUSTOMER_ADDRESS_LOCATION_IN_MAP, R.drawable.ic_viewlocation, R.color.colorAccent));
        }

        if (InvoiceRules.hasItemLink(item.getRoute()) && item.getRoute().getSettings() == null) {
            if (ReadinessChecks.canSetLocation(item.getPlace().getId())) {
                items.add(new ActionItem(ActionItem.ActionType.SET_CUSTOMER_LOCATION, R.string.SET_TOUR_CUSTOMER_ADDRESS_LOCATION_IN_MAP, R.drawable.ic_setlocation, R.color.colorPrimary));
            }
        }

        if (InvoiceRules.hasItemLink(item.getRoute()) && item.getRoute().getSettings() != null) {
            if (ReadinessChecks.canEditLocation(item.getPlace().getId())) {
                items.add(new ActionItem(ActionItem.ActionType.EDIT_CUSTOMER_LOCATION, R.string.EDIT_TOUR_CUSTOMER_ADDRESS_LOCATION_IN_MAP, R.drawable.ic_editlocation, R.color.colorPrimaryDark));
            }
        }

        if (InvoiceRules.isReturnPending(item.getPlace(), item.getRoute())) {
            items.add(new ActionItem(ActionItem.ActionType.SEND_CUSTOMER_LOCATION, R.string.SEND_CUSTOMERS_ADDRESSES_LOCATIONS, R.drawable.ic_sendlocations, R.color.colorSendLocation));
        }

        return items;
    }

    /**
     * SET and EDIT both go through setCustomerLocation, so they share its code check and open the
     * same editor; any action type not listed here throws.
     */
    @Override
    public void setItemType(int position, ActionItem.ActionType actionType) {
        switch (actionType) {
            case DISPLAY_TOUR_CUSTOMER_ADDRESS_LOCATION_IN_MAP:
                showAddressOnMap(getItem(position).getPlace(), getItem(position).getRoute());
                break;
            case SET_CUSTOMER_LOCATION:
            case EDIT_CUSTOMER_LOCATION:
                setCustomerLocation(getItem(position).getPlace(), getItem(position).getRoute());
                break;
            case SEND_CUSTOMER_LOCATION:
                sendAddressLocations(getItem(position).getPlace(), getItem(position).getRoute());
                break;
            case CUSTOMER_EDIT_INFO:
                activity.startActivity(new Intent(activity, CustomerRegisterAndEditActivity.class)
                        .putExtra("CUSTOMER_ID", getItem(position).getPlace().getId()));
                break;
            default:
                // Only the action types offered by getItems are handled.
                throw new UnsupportedOperationException();
        }
    }

    /**
     * The ROUTING_IN_EXTERNAL_MAP setting is read for the current user, and a BusinessException
     * falls back to the external map.
     */
    protected void showAddressOnMap(Customer2 customer, Settings2 address) {
        Boolean isExternalMap;
        SettingsService parameterService = ServiceLocator.getSettingsService();

        try {
            isExternalMap = parameterService.checkSettingValue("ROUTING_IN_EXTERNAL_MAP", SessionManager.getInstance().getCurrentUserId());
        } catch (BusinessException ex) {
            isExternalMap = true;
        }

        if (isExternalMap){
            // The external route reads latitude and longitude from the LocationRecord, which
            // getItems guarantees by offering this action only when hasGeoLocation is true.
            MapPoint destinationLocation = new MapPoint(address.getCode(), address.getSettings().getLatitude().doubleValue(), address.getSettings().getLongitude().doubleValue());
            MapNavigator.openNavigation(activity, destinationLocation);
        } else {
            Intent intent = new Intent(activity, ViewCustomerAddressMapirActivity.class);
            intent.putExtra("CUSTOMER_DATA", customer);
            intent.putExtra("CUSTOMER_ADDRESS_DATA", address);

            activity.startActivity(intent);
        }

    }

    /**
     * Opens the editor only when the route record has a non-empty code; otherwise it shows the
     * denied dialog and returns.
     */
    public void setCustomerLocation(Customer2 customer, Settings2 address) {
        if (!InvoiceRules.hasNonEmptyCode(address)) {
            UiHelper.showErrorDialog(activity, R.string.MARKET_SET_CUSTOMER_LOCATION_DENIED, R.string.NO_LINK_FOR_MARKET_SET_CUSTOMER_LOCATION);
            return;
        }
        openLocationEditor(customer, address);
    }

    public void openLocationEditor(Customer2 customer, Settings2 address) {


        // The MapIR provider gets its own editor activity; both branches pass the same extras,
        // including SAVE_IN_DB set to true.
        if (PelriVoSettings.getMapServerProvider() == MapProvider.MapIR) {
            Intent intent = new Intent(activity, EditCustomerAddressMapIrActivity.class);
            intent.putExtra("CUSTOMER_ADDRESS_DATA", address);
            intent.putExtra("CUSTOMER_DATA", customer);
            intent.putExtra("SAVE_IN_DB", true);

            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, EditCustomerAddressMapActivity.class);
            intent.putExtra("CUSTOMER_ADDRESS_DATA", address);
            intent.putExtra("CUSTOMER_DATA", customer);
            intent.putExtra("SAVE_IN_DB", true);

            activity.startActivity(intent);
        }
    }

    /**
     * The checks run in order: a missing link code or typed detail shows the denied dialog, and an
     * address that is already complete shows the no-need dialog. Only after both checks pass is
     * the request sent, carrying just the customer id.
     */
    public void sendAddressLocations(Customer2 customer, Settings2 address) {
        boolean hasLinkCode = InvoiceRules.hasNonEmptyCode(address);
        boolean isAddressComplete = InvoiceRules.hasTypedDetail(address);

        if (!hasLinkCode || !isAddressComplete) {
            UiHelper.showErrorDialog(activity, R.string.SEND_CUSTOMERS_ADDRESSES_LOCATIONS_DENIED, R.string.NO_LINK_FOR_SEND_CUSTOMERS_ADDRESSES_LOCATIONS);
            return;
        }

        if (InvoiceRules.isItemComplete(address)) {
            UiHelper.showErrorDialog(activity, R.string.pelrivo_noNeedSendLocationTitle, R.string.pelrivo_noNeedSendLocationMsg);
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("CUSTOMER_ID", customer.getId());

        restService.sendRequest(activity, "SEND_CUSTOMERS_ADDRESSES_LOCATIONS", intent, null);
    }

    /**
     * Pairs an order with the tag-expansion flag that bind and onExpandClick use; the flag starts
     * false and is reset whenever setItems rebuilds the list.
     */
    private static class SelectableCustomerItem {
        private final ServiceOrder item;
        private boolean checked = false;

        static ServiceOrder getItem(SelectableCustomerItem selectable) {
            return selectable.item;
        }

        public boolean isChecked() {
            return checked;
        }

        public void toggle() {
            checked = !checked;
        }

        private SelectableCustomerItem(ServiceOrder item) {
            this.item = item;
        }
    }

}
