/*
 * Starts two follow-up flows for an Order4: a return invoice and a PelriVo request. Each request
 * method runs DrataNoChecker's limit check and collects the indexes of items found by the stock
 * and flag checks. If any are found, they are listed in a dialog whose confirmation continues the
 * flow; otherwise the flow continues directly. The return path also needs a connection and an
 * allowed broker, and before opening ReturnInvoiceActivity it runs the status check, reloads
 * addresses and starts a visit. The context is cast to Activity in several places, so it must be
 * one.
 */
package app.association.ui;

import app.model2.Order4;
import app.model2.Settings2;

import app.tour.DistributionGuard;

import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.sales.ServiceLocator;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.rpr.PelriVoRequestActivity;

import java.util.List;

import presence.PresenceDurations;

public class ReturnActionHelper {

    private Context context;
    private DrataNoChecker helper;

    public ReturnActionHelper(final Context context) {
        this.context = context;
        helper = new DrataNoChecker(context);
    }

    private void launchReturnInvoice(final Order4 invoice) {
        final Intent intent = new Intent(context, ReturnInvoiceActivity.class);
        intent.putExtra("LATEST_INVOICES_ID", invoice.getId());
        intent.putExtra("IS_FROM_CUSTOMER_ACCOUNT", true);
        // The invoice's category object is what the next screen receives as the customer.
        intent.putExtra("CUSTOMER_DATA", invoice.getCategory());
        context.startActivity(intent);
    }

    private DialogInterface.OnClickListener createInvoiceClickListener(final Order4 invoice) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                checkAndLaunchReturnInvoice(invoice);
            }
        };
    }

    private DialogInterface.OnClickListener createPermitClickListener(final Order4 invoice) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                launchPelriVoRequest(invoice);
            }
        };
    }

    public void requestReturnInvoice(final Order4 invoice) {
        // Without a connection the method does nothing. The else-if belongs to the broker check,
        // so the limit check runs only when the broker is allowed.
        if (helper.hasConnection())
            if (!DistributionGuard.isBrokerAllowed((Activity) context, invoice.getCategory()))
                UiHelper.showErrorDialog((Activity) context, R.string.return_invoice_error_broker_not_allowed,
                        R.string.tour_category_makeup_not_allowed);
            else if (helper.passesLimitCheck(invoice, R.string.return_invoice_items_already_exist))
                try {
                    // The list returned here must accept addAll. The flag lookup receives the
                    // indexes already found, and its results are appended.
                    final List<Integer> blockedIndexes = helper.findItemIdsWithStock(invoice);
                    blockedIndexes.addAll(helper.findItemIdsByFlag(invoice, blockedIndexes));
                    // Confirming the dialog resumes with checkAndLaunchReturnInvoice, the same
                    // step taken when nothing is blocked.
                    if (blockedIndexes.size() > 0)
                        helper.showItemsDialog(blockedIndexes, invoice,
                                R.string.return_invoice_items_already_exist, createInvoiceClickListener(invoice));
                    else
                        checkAndLaunchReturnInvoice(invoice);
                } catch (final BusinessException e) {
                    UiHelper.showExceptionDialog(context, R.string.return_invoice_items_already_exist, e);
                }
    }

    public void requestPelriVo(final Order4 invoice) {
        // Unlike the return path, this path does not check the connection or the broker.
        if (helper.passesLimitCheck(invoice, R.string.incoming_payments_items_already_in_rpr))
            try {
                final List<Integer> blockedIndexes = helper.findItemIdsWithStock(invoice);
                blockedIndexes.addAll(helper.findItemIdsByFlag(invoice, blockedIndexes));
                if (blockedIndexes.size() > 0)
                    helper.showItemsDialog(blockedIndexes, invoice,
                            R.string.incoming_payments_items_already_in_rpr, createPermitClickListener(invoice));
                else
                    launchPelriVoRequest(invoice);
            } catch (final BusinessException e) {
                UiHelper.showExceptionDialog(context, R.string.incoming_payments_items_already_in_rpr, e);
            }
    }

    public void checkAndLaunchReturnInvoice(final Order4 invoice) {
        // When the status check fails, nothing further happens here.
        if (!AppUtils.checkStatus(context, invoice.getCategory(), null))
            return;

        final List<Settings2> addresses = ServiceLocator.getAttachmentService()
                .listSettings(invoice.getCategory().getId());
        // The freshly listed addresses are set on the invoice's customer before the visit starts.
        invoice.getCategory().setAddresses(addresses);
        // The return screen opens from the callback, after the visit has been started.
        PresenceDurations
                .startVisitNoListener((Activity) context, invoice.getCategory(), () -> launchReturnInvoice(invoice));
    }

    public void launchPelriVoRequest(final Order4 invoice) {
        if (!AppUtils.checkStatus(context, invoice.getCategory(), null))
            return;

        final Intent intent = new Intent(context, PelriVoRequestActivity.class);
        intent.putExtra("LATEST_INVOICES_ID", invoice.getId());
        intent.putExtra("IS_FROM_CUSTOMER_ACCOUNT", true);
        intent.putExtra("CUSTOMER_DATA", invoice.getCategory());
        context.startActivity(intent);
    }

}
