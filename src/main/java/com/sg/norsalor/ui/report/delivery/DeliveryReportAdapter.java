/*
 * Shows a report as an expandable list in which placeholder group headers hold per-batch delivery
 * rows and summary rows. The RecyclerView adapter hands item counting, view types, view creation
 * and binding to an ExpandableRecyclerAdapter helper, which is given this class as its
 * ExpandableCallbacks. Delivery rows add up the commission items of their batch, using the
 * inventory service for any item that has no stored total. They also show a details icon when the
 * sales service has pending items for the batch's count, and a click on it goes to the
 * DetailsListener. setReportParams must be called before a batch that has items without totals is
 * bound, because the on-the-fly calculation dereferences that agreement.
 */
package com.sg.norsalor.ui.report.delivery;

import com.sg.norsalor.R;

import app.expandable.ChildViewHolder;
import app.expandable.ExpandableCallbacks;
import app.expandable.ExpandableGroup;
import app.expandable.ExpandableRecyclerAdapter;
import app.expandable.GroupViewHolder;

import app.model2.Agreement;
import app.model2.Batch;
import app.model2.Commission;
import app.model2.DocumentRecord;
import app.model2.LayoutResources;
import app.model2.NamedCodeItem;
import app.model2.NamedValueItem;

import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.service.InventoryService2;
import app.service.SalesService;

import app.ui.vehicle.VehicleQuantityFormatter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The adapter's own overrides only delegate to the helper, and the callback overrides decide
 * layouts and binding per view type. Types 1 and 2 are groups and types 3 and 4 are children.
 */
public class DeliveryReportAdapter extends RecyclerView.Adapter
        implements
        ExpandableCallbacks<DeliveryReportAdapter.PlaceholderViewHolder, ChildViewHolder> {
    /**
     * Sales service, used only to list pending items for a batch when a delivery row is bound.
     */
    private SalesService dataSource;
    /**
     * Inventory service that calculates a commission for items that have no stored total.
     */
    private InventoryService2 calculator;
    private DocumentService2 summaryProvider;

    /**
     * Optional listener; when it is null, clicks on the details icon do nothing.
     */
    private DetailsListener detailsListener;
    /**
     * Agreement whose quantity and party id feed the commission calculation. It is null until
     * setReportParams is called.
     */
    private Agreement reportParams;

    /**
     * Holds the groups and maps flat adapter positions to groups and children for every delegating
     * call below.
     */
    private ExpandableRecyclerAdapter<PlaceholderViewHolder, ChildViewHolder, NamedCodeItem, LayoutResources> adapterHelper;

    public DeliveryReportAdapter() {
        dataSource = ServiceLocator.getSalesService();
        calculator = ServiceLocator.getInventoryService();
        summaryProvider = ServiceLocator.getDocumentService();
        // The adapter is passed twice: once as the RecyclerView adapter the helper serves, and
        // once as the callbacks it invokes.
        adapterHelper = new ExpandableRecyclerAdapter<PlaceholderViewHolder, ChildViewHolder, NamedCodeItem, LayoutResources>(this, this);
    }

    public void setReportParams(Agreement reportParams) {
        this.reportParams = reportParams;
    }

    /**
     * Each call hands the list to the helper as one more group, together with its layout
     * resources.
     */
    public void updateItems(@NonNull List<? extends NamedCodeItem> items, @Nullable LayoutResources sign) {
        adapterHelper.addGroup(items, sign);
    }

    void setDetailsListener(DetailsListener detailsListener) {
        this.detailsListener = detailsListener;
    }

    @Override
    public void onHeaderClick(View header, int groupPosition) {

    }

    @Override
    public int getGroupItemViewType(int position, ExpandableGroup group) {
        // The group's view type is the id of its group info. That id must be 1 or 2, or
        // onCreateGroupViewHolder throws.
        return group.getGroupInfo().getGroupId();
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // Child type 3 builds a delivery row and type 4 builds a summary row. Any other type
        // reaching here throws.
        switch (viewType) {
            case 3:
                return new DeliveryItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_report_list, parent, false));
            case 4:
                return new SummaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_summary_details, parent, false));
            default:
                throw new UnsupportedOperationException("View type is invalid");
        }
    }

    @Override
    public boolean isChildViewType(int viewType) {
        // Keep this in step with the cases of onCreateChildViewHolder.
        return viewType == 3 || viewType == 4;
    }

    @Override
    public int getItemCount() {
        return adapterHelper.getFlatItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapterHelper.getItemViewTypeAt(position);
    }

    @Override
    public int getChildItemViewType(int groupPosition, ExpandableGroup group, int childIndex) {
        // A child's view type is its own data type. Children therefore need a data type of 3 or 4,
        // and type 3 children must be Batch while type 4 children must be NamedValueItem, for the
        // casts in bindItem.
        return ((NamedCodeItem) group.getChildren().get(childIndex)).getDataType();
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int position, ExpandableGroup group, int childIndex, int viewType) {
        // Each holder gets the flat adapter position rather than childIndex, and resolves its item
        // through adapterHelper.getChild(position).
        if (holder instanceof DeliveryItemViewHolder) {
            ((DeliveryItemViewHolder) holder).bindItem(position, reportParams);
        } else if (holder instanceof SummaryViewHolder) {
            ((SummaryViewHolder) holder).bindItem(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The helper is given the RecyclerView as well, so it can work with the list it serves.
        adapterHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding goes through the helper, which maps the position to a group or child for the
        // callbacks.
        adapterHelper.bindViewHolder(holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Creation is routed the same way, using isGroupViewType and isChildViewType to pick the
        // right callback.
        return adapterHelper.createViewHolder(parent, viewType);
    }

    @Override
    public boolean isGroupViewType(int viewType) {
        return viewType == 1 || viewType == 2;
    }

    public void refresh() {
        adapterHelper.refresh();
    }

    public void release() {
        adapterHelper.release();
    }

    /**
     * Receives the batch count, which is used as the request number, together with the pending
     * items listed for it.
     */
    interface DetailsListener {
        void onDetailsClick(long requestNumber, List<DocumentRecord> items);
    }

    @Override
    public void onBindGroupViewHolder(PlaceholderViewHolder holder, int groupPosition, ExpandableGroup group) {
        holder.bind(groupPosition);
    }

    @Override
    public PlaceholderViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                // Type 1 inflates the unsigned placeholder layout and type 2 the signed one. Both
                // use the same holder class.
                return new PlaceholderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.unsigned_placeholder_layout, parent, false));
            case 2:
                return new PlaceholderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.signed_placeholder_layout, parent, false));
            default:
                throw new UnsupportedOperationException("View type is invalid");
        }
    }


    /**
     * Binds a summary row showing the code, name, label and rounded amount of a NamedValueItem.
     */
    class SummaryViewHolder extends ChildViewHolder {
        private final TextView codeView;
        private final TextView nameView;
        private final TextView quantityView;
        private final TextView valueView;

        public SummaryViewHolder(View itemView) {
            super(itemView);

            codeView = (TextView) itemView.findViewById(R.id.summary_code_text);
            nameView = (TextView) itemView.findViewById(R.id.summary_name_text);
            quantityView = (TextView) itemView.findViewById(R.id.summary_quantity_text);
            valueView = (TextView) itemView.findViewById(R.id.summary_value_text);
        }

        public void bindItem(int groupPosition) {
            // The child at this flat position is cast to NamedValueItem, so type 4 children must
            // be of that class.
            NamedValueItem item = (NamedValueItem) adapterHelper.getChild(groupPosition);

            codeView.setText(item.getCode());
            nameView.setText(item.getName());
            quantityView.setText(item.getLabel());
            // The amount goes through the same rounded formatter that delivery rows use.
            valueView.setText(VehicleQuantityFormatter.formatRounded(item.getAmount()));
        }
    }

    class PlaceholderViewHolder extends GroupViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(int position) {

        }
    }

    /**
     * Binds one batch: its code and name, totals summed over its commission items, and a details
     * icon when pending items exist.
     */
    class DeliveryItemViewHolder extends ChildViewHolder {
        private final TextView codeView;
        private final TextView nameView;
        private final TextView labelView;
        private final TextView valueView;
        private final TextView quantityView;
        private final TextView amountView;

        public DeliveryItemViewHolder(View itemView) {
            super(itemView);
            amountView = (TextView) itemView.findViewById(R.id.delivery_item_amount_text);
            quantityView = (TextView) itemView.findViewById(R.id.delivery_item_quantity);
            codeView = (TextView) itemView.findViewById(R.id.delivery_item_code_text);
            nameView = (TextView) itemView.findViewById(R.id.delivery_item_name_text);
            labelView = (TextView) itemView.findViewById(R.id.delivery_item_quantity_label);
            valueView = (TextView) itemView.findViewById(R.id.delivery_item_quantity_value);
        }

        /**
         * Sums rate, ceiling and total over the batch's items. For example, rates 1.5 and 2,
         * ceilings 10 and 5, and totals 3.0 and none (calculated as 4.0) give quantity 3.5, value
         * 15.0 and amount 7.0. An empty batch yields zeros and an empty label.
         */
        private TotalsHolder computeTotals(Batch batch, Agreement agreement) {
            TotalsHolder totalsHolder = new TotalsHolder();

            // The sums start at zero, so the holder never receives null totals.
            Double quantity = 0.0d, amount = 0.0d, value = 0.0d;
            String label = "";

            for (Commission item : batch.getItems()) {
                quantity += item.getRate();
                value += item.getCeiling();

                // Items without a stored total get it calculated on the fly
                if (item.getTotal() != null)
                    amount += item.getTotal();
                else
                    amount += calculator.calculateCommission(
                            batch.getCount(),
                            item,
                            agreement.getQuantity(),
                            agreement.getParty().getId(),
                            item.getBroker().getId());
                // The label is overwritten on each pass, so the tariff title of the last item is
                // the one shown.
                label = item.getTariff().getTitle();
            }

            totalsHolder.setQuantity(quantity);
            totalsHolder.setValue(value);
            totalsHolder.setAmount(amount);
            totalsHolder.setLabel(label);

            return totalsHolder;
        }

        /**
         * The clicked view is not passed on. Only the request number and the items captured at
         * bind time reach the listener.
         */
        private void onDetailsClick(long requestNumber, List items, View view) {
            if (detailsListener != null) {
                detailsListener.onDetailsClick(requestNumber, items);
            }
        }

        // Shows a details icon on the code when there are pending items for the request
        private void updateDetailsIcon(final long requestNumber) {
            // The query runs on every bind, and the list it returns is captured by the click
            // lambda for this row.
            final List items = dataSource.listPendingItems(requestNumber);

            if (!items.isEmpty()) {
                codeView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        AppCompatResources.getDrawable(codeView.getContext(), R.drawable.ic_find_in_page), null);
                codeView.setOnClickListener((view) -> onDetailsClick(requestNumber, items, view));
            } else {
                // Holders are recycled, so both the icon and the listener must be cleared here;
                // otherwise a row with no pending items would keep the previous row's icon and
                // click action.
                codeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                codeView.setOnClickListener(null);
            }
        }

        public void bindItem(int position, Agreement reportParams) {
            // The child at this flat position is cast to Batch, so type 3 children must be
            // batches.
            Batch batch = (Batch) adapterHelper.getChild(position);
            TotalsHolder totalsHolder = computeTotals(batch, reportParams);

            codeView.setText(batch.getCode());
            nameView.setText(batch.getName());
            labelView.setText(totalsHolder.getLabel());
            valueView.setText(VehicleQuantityFormatter.formatRounded(totalsHolder.getValue()));
            quantityView.setText(VehicleQuantityFormatter.formatRounded(totalsHolder.getQuantity()));
            amountView.setText(VehicleQuantityFormatter.formatRounded(totalsHolder.getAmount()));

            // The batch count serves as the request number for the pending-items lookup.
            updateDetailsIcon(batch.getCount());
        }

        /**
         * Mutable container that carries the four computed totals from computeTotals to bindItem.
         */
        private class TotalsHolder {
            private Double amount;
            private Double value;
            private Double quantity;
            private String label;

            public Double getAmount() {
                return amount;
            }

            public Double getValue() {
                return value;
            }

            public Double getQuantity() {
                return quantity;
            }

            public String getLabel() {
                return label;
            }

            public void setAmount(Double amount) {
                this.amount = amount;
            }

            public void setValue(Double value) {
                this.value = value;
            }

            public void setQuantity(Double quantity) {
                this.quantity = quantity;
            }

            public void setLabel(String label) {
                this.label = label;
            }
        }
    }

}
