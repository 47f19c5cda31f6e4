/*
 * Opens the order editor from a stored invoice, either for the invoice's own customer or, as a
 * copy, for another customer. Both entry points first set the target customer and copy flag; then
 * checkBeforeOrder consults isWithoutTourAllowed, the sales-office limit and the flagged lines.
 * When lines are flagged, the warning dialog's confirm button continues the flow; otherwise
 * opening happens directly. Opening loads the customer's addresses, starts a visit and only in its
 * callback launches OrderActivity with the order id, customer, out-of-tour and copy extras.
 */
package app.association.ui;

import app.model2.Customer2;
import app.model2.Order4;

import app.order4.OrderRegistrationChecker;

import presence.PresenceDurations;

import app.sales.ServiceLocator;

import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;

import java.util.List;

public class OrderLauncher {

    private Context context;
    private DrataNoChecker checker;
    private OrderRegistrationChecker orderStateChecker;
    private Customer2 targetCustomer;
    /**
     * Each public entry point sets targetCustomer and targetCopy before checking, and the confirm
     * listener copies them when it is built.
     */
    private boolean targetCopy;

    public OrderLauncher(Context context) {
        this.context = context;
        this.checker = new DrataNoChecker(context);
        this.orderStateChecker = new OrderRegistrationChecker();
    }

    private void openOrder(Long orderId, Customer2 customer, boolean isOutOfTour, boolean isCopy) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra("LATEST_INVOICES_ID", orderId);
        intent.putExtra("IS_FROM_CUSTOMER_ACCOUNT", true);
        intent.putExtra("CUSTOMER_DATA", customer);
        intent.putExtra("FORCE_OUT_OF_TOUR", isOutOfTour);
        intent.putExtra("COPY_ITEMS_PROC", isCopy);
        intent.putExtra("SNACK_BAR_MESSAGE", context.getString(R.string.mt_doc_generate_success));
        context.startActivity(intent);
    }

    /**
     * Confirming after the item warning opens for the customer and with the copy flag the caller
     * asked for.
     */
    private DialogInterface.OnClickListener createConfirmListener(Order4 order, boolean isOutOfTour) {
        // These are copied into finals when the dialog is built, so a later call that resets the
        // fields does not change what an already shown dialog opens.
        final Customer2 customer = targetCustomer;
        final boolean isCopy = targetCopy;
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null target, as set by orderInvoice, falls back to the invoice's own customer.
                prepareAndOpen(customer != null ? customer : order.getCategory(), order.getId(), isOutOfTour, isCopy);
            }
        };
    }

    private void prepareAndOpen(Customer2 customer, Long orderId, boolean isOutOfTour, boolean isCopy) {
        customer.setAddresses(ServiceLocator.getAttachmentService().listSettings(customer.getId()));
        PresenceDurations.startVisitNoListener((Activity) context, customer,
                () -> openOrder(orderId, customer, isOutOfTour, isCopy));
    }

    private boolean checkBeforeOrder(Order4 order, boolean isOutOfTour) {
        try {
            // When this returns false, only the registration message is shown and the method
            // returns false.
            if (orderStateChecker.isWithoutTourAllowed()) {
                if (checker.passesLimitCheck(order, R.string.order4_title)) {
                    try {
                        List<Integer> items = checker.findItemIdsWithStock(order);
                        List<Integer> filterItems = checker.findItemIdsByStock(order, items);
                        List<Integer> closedItems = checker.findItemIdsByFlag(order, items);
                        List<Integer> statusItems = checker.findItemIdsByStatus(order, items);
                        items.addAll(filterItems);
                        items.addAll(closedItems);
                        items.addAll(statusItems);

                        if (items.size() > 0) {
                            checker.showItemsDialog(items, order, R.string.visit, createConfirmListener(order, isOutOfTour));
                            // False here does not mean the order is refused; opening is left to
                            // the dialog's confirm button.
                            return false;
                        } else
                            return true;
                    } catch (BusinessException e) {
                        UiHelper.showExceptionDialog(context, R.string.order4_title, e);
                    }
                }
            } else {
                orderStateChecker.showRegistrationMessage(context);
            }
        } catch (BusinessException e) {
            // Reached by failures outside the inner try, such as from isWithoutTourAllowed or
            // showRegistrationMessage, and reported as a network error.
            UiHelper.showErrorDialog(context, R.string.error_orders, R.string.network_error);
        }
        return false;
    }

    public void orderInvoice(Order4 order, boolean isOutOfTour) {
        // Reset so that a confirm listener built during this call opens the invoice's own customer
        // without the copy flag.
        targetCustomer = null;
        targetCopy = false;
        if (checkBeforeOrder(order, isOutOfTour)) {
            prepareAndOpen(order.getCategory(), order.getId(), isOutOfTour, false);
        }
    }

    public void orderInvoiceWithCustomer(Order4 order, boolean isOutOfTour, Customer2 customer) {
        targetCustomer = customer;
        targetCopy = true;
        if (checkBeforeOrder(order, isOutOfTour)) {
            prepareAndOpen(customer, order.getId(), isOutOfTour, true);
        }
    }
}
