/*
 * Fetches the current sales office's regional divisions page by page and converts each to an
 * AutoCompleteItem. Each request asks for 2000 records starting at the base class's page offset.
 * The items are saved for the current account. There is no date window: prepare clears the
 * account's regional divisions, and the pages then refill them. The office reference identifies
 * the request, while the current account id keys both the clear and the save. fetchPage keeps no
 * state between pages and rebuilds each request from the session and the current offset.
 */
package app.sync2;

import app.http.PagedHttpProcessor;
import app.model2.Account2;
import app.model2.AutoCompleteItem;
import app.network.ApiRequest;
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
import com.sg.norsalor.processor.model.RegionalDivision;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionalDivisionProcessor
		extends
		PagedHttpProcessor<List<AutoCompleteItem>, List<RegionalDivision>> {

	private ServerSession httpService;
	protected StockService dataService;

	public RegionalDivisionProcessor(Context context, Intent intent) {
		super(context, intent);
		httpService = app.session.ServiceLocator.getInstance();
		dataService = ServiceLocator.getStockService();
	}

	private ApiRequest<RegionalDivision[]> buildRequest() {

		ApiRequest<RegionalDivision[]> request = new ApiRequest<RegionalDivision[]>();
		Map<ApiRequest.RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();
		Account2 account = SessionManager.getInstance().getCurrentSalesOffice();
		// Server reference of the office, sent under the id key.
		Long salesOfficeId = account.getReference();

		headers.put(ApiRequest.RequestKey.id, salesOfficeId.toString());
		headers.put(ApiRequest.RequestKey.FromIndex, String
				.valueOf(getPageOffset()));
		// Fixed page size; for example, at page offset 4000 the headers carry FromIndex 4000 and
		// RecordCount 2000.
		headers.put(ApiRequest.RequestKey.RecordCount, String
				.valueOf(2000));
		request.setHeaders(headers);
		request.setParams(ApiRequest.ApiOperation.getRegionalDivisions);
		request.setType(RegionalDivision[].class);
		return request;
	}

	@Override
	public List<AutoCompleteItem> convert(List<RegionalDivision> items) {
		List<AutoCompleteItem> autoCompleteItems = new ArrayList<AutoCompleteItem>();
		for (RegionalDivision regionalDivision : items) {
			autoCompleteItems.add(regionalDivision.toData());
		}
		return autoCompleteItems;
	}

	@Override
	public void store(List<AutoCompleteItem> items)
			throws BusinessException {
		// Read at save time from the same session source that prepare uses, so cleared and saved
		// rows belong to one account.
		Long accountId = SessionManager.getInstance().getCurrentAccountId();
		dataService.saveAutoCompleteItems(accountId, items);
	}

	@Override
	public List<RegionalDivision> fetchPage() throws CommunicationException,
			ServerBizException {
		ApiRequest<RegionalDivision[]> request = buildRequest();
		RegionalDivision[] divisions = httpService.execute(request);
		// A fixed-size list view over the response array.
		return Arrays.asList(divisions);
	}

	@Override
	public void onFinished() {
	}

	@Override
	public int getTitleRes() {
		return R.string.region;
	}

	@Override
	public String getTag() {
		return "Receiving data failed.";
	}

	@Override
	public String getKey() {
		return "RegionalDivisionProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return null;
	}

	@Override
	public int getStartRes() {
		return R.string.receive_regional_divisions;
	}

	@Override
	public void prepare() throws BusinessException {
		// Clears the divisions of the current account before the pages are saved.
		Long accountId = SessionManager.getInstance().getCurrentAccountId();
		dataService.clearRegionalDivisions(accountId);
	}
}
