/*
 * Shows return permit lines by inflating item_return_permit for every position and wrapping each
 * row in a view holder that adds nothing to the base holder.
 */
package app.dratano.pelrivo;

import app.norrilia.DrataNoHost;
import sales.items.SalesItemAdapter;

import android.view.View;
import android.widget.LinearLayout;

import com.sg.norsalor.R;

public class PelriVoItemAdapter extends SalesItemAdapter {
    public PelriVoItemAdapter(DrataNoHost listener) {
        super(listener);
    }

    @Override
    public PelriVoItemViewHolder createViewHolder(LinearLayout linearLayout, int position) {
        return new PelriVoItemViewHolder(linearLayout);
    }

    @Override
    public int getLayoutRes(int position) {
        return R.layout.item_return_permit;
    }

    /**
     * As a non-static inner class, each holder keeps a reference to its enclosing adapter.
     */
    class PelriVoItemViewHolder extends SalesItemAdapter.ItemViewHolder {
        public PelriVoItemViewHolder(View view) {
            super(view);
        }
    }
}
