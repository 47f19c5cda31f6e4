/*
 * Starts a hot sales invoice from a stored invoice. copyInvoice first checks that the broker may
 * sell to the invoice's customer, then runs the distribution and limit checks, then collects
 * flagged line numbers through DrataNoChecker. If any lines are flagged, the user has to confirm a
 * dialog before the flow continues. Continuing loads the customer's settings as addresses, starts
 * a visit for that customer and only in the visit callback opens HotSalesInvoiceActivity; the
 * context must be an Activity, since it is cast for the guard, the dialogs and the visit.
 */
package app.association.ui;

import app.model2.Order4;
import app.model2.Settings2;

import presence.PresenceDurations;

import app.sales.ServiceLocator;

import app.tour.DistributionGuard;

import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;

import java.util.List;

public class HotSalesInvoiceLauncher {

    private Context context;
    private DrataNoChecker checker;

    public HotSalesInvoiceLauncher(Context context) {
        this.context = context;
        this.checker = new DrataNoChecker(context);
    }

    private boolean canCopy(Order4 order) {
        // Returns true only when distribution validation passes and the limit check passes; a
        // failed limit check has already shown its own dialog.
        if (!checker.hasConnection())
            return false;
        else if (checker.hasConnection() && checker.passesLimitCheck(order, R.string.title_hot_sales_invoice)) {
            return true;
        }
        return false;
    }

    private void openHotSalesInvoice(Order4 order) {
        final Intent intent = new Intent(context, HotSalesInvoiceActivity.class);
        intent.putExtra("LATEST_INVOICES_ID", order.getId());
        intent.putExtra("IS_FROM_CUSTOMER_ACCOUNT", true);
        intent.putExtra("CUSTOMER_DATA", order.getCategory());
        intent.putExtra("SNACK_BAR_MESSAGE", context.getString(R.string.mt_doc_generate_success));
        context.startActivity(intent);
    }

    private DialogInterface.OnClickListener createConfirmListener(Order4 order) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                prepareAndOpen(order);
            }
        };
    }

    private void prepareAndOpen(Order4 order) {
        // Addresses are loaded by the customer's id and set on the order's customer before the
        // visit starts.
        List<Settings2> addresses = ServiceLocator.getAttachmentService().listSettings(order.getCategory().getId());
        order.getCategory().setAddresses(addresses);
        PresenceDurations.startVisitNoListener((Activity) context, order.getCategory(), () -> openHotSalesInvoice(order));
    }

    public void copyInvoice(Order4 order) {
        if (!DistributionGuard.isBrokerAllowed((Activity) context, order.getCategory())) {
            UiHelper.showErrorDialog((Activity) context, R.string.network_error, R.string.error_sale);
            return;
        }
        if (canCopy(order)) {
            try {
                // items starts as the active-product lines. The next three calls skip those, and
                // their results are appended only afterwards, so each call sees the same initial
                // list. For example, active {1}, locked {2} and closed {2,3} give 1, 2, 2, 3.
                List<Integer> items = checker.findItemIdsWithStock(order);
                List<Integer> filterItems = checker.findItemIdsByStock(order, items);
                List<Integer> closedItems = checker.findItemIdsByFlag(order, items);
                List<Integer> statusItems = checker.findItemIdsByStatus(order, items);
                items.addAll(filterItems);
                items.addAll(closedItems);
                items.addAll(statusItems);

                // Any flagged line needs confirmation; with none, the invoice opens at once.
                if (items.size() > 0) {
                    checker.showItemsDialog(items, order, R.string.hot_sales_invoice_copy, createConfirmListener(order));
                } else {
                    prepareAndOpen(order);
                }
            } catch (BusinessException e) {
                // An error from any finder shows one exception dialog, and nothing is opened.
                UiHelper.showExceptionDialog(context, R.string.title_hot_sales_invoice, e);
            }
        }
    }
}
