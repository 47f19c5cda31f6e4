/*
 * Supplies the list configuration shared by DrataNoItemEditorFragment and
 * DrataNoItemSelectionFragment. The multi-select answer comes from DrataNoFlags, and the empty
 * state uses cash_order_layout. The holder and presenter factories return null for any arguments,
 * so a caller that uses them must cope with a missing view holder or presenter. Every layout,
 * menu, title, dialog and item-presenter request throws.
 */
package app.ui.salesassignment;

import app.model2.CompositeKey;
import app.model2.DrataNoItem;
import app.model2.CartItem;
import app.order.cache.OrderPolicyCache;
import app.product.expiry.ItemSelectionViewMode;
import app.norrilia.DataChangeListener;
import app.norrilia.DocumentHolder;
import app.norrilia.DrataNoFlags;
import app.norrilia.DrataNoListConfig;

import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;
import com.sg.norsalor.ui.dratano.DrataNoItemAdapter2;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;

import java.util.List;
import java.util.Map;

/**
 * DrataNoListConfig for the assignment screens: only the multi-select flag, the empty layout and
 * null-returning holder/presenter factories are usable; every other member throws
 * UnsupportedOperationException, so callers must reach only the supported ones.
 */
public class DrataNoItemSelectionFactory implements DrataNoListConfig {

    @Override
    public boolean isMultiSelectEnabled() {
        // The flag is looked up with this instance as the key, so the answer depends on how
        // DrataNoFlags treats this config.
        return DrataNoFlags.isEnabled(this);
    }

    /**
     * A screen that inflates an options menu from this config fails at this call.
     */
    @Override
    public int getMenuResId() {
        throw new UnsupportedOperationException();
    }

    /**
     * A caller asking for the main list layout gets UnsupportedOperationException; only the empty
     * layout is available.
     */
    @Override
    public int getLayoutResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getEmptyLayoutResId() {
        // The empty-list state reuses cash_order_layout.
        return R.layout.cash_order_layout;
    }

    /**
     * No dialog adapter can be built from this config, and none of the arguments are read.
     */
    @Override
    public AbstractDrataNoItemDialog createAdapter(List<DrataNoItem> itemList, CartItem searchResult, MultipleDrataNoItemSelectionActivity context, int headerViewResId) {
        throw new UnsupportedOperationException();
    }

    /**
     * This config cannot name an activity to launch for multiple selection.
     */
    @Override
    public Class<? extends MultipleDrataNoItemSelectionActivity> getActivityClass() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getHeaderLayoutResId() {
        throw new UnsupportedOperationException();
    }

    /**
     * No DrataNoItemAdapter2 is created, whatever map, list or view mode is passed.
     */
    @Override
    public DrataNoItemAdapter2 createPresenter(MultipleDrataNoItemSelectionActivity context,
                                                Map<CompositeKey, CartItem> searchResultMap,
                                                List<DrataNoItem> itemList,
                                                ItemSelectionViewMode viewMode) {
        return null;
    }

    /**
     * There is no default item to start a new entry from.
     */
    @Override
    public DrataNoItem getDefaultItem() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getSelectionMenuResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DrataNoItemAdapter2.BaseItemViewHolder createHeaderHolder(DrataNoItemAdapter2 adapter, int resId, ViewGroup parent, boolean attachToLast) {
        return null;
    }

    /**
     * Both per-item and empty presenters throw, so item editing needs a different config.
     */
    @Override
    public DrataNoItemBaseDialog createItemPresenter(DocumentHolder documentHolder, DrataNoItem docItem, int position, boolean editable, boolean viewModeEnabled, OrderPolicyCache orderPolicyCache, boolean countableByBatches, boolean joinedPurchaseDetailsEnabled, DataChangeListener dataChangeListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DrataNoItemBaseDialog createEmptyPresenter(DocumentHolder documentHolder, OrderPolicyCache orderPolicyCache) {
        throw new UnsupportedOperationException();
    }

    @Override
    public DrataNoItemAdapter2.EditableItemViewHolder createFooterHolder(DrataNoItemAdapter2 adapter, int resId, ViewGroup parent, boolean attachToLast) {
        return null;
    }

    /**
     * The item, footer and title resource ids all throw like the other layout getters.
     */
    @Override
    public int getItemLayoutResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getFooterLayoutResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public DrataNoItemAdapter2.AnimatedItemViewHolder createItemHolder(DrataNoItemAdapter2 adapter, int resId, ViewGroup parent, boolean attachToRoot) {
        return null;
    }

    @Override
    public int getTitleResId() {
        throw new UnsupportedOperationException();
    }
}
