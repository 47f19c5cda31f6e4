/*
 * Builds and shows a modal product picker with a spinner listing each product's text, a text
 * field, and save, cancel and next-step buttons. showItemSelectionDialog inflates the layout and
 * preselects the matching spinner entry. It attaches the caller's selection listener and text
 * watcher, then creates the AlertDialog. Button handlers are attached once the dialog is shown, so
 * each click runs the caller's listener first and then dismisses the dialog. The class keeps no
 * state; everything arrives through parameters.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.ProductRef;

import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import app.ui.numeric.SpinnerAdapter2;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;

public class ItemSelectionDialogs {

    /**
     * Maps each product to its display text in list order, so an array index equals the spinner
     * position built from it.
     */
    private static String[] toStringArray(List<ProductRef> products) {
        String[] prods = new String[products.size()];
        for (int i = 0; i < products.size(); i++) {
            prods[i] = products.get(i).getText();
        }
        return prods;

    }

    /**
     * title is a string resource id handed to UiHelper.createDialogTitleView. negativeListener may
     * be null, but positiveListener and neutralListener are invoked directly, so they must be
     * non-null.
     */
    public static void showItemSelectionDialog(final Activity activity,
                                               int title,
                                               List<ProductRef> products,
                                               ProductRef selected,
                                               AdapterView.OnItemSelectedListener listener,
                                               String initialText, TextWatcher watcher,
                                               final View.OnClickListener negativeListener,
                                               final View.OnClickListener positiveListener,
                                               final View.OnClickListener neutralListener) {
        View view = activity.getLayoutInflater().inflate(
                R.layout.fragment_product_selection, null);

        // Finds the spinner index of the selected product by comparing texts. When several
        // products share that text the last match wins, and with no match or a null selection
        // index 0 is used; for example, texts [A, B, A] with A selected give index 2.
        List<String> prods = new ArrayList<String>();
        int i = 0;
        int selectedSpinnerNumber = 0;
        for (String prod : toStringArray(products)) {
            prods.add(prod);
            if (selected != null) {
                if (selected.getText().equals(prod)) {
                    selectedSpinnerNumber = i;
                }
            }
            i++;
        }

        Spinner spinner = (Spinner) view.findViewById(R.id.spinnerProducts);
        ArrayAdapter<String> spinnerAdapter = new SpinnerAdapter2<String>(
                activity, R.layout.spinner_item_replace, prods);

        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(selectedSpinnerNumber);

        spinner.setOnItemSelectedListener(listener);

        TextInputLayout container = (TextInputLayout) view
                .findViewById(R.id.pwd_container);
        // The text is set before the watcher is added, so the watcher is not notified of the
        // initial value.
        container.getEditText().setText(initialText);
        container.getEditText().addTextChangedListener(watcher);

        // The buttons are created with null listeners and replaced in the show listener. This lets
        // each handler call the caller's listener before dismissing.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view)
                .setCustomTitle(UiHelper.createDialogTitleView(activity, title))
                .setPositiveButton(R.string.saveBtn, null)
                .setNegativeButton(R.string.cancel_btn, null)
                .setNeutralButton(R.string.nextStep, null).create();

        // getButton returns the dialog's buttons only after the dialog has been created and shown,
        // which is why the handlers are wired inside this show listener.
        dialog.setOnShowListener(dialogInterface -> {

            Button cancelBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            cancelBtn.setOnClickListener(v -> {
                if (negativeListener != null)
                    negativeListener.onClick(v);

                dialog.dismiss();
            });

            Button saveBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            saveBtn.setOnClickListener(v -> {

                positiveListener.onClick(v);
                dialog.dismiss();

            });

            Button skipBtn = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            skipBtn.setOnClickListener(v -> {
                neutralListener.onClick(v);

                dialog.dismiss();
            });

        });

        dialog.show();
        UiHelper.styleDialog(dialog, activity);
    }

}
