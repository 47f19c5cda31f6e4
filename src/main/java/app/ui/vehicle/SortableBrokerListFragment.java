/*
 * Base for sortable list screens that can be filtered by broker: it holds the sort key, sort order
 * and broker list, answers the sort and broker filter dialogs, and calls subclass hooks to redraw.
 * A filter change resets the selection and reloads through refreshContent, while a sort change
 * only re-sorts the loaded items unless the order is NOT_SORTED. Each callback invalidates the
 * options menu so that onCreateOptionsMenu redraws the sort and filter icons from the current
 * state. The selected broker is kept in the SessionManager singleton, not in this fragment.
 */
package app.ui.vehicle;

import app.dialog.BrokerFilterDialog;
import app.dialog.SortDialog;
import app.dialog.SortKey;
import app.dialog.SortOrder;
import app.sales.ServiceLocator;
import app.sales.order.OrderLine;
import app.service.BrokerRepository;
import app.service.DocumentService2;
import app.ui.helpers.AppUtils;
import app.util.SessionManager;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.sg.norsalor.R;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract  class SortableBrokerListFragment extends BaseFragment implements SortDialog.SortListener, BrokerFilterDialog.BrokerFilterListener {

    protected View view;

    private final DocumentService2 preferences = ServiceLocator.getDocumentService();
    private final BrokerRepository userSession = ServiceLocator.getBrokerRepository();

    protected List<MainBrokerData> brokers = null;
    protected SortKey sortField = SortKey.HEALTHY_QUANTITY;
    protected SortOrder sortOrder = SortOrder.ASCENDING;

    public SortableBrokerListFragment() {
        // The broker list is loaded once, at construction, and only when a main broker id is
        // stored; otherwise brokers stays null and is handed to the filter dialog as null.
        Long brokerId = preferences.getMainBrokerId();
        if (brokerId != null) {
            brokers = userSession.listBrokers(brokerId);
        }
    }



    protected abstract void updateUi();

    protected abstract void refreshPrices();

    protected abstract void sortItems();

    protected abstract void updateList();

    protected abstract void updateTotals();

    protected abstract void loadBrokerData();

    protected abstract void resetSelection();


    /**
     * Full reload path: the subclass loads data, prices are refreshed only when feature one is
     * enabled, and then the list and totals are redrawn in that order.
     */
    private void refreshContent() {
        loadBrokerData();
        if (AppUtils.isFeatureOneEnabled())
            refreshPrices();
        updateList();
        updateTotals();
    }

    private void updateFilterIcon(Menu menu) {
        MenuItem filterItem = menu.findItem(R.id.item_broker_list_filter);
        MainBrokerData currentBroker = SessionManager.getInstance().getBroker();

        if (currentBroker != null) {
            // وقتی فیلتر فعال است
            filterItem.setIcon(R.drawable.icon_fill_filter);
        } else {
            // وقتی فیلتر فعال نیست
            int[] attrs = { R.attr.filterIconNotActive };
            TypedArray ta = getActivity().obtainStyledAttributes(attrs);
            // Resolves the theme's inactive filter icon, and the array is recycled once the id has
            // been read.
            int drawableResId = ta.getResourceId(0, -1);
            Drawable drawable = AppCompatResources.getDrawable(getContext(), drawableResId);
            ta.recycle();

            filterItem.setIcon(drawable);
        }
    }

    private void updateSortIcon(Menu menu) {
        MenuItem sortItem = menu.findItem(R.id.item_broker_list_sort);

        int[] attrs = {R.attr.iconSortAsc, R.attr.iconSortDesc};
        TypedArray ta = getActivity().obtainStyledAttributes(attrs);

        if (sortItem != null) {
            // Index 0 of the attribute array is the ascending icon and 1 the descending icon; with
            // the DEFAULT key the item's icon is left unchanged.
            if (!sortField.equals(SortKey.DEFAULT)) {
                if (sortOrder.equals(SortOrder.ASCENDING))
                    sortItem.setIcon(ta.getDrawable(0));
                else
                    sortItem.setIcon(ta.getDrawable(1));
            }
        }
        ta.recycle();
    }

    private void applySortAndRefresh() {
        sortItems();
        updateList();
        updateTotals();
    }
    // SortDialog.SortListener
    @Override
    public void onSortChanged(SortKey sortField, SortOrder sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        getActivity().invalidateOptionsMenu();
        // Choosing NOT_SORTED reloads the content to return to its loaded order instead of
        // re-sorting the current lines.
        if (sortOrder.equals(SortOrder.NOT_SORTED))
            refreshContent();
        else
            applySortAndRefresh();
        updateUi();
    }

    /**
     * Merges lines that share the same product id into a single line
     */
    protected List<OrderLine> mergeDuplicateProducts(List<OrderLine> lines) {
        List<OrderLine> mergedList = new ArrayList<>();
        Map<Long, OrderLine> mergedMap = new HashMap<>();

        // The first line seen for each product id is kept, and later lines are merged into it with
        // mergeLine, so that first object is changed in place. For ids 5, 7, 5 the result holds
        // two lines: the first id-5 line with the third merged in, and the id-7 line.
        for (OrderLine line : lines) {
            Long productId = line.getProductId();
            if (mergedMap.containsKey(productId)) {
                OrderLine existingLine = mergedMap.get(productId);
                if (existingLine != null) {
                    existingLine.mergeLine(line);
                }
            } else {
                mergedMap.put(productId, line);
            }
        }

        // Output order follows HashMap iteration, so it is not guaranteed to match the input
        // order.
        mergedList.addAll(mergedMap.values());
        return mergedList;
    }

    // BrokerFilterDialog.BrokerFilterListener
    @Override
    public void onBrokerSelected(MainBrokerData broker) {
        // A null broker from the dialog means no filter and is handled the same way as onCleared.
        if (broker == null)
            clearSelectedBroker();
        else
            SessionManager.getInstance().setBroker(broker);
        getActivity().invalidateOptionsMenu();
        // The selection is reset before refreshContent reloads data for the new filter.
        resetSelection();
        refreshContent();
        updateUi();
    }

    @Override
    public void onCleared() {
        clearSelectedBroker();
        getActivity().invalidateOptionsMenu();
        resetSelection();
        refreshContent();
        updateUi();
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // No menu is inflated here; only the icons of items already in the menu are set.
        updateSortIcon(menu);
        updateFilterIcon(menu);
    }

    protected void showBrokerDialog() {
        MainBrokerData currentBroker = SessionManager.getInstance().getBroker();
        BrokerFilterDialog dialog = new BrokerFilterDialog(getActivity(), brokers, this);
        dialog.showFor(getActivity().getSupportFragmentManager(), currentBroker);
    }

    protected void showSortDialog() {
        SortDialog sortDialog = new SortDialog(getActivity(), this, sortField, sortOrder, sortField.ordinal());
        sortDialog.show();
    }

    protected void clearSelectedBroker() {
        SessionManager.getInstance().setBroker(null);
    }
}
