/*
 * Downloads sales types for the current sales office that fall between the stored last sync date
 * and the server's current time. It maps each type to a SalesArea2 and saves them with that time.
 * fetchPage sets toDate and the office reference in salesOfficeId before buildRequest reads both,
 * so buildRequest cannot run earlier. store reuses the same toDate. prepare clears the stored
 * sales areas. count keeps the length of the last response for getProcessedCount.
 */
package app.sync2;

import app.http.ConnectedProcessor;
import app.model2.Account2;
import app.model2.SalesArea2;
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
import com.sg.norsalor.processor.model.SalesType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesTypeProcessor extends
		ConnectedProcessor<List<SalesArea2>, SalesType[]> {
	private StockService dataService;
	private ServerSession httpService;
	/**
	 * Upper bound of the window, used by both the request and store.
	 */
	private Long toDate;
	/**
	 * Server reference of the office, used only for the header.
	 */
	private Long salesOfficeId;
	private int count;

	public SalesTypeProcessor(Context context, Intent intent) {
		super(context, intent);
		dataService = ServiceLocator.getStockService();
		httpService = app.session.ServiceLocator.getInstance();
	}

	private ApiRequest<SalesType[]> buildRequest() {
		// For example, a stored date of 1000 and a server time of 5000 give FromDate 1000 and
		// ToDate 5000.
		Long fromDate = dataService.getSalesTypesLastSyncDate();
		ApiRequest<SalesType[]> request = new ApiRequest<SalesType[]>();
		request.setParams(ApiRequest.ApiOperation.SalesType);
		request.setType(SalesType[].class);
		Map<RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();
		// A null reference becomes the text "null" here rather than throwing.
		headers.put(RequestKey.SalesOfficeId, salesOfficeId + "");
		headers.put(RequestKey.FromDate, fromDate.toString());
		headers.put(RequestKey.ToDate, toDate.toString());
		request.setHeaders(headers);
		return request;
	}

	@Override
	public SalesType[] fetchPage() throws CommunicationException,
			ServerBizException {
		// Server time, set before buildRequest reads it for ToDate.
		toDate = httpService.getCurrentTimeMillis();
		Account2 office = SessionManager.getInstance().getCurrentSalesOffice();
		// Read before buildRequest, which places it in the SalesOfficeId header.
		salesOfficeId = office.getReference();
		ApiRequest<SalesType[]> request = buildRequest();
		SalesType[] fetchedItems = httpService.execute(request);

		count = fetchedItems.length;
		return fetchedItems;
	}

	@Override
	public int getTitleRes() {
		return R.string.salesTypes;
	}

	@Override
	public String getTag() {
		return "Receiving sales type data.";
	}

	@Override
	public String getKey() {
		return "SalesTypeProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<String>();
	}

	@Override
	public int getStartRes() {
		return R.string.receive_sales_type;
	}

	@Override
	public int getProcessedCount() {
		return count;
	}

	@Override
	public void prepare() throws BusinessException {
		// Clears the stored sales areas before the new ones are saved.
		dataService.clearSalesAreas();
	}

	@Override
	public List<SalesArea2> convert(SalesType[] items) {
		List<SalesArea2> converted = new ArrayList<SalesArea2>();
		for (int i = 0; i < items.length; i++) {
			// One SalesArea2 per sales type, in array order; an empty response gives an empty
			// list.
			converted.add(items[i].toData());
		}
		return converted;
	}

	@Override
	public void store(List<SalesArea2> items) throws BusinessException {
		// The toDate that bounded the request is saved along with the items.
		dataService.saveSalesAreas(items, toDate);
	}
}
