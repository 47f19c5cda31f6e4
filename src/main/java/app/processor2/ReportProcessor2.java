/*
 * Downloads the report list for the current sales office and replaces that office's stored
 * reports. fetchPage asks the server, with the office id as a header, and counts the answer.
 * convert turns each Report into a Publication, prepare deletes the office's stored reports, and
 * store tags each new publication with the current office and saves them.
 */
package app.processor2;

import com.sg.norsalor.R;
import app.http.ConnectedProcessor;
import app.sales.ServiceLocator;
import app.model2.Publication;
import app.network.ApiRequest;
import app.service.ReturnService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;
import app.util.SessionManager;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.Report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportProcessor2 extends ConnectedProcessor<List<Publication>, Report[]> {
    /**
     * The number of reports in the last fetched answer, and 0 before any fetch.
     */
    private int reportCount;
    private ServerSession service = ServerSessionProvider.getInstance();
    private ReturnService reportRepository = ServiceLocator.getReturnService();
    private Long salesOfficeId;

    public ReportProcessor2(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public List<String> getRequiredStatuses() {
        return new ArrayList<>();
    }

    @Override
    public int getStartRes() {
        return R.string.goods_receipt_download_reports_start_text;
    }

    @Override
    public int getProcessedCount() {
        return reportCount;
    }

    @Override
    public Report[] fetchPage() throws CommunicationException, ServerBizException {
        // The value saved here is later passed to deleteOfficeReports in prepare, so prepare relies
        // on fetchPage having run first.
        salesOfficeId = SessionManager.getInstance().getCurrentSalesOfficeId();
        ApiRequest<Report[]> request = buildReportRequest();
        Report[] response = service.execute(request);
        reportCount = response.length;
        return response;
    }

    private ApiRequest<Report[]> buildReportRequest() {
        ApiRequest<Report[]> request = new ApiRequest<>();
        Map<ApiRequest.RequestKey, String> headers = new HashMap<>();
        // The id header comes from the current sales office object, read again here rather than
        // taken from the field that fetchPage sets.
        final Long salesOfficeId = SessionManager.getInstance().getCurrentSalesOffice().getId();
        headers.put(ApiRequest.RequestKey.id, salesOfficeId.toString());
        request.setHeaders(headers);
        request.setParams(ApiRequest.ApiOperation.Reports);
        // Report[].class lets the session parse the whole answer as one array.
        request.setType(Report[].class);
        return request;
    }


    @Override
    public void store(List<Publication> data) throws BusinessException {
        for (Publication publication : data) {
            // Each publication gets the current office before the whole list is saved at once.
            publication.setSalesOffice(SessionManager.getInstance().getCurrentSalesOffice());
        }
        reportRepository.saveReports(data);
    }

    @Override
    public List<Publication> convert(Report[] response) {
        List<Publication> converted = new ArrayList<>();
        // Keeps the server's order, and an empty answer gives an empty list.
        for (Report report : response) {
            converted.add(report.toData());
        }
        return converted;
    }

    @Override
    public void prepare() throws BusinessException {
        // Removes only the reports of the office id noted by the latest fetchPage; before any
        // fetch that field is null.
        reportRepository.deleteOfficeReports(salesOfficeId);
    }

    @Override
    public int getTitleRes() {
        return R.string.report_processor_title;
    }

    @Override
    public String getTag() {
        return "Receiving Reports Data.";
    }

    @Override
    public String getKey() {
        return "ReportProcessor";
    }
}
