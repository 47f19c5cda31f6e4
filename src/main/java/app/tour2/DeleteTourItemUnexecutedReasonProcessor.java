/*
 * Deletes a tour item's unexecuted-activity reason on the server and keeps the local tour item
 * status in step with that request. loadInput must run first: it reads the Booking from the
 * intent, saves its current status value and sets the local status to "5". toRequest wraps that
 * booking for sendRequest, which posts the delete operation and keeps the response.
 * createResultIntent returns the reason type with a PriceInfo built from the response.
 * onServerError writes the saved status back.
 */
package app.tour2;

import com.sg.norsalor.R;
import app.model2.Booking;
import app.model2.PriceInfo;

import app.http.CoaAwareProcessor;

import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;

import app.service.DocumentService2;

import app.session.ServerSession;
import app.session.ServiceLocator;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.TourItemActivityUnexecutedReason;
import com.sg.norsalor.processor.model.UnexecutedReasonResponseResult;

import java.util.List;

public class DeleteTourItemUnexecutedReasonProcessor extends CoaAwareProcessor <Booking, TourItemActivityUnexecutedReason,
        UnexecutedReasonResponseResult>
{

	public DeleteTourItemUnexecutedReasonProcessor(Context context, Intent intent)
	{
		super(context, intent);
	}

	private ServerSession session = ServiceLocator.getInstance();
	private DocumentService2 tourItemService = app.sales.ServiceLocator.getDocumentService();
	private Booking reasonData;
	private UnexecutedReasonResponseResult result;
	/**
	 * Code of the booking's status as read in loadInput; stays null when the booking has no
	 * status.
	 */
	private String reasonCode;
	/**
	 * Status value the tour item had before loadInput overwrote it; null if the booking had no
	 * status, and onServerError then passes that null on.
	 */
	private String status;

	@Override
	public Intent createResultIntent()
	{
		Intent intent = new Intent();
		intent.putExtra("UNEXECUTED_REASON_TYPE", toRequest(reasonData).getType());
		// A missing response (null result) still yields an empty PriceInfo, so the booking is
		// always attached and returned.
		PriceInfo bill = result != null ? result.toData() : new PriceInfo();
		bill.setRule(reasonData);
		intent.putExtra("UNEXECUTED_REASON_RESULT", bill);
		return intent;
	}

	@Override
	public String getTitle()
	{
		return "Deleting Tour Item Unexecuted Reason";
	}

	@Override
	public String getProcessorName()
	{
		return "DeleteTourItemUnexecutedReasonProcessor";
	}

	@Override
	public List<String> getRequiredStatuses()
	{
		return null;
	}

	@Override
	public int getStartMessageRes()
	{
		return R.string.unexecuted_reason_remove_activity;
	}

	@Override
	public int getSuccessMessageRes()
	{
		return R.string.unexecuted_reason_remove_activity_success;
	}

	@Override
	public void onServerError(String message) throws BusinessException
	{
		// Base error handling runs first, then the status saved by loadInput replaces the "5" set
		// before the request.
		super.onServerError(message);
		// restore the status the tour item had before the delete attempt
		tourItemService.updateTourItemStatus(reasonData.getId(), status);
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
		// The extra must be present, since reasonData is dereferenced on the next line and in
		// every later step.
		reasonData = (Booking) intent.getSerializableExtra("TOUR_ITEM_ACTIVITY_UNEXECUTED_REASON_DATA");
		if (reasonData.getStatus() != null)
		{
			reasonCode = reasonData.getStatus().getCode();
			status = reasonData.getStatus().getValue();
		}
		// The status changes before the request is sent, which is why the previous value is
		// captured above for onServerError.
		tourItemService.updateTourItemStatus(reasonData.getId(), "5");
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
		request.setBody(reason);
		request.setType(TourItemActivityUnexecutedReason.class);
		request.setParams(ApiOperation.DeleteTourItemActivityUnexecutedReason);
		// Stored so createResultIntent can build its PriceInfo from the same response.
		result = session.executeAs(request, UnexecutedReasonResponseResult.class);
		return result;
	}
}
