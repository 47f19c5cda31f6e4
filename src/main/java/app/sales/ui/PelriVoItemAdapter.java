/*
 * Adapts the shared sales item list to a PelriVo request document. It adds two line actions,
 * supplementary data and the equivalent free product price, and two extra rows that show a line's
 * detail name and its unit's document number. getItems builds a line's action menu from the
 * document's state, and setItemType sends a chosen action either to the listener given to
 * setListener or to the base adapter. The view holder binds the base fields first, then fills the
 * extra rows.
 */
package app.sales.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.action.ActionItem;
import app.action.ActionItem.ActionType;
import app.model2.PelriVoRequestData;
import app.model2.PelriVoRequestItemData;
import app.norrilia.DrataNoHost;
import app.state.ReadinessChecks;

import java.util.ArrayList;
import java.util.List;

import sales.items.SalesItemAdapter;

public class PelriVoItemAdapter extends
		SalesItemAdapter {

    public PelriVoItemAdapter(DrataNoHost document) {
        super(document);
    }

    /**
     * Callbacks for the two actions that only this adapter handles, on top of the base item
     * callbacks.
     */
    public interface ItemActionListener extends ItemActionCallbacks {

        void onSupplementaryDataClick(int position);
        void onPriceDetailClick(int position);
    }

    @Override
    public PelriVoItemViewHolder createViewHolder(LinearLayout viewGroup, int viewType) {
        return new PelriVoItemViewHolder(viewGroup);
    }

    /**
     * While the document cannot be saved, the two actions that change a line (its reason, its
     * equivalent price) are dropped; the others open the line, read only, as a permit's do.
     */
    @Override
    public void setItemType(int position, ActionType actionType) {
        if (document.isSaveEnabled()) {
            switch (actionType) {
                case ADD_SUPPLEMENTARY_DATA_ITEM:
                    this.listener3.onSupplementaryDataClick(position);
                    break;
                case EQUIVALENT_FREE_PRODUCT_PRICE:
                    this.listener3.onPriceDetailClick(position);
                    break;
                default:
                    super.setItemType(position, actionType);
            }
        } else if (actionType != ActionType.ADD_SUPPLEMENTARY_DATA_ITEM && actionType != ActionType.EQUIVALENT_FREE_PRODUCT_PRICE) {
            super.setItemType(position, actionType);
        }
    }

    /**
     * Inner, not static, so bind can reach the adapter's items list.
     */
    class PelriVoItemViewHolder extends
			SalesItemAdapter.ItemViewHolder {

        public PelriVoItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(int position) {
            super.bind(position);
            // Both extra rows start visible, and the checks below hide any row whose data is
            // missing.
            showExtraFields();
            // Reads the item by adapter position, not the bound position argument, and casts it,
            // so every item must be a PelriVoRequestItemData.
            PelriVoRequestItemData salesDocumentItem = (PelriVoRequestItemData) PelriVoItemAdapter.this.items
                    .get(this.getAdapterPosition());


            if (salesDocumentItem.getDetail() != null) {
                extraThree.setVisibility(View.VISIBLE);
                // The string resource is used as a format pattern, filled with the detail's name.
                String supplementaryData = String.format(itemView.getContext().getString(2131888639), salesDocumentItem.getDetail().getName());
                extraThree.setText(supplementaryData);
            } else {
                extraThree.setVisibility(View.GONE);
            }

                // super.bind has already shown or hidden the badge for this item (discount,
                // promotion); a free item shows it too.
                if (salesDocumentItem.isFreeProduct())
                    typeBadge.setVisibility(View.VISIBLE);


            if (salesDocumentItem.getUnit() != null) {
                this.extraFour.setVisibility(View.VISIBLE);
                // The resource text followed by " %s " forms the pattern, and the unit's document
                // number fills the placeholder.
                String reservingProductInfo = String.format(itemView.getContext().getString(2131886224) + " %s ", salesDocumentItem.getUnit().getDocument().getNumber());
                this.extraFour.setText(reservingProductInfo);
            } else {
                this.extraFour.setVisibility(View.GONE);
            }
        }

        @Override
        protected void showExtraFields() {
            extraThree.setVisibility(View.VISIBLE);
            extraFour.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set only by setListener. It must be set before either PelriVo action is chosen on a document
     * that can be saved, because setItemType calls it directly.
     */
    private ItemActionListener listener3;

    public void setListener(ItemActionListener listener) {
        this.listener3 = listener;
    }

    @Override
    public int getLayoutRes(int viewType) {
        // One layout for every view type.
        return 2131558720;
    }

    @Override
    @Nullable
    public List<ActionItem> getItems(int position) {
        // A new document gets no menu at all: the result is null, not an empty list.
        if (document.isNewDocument()) return null;
        List<ActionItem> items = new ArrayList<ActionItem>();

        // Detail is always the first action on a saved document.
        items.add(new ActionItem(ActionType.DETAIL, 2131886777, 2131231573,
                2131100138));

        // The line is read from the document rather than from the adapter's items, so the two
        // lists must match position for position.
        PelriVoRequestItemData salesDocumentItem = (PelriVoRequestItemData)
                document.getDocument().getDrataNoItems().get(position);


        // Free lines may be deleted only when a unit is set and the document is writable, and they
        // always get supplementary data. Other lines get delete and edit whenever the document is
        // writable.
        if (salesDocumentItem.isFreeProduct()) {
            if (salesDocumentItem.getUnit() != null && !document.isReadOnly()) {
                items.add(new ActionItem(ActionType.DELETE_SALES_DOC_ITEM, 2131886720, 2131231544,
                        2131100126));
            }
            items.add(new ActionItem(ActionType.ADD_SUPPLEMENTARY_DATA_ITEM, 2131886161, 2131231538,
                    2131100122));

            // A null approval flag counts as not approved, and the price action also needs canChangeReductionAmountInEquivalence
            // and a writable document.
            if (((PelriVoRequestData) document.getDocument()).getApproved3() != null && ((PelriVoRequestData) document.getDocument()).getApproved3())
                if (ReadinessChecks.canChangeReductionAmountInEquivalence() && !document.isReadOnly())
                    items.add(new ActionItem(ActionType.EQUIVALENT_FREE_PRODUCT_PRICE, 2131886886, 2131231560,
                            2131100135));
        } else if (!document.isReadOnly()) {
            items.add(new ActionItem(ActionType.DELETE_SALES_DOC_ITEM, 2131886720, 2131231544,
                    2131100126));
            items.add(new ActionItem(ActionType.EDIT_SALES_DOC_ITEM, 2131886848, 2131231552,
                    2131100128));
        }
        // The fee action needs shown details, no reference and no unit. Example: details shown,
        // reference null and unit null runs addFeeAction, while any reference or any unit skips
        // it.
        if (!document.shouldShowDetails() || salesDocumentItem.getReference() != null) {
            // don't show them
        } else if (salesDocumentItem.getUnit() == null) {
            if (document.shouldShowDetails()) {
                addFeeAction(items, salesDocumentItem);
            }
        }
//        -------------Change item Description
        if (document.shouldShowDetails()) {

            // These two actions need only shouldShowDetails, so they also appear on read-only
            // documents. They come last, after detail, the line actions and the fee action.
            items.add(new ActionItem(ActionType.CHANGE_ITEM_DESCRIPTION, 2131886319, 2131231556,
                    2131100130));
            items.add(new ActionItem(ActionType.SHOW_ITEM_PRICE_DETAIL, 2131888924, 2131231197,
                    2131100120));
        }

        // The menu order is the order of the add calls above.
        return items;
    }

}
