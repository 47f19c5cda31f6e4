/*
 * Sends the attachment pairs stored for the broker given by the MAIN_BROKER_ID extra to the
 * server, and writes the ids in the server's reply into SyncResultPrefs. fetchPage builds and
 * sends the request and records how many results came back. convert saves those results, sets
 * attachmentsSaved and returns null, and store does nothing, so no repository data changes here.
 * getSuccessMessage returns null once results were saved, and getResultIntent hands the base
 * class's callback back as a BundleNotification.
 */
package app.processors;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.processor.model.AttachmentPair;
import com.sg.norsalor.processor.model.SyncResponseResult;

import java.util.Calendar;
import java.util.List;

import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.http.ConnectedProcessor;
import app.sales.ServiceLocator;
import app.notification.BundleNotification;
import app.service.AttachmentService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;
import app.ui.helpers.SyncResultPrefs;

public class CustomerAttachmentsCheckProcessor extends
		ConnectedProcessor<AttachmentPair[], SyncResponseResult[]> {

	private AttachmentService repository = ServiceLocator.getAttachmentService();
	private ServerSession service = ServerSessionProvider.getInstance();
	private Long mainBrokerId;
	/**
	 * Number of results received by this instance's latest run; zero when the response is null.
	 */
	private int resultCount = 0;
	/**
	 * Set only in convert when the response has at least one entry. Nothing shown clears it, so it
	 * stays true for the rest of this instance's life.
	 */
	private boolean attachmentsSaved = false;
	private Context context;

	public CustomerAttachmentsCheckProcessor(Context context, Intent intent) {
		super(context, intent);
		this.context = context;
		mainBrokerId = intent.getLongExtra("MAIN_BROKER_ID", -1L);
	}

	private ApiRequest<AttachmentPair[]> createAttachmentPairsRequest() {

		// The fallback change date is 1 January 1990 in the device's default time zone. The other
		// Calendar fields, such as the time of day, keep their current values. It is sent as a
		// string of epoch milliseconds.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, 1990);
		c.set(Calendar.MONTH, Calendar.JANUARY);
		c.set(Calendar.DAY_OF_MONTH, 1);
		Long defaultDate = c.getTimeInMillis();

		List<AttachmentPair> attachments = this.repository
				.listAttachmentPairs(mainBrokerId);

		// Pairs with a null or empty change date get the fallback value. The change is made in
		// place on the objects in the list returned by the repository.
		for (int i = 0; i < attachments.size(); i++) {
			if (attachments.get(i).getChangeDate() == null || attachments.get(i).getChangeDate().isEmpty())
				attachments.get(i).setChangeDate(defaultDate.toString());
		}

		ApiRequest<AttachmentPair[]> request = new ApiRequest<AttachmentPair[]>();
		// The array is sized to the list, so if there are no pairs an empty array is sent as the
		// body.
		AttachmentPair[] parArray = new AttachmentPair[attachments.size()];

		for (int i = 0; i < attachments.size(); i++) {
			parArray[i] = attachments.get(i);
		}
		request.setBody(parArray);
		request.setParams(ApiOperation.GetAttachmentPairs);
		return request;
	}

	@Override
	public SyncResponseResult[] fetchPage() {
		ApiRequest<AttachmentPair[]> request = createAttachmentPairsRequest();
		SyncResponseResult[] result = service.executeAs(request,
				SyncResponseResult[].class);
		// A null response counts as zero results.
		resultCount = result != null ? result.length : 0;
		return result;
	}

	@Override
	public Intent getResultIntent() {
		Intent intent = new Intent();
		// The cast throws ClassCastException if callback is not a BundleNotification.
		intent.putExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK",
				(BundleNotification) callback);
		return intent;
	}

	@Override
	public int getTitleRes() {
		return R.string.fetch_error_result_list_attachments;
	}

	@Override
	public String getTag() {
		return "Receiving customer attachment pairs failed.";
	}

	@Override
	public String getKey() {
		return "CustomerAttachmentsCheckProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		// Returns null here, while the other processors in this package return an empty list.
		return null;
	}

	@Override
	public int getStartRes() {
		return R.string.fetching_attachment_pairs;
	}

	@Override
	public int getProcessedCount() {
		return resultCount;
	}

	@Override
	public String getSuccessMessage() {
		// Once results have been saved to prefs, the base success message is suppressed.
		if (attachmentsSaved)
			return null;
		return super.getSuccessMessage();
	}

	@Override
	public void prepare() {

	}

	@Override
	public AttachmentPair[] convert(SyncResponseResult[] input) {
		// A null or empty response leaves the prefs and attachmentsSaved unchanged.
		if (input != null && input.length > 0) {
			SyncResultPrefs.saveCustomerIds(context, input);
			attachmentsSaved = true;
		}
		return null;
	}

	@Override
	public void store(AttachmentPair[] document) {
	}
}
