/*
 * Deletes a SalesDocument through a REST request: the constructor binds the DrataNoActions base to
 * the PelriVo service, isAllowed permits every activity, and performAction sends the delete
 * request for the given entity.
 */
package app.calc;

import app.product.expiry.DrataNoActions;
import app.sales.ServiceLocator;
import app.model2.BaseEntity;
import app.model2.SalesDocument;

import android.app.Activity;
import android.content.Intent;

import com.sg.norsalor.cl.http.rest.RestServiceController;

public class DeletePelriVoAction extends DrataNoActions {

	public DeletePelriVoAction(SalesDocument drataNo) {
		super(ServiceLocator.getPelriVoService(), drataNo);
	}

	@Override
	public void execute(Activity activity) {

	}

	@Override
	protected boolean isAllowed(Activity activity) {
		return true;
	}

	@Override
	protected void performAction(Activity activity, BaseEntity entity) {
		Intent intent = new Intent();
		// The entity's guid identifies the document in the request; the two flags ask for progress
		// and confirm dialogs, and no callback is passed.
		intent.putExtra("SALES_DOC_GUID", entity.getGuid());
		intent.putExtra("SHOW_PROGRESS_DIALOG", true);
		intent.putExtra("SHOW_CONFIRM_DIALOG", true);

		RestServiceController.getInstance().sendRequest(activity, "DELETE_RETURN_PERMIT_REQUEST_DATA", intent,
				null);

	}

}
