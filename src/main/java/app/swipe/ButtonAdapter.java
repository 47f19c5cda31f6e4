/*
 * Shows a row of action buttons in a RecyclerView and reports the tapped ActionItem to a listener.
 * The context used for text colors is captured when the adapter is attached. Each holder binds the
 * icon, the optional label and a tag from the shared list. On a tap, the holder looks the item up
 * again by its adapter position.
 */
package app.swipe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;

import java.util.List;

import app.action.ActionItem;

public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder> {

    /**
     * Set in onAttachedToRecyclerView, which RecyclerView calls when the adapter is set, so it is
     * available before any bind.
     */
    private Context context;
    /**
     * The list is kept as given rather than copied; later changes to it appear only after the
     * adapter is notified.
     */
    private List<ActionItem> buttons;
    private ButtonClickListener listener;

    public ButtonAdapter(List<ActionItem> buttons, ButtonClickListener listener) {
        this.buttons = buttons;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return buttons.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.context = recyclerView.getContext();
    }

    @Override
    public void onBindViewHolder(@NonNull ButtonViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @NonNull
    @Override
    public ButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ButtonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item_button, parent, false));
    }

    /**
     * Receives the ActionItem behind a tapped button; SwipeController implements it.
     */
    public interface ButtonClickListener {
        void onButtonClicked(ActionItem entry);
    }

    class ButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView icon;
        private final TextView label;

        public ButtonViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.imgButton);
            label = v.findViewById(R.id.txtButton);
            // The whole item view is the click target, so tapping either the icon or the label
            // reaches onClick.
            v.setOnClickListener(this);
        }

        private void bindItem(int position) {
            ActionItem entry = buttons.get(position);
            icon.setImageResource(entry.getIconRes());
            // A title resource of 0 means no title: the label is hidden and no color is read.
            if (entry.getTitleRes() == 0) {
                label.setVisibility(View.GONE);
            } else {
                label.setVisibility(View.VISIBLE);
                label.setText(entry.getTitleRes());
                label.setTextColor(ContextCompat.getColor(context, entry.getColorRes()));
            }
            // Because the label is made visible again for titled buttons, a recycled holder does not
            // keep it hidden.
            itemView.setTag(entry);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The item is fetched by its adapter position at tap time, not from the tag set
                // during binding.
                listener.onButtonClicked(buttons.get(getAdapterPosition()));
            }
        }
    }

    /**
     * These static accessors read the adapter's private fields from the given instance.
     */
    static Context getContext(ButtonAdapter buttonAdapter) {
        return buttonAdapter.context;
    }

    static List<ActionItem> getButtons(ButtonAdapter buttonAdapter) {
        return buttonAdapter.buttons;
    }

    static ButtonClickListener getListener(ButtonAdapter buttonAdapter) {
        return buttonAdapter.listener;
    }
}
