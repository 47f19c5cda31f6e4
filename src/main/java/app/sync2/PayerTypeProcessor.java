/*
 * Downloads the payer types for the current sales office that fall between the stored last sync
 * date and the server's current time, converts them to Tag records and saves them with that time.
 * fetchPage sets toDate and salesOfficeId before it calls buildRequest, which reads both.
 * buildRequest therefore cannot run earlier, or toDate.toString() throws. store hands the same
 * toDate to saveTags. count holds the length of the last response for getProcessedCount.
 */
package app.sync2;

import app.http.ConnectedProcessor;
import app.model2.Account2;
import app.model2.Tag;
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
import com.sg.norsalor.processor.model.PayerType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayerTypeProcessor extends
		ConnectedProcessor<List<Tag>, PayerType[]> {
	private StockService dataService;
	private ServerSession httpService;
	/**
	 * Upper bound of the query window; fetchPage sets it and store reuses it.
	 */
	private Long toDate;
	private int count;
	/**
	 * Server reference of the current office, not its local id; it is used only for the request
	 * header.
	 */
	private Long salesOfficeId;

	public PayerTypeProcessor(Context context, Intent intent) {
		super(context, intent);
		dataService = ServiceLocator.getStockService();
		httpService = app.session.ServiceLocator.getInstance();
	}

	private ApiRequest<PayerType[]> buildRequest() {
		// Lower bound of the window; for example, a stored value of 1000 and a server time of 5000
		// ask for the range 1000 to 5000.
		Long fromDate = dataService.getPayerTypesLastSyncDate();

		ApiRequest<PayerType[]> payerTypeRequest = new ApiRequest<PayerType[]>();
		payerTypeRequest.setParams(ApiRequest.ApiOperation.PayerType);
		payerTypeRequest.setType(PayerType[].class);
		Map<RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();
		// Concatenation turns a null id into the text "null" rather than throwing.
		headers.put(RequestKey.SalesOfficeId, salesOfficeId + "");
		headers.put(RequestKey.FromDate, fromDate.toString());
		headers.put(RequestKey.ToDate, toDate.toString());
		payerTypeRequest.setHeaders(headers);
		return payerTypeRequest;
	}

	@Override
	public PayerType[] fetchPage() throws CommunicationException,
			ServerBizException {
		// Server time, not device time, bounds the window, and the same value is saved in
		// store as the next lower bound, so no change falls between two syncs.
		toDate = httpService.getCurrentTimeMillis();
		Account2 office = SessionManager.getInstance().getCurrentSalesOffice();
		// Read before buildRequest, which puts it in the SalesOfficeId header.
		salesOfficeId = office.getReference();
		ApiRequest<PayerType[]> request = buildRequest();
		PayerType[] fetchedItems = httpService.execute(request);

		count = fetchedItems.length;
		return fetchedItems;
	}

	@Override
	public int getTitleRes() {
		return R.string.payer_types;
	}

	@Override
	public String getTag() {
		return "Receiving payer type data.";
	}

	@Override
	public String getKey() {
		return "PayerTypeProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<String>();
	}

	@Override
	public int getStartRes() {
		return R.string.receive_payer_type_data;
	}

	@Override
	public int getProcessedCount() {
		return count;
	}

	@Override
	public void prepare() throws BusinessException {
		// Clears every stored tag through clearTags before the new items are saved.
		dataService.clearTags();
	}

	@Override
	public List<Tag> convert(PayerType[] items) {
		List<Tag> converted = new ArrayList<Tag>();
		// One Tag per payer type, in array order.
		for (int i = 0; i < items.length; i++) {
			converted.add(items[i].toData());
		}
		return converted;
	}

	@Override
	public void store(List<Tag> items) throws BusinessException {
		// The time from the same run goes with the items, so the saved data and the window bound
		// match.
		dataService.saveTags(items, toDate);
	}
}
