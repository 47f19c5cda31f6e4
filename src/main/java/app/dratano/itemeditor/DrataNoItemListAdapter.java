/*
 * Item list adapter for the definitive invoice that draws every row with the table layout and
 * supplies a per-row action menu. getItems always returns the Detail action and adds the
 * price-detail action only when the document is in detail view. createViewHolder wraps each row in
 * a holder that binds exactly as its parent does.
 */
package app.dratano.itemeditor;

import app.action.ActionItem;
import app.norrilia.DrataNoHost;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;

import dratano.items.DrataNoItemAdapter;

public class DrataNoItemListAdapter extends DrataNoItemAdapter {

    public DrataNoItemListAdapter(DrataNoHost drataNoHost) {
        super(drataNoHost);
    }

    @Override
    public int getLayoutRes(int viewType) {
        // Every view type gets the same table-row layout.
        return R.layout.sales_doc_item_table;
    }

    /**
     * Adds no behavior of its own; it exists so that createViewHolder returns this adapter's own
     * holder type.
     */
    private class ItemViewHolder extends
            DrataNoItemAdapter.ItemViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(int position) {
                super.bind(position);
        }
    }
        
    @Override
    @Nullable
    public List<ActionItem> getItems(int viewType) {
        List<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(ActionItem.ActionType.DETAIL,
        R.string.details_caption,
        R.drawable.details,
        R.color.blue));
        // The document here is the parent's field, so the second action depends on that document's
        // detail-view flag.
        if(document.shouldShowDetails()){
            items.add(
                    new ActionItem(ActionItem.ActionType.SHOW_ITEM_PRICE_DETAIL,
                            R.string.definitive_invoice_details_longcaption,
                            R.drawable.edit_pencil,R.color.primary
                    )
            );
        }
        return items;
    }

    @Override
    public ItemViewHolder createViewHolder(LinearLayout itemView, int viewType) {
        return new ItemViewHolder(itemView);
    }

}
