/*
 * RecyclerView adapter over a caller's list of PelriVoRequestItemData that shows each line's
 * product name, price with code, rate with unit title, and document number. Every row offers one
 * swipe action, DELETE; setItemType handles it by removing the row from the list, notifying the
 * view and revealing the empty view once nothing is left. The adapter returns itself from getMenu,
 * so it also serves as the row action source.
 */
package app.calc;

import app.action.ActionItem;
import app.model2.PelriVoRequestItemData;
import app.ui.base.DelegatingRecyclerAdapter;
import app.selection.SelectableList;
import app.swipe.SwipeViewHolder;
import app.util.AppUtils;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;

public class PelriVoItemAdapter extends DelegatingRecyclerAdapter<PelriVoItemAdapter.ItemViewHolder> implements SelectableList {
    /**
     * The list is kept by reference, so rows removed here also disappear from the caller's list.
     */
    private List<PelriVoRequestItemData> items;
    private TextView emptyView;

    public PelriVoItemAdapter(List<PelriVoRequestItemData> items) {
        this.items = items;
    }
    public void setEmptyView(TextView emptyView) {
        this.emptyView = emptyView;
    }
    @Override
    public void removeItem(int position) {

    }

    /**
     * Removes by object rather than by index, then notifies with the same position so the view
     * animates that row away.
     */
    private void removeItem5(int position) {

        items.remove(items.get(position));
        notifyItemRemoved(position);
        // emptyView is dereferenced when the list becomes empty, so setEmptyView must be called
        // before the last row can be deleted.
        if (items.size() == 0)
            emptyView.setVisibility(View.VISIBLE);

    }

    @Override
    public void setItemType(int position, ActionItem.ActionType actionType) {
        // Only DELETE is handled; other action types leave the list unchanged.
        switch (actionType) {
            case DELETE:
                removeItem5(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Nullable
    @Override
    public List<ActionItem> getItems(int position) {
        List<ActionItem> options = new ArrayList<ActionItem>();
        // Every position gets the same single DELETE option, which is what setItemType reacts to.
        options.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.delete, R.drawable.ic_delete_sweep_white_24dp, R.color.red));

        return options;
    }

    @Override
    public int getLayoutRes(int i) {
        return R.layout.return_permit_request_form;
    }

    @Override
    @Nullable
    public SelectableList getMenu() {
        return this;
    }

    @Override
    public ItemViewHolder createViewHolder(LinearLayout layout, int viewType) {
        return new ItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The base binding runs first; bind then fills this row's texts from the line at the same
        // position.
        super.onBindViewHolder(holder, position);
        holder.bind(position);
    }

    class ItemViewHolder extends SwipeViewHolder {
        private TextView nameView;
        private TextView partnerView;
        private TextView amountView;
        private TextView numberView;


        public ItemViewHolder(final View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.text_view_product_name);
            partnerView = (TextView) itemView.findViewById(R.id.text_view_product_rate);
            amountView = (TextView) itemView.findViewById(R.id.text_view_product_total_price);
            numberView = (TextView) itemView.findViewById(R.id.text_view_returnpermitrequest_ref_number);

        }

        /**
         * Reads through getUnit().getItem() and getUnit().getDocument(), so each line needs its
         * unit pair, product, rate and product unit set; the price and rate texts are formatted as
         * "<number> <code>" and "<number> <unit title>".
         */
        public void bind(final int position) {
            final PelriVoRequestItemData item = items.get(position);

            nameView.setText(item.getProduct().getName());
            partnerView.setText(String.format("%s %s",
                    AppUtils.formatPlainDecimal(item.getUnit().getItem().getPrice().toString()),
                    item.getUnit().getItem().getCode()));
            amountView.setText(String.format("%s %s",
                    AppUtils.formatPlainDecimal(item.getRate().toString()),
                    item.getProductUnit().getTitle()));
            numberView.setText(item.getUnit().getDocument().getNumber());
        }
    }
}
