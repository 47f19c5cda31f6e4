/*
 * Downloads account info records for the current sales office one page at a time, turns each
 * record into a sales document linked to a customer already stored on the device, and saves them
 * through the attachment service. fetchPage reads the sales office ids from the session and builds
 * a request covering the time from the stock service's saved sync date up to toDate. convert maps
 * the records and store saves each converted batch. onFinished saves toDate as the new sync date
 * for the user's sales office, so it depends on fetchPage having set toDate first.
 */
package app.processors;

import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.AccountInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import app.http.PagedHttpProcessor;
import app.sales.ServiceLocator;
import app.model2.SalesDocument2;
import app.service.AttachmentService;
import app.service.StockService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

public class AccountInfoListProcessor extends
		PagedHttpProcessor<List<SalesDocument2>, List<AccountInfo>> {

	private ServerSession service = ServerSessionProvider.getInstance();
	private StockService dataAccess = ServiceLocator.getStockService();
	protected AttachmentService repository = ServiceLocator.getAttachmentService();
	private Long toDate;
	private Long userSalesOfficeId;
	private Long salesOfficeId;

	public AccountInfoListProcessor(Context context, Intent intent) {
		super(context, intent);
	}

	/**
	 * Builds the request for one page. toDate and salesOfficeId come from fields that fetchPage
	 * sets, so this must run after them; a null toDate would throw NullPointerException at
	 * toString. The start date is read again from the stock service on every call.
	 */
	private ApiRequest<AccountInfo[]> createAccountsInfoRequest() {

		Long fromdate = dataAccess.getAccountsInfoSyncDate();
		ApiRequest<AccountInfo[]> request = new ApiRequest<AccountInfo[]>();
		Map<RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();

		headers.put(RequestKey.FromDate, fromdate.toString());
		headers.put(RequestKey.ToDate, toDate.toString());
		headers.put(RequestKey.SalesOfficeId,  "" + salesOfficeId);
		headers.put(RequestKey.FromIndex, String.valueOf(getPageOffset()));
		// FromIndex carries the base class's page offset, and RecordCount limits each page to at
		// most 2000 records.
		headers.put(RequestKey.RecordCount, String.valueOf(2000));
		request.setParams(ApiOperation.GetAccountsInfo);

		request.setHeaders(headers);
		request.setType(AccountInfo[].class);
		return request;
	}

	@Override
	public List<SalesDocument2> convert(List<AccountInfo> accInfos) {
		try {
			List<SalesDocument2> list = new ArrayList<SalesDocument2>();
			
			// Each record becomes a sales document, and its customer is looked up by the record's
			// customer id.
			for(AccountInfo info : accInfos){
				SalesDocument2 salesDocument= info.toData();
				// If the customer lookup throws BusinessException, that record is left out of the
				// returned list and the loop continues. Any other exception reaches the outer
				// catch and is rethrown wrapped in a RuntimeException.
				try{
					salesDocument.setCustomer(repository.getCustomer(info.getCustomerId(), false));
					list.add(salesDocument);
				}catch (BusinessException e) {
				}
			}
			return list;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void store(List<SalesDocument2> accounts) throws BusinessException {
		repository.saveSalesDocuments(accounts);
	}

	@Override
	public List<AccountInfo> fetchPage() throws CommunicationException,
			ServerBizException {
		// toDate is fixed on the first page, so every page queries the same window and the value
		// saved in onFinished is that shared upper bound.
		if (getPageOffset() == 0) {
			toDate = service.getCurrentTimeMillis();
		}
		// The two ids are read again on every page. userSalesOfficeId, the user's own office, is
		// used only when onFinished saves the sync date. salesOfficeId, the currently selected
		// office, goes into the request header.
		userSalesOfficeId = SessionManager.getInstance().getCurrentUserSalesOfficeId();
		salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice().getId();
		ApiRequest<AccountInfo[]> request = createAccountsInfoRequest();
		return Arrays.asList(service.execute(request));
	}

	@Override
	public int getTitleRes() {
		return R.string.fetch_account_info;
	}

	@Override
	public String getTag() {
		return "Receiving AccountInfo Data.";
	}

	@Override
	public String getKey() {
		return "AccountsInfoProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<String>();
	}

	@Override
	public int getStartRes() {
		return R.string.fetching_account_info_data;
	}

	@Override
	public void prepare() {
	}
	
	@Override
	public void onFinished() throws BusinessException {
		// Saves the shared upper bound of the query as the next start date, so the following sync
		// continues from where this one ended.
		repository.updateAccountsInfoSyncDate(toDate,userSalesOfficeId);
	}
}
