/*
 * Sends a finished tour to the server, then marks its local records as sent and closes the tour.
 * The tour id comes from the intent. loadInput loads and prepares the tour header and keeps it in
 * tourData. toRequest converts it, and sendRequest posts FinishTour with the current sales office
 * as a header. validateResult turns any non-empty reply into a description and calls
 * markQuaveRenSent, which needs the tourData set by loadInput. That call sets receipts, payments
 * and tour items to "2", sets tour items linked to dispatch orders to "3", then completes the
 * tour. A server error message is saved as the tour's customer details.
 */
package app.tour2;

import com.sg.norsalor.R;
import app.model2.Booking;
import app.model2.Customer3;
import app.model2.Document3;
import app.model2.DispatchOrder;
import app.model2.ProcessRecord;
import app.model2.Party;
import app.model2.TextValue;

import app.util.UserSession;

import app.http.CoaAwareProcessor;

import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;

import app.service.DocumentService2;
import app.service.InventoryService;
import app.service.OrderService;

import app.session.ServerSession;
import app.session.ServiceLocator;

import app.ui.helpers.AppUtils;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.Tour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendTourProcessor extends CoaAwareProcessor <Party, Tour, String>
{
	private Party tourData;
	private ServerSession session = ServiceLocator.getInstance();
	private DocumentService2 tourService = app.sales.ServiceLocator.getDocumentService();
	private InventoryService invoiceService = app.sales.ServiceLocator.getInventoryService();
	private OrderService orderService = app.sales.ServiceLocator.getOrderService();
	/**
	 * Set to -1 when the intent has no TOUR_ID extra.
	 */
	private Long tourId;

	public SendTourProcessor(Context context, Intent intent)
	{
		super(context, intent);
		tourId = intent.getLongExtra("TOUR_ID", -1);
	}

	/**
	 * Runs only after a successful send, and completeTour comes last, so the tour is closed only
	 * after every status update has run without throwing.
	 */
	private void markQuaveRenSent(TextValue description) throws BusinessException
	{
		for (ProcessRecord invoice : tourData.getStudents())
		{
			invoiceService.updateReceiptSendingStatus(invoice.getId(), "2");
		}
		for (Document3 order : tourData.getGrades())
		{
			orderService.updatePaymentSendingStatus(order.getId(), "2");
		}
		for (Booking tourItem : tourData.getAttendance())
		{
			tourService.updateTourItemStatus(tourItem.getId(), "2");
		}
		for (DispatchOrder dispatchOrder : tourData.getMaterials())
		{
			Long id = null;
			String docType = null;
			ProcessRecord document = null;

			// The first non-null reference decides the document type, checked in this order: an
			// order with both a schedule and a driver resolves to the schedule's id and
			// COLD_DEFINITIVE_INVOICE. At least one reference must be set, because docType is
			// dereferenced below.
			if (dispatchOrder.getLocation() != null)
			{
				id = dispatchOrder.getLocation().getId();
				docType = "HOT_SALE_INVOICE";
			}
			else if (dispatchOrder.getSchedule() != null)
			{
				id = dispatchOrder.getSchedule().getId();
				docType = "COLD_DEFINITIVE_INVOICE";
			}
			else if (dispatchOrder.getRoute() != null)
			{
				id = dispatchOrder.getRoute().getId();
				docType = "COLD_NON_DEFINITIVE_INVOICE";
			}
			else if (dispatchOrder.getVehicle() != null)
			{
				id = dispatchOrder.getVehicle().getId();
				docType = "COLLECTION_LIST_ITEM";
			}
			else if (dispatchOrder.getDriver() != null)
			{
				id = dispatchOrder.getDriver().getId();
				docType = "LATEST_INVOICE";
			}

			// The latest-receipt lookup is scoped by the current tourId, while the other types are
			// looked up by id and type alone.
			if (docType.equals("LATEST_INVOICE"))
				document = invoiceService.findLatestInvoiceReceipt(id, tourId);
			else
				document = invoiceService.findInvoiceReceipt(id, docType);

			if (document != null)
			{
				// Matches the tour item by the tour's secondary id, the order's priority and owner
				// ids and the found document; when no item matches, nothing is updated.
				Booking orderTourItem = tourService.findTourItem(tourData.getSecondaryId(), dispatchOrder.getPriority().getId(),
																dispatchOrder.getOwner().getId(), document.getId());
				if (orderTourItem != null)
					tourService.updateTourItemStatus(orderTourItem.getId(), "3");
			}
		}
		// The description is null when the server returned no text.
		tourService.completeTour(tourId, description);
	}

	@Override
	public Intent createResultIntent()
	{
		Intent intent = new Intent();
		intent.putExtra("IS_FROM_TOUR_PROCESSOR", true);
		return intent;
	}

	@Override
	public String getTitle()
	{
		return "Sending tour.";
	}

	@Override
	public String getProcessorName()
	{
		return "SendTourProcessor";
	}

	@Override
	public List<String> getRequiredStatuses()
	{
		List<String> keys = new ArrayList<String>();

		// Keys are added in this order; with the feature off the list is OrderProcessor then
		// SubmitGarlaToInstancesProcessor.
		keys.add("OrderProcessor");
		if (AppUtils.isFeatureOneEnabled())
			keys.add("PlaceContainerDeliveryProcessor");
		keys.add("SubmitGarlaToInstancesProcessor");
		return keys;
	}

	@Override
	public int getStartMessageRes()
	{
		return R.string.send_tour;
	}

	@Override
	public int getSuccessMessageRes()
	{
		return R.string.send_tour_success;
	}

	@Override
	public void onServerError(String message) throws BusinessException
	{
		// Unlike the delete-reason processor, this does not call super.onServerError; it only
		// stores the message on the tour.
		Customer3 description = new Customer3();
		description.setText(message);
		tourService.saveCustomerDetails(description, tourId);
	}

	@Override
	public Tour toRequest(Party t)
	{
		Tour request = new Tour();
		request.fromData(t);
		return request;
	}

	@Override
	public Party loadInput() throws BusinessException
	{
		tourData = tourService.findDocumentHeader(tourId, true, false);
		// Both preparation steps run before the header is returned to toRequest.
		tourService.prepareTourToSend(tourId);
		tourService.prepareTourData(tourData);
		return tourData;
	}

	@Override
	public boolean validateResult(String result) throws BusinessException
	{
		TextValue description = null;
		// An empty reply is treated like null, so completeTour then gets no description.
		if (result != null && !result.isEmpty())
		{
			description = new TextValue();
			description.setText(result);
		}
		markQuaveRenSent(description);
		return true;
	}

	@Override
	public String sendRequest(Tour tour)
	{
		ApiRequest<Tour> request = new ApiRequest<Tour>();
		Map<RequestKey, String> headers = new HashMap<RequestKey, String>();

		// The current sales office must be set, since its id is read without a null check.
		Long currentSalesOfficeId = UserSession.getInstance().getCurrentSalesOffice().getId();
		headers.put(RequestKey.SalesOfficeId, currentSalesOfficeId.toString());

		request.setHeaders(headers);
		request.setBody(tour);
		request.setParams(ApiOperation.FinishTour);
		return session.executeAs(request, String.class);
	}
}
