package app.processor;

import app.http.ConnectedProcessor;
import app.model2.Reservation;
import app.model2.UserLocationPeriod;
import app.network.ApiRequest;
import app.network.ApiRequest.RequestKey;
import app.sales.ServiceLocator;
import app.service.StockService;
import app.session.ServerSession;
import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.AdministrationPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the sales administration pages of the user's sales office; the office's stored pages are
 * replaced by the received ones (prepare removes them, so the whole list is asked for).
 */
public class AdministrationPageProcessor extends ConnectedProcessor<List<Reservation>, AdministrationPage[]> {

	private StockService dataService = ServiceLocator.getStockService();
	private ServerSession httpService = app.session.ServiceLocator.getInstance();
	private Long toDate;
	private int count;

	public AdministrationPageProcessor(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	public AdministrationPage[] fetchPage() throws CommunicationException, ServerBizException {
		toDate = httpService.getCurrentTimeMillis();
		ApiRequest<AdministrationPage[]> request = new ApiRequest<AdministrationPage[]>();
		request.setParams(ApiRequest.ApiOperation.AdministrationPage);
		request.setType(AdministrationPage[].class);
		Map<RequestKey, String> headers = new HashMap<RequestKey, String>();
		headers.put(RequestKey.FromDate, "0");
		headers.put(RequestKey.ToDate, toDate.toString());
		request.setHeaders(headers);
		AdministrationPage[] fetchedItems = httpService.execute(request);
		count = fetchedItems.length;
		return fetchedItems;
	}

	@Override
	public int getTitleRes() {
		return R.string.administration_panel;
	}

	@Override
	public String getTag() {
		return "Receiving administration pages.";
	}

	@Override
	public String getKey() {
		return "AdministrationPageProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<String>();
	}

	@Override
	public int getStartRes() {
		return R.string.administration_loading;
	}

	@Override
	public int getProcessedCount() {
		return count;
	}

	@Override
	public void prepare() throws BusinessException {
		dataService.clearReservations();
	}

	@Override
	public List<Reservation> convert(AdministrationPage[] items) {
		UserLocationPeriod office = SessionManager.getInstance().getCurrentUserSalesOffice();
		List<Reservation> converted = new ArrayList<Reservation>();
		for (AdministrationPage item : items) {
			Reservation page = item.toData();
			page.setLocation(office);
			converted.add(page);
		}
		return converted;
	}

	@Override
	public void store(List<Reservation> items) throws BusinessException {
		dataService.saveReservations(items, SessionManager.getInstance().getCurrentUserSalesOfficeId());
	}
}
