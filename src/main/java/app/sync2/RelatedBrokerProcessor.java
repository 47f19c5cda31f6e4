/*
 * Fetches the related brokers in one request with no headers, converts each RelatedBroker into a
 * CodeRef and saves them through saveRelatedBrokers on the ProductBatchService. There is no date
 * window, office filter or sync time, and prepare clears nothing. brokerCount keeps the length of
 * the last fetched array for getProcessedCount.
 */
package app.sync2;

import com.sg.norsalor.R;
import android.content.Context;
import android.content.Intent;

import app.http.ConnectedProcessor;
import app.model2.CodeRef;
import app.network.ApiRequest;
import app.sales.ServiceLocator;
import app.service.ProductBatchService;
import app.session.ServerSession;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.RelatedBroker;

import java.util.ArrayList;
import java.util.List;

public class RelatedBrokerProcessor extends
		ConnectedProcessor<List<CodeRef>, RelatedBroker[]> {

	private ServerSession httpService = app.session.ServiceLocator.getInstance();
	private int brokerCount;
	private ProductBatchService brokerRepository = ServiceLocator
			.getProductBatchService();

	public RelatedBrokerProcessor(Context context, Intent intent) {
		super(context, intent);
	}

	/**
	 * Only the operation and response type are set; setHeaders is never called here.
	 */
	private ApiRequest<RelatedBroker[]> buildRequest() {
		ApiRequest<RelatedBroker[]> request = new ApiRequest<>();
		request.setParams(ApiRequest.ApiOperation.RelatedBroker);
		request.setType(RelatedBroker[].class);
		return request;
	}

	@Override
	public RelatedBroker[] fetchPage() throws CommunicationException,
			ServerBizException {
		// receiving entities
		ApiRequest<RelatedBroker[]> request = buildRequest();
		RelatedBroker[] list = httpService.execute(request);
		// Length of the raw array, reported by getProcessedCount.
		brokerCount = list.length;
		return list;
	}

	@Override
	public int getTitleRes() {
		return R.string.getting_broker_message;
	}

	@Override
	public String getTag() {
		return "Receiving related broker data.";
	}

	@Override
	public String getKey() {
		return "GetRelatedBrokerProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		// Returns null rather than an empty list.
		return null;
	}

	@Override
	public int getStartRes() {
		return R.string.brokers_started;
	}

	@Override
	public int getProcessedCount() {
		return brokerCount;
	}

	@Override
	public void prepare() {
	}

	@Override
	public List<CodeRef> convert(RelatedBroker[] entity) {
		List<CodeRef> result = new ArrayList<>();
		// One CodeRef per entry, in server order; an empty array gives an empty list.
		for (RelatedBroker entry : entity) {
			CodeRef data = entry.toData();
			result.add(data);
		}
		return result;
	}

	@Override
	public void store(List<CodeRef> entity) throws BusinessException {
		brokerRepository.saveRelatedBrokers(entity);
	}
}
