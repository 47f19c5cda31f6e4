/*
 * Downloads parent customers for the current user's sales office, in requests of up to 2000,
 * converts them to Customer2, sorts each page so parents come first and saves it under that office
 * id. The Intent supplies the mode, which prepare uses to decide whether
 * keepCurrentBrokerCustomers runs, and the main broker, which buildRequest resolves to a server
 * key. toDate is fixed on the first page and recorded in onFinished as the office's parent
 * customer sync time. When canViewCoaCustomers passes, store marks every saved customer not
 * sellable.
 */
package app.sync2;

import com.sg.norsalor.R;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.http.PagedHttpProcessor;
import app.model2.Customer2;
import app.network.ApiRequest;
import app.sales.ServiceLocator;
import app.service.AttachmentService;
import app.service.BrokerRepository;
import app.session.ServerSession;
import app.state.ReadinessChecks;
import app.util.SessionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.processor.model.Customer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentCustomerProcessor extends
		PagedHttpProcessor<List<Customer2>, List<Customer>> {

	/**
	 * Refreshed from the session on every fetchPage and read by buildRequest, store and
	 * onFinished.
	 */
	private Long userSalesOfficeId;
	/**
	 * Upper bound of the window, taken at offset 0 and reused for every later page.
	 */
	private Long toDate;
	private AttachmentService customerRepository = ServiceLocator.getAttachmentService();
	private BrokerRepository brokerRepository = ServiceLocator.getBrokerRepository();
	private ServerSession httpService = app.session.ServiceLocator.getInstance();
	private Long mainBrokerId;
	private String customerMode;


	public ParentCustomerProcessor(final Context context, Intent intent) {
		super(context,intent);
		// Null when the extra is absent; customerModeValue then treats the mode as 0.
		customerMode = intent.getStringExtra("GET_CUSTOMERS_MODE");
		// Defaults to -1 when the extra is missing; findBroker still receives it, and a null
		// result falls back to the current user.
		mainBrokerId = intent.getLongExtra("MAIN_BROKER_ID", -1L);
	}

	private
	ApiRequest<Customer[]> buildRequest() {
		// Window start; a null value throws on toString below.
		Long fromDate = customerRepository.getParentCustomerFromDate(userSalesOfficeId);
		Long id = SessionManager.getInstance().getCurrentUserSalesOffice().getSalesOffice().getReference();
		MainBrokerData selectedMainBroker = brokerRepository
				.findBroker(mainBrokerId);
		// Falls back to the current user when no main broker was found
		Long brokerId = selectedMainBroker != null? selectedMainBroker.getSrvPk() : SessionManager.getInstance().getCurrentUser().getSrvPk();
		ApiRequest<Customer[]> request = new ApiRequest<>();
		request.setParams(ApiRequest.ApiOperation.ParentCustomers);
		request.setType(Customer[].class);
		Map<ApiRequest.RequestKey, String> params = new HashMap<ApiRequest.RequestKey, String>();
		request.setHeaders(params);
		params.put(ApiRequest.RequestKey.id, id.toString());
		params.put(ApiRequest.RequestKey.Mode, customerMode);
		params.put(ApiRequest.RequestKey.BrokerId, brokerId.toString());
		params.put(ApiRequest.RequestKey.FromDate, fromDate.toString());
		params.put(ApiRequest.RequestKey.ToDate, toDate.toString());
		// FromIndex is getPageOffset and RecordCount is fixed at 2000, so each request asks for at
		// most 2000 customers from that offset.
		params.put(ApiRequest.RequestKey.FromIndex,
				String.valueOf(getPageOffset()));
		params.put(ApiRequest.RequestKey.RecordCount, String.valueOf(2000));
		return request;
	}

	private int customerModeValue() {
		// returns zero if customerMode is null
		return customerMode != null ? Integer.parseInt(customerMode) : 0;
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

	// Orders customers so that ancestors come before their descendants
	private void sortByParent(final List<Customer2> desiredCustomers) {
		// Keyed by customer id; the chain walks below look up parent ids here, so a parent that is
		// not in the page ends the walk.
		final Map<Long, Customer2> byId = new HashMap<Long, Customer2>();
		for (Customer2 customer : desiredCustomers) {
			byId.put(customer.getId(), customer);
		}
		Collections.sort(desiredCustomers, new Comparator<Customer2>() {
			// Returns true when child appears in possibleAncestor's parent chain. Example: C's
			// parent is B and B's parent is A; isAncestor(C, A) sees B's id differ from A's, looks
			// B up, then finds B's parent id equal to A's and returns true.
			private boolean isAncestor(Customer2 possibleAncestor,
									   Customer2 child) {
				if (possibleAncestor == null
						|| possibleAncestor.getParentCustomer() == null) {
					return false;
				}
				if (possibleAncestor.getParentCustomer().getId().equals(child.getId())) {
					return true;
				} else {
					Long srvPk = possibleAncestor.getParentCustomer().getId();
					Customer2 parent = byId.get(srvPk);
					return isAncestor(parent, child);
				}
			}

			// Counts parent links until a customer has no parent or its parent is not in the page;
			// with A at the root, B under A and C under B, depth gives A=0, B=1 and C=2, and a
			// customer whose parent is outside the page gets 1.
			private int depth(Customer2 customer) {
				int depth = 0;
				while (customer != null && customer.getParentCustomer() != null) {
					depth++;
					customer = byId.get(customer.getParentCustomer().getId());
				}
				return depth;
			}

			@Override
			public int compare(Customer2 lhs, Customer2 rhs) {
				// Customers with no parent sort before any with one, and two such customers
				// compare equal.
				if (lhs.getParentCustomer() == null) {
					return rhs.getParentCustomer() == null ? 0 : -1;
				}
				if (rhs.getParentCustomer() == null) {
					return 1;
				}
				// rhs sits in lhs's parent chain, so lhs is the descendant and sorts after it; the
				// next branch is the mirror case.
				if (isAncestor(lhs, rhs)) {
					return 1;
				} else if (isAncestor(rhs, lhs)) {
					return -1;
				}
				// Unrelated customers are ordered by their depth in the page's father chain,
				// which keeps the order consistent with the ancestor checks above.
				return depth(lhs) - depth(rhs);
			}
		});
	}

	@Override
	public void prepare() throws BusinessException {
		// Purges in mode 0 always, in mode 1 only when canViewCoaCustomers passes; other modes keep
		// every customer.
		if (customerModeValue() == 0
				|| (customerModeValue() == 1 && ReadinessChecks.canViewCoaCustomers())) {
			customerRepository.keepCurrentBrokerCustomers();
		}
	}

	@Override
	public void onFinished() throws BusinessException {
		// Records the toDate fixed on the first page for this office.
		customerRepository.saveParentCustomerSyncTime(toDate, userSalesOfficeId);
	}

	@Override
	public
	void store(List<Customer2> entity) throws BusinessException {
		// Sorting happens before saveCustomers, so the list it receives puts each parent ahead of
		// the customers whose chain reaches it within the page.
		sortByParent(entity);
		if (ReadinessChecks.canViewCoaCustomers()) {
			for (Customer2 customer : entity) {
				// When canViewCoaCustomers passes, every customer on the page is saved as not sellable.
				customer.setCanSellTo(false);
			}
		}
		// Saved under the local office id refreshed in fetchPage.
		customerRepository.saveCustomers(entity, userSalesOfficeId);
	}

	@Override
	public List<Customer> fetchPage() throws CommunicationException, ServerBizException {
		// Read on every page, before the offset check.
		this.userSalesOfficeId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
		// Fixed on the first page, so every page queries the same window.
		if (getPageOffset() == 0) {
			this.toDate = httpService.getCurrentTimeMillis();
		}
		Log.d("myLog", String.valueOf("service null=" + (this.httpService == null)));
		ApiRequest<Customer[]> request = buildRequest();
		return Arrays.asList(httpService.execute(request));
	}

	@Override
	public int getTitleRes() {
		return R.string.title_parent_customer;
	}

	@Override
	public String getTag() {
		return "Receiving data failed.";
	}

	@Override
	public String getKey() {
		return "ParentCustomerProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<>();
	}

	@Override
	public
	int getStartRes() {
		return R.string.parent_customer_started;
	}
}
