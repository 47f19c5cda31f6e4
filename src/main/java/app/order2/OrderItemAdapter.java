/*
 * Shows a read-only list of history OrderItem rows in a RecyclerView with the
 * history_sales_document_item layout. setItems must come before the list is laid out, since
 * getItemCount reads the list directly. Each view holder finds its seven TextViews once, and bind
 * fills them from the item at its position.
 */
package app.order2;

import com.sg.norsalor.R;
import app.util.AppUtils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.coa.model.hisotry.OrderItem;

import java.util.List;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.OrderItemViewHolder> {

    private Activity activity;
    private List<OrderItem> items;


    public OrderItemAdapter(Activity activity) {
        this.activity = activity;
    }
    @Override
    public int getItemCount() {
        // items is null until setItems is called, so an earlier call throws NullPointerException.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OrderItemViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public OrderItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. parent is passed
        // only so the row gets the right layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_sales_document_item, parent, false);

        return new OrderItemViewHolder(view);
    }

    /**
     * Keeps the caller's list reference and does not notify the adapter, so the caller must call a
     * notify method after setting or changing it.
     */
    public void setItems(List<OrderItem> items) {
        this.items = items;
    }

    class OrderItemViewHolder extends RecyclerView.ViewHolder {
        TextView indexText;
        TextView nameText;
        TextView freeText;
        TextView priceText;
        TextView labelText;
        TextView quantityText;
        TextView unitText;

        public OrderItemViewHolder(View itemView) {
            super(itemView);
            this.indexText = itemView.findViewById(R.id.hsdi_txt_index);
            this.nameText = itemView.findViewById(R.id.hsdi_txt_name);
            this.freeText = itemView.findViewById(R.id.hsdi_txt_free);
            this.priceText = itemView.findViewById(R.id.hsdi_txt_price);
            this.labelText = itemView.findViewById(R.id.hsdi_txt_label);
            this.quantityText = itemView.findViewById(R.id.hsdi_txt_quantity);
            this.unitText = itemView.findViewById(R.id.hsdi_txt_unit);
        }
        
        void bind(int position) {

            OrderItem item = items.get(position);
            // Row numbers are one-based, so position 0 shows "1".
            indexText.setText(String.valueOf(position + 1));
            nameText.setText(item.getProduct().getName());
            // Both branches set visibility because holders are recycled. GONE, unlike INVISIBLE,
            // leaves no gap where the marker would be.
            if (item.getFree()) {
                freeText.setVisibility(View.VISIBLE);
            } else {
                freeText.setVisibility(View.GONE);
            }
            // The price is turned into a String first, and AppUtils.formatDecimal formats that
            // text.
            priceText.setText(AppUtils.formatDecimal(String.valueOf(item.getPrice())));
            labelText.setText(R.string.total_text);
            // intValue drops any fractional part, so a quantity of 2.7 is shown as "2".
            quantityText.setText(String.valueOf(item.getQuantity().intValue()));
            unitText.setText(item.getUnit());
        }
    }
}
