package com.sg.norsalor.ui.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.sg.norsalor.R;

import app.model2.ServiceOrder;

/**
 * The tour map's details of a tapped visit (its marker's info window): the customer's name and the
 * visit's address, as the tour list shows them (the route's code, else the customer's address).
 */
public class TourMapItemDialog extends DialogFragment {

    private final ServiceOrder tourItem;

    public TourMapItemDialog(ServiceOrder tourItem) {
        this.tourItem = tourItem;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String address = tourItem.getRoute() != null ? tourItem.getRoute().getCode() : tourItem.getPlace().getAddress();
        return new AlertDialog.Builder(getActivity())
                .setTitle(tourItem.getPlace().getName())
                .setMessage(getString(R.string.address, address))
                .setPositiveButton(R.string.ok, null)
                .create();
    }

    public void showDialog(FragmentManager manager) {
        this.show(manager, "TourMapItemDialog");
    }
}
