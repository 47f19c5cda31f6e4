/*
 * Fetches sales policies for the current sales office in pages of 2000 records. Every page queries
 * the same date window, from the stored sync time to the server time taken on the first page. Each
 * page is converted to OrderCondition records and saved without a time. After the last page,
 * onFinished saves toDate as the new sync time. prepare marks the stored policies deleted. The
 * toDate field is the only state shared across pages.
 */
package app.sync2;

import app.http.PagedHttpProcessor;
import app.model2.Account2;
import app.model2.OrderCondition;
import app.network.ApiRequest;
import app.sales.ServiceLocator;
import app.service.PaymentService;
import app.session.ServerSession;
import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.SalesPolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesPolicyProcessor extends
		PagedHttpProcessor<List<OrderCondition>, List<SalesPolicy>> {

	/**
	 * Upper bound of the window, shared by all pages and by onFinished.
	 */
	private Long toDate;
	private PaymentService paymentService;
	private ServerSession httpService;

	public SalesPolicyProcessor(Context context, Intent intent) {
		super(context, intent);
		paymentService = ServiceLocator.getPaymentService();
		httpService = app.session.ServiceLocator.getInstance();
	}

	private ApiRequest<SalesPolicy[]> buildRequest() {
		Account2 account = SessionManager.getInstance().getCurrentSalesOffice();
		// Server reference of the office, sent as SalesOfficeId.
		Long salesOfficeId = account.getReference();

		// getSalesPolicySyncTime supplies the FromDate value; a null result makes toString throw.
		Long fromDate = paymentService.getSalesPolicySyncTime();
		ApiRequest<SalesPolicy[]> request = new ApiRequest<SalesPolicy[]>();

		Map<ApiRequest.RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();
		headers.put(ApiRequest.RequestKey.FromDate, fromDate.toString());
		headers.put(ApiRequest.RequestKey.ToDate, toDate.toString());
		// For example, at page offset 2000 the headers carry FromIndex 2000 and RecordCount 2000,
		// with the same FromDate and ToDate as the first page.
		headers.put(ApiRequest.RequestKey.FromIndex, String
				.valueOf(getPageOffset()));
		headers.put(ApiRequest.RequestKey.SalesOfficeId,
				salesOfficeId.toString());
		headers.put(ApiRequest.RequestKey.RecordCount, String
				.valueOf(2000));
		request.setHeaders(headers);
		request.setParams(ApiRequest.ApiOperation.SalesPolicy);
		request.setType(SalesPolicy[].class);
		return request;
	}

	@Override
	public List<OrderCondition> convert(List<SalesPolicy> items) {
		List<OrderCondition> orderConditions = new ArrayList<OrderCondition>();
		for (SalesPolicy salesPolicy : items) {
			orderConditions.add(salesPolicy.toData());
		}
		return orderConditions;
	}

	@Override
	public void store(List<OrderCondition> items)
			throws BusinessException {
		// No time is passed here; the sync time is written once, in onFinished.
		paymentService.saveSalesPolicies(items);
	}

	@Override
	public List<SalesPolicy> fetchPage() throws CommunicationException,
			ServerBizException {
		// Taken on the first page, so every page queries the same window and onFinished sees it.
		if (getPageOffset() == 0) {
			toDate = httpService.getCurrentTimeMillis();
		}
		ApiRequest<SalesPolicy[]> request = buildRequest();
		SalesPolicy[] policies = httpService.execute(request);
		// A fixed-size list view over the response array.
		return Arrays.asList(policies);
	}

	@Override
	public void onFinished() throws BusinessException {
		// Runs after all pages are saved and deletes using the shared toDate; if no page was fetched
		// toDate is null.
		paymentService.saveSalesPolicySyncTime(toDate);

	}

	@Override
	public int getTitleRes() {
		return R.string.promotion_rebate;
	}

	@Override
	public String getTag() {
		return "Receiving sales policy data.";
	}

	@Override
	public String getKey() {
		return "SalesPolicyProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return null;
	}

	@Override
	public int getStartRes() {
		return R.string.receive_sales_policy;
	}

	@Override
	public void prepare() throws BusinessException {
		// Marks the stored policies deleted instead of removing them.
		paymentService.markSalesPoliciesDeleted();
	}
}
