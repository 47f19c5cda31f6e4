/*
 * Starts a survey for a customer only after checking that surveys of the requested type exist and
 * that the active tour allows it. openSurvey finds the customer's tour item and loads matching
 * surveys through the inherited findItemsByType. It shows a warning dialog when there are none, or
 * a permission dialog when the tour blocks it. Otherwise handleSurveyClick checks the customer's
 * status, keeps the listener in the inherited defaultHelper field and begins a visit whose
 * callback opens CSGarlaToActivity.
 */
package ui.survey;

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
import com.sg.norsalor.ui.garlato.garlato.CSGarlaToActivity;

import app.documents.ui.SurveyListener;
import app.documents.ui.SurveyDialogHelper;

import presence.PresenceDurations;

import java.util.List;

import app.service.DocumentService2;
import app.service.DocumentRepository;
import app.sales.ServiceLocator;

public class GarlaToLauncher extends SurveyDialogHelper {

    @Override
    public List<GarlaTo2> findItems(String keyPrefix, Boolean status, Long surveyId) {
        // Stays null if listOpenDocuments throws BusinessException, so callers get null rather
        // than an empty list and must check for it.
        List<GarlaTo2> records = null;
        DocumentRepository repository = ServiceLocator.getDocumentRepository();
        try {
            records = repository.listOpenDocuments();
        } catch (BusinessException ignore) {
        }
        return records;
    }

    @Override
    public List<Long> findItemIds(String keyPrefix, Boolean status, Long surveyId) {
        List<Long> ids = null;
        DocumentRepository repository = ServiceLocator.getDocumentRepository();
        try {
            ids = repository.listIds();
        } catch (BusinessException ignore) {
        }
        return ids;
    }

    @Override
    public void handleSurveyClick(Activity activity, final Customer2 customer2,
                                  final String KEY_DIALOG, boolean isUnexecutedSurvey,
                                  SurveyListener surveyListener){
        final Activity finalActivity = activity;
        // When AppUtils.checkStatus rejects the customer, no listener is stored and no visit
        // starts.
        if(!AppUtils.checkStatus(activity, customer2, null))return;
        defaultHelper = surveyListener;
        // The activity is not opened here; it launches only when PresenceDurations runs the
        // callback given to startVisitNoListener.
        PresenceDurations.startVisitNoListener(activity, customer2, ()->startGarlaToActivity(finalActivity, KEY_DIALOG, customer2, isUnexecutedSurvey));
    }

    @Override
    public void openSurvey(Activity activity, Customer2 customer2, Boolean checkNode, final String KEY_DIALOG, boolean isUnexecutedSurvey, SalesDocument drataNo, SurveyListener surveyListener, DialogInterface.OnDismissListener onDismissListener, CompletionState completionState) {
        DocumentService2 service = ServiceLocator.getDocumentService();
        ServiceOrder doc = null;
        try {
            // A BusinessException, or a NullPointerException such as one from a null customer2,
            // leaves doc null, and findItemsByType is then called with a null id.
            doc = service.getTourItemByCustomer(customer2.getId());
        } catch (BusinessException | NullPointerException ignore) {
        }
        List<GarlaTo2> surveyList = findItemsByType(doc != null ? doc.getId() : null, KEY_DIALOG);
        // size() is never negative, so this is an empty-list test.
        if (surveyList == null || surveyList.size() <= 0) {
            UiHelper.showDialogWithDismiss(activity, R.string.customer_survey_dialog_title,
                    R.string.customer_survey_dialog_warning_messageing_from_not_define, R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    }, onDismissListener);
        } else {
            NamedEntry registerOfferStatusLookUp = service.getActiveTour();
            // A missing active tour, or one whose sort key is "1", "3" or "4" (compared ignoring
            // case), gets the permission dialog instead of the survey.
            if (registerOfferStatusLookUp == null ||
                    registerOfferStatusLookUp.getSortKey().equalsIgnoreCase("1")
                    || registerOfferStatusLookUp.getSortKey().equalsIgnoreCase("4")
                    || registerOfferStatusLookUp.getSortKey().equalsIgnoreCase("3")) {
                UiHelper.showDialogWithDismissById(activity, R.string.msg_permission_title,
                        R.string.msg_define_offer_setting, onDismissListener);
            } else
                handleSurveyClick(activity, customer2, KEY_DIALOG, isUnexecutedSurvey, surveyListener);
        }

    }

    private static void startGarlaToActivity(Activity activity, String KEY_DIALOG, Customer2 customer2, boolean isUnexecutedSurvey) {
        Intent intent = new Intent(activity, CSGarlaToActivity.class);
        intent.putExtra("actType", KEY_DIALOG);
        // longValue() unboxes the id, so a customer without an id throws NullPointerException
        // here; the extra is stored as a primitive long under "customerId".
        intent.putExtra("customerId", customer2.getId().longValue());
        intent.putExtra("IS_UNEXECUTED", isUnexecutedSurvey);
        activity.startActivity(intent);
    }
}
