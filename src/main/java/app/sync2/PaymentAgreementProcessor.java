/*
 * Downloads payment agreements for the current sales office that fall between the stored last sync
 * date and the server's current time, maps each to a Profile and saves them through saveKinds with
 * that time. fetchPage first reads server time into toDate and the office reference into
 * salesOfficeId. Only then does it call buildRequest, which reads both fields, so buildRequest
 * cannot run earlier. store reuses the same toDate. count keeps the length of the last response
 * for getProcessedCount.
 */
package app.sync2;

import app.http.ConnectedProcessor;
import app.model2.Account2;
import app.model2.Profile;
import app.network.ApiRequest;
import app.network.ApiRequest.RequestKey;
import app.sales.ServiceLocator;
import app.service.StockService;
import app.session.ServerSession;
import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.PaymentAgreement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentAgreementProcessor extends
		ConnectedProcessor<List<Profile>, PaymentAgreement[]> {
	private StockService dataService;
	private ServerSession httpService;
	/**
	 * Upper bound of the window, taken from the server in fetchPage and passed to saveKinds in
	 * store.
	 */
	private Long toDate;
	private int count;
	/**
	 * Office reference for the header, filled in by fetchPage.
	 */
	private Long salesOfficeId;

	public PaymentAgreementProcessor(Context context, Intent intent) {
		super(context, intent);
		dataService = ServiceLocator.getStockService();
		httpService = app.session.ServiceLocator.getInstance();
	}

	private ApiRequest<PaymentAgreement[]> buildRequest() {
		// For example, a stored date of 1000 and a server time of 5000 produce FromDate 1000 and
		// ToDate 5000.
		Long fromDate = dataService.getPaymentAgreementsLastSyncDate();
		ApiRequest<PaymentAgreement[]> paymentAgreementRequest = new ApiRequest<PaymentAgreement[]>();
		paymentAgreementRequest.setParams(ApiRequest.ApiOperation.PaymentAgreements);
		paymentAgreementRequest.setType(PaymentAgreement[].class);
		Map<RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();
		// A null reference becomes the text "null" here instead of throwing.
		headers.put(RequestKey.SalesOfficeId, salesOfficeId + "");
		headers.put(RequestKey.FromDate, fromDate.toString());
		headers.put(RequestKey.ToDate, toDate.toString());
		paymentAgreementRequest.setHeaders(headers);
		return paymentAgreementRequest;
	}

	@Override
	public PaymentAgreement[] fetchPage() throws CommunicationException,
			ServerBizException {
		// Server time, not device time, so the bound matches the server's clock; it must be set
		// before buildRequest reads it.
		toDate = httpService.getCurrentTimeMillis();
		Account2 office = SessionManager.getInstance().getCurrentSalesOffice();
		// Uses the server-side reference rather than the local id.
		salesOfficeId = office.getReference();
		ApiRequest<PaymentAgreement[]> request = buildRequest();
		PaymentAgreement[] fetchedItems = httpService.execute(request);

		count = fetchedItems.length;
		return fetchedItems;
	}

	@Override
	public int getTitleRes() {
		return R.string.paymentAgreement;
	}

	@Override
	public String getTag() {
		return "Receiving settlemnt mothod data.";
	}

	@Override
	public String getKey() {
		return "PaymentAgreementProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<String>();
	}

	@Override
	public int getStartRes() {
		return R.string.receiving_payment_agreemen_fail;
	}

	@Override
	public int getProcessedCount() {
		return count;
	}

	@Override
	public void prepare() throws BusinessException {
		// Clears the stored kinds so that store rebuilds them from this response.
		dataService.clearKinds();
	}

	@Override
	public List<Profile> convert(PaymentAgreement[] items) {
		List<Profile> converted = new ArrayList<Profile>();
		// One Profile per agreement, in array order; an empty response gives an empty list.
		for (int i = 0; i < items.length; i++) {
			converted.add(items[i].toData());
		}
		return converted;
	}

	@Override
	public void store(List<Profile> items) throws BusinessException {
		// Saves the items together with the toDate that bounded the request.
		dataService.saveKinds(items, toDate);
	}
}
