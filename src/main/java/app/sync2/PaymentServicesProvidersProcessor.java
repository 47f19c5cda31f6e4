/*
 * Downloads payment services providers that fall between the stored last sync date and the
 * server's current time, maps each to a PersonName and saves them with that time. Unlike the
 * office-scoped processors, the request carries only the two dates and no office header. fetchPage
 * sets toDate before buildRequest reads it and store reuses it, so the request bound and the saved
 * time match. prepare clears the stored person names. count keeps the length of the last response
 * for getProcessedCount.
 */
package app.sync2;

import app.http.ConnectedProcessor;
import app.model2.PersonName;
import app.network.ApiRequest;
import app.network.ApiRequest.RequestKey;
import app.sales.ServiceLocator;
import app.service.StockService;
import app.session.ServerSession;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.PaymentServicesProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentServicesProvidersProcessor extends
		ConnectedProcessor<List<PersonName>, PaymentServicesProvider[]> {
	private StockService dataService;
	private ServerSession httpService;
	/**
	 * Upper bound of the window; null until fetchPage runs.
	 */
	private Long toDate;
	private int count;

	public PaymentServicesProvidersProcessor(Context context, Intent intent) {
		super(context, intent);
		dataService = ServiceLocator.getStockService();
		httpService = app.session.ServiceLocator.getInstance();
	}

	private ApiRequest<PaymentServicesProvider[]> buildRequest() {
		// For example, a stored date of 1000 and a server time of 5000 request the range 1000 to
		// 5000.
		Long fromDate = dataService.getPaymentServicesProvidersLastSyncDate();
		ApiRequest<PaymentServicesProvider[]> request = new ApiRequest<PaymentServicesProvider[]>();
		request.setParams(ApiRequest.ApiOperation.PaymentServicesProviders);
		request.setType(PaymentServicesProvider[].class);
		Map<RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();
		// A null stored date makes toString throw here, before any request is sent.
		headers.put(RequestKey.FromDate, fromDate.toString());
		headers.put(RequestKey.ToDate, toDate.toString());
		request.setHeaders(headers);
		return request;
	}

	@Override
	public PaymentServicesProvider[] fetchPage() throws CommunicationException,
			ServerBizException {
		// Server clock, set first because buildRequest reads it.
		toDate = httpService.getCurrentTimeMillis();
		ApiRequest<PaymentServicesProvider[]> request = buildRequest();
		PaymentServicesProvider[] fetchedItems = httpService.execute(request);

		count = fetchedItems.length;
		return fetchedItems;
	}

	@Override
	public int getTitleRes() {
		return R.string.paymentServicesProviders;
	}

	@Override
	public String getTag() {
		return "Receiving payment services providers data.";
	}

	@Override
	public String getKey() {
		return "PaymentServicesProvidersProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return null;
	}

	@Override
	public int getStartRes() {
		return R.string.receiving_payment_services_providers;
	}

	@Override
	public int getProcessedCount() {
		return count;
	}

	@Override
	public void prepare() throws BusinessException {
		// Removes the stored person names through clearPersonNames so that store replaces them.
		dataService.clearPersonNames();
	}

	@Override
	public List<PersonName> convert(PaymentServicesProvider[] items) {
		List<PersonName> converted = new ArrayList<PersonName>();
		// One PersonName per provider, in array order.
		for (int i = 0; i < items.length; i++) {
			converted.add(items[i].toData());
		}
		return converted;
	}

	@Override
	public void store(List<PersonName> items) throws BusinessException {
		// The same toDate that bounded the request goes along with the saved items.
		dataService.savePersonNames(items, toDate);
	}
}
