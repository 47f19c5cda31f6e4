/*
 * Drives an inventory picker on screen from an InvoiceContext. bindInventoryView reads the model's
 * inventory status and enables or dims the dropdown, label and hint views to match. For the two
 * showable statuses it hands over to bindDropdown, which refreshes the model, installs the
 * selection, text-clearing and click listeners, feeds the model's display list to a
 * DropDownAdapter and restores an earlier selection into the field. User picks flow back through
 * onItemSelected into model.setSelectedItem with notification on, while restoring and clearing use
 * notification off. The static getInventoryHint separately maps permissions and the configured
 * products list type to a hint string.
 */
package app.inventory;

import app.model2.OrderInventoryAndForcedPlanData;
import app.model2.ProductInventoryData;

import products.filter.InventoryInfoType;

import app.dratano.list.TooltipHelper;

import app.state.ReadinessChecks;

import app.ui.helpers.UiHelper;

import app.ui.numeric.DropDownAdapter;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;

/**
 * متصل کننده مدل موجودی محصول به نمای کاربری.
 * مسئول مدیریت تعاملات کاربر با لیست موجودی محصول.
 */
public class InventoryViewBinder {
    /**
     * Host activity, used for strings, the adapter, snackbars and error dialogs.
     */
    private final Activity activity;
    /**
     * Source of status, display rows, the current selection and the hint text; it also receives
     * every selection made here.
     */
    private final InvoiceContext model;

    /**
     * سازنده
     *
     * @param model مدل داده مورد استفاده
     */
    public InventoryViewBinder(Activity activity, InvoiceContext model) {
        this.activity = activity;
        this.model = model;
    }

    /**
     * تشخیص نوع نمایش موجودی
     *
     * @return نوع نمایش موجودی
     */
    private static InventoryInfoType resolveInventoryMode() {
        // Missing both permissions yields NO_INVENTORY before the list type is read. Otherwise an
        // "Inventory" type (case-insensitive) splits on the remaining-inventory permission,
        // "Quota" maps to the quota mode, and any other type falls to the combined
        // quota-and-inventory mode.
        if (!ReadinessChecks.canViewInventoryRemaining() && !ReadinessChecks.canViewProductsQuota())
            return InventoryInfoType.NO_INVENTORY;

        // دریافت نوع لیست محصولات
        String typeStr = AppUtils.getProductsListType();

        // تعیین نوع نمایش موجودی بر اساس نوع لیست
        if (typeStr.equalsIgnoreCase("Inventory")) {
            if (ReadinessChecks.canViewInventoryRemaining())
                return InventoryInfoType.HAS_SHOW_INVENTORY_PERMISSION;
            else return InventoryInfoType.HAS_NOT_SHOW_INVENTORY_PERMISSION;
        } else if (typeStr.equalsIgnoreCase("Quota")) {
            return InventoryInfoType.PRODUCTS_LIST_INFORMATION_QUOTA;
        } else
            return InventoryInfoType.PRODUCTS_LIST_INFORMATION_QUOTA_INVENTORY;
    }

    /**
     * دریافت متن راهنمای موجودی
     *
     * @param context متن نمایش
     * @return متن راهنما یا null
     */
    @Nullable
    public static String getInventoryHint(Context context) {
        // بررسی نوع نمایش موجودی
        switch (resolveInventoryMode()) {
            case HAS_SHOW_INVENTORY_PERMISSION:
                return context.getString(R.string.hint_product_products_information_inventory);
            case PRODUCTS_LIST_INFORMATION_QUOTA_INVENTORY:
                return context.getString(R.string.hint_product_products_information_quota_inventory);
            case PRODUCTS_LIST_INFORMATION_QUOTA:
                return context.getString(R.string.hint_product_products_information_quota);
            // The default covers NO_INVENTORY and HAS_NOT_SHOW_INVENTORY_PERMISSION, which have no
            // hint, so callers must accept null.
            default:
                return null;
        }
    }

    /**
     * مدیریت انتخاب آیتم از لیست
     *
     * @param titleView   نمای عنوان
     * @param parent     نمای والد
     * @param selectedView نمای انتخاب شده
     * @param position   موقعیت انتخاب شده
     * @param id         شناسه آیتم
     */
    private void onItemSelected(EditText titleView, AdapterView parent, View selectedView, int position, long id) {
        try {
            // Position 0 means no selection: ProductInventoryModel fills that slot with an empty
            // header row, so picking it clears the model rather than selecting the header.
            if (position != 0) {
                // The adapter row goes straight to the model with notify true, so the model's
                // SelectionListener fires for user picks; focus then moves to the title field when
                // one is given.
                model.setSelectedItem((OrderInventoryAndForcedPlanData) parent.getItemAtPosition(position), true);
                if (titleView != null) titleView.requestFocus();
            } else
                model.setSelectedItem(null, true);
        } catch (BusinessException e) {
            // A rejected selection is shown as a dialog over the activity instead of propagating
            // out of the click listener.
            UiHelper.showExceptionDialog(activity,
                    R.string.error_setting_product_warranty,
                     e);
        }
    }

    /**
     * نمایش لیست کشویی
     *
     * @param dropdown    نمای لیست
     * @param clickedView نمای کلیک شده
     */
    private static void showDropdown(DmAutoCompleteTextView dropdown, View clickedView) {
        // Tapping the field opens the full suggestion list without the user having to type.
        dropdown.showDropDown();
    }

    /**
     * مدیریت کلیک روی نشانگر موجودی
     *
     * @param hintView   نمای نشانگر
     * @param clickedView نمای کلیک شده
     */
    private void onHintClick(TextView hintView, View clickedView) {
        // The snackbar shows the model's error text, anchored to the view with id tv_hint looked
        // up within hintView's own subtree.
        UiHelper.showSnackbarLong(activity, hintView.findViewById(R.id.tv_hint), model.getError());
    }

    /**
     * مدیریت کلیک روی برچسب موجودی
     *
     * @param labelView   نمای برچسب
     * @param clickedView نمای کلیک شده
     */
    private void onLabelClick(TextView labelView, View clickedView) {
        // Behaves like onHintClick; bindInventoryView attaches this one for the after-calculate
        // status.
        UiHelper.showSnackbarLong(activity, labelView.findViewById(R.id.tv_hint), model.getError());
    }

    /**
     * اتصال لیست موجودی به کامپوننت AutoCompleteTextView
     *
     * @param dropdown نمای لیست کشویی
     */
    private void bindDropdown(DmAutoCompleteTextView dropdown, @Nullable TextView labelView, @Nullable EditText titleView) {
        // Refresh runs first so rows, selected index and editability are rebuilt before the
        // adapter and the preselection below read them; a BusinessException inside refresh arrives
        // here as a RuntimeException.
        model.refresh();

        dropdown.setOnItemClickListener((parent, selectedView, position, id) ->
                onItemSelected(titleView, parent, selectedView, position, id));

        dropdown.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the text clears the model's selection silently (notify false), and any
                // BusinessException from that is dropped, so clearing the field never shows a
                // dialog.
                if (editable.length() == 0) {
                    try {
                        model.setSelectedItem(null, false);
                    } catch (BusinessException ignored) {
                    }
                }
            }
        });
        // The dropdown is disabled when the model found no inventory rows, so an empty list cannot
        // be opened.
        dropdown.setEnabled(model.isEditable());
        // The model title, such as "(B123)", is appended to the base label text that
        // bindInventoryView already set.
        if (labelView != null)
            labelView.setText(activity.getString(R.string.inventory_label) + model.getTitle());

        // The adapter is given the model's display list, header row included.
        DropDownAdapter adapter = new DropDownAdapter(activity, R.layout.list_item_social, model.getItems());
        dropdown.setAdapter(adapter);
        dropdown.setAutoCompleteDelay(1000);

        // انتخاب کالای فعلی اگر موجودی تنظیم شده باشد
        if (model.getCount() != AdapterView.INVALID_POSITION && !model.getItems().isEmpty()) {
            if (model.getDiscount() != null && model.getDiscount().getId() != null) {
                // The loop starts at 1 to skip the header row and does not stop at a match, so
                // every row whose id equals the selected sale item's id is applied in turn, each
                // with notify false.
                for (int i = 1; i < model.getItems().size(); i++) {
                    ProductInventoryData item = model.getItems().get(i).getProductInventoryData();
                    if (item.getId() != null && item.getId().equals(model.getDiscount().getId())) {
                        dropdown.setText(item.getAutoCompleteText());
                        dropdown.setListSelection(i);
                        try {
                            model.setSelectedItem(model.getItems().get(i), false);
                        } catch (BusinessException e) {
                            UiHelper.showExceptionDialog(activity,
                                    R.string.error_setting_product_warranty, e);
                        }
                    }
                }
            } else if (model.getSummary() != null) {
                // A pending document restores only the field text; the list selection and the
                // model selection stay as they are.
                dropdown.setText(model.getSummary().getAutoCompleteText());
            } else {
                // With ProductInventoryModel, getCount stays 0 until refresh matches the order
                // item's saved detail or forced record, so without such a match this branch
                // selects the header row at index 0.
                dropdown.setText(model.getItems().get(model.getCount()).getAutoCompleteText());
                dropdown.setListSelection(model.getCount());
                try {
                    model.setSelectedItem(model.getItems().get(model.getCount()), false);
                } catch (BusinessException e) {
                    UiHelper.showExceptionDialog(activity,
                            R.string.error_setting_product_warranty, e);
                }
            }

        }
        dropdown.setOnClickListener(clickedView -> showDropdown(dropdown, clickedView));
    }

    /**
     * اتصال نمایش موجودی به UI
     *
     * @param titleView   نمای عنوان
     * @param labelView   نمای برچسب
     * @param hintView    نمای راهنما
     * @param dropdown    نمای لیست کشویی
     * @param showLabel   نمایش همراه با عنوان
     */
    public void bindInventoryView(@Nullable EditText titleView, @Nullable TextView labelView, @Nullable TextView hintView, DmAutoCompleteTextView dropdown, boolean showLabel) {
        // Dropdown and label are reset to visible with empty text and the base label first, so
        // earlier text and title do not carry over into this binding.
        InvoiceContext.InventoryStatus status = model.getInventoryStatus();
        dropdown.setVisibility(View.VISIBLE);
        dropdown.getEditableText().clear();
        if (labelView != null) {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(activity.getString(R.string.inventory_label));
        }

        // Only the two showable statuses call bindDropdown, so only they refresh the model and
        // fill the list; the disabled states leave the dropdown empty at alpha 0.7.
        switch (status) {
            case UN_KNOWN_STATUS:
                dropdown.setEnabled(false);
                dropdown.setAlpha(0.7f);
                if (labelView != null) {
                    labelView.setEnabled(false);
                    labelView.setAlpha(0.7f);
                }
                // Only the unknown status hides the hint; the other branches leave its visibility
                // as it was unless they have error text to show.
                if (hintView != null) hintView.setVisibility(View.GONE);
                break;
            case CAN_SHOW_INVENTORY_BEFORE_CALCULATE:
                dropdown.setEnabled(true);
                dropdown.setAlpha(1f);
                if (labelView != null) {
                    labelView.setEnabled(true);
                    labelView.setAlpha(1f);
                }
                // The hint appears only for non-null, non-empty error text, which also becomes its
                // content description; the hint gains a tap snackbar and a long-press tooltip.
                if (hintView != null && model.getError() != null && !model.getError().isEmpty()) {
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText(model.getError());
                    hintView.setContentDescription(model.getError());
                    hintView.setOnClickListener(v -> onHintClick(hintView, v));
                    TooltipHelper.attachLongClickTooltip(hintView);
                }
                bindDropdown(dropdown, labelView, titleView);
                break;
            case CANT_SHOW_INVENTORY:
                dropdown.setEnabled(false);
                dropdown.setAlpha(0.7f);
                if (labelView != null) {
                    labelView.setEnabled(false);
                    labelView.setAlpha(0.7f);
                }
                break;
            case CAN_SHOW_INVENTORY_AFTER_CALCULATE:
                // The after-calculate status shows the picker only when the caller asks for it;
                // otherwise the picker is dimmed as for CANT_SHOW_INVENTORY.
                if (showLabel) {
                    dropdown.setEnabled(true);
                    dropdown.setAlpha(1f);
                    if (labelView != null) {
                        labelView.setEnabled(true);
                        labelView.setAlpha(1f);
                    }
                    if (hintView != null && model.getError() != null && !model.getError().isEmpty()) {
                        hintView.setVisibility(View.VISIBLE);
                        hintView.setText(model.getError());
                        hintView.setContentDescription(model.getError());
                        hintView.setOnClickListener(v -> onLabelClick(hintView, v));
                        TooltipHelper.attachLongClickTooltip(hintView);
                    }
                    bindDropdown(dropdown, labelView, titleView);
                } else {
                    dropdown.setEnabled(false);
                    dropdown.setAlpha(0.7f);
                    if (labelView != null) {
                        labelView.setEnabled(false);
                        labelView.setAlpha(0.7f);
                    }
                }
                break;
            default:
                // Any status outside the four handled values is rejected.
                throw new UnsupportedOperationException();
        }
    }
}
