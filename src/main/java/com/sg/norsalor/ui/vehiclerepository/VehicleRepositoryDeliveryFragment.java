package com.sg.norsalor.ui.vehiclerepository;

import app.sales.ServiceLocator;
import app.sales.order.OrderLine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sg.norsalor.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of VehicleRepositoryDeliveryActivity: the current tour's vehicle container repository lines
 * (as RepositoryDeliveryFlow loads them), which the screen's start, return and finish actions send.
 */
public class VehicleRepositoryDeliveryFragment extends BaseFragment {

    private List<OrderLine> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<OrderLine> lines = ServiceLocator.getMeasurementUnitService()
                .findOrderLines(ServiceLocator.getDocumentService().getCurrentTourId());
        if (lines != null)
            items = lines;
        List<String> rows = new ArrayList<>();
        for (OrderLine line : items)
            rows.add(line.getProductTitle() + "  " + line.getFinalValue());
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        return list;
    }

    public List<OrderLine> getItems() {
        return items;
    }

    /** The finish sends what the vehicle still holds: each line's remaining (final) quantity is selected. */
    public void prepareFinish() {
        for (OrderLine line : items)
            line.selectQuantity(line.getFinalValue());
    }
}
