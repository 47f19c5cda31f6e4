/*
 * Shows the paged order history in a RecyclerView. PagedListAdapter supplies the items and
 * diffCallback decides which rows changed. onCreateViewHolder inflates one row layout per holder,
 * and bind fills that row from one Order. Taps go to the OrderClickListener passed to the
 * constructor; if that listener is null, taps do nothing.
 */
package app.order.ui;

import com.sg.norsalor.R;
import androidx.paging.PagedListAdapter;

import androidx.recyclerview.widget.DiffUtil;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import app.orderstatus.OrderViewUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.coa.model.hisotry.Order;

public class OrderHistoryAdapter extends PagedListAdapter<Order, RecyclerView.ViewHolder> {
    private Context context;
    private OrderClickListener listener;

    /**
     * Two items are the same row when their ids match, but their contents count as equal only when
     * both are the same object. So a newly loaded Order instance for an existing id is always
     * rebound.
     */
    private static final DiffUtil.ItemCallback<Order> diffCallback = new DiffUtil.ItemCallback<Order>() {
        @Override
        public boolean areContentsTheSame(@NonNull Order oldItem, @NonNull Order newItem) {
            return oldItem == newItem;
        }

        @Override
        public boolean areItemsTheSame(@NonNull Order oldItem, @NonNull Order newItem) {
            return oldItem.getId() == newItem.getId();
        }
    };

    public OrderHistoryAdapter(Context context, OrderClickListener listener) {
        super(diffCallback);
        this.context = context;
        this.listener = listener;
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates OrderViewHolder, whatever the
     * view type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((OrderViewHolder) holder).bind(getItem(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderViewHolder(parent, listener);
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        private View clickableView;
        private TextView indexText;
        private TextView trackIdText;
        private TextView statusText;
        private View statusIconView;
        private TextView timeText;
        private TextView createTimeText;
        private TextView priceText;
        private TextView quantityText;

        private Context context;
        private OrderClickListener listener;

        public OrderViewHolder(ViewGroup parent, OrderClickListener listener) {
            // Inflates with attachToRoot set to false because RecyclerView attaches the row
            // itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_order_history_list, parent, false));
            this.context = parent.getContext();
            this.listener = listener;

            clickableView = itemView.findViewById(R.id.order_history_row);
            indexText = itemView.findViewById(R.id.row_order_history_textview_index);
            trackIdText = itemView.findViewById(R.id.row_order_history_textview_track_id);
            statusIconView = itemView.findViewById(R.id.row_order_history_status_icon);
            statusText = itemView.findViewById(R.id.row_order_history_status);
            createTimeText = itemView.findViewById(R.id.row_order_history_create_time);
            timeText = itemView.findViewById(R.id.row_order_history_time);
            priceText = itemView.findViewById(R.id.row_order_history_price);
            quantityText = itemView.findViewById(R.id.row_order_history_count);
        }

        /**
         * Taps are dropped when the adapter was built with a null listener.
         */
        private void onItemClick(Order order, View view) {
            if (listener != null)
                listener.onOrderClick(order);
        }

        public void bind(Order model, int position) {
            // The click handler is set again on each bind so that a recycled row reports the order
            // it now shows, not the one it showed before.
            this.clickableView.setOnClickListener(v -> this.onItemClick(model, v));
            // The index is 1-based: adapter position 0 shows "1", position 9 shows "10".
            this.indexText.setText(String.valueOf(position + 1));
            this.trackIdText.setText(model.getTrackId());
            OrderViewUtils.setStatusText(model.getOrderStatus(), this.statusText);
            OrderViewUtils.setStatusBackground(model.getOrderStatus(), this.statusIconView);
            this.createTimeText.setText(DateTimeUtils.formatDate(model.getCreateTime()));
            // The date and the clock time both come from createTime; the time is formatted from
            // its millisecond value.
            this.timeText.setText(DateTimeUtils.formatTime(model.getCreateTime().getTime()));
            // A null price is shown as the formatted form of "0" so the field is never left empty.
            this.priceText.setText(AppUtils.formatDecimal(model.getPrice() != null ? model.getPrice().toString() : "0"));
            // Shows a fixed string resource, not a count taken from the order.
            this.quantityText.setText(R.string.fragment_check_order_item_count);
        }
    }
}
