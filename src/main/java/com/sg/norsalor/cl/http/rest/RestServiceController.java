/*
 * Routes named network actions from the screens to a background service and reports their outcomes
 * back as local broadcasts. sendRequest takes an action type through a busy check, a role check
 * and an optional confirmation dialog, then hands it to a NetworkErrorHandler whose retry runnable
 * calls startRequest. startRequest marks the action as pending, attaches a main-thread
 * ResultReceiver and passes the service intent to dispatchToService, which picks one
 * ServiceDispatcher start method by action type. Each result comes back through broadcastResult,
 * which clears the pending mark on a final step or on result code 2 and sends a "REQUEST_RESULT"
 * intent. One shared instance holds the pending map and a single result callback for every caller.
 */
package com.sg.norsalor.cl.http.rest;

import app.network.RequestParams;
import app.dispatch.ServiceDispatcher;
import app.sales.ServiceLocator;
import app.service.SettingsService;
import app.session.NetworkErrorHandler;
import helpers.DialogHelper;
import app.util.AppUtils;
import app.util.SessionManager;
import app.util.UserRoles;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.exception.AccessDeniedException;
import com.sg.norsalor.common.DistributionApplication;
import com.sg.norsalor.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Only one instance exists per process, reached through getInstance. Its pendingRequests map and
 * callback field are shared by every caller, so a request started from one screen blocks the same
 * action type on every other screen until its result clears it.
 */
public class RestServiceController {

    /**
     * Created lazily under the class lock in getInstance; nothing in this class resets it.
     */
    private static RestServiceController instance;
    /**
     * Fetched once in the constructor and used for the ASK_4_NETWORK_TRANSMISSION and
     * UpdateMessagesWithServerConnection lookups.
     */
    private SettingsService configuration;
    /**
     * Holds one listener at a time: setCallback replaces any earlier one. broadcastResult calls it
     * only for final steps, just before the same intent goes out as a local broadcast.
     */
    private ResultCallback callback;
    /**
     * Maps an action type to the id generated when its request was started. sendRequest refuses
     * any action type that has a key here, and broadcastResult removes the key. As a HashMap it
     * compares keys case-sensitively, while every action branch elsewhere uses equalsIgnoreCase,
     * so "receive_tour" and "RECEIVE_TOUR" would be tracked as two separate entries.
     */
    private Map<String, Long> pendingRequests;

    /**
     * Keys of the "REQUEST_RESULT" broadcast. IS_FINAL_STEP is also read from the original intent
     * in the result bundle, so the same name serves both intents.
     */
    private static final String EXTRA_RESULT_CODE = "EXTRA_RESULT_CODE";
    private static final String EXTRA_REQUEST_ID = "EXTRA_REQUEST_ID";
    private static final String IS_FINAL_STEP = "IS_FINAL_STEP";
    private static final String ACTION_TYPE = "ACTION_TYPE";
    /**
     * The result bundle carries a Throwable under this key. SERVICE_RETRYING is set only on the
     * notices sent by broadcastRetrying.
     */
    private static final String SERVICE_RESULT_EXCEPTION_KEY = "SERVICE_RESULT_EXCEPTION_KEY";
    private static final String SERVICE_RETRYING = "SERVICE_RETRYING";

    /**
     * Lets the caller react to the user's choice. onConfirm runs just before executeWithProgress,
     * both when the positive button is pressed and when the ASK_4_NETWORK_TRANSMISSION setting
     * skips the dialog. onCancel runs only for the negative button. Neither runs when sendRequest
     * returns early, when no confirmation is asked for, or when showActionConfirmation has no
     * dialog for the action type.
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Receives the same "REQUEST_RESULT" intent that is broadcast, but only when the original
     * intent marks the final step; intermediate steps reach listeners only through the broadcast.
     */
    public interface ResultCallback {
        void onResult(Intent intent);
    }

    /**
     * Private, so instances come only from getInstance. The settings service is fetched once here
     * and kept for the life of the instance.
     */
    private RestServiceController() {
        this.pendingRequests = new HashMap<>();
        this.configuration = ServiceLocator.getSettingsService();
    }

    /**
     * The null check and the creation both run under the class lock, so two threads calling at
     * once still get one instance. Every call takes the lock, even after the instance exists.
     */
    public static RestServiceController getInstance() {
        synchronized (RestServiceController.class) {
            if (instance == null) {
                instance = new RestServiceController();
            }
            return instance;
        }
    }

    /**
     * Passing null turns off the direct callback, while the broadcasts still go out.
     */
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Entry point for screen-driven actions, with steps in a fixed order. A busy action returns
     * before the role check, and a denied role returns before any dialog, so no confirmation is
     * shown for an action that cannot run. For example, while RECEIVE_TOUR is pending, a second
     * call returns at once and shows the tour recall error only if data carries
     * SHOW_RECALL_ERROR_DIALOG true. A null data skips both the recall dialog and the
     * confirmation.
     */
    public void sendRequest(final Activity activity, final String actionType,
                            final Intent data, final ConfirmCallback confirmCallback) {
        // The pending mark is only set once startRequest runs, which comes after any dialog and
        // the connection handler. Until then this check does not see the action.
        if (pendingRequests.containsKey(actionType)) {
            if ((data != null)
                    && data.getBooleanExtra("SHOW_RECALL_ERROR_DIALOG", false)) {
                showRecallError(actionType, activity);
            }
            return;
        }
        try {
            checkAccess(actionType);
        } catch (AccessDeniedException e) {
            // Shows the exception's error code, and the request goes no further.
            DialogHelper.showErrorDialog(activity, 2131886888, e.getErrorCode());
            return;
        }
        // With confirmation, the request starts only from the dialog path or from the
        // skipped-dialog path. Without it, the request goes straight to the connection handler.
        if (shouldShowConfirm(data, actionType)) {
            showActionConfirmation(activity, data, actionType, confirmCallback);
        } else {
            executeWithProgress(activity, data, actionType);
        }
    }

    /**
     * Ties each of the six listed action types, matched ignoring case, to one UserRoles test. A
     * failed test throws with one shared error id. Every other action type returns normally, so it
     * passes with no role check at all.
     */
    private void checkAccess(final String actionType) throws AccessDeniedException {
        if (actionType.equalsIgnoreCase("RECEIVE_BASIC_DATA")) {
            if (!UserRoles.hasAnyRole()) {
                throw new AccessDeniedException(2131886134);
            }
        } else if (actionType.equalsIgnoreCase("RECEIVE_CUSTOMERS_DATA")) {
            if (!UserRoles.hasAnyRoleAgain()) {
                throw new AccessDeniedException(2131886134);
            }
        } else if (actionType.equalsIgnoreCase("RECEIVE_TOUR")) {
            if (!UserRoles.hasFieldRole()) {
                throw new AccessDeniedException(2131886134);
            }
        } else if (actionType.equalsIgnoreCase("SEND_TOUR")) {
            if (!UserRoles.hasFieldRoleAgain()) {
                throw new AccessDeniedException(2131886134);
            }
        } else if (actionType.equalsIgnoreCase("CALCULATE_ORDER")) {
            if (!UserRoles.isVisitor()) {
                throw new AccessDeniedException(2131886134);
            }
        } else if (actionType.equalsIgnoreCase("CALCULATE_HOT_SALES_INVOICE")) {
            if (!UserRoles.isHotSeller()) {
                throw new AccessDeniedException(2131886134);
            }
        }
    }

    /**
     * Starts a request without the screen steps: no busy check, no role check, no confirmation, no
     * connection handler and no pending mark. No ResultReceiver is attached, so no result reaches
     * broadcastResult through this path. It needs only a Context, not an Activity.
     */
    public void sendInBackground(final Context context, final Intent data,
                                 final String actionType) {
        // A fresh random id per call; it is not stored in pendingRequests.
        final long requestId = newRequestId();
        final Intent intent = new Intent(context, RestService.class);
        intent.putExtra("REQUEST_ID", requestId);
        // The caller's extras are copied after REQUEST_ID is set, so a REQUEST_ID extra in data
        // replaces the generated id. For example, data carrying REQUEST_ID 5 sends 5 to the
        // service. A null data or an empty bundle sends only the generated id.
        Bundle intentExtras = data == null ? null : data.getExtras();
        if (intentExtras != null && !intentExtras.isEmpty()) {
            intent.putExtras(data.getExtras());
        }
        // The message-update check at the end of dispatchToService still applies here.
        dispatchToService(actionType, intent, context);
    }

    /**
     * Builds a fresh NetworkErrorHandler on each call and starts it with checkConnection. Its
     * first lambda is the only path in this class into startRequest, so the progress dialog, the
     * pending mark and the service start all wait until the handler runs that lambda. Its second
     * lambda turns each retrying notice into a broadcast.
     */
    private void executeWithProgress(final Activity activity, final Intent data, final String actionType) {
        new NetworkErrorHandler(activity, () -> {
            retryRequest(actionType, data, activity);
        }, (boolean retrying) -> broadcastRetrying(data, actionType, retrying)).checkConnection();
    }

    /**
     * Reached only through retryRequest.
     */
    private void startRequest(final String actionType, final Intent data,
                              final Activity activity) {
        // The progress dialog needs activity to be a BaseActivity. Any other Activity whose data
        // has SHOW_PROGRESS_DIALOG true fails the cast with a ClassCastException before the
        // request is marked or sent.
        if (shouldShowProgress(data)) {
            ((BaseActivity) activity).showProgressDialog(2131888888);
        }
        // The same id goes into the map and into the service intent under REQUEST_ID.
        // broadcastResult later reads REQUEST_ID from the original intent in the result bundle.
        final long requestId = newRequestId();
        // From here until broadcastResult removes the key, sendRequest refuses this action type.
        pendingRequests.put(actionType, requestId);
        // A main-looper handler means onReceiveResult runs on the main thread, whatever thread
        // the service uses to send the result. broadcastResult and the pendingRequests map
        // are reached from that thread.
        ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // The anonymous receiver captures actionType and activity, so each result is tied
                // to its action by the closure, not by anything in the bundle.
                forwardResult(RestServiceController.this, resultCode, resultData, actionType, activity);
            }
        };
        // The receiver travels under the SERVICE_CALLBACK key. Whatever handles this intent must
        // send to that receiver, or the result path never runs and the pending entry stays.
        Intent serviceIntent = new Intent(activity, RestService.class);
        serviceIntent.putExtra("com.sg.norsalor.cl.http.SERVICE_CALLBACK", resultReceiver);
        serviceIntent.putExtra("REQUEST_ID", requestId);
        // As in sendInBackground, extras from data are added last and replace keys of the same
        // name, including REQUEST_ID and the callback key.
        Bundle sourceExtras = data == null ? null : data.getExtras();
        if (sourceExtras != null && !sourceExtras.isEmpty()) {
            serviceIntent.putExtras(data.getExtras());
        }
        dispatchToService(actionType, serviceIntent, activity);
    }

    /**
     * A static, package-level entry into the private broadcastResult; the receiver in startRequest
     * calls it with its own controller.
     */
    static void forwardResult(RestServiceController controller, int resultCode,
                              Bundle resultData, String actionType, Context context) {
        controller.broadcastResult(resultCode, resultData, actionType, context);
    }

    /**
     * Turns one service result into one "REQUEST_RESULT" broadcast. If the bundle has no
     * ORIGINAL_INTENT_EXTRA, nothing happens: no broadcast, no callback, and the pending entry
     * stays, so later sendRequest calls for that action type return early. A null resultData
     * throws at the first getParcelable.
     */
    private void broadcastResult(final int resultCode, final Bundle resultData,
                                 final String actionType, final Context context) {
        // REQUEST_ID, IS_FINAL_STEP, the progress flag, the service type and the group items are
        // all read from this intent, not from the bundle itself.
        Intent originalIntent = resultData.getParcelable("com.sg.norsalor.cl.http.ORIGINAL_INTENT_EXTRA");

        // Null when absent. A stored Serializable that is not a Throwable fails this cast.
        Throwable exception = (Throwable) resultData
                .getSerializable(SERVICE_RESULT_EXCEPTION_KEY);
        Intent callbackIntent = resultData.getParcelable("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
        if (originalIntent != null) {
            // A missing REQUEST_ID reads as 0. Ids from newRequestId are never 0, so a 0 here
            // marks an intent that lacked one.
            long requestId = originalIntent.getLongExtra("REQUEST_ID", 0);
            final boolean isFinalStep = originalIntent.getBooleanExtra(IS_FINAL_STEP, false);
            // For example, an intermediate step with any code other than 2 keeps the action busy.
            // The same step with code 2, or any step with IS_FINAL_STEP true, frees the action
            // type for the next sendRequest.
            if ((isFinalStep) || (resultCode == 2)) {
                pendingRequests.remove(actionType);
            }
            // Every result carries the request id, result code, action type and final-step flag.
            // The service type defaults to -1 when the original intent lacks it.
            Intent i = new Intent("REQUEST_RESULT");
            i.putExtra(EXTRA_REQUEST_ID, requestId);
            i.putExtra(EXTRA_RESULT_CODE, resultCode);
            i.putExtra(ACTION_TYPE, actionType);
            i.putExtra(IS_FINAL_STEP, isFinalStep);
            // whether the request showed "Please wait...", which the screen hides when it ends
            i.putExtra("SHOW_PROGRESS_DIALOG", shouldShowProgress(originalIntent));
            i.putExtra("com.sg.norsalor.cl.http.SERVICE_TYPE_EXTRA",
                    originalIntent.getIntExtra("com.sg.norsalor.cl.http.SERVICE_TYPE_EXTRA", -1));
            // Uses equals, not equalsIgnoreCase as the other branches do, so the group items are
            // copied only when the action type has exactly this case.
            if (actionType.equals("ACTION_TYPE_GROUP_RECEIVE_DATA")) {
                i.putExtra("GROUP_RECEIVE_INFO_ITEMS", originalIntent.getSerializableExtra("GROUP_RECEIVE_INFO_ITEMS"));
            }
            // AppUtils.buildErrorInfo turns the Throwable into a code, message, detailed message
            // and extra code for display. The Throwable itself is also attached under
            // SERVICE_RESULT_EXCEPTION.
            if (exception != null) {
                RequestParams errorInfo = AppUtils.buildErrorInfo(exception, context);
                i.putExtra("SERVICE_RESULT_EXCEPTION_CODE", errorInfo.getIndex());
                i.putExtra("SERVICE_RESULT_EXCEPTION_MESSAGE", errorInfo.getTitle());
                i.putExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE", errorInfo.getSubtitle());
                i.putExtra("SERVICE_RESULT_EXTRA_CODE", errorInfo.getCount());
                i.putExtra("SERVICE_RESULT_EXCEPTION", exception);
            }
            // Any callback intent from the bundle is passed on unchanged.
            if (callbackIntent != null) {
                i.putExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA", callbackIntent);
            }
            // Called before the broadcast is sent, on the main thread the receiver's handler uses.
            if (callback != null && isFinalStep) {
                callback.onResult(i);
            }
            // Sent through the application-wide LocalBroadcastManager rather than the passed
            // context, so only receivers registered in this process get it. Every step, final or
            // not, is broadcast.
            LocalBroadcastManager.getInstance(DistributionApplication.getInstance())
                    .sendBroadcast(i);
        }
    }

    /**
     * Null data counts as no progress dialog. The same test is used for the caller's data in
     * startRequest and for the original intent in broadcastResult.
     */
    private boolean shouldShowProgress(final Intent data) {
        if (data == null) {
            return false;
        }
        return data.getBooleanExtra("SHOW_PROGRESS_DIALOG", false);
    }

    /**
     * For example, SEND_PRICED_ORDER with SHOW_CONFIRM_DIALOG and SUPPRESS_WARNINGS both true
     * returns false, so sendRequest skips the dialog. For other action types the two suppress
     * flags have no effect. Without SHOW_CONFIRM_DIALOG the result is false whatever the flags
     * say.
     */
    private boolean shouldShowConfirm(final Intent data,
                                      final String actionType) {
        if (data == null) {
            return false;
        }
        boolean shouldShow = data.getBooleanExtra("SHOW_CONFIRM_DIALOG", false);
        if (shouldShow) {
            // Only these two priced sends honour the suppress flags; either flag alone is enough.
            if (actionType.equalsIgnoreCase("SEND_PRICED_ORDER") ||
                    actionType.equalsIgnoreCase("SEND_PRICED_HOT_SALES_INVOICE")) {
                boolean suppressWarnings = data.getBooleanExtra("SUPPRESS_WARNINGS", false);
                boolean coaSuppressWarnings = data.getBooleanExtra("COA_SUPPRESS_WARNINGS", false);
                if (suppressWarnings || coaSuppressWarnings) {
                    return false;
                }
            }
        }
        return shouldShow;
    }

    /**
     * Picks the dialog message id for each action type, matched ignoring case; several types share
     * one id, and the first match wins. ACTION_TYPE_GET_CUSTOMER_ACCOUNT_INFO2 goes through
     * showNetworkDialog instead. ACTION_TYPE_GET_ADMINISTRATION_TOKEN and any unlisted type go
     * straight to executeWithProgress, with no dialog and no onConfirm, even though the caller
     * asked for confirmation.
     */
    private void showActionConfirmation(final Activity activity, final Intent data,
                                        final String actionType, final ConfirmCallback confirmCallback) {
        if (actionType.equalsIgnoreCase("RECEIVE_BASIC_DATA")) {
            showConfirmDialog(activity, data, actionType, 2131886469, confirmCallback);
        } else if (actionType.equalsIgnoreCase("RECEIVE_CUSTOMERS_DATA")) {
            showConfirmDialog(activity, data, actionType, 2131886474, confirmCallback);
        } else if (actionType.equalsIgnoreCase("ACTION_TYPE_RECEIVE_CUSTOMER_SURVEY_DATA")) {
            showConfirmDialog(activity, data, actionType, 2131886473, confirmCallback);
        } else if (actionType.equalsIgnoreCase("RECEIVE_TOUR")) {
            showConfirmDialog(activity, data, actionType, 2131886480, confirmCallback);
        } else if (actionType.equalsIgnoreCase("CALCULATE_ORDER")) {
            showConfirmDialog(activity, data, actionType,
                    2131886444, confirmCallback);
        } else if (actionType.equalsIgnoreCase("CALCULATE_HOT_SALES_INVOICE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886443, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("SEND_PRICED_ORDER")) {
            showConfirmDialog(activity, data, actionType,
                    2131886482, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("SEND_PRICED_HOT_SALES_INVOICE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886482, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("GET_MODIFIED_INVOICE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886463, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_GET_RETURN_INVOICE_BY_RETURN_PERMIT")) {
            showConfirmDialog(activity, data, actionType,
                    2131886463, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_GET_MISS_POLICIES")) {
            showConfirmDialog(activity, data, actionType,
                    2131886464, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("DELETE_HOT_SALES_INVOICE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886455, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("DELETE_ORDER")) {
            showConfirmDialog(activity, data, actionType,
                    2131886455, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("RECEIVE_PRODUCTS_INVENTORY")) {
            showConfirmDialog(activity, data, actionType,
                    2131886478, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_RECEIVE_PRODUCT_IMAGES")) {
            showConfirmDialog(activity, data, actionType,
                    2131886476, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_RECEIVE_CUSTOMER_IMAGES")) {
            showConfirmDialog(activity, data, actionType,
                    2131886472, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_GET_CUSTOMER_ACCOUNT_INFO")) {
            showConfirmDialog(activity, data, actionType,
                    2131886470, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_GET_CUSTOMER_ACCOUNT_INFO2")) {
            // Same flow as the other branches, but through showNetworkDialog, which passes the
            // message text rather than its id.
            showNetworkDialog(activity, data, actionType,
                    2131886479, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_GET_CUSTOMER_EXTRA_INFO")) {
            showConfirmDialog(activity, data, actionType,
                    2131886471, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_SEND_CUSTOMER")) {
            showConfirmDialog(activity, data, actionType,
                    2131886491, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("CALCULATE_COLD_NON_DEFINITIVE_INVOICE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886442, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("SEND_PRICED_COLD_NON_DEFINITIVE_INVOICE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886482, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("DELETE_COLD_NON_DEFINITIVE_SALES_INVOICE_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886455, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_CALCULATE_RETURN_INVOICE_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886445, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("CALCULATE_MODIFIED_INVOICE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886445, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("PLACE_MODIFIED_INVOICE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886482, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_DELETE_RETURN_INVOICE_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886455, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("CALCULATE_RETURN_PERMIT_REQUEST_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886483, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("DELETE_RETURN_PERMIT_REQUEST_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886455, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_GET_CUSTOMERS_ACCOUNT_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886466, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("CALCULATE_COLD_DEFINITIVE_INVOICE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886441, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("SEND_PRICED_COLD_DEFINITIVE_INVOICE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886482, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("SEND_UNEXECUTED_REASON_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886488, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("DELETE_UNEXECUTED_REASON_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886457, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("SEND_RECEIPT_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886490, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("DELETE_RECEIPT_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886461, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_SEND_VEHICLE_REPOSITORY_DELIVERY")) {
            showConfirmDialog(activity, data, actionType,
                    2131886493, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_CANCEL_VEHICLE_REPOSITORY_DELIVERY")) {
            showConfirmDialog(activity, data, actionType,
                    2131886492, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_CANCEL_VEHICLE_REPOSITORY_DELIVERY")) {
            showConfirmDialog(activity, data, actionType,
                    2131886492, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_RECEIVE_REPORTS")) {
            showConfirmDialog(activity, data, actionType,
                    2131886481, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_GET_REPORT")) {
            showConfirmDialog(activity, data, actionType,
                    2131886467, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("DELETE_CUSTOMER_SURVEY_INSTANCE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886545, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_SUBMIT_CUSTOMER_SURVEY_INSTANCE_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886546, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_SUBMIT_CUSTOMER_SURVEY_INSTANCES_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886547, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_SEND_PAYMENT_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886490, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_DELETE_PAYMENT_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886460, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_RECEIVE_DISTRIBUTION_ASSIGNMENT")) {
            showConfirmDialog(activity, data, actionType,
                    2131886462, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_CANCEL_DISTRIBUTION_ASSIGNMENT_CONFIRMATION")) {
            showConfirmDialog(activity, data, actionType,
                    2131886447, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_CUSTOMER_ATTACHMENTS_QUERY")) {
            showConfirmDialog(activity, data, actionType,
                    2131886472, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_PRODUCT_ATTACHMENTS_QUERY")) {
            showConfirmDialog(activity, data, actionType,
                    2131886476, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_DELETE_CONTAINER_DELIVERY_DOCUMENT")) {
            showConfirmDialog(activity, data, actionType,
                    2131886453, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_DELETE_CONTAINER_RETURN_DOCUMENT")) {
            showConfirmDialog(activity, data, actionType,
                    2131886454, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_CANCEL_HOT_SALE_INVOICE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886448, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_CANCEL_RETURN_INVOICE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886450, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_CANCEL_COLD_NON_DEFINITIVE_INVOICE")) {
            showConfirmDialog(activity, data, actionType,
                    2131886446, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_CANCEL_ORDER")) {
            showConfirmDialog(activity, data, actionType,
                    2131886449, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_SEND_DELIVERY_CONTAINER_DOC")) {
            showConfirmDialog(activity, data, actionType,
                    2131886484, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_SEND_RETURN_CONTAINER_DOC")) {
            showConfirmDialog(activity, data, actionType,
                    2131886485, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_GET_ADMINISTRATION_TOKEN")) {
            // no confirmation is shown for this action
            executeWithProgress(activity, data, actionType);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_DELETE_DISTRIBUTION_ASSIGNMENT")) {
            showConfirmDialog(activity, data, actionType,
                    2131886458, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_CHANGE_PASSWORD")) {
            showConfirmDialog(activity, data, actionType,
                    2131886451, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_GET_RECOMMENDATIONS")) {
            showConfirmDialog(activity, data, actionType,
                    2131886465, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("RECEIVE_PRODUCT_QUOTAS")) {
            showConfirmDialog(activity, data, actionType,
                    2131886477, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("RECEIVE_POLICY_INTERPRETATION")) {
            showConfirmDialog(activity, data, actionType,
                    2131886475, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_SEND_SETTLEMENT_RESPITE_REQUEST")) {
            showConfirmDialog(activity, data, actionType,
                    2131886487, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_DELETE_SETTLEMENT_RESPITE_REQUEST")) {
            showConfirmDialog(activity, data, actionType,
                    2131886456, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_SEND_INVOICE_TO_BANK_PARTNER_COMPANY")) {
            showConfirmDialog(activity, data, actionType,
                    2131886486, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_GROUP_RECEIVE_DATA")) {
            showConfirmDialog(activity, data, actionType,
                    2131886468, confirmCallback);
        } else if (actionType
                .equalsIgnoreCase("ACTION_TYPE_CHECK_TOUR_STATUS")) {
            showConfirmDialog(activity, data, actionType,
                    2131886452, confirmCallback);
        } else {
            // Action types with no entry above still run, just without a dialog.
            executeWithProgress(activity, data, actionType);
        }
    }

    /**
     * The ASK_4_NETWORK_TRANSMISSION setting for the current user decides whether to ask. When it
     * is false, the flow matches a press of the positive button: onConfirm first, then
     * executeWithProgress.
     */
    private void showConfirmDialog(final Activity activity, final Intent data,
                                   final String actionType, final int message, final ConfirmCallback confirmCallback) {
        // Starts true, so a BusinessException from the lookup leaves the dialog enabled.
        boolean confirm = true;
        try {
            confirm = configuration.checkSettingValue(
                    "ASK_4_NETWORK_TRANSMISSION",
                    SessionManager.getInstance().getCurrentUserId());
        } catch (BusinessException e) {
        }
        if (confirm) {
            // One listener serves both buttons; onDialogButton tells them apart by the button
            // code.
            final DialogInterface.OnClickListener clickListener = createClickListener(activity, data, actionType, confirmCallback);
            DialogHelper.showOptionalDialog(activity, 2131886440,
                    message, 2131886432, clickListener, 2131886268, clickListener);
        } else {
            // A null confirmCallback is skipped, and the request still starts.
            if (confirmCallback != null) {
                confirmCallback.onConfirm();
            }
            executeWithProgress(activity, data, actionType);
        }
    }

    /**
     * Makes the same decision as showConfirmDialog and differs only in the helper it uses. The
     * message is resolved through activity.getText and passed, with a trailing false flag, to
     * showCancelableDialog.
     */
    private void showNetworkDialog(final Activity activity, final Intent data,
                                   final String actionType, final int message, final ConfirmCallback confirmCallback) {
        boolean confirm = true;
        try {
            confirm = configuration.checkSettingValue(
                    "ASK_4_NETWORK_TRANSMISSION",
                    SessionManager.getInstance().getCurrentUserId());
        } catch (BusinessException e) {
        }
        if (confirm) {
            final DialogInterface.OnClickListener clickListener = createClickListener(activity, data, actionType, confirmCallback);
            DialogHelper.showCancelableDialog(activity, 2131886440, activity.getText(message), 2131886432, clickListener,
                    2131886268, clickListener, false);
        } else {
            if (confirmCallback != null) {
                confirmCallback.onConfirm();
            }
            executeWithProgress(activity, data, actionType);
        }
    }

    /**
     * Captures the request's arguments so the listener can start the same request when a button is
     * pressed.
     */
    private DialogInterface.OnClickListener createClickListener(final Activity activity, final Intent data, final String actionType, final ConfirmCallback confirmCallback) {
        return (dialog, which) -> onDialogButton(confirmCallback, activity, data, actionType, dialog, which);
    }

    /**
     * Positive calls onConfirm, then executeWithProgress. Negative calls only onCancel. Any other
     * button code does nothing, and a null confirmCallback is skipped in both branches.
     */
    private void onDialogButton(final ConfirmCallback confirmCallback,
                                final Activity activity, final Intent data, final String actionType,
                                final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (confirmCallback != null) {
                confirmCallback.onConfirm();
            }
            executeWithProgress(activity, data, actionType);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (confirmCallback != null) {
                confirmCallback.onCancel();
            }
        }
    }

    /**
     * startRequest has no other caller, so every screen request starts through this method, run by
     * the connection handler's retry runnable.
     */
    private void retryRequest(final String action, final Intent data, final Activity activity) {
        startRequest(action, data, activity);
    }

    /**
     * data may be null, and the request id is then 0. The resultData bundle built here is never
     * attached to the broadcast.
     */
    private static void broadcastRetrying(final Intent data, final String actionType, final boolean retrying) {
        Bundle resultData = new Bundle();
        resultData.putParcelable("com.sg.norsalor.cl.http.ORIGINAL_INTENT_EXTRA", data);

        Intent intent = new Intent("REQUEST_RESULT");
        intent.putExtra(EXTRA_REQUEST_ID, data == null ? 0 : data.getLongExtra("REQUEST_ID", 0));
        // Result code 3 and IS_FINAL_STEP true are fixed for every retrying notice. Being static,
        // this method never touches pendingRequests or the callback, so a retrying notice leaves
        // the action marked busy. The id comes from the caller's data, not from the id
        // startRequest generates, which is written only into the service intent.
        intent.putExtra(EXTRA_RESULT_CODE, 3);
        intent.putExtra(ACTION_TYPE, actionType);
        intent.putExtra(IS_FINAL_STEP, true);
        intent.putExtra(SERVICE_RETRYING, retrying);

        LocalBroadcastManager.getInstance(DistributionApplication.getInstance()).sendBroadcast(intent);
    }

    /**
     * Chooses the error message for an action refused as already running; all branches share one
     * title id. The first four tests ignore case. The two image tests use endsWith, a
     * case-sensitive suffix match, so any action type ending in that text matches them. Unlisted
     * types get a general message.
     */
    private void showRecallError(final String action, final Activity context) {
        if (action
                .equalsIgnoreCase("RECEIVE_BASIC_DATA")) {
            DialogHelper.showErrorDialog(context,
                    2131886303, 2131888478);
        } else if (action
                .equalsIgnoreCase("RECEIVE_CUSTOMERS_DATA")) {
            DialogHelper.showErrorDialog(context,
                    2131886303, 2131888488);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_RECEIVE_CUSTOMER_SURVEY_DATA")) {
            DialogHelper.showErrorDialog(context,
                    2131886303, 2131888487);
        } else if (action
                .equalsIgnoreCase("RECEIVE_TOUR")) {
            DialogHelper.showErrorDialog(context,
                    2131886303, 2131888490);
        } else if (action
                .endsWith("ACTION_TYPE_RECEIVE_PRODUCT_IMAGES")) {
            DialogHelper.showErrorDialog(context,
                    2131886303, 2131888489);
        } else if (action
                .endsWith("ACTION_TYPE_RECEIVE_CUSTOMER_IMAGES")) {
            DialogHelper.showErrorDialog(context,
                    2131886303, 2131888486);
        } else {
            DialogHelper.showErrorDialog(context,
                    2131886303, 2131888891);
        }
    }

    /**
     * Maps each action type, ignoring case, to one ServiceDispatcher start method. The first match
     * wins, and an unmatched type starts nothing from the chain. The message-update check after
     * the chain runs on every call, matched or not, and gets the same intent.
     */
    private void dispatchToService(final String action, final Intent intent, final Context context) {
        ServiceDispatcher dispatcher = ServiceDispatcher.getInstance(context);
        if (action
                .equalsIgnoreCase("RECEIVE_BASIC_DATA")) {
            dispatcher.startBasicInfo(intent);
        } else if (action
                .equalsIgnoreCase("RECEIVE_CUSTOMERS_DATA")) {
            dispatcher.startCustomersReceive(intent);
        } else if (action
                .equalsIgnoreCase("RECEIVE_TOUR")) {
            dispatcher.startTourReceive(intent);
        } else if (action
                .equalsIgnoreCase("AUTHENTICATE_EMPLOYEE")) {
            dispatcher.startEmployeeAuthentication(intent);
        } else if (action
                .equalsIgnoreCase("RECEIVE_EMPLOYEES")) {
            dispatcher.startEmployeesReceive(intent);
        } else if (action
                .equalsIgnoreCase("SEND_MULTIPLE_ORDERS") ||
                action.equalsIgnoreCase("SEND_TOUR_REGISTERED_ORDERS") ||
                action.equalsIgnoreCase("SEND_TOUR_ITEM_REGISTERED_ORDERS")) {
            // Three action types reach this one method. The action type itself is not passed, so
            // only the intent's extras can tell them apart.
            dispatcher.startMultipleOrdersSend(intent);
        } else if (action
                .equalsIgnoreCase("SEND_SINGLE_ORDER")) {
            dispatcher.startSingleOrderSend(intent);
        } else if (action
                .equalsIgnoreCase("SEND_TOUR")) {
            dispatcher.startTourSend(intent);
        } else if (action
                .equalsIgnoreCase("RECEIVE_PRODUCT_INVENTORY")) {
            // RECEIVE_PRODUCT_INVENTORY differs by one letter from RECEIVE_PRODUCTS_INVENTORY
            // further down, and each starts a different method.
            dispatcher.startSingleProductInventoryReceive(intent);
        } else if (action
                .equalsIgnoreCase("CALCULATE_ORDER")) {
            dispatcher.startOrderCalculation(intent);
        } else if (action
                .equalsIgnoreCase("SEND_PRICED_ORDER")) {
            dispatcher.startPricedOrderSend(intent);
        } else if (action
                .equalsIgnoreCase("CALCULATE_HOT_SALES_INVOICE")) {
            dispatcher.startHotSalesInvoiceCalculation(intent);
        } else if (action
                .equalsIgnoreCase("SEND_PRICED_HOT_SALES_INVOICE")) {
            dispatcher.startPricedHotSalesInvoiceSend(intent);
        } else if (action
                .equalsIgnoreCase("GET_MODIFIED_INVOICE")) {
            dispatcher.startModifiedInvoiceReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_GET_MISS_POLICIES")) {
            dispatcher.startMissPoliciesReceive(intent);
        } else if (action
                .equalsIgnoreCase("CALCULATE_MODIFIED_INVOICE")) {
            dispatcher.startModifiedInvoiceCalculation(intent);
        } else if (action
                .equalsIgnoreCase("PLACE_MODIFIED_INVOICE")) {
            dispatcher.startModifiedInvoicePlacement(intent);
        } else if (action
                .equalsIgnoreCase("DELETE_HOT_SALES_INVOICE")) {
            dispatcher.startHotSalesInvoiceDelete(intent);
        } else if (action
                .equalsIgnoreCase("DELETE_ORDER")) {
            dispatcher.startOrderDelete(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_RECEIVE_PRODUCT_IMAGES")) {
            dispatcher.startProductImagesReceive(intent);
        } else if (action
                .equalsIgnoreCase("GET_LATEST_APK")) {
            dispatcher.startLatestApkReceive(intent);
        } else if (action
                .equalsIgnoreCase("SEND_CUSTOMERS_ADDRESSES_LOCATIONS")) {
            dispatcher.startCustomersAddressesLocationsSend(intent);
        } else if (action
                .equalsIgnoreCase("RECEIVE_PRODUCTS_INVENTORY")) {
            dispatcher.startProductsInventoryReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_GET_CUSTOMER_ACCOUNT_INFO") ||
                action.equalsIgnoreCase("ACTION_TYPE_GET_CUSTOMER_ACCOUNT_INFO2")) {
            // Both account-info variants start the same receive; they differ only in the dialog
            // showActionConfirmation uses.
            dispatcher.startCustomerAccountInfoReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_GET_CUSTOMER_EXTRA_INFO")) {
            dispatcher.startCustomerExtraInfoReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SEND_CUSTOMER")) {
            dispatcher.startCustomerSend(intent);
        } else if (action
                .equalsIgnoreCase("CALCULATE_COLD_NON_DEFINITIVE_INVOICE")) {
            dispatcher.startColdNonDefinitiveInvoiceCalculation(intent);
        } else if (action
                .equalsIgnoreCase("SEND_PRICED_COLD_NON_DEFINITIVE_INVOICE")) {
            dispatcher.startPricedColdNonDefinitiveInvoiceSend(intent);
        } else if (action
                .equalsIgnoreCase("DELETE_COLD_NON_DEFINITIVE_SALES_INVOICE_DATA")) {
            dispatcher.startColdNonDefinitiveInvoiceDelete(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_CALCULATE_RETURN_INVOICE_DATA")) {
            dispatcher.startReturnInvoiceCalculation(intent);
        } else if (action
                .equalsIgnoreCase("CALCULATE_RETURN_PERMIT_REQUEST_DATA")) {
            dispatcher.startReturnPermitRequestCalculation(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SEND_PRICED_RETURN_INVOICE_DATA")) {
            dispatcher.startPricedReturnInvoiceSend(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_GET_RETURN_INVOICE_BY_RETURN_PERMIT")) {
            dispatcher.startReturnInvoiceByReturnPermitReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SEND_PRICED_RETURN_PERMIT_REQUEST_DATA")) {
            dispatcher.startPricedReturnPermitRequestSend(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_DELETE_RETURN_INVOICE_DATA")) {
            dispatcher.startReturnInvoiceDelete(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_GET_CUSTOMERS_ACCOUNT_DATA")) {
            dispatcher.startCustomersAccountDataReceive(intent);
        } else if (action
                .equalsIgnoreCase("CALCULATE_COLD_DEFINITIVE_INVOICE")) {
            dispatcher.startColdDefinitiveInvoiceCalculation(intent);
        } else if (action
                .equalsIgnoreCase("SEND_PRICED_COLD_DEFINITIVE_INVOICE")) {
            dispatcher.startPricedColdDefinitiveInvoiceSend(intent);
        } else if (action
                .equalsIgnoreCase("CANCEL_DELIVERY_COLD_DEFINITIVE_INVOICE")) {
            dispatcher.startColdDefinitiveInvoiceDeliveryCancel(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SEND_LOCATION_TRACKING")) {
            dispatcher.startLocationTrackingSend(intent);
        } else if (action
                .equalsIgnoreCase("DELETE_RETURN_PERMIT_REQUEST_DATA")) {
            dispatcher.startReturnPermitRequestDelete(intent);
        } else if (action
                .equalsIgnoreCase("SEND_RECEIPT_DATA")) {
            dispatcher.startReceiptSend(intent);
        } else if (action
                .equalsIgnoreCase("DELETE_RECEIPT_DATA")) {
            dispatcher.startReceiptDelete(intent);
        } else if (action
                .equalsIgnoreCase("SEND_UNEXECUTED_REASON_DATA")) {
            dispatcher.startUnexecutedReasonSend(intent);
        } else if (action
                .equalsIgnoreCase("DELETE_UNEXECUTED_REASON_DATA")) {
            dispatcher.startUnexecutedReasonDelete(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SEND_VEHICLE_REPOSITORY_DELIVERY")) {
            dispatcher.startVehicleRepositoryDeliverySend(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_CANCEL_VEHICLE_REPOSITORY_DELIVERY")) {
            dispatcher.startVehicleRepositoryDeliveryCancel(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_RECEIVE_REPORTS")) {
            dispatcher.startReportsReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_GET_REPORT")) {
            dispatcher.startReportReceive(intent);
        } else if (action
                .equalsIgnoreCase("DELETE_CUSTOMER_SURVEY_INSTANCE")) {
            dispatcher.startCustomerSurveyInstanceDelete(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SUBMIT_CUSTOMER_SURVEY_INSTANCE_DATA")) {
            dispatcher.startCustomerSurveyInstanceSubmit(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SUBMIT_CUSTOMER_SURVEY_INSTANCES_DATA")) {
            dispatcher.startCustomerSurveyInstancesSubmit(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_RECEIVE_CUSTOMER_IMAGES")) {
            dispatcher.startCustomerImagesReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SEND_PAYMENT_DATA")) {
            dispatcher.startPaymentSend(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_DELETE_PAYMENT_DATA")) {
            dispatcher.startPaymentDelete(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_RECEIVE_DISTRIBUTION_ASSIGNMENT")) {
            dispatcher.startDistributionAssignmentReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_CANCEL_DISTRIBUTION_ASSIGNMENT_CONFIRMATION")) {
            dispatcher.startDistributionAssignmentConfirmationCancel(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_CUSTOMER_ATTACHMENTS_QUERY")) {
            dispatcher.startCustomerAttachmentsQuery(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_PRODUCT_ATTACHMENTS_QUERY")) {
            dispatcher.startProductAttachmentsQuery(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_DELETE_CONTAINER_DELIVERY_DOCUMENT")) {
            dispatcher.startContainerDeliveryDocumentDelete(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_DELETE_CONTAINER_RETURN_DOCUMENT")) {
            dispatcher.startContainerReturnDocumentDelete(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_CANCEL_HOT_SALE_INVOICE")) {
            dispatcher.startHotSaleInvoiceCancel(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_CANCEL_RETURN_INVOICE")) {
            dispatcher.startReturnInvoiceCancel(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_CANCEL_COLD_NON_DEFINITIVE_INVOICE")) {
            dispatcher.startColdNonDefinitiveInvoiceCancel(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_CANCEL_ORDER")) {
            dispatcher.startOrderCancel(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SEND_DELIVERY_CONTAINER_DOC")) {
            dispatcher.startContainerDeliveryDocSend(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SEND_RETURN_CONTAINER_DOC")) {
            dispatcher.startContainerReturnDocSend(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_GET_USER_MESSAGE")) {
            dispatcher.startUserMessageReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SET_MESSAGE_USER_AS_SEEN")) {
            dispatcher.startMessageAsSeenSet(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_GET_USER_OLD_SEEN_MESSAGES")) {
            dispatcher.startUserOldSeenMessagesReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_GET_ADMINISTRATION_TOKEN")) {
            dispatcher.startAdministrationTokenReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_DELETE_DISTRIBUTION_ASSIGNMENT")) {
            dispatcher.startDistributionAssignmentDelete(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_CHANGE_PASSWORD")) {
            dispatcher.startPasswordChange(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_RECEIVE_SERVER_CURRENT_TIME")) {
            dispatcher.startServerCurrentTimeReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SEND_CLEAR_DATA_LOG")) {
            dispatcher.startClearDataLogSend(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_GET_RECOMMENDATIONS")) {
            dispatcher.startRecommendationsReceive(intent);
        } else if (action
                .equalsIgnoreCase("RECEIVE_PRODUCT_QUOTAS")) {
            dispatcher.startProductQuotasReceive(intent);
        } else if (action
                .equalsIgnoreCase("RECEIVE_POLICY_INTERPRETATION")) {
            dispatcher.startPolicyInterpretationReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SEND_SETTLEMENT_RESPITE_REQUEST")) {
            dispatcher.startSettlementRespiteRequestSend(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_DELETE_SETTLEMENT_RESPITE_REQUEST")) {
            dispatcher.startSettlementRespiteRequestDelete(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_RECEIVE_FORCED_PRODUCT_PLAN")) {
            dispatcher.startForcedProductPlanReceive(intent);
        } else if (action
                .equalsIgnoreCase("ACTION_TYPE_SEND_INVOICE_TO_BANK_PARTNER_COMPANY")) {
            dispatcher.startInvoiceToBankPartnerCompanySend(intent);
        } else if (action.equalsIgnoreCase("ACTION_TYPE_CHECK_TOUR_STATUS")) {
            dispatcher.startTourStatusCheck(intent);
        } else if (action.equalsIgnoreCase("ACTION_TYPE_GROUP_RECEIVE_DATA")) {
            // This is the last branch; any action type not named above falls through to the
            // message-update check alone.
            dispatcher.startGroupReceiveInfo(intent);
        }

        // Starts false, so a BusinessException from the setting lookup leaves messages unfetched.
        boolean updateMessages = false;
        // && binds tighter than ||, so this reads as (not through COA and not one of the eight
        // excluded types) or ACTION_TYPE_GET_USER_NEW_MESSAGES. RECEIVE_TOUR without
        // CALL_THROUGH_COA passes; AUTHENTICATE_EMPLOYEE never passes.
        // ACTION_TYPE_GET_USER_NEW_MESSAGES passes even with CALL_THROUGH_COA true, and since no
        // branch above matches it, the fetch below is the only work it starts.
        if (!intent.getBooleanExtra("CALL_THROUGH_COA", false) &&
                !action.equalsIgnoreCase("RECEIVE_EMPLOYEES") &&
                !action.equalsIgnoreCase("GET_LATEST_APK") &&
                !action.equalsIgnoreCase("ACTION_TYPE_SEND_LOCATION_TRACKING") &&
                !action.equalsIgnoreCase("AUTHENTICATE_EMPLOYEE") &&
                !action.equalsIgnoreCase("ACTION_TYPE_RECEIVE_PRODUCT_IMAGES") &&
                !action.equalsIgnoreCase("ACTION_TYPE_RECEIVE_SERVER_CURRENT_TIME") &&
                !action.equalsIgnoreCase("ACTION_TYPE_CHANGE_PASSWORD") &&
                !action.equalsIgnoreCase("ACTION_TYPE_RECEIVE_CUSTOMER_IMAGES") ||
                action.equalsIgnoreCase("ACTION_TYPE_GET_USER_NEW_MESSAGES")) {
            try {
                updateMessages = configuration.getSettingBoolean("UpdateMessagesWithServerConnection");
            } catch (BusinessException e) {
            }
            if (updateMessages) {
                // The message fetch gets the same intent object that the action's own start method
                // received, extras and REQUEST_ID included.
                dispatcher.startUserNewMessagesReceive(intent);
            }
        }
    }

    /**
     * randomUUID sets the variant bits at the top of the low 64 bits, so the highest bit is always
     * 1. Every id is therefore negative and never equals the 0 default read in broadcastResult and
     * broadcastRetrying. Ids are random, not ordered, so they say nothing about when a request
     * started.
     */
    private long newRequestId() {
        return UUID.randomUUID()
                .getLeastSignificantBits();
    }

    /**
     * Groups action-type names for use outside this class. As with any Java array, final fixes the
     * reference while the elements stay assignable.
     */
    public static final String[] deleteActions = {
            "DELETE_HOT_SALES_INVOICE",
            "DELETE_ORDER",
            "DELETE_COLD_NON_DEFINITIVE_SALES_INVOICE_DATA",
            "DELETE_COLD_DEFINITIVE_SALES_INVOICE_DATA",
            "ACTION_TYPE_DELETE_RETURN_INVOICE_DATA",
            "DELETE_RETURN_PERMIT_REQUEST_DATA",
            "DELETE_RECEIPT_DATA",
            "DELETE_UNEXECUTED_REASON_DATA",
            "DELETE_CUSTOMER_SURVEY_INSTANCE",
            "ACTION_TYPE_DELETE_PAYMENT_DATA",
            "ACTION_TYPE_DELETE_CONTAINER_DELIVERY_DOCUMENT",
            "ACTION_TYPE_DELETE_CONTAINER_RETURN_DOCUMENT", };

    /**
     * Holds only the two cold priced sends. SEND_PRICED_ORDER and SEND_PRICED_HOT_SALES_INVOICE,
     * which shouldShowConfirm treats specially, are not in this list.
     */
    public static final String[] sendPricedActions = {"SEND_PRICED_COLD_DEFINITIVE_INVOICE",
            "SEND_PRICED_COLD_NON_DEFINITIVE_INVOICE"};

    /**
     * Each of these four cancel types has both a confirmation message in showActionConfirmation
     * and a start method in dispatchToService.
     */
    public static final String[] cancelActions = {"ACTION_TYPE_CANCEL_HOT_SALE_INVOICE",
            "ACTION_TYPE_CANCEL_COLD_NON_DEFINITIVE_INVOICE",
            "ACTION_TYPE_CANCEL_RETURN_INVOICE",
            "ACTION_TYPE_CANCEL_ORDER"};
}
