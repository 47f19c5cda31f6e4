/*
 * Downloads currencies for the current sales office over a window from the office's last currency
 * sync time up to the server's current time, converts each Currency to an Order2 and saves the
 * list with that time. fetchPage must run before store, because it sets salesOfficeId and
 * syncTime, which buildRequest and store read. Two office ids are in play: getId is the local key
 * for repository calls, while getReference is sent to the server as the SalesOfficeId header.
 */
package app.sync2;

import com.sg.norsalor.R;
import android.content.Context;
import android.content.Intent;

import app.http.ConnectedProcessor;
import app.model2.Account2;
import app.model2.Order2;
import app.network.ApiRequest;
import app.sales.ServiceLocator;
import app.service.StockService;
import app.session.ServerSession;
import app.util.SessionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.Currency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CurrencyProcessor extends ConnectedProcessor<
		List<Order2>,
		Currency[]> {

	private StockService repository = ServiceLocator
			.getStockService();
	private ServerSession httpService = app.session.ServiceLocator.getInstance();
	private int currencyCount;
	private Long syncTime;
	/**
	 * Local id of the office from getId; the server reference reaches buildRequest as its
	 * parameter instead.
	 */
	private Long salesOfficeId;

	public CurrencyProcessor(Context context, Intent intent) {
		super(context,intent);
	}

	private ApiRequest<Currency[]> buildRequest(Long salesOfficeId) {
		// Reads the field, not the parameter, so the last sync time is looked up by local id while
		// the header below carries the reference.
		Long fromDate = repository.getLastCurrencySyncTime(this.salesOfficeId);
		ApiRequest<Currency[]> request = new ApiRequest<Currency[]>();
		request.setParams(ApiRequest.ApiOperation.Currencies);
		request.setType(Currency[].class);
		Map<ApiRequest.RequestKey, String> params = new HashMap<ApiRequest.RequestKey, String>();
		// String.valueOf turns a null reference into the text "null" instead of throwing.
		params.put(ApiRequest.RequestKey.SalesOfficeId, String.valueOf(salesOfficeId));
		params.put(ApiRequest.RequestKey.FromDate, fromDate.toString());
		params.put(ApiRequest.RequestKey.ToDate, syncTime.toString());
		request.setHeaders(params);
		return request;
	}

	@Override
	public
	Currency[] fetchPage() throws CommunicationException, ServerBizException {
		Account2 salesOffice = SessionManager.getInstance().getCurrentSalesOffice();
		this.salesOfficeId = salesOffice.getId();
		this.syncTime = httpService.getCurrentTimeMillis();
		ApiRequest<Currency[]> request = buildRequest(salesOffice.getReference());
		Currency[] currencies = httpService.execute(request);
		// Length of the raw array, reported by getProcessedCount.
		currencyCount = currencies.length;
		return currencies;
	}
	@Override
	public int getTitleRes() {
		return R.string.title_currency;
	}

	@Override
	public String getTag() {
		return "Receiving currency data.";
	}

	@Override
	public String getKey() {
		return "CurrencyProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<>();
	}

	@Override
	public
	int getStartRes() {
		return R.string.currencies_started;
	}
	@Override
	public int getProcessedCount() {
		return currencyCount;
	}

	@Override
	public void prepare() throws
			BusinessException {
		// clearOrders takes no office id.
		repository.clearOrders();
	}

	@Override
	public List<Order2> convert(
			Currency[] entity) {
		List<Order2> result = new ArrayList<>();
		for (Currency currency : entity) {
			Order2 data = currency.toData();
			result.add(data);
		}
		return result;
	}

	@Override
	public
	void store(List<Order2> entity)
			throws BusinessException {
		// Saves under the local office id with the same syncTime that was sent as ToDate, so the
		// stored time matches the window just fetched.
		repository.saveOrders(this.salesOfficeId, entity, syncTime);
	}
}
