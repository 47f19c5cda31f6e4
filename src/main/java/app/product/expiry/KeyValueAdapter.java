/*
 * RecyclerView adapter that shows a list of string pairs, one inflated pair_key_value_layout row
 * per pair, binding each pair's two strings to the row's text views.
 */
package app.product.expiry;

import com.sg.norsalor.R;
import app.util.Pair2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class KeyValueAdapter extends RecyclerView.Adapter<KeyValueAdapter.KeyValueViewHolder> {

    /**
     * Used as given; getItemCount needs it to be non-null.
     */
    List<Pair2<String, String>> pairs;

    public KeyValueAdapter(List<Pair2<String, String>> pairs){
        this.pairs = pairs;
    }

    @Override
    public int getItemCount() {
        return pairs.size();
    }

    @Override
    public void onBindViewHolder(@NonNull KeyValueViewHolder holder, int position) {
        // The pair's first element goes to value_text and its second to key_text, so callers must
        // order their pairs to match.
        holder.getValueText().setText(pairs.get(position).getFirst());
        holder.getKeyText().setText(pairs.get(position).getSecond());
    }

    @NonNull
    @Override
    public KeyValueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view is not attached here, because RecyclerView attaches each holder's view itself.
        View view = inflater.inflate(R.layout.pair_key_value_layout, parent, false);
        return new KeyValueViewHolder(view);
    }

    /**
     * Looks up both text views once per created holder, and onBindViewHolder reuses them on each
     * rebind.
     */
    class KeyValueViewHolder extends RecyclerView.ViewHolder {

        private DmTextView keyText;
        private DmTextView valueText;

        public KeyValueViewHolder(View itemView) {
            super(itemView);
            keyText = itemView.findViewById(R.id.key_text);
            valueText = itemView.findViewById(R.id.value_text);
        }

        public DmTextView getKeyText() {
            return keyText;
        }

        public DmTextView getValueText() {
            return valueText;
        }
    }
}
