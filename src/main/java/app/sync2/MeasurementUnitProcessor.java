/*
 * Fetches measurement units for a window from the stored units sync date to the server's current
 * time, converts each to a MeasurementRecord and hands the list with that time to applyOrderLines.
 * fetchPage sets syncTime before buildRequest reads it, and store reuses the same value, so the
 * saved time equals the ToDate sent to the server. prepare calls resetMeasurementUnits.
 * DistributionShiftProcessor lists this processor's key among its required statuses.
 */
package app.sync2;

import com.sg.norsalor.R;
import android.content.Context;
import android.content.Intent;

import app.http.ConnectedProcessor;
import app.model2.MeasurementRecord;
import app.network.ApiRequest;
import app.sales.ServiceLocator;
import app.service.SalesService;
import app.session.ServerSession;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.MeasurementUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasurementUnitProcessor extends ConnectedProcessor<List<MeasurementRecord>, MeasurementUnit[]> {
	/**
	 * Taken in fetchPage; null until then.
	 */
	private Long syncTime;
	private SalesService unitRepository = ServiceLocator.getSalesService();
	private ServerSession httpService = app.session.ServiceLocator.getInstance();
	private int unitCount;

	public MeasurementUnitProcessor(Context context, Intent intent) {
		super(context,intent);
	}

	private ApiRequest<MeasurementUnit[]> buildRequest() {
		// The window start comes from getMeasurementUnitsSyncDate; a null value throws on toString below.
		Long fromDate = unitRepository.getMeasurementUnitsSyncDate();
		ApiRequest<MeasurementUnit[]> request = new ApiRequest<>();
		Map<ApiRequest.RequestKey, String> params = new HashMap<ApiRequest.RequestKey, String>();
		params.put(ApiRequest.RequestKey.FromDate, fromDate.toString());
		params.put(ApiRequest.RequestKey.ToDate, syncTime.toString());
		request.setHeaders(params);
		request.setParams(ApiRequest.ApiOperation.MeasurementUnits);
		request.setType(MeasurementUnit[].class);
		return request;
	}
	@Override
	public MeasurementUnit[] fetchPage() throws CommunicationException, ServerBizException {
		this.syncTime = httpService.getCurrentTimeMillis();
		ApiRequest<MeasurementUnit[]> request = buildRequest();
		MeasurementUnit[] units = httpService.execute(request);
		// Length of the raw array, reported by getProcessedCount.
		unitCount = units.length;
		return units;
	}
	@Override
	public int getTitleRes() {
		return R.string.title_measurement_unit;
	}

	@Override
	public String getTag() {
		return "Receiving Measurement Unit Data.";
	}

	@Override
	public String getKey() {
		return "MeasurementUnitProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		// Names no other processor keys.
		return new ArrayList<>();
	}

	@Override
	public
	int getStartRes() {
		return R.string.unit_started;
	}
	@Override
	public int getProcessedCount() {
		return unitCount;
	}

	@Override
	public void prepare() throws BusinessException {
		unitRepository.resetMeasurementUnits();
	}

	@Override
	public List<MeasurementRecord> convert(MeasurementUnit[] entity) {
		List<MeasurementRecord> result = new ArrayList<>();
		for (MeasurementUnit entry : entity) {
			MeasurementRecord data = entry.toData();
			result.add(data);
		}
		return result;
	}

	@Override
	public void store(List<MeasurementRecord> entity)
			throws BusinessException {
		// Passes the page with syncTime; if fetchPage has not run on this instance, syncTime is
		// null.
		unitRepository.applyOrderLines(entity, syncTime);
	}
}
