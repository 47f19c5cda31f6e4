/*
 * Renders a per-receipt-type totals report as one printable list. onAttach reads an ExtraItemsE
 * from the hosting PrintActivity. onCreateView inflates the layout and binds the model's edges
 * through createAdapter, which a subclass may override to change the rows.
 */
package com.sg.norsalor.ui.print.layout;

import app.ledger.ExtraItemsE;

import app.listing.TotalsAdapter;

import model3.Edge;

import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.List;

public class PrintableReceiptReportPerReceiptTypeFragment extends BaseFragment {
    private ExtraItemsE reportModel;

    private View rootView;

    protected int getLayoutId() {
        return R.layout.printable_receipt_report_per_receipt_type_layout;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The casts throw ClassCastException unless the host is a PrintActivity whose print data
        // is an ExtraItemsE.
        reportModel = (ExtraItemsE) ((PrintActivity) activity)
                .getPrintData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is stored so bindReportList can search it right after inflation.
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindReportList();
        return rootView;
    }

    private void bindReportList() {
        // The list is found by a literal id; if the layout has no such view the result is null and
        // binding is skipped.
        ListView reportListView = (ListView) rootView.findViewById(2131363450);
        TotalsAdapter adapter = createAdapter(reportModel.getItems());

        // The adapter is already built at this point, so reportModel and its items must be
        // available even when the list is absent.
        if (reportListView != null) {
            reportListView.setAdapter(adapter);
            UiHelper.fitListViewToContent(reportListView);
        }
    }

    @Override
    public int getTitleRes() {
        // Returns 0, meaning no title resource is supplied.
        return 0;
    }

    /**
     * Override point for the row adapter; getActivity() is null if this runs while detached.
     */
    protected TotalsAdapter createAdapter(List<Edge> items) {
        return new TotalsAdapter(getActivity(), items);
    }
}
