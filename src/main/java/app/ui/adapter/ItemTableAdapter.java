/*
 * Shows each order line as one read-only table row of quantities, bound by list position from a
 * list the adapter keeps by reference. Each row shows the line source's auto-complete text as its
 * name, then six values chosen the same way as the expandable list's detail rows. Values are
 * rounded numbers unless the vehicle menu flag is set and the line's second and third unit names
 * differ; in that case each value is formatted as a converted pair. Unlike those rows, no unit
 * name is shown and rows have no click action.
 */
package app.ui.adapter;

import com.sg.norsalor.R;
import app.ui.helpers.UiHelper;

import app.sales.order.OrderLine;

import app.ui.vehicle.VehicleQuantityFormatter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ItemTableAdapter extends RecyclerView.Adapter<ItemTableAdapter.ItemTableHolder> {
    /**
     * Stored as passed; getItemCount and bind read it directly, so its size and order are what the
     * table shows.
     */
    private List<OrderLine> items;

    public ItemTableAdapter(List<OrderLine> items) {
        this.items = items;
    }

    private String formatAmount(double amount) {
        return VehicleQuantityFormatter.formatRounded(amount);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemTableHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public ItemTableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemTableHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_product, parent, false));
    }

    class ItemTableHolder extends RecyclerView.ViewHolder {
        AppCompatTextView nameView;
        TextView costView;
        TextView priceView;
        TextView taxView;
        TextView profitView;
        TextView rateView;
        TextView totalView;

        public ItemTableHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.x_table_product_name);
            costView = itemView.findViewById(R.id.x_table_product_unit_cost);
            priceView = itemView.findViewById(R.id.x_table_product_unit_price);
            taxView = itemView.findViewById(R.id.x_table_product_margin_unit_tax);
            profitView = itemView.findViewById(R.id.x_table_product_profit);
            rateView = itemView.findViewById(R.id.x_table_product_margin_rate);
            totalView = itemView.findViewById(R.id.x_table_product_total);
        }

        void bind(int position) {
            OrderLine item = items.get(position);
            // The name cell holds the source's auto-complete text rather than the product title
            // and name used by the other adapters.
            nameView.setText(item.getSource().getAutoCompleteText());
            // With the flag set, equal unit names (for example both "box") need no conversion, so
            // values are only rounded; differing names switch every cell to formatConvertedPair.
            if (UiHelper.isMaxMinVehicleMenu()) {
                if(item.getThirdUnit().getName().equals(item.getSecondUnit().getName())) {

                    // By view id: initial to unit cost, received to unit price, returned to margin
                    // unit tax, final to profit, net return to margin rate and net value to total;
                    // keep this order in all branches so the columns line up.
                    costView.setText(formatAmount(item.getInitialValue().doubleValue()));
                    priceView.setText(formatAmount(item.getReceivedValue().doubleValue()));
                    taxView.setText(formatAmount(item.getReturnedValue().doubleValue()));
                    profitView.setText(formatAmount(item.getFinalValue().doubleValue()));
                    rateView.setText(formatAmount(item.getNetReturnValue().doubleValue()));
                    totalView.setText(formatAmount(item.getNetValue().doubleValue()));
                    }

                else {
                    costView.setText(VehicleQuantityFormatter.formatConvertedPair(item, item.getInitialValue()));
                    priceView.setText(VehicleQuantityFormatter.formatConvertedPair(item, item.getReceivedValue()));
                    taxView.setText(VehicleQuantityFormatter.formatConvertedPair(item, item.getReturnedValue()));
                    profitView.setText(VehicleQuantityFormatter.formatConvertedPair(item, item.getFinalValue()));
                    rateView.setText(VehicleQuantityFormatter.formatConvertedPair(item, item.getNetReturnValue()));
                    totalView.setText(VehicleQuantityFormatter.formatConvertedPair(item, item.getNetValue()));
                }
            } else {
                // Without the flag, values are rounded whatever the units.
                costView.setText(formatAmount(item.getInitialValue().doubleValue()));
                priceView.setText(formatAmount(item.getReceivedValue().doubleValue()));
                taxView.setText(formatAmount(item.getReturnedValue().doubleValue()));
                profitView.setText(formatAmount(item.getFinalValue().doubleValue()));
                rateView.setText(formatAmount(item.getNetReturnValue().doubleValue()));
                totalView.setText(formatAmount(item.getNetValue().doubleValue()));
            }
        }


    }


}
