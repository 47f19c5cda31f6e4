package com.sg.norsalor.ui.vehiclerepository;

import app.sales.ServiceLocator;
import app.sales.order.OrderLine;
import app.ui.vehicle.ProductSortComparator;
import app.ui.vehicle.SortableBrokerListFragment;
import app.ui.vehicle.VehicleQuantityFormatter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The content of VehicleRepositoryActivity: the current tour's vehicle stock, one row a product
 * with its healthy quantity (the stock queries filter by the session's broker).
 */
public class VehicleRepositoryFragment extends SortableBrokerListFragment {

    private List<OrderLine> items = new ArrayList<>();
    private ListView list;
    private TextView total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(inflater.getContext());
        total = new TextView(inflater.getContext());
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(total);
        view = root;
        loadBrokerData();
        if (app.ui.helpers.AppUtils.isFeatureOneEnabled())
            refreshPrices();
        sortItems();
        updateList();
        updateTotals();
        return root;
    }

    @Override
    protected void loadBrokerData() {
        List<OrderLine> lines = ServiceLocator.getMeasurementUnitService()
                .listOrderLinesByPrice(ServiceLocator.getDocumentService().getCurrentTourId(), true);
        items = lines != null ? lines : new ArrayList<>();
    }

    /** With per-price lines, one product's lines at several prices are shown as one. */
    @Override
    protected void refreshPrices() {
        items = mergeDuplicateProducts(items);
    }

    @Override
    protected void sortItems() {
        Collections.sort(items, new ProductSortComparator(sortField, sortOrder));
    }

    @Override
    protected void updateList() {
        List<String> rows = new ArrayList<>();
        for (OrderLine line : items)
            rows.add(line.getProductTitle() + "  " + VehicleQuantityFormatter.formatRounded(line.getNetValue()));
        list.setAdapter(new ArrayAdapter<>(list.getContext(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void updateTotals() {
        double sum = 0;
        for (OrderLine line : items)
            sum += line.getNetValue();
        total.setText(VehicleQuantityFormatter.formatRounded(sum));
    }

    @Override
    protected void resetSelection() {
        list.clearChoices();
    }

    /** After a new sort or broker filter the list shows from its first row. */
    @Override
    protected void updateUi() {
        list.setSelection(0);
    }
}
