/*
 * Syncs distribution shifts for the current sales office through PagedHttpProcessor, converting
 * each DistributionShift to DistributionShiftData and saving each page with saveLines. prepare
 * marks every stored line deleted, and store saves each converted page. The request window runs
 * from the office's last shift sync time to a syncTime that fetchPage takes on every call before
 * buildRequest reads it. Unlike the customer processors, the request sends no FromIndex or
 * RecordCount.
 */
package app.sync2;

import com.sg.norsalor.R;
import android.content.Context;
import android.content.Intent;

import app.http.PagedHttpProcessor;
import app.model2.Account2;
import app.model2.DistributionShiftData;
import app.network.ApiRequest;
import app.sales.ServiceLocator;
import app.service.LineRepository;
import app.service.StockService;
import app.session.ServerSession;
import app.util.SessionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.DistributionShift;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DistributionShiftProcessor extends PagedHttpProcessor<
		List<DistributionShiftData>,
		List<DistributionShift>> {

	/**
	 * Set at the start of each fetchPage; buildRequest would throw on toString if it were still
	 * null.
	 */
	private Long syncTime;
	private LineRepository shiftRepository = ServiceLocator.getLineRepository();
	private ServerSession httpService = app.session.ServiceLocator.getInstance();
	private StockService repository = ServiceLocator.getStockService();

	public DistributionShiftProcessor(Context context, Intent intent) {
		super(context,intent);
	}

	private
	ApiRequest<DistributionShift[]> buildRequest() {
		Account2 salesOffice = SessionManager.getInstance().getCurrentSalesOffice();
		// The last sync time is looked up by local id, while the SalesOfficeId header below sends
		// getReference.
		Long fromDate = repository
				.getLastShiftSyncTime(salesOffice.getId());
		ApiRequest<DistributionShift[]> request =
				new ApiRequest<>();
		Map<ApiRequest.RequestKey, String> params = new HashMap<ApiRequest.RequestKey, String>();
		params.put(ApiRequest.RequestKey.FromDate, fromDate.toString());
		params.put(ApiRequest.RequestKey.ToDate, syncTime.toString());
		params.put(ApiRequest.RequestKey.SalesOfficeId, String.valueOf(salesOffice.getReference()));
		request.setHeaders(params);
		request.setParams(ApiRequest.ApiOperation.DistributionShift);
		request.setType(DistributionShift[].class);
		return request;
	}

	@Override
	public List<DistributionShiftData> convert(List<DistributionShift> entity) {
		List<DistributionShiftData> result = new ArrayList<>();
		for(DistributionShift shift : entity) {
			result.add(shift.toData());
		}
		return result;
	}

	@Override
	public void store(List<DistributionShiftData> entity) throws BusinessException {
		// Each page is passed to saveLines; prepare has already flushed earlier lines.
		shiftRepository.saveLines(entity);
	}

	@Override
	public List<DistributionShift> fetchPage() throws CommunicationException, ServerBizException {
		this.syncTime = httpService.getCurrentTimeMillis();
		//receiving entities
		ApiRequest<DistributionShift[]> request = buildRequest();
		// Arrays.asList wraps the array as a fixed-size list, which convert only iterates.
		return Arrays.asList(httpService.execute(request));
	}

	@Override
	public int getTitleRes() {
		return R.string.title_distribution_shift;
	}
	@Override
	public String getTag() {
		return "Receiving data failed.";
	}

	@Override
	public String getKey() {
		return "DistributionShifstProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		// The first key equals the value MeasurementUnitProcessor returns from getKey.
		List<String> requiredSuppliers = new ArrayList<>();
		requiredSuppliers.add("MeasurementUnitProcessor");
		requiredSuppliers.add("ProductCategoriesProcessor");
		requiredSuppliers.add("TrackingFactorProcessor");
		return requiredSuppliers;
	}


	@Override
	public
	int getStartRes() {
		return R.string.shift_music_started;
	}

	/**
	 * Left empty, so no sync time is recorded when the run ends, unlike the customer processors.
	 */
	@Override
	public void onFinished() {
	}

	@Override
	public void prepare() throws
			BusinessException {
		// markAllLinesDeleted takes no office id.
		shiftRepository.markAllLinesDeleted();
	}

}
