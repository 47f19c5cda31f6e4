/*
 * Static helpers for the container quick-document flow. Three methods save, load and clear a
 * RelatedDocIds object stored as JSON under one key in a private SharedPreferences file.
 * showQuickDocDialog first checks the customer's status and broker permission. It then gathers
 * container documents from the customer's parent assignments, looked up with the codes "8" and
 * "9". If there are none, it opens the generator activity; otherwise it shows
 * LanriMexSelectorDialog with the list. Both paths pass the customer under "CUSTOMER_DATA", which
 * the dialog reads back in onCreate.
 */
package lanrimex;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Customer2;
import app.model2.OrderGroupData;

import app.sales.ServiceLocator;

import app.tour.DistributionGuard;

import app.ui.helpers.AppUtils;
import helpers.DialogHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.quickdocgenerator.container.ContainerQuickDocGeneratorActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContainerQuickDocHelper {

    /**
     * Both names are public and non-final, so a caller that changes them moves where the save,
     * load and clear methods all read and write.
     */
    public static String prefsFileName = "ContainerQuickDocGeneratorSharedPrefsRelatedDocs";
    public static String relatedDocsKey = "ContainerQuickDocGeneratorRelatedDocs";

    public static void saveRelatedDocs(Activity activity, RelatedDocIds relatedDocs) {

        SharedPreferences prefs = activity.getSharedPreferences(prefsFileName, activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(relatedDocs);
        editor.putString(relatedDocsKey, json);

        // commit writes synchronously before returning, so a loadRelatedDocs call right after sees
        // the new value.
        editor.commit();
    }

    public static RelatedDocIds loadRelatedDocs(Activity activity) {

        SharedPreferences prefs = activity.getSharedPreferences(prefsFileName, activity.MODE_PRIVATE);
        Gson gson = new Gson();
        // A missing key defaults to "", which the check below treats the same as absent. Callers
        // therefore get null both when nothing was saved and after clearRelatedDocs.
        String json = prefs.getString(relatedDocsKey, "");

        if (json != null && !json.isEmpty()) {

            // Gson fills firstValue and secondValue from the JSON by field name.
            RelatedDocIds relatedDocs = (RelatedDocIds) gson.fromJson(json, RelatedDocIds.class);

            return relatedDocs;
        } else {
            return null;
        }
    }

    public static void showQuickDocDialog(FragmentActivity activity, Customer2 customer) {

        // Returns without doing anything further when AppUtils.checkStatus reports false.
        if (!AppUtils.checkStatus(activity, customer, null))
            return;

        if (!DistributionGuard.isBrokerAllowed(activity, customer)) {
            DialogHelper.showErrorDialog(activity, R.string.txt_warning, R.string.txt_permission_denied);
            return;
        }

        List<OrderGroupData> containerDocs = new ArrayList<>();

        try {
            // Both lookups pass the customer id, a type code and true. Documents from the first
            // assignment are placed before those from the second in containerDocs.
            Assignment2 findCustomerRequestParentAssignment = ServiceLocator.getInstance().findParentAssignment(customer.getId(), "8", true);
            Assignment2 returingLanriMexRequestParentAssignment = ServiceLocator.getInstance().findParentAssignment(customer.getId(), "9", true);


            if (findCustomerRequestParentAssignment != null) {

                for (BaseEntity file : findCustomerRequestParentAssignment.getFiles()) {
                    // Each file is cast to OrderGroupData. A ClassCastException here is not a
                    // BusinessException, so the catch below does not handle it.
                    containerDocs.add((OrderGroupData) file);
                }
            }

            if (returingLanriMexRequestParentAssignment != null) {
                for (BaseEntity file : returingLanriMexRequestParentAssignment.getFiles()) {
                    containerDocs.add((OrderGroupData) file);
                }
            }

        } catch (BusinessException e) {
            // A BusinessException from either lookup shows its message and stops, so no screen
            // opens even if the first lookup already added documents.
            DialogHelper.showSimpleMessageDialog(activity, R.string.txt_failure, e.getErrorMessage(activity));
            return;
        }
        //If Customer does not has saved Container Doc then direct to quick doc generator form for create;
        if (containerDocs.isEmpty()) {
            Intent intent = new Intent(activity, ContainerQuickDocGeneratorActivity.class);
            intent.putExtra("CUSTOMER_DATA", customer);
            activity.startActivity(intent);
        } else {

            LanriMexSelectorDialog selectorFragment = new LanriMexSelectorDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("CUSTOMER_DATA", customer);
            // The ArrayList is cast to Serializable so the bundle can carry it; the dialog reads
            // it back under "CONTAINER_DOC_LIST".
            bundle.putSerializable("CONTAINER_DOC_LIST", (Serializable) containerDocs);
            selectorFragment.setArguments(bundle);
            selectorFragment.showIn(activity.getSupportFragmentManager());
        }
    }

    public static void clearRelatedDocs(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(prefsFileName, activity.MODE_PRIVATE);
        // Removing the key makes later loadRelatedDocs calls return null. commit applies the
        // removal before returning.
        prefs.edit().remove(relatedDocsKey).commit();
    }
}
