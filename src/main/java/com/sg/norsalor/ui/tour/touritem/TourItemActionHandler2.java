/*
 * Drives the lifecycle of one distribution assignment shown in the tour item search screen. It
 * validates and starts the assignment, and sends receive and cancel-confirmation requests through
 * RestServiceController. It reacts to their results in an inner BroadcastReceiver that listens for
 * REQUEST_RESULT. Each status change is written both to the held OrderDocument's category and to
 * ReceiptRepository, then reflected through the host fragment and the list adapter.
 * registerReceiver must run before either request method, since both reset the receiver's latch,
 * and setListener must supply the Publication before showReportDialog, which finds cached report
 * files by its revision.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.NamedEntry;
import app.model2.OrderDocument;
import app.model2.Publication;

import app.service.DocumentService2;
import app.service.InventoryService2;
import app.service.ReceiptRepository;
import app.service.SettingsService;
import app.service.StockService;

import app.sales.ServiceLocator;

import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;

import app.util.DateTimeUtils;

import printing.image.PrintImageUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.processor.model.CancelDistributionAssignmentResponse;
import com.sg.norsalor.ui.base.BaseActivity;
import com.sg.norsalor.ui.print.layout.ServerSideReportPrintActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TourItemActionHandler2 {
    /**
     * Created by registerReceiver and reused after that; it is null until then, so
     * sendReceiveRequest and sendCancelRequest only work after registration.
     */
    private Receiver receiver;
    private DocumentService2 documentService;
    private StockService stockService;
    private ReceiptRepository receiptRepository;
    private InventoryService2 inventoryService;
    private SettingsService settingsService;
    /**
     * Obtained from RestServiceController.getInstance on the first request rather than in the
     * constructor.
     */
    private RestServiceController restService;
    /**
     * Fragment whose activity hosts every dialog, snackbar and started activity; it is also asked
     * to reload or clear selections after status changes.
     */
    private TourItemSearchFragment host;
    /**
     * The assignment whose status this handler reads and changes.
     */
    private OrderDocument item;
    /**
     * Supplies the report subtitle and revision id used by showReportDialog; it is null until
     * setListener is called.
     */
    private Publication listener;
    private TourItemListAdapter2 adapter;

    /**
     * Service instances come from ServiceLocator; restService and receiver stay null until first
     * use.
     */
    public TourItemActionHandler2(TourItemSearchFragment element, TourItemListAdapter2 adapter, OrderDocument item) {
        this.host = element;
        this.adapter = adapter;
        this.item = item;
        documentService = ServiceLocator.getDocumentService();
        stockService = ServiceLocator.getStockService();
        receiptRepository = ServiceLocator.getReceiptRepository();
        settingsService = ServiceLocator.getSettingsService();
        inventoryService = ServiceLocator.getInventoryService2();
    }

    private Activity getActivity() {
        return host.getActivity();
    }

    /**
     * Handles REQUEST_RESULT broadcasts for three action types, chosen by the ACTION_TYPE extra.
     * In each branch a missing EXTRA_RESULT_CODE defaults to 2 and is handled as a failure.
     */
    private class Receiver extends BroadcastReceiver {
        /**
         * Latch that makes onReceive ignore every broadcast once a receive-assignment result has
         * been handled; the request methods reset it to false before sending.
         */
        boolean isReceived = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isReceived)
                return;

            if (intent.getAction().equals("REQUEST_RESULT")) {

                String actionType = intent.getStringExtra("ACTION_TYPE");

                if (actionType != null && actionType.equalsIgnoreCase("ACTION_TYPE_RECEIVE_DISTRIBUTION_ASSIGNMENT")) {

                    int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);

                    if (resultCode == 1) {

                        // Only the broadcast flagged as the final step completes the receive;
                        // earlier steps are ignored and do not set the latch.
                        boolean isFinal = intent.getBooleanExtra("IS_FINAL_STEP", false);

                        if (isFinal) {
                            UiHelper.showSnackbarLong(
                                    getActivity(),
                                    ((BaseActivity) getActivity()).getContentRootView(),
                                    getActivity().getResources().getString(R.string.message_assignment_received));
                            // The latch is set before the follow-up work, so a repeated final
                            // broadcast cannot run that work twice.
                            isReceived = true;
                            try {
                                // If onAssignmentReceived throws, startLoad is skipped and only
                                // the error dialog appears.
                                onAssignmentReceived();
                                host.startLoad();
                            } catch (BusinessException e1) {
                                UiHelper.showExceptionDialog(getActivity(), R.string.error_title_unknown_error, e1);
                            }
                        }

                    } else if (resultCode == 2) {

                        String errorMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");

                        // An error broadcast without a message shows no dialog and does not set
                        // the latch, so a later broadcast can still be handled.
                        if (errorMessage != null
                                && !errorMessage.equalsIgnoreCase("")) {
                            String detailedMessage = intent
                                    .getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
                            UiHelper.showDetailedDialog(
                                    getActivity(),
                                    R.string.sync_error_title,
                                    errorMessage,
                                    detailedMessage);

                            isReceived = true;
                        }
                    }
                } else if (actionType != null && actionType.equalsIgnoreCase("ACTION_TYPE_CANCEL_DISTRIBUTION_ASSIGNMENT_CONFIRMATION")) {

                    int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);

                    if (resultCode == 1) {

                        // The server's answer travels in a nested callback intent, not in the
                        // broadcast itself.
                        Intent callbackIntent = (Intent) intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");

                        if (callbackIntent != null) {

                            if (callbackIntent.getSerializableExtra(
                                    "CANCEL_DISTRIBUTION_ASSIGNMENT_RESULT") != null) {

                                CancelDistributionAssignmentResponse response = (CancelDistributionAssignmentResponse) callbackIntent.getSerializableExtra("CANCEL_DISTRIBUTION_ASSIGNMENT_RESULT");

                                // Status "0" from the server confirms the start, so the assignment
                                // is marked locally as status 1. Any other status goes to
                                // handleCancelError with the callback intent, and the error
                                // message is read from that intent.
                                if (response.getStatus().equals("0")) {

                                    markStatusOne();

                                } else {
                                    handleCancelError(callbackIntent);

                                }
                            }
                        }
                    } else if (resultCode == 2) {
                        // On a failed request the error message extras are read from the broadcast
                        // intent itself.
                        handleCancelError(intent);

                    }
                } else if (actionType != null && actionType.equalsIgnoreCase(
                        "ACTION_TYPE_GET_REPORT")) {

                    int resultCode = intent.getIntExtra(
                            "EXTRA_RESULT_CODE",
                            2);

                    if (resultCode == 1) {

                        Intent callbackIntent = (Intent) intent.getParcelableExtra(
                                "com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");

                        if (callbackIntent != null) {

                            boolean reportReceived = callbackIntent.getBooleanExtra(
                                    "REPORT_RECEIVED",
                                    false);

                            // When the flag is absent the result is ignored.
                            if (reportReceived) {

                                UiHelper.showSnackbarLong(
                                        getActivity(),
                                        ((BaseActivity) getActivity()).getContentRootView(),
                                        getActivity().getString(R.string.message_report_received));

                                // Opens the first matching cached report without asking.
                                showReportDialog(true);

                            }
                        }
                    } else if (resultCode == 2) {

                        String errorMessage = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");

                        String reportNotFoundMessage = getActivity().getString(
                                R.string.error_report_not_found_server_side);

                        // A server message equal to the localized not-found text is shown as it
                        // is. Any other failure offers a previously cached report instead, if one
                        // exists.
                        if ((errorMessage != null)
                                && errorMessage.equalsIgnoreCase(reportNotFoundMessage)) {
                            UiHelper.showSimpleMessageDialog(
                                    getActivity(),
                                    2131887089,
                                    errorMessage);
                        } else {
                            showReportDialog(false);
                        }
                    }
                }
            }
        }

        /**
         * The request methods call this with false to re-arm the receiver for the next result.
         */
        public void setReceived(boolean isResived) {
            isReceived = isResived;
        }

    }

    /**
     * Looks up status entry "2" of the distribution assignment status type, sets it on the item
     * and persists it; exceptions go to the caller.
     */
    private void markStatusTwo() throws BusinessException {
        final NamedEntry value = stockService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "2");
        item.setCategory(value);
        receiptRepository.updateAssignmentStatus(item.getId(), value);
    }

    /**
     * Same steps as markStatusTwo with status "6"; it is used by handleCancelError.
     */
    private void markStatusSix() throws BusinessException {
        final NamedEntry entity = stockService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "6");
        item.setCategory(entity);
        receiptRepository.updateAssignmentStatus(item.getId(), entity);

    }

    /**
     * A status matches when the category code is the distribution assignment status type and the
     * sort key equals the digit string; a category with any other code never matches.
     */
    public boolean isStatusOne(OrderDocument item) {
        final String sortKey = item.getCategory().getSortKey();
        final String code = item.getCategory().getCode();

        return code.equals("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE") && sortKey.equals("1");
    }

    boolean isStatusEight(OrderDocument item) {
        final String sortKey = item.getCategory().getSortKey();
        final String code = item.getCategory().getCode();

        return code.equals("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE") && sortKey.equals("8");
    }

    boolean isStatusNine(OrderDocument item) {
        final String sortKey = item.getCategory().getSortKey();
        final String code = item.getCategory().getCode();

        return code.equals("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE") && sortKey.equals("9");
    }

    public boolean isStatusTwo(OrderDocument item) {
        final String code2 = item.getCategory().getCode();
        final String sortKey2 = item.getCategory().getSortKey();
        return code2.equals("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE") && sortKey2.equals("2");
    }

    public boolean isStatusSix(OrderDocument item) {
        final String code2 = this.item.getCategory().getCode();
        final String sortKey2 = this.item.getCategory().getSortKey();
        return code2.equals("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE") && sortKey2.equals("6");
    }

    /**
     * Reads the KeepVehicleRepository setting; if the lookup throws, the exception is swallowed
     * and false is returned.
     */
    public boolean hasKeepVehicle() {
        boolean keepVehicleProperty = false;
        try {
            keepVehicleProperty = settingsService.getSettingBoolean("KeepVehicleRepository");
        } catch (BusinessException e) {
        }
        return keepVehicleProperty;
    }

    /**
     * Re-arms the receiver, then asks the server to receive the assignment identified by the
     * item's second id. The result arrives later as a REQUEST_RESULT broadcast.
     */
    public void sendReceiveRequest() {
        receiver.setReceived(false);
        Intent intent = new Intent();
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        intent.putExtra("SHOW_RECALL_ERROR_DIALOG", true);
        intent.putExtra("DISTRIBUTION_ASSIGNMENT_ID", item.getSecondIdValue());
        if (restService == null) {
            restService = RestServiceController.getInstance();
        }
        restService.sendRequest(
                getActivity(), "ACTION_TYPE_RECEIVE_DISTRIBUTION_ASSIGNMENT", intent, null);
    }

    /**
     * Proceeds only when validateAssignment passes. If the item is active, the keep-vehicle
     * setting is on or the feature flag is enabled, the start goes through the server's
     * cancel-confirmation request, and the receiver handles its result. Otherwise status 1 is set
     * locally at once; for example, an inactive item with the setting false and the flag off goes
     * straight to markStatusOne.
     */
    public void startAssignment() {
        try {
            if (validateAssignment()) {
                boolean requestServer = (item.isActive() || hasKeepVehicle() || AppUtils.isFeatureOneEnabled());
                if (requestServer) {
                    sendCancelRequest();
                } else {
                    markStatusOne();
                }
            }
        } catch (BusinessException ex) {
            UiHelper.showExceptionDialog(getActivity(), R.string.error_title_unknown_error, ex);
        }
    }

    /**
     * Marks the item as status 2, has the host select every child of the adapter, redraws the list
     * so the checkboxes reflect the new status, and refreshes the options menu.
     */
    public void onAssignmentReceived() throws BusinessException {
        markStatusTwo();
        host.selectAll(adapter.getItems());
        adapter.notifyDataSetChanged();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Sets status 1, persists it and clears selections, then returns true. On failure it shows the
     * error and returns false; the callers in this class ignore the result.
     */
    private boolean markStatusOne() {
        try {
            final NamedEntry value = stockService.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE", "1");
            item.setCategory(value);
            receiptRepository.updateAssignmentStatus(item.getId(), value);
            host.clearAllSelections();
            return true;
        } catch (BusinessException ex) {
            UiHelper.showExceptionDialog(getActivity(), R.string.error_title_unknown_error, ex);
        }
        return false;
    }

    /**
     * Static, so it can be used without a handler instance; it applies the same check as the other
     * status tests, for sort key "3".
     */
    public static boolean isStatusThree(OrderDocument item) {
        final String code = item.getCategory().getCode();
        final String sortKey = item.getCategory().getSortKey();
        return code.equals("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE") && sortKey.equals("3");
    }

    /**
     * Returns false without any message when the item has no broker. Otherwise it builds a summary
     * for the current document, the item and its broker, and pending entries show an error dialog
     * and block the start.
     */
    private boolean validateAssignment() throws BusinessException {
        if (item.getBroker() == null) return false;

        final Long docId = documentService.getCurrentDocumentId();

        if (receiptRepository.buildSummary(docId, item.getId(), item.getBroker().getId()).hasPending()) {
            UiHelper.showErrorDialog(getActivity(), R.string.error_control_still_not_uploaded, R.string.message_information);
            return false;
        } else return true;
    }


    /**
     * Uses the same extras as sendReceiveRequest, sent under the cancel-confirmation action type.
     */
    private void sendCancelRequest() {
        receiver.setReceived(false);
        Intent intent = new Intent();
        intent.putExtra("SHOW_PROGRESS_DIALOG", true);
        intent.putExtra("SHOW_CONFIRM_DIALOG", true);
        intent.putExtra("SHOW_RECALL_ERROR_DIALOG", true);
        intent.putExtra("DISTRIBUTION_ASSIGNMENT_ID", item.getSecondIdValue());
        if (restService == null) {
            restService = RestServiceController.getInstance();
        }
        restService.sendRequest(getActivity(), "ACTION_TYPE_CANCEL_DISTRIBUTION_ASSIGNMENT_CONFIRMATION", intent, null);
    }

    /**
     * Marks the item as status 6 and clears selections, then shows the error message from the
     * given intent when it is non-empty. The message dialog is shown even if the status update
     * failed, so two dialogs can appear.
     */
    public void handleCancelError(Intent callbackIntent) {
        try {
            markStatusSix();
            host.clearAllSelections();
        } catch (BusinessException ex) {
            UiHelper.showExceptionDialog(getActivity(), R.string.error_title_unknown_error, ex);
        }
        String errorMessage = callbackIntent.getStringExtra(
                "SERVICE_RESULT_EXCEPTION_MESSAGE");
        if (errorMessage != null && !errorMessage.equalsIgnoreCase("")) {
            String detailedMessage = callbackIntent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
            UiHelper.showDetailedDialog(getActivity(), R.string.error_title_unknown_error, errorMessage, detailedMessage);
        }

    }

    /**
     * Uses the first file in the reports folder matching Report-revision-anything plus the image
     * extension, with the extension stripped. With openDirectly the report opens at once;
     * otherwise the millisecond timestamp after the second dash is parsed and the user is asked
     * whether to use that older copy. For example, Report-42-1000.png becomes Report-42-1000,
     * splits into three parts, and 1000 ms becomes the shown time. No match shows a failure
     * dialog.
     */
    public void showReportDialog(boolean openDirectly) {
        String reportTitle = listener.getSubtitle();
        final String imageFormat = PrintImageUtils.getOutputFormat().getFileNameExtension();
        // Example: revision 42 and extension ".png" give the pattern "Report-42-.*\.png".
        String reportPatten = String.format("Report-%s", listener.getRevisionId().toString()) + "-.*\\" + imageFormat;
        File[] files = AppUtils.listMatchingFiles("SG-Distribution/reports", reportPatten, true);

        if (files.length > 0) {
            String filename = files[0].getName();
            filename = filename.substring(0, filename.lastIndexOf("."));
            if (openDirectly) {
                startReportActivity(reportTitle, filename);
            } else {
                String[] parts = filename.split("-");
                // Names that do not split into exactly three dash-separated parts show no dialog.
                if (parts.length == 3) {
                    String timeStampStr = parts[2];
                    final String filenameFinal = filename;
                    Calendar calendar = Calendar.getInstance();

                    // Long.valueOf throws NumberFormatException if the third part is not numeric.
                    calendar.setTimeInMillis(Long.valueOf(timeStampStr));
                    Date fileDate = calendar.getTime();

                    String dateText = String.format(
                            getActivity().getString(
                                    R.string.message_date_time_pattern_short),
                            DateTimeUtils.formatDate(fileDate),
                            DateTimeUtils.formatTime(fileDate.getTime()));

                    String questionText = String.format(
                            getActivity().getString(R.string.message_previous_update_found_one),
                            dateText);
                    UiHelper.showMessageDialogWithCancel(
                            getActivity(),
                            R.string.title_print_report_failed,
                            questionText,
                            R.string.caption_use_older,
                            (dialog, which) -> startReportActivity(reportTitle, filenameFinal),
                            R.string.caption_update_now,
                            (dialog, which) -> {

                            });
                }
            }
        } else {
            UiHelper.showErrorDialog(
                    getActivity(),
                    R.string.title_print_report_failed,
                    R.string.message_print_report_failed_instant);
        }
    }

    /**
     * Passes the title and the file name without its extension as extras to the print activity.
     */
    private void startReportActivity(String reportTitle, String filename) {
        Intent intent = new Intent(getActivity(), ServerSideReportPrintActivity.class);
        intent.putExtra("SERVER_SIDE_REPORT_TITLE", reportTitle);
        intent.putExtra("SERVER_SIDE_REPORT_FILE_NAME", filename);
        getActivity().startActivity(intent);
    }

    /**
     * Registers with the host activity's local broadcast manager, so only in-process
     * REQUEST_RESULT broadcasts arrive.
     */
    public void registerReceiver() {
        if (receiver == null)
            receiver = new Receiver();
        IntentFilter receivedFilter = new IntentFilter();
        receivedFilter.addAction("REQUEST_RESULT");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                receiver,
                receivedFilter);
    }

    /**
     * Does nothing if registerReceiver was never called.
     */
    public void unregisterReceiver() {
        if (receiver != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Returns false if any assignment in the current document's tour other than this item,
     * compared by name, is in status 2. For example, with A received and B pending, the check for
     * A returns true and the check for B returns false. When the listing throws, the error is
     * shown and true is returned.
     */
    public boolean allItemsConfirmed() {
        try {
            final Long docId = documentService.getCurrentDocumentId();
            List<OrderDocument> items = receiptRepository.listAssignmentsByTour(docId, false);
            for (OrderDocument doc : items) {
                if (isStatusTwo(doc)) {
                    String code = doc.getName();
                    String itemCode = this.item.getName();
                    if (!itemCode.equals(code)) {
                        return false;
                    }
                }
            }
            return true;
        } catch (BusinessException ex) {
            UiHelper.showExceptionDialog(getActivity(), R.string.error_title_control_data_validation, ex);
        }
        return true;
    }

    public void setListener(Publication listener) {
        this.listener = listener;
    }
}
