/*
 * Downloads plants for the current sales office that fall between that office's last plant sync
 * date and the server's current time. It expands each plant into one or more Document4 records and
 * saves them under the office's local id. Two office ids are in play: the request header carries
 * the office reference passed to buildRequest, while the sync date lookup and store use the local
 * id in officeId. fetchPage sets toDate and officeId before buildRequest reads them.
 * getRequiredStatuses lists a single key, "CorporationProcessor".
 */
package app.sync2;

import app.http.ConnectedProcessor;
import app.model2.Account2;
import app.model2.Document4;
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
import com.sg.norsalor.processor.model.Plant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlantProcessor extends
		ConnectedProcessor<List<Document4>, Plant[]> {
	private ServerSession httpService;
	private StockService dataService;
	/**
	 * Upper bound of the window, shared by the request and store.
	 */
	private Long toDate;
	private int count;
	/**
	 * Local office id; fetchPage fills it and both buildRequest and store read it.
	 */
	private Long officeId;

	public PlantProcessor(Context context, Intent intent) {
		super(context, intent);
		httpService = app.session.ServiceLocator.getInstance();
		dataService = ServiceLocator.getStockService();
	}

	private ApiRequest<Plant[]> buildRequest(Long salesOfficeId) {
		// The lower bound is looked up by the officeId field, not by the salesOfficeId parameter,
		// so the field must already be set.
		Long fromDate = dataService.getPlantsLastSyncDate(officeId);
		ApiRequest<Plant[]> request = new ApiRequest<Plant[]>();
		Map<RequestKey, String> headers = new HashMap<RequestKey, String>();
		headers.put(RequestKey.FromDate, fromDate.toString());
		headers.put(RequestKey.ToDate, toDate.toString());
		// String.valueOf of a null Long gives the text "null" rather than throwing.
		headers.put(RequestKey.SalesOfficeId, String.valueOf(salesOfficeId));
		request.setHeaders(headers);
		request.setParams(ApiRequest.ApiOperation.Plant);
		request.setType(Plant[].class);
		return request;
	}

	@Override
	public Plant[] fetchPage() throws CommunicationException,
			ServerBizException {
		// Server time, taken before buildRequest because the ToDate header reads it.
		toDate = httpService.getCurrentTimeMillis();
		Account2 office = SessionManager.getInstance().getCurrentSalesOffice();
		// The local id, distinct from the reference sent in the header; store uses the same
		// id.
		officeId = office.getId();
		ApiRequest<Plant[]> request = buildRequest(office.getReference());
		Plant[] fetchedItems = httpService.execute(request);

		count = fetchedItems.length;
		return fetchedItems;
	}

	@Override
	public int getTitleRes() {
		return R.string.plants;
	}

	@Override
	public String getTag() {
		return "Receiving Plants Data.";
	}

	@Override
	public String getKey() {
		return "PlantProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		List<String> requiredStatuses = new ArrayList<String>();
		// Uses the same string that processor's getKey would return, for example
		// "CorporationProcessor".
		requiredStatuses.add("CorporationProcessor");
		return requiredStatuses;
	}

	@Override
	public int getStartRes() {
		return R.string.receiving_plants_data;
	}

	@Override
	public int getProcessedCount() {
		return count;
	}

	@Override
	public void prepare() throws BusinessException {
		// Order is kept: markOfficePlantLinksDeleted runs before removePlantsSyncDate.
		dataService.markOfficePlantLinksDeleted();
		dataService.removePlantsSyncDate();
	}

	@Override
	public List<Document4> convert(Plant[] items) {
		List<Document4> converted = new ArrayList<Document4>();
		for (int i = 0; i < items.length; i++) {
			// addAll because toData returns several records per plant; for example, plants giving
			// 2 and 3 records produce a list of 5.
			converted.addAll(items[i].toData());
		}
		return converted;
	}

	@Override
	public void store(List<Document4> items) throws BusinessException {
		// Saved under the local officeId with the same toDate that bounded the request.
		dataService.savePlants(officeId, items, toDate);
	}
}
