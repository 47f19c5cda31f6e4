/*
 * Binds items from the inherited model list to note rows with a title, a label line and the note
 * text. getView inflates a fixed layout only for new rows and caches the three views in a holder
 * stored as the row's tag. It then casts the entry at the position to Item.
 */
package app.listing;

import app.workflow.Item;

import app.model2.Identifiable;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class NoteAdapter extends ReceiptItemHandler {

    public NoteAdapter(Activity activity, List<? extends Identifiable> models) {
        super(activity, models);
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        NoteViewHolder holder = null;
        if (itemView == null) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(2131558937, parent, false);

            // Create the holder for re-use
            holder = new NoteViewHolder();
            holder.titleView = itemView.findViewById(R.id.itemTitleTextView);
            holder.dateView = itemView.findViewById(R.id.itemSubtitleTextView);
            holder.textView = itemView.findViewById(R.id.itemNoteTextView);
            itemView.setTag(holder);
        }

        // Get the holder
        holder = (NoteViewHolder) itemView.getTag();
        // Every entry in model must be an Item, or this cast throws ClassCastException.
        Item note = (Item) model.get(position);

        // Set the data
        if (note.getCode() == null) {
            // A null code shows a resource string instead; both branches set the title, so a
            // recycled row never keeps an earlier note's title.
            holder.titleView.setText(2131889188);
        } else {
            holder.titleView.setText(note.getCode());
        }

        holder.dateView.setText(note.getLabel());
        holder.textView.setText(note.getNote());

        return itemView;
    }

    /**
     * Note list item view holder
     *
     */
    class NoteViewHolder {
        public DmTextView titleView;
        public DmTextView dateView;
        public DmTextView textView;
    }
}
