/*
 * Keeps the stored return reasons in step with the server. prepare marks the existing ones
 * deleted, fetchPage downloads the window, convert maps each reason to a Resource2, and store
 * saves the items with the window's upper bound. The toDate field links the steps: fetchPage sets
 * it before buildRequest reads it, and store reuses it, so the request and the save carry the same
 * time. count holds the size of the last response for getProcessedCount.
 */
package app.sync2;

import app.http.ConnectedProcessor;
import app.model2.Resource2;
import app.network.ApiRequest;
import app.network.ApiRequest.RequestKey;
import app.sales.ServiceLocator;
import app.service.ContractService;
import app.session.ServerSession;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.ReturnReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads return reasons for the window from the value getReturnReasonsSyncTime returns up to server
 * time, and saves them stamped with that time.
 */
public class ReturnReasonProcessor extends
		ConnectedProcessor<List<Resource2>, ReturnReason[]> {
	/**
	 * The contract service supplies the sync time, marks the stored reasons deleted and saves the
	 * new ones.
	 */
	private ContractService returnReasonService;
	private ServerSession httpService;
	/**
	 * Upper bound shared by the request and store; null until fetchPage runs.
	 */
	private Long toDate;
	/**
	 * For example, a response of four reasons sets this to 4.
	 */
	private int count;

	public ReturnReasonProcessor(Context context, Intent intent) {
		super(context, intent);
		returnReasonService = ServiceLocator.getContractService();
		httpService = app.session.ServiceLocator.getInstance();
	}

	private ApiRequest<ReturnReason[]> buildRequest() {
		// getReturnReasonsSyncTime supplies the lower bound here; a null result makes toString below
		// throw.
		Long fromDate = returnReasonService.getReturnReasonsSyncTime();
		ApiRequest<ReturnReason[]> request = new ApiRequest<ReturnReason[]>();
		request.setParams(ApiRequest.ApiOperation.ReturnReasons);
		request.setType(ReturnReason[].class);
		Map<RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();
		headers.put(RequestKey.FromDate, fromDate.toString());
		headers.put(RequestKey.ToDate, toDate.toString());
		request.setHeaders(headers);
		return request;
	}

	@Override
	public ReturnReason[] fetchPage() throws CommunicationException,
			ServerBizException {
		// Set first because buildRequest reads it for the ToDate header.
		toDate = httpService.getCurrentTimeMillis();
		ApiRequest<ReturnReason[]> request = buildRequest();
		ReturnReason[] fetchedItems = httpService.execute(request);

		count = fetchedItems.length;
		return fetchedItems;
	}

	@Override
	public int getTitleRes() {
		return R.string.return_rejection_reasons;
	}

	@Override
	public String getTag() {
		return "Receiving return reason data.";
	}

	@Override
	public String getKey() {
		return "ReturnReasonProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<String>();
	}

	@Override
	public int getStartRes() {
		return R.string.receiving_return_reason_data;
	}

	@Override
	public int getProcessedCount() {
		return count;
	}

	@Override
	public void prepare() throws BusinessException {
		// Marks the stored reasons deleted instead of clearing them.
		returnReasonService.markReturnReasonsDeleted();
	}

	@Override
	public List<Resource2> convert(ReturnReason[] items) {
		List<Resource2> converted = new ArrayList<Resource2>();
		// One Resource2 per reason, in array order.
		for (int i = 0; i < items.length; i++) {
			converted.add(items[i].toData());
		}
		return converted;
	}

	@Override
	public void store(List<Resource2> items) throws BusinessException {
		// Saved with the toDate that bounded this run's request.
		returnReasonService.saveReturnReasons(items, toDate);
	}
}
