/*
 * Base class for delete actions. Its execute does nothing, so deleting goes through
 * showActionDialog. That method stops when confirmDocument returns false. It then chooses the
 * prompt and a mode byte for createClickListener from the document's status code. Subclasses
 * override performAction to send the actual request.
 */
package app.product.expiry;

import android.app.Activity;

import app.model2.BaseEntity;
import app.service.SaleService;
import app.ui.helpers.UiHelper;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

public abstract class DocumentDeleteAction extends DrataNoActions {

    public DocumentDeleteAction(SaleService salesService, BaseEntity document) {
        super(salesService, document);
    }

    @Override
    public void execute(Activity activity) {
    }

    @Override
    public void showActionDialog(Activity activity) {
        try {
            if (!confirmDocument(activity, document.getId())) {
                return;
            }
            // Status codes 1 and 4, compared ignoring case, get the plain delete prompt with mode
            // 2. Every other code gets the not-transferred prompt with mode 1.
            if (document.getStatus().getCode().equalsIgnoreCase("1")
                    ||document.getStatus().getCode().equalsIgnoreCase("4")) {
                UiHelper.showConfirmDialog(R.string.document_realy_delete,
                        null, createClickListener(activity, (byte) 2), activity);
                return;
            }
            UiHelper.showConfirmDialog(R.string.document_realy_delete_not_transferred,
                    null, createClickListener(activity, (byte) 1), activity);
        } catch (BusinessException e) {
            // A BusinessException raised anywhere in the flow is shown under the save-progress
            // title, and no prompt appears.
            UiHelper.showExceptionDialog(activity,
                    R.string.progress_dialog_save_message, e);
        }
    }
}
