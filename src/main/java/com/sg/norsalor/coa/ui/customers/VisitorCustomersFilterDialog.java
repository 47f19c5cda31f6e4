/*
 * Lets the user narrow the visitor customers list either by ordering status or by a date range,
 * and writes the choice into a VisitorCustomersFilterData shared with the caller. showFilterDialog
 * must set that object before the view is built, because the setup steps in onCreateView read it
 * to preset the spinner and the date picker. Applying writes either the status or the dates into
 * it, tells the OnFilterChangedListener and closes the dialog. Cancelling only tells the listener
 * and closes. Spinner position 0 means no status, and it is the only position at which dates are
 * shown and kept.
 */
package com.sg.norsalor.coa.ui.customers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sg.norsalor.R;
import com.sg.norsalor.coa.model.visitorcustomer.OrderingStatus;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersFilterData;
import com.sg.norsalor.ui.components.DmSpinner;

import app.daterange.DateRangeFilterView;
import app.daterange.DateRangeListener;

/**
 * Dialog for filtering visitor customers
 */
public class VisitorCustomersFilterDialog extends DialogFragment implements DateRangeListener {

    private Context context;
    private View rootView;

    private DmSpinner statusSpinner;
    private DateRangeFilterView dateRangePicker;
    private View dateLayoutEnd, dateLayoutStart;

    private VisitorCustomersFilterData filterData;
    /**
     * Set to true when the stored filter already had a date or when the user changed the range,
     * and cleared by the clear button. Picker dates are copied into the filter only while it is
     * true.
     */
    private boolean useDateRange = false;
    private OnFilterChangedListener listener;

    public VisitorCustomersFilterDialog(Context context, OnFilterChangedListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Status and date range are exclusive. Position 0 clears the status and keeps the picker's
     * dates only if useDateRange is set. Any other position sets the status and clears both dates.
     * For example, position 2 with a chosen range stores statusFromPosition(2), which is
     * valueOf(1), along with null dates.
     */
    private void applyFilter() {

        int statusPosition = statusSpinner.getSelectedItemPosition();
        if (statusPosition == 0) {
            filterData.setOrderingStatus(null);
            if (useDateRange == true) {
                filterData.setFromDate(dateRangePicker.getStartDate());
                filterData.setToDate(dateRangePicker.getEndDate());
            } else {
                filterData.setFromDate(null);
                filterData.setToDate(null);
            }
        } else {
            filterData.setOrderingStatus(statusFromPosition(statusPosition));
            filterData.setFromDate(null);
            filterData.setToDate(null);
        }

        // filterData is already updated when the listener runs, and the dialog is dismissed only
        // afterwards.
        notifyFilterApplied();
        dismiss();
    }

    private void notifyFilterCancelled() {
        if (listener != null) {
            listener.onFilterCancelled();
        }
    }

    private void notifyFilterApplied() {
        if (listener != null) {
            listener.onFilterApplied();
        }
    }

    /**
     * Position 0 stands for no status, so a position p from 1 to N, where N is the number of
     * OrderingStatus values, maps to OrderingStatus.valueOf(p - 1). Any other position gives null.
     * For example, position 1 maps to valueOf(0).
     */
    private OrderingStatus statusFromPosition(int position) {
        return position > 0 && position <= OrderingStatus.values().length ?
                OrderingStatus.valueOf(position - 1) :
                null;
    }

    /**
     * Works in the opposite direction to statusFromPosition: a status is placed one slot past its
     * value, and null selects position 0.
     */
    private int positionFromStatus(OrderingStatus status) {
        return status != null ?
                status.getValue() + 1 :
                0;
    }

    /**
     * Each stored from or to date is pushed into the picker and switches useDateRange on, so
     * reopening the dialog keeps a previous range in effect.
     */
    private void setupDateRangePicker() {

        dateRangePicker = new DateRangeFilterView(this, rootView, this,
                "31");
        if (filterData.getFromDate() != null) {
            useDateRange = true;
            dateRangePicker.setStartDate(filterData.getFromDate());
        }
        if (filterData.getToDate() != null) {
            useDateRange = true;
            dateRangePicker.setEndDate(filterData.getToDate());
        }

        dateRangePicker.updateLabels();
    }

    /**
     * The item listener uses the date layouts looked up in onCreateView, so this must run after
     * that lookup.
     */
    private void setupStatusSpinner() {

        statusSpinner = rootView.findViewById(R.id.status_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.order_status_options, R.layout.spinner_text_item);
        adapter.setDropDownViewResource(R.layout.spinner_text_item);
        statusSpinner.setAdapter(adapter);

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Dates apply only when no status is chosen, so the date rows are hidden for any
                // real status.
                if (position == 0) {
                    dateLayoutStart.setVisibility(View.VISIBLE);
                    dateLayoutEnd.setVisibility(View.VISIBLE);
                } else {
                    dateLayoutStart.setVisibility(View.GONE);
                    dateLayoutEnd.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Preselects the stored status; the item listener above then sets the visibility of the
        // date rows to match.
        statusSpinner.setSelection(positionFromStatus(filterData.getOrderingStatus()));
    }

    /**
     * Called by the date range view when the user changes a date; it marks the range as in use.
     */
    @Override
    public void onRangeChanged() {
        useDateRange = true;
    }

    /**
     * The given object is kept and updated in place on apply, so the caller sees the new values
     * through its own reference.
     */
    public void showFilterDialog(FragmentManager fragmentManager, VisitorCustomersFilterData filterData) {
        this.filterData = filterData;
        this.show(fragmentManager, "VisitorCustomersFilterDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // The title feature is removed from the dialog's window before any content is set, which
        // Window.requestFeature requires.
        final Dialog dialog = super.onCreateDialog(savedInstance);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstance) {

        rootView = inflater.inflate(R.layout.fragment_customer_sale_doc_filter, container, false);

        // These are looked up before setupStatusSpinner because its item listener toggles them.
        dateLayoutStart = rootView.findViewById(R.id.dateLayout);
        dateLayoutEnd = rootView.findViewById(R.id.dateLayout2);

        setupStatusSpinner();

        setupDateRangePicker();

        Button applyButton = (Button) rootView.findViewById(R.id.applyAction);
        Button cancelButton = (Button) rootView.findViewById(R.id.cancelAction);
        Button clearFilterButton = (Button) rootView.findViewById(R.id.clearFilter);

        clearFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing only resets the controls; filterData stays unchanged until apply is
                // pressed.
                statusSpinner.setSelection(0);
                dateRangePicker.resetToDefault();
                useDateRange = false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyFilterCancelled();
                dismiss();
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFilter();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the window to full width, with a height that fits its content. This is done in
        // onStart, when the dialog already exists.
        Dialog dialog = getDialog();

        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public interface OnFilterChangedListener {
        void onFilterApplied();

        void onFilterCancelled();
    }
}
