/*
 * Downloads extra details for the one customer given by the CUSTOMER_SRV_PK extra and saves them
 * as a fresh Customer2 record. fetchPage first stores the server session's current time in
 * startTime, then sends a request keyed by the user's sales office location, a broker and the
 * customer. convert maps the response to a Customer2. store copies chosen fields into a new object
 * keyed by the server key from the intent, resolves setting options, fills in activities and the
 * display name, and sets the sync date to startTime. The save uses the user's sales office id, so
 * store relies on fetchPage having run first.
 */
package app.processors;

import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.processor.model.CustomerExtraInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model2.AutoCompleteItem;
import app.model2.Customer2;
import app.model2.NamedEntry;
import app.model2.Settings2;
import app.model2.Unavailability;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import app.http.ConnectedProcessor;
import app.sales.ServiceLocator;
import app.service.AttachmentService;
import app.service.BrokerRepository;
import app.service.StockService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

public class CustomerExtraInfoProcessor extends
		ConnectedProcessor<Customer2, CustomerExtraInfo> {

	/**
	 * Public constant that getKey returns.
	 */
	public static final String processorName = "j2.f";

	private Long mainBrokerId;
	private Long customerSrvPk;
	private Long startTime;
	private ServerSession service = ServerSessionProvider.getInstance();
	private StockService dataStore = ServiceLocator.getStockService();
	private AttachmentService repository = ServiceLocator.getAttachmentService();
	private BrokerRepository brokerRepository = ServiceLocator.getBrokerRepository();

	public CustomerExtraInfoProcessor(Context context, Intent intent) {
		super(context, intent);
		// Both keys default to -1 when the extra is missing.
		mainBrokerId = intent.getLongExtra("MAIN_BROKER_ID",
				-1L);
		customerSrvPk = intent.getLongExtra(
				"CUSTOMER_SRV_PK", -1L);
	}

	/**
	 * For each setting that has options, looks up the stored AutoCompleteItem by the options'
	 * secondary id and puts it in place of the received options. If the lookup returns null or
	 * throws BusinessException, the received options stay unchanged.
	 */
	private void attachDetails(Customer2 customer) {
		for (Settings2 setting : customer.getSettings()) {
			if (setting.getOptions() != null) {
				Long settingId = setting.getOptions().getSecondaryId();
				AutoCompleteItem item = null;
				try {
					item = dataStore.getAutoCompleteItem(settingId);
					if (item != null)
						setting.setOptions(item);
				} catch (BusinessException e) {
				}
			}
		}
	}

	/**
	 * Clears any existing activities, then adds four Unavailability entries for ACTIVITY_TYPE
	 * codes "1" to "4", in that order. Each one is built with a null first argument, this customer
	 * and the found type.
	 */
	private void addDefaultActivities(Customer2 customer) {

		customer.getActivities().clear();
		NamedEntry timeActivityType = dataStore.findAddress("ACTIVITY_TYPE", "1");
		Unavailability timeActivityState = new Unavailability(null, customer,
				timeActivityType);
		customer.getActivities().add(timeActivityState);
		NamedEntry buyeActivityType = dataStore.findAddress("ACTIVITY_TYPE", "2");
		Unavailability buyeActivityState = new Unavailability(null, customer,
				buyeActivityType);
		customer.getActivities().add(buyeActivityState);
		NamedEntry varietyActivityType = dataStore.findAddress("ACTIVITY_TYPE", "3");
		Unavailability varietyActivityState = new Unavailability(null, customer,
				varietyActivityType);
		customer.getActivities().add(varietyActivityState);
		NamedEntry trafficActivityType = dataStore.findAddress("ACTIVITY_TYPE", "4");
		Unavailability trafficActivityState = new Unavailability(null, customer,
				trafficActivityType);
		customer.getActivities().add(trafficActivityState);
	}

	private ApiRequest<CustomerExtraInfo> createCustomerExtraInfoRequest() {

		// The sales office here comes from the location of the user's sales office, not from the
		// currently selected office used by the other processors.
		Long salesOfficeId = SessionManager.getInstance().getCurrentUserSalesOffice().getLocation().getId();
		MainBrokerData broker = brokerRepository.findBroker(mainBrokerId);
		Long brokerId;
		// If no broker is stored for mainBrokerId, the current user's server key is sent as
		// BrokerId.
		if (broker != null) {
			brokerId = broker.getSrvPk();
		} else {
			brokerId = SessionManager.getInstance().getCurrentUser().getSrvPk();
		}
		ApiRequest<CustomerExtraInfo> request = new ApiRequest<CustomerExtraInfo>();
		Map<RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();

		headers.put(RequestKey.SalesOfficeId, salesOfficeId.toString());
		headers.put(RequestKey.BrokerId, brokerId.toString());
		// customerSrvPk comes from getLongExtra, which returns a primitive, so it is never null
		// here.
		headers.put(RequestKey.CustomerId, customerSrvPk.toString());

		request.setParams(ApiOperation.CustomerExtraInfo);

		request.setHeaders(headers);
		request.setType(CustomerExtraInfo.class);
		return request;
	}

	/**
	 * Person type code "2" uses the name. Code "1" joins first and last name with a space, so "A"
	 * and "B" become "A B". Any other code leaves the display name unset. A null person type
	 * throws NullPointerException.
	 */
	private void fillDisplayName(Customer2 c) {
		if (c.getPersonType().getCode().equals("2")) {
			c.setDisplayName(c.getName());
		} else if (c.getPersonType().getCode().equals("1")) {
			c.setDisplayName(c.getFirstName() + " " + c.getLastName());
		}
	}

	@Override
	public void store(Customer2 customer) throws BusinessException {
		// The record is built from scratch, so only the fields copied below carry over. The server
		// key always comes from the intent, not from the response.
		Customer2 newCustomer = new Customer2();

		newCustomer.setSrvPk(customerSrvPk);
		newCustomer.setCode(customer.getCode());
		newCustomer.setPersonType(customer.getPersonType());
		newCustomer.setName(customer.getName());
		newCustomer.setFirstName(customer.getFirstName());
		newCustomer.setLastName(customer.getLastName());

		newCustomer.setFatherName(customer.getFatherName());
		newCustomer.setNationalCode(customer.getNationalCode());
		newCustomer.setEmail(customer.getEmail());
		newCustomer.setAddress(customer.getAddress());
		newCustomer.setPhone(customer.getPhone());
		newCustomer.setPostalCode(customer.getPostalCode());
		newCustomer.setMobile(customer.getMobile());
		newCustomer.setFax(customer.getFax());
		newCustomer.setRegistrationNumber(customer.getRegistrationNumber());
		newCustomer.setSettings(customer.getSettings());
		// Runs after setSettings, so it resolves the options of the settings list the new customer
		// now holds.
		attachDetails(newCustomer);
		// use default activities if none were received
		if (!customer.getActivities().isEmpty())
			newCustomer.setActivities(customer.getActivities());
		else
			addDefaultActivities(newCustomer);

		// These fields are copied after the activities, and fillDisplayName must come after the
		// name fields are set.
		newCustomer.setDescription(customer.getDescription());
		newCustomer.setCustomerType(customer.getCustomerType());
		newCustomer.setTradeName(customer.getTradeName());
		newCustomer.setEconomicCode(customer.getEconomicCode());
		fillDisplayName(newCustomer);
		// The sync date is the time taken just before the request was sent, not the time of the
		// save.
		newCustomer.setSyncDate(startTime);

		Long salesofficeId = SessionManager.getInstance().getCurrentUserSalesOfficeId();

		List<Customer2> customers = new ArrayList<Customer2>();
		customers.add(newCustomer);
		// The single customer is wrapped in a list because the repository's save takes a list
		// together with a sales office id.
		repository.saveCustomers(customers, salesofficeId);
	}

	@Override
	public CustomerExtraInfo fetchPage() throws CommunicationException,
			ServerBizException {
		// Captured before the request so that store can stamp the record with the time the
		// download started.
		startTime = service.getCurrentTimeMillis();
		ApiRequest<CustomerExtraInfo> request = createCustomerExtraInfoRequest();
		return service.execute(request);
	}

	@Override
	public Intent getResultIntent() {
		Intent intent = new Intent();
		// Callers can check this flag to tell that the result came from this processor.
		intent.putExtra("IS_FROM_CUSTOMER_EXTA_INFO_PROCESSOR",
				true);
		return intent;
	}

	@Override
	public int getTitleRes() {
		return R.string.get_customer_extra_info;
	}

	@Override
	public String getTag() {
		return "Receiving Customer Extra Info.";
	}

	@Override
	public String getKey() {
		return processorName;
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<String>();
	}

	@Override
	public int getStartRes() {
		return R.string.fetching_customer_extra_info_data;
	}

	@Override
	public int getProcessedCount() {
		return 1;
	}

	@Override
	public void prepare() {
	}

	@Override
	public Customer2 convert(CustomerExtraInfo customer) {
		try {
			// Any mapping error is rethrown as RuntimeException.
			return customer.toData();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
