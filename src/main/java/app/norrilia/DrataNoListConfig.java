/*
 * Configures an item-selection screen for a sales document. It supplies the title, layout and menu
 * resources, and factories for view holders, dialogs, adapters, presenters and the activity class
 * to launch, plus a multi-select switch and a default item. Defaults cover the profit-margin
 * switch and the two quantity messages, so implementations override them only when they need to.
 * The return types go against some method names: createAdapter builds an AbstractDrataNoItemDialog
 * and createPresenter builds a DrataNoItemAdapter2.
 */
package app.norrilia;

import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.DrataNoItem;

import app.order.cache.OrderPolicyCache;

import app.product.expiry.ItemSelectionViewMode;

import android.view.ViewGroup;

import com.sg.norsalor.R;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.StringRes;

import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;
import com.sg.norsalor.ui.dratano.DrataNoItemAdapter2;
import com.sg.norsalor.ui.dratano.DrataNoItemBaseDialog;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;

import java.util.List;
import java.util.Map;

/**
 * 销售单据条目选择界面的工厂与配置接口。
 */
public interface DrataNoListConfig {

    // ======== 资源与标题 ========
    @StringRes
    int getTitleResId();

    @LayoutRes
    int getLayoutResId();

    @LayoutRes
    int getHeaderLayoutResId();

    @LayoutRes
    int getItemLayoutResId();

    @LayoutRes
    int getFooterLayoutResId();

    @LayoutRes
    int getEmptyLayoutResId();

    // ======== 组件装配 ========
    DrataNoItemAdapter2.AnimatedItemViewHolder createItemHolder(DrataNoItemAdapter2 adapter, @LayoutRes int layoutResId, ViewGroup parent, boolean attachToRoot);

    /**
     * The header holder is a BaseItemViewHolder, while the footer holder below is an
     * EditableItemViewHolder.
     */
    DrataNoItemAdapter2.BaseItemViewHolder createHeaderHolder(DrataNoItemAdapter2 adapter, @LayoutRes int layoutResId, ViewGroup parent, boolean attachToRoot);

    DrataNoItemAdapter2.EditableItemViewHolder createFooterHolder(DrataNoItemAdapter2 adapter, @LayoutRes int layoutResId, ViewGroup parent, boolean attachToRoot);

    /**
     * Builds the dialog over the item data and the given cart item, for the calling activity and
     * an int mode.
     */
    AbstractDrataNoItemDialog createAdapter(List<DrataNoItem> data, CartItem cartItem, MultipleDrataNoItemSelectionActivity activity, int mode);

    /**
     * Builds the list adapter from the cart items keyed by CompositeKey, the item data and the
     * view mode.
     */
    DrataNoItemAdapter2 createPresenter(MultipleDrataNoItemSelectionActivity activity, Map<CompositeKey, CartItem> map, List<DrataNoItem> data, ItemSelectionViewMode instance);

    // ======== 菜单 ========
    @MenuRes
    int getMenuResId();

    @MenuRes
    int getSelectionMenuResId();

    // ======== 是否支持多选 ========
    boolean isMultiSelectEnabled();

    /** Whether the item rows show the margin between the sell ("1") and buy ("2") price; the price dialogs of orders, invoices and cold non-definitive invoices do. */
    default boolean supportsProfitMargin() {
        // Returns false unless an implementation overrides it.
        return false;
    }

    // ======== 数据与交互 ========
    DrataNoItemBaseDialog createEmptyPresenter(DocumentHolder holder, OrderPolicyCache policyCache);

    /**
     * Unlike createEmptyPresenter, this is bound to one item and reports edits through the
     * DataChangeListener.
     */
    DrataNoItemBaseDialog createItemPresenter(DocumentHolder holder, DrataNoItem item, int offline, boolean supplier, boolean reload, OrderPolicyCache policyCache,
            boolean bringModifiedDate, boolean isNavigate, DataChangeListener listener);

    /**
     * The activity subclass that is launched for this configuration.
     */
    Class<? extends MultipleDrataNoItemSelectionActivity> getActivityClass();

    DrataNoItem getDefaultItem();

    /** Message shown when the entered quantity is not a number above zero. */
    @StringRes
    default int getQuantityErrorMessage() {
        // Overridable; the default points to the shared invalid-quantity string.
        return R.string.invalid_quantity;
    }

    /** Message shown when an item is saved without a quantity. */
    @StringRes
    default int getQuantityRequiredMessage() {
        // Overridable; the default message asks for a quantity greater than zero.
        return R.string.quantity_must_be_greater_than_zero;
    }
}
