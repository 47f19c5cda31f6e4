/*
 * Report filter dialog whose spinner lists "all" followed by one entry per Party loaded for the
 * current user's sales office within the dialog's date range. setupSpinner builds the labels and
 * the adapter, then a listener writes the choice into the filter: mode 1 with no customer for
 * "all", mode 3 with the chosen Party otherwise. syncSpinnerWithFilter maps the filter back to a
 * spinner position. Both directions rely on label index being Party index plus one, because label
 * 0 is "all".
 */
package app.ui.payments;

import app.model2.Party;

import app.util.SessionManager;
import app.util.DateTimeUtils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;

import app.daterange.DateRangeFilterView;
import app.ui.numeric.SpinnerAdapter2;
import report.ReportFilterDialog;
import report.ReportFilterDialog.FilterChangeListener;

public class InvoiceSpinnerController extends ReportFilterDialog {

    /**
     * The system's, on recreation: the date range, listener and filter are lost, so onCreateView closes it.
     */
    public InvoiceSpinnerController() {
    }

    public InvoiceSpinnerController(Context context, DateRangeFilterView dateRangeView, FilterChangeListener filterChangeListener) {
        super(context, dateRangeView, filterChangeListener);
    }

    @Override
    protected void syncSpinnerWithFilter() {
        // Looks for the Party whose id equals the filter customer's id and selects the index after
        // it; if none matches, the current selection is left as it is.
        if (this.filter.getCustomer() != null) {
            for (int i = 0; i < periods.size(); i++) {
                if (periods.get(i).getId().equals(this.filter.getCustomer().getId())) {
                    periodSpinner.setSelection(i + 1);
                    break;
                }
            }
        } else {
            periodSpinner.setSelection(0);
        }
    }

    @Override
    protected void setupSpinner(boolean initializing) {
        final String all = getResources().getString(R.string.all);
        final String pattern = getResources().getString(R.string.period_pattern);

        periodSpinner = rootView.findViewById(R.id.msp_spinner);
        periodSpinner.setSaveSelectedItem(false);

        optionLabels = new ArrayList<>();
        optionLabels.add(all);

        try {
            // Parties are loaded only when the start date is strictly before the end date; equal
            // dates give an empty list, so only "all" is offered.
            if (dateRange.getStartDate().before(dateRange.getEndDate())) {
                long salesOfficeId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
                this.periods = service.listDocumentHeadersBetween(salesOfficeId, dateRange.getStartDate(), dateRange.getEndDate());
                for (Party period : periods) {
                    // Each label fills period_pattern with the Party's name, then its creation
                    // date, then its creation time.
                    String periodNameDate = String.format(pattern,
                            period.getName(),
                            DateTimeUtils.formatDate(period.getCreatedDate()),
                            DateTimeUtils.formatTime(period.getCreatedDate().getTime()));
                    optionLabels.add(periodNameDate);
                }
            } else {
                this.periods = new ArrayList<>();
            }
        } catch (BusinessException e) {
            Log.e("InvoiceSpinnerController", "Failed to load periods", e);
            this.periods = new ArrayList<>();
            // Drops any labels added before the failure so the labels still line up with the now
            // empty list; for example, with two labels added the size is 3 and indices 1 to 2 are
            // cleared, leaving only "all".
            optionLabels.subList(1, optionLabels.size()).clear();
        }

        SpinnerAdapter2 adapter = new SpinnerAdapter2<>(getActivity(), R.layout.spinner_row, optionLabels);
        adapter.setPadding(0, 0, 30, 0);
        adapter.setDropDownViewResource(R.layout.spinner_inner_drop_down_item);

        periodSpinner.setAdapter(adapter);
        periodSpinner.setInitializing(initializing);

        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id) {

                // Selections made while the spinner is initializing leave the filter unchanged.
                if (!periodSpinner.isInitializing()) {
                    if (position == 0) {
                        filter.setMode(1);
                        filter.setCustomer(null);
                    } else {
                        filter.setMode(3);
                        // position - 1 undoes the offset of the "all" entry, so position 1 maps to
                        // the first Party.
                        filter.setCustomer(periods.get(position - 1));
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }
}
