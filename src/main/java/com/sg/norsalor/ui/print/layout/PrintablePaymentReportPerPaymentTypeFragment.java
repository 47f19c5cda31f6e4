/*
 * Renders a per-payment-type report as one printable list. onAttach reads an ExtraItemsD from the
 * hosting PrintActivity. onCreateView inflates the layout and binds the model's item records
 * through createAdapter, which a subclass may override. The list view is sized to its content
 * after binding.
 */
package com.sg.norsalor.ui.print.layout;

import app.ledger.ExtraItemsD;

import app.listing.EntityListAdapter;

import app.model5.ItemRecord;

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

public class PrintablePaymentReportPerPaymentTypeFragment extends
        BaseFragment {

    private ExtraItemsD reportModel;
    private View rootView;

    protected int getLayoutId() {
        return R.layout.printable_payment_report_per_payment_type_layout;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The casts throw ClassCastException unless the host is a PrintActivity whose print data
        // is an ExtraItemsD.
        reportModel = (ExtraItemsD) ((PrintActivity) activity)
                .getPrintData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is stored so that bindReportList can search it immediately after inflation.
        rootView = inflater.inflate(getLayoutId(), container, false);
        bindReportList();
        return rootView;
    }

    private void bindReportList() {
        // The list is found by a literal id; if the inflated layout has no view with it,
        // findViewById returns null and the binding below is skipped.
        ListView reportListView = (ListView) rootView.findViewById(2131363449);
        EntityListAdapter adapter = createAdapter(reportModel.getItems());

        // The adapter is created before this check, so reportModel must be non-null even when no
        // list view is found.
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
     * Override point for the row adapter; getActivity() is null if this is called while detached.
     */
    protected EntityListAdapter createAdapter(List<ItemRecord> items) {
        return new EntityListAdapter(getActivity(), items);
    }
}
