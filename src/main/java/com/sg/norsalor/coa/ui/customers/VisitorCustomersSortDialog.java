/*
 * Shows a dialog where the user picks a sort field from a list and an ascending or descending
 * order. The choice is written into a shared VisitorCustomersSortData, saved per user in settings,
 * and then the listener is notified. sortTypes holds string resource ids for the rows, and a row's
 * position doubles as the VisitorCustomersSortType value, so the list must follow the enum's
 * order. onCreate inflates the layout and wires the controls; setupRadioButtons presets the order
 * from sortData and restores the selected row. Row 0 turns ordering off: it checks ascending and
 * disables both radio buttons.
 */
package com.sg.norsalor.coa.ui.customers;

import app.util.SessionManager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.coa.model.common.OrderType;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersSortData;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersSortType;
import com.sg.norsalor.ui.components.DmRadioButton;

import java.util.List;

import app.service.SettingsService;

import app.sales.ServiceLocator;

/**
 * Dialog for sorting visitor customers
 */
public class VisitorCustomersSortDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {

    private DmRadioButton ascendingRadio, descendingRadio;
    private ListView sortListView;
    private Button applyButton, cancelButton;

    private SettingsService preferences = ServiceLocator.getSettingsService();
    private SortTypeAdapter sortAdapter = new SortTypeAdapter();

    private Context context;
    private View rootView;
    private VisitorCustomersSortData sortData;
    private List<Integer> sortTypes;
    private OnSortChangedListener listener;

    public VisitorCustomersSortDialog(@NonNull Context context, VisitorCustomersSortData sortData,
                                      List<Integer> sortTypes, OnSortChangedListener listener) {
        super(context);
        this.context = context;
        this.sortData = sortData;
        this.sortTypes = sortTypes;
        this.listener = listener;
    }

    /**
     * The selected row becomes the sort type by value. The NONE type forces OrderType.NONE
     * whatever the radios show; otherwise the ascending radio decides. Settings are saved before
     * the listener runs, and dismiss comes last.
     */
    private void applySort() {

        int index = sortAdapter.getSelectedIndex();
        sortData.setSortType(VisitorCustomersSortType.valueOf(index));

        if (sortData.getSortType() == VisitorCustomersSortType.NONE) {
            sortData.setOrderType(OrderType.NONE);
        } else if (ascendingRadio.isChecked()) {
            sortData.setOrderType(OrderType.ASCENDING);
        } else {
            sortData.setOrderType(OrderType.DESCENDING);
        }

        saveSortPreferences();
        notifySortApplied();
        dismiss();
    }

    private void notifySortCancelled() {
        if (listener != null) {
            listener.onSortCancelled();
        }
    }

    private void notifySortApplied() {
        if (listener != null) {
            listener.onSortApplied();
        }
    }

    /**
     * The check listener is attached before any radio is checked, so the setChecked call below
     * already runs onCheckedChanged and styles the chosen button. The ascending icon is tinted
     * white from the start.
     */
    private void setupRadioButtons() {

        ascendingRadio = rootView.findViewById(R.id.ascendingRadio);
        ascendingRadio.setOnCheckedChangeListener(this);

        // Index 2 of getCompoundDrawables is the right-hand drawable; it is wrapped so that it can
        // take a tint.
        Drawable ascendDrawable = DrawableCompat.wrap(ascendingRadio.getCompoundDrawables()[2]);
        DrawableCompat.setTint(ascendDrawable, Color.WHITE);
        DrawableCompat.setTintMode(ascendDrawable, PorterDuff.Mode.SRC_IN);
        ascendingRadio.setCompoundDrawablesWithIntrinsicBounds(null, null, ascendDrawable, null);

        descendingRadio = rootView.findViewById(R.id.descendingRadio);
        descendingRadio.setOnCheckedChangeListener(this);

        sortListView = rootView.findViewById(R.id.listViewSort);
        sortListView.setAdapter(sortAdapter);

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetChanged redraws the rows so that only the tapped row shows as
                // checked.
                sortAdapter.setSelectedIndex(position);
                sortAdapter.notifyDataSetChanged();

                // Row 0 means no sort, so the order is reset to ascending and locked. Any other
                // row unlocks both radios.
                if (position == 0) {
                    ascendingRadio.setChecked(true);
                    ascendingRadio.setEnabled(false);
                    descendingRadio.setEnabled(false);
                } else {
                    ascendingRadio.setEnabled(true);
                    descendingRadio.setEnabled(true);
                }
            }
        });

        // NONE is shown as ascending, which matches what a tap on row 0 forces.
        if (sortData.getOrderType() == OrderType.NONE || sortData.getOrderType() == OrderType.ASCENDING) {
            ascendingRadio.setChecked(true);
        } else {
            descendingRadio.setChecked(true);
        }

        restoreSortSelection();
    }

    private void setupButtons() {
        applyButton = (Button) rootView.findViewById(R.id.applyAction);
        cancelButton = (Button) rootView.findViewById(R.id.cancelAction);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySort();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifySortCancelled();
                dismiss();
            }
        });
    }

    /**
     * Uses the stored type's value as the row index, the reverse of valueOf in applySort. For
     * index 0 the radios are locked, as on a tap of row 0.
     */
    private void restoreSortSelection() {
        sortAdapter.setSelectedIndex(sortData.getSortType().getValue());

        if (sortAdapter.getSelectedIndex() == 0) {
            ascendingRadio.setEnabled(false);
            descendingRadio.setEnabled(false);
        }
    }

    /**
     * Stores the sort value, widened to long, and an ascending flag under the current user id;
     * NONE and DESCENDING both save false. A BusinessException is swallowed, so applying still
     * notifies and closes. If the first write throws, the second is skipped.
     */
    public void saveSortPreferences() {
        try {
            preferences.setSettingPair("SelectedVisitorCustomerSort",
                    (long) sortData.getSortType().getValue(),
                    SessionManager.getInstance().getCurrentUserId());
            preferences.setSettingWithFlag("SelectedVisitorCustomerSortIsAsc",
                    sortData.getOrderType() == OrderType.ASCENDING,
                    SessionManager.getInstance().getCurrentUserId());
        } catch (BusinessException ignored) {
        }
    }

    /**
     * Renders sortTypes as single-choice rows, with only the row at selectedIndex checked.
     * selectedIndex stays 0 until restoreSortSelection or a row tap sets it.
     */
    class SortTypeAdapter extends BaseAdapter {

        int selectedIndex = 0;

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getCount() {
            return sortTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return sortTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call instead of reusing convertView.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, null);

            CheckedTextView checkedTextView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
            // The Integer unboxes to int, so this calls setText(int) and the entry is read as a
            // string resource id.
            checkedTextView.setText(sortTypes.get(position));

            if (selectedIndex == position) {
                checkedTextView.setChecked(true);
            } else {
                checkedTextView.setChecked(false);
            }
            return convertView;
        }
    }

    /**
     * Keeps each order button's look in step with its state: a checked button gets white text and
     * a white icon, an unchecked one black. The tinted drawable is then set back as the right-hand
     * icon.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        Drawable drawable = DrawableCompat.wrap(buttonView.getCompoundDrawables()[2]);

        if (isChecked) {
            buttonView.setTextColor(context.getResources().getColor(R.color.colorIconWhite));
            DrawableCompat.setTint(drawable, Color.WHITE);
        } else {
            buttonView.setTextColor(context.getResources().getColor(R.color.colorIconBlack));
            DrawableCompat.setTint(drawable, Color.BLACK);
        }

        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        buttonView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before the setContentView call below, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getAttributes().gravity = Gravity.CENTER;

        // Inflated without a parent because the dialog's content view is set directly from it.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_customer_sort_dialog, null);
        setContentView(rootView);

        setupRadioButtons();
        setupButtons();
    }

    public interface OnSortChangedListener {
        void onSortApplied();

        void onSortCancelled();
    }
}
