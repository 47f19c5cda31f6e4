/*
 * Syncs the image attachments of one customer. It sends the attachment pairs stored for customerId
 * with attachment type "1", and applies the server's lists of new, changed and deleted attachments
 * to local storage. fetchPage sends the request, records lastSyncTime after the reply, and adds
 * the counts of new and changed attachments to the shared imageCount. convert flattens the three
 * lists into one list of Attachment objects with flags set, and store saves them with
 * lastSyncTime.
 */
package app.processors;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.AttachmentPair;
import com.sg.norsalor.processor.model.CustomerAttachmentRequest;
import com.sg.norsalor.processor.model.CustomerAttachmentResponse;
import com.sg.norsalor.processor.model.CustomerImage;
import com.sg.norsalor.processor.model.SyncResponseResult;

import java.util.ArrayList;
import java.util.List;

import app.model2.Attachment;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.http.ConnectedProcessor;
import app.sales.ServiceLocator;
import app.service.AttachmentService;
import app.session.ServerSession;
import app.session.ServerSessionProvider;

public class CustomerImagesProcessor extends
		ConnectedProcessor<List<Attachment>, CustomerAttachmentResponse> {

	private Long customerId;
	private AttachmentService repository = ServiceLocator.getAttachmentService();
	private ServerSession service = ServerSessionProvider.getInstance();
	/**
	 * Static, so the count is shared by every instance and keeps adding up across runs until
	 * resetImageCount sets it to 0. getProcessedCount reports this running total. For example, one
	 * run with 4 images followed by one with 3 new and 2 changed gives 9.
	 */
	private static int imageCount = 0;
	private Long lastSyncTime;

	public CustomerImagesProcessor(Context context, Intent intent,
			Long customerId) {
		super(context, intent);
		this.customerId = customerId;
	}

	/**
	 * Clears the shared total before a new series of runs.
	 */
	public static void resetImageCount() {
		imageCount = 0;
	}

	private ApiRequest<CustomerAttachmentRequest> createCustomerImagesRequest() {
		CustomerAttachmentRequest body = new CustomerAttachmentRequest();

		List<AttachmentPair> attachmentInfos = this.repository
				.listAttachmentPairs(customerId);
		body.setCustomerId(customerId);
		body.setAttachmentInfos(attachmentInfos);
		body.setAttachmentType("1");

		ApiRequest<CustomerAttachmentRequest> request = new ApiRequest<CustomerAttachmentRequest>();
		request.setBody(body);
		request.setParams(ApiOperation.CustomerImages);
		request.setType(CustomerAttachmentRequest.class);
		return request;
	}

	@Override
	public CustomerAttachmentResponse fetchPage() throws CommunicationException,
			ServerBizException {
		ApiRequest<CustomerAttachmentRequest> request = createCustomerImagesRequest();
		CustomerAttachmentResponse response = service.executeAs(request,
				CustomerAttachmentResponse.class);

		// Taken after the reply arrives, so store stamps attachments with a time later than the
		// download.
		lastSyncTime = service.getCurrentTimeMillis();

		// Only new and changed attachments are counted. Deleted ones and a null response add
		// nothing.
		int retrieved = 0;
		if (response != null && response.getChangedAttachments() != null) {
			retrieved += response.getChangedAttachments().size();
		}
		if (response != null && response.getNewAttachments() != null) {
			retrieved += response.getNewAttachments().size();
		}
		imageCount = imageCount + retrieved;

		return response;
	}

	@Override
	public int getTitleRes() {
		return R.string.fetch_error_result_list_attachments;
	}

	@Override
	public String getTag() {
		return "Receiving customer images failed.";
	}

	@Override
	public String getKey() {
		return "CustomerImagesProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		return null;
	}

	@Override
	public int getStartRes() {
		return R.string.fetching_customer_images_data;
	}

	@Override
	public int getProcessedCount() {
		return imageCount;
	}

	@Override
	public void prepare() {
	}

	@Override
	public List<Attachment> convert(CustomerAttachmentResponse response) {
		// The output order is new attachments, then changed ones marked hasChange, then deletion
		// markers. A null response gives an empty list.
		List<Attachment> attachments = new ArrayList<Attachment>();
		if (response != null) {
			if (response.getNewAttachments() != null
					&& !response.getNewAttachments().isEmpty()) {
				for (CustomerImage c : response.getNewAttachments()) {
					attachments.add(c.toData());
				}
			}
			if (response.getChangedAttachments() != null
					&& !response.getChangedAttachments().isEmpty()) {
				for (CustomerImage c : response.getChangedAttachments()) {
					Attachment attachment = c.toData();
					attachment.setHasChange(Boolean.TRUE);
					attachments.add(attachment);
				}
			}
			if (response.getDeletedAttachments() != null
					&& !response.getDeletedAttachments().isEmpty()) {
				for (SyncResponseResult s : response.getDeletedAttachments()) {
					// A deletion marker carries only the server id as its secondary id and the
					// deleted flag, with no other attachment data.
					Attachment attachment = new Attachment();
					attachment.setSecondaryId(s.getId());
					attachment.setDeleted(Boolean.TRUE);
					attachments.add(attachment);
				}
			}
		}
		return attachments;
	}

	@Override
	public void store(List<Attachment> c) throws BusinessException {
		// Uses the same customerId as the request, and lastSyncTime set by fetchPage.
		repository.saveAttachments(customerId, c, lastSyncTime);
	}
}
