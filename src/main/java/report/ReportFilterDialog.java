/*
 * Lets the user narrow a report with one spinner, either to a mode or to one enrollment recorded
 * in the current date range. showFilterDialog must run first: it stores the caller's filter,
 * snapshots its mode and customer, and shows the dialog. onCreateView then fills the spinner from
 * the document service, selects the entry that matches the filter, and wires the buttons. Spinner
 * picks write straight into the stored filter object. Cancel puts the snapshot back, Reset swaps
 * in a new default filter, and OK passes the current filter to the listener.
 */
package report;

import app.model2.Party;

import app.invoice.filter.InvoiceFilter;
import app.util.DateTimeUtils;
import app.util.SessionManager;
import app.daterange.DateRangeFilterView;
import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.ui.numeric.SpinnerAdapter2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmSpinner;

import java.util.ArrayList;
import java.util.List;

public class ReportFilterDialog extends DialogFragment {
    protected DocumentService2 service;
    protected Context context;
    protected View rootView;
    protected DateRangeFilterView dateRange;
    protected InvoiceFilter filter;
    protected List<Party> periods;
    protected DmSpinner periodSpinner;
    protected List<String> optionLabels;
    protected FilterChangeListener listener;
    /**
     * Snapshot taken in showFilterDialog. Cancel writes originalMode and originalCustomer back
     * onto originalFilter because spinner picks may already have changed it.
     */
    private InvoiceFilter originalFilter;
    private int originalMode;
    private Party originalCustomer;

    /**
     * The system's, on recreation: the date range, listener and filter are lost, so onCreateView closes it.
     */
    public ReportFilterDialog() {
    }

    public ReportFilterDialog(Context ctx, DateRangeFilterView filterViewHelper, FilterChangeListener filterReloadable) {
        service = ServiceLocator.getDocumentService();
        context = ctx;
        dateRange = filterViewHelper;
        listener = filterReloadable;
    }

    /**
     * Only notifies the listener. The OK handler calls dismiss itself right after this.
     */
    static void notifyFilterAndDismiss(ReportFilterDialog dialog) {
        dialog.notifyListener();
    }

    private void notifyListener() {
        FilterChangeListener listener = this.listener;
        if (listener != null) {
            listener.onFilterChanged(filter);
        }
    }

    // spinner entries: 0 = session mode, 1 = day mode, then one entry per enrollment
    protected void syncSpinnerWithFilter() {
        // Matches by id, so a customer object that is equal by id but a different instance still
        // finds its entry. For example, a match at periods index 1 selects spinner position 3. A
        // customer missing from the loaded list, or a mode other than 1 or 2 with no customer,
        // leaves the selection unchanged.
        if (filter.getCustomer() != null) {
            for (int i = 0; i < periods.size(); i++) {
                if (periods.get(i).getId().equals(filter.getCustomer().getId())) {
                    periodSpinner.setSelection(i + 2);
                    return;
                }
            }
        } else {
            if (filter.getMode() == 1) {
                periodSpinner.setSelection(0);
            } else if (filter.getMode() == 2) {
                periodSpinner.setSelection(1);
            }
        }
    }

    protected int getLayoutId() {
        return R.layout.dialog_sales_report_filter;
    }

    protected void setupButtons() {
        Button btnOK = (Button) rootView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) rootView.findViewById(R.id.btnCancel);
        Button btnReset = (Button) rootView.findViewById(R.id.btnReset);
        btnReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces the filter rather than editing it. Later picks go into the new object,
                // leaving the caller's object as it was at this point unless OK is pressed.
                filter = new InvoiceFilter();
                syncSpinnerWithFilter();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // originalFilter is null only if showFilterDialog never ran.
                if (originalFilter != null) {
                    originalFilter.setMode(originalMode);
                    originalFilter.setCustomer(originalCustomer);
                }
                dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyFilterAndDismiss(ReportFilterDialog.this);
                dismiss();
            }
        });
    }

    protected void setupSpinner(boolean initializing) {
        String sessionLabel = this.getResources().getString(R.string.enrollment_mode_session);
        String dayLabel = this.getResources().getString(R.string.enrollment_mode_day);
        String formatString = this.getResources().getString(R.string.enrollment_title_formal);

        periodSpinner = (DmSpinner) rootView.findViewById(R.id.spSalesPeriod);
        periodSpinner.setSaveSelectedItem(false);
        optionLabels = new ArrayList<>();
        optionLabels.add(sessionLabel);
        optionLabels.add(dayLabel);

        try {
            // Enrollments load only when start is strictly before end. An equal or reversed range
            // gives just the two mode entries.
            if (dateRange.getStartDate().before(dateRange.getEndDate())) {
                long salesOfficeId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
                periods = service.listDocumentHeadersBetween(salesOfficeId, dateRange.getStartDate(), dateRange.getEndDate());
                // Labels are appended in list order, so label i + 2 belongs to periods index i.
                // Both the selection listener and syncSpinnerWithFilter rely on this mapping.
                for (Party enrollment : periods) {
                    optionLabels.add(String.format(formatString, enrollment.getName(), DateTimeUtils.formatDate(enrollment.getCreatedDate()),
                            DateTimeUtils.formatTime(enrollment.getCreatedDate().getTime())));
                }
            } else {
                periods = new ArrayList<>();
            }
        } catch (BusinessException e) {
            // A failed load offers only the two mode entries.
            periods = new ArrayList<>();
            // Drops any enrollment labels added before the failure, so the labels line up with the
            // now empty periods list.
            optionLabels.subList(2, optionLabels.size()).clear();
        }

        SpinnerAdapter2<String> periodAdapter = new SpinnerAdapter2<String>(getActivity(), R.layout.simple_spinner_item_2, optionLabels);
        periodAdapter.setPadding(0, 0, 30, 0);
        periodAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(periodAdapter);
        // While the spinner reports initializing, the listener below ignores selections. This
        // keeps the filling and presetting of the spinner from writing into the filter.
        periodSpinner.setInitializing(initializing);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (periodSpinner.isInitializing()) return;
                // Positions 0 and 1 set mode 1 or 2 and clear the customer. Any later position
                // sets mode 3 with the matching enrollment; for example, position 4 picks periods
                // index 2.
                if (position == 0) {
                    filter.setMode(1);
                    filter.setCustomer(null);
                } else if (position == 1) {
                    filter.setMode(2);
                    filter.setCustomer(null);
                } else {
                    filter.setMode(3);
                    filter.setCustomer(periods.get(position - 2));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * Receives the dialog's filter only when OK is pressed. Cancel and Reset do not call it.
     */
    public interface FilterChangeListener {
        void onFilterChanged(InvoiceFilter filter);
    }

    /**
     * A null filter is replaced by a new default one. The snapshot is taken from whichever object
     * is used, before the dialog can change it.
     */
    public void showFilterDialog(FragmentManager manager, InvoiceFilter filter) {
        this.filter = filter;
        if (filter == null) this.filter = new InvoiceFilter();
        originalFilter = this.filter;
        originalMode = this.filter.getMode();
        originalCustomer = this.filter.getCustomer();
        this.show(manager, "ReportFilterDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // Requests a window without a title bar. This must happen before the dialog's content is
        // set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (listener == null) {
            dismissAllowingStateLoss();
            return null;
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        // setupSpinner must run before syncSpinnerWithFilter, which needs periods and
        // periodSpinner. Passing true keeps the preset selection from being written back into the
        // filter.
        setupSpinner(true);
        syncSpinnerWithFilter();
        setupButtons();
        return rootView;
    }
}
