/*
 * RecyclerView adapter that shows one row per menu entry, filling each row's title and icon from
 * the entry. Taps are reported to a single listener as the holder's adapter position. MenuFragment
 * passes that position through its section adapter's toWrappedPosition before indexing its own
 * list.
 */
package app.ui.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import menudata.MenuItem2;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private List<MenuItem2> items;
    private OnItemClickListener listener;


    MenuAdapter(List<MenuItem2> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MenuViewHolder menuViewHolder, int i) {
        MenuItem2 mi = items.get(i);
        menuViewHolder.bind(mi);
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


        View v = LayoutInflater.from(viewGroup.getContext()).inflate(2131559000, viewGroup, false);
        return new MenuViewHolder(v);
    }

    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView icon;

        public MenuViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(2131363669);
            icon = itemView.findViewById(2131363664);
            // The holder itself handles clicks, so a tap on any row goes to onClick.
            itemView.setOnClickListener(this);
        }

        public void bind(MenuItem2 mi) {
            title.setText(mi.getTitle());
            icon.setImageResource(mi.getIcon());
        }

        @Override
        public void onClick(View v) {
            // setListener must have been called before a row is tapped, because the listener is
            // read only at click time.
            listener.onItemClick(getAdapterPosition());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setListener(OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }
}
