/*
 * Holds fixed values and factory methods for the multi-select item list, and keeps no state, so
 * each factory call builds a new object. createPresenter makes a
 * MultipleInvoiceDrataNoItemAdapter. The item, header and footer holder factories later require
 * that adapter type, because they create its inner holder classes. The selection fragment comes
 * from InvoiceItemSelectionFragment, and the edit and empty-area dialogs come from
 * SalesAreaFragment. The activity class handed out is MultipleInvoiceItemSelectionActivity, and
 * multi-select and profit margin support are both switched on.
 */
package dratano.items;

import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.ExpandableNode;
import app.model2.DrataNoItem;

import app.order.cache.OrderPolicyCache;

import app.product.expiry.ItemSelectionViewMode;

import app.norrilia.DataChangeListener;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoListConfig;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sg.norsalor.ui.invoice.InvoiceItemSelectionFragment;
import com.sg.norsalor.ui.invoice.MultipleInvoiceItemSelectionActivity;
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;
import com.sg.norsalor.ui.dratano.MultipleInvoiceDrataNoItemAdapter;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;
import com.sg.norsalor.ui.dratano.DrataNoItemAdapter2;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;

import java.util.List;
import java.util.Map;

public class DrataNoSelectionConfig implements DrataNoListConfig {

    @Override
    public int getTitleResId() {
        return 2131887336;
    }

    @Override
    public int getMenuResId() {
        return 2131623982;
    }

    @Override
    public int getSelectionMenuResId() {
        return 2131623983;
    }

    @Override
    public int getLayoutResId() {
        return 2131558791;
    }

    @Override
    public int getHeaderLayoutResId() {
        return 2131558703;
    }

    @Override
    public int getFooterLayoutResId() {
        return 2131558792;
    }

    @Override
    public int getEmptyLayoutResId() {
        return 2131558789;
    }

    @Override
    public int getItemLayoutResId() {
        return 2131558793;
    }

    @Override
    public Class<? extends MultipleDrataNoItemSelectionActivity> getActivityClass() {
        return MultipleInvoiceItemSelectionActivity.class;
    }

    @Override
    public boolean isMultiSelectEnabled() {
        return true;
    }

    @Override
    public boolean supportsProfitMargin() {
        return true;
    }

    /**
     * Despite its name, this returns the selection fragment. It is built only from the items, the
     * template and the discount mode, and the activity argument is not used.
     */
    @Override
    public AbstractDrataNoItemDialog createAdapter(List<DrataNoItem> items, CartItem
            invoiceTemplate, MultipleDrataNoItemSelectionActivity activity, int drataNoDiscountMode) {
        return InvoiceItemSelectionFragment.newInstance(items, invoiceTemplate, drataNoDiscountMode);
    }

    /**
     * Every argument goes unchanged into a new MultipleInvoiceDrataNoItemAdapter. This is the
     * adapter type that the three holder factories below cast to.
     */
    @Override
    public DrataNoItemAdapter2 createPresenter(MultipleDrataNoItemSelectionActivity activity,
                                                Map<CompositeKey, CartItem> cartItems,
                                                List<DrataNoItem> drataNoItems,
                                                ItemSelectionViewMode viewModel) {
        return new MultipleInvoiceDrataNoItemAdapter(activity, cartItems, drataNoItems, viewModel);
    }

    /**
     * Each call returns a new empty ExpandableNode, so a caller can change it without affecting
     * other callers.
     */
    @Override
    public ExpandableNode getDefaultItem() {
        return new ExpandableNode();
    }

    /**
     * The row view is inflated with parent for its layout params but is not attached, so the list
     * can attach it itself. The isExpressSale flag is not used here or in the two holder factories
     * below.
     */
    @Override
    public DrataNoItemAdapter2.AnimatedItemViewHolder createItemHolder(DrataNoItemAdapter2 adapter, int
            layoutResId, ViewGroup parent, boolean isExpressSale) {
        // The adapter must be a MultipleInvoiceDrataNoItemAdapter, since the inner holder classes
        // are created on it; any other adapter throws ClassCastException.
        return ((MultipleInvoiceDrataNoItemAdapter) adapter).new CompactItemHolder(LayoutInflater
                .from(parent.getContext()).inflate(layoutResId, parent, false));
    }

    /**
     * This works the same way as createItemHolder, but builds a DetailedItemHolder from the header
     * layout, with the same adapter cast.
     */
    @Override
    public DrataNoItemAdapter2.BaseItemViewHolder createHeaderHolder(DrataNoItemAdapter2 adapter, int
            headerLayoutResId, ViewGroup parent, boolean isExpressSale) {
        return ((MultipleInvoiceDrataNoItemAdapter) adapter).new DetailedItemHolder(LayoutInflater
                .from(parent.getContext()).inflate(headerLayoutResId, parent, false));
    }

    /**
     * This builds an ExtendedItemHolder from the footer layout, with the same adapter cast as the
     * other holder factories.
     */
    @Override
    public DrataNoItemAdapter2.EditableItemViewHolder createFooterHolder(DrataNoItemAdapter2 adapter, int
            footerLayoutResId, ViewGroup parent, boolean isExpressSale) {
        return ((MultipleInvoiceDrataNoItemAdapter) adapter).new ExtendedItemHolder(LayoutInflater
                .from(parent.getContext()).inflate(footerLayoutResId, parent, false));
    }

    @Override
    public DrataNoItemBaseDialog createItemPresenter(DocumentHolder documentHolder, DrataNoItem item, int position,
                                                      boolean doNotShowDetails, boolean isEditMode, OrderPolicyCache policyCache, boolean discountMode, boolean noQuantity, DataChangeListener listener) {
        // All flags and the listener are passed unchanged to the edit dialog.
        return SalesAreaFragment.newEditInstance(documentHolder, item, position, doNotShowDetails, isEditMode, policyCache, discountMode, noQuantity, listener);
    }

    /**
     * The dialog opens on the document's current sales area, so documentHolder and its document
     * must be non-null.
     */
    @Override
    public DrataNoItemBaseDialog createEmptyPresenter(DocumentHolder documentHolder, OrderPolicyCache policyCache) {
        return SalesAreaFragment.newInstanceForArea(documentHolder, documentHolder.getDocument().getSalesArea(), policyCache);
    }
}
