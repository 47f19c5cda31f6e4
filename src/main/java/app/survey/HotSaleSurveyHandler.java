/*
 * Decides whether and how to offer the hot-sale survey for a customer. openSurvey looks up the
 * customer's tour item and the surveys for it and the act type. With no surveys it finishes
 * through the listener. Otherwise it checks the active tour, then shows either a notice dialog or
 * a survey prompt whose text depends on the completion state. handleSurveyClick, when the
 * customer's status check passes, stores the listener as the shared default, starts a visit and
 * then opens CSHotSaleActivity with the act type, customer id and unexecuted flag.
 */
package app.survey;

import app.documents.ui.SurveyDialogHelper;
import app.documents.ui.SurveyListener;
import app.model2.Customer2;
import app.model2.GarlaTo2;
import app.model2.NamedEntry;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;
import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;
import presence.PresenceDurations;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.garlato.hotsale.CSHotSaleActivity;

import java.util.List;

public class HotSaleSurveyHandler extends SurveyDialogHelper {

    private static void startSurvey(final Activity context, final String actType, final Customer2 customer, final boolean unexecuted) {
        final Intent intent = new Intent(context, CSHotSaleActivity.class);
        intent.putExtra("actType", actType);
        // The customer id must be non-null, since longValue is called on it.
        intent.putExtra("customerId", customer.getId().longValue());
        intent.putExtra("IS_UNEXECUTED", unexecuted);

        context.startActivity(intent);
    }

    protected void showSurveyDialog(final Activity activity, final String actType, final Customer2 customer, final boolean unexecuted, final SalesDocument document, final SurveyListener listener, final DialogInterface.OnDismissListener dismissListener, final CompletionState completionState) {

        // An undone survey on a visit that is not unexecuted gets the do-it-now or later prompt,
        // an optional one gets next or the customer survey, and every other case gets the hot-sale
        // do-it-now prompt.
        if (!unexecuted && (completionState == SurveyDialogHelper.CompletionState.UNDONE)) {
            UiHelper.showDismissableDialog(activity, R.string.warn, R.string.cannot_verify_minimum_data, R.string.do_it_now,
                    createClickListener(activity, customer, actType, unexecuted, listener),
                    R.string.do_it_later, createDismissListener(activity), dismissListener);
        } else if (completionState == SurveyDialogHelper.CompletionState.OPTIONAL) {
            UiHelper.showDismissableDialog(activity, R.string.warn, R.string.must_not_do, R.string.next,
                    createClickListener(activity, customer, actType, unexecuted, listener),
                    R.string.customer_survey, createDismissListener(listener), dismissListener);
        } else {
            UiHelper.showDismissableDialog(activity, R.string.warn, R.string.do_it_now_hotsale, R.string.do_it_now,
                    createClickListener(activity, customer, actType, unexecuted, listener),
                    R.string.do_it_later, createDismissListener(activity), dismissListener);
        }

    }

    /**
     * The returned listener only dismisses the dialog.
     */
    public DialogInterface.OnClickListener createDismissListener(final Activity activity) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    @Override
    public void handleSurveyClick(final Activity activity, final Customer2 customer, final String actType, final boolean unexecuted, final SurveyListener listener) {
        if (AppUtils.checkStatus(activity, customer, null)) {
            // Static field, so this listener is what any other reader of
            // SurveyDialogHelper.defaultHelper sees from now on.
            SurveyDialogHelper.defaultHelper = listener;
            // The survey activity is opened only from the callback given to startVisitNoListener.
            PresenceDurations.startVisitNoListener(activity, customer, () -> startSurvey(activity, actType, customer, unexecuted));

        }
    }

    @Override
    public void openSurvey(final Activity activity, final Customer2 customer1, final Boolean mandatory, final String actType, final boolean unexecuted, final SalesDocument document, final SurveyListener defaultListener, final DialogInterface.OnDismissListener dismissListener, final CompletionState completionState) {
        DocumentService2 orderService = ServiceLocator.getDocumentService();

        ServiceOrder serviceOrder = null;
        try {
            // Lookup failures, NullPointerException included, are swallowed, and surveys are then
            // searched with a null tour item id.
            serviceOrder = orderService.getTourItemByCustomer(customer1.getId());
        } catch (BusinessException | NullPointerException e) {
        }

        final List<GarlaTo2> listSurvey = findItemsByType(serviceOrder != null ? serviceOrder.getId() : null, actType);

        // No surveys for this tour item and act type: the listener finishes and no dialog is
        // shown.
        if (listSurvey == null || listSurvey.size() <= 0)
            defaultListener.onFinish();
        else {
            NamedEntry paymentTerm = orderService.getActiveTour();
            // With no active tour, or one whose sort key is 1, 3 or 4, a notice dialog is shown
            // instead of the survey prompt.
            if (paymentTerm == null || paymentTerm.getSortKey().equalsIgnoreCase("1") || paymentTerm.getSortKey().equalsIgnoreCase("4") || paymentTerm.getSortKey().equalsIgnoreCase("3"))
                UiHelper.showDialogWithDismissById(activity, 2131886888, R.string.receivedAccount, dismissListener);
            else
                showSurveyDialog(activity, actType, customer1, unexecuted, document, defaultListener, dismissListener, completionState);
        }
    }
}
