package app.norrilia;

import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.DrataNoItem;

import app.order.cache.OrderPolicyCache;

import app.product.expiry.ItemSelectionViewMode;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.StringRes;

import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.dratano.MultipleDrataNoItemSelectionActivity;
import com.sg.norsalor.ui.dratano.DrataNoItemEditPresenter;
import com.sg.norsalor.ui.dratano.DrataNoListAdapter;
import com.sg.norsalor.ui.dratano.DrataNoListPresenter;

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
    int getGroupLayoutResId();

    // ======== 组件装配 ========
    DrataNoListPresenter.ItemViewHolder createItemViewHolder(DrataNoListPresenter presenter, @LayoutRes int layoutResId, ViewGroup parent, boolean attachToRoot);

    DrataNoListPresenter.HeaderViewHolder createHeaderViewHolder(DrataNoListPresenter presenter, @LayoutRes int layoutResId, ViewGroup parent, boolean attachToRoot);

    DrataNoListPresenter.FooterViewHolder createFooterViewHolder(DrataNoListPresenter presenter, @LayoutRes int layoutResId, ViewGroup parent, boolean attachToRoot);

    DrataNoListAdapter createAdapter(List<DrataNoItem> data, CartItem cartItem, MultipleDrataNoItemSelectionActivity activity, int mode);

    DrataNoListPresenter createPresenter(MultipleDrataNoItemSelectionActivity activity, Map<CompositeKey, CartItem> map, List<DrataNoItem> data, ItemSelectionViewMode instance);

    // ======== 菜单 ========
    @MenuRes
    int getMenuResId();

    @MenuRes
    int getSelectionMenuResId();

    // ======== 是否支持多选 ========
    boolean isMultiSelectEnabled();

    // ======== 数据与交互 ========
    DrataNoItemEditPresenter createEmptyPresenter(DocumentHolder holder, OrderPolicyCache policyCache);

    /**
     * Builds the editor for an existing item; createEmptyPresenter builds one for a new item.
     */
    DrataNoItemEditPresenter createItemPresenter(DocumentHolder holder, DrataNoItem item, int offline, boolean supplier, boolean reload, OrderPolicyCache policyCache,
            boolean bringModifiedDate, boolean isNavigate, MeasurementRecord requestData);

    Class<? extends BaseActivity> getActivityClass();

    /**
     * Supplies the item used when a new entry is created.
     */
    DrataNoItem getDefaultItem();
}
