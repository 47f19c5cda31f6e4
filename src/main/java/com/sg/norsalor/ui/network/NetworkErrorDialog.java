package com.sg.norsalor.ui.network;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sg.norsalor.R;

/**
 * Tells the user that the server can't be reached. "Try again" hands on to the retry listener;
 * closing the dialog any other way reports false (no retry) to the result listener.
 */
public class NetworkErrorDialog extends DialogFragment {

    public interface RetryListener {
        void onRetry();
    }

    public interface ResultListener {
        void onResult(boolean retrying);
    }

    private RetryListener retryListener;
    private ResultListener resultListener;

    public static NetworkErrorDialog newInstance(RetryListener retryListener, ResultListener resultListener) {
        NetworkErrorDialog dialog = new NetworkErrorDialog();
        dialog.retryListener = retryListener;
        dialog.resultListener = resultListener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.network_error)
                .setPositiveButton(R.string.try_again, (dialog, which) -> {
                    if (retryListener != null) retryListener.onRetry();
                })
                .setNegativeButton(R.string.cmd_no, (dialog, which) -> {
                    if (resultListener != null) resultListener.onResult(false);
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (resultListener != null) resultListener.onResult(false);
    }
}
