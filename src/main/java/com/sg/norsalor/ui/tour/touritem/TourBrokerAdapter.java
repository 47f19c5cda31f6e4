/*
 * Shows order documents as rows in a RecyclerView and colours each row by its category sort key.
 * Each row also shows a broker name, a partner note and a sequence label when they apply. The
 * document list and broker list come from the constructor, while the context used to resolve
 * colours is captured in onAttachedToRecyclerView, so rows can only be bound after the adapter is
 * attached. A tap on a row reports its adapter position to the listener set through setListener,
 * and setItems swaps the list without notifying the view.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.OrderDocument;
import app.ui.base.ItemSelectionListener;
import app.util.DateTimeUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.data.MainBrokerData;

import java.util.List;

public class TourBrokerAdapter extends RecyclerView.Adapter<TourBrokerAdapter.BrokerViewHolder> {

    /**
     * Backing list read directly by getItemCount and bind, so it must be non-null.
     */
    private List<OrderDocument> items;
    /**
     * Null until the adapter is attached; bind uses it to resolve colour resource ids.
     */
    private Context context;
    /**
     * Only its size is read: with exactly one broker, the region and broker name views are hidden
     * on every row.
     */
    private List<MainBrokerData> brokers;
    /**
     * May stay null, in which case row taps do nothing.
     */
    private ItemSelectionListener listener;

    public TourBrokerAdapter(List<OrderDocument> items, List<MainBrokerData> brokers) {

        this.items = items;
        this.brokers = brokers;
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Captured here rather than in the constructor because the constructor receives no
        // context.
        context = recyclerView.getContext();
    }

    @Override
    public void onBindViewHolder(BrokerViewHolder holder, int position) {

        holder.bind(position);
    }

    @Override
    public BrokerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView, which does
        // it itself.
        View view = layoutInflater.inflate(R.layout.item_broker, parent, false);
        return new BrokerViewHolder(view);
    }

    public void setItems(List<OrderDocument> items) {

        // Replaces the reference only; the caller must notify the adapter so the rows are redrawn.
        this.items = items;
    }

    /**
     * Looks up every row view once per holder; bind then sets each view's text and visibility
     * explicitly, so a recycled holder does not keep the previous row's state.
     */
    class BrokerViewHolder extends RecyclerView.ViewHolder {

        private TextView numberView;
        private TextView valueView;
        private TextView nameView;
        private TextView dateView;
        private TextView regionView;
        private TextView brokerNameView;
        private View colorBar;
        private TextView noteView;
        private TextView statusView;
        private TextView statusContainer;

        public BrokerViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.tv_number);
            valueView = itemView.findViewById(R.id.tv_value);
            nameView = itemView.findViewById(R.id.tv_name);
            dateView = itemView.findViewById(R.id.tv_date);
            regionView = itemView.findViewById(R.id.tv_region);
            brokerNameView = itemView.findViewById(R.id.tv_prereserve_broker_name);
            colorBar = itemView.findViewById(R.id.view_prereserve_item_color);
            noteView = itemView.findViewById(R.id.tv_note);
            statusView = itemView.findViewById(R.id.tv_status);
            statusContainer = itemView.findViewById(R.id.container_status);

            // The position is read at click time, so it reflects the row's current place even
            // after the list has changed.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDetail(getAdapterPosition());
                }
            });
        }

        /**
         * Returns a colour resource id, not a colour value, by comparing the category sort key
         * with fixed strings. For example, "7" gives status_system_rejected, and any key not
         * listed gives status_order. The key must be non-null because equals is called on it.
         */
        private int getStatusColor(OrderDocument document) {

            String key = document.getCategory().getSortKey();
            if (key.equals("3")) {
                return R.color.status_rejected;
            }
            if (key.equals("2")) {
                return R.color.status_approved;
            }
            if (key.equals("9")) {
                return R.color.status_expired;
            }
            if (key.equals("4") || key.equals("7") || key.equals("10")) {
                return R.color.status_system_rejected;
            } else if(key.equals("5") || key.equals("6") || key.equals("8")){
                return R.color.status_wait;
            }
            return R.color.status_order;
        }

        public void bind(int position) {

            OrderDocument document = items.get(position);
            numberView.setText(document.getNumber());
            // A null date leaves the value view empty instead of passing null to the formatter.
            valueView.setText(document.getDate() != null ? DateTimeUtils.formatDate(document.getDate()) : null);
            nameView.setText(document.getDescription());
            dateView.setText(document.getName());
            // The broker name is only shown when more than one broker exists
            if (brokers.size() == 1) {
                regionView.setVisibility(View.GONE);
                brokerNameView.setVisibility(View.GONE);
            } else {
                // With several brokers, the region label and broker name appear together only when
                // the document has a broker. For example, with three brokers and a null broker,
                // both views stay hidden.
                if (document.getBroker() != null) {
                    regionView.setVisibility(View.VISIBLE);
                    brokerNameView.setVisibility(View.VISIBLE);
                    brokerNameView.setText(document.getBroker().getName());
                } else {
                    regionView.setVisibility(View.GONE);
                    brokerNameView.setVisibility(View.GONE);
                }
            }
            // getColor turns the resource id from getStatusColor into the actual colour for the
            // bar.
            colorBar.setBackgroundColor(context.getResources().getColor(getStatusColor(document)));
            // Without a partner the note is cleared.
            if (document.getPartner() != null) {
                noteView.setText(document.getPartner().getName());
            } else {
                noteView.setText(null);
            }
            Integer sequence = document.getSequence();
            // The label shows only when a sequence is present and TourItemUtils.isStatusThree
            // accepts the document; otherwise the label and its container are both hidden.
            if (sequence != null && TourItemUtils.isStatusThree(document)) {
                statusView.setVisibility(View.VISIBLE);
                statusContainer.setVisibility(View.VISIBLE);
                // Only sequences 1 and 2 have labels; any other value clears the text.
                if (sequence.equals(1)) {
                    statusView.setText(R.string.first_sequence_text);
                } else if (sequence.equals(2)) {
                    statusView.setText(R.string.second_sequence_text);
                } else {
                    statusView.setText(null);
                }
            } else {
                statusView.setVisibility(View.GONE);
                statusContainer.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Read on every tap, so it can be set or replaced after the holders are created.
     */
    public void setListener(ItemSelectionListener listener) {
        this.listener = listener;
    }
}
