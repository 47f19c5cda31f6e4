/*
 * RecyclerView adapter that shows one row per OrderGroupData, with its 1-based position, formatted
 * start date, numbered header, text and optional status title. The Context used for string lookups
 * is captured in onAttachedToRecyclerView, so rows can only be bound after the adapter is
 * attached. Clicks on a row's details view are forwarded to the ItemSelectionListener by adapter
 * position. setItems swaps the backing list without any notify call, so the caller has to trigger
 * the refresh.
 */
package app.association.ui;

import app.model2.Customer2;
import app.model2.OrderGroupData;

import app.ui.base.ItemSelectionListener;

import app.util.DateTimeUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

import java.util.List;

public class DocumentListAdapter2 extends RecyclerView.Adapter<DocumentListAdapter2.DocumentViewHolder> {

    private final int viewType = 1;
    private List<OrderGroupData> items;
    private ItemSelectionListener listener;
    private Customer2 customer;
    private boolean selectable = false;
    private Context context;

    public DocumentListAdapter2(Customer2 customer, List<OrderGroupData> items) {
        this.customer = customer;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for bind, which needs resources for the header prefix; onCreateViewHolder uses the
        // parent's context instead.
        context = recyclerView.getContext();
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DocumentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.document_item, parent, false));
    }

    public void setItems(List<OrderGroupData> items) {
        this.items = items;
    }

    public void setListener(ItemSelectionListener listener) {
        this.listener = listener;
    }

    class DocumentViewHolder extends RecyclerView.ViewHolder {

        private TextView codeText;
        private TextView positionText;
        private TextView dateText;
        private TextView titleText;
        private TextView noteText;
        private View detailsButton;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            positionText = itemView.findViewById(R.id.doc_position);
            codeText = itemView.findViewById(R.id.tv_code);
            dateText = itemView.findViewById(R.id.tv_date);
            titleText = itemView.findViewById(R.id.tv_title);
            noteText = itemView.findViewById(R.id.tv_note);
            detailsButton = itemView.findViewById(R.id.iv_details);

            // The listener is read at click time, so one set later through setListener still works
            // for rows already created; with none set, clicks do nothing.
            detailsButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDetail(getAdapterPosition());
                }
            });
        }

        void bind(int position) {
            OrderGroupData document = items.get(position);
            // Displayed numbering starts at 1, so position 0 shows "1".
            positionText.setText(String.valueOf(position + 1));
            codeText.setText(DateTimeUtils.formatDate(document.getStartDate()));
            // The header string and the number are joined directly; no separator is added here.
            dateText.setText(context.getString(R.string.sales_doc_header_num) + document.getNumber());
            titleText.setText(document.getText());
            // Without a status the note is cleared explicitly, because a recycled holder would
            // otherwise keep the previous row's title.
            if (document.getStatus2() != null)
                noteText.setText(document.getStatus2().getTitle());
            else
                noteText.setText("");
        }
    }
}
