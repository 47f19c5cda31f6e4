/*
 * Base for sending one sales document's id to the server, with the operation chosen by each
 * subclass through getRequestType. Before sending, it sets the document's SENDING_SALES_DOC_TYPE
 * value to "5", and it sets that value to "2" after a server error. After success it reloads the
 * document to build the result intent.
 */
package app.processor2;

import app.http.CoaAwareProcessor;
import app.model2.BaseEntity;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.service.SaleService;
import app.session.ServerSession;
import app.session.ServiceLocator;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.DocId;

import java.util.ArrayList;
import java.util.List;

public abstract class DrataNoSendProcessor extends CoaAwareProcessor<String, DocId, Void> {
	/**
	 * docId and docService are not assigned in this class, so a subclass has to set them before
	 * loadInput runs.
	 */
	protected String docId;
	protected BaseEntity drataNo;
	protected SaleService docService;
	private boolean deleted;
	private ServerSession sender;

	public DrataNoSendProcessor(Context context, Intent intent) {
		super(context, intent);
		sender = ServiceLocator.getInstance();
	}

	public abstract ApiOperation getRequestType();

	@Override
	public Intent createResultIntent() {
		// No intent is produced when the document can no longer be found by its code.
		if (drataNo != null) {
			Intent intent = new Intent();
			intent.putExtra("SALES_DOC_DELETED", deleted);
			intent.putExtra("SALES_DOC_ID", drataNo.getId());
			intent.putExtra("SALES_DOC_SRV_PK",
					drataNo.getServerPk());
			return intent;
		}
		return null;
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList();
	}

	@Override
	public void onServerError(String error) throws BusinessException {
		super.onServerError(error);
		this.docService.setClientNames(this.docId, "SENDING_SALES_DOC_TYPE",
				"2");
	}

	public ServerSession getSender() {
		return sender;
	}

	@Override
	public String loadInput() {
		docService.setClientNames(docId, "SENDING_SALES_DOC_TYPE", "5");
		return docId;
	}

	@Override
	public boolean validateResult(Void data) throws BusinessException {
		drataNo = docService.findClientByCode(docId, false);
		deleted = docService.checkClientCode(docId, false);
		return true;
	}

	@Override
	public Void sendRequest(DocId request) {
		ApiRequest apiRequest = new ApiRequest();
		apiRequest.setParams(this.getRequestType());
		apiRequest.setBody(request);
		// The reply body is discarded; success is signalled only by the call returning.
		this.getSender().executeAs(apiRequest, Void.class);
		return null;
	}
}
