/*
 * Deletes a container return document, following the same request flow as the container delivery
 * deletion but with the return action type. It is built on the container return service rather
 * than the sales service. It overrides findLinkedDocument so that the linked record is read from
 * the reloaded document's visit activity.
 */
package app.product.expiry;

import android.app.Activity;
import android.content.Intent;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.sales.ServiceLocator;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;

public class DeleteContainerReturnAction extends DocumentDeleteAction {

    public DeleteContainerReturnAction(BaseEntity document) {
        super(ServiceLocator.getContainerReturnService(), document);

    }

    /**
     * A container return's linked assignment is its visit's activity, as its service loads the document (an
     * OrderGroupData, no SalesDocument).
     */
    @Override
    protected Assignment2 findLinkedDocument(Long docId) throws BusinessException {
        // The document is loaded with the flags false, true, and its tour item activity is
        // returned unchanged.
        return salesService.findClientForUpdate(docId, false, true).getTourItemActivity();
    }

    @Override
    protected void performAction(Activity activity, BaseEntity document) {
        // The extras match the delivery deletion; only the action type names the return document.
        Intent requestIntent = new Intent();
        requestIntent.putExtra("CONTAINER_DOC_GUID", document.getGuid());
        requestIntent.putExtra("SHOW_PROGRESS_DIALOG", true);
        requestIntent.putExtra("SHOW_CONFIRM_DIALOG", true);
        RestServiceController.getInstance().sendRequest(
                activity, "ACTION_TYPE_DELETE_CONTAINER_RETURN_DOCUMENT",
                requestIntent, null);
    }
}
