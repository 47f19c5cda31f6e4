/*
 * Wraps another RecyclerView adapter and inserts titled header rows between its items in a grid.
 * setHeaders stores each header at a shifted adapter position in a SparseArray. Every position
 * lookup, view type, id and bind call is routed through isHeaderPosition and toWrappedPosition to
 * either a HeaderViewHolder or the wrapped adapter. View type 0 is reserved for headers and
 * wrapped types are shifted up by one. Any change reported by the wrapped adapter refreshes the
 * whole list, and the constructor makes headers span the full grid row.
 */
package app.ui.sectionadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.ui.common.RtlGridLayoutManager;

import java.util.Arrays;
import java.util.Comparator;

public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keyed by adapterPosition; SparseArray keeps keys in ascending order, which toWrappedPosition
     * relies on when it stops at the first later header.
     */
    private SparseArray<Header> headers = new SparseArray<>();
    private RecyclerView.Adapter wrappedAdapter;
    private int headerLayoutRes;
    private int headerTextId;
    private final Context context;
    private RecyclerView recyclerView;

    /**
     * Starts true, so headers are counted until the wrapped adapter first reports a change; after
     * that the whole list is hidden while the wrapped adapter is empty.
     */
    private boolean headersVisible = true;

    public SectionAdapter(Context context, int headerLayoutRes, int headerTextId, RecyclerView rView, RecyclerView.Adapter wrappedAdapter) {
        this.headerLayoutRes = headerLayoutRes;
        this.headerTextId = headerTextId;
        this.wrappedAdapter = wrappedAdapter;
        this.context = context;
        this.recyclerView = rView;

        // Header positions are not recomputed on wrapped changes; they stay as last set by
        // setHeaders.
        wrappedAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersVisible = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                headersVisible = wrappedAdapter.getItemCount() > 0;
                // Headers sit between the wrapped items, so the whole list is refreshed.
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                headersVisible = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                headersVisible = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                headersVisible = wrappedAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }
        });

        // The recycler view must already have an RtlGridLayoutManager set, or this cast fails.
        final RtlGridLayoutManager layoutManager = (RtlGridLayoutManager) recyclerView.getLayoutManager();

        // Headers take the full row of the grid.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }


    @Override
    public int getItemCount() {
        return headersVisible ? wrappedAdapter.getItemCount() + headers.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Headers get ids counting down from Integer.MAX_VALUE by their index, so the second
        // header gets Integer.MAX_VALUE - 1.
        return isHeaderPosition(position) ? Integer.MAX_VALUE - headers.indexOfKey(position)
                : wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Wrapped type 0 becomes 1 here so it cannot clash with the header type.
        return isHeaderPosition(position) ? 0 : wrappedAdapter.getItemViewType(toWrappedPosition(position)) + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            ((HeaderViewHolder) holder).titleView.setText(headers.get(position).title);
        } else {
            wrappedAdapter.onBindViewHolder(holder, toWrappedPosition(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second parameter receives the view type from getItemViewType, so 0 means a header
        // and anything else is shifted back down by one before delegating.
        if (position == 0) {
            View view = LayoutInflater.from(context).inflate(headerLayoutRes, parent, false);
            return new HeaderViewHolder(view, headerTextId);
        }

        return wrappedAdapter.onCreateViewHolder(parent, position - 1);
    }

    public boolean isHeaderPosition(int position) {
        return headers.get(position) != null;
    }

    // Maps a position in this adapter to the wrapped adapter, skipping the headers before it.
    public int toWrappedPosition(int position) {
        if (isHeaderPosition(position))
            return -1;

        // Subtracts one for each header at or before the position: with headers at adapter
        // positions 0 and 4, position 5 maps to wrapped 3 and position 2 to wrapped 1.
        int offset = 0;
        for (int i = 0; i < headers.size(); ++i) {
            if (headers.valueAt(i).adapterPosition <= position) {
                --offset;
            } else {
                break;
            }
        }

        return position + offset;
    }

    public void setHeaders(Header[] newHeaders) {
        headers.clear();

        // Sorts the caller's array in place by originalPosition, so the offsets below are applied
        // in order.
        Arrays.sort(newHeaders, new Comparator<Header>() {
            @Override
            public int compare(Header lhs, Header rhs) {
                return lhs.originalPosition == rhs.originalPosition ? 0
                        : lhs.originalPosition < rhs.originalPosition ? -1 : 1;
            }
        });

        int offset = 0;
        for (Header header : newHeaders) {
            // Each earlier header pushes this one down a row: original positions 0 and 3 become
            // adapter positions 0 and 4, so each header sits right before the wrapped item at its
            // original position.
            header.adapterPosition = header.originalPosition + offset;
            headers.append(header.adapterPosition, header);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * originalPosition is the wrapped index the header precedes; adapterPosition is filled only by
     * setHeaders.
     */
    public static class Header {
        CharSequence title;
        int originalPosition;
        int adapterPosition;

        public Header(int position, CharSequence header) {
            originalPosition = position;
            title = header;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public HeaderViewHolder(View itemView, int headerTextId) {
            super(itemView);
            // headerTextId must name a TextView inside the inflated header layout.
            titleView = (TextView) itemView.findViewById(headerTextId);
        }
    }

}
