/*
 * Drives the contextual action bar shown while rows of the latest-invoices list are
 * multi-selected: select every row, settle the selection directly, or settle through a settings
 * dialog. Both settle paths first build a SettlementCalculator from the selected rows, holding per
 * invoice the remaining amount (gross minus recorded payments), the latest invoice date and the
 * latest invoice period. settle() then validates the selection and asks the fragment to open a
 * single- or multi-invoice receipt screen. Selection state lives in the fragment's adapter, which
 * this callback writes on each check change and clears when the mode ends.
 */
package com.sg.norsalor.ui.customeraccountinfo;

import app.model2.Order4;
import app.model2.ProcessRecord;

import app.ui.helpers.UiHelper;
import app.receipt.ReceiptCalculator;
import app.receipt.SettlementCalculator;
import app.sales.ServiceLocator;
import app.state.ReadinessChecks;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ActionModeCallback implements AbsListView.MultiChoiceModeListener {

    /**
     * Owning list fragment; it supplies the adapter selection, the invoices list, the services and
     * the receipt launch methods used below.
     */
    final LatestInvoicesListFragment fragment;

    ActionModeCallback(LatestInvoicesListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Direct settle: the calculator is computed but no dialog is shown, so its computed values go
     * straight to settle().
     */
    private void settleSelected() {
        SettlementCalculator settlementCalc = buildSettlementSummary();
        settle(settlementCalc);
    }

    /**
     * Settling waits for the dialog's button, whose listener hands this same calculator instance
     * on to settle().
     */
    private void showSettlementDialog() {
        SettlementCalculator settlementCalc = buildSettlementSummary();

        View.OnClickListener settleCallback = new SettlementClickListener(this, settlementCalc);
        settlementCalc.showDialog(fragment.getActivity(), null, settleCallback);
    }

    /**
     * Builds three parallel lists with one entry per selected key, in key order, so their length
     * equals size. Example: gross 100 and latest-receipt step codes 30 and 20 suggest 100 − 50 =
     * 50; with no receipt found, sumPayments(null) is zero and the full gross is suggested.
     */
    private SettlementCalculator buildSettlementSummary() {
        List<BigDecimal> suggestedAmountList = new ArrayList<>();
        List<Date> settlementDateList = new ArrayList<>();
        List<Integer> settlementPeriodList = new ArrayList<>();

        // Keys are positions in fragment.invoices; the loop reads only keyAt, never valueAt, so
        // every key the array holds is treated as selected.
        SparseBooleanArray checked = fragment.adapter.getSelection();
        final int size = checked.size();

        // Declared outside the loop. If a lookup throws, it is reset to null so no other invoice's
        // payments are subtracted.
        ProcessRecord inventory = null;

        for (int i = 0; i < size; i++) {
            int key = checked.keyAt(i);
            Order4 invoiceInfo = fragment.invoices.get(key);

            try {
                inventory = fragment.getInvoiceService().findLatestInvoiceReceipt(invoiceInfo.getId(),
                        fragment.getSettings().getCurrentTourId());
            } catch (BusinessException e) {
                inventory = null;
            }
            // A null gross gives a suggested amount of zero instead of a subtraction.
            if (invoiceInfo.getGross() != null) {
                suggestedAmountList.add(invoiceInfo.getGross().subtract(fragment.sumPayments(inventory)));
            } else {
                suggestedAmountList.add(BigDecimal.ZERO);
            }
            settlementDateList.add(ReceiptCalculator.getLatestInvoiceDate(invoiceInfo));

            settlementPeriodList.add(ReceiptCalculator.getLatestInvoicePeriod(invoiceInfo));
        }
        SettlementCalculator settlementCalc = new SettlementCalculator(size, suggestedAmountList,
                settlementDateList, settlementPeriodList);

        // calculate() runs before returning, so both callers receive an already computed
        // calculator.
        settlementCalc.calculate();

        return settlementCalc;
    }

    /**
     * Shared by both settle paths and SettlementClickListener. Rejects invoices of different
     * customers, then, when ChequeDueDateControlType is non-zero, any invoice whose latest receipt
     * has an active step; one invoice opens the single-receipt screen, several open the
     * multi-receipt screen, and an empty selection shows an error.
     */
    void settle(final SettlementCalculator settlementCalculator) {
        SparseBooleanArray checked = fragment.adapter.getSelection();
        List<Order4> invoices = new ArrayList<>();

        for (int i = 0; i < checked.size(); i++) {
            int key = checked.keyAt(i);
            invoices.add(fragment.invoices.get(key));
        }

        if (!fragment.allSameCustomer(invoices)) {
            UiHelper.showErrorDialog(fragment.getActivity(), 2131889278,
                    2131888344);
            return;
        }

        // longValue() unboxes the setting, so it must be present; zero turns the payment-item
        // check off.
        final Long mode = ServiceLocator.getSettingsService().getSettingLong(
                "ChequeDueDateControlType");

        if (mode.longValue() != 0L && fragment.anyHasPaymentItem(invoices)) {
            UiHelper.showErrorDialog(fragment.getActivity(), 2131889278,
                    2131887450);
            return;
        }

        // For one invoice the latest receipt decides: none found, or a failed lookup, opens the
        // receipt screen; a type sort key that is non-null and not "3" also opens it; sort key
        // "3", or a null type or key, does nothing.
        if (invoices.size() == 1) {
            Order4 invoice = invoices.get(0);
            ProcessRecord inventory = null;

            try {
                inventory = fragment.getInvoiceService().findLatestInvoiceReceipt(invoice.getId(),
                        fragment.getSettings().getCurrentTourId());
            } catch (final BusinessException e) {
                inventory = null;
            }
            if (inventory == null) {
                fragment.launchSingleReceipt(invoice, checked.keyAt(0));
            } else if (inventory.getType() != null) {
                final String sortKey = inventory.getType().getSortKey();

                if (sortKey != null && !sortKey.equals("3")) {
                    fragment.launchSingleReceipt(invoice, checked.keyAt(0));
                }
            }
        } else if (invoices.size() > 1) {
            // Positions follow the same key order as invoices, so index i in both lists refers to
            // the same row.
            List<Integer> positionList = new ArrayList<>();
            for (int i = 0; i < checked.size(); i++) {
                positionList.add(checked.keyAt(i));
            }
            fragment.launchMultiReceipt(invoices, settlementCalculator, (ArrayList<Integer>) positionList);
        } else {
            UiHelper.showErrorDialog(fragment.getActivity(), 2131886888,
                    2131887949);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_select_all:
                // Select all writes positions 0 to size-1 straight into the adapter, then redraws.
                final int size = fragment.invoices.size();
                for (int i = 0; i < size; i++) {
                    fragment.adapter.setItemSelected(i, true);
                }
                fragment.adapter.notifyDataSetChanged();
                return true;
            case R.id.menu_settle:
                settleSelected();
                return true;
            case R.id.menu_settle_with_setting:
                showSettlementDialog();
                return true;
            default:
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(2131624020, menu);
        // When canPrintReceiptPaymentDocument() fails, only direct settle is hidden; settle with settings stays
        // available.
        if (!ReadinessChecks.canPrintReceiptPaymentDocument()) {

            menu.findItem(R.id.menu_settle).setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Dropping the adapter selection here makes the next action mode start empty.
        fragment.adapter.clearSelection();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
            boolean checked) {
        // Mirrors the list view's check state into the adapter, where settle() and the summary
        // read it through getSelection().
        fragment.adapter.setItemSelected(position, checked);
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed in this call.
        return false;
    }
}
