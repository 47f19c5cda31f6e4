/*
 * Downloads customers without a parent for the current user's sales office, in requests of up to
 * 2000 records, converts each Customer to Customer2 and saves each page under that office id. The
 * Intent supplies the mode and the main broker; buildRequest resolves the broker to its server
 * key. toDate is fixed on the first page and saved in onFinished as the office's none-parent
 * customer sync time, while the window start comes from getNoneParentCustomerFromDate. prepare
 * clears nothing.
 */
package app.sync2;

import com.sg.norsalor.R;
import android.content.Context;
import android.content.Intent;

import app.http.PagedHttpProcessor;
import app.model2.Customer2;
import app.network.ApiRequest;
import app.sales.ServiceLocator;
import app.service.AttachmentService;
import app.service.BrokerRepository;
import app.session.ServerSession;
import app.util.SessionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.processor.model.Customer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoneParentCustomerProcessor extends
		PagedHttpProcessor<List<Customer2>, List<Customer>> {

	/**
	 * Refreshed from the session on every fetchPage; buildRequest, store and onFinished read the
	 * latest value.
	 */
	private Long userSalesOfficeId;
	/**
	 * Upper bound of the window, taken once at offset 0 and shared by every later page of the run.
	 */
	private Long toDate;
	private AttachmentService customerRepository = ServiceLocator.getAttachmentService();
	private BrokerRepository brokerRepository = ServiceLocator.getBrokerRepository();
	private ServerSession httpService = app.session.ServiceLocator.getInstance();
	protected final static String tag = ParentCustomerProcessor.class.getSimpleName();
	private Long mainBrokerId;
	private String customerMode;

	public NoneParentCustomerProcessor(final Context context, Intent intent) {
		super(context,intent);
		// Null when the extra is absent; that null is put into the header map as the Mode value.
		customerMode = intent.getStringExtra("GET_CUSTOMERS_MODE");
		// Defaults to -1 when the extra is missing; that id is still passed to findBroker, and a
		// null result falls back to the current user.
		mainBrokerId = intent.getLongExtra("MAIN_BROKER_ID", -1L);
	}

	private
	ApiRequest<Customer[]> buildRequest() {
		Long fromDate = customerRepository
				.getNoneParentCustomerFromDate(userSalesOfficeId);
		// Office reference sent under the id key; the local office id is used only for repository
		// calls.
		Long id = SessionManager.getInstance().getCurrentUserSalesOffice().getSalesOffice().getReference();
		MainBrokerData selectedMainBroker = brokerRepository
				.findBroker(mainBrokerId);
		// Falls back to the current user when no main broker was found
		Long brokerId = selectedMainBroker != null? selectedMainBroker.getSrvPk() : SessionManager.getInstance().getCurrentUser().getSrvPk();
		ApiRequest<Customer[]> request = new ApiRequest<>();
		request.setParams(ApiRequest.ApiOperation.NoneParentCustomers);
		request.setType(Customer[].class);
		Map<ApiRequest.RequestKey, String> params = new HashMap<ApiRequest.RequestKey, String>();
		request.setHeaders(params);
		params.put(ApiRequest.RequestKey.id, id.toString());
		params.put(ApiRequest.RequestKey.Mode, customerMode);
		params.put(ApiRequest.RequestKey.BrokerId, brokerId.toString());
		params.put(ApiRequest.RequestKey.FromDate, fromDate.toString());
		params.put(ApiRequest.RequestKey.ToDate, toDate.toString());
		// FromIndex comes from getPageOffset and RecordCount is fixed at 2000, so each request
		// asks for at most 2000 customers starting at that offset.
		params.put(ApiRequest.RequestKey.FromIndex,
				String.valueOf(getPageOffset()));
		params.put(ApiRequest.RequestKey.RecordCount, String.valueOf(2000));
		return request;
	}

	@Override
	public
	List<Customer2> convert(
			List<Customer> entity) {
		List<Customer2> result = new ArrayList<>();
		for (Customer entry : entity) {
			Customer2 data = entry.toData();
			result.add(data);
		}
		return result;
	}


	@Override
	public void prepare() {
	}

	@Override
	public void onFinished() throws BusinessException {
		// Records the toDate fixed on the first page for this office.
		customerRepository.saveNoneParentCustomerSyncTime(toDate, userSalesOfficeId);
	}

	@Override
	public
	void store(List<Customer2> entity)
			throws BusinessException {
		// Each page is saved in server order, without the parent sort ParentCustomerProcessor
		// applies.
		customerRepository.saveCustomers(entity, userSalesOfficeId);
	}

	/**
	 * The session read below happens on every page, before the offset check.
	 */
	@Override
	public List<Customer> fetchPage() throws CommunicationException, ServerBizException {
		this.userSalesOfficeId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
		// Fixed on the first page, so every page queries the same window.
		if (getPageOffset() == 0) {
			this.toDate = httpService.getCurrentTimeMillis();
		}
		ApiRequest<Customer[]> request = buildRequest();
		return Arrays.asList(httpService.execute(request));
	}

	@Override
	public int getTitleRes() {
		return R.string.title_no_parent_customer;
	}

	@Override
	public String getTag() {
		return "Receiving data failed.";
	}

	@Override
	public String getKey() {
		return "NoneParentCustomerProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<>();
	}

	@Override
	public
	int getStartRes() {
		return R.string.no_parent_customer_started;
	}
}
