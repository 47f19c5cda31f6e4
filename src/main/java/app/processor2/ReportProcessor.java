/*
 * Requests a report from the server and saves the returned file on the device. loadInput resolves
 * the report by the id from the intent and returns the parameter list that was also passed in the
 * intent. toRequest converts each pair to a ReportParameterValue, sendRequest posts them with the
 * sales office and report revision as headers, and validateResult writes any payload to disk.
 * loadInput must run before sendRequest, which reads the report it loaded, and sendRequest sets
 * the start time that file naming falls back on.
 */
package app.processor2;

import app.http.CoaAwareProcessor;
import app.model2.AttachmentRecord;
import app.model2.Publication;
import app.model2.TextPair;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import com.sg.norsalor.R;
import app.service.ReturnService;
import app.session.ServerSession;
import app.session.ServiceLocator;
import app.ui.helpers.AppUtils;
import app.util.SessionManager;
import printing.image.PrintImageUtils;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.ReportParameterValue;
import com.sg.norsalor.processor.model.ReportResponseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportProcessor extends
		CoaAwareProcessor<List<TextPair>, ReportParameterValue[], ReportResponseResult> {
	private Long reportId;
	private Long startTime;
	private List<TextPair> parameters;
	private Publication report;
	private ReturnService reportService;
	private ReportResponseResult result;
	private ServerSession sender;

	public ReportProcessor(Context context, Intent data) {
		super(context, data);
		sender = ServiceLocator.getInstance();
		this.reportService = app.sales.ServiceLocator.getReturnService();
		this.reportId = data.getLongExtra("REPORT_ID", -1L);
		this.parameters = (List<TextPair>) data
				.getSerializableExtra("REPORT_PARAMETER_VALUE_DATA_LIST");
	}

	private void saveFileIfPresent(AttachmentRecord payload)
			throws BusinessException {
		// Only a non-null payload is written; clearing it afterwards drops the file bytes from the
		// record.
		if (payload.getPayload() != null) {
			saveReportFile(payload);
			payload.setPayload(null);
		}
	}

	private String buildFileBaseName(AttachmentRecord report) {
		// The record's own timestamp wins; without one, the name uses the time that sendRequest
		// recorded.
		long now = startTime;
		if (report.getTimestamp() != null) {
			now = report.getTimestamp()
					.getTime();
		}
		// For revision 7 and timestamp 1700 this gives "Report-7-1700".
		return buildReportName() + "-" + now;
	}

	private String buildReportName() {
		return String.format("Report-%s",
				new Object[] { report.getRevisionId().toString() });
	}

	protected void saveReportFile(AttachmentRecord report)
			throws BusinessException {
		String fileBaseName = buildFileBaseName(report);
		String baseFileName = buildReportName();
		// The extension is appended both to the delete pattern and to the saved name. In the
		// pattern a backslash escapes its first character, so a leading dot matches literally.
		String extension = PrintImageUtils
				.getOutputFormat().getFileNameExtension();
		// removes older files of the same report before saving the new one
		AppUtils.deleteFiles(
				"SG-Distribution/reports",
				baseFileName + "-.*\\" + extension, true);
		AppUtils.saveReportFile(
				report.getPayload(),
				fileBaseName + extension);
	}

	@Override
	public ReportResponseResult sendRequest(ReportParameterValue[] data)
			throws CommunicationException, ServerBizException {
		// Recorded from the server session before the call, so a reply without a timestamp still
		// gets a time in its file name.
		this.startTime = this.sender
				.getCurrentTimeMillis();
		ApiRequest apiRequest = new ApiRequest();
		HashMap<RequestKey, String> map = new HashMap();
		Long officeId = SessionManager
				.getInstance().getCurrentSalesOffice().getId();
		map.put(RequestKey.SalesOfficeId, officeId.toString());
		map.put(RequestKey.ReportId,
				this.report.getRevisionId().toString());
		apiRequest.setHeaders(map);
		apiRequest.setBody(data);
		apiRequest.setParams(ApiOperation.GetReport);
		this.result = this.sender.executeAs(apiRequest,
				ReportResponseResult.class);
		return this.result;
	}

	@Override
	public Intent createResultIntent() {
		// Until sendRequest has stored a result, no intent is returned.
		if (result == null) {
			return null;
		}
		Intent intent = new Intent();
		intent.putExtra("REPORT_RECEIVED", true);
		return intent;
	}

	@Override
	public String getTitle() {
		return "Getting report.";
	}

	@Override
	public String getProcessorName() {
		return "GetReportProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return new ArrayList();
	}

	@Override
	public int getStartMessageRes() {
		return R.string.report_get_report_start;
	}

	@Override
	public int getSuccessMessageRes() {
		return R.string.report_get_report_success;
	}

	@Override
	public ReportParameterValue[] toRequest(List<TextPair> payload) {
		List requestList = new ArrayList();
		// The order of the pairs is kept; an empty list gives an empty array.
		for (TextPair p : payload) {
			ReportParameterValue rpv = new ReportParameterValue();
			rpv.fromData(p);
			requestList.add(rpv);
		}
		return (ReportParameterValue[]) requestList
				.toArray(new ReportParameterValue[requestList.size()]);
	}

	@Override
	public List<TextPair> loadInput() throws BusinessException {
		this.report = this.reportService.findReport(reportId,
				false);
		// A missing report stops the run with report_not_found before any request is built.
		if (this.report == null) {
			throw new BusinessException(R.string.report_not_found);
		}
		return this.parameters;
	}

	@Override
	public boolean validateResult(ReportResponseResult result)
			throws BusinessException {
		AttachmentRecord attachment = result.toData();
		saveFileIfPresent(attachment);
		return true;
	}
}
