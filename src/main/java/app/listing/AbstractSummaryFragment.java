/*
 * Fills a summary block of six text views with amount, status, term and net-total text from the
 * document held by the PrintActivity. onAttach stores the print data, and onCreateView, which runs
 * later, inflates the subclass layout and copies the values. Kinds 1 to 9, 22 and 23 are read as
 * an ExtendedRecord and kinds 19 and 20 as an InvoiceLine. Both classes offer the same six
 * getters, and other kinds leave the views untouched.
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
 * Abstract Summary Fragment
 *
 */
public abstract class AbstractSummaryFragment extends BaseFragment {

    private View rootView;
    private Entity2 order;


    @Override
    public int getTitleRes() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PrintActivity printActivity = (PrintActivity) activity;
        order = printActivity.getPrintData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutId(), container, false);

        // These IDs are the same ones the detail header uses; here titleView receives the amount
        // text and telephoneView the status text.
        TextView titleView = rootView.findViewById(R.id.personCodeTextView);
        TextView telephoneView = rootView.findViewById(R.id.telephoneTextView);
        TextView costCenterView = rootView.findViewById(R.id.costCentreTextView);
        TextView currencyView = rootView.findViewById(R.id.codeCurrencyTextView);
        TextView decimalSeparatorView = rootView.findViewById(R.id.decimalPointTextView);
        TextView dateConventionView = rootView.findViewById(R.id.dateConventionTextView);

        // Example: kind 20 takes the InvoiceLine branch, so currencyView shows that invoice's
        // getTotalNetText(); kind 10 matches neither branch.
        int type = order.getKind();

        if (type == 1 || type == 2 ||
                type == 3 || type == 4 ||
                type == 5 || type == 6 ||
                type == 7 || type == 8 ||
                type == 23 || type == 9 ||
                type == 22) {
            // A document of a listed kind that is not an ExtendedRecord makes this cast throw
            // ClassCastException.
            ExtendedRecord extendedRecord = (ExtendedRecord) order;
            titleView.setText(extendedRecord.getAmountText());
            telephoneView.setText(extendedRecord.getStatusText());
            costCenterView.setText(extendedRecord.getTermText());
            currencyView.setText(extendedRecord.getTotalNetText());
            decimalSeparatorView.setText(extendedRecord.getTermOne());
            dateConventionView.setText(extendedRecord.getTermTwo());
        } else if (type == 19 || type == 20) {
            InvoiceLine invoiceLine = (InvoiceLine) order;
            titleView.setText(invoiceLine.getAmountText());
            telephoneView.setText(invoiceLine.getStatusText());
            costCenterView.setText(invoiceLine.getTermText());
            currencyView.setText(invoiceLine.getTotalNetText());
            decimalSeparatorView.setText(invoiceLine.getTermOne());
            dateConventionView.setText(invoiceLine.getTermTwo());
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
