/*
 * Adapts the item selection list for PelriVo requests by installing PelriVoItemSelectionFactory as
 * the factory. Each of its three view holder kinds opens the PelriVo request price dialog for the
 * item at its current adapter position when its action is clicked. The editable row and detail
 * holders report an empty action name and action type 9, and the detail holder also hides its info
 * button.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.DrataNoItem;
import app.model2.CartItem;
import app.model2.CompositeKey;

import android.view.View;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;

import java.util.List;
import java.util.Map;

import app.product.expiry.ItemSelectionViewMode;
import app.sales.ui.PelriVoItemSelectionFactory;

public class PelriVoItemSelectionAdapter extends DrataNoItemAdapter2 {

    public PelriVoItemSelectionAdapter(MultipleDrataNoItemSelectionActivity activity, Map<CompositeKey, CartItem> columnSelectedItems, List<DrataNoItem> items, ItemSelectionViewMode viewMode) {
        super(activity, columnSelectedItems, items, viewMode);
        this.factory = new PelriVoItemSelectionFactory();
    }


    /**
     * Shows permit item price dialog
     *
     * @param adapterPos index in the adapter
     */
    private void showPermitPriceDialog(int adapterPos) {
        // The dialog is built from the item at the given adapter position and shown through the
        // framework fragment manager.
        ProductPelriVoRequestItemPricesDialog newInstance = ProductPelriVoRequestItemPricesDialog.newInstance(items.get(adapterPos));
        newInstance.show(activity.getFragmentManager(), null);
    }

    public class PermitItemRowViewHolder extends EditableItemViewHolder {

        public PermitItemRowViewHolder(View view) {
            super(view);
        }

        @Override
        protected void onActionClicked() {
            showPermitPriceDialog(getAdapterPosition());
        }

        @NonNull
        @Override
        protected String getActionName(CartItem item) {
            return "";
        }

        @Override
        protected int getActionType() {
            return 9;
        }
    }

    public class PermitItemViewHolder extends AnimatedItemViewHolder {

        public PermitItemViewHolder(View view) {
            super(view);
        }

        @Override
        protected void onActionClicked() {
            showPermitPriceDialog(getAdapterPosition());
        }
    }

    public class PermitItemDetailViewHolder extends BaseItemViewHolder {

        public PermitItemDetailViewHolder(View view) {
            super(view);
            // The info button is hidden when the holder is created; onActionClicked stays defined
            // for whichever view the base class wires to it.
            view.findViewById(R.id.item_view_info_btn).setVisibility(View.GONE);
        }

        @NonNull
        @Override
        protected String getActionName(CartItem item) {
            return "";
        }

        @Override
        protected int getActionType() {
            return 9;
        }

        @Override
        protected void onActionClicked() {
            showPermitPriceDialog(getAdapterPosition());
        }
    }
}
