/*
 * An InvoiceListFragment variant for choosing an invoice for an incoming payment. It asks for
 * unsettled invoices only, supplies no multi-choice listener and does nothing after loading.
 */
package app.association.ui;

import android.widget.AbsListView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.customeraccountinfo.InvoiceListFragment;

public class SelectableListFragment extends InvoiceListFragment {

    /**
     * Linear search by id that returns the first match, or -1 when none matches.
     */
    public int indexOfItemId(final Long id) {
        for (int i = 0; i < invoices.size(); i++)
            if (invoices.get(i).getId().equals(id))
                return i;
        return -1;
    }

    @Override
    protected AbsListView.MultiChoiceModeListener createMultiChoiceListener() {
        return null;
    }

    @Override
    protected boolean isUnsettledFilter() {
        return true;
    }

    @Override
    protected void onInvoicesLoaded() {
    }

    @Override
    public int getTitleRes() {
        return R.string.title_incoming_payment_select;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_list_invoice;
    }
}
