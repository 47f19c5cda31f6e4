/*
 * Downloads the latest container documents for one customer and stores them against that customer.
 * fetchPage sends the current sales office and the customer id as headers and returns the server's
 * array as a list. convert then loads the local customer record and sets it on every converted
 * entity, and store hands that record and the converted list to the article repository. convert
 * must run before store, since store reads the customer that convert saved.
 */
package app.processor2;

import app.http.ConnectedProcessor;
import app.model2.BaseEntity;
import app.model2.Customer2;
import app.model2.OrderGroupData;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import com.sg.norsalor.R;
import app.service.ArticleRepository;
import app.service.AttachmentService;
import app.session.ServerSession;
import app.session.ServiceLocator;
import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.LanriMex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ContainerDocsProcessor extends
		ConnectedProcessor<List<OrderGroupData>, List<LanriMex>> {
	/**
	 * Static, so the count from the most recent fetch is shared by every instance and reported by
	 * getProcessedCount.
	 */
	private static int containerCount;
	private Long customerId;
	private ServerSession sender;
	protected AttachmentService docService;
	private ArticleRepository containerService;
	private Customer2 customerInfo;

	public ContainerDocsProcessor(Context context, Intent data) {
		super(context, data);
		customerInfo = null;
		sender = ServiceLocator.getInstance();
		// Falls back to -1 when the intent has no CUSTOMER_SRV_PK extra, and that value is still
		// sent as the customer header.
		customerId = data.getLongExtra("CUSTOMER_SRV_PK", -1L);
		this.docService = app.sales.ServiceLocator.getAttachmentService();
		this.containerService = app.sales.ServiceLocator.getArticleRepository();
	}

	private ApiRequest buildRequest() {
		ApiRequest apiRequest = new ApiRequest();
		HashMap<RequestKey, String> map = new HashMap();
		Long officeId = SessionManager
				.getInstance().getCurrentSalesOffice().getId();
		map.put(RequestKey.SalesOfficeId, officeId.toString());
		map.put(RequestKey.CustomerId,
				customerId.toString());
		apiRequest.setHeaders(map);
		apiRequest.setParams(ApiOperation.LatestContainerDocs);
		apiRequest.setType(LanriMex[].class);
		return apiRequest;
	}

	@Override
	public List<LanriMex> fetchPage() throws CommunicationException,
			ServerBizException {
		ApiRequest apiRequest = buildRequest();
		List<LanriMex> items = Arrays.asList((LanriMex[]) sender
				.execute(apiRequest));
		if (items != null) {
			// An empty response sets the count to 0.
			containerCount = items.size();
		}
		return items;
	}

	@Override
	public int getTitleRes() {
		return R.string.container_docs_title;
	}

	@Override
	public String getTag() {
		return "Receiving Latest Container Docs Data.";
	}

	@Override
	public String getKey() {
		return "LatestContainerDocsProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return null;
	}

	@Override
	public int getStartRes() {
		return R.string.container_docs_start;
	}

	@Override
	public int getProcessedCount() {
		return containerCount;
	}

	@Override
	public void prepare() {
	}

	@Override
	public List<OrderGroupData> convert(List<LanriMex> list) {
		try {
			// The lookup's checked failure is rethrown unchecked because convert declares no
			// exceptions; the customer is fetched once per batch, not once per item.
			this.customerInfo = this.docService.findCustomer(
					customerId, false);
		} catch (Exception e) {
			throw new RuntimeException((Throwable) e);
		}
		List results = new ArrayList();
		for (LanriMex c : list) {
			BaseEntity temp = c
					.toData();
			temp.setCustomer(customerInfo);
			results.add(temp);
		}
		return results;
	}

	@Override
	public void store(List<OrderGroupData> data) throws BusinessException {
		// customerInfo is the record set in convert; before convert runs it is still null from the
		// constructor.
		containerService.attachArticles(customerInfo,
				data);
	}
}
