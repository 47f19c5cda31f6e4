/*
 * Receives REQUEST_RESULT broadcasts for the single, multiple and tour order send actions and
 * shows the outcome. When the result code is 2, which is also the default when it is missing, it
 * reads the SalesResponse array from the nested callback intent. An order with status 1 takes
 * precedence. Otherwise orders with status 3 or 4 produce a message, and a single status-3 order
 * without warnings offers a retry. retryOrder resends through the shared RestServiceController
 * using the action type stored from the last broadcast, so at least one broadcast must arrive
 * first.
 */
package app.receiver;

import app.model2.SalesResponse;

import app.tour.TourRules;

import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import com.sg.norsalor.R;
import com.sg.norsalor.cl.http.rest.RestServiceController;

import java.util.ArrayList;
import java.util.List;

public class OrderResultReceiver extends BroadcastReceiver {

    private RestServiceController restController;
    private Activity activity;
    /**
     * Written by dispatchAction before handling; retryOrder resends with this action name.
     */
    private String actionType;

    /**
     * Instantiates a new HTTP result receiver.
     * 
     * @param activity
     *            the activity
     */
    public OrderResultReceiver(Activity activity) {
        this.activity = activity;
        this.restController = RestServiceController.getInstance();
    }

    private boolean handleErrorResult(Intent callbackIntent) {
        if (callbackIntent == null) {
            return false;
        }

        // Expects the extra to hold an array; the loop below dereferences it without a null check.
        SalesResponse[] result = (SalesResponse[]) callbackIntent.getSerializableExtra("SEND_MULTIPLE_ORDERS_RESULT");

        SalesResponse error = null;
        for (SalesResponse item : result) {
            if (item.getStatus() == 1) {
                error = item;
                break;
            }
        }

        // Returns true even when neither a message nor warnings exist; no dialog is then shown,
        // but the status 3/4 handling is still skipped.
        if (error != null && error.getStatus() == 1) {
            if (error.getMessageResult() != null) {
                UiHelper.showSimpleMessageDialog(activity, R.string.order_sending_error_title, error.getMessageResult());
            }
            else if (error.getWarnings() != null && !error.getWarnings().isEmpty()) {
                // Only the first warning is shown.
                String[] warnings = error.getWarnings().toArray(new String[error.getWarnings().size()]);
                UiHelper.showSimpleMessageDialog(activity, R.string.order_sending_error_title, warnings[0]);
            }
            return true;
        }
        return false;
    }

    private OnClickListener createNoOpListener() {
        return new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
    }

    /**
     * Resends the given order with ignoreWarning set to true.
     */
    private OnClickListener createRetryListener(final String orderGuid) {
        return new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                retryOrder(true, orderGuid);
            }
        };
    }

    private void handleMultipleResults(Intent callbackIntent) {

        if (callbackIntent == null) {
            return;
        }

        SalesResponse[] result = (SalesResponse[]) callbackIntent.getSerializableExtra("SEND_MULTIPLE_ORDERS_RESULT");
        if (result == null || result.length <= 0) {
            return;
        }
        SalesResponse header = result[0];
        List<SalesResponse> errorOrders = new ArrayList<SalesResponse>();
        for (SalesResponse item : result) {
            // Statuses 3 and 4 are the ones treated as failed orders here.
            if (item.getStatus() == 3 || item.getStatus() == 4) {
                errorOrders.add(item);
            }
        }

        // Example: a single status-3 order without warnings gets a Yes/Cancel retry dialog, a
        // status-3 order with warnings gets no dialog, and a status-4 order gets a plain message.
        if (errorOrders.size() == 1) {// 1 error order
            SalesResponse item = errorOrders.get(0);
            if (item.getStatus() == 3) {
                if (item.getWarnings() == null || item.getWarnings().size() == 0) {
                    String message = item.getMessageResult() + "\n" + activity.getString(R.string.order_sending_ignore_warning_message);
                    UiHelper.showMessageDialogWithCancel(activity, R.string.order_sending_error_title, message, R.string.bt_yes, createRetryListener(item.getId()),
                            R.string.bt_cancel, createNoOpListener());
                }
            }
            else {
                UiHelper.showSimpleMessageDialog(activity, R.string.order_sending_error_title, errorOrders.get(0).getMessageResult());
            }
        }
        else if (errorOrders.size() > 1) {
            // With several failed orders, only the first order's message is shown and no retry is
            // offered.
            UiHelper.showSimpleMessageDialog(activity, R.string.order_sending_error_title, errorOrders.get(0).getMessageResult());
        }
    }

    private void handleCallbackIntent(Intent completionIntent) {
        // Defaulting to 2 makes a broadcast without a result code take the same path as one that
        // carries 2.
        int resultCode = completionIntent.getIntExtra("EXTRA_RESULT_CODE", 2);
        if (resultCode == 2) {
            Intent callbackIntent = completionIntent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
            if (callbackIntent != null) {
                // Status 3/4 handling runs only when handleErrorResult reports no status-1 order.
                if (!handleErrorResult(callbackIntent)) {
                    if (hasResultOrders(callbackIntent)) {
                        handleMultipleResults(callbackIntent);
                    }
                }
            }
        }
    }

    private boolean hasResultOrders(Intent callbackIntent) {
        if (callbackIntent == null) {
            return false;
        }

        // Repeats the status 3/4 filter of handleMultipleResults and likewise needs a non-null
        // array.
        SalesResponse[] result = (SalesResponse[]) callbackIntent.getSerializableExtra("SEND_MULTIPLE_ORDERS_RESULT");
        List<SalesResponse> errorOrders = new ArrayList<SalesResponse>();
        for (SalesResponse item : result) {
            if (item.getStatus() == 3 || item.getStatus() == 4) {
                errorOrders.add(item);
            }
        }

        if (errorOrders.size() != 0) {
            return true;
        }
        return false;
    }

    protected void dispatchAction(Context context, Intent intent) {
        String action = intent.getAction();
        // The intent's action must be non-null, because equals is called on it.
        if (action.equals("REQUEST_RESULT")) {
            // The action name
            String actionType = intent.getStringExtra("ACTION_TYPE");
            if (actionType == null) {
                return;
            }
            // Stored before handling, so a retry started from a dialog uses this broadcast's
            // action.
            this.actionType = actionType;
            // All three accepted action types go through the same handling path.
            if (actionType.equalsIgnoreCase("SEND_MULTIPLE_ORDERS")) {
                handleCallbackIntent(intent);
            }
            else if (actionType.equalsIgnoreCase("SEND_TOUR_ITEM_REGISTERED_ORDERS") || actionType.equalsIgnoreCase("SEND_SINGLE_ORDER")) {
                handleCallbackIntent(intent);
            }
        }
    }

    public void retryOrder(boolean ignoreWarning, String orderGuid) {
        Intent extraData = new Intent();
        extraData.putExtra("SUPPRESS_CAPACITY_CHECK_WARNING", ignoreWarning);
        extraData.putExtra("ORDER_GUID", orderGuid);
        // No callback is passed, so the outcome of the resend arrives only as a later broadcast.
        restController.sendRequest(activity, actionType, extraData, null);
        TourRules.startTourIfNeeded(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        dispatchAction(context, intent);
    }
}
