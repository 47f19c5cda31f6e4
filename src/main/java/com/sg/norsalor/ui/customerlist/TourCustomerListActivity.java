/*
 * Restricts the order action to active tours by overriding only showSyncDialog; every other action
 * is inherited. The override checks that the active tour has sort key "0" and then runs the same
 * survey and visit flow as the parent. It keeps its own presenter and tour checker because the
 * parent's fields are private. A failed tour check shows its own message with onDismiss. A
 * BusinessException is shown through showExceptionDialog, which is not given the listener.
 */
package com.sg.norsalor.ui.customerlist;

import app.model2.Customer2;
import app.model2.NamedEntry;

import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.salesdoceditor.order.OrderActivity;

import app.documents.ui.SurveyDialogHelper;
import app.documents.ui.SurveyListener;
import app.sales.ServiceLocator;
import app.order4.OrderRegistrationChecker;
import app.garlato.orderdialog.CSOrderDialogs;
import presence.PresenceDurations;

public class TourCustomerListActivity extends CustomerListActivity{

    @Override
    public int getTitleRes() {
        return R.string.customer_list;
    }

    /**
     * Kept separate from the parent's private presenter field, which this class cannot reach.
     */
    private SurveyDialogHelper presenter2;

    private OrderRegistrationChecker tourChecker2 = new OrderRegistrationChecker();

    @Override
    public void showSyncDialog(@NonNull final Customer2 customer2,
                               DialogInterface.OnDismissListener onDismiss) {
        if (!AppUtils.checkStatus(this, customer2, onDismiss))
            return;

        presenter2 = new CSOrderDialogs();
        try {
            // The tour check wraps the parent's order flow. With no active tour, or a sort key
            // other than "0", only a message is shown.
            NamedEntry userEntry = ServiceLocator.getDocumentService().getActiveTour();
            if (userEntry != null && userEntry.getSortKey().equals("0")) {
                if (tourChecker2.isWithoutTourAllowed()) {
                    final SurveyDialogHelper.CompletionState orderActivityState =
                            presenter2.getCompletionState(customer2.getId(),
                                    "1", false);
                    if (orderActivityState == SurveyDialogHelper.CompletionState.DONE) {
                        PresenceDurations.startVisit(this, customer2, onDismiss, () -> openOrderActivity(customer2));

                    } else {
                        // As in the parent, onStart opens the order with FORCE_OUT_OF_TOUR and
                        // onFinish opens it without that flag.
                        presenter2.openSurvey(this, customer2, Boolean.FALSE, "1",
                                false, null, new SurveyListener() {
                                    @Override
                                    public void onStart() {
                                        Intent intent = new Intent(TourCustomerListActivity.this,
                                                OrderActivity.class);
                                        intent.putExtra("CUSTOMER_DATA", customer2);
                                        intent.putExtra("FORCE_OUT_OF_TOUR", true);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onFinish() {
                                        Intent intent = new Intent(TourCustomerListActivity.this,
                                                OrderActivity.class);
                                        intent.putExtra("CUSTOMER_DATA", customer2);
                                        startActivity(intent);
                                    }
                                }, onDismiss, orderActivityState);
                    }
                } else {
                    tourChecker2.showRegistrationMessage(this);
                    // Called directly because showRegistrationMessage takes no listener.
                    if (onDismiss != null)
                        onDismiss.onDismiss(null);
                }
            } else {
                UiHelper.showDialogWithDismissById(this, 2131887973,
                        2131887972, onDismiss);
            }
        } catch (BusinessException e) {
            // Unlike the parent, this error dialog gets no onDismiss, so the listener is not
            // invoked on this path.
            UiHelper.showExceptionDialog(this, 2131888048, e);
        }

    }

    /**
     * Mirrors the parent's private openOrder, which this subclass cannot call.
     */
    private void openOrderActivity(Customer2 customer2){
        Intent intent = new Intent(TourCustomerListActivity.this, OrderActivity.class);
        intent.putExtra("CUSTOMER_DATA", customer2);
        startActivity(intent);
    }

}
