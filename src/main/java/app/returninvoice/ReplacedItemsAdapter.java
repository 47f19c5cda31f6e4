/*
 * Shows a list of return-invoice item rows and lets the user swipe to delete them. The adapter
 * holds the caller's list itself, so a deletion here also removes the item from that list. Each
 * row offers one DELETE action through getItems. Choosing it reaches setItemType, which passes it
 * to deleteItem. deleteItem removes the row with an animation and shows the empty view once the
 * list is empty.
 */
package app.returninvoice;

import app.model2.ReturnInvoiceItemData;

import app.action.ActionItem;
import app.selection.SelectableList;
import app.swipe.SwipeViewHolder;
import app.ui.base.DelegatingRecyclerAdapter;
import app.util.AppUtils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;

public class ReplacedItemsAdapter extends DelegatingRecyclerAdapter<ReplacedItemsAdapter.ItemViewHolder>
                                    implements SelectableList {

    /**
     * This is the list passed to the constructor, not a copy; bind reads rows from it by position
     * and deleteItem removes from it.
     */
    private List<ReturnInvoiceItemData> items;
    private TextView emptyView;

    public ReplacedItemsAdapter(List<ReturnInvoiceItemData> items) {
        this.items = items;
    }

    public void setEmptyView(TextView emptyView) {
        this.emptyView = emptyView;
    }


    @Override
    public ItemViewHolder createViewHolder(LinearLayout layout, int viewType) {
        return new ItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull ReplacedItemsAdapter.ItemViewHolder holder, int position) {
        // The base binding runs first, and then the row's own text is filled in for the same
        // position.
        super.onBindViewHolder(holder, position);

        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * This method has no body and does nothing. Deletion goes through setItemType instead.
     */
    @Override
    public void removeItem(int position) {

    }

    /**
     * The item is removed by index, so the removal matches the animated position. emptyView must be
     * set before the last item is deleted, or this throws.
     */
    private void deleteItem(int position){
        ReturnInvoiceItemData invoiceItemData = items.get(position);
        items.remove(position);
        notifyItemRemoved(position);

        if (items.size() == 0)
            emptyView.setVisibility(View.VISIBLE);

    }


    @Override
    public void setItemType(int position, ActionItem.ActionType type) {
        // Only DELETE is handled; any other action type falls through the switch and does nothing.
        switch (type){
            case DELETE:
                deleteItem(position);
                break;
        }
    }

    @Override
    @Nullable
    public SelectableList getMenu() {
        return this;
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_replaced_items;
    }

    @Override
    @Nullable
    public List<ActionItem> getItems(int position) {
        // Every call builds a new one-element list, so each row offers only the delete action,
        // with its label, icon and error colour.
        List<ActionItem> actionItems3 = new ArrayList<>();
        //delete
        actionItems3.add(new ActionItem(
                ActionItem.ActionType.DELETE,
                R.string.deleteAction,
                R.drawable.delete,
                R.color.text_error)
        );
        return actionItems3;
    }

     class ItemViewHolder extends SwipeViewHolder {
        private TextView nameText;
        private TextView docNumberText;
        private TextView amountText;
        private TextView quantityText;


        public ItemViewHolder(final View view) {
            super(view);
            this.nameText = view.findViewById(R.id.text_view_customer_goods_name);
            this.amountText = view.findViewById(R.id.text_view_replaced_item_amount);
            this.quantityText = view.findViewById(R.id.text_view_replaced_item_quantity);
            this.docNumberText = view.findViewById(R.id.text_view_replaced_item_doc);

        }

        void bind(int position) {
            // The item is looked up by position when the row is bound, so after a deletion each
            // holder shows whatever now sits at that index.
            ReturnInvoiceItemData d = items.get(position);

            nameText.setText(d.getProduct().getName());
            // Each text joins two values with a single space: the unit item's price as a plain
            // decimal and then the item code, and for quantity the quantity followed by the
            // product unit's title.
            amountText.setText(String.format("%s %s",
                            AppUtils.formatPlainDecimal(d.getUnit().getItem().getPrice().toString()),
                            d.getUnit().getItem().getCode()));
            quantityText.setText(String.format("%s %s",
                    AppUtils.formatPlainDecimal(d.getQuantity().toString()),
                    d.getProduct().getUnit().getTitle()));
            docNumberText.setText(d.getUnit().getDocument().getNumber());
        }
    }
}
