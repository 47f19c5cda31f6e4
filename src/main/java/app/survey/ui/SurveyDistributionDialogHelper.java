package app.survey.ui;

import app.model2.Customer2;
import app.model2.GarlaTo2;
import app.model2.NamedEntry;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;

import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.garlato.distribution.CSDistributionActivity;

import app.documents.ui.SurveyListener;
import app.documents.ui.SurveyDialogHelper;

import presence.PresenceDurations;

import java.util.List;

import app.service.DocumentService2;
import app.sales.ServiceLocator;

/**
 * Opens the distribution survey of a customer (the survey list of CSDistributionActivity), as the
 * order and hot-sale survey helpers open theirs.
 */
public class SurveyDistributionDialogHelper extends SurveyDialogHelper {

    @Override
    public void handleSurveyClick(Activity activity, final Customer2 customer, final String actType,
                                  boolean unexecuted, SurveyListener listener) {
        // Stops when the customer status check fails; the check tells the user itself.
        if (!AppUtils.checkStatus(activity, customer, null)) {
            return;
        }
        defaultHelper = listener;
        // The survey screen opens once the visit has started.
        PresenceDurations.startVisitNoListener(activity, customer,
                () -> startDistributionActivity(activity, actType, customer, unexecuted));
    }

    @Override
    public void openSurvey(Activity activity, Customer2 customer, Boolean checkNode, final String actType,
                           boolean unexecuted, SalesDocument document, SurveyListener listener,
                           DialogInterface.OnDismissListener dismissListener, CompletionState completionState) {
        DocumentService2 service = ServiceLocator.getDocumentService();
        ServiceOrder order = null;
        try {
            order = service.getTourItemByCustomer(customer.getId());
        } catch (BusinessException | NullPointerException ignore) {
        }
        List<GarlaTo2> surveys = findItemsByType(order != null ? order.getId() : null, actType);
        // With no surveys defined, only a notice is shown and the dismiss listener fires when it
        // closes.
        if (surveys == null || surveys.isEmpty()) {
            UiHelper.showDialogWithDismiss(activity, R.string.customer_survey_dialog_title,
                    R.string.customer_survey_dialog_warning_messageing_from_not_define, R.string.ok,
                    (dialog, which) -> dialog.dismiss(), dismissListener);
            return;
        }
        NamedEntry offerStatus = service.getActiveTour();
        // A missing lookup, or sort key "1", "3" or "4", blocks the survey until the offer
        // settings are defined.
        if (offerStatus == null || offerStatus.getSortKey().equalsIgnoreCase("1")
                || offerStatus.getSortKey().equalsIgnoreCase("3")
                || offerStatus.getSortKey().equalsIgnoreCase("4")) {
            UiHelper.showDialogWithDismissById(activity, R.string.msg_permission_title,
                    R.string.msg_define_offer_setting, dismissListener);
        } else {
            handleSurveyClick(activity, customer, actType, unexecuted, listener);
        }
    }

    private static void startDistributionActivity(Activity activity, String actType, Customer2 customer,
                                                  boolean unexecuted) {
        Intent intent = new Intent(activity, CSDistributionActivity.class);
        intent.putExtra("actType", actType);
        intent.putExtra("customerId", customer.getId().longValue());
        intent.putExtra("IS_UNEXECUTED", unexecuted);
        activity.startActivity(intent);
    }
}
