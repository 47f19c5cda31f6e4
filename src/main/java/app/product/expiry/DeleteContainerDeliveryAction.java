/*
 * Deletes a container delivery document by sending one REST request, built on the sales service
 * from the service locator. The delete prompt and flow come from DocumentDeleteAction; this class
 * only overrides performAction.
 */
package app.product.expiry;

import android.app.Activity;
import android.content.Intent;

import app.model2.BaseEntity;
import app.sales.ServiceLocator;

import com.sg.norsalor.cl.http.rest.RestServiceController;

public class DeleteContainerDeliveryAction extends DocumentDeleteAction {

    public DeleteContainerDeliveryAction(BaseEntity document) {
        super(ServiceLocator.getSaleService(), document);

    }

    @Override
    protected void performAction(Activity activity, BaseEntity document) {
        // The request names the document by its GUID under CONTAINER_DOC_GUID and asks the
        // controller to show progress and confirmation dialogs; no callback is passed.
        Intent requestIntent = new Intent();
        requestIntent.putExtra("CONTAINER_DOC_GUID", document.getGuid());
        requestIntent.putExtra("SHOW_PROGRESS_DIALOG", true);
        requestIntent.putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(
                activity, "ACTION_TYPE_DELETE_CONTAINER_DELIVERY_DOCUMENT",
                requestIntent, null);
    }
}
