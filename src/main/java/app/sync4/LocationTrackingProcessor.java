/*
 * Uploads pending location readings. loadInput returns the new readings, toRequest wraps each one
 * as a LocationTracking, and sendRequest posts the array as the LocationTracking API operation
 * through the server session. validateResult marks every stored location as sent.
 */
package app.sync4;

import com.sg.norsalor.R;
import app.model2.SensorReading;

import app.http.CoaAwareProcessor;
import app.network.ApiRequest;
import app.sales.ServiceLocator;
import app.service.PaymentRepository;
import app.service.StockService;
import app.session.ServerSession;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.LocationTracking;

import java.util.ArrayList;
import java.util.List;

public class LocationTrackingProcessor extends
		CoaAwareProcessor<List<SensorReading>, LocationTracking[], Void> {
	/**
	 * Source of the readings for loadInput and of the sent flag set by validateResult.
	 */
	PaymentRepository trackingRepository = ServiceLocator.getPaymentRepository();
	StockService businessRepository = ServiceLocator.getStockService();

	private ServerSession sender = app.session.ServiceLocator.getInstance();

	public LocationTrackingProcessor(Context context, Intent inputIntent) {
		super(context, inputIntent);
	}

	@Override
	public String getTitle() {
		return "Sending Location Tracking.";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<String>();
	}

	@Override
	public String getProcessorName() {
		return "SubmitLocationTrackingProcessor";
	}

	@Override
	public int getStartMessageRes() {
		return R.string.start_sending_location_tracking;
	}

	@Override
	public int getSuccessMessageRes() {
		return R.string.success_location_tracking_send;
	}

	/**
	 * Keeps input order and yields one element per reading; an empty list gives an empty array.
	 */
	@Override
	public LocationTracking[] toRequest(List<SensorReading> sensorReadings) {
		List<LocationTracking> list = new ArrayList<LocationTracking>();
		for (SensorReading sensorReading : sensorReadings) {
			LocationTracking tracking = new LocationTracking();
			tracking.fromData(sensorReading);
			list.add(tracking);

		}
		return list.toArray(new LocationTracking[list.size()]);
	}

	@Override
	public List<SensorReading> loadInput() throws BusinessException {
	    // The readings come from the payment repository's listNewLocations; the declared types tie
	    // that list to SensorReading.
	    final List<SensorReading> data = this.trackingRepository
	            .listNewLocations();
    return data;

	}

	/**
	 * The Void argument is ignored; the call marks every stored location as sent and reports
	 * false.
	 */
	@Override
	public boolean validateResult(Void aVoid) throws BusinessException {
	    this.trackingRepository.markAllLocationsSent();
	    return false;
	}

	/**
	 * A null or empty array skips the network call; null is returned either way, and the response
	 * is read as Void.
	 */
	@Override
	public Void sendRequest(LocationTracking[] trackings) {
		if (trackings != null && trackings.length > 0) {
			ApiRequest<LocationTracking[]> request = new ApiRequest<LocationTracking[]>();
			request.setBody(trackings);
			request
					.setParams(ApiRequest.ApiOperation.LocationTracking);
			sender.executeAs(request, Void.class);
		}
		return null;
	}

}
