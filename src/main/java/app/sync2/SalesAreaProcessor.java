/*
 * Downloads sales areas for the current sales office that fall between that office's last sync
 * date and the server's current time. It maps each area to a ContactLink and saves them with that
 * time and the office id. Two ids are used: the local office id in organizationId keys the sync
 * date lookup and the save, while the header reads the office reference straight from the session.
 * fetchPage sets toDate and organizationId before buildRequest reads them. count keeps the length
 * of the last response.
 */
package app.sync2;

import app.http.ConnectedProcessor;
import app.model2.ContactLink;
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
import com.sg.norsalor.processor.model.SalesArea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesAreaProcessor extends
		ConnectedProcessor<List<ContactLink>, SalesArea[]> {
	private StockService dataService;
	private ServerSession httpService;
	private Long toDate;
	/**
	 * Local id of the current office; fetchPage sets it and buildRequest and store read it.
	 */
	private Long organizationId;
	private int count;

	public SalesAreaProcessor(Context context, Intent intent) {
		super(context, intent);
		dataService = ServiceLocator.getStockService();
		httpService = app.session.ServiceLocator.getInstance();
	}

	private ApiRequest<SalesArea[]> buildRequest() {
		// The sync date is looked up per office, so organizationId must already be set.
		Long fromDate = dataService.getSalesAreasLastSyncDate(organizationId);

		ApiRequest<SalesArea[]> request = new ApiRequest<SalesArea[]>();
		request.setParams(ApiRequest.ApiOperation.SalesArea);
		request.setType(SalesArea[].class);
		Map<RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();
		// The header takes the server reference, read again from the session rather than from
		// organizationId.
		headers.put(RequestKey.SalesOfficeId, String.valueOf(SessionManager
				.getInstance().getCurrentSalesOffice().getReference()));
		headers.put(RequestKey.FromDate, fromDate.toString());
		headers.put(RequestKey.ToDate, toDate.toString());
		request.setHeaders(headers);
		return request;
	}

	@Override
	public SalesArea[] fetchPage() throws CommunicationException,
			ServerBizException {
		toDate = httpService.getCurrentTimeMillis();
		// The same id is passed to saveContactLinks, so the saved rows match the sync date lookup.
		organizationId = SessionManager.getInstance()
				.getCurrentSalesOfficeId();
		ApiRequest<SalesArea[]> request = buildRequest();
		SalesArea[] fetchedItems = httpService.execute(request);
		count = fetchedItems.length;
		return fetchedItems;
	}

	@Override
	public int getTitleRes() {
		return R.string.saleArea;
	}

	@Override
	public String getTag() {
		return "Receiving sales area data failed.";
	}

	@Override
	public String getKey() {
		return "SalesAreaProcessor";		
	}

	@Override
	public List<String> getRequiredStatuses() {
		return null;
	}

	@Override
	public int getStartRes() {
		return R.string.receive_sell_area;
	}

	@Override
	public int getProcessedCount() {
		return count;
	}

	@Override
	public void prepare() throws BusinessException {
		// Clears the stored contact links before the response is saved.
		dataService.clearContactLinks();
	}

	@Override
	public List<ContactLink> convert(SalesArea[] items) {
		List<ContactLink> converted = new ArrayList<ContactLink>();
		for (int i = 0; i < items.length; i++) {
			// One ContactLink per sales area, in array order.
			converted.add(items[i].toData());
		}
		return converted;
	}

	@Override
	public void store(List<ContactLink> items) throws BusinessException {
		// Saved with this run's toDate and the same office id used for the lookup.
		dataService.saveContactLinks(items, toDate, organizationId);
	}
}
