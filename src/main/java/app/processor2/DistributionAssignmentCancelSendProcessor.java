/*
 * Tells the server to cancel one distribution assignment for the current tour. loadInput yields
 * the assignment id from the intent, and toRequest adds the tour id and the current time.
 * sendRequest posts the body, and validateResult keeps the response, which createResultIntent
 * returns under CANCEL_DISTRIBUTION_ASSIGNMENT_RESULT.
 */
package app.processor2;

import app.http.CoaAwareProcessor;
import app.network.ApiRequest;
import app.network.ApiRequest.ApiOperation;
import app.service.DocumentService2;
import app.session.ServerSession;
import app.session.ServiceLocator;
import app.util.DateTimeUtils;

import android.content.Context;
import android.content.Intent;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.CancelDistributionAssignment;
import com.sg.norsalor.processor.model.CancelDistributionAssignmentResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DistributionAssignmentCancelSendProcessor extends
		CoaAwareProcessor<Long,
				CancelDistributionAssignment, CancelDistributionAssignmentResponse> {
	private ServerSession sender;
	private DocumentService2 tourService;
	private CancelDistributionAssignmentResponse response;
	private Long assignmentId;
	private Long tourId;

	public DistributionAssignmentCancelSendProcessor(final Context context,
													 final Intent data) {
		super(context, data);
		// Defaults to -1 when the intent lacks the extra, and that value is what loadInput passes
		// on.
		assignmentId = data.getLongExtra(
				"DISTRIBUTION_ASSIGNMENT_ID", -1L);
		sender = ServiceLocator.getInstance();
		this.tourService = app.sales.ServiceLocator.getTourBiz();
	}

	@Override
	public Intent createResultIntent() {
		final Intent intent = new Intent();
		intent.putExtra("CANCEL_DISTRIBUTION_ASSIGNMENT_RESULT",
				this.response);
		return intent;
	}

	@Override
	public String getTitle() {
		return "Sending Cancel DistributionAssignment Delivery.";
	}

	@Override
	public String getProcessorName() {
		return "DistributionAssignmentCancelSendProcessor";
	}

	@Override
	public List<String> getRequiredStatuses() {
		// Returns an empty list, whereas the receive processors return null here.
		return new ArrayList();
	}

	@Override
	public int getStartMessageRes() {
		return com.sg.norsalor.R.string.cancel_distribution_assignment_start;
	}

	@Override
	public int getSuccessMessageRes() {
		return com.sg.norsalor.R.string.cancel_distribution_assignment_success;
	}

	@Override
	public CancelDistributionAssignment toRequest(Long data) {
		// A failed tour lookup is reported with its cause instead of building the request.
		try {
			this.tourId = this.tourService.getTourId();
		} catch (BusinessException e) {
			throw new IllegalStateException("Tour lookup failed", e);
		}
		final CancelDistributionAssignment cancelDistributionAssignment = new CancelDistributionAssignment();
		// Ids travel as decimal strings: an assignment id of 42 becomes "42".
		cancelDistributionAssignment
				.setDistributionAssignmentId(new StringBuilder("" + data.longValue())
						.toString());
		cancelDistributionAssignment
				.setTourId(new StringBuilder("" + tourId.longValue()).toString());
		// The cancel date is taken when the request is built, not when the server answers.
		cancelDistributionAssignment.setCancelDate(new Date(
				DateTimeUtils.getCurrentTimeMillis()));
		return cancelDistributionAssignment;
	}

	@Override
	public Long loadInput() {
		return this.assignmentId;
	}

	@Override
	public boolean validateResult(final CancelDistributionAssignmentResponse data) {
		// Every response is accepted. Storing it here is what gives createResultIntent something
		// to return; before this call the extra is null.
		this.response = data;
		return true;
	}

	@Override
	public CancelDistributionAssignmentResponse sendRequest(
			final CancelDistributionAssignment data) {
		final ApiRequest apiRequest = new ApiRequest();
		apiRequest.setBody(data);
		apiRequest.setParams(ApiOperation.CancelDistributionAssignment);
		// Returns the parsed response object; validateResult, not this method, stores it.
		return this.sender.executeAs(apiRequest,
				CancelDistributionAssignmentResponse.class);
	}
}
