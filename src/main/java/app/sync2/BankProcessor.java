/*
 * Pulls bank data from the server for a window that runs from the stored bank sync date up to the
 * server's current time, turns each Bank into a SelectableItem3 and saves the list together with
 * that time. fetchPage takes syncTime before buildRequest reads it for the ToDate header, and
 * store passes the same value to saveSelectableItems, so store relies on fetchPage having run on
 * the same instance. prepare clears the stored selectable items, and bankCount keeps the size of
 * the last fetched array for getProcessedCount.
 */
package app.sync2;

import com.sg.norsalor.R;
import android.content.Context;
import android.content.Intent;

import app.http.ConnectedProcessor;
import app.model2.SelectableItem3;
import app.network.ApiRequest;
import app.sales.ServiceLocator;
import app.service.StockService;
import app.session.ServerSession;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.Bank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankProcessor extends ConnectedProcessor<
		List<SelectableItem3>,
		Bank[]> {

	private StockService repository = ServiceLocator
			.getStockService();
	private ServerSession httpService = app.session.ServiceLocator.getInstance();
	/**
	 * Server time taken in fetchPage and null until then, so buildRequest and store both need
	 * fetchPage to run first.
	 */
	private Long syncTime;
	private int bankCount;

	public BankProcessor(final Context context, Intent intent) {
		super(context,intent);
	}

	private ApiRequest<Bank[]> buildRequest() {
		// Start of the window; a null stored date throws on toString below.
		Long fromDate = repository.getBanksLastSyncDate();
		ApiRequest<Bank[]> request = new ApiRequest<Bank[]>();
		request.setParams(ApiRequest.ApiOperation.Banks);
		request.setType(Bank[].class);
		Map<app.network.ApiRequest.RequestKey, String> params = new HashMap<app.network.ApiRequest.RequestKey, String>();
		params.put(ApiRequest.RequestKey.FromDate, fromDate.toString());
		params.put(ApiRequest.RequestKey.ToDate, syncTime.toString());
		request.setHeaders(params);
		return request;
	}

	@Override
	public Bank[] fetchPage() throws CommunicationException, ServerBizException {
		// Must be set before buildRequest, which reads syncTime for the ToDate header; the same
		// value is later passed to saveSelectableItems.
		syncTime = httpService.getCurrentTimeMillis();
		//receiving entities
		ApiRequest<Bank[]> request = buildRequest();
		Bank[] banks =  httpService.execute(request);
		// Counts the raw array before conversion, so getProcessedCount reports what the server
		// sent.
		bankCount = banks.length;
		return banks;
	}
	@Override
	public
	int getTitleRes() {
		return R.string.title_bank;
	}

	@Override
	public
	String getTag() {
		return "Receiving bank data.";
	}

	@Override
	public String getKey() {
		return "BankProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		// An empty list names no other processor keys.
		return new ArrayList<>();
	}

	@Override
	public
	int getStartRes() {
		return R.string.banks_started;
	}

	@Override
	public int getProcessedCount() {
		return bankCount;
	}

	@Override
	public
	void prepare() throws BusinessException {
		repository.clearSelectableItems();
	}

	@Override
	public
	List<SelectableItem3> convert(
			Bank[] entity) {
		List<SelectableItem3> result = new ArrayList<>();
		// One SelectableItem3 per bank, in server order; an empty array gives an empty list.
		for (Bank bank : entity) {
			SelectableItem3 data = bank.toData();
			result.add(data);
		}
		return result;
	}

	@Override
	public
	void store(List<SelectableItem3> entity)
			throws BusinessException {
		repository.saveSelectableItems(entity, syncTime);
	}
}
