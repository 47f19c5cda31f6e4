/*
 * Hosts the customer picker fragment and turns a picked customer into the action selected by the
 * SALES_DOC_TYPE extra. Each action starts with AppUtils.checkStatus. Depending on the action, it
 * then applies a broker permission check, an active-tour check (a tour whose sort key is "0") and
 * a survey completion check. A refusal shows a message carrying the onDismiss listener, which in
 * onInvoiceUpdated puts the picker back. Accepted actions mostly begin a visit through
 * PresenceDurations.startVisit and launch the document screen from its callback. userManager
 * supplies the tour and receipt lookups shared by several actions.
 */
package com.sg.norsalor.ui.customerlist;

import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.Settings2;
import app.sync.ActivityType;

import app.ui.helpers.AppUtils;
import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.invoice.ui.DialogHost;
import com.sg.norsalor.ui.autoreceipt.AutoReceiptActivity;
import com.sg.norsalor.ui.receipt.UnplannedReceiptActivity;
import app.invoice.ui.InvoiceChangeListener;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.map.common.MapProvider;
import com.sg.norsalor.ui.map.EditCustomerAddressMapActivity;
import com.sg.norsalor.ui.map.EditCustomerAddressMapIrActivity;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.container.delivery.DeliveryLanriMexActivity;
import com.sg.norsalor.ui.container.returndoc.ReturnLanriMexActivity;
import com.sg.norsalor.ui.quickdocgenerator.QuickDocGeneratorHelper;
import com.sg.norsalor.ui.salesdoceditor.hsi.HotSalesInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;
import com.sg.norsalor.ui.salesdoceditor.ri.ReturnInvoiceActivity;
import com.sg.norsalor.ui.salesdoceditor.rpr.PelriVoRequestActivity;

import app.documents.ui.SurveyDialogHelper;
import app.documents.ui.SurveyListener;
import ui.survey.GarlaToLauncher;
import app.survey.HotSaleSurveyHandler;
import app.garlato.orderdialog.CSOrderDialogs;
import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.order4.OrderRegistrationChecker;
import app.tour.DistributionGuard;
import app.dratano.list.ThemeManager;
import presence.PresenceDurations;
import showcase.GuideConfig;
import showcase.GuideHelper;

public class CustomerListActivity extends BaseActivity implements DialogHost, InvoiceChangeListener {

    @Override
    public int getTitleRes() {
        return R.string.customer_list;
    }

    /**
     * Reassigned by showConfirmDialog, showShareDialog and showSyncDialog to the survey handler
     * each one needs. showStartDialog, run later from a visit callback, uses whatever this field
     * holds at that time.
     */
    private SurveyDialogHelper presenter;

    /**
     * Created lazily by getGuide, so every caller shares one instance.
     */
    Guide guide;
    private OrderRegistrationChecker tourChecker = new OrderRegistrationChecker();

    /**
     * If the tour entry cannot be created, the error is shown and no receipt screen opens.
     * Otherwise AutoReceiptActivity starts with only the customer id.
     */
    private void startAutoReceipt(Customer2 customer2) {
        try {
            // A customer off the tour joins it as an unplanned call before his receipts are made (they go under its
            // receipt activity, as the unplanned receipt's do); the visit begun with him (kept aside) is its visit.
            if (!userManager.hasTourItem(customer2.getId()))
                PresenceDurations.commitTempDuration(this, userManager.createServiceOrder(customer2.getId(), ServiceLocator
                        .getStockService().findAddress("ACTIVITY_TYPE", ActivityType.Receipt.getLookupCode())).getId(), customer2.getId());
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(this, R.string.error, e);
            return;
        }
        Intent intent = AutoReceiptActivity.Companion.newIntent(this, customer2.getId(), null , null);
        startActivity(intent);
    }

    /**
     * As a field initializer, this is assigned during construction, before onCreate or any action
     * reads it.
     */
    DocumentService2 userManager = ServiceLocator.getDocumentService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentLayout inflates the layout, so the inflated views
        // use it.
        setTheme(ThemeManager.currentTheme().getResource());
        setContentLayout(R.layout.customer_list, true);

    }

    /** The picker (CustomerListFragment) fills the list; it closes itself once a customer is picked. */
    @Override
    protected void onResume() {
        super.onResume();
        // The "customers" tag must match the one used in showCustomerList. Checking it on every
        // resume re-adds the picker after it was removed, without stacking a second copy.
        if (getSupportFragmentManager().findFragmentByTag("customers") == null)
            showCustomerList(null);
    }

    /**
     * The unused DialogInterface parameter lets this method serve as an OnDismissListener through
     * a method reference. Using replace keeps at most one fragment in the host.
     */
    private void showCustomerList(DialogInterface dialog) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.customer_list_host, CustomerListFragment.newInstance(), "customers").commit();
    }

    /**
     * The picked customer goes to the action of the document type the list was opened for
     * ("SALES_DOC_TYPE", as the main menu and UiHelper pass it); a refused action shows the list again.
     */
    @Override
    public void onInvoiceUpdated(Customer2 customer) {
        DialogInterface.OnDismissListener onDismiss = this::showCustomerList;
        // A missing extra reads as 0 and, like any unlisted type, does nothing. Example: type 19
        // goes to showCancelDialog, whose visit callback starts DeliveryLanriMexActivity with type
        // 19 again.
        switch (getIntent().getIntExtra("SALES_DOC_TYPE", 0)) {
            case 1: showSyncDialog(customer, onDismiss); break;
            case 2: showErrorDialog(customer, onDismiss); break;
            case 3: showShareDialog(customer, onDismiss); break;
            case 6: showDeleteDialog(customer, onDismiss); break;
            case 9: showWarningDialog(customer, onDismiss); break;
            case 18: showPrintDialog(customer, onDismiss); break;
            case 19: showCancelDialog(customer, onDismiss); break;
            case 20: showSaveDialog(customer, onDismiss); break;
        }
    }

    /**
     * Survey "7" gates this action. When its state is DONE, only a message is shown and no visit
     * starts. Otherwise a visit begins and the survey opens from its callback.
     */
    @Override
    public void showConfirmDialog(@NonNull Customer2 customer2,
                                  DialogInterface.OnDismissListener onDismiss) {
        if (!AppUtils.checkStatus(this, customer2, onDismiss))
            return;

        presenter = new GarlaToLauncher();
        SurveyDialogHelper.CompletionState state = presenter.getCompletionState(
                customer2.getId(), "7", false);

        if (state == SurveyDialogHelper.CompletionState.DONE) {
            UiHelper.createDialogWithDismiss(this, 2131886549, R.string.message_start_before, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, onDismiss);
        } else {

            PresenceDurations.startVisit(this, customer2, onDismiss,
                    () -> showStartDialog(customer2, onDismiss, state));
        }
    }

    /**
     * Receives the completion state read before the visit started, and relies on the presenter set
     * by showConfirmDialog.
     */
    private void showStartDialog(Customer2 customer2, DialogInterface.OnDismissListener onDismiss,
                                 SurveyDialogHelper.CompletionState state) {
        presenter.openSurvey(this, customer2, Boolean.FALSE, "7", false, null, null, onDismiss, state);
    }

    @Override
    public void showErrorDialog(@NonNull Customer2 customer2,
                                DialogInterface.OnDismissListener onDismiss) {
        if (!AppUtils.checkStatus(this, customer2, onDismiss))
            return;

        // A receipt needs an active tour with sort key "0" and a customer allowed to have one. A
        // null tour leads to the not-available message.
        NamedEntry entry = this.userManager.getActiveTour();
        if (entry != null && entry.getSortKey().equals("0")) {
            if (!this.userManager.canHaveReceipt(customer2.getId())) {
                UiHelper.showDialogWithDismissById(this, 2131887896,
                        R.string.message_on_user_cant_have_receipt, onDismiss);
                return;
            }
            PresenceDurations.startVisit(this, customer2, onDismiss, () -> startAutoReceipt(customer2));
        } else {
            UiHelper.showDialogWithDismissById(this, R.string.title_sales_doc,
                    R.string.menu_not_available_message, onDismiss);
        }
    }

    /**
     * Only the status check applies here. No visit is started and onDismiss is not called on
     * success, so the picker returns through onResume.
     */
    @Override
    public void showWarningDialog(@NonNull Customer2 customer2,
                                  DialogInterface.OnDismissListener onDismiss) {
        if (!AppUtils.checkStatus(this, customer2, onDismiss))
            return;

        Intent intent = new Intent(this, PelriVoRequestActivity.class);
        intent.putExtra("CUSTOMER_DATA", customer2);
        startActivity(intent);
    }

    /**
     * Uses the same tour gate as showErrorDialog but skips the receipt permission check; the
     * unplanned receipt is flagged IS_FROM_TOUR.
     */
    @Override
    public void showInfoDialog(@NonNull Customer2 customer2,
                               DialogInterface.OnDismissListener onDismiss) {
        if (!AppUtils.checkStatus(this, customer2, onDismiss))
            return;

        NamedEntry entry = userManager.getActiveTour();
        if (entry != null && entry.getSortKey().equals("0")) {
            PresenceDurations.startVisit(this, customer2, onDismiss, () -> openUnplannedReceipt(customer2));
        } else {
            UiHelper.showDialogWithDismissById(this, R.string.title_sales_doc,
                    R.string.menu_not_available_message, onDismiss);
        }
    }

    private void openUnplannedReceipt(Customer2 customer2) {
        Intent intent = new Intent(this, UnplannedReceiptActivity.class);
        intent.putExtra("CUSTOMER_DATA", customer2);
        intent.putExtra("IS_FROM_TOUR", true);
        startActivity(intent);
    }

    @Override
    public void showDeleteDialog(@NonNull Customer2 customer2,
                                 DialogInterface.OnDismissListener onDismiss) {
        if (!AppUtils.checkStatus(this, customer2, onDismiss))
            return;

        // Broker permission is checked before the tour, so a disallowed broker sees that message
        // even when no tour is active.
        if (!DistributionGuard.isBrokerAllowed(this, customer2)) {
            UiHelper.showDialogWithDismissById(this, R.string.firstTime,
                    R.string.OntimeBroker, onDismiss);
            return;
        }

        NamedEntry entry = userManager.getActiveTour();
        if (entry != null && entry.getSortKey().equals("0")) {
            PresenceDurations.startVisit(this, customer2, onDismiss, () -> openReturnInvoice(customer2));
        } else {
            UiHelper.showDialogWithDismissById(
                    this,
                    2131887976,
                    R.string.return_invoice_for_customer_without_permit_robot_not_allowed,
                    onDismiss);
        }
    }

    private void openReturnInvoice(Customer2 customer2) {
        Intent intent = new Intent(CustomerListActivity.this, ReturnInvoiceActivity.class);
        intent.putExtra("CUSTOMER_DATA", customer2);
        startActivity(intent);
    }

    /**
     * Only the status check guards this path; there is no broker or tour check before the visit.
     */
    @Override
    public void showSaveDialog(@NonNull Customer2 customer2,
                               DialogInterface.OnDismissListener onDismiss) {
        if (!AppUtils.checkStatus(this, customer2, onDismiss))
            return;

        PresenceDurations.startVisit(this, customer2, onDismiss,
                () -> startReturnContainerFromList(customer2));
    }

    private void startReturnContainerFromList(Customer2 customer2) {
        startReturnLanriMex(customer2);
    }

    @Override
    public Guide getGuide() {
        if (guide == null) {
            guide = new Guide(this, "customer list activity", 9);
        }
        return guide;
    }


    /**
     * Each toolbar view that exists gets a guide step, with positions 0 to 3; absent views are
     * skipped. The guide is started even if no step was added.
     */
    @Override
    public void onMenuAddedToToolbar() {
        super.onMenuAddedToToolbar();
        View imageView = findCachedView(R.id.sales_doc);
        findCachedView(2131361867);
        View container_doc = findCachedView(R.id.container_doc);
        View printPacket = findCachedView(R.id.printPacket);
        View mapPacket = findCachedView(R.id.mapPacket);
        if (imageView != null) {
            GuideHelper.show(getGuide(), imageView, R.string.sales_doc_guide, new GuideConfig.Builder().setPosition(0).setShape(0).build());
        }

        if (container_doc != null) {
            GuideHelper.show(getGuide(), container_doc, R.string.container_doc_guide, new GuideConfig.Builder().setPosition(1).setShape(0).build());
        }

        if (printPacket != null) {
            GuideHelper.show(getGuide(), printPacket, R.string.print_packet_guide, new GuideConfig.Builder().setPosition(2).setShape(0).build());
        }

        if (mapPacket != null) {
            GuideHelper.show(getGuide(), mapPacket, R.string.map_packet_guide, new GuideConfig.Builder().setPosition(3).setShape(0).build());
        }

        getGuide().start();
    }


    /**
     * No visit is started here; the quick document dialog takes over the onDismiss listener.
     */
    @Override
    public void showPrintDialog(Customer2 customer2, DialogInterface.OnDismissListener onDismiss) {
        if (!AppUtils.checkStatus(this, customer2, onDismiss))
            return;

        QuickDocGeneratorHelper.showQuickDocDialog(customer2, this, onDismiss);
    }

    public void startDeliveryLanriMex(Customer2 customer) {
        Intent intent = new Intent(this, DeliveryLanriMexActivity.class);
        intent.putExtra("CUSTOMER_DATA", customer);
        // Type 19 is passed on, the same type that routes to showCancelDialog in onInvoiceUpdated.
        intent.putExtra("SALES_DOC_TYPE", 19);
        startActivity(intent);
    }

    public void startReturnLanriMex(Customer2 customer) {
        Intent intent = new Intent(this, ReturnLanriMexActivity.class);
        intent.putExtra("CUSTOMER_DATA", customer);
        // Type 20 is passed on, the same type that routes to showSaveDialog.
        intent.putExtra("SALES_DOC_TYPE", 20);
        startActivity(intent);
    }

    private void startDeliveryFromList(Customer2 customer2) {
        startDeliveryLanriMex(customer2);
    }

    public void startEditCustomerAddress(Customer2 customer2) {

        // Only the first stored address is edited, so the customer must have at least one address.
        Settings2 settingsData = customer2.getAddresses().get(0);
        // Both map screens receive the same three extras; the configured map provider only decides
        // which one opens.
        if (PelriVoSettings.getMapServerProvider() == MapProvider.MapIR) {
            Intent intent = new Intent(this, EditCustomerAddressMapIrActivity.class);
            intent.putExtra("CUSTOMER_ADDRESS_DATA", settingsData);
            intent.putExtra("CUSTOMER_DATA", customer2);
            intent.putExtra("SAVE_IN_DB",true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, EditCustomerAddressMapActivity.class);
            intent.putExtra("CUSTOMER_ADDRESS_DATA", settingsData);
            intent.putExtra("CUSTOMER_DATA", customer2);
            intent.putExtra("SAVE_IN_DB",true);
            startActivity(intent);
        }

    }

    @Override
    public void showShareDialog(@NonNull final Customer2 customer2,
                                DialogInterface.OnDismissListener onDismiss) {
        if (!AppUtils.checkStatus(this, customer2, onDismiss))
            return;

        // As in showDeleteDialog, broker permission is checked before the active tour.
        if (!DistributionGuard.isBrokerAllowed(this, customer2)) {
            UiHelper.showDialogWithDismissById(this, R.string.firstTime,
                    R.string.OntimeBroker, onDismiss);
            return;
        }

        presenter = new HotSaleSurveyHandler();
        NamedEntry entry = userManager.getActiveTour();
        if (entry != null && entry.getSortKey().equals("0")) {
            final SurveyDialogHelper.CompletionState state = presenter.getCompletionState(
                    customer2.getId(), "2", false);
            // When survey "2" is DONE, the visit starts before the hot sales invoice opens.
            // Otherwise the survey opens first, and its onFinish launches the invoice directly,
            // not through startVisit.
            if (state == SurveyDialogHelper.CompletionState.DONE) {
                PresenceDurations.startVisit(this, customer2, onDismiss, () -> openHotSalesInvoice(customer2));
            } else {
                presenter.openSurvey(this, customer2, false,
                        "2", false, null,
                        new SurveyListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {
                                Intent intent = new Intent(CustomerListActivity.this, HotSalesInvoiceActivity.class);
                                intent.putExtra("CUSTOMER_DATA", customer2);
                                CustomerListActivity.this.startActivity(intent);
                            }
                        }, onDismiss, state);
            }

        } else {
            // The refusal message here differs from the not-available text used by the receipt
            // actions.
            UiHelper.showDialogWithDismissById(this, R.string.title_sales_doc,
                    2131887970, onDismiss);
        }
    }

    private void openHotSalesInvoice(Customer2 customer2) {
        Intent intent = new Intent(CustomerListActivity.this, HotSalesInvoiceActivity.class);
        intent.putExtra("CUSTOMER_DATA", customer2);
        startActivity(intent);
    }

    /**
     * Unlike the receipt and return-invoice actions, this one has no active-tour check;
     * TourCustomerListActivity overrides it to add one.
     */
    @Override
    public void showSyncDialog(@NonNull final Customer2 customer2,
                               DialogInterface.OnDismissListener onDismiss) {
        if (!AppUtils.checkStatus(this, customer2, onDismiss))
            return;

        presenter = new CSOrderDialogs();
        try {
            if (tourChecker.isWithoutTourAllowed()) {
                final SurveyDialogHelper.CompletionState orderActivityState = presenter.getCompletionState(
                        customer2.getId(), "1", false);
                if (orderActivityState == SurveyDialogHelper.CompletionState.DONE) {

                    PresenceDurations.startVisit(this, customer2, onDismiss, () -> openOrder(customer2));

                } else {
                    // The listener opens the order in both callbacks: onStart adds
                    // FORCE_OUT_OF_TOUR and onFinish does not.
                    presenter.openSurvey(this, customer2, false,
                            "1", false, null,
                            new SurveyListener() {
                                @Override
                                public void onStart() {
                                    Intent intent = new Intent(CustomerListActivity.this,
                                            OrderActivity.class);
                                    intent.putExtra("CUSTOMER_DATA", customer2);
                                    intent.putExtra("FORCE_OUT_OF_TOUR", true);
                                    startActivity(intent);
                                }

                                @Override
                                public void onFinish() {
                                    Intent intent = new Intent(CustomerListActivity.this,
                                            OrderActivity.class);
                                    intent.putExtra("CUSTOMER_DATA", customer2);
                                    startActivity(intent);
                                }
                            }, onDismiss, orderActivityState);
                }
            } else {
                // showRegistrationMessage takes no listener, so onDismiss is called here directly.
                // It gets a null dialog, which showCustomerList ignores.
                tourChecker.showRegistrationMessage(this);
                if (onDismiss != null)
                    onDismiss.onDismiss(null);
            }
        } catch (BusinessException e) {
            // A BusinessException from the tour check or the survey calls is shown with onDismiss
            // attached.
            UiHelper.showDismissMessageDialog(this, R.string.title_order_sales_doc,
                    e.getUserMessage(this), onDismiss);
        }
    }



    private void openOrder(Customer2 customer2) {
        Intent intent = new Intent(CustomerListActivity.this, OrderActivity.class);
        intent.putExtra("CUSTOMER_DATA", customer2);
        startActivity(intent);
    }

    /**
     * Broker permission gates the delivery, but there is no active-tour check before the visit
     * starts.
     */
    @Override
    public void showCancelDialog(@NonNull Customer2 customer2,
                                 DialogInterface.OnDismissListener onDismiss) {
        if (!AppUtils.checkStatus(this, customer2, onDismiss))
            return;

        if (!DistributionGuard.isBrokerAllowed(this, customer2)) {
            UiHelper.showDialogWithDismissById(this, R.string.firstTime,
                    R.string.OntimeBroker, onDismiss);
            return;
        }

        PresenceDurations.startVisit(this, customer2, onDismiss,
                () -> startDeliveryFromList(customer2));

    }
}
