/*
 * Submits an unexecuted-activity reason for a tour item to the server. loadInput must run first.
 * It reads the Booking from the intent, replaces its owner with the full activity loaded from the
 * local service and sets the tour item status to "3". toRequest converts the booking, and
 * sendRequest posts the submit operation with the current sales office as a header, keeping the
 * response. createResultIntent returns the reason type with a PriceInfo built from that response
 * and the booking. Unlike the delete processor, it saves no previous status and does not override
 * error handling.
 */
package app.tour2;

import com.sg.norsalor.R;
import app.model2.Booking;
import app.model2.PriceInfo;

import app.util.UserSession;

import app.http.CoaAwareProcessor;

import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;

import app.service.DocumentService2;

import app.session.ServerSession;
import app.session.ServiceLocator;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.TourItemActivityUnexecutedReason;
import com.sg.norsalor.processor.model.UnexecutedReasonResponseResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubmitTourItemUnexecutedReasonProcessor extends CoaAwareProcessor <Booking, TourItemActivityUnexecutedReason, UnexecutedReasonResponseResult>
{
	public SubmitTourItemUnexecutedReasonProcessor(Context context, Intent intent)
	{
		super(context, intent);
	}

	private ServerSession session = ServiceLocator.getInstance();
	private DocumentService2 tourItemService = app.sales.ServiceLocator.getDocumentService();
	/**
	 * Set by loadInput and read by createResultIntent.
	 */
	private Booking reasonData;
	/**
	 * Response from sendRequest; stays null until the request has run.
	 */
	private UnexecutedReasonResponseResult result;

	@Override
	public Intent createResultIntent()
	{
		Intent intent = new Intent();
		intent.putExtra("UNEXECUTED_REASON_TYPE", toRequest(reasonData).getType());
		// With no response, an empty PriceInfo still carries the booking, so the caller always
		// gets a result object.
		PriceInfo bill = result != null ? result.toData() : new PriceInfo();
		bill.setRule(reasonData);
		intent.putExtra("UNEXECUTED_REASON_RESULT", bill);
		return intent;
	}

	@Override
	public String getTitle()
	{
		return "Submiting Tour Item Unexecuted Reason";
	}

	@Override
	public String getProcessorName()
	{
		return "SubmitTourItemUnexecutedReasonProcessor";
	}

	@Override
	public List<String> getRequiredStatuses()
	{
		return null;
	}

	@Override
	public int getStartMessageRes()
	{
		return R.string.unexecuted_reason_customer_not_available;
	}

	@Override
	public int getSuccessMessageRes()
	{
		return R.string.unexecuted_reason_customer_not_available_success;
	}

	@Override
	public TourItemActivityUnexecutedReason toRequest(Booking t)
	{
		TourItemActivityUnexecutedReason request = new TourItemActivityUnexecutedReason();
		request.fromData(t);
		return request;
	}

	@Override
	public Booking loadInput() throws BusinessException
	{
		// The extra and its owner id must be present, because both are dereferenced before the
		// lookup.
		reasonData = (Booking) intent.getSerializableExtra("TOUR_ITEM_ACTIVITY_UNEXECUTED_REASON_DATA");
		// the visit's activity with its tour item and tour, whose server keys the request carries
		reasonData.setOwner(tourItemService.getActivity(reasonData.getOwner().getId()));
		// The status is set before the request is sent, and nothing in this class sets it back if
		// the request fails.
		tourItemService.updateTourItemStatus(reasonData.getId(), "3");
		return reasonData;
	}

	@Override
	public boolean validateResult(UnexecutedReasonResponseResult result)
	{
		return true;
	}

	@Override
	public UnexecutedReasonResponseResult sendRequest(TourItemActivityUnexecutedReason reason)
	{
		ApiRequest<TourItemActivityUnexecutedReason> request = new ApiRequest<TourItemActivityUnexecutedReason>();
		Map<RequestKey, String> headers = new HashMap<RequestKey, String>();

		// The current sales office must be set, since its id is converted to the header without a
		// null check.
		Long currentSalesOfficeId = UserSession.getInstance().getCurrentSalesOffice().getId();
		headers.put(RequestKey.SalesOfficeId, currentSalesOfficeId.toString());

		request.setHeaders(headers);
		request.setBody(reason);
		request.setType(TourItemActivityUnexecutedReason.class);
		request.setParams(ApiOperation.SubmitTourItemActivityUnexecutedReason);
		// Stored for createResultIntent, as well as being returned.
		result = session.executeAs(request, UnexecutedReasonResponseResult.class);
		return result;
	}
}
