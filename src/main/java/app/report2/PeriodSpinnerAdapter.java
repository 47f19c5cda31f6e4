/*
 * Builds the enrollment-period spinner of a report filter dialog. setupSpinner puts an all-periods
 * label at index 0, then one label per enrollment found for the current user's sales office within
 * the dialog's date range. Label i+1 therefore matches periods entry i. Choosing a row writes that
 * enrollment and a unit type into the shared filter. syncSpinnerWithFilter relies on periods and
 * periodSpinner as setupSpinner fills them, and maps the filter's enrollment back to a spinner
 * index.
 */
package app.report2;

import com.sg.norsalor.R;
import app.model2.Enrollment;

import app.daterange.DateRangeFilterView;

import app.ui.numeric.SpinnerAdapter2;

import app.util.DateTimeUtils;
import app.util.SessionManager;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;

import report.ReportFilterDialog;

public class PeriodSpinnerAdapter  extends ReportFilterDialog {

    /**
     * The system's, on recreation: the date range, listener and filter are lost, so onCreateView closes it.
     */
    public PeriodSpinnerAdapter() {
    }

    public PeriodSpinnerAdapter(Context context, DateRangeFilterView dateRangeView, FilterChangeListener listener) {
        super(context, dateRangeView, listener);
    }

    protected void syncSpinnerWithFilter() {

        // Enrollments are matched by id and the index is shifted by one past the all-periods
        // entry. If the filter's enrollment equals periods entry 2, selection 3 is chosen. An
        // enrollment not in the list leaves the selection unchanged.
        if (filter.getEnrollment() != null) {
            for (int i = 0; i < periods.size(); i++) {
                if (periods.get(i).getId().equals(filter.getEnrollment().getId())) {
                    periodSpinner.setSelection(i+1);
                    return;
                }
            }
        } else {
            periodSpinner.setSelection(0);
        }

    }

    protected void setupSpinner(boolean initializing){

        // The format takes the enrollment name, its created date and its created time, in that
        // order.
        String defaultPeriodText = getResources().getString(R.string.label_all_periods);
        String labelFormat = getResources().getString(R.string.period_spinner_label_format);


        periodSpinner = (DmSpinner) rootView.findViewById(R.id.stock_period_spinner);
        // The spinner is told not to save its own selected item, so the selection shown comes from
        // syncSpinnerWithFilter and the filter.
        periodSpinner.setSaveSelectedItem(false);
        optionLabels = new ArrayList<String>();



        optionLabels.add(defaultPeriodText);

        try {
            // Enrollments are queried only when the start is strictly before the end. Equal or
            // reversed dates leave just the all-periods entry.
            if (dateRange.getStartDate().before(dateRange.getEndDate())) {
                long salesOfficeId = SessionManager.getInstance().getCurrentUserSalesOfficeId();

                periods = service.findEnrollments( salesOfficeId,
                        dateRange.getStartDate(), dateRange.getEndDate());

                for(Enrollment enrollment : periods) {
                    optionLabels.add(String.format(labelFormat,
                            enrollment.getName(),
                            DateTimeUtils.formatDate(enrollment.getCreatedDate()),
                            DateTimeUtils.formatTime(enrollment.getCreatedDate().getTime())
                    ));
                }

            } else {
                periods = new ArrayList<Enrollment>();
            }
        } catch (BusinessException ex) {
            Log.e("PeriodSpinnerAdapter", "Could not load enrollments", ex);
            periods = new ArrayList<Enrollment>();
            // Any labels added before the failure are dropped, so the label list again matches the
            // now empty periods list.
            optionLabels.subList(1, optionLabels.size()).clear();
        }

        SpinnerAdapter2<String> spinnerArrayAdapter = new SpinnerAdapter2<String>(getActivity(), R.layout.numeric_spinner_item, optionLabels);
        spinnerArrayAdapter.setTextPadding(0, 0, 30, 0);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.numeric_spinner_dropdown_item);
        periodSpinner.setAdapter(spinnerArrayAdapter);
        // While the spinner reports initializing, the listener ignores selections. This stops
        // selections made during setup from overwriting the filter.
        periodSpinner.setInitializing(initializing);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!periodSpinner.isInitializing()) {
                    // Index 0 clears the enrollment and sets unit type 1. Any other index sets
                    // unit type 3 and the enrollment at index − 1.
                    if (position == 0){
                        filter.setUnitType(1);
                        filter.setEnrollment(null);

                    } else {
                        filter.setUnitType(3);
                        filter.setEnrollment(periods.get(position - 1));
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }
}
