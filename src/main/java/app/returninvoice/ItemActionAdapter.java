/*
 * Adapts the sales item list to return invoice lines. The list binds each row with restock,
 * discount, replacement and source invoice details, and builds each row's action menu from the
 * document's state. Two actions, supplementary data and equivalent price, go to the
 * ItemActionListener. Every other action is handed to the parent adapter, and only while the host
 * document allows saving.
 */
package app.returninvoice;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.action.ActionItem;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceItemData;
import app.norrilia.DrataNoHost;
import app.state.ReadinessChecks;
import sales.items.SalesItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class ItemActionAdapter extends SalesItemAdapter {

    /**
     * Receives the two return-specific actions. setListener must run before those actions can
     * fire, because setItemType uses this field without a null check.
     */
    private ItemActionListener listener2;


    public ItemActionAdapter(DrataNoHost document) {
        super(document);
    }

    /**
     * Does nothing while the document cannot be saved, so no action from a stale menu takes effect
     * then.
     */
    @Override
    public void setItemType(int position, ActionItem.ActionType actionType) {
        if (document.isSaveEnabled()) {
            switch (actionType) {
                case ADD_SUPPLEMENTARY_DATA_ITEM:
                    listener2.onAddSupplementaryData(position);
                    break;
                case EQUIVALENT_FREE_PRODUCT_PRICE:
                    listener2.onEquivalentPriceClick(position);
                    break;
                default:
                    super.setItemType(position, actionType);
                    break;
            }
        }
    }

    @Override
    public ItemViewHolder createViewHolder(LinearLayout view, int viewType) {
        return new ItemViewHolder(view);
    }

    public void setListener(ItemActionListener listener) {
        this.listener2 = listener;
    }

    /**
     * Adds the two return-only actions to the parent adapter's callbacks.
     */
    public interface ItemActionListener extends SalesItemAdapter.ItemActionCallbacks {

        void onEquivalentPriceClick(int position);

        void onAddSupplementaryData(int position);
    }

    /**
     * Row holder that shows the return-specific extra fields on top of the parent's binding.
     */
    class ItemViewHolder extends SalesItemAdapter.ItemViewHolder {

        public ItemViewHolder(View view) {
            super(view);
        }

        @Override
        protected void bind(int position) {
            super.bind(position);
            showExtraFields();
            // Rows are read by their current adapter position, and each one must be a
            // ReturnInvoiceItemData or the cast fails.
            final ReturnInvoiceItemData item = (ReturnInvoiceItemData) items.get(getAdapterPosition());

            // A restocked line shows both restock fields, with its amount formatted into the
            // second one.
            if (item.isRestocked()) {
                extraOne.setVisibility(View.VISIBLE);
                extraTwo.setVisibility(View.VISIBLE);
                String replacementText = String.format(itemView.getContext()
                        .getString(2131888620), item.getAmount());
                extraTwo.setText(replacementText);
            } else {
                extraOne.setVisibility(View.GONE);
                extraTwo.setVisibility(View.GONE);
            }

            if (item.getDiscount() != null) {
                extraThree.setVisibility(View.VISIBLE);
                String discountText = String.format(itemView.getContext()
                        .getString(2131888639), item.getDiscount().getLabel());
                extraThree.setText(discountText);
            } else {
                extraThree.setVisibility(View.GONE);
            }

            // The badge is only made visible here; nothing in this method hides it again.
            if (item.isNewItem()) {
                typeBadge.setVisibility(View.VISIBLE);
            }

            // The icon appears only for taxable lines, which the dialog marks whenever a
            // replacement is chosen.
            if (item.isTaxable()) {
                iconView.setVisibility(View.VISIBLE);
                // When the icon is clicked, the host document is cast to DrataNoItemListListener,
                // so the host must implement it.
                iconView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ((DrataNoItemListListener) document).onItemChosen(item);
                    }
                });
            } else {
                iconView.setVisibility(View.GONE);
            }

            if (item.getUnit() != null) {
                extraFour.setVisibility(View.VISIBLE);
                // The source document number is appended after the resource text, for example
                // "<label> 4711 ".
                String invoiceNumber = String.format(itemView.getContext().getString(
                        2131886224) + " %s ", item.getUnit().getDocument().getNumber());
                this.extraFour.setText(invoiceNumber);
            } else {
                extraFour.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Every view type uses this one layout.
     */
    @Override
    public int getLayoutRes(int viewType) {
        return 2131558720;
    }

    @Nullable
    @Override
    public List<ActionItem> getItems(int position) {
        // A new, unsaved document gets no menu at all.
        if (document.isNewDocument()) {
            return null;
        }

        List<ActionItem> list = new ArrayList<>();
        // DETAIL is always the first entry of any menu returned.
        list.add(new ActionItem(ActionItem.ActionType.DETAIL, 2131886777,
                2131231573, 2131100138));

        // The position indexes the document's own item list, which is a different list from the
        // adapter's row list used in bind.
        ReturnInvoiceItemData item = (ReturnInvoiceItemData) document.getDocument()
                .getDrataNoItems().get(position);
        if (item.isNewItem()) {

            // For example, a new line with a unit on an editable, unfinished invoice with details
            // hidden gets DETAIL, DELETE and ADD_SUPPLEMENTARY_DATA.
            if ((item.getUnit() != null || item.getDelivery() != null) &&
                    !document.isReadOnly()) {
                list.add(new ActionItem(ActionItem.ActionType.DELETE_SALES_DOC_ITEM,
                        2131886720, 2131231544, 2131100126));
            }

            list.add(new ActionItem(ActionItem.ActionType.ADD_SUPPLEMENTARY_DATA_ITEM,
                    2131886161, 2131231538,
                    2131100122));

            // getFinished is a nullable Boolean, so it is null-checked before it is unboxed.
            if (((ReturnInvoiceData) document.getDocument()).getFinished() != null &&
                    (((ReturnInvoiceData) document.getDocument()).getFinished()) &&
                    ReadinessChecks.canChangeReductionAmountInEquivalence() && !document.isReadOnly()) {
                list.add(new ActionItem(ActionItem.ActionType.EQUIVALENT_FREE_PRODUCT_PRICE,
                        2131886886,
                        2131231560, 2131100135));
            }
        } else {
            // Lines that are not new can be deleted or edited only when the document is editable.
            if (!document.isReadOnly()) {
                list.add(new ActionItem(ActionItem.ActionType.DELETE_SALES_DOC_ITEM,
                        2131886720, 2131231544, 2131100126));

                list.add(new ActionItem(ActionItem.ActionType.EDIT_SALES_DOC_ITEM,
                        2131886848, 2131231552, 2131100128));
            }
        }

        // Because shouldShowDetails must be true here, the condition reduces to: the status is
        // null and the line has neither a unit nor a delivery.
        if ((!document.shouldShowDetails() || item.getStatus() == null)
                && item.getUnit() == null && item.getDelivery() == null
                && document.shouldShowDetails()) {
            addFeeAction(list, item);
        }

        if (document.shouldShowDetails()) {
            list.add(new ActionItem(ActionItem.ActionType.CHANGE_ITEM_DESCRIPTION,
                    2131886319, 2131231556,
                    2131100130));

            list.add(new ActionItem(ActionItem.ActionType.SHOW_ITEM_PRICE_DETAIL,
                    2131888924,
                    2131231197, 2131100120));
        }

        return list;
    }
}
