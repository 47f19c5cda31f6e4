/*
 * Downloads the GarlaTo records for the current sales office between the repository's saved sync
 * date and the current server time, and passes them, together with that time, to attachLines in
 * the document repository. fetchPage sets toDate and salesOfficeId before building the request,
 * and convert maps each record to GarlaTo2. store uses the same toDate again, so it must come
 * after fetchPage.
 */
package app.processors;

import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.GarlaTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model2.GarlaTo2;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import app.http.ConnectedProcessor;
import app.sales.ServiceLocator;
import app.service.DocumentRepository;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

public class GarlaToProcessor extends
		ConnectedProcessor<List<GarlaTo2>, GarlaTo[]> {

	private Long toDate;
	private Long salesOfficeId;
	private ServerSession service = ServerSessionProvider.getInstance();
	private DocumentRepository repository = ServiceLocator.getDocumentRepository();
	private int surveyCount;

	public GarlaToProcessor(Context context, Intent intent) {
		super(context, intent);
	}

	private ApiRequest<GarlaTo[]> createSurveyRequest() {

		// The start date is read from the repository on each request. A null value would throw
		// NullPointerException at toString.
		Long fromdate = repository.getGarlaToSyncDate();
		ApiRequest<GarlaTo[]> request = new ApiRequest<GarlaTo[]>();
		request.setParams(ApiOperation.GarlaTo);

		request.setType(GarlaTo[].class);
		Map<RequestKey, String> headers = new HashMap<ApiRequest.RequestKey, String>();
		// Concatenation sends salesOfficeId as text, so a null id is sent as the text "null".
		headers.put(RequestKey.SalesOfficeId,  "" + salesOfficeId);
		headers.put(RequestKey.FromDate,
				fromdate.toString());
		headers.put(RequestKey.ToDate, toDate.toString());
		request.setHeaders(headers);
		return request;
	}

	@Override
	public GarlaTo[] fetchPage() throws CommunicationException,
			ServerBizException {
		// toDate is taken again on every call, so the window always ends at the time of this
		// fetch.
		toDate = service.getCurrentTimeMillis();
		salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice().getId();
		ApiRequest<GarlaTo[]> request = createSurveyRequest();
		GarlaTo[] surveys = service.execute(request);
		// surveyCount is what getProcessedCount reports. A null response would throw
		// NullPointerException here.
		this.surveyCount = surveys.length;
		return surveys;
	}

	@Override
	public int getTitleRes() {
		return R.string.fetch_customer_survey;
	}

	@Override
	public String getTag() {
		return "Receiving customer survey data.";
	}

	@Override
	public String getKey() {
		return "GarlaToProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList<String>();
	}

	@Override
	public int getStartRes() {
		return R.string.fetching_customer_survey_data;
	}

	@Override
	public int getProcessedCount() {
		return surveyCount;
	}

	@Override
	public void prepare() {
	}

	@Override
	public List<GarlaTo2> convert(GarlaTo[] input) {
		List<GarlaTo2> result = new ArrayList<GarlaTo2>();
		for (GarlaTo contract : input) {
			result.add(contract.toData());
		}
		return result;
	}

	@Override
	public void store(List<GarlaTo2> document)
			throws BusinessException {
		// Passes the fetch's upper time bound along with the documents, so the repository gets the
		// same time that ended the query window.
		repository.attachLines(document, toDate);
	}
}
