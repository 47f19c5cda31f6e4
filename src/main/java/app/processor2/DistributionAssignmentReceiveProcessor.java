/*
 * Downloads a single distribution assignment for the current tour and saves it locally. fetchPage
 * sends the tour id and the assignment id from the intent as headers, and convert turns the reply
 * into an OrderDocument. store saves the entry and then its selectable options, if it has any.
 * getProcessedCount reports 1 because one assignment is handled per run.
 */
package app.processor2;

import app.model2.OrderDocument;
import app.model2.SelectableOption;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.DistributionAssignment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http.ConnectedProcessor;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import com.sg.norsalor.R;
import app.service.DocumentService2;
import app.service.EntryRepository;
import app.service.RecordUpdater;
import app.session.ServerSession;
import app.session.ServiceLocator;

public class DistributionAssignmentReceiveProcessor extends
		ConnectedProcessor<OrderDocument, DistributionAssignment> {
	private long assignmentId;
	private DocumentService2 tourService;
	private ServerSession sender;
	private EntryRepository dataSaver;
	private RecordUpdater itemSaver;

	public DistributionAssignmentReceiveProcessor(Context context, Intent data) {
		super(context, data);
		sender = ServiceLocator.getInstance();
		this.dataSaver = app.sales.ServiceLocator.getEntryRepository();
		this.itemSaver = app.sales.ServiceLocator.getRecordUpdater();
		// Primitive long that defaults to -1 if the extra is missing; it is formatted straight
		// into the request header.
		this.assignmentId = data.getLongExtra("DISTRIBUTION_ASSIGNMENT_ID",
				-1L);
		tourService = app.sales.ServiceLocator.getTourBiz();
	}

	@Override
	public Intent getResultIntent() {
		return null;
	}

	@Override
	public int getTitleRes() {
		return R.string.distribution_assignment_title;
	}

	@Override
	public String getTag() {
		return "Receiving DistributionAssignment Data.";
	}

	@Override
	public String getKey() {
		return "DistributionAssignmentProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return null;
	}

	@Override
	public int getStartRes() {
		return R.string.distribution_assignment_start;
	}

	@Override
	public int getProcessedCount() {
		return 1;
	}

	@Override
	public void prepare() {
	}

	@Override
	public OrderDocument convert(DistributionAssignment list) {
		return list.toData();
	}

	@Override
	public void store(OrderDocument data) throws BusinessException {
		this.dataSaver.saveEntry(data);
		final List<SelectableOption> options = data.getOptions();
		// Both null and empty option lists skip the item save, so an assignment without options
		// writes only the entry.
		if (options != null && options.size() != 0) {
			// Options are keyed by the document's second id value, after saveEntry has run.
			this.itemSaver.saveItems(data.getSecondIdValue(),
					options);
		}
	}

	@Override
	public DistributionAssignment fetchPage() throws CommunicationException,
			ServerBizException {
		Long tourId = null;
		try {
			tourId = tourService
					.getTourId();
		} catch (BusinessException e) {
			throw new CommunicationException(R.string.error_auth, e);
		}
		final ApiRequest apiRequest = new ApiRequest();
		apiRequest.setParams(ApiOperation.GetDistibutionAssignment);
		apiRequest.setType(DistributionAssignment.class);
		final Map headers = new HashMap();
		// Both headers carry decimal strings; for example, tour 5 and assignment 12 give "5" and
		// "12".
		headers.put(RequestKey.TourId,
				new StringBuilder("" + tourId.longValue()).toString());
		headers.put(
				RequestKey.DistributionAssignmentId,
				new StringBuilder("" + assignmentId).toString());
		apiRequest.setHeaders(headers);
		return (DistributionAssignment) this.sender.execute(apiRequest);
	}
}
