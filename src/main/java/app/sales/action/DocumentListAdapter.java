/*
 * Binds sales documents into the rows of a delegating recycler adapter. onBindViewHolder fills
 * each DocumentViewHolder from the item at that position and picks the date, icons, info groups
 * and type label by the document's concrete class. setItems replaces the list as a whole, and
 * getItemCount, getItem, binding and clicks all read it, so callers must notify the adapter after
 * swapping it. Row taps reach the ItemClickListener through the holder's onClick, and getMenu
 * returns the header selection list given at construction.
 */
package app.sales.action;

import app.model2.SalesDocument;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.ListContainer;
import app.model2.MeasurementRecord;
import app.model2.NonDefinitiveInvoice;
import app.model2.OrderData;
import app.model2.ReturnInvoiceData;
import app.model2.PelriVoRequestData;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import app.ui.helpers.DialogHelper;
import app.ui.helpers.PelriVoSettings;

import app.selection.SelectableList;

import app.ui.base.DelegatingRecyclerAdapter;

import app.swipe.SwipeViewHolder;

import com.sg.norsalor.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter that displays documents in a list.
 */
public class DocumentListAdapter<D extends SalesDocument> extends DelegatingRecyclerAdapter<DocumentListAdapter<?>.DocumentViewHolder> {
    /**
     * Receives the document of a tapped row. The inner view holder calls it and looks the document
     * up in this adapter's items.
     */
    private final ItemClickListener<D> listener;
    /**
     * Starts empty so getItemCount returns 0 before setItems is called. setItems stores the
     * caller's list reference, so later changes to that list show up on the next bind.
     */
    private List<D> items = new ArrayList<>();
    private final SelectableList header;


    public DocumentListAdapter(ItemClickListener<D> listener, SelectableList header) {
        this.listener = listener;
        this.header = header;
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentListAdapter<?>.DocumentViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        final Context context = holder.itemView.getContext();
        final D item = items.get(position);
        holder.getNumberView().setText(item.getNumber());
        String date = null;
        String time = null;
        // The register date is preferred and the create date is the fallback. If both are null,
        // getTime on the create date throws.
        if (item.getRegisterDate() != null) {
            date = DateTimeUtils.formatDate(item.getRegisterDate());
            time = DateTimeUtils.formatTime(item.getRegisterDate().getTime());
        } else {
            date = DateTimeUtils.formatDate(item.getCreateDate());
            time = DateTimeUtils.formatTime(item.getCreateDate().getTime());
        }

        // Rows are numbered from 1, so position 0 shows "1".
        holder.getPositionView().setText(String.valueOf(position + 1));
        // Both icons are hidden on every bind and shown again only for orders below, so a recycled
        // holder never keeps the icons of an earlier order row.
        holder.getExtraIconView().setVisibility(View.GONE);
        holder.getIconView().setVisibility(View.GONE);

        if (item instanceof OrderData) {
            OrderData order = (OrderData) item;
            // The extra icon appears when the order has a second quantity set; the main icon
            // appears when it has an order id.
            if (order.getQuantity2() != null) holder.getExtraIconView().setVisibility(View.VISIBLE);
            if (order.getOrderId() != null)
                holder.getIconView().setVisibility(View.VISIBLE);

        }
        // The summary is a formatted string resource filled with the item count and the item
        // quantity, the quantity passed through formatDecimalString.
        final String summary = context.getString(2131887471, String.valueOf(
                        item.getItemsCount()),
                DialogHelper.formatDecimalString(String.valueOf(
                        item.getItemsQuantity())));
        holder.getSummaryView().setText(summary);
        holder.getDateView().setText(date);
        holder.getTimeView().setText(time);

        // Customer and currency are used without null checks, so every bound document must carry
        // both.
        holder.getPartnerNameView().setText(item.getCustomer().getName());
        holder.getPartnerAddressView().setText(item.getCustomer().getAddress());
        // The weight and volume info groups apply only to these document classes; for any other
        // class the else branch hides both groups.
        if (item instanceof ColdDefinitiveInvoiceData ||
                item instanceof NonDefinitiveInvoice ||
                item instanceof ListContainer ||
                item instanceof ReturnInvoiceData ||
                item instanceof PelriVoRequestData ||
                item instanceof OrderData) {
            // The weight group is shown only when a handheld weight unit is configured. A null
            // weight shows a placeholder string; otherwise the value is the formatted weight, a
            // space and the unit's name.
            final MeasurementRecord handheldWeightUnit = PelriVoSettings.getHandheldWeightUnit();


            if (handheldWeightUnit != null) {
                holder.getFirstInfoGroup().setVisibility(View.VISIBLE);
                final TextView infoLabel = holder.getFirstInfoGroup().findViewById(2131363252);
                final TextView infoValue = holder.getFirstInfoGroup().findViewById(2131363253);

                infoLabel.setText(context.getString(2131888737));
                if (item.getItemsWeight() == null) {
                    infoValue.setText(context.getString(2131887417));
                } else {
                    infoValue.setText(DialogHelper.formatDecimalString(String.valueOf(item.getItemsWeight())) + " " + handheldWeightUnit.getName());
                }
            } else {
                // Info groups are hidden here and made visible again above when a unit is set, so a
                // recycled holder does not keep the GONE state.
                holder.getFirstInfoGroup().setVisibility(View.GONE);
            }

            // The volume group follows the same rules as the weight group, using the volume unit
            // and its own label and value views.
            final MeasurementRecord handheldVolumeUnit = PelriVoSettings.getHandheldVolumeUnit();
            if (handheldVolumeUnit != null) {
                holder.getSecondInfoGroup().setVisibility(View.VISIBLE);
                final TextView infoLabel = holder.getSecondInfoGroup().findViewById(2131363249);
                final TextView infoValue = holder.getSecondInfoGroup().findViewById(2131363250);
                infoLabel.setText(context.getString(2131888736));
                if (item.getItemsVolume() == null) {
                    infoValue.setText(context.getString(2131887417));
                } else {
                    infoValue.setText(DialogHelper.formatDecimalString(String.valueOf(item.getItemsVolume())) + " " + handheldVolumeUnit.getName());
                }
            } else {
                holder.getSecondInfoGroup().setVisibility(View.GONE);
            }
        } else {
            holder.getSecondInfoGroup().setVisibility(View.GONE);
            holder.getFirstInfoGroup().setVisibility(View.GONE);
        }

        // Only the two invoice classes get a bracketed type label. The else branch both hides and
        // clears the label, so a recycled row drops an earlier label.
        if (item instanceof ColdDefinitiveInvoiceData) {
            holder.getTypeLabel().setVisibility(View.VISIBLE);
            holder.getTypeLabel().setText("(" + context.getResources().getString(2131886659) + ")");
        } else if (item instanceof NonDefinitiveInvoice) {
            holder.getTypeLabel().setVisibility(View.VISIBLE);
            holder.getTypeLabel().setText("(" + context.getResources().getString(2131887983) + ")");
        } else {
            holder.getTypeLabel().setVisibility(View.GONE);
            holder.getTypeLabel().setText("");
        }

        // A null amount is shown as "0", so formatDecimal always receives a string.
        String amount = items.get(position).getAmount() != null ? item.getAmount() : "0";
        holder.getAmountView().setText(
                AppUtils.formatDecimal(amount));
        holder.getCurrencyView().setText(item.getCurrency().getName());

        DialogHelper.setStatusBackgroundColor(item.getStatus(), holder.getStatusView());
    }

    /**
     * Replaces the backing list by reference without notifying the adapter, so the caller has to
     * trigger a refresh.
     */
    public void setItems(List<D> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Nullable
    @Override
    public SelectableList getMenu() {
        return header;
    }

    @Override
    public int getLayoutRes(int viewType) {
        // Every row uses the same layout, whatever the view type.
        return 2131558489;
    }

    /**
     * Reads the current list directly, so a position outside it throws like List.get.
     */
    public D getItem(int position) {
        return items.get(position);
    }

    @Override
    public DocumentViewHolder createViewHolder(LinearLayout itemView, int viewType) {
        return new DocumentViewHolder(itemView);
    }

    /**
     * A view holder for the documents list.
     */
    public class DocumentViewHolder extends SwipeViewHolder implements View.OnClickListener {

        private final TextView numberView;
        private final TextView dateView;
        private final TextView timeView;
        private final ImageView iconView;
        private final TextView partnerNameView;
        private final TextView partnerAddressView;

        private final TextView typeLabel, summaryView;
        private final TextView amountView, currencyView;
        private final TextView positionView;
        private final View statusView;
        private final ImageView extraIcon;
        private final ViewGroup firstInfoGroup;
        private final ViewGroup secondInfoGroup;

        /**
         * Looks each child view up once per holder, so binding does not search the layout again.
         * It is an inner class so that onClick can read the enclosing adapter's items and
         * listener.
         */
        public DocumentViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.document_number);
            dateView = itemView.findViewById(R.id.document_date);
            timeView = itemView.findViewById(R.id.document_time);
            iconView = itemView.findViewById(R.id.document_icon);
            partnerNameView = itemView.findViewById(R.id.partner_name);
            partnerAddressView = itemView.findViewById(R.id.partner_address);
            typeLabel = itemView.findViewById(R.id.document_type);
            summaryView = itemView.findViewById(R.id.document_summary);
            amountView = itemView.findViewById(R.id.document_amount);
            currencyView = itemView.findViewById(R.id.document_currency);
            positionView = itemView.findViewById(R.id.row_pos);
            statusView = itemView.findViewById(R.id.status_view);
            extraIcon = itemView.findViewById(R.id.extra_icon);
            firstInfoGroup = itemView.findViewById(R.id.first_info);
            secondInfoGroup = itemView.findViewById(R.id.second_info);
        }

        public TextView getNumberView() {
            return numberView;
        }

        public TextView getDateView() {
            return dateView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public ImageView getIconView() {
            return iconView;
        }

        public TextView getPartnerNameView() {
            return partnerNameView;
        }

        public TextView getPartnerAddressView() {
            return partnerAddressView;
        }

        public TextView getTypeLabel() {
            return typeLabel;
        }

        public TextView getSummaryView() {
            return summaryView;
        }

        public TextView getAmountView() {
            return amountView;
        }

        public TextView getCurrencyView() {
            return currencyView;
        }

        public TextView getPositionView() {
            return positionView;
        }

        public View getStatusView() {
            return statusView;
        }

        public ImageView getExtraIconView() {
            return extraIcon;
        }

        public ViewGroup getFirstInfoGroup() {
            return firstInfoGroup;
        }

        public ViewGroup getSecondInfoGroup() {
            return secondInfoGroup;
        }


        @Override
        public void onClick(View v) {
            // Only clicks on the swipe content view open the document. The position is read from
            // the holder's binding when the click happens, not captured at bind time.
            if (v.getId() == R.id.swipe_content) {
                listener.onItemClick(items.get(getBindingAdapterPosition()));
            }
        }
    }

    /**
     * Callback for a tapped row, given the document bound at that row.
     */
    public interface ItemClickListener<D> {

        void onItemClick(D tourItem);
    }
}
