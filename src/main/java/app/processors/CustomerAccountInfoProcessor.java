/*
 * Fetches one account info record for the customer named by the CUSTOMER_SRV_PK intent extra, in
 * the current sales office, and saves it as a single sales document. fetchPage sends the request,
 * convert maps the record and attaches the stored customer found by that server key, and store
 * saves the result. getProcessedCount reports 1 for every run.
 */
package app.processors;

import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.AccountInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import app.http.ConnectedProcessor;
import app.sales.ServiceLocator;
import app.model2.SalesDocument2;
import app.service.AttachmentService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

public class CustomerAccountInfoProcessor extends
		ConnectedProcessor<SalesDocument2, AccountInfo> {

	protected Long customerSrvPk;
	private ServerSession service = ServerSessionProvider.getInstance();
	protected AttachmentService repository = ServiceLocator.getAttachmentService();

	public CustomerAccountInfoProcessor(Context context, Intent intent) {
		super(context, intent);
		// If the extra is missing, the key is -1, and that value is sent unchanged as the customer
		// id and used for the customer lookup.
		customerSrvPk = intent.getLongExtra("CUSTOMER_SRV_PK", -1L);
	}

	private ApiRequest<AccountInfo> createAccountInfoRequest() {

		ApiRequest<AccountInfo> request = new ApiRequest<AccountInfo>();
		Map<RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();
		// The sales office is read from the session each time a request is built, so a change of
		// office between runs is picked up.
		Long salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice().getId();
		headers.put(RequestKey.SalesOfficeId, salesOfficeId.toString());
		headers.put(RequestKey.CustomerId, "" + customerSrvPk);

		request.setParams(ApiOperation.GetAccountInfo);

		request.setHeaders(headers);
		request.setType(AccountInfo.class);
		return request;
	}

	@Override
	public AccountInfo fetchPage() throws CommunicationException,
			ServerBizException {
		ApiRequest<AccountInfo> request = createAccountInfoRequest();
		return service.execute(request);
	}

	@Override
	public int getTitleRes() {
		return R.string.fetch_account_info;
	}

	@Override
	public String getTag() {
		return "Receiving AccountInfo Data.";
	}

	@Override
	public String getKey() {
		return "AccountInfoProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<String>();
	}

	@Override
	public int getStartRes() {
		return R.string.fetching_account_info_data;
	}

	@Override
	public int getProcessedCount() {
		return 1;
	}

	@Override
	public void prepare() {
	}

	@Override
	public SalesDocument2 convert(AccountInfo accInfo) {
		try {
			// toData and the customer lookup sit in one try block. Any exception from either,
			// including BusinessException, is wrapped in RuntimeException, so unlike the list
			// processor no document is quietly skipped.
			SalesDocument2 salesDocument = accInfo.toData();
			salesDocument.setCustomer(repository.getCustomerBySrvPk(customerSrvPk, false));
			return salesDocument;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void store(SalesDocument2 salesDocument) throws BusinessException {
		// Saves one document through the repository's single-document save, not the list save.
		repository.saveSalesDocument(salesDocument);
	}
}
