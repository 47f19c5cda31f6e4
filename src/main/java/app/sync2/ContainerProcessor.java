/*
 * Downloads the containers for the current sales office, turns each into an AutoCompleteItemData
 * and saves them through saveDeliveries. The request carries only the office reference, with no
 * FromDate or ToDate, so each run asks for the whole set. Before saving, store rewrites each
 * item's linked id from a server key to a local product id using one batched lookup. prepare does
 * nothing.
 */
package app.sync2;

import com.sg.norsalor.R;
import android.content.Context;
import android.content.Intent;
import android.util.LongSparseArray;

import app.http.ConnectedProcessor;
import app.model2.AutoCompleteItemData;
import app.network.ApiRequest;
import app.sales.ServiceLocator;
import app.service.DeliveryService;
import app.service.SalesService;
import app.session.ServerSession;
import app.util.SessionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.Container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContainerProcessor extends
		ConnectedProcessor<List<AutoCompleteItemData>, List<Container>> {
	private DeliveryService containerRepository = ServiceLocator.getDeliveryService();
	private SalesService unitRepository = ServiceLocator.getSalesService();
	private ServerSession httpService = app.session.ServiceLocator.getInstance();
	/**
	 * Static, so the count is shared by every ContainerProcessor instance and holds the size of
	 * the most recent fetch by any of them.
	 */
	private static int containerCount;

	public ContainerProcessor(final Context context, Intent intent) {
		super(context,intent);
	}

	private ApiRequest<Container[]> buildRequest() {
		ApiRequest<Container[]> request = new ApiRequest<>();
		Map<ApiRequest.RequestKey, String> params = new HashMap<ApiRequest.RequestKey, String>();
		// getReference of the current sales office is what goes out as the SalesOfficeId header.
		Long officeId = SessionManager.getInstance().getCurrentSalesOffice().getReference();
		params.put(ApiRequest.RequestKey.SalesOfficeId, officeId.toString());
		request.setHeaders(params);
		request.setParams(ApiRequest.ApiOperation.Containers);
		request.setType(Container[].class);
		return request;
	}
	@Override
	public List<Container> fetchPage() throws CommunicationException, ServerBizException {
		ApiRequest<Container[]> request = buildRequest();
		List<Container> result = Arrays.asList(httpService.execute(request));
		if(result != null)
			containerCount = result.size();
		return result;
	}

	@Override
	public
	int getTitleRes() {
		return R.string.loading_areas;
	}

	@Override
	public
	String getTag() {
		return "Receiving data failed.";
	}

	@Override
	public String getKey() {
		return "ContainersProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		// Returns null rather than an empty list.
		return null;
	}

	@Override
	public
	int getStartRes() {
		return R.string.determiners_started;
	}

	@Override
	public int getProcessedCount() {
		return containerCount;
	}

	@Override
	public
	void prepare() {
	}

	@Override
	public
	List<AutoCompleteItemData> convert(
			List<Container> entity) {
		List<AutoCompleteItemData> result = new ArrayList<>();
		for (Container current : entity) {
			AutoCompleteItemData data = current.toData();
			result.add(data);
		}
		return result;
	}

	@Override
	public
	void store(List<AutoCompleteItemData> entity)
			throws BusinessException {
		// First pass collects the non-null linked ids so the mapping below is one call for the
		// whole list.
		List<Long> srvPks = new ArrayList<>();
		for (AutoCompleteItemData data : entity) {
			if (data.getLinkedId() != null) {
				srvPks.add(data.getLinkedId());
			}
		}
		// Replaces the server keys with the local ids
		LongSparseArray<Long> salesArray = unitRepository
				.mapProductIdsBySrvPk(srvPks);
		// Second pass swaps each server key for its local id, e.g. a linked id of 42 mapped to 7
		// becomes 7; a key with no entry becomes null, since LongSparseArray.get returns null for
		// a missing key, and items with no linked id stay null.
		for (AutoCompleteItemData data : entity) {
			Long srvPk = data.getLinkedId();
			if (srvPk != null) {
				Long id = salesArray.get(srvPk);
				data.setLinkedId(id);
			}
		}
		containerRepository.saveDeliveries(entity);
	}
}
