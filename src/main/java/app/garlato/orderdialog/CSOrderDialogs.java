/*
 * Decides, when a customer's order survey is opened, whether to skip it, start it directly or ask
 * first, and launches CSOrderActivity once a visit has started. openSurvey looks up the customer's
 * tour item and its survey items; with none it calls onFinish, otherwise it calls onStart or hands
 * over to showOrderDialog, which picks a prompt from the RegisterOrderWithoutTour setting,
 * isUnexecuted and the completion state. handleSurveyClick stores the listener in the shared
 * static SurveyDialogHelper.defaultHelper before starting the visit.
 */
package app.garlato.orderdialog;

import app.model2.Customer2;
import app.model2.GarlaTo2;
import app.model2.NamedEntry;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;

import app.util.UserSession;

import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.garlato.order.CSOrderActivity;

import app.documents.ui.SurveyDialogHelper;
import app.documents.ui.SurveyListener;

import presence.PresenceDurations;

import java.util.List;

import app.sales.ServiceLocator;
import app.service.DocumentService2;

public class CSOrderDialogs extends SurveyDialogHelper {

    /**
     * CSOrderActivity receives the action type, customer id and IS_UNEXECUTED extras;
     * customer.getId() must be non-null, as it is unboxed here.
     */
    private static void startOrderActivity(Activity activity, String actType, Customer2 customer,
                                           boolean isUnexecuted) {
        Intent intent = new Intent(activity, CSOrderActivity.class);
        intent.putExtra("actType", actType);
        intent.putExtra("customerId", customer.getId().longValue());
        intent.putExtra("IS_UNEXECUTED", isUnexecuted);
        activity.startActivity(intent);
    }

    /**
     * Calls sListener.onStart when the later button is pressed.
     */
    private DialogInterface.OnClickListener createPostponeListener(final Context context,
                                                                   final SurveyListener sListener) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sListener.onStart();
            }
        };
    }

    public DialogInterface.OnClickListener createDismissListener(final Activity activity) {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        };
    }

    /**
     * The dialog is picked in order: postponable prompt, plain yes/no prompt, retry prompt for an
     * optional survey, and a prompt to fill in the survey before a not-executed reason. Nothing is
     * shown when sListener is null.
     */
    protected void showOrderDialog(final Activity activity, final String actType, final Customer2 customer,
                                   final boolean isUnexecuted, SalesDocument discountProject, final SurveyListener sListener,
                                   DialogInterface.OnDismissListener dismissListener, CompletionState completionState) {

        // If the setting can't be read, an error dialog is shown and prOptional stays false, so
        // the flow falls through to the plain yes/no or later branches.
        Boolean prOptional = false;
        try {
            prOptional = ServiceLocator.getSettingsService().checkSettingValue("RegisterOrderWithoutTour",
                    UserSession.getInstance().getCurrentUser().getId());
        } catch (BusinessException exc) {
            UiHelper.showExceptionDialog(activity, R.string.error_dialog_title, exc);
        }
        if (sListener != null) {
            if (prOptional && !isUnexecuted && completionState == CompletionState.UNDONE) {
                UiHelper
                        .showDismissableDialog(activity, R.string.survey_order, R.string.order_survey_title,
                                R.string.yes, createClickListener(activity, customer, actType, isUnexecuted, sListener),
                                R.string.later, createPostponeListener(activity, sListener), dismissListener);
            } else if (!isUnexecuted && completionState == CompletionState.UNDONE) {
                UiHelper
                        .showDismissableDialog(activity, R.string.survey_order, R.string.order_survey_title,
                                R.string.yes, createClickListener(activity, customer, actType, isUnexecuted, sListener),
                                R.string.no, createDismissListener(activity), dismissListener);
            } else if (completionState == CompletionState.OPTIONAL) {
                UiHelper
                        .showDismissableDialog(activity, R.string.survey_order, R.string.order_survey_title_optional,
                                R.string.try_again, createClickListener(activity, customer, actType, isUnexecuted, sListener),
                                R.string.back, createDismissListener(sListener), dismissListener);
            } else {
                UiHelper
                        .showDismissableDialog(activity, R.string.survey_order, R.string.order_survey_completed,
                                R.string.yes, createClickListener(activity, customer, actType, isUnexecuted, sListener),
                                R.string.no, createDismissListener(activity), dismissListener);
            }
        }
    }

    @Override
    public void handleSurveyClick(final Activity activity, final Customer2 customer, final String actType,
                                  boolean isUnexecuted, SurveyListener sListener) {

        // AppUtils.checkStatus gates the whole flow; when it returns false no listener is stored
        // and no visit starts.
        if (!AppUtils.checkStatus(activity, customer, null)) {
            return;
        }

        // Static and shared by every SurveyDialogHelper, so a later click replaces the listener an
        // earlier one set.
        SurveyDialogHelper.defaultHelper = sListener;

        // The activity is started from the callback, so only once PresenceDurations has begun the
        // visit.
        PresenceDurations.startVisitNoListener(activity, customer, () -> startOrderActivity(activity, actType, customer, isUnexecuted));
    }

    @Override
    public void openSurvey(final Activity activity, final Customer2 customer, final Boolean isDiscountable,
                           final String actType, final boolean isUnexecuted, final SalesDocument discountProject, SurveyListener sListener,
                           DialogInterface.OnDismissListener dismissListener, CompletionState completion) {

        DocumentService2 docServ = ServiceLocator.getDocumentService();

        // Any failure to find the tour item, a NullPointerException included, leaves order null,
        // and the survey items are then looked up with a null id.
        ServiceOrder order = null;
        try {
            order = docServ.getTourItemByCustomer(customer.getId());
        } catch (BusinessException | NullPointerException e) {
            order = null;
        }

        List<GarlaTo2> garlaToList2 = findItemsByType(order != null ? order.getId() : null, actType);
        if (garlaToList2 != null && garlaToList2.size() > 0) {
            NamedEntry activeTour = docServ.getActiveTour();
            // withTour is true only with an active tour whose sort key, compared without case, is
            // none of "1", "3" or "4"; getSortKey must not return null.
            boolean withTour = activeTour != null && !activeTour.getSortKey().equalsIgnoreCase("1") && !activeTour.getSortKey().equalsIgnoreCase("4") && !activeTour.getSortKey().equalsIgnoreCase("3");
            // Without such a tour an executed visit starts the survey at once; sListener is called
            // directly here, so unlike showOrderDialog this method needs it non-null.
            if (withTour || isUnexecuted) {
                showOrderDialog(activity, actType, customer, isUnexecuted, discountProject, sListener, dismissListener, completion);
            } else {
                sListener.onStart();
            }
        } else {
            sListener.onFinish();
        }
    }
}
