/*
 * Downloads a tour for the user's current location and stores it locally. fetchPage asks the
 * server for a tour, sending the location id and the receive mode. It records the outcome as a
 * number through tourService.setMaxRetries. getResultIntent, getProcessedCount and
 * getSuccessMessage read that number back with getMaxRetries. A received tour is converted with
 * the user's sales office period attached. store saves the tour header and then assigns brokers to
 * the saved tour.
 */
package app.tour2;

import com.sg.norsalor.R;
import app.model2.OrderDocument;
import app.model2.Party;
import app.model2.UserLocationPeriod;

import app.util.UserSession;

import app.http.ConnectedProcessor;

import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;

import app.service.BrokerRepository;
import app.service.DocumentService2;
import app.service.ReceiptRepository;

import app.session.ServerSession;
import app.session.ServiceLocator;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.processor.model.Tour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * a Processor to receive Tours and store them as db entities.
 */
public class TourProcessor extends ConnectedProcessor<Party, Tour>
{

	private DocumentService2 tourService = app.sales.ServiceLocator.getDocumentService();
	private ReceiptRepository customerService = app.sales.ServiceLocator.getReceiptRepository();
	private BrokerRepository brokerService = app.sales.ServiceLocator.getBrokerRepository();
	/**
	 * From the RECEIVE_TOUR_MODE extra, 1 if absent; sent as a request header and echoed in the
	 * result intent.
	 */
	private int receiveMode;
	private ServerSession session = ServiceLocator.getInstance();
	/**
	 * Read once, when the processor is created; fetchPage uses its location and convert attaches
	 * it to the stored data.
	 */
	private UserLocationPeriod userService = UserSession.getInstance().getCurrentUserSalesOffice();

	public TourProcessor(Context context, Intent intent)
	{
		super(context, intent);
		receiveMode = intent.getIntExtra("RECEIVE_TOUR_MODE", 1);

		// The document limit serves as the receiving state read by getMaxRetries and starts at 1.
		tourService.setMaxRetries(1);
	}

	/**
	 * Builds a broker list that starts with the current broker and then adds each distinct
	 * non-null customer broker, in order. For example, current broker C with customers whose
	 * brokers are A, A, null, B gives [C, A, B]. Duplicates are found with contains, so they
	 * depend on the broker's equals.
	 */
	private void updateTourBrokers(Long tourId) throws BusinessException
	{
		List<MainBrokerData> tourBrokers = new ArrayList<MainBrokerData>();
		tourBrokers.add(brokerService.findCurrentBroker());

		List<OrderDocument> customersToVisit = customerService.listAssignmentsByTour(tourId, false);
		for (OrderDocument customer : customersToVisit)
		{
			if (customer.getBroker() != null && !tourBrokers.contains(customer.getBroker()))
				tourBrokers.add(customer.getBroker());
		}
		brokerService.assignBrokers(tourBrokers, tourId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Tour fetchPage() throws CommunicationException, ServerBizException
	{
		// The location id of the current user's sales office is sent as the id header.
		Long distributionCenterId = userService.getLocation().getId();
		ApiRequest<Tour> request = new ApiRequest<Tour>();
		request.setParams(ApiOperation.Tour);
		request.setType(Tour.class);

		Map<RequestKey, String> headers = new HashMap<RequestKey, String>();
		headers.put(RequestKey.id, distributionCenterId.toString());
		headers.put(RequestKey.GetTourMode, String.valueOf(receiveMode));
		request.setHeaders(headers);
		Tour tour = session.execute(request);

		if (tour != null)
		{
			Party tourData = tourService.findDocumentHeaderById(tour.getId());
			// A tour already stored locally with status "2" is dropped: the state becomes 7 and
			// null is returned in place of the tour. The stored header must have a status, since
			// its value is read without a null check.
			if (tourData != null && tourData.getStatus().getValue().equalsIgnoreCase("2"))
			{
				tourService.setMaxRetries(7);
				tour = null;
			}
		}
		else
		{
			// With no tour from the server, the state is 5 when a current tour already exists
			// locally and 1 otherwise.
			Long existingTourId = tourService.getCurrentTourId();
			if (existingTourId != null)
				tourService.setMaxRetries(5);
			else
				tourService.setMaxRetries(1);
		}
		return tour;
	}

	@Override
	public Intent getResultIntent()
	{
		int tourReceivingState = tourService.getMaxRetries();
		Intent intent = new Intent();
		intent.putExtra("RECEIVE_TOUR_MODE", receiveMode);
		intent.putExtra("TOUR_RECEIVING_STATE", tourReceivingState);
		return intent;
	}

	@Override
	public int getTitleRes()
	{
		return R.string.receive_tour_data;
	}

	@Override
	public String getTag()
	{
		return "Receiving Tour Data.";
	}

	@Override
	public String getKey()
	{
		return "TourProcessor";
	}

	@Override
	public List<String> getRequiredStatuses()
	{
		List<String> keys = new ArrayList<String>();
		keys.add("SettingProcessor");
		keys.add("ParentCustomerProcessor");
		keys.add("NoneParentCustomerProcessor");
		keys.add("UnexecutedActivityReasonProcessor");
		return keys;
	}

	@Override
	public int getStartRes()
	{
		return R.string.receiving_tour_data;
	}

	@Override
	public int getProcessedCount()
	{
		int state = tourService.getMaxRetries();
		// Counts one processed item only for states 2 and 3; every other state counts zero.
		return state == 2 || state == 3 ? 1 : 0;
	}

	@Override
	public String getSuccessMessage()
	{
		// Each state from 1 to 7 selects its own string resource; any other value gives null.
		switch (tourService.getMaxRetries())
		{
		case 1:
			return getContext().getString(2131887978);
		case 2:
			return getContext().getString(2131888471);
		case 3:
			return getContext().getString(2131888475);
		case 4:
			return getContext().getString(2131889119);
		case 5:
			return getContext().getString(2131888473);
		case 6:
			return getContext().getString(2131888472);
		case 7:
			return getContext().getString(2131888474);
		default:
			return null;
		}
	}

	@Override
	public void prepare()
	{
	}

	@Override
	public Party convert(Tour t)
	{
		Party data = t.toData();
		data.setCourse(userService);
		return data;
	}

	@Override
	public void store(Party tourData) throws BusinessException
	{
		// The id returned by the save is the one used to attach the brokers.
		Long tourId = tourService.saveDocumentHeader(tourData);
		updateTourBrokers(tourId);
	}
}
