package app.dialog.freeproduct;

import app.model2.AbstractDocument;
import app.model2.OrderLine;

import app.orderui.AssignmentSummaryListener;

import app.ui.vehicle.VehicleQuantityFormatter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

import java.util.List;

/**
 * The free product lines of a policy result in a free-product dialog: product name, quantity and
 * unit per row; a tap opens the dialog's editor for that line.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    private final List<OrderLine> items;
    private final AssignmentSummaryListener listener;
    private final AbstractDocument document;

    public ItemAdapter(List<OrderLine> items, AssignmentSummaryListener listener, AbstractDocument document) {
        this.items = items;
        this.listener = listener;
        this.document = document;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.free_product_policy_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView amountView;

        ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.free_product_title);
            amountView = itemView.findViewById(R.id.free_product_amount);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The lines of a fixed result (isFixed) are not edited.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION
                            && (document.getPaid() == null || !document.getPaid())) {
                        listener.editItem(getAdapterPosition());
                    }
                }
            });
        }

        void bind(OrderLine line) {
            titleView.setText(line.getProduct() != null ? line.getProduct().getName() : "");
            String amount = line.getAmount() != null ? VehicleQuantityFormatter.formatRounded(line.getAmount()) : "";
            if (line.getDetails() != null && line.getDetails().getName() != null) {
                amount = amount + " " + line.getDetails().getName();
            }
            amountView.setText(amount);
        }
    }
}
