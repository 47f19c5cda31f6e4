/*
 * Shows order lines as an expandable grouped list by forwarding RecyclerView's creation, binding,
 * counting and view-type calls to an ExpandableRecyclerAdapter, which calls back into this class
 * for the group and child parts. Group view types come from each group's GroupInfo id, which for
 * ItemLayout is its span size, and child view types come from each OrderLine's data type; the four
 * accepted values select a header, footer, detail or summary layout. Callers fill groups through
 * setItems or setItemsWithLayout. Detail rows also ask the sales service for the product's pending
 * documents and, when there are any, open a detail dialog on click.
 */
package app.ui.adapter;

import com.sg.norsalor.R;
import app.ui.helpers.UiHelper;

import app.expandable.ChildViewHolder;
import app.expandable.ExpandableCallbacks;
import app.expandable.ExpandableGroup;
import app.expandable.ExpandableRecyclerAdapter;
import app.expandable.GroupViewHolder;

import app.sales.ServiceLocator;
import app.sales.order.OrderLine;
import app.model2.DocumentRecord;

import app.dialog.ProductDetailDialog;

import app.service.SalesService;

import app.ui.vehicle.VehicleQuantityFormatter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FragmentListAdapter extends RecyclerView.Adapter implements ExpandableCallbacks<GroupViewHolder, ChildViewHolder> {
    /**
     * Holds the flattened group and child structure; every position-based call below is resolved
     * through it, and child holders fetch their OrderLine from it by flat position.
     */
    private ExpandableRecyclerAdapter<GroupViewHolder, ChildViewHolder, OrderLine, ItemLayout> delegate;
    /**
     * Obtained from the ServiceLocator at construction; only detail rows use it.
     */
    private SalesService store;
    /**
     * Supplies the fragment manager used to show the product detail dialog.
     */
    private Fragment fragment;

    public FragmentListAdapter(Fragment fragment) {
        store = ServiceLocator.getSalesService();
        // The delegate receives this adapter for both of its constructor arguments and calls back
        // into the ExpandableCallbacks methods below.
        delegate = new ExpandableRecyclerAdapter<>(this, this);
        this.fragment = fragment;
    }

    private String formatAmount(double amount) {
        return VehicleQuantityFormatter.formatRounded(amount);
    }


    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewTypeAt(position);
    }

    @Override
    public void onHeaderClick(View headerView, int groupPosition) {
    }

    @Override
    public int getGroupItemViewType(int groupPosition, ExpandableGroup group) {
        // A group's view type is its GroupInfo id; for an ItemLayout that is the span size, so new
        // ItemLayout(layout, 1) yields a header and new ItemLayout(layout, 2) a footer.
        return group.getGroupInfo().getGroupId();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Forwarded so the delegate also sees the RecyclerView it is attached to.
        delegate.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        delegate.onBindViewHolder(viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegate.onCreateViewHolder(parent, viewType);
    }



    // Group view types: 1 = header, 2 = footer
    @Override
    public boolean isGroupViewType(int viewType) {
        return viewType == 1 || viewType == 2;
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // A child data type other than 3 or 4 falls through to the exception, so an OrderLine with
        // a new data type needs a case here.
        switch (viewType) {
            case 4:
                return new SummaryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.summary_row, parent, false));
            case 3:
                return new DetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.product_group_row, parent, false));
        }
        throw new UnsupportedOperationException();
    }


    // Child view types: 3 = detail row, 4 = summary row
    @Override
    public boolean isChildViewType(int viewType) {
        return viewType == 3 || viewType == 4;
    }

    @Override
    public int getItemCount() {
        return delegate.getFlatItemCount();
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // A group id other than 1 or 2 reaches the exception below.
        switch (viewType) {
            case 1:
                return new SectionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.form_header, parent, false));
            case 2:
                return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.form_footer, parent, false));
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        // Both group holders have empty bind methods, so headers and footers show their inflated
        // layouts unchanged.
        if (holder instanceof SectionHolder)
            ((SectionHolder) holder).bind(flatPosition);
        else if (holder instanceof FooterHolder)
            ((FooterHolder) holder).bind(flatPosition);
    }

    @Override
    public int getChildItemViewType(int groupPosition, ExpandableGroup group, int childIndex) {
        // Each child's view type is its OrderLine data type, which must be 3 or 4 to pass
        // onCreateChildViewHolder.
        return ((OrderLine) group.getChildren().get(childIndex)).getDataType();
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex, int groupIndex) {
        // Holders receive the flat position, not childIndex, and resolve the line themselves
        // through delegate.getChild.
        if (holder instanceof DetailHolder) ((DetailHolder) holder).bind(flatPosition);
        else if (holder instanceof SummaryHolder) ((SummaryHolder) holder).bind(flatPosition);
    }

    public void clear() {
        delegate.collapseAllGroups();
    }


    public void setItems(@NonNull List<? extends OrderLine> items, @Nullable ItemLayout layout) {
        // Hands the lines and layout to the delegate's updateGroupChildren; the layout's span size
        // becomes the group's view type.
        delegate.updateGroupChildren(items, layout);
    }

    public void setItemsWithLayout(@NonNull List<? extends OrderLine> items, @Nullable ItemLayout layout) {
        // Adds a new group through the delegate's addGroup instead of updating existing children.
        delegate.addGroup(items, layout);
    }

    class SectionHolder extends GroupViewHolder {

        public SectionHolder(View itemView) {
            super(itemView);
        }

        public void bind(int position) {

        }
    }

    class FooterHolder extends GroupViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }

        public void bind(int position) {

        }
    }


    /**
     * Shows one line's totals. The field names do not match the view ids, so go by the ids when
     * changing which value lands where.
     */
    class SummaryHolder extends ChildViewHolder {
        TextView countView;
        TextView titleView;
        TextView nameView;

        TextView amountView;
        TextView feeView;
        TextView rateView;
        TextView taxView;
        TextView profitView;
        TextView totalView;

        public SummaryHolder(View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.x_product_count);
            titleView = itemView.findViewById(R.id.x_product_name);
            nameView = itemView.findViewById(R.id.x_product_unit_name);

            amountView = itemView.findViewById(R.id.x_product_initial);
            feeView = itemView.findViewById(R.id.x_product_margin_unit_cost);
            taxView = itemView.findViewById(R.id.x_product_margin_unit_price);
            rateView = itemView.findViewById(R.id.x_product_margin_unit_tax);
            profitView = itemView.findViewById(R.id.x_product_margin_tax);
            totalView = itemView.findViewById(R.id.x_product_cost);
        }

        void bind(int flatPosition) {
            OrderLine item = delegate.getChild(flatPosition);
            countView.setText("(" + item.getProductName() + ")");
            titleView.setText(item.getProductTitle());
            nameView.setText(item.getFirstUnit().getName());
            // By view id: initial value to x_product_initial, total deductions to
            // x_product_margin_unit_cost, extra value to x_product_margin_unit_price, remaining
            // value to x_product_margin_unit_tax, received value to x_product_margin_tax and final
            // value to x_product_cost, each rounded by VehicleQuantityFormatter.
            amountView.setText(formatAmount(item.getInitialValue().doubleValue()));
            feeView.setText(formatAmount(item.getTotalDeductions().doubleValue()));
            taxView.setText(formatAmount(item.getExtraValue().doubleValue()));
            rateView.setText(formatAmount(item.getRemainingValue().doubleValue()));
            profitView.setText(formatAmount(item.getReceivedValue().doubleValue()));
            totalView.setText(formatAmount(item.getFinalValue().doubleValue()));

        }
    }


    class DetailHolder extends ChildViewHolder {
        TextView quantityView;
        TextView titleView;
        TextView nameView;
        TextView taxView;
        TextView costView;
        TextView rateView;
        TextView totalView;
        TextView feeView;
        TextView sumView;

        LinearLayout rowLayout;

        public DetailHolder(View itemView) {
            super(itemView);
            quantityView = itemView.findViewById(R.id.x_product_quantity);
            titleView = itemView.findViewById(R.id.x_product_title);
            nameView = itemView.findViewById(R.id.x_product_unit);
            costView = itemView.findViewById(R.id.x_table_product_unit_cost);
            taxView = itemView.findViewById(R.id.x_table_product_unit_price);
            totalView = itemView.findViewById(R.id.x_table_product_margin_unit_tax);
            rateView = itemView.findViewById(R.id.x_table_product_profit);
            feeView = itemView.findViewById(R.id.x_table_product_margin_rate);
            sumView = itemView.findViewById(R.id.x_table_product_total);
            rowLayout = itemView.findViewById(R.id.product_row_holder);
        }

        /**
         * Shows the dialog under the tag "dialog" through the fragment's manager, so the fragment
         * must still be attached when the row is clicked.
         */
        private void showDialog(OrderLine orderLine, List<DocumentRecord> issuedItems, View v) {
            ProductDetailDialog dialog = ProductDetailDialog.newInstance(orderLine, issuedItems);
            dialog.show(fragment.getFragmentManager(), "dialog");
        }

        void bind(int flatPosition) {
            OrderLine item = delegate.getChild(flatPosition);
            quantityView.setText("(" + item.getProductName() + ")");
            titleView.setText(item.getProductTitle());

            // Queried on every bind, so the icon and click action reflect the pending documents at
            // bind time; the list captured by the click listener is not refreshed afterwards.
            List<DocumentRecord> issuedItems = store.listPendingItems(item.getProduct().getId());
            // Both branches set the icon and the listener because holders are recycled: without
            // the else branch, a row reused for a product with no pending documents would keep the
            // previous product's arrow and dialog.
            if (!issuedItems.isEmpty()) {
                quantityView.setCompoundDrawablesWithIntrinsicBounds(null,null, AppCompatResources.getDrawable(quantityView.getContext(), R.drawable.ic_arrow_drop_down_circle), null);
                rowLayout.setOnClickListener(v -> showDialog(item, issuedItems, v));
            }else {quantityView.setCompoundDrawablesWithIntrinsicBounds(null,null, null, null);
            rowLayout.setOnClickListener(null);
            }

            // There are three unit displays. With the menu flag set and matching second and third
            // unit names, one name and rounded values are shown. With the flag set and differing
            // names, both names are joined by " // " and each value is formatted as a converted
            // pair. Without the flag, the first unit and rounded values are shown. For example,
            // second and third both "box" give "box", while "box" and "piece" give "box // piece".
            if (UiHelper.isMaxMinVehicleMenu()) {
                if(item.getThirdUnit().getName().equals(item.getSecondUnit().getName())) {
                    nameView.setText(item.getThirdUnit().getName());
                    // The value mapping is shared by all three branches, by view id: initial to
                    // unit cost, received to unit price, returned to margin unit tax, final to
                    // profit, net return to margin rate and net value to total.
                    costView.setText(formatAmount(item.getInitialValue().doubleValue()));
                    taxView.setText(formatAmount(item.getReceivedValue().doubleValue()));
                    totalView.setText(formatAmount(item.getReturnedValue().doubleValue()));
                    rateView.setText(formatAmount(item.getFinalValue().doubleValue()));
                    feeView.setText(formatAmount(item.getNetReturnValue().doubleValue()));
                    sumView.setText(formatAmount(item.getNetValue().doubleValue()));
                }

                else {
                    nameView.setText(item.getSecondUnit().getName() + " // " + item.getThirdUnit().getName());
                    costView.setText(VehicleQuantityFormatter.formatConvertedPair(item, item.getInitialValue()));
                    taxView.setText(VehicleQuantityFormatter.formatConvertedPair(item, item.getReceivedValue()));
                    totalView.setText(VehicleQuantityFormatter.formatConvertedPair(item, item.getReturnedValue()));
                    rateView.setText(VehicleQuantityFormatter.formatConvertedPair(item, item.getFinalValue()));
                    feeView.setText(VehicleQuantityFormatter.formatConvertedPair(item, item.getNetReturnValue()));
                    sumView.setText(VehicleQuantityFormatter.formatConvertedPair(item, item.getNetValue()));
                }
            } else {
                nameView.setText(item.getFirstUnit().getName());
                costView.setText(formatAmount(item.getInitialValue().doubleValue()));
                taxView.setText(formatAmount(item.getReceivedValue().doubleValue()));
                totalView.setText(formatAmount(item.getReturnedValue().doubleValue()));
                rateView.setText(formatAmount(item.getFinalValue().doubleValue()));
                feeView.setText(formatAmount(item.getNetReturnValue().doubleValue()));
                sumView.setText(formatAmount(item.getNetValue().doubleValue()));
            }
        }
    }

}
