/*
 * Shows each order line as an editable row whose text field lets the user change the line's
 * quantity in place. Binding writes a title, a subtitle with the final value and first unit, and
 * the rounded final value into the field. Each holder listens to its own field and passes every
 * typed value to OrderLine.selectQuantity for the row's current adapter position. A rejected value
 * is replaced with the line's stored final value and a toast is shown; a flag shared between the
 * write-back and the text callback keeps programmatic edits from being treated as user input.
 */
package app.ui.adapter;

import com.sg.norsalor.R;
import app.sales.order.OrderLine;

import app.ui.vehicle.VehicleQuantityFormatter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvinix.example.util.ToastUtil;

import java.util.List;

public class EditableItemAdapter extends RecyclerView.Adapter<EditableItemAdapter.EditableViewHolder> {
    private List<OrderLine> items;
    /**
     * Taken from the RecyclerView on attach rather than in the constructor; updateTexts and the
     * error toast both need it, so rows must not be bound before the adapter is attached.
     */
    private Context context;

    public EditableItemAdapter(List<OrderLine> items) {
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
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public void onBindViewHolder(@NonNull EditableViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public EditableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EditableViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_item_editable_layout, parent, false));
    }


    /**
     * Acts as the TextWatcher of its own amount field and is registered once when the holder is
     * created, so the listener follows the view through recycling and looks up the line by
     * getAdapterPosition rather than by a stored index.
     */
    class EditableViewHolder extends RecyclerView.ViewHolder implements TextWatcher {
        TextView titleView;
        TextView subtitleView;
        EditText amountEdit;
        // Set while the previous value is written back, so that the resulting callback is skipped
        private boolean ignoreChange = false;

        public EditableViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.x_item_title);
            subtitleView = itemView.findViewById(R.id.x_product_subtitle);
            amountEdit = itemView.findViewById(R.id.x_item_amount);
            amountEdit.addTextChangedListener(this);
        }

        void bind(int position) {
            updateTexts(position);
        }

        private void updateTexts(int position) {
            titleView.setText(String.format(context.getString(R.string.product_title_updated), items.get(position).getProductTitle(), items.get(position).getProductName()));
            // The subtitle is written only during binding, so it keeps the value from the last
            // bind while the user types in the field.
            subtitleView.setText(String.format(context.getString(R.string.deliver_amount),
                    formatAmount(items.get(position).getFinalValue().doubleValue()), items.get(position).getFirstUnit().getName()));
            // This setText also fires onTextChanged; the flag makes that callback skip
            // selectQuantity so the rounded display does not replace the stored value.
            ignoreChange = true;
            amountEdit.setText(formatAmount(items.get(position).getFinalValue().doubleValue()));
            ignoreChange = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Outside a programmatic write, the typed text is parsed and offered to the line; for
            // example, typing "12" calls selectQuantity(12.0), and if that returns false the field
            // is reset.
            if (!ignoreChange) {
                OrderLine item = items.get(getAdapterPosition());
                try {
                    if (!item.selectQuantity(Double.parseDouble(s.toString()))) {
                        ignoreChange = true;
                        // The reset uses String.valueOf of the stored value, not the rounded
                        // formatting of updateTexts, and sets the flag first so the callback this
                        // setText triggers lands in the else branch, which clears the flag again.
                        amountEdit.setText(String.valueOf(items.get(getAdapterPosition()).getFinalValue()));
                        // Keeps the cursor after the restored text so further typing appends to
                        // it.
                        amountEdit.setSelection(amountEdit.getText().length());
                        ToastUtil.show(context, R.string.issue_amount_wrong);
                    }

                } catch (NumberFormatException ex) {
                    // Text that does not parse, such as an empty field after every digit is
                    // deleted, passes -1 to the line instead; the result is not checked and no
                    // toast is shown.
                    item.selectQuantity(-1);
                }
            }else ignoreChange = false;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

}
