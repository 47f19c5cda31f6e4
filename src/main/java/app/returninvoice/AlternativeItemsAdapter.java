/*
 * Shows the return lines of a return invoice (the lots of its items and its payments) as swipeable
 * rows, and turns swipe-menu actions into changes on the invoice. The fragment behind
 * AlternativeReturnCallbacks supplies the list and the mode flags that getItems uses to decide
 * which actions a row offers; setItemType then runs the chosen action. Deleting removes the entry
 * from its owning list in the invoice, records it in the return settings results and asks the
 * callbacks to rebuild the list, while the edit and fee actions open ReplacedItemDialog. bind
 * fills each row from its entry and hides the fee and total fields unless the callbacks report
 * read-only mode.
 */
package app.returninvoice;

import app.action.ActionItem;
import app.model2.ReturnInvoiceReplacedItemData;
import app.selection.SelectableList;
import app.state.ReadinessChecks;
import app.swipe.SwipeViewHolder;
import app.ui.base.DelegatingRecyclerAdapter;

import com.sg.norsalor.R;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlternativeItemsAdapter extends DelegatingRecyclerAdapter<AlternativeItemsAdapter.ItemViewHolder> implements SelectableList{

    /**
     * Source of the mode flags, the invoice, the settings and the list refresh; every action and
     * every bind reads it.
     */
    private AlternativeReturnCallbacks callbacks;
    /**
     * Rows in display order; setItems replaces the list without notifying, so callers call
     * notifyDataSetChanged after it.
     */
    private List<ReturnInvoiceReplacedItemData> items;
    private FragmentActivity activity;

    public AlternativeItemsAdapter(FragmentActivity activity, List<ReturnInvoiceReplacedItemData> items, AlternativeReturnCallbacks callbacks) {
        this.activity = activity;
        this.items = items;
        this.callbacks = callbacks;
    }

    @Override
    public ItemViewHolder createViewHolder(LinearLayout layout, int viewType) {
        return new ItemViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(position);
    }

    public void setItems(List<ReturnInvoiceReplacedItemData> items) {
        this.items = items;
    }

    @Override
    public void removeItem(final int position) {
    }

    @Override
    public void setItemType(final int position, ActionItem.ActionType type) {
        // Order matters for delete: the entry is removed from the invoice first, then registered
        // through the unchanged items list (position still points at it because this list is
        // separate from the invoice's lists), and only then does refreshList replace the list.
        switch (type) {
            case DELETE_REPLACED_ITEM:
                removeItem3(position);
                registerItemId(position);
                callbacks.refreshList();
                break;
            case EDIT_REPLACED_ITEM:
                showEditDialog(position);
                break;
            case CHANGE_ITEM_FEE:
                showFeeDialog(position);
                break;
            // Any other action type is not handled by this list and throws.
            default: throw new UnsupportedOperationException();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @Nullable public SelectableList getMenu() {
        return this;
    }

    @Override
    public int getLayoutRes(int position) {
        return R.layout.return_alternative_item;
    }

    @Nullable
    @Override
    public List<ActionItem> getItems(int position) {
        // While the callbacks report locked (the fragment maps this to a new document), the method
        // returns null rather than an empty list.
        if (callbacks.isLocked()) return null;

        ReturnInvoiceReplacedItemData _item = items.get(position);
        List<ActionItem> actionItems = new ArrayList<ActionItem>();
        // Delete and edit are offered only when neither read-only nor editable is reported; the
        // fragment maps these to the host's details mode and read-only flag.
        if (!(callbacks.isReadOnly() || callbacks.isEditable())) {
            actionItems.add(new ActionItem(ActionItem.ActionType.DELETE_REPLACED_ITEM,
                    R.string.menu_title_delete_replaced_item, R.drawable.clear_all,
                    R.color.delete_on_swipe_background));
            actionItems.add(new ActionItem(ActionItem.ActionType.EDIT_REPLACED_ITEM,
                    R.string.menu_title_edit_replaced_item, R.drawable.ic_edit,
                    R.color.edit_on_swipe_background));
        }
        // Changing the fee needs read-only mode, the manual-price permission and an entry whose
        // isReplaced is true; the null check keeps a null Boolean from throwing on unboxing.
        if (callbacks.isReadOnly() && ReadinessChecks.canEnterPriceManually()) {
            if (_item.isReplaced() != null && _item.isReplaced()) {
                actionItems.add(new ActionItem(ActionItem.ActionType.CHANGE_ITEM_FEE,
                        R.string.action_mode_title_change_fee,
                        R.drawable.discount,
                        R.color.bright_yellow));
            }
        }
        return actionItems;

    }

    private void registerItemId(int position) {
        // The deleted entry is stored in the settings results map under its id; entries without an
        // id are not recorded, and a second entry with the same id overwrites the first.
        Map invoiceLots = callbacks.getReturnSettings().getResults();
        ReturnInvoiceReplacedItemData itemData = items.get(position);
        if (itemData.getId() != null) {
            invoiceLots.put(itemData.getId(), items.get(position));
        }
    }

    private void removeItem3(final int position) {
        ReturnInvoiceReplacedItemData itemData = items.get(position);
        // Lots carry a link to their parent item, set when the fragment builds the list, so a
        // linked entry is removed from that parent's lots and an unlinked one from the invoice's
        // payments.
        if (itemData.getReplacementData() != null) {
            itemData.getReplacementData().getLots().remove(itemData);
        } else {
            callbacks.getInvoice().getPayments().remove(itemData);
        }
    }

    private void showEditDialog(int position) {
        // The edit and fee dialogs differ only in this boolean: false here, true in showFeeDialog.
        new ReplacedItemDialog(this.callbacks, items.get(position), false, callbacks.getReturnSettings())
                .showReplaceDialog(activity.getSupportFragmentManager());
    }


    private void showFeeDialog(int position) {
        new ReplacedItemDialog(this.callbacks, items.get(position), true, callbacks.getReturnSettings())
                .showReplaceDialog(activity.getSupportFragmentManager());
    }

    /**
     * Holds the views of one return_alternative_item row, looked up once when the holder is
     * created.
     */
    class ItemViewHolder extends SwipeViewHolder {

        TextView unitView;
        TextView nameView;
        TextView descriptionView;
        TextView codeView;
        TextView quantityView;
        TextView priceView;
        TextView feeView;
        TextView feeCodeView;
        TextView feeNameView;
        TextView feeLabelView;
        TextView totalView;
        TextView totalValueView;
        TextView totalLabelView;
        View separatorView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            codeView = (TextView) itemView.findViewById(R.id.return_alternative_item_index);
            nameView = (TextView) itemView.findViewById(R.id.return_alternative_item_name);
            descriptionView = (TextView) itemView.findViewById(R.id.return_alternative_item_description);
            unitView = (TextView) itemView.findViewById(R.id.return_alternative_item_unit);
            quantityView = (TextView) itemView.findViewById(R.id.return_alternative_item_quantity);
            priceView = (TextView) itemView.findViewById(R.id.return_alternative_item_price);
            separatorView = itemView.findViewById(R.id.return_alternative_item_separator);
            feeLabelView = (TextView) itemView.findViewById(R.id.return_alternative_item_fee_label);
            feeNameView = (TextView) itemView.findViewById(R.id.return_alternative_item_fee_name);
            feeView = (TextView) itemView.findViewById(R.id.return_alternative_item_fee);
            totalView = (TextView) itemView.findViewById(R.id.return_alternative_item_total);
            totalLabelView = (TextView) itemView.findViewById(R.id.return_alternative_item_total_label);
            totalValueView = (TextView) itemView.findViewById(R.id.return_alternative_item_total_value);
            feeCodeView = (TextView) itemView.findViewById(R.id.return_alternative_fee_code);
        }

        public void bind(final int position) {
            final ReturnInvoiceReplacedItemData item = items.get(position);

            // Row numbers are 1-based: position 0 shows 1.
            codeView.setText(String.valueOf(position + 1));
            nameView.setText(item.getProductUnit().getProduct().getName());
            descriptionView.setText(item.getProductUnit().getProduct().getCode());
            // Without a unit, the unit and quantity are blanked so a recycled row does not keep
            // text from its previous entry.
            if (item.getProductUnit().getUnit() != null) {
                unitView.setText(item.getProductUnit().getName());
                quantityView.setText(String.valueOf(item.getQuantity()));
            } else {
                unitView.setText("");
                quantityView.setText("");
            }

            // A linked lot shows its parent item's product name and the separator; an unlinked
            // entry hides the separator and clears the field.
            if (item.getReplacementData() != null) {
                separatorView.setVisibility(View.VISIBLE);
                priceView.setText(item.getReplacementData().getProductUnit().getProduct().getName());
            } else {
                separatorView.setVisibility(View.GONE);
                priceView.setText("");
            }

            // Both labels show the callbacks' document number, which the fragment takes from the
            // host's currency title.
            feeNameView.setText(callbacks.getDocumentNumber());
            totalLabelView.setText(callbacks.getDocumentNumber());

            if (item.getBatch() != null) {
                feeCodeView.setVisibility(View.VISIBLE);
                feeCodeView.setText(item.getBatch().getCode());
            } else {
                feeCodeView.setVisibility(View.GONE);
            }

            // Fee and total views are visible only in read-only mode; in any other mode all of
            // them are hidden.
            if (callbacks.isReadOnly()) {
                feeLabelView.setVisibility(View.VISIBLE);
                feeNameView.setVisibility(View.VISIBLE);
                feeView.setVisibility(View.VISIBLE);
                feeView.setText(String.valueOf(item.getFee()));
                totalView.setVisibility(View.VISIBLE);
                totalLabelView.setVisibility(View.VISIBLE);
                totalValueView.setVisibility(View.VISIBLE);

                // The total is fee times quantity: a fee of 2.5 and a quantity of 4 display 10.0.
                Double total = Double.valueOf(item.getFee()) * item.getQuantity();
                totalValueView.setText(String.valueOf(total));
            } else {
                feeLabelView.setVisibility(View.GONE);
                feeNameView.setVisibility(View.GONE);
                feeView.setVisibility(View.GONE);
                totalView.setVisibility(View.GONE);
                totalLabelView.setVisibility(View.GONE);
                totalValueView.setVisibility(View.GONE);
            }

        }
    }
}
