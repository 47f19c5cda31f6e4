/*
 * Sends the locally pending attachment pairs to the server and keeps the returned results through
 * SyncResultPrefs. buildPairRequest fills in missing change dates, copies the pairs into an array
 * and marks the call as a first sync when no sales are pending. fetchPage sends the request and
 * records the server time and the result count. convert saves the results and sets resultsStored,
 * which makes getSuccessMessage return null. getResultIntent passes on the first-sync flag, the
 * server time and the callback.
 */
package app.sync3;

import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.network.ApiRequest.RequestKey;
import app.http.ConnectedProcessor;
import app.notification.BundleNotification;
import app.service.SalesService;
import app.session.ServerSession;
import app.session.ServiceLocator;
import app.ui.helpers.SyncResultPrefs;

import com.sg.norsalor.R;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.AttachmentPair;
import com.sg.norsalor.processor.model.SyncResponseResult;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductImagePairSyncProcessor extends
		ConnectedProcessor<AttachmentPair[], SyncResponseResult[]> {

	private SalesService productRepository = ServiceLocator.getSalesService();

	private ServerSession store = app.session.ServiceLocator
			.getInstance();

	private Long syncTime;

	/**
	 * Field initialisers run in declaration order, so this relies on productRepository being
	 * declared above it. The list is read once per instance, at construction.
	 */
	private List<AttachmentPair> pendingPairs = productRepository
			.listPendingAttachments();

	private boolean resultsStored = false;

	/**
	 * Static, so all instances share the count and it is kept between runs. fetchPage only
	 * overwrites it for a non-null response, so after a null response the previous run's count is
	 * reported.
	 */
	private static int syncedPairCount;
	
	private Context context;
	
	public ProductImagePairSyncProcessor(Context context, Intent intent) {
		super(context, intent);
		this.context = context;
	}

	private ApiRequest<AttachmentPair[]> buildPairRequest() {
		// Calendar.getInstance starts from the current moment and only year, month and day are set
		// below, so the fallback value keeps the current local time of day.
		Calendar beforeUnix = Calendar.getInstance();
		beforeUnix.set(Calendar.YEAR, 1990);
		beforeUnix.set(Calendar.MONTH, 0);
		beforeUnix.set(Calendar.DAY_OF_MONTH, 1);

		Long beforeUnixLong = beforeUnix.getTimeInMillis();
		for (int i = 0; i < pendingPairs.size(); i++) {
			// Null or empty change dates are replaced in place on the pending list's own objects,
			// so later reads of pendingPairs see the fallback value.
			if (pendingPairs.get(i).getChangeDate() == null
					|| pendingPairs.get(i).getChangeDate().isEmpty()) {
				pendingPairs.get(i).setChangeDate(beforeUnixLong.toString());
			}
		}
		ApiRequest<AttachmentPair[]> request = new ApiRequest<AttachmentPair[]>();
		AttachmentPair[] pairs = new AttachmentPair[pendingPairs.size()];
		for (int i = 0; i < pendingPairs.size(); i++) {
			pairs[i] = pendingPairs.get(i);
		}
		Map<RequestKey, String> map = new HashMap<RequestKey, String>();
		map.put(RequestKey.isFirst, String.valueOf(isFirstSync()));
		request.setHeaders(map);
		request.setBody(pairs);
		request.setParams(ApiOperation.GetProductImagesPairs);
		return request;
	}

	private boolean isFirstSync() {
		// Returns true when there are no pending sales. getResultIntent calls this again, so that
		// flag reflects the state at that later moment.
		return productRepository.hasPendingSales() ? false : true;
	}

	@Override
	public void store(final AttachmentPair[] pairs) {

	}

	@Override
	public SyncResponseResult[] fetchPage() throws CommunicationException,
			ServerBizException {
		ApiRequest<AttachmentPair[]> request = buildPairRequest();
		SyncResponseResult result[] = store
				.executeAs(request, SyncResponseResult[].class);
		syncTime = store.getCurrentTimeMillis();
		if (result != null)
			syncedPairCount = result.length;
		return result;
	}

	@Override
	public Intent getResultIntent() {
		Intent intent = new Intent();
		intent.putExtra("IS_FIRST", isFirstSync());
		intent.putExtra("CURRENT_TIME_MILLIS", syncTime);
		// The cast throws ClassCastException if callback is not a BundleNotification.
		intent.putExtra("com.sg.norsalor.cl.http.NOTIVICATION_CALLBACK",
				(BundleNotification) callback);
		return intent;
	}

	@Override
	public int getTitleRes() {
		return R.string.sync_images;
	}

	@Override
	public String getTag() {
		return "Receiving product attachment pairs failed.";
	}

	@Override
	public String getKey() {
		return "ProductImagesCheckProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return null;
	}

	@Override
	public int getStartRes() {
		return R.string.sync_message_image_check;
	}

	@Override
	public int getProcessedCount() {
		return syncedPairCount;
	}

	@Override
	public String getSuccessMessage() {
		if (resultsStored)
			return null;
		else
			return super.getSuccessMessage();
	}

	@Override
	public void prepare() {

	}

	@Override
	public AttachmentPair[] convert(SyncResponseResult[] ws) {
		// Results are saved here, not in store, and null is returned. A null or empty response
		// leaves resultsStored false.
		if (ws != null && ws.length > 0) {
			SyncResultPrefs.saveProductIds(context, ws);
			resultsStored = true;
		}
		return null;
	}

}
