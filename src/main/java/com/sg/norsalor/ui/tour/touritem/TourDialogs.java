/*
 * Builds the tour screen's filter dialogs: a partner picker with a remark field, the same plus an
 * optional warehouse picker, and a partner-only variant that reuses the warehouse layout. Each
 * dialog fills its spinners from entry names, preselects the entry whose text matches the current
 * choice, and wires the caller's selection and text listeners straight to the views. Button
 * handlers are attached in onShow so the caller's apply, reset or cancel code runs before the
 * dialog is dismissed. The dialogs keep no state of their own, and every change reaches the caller
 * through the listeners passed in.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.NamedEntry;
import app.model2.ProductRef;

import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import app.ui.numeric.SpinnerAdapter2;
import app.util.SessionManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;

public class TourDialogs {

    /**
     * Returns an array one longer than the list: index 0 holds the localised "all" string and
     * warehouse i sits at index i + 1. For example, two warehouses give three names.
     */
    private static String[] namesOfWarehouses(Activity activity, List<NamedEntry> warehouses) {

        String[] names = new String[warehouses.size() + 1];
        names[0] = activity.getResources().getString(R.string.all);
        for (int i = 0; i < warehouses.size(); i++) {
            names[i + 1] = warehouses.get(i).getName();
        }

        return names;
    }

    /**
     * Keeps the list order, so a spinner position equals the index in partners.
     */
    private static String[] namesOfPartners(List<ProductRef> partners) {

        String[] names = new String[partners.size()];
        for (int i = 0; i < partners.size(); i++) {
            names[i] = partners.get(i).getText();
        }

        return names;
    }

    /**
     * Thin pass-through that only changes the argument order for UiHelper.
     */
    public static void showConfirmDialog(Activity activity, int messageResId, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {

        UiHelper.showConfirmDialog(messageResId, confirmListener, cancelListener, activity);
    }


    /**
     * Preselects the partner by comparing display text. A null partner or no match selects
     * position 0, and if several entries share the text, the last one wins because the loop keeps
     * overwriting partnerPosition. cancelClickListener may be null, but apply and reset are called
     * without a check.
     */
    public static void showPartnerDialog(Activity activity, int partnerDialogTitleResId, List<ProductRef> partners, ProductRef partner, AdapterView.OnItemSelectedListener partnerItemSelectedListener
            , String remark, TextWatcher textWatcher, View.OnClickListener cancelClickListener, View.OnClickListener applyClickListener, View.OnClickListener resetClickListener) {

        // A null root is passed because the AlertDialog supplies the parent when the view is set.
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_partner_remark, null);

        List<String> items = new ArrayList<>();
        String[] itemStrings = namesOfPartners(partners);
        int i = 0;
        int partnerPosition = 0;
        for (String text : itemStrings) {

            if (partner != null && partner.getText().equals(text)) {
                partnerPosition = i;
            }
            items.add(text);
            i++;
        }

        Spinner productSpinner = dialogView.findViewById(R.id.sp_partner);
        ArrayAdapter<String> adapterProductSpinner = new SpinnerAdapter2<>(activity, R.layout.spinner_list_item_tonal, items);
        adapterProductSpinner.setDropDownViewResource(R.layout.spinner_list_item_dropdown_tonal);
        productSpinner.setAdapter(adapterProductSpinner);
        productSpinner.setSelection(partnerPosition);
        productSpinner.setOnItemSelectedListener(partnerItemSelectedListener);

        TextInputLayout remarkView = dialogView.findViewById(R.id.et_remark);
        remarkView.getEditText().setText(remark);
        remarkView.getEditText().addTextChangedListener(textWatcher);

        // The buttons are created with null listeners and get their real handlers in the
        // OnShowListener. A View.OnClickListener set on a button replaces the dialog's own
        // handling, which is why each handler calls dismiss itself after running the caller's
        // code.
        AlertDialog uiAlertDialog = new AlertDialog.Builder(activity).setView(dialogView)
                .setCustomTitle(UiHelper.createDialogTitleView(activity, partnerDialogTitleResId))
                .setPositiveButton(R.string.apply, null)
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.reset, null)
                .create();

        uiAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Cancel runs the optional caller listener, then always closes the dialog.
                uiAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (cancelClickListener != null) {
                            cancelClickListener.onClick(v);
                        }
                        uiAlertDialog.dismiss();
                    }
                });
                uiAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        applyClickListener.onClick(v);
                        uiAlertDialog.dismiss();
                    }
                });
                uiAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        resetClickListener.onClick(v);
                        uiAlertDialog.dismiss();
                    }
                });
            }
        });
        // Styling is applied after show, once the dialog's buttons exist.
        uiAlertDialog.show();
        UiHelper.styleAlertDialogButtons(uiAlertDialog, activity);
    }

    /**
     * Same as the partner dialog, plus a warehouse spinner that is filled only when the warehouse
     * list is non-empty; otherwise the spinner keeps whatever the layout gives it. No cancel
     * listener is taken, so the negative button keeps the dialog's default close behaviour.
     */
    public static void showWarehouseDialog(Activity activity, int warehouseDialogTitleResId, List<ProductRef> partners, ProductRef partner, AdapterView.OnItemSelectedListener partnerItemSelectedListener,
                                           List<NamedEntry> warehouses, NamedEntry warehouse, String warehouseSettingName, AdapterView.OnItemSelectedListener warehouseItemSelectedListener,
                                           String remark, TextWatcher textWatcher, View.OnClickListener applyClickListener, View.OnClickListener resetClickListener) {

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_warehouse_remark, null);


        List<String> items = new ArrayList<>();
        String[] itemStrings = namesOfPartners(partners);
        int i = 0;
        int partnerPosition = 0;
        for (String text : itemStrings) {

            if (partner != null && partner.getText().equals(text)) {
                partnerPosition = i;
            }
            items.add(text);
            i++;
        }
        Spinner productSpinner = dialogView.findViewById(R.id.sp_partner);
        ArrayAdapter<String> adapterProductSpinner = new SpinnerAdapter2<>(activity, R.layout.spinner_list_item_tonal, items);
        adapterProductSpinner.setDropDownViewResource(R.layout.spinner_list_item_dropdown_tonal);
        productSpinner.setAdapter(adapterProductSpinner);
        productSpinner.setSelection(partnerPosition);
        productSpinner.setOnItemSelectedListener(partnerItemSelectedListener);

        if (warehouses != null && !warehouses.isEmpty()) {
            List<String> items2 = new ArrayList<>();
            String[] itemStrings2 = namesOfWarehouses(activity, warehouses);
            // The stored warehouse setting for the current user is only used for matching when no
            // warehouse is passed in.
            Long userId = SessionManager.getInstance().getCurrentUserId();
            Long warehouseId = ServiceLocator.getSettingsService().findSettingId(warehouseSettingName, userId);
            // After the "all" entry is added, j is 1, so itemStrings2[j] lines up with the current
            // warehouse in the loop.
            int j = 0;
            items2.add(itemStrings2[j++]);
            int warehousePosition = -1;
            for (NamedEntry w : warehouses) {
                String text = itemStrings2[j];
                // With a warehouse given, the match is by name; otherwise it is by the stored
                // setting id. For example, with warehouses A (id 5) and B (id 7), a null warehouse
                // and a stored id of 7, the position becomes 2.
                if (warehouse != null ? warehouse.getName().equals(text) : warehouseId != null && warehouseId.equals(w.getId())) {
                    warehousePosition = j;
                }
                items2.add(text);
                j++;

            }
            // Without a stored warehouse the first ("all") entry is selected
            if (warehousePosition == -1 && (warehouseId == null || warehouseId.toString().equals("-1"))) {
                warehousePosition = 0;
            }
            Spinner productSpinner2 = dialogView.findViewById(R.id.sp_warehouse);
            ArrayAdapter<String> adapterProductSpinner2 = new SpinnerAdapter2<>(activity, R.layout.spinner_list_item_tonal, items2);
            adapterProductSpinner2.setDropDownViewResource(R.layout.spinner_list_item_dropdown_tonal);
            productSpinner2.setAdapter(adapterProductSpinner2);
            // Position 0 is the "all" entry, not the first warehouse.
            productSpinner2.setSelection(warehousePosition);
            productSpinner2.setOnItemSelectedListener(warehouseItemSelectedListener);
        }

        TextInputLayout remarkView = dialogView.findViewById(R.id.et_remark);
        remarkView.getEditText().setText(remark);
        remarkView.getEditText().addTextChangedListener(textWatcher);

        AlertDialog uiAlertDialog = new AlertDialog.Builder(activity).setView(dialogView)
                .setCustomTitle(UiHelper.createDialogTitleView(activity, warehouseDialogTitleResId))
                .setPositiveButton(R.string.apply, null)
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.reset, null)
                .create();

        uiAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // Only the positive and neutral buttons are overridden here; the negative button
                // is left as built.
                uiAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        applyClickListener.onClick(v);
                        uiAlertDialog.dismiss();
                    }
                });

                uiAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        resetClickListener.onClick(v);
                        uiAlertDialog.dismiss();
                    }
                });
            }
        });
        uiAlertDialog.show();
        UiHelper.styleAlertDialogButtons(uiAlertDialog, activity);
    }


    /**
     * Reuses the warehouse dialog layout and hides its warehouse views instead of inflating a
     * separate layout; the warehouseDialogTitleResId argument is used as the title.
     */
    public static void showPartnerOnlyDialog(Activity activity, int warehouseDialogTitleResId, List<ProductRef> partners, ProductRef partner, AdapterView.OnItemSelectedListener partnerItemSelectedListener,
                                             String remark, TextWatcher textWatcher, View.OnClickListener applyClickListener, View.OnClickListener resetClickListener) {

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_warehouse_remark, null);

        // Both the warehouse input layout and its spinner are hidden so no empty warehouse field
        // shows.
        dialogView.findViewById(R.id.et_warehouse_layout).setVisibility(View.GONE);
        dialogView.findViewById(R.id.sp_warehouse).setVisibility(View.GONE);


        List<String> items = new ArrayList<>();
        String[] itemStrings = namesOfPartners(partners);
        int i = 0;
        int partnerPosition = 0;
        for (String text : itemStrings) {

            if (partner != null && partner.getText().equals(text)) {
                partnerPosition = i;
            }
            items.add(text);
            i++;
        }
        Spinner productSpinner = dialogView.findViewById(R.id.sp_partner);
        ArrayAdapter<String> adapterProductSpinner = new SpinnerAdapter2<>(activity, R.layout.spinner_list_item_tonal, items);
        adapterProductSpinner.setDropDownViewResource(R.layout.spinner_list_item_dropdown_tonal);
        productSpinner.setAdapter(adapterProductSpinner);
        productSpinner.setSelection(partnerPosition);
        productSpinner.setOnItemSelectedListener(partnerItemSelectedListener);


        TextInputLayout remarkView = dialogView.findViewById(R.id.et_remark);
        remarkView.getEditText().setText(remark);
        remarkView.getEditText().addTextChangedListener(textWatcher);


        AlertDialog uiAlertDialog = new AlertDialog.Builder(activity).setView(dialogView)
                .setCustomTitle(UiHelper.createDialogTitleView(activity, warehouseDialogTitleResId))
                .setPositiveButton(R.string.apply, null)
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.reset, null)
                .create();

        uiAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                uiAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        applyClickListener.onClick(v);
                        uiAlertDialog.dismiss();
                    }
                });

                uiAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        resetClickListener.onClick(v);
                        uiAlertDialog.dismiss();
                    }
                });
            }
        });
        uiAlertDialog.show();
        UiHelper.styleAlertDialogButtons(uiAlertDialog, activity);
    }

}
