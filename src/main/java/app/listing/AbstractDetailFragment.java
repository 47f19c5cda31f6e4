/*
 * Fills a header block of party and format text views from the document that the host print
 * activity holds. onAttach takes the print data from the PrintActivity. onCreateView, which the
 * fragment lifecycle calls afterwards, inflates the subclass layout from getLayoutId and copies
 * nine text values into it. The document kind decides which accessors are used: kinds 1 to 9, 22
 * and 23 are read as an ExtendedRecord, kinds 19 and 20 as an InvoiceLine, and any other kind
 * leaves the views with the layout's own text.
 */
package app.listing;

import app.model2.Entity2;

import app.ledger.ExtendedRecord;
import app.ledger.InvoiceLine;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.print.layout.PrintActivity;

/**
 * Abstract Detail Fragment
 *
 */
public abstract class AbstractDetailFragment extends BaseFragment {

    private View rootView;
    private Entity2 order;


    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a PrintActivity; any other activity makes this cast throw
        // ClassCastException.
        PrintActivity printActivity = (PrintActivity) activity;
        // Kept as Entity2 because the concrete type depends on the document type.
        order = printActivity.getPrintData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);

        TextView titleView = rootView.findViewById(R.id.personCodeTextView);
        TextView nameView = rootView.findViewById(R.id.personNameTextView);
        TextView addressView = rootView.findViewById(R.id.personAddressTextView);
        TextView telephoneView = rootView.findViewById(R.id.telephoneTextView);
        TextView costCenterView = rootView.findViewById(R.id.costCentreTextView);
        TextView projectView = rootView.findViewById(R.id.projectView);
        TextView currencyView = rootView.findViewById(R.id.codeCurrencyTextView);
        TextView decimalSeparatorView = rootView.findViewById(R.id.decimalPointTextView);
        TextView dateConventionView = rootView.findViewById(R.id.dateConventionTextView);

        // The kind decides both the cast and the getters that feed the views, so a kind placed in
        // a branch must really be an instance of that branch's class, or the cast below throws.
        int type = order.getKind();

        if (type == 1 || type == 2 ||
                type == 3 || type == 4 ||
                type == 5 || type == 6 ||
                type == 7 || type == 8 ||
                type == 23 || type == 9 ||
                type == 22) {
            // Example: kind 22 lands here, so titleView shows getNoteOne() and costCenterView
            // shows getFileName().
            ExtendedRecord extendedRecord = (ExtendedRecord) order;
            titleView.setText(extendedRecord.getNoteOne());
            nameView.setText(extendedRecord.getNoteTwo());
            addressView.setText(extendedRecord.getNoteThree());
            telephoneView.setText(extendedRecord.getNoteFour());
            costCenterView.setText(extendedRecord.getFileName());
            projectView.setText(extendedRecord.getSecondaryText());
            currencyView.setText(extendedRecord.getFirstName());
            decimalSeparatorView.setText(extendedRecord.getLastName());
            dateConventionView.setText(extendedRecord.getNationalId());
        } else if (type == 19 || type == 20) {
            // From costCenterView on, the InvoiceLine getters differ from the ExtendedRecord ones,
            // for example getCustomerName() instead of getFileName().
            InvoiceLine invoiceLine = (InvoiceLine) order;
            titleView.setText(invoiceLine.getNoteOne());
            nameView.setText(invoiceLine.getNoteTwo());
            addressView.setText(invoiceLine.getNoteThree());
            telephoneView.setText(invoiceLine.getNoteFour());
            costCenterView.setText(invoiceLine.getCustomerName());
            projectView.setText(invoiceLine.getSalutationText());
            currencyView.setText(invoiceLine.getFirstNameText());
            decimalSeparatorView.setText(invoiceLine.getLastNameText());
            dateConventionView.setText(invoiceLine.getNationalIdText());
        }

        return rootView;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }


    /**
     * Get the layout ID
     *
     * @return the layout ID
     */
    protected abstract int getLayoutId();
}
