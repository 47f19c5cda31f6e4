/*
 * Fetches the main brokers for the current user's sales office in one request, converts each
 * MainBroker into MainBrokerData and saves the list through saveBrokers. The request carries only
 * the office reference under the id key, with no date window, so every run asks for the full list.
 * prepare does nothing, and brokerCount holds the length of the last fetched array for
 * getProcessedCount.
 */
package app.sync2;

import com.sg.norsalor.R;
import android.content.Context;
import android.content.Intent;

import app.http.ConnectedProcessor;
import app.network.ApiRequest;
import app.sales.ServiceLocator;
import app.service.BrokerRepository;
import app.session.ServerSession;
import app.util.SessionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.processor.model.MainBroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainBrokerProcessor extends ConnectedProcessor<
		List<MainBrokerData>,
		MainBroker[]> {

	private ServerSession httpService = app.session.ServiceLocator.getInstance();
	private int brokerCount;
	private BrokerRepository brokerRepository = ServiceLocator.getBrokerRepository();

	public MainBrokerProcessor(Context context, Intent intent) {
		super(context,intent);
	}

	private
	ApiRequest<MainBroker[]> buildRequest() {
		// Reference comes from the current user's sales office, a different session call from the
		// getCurrentSalesOffice used by the currency and container processors.
		Long salesOffice = SessionManager.getInstance().getCurrentUserSalesOffice().getSalesOffice().getReference();
		ApiRequest<MainBroker[]> request = new ApiRequest<>();
		request.setParams(ApiRequest.ApiOperation.MainBrokers);
		request.setType(MainBroker[].class);
		Map<app.network.ApiRequest.RequestKey, String> params = new HashMap<app.network.ApiRequest.RequestKey, String>();
		request.setHeaders(params);
		// Sent under the id key, not SalesOfficeId.
		params.put(ApiRequest.RequestKey.id, salesOffice.toString());
		return request;
	}
	@Override
	public MainBroker[] fetchPage() throws CommunicationException, ServerBizException {
		//receiving entities
		ApiRequest<MainBroker[]> request = buildRequest();
		MainBroker[] list = httpService.execute(request);
		brokerCount = list.length;
		return list;
	}

	@Override
	public
	int getTitleRes() {
		return R.string.getting_main_brokers_message;
	}

	@Override
	public
	String getTag() {
		return "Receiving main brokers data.";
	}

	@Override
	public String getKey() {
		return "GetMainBrokersProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		// Returns null rather than an empty list.
		return null;
	}

	@Override
	public
	int getStartRes() {
		return R.string.main_broker_started;
	}

	@Override
	public int getProcessedCount() {
		return brokerCount;
	}

	@Override
	public
	void prepare() {
	}

	@Override
	public
	List<MainBrokerData> convert(
			MainBroker[] entity) {
		List<MainBrokerData> result = new ArrayList<>();
		// One MainBrokerData per entry, in server order.
		for (MainBroker entry : entity) {
			MainBrokerData data = entry.toData();
			result.add(data);
		}
		return result;
	}

	@Override
	public
	void store(List<MainBrokerData> entity)
			throws BusinessException {
		// Saved as fetched; prepare clears nothing.
		brokerRepository.saveBrokers(entity);
	}
}
