/*
 * Abstract survey dialog helper: subclasses implement handleSurveyClick and openSurvey, while the
 * shared code finds or creates survey assignments and works out how complete a survey is.
 * findSurvey looks up a customer's assignment for an activity type and creates a service order
 * when none exists. updateStatuses moves assignments to new statuses. getCompletionState loads the
 * customer's tour item order and its assignments, gets position ids through findItemIdsByType, and
 * checks each position's document status against its price rule's mandatory flag. The click
 * listeners built here route dialog buttons to handleSurveyClick or to SurveyListener.onFinish.
 */
package app.documents.ui;

import app.model2.Assignment2;
import app.model2.Customer2;
import app.model2.GarlaTo2;
import app.model2.NamedEntry;
import app.model2.Reminder;
import app.model2.SalesDocument;
import app.model2.ServiceOrder;

import app.ui.helpers.UiHelper;

import app.sales.ServiceLocator;

import app.service.DocumentRepository;
import app.service.DocumentService2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.io.Serializable;
import java.util.List;

/**
 * Helper class for showing / modifying the surveys
 */
public abstract class SurveyDialogHelper implements Serializable {

    public static SurveyListener defaultHelper;

	/**
	 * Set from ServiceLocator in the constructor and used by the instance methods; the static
	 * methods fetch their own service.
	 */
	private DocumentService2 surveyService;

    /**
     * getCompletionState only ever returns DONE or UNDONE; openSurvey takes any of the three
     * values.
     */
    public enum CompletionState {
		DONE,
		OPTIONAL,
		UNDONE;
	}
	
	public SurveyDialogHelper() {
		this.surveyService =  ServiceLocator.getSurveyService();
	}

	public abstract void handleSurveyClick(Activity activity,
			Customer2 customer, String activityType, boolean unexecuted,
			SurveyListener listener);

	public abstract void openSurvey(
            Activity activity,
            Customer2 customer,
            Boolean unexecuted,
            String activityType,
            boolean enabled,
            SalesDocument document,
            SurveyListener listener,
            DialogInterface.OnDismissListener dismissListener,
            CompletionState completionState);

    /**
     * find the survey assignment of the given customer for the given activity type
     */
    public static Assignment2 findSurvey(Context context,
                                         Customer2 customer, String activityType) {

        // On a BusinessException a dialog is shown and null is returned, so callers such as
        // loadGarlaTo get a null assignment.
        DocumentService2 surveyService = ServiceLocator.getSurveyService();
        Assignment2 surveyEntity = null;
        try {
            surveyEntity = surveyService.findActivity(customer, null,
                    findActivityType(activityType));
            // A customer off the tour is visited unplanned: his item joins the tour with this
            // activity, as an unplanned receipt's does (createServiceOrder).
            if (surveyEntity == null) {
                surveyService.createServiceOrder(customer.getId(), findActivityType(activityType));
                surveyEntity = surveyService.findActivity(customer, null, findActivityType(activityType));
            }
        } catch (BusinessException ex) {
            UiHelper.showExceptionDialog(context,
                    R.string.message_unable_load, ex);
        }
        return surveyEntity;
    }

    /**
     * Looks up the ACTIVITY_TYPE entry for activityType through the stock service; findSurvey and
     * updateStatuses both resolve statuses through it.
     */
    private static NamedEntry findActivityType(String activityType) {
        return ServiceLocator
                .getStockService().findAddress("ACTIVITY_TYPE",
                        activityType);
    }

	/**
	 * update the assignment statuses of the survey instance
	 */
	public static void updateStatuses(Context context, ServiceOrder instance,
			Assignment2 assignment, String activityType) {

		DocumentService2 surveyService = ServiceLocator.getSurveyService();
		DocumentRepository instanceService = ServiceLocator.getInstanceRepository();
		
		// Returns before any service call when either argument is null.
		if (instance == null || assignment == null) {
			return;
		}
		List<Assignment2> assignments = null;
		try {
			// A failure is swallowed and leaves assignments null, which later only skips the
			// document-assignment update.
			assignments = surveyService.listAssignments(instance.getId(),
					false, false);
		} catch (BusinessException ex) {

		}
		NamedEntry newAssignmentStatus = null;
		try {
			// update the assigment status
			newAssignmentStatus = findActivityType(activityType);
			surveyService
					.updateAssignmentStatus(assignment.getId(),
							newAssignmentStatus);

			List<Reminder> priceInfos = instanceService
					.listDocuments(instance.getId());

			// update document assignment
			if (priceInfos == null || priceInfos.isEmpty()) {
				Assignment2 dasg = null;

				newAssignmentStatus = findActivityType("7");

				if (assignments != null) {
					if (assignments.size() > 0) {
						for (Assignment2 a : assignments) {
							if (a.getStatus().getCode()
									.equalsIgnoreCase(newAssignmentStatus.getCode())) {
								dasg = a;
								break;
							}
						}

						if (dasg != null) {
							// update the assigment status
							surveyService.updateAssignmentStatus(dasg.getId(),
									newAssignmentStatus);
						}
					}
				}
			}
		} catch (BusinessException ex) {
			// Any failure in the status updates or the document listing shows one error dialog,
			// and the remaining steps are skipped.
			UiHelper.showExceptionDialog(context,
					R.string.message_unable_load, ex);
		}
	}


	public DialogInterface.OnClickListener createClickListener(
			final Activity activity, final Customer2 customer,
			final String activityType, final boolean unexecuted,
			final SurveyListener listener) {

		// The listener captures the arguments and calls the subclass's handleSurveyClick when
		// clicked, ignoring the dialog and which.
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				handleSurveyClick(activity, customer, activityType, unexecuted,
						listener);
			}
		};
	}

	protected DialogInterface.OnClickListener createDismissListener(
			final SurveyListener listener) {

		// Calls onFinish on the captured listener, which must be non-null when the button is
		// pressed.
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onFinish();
			}
		};
	}

	/**
	 * return the state of a group survey document
	 */
	public CompletionState getCompletionState(Long groupId, String activityType,
                                              boolean unexecuted) {
		
		DocumentRepository entityService = ServiceLocator.getInstanceRepository();
		
		List<Assignment2> surveyAssignments = null;
		ServiceOrder surveyInstance = null;
		
		try {
			
			// Failures, including NullPointerException, leave the order and assignments null; if
			// positions exist, the result is then UNDONE.
			surveyInstance = surveyService.getTourItemByCustomer(
					groupId);
			
		} catch (BusinessException | NullPointerException ex) {
			surveyInstance = null;
			surveyAssignments = null;
		}

		if (surveyInstance != null && surveyInstance.getId() != null) {
			try {
				surveyAssignments = surveyService.listAssignments(
						surveyInstance.getId(), false, false);
			} catch (BusinessException | NullPointerException ex) {
				surveyAssignments = null;
			}
		}
		
		List<Long> surveyPositionIds = findItemIdsByType(
				surveyInstance == null ? null : surveyInstance.getId(), activityType);
		
		// DONE is returned when no position ids are found. Otherwise, a missing order, an empty
		// assignment list, or no assignment whose status sort key equals activityType gives
		// UNDONE.
		CompletionState returnedState = CompletionState.DONE; 
		
		if (surveyPositionIds != null && surveyPositionIds.size() > 0) {
			
			if (surveyInstance == null || !(
					surveyInstance.getId() != null)) {
				return CompletionState.UNDONE;
			} else if (surveyAssignments == null ||
					surveyAssignments.size() == 0) {
				return CompletionState.UNDONE;
			} else {
				
				boolean dirty = false;
			
				for (Assignment2 assignment : surveyAssignments) {
					
					if (assignment.getStatus().getSortKey()
							.equalsIgnoreCase(activityType)) {
						dirty = true;
						break;
					}
				}
				
				if (!dirty) return CompletionState.UNDONE;
	
				for (Long surveyPositionId : surveyPositionIds) {
					try {
						Reminder entity = entityService.findDocumentByNumber(
								surveyInstance.getId(),
								surveyPositionId);

						// The mandatory check runs only for status 4, 2 or 6, or for 3 when
						// unexecuted is false; for example, status 3 with unexecuted true skips
						// it. The sort key and activityType must parse as integers.
						if (!(Integer.valueOf(entity.getStatus().getSortKey()) != 4
								&& Integer.valueOf(entity.getStatus().getSortKey()) != 2
								&& Integer.valueOf(entity.getStatus().getSortKey()) != 6
								&& (unexecuted || Integer.valueOf(entity.getStatus().getSortKey()) != 3))) {

							// A mandatory rule for a checked position makes the result UNDONE and
							// ends the loop.
							if (entityService.findPriceRule(Integer
									.valueOf(activityType), surveyPositionId).isMandatory()) {
                                returnedState = CompletionState.UNDONE;
                                break;
							}
						}
					} catch (BusinessException ex1) {
                        // A failed lookup for any position also makes the whole survey UNDONE.
                        returnedState = CompletionState.UNDONE;
                        break;
					}
				}

			}

		}
		return returnedState;
	}

	public List<GarlaTo2> findItems(String activityType, Boolean processedOnly, Long grade) {
		// Thin pass-through to the instance repository; findItemsByType works out processedOnly
		// and grade for it.
		return ServiceLocator.getInstanceRepository().searchDocuments(activityType, processedOnly, grade);
	}

	public List<Long> findItemIds(String activityType, Boolean processedOnly, Long grade) {
		// Thin pass-through to the instance repository; findItemIdsByType works out processedOnly
		// and grade for it.
		return ServiceLocator.getInstanceRepository().searchIds(activityType, processedOnly, grade);
	}

    protected List<Long> findItemIdsByType(Long groupId, String activityType) {

        // processedOnly becomes the planned flag of the tour item of the first assignment whose
        // status sort key equals activityType. It stays false for a null groupId, for no match, or
        // on a BusinessException.
        Boolean processedOnly = false;
        if (groupId == null)
            processedOnly = false;
        else {
            try {
                List<Assignment2> assignments = surveyService.listAssignments(
                        groupId, false, false);

                for (Assignment2 assignment : assignments) {

                    if (assignment.getStatus().getSortKey()
                            .equalsIgnoreCase(activityType)) {

                        processedOnly = assignment.getTourItem().isPlanned();
                        break;
                    }
                }
            } catch (BusinessException ex) {
                processedOnly = false;
            }
        }

        return findItemIds(activityType, processedOnly, groupId == null ? null : groupId);
    }

    /**
     * Works out processedOnly the same way as findItemIdsByType, but returns the documents instead
     * of their ids.
     */
    protected List<GarlaTo2> findItemsByType(Long grade, String activityType) {

		Boolean processedOnly = false;
		if (grade == null)
			processedOnly = false;
		else {
			try {
				List<Assignment2> assignments = surveyService.listAssignments(
						grade, false, false);

				for (Assignment2 assignment : assignments) {

					if (assignment.getStatus().getSortKey()
							.equalsIgnoreCase(activityType)) {

						processedOnly = assignment.getTourItem().isPlanned();
						break;
					}
				}
			} catch (BusinessException ex) {
				processedOnly = false;
			}
		}
		
		return findItems(activityType, processedOnly, grade == null ? null : grade);
	}

}
