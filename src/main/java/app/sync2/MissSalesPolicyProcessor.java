/*
 * Fetches the sales policies whose IDs arrive in the launching intent, turns each into an
 * OrderCondition and saves them through the payment service. The request is built in fetchPage
 * from the intent extra alone, with no date window and no office header. fetchPage stores the size
 * of the response in count, which getProcessedCount reports. convert and store then work on the
 * list that fetchPage returned. prepare does nothing, so no stored data is cleared or marked
 * before saving.
 */
package app.sync2;

import app.http.ConnectedProcessor;
import app.model2.OrderCondition;
import app.network.ApiRequest;
import app.network.ApiRequest.RequestKey;
import app.sales.ServiceLocator;
import app.service.PaymentService;
import app.session.ServerSession;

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

public class MissSalesPolicyProcessor extends
		ConnectedProcessor<List<OrderCondition>, List<SalesPolicy>> {
	private PaymentService paymentService;
	private ServerSession httpService;
	/**
	 * Number of policies in the last fetchPage response; it stays 0 until fetchPage has run.
	 */
	private int count;

	public MissSalesPolicyProcessor(Context context, Intent intent) {
		super(context, intent);
		paymentService = ServiceLocator.getPaymentService();
		httpService = app.session.ServiceLocator.getInstance();
	}

	private ApiRequest<SalesPolicy[]> buildRequest() {
		ApiRequest<SalesPolicy[]> request = new ApiRequest<SalesPolicy[]>();
		Map<RequestKey, String> headers = new HashMap<RequestKey, String>();
		// All IDs travel as one header string, read from the intent as is; a missing extra gives
		// null, which the HashMap accepts as a value.
		headers.put(RequestKey.SalesPolicyIDs,
				intent.getStringExtra("salesPolicyIDs "));
		request.setHeaders(headers);
		request.setParams(ApiRequest.ApiOperation.MissSalesPolicy);
		request.setType(SalesPolicy[].class);
		return request;
	}

	@Override
	public List<SalesPolicy> fetchPage() throws CommunicationException,
			ServerBizException {
		ApiRequest<SalesPolicy[]> request = buildRequest();
		SalesPolicy[] policies = httpService.execute(request);

		// Arrays.asList wraps the array as a fixed-size list, so adding to or removing from it
		// would throw.
		List<SalesPolicy> fetchedItems = Arrays.asList(policies);
		// For example, a response of three policies sets count to 3.
		count = policies.length;
		return fetchedItems;
	}

	@Override
	public void prepare() {
	}

	@Override
	public Intent getResultIntent() {
		return new Intent();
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
	public int getProcessedCount() {
		return count;
	}

	@Override
	public List<OrderCondition> convert(List<SalesPolicy> items) {
		List<OrderCondition> orderConditions = new ArrayList<OrderCondition>();
		// One OrderCondition per policy, in response order; an empty list gives an empty result.
		for (SalesPolicy salesPolicy : items) {
			orderConditions.add(salesPolicy.toData());
		}
		return orderConditions;
	}

	@Override
	public void store(List<OrderCondition> items) throws BusinessException {
		// The whole converted list is saved in one call, and no sync time is passed with it.
		paymentService.saveSalesPolicies(items);
	}
}
